// Stand-in for the sign-in SDK's Trace: formatted debug log, written only when NEConfig.setDebug(true).
package com.netease.loginapi.util;

import android.util.Log;

import com.netease.loginapi.NEConfig;

public class Trace {
    public static void p(Class<?> cls, String format, Object... args) {
        if (NEConfig.isDebug()) {
            Log.d(cls.getSimpleName(), String.format(format, args));
        }
    }
}
