/*
 * Receives a loaded bitmap, the view it was requested for, and whether it came from a cache or the
 * network.
 */
package com.netease.citydate.ui.bitmap;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载完成的回调
 */
public interface BitmapCallback {
	public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, BitmapSource bitmapSource);
}
