/*
 * Describes one price option for a service as serializable data on top of ApiResult. The only
 * constructor takes the month count, total coins and coins per month; all other fields stay null
 * or 0 until their setters run.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;

public class ServicePrice extends ApiResult implements Serializable {

	private static final long serialVersionUID = 7989467228759942926L;
	private int month;   //几个月
	private String originAmount;  // 原价
	/**
	 * rmb is an int while rmbPerDay and originAmount are strings, so callers format and compare
	 * them differently.
	 */
	private int rmb;
	private String rmbPerDay;
	private int coinsPerMonth;
	private int totalCoins;
	private String serviceName;
	private String title;  //渲染时须要展现给用户的价格标题
	private String priceDesc;	// 优惠描述

	/**
	 * The class has no no-argument constructor, so code that creates it must supply these three
	 * values; they are stored as given, for example new ServicePrice(3, 90, 30) keeps 3, 90 and
	 * 30, and a totalCoins of 100 would be kept too, since nothing checks it against month times
	 * coinsPerMonth.
	 */
	public ServicePrice(int month, int totalCoins, int coinsPerMonth) {
		this.month = month;
		this.totalCoins = totalCoins;
		this.coinsPerMonth = coinsPerMonth;
	}

	public int getCoinsPerMonth() {
		return coinsPerMonth;
	}

	public int getMonth() {
		return month;
	}

	public String getOriginAmount() {
		return originAmount;
	}

	public String getPriceDesc() {
		return priceDesc;
	}

	public int getRmb() {
		return rmb;
	}

	public String getRmbPerDay() {
		return rmbPerDay;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getTitle() {
		return title;
	}

	public int getTotalCoins() {
		return totalCoins;
	}

	public void setCoinsPerMonth(int coinsPerMonth) {
		this.coinsPerMonth = coinsPerMonth;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setOriginAmount(String originAmount) {
		this.originAmount = originAmount;
	}

	public void setPriceDesc(String priceDesc) {
		this.priceDesc = priceDesc;
	}

	public void setRmb(int rmb) {
		this.rmb = rmb;
	}

	public void setRmbPerDay(String rmbPerDay) {
		this.rmbPerDay = rmbPerDay;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalCoins(int totalCoins) {
		this.totalCoins = totalCoins;
	}
}
