/*
 * Holds a short user record whose identity is its uid alone: ordering, equality and hashing read
 * only uid, so sorted collections and hash sets treat two records with the same uid as one user.
 * Two transient tag slots hold arbitrary objects that are left out of Java serialization.
 */
package com.netease.citydate.login.bean;

import java.io.Serializable;

public class UserBrief implements Serializable,Comparable<UserBrief> {
    private static final long serialVersionUID = -3871413612469282887L;
    private int age;
    private int appstatus;
    private String apptype;
    private int height;
    private String lasttime;
    private String nick;
    private int online;
    private String sex;
    private long uid;
    private String url;
    private String offStr;

    public String getOffStr() {
        return offStr;
    }

    public void setOffStr(String offStr) {
        this.offStr = offStr;
    }

    /**
     * Transient, so both tags are null again after deserialization.
     */
    private transient Object tag1, tag2;

    @Override
    public int compareTo(UserBrief another) {
        // Compares the values instead of subtracting them, so extreme uids cannot overflow; for
        // example, uid 5 against 9 gives -1 and 9 against 5 gives 1. A null argument throws
        // NullPointerException.
        return this.uid < another.uid ? -1 : (this.uid == another.uid ? 0 : 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this==o) {
            return true;
        } else if (!(o instanceof UserBrief)) {
            return false;
        } else {
            UserBrief another = (UserBrief) o;
            return this.uid == another.uid;
        }
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, which keeps it consistent with equals on uid;
        // for example, uid 0x100000002 gives 1 ^ 2 = 3.
        return (int) (uid ^ (uid >>> 32));
    }

    public int getAge() {
        return age;
    }

    public int getAppstatus() {
        return appstatus;
    }

    public String getApptype() {
        return apptype;
    }

    public int getHeight() {
        return height;
    }

    public String getLasttime() {
        return lasttime;
    }

    public String getNick() {
        return nick;
    }

    public int getOnline() {
        return online;
    }

    public String getSex() {
        return sex;
    }

    public Object getTag1() {
        return tag1;
    }

    public Object getTag2() {
        return tag2;
    }

    public long getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAppstatus(int appstatus) {
        this.appstatus = appstatus;
    }

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setTag1(Object tag1) {
        this.tag1 = tag1;
    }

    public void setTag2(Object tag2) {
        this.tag2 = tag2;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
