/*
 * Adds to UserDetail two photo URL lists, fullurls and liturls, the int mylike and the todaymood
 * string.
 */
package com.netease.citydate.login.bean;

import java.util.List;

/**
 * 照片推荐的用户卡片
 */
public class MoodInfo extends UserDetail {
    private static final long serialVersionUID = 1L;
    private List<String> fullurls;
    private List<String> liturls;
    private int mylike;
    private String todaymood;

    public List<String> getFullurls() {
        return fullurls;
    }

    public List<String> getLiturls() {
        return liturls;
    }

    public int getMylike() {
        return mylike;
    }

    /**
     * mylike is the only field with a setter, so callers can change it after the bean has been
     * parsed.
     */
    public void setMylike(int mylike) {
        this.mylike = mylike;
    }

    public String getTodaymood() {
        return todaymood;
    }
}
