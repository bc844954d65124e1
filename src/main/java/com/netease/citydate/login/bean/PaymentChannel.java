/*
 * Describes one payment channel as serializable data on top of ApiResult, with plain accessors
 * that store and return each field unchanged.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;

public class PaymentChannel extends ApiResult implements Serializable {

	private static final long serialVersionUID = 7166981732550433587L;
	private String largeImgUrl;
	/**
	 * type is an int and payType a String; the two are set separately and nothing here ties one to
	 * the other.
	 */
	private int type;
	private String name;
	private boolean hasDonate;
	private String payType;

	public String getLargeImgUrl() {
		return largeImgUrl;
	}

	public String getName() {
		return name;
	}

	public String getPayType() {
		return payType;
	}

	public int getType() {
		return type;
	}

	public boolean isHasDonate() {
		return hasDonate;
	}

	public void setHasDonate(boolean hasDonate) {
		this.hasDonate = hasDonate;
	}

	public void setLargeImgUrl(String largeImgUrl) {
		this.largeImgUrl = largeImgUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setType(int type) {
		this.type = type;
	}

}
