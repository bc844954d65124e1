// Stand-in for the one-tap sign-in SDK's Callback: a result or an error code and message.
package com.netease.urs.android.sfl.callback;

public interface Callback<T> {
    void onSuccess(T result);

    void onError(int code, String message);
}
