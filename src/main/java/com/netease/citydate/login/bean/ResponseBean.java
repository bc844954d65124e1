/*
 * Adds a version string, content text and download URL to ApiResult. There are no setters, so each
 * is null unless the parsed response supplies it.
 */
package com.netease.citydate.login.bean;

/**
 * 版本检查、登录推送的返回结果
 */
public class ResponseBean extends ApiResult {
    private static final long serialVersionUID = 1L;
    private String version;
    private String content;
    private String downloadUrl;

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
