/*
 * Adds the mocode string from the response to ApiResult; it is null when absent.
 */
package com.netease.citydate.login.bean;

/**
 * 发送验证码、注册的返回结果
 */
public class RegisterResult extends ApiResult {
    private static final long serialVersionUID = 1L;
    private String mocode;

    public String getMocode() {
        return mocode;
    }
}
