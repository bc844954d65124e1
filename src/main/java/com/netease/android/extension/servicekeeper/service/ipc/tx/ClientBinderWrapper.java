/*
 * Parcelable that pairs a client's SKCSerial with its IBinder so both can cross a process boundary
 * in one object. Equality and hashing look only at the serial. Two wrappers for the same client
 * therefore compare equal even if their binders differ, and in hash-based collections they match
 * the same entry. The parcel constructor reads the fields in the order writeToParcel writes them:
 * serial first, then the strong binder.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import lib.kit.extension.base.util.ObjectUtils;

public class ClientBinderWrapper implements Parcelable {
    private SKCSerial skcSerial;
    @NonNull
    private IBinder binder;

    public static final Creator<ClientBinderWrapper> CREATOR = new Creator<ClientBinderWrapper>() {
        @Override
        public ClientBinderWrapper createFromParcel(Parcel in) {
            return new ClientBinderWrapper(in);
        }

        @Override
        public ClientBinderWrapper[] newArray(int size) {
            return new ClientBinderWrapper[size];
        }
    };

    protected ClientBinderWrapper(Parcel in) {
        // The read order must mirror writeToParcel. Reading the binder before the serial would
        // misalign the parcel.
        skcSerial = in.readParcelable(SKCSerial.class.getClassLoader());
        // In another process, readStrongBinder yields a proxy to the sender's binder rather than
        // the sender's object itself.
        binder = in.readStrongBinder();
    }

    public ClientBinderWrapper(SKCSerial skcSerial, @NonNull IBinder binder) {
        this.skcSerial = skcSerial;
        this.binder = binder;
    }

    @NonNull
    public IBinder getBinder() {
        return binder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ClientBinderWrapper that = (ClientBinderWrapper) o;
        // The binder is left out of the comparison, so a wrapper rebuilt from a parcel still
        // equals the original when its serial matches.
        return ObjectUtils.equals(skcSerial, that.skcSerial);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(skcSerial);
    }

    @Override
    public String toString() {
        return "ClientBinderWrapper{" +
                "skcSerial=" + skcSerial +
                ", binder=" + binder +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(skcSerial, flags);
        // Writing a strong binder lets the receiving process call back into the object this
        // wrapper holds.
        dest.writeStrongBinder(binder);
    }
}
