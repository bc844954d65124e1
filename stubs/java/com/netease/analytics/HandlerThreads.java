// Stand-in for the analytics SDK entry the app's BaseActivity calls (HandlerThreads).
package com.netease.analytics;

import android.app.Activity;

import com.netease.mobidroid.HubbleManager;

/**
 * The same sessions as HubbleManager, recorded nowhere.
 */
public class HandlerThreads {
    private static final HandlerThreads instance = new HandlerThreads();

    public static void init(Activity activity, String appKey, String version, String channel) {
        HubbleManager.init(activity, appKey, version, channel);
    }

    public static HandlerThreads getInstance() {
        return instance;
    }

    public void startSession() {
        HubbleManager.getInstance().startSession();
    }

    public void onResume() {
        HubbleManager.getInstance().onResume();
    }

    public void onPause() {
        HubbleManager.getInstance().onPause();
    }
}
