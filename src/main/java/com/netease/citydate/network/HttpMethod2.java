/*
 * Chooses how a NetRequestBean is sent; Post is that bean's default.
 */
package com.netease.citydate.network;

/**
 * 功能描述：请求方式
 */
public enum HttpMethod2 {
    Get, Post, Post_Img
}
