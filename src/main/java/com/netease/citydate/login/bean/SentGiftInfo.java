/*
 * Reports the outcome of sending a gift as serializable data on top of ApiResult, with plain
 * accessors for each field.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;

public class SentGiftInfo extends ApiResult implements Serializable {

	/**
	 * Fixed so that serialized results stay readable after compatible class changes.
	 */
	private static final long serialVersionUID = -1561908940684909446L;
	/**
	 * Has no default, so it is null until setNick is called.
	 */
	private String nick;
	// 已经赠送了几个。
	private int hassent;
	// 送礼是否成功。
	private boolean haspaid;
	// 送礼成功or失败的信息文字提示。
	private String content;
	// 信件id
	private String content1;

	public String getContent() {
		return content;
	}

	public String getContent1() {
		return content1;
	}

	public int getHassent() {
		return hassent;
	}

	public String getNick() {
		return nick;
	}

	public boolean isHaspaid() {
		return haspaid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContent1(String content1) {
		this.content1 = content1;
	}

	public void setHaspaid(boolean haspaid) {
		this.haspaid = haspaid;
	}

	public void setHassent(int hassent) {
		this.hassent = hassent;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

}
