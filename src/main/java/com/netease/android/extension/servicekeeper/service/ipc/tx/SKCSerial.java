/*
 * Parcelable identity for one client, made of an app name, a scope id, a process id and a device
 * number. Equality and hashing use all four values, so two serials match only when every part
 * matches. ClientBinderWrapper depends on this when it compares clients. Fields are written and
 * read in the fixed order app, scopeUniqueId, pid, deviceNum.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Parcel;
import android.os.Parcelable;

import lib.kit.extension.base.util.ObjectUtils;

/**
 * 每个SKC唯一标识
 */
public class SKCSerial implements Parcelable {
    private String app;
    private String scopeUniqueId;
    /**
     * Because the pid is part of the identity, the same app and scope running in two processes
     * give two distinct serials.
     */
    private int pid;
    private String deviceNum;

    public static final Creator<SKCSerial> CREATOR = new Creator<SKCSerial>() {
        @Override
        public SKCSerial createFromParcel(Parcel in) {
            return new SKCSerial(in);
        }

        @Override
        public SKCSerial[] newArray(int size) {
            return new SKCSerial[size];
        }
    };

    /**
     * The read order must match writeToParcel exactly: two strings, the int pid, then the device
     * number string.
     */
    protected SKCSerial(Parcel in) {
        this.app = in.readString();
        this.scopeUniqueId = in.readString();
        this.pid = in.readInt();
        this.deviceNum = in.readString();
    }

    public SKCSerial(String app, String scopeUniqueId, int pid) {
        // Fills in the device number "0". Two serials built this way match whenever their other
        // three fields match.
        this(app, scopeUniqueId, pid, "0");
    }

    /**
     * deviceNum：设备标识
     */
    public SKCSerial(String app, String scopeUniqueId, int pid, String deviceNum) {
        this.app = app;
        this.scopeUniqueId = scopeUniqueId;
        this.pid = pid;
        this.deviceNum = deviceNum;
    }

    public String getScopeUniqueId() {
        return scopeUniqueId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SKCSerial that = (SKCSerial) o;
        // The int pid is compared before the three string fields. Any single difference ends the
        // check with false.
        if (pid != that.pid) return false;
        if (!ObjectUtils.equals(app, that.app)) return false;
        if (!ObjectUtils.equals(scopeUniqueId, that.scopeUniqueId)) return false;
        return ObjectUtils.equals(deviceNum, that.deviceNum);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal serials always produce equal
        // hash codes.
        return ObjectUtils.hash(app, scopeUniqueId, pid, deviceNum);
    }

    @Override
    public String toString() {
        return "SKCSerial{" +
                "app='" + app + '\'' +
                ", scopeUniqueId='" + scopeUniqueId + '\'' +
                ", pid=" + pid +
                ", deviceNum='" + deviceNum + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.app);
        dest.writeString(this.scopeUniqueId);
        dest.writeInt(this.pid);
        dest.writeString(this.deviceNum);
    }
}
