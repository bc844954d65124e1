// Stand-in for the quick-pass library's HttpUtil: one-tap endpoints unreachable.
package com.netease.nis.quick_pass_libary.utils;

import android.content.Context;
import android.net.Network;

import java.util.Map;

/**
 * The carrier and pre-check endpoints of one-tap login cannot be reached from this device, so every request
 * fails at once.
 */
public class HttpUtil {
    public interface HttpCallback {
        void onSuccess(String response);

        void onFailure(int code, String error);
    }

    public static void doGetRequest(String url, HttpCallback callback) {
        callback.onFailure(-6, "no mobile network on this device");
    }

    public static void doGetRequestByMobileNet(Context context, String url, HttpCallback callback, Network network) {
        doGetRequest(url, callback);
    }

    public static void doUrsGetRequest(String url, String appId, String appKey, Map<String, String> params,
                                       HttpCallback callback, String ursKey) {
        doGetRequest(url, callback);
    }
}
