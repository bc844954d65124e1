/*
 * Uploads a list of images one at a time and stores each returned URL back into its item.
 * uploadAll resolves each item's file path and replaces a photo reporting a rotation with a
 * rotated copy. uploadImage then sends the file as an image POST and parses the JSON reply for the
 * url. The first failure stops the loop, so later items are not uploaded.
 */
package com.netease.citydate.http;

import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ProtocolType;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.bean.UrlHolder;
import com.netease.citydate.ui.bitmap.BitmapFunc;
import com.netease.citydate.ui.view.PhotoCaptureUtil;
import com.netease.citydate.ui.view.widget.LabeledImage;
import com.netease.citydate.util.GsonUtil;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;

import java.io.File;
import java.util.List;

public class PhotoUploader {
	private List<LabeledImage> photoItems;

	public PhotoUploader(List<LabeledImage> photoItems) {
		this.photoItems = photoItems;
	}

	/**
	 * When the request's protocol is https this tries HTTPS first and falls back to plain HTTP on
	 * any non-Success result. Success is judged only by whether the response body parses into a
	 * UrlHolder, not by the return type.
	 */
	private boolean uploadImage(LabeledImage item) {
		boolean uploadSuccess = false;
		NetRequestBean request = new NetRequestBean();
		request.setUrl(ApiUrls.uploadUrl);
		request.setBizType(BizType.APPUPLOAD);
        request.setRequestHttpType(HttpMethod2.Post_Img);
        request.addParameter("path", item.cachedValue);
        NetResponseBean response;
		if (ProtocolType.https == request.getRequestProtocalType()) {
			HttpsRequestSender httpsRequest = new HttpsRequestSender(request);
			response = httpsRequest.execute();
			if (response.getReturnType() != ReturnType.Success) {
				HttpRequestSender httpRequest = new HttpRequestSender(request);
				response = httpRequest.execute();
			}
		} else {
			HttpRequestSender httpRequest = new HttpRequestSender(request);
			response = httpRequest.execute();
		}

		UrlHolder urlHolder = null;
		if (response != null && !StringUtil.isEmptyString(response.getResponseString())) {
			urlHolder = GsonUtil.fromJson(response.getResponseString(), UrlHolder.class);
		}

		if (urlHolder != null) {
			item.value = urlHolder.url;
			uploadSuccess = true;
		}

		return uploadSuccess;
	}

	public boolean uploadAll() {
		// A null list counts as success, so the caller's request can proceed.
		if (photoItems == null) {
			return true;
		}

		for (LabeledImage item : photoItems) {
			String filePath = PhotoCaptureUtil.getRealPathFromUri(Global.context, item.uri);
			int degree = BitmapFunc.readPictureDegree(filePath);
			// A photo reporting a nonzero rotation is decoded rotated, bounded to 800 by 800, and
			// saved to a new file. If saving returns no file, the original path is kept.
			if (degree != 0) {
				File file = BitmapFunc.saveBitmap(BitmapFunc.decodeRotatedBitmap(degree, filePath, 800, 800));
				if (file != null) {
					filePath = file.getAbsolutePath();
				}
			}
			item.cachedValue = filePath;
			boolean result = uploadImage(item);
			if (!result) {
				return false;
			}
		}

		return true;
	}
}
