/*
 * Adds a rightward swipe that closes the screen, plus a tap listener for child views.
 * dispatchTouchEvent records each down and up into fields inherited from BaseActivity before
 * normal dispatch. When a gesture qualifies it calls onSwipe, which by default finishes with
 * animation.
 */
package com.netease.citydate.ui.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.netease.citydate.ui.util.task.TaskCallback;

/**
 * 用于向右滑动显示前一个
 */
public abstract class SwipeBackActivity extends BaseActivity implements TaskCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getRawX();
        float y = ev.getRawY();
        long eTime = System.currentTimeMillis();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downTime = eTime;
                downEvent = MotionEvent.obtain(ev);
                break;
            case MotionEvent.ACTION_UP:
                upX = x;
                upY = y;
                upTime = eTime;
                upEvent = MotionEvent.obtain(ev);
            case MotionEvent.ACTION_CANCEL: {
                // A swipe needs more than 100 px of rightward travel, under 40 px of vertical
                // drift and under 1000 ms; for example, down at x=50 and up at x=200 with 10 px of
                // drift after 400 ms passes, while a leftward move never does. ACTION_UP falls
                // through to this check after recording its values.
                if ((x - downX) > 100 && Math.abs(y - downY) < 40 && (eTime - downTime) < 1000) {
                    onSwipe(downEvent, ev);
                }
                break;
            }

        }

        return super.dispatchTouchEvent(ev);
    }

    protected void onSwipe(MotionEvent sEvent, MotionEvent eEvent) {
        finishWithAnimation();
    }

    public View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getRawX();
            float y = event.getRawY();
            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                downX = x;
                downY = y;
            } else if (MotionEvent.ACTION_UP == event.getAction() && Math.abs(x - downX) < 20 && Math.abs(y - downY) < 20) {
                onViewTapped(v);
            }
            // Returning false leaves the event to the view's own handling; a tap is an up within
            // 20 px of the down on both axes.
            return false;
        }
    };

    // Called when a view using touchListener is tapped without moving
    protected void onViewTapped(View v) {

    }
}
