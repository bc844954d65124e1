/*
 * Holds wallet balances, the high-fee service price list, the default price index, payment
 * channels, bank entries and banners as public fields on top of ApiResult.
 */
package com.netease.citydate.login.bean;

import java.util.ArrayList;

public class WalletBalanceInfo extends ApiResult {
	//钱包余额
	public int balance;
	//虚拟币余额
	public int rmbBalance;

	// 免费送高级服务的价格列表
	public ArrayList<ServicePrice> highFeePriceList;
	// 充值的用户默认选择是价格位置
	public int priceSelectIndex;
	// 支付渠道
	public ArrayList<PaymentChannel> androidPaymentList;

	public ArrayList<BankInfo> bankInfoList;

	public ArrayList<Banner> bannerList;
}
