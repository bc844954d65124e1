/*
 * A Gallery that turns each fling into a single DPAD left or right key press, so one fling moves
 * exactly one item. Flinging forward again while already on the last item finishes the Splash
 * activity when that is the context.
 */
package com.netease.citydate.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.netease.citydate.ui.activity.Splash;
import com.netease.citydate.ui.adapter.ImageGalleryAdapter;

public class StartGallery extends Gallery {

	/**
	 * endReached records that a forward fling has already landed on the last item. startReached is
	 * the matching flag for the first item.
	 */
	boolean startReached = false, endReached = false;
	private Context context;

	public StartGallery(Context context) {
		super(context);

		this.context = context;
	}

	public StartGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		ImageGalleryAdapter imgad = (ImageGalleryAdapter) getAdapter();
		// With no adapter, the fling is still consumed.
		if (imgad == null)
			return true;
		int kEvent;
		int pos = imgad.getPosition();
		int cnt = imgad.getCount();

		
		// A finger moving right (end x greater than start x) goes back toward the previous item.
		boolean isScrollingLeft = (e2.getX() > e1.getX());
		if (isScrollingLeft) {
			if (pos == 0)
				startReached = true;
			else
				endReached = false;
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			// a second fling past the last page leaves the splash screen
			if (pos == cnt - 1 && endReached) {
				if (context instanceof Splash)
					((Splash)context).finishSplash();
			}
			// Set after the check above, so the first forward fling on the last item only arms the
			// exit and the second one finishes the splash.
			if (pos == cnt - 1 )
				endReached = true;
			else {
				startReached = false;
			}
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		// Delegating to onKeyDown moves exactly one item instead of a velocity-based fling.
		onKeyDown(kEvent, null);
		return true;
	}
}
