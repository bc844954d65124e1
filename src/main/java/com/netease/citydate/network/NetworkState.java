/*
 * The three connection states: no connection, mobile or Wi-Fi.
 */
package com.netease.citydate.network;

/**
 * 功能描述：网络状态
 */
public enum NetworkState {
    NoConnect, Mobile, Wifi
}
