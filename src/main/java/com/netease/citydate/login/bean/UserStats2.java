/*
 * Holds a user's account summary as serializable data: identity, expiry and level strings, tip
 * texts, counters for visitors, likes and favorites, a list of service prices and a privacy policy
 * card. Each accessor only reads or writes one field. myfavorites has two getter and setter pairs
 * that spelling differs by case, so both names read and write the same value.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;
import java.util.List;

public class UserStats2 implements Serializable {

	private static final long serialVersionUID = -6271843012426752267L;

	/**
	 * uid is a String here, while other classes in this package use a long for it.
	 */
	private String uid;
	private String nick;
	private String expire;
	private String donateexpire;
	private String level;
	private String pushInfo;
	private String url;
	private String buyServiceTips;
	private String buyCoinTips;
	/**
	 * Returned and stored as the same list object, not a copy, so changes made through it show up
	 * here.
	 */
	private List<ServicePrice> highFeePriceList;
	private FeedCard privacyPolicy;

	// 访客
	private int visitors;
	/**
	 * A separate counter from visitors; nothing here keeps either one in step with the other.
	 */
	private int newVisitor;
	// 粉丝
	private int likes;
	private int newFocus;
	private int newLike;
	private int status;
	private int donate;

	// 虚拟币余额
	private int balance;

	// 我的收藏
	private int myfavorites;

	public int getBalance() {
		return balance;
	}

	public String getBuyCoinTips() {
		return buyCoinTips;
	}

	public String getBuyServiceTips() {
		return buyServiceTips;
	}

	public int getDonate() {
		return donate;
	}

	/**
	 * The method name uses DonateExpire while the field is donateexpire, so bean mappers see a
	 * property named donateExpire.
	 */
	public String getDonateExpire() {
		return donateexpire;
	}

	public String getExpire() {
		return expire;
	}

	public List<ServicePrice> getHighFeePriceList() {
		return highFeePriceList;
	}

	public String getLevel() {
		return level;
	}

	public int getLikes() {
		return likes;
	}

	/**
	 * Returns the same field as getMyfavorites; bean mappers see the two as separate properties,
	 * myFavorites and myfavorites.
	 */
	public int getMyFavorites() {
		return myfavorites;
	}

	public int getMyfavorites() {
		return myfavorites;
	}

	public int getNewFocus() {
		return newFocus;
	}

	public int getNewLike() {
		return newLike;
	}

	public int getNewVisitor() {
		return newVisitor;
	}

	public String getNick() {
		return nick;
	}

	public FeedCard getPrivacyPolicy() {
		return privacyPolicy;
	}

	public String getPushInfo() {
		return pushInfo;
	}

	public int getStatus() {
		return status;
	}

	public String getUid() {
		return uid;
	}

	public String getUrl() {
		return url;
	}

	public int getVisitors() {
		return visitors;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public void setBuyCoinTips(String buyCoinTips) {
		this.buyCoinTips = buyCoinTips;
	}

	public void setBuyServiceTips(String buyServiceTips) {
		this.buyServiceTips = buyServiceTips;
	}

	public void setDonate(int donate) {
		this.donate = donate;
	}

	public void setDonateExpire(String donateexpire) {
		this.donateexpire = donateexpire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public void setHighFeePriceList(List<ServicePrice> highFeePriceList) {
		this.highFeePriceList = highFeePriceList;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	/**
	 * Writes the same field as setMyfavorites, so whichever of the two runs last wins.
	 */
	public void setMyFavorites(int myfavorites) {
		this.myfavorites = myfavorites;
	}

	public void setMyfavorites(int myfavorites) {
		this.myfavorites = myfavorites;
	}

	public void setNewFocus(int newFocus) {
		this.newFocus = newFocus;
	}

	public void setNewLike(int newLike) {
		this.newLike = newLike;
	}

	public void setNewVisitor(int newVisitor) {
		this.newVisitor = newVisitor;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setPrivacyPolicy(FeedCard privacyPolicy) {
		this.privacyPolicy = privacyPolicy;
	}

	public void setPushInfo(String pushInfo) {
		this.pushInfo = pushInfo;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVisitors(int visitors) {
		this.visitors = visitors;
	}

}
