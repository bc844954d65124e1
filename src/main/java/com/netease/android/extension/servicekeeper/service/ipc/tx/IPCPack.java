/*
 * Generic parcelable envelope that carries an optional payload together with an IPCRoute saying
 * where the message came from. A newly built pack starts with an empty route, which callers fill
 * through getIpcRoute. The payload and route are written and read back in a fixed order: content
 * first, then route.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 将传输数据封装成IPCPack
 */
public class IPCPack<Content extends Parcelable> implements Parcelable {
    @Nullable
    private Content content;
    @NonNull
    private IPCRoute ipcRoute;

    public static final Creator<IPCPack> CREATOR = new Creator<IPCPack>() {
        @Override
        public IPCPack createFromParcel(Parcel in) {
            return new IPCPack(in);
        }

        @Override
        public IPCPack[] newArray(int size) {
            return new IPCPack[size];
        }
    };

    protected IPCPack(Parcel in) {
        // The payload is read with this class's class loader, so the Content type must be loadable
        // by it on the receiving side. A null content reads back as null.
        this.content = in.readParcelable(IPCPack.class.getClassLoader());
        this.ipcRoute = in.readParcelable(IPCRoute.class.getClassLoader());
    }

    public IPCPack(@Nullable Content content) {
        this.content = content;
        // The route starts empty; the sender serial and extras are set later on the object
        // returned by getIpcRoute.
        this.ipcRoute = new IPCRoute();
    }

    @Nullable
    public Content getContent() {
        return content;
    }

    @NonNull
    public IPCRoute getIpcRoute() {
        return ipcRoute;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "IPCPack{" +
                "content=" + content +
                ", ipcRoute=" + ipcRoute +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.content, flags);
        // The route is written second, matching the order the parcel constructor reads.
        dest.writeParcelable(this.ipcRoute, flags);
    }
}
