/*
 * Lets the user pick a portrait from the camera or the album and passes it to
 * PhotoCaptureUtil.cropPortrait. The crop result returns under request 1002 with "w", "h" and
 * "bitmapPath", and uploadCroppedPhoto posts that file and size to the portrait URL. The flow
 * runs: chooser dialog, pickImage after the storage-permission check, onActivityResult with 1001
 * for the camera (read from cameraUri) or 1000 for the album, the crop, then 1002 and the upload.
 * A "0" reply sets uploaded, which the done button requires, and shows a square centre cut of the
 * photo as the thumbnail. The same onSuccess also handles logout replies.
 */
package com.netease.citydate.ui.activity.uploadphoto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.ui.bitmap.BitmapFunc;
import com.netease.citydate.ui.view.DialogHolder;
import com.netease.citydate.ui.view.PhotoCaptureUtil;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.PermissionUtil;

import java.io.File;

public class UploadHeadPhoto extends SwipeBackActivity {
	private ImageView headPhotoIv;
	
	/**
	 * Only its width is used, as the width of the square thumbnail after upload.
	 */
	private Bitmap registerPhoto;
	private Button cancelBtn;
	
	private File croppedFile; //原图生成的裁剪后图片
	private int cropWidth;
	private int cropHeight;
	
	/**
	 * Set only by a "0" portrait reply; onRightButtonClick refuses to leave until it is true.
	 */
	private boolean uploaded = false;
	
	private LoginManager loginManager;
	
