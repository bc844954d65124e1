// Stand-in for the Hubble analytics SDK's Logger: the Android log.
package com.netease.mobidroid.log;

import android.util.Log;

public class Logger {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
