// Stand-in for the httpdns core's LoggerHolder: the shared httpdns Logger.
package lib.core.httpdns.util;

import lib.core.common.base.log.Logger;

public class LoggerHolder {
    public static Logger logger = new Logger("HttpDns");
}