	private View.OnClickListener chooseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without mounted external storage, the chooser is not shown at all.
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	            Toast.makeText(getApplicationContext(), 
	                    "请插入SD卡",
	                    Toast.LENGTH_SHORT).show();
	            return;
	        }

			AlertDialog.Builder builderAlbum = new AlertDialog.Builder(UploadHeadPhoto.this);
			builderAlbum.setCancelable(true);
			builderAlbum.setTitle("添加相片");
			String[] picStrArray = new String[] { "相机", "相册" };
			// The item index becomes pickImage's option: 0 is camera and 1 is album; -1 means
			// nothing is preselected.
			builderAlbum.setSingleChoiceItems(picStrArray, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					pickImage(item);
					dialog.dismiss();
				}
			});
			builderAlbum.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builderAlbum.show();
		}
	};

	private void pickImage(final int option) {
		// 检查动态权限
		if (PermissionUtil.requestStoragePermissionCallback(this, new PermissionUtil.PermissionCallback<Boolean>() {
			@Override
			public void onResult(Boolean granted) {
				if (granted) {
					pickImage(option);
				}
			}
		})) {
			return;
		}
		switch (option) {
			case 0:
				// Kept because the camera result under 1001 is read from this URI, not from the
				// returned intent.
				cameraUri = PhotoCaptureUtil.capture(this);
				break;
			case 1:
				PhotoCaptureUtil.pick(this);
				break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_head_photo);
		
		initViews();
	}

	private void initViews() {
		setTitleWithRightButton(getString(R.string.upload_head_photo), getString(R.string.done));
		headPhotoIv = (ImageView) findViewById(R.id.headPhotoIv);
		headPhotoIv.setOnClickListener(chooseClickListener);
		cancelBtn = (Button) findViewById(R.id.canBtn);
		// The cancel button opens the same chooser as tapping the photo.
		cancelBtn.setOnClickListener(chooseClickListener);
		TextView note4Tv = (TextView) findViewById(R.id.note4Tv);
		note4Tv.setText("10K<照片大小<6M，不小于300*400像素\n支持JPG/JPEG、PNG格式");
		
		registerPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.register_photo);
	}
	
	@Override
	public void onSuccess(BizType handleType, Bundle data) {
		NetResponseBean netBean = (NetResponseBean) data.getSerializable("netResponseBean");
		String responseStr = netBean.getResponseString();
		Gson gson = new Gson();
		ApiResult apiResult = gson.fromJson(responseStr, ApiResult.class);
		if(this.handleErrorResult(apiResult)) {
			// 重新定向到登录界面
			this.redirectToLogin();
		} else if (handleType == BizType.APPUPDATEUPLOADPIC) {
			if ("0".equalsIgnoreCase(apiResult.getValue())) {
				Global.showToast("上传成功");
				try {
					uploaded = true;
					// uploaded is set before decoding, so a failure in the thumbnail code below
					// still counts as uploaded.
					final Bitmap bitmap = BitmapFactory.decodeFile(croppedFile.getPath());
					
					// 做一次等比裁剪
					int fixWidth = registerPhoto.getWidth();
					// Scales to the thumbnail width while keeping the aspect ratio; for example,
					// width 200 with a 300x400 crop gives 200 / 300 * 400 = 266.
					int fixHeight = (int) (fixWidth / (float)bitmap.getWidth()*bitmap.getHeight());
					Bitmap photoBitmap = BitmapFunc.zoomBitmapFix(bitmap, fixWidth, fixHeight);
					
					// Centres a square vertically; with the numbers above, headY = (266 - 200) / 2
					// = 33, giving a 200x200 cut starting at y 33. If the photo is wider than
					// tall, headY is negative, createBitmap throws, and the catch leaves the old
					// background.
					int headY = (int)((fixHeight - fixWidth) / (float)2);
					Bitmap headBitmap = Bitmap.createBitmap(photoBitmap, 0, headY, fixWidth, fixWidth);

					BitmapDrawable headDrawable = new BitmapDrawable(headBitmap);
					headPhotoIv.setBackgroundDrawable(headDrawable);
				} catch (Exception e) { }
				// Skips the dismiss below; onResult still dismisses the dialog for every
				// portrait-upload reply.
				return;
			}
			else if ("-1".equalsIgnoreCase(apiResult.getValue())) {
				Global.showToast(R.string.upload_size_requirement);
			}
			else if ("-2".equalsIgnoreCase(apiResult.getValue())) {
				Global.showToast("上传的照片信息为空");
			}
			else if ("-3".equalsIgnoreCase(apiResult.getValue())) {
				Global.showToast("上传照片的像素不符合最少300*400");
			} else {
				Global.showToast("上传失败");
			}
			DialogHolder.dismiss();
		} else if (handleType == BizType.APPLOGOUT) {
			if(LoginManager.isLoginFailed(apiResult)){
				LoginManager.forceRelogin(UploadHeadPhoto.this);
				return;
			} else if("loginlogout".equalsIgnoreCase(apiResult.getKey())) {
				if ("0".equalsIgnoreCase(apiResult.getValue())) {
					loginManager.logout(UploadHeadPhoto.this);
				} else {
					Global.showToast("登出失败");
				}
			}
		}
	}
	
	@Override
	public void onResult(ReturnType handleState, BizType handleType, Bundle data) {
		// The dialog is dismissed on any non-success state and on every portrait-upload reply;
		// other successful replies leave it open.
		if (handleState == ReturnType.Success && handleType != BizType.APPUPDATEUPLOADPIC) {
			return;
		}
		DialogHolder.dismiss();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts on key-up only, so the back press is handled once and not passed on to the default
		// back handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			finishWithAnimation();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onRightButtonClick() {
		if (uploaded) {
			// With no Home instance alive, a new Home is started with refreshData; otherwise the
			// existing one switches to the personal center.
			if (Global.home == null) {
				Intent intent = new Intent();
				intent.setClass(this, Home.class);
				intent.putExtra("refreshData", true);
				startActivity(intent);
			} else {
				Global.home.openPersonalCenter();
			}
			finish();
		} else {
			Global.showToast("请先上传头像");
		}
	}
	
	@Override
	protected void finishWithAnimation() {
		// Leaving with no Home instance returns to login and closes the login session.
		if (Global.home == null) {
			LoginManager.goToLogin(this);
			LoginManager.closeLoginSession();
		}
		finish();
	}
	
	/****** 选择照片 ******/
	Uri cameraUri = null;
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		
		try {
			// 1001 is the camera result and 1000 the album result; both go to the crop step, which
			// replies under 1002.
			if (requestCode == 1001 || requestCode == 1000) {
				final Uri uri;
				if (requestCode == 1001) {
					uri = cameraUri;
				} else if (data != null) {
					uri = data.getData();
				} else {
					uri = null;
				}
				if (uri != null) {
					PhotoCaptureUtil.cropPortrait(this, uri);
					return;
				} else {
					Global.showToast("图片返回错误");
				}
                
			} else if (requestCode == 1002) {
				if (data == null) {
					return;
				}
				// A missing extra gives -1, which fails the check below.
				cropWidth = data.getIntExtra("w", -1);
				cropHeight = data.getIntExtra("h", -1);
				String filePath = data.getStringExtra("bitmapPath");
				// A missing path makes new File(null) throw a NullPointerException, which the
				// catch logs.
				croppedFile = new File(filePath);
				if (cropWidth >= 0 && cropHeight >= 0 && croppedFile.exists()) {
					uploadCroppedPhoto();
				} else {
					Global.showToast("剪裁图片返回错误！");
				}
			}
		} catch (Exception e) {
			LogUtil.logCaughtException("UploadHeadPhoto.onActivityResult", "requestCode:" + requestCode + "\n" + Global.getStackTraceText(e));
		}
	}

	/**
	 * Sends the crop's width and height along with the file; the reply reaches onSuccess as
	 * APPUPDATEUPLOADPIC.
	 */
	public void uploadCroppedPhoto() { 
		NetRequestBean netRequest = new NetRequestBean();
		netRequest.setUrl(ApiUrls.portraitUploadUrl);
		netRequest.setBizType(BizType.APPUPDATEUPLOADPIC);
		netRequest.setRequestHttpType(HttpMethod2.Post_Img);
		netRequest.addParameter("path", croppedFile.getAbsolutePath());
		netRequest.addParameter("w", String.valueOf(cropWidth));
		netRequest.addParameter("h", String.valueOf(cropHeight));

		// 发送请求
		NetConnector netConn = new NetConnector(this, this.apiCallbackHandler,
				netRequest);
		netConn.execute();
	}
}
