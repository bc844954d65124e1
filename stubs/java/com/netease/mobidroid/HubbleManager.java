// Stand-in for the Hubble analytics SDK's HubbleManager: records nothing outside the process.
package com.netease.mobidroid;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mobidroid.experiment.ExperimentInfo;

/**
 * Sessions and page events are recorded nowhere; A/B-test variables are held in memory (ConfigManager) for the
 * abtest screen.
 */
public class HubbleManager {
    private static HubbleManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExperimentInfo experimentInfo = new ExperimentInfo();

    public static synchronized HubbleManager getInstance() {
        if (instance == null) {
            instance = new HubbleManager();
        }
        return instance;
    }

    public static void init(Activity activity, String appKey, String version, String channel) {
        getInstance();
    }

    public void startSession() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Takes the events other processes forward; they are dropped. */
    public Handler getHandler() {
        return handler;
    }

    public ExperimentInfo getExperimentInfo() {
        return experimentInfo;
    }
}
