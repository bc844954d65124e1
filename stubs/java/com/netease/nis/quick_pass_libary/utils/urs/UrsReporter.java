// Stand-in for the quick-pass library's UrsReporter: one-tap outcomes go to the Android log only.
package com.netease.nis.quick_pass_libary.utils.urs;

import android.util.Log;

public class UrsReporter {
    public static void report(String appId, String mobile, long elapsed, boolean success, int networkType, int code, String message) {
        Log.d("UrsReporter", appId + " " + success + " code=" + code + " net=" + networkType + " " + elapsed + "ms " + message);
    }
}
