/*
 * A BitmapDrawable that remembers the URL it stands in for, so the loader can tell whether an
 * ImageView still wants a finished download.
 */
package com.netease.citydate.ui.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class UrlDrawable extends BitmapDrawable {

	private String url;

	public UrlDrawable(Resources res, Bitmap bitmap, String url) {
		super(res, bitmap);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
