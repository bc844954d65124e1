/*
 * Provides static logging helpers that take a tag and a message. logCaughtException passes its
 * arguments to formatCaughtException, which builds a text block framed by star lines holding the
 * tag and message.
 */
package com.netease.citydate.util;

public class LogUtil {
    public static void info(String tag, String msg) {

    }

    public static void debug(String tag, String msg) {

    }

    public static void logCaughtException(String tag, String msg) {
        formatCaughtException(tag, msg);
    }

    private static void formatCaughtException(String tag, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append("***************************************\n");
        sb.append("Exception is caught by code, so it will not lead to crash any more.");
        sb.append("flag:").append(tag).append("\n");
        sb.append("msg:").append(msg).append("\n");
        sb.append("***************************************\n");
    }
}
