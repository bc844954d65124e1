/*
 * Vertical ScrollView that stops intercepting a gesture once its summed horizontal movement
 * exceeds its summed vertical movement, leaving the events to child views.
 */
package com.netease.citydate.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 支持左右滑动的ScrollView
 */
public class PagerScrollView extends ScrollView {
	private float sumDx, sumDy;// 移动距离和
	private float lastX, lastY;// 上一次触碰的位置

	public PagerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			sumDx = 0;// 触碰时初始化统计值，以免影响下一次的判断
			sumDy = 0;
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float newX = ev.getX();
			float newY = ev.getY();
			// Sums absolute per-event movement, so back-and-forth motion still counts: x moves of
			// +10 then -10 add 20.
			sumDx += Math.abs(newX - lastX);
			sumDy += Math.abs(newY - lastY);
			lastX = newX;
			lastY = newY;
			if (sumDx > sumDy)// 只要X方向的移动距离大于Y方向的移动距离，就不拦截事件，移动事件交给父控件（上面的ViewPager）去处理
				return false;
		}
		// Until the horizontal sum wins, ScrollView decides whether to take the gesture.
		return super.onInterceptTouchEvent(ev);
	}
}
