/*
 * Entry point for showing a remote image in an ImageView. loadBitmap first sets the view's
 * background to a UrlDrawable holding the default bitmap and the URL. It then tries the memory
 * cache and then the disk cache, and on a hit calls the callback at once with BitmapSource.cache.
 * On a miss it queues a BitmapDownloadRunnable, which compares against that same UrlDrawable
 * before delivering.
 */
package com.netease.citydate.ui.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.StringUtil;

public class BitmapLoader {
	private static BitmapLoader instance = null;

	private BitmapLoader() {
	}

	/**
	 * This lazy creation is not synchronized, unlike the disk cache's getInstance.
	 */
	public static BitmapLoader getInstance() {
		if (instance == null) {
			instance = new BitmapLoader();
		}
		return instance;
	}

	public void loadBitmap(String url, ImageView imageView, Bitmap defaultBitmap, BitmapCallback callback) {
		// useDiskCache defaults to false, which only makes the disk copy JPEG; the image is still
		// written to disk.
		loadBitmap(url, imageView, defaultBitmap, false, callback);
	}

	
	public void loadBitmap(String url, ImageView imageView, Bitmap defaultBitmap, boolean useDiskCache, BitmapCallback callback) {
		String errMsg = "";
		if (StringUtil.isEmptyString(url)) {
			errMsg = "error : url is null";
		} else if (imageView == null) {
			errMsg = "error : imageView is null";
		} else if (defaultBitmap == null) {
			errMsg = "error : defaultImage is null";
		} else if (callback == null) {
			errMsg = "error : callback is null";
		} else {
			try {
				// imageView在没有得到数据之前用默认图片填充，并记录对应的url
				Resources res = Global.context.getResources();
				UrlDrawable urlDrawable = new UrlDrawable(res, defaultBitmap, url);
				imageView.setBackgroundDrawable(urlDrawable);
				// 从内存缓存中获取图片
				Bitmap resultBitmap = BitmapMemoryLruCache.getInstance().getBitmap(url);
				// 如果缓存中没有值，则从本地获取图片
				if (resultBitmap == null) {
					// This call blocks until the disk cache has finished opening, and it decodes
					// the file on the calling thread.
					resultBitmap = BitmapDiskLruCache.getInstance().getBitmap(url);
				}
				if (resultBitmap != null) {
					// 缓存命中，直接回调
					callback.onBitmapLoaded(imageView, resultBitmap, BitmapSource.cache);
					return;
				}
				BitmapDownloadRunnable bitmapRunnable = new BitmapDownloadRunnable(url, imageView, useDiskCache, callback);
				BitmapThreadPool.getExecutor().execute(bitmapRunnable);
				return;
			} catch (Exception e) {
				LogUtil.logCaughtException("BitmapUtil.loadBitmap", Global.getStackTraceText(e));
				return;
			}
		}
		LogUtil.info("BitmapUtil.loadBitmap", errMsg);
	}
}
