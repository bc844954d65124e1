// Stand-in for the quick-pass library's QuickPassUtils: a device without mobile data.
package com.netease.nis.quick_pass_libary.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

/**
 * This device reports no mobile data network and no SIM, so one-tap login stops at its network check.
 */
public class QuickPassUtils {
    public enum NetworkType {
        UNKNOWN(0), MOBILE_WIFI_ONLY(1), MOBILE_DATA_AND_WIFI(2), MOBILE_DATA_ONLY(3);

        public final int code;

        NetworkType(int code) {
            this.code = code;
        }
    }

    public static void log(String format, Object... args) {
        Log.d("QuickPass", String.format(format, args));
    }

    public static boolean isValidMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    public static NetworkType getNetworkType(Context context) {
        return NetworkType.UNKNOWN;
    }

    public static String getImsi(Context context) {
        return "";
    }

    public static String getImei(Context context) {
        return "";
    }

    public static String encrypt(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }
}
