/*
 * Base support fragment that reports page-view lifecycle events to a tracker. The tracker is
 * created from a factory singleton on attach and dropped on detach. In between, visibility
 * callbacks are forwarded along with the current user-visible hint or resumed state. The null
 * checks skip forwarding when no tracker exists, for example when setUserVisibleHint is called
 * before attach.
 */
package com.netease.mobidroid.pageview;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.netease.mobidroid.pageview.tracker.PageViewTracker;

public class HubbleBaseV4Fragment extends Fragment {
    private PageViewTracker tracker;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        tracker = PageViewTrackerFactory.getInstance().createTracker(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, later callbacks are ignored, and a re-attach creates a fresh tracker.
        tracker = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (tracker != null) {
            tracker.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tracker != null) {
            tracker.onPause(getUserVisibleHint());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tracker != null) {
            tracker.onResume(getUserVisibleHint());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (tracker != null) {
            // isResumed lets the tracker tell a hint change on a running page apart from one made
            // while the fragment is paused.
            tracker.onUserVisibleHintChanged(isVisibleToUser, isResumed());
        }
    }
}
