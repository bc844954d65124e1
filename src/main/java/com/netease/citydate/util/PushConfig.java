/*
 * Push server host and port, held in mutable static fields.
 */
package com.netease.citydate.util;

/**
 * 推送服务器地址
 */
public class PushConfig {
    public static String pushHost = "push.dating.example";
    public static int pushPort = 6002;
}
