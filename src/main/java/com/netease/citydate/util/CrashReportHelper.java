/*
 * Installs a default handler that logs each uncaught exception with the stored user id, then
 * passes it on to the handler that was installed before.
 */
package com.netease.citydate.util;

import android.content.Context;

import com.netease.citydate.prefs.PreferenceData;

/**
 * 崩溃记录：记下未捕获的异常后交给原来的处理器
 */
public class CrashReportHelper {
    private static String userParams = "";

    public static void initCrashHandler(Context context) {
        // Captured before the replacement so that crashes still reach the earlier handler after
        // logging.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                LogUtil.logCaughtException("Crash " + userParams, Global.getStackTraceText(e));
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    public static void setUserParams() {
        // Reads the login uid at call time; userParams stays empty until the first call and does
        // not change unless this is called again.
        userParams = PreferenceData.getRawString("LOGIN_UID");
    }
}
