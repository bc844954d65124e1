/*
 * Fans out activity results to any number of registered listeners. Adding and removing listeners
 * lock the list. Dispatch copies the list under the same lock and then calls each listener outside
 * it. A listener may therefore add or remove listeners during a callback without disturbing the
 * running loop, and such changes take effect on the next dispatch.
 */
package com.netease.citydate.activityresult;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class ActivityResultDispatcher {

    private final ArrayList<ActivityResultListener> listeners  = new ArrayList<ActivityResultListener>();
    private final ArrayList<Object>                 container3 = new ArrayList<Object>();

    public ActivityResultDispatcher() {

    }

    /**
     * Returns null rather than an empty array when nothing is registered, so dispatch can skip the
     * loop.
     */
    private Object[] snapshotListeners() {

        synchronized (listeners) {
            return listeners.size() > 0 ? listeners.toArray() : null;
        }
    }

    public void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent chosenDate) {

        final Object[] array = snapshotListeners();
        if (array != null) {
            // Listeners run in registration order, and one that throws stops the rest for this
            // result.
            for (Object l : array) {
                final ActivityResultListener listener = (ActivityResultListener) l;
                listener.onActivityResult(activity, requestCode, resultCode, chosenDate);
            }
        }
    }

    public void addListener(ActivityResultListener listener) {

        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(ActivityResultListener listener) {

        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public interface ActivityResultListener {

        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent chosenDate);
    }

    public static class NoOpActivityResultListener
        implements ActivityResultListener {

        @Override
        public void onActivityResult(Activity activity, int reqCode, int resultCode, Intent intent) {

            // DO NOTHING
        }
    }

}
