// Stand-in for the push SDK's Logger: the Android log, from the level set (default DEBUG) upwards.
package com.netease.pushservice.helper;

import android.util.Log;

public class Logger {
    private static int level = Log.DEBUG;

    public static String getTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void setLogLevel(int level) {
        Logger.level = level;
    }

    public static void debug(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }

    public static void debug(String tag, String message, Throwable t) {
        log(Log.DEBUG, tag, message, t);
    }

    public static void info(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }

    public static void info(String tag, String message, Throwable t) {
        log(Log.INFO, tag, message, t);
    }

    public static void warn(String tag, String message) {
        log(Log.WARN, tag, message, null);
    }

    public static void warn(String tag, String message, Throwable t) {
        log(Log.WARN, tag, message, t);
    }

    public static void error(String tag, String message) {
        log(Log.ERROR, tag, message, null);
    }

    public static void error(String tag, String message, Throwable t) {
        log(Log.ERROR, tag, message, t);
    }

    private static void log(int priority, String tag, String message, Throwable t) {
        if (priority >= level) {
            Log.println(priority, tag, t == null ? message : message + "\n" + Log.getStackTraceString(t));
        }
    }
}
