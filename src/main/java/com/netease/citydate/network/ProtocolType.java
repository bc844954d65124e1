/*
 * Chooses http or https for a NetRequestBean; http is its default.
 */
package com.netease.citydate.network;

/**
 * 功能描述：协议类型
 */
public enum ProtocolType {
    http, https
}
