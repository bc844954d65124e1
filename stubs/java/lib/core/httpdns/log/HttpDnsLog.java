// Stand-in for the httpdns core's HttpDnsLog: goes through the shared Logger.
package lib.core.httpdns.log;

import lib.core.httpdns.util.LoggerHolder;

public class HttpDnsLog {
    public static void log(String message) {
        if (LoggerHolder.logger.isEnabled()) {
            LoggerHolder.logger.log(message);
        }
    }
}
