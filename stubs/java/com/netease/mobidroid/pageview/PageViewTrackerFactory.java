// Stand-in for the Hubble analytics SDK's PageViewTrackerFactory: one tracker per fragment.
package com.netease.mobidroid.pageview;

import android.support.v4.app.Fragment;

import com.netease.mobidroid.pageview.tracker.PageViewTracker;

public class PageViewTrackerFactory {
    private static final PageViewTrackerFactory instance = new PageViewTrackerFactory();

    public static PageViewTrackerFactory getInstance() {
        return instance;
    }

    public PageViewTracker createTracker(Fragment fragment) {
        return new PageViewTracker();
    }
}
