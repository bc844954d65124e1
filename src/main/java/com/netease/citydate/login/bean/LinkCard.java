/*
 * Read-only serializable bean with a link URL, title and content. Having no setters, its fields
 * stay null unless deserialization sets them.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;

/**
 * 链接通知的推送内容
 */
public class LinkCard implements Serializable {
    private static final long serialVersionUID = 1L;
    private String linkUrl;
    private String title;
    private String content;

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
