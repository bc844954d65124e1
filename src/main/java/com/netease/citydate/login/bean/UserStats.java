/*
 * Read-only serializable bean with four counters: visits and likes, each as a current number and a
 * total. All four are strings, so callers must parse them before doing any arithmetic.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;

/**
 * 访客、喜欢数的推送内容
 */
public class UserStats implements Serializable {
    private static final long serialVersionUID = 1L;
    private String visitNum;
    private String visitTotal;
    private String likeNum;
    private String likeTotal;

    public String getVisitNum() {
        return visitNum;
    }

    public String getVisitTotal() {
        return visitTotal;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public String getLikeTotal() {
        return likeTotal;
    }
}
