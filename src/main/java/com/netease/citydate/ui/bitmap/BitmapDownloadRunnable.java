/*
 * Runs on the bitmap thread pool to fetch one image URL over HTTP, decode it, and store it in both
 * the memory and disk caches. The result goes to the callback only if the ImageView's background
 * is still a UrlDrawable tagged with the same URL. That check is made once on the worker thread
 * and again on the UI thread through post, because the view may be given another URL while the
 * download is in flight.
 */
package com.netease.citydate.ui.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.netease.citydate.login.BizType;
import com.netease.citydate.http.HttpRequestSender;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ResultType;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.StringUtil;

public class BitmapDownloadRunnable implements Runnable {
	private String url;
	private ImageView imageView;
	private BitmapCallback callback;
	private Bitmap bitmap;
	private boolean useDiskCache;
	
	public BitmapDownloadRunnable(String url, ImageView imageView, boolean useDiskCache, BitmapCallback callback) {
		this.url = url;
		this.imageView = imageView;
		this.useDiskCache = useDiskCache;
		this.callback = callback;
	}

	@Override
	public void run() {
		String errMsg = "";
		if (StringUtil.isEmptyString(url)) {
			errMsg = "error : url is null";
		} else if (imageView == null) {
			errMsg = "error : imageView is null";
		} else if (callback == null) {
			errMsg = "error : callback is null";
		} else {
			LogUtil.info("BitmapDownloadRunnable.run", "in BitmapDownloadRunnable");
			NetRequestBean bean = new NetRequestBean();
			bean.setUrl(url);
			bean.setBizType(BizType.PIC);
			bean.setResultDataType(ResultType.Data);
			bean.setRequestHttpType(HttpMethod2.Get);
			
			HttpRequestSender requestSender = new HttpRequestSender(bean);
			NetResponseBean responseBean = requestSender.execute();
			// A null response or a null body ends the task without logging and without calling the
			// callback.
			if (responseBean == null) {
				return;
			}
			byte[] datas = responseBean.getResponseData();
			if (datas == null) {
				return;
			}
			// decodeByteArray gives null for bytes it cannot decode; both cache puts ignore a null
			// bitmap, and the posted check skips the callback.
			bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);
			BitmapMemoryLruCache.getInstance().putBitmap(url, bitmap);
			// useDiskCache arrives in DiskLruCache as isLoss, where it only picks PNG over JPEG;
			// the image is written to disk either way.
			BitmapDiskLruCache.getInstance().putBitmap(url, bitmap, useDiskCache);
			Drawable drawable = imageView.getBackground();
			if (drawable != null && drawable instanceof UrlDrawable) {
				UrlDrawable urlDrawable = (UrlDrawable) drawable;
				if (StringUtil.isEmptyString(url) || !url.equalsIgnoreCase(urlDrawable.getUrl())) {
					return;
				}
				imageView.post(new Runnable() {

					@Override
					public void run() {
						if (imageView != null && bitmap != null && callback != null) {
							// 防止在网络传输的时候出现imageView的位置的变化，所以加此判断。
							Drawable drawable = imageView.getBackground();
							if (drawable != null && drawable instanceof UrlDrawable) {
								UrlDrawable urlDrawable = (UrlDrawable) drawable;
								if (!StringUtil.isEmptyString(url) && url.equalsIgnoreCase(urlDrawable.getUrl())) {
									callback.onBitmapLoaded(imageView, bitmap, BitmapSource.web);
								}
							}
						}
						// Dropping the references here releases the view, callback and bitmap once
						// the UI-thread check has run.
						url = null;
						imageView = null;
						callback = null;
						bitmap = null;
					}
				});
			}
			return;
		}
		// Only the three validation failures reach this log; every other path returns earlier.
		LogUtil.info("BitmapDownloadRunnable.run", errMsg);
	}
}
