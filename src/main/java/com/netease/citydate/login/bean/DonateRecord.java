/*
 * Carries one donation record as plain serializable data on top of ApiResult, whose fields travel
 * with it; each accessor only reads or writes its own field.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;

public class DonateRecord extends ApiResult implements Serializable {

	private static final long serialVersionUID = 2839058731323392115L;
	/**
	 * mesgtime and uid are strings while id and anotherid are longs; nothing here converts between
	 * them.
	 */
	private String mesgtime;
	private String indenty;
	private int status;
	private long anotherid;
	private long id;
	/**
	 * Like status, id and anotherid, this is 0 until a setter is called.
	 */
	private int tipCount;
	private String donateMesg;
	private String uid;

	public long getAnotherid() {
		return anotherid;
	}

	public String getDonateMesg() {
		return donateMesg;
	}

	public long getId() {
		return id;
	}

	public String getIndenty() {
		return indenty;
	}

	public String getMesgtime() {
		return mesgtime;
	}

	public int getStatus() {
		return status;
	}

	public int getTipCount() {
		return tipCount;
	}

	public String getUid() {
		return uid;
	}

	public void setAnotherid(long anotherid) {
		this.anotherid = anotherid;
	}

	public void setDonateMesg(String donateMesg) {
		this.donateMesg = donateMesg;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIndenty(String indenty) {
		this.indenty = indenty;
	}

	public void setMesgtime(String mesgtime) {
		this.mesgtime = mesgtime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTipCount(int tipCount) {
		this.tipCount = tipCount;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
