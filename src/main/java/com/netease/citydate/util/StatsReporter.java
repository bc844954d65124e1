/*
 * Event reporting only writes the event id to the log.
 */
package com.netease.citydate.util;

/**
 * 统计事件（统计服务不可用，只记日志）
 */
public class StatsReporter {

    public static void logEvent(String eventId) {
        LogUtil.info("StatsReporter", eventId);
    }
}
