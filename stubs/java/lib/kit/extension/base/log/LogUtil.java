// Stand-in for the extension kit's LogUtil: the Android log, enabled as Log.isLoggable says.
package lib.kit.extension.base.log;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "ServiceKeeper";

    public static boolean isLogEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
