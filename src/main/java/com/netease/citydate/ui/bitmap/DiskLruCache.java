/*
 * Stores bitmaps as compressed files named cache_ plus the URL-encoded key, and indexes them in an
 * access-ordered map from key to path. put writes the file, then trimToSize drops the least
 * recently used files while the count is above 128 or the byte total is above maxSize. get decodes
 * a file and adds to the index any matching file already on disk. Every public method locks on
 * lruEntries.
 */
package com.netease.citydate.ui.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskLruCache {

	private static final FilenameFilter CACHE_FILTER = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return filename.startsWith("cache_");
		}
	};

	private final File directory;
	private int entryCount = 0;
	private final int maxEntryCount = 128;
	private int totalSize = 0;
	/**
	 * The constructor overwrites this with the value passed to open.
	 */
	private long maxSize = 10 * 1024 * 1024;
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
	private int compressQuality = 70;
	private final int bufferSize = 4 * 1024;

	// 按访问顺序排列，最久未使用的在最前面
	private final Map<String, String> lruEntries = Collections.synchronizedMap(new LinkedHashMap<String, String>(64, 0.75f, true));

	private DiskLruCache(File directory, long maxSize) {
		this.directory = directory;
		this.maxSize = maxSize;
	}

	public static DiskLruCache open(Context context, File directory, long maxSize) {
		if (!directory.exists()) {
			directory.mkdir();
		}
		// mkdir creates only the last level of the path; if that fails or the directory is not
		// writable, open returns null instead of throwing.
		if (!directory.isDirectory() || !directory.canWrite())
			return null;
		return new DiskLruCache(directory, maxSize);
	}

	public static String getFilePath(File dir, String key) {
		try {
			return dir.getAbsolutePath() + File.separator + "cache_" + URLEncoder.encode(key.replace("*", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	private static void deleteCacheFiles(File dir) {
		File[] files = dir.listFiles(CACHE_FILTER);
		for (int i = 0; i < files.length; i++)
			files[i].delete();
	}

	private void putPath(String key, String filePath) {
		lruEntries.put(key, filePath);
		entryCount = lruEntries.size();
		File file = new File(filePath);
		totalSize += file.length();
	}

	private boolean writeBitmap(Bitmap bitmap, String file, boolean isLoss) throws IOException {
		if (bitmap == null || file == null)
			return false;
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file), bufferSize);
			// isLoss picks PNG, which ignores the quality setting; otherwise the file is JPEG at
			// quality 70.
			return bitmap.compress(isLoss ? Bitmap.CompressFormat.PNG : compressFormat, compressQuality, out);
		} finally {
			if (out != null)
				out.close();
		}
	}

	// 每次最多删除4个最久未使用的文件，直到数量和大小都不超过上限
	private void trimToSize() {
		// Example: with 131 entries, three passes remove the oldest and stop at 128. With 140
		// entries only four go, leaving 136 until a later put trims again.
		for (int i = 0; i < 4; i++) {
			if (entryCount <= maxEntryCount && totalSize <= maxSize)
				return;
			Map.Entry<String, String> entry = lruEntries.entrySet().iterator().next();
			File file = new File(entry.getValue());
			long fileSize = file.length();
			lruEntries.remove(entry.getKey());
			file.delete();
			entryCount = lruEntries.size();
			totalSize -= fileSize;
		}
	}

	public Bitmap get(String key) {
		synchronized (lruEntries) {
			try {
				String filePath = lruEntries.get(key);
				// A miss in the index falls back to the expected file name, so a matching file
				// already on disk is indexed and counted.
				if (filePath == null) {
					filePath = getFilePath(directory, key);
					File file = new File(filePath);
					if (file.exists()) {
						putPath(key, filePath);
					} else {
						return null;
					}
				}
				return BitmapFactory.decodeFile(filePath);
			} catch (OutOfMemoryError e) {
				return null;
			}
		}
	}

	public void clear() {
		// Deletes the files and resets the index and totals.
		synchronized (lruEntries) {
			deleteCacheFiles(directory);
			lruEntries.clear();
			entryCount = 0;
			totalSize = 0;
		}
	}

	public void put(String key, Bitmap bitmap, boolean isLoss) {
		synchronized (lruEntries) {
			// A key already in the index is never rewritten.
			if (lruEntries.get(key) != null)
				return;
			String filePath = getFilePath(directory, key);
			try {
				if (writeBitmap(bitmap, filePath, isLoss)) {
					putPath(key, filePath);
					trimToSize();
				} else if (bitmap != null && filePath != null) {
					new File(filePath).delete();
				}
			} catch (IOException e) {
				new File(filePath).delete();
			}
		}
	}
}
