// Stand-in for the Hubble analytics SDK's ResourceIds: its resources, found by name.
package com.netease.mobidroid;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Looked up by name in the app's package at run time.
 */
public class ResourceIds {
    private static int get(String name, String type) {
        Context context = ActivityThread.currentApplication();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static class layout {
        public static final int da_activity_experiment_var_list = get("da_activity_experiment_var_list", "layout");
        public static final int da_fragment_var_list = get("da_fragment_var_list", "layout");
    }

    public static class id {
        public static final int da_var_list_container = get("da_var_list_container", "id");
        public static final int da_v_empty = get("da_v_empty", "id");
        public static final int da_tv_close_connection = get("da_tv_close_connection", "id");
        public static final int da_rcv_version_list = get("da_rcv_version_list", "id");
    }

    public static class drawable {
        public static final int da_round_button = get("da_round_button", "drawable");
    }
}
