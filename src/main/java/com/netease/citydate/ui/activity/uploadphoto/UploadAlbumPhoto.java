/*
 * Resolves the "uri" extra to a file path, writes a straightened copy when the photo reports a
 * non-zero rotation degree, and previews a screen-sized sample. Upload posts the chosen path to
 * the album upload URL through NetConnector. onSuccess turns the ApiResult value into a toast and
 * closes the screen. scaledFile and croppedPath track the rotated copy, which is deleted after a
 * successful upload or on cancel.
 */
package com.netease.citydate.ui.activity.uploadphoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.ui.bitmap.BitmapFunc;
import com.netease.citydate.ui.view.PhotoCaptureUtil;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;

import java.io.File;

public class UploadAlbumPhoto extends SwipeBackActivity {
	private ImageView photoView;
	private Button uploadBtn, cancelBtn;

	/**
	 * The file that is sent: either the original path or the rotated copy.
	 */
	private String uploadPath;
	private String photoPath;
	/**
	 * Non-empty only when a rotated copy was written, which is the condition for deleting
	 * scaledFile.
	 */
	private String croppedPath;

	private File scaledFile;

	/**
	 * Uses the same sampling as the crop screen. A square image takes the height branch; a
	 * 3000x4000 portrait on a 1920-high screen gets sample size 4000 / 1920 = 2.
	 */
	private void loadBitmap(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		
		int bitmapWidth = opt.outWidth;
		int bitmapHeight = opt.outHeight;
		opt.inSampleSize = 1;
		if (bitmapWidth > bitmapHeight) {
			if (bitmapWidth > Global.getScreenWidth()) {
				opt.inSampleSize = bitmapWidth / Global.getScreenWidth();
			}
		} else {
			if (bitmapHeight > Global.getScreenHeight()) {
				opt.inSampleSize = bitmapHeight / Global.getScreenHeight();
			}
		}
		opt.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
		
		photoView.setImageBitmap(bitmap);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_album_photo);

		initViews();
	}

	private void initViews() {
		photoView = (ImageView) findViewById(R.id.uploadPhotoIv);
		uploadBtn = (Button) findViewById(R.id.uploadBtn);
		uploadBtn.setTag("upload");
		uploadBtn.setOnClickListener(clickListener);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setTag("cancel");
		cancelBtn.setOnClickListener(clickListener);

		Uri sourceUri = getIntent().getExtras().getParcelable("uri");
		photoPath = PhotoCaptureUtil.getRealPathFromUri(this, sourceUri);
		if (TextUtils.isEmpty(photoPath)) {
			Global.showToast("图片错误！");
			finish();
		}
		
		int degree = BitmapFunc.readPictureDegree(photoPath);
		if (degree == 0) {
			uploadPath = photoPath;
		} else {
			// Straightens the photo into a new file, and the upload then sends that file instead
			// of the original.
			Bitmap bitmap = BitmapFunc.decodeRotatedBitmap(degree, photoPath, 800, 800);
			scaledFile = BitmapFunc.saveBitmap(bitmap);
			croppedPath = scaledFile.getAbsolutePath();
			uploadPath = croppedPath;
		}
		
		loadBitmap(uploadPath);
	}

	private String action;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			action = v.getTag().toString();
			if ("upload".equalsIgnoreCase(action)) {
				uploadPhoto();
			} else if ("cancel".equalsIgnoreCase(action)) {
				discardPhoto();
			}
		}
	};

	private void discardPhoto() {
		if (!StringUtil.isEmptyString(croppedPath)) {
			scaledFile.delete();
		}
		finish();
	}

	/**
	 * Posts the path as an image request; the reply comes back through onSuccess tagged
	 * UPLOADALBUMPHOTO.
	 */
	private void uploadPhoto() {
		NetRequestBean netRequest = new NetRequestBean();
		netRequest.setUrl(ApiUrls.albumUploadUrl);
		netRequest.setBizType(BizType.UPLOADALBUMPHOTO);
		netRequest.setRequestHttpType(HttpMethod2.Post_Img);
		netRequest.addParameter("path", uploadPath);

		new NetConnector(this, this.apiCallbackHandler, netRequest).execute();
	}

	/**
	 * 网络请求成功后的结果处理
	 */
	@Override
	public void onSuccess(BizType handleType, Bundle data) {
		NetResponseBean netBean = (NetResponseBean) data.getSerializable("netResponseBean");
		String responseStr = netBean.getResponseString();
		Gson gson=new Gson();
		ApiResult rs=gson.fromJson(responseStr, ApiResult.class);
		// 是否已经重新登录
		if(this.handleErrorResult(rs)) {
			// 重新定向到登录界面
			this.redirectToLogin();
			return;
		}
		
		if (handleType == BizType.UPLOADALBUMPHOTO) {
			// "0" means success; "-1" to "-4" each map to a specific toast. Any other value shows
			// nothing, but the screen still closes below.
			if("0".equalsIgnoreCase(rs.getValue())){
				Global.showLongToast("上传成功！");
				if (!StringUtil.isEmptyString(croppedPath)) {
					scaledFile.delete();
				}
				// The personal center opens only when its panel already exists in the home screen.
				if (Global.home.homeViews.personalCenterPanel != null) {
					Global.home.openPersonalCenter();
				}
			} else if("-1".equalsIgnoreCase(rs.getValue())){
				Global.showLongToast("图片尺寸不符");
			} else if("-2".equalsIgnoreCase(rs.getValue())){
				Global.showLongToast("上传图片不正确");
			} else if("-3".equalsIgnoreCase(rs.getValue())){
				Global.showLongToast("上传图片的大小不符");
			} else if("-4".equalsIgnoreCase(rs.getValue())){
				Global.showLongToast("相册照片已达上限");
			}
			// Closes on every reply of this type, including failures, so a retry means reopening
			// the screen.
			finish();
		}
	}
}
