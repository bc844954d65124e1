/*
 * Chooses whether a response is kept as text or raw data; String is the request default.
 */
package com.netease.citydate.network;

/**
 * 功能描述：结果数据类型
 */
public enum ResultType {
    String, Data
}
