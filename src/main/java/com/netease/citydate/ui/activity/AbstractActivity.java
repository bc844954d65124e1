/*
 * Adds two gesture detectors to the base activity. dispatchTouchEvent records each press's raw
 * position, time and a copy of the event in the inherited fields. On release or cancel it calls
 * onSwipeBack for a quick rightward swipe, which by default leaves the page with the exit
 * animation. touchListener, which subclasses attach to views, uses the same down coordinates to
 * report short taps through onViewTap.
 */
package com.netease.citydate.ui.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.netease.citydate.ui.util.task.TaskCallback;

public abstract class AbstractActivity extends AbstractActivityNoGuesture implements TaskCallback{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 按下与抬起位置相差都小于20时回调
     */
    protected void onViewTap(View view){}

    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float xDistance, yDistance;
            float curX = event.getRawX();
            float curY = event.getRawY();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = curX;
                downY = curY;
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                xDistance = Math.abs(curX - downX);
                yDistance = Math.abs(curY - downY);

                // Both axes must move less than 20 raw pixels: down at (100,100) and up at
                // (110,115) gives 10 and 15, so it is a tap; moving 25 on either axis is not.
                if (xDistance < 20 && yDistance < 20) {
                    onViewTap(v);
                }
            }
            // Returning false leaves the view's own click and touch handling in place.
            return false;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        float curX = event.getRawX();
        float curY = event.getRawY();
        long curT = System.currentTimeMillis();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = curX;
            downY = curY;
            downTime = curT;
            downEvent = MotionEvent.obtain(event);
            break;
        case MotionEvent.ACTION_UP:
            upX = curX;
            upY = curY;
            upTime = curT;
            upEvent = MotionEvent.obtain(event);
            // 抬起时继续执行与取消相同的判断
        case MotionEvent.ACTION_CANCEL: {
            // Example: down at (50,300) at 0 ms and up at (200,320) at 600 ms gives dx 150, dy 20
            // and 600 ms, so the page swipes back. A leftward move gives a negative dx and never
            // qualifies.
            if (curX - downX > 100 && Math.abs(curY - downY) < 40
                    && (curT - downTime) < 1000) { // 1秒内向右滑动
                                                   // 100以上且Y轴误差小于40的范围内
                onSwipeBack(downEvent, event);
            }
            break;
        }
        default:
            ;
        }
        // The event is always passed on, so views under a swipe still receive it.
        return super.dispatchTouchEvent(event);
    }

    protected void onSwipeBack(MotionEvent e1, MotionEvent e2) {
        exitWithAnimation();
    }
}
