/*
 * Holds the state of one login as serializable data: the user id, token, platform, start and end
 * times, a background flag and two string maps. Accessors only read or replace fields, and the map
 * getters hand back the stored map itself, not a copy.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LoginSession implements Serializable{

	private static final long serialVersionUID = -5736715398046870417L;

	private long uid;
	private String token;
	private String platform;
	/**
	 * starttime and endtime are floats, not longs, so large time values lose precision when stored
	 * here.
	 */
	private float starttime;
	private float endtime;
	private int backgroud = 0;
	/**
	 * config and badge start as empty maps, so their getters return a usable map until a setter
	 * passes null; changes made through the returned map change this session directly.
	 */
	private Map<String,String> config = new HashMap<String,String>();
	private Map<String,String> badge = new HashMap<String,String>();
	
	public int getBackgroud() {
		return backgroud;
	}
	public Map<String, String> getBadge() {
		return badge;
	}
	public Map<String, String> getConfig() {
		return config;
	}
	public float getEndtime() {
		return endtime;
	}
	public String getPlatform() {
		return platform;
	}
	public float getStarttime() {
		return starttime;
	}
	public String getToken() {
		return token;
	}
	public long getUid() {
		return uid;
	}
	public void setBackgroud(int backgroud) {
		this.backgroud = backgroud;
	}
	public void setBadge(Map<String, String> badge) {
		this.badge = badge;
	}
	public void setConfig(Map<String, String> config) {
		this.config = config;
	}
	public void setEndtime(float endtime) {
		this.endtime = endtime;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public void setStarttime(float starttime) {
		this.starttime = starttime;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	
}
