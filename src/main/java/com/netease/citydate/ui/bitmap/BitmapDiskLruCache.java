/*
 * Wraps a single DiskLruCache behind a process-wide singleton and opens the disk cache on a
 * background AsyncTask. All access is guarded by syncLock. getBitmap blocks until the init task
 * clears initializing. putBitmap and clearCache do not wait: they do nothing while diskCache is
 * still null, whether because initialization is still running or because open threw or returned
 * null.
 */
package com.netease.citydate.ui.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.StringUtil;

import java.io.File;

public class BitmapDiskLruCache {

	private static BitmapDiskLruCache instance = null;
	private DiskLruCache diskCache;
	private final Object syncLock = new Object();
	/**
	 * Starts true and is cleared only inside InitDiskCacheTask, once DiskLruCache.open has
	 * returned or thrown.
	 */
	private boolean initializing = true;

	private BitmapDiskLruCache() {
		File cacheDir = getDiskCacheDir(Global.context, "thumbnails");
		// The cache directory is resolved on the calling thread, but the open happens on the task,
		// so the constructor returns before diskCache is set.
		new InitDiskCacheTask().execute(cacheDir);
	}

	public static synchronized BitmapDiskLruCache getInstance() {
		try {
			if (instance == null) {
				instance = new BitmapDiskLruCache();
			}
		} catch (Exception e) {
			LogUtil.logCaughtException("BitmapDiskLruCache.BitmapMemoryLruCache", Global.getStackTraceText(e));
		}
		return instance;
	}

	public static File getDiskCacheDir(Context context, String uniqueName) {
		boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		boolean externalStorageRemovable = Environment.isExternalStorageRemovable();
		String cachePath;
		// The external cache directory is used when storage is mounted or is built in (not
		// removable); otherwise the app's internal cache directory is used.
		if (externalStorageAvailable || !externalStorageRemovable)
			cachePath = Global.context.getExternalCacheDir().getPath();
		else
			cachePath = context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}

	public Bitmap getBitmap(String key) {
		if (StringUtil.isEmptyString(key)) {
			return null;
		}
		Bitmap result = null;
		synchronized (syncLock) {
			// 等待磁盘缓存初始化完成
			while (initializing) {
				try {
					syncLock.wait();
				} catch (InterruptedException e) {					
				}
			}
			if (diskCache != null) {
				result = diskCache.get(key);
			}
		}
		return result;
	}

	public void putBitmap(String key, Bitmap bitmap, boolean isLoss) {
		if (StringUtil.isEmptyString(key)) {
			return;
		}
		if (bitmap == null) {
			return;
		}
		synchronized (syncLock) {
			// Only keys not already on disk are written, so a repeated download never rewrites the
			// file; the presence check decodes any existing file through diskCache.get.
			if (diskCache != null && diskCache.get(key) == null) {
				diskCache.put(key, bitmap, isLoss);
			}
		}
	}

	public void clearCache() {
		synchronized (syncLock) {
			if (diskCache != null) {
				diskCache.clear();
			}
		}
	}

	class InitDiskCacheTask extends AsyncTask<File, Void, Void> {
		@Override
		protected Void doInBackground(File... params) {
			synchronized (syncLock) {
				try {
					File cacheDir = params[0];
					// The limit is 10 * 1024 * 1024 = 10485760 bytes. open returns null when the
					// directory is missing or not writable, which leaves diskCache null for the
					// life of the singleton.
					diskCache = DiskLruCache.open(Global.context, cacheDir, 10 * 1024 * 1024);
				} catch (Exception e) {
					LogUtil.logCaughtException("BitmapDiskLruCache.InitDiskCacheTask.doInBackground", Global.getStackTraceText(e));
				} finally {
					// Clearing the flag in finally and waking all waiters releases blocked
					// getBitmap callers even when open throws.
					initializing = false;
					syncLock.notifyAll();
				}
			}
			return null;
		}
	}
}
