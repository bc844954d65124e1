// Stand-in for the Hubble analytics SDK's PageViewTracker: page views are recorded nowhere.
package com.netease.mobidroid.pageview.tracker;

public class PageViewTracker {
    public void onHiddenChanged(boolean hidden) {
    }

    public void onPause(boolean visibleHint) {
    }

    public void onResume(boolean visibleHint) {
    }

    public void onUserVisibleHintChanged(boolean visibleToUser, boolean resumed) {
    }
}
