/*
 * Outcome of one request, passed to TaskCallback.onResult together with the BizType.
 */
package com.netease.citydate.network;

/**
 * 功能描述：请求结果类型
 */
public enum ReturnType {
    Success, Error, Error_Timeout, Cancel, No_Connection
}
