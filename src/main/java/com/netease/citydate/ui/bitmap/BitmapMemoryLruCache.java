/*
 * Process-wide in-memory LRU of decoded bitmaps keyed by URL. It is sized to one eighth of the
 * VM's maximum heap, with each entry's size counted in kilobytes. Existing entries are never
 * replaced, and empty keys or null bitmaps are ignored.
 */
package com.netease.citydate.ui.bitmap;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.StringUtil;

public class BitmapMemoryLruCache {

	private static BitmapMemoryLruCache instance = null;
	private static LruCache<String, Bitmap> memoryCache;

	private BitmapMemoryLruCache() {
		final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Example: a 64 MiB heap gives memClass 65536 KB and a capacity of 8192 KB.
		int cacheSize = memClass / 8;
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static BitmapMemoryLruCache getInstance() {
		try {
			if (instance == null) {
				instance = new BitmapMemoryLruCache();
			}
		} catch (Exception e) {
			LogUtil.logCaughtException("BitmapMemoryLruCache.BitmapMemoryLruCache", Global.getStackTraceText(e));
		}
		return instance;
	}

	public Bitmap getBitmap(String key) {
		if (StringUtil.isEmptyString(key)) {
			return null;
		}
		return memoryCache.get(key);
	}

	public void putBitmap(String key, Bitmap bitmap) {
		if (StringUtil.isEmptyString(key)) {
			return;
		}
		if (bitmap == null) {
			return;
		}
		// An existing entry is kept; this lookup also refreshes its recency.
		if (getBitmap(key) == null) {
			memoryCache.put(key, bitmap);
		}
	}

	public void clearCache() {
		if (memoryCache != null) {
			memoryCache.evictAll();
		}
	}
}
