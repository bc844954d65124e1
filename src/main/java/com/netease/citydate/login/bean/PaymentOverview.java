/*
 * Groups balances, the high-fee service price, payment channels and bank entries as public fields
 * that callers read and write directly, with no accessors.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentOverview implements Serializable {
	//虚拟金币余额
	public int currentGoldBalance;
	//钱包余额
	public int currentBalance;

	// 免费送高级服务的价格
	public ServicePrice highFeePrice;
	// 支付渠道
	public ArrayList<PaymentChannel> androidPaymentList;

	public ArrayList<BankInfo> bankInfoList;
}
