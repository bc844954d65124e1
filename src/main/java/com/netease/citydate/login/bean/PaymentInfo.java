/*
 * Collects a payment screen's data as serializable fields on top of ApiResult: balance, bank
 * entries, payment channels, gold price options, a preselected price index, an amount and a pay
 * type. Accessors store and return the lists themselves, not copies.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentInfo extends ApiResult implements Serializable {

	private static final long serialVersionUID = -7045828213490632174L;
	private int balance;
	/**
	 * Declared as ArrayList while the other lists use List, so its setter only accepts an
	 * ArrayList.
	 */
	private ArrayList<BankInfo> bankInfoList;
	private List<PaymentChannel> androidPaymentList;
	private List<PriceItem> goldPriceList;
	/**
	 * Stored as given; nothing here checks it against the size of goldPriceList, so code that uses
	 * it as an index must bound it, for example a value of 3 with a two-item list would be out of
	 * range.
	 */
	private int priceSelectIndex;
	private int payAmount;
	private String paytype;

	public List<PaymentChannel> getAndroidPaymentList() {
		return androidPaymentList;
	}

	public int getBalance() {
		return balance;
	}

	public ArrayList<BankInfo> getBankInfoList() {
		return bankInfoList;
	}

	public List<PriceItem> getGoldPriceList() {
		return goldPriceList;
	}

	public int getPayAmount() {
		return payAmount;
	}

	public String getPaytype() {
		return paytype;
	}

	public int getPriceSelectIndex() {
		return priceSelectIndex;
	}

	public void setAndroidPaymentList(List<PaymentChannel> androidPaymentList) {
		this.androidPaymentList = androidPaymentList;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public void setBankInfoList(ArrayList<BankInfo> bankInfoList) {
		this.bankInfoList = bankInfoList;
	}

	public void setGoldPriceList(List<PriceItem> goldPriceList) {
		this.goldPriceList = goldPriceList;
	}

	public void setPayAmount(int payAmount) {
		this.payAmount = payAmount;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public void setPriceSelectIndex(int priceSelectIndex) {
		this.priceSelectIndex = priceSelectIndex;
	}

}
