/*
 * Adds a long time and an int visit count to UserDetail; equality and ordering still come from
 * UserBrief's uid alone.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;

public class VisitedUser extends UserDetail implements Serializable {
    private static final long serialVersionUID = -1651681051673709182L;
    private long time;
    private int visitcount;

    public long getTime() {
        return time;
    }

    public int getVisitcount() {
        return visitcount;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setVisitcount(int visitcount) {
        this.visitcount = visitcount;
    }
}
