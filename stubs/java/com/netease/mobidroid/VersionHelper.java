// Stand-in for the Hubble analytics SDK's VersionHelper.
package com.netease.mobidroid;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Closing the A/B-test connection tells the abtest screen to close.
 */
public class VersionHelper {
    public static void closeConnection(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.netease.mobidroid.Constants.DA_CLOSE_ACTION"));
    }
}
