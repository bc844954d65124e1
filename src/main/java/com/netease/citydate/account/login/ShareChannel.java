/*
 * Three constants naming share channels, declared in the order Weibo, QQ, Weixin.
 */
package com.netease.citydate.account.login;

public enum ShareChannel {
	Weibo,
	QQ,
	Weixin,
}
