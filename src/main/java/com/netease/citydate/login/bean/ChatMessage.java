/*
 * Holds one chat message as a serializable data holder that extends UserBrief, so it also carries
 * whatever UserBrief holds, plus the message's own fields. Every accessor only reads or writes its
 * own field, with no checks or conversion, so any agreement between related fields, such as the
 * text dtime and the numeric time, is up to the code that fills the object.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;

public class ChatMessage extends UserBrief implements Serializable {

	/**
	 * Fixed so that serialized messages stay readable after compatible changes to the class;
	 * changing it makes older serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 7165185346689215508L;

	/**
	 * Kept as text, while time below is a long; the two are set separately and nothing here keeps
	 * them in step.
	 */
	private String dtime;

	private String content;

	private String free;

	private boolean paidByPerson;

	private String indenty;

	private String key;

	private long anotherid;
	private int status;
	private int type;
	private long sender;
	private long receiver;
	/**
	 * Starts as "0" rather than null, so a message whose value is never set still returns "0";
	 * calling setValue(null) replaces that default with null.
	 */
	private String value = "0";
	private long id;
	private long time;
	private int unread;

	/**
	 * 是否是付费消息的tips消息
	 */
	private boolean payForTipsMessage = false;

	/**
	 * 是否来自通道，发送成功收到的消息
	 */
	private boolean isFromIM = false;

	public long getAnotherid() {
		return anotherid;
	}

	public String getContent() {
		return content;
	}

	public String getDtime() {
		return dtime;
	}

	public String getFree() {
		return free;
	}

	public long getId() {
		return id;
	}

	public String getIndenty() {
		return indenty;
	}

	public String getKey() {
		return key;
	}

	public long getReceiver() {
		return receiver;
	}

	public long getSender() {
		return sender;
	}

	public int getStatus() {
		return status;
	}

	public long getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public int getUnread() {
		return unread;
	}

	public String getValue() {
		return value;
	}

	/**
	 * With setFromIM this forms a bean property named fromIM rather than isFromIM, which is the
	 * name bean-based mappers will use.
	 */
	public boolean isFromIM() {
		return isFromIM;
	}

	public boolean isPaidByPerson() {
		return paidByPerson;
	}

	public boolean isPayForTipsMessage() {
		return payForTipsMessage;
	}

	public void setAnotherid(long anotherid) {
		this.anotherid = anotherid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDtime(String dtime) {
		this.dtime = dtime;
	}

	public void setFree(String free) {
		this.free = free;
	}

	public void setFromIM(boolean isFromIM) {
		this.isFromIM = isFromIM;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIndenty(String indenty) {
		this.indenty = indenty;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setPaidByPerson(boolean paidByPerson) {
		this.paidByPerson = paidByPerson;
	}

	public void setPayForTipsMessage(boolean payForTipsMessage) {
		this.payForTipsMessage = payForTipsMessage;
	}

	public void setReceiver(long receiver) {
		this.receiver = receiver;
	}

	public void setSender(long sender) {
		this.sender = sender;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public void setValue(String value) {
		this.value = value;
	}


}
