/*
 * Adds the message text to ApiResult; content stays null when absent.
 */
package com.netease.citydate.login.bean;

/**
 * 阅读私信的返回结果
 */
public class ContentResult extends ApiResult {
    private static final long serialVersionUID = 1L;
    private String content;

    public String getContent() {
        return content;
    }
}
