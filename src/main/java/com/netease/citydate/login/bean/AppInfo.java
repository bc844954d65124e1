/*
 * Serializable bean for one app entry. It has no setters or constructor, so its fields stay null
 * unless a reflective parser such as Gson fills them.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;

/**
 * 推荐的应用
 */
public class AppInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String appname;
    private String digest;
    private String iconurl;
    private String identifier;
    private String targeturl;

    public String getAppname() {
        return appname;
    }

    public String getDigest() {
        return digest;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTargeturl() {
        return targeturl;
    }
}
