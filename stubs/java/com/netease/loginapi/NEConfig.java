// Stand-in for the sign-in SDK's NEConfig: the device's sign-in id, key and token.
package com.netease.loginapi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Kept in the SDK's own preferences.
 */
public class NEConfig {
    public static final String SDK_VERSION = "1.0";
    private static boolean debug;

    public static void setDebug(boolean debug) {
        NEConfig.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static String getId() {
        return get("id");
    }

    public static String getKey() {
        return get("key");
    }

    public static String getToken() {
        return get("token");
    }

    public String getAppId() {
        return getId();
    }

    static String get(String name) {
        Context context = URSdk.getContext();
        return context == null ? null : prefs(context).getString(name, null);
    }

    static void set(String name, String value) {
        prefs(URSdk.getContext()).edit().putString(name, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("urs_sdk", Context.MODE_PRIVATE);
    }
}
