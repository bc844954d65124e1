/*
 * Wraps the pager's touch handling so that exceptions thrown while processing a motion event are
 * caught and the event is reported as unhandled.
 */
package com.netease.citydate.ui.view.cycleviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPagerCompact extends MyViewPager {
	public MyViewPagerCompact(Context context) {
		super(context);
	}

	public MyViewPagerCompact(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Both IllegalArgumentException and ArrayIndexOutOfBoundsException from the parent
		// dispatch are dropped without logging and answer false, so the gesture is not consumed.
		try {
			return super.dispatchTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A disabled pager reports every touch as unconsumed without calling the parent, so it
		// neither scrolls nor takes the gesture.
		if (!isEnabled()) {
			return false;
		}
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
