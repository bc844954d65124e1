/*
 * Parcelable record of a message's route: the sending client's SKCSerial plus two optional
 * Bundles, one for parameters and one for data received back. The sender serial and parameters are
 * set through setters after construction. receiveExtra has no setter in this class and only
 * changes by travelling through a parcel. Fields are written and read in the order serial,
 * paramExtra, receiveExtra.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * 用于封装消息数据传输线路
 */
public class IPCRoute implements Parcelable {
    /**
     * This stays null until setFromSKCSerial is called. A null serial is written and read back as
     * null.
     */
    private SKCSerial fromSKCSerial;
    @Nullable
    private Bundle paramExtra;
    @Nullable
    private Bundle receiveExtra;

    public static final Creator<IPCRoute> CREATOR = new Creator<IPCRoute>() {
        @Override
        public IPCRoute createFromParcel(Parcel in) {
            return new IPCRoute(in);
        }

        @Override
        public IPCRoute[] newArray(int size) {
            return new IPCRoute[size];
        }
    };

    protected IPCRoute(Parcel in) {
        this.fromSKCSerial = in.readParcelable(SKCSerial.class.getClassLoader());
        // The two bundles are read in the order they were written. A bundle written as null reads
        // back as null.
        this.paramExtra = in.readBundle();
        this.receiveExtra = in.readBundle();
    }

    /**
     * Leaves all three fields null; IPCPack builds each new route with this constructor.
     */
    public IPCRoute() {}

    public SKCSerial getFromSKCSerial() {
        return fromSKCSerial;
    }

    @Nullable
    public Bundle getParamExtra() {
        return paramExtra;
    }

    public void setFromSKCSerial(SKCSerial fromSKCSerial) {
        this.fromSKCSerial = fromSKCSerial;
    }

    public void setParamExtra(@Nullable Bundle paramExtra) {
        this.paramExtra = paramExtra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "IPCRoute{" +
                "fromSKCSerial=" + fromSKCSerial +
                ", paramExtra=" + paramExtra +
                ", receiveExtra=" + receiveExtra +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.fromSKCSerial, flags);
        dest.writeBundle(this.paramExtra);
        // receiveExtra is written last, so the parcel constructor must read it last.
        dest.writeBundle(this.receiveExtra);
    }
}
