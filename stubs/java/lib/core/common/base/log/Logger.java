// Stand-in for the httpdns core's Logger: the Android log, enabled as Log.isLoggable(tag, DEBUG) says.
package lib.core.common.base.log;

import android.util.Log;

public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public boolean isEnabled() {
        return Log.isLoggable(tag, Log.DEBUG);
    }

    public void log(String message) {
        Log.d(tag, message);
    }
}
