/*
 * Runs the last registration screen, where the user must upload a portrait and accept the terms
 * before registration is confirmed and an automatic login starts. Tapping the photo, the camera
 * button or the upload control offers camera or album, checks storage permission, and then hands
 * the image to a crop step; the crop result supplies the file and size that uploadPhoto posts.
 * onSuccess routes each response by BizType: a successful upload sets avatarUploaded and shows a
 * square crop, the confirm request starts LoginManager, and the login response goes back to that
 * same LoginManager. photoFile, photoWidth and photoHeight are written in onActivityResult and
 * read by uploadPhoto and onSuccess.
 */
package com.netease.citydate.ui.activity.register.citydate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.LocationService;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.ui.activity.web.WebPage;
import com.netease.citydate.ui.bitmap.BitmapFunc;
import com.netease.citydate.ui.view.DialogHolder;
import com.netease.citydate.ui.view.PhotoCaptureUtil;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.PermissionUtil;
import com.netease.citydate.util.SpannableUtil;
import com.netease.citydate.util.StatsReporter;

import java.io.File;

public class RegisterStep3 extends SwipeBackActivity {

	private ImageView headPhotoView;
	private Bitmap placeholderBitmap;

	private int photoWidth;
	private int photoHeight;
	private File photoFile;
	/**
	 * Toggled by taps on contactLayout; submitRegister refuses to send while it is false.
	 */
	private boolean agreed = false;
	/**
	 * Set only after the server answers an upload with value "0"; onRightButtonClick checks it
	 * before calling submitRegister.
	 */
	private boolean avatarUploaded = false;
	private LinearLayout contactLayout;
	private Button cameraButton;
	private ImageView checkboxView;
	/**
	 * Created in startAutoLogin; onSuccess forwards the login response to it, so it must exist
	 * before an APPLOGINUSR response arrives.
	 */
	private LoginManager autoLoginTask;

	private void showToast(String error) {
		Global.showToast(error);
	}

	private View.OnClickListener pictureClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			StatsReporter.logEvent("yuehui_click_picture");
			// Both sources need external storage, so the chooser is not shown unless the state is
			// MEDIA_MOUNTED.
			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(getApplicationContext(), "请插入SD卡",
						Toast.LENGTH_SHORT).show();
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(
					RegisterStep3.this);
			builder.setCancelable(true);
			builder.setTitle("添加相片");
			final String[] pref = new String[] { "相机", "相册" };
			// The item index passed on as whichButton is 0 for camera and 1 for album, which are
			// the two cases chooseImageSource switches on.
			builder.setSingleChoiceItems(pref, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							chooseImageSource(whichButton);
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			builder.show();
		}

	};

	private void chooseImageSource(final int source) {
		// When the helper returns true, this call stops; its callback runs chooseImageSource again
		// with the same source if the result is true, so the choice resumes after permission is
		// granted.
		if (PermissionUtil.requestStoragePermissionCallback(this, new PermissionUtil.PermissionCallback<Boolean>() {
			@Override
			public void onResult(Boolean result) {
				if (result) {
					chooseImageSource(source);
				}
			}
		})) {
			return;
		}
		switch (source) {
			case 0: {
				// The returned Uri is kept in cameraUri because onActivityResult reads the
				// captured image from it rather than from the result Intent.
				cameraUri = PhotoCaptureUtil.capture(this);
			}
			break;
			case 1: {
				PhotoCaptureUtil.pick(this);
			}
			break;
		}
	}

	private void initViews() {
		showTitle(getString(R.string.base_information));
		headPhotoView = (ImageView) findViewById(R.id.headPhotoIv);
		headPhotoView.setOnClickListener(pictureClickListener);
		cameraButton = (Button) findViewById(R.id.canBtn);
		cameraButton.setOnClickListener(pictureClickListener);
		View uploadAvatarBtn = findViewById(R.id.upload_avatar);
		uploadAvatarBtn.setOnClickListener(pictureClickListener);
		// Decoded once; its width sets the side length of the square avatar that is drawn after an
		// upload succeeds.
		placeholderBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.register_photo);

		checkboxView = (ImageView) findViewById(R.id.checkboxIv);

		contactLayout = (LinearLayout) findViewById(R.id.contactLL);

		contactLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				agreed = !agreed;
				if (agreed) {
					StatsReporter.logEvent("yuehui_choose_agree");
					checkboxView.setImageResource(R.drawable.checkbox_selected);
				} else
					checkboxView.setImageResource(R.drawable.checkbox_empty);
			}
		});

		TextView contract1 = (TextView) findViewById(R.id.registercontract1Tv);
		SpannableUtil.SpannableBuilder builder1 = new SpannableUtil.SpannableBuilder();
		// Both contract lines are underlined through a custom CharacterStyle and open their terms
		// page in WebPage through the "url" extra.
		builder1.appendWithDefaultSpan(getString(R.string.register_contract1),
				new CharacterStyle() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(true);
					}
				});
		contract1.setText(builder1.getBuilder());
		contract1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegisterStep3.this, WebPage.class);
				intent.putExtra("url", "https://dating.example/mobile/regterms.do");
				startActivity(intent);
			}
		});

		TextView contract2 = (TextView) findViewById(R.id.registercontract2Tv);
		SpannableUtil.SpannableBuilder builder2 = new SpannableUtil.SpannableBuilder();
		builder2.appendWithDefaultSpan(getString(R.string.register_contract2),
				new CharacterStyle() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(true);
					}
				});
		contract2.setText(builder2.getBuilder());
		contract2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegisterStep3.this, WebPage.class);
				intent.putExtra("url", "https://dating.example/activities/privacypolicy.do");
				startActivity(intent);
			}
		});

		// Routed through onRightButtonClick, so the avatar check and then the agreement check in
		// submitRegister both apply.
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StatsReporter.logEvent("yuehui_click_finish");
				onRightButtonClick();
			}
		});

	}

	@Override
	public void onSuccess(BizType bizType, Bundle data) {
		// Every response is parsed as ApiResult first; if handleErrorResult reports an error, the
		// user is sent to login and no BizType-specific handling runs.
		NetResponseBean netResponseBean = (NetResponseBean) data.getSerializable("netResponseBean");
		ApiResult apiResult = new Gson()
				.fromJson(netResponseBean.getResponseString(), ApiResult.class);
		if (handleErrorResult(apiResult)) {
			redirectToLogin();
			return;
		}
		if (bizType == BizType.APPREGISTERUPLOADPIC) {
			if ("0".equalsIgnoreCase(apiResult.getValue())) {
				showToast("上传成功");
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(photoFile
							.getPath());
					// Scales the photo to the placeholder width while keeping its aspect ratio,
					// then cuts a centred square; for example, a placeholder 200 wide and a
					// 600x900 photo give a height of 300, and the crop starts 50 px down and is
					// 200x200.
					int size = placeholderBitmap.getWidth();
					int height = (int) (size / (float) bitmap.getWidth() * bitmap
							.getHeight());
					Bitmap sampleBitmap = BitmapFunc.zoomBitmapFix(bitmap,
							size, height);
					Bitmap newBitmap = Bitmap
							.createBitmap(sampleBitmap, 0,
									(int) ((height - size) / 2F), size,
									size);
					BitmapDrawable drawable1 = new BitmapDrawable(newBitmap);
					headPhotoView.setBackgroundDrawable(drawable1);
				} catch (Exception e) {
				}
				// Reached even if decoding or cropping threw, because that exception is swallowed;
				// the flag depends only on the server's "0".
				avatarUploaded = true;
			} else {
				String error = "上传失败";
				// Failure codes -1, -2 and -3 get specific messages; any other non-zero value
				// keeps the generic text.
				if ("-1".equalsIgnoreCase(apiResult.getValue())) {
					error = Global.getResources().getString(
							R.string.upload_size_requirement);
				} else if ("-2".equalsIgnoreCase(apiResult.getValue())) {
					error = "上传的照片信息为空";
				} else if ("-3".equalsIgnoreCase(apiResult.getValue())) {
					error = "上传照片的像素不符合最少300*400";
				}
				showToast(error);
				DialogHolder.dismiss();
			}
		} else if (bizType == BizType.APPREGISTER4) {
			if ("register".equalsIgnoreCase(apiResult.getKey())) {
				// Only value "3" under key "register" counts as success; the progress dialog then
				// stays open through the automatic login, because onResult does not close it for
				// this request.
				if ("3".equalsIgnoreCase(apiResult.getValue())) {
					// 注册成功
					showToast("确认注册成功，正在自动登录。");
					startAutoLogin();
				} else {
					showToast("确认注册失败");
					DialogHolder.dismiss();
				}
			} else {
				DialogHolder.dismiss();
			}
		} else if (bizType == BizType.APPLOGINUSR) {
			// LoginManager consumes the raw response string, not the parsed ApiResult.
			autoLoginTask.loginFromJson(netResponseBean.getResponseString());
		}
	}

	/**
	 * Runs for every finished request; any result that is not Success closes the dialog.
	 */
	@Override
	public void onResult(ReturnType returnType, BizType bizType, Bundle extras) {
		// Successful requests other than photo upload and login keep the dialog open
		if (returnType == ReturnType.Success
				&& bizType != BizType.APPREGISTERUPLOADPIC
				&& bizType != BizType.APPREGISTERUPLOADCLIPPIC
				&& bizType != BizType.APPLOGINUSR) {
			return;
		}
		DialogHolder.dismiss();
	}

	@Override
	protected void onRightButtonClick() {
		if (avatarUploaded) {
			submitRegister();
		} else {
			showToast("请先上传头像");
		}

	}

	/**
	 * Request codes matched in onActivityResult: 1000 is an album pick, 1001 a camera capture, and
	 * 1002 a cropped image ready for upload.
	 */
	private static final int UPLOAD_RESULT = 1002;
	private static final int CAPTURE_PHOTO = 1001;
	private static final int PICK_ALBUM_PHOTO = 1000;
	Uri cameraUri = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, which leaves any earlier upload state
		// unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		try {
			if (requestCode == CAPTURE_PHOTO || requestCode == PICK_ALBUM_PHOTO) {
				Uri uri = null;
				if (requestCode == CAPTURE_PHOTO) {
					uri = cameraUri;
				} else if (data != null) {
					uri = data.getData();
				}
				if (uri != null) {
					// Camera and album images both go through the same crop step; only the
					// UPLOAD_RESULT branch below uploads.
					PhotoCaptureUtil.cropPortrait(this, uri);
				} else {
					showToast("图片返回错误");
				}
			} else if (requestCode == UPLOAD_RESULT) {
				if (data == null) {
					return;
				}
				// The default is -1 when an extra is missing, so a negative size or a missing file
				// rejects the crop result before any upload.
				photoWidth = data.getIntExtra("w", -1);
				photoHeight = data.getIntExtra("h", -1);
				String fname = data.getStringExtra("bitmapPath");
				photoFile = new File(fname);
				if (photoWidth < 0 || photoHeight < 0 || !photoFile.exists()) {
					showToast("剪裁图片返回错误！");
					return;
				}
				uploadPhoto();
			}
		} catch (Exception e) {
			// Any exception while handling the result is logged with the request code and stack
			// trace instead of propagating.
			LogUtil.logCaughtException("RegisterStep3.onActivityResult", "requestCode:" + requestCode + "\n" + Global.getStackTraceText(e));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_step3);
		initViews();
		StatsReporter.logEvent("yuehui_registe3");

		LocationService locationService = new LocationService();
		locationService.locateAndReport();
	}

	public void uploadPhoto() {
		NetRequestBean bean = new NetRequestBean();
		bean.setUrl(ApiUrls.registerPortraitUploadUrl);
		bean.setBizType(BizType.APPREGISTERUPLOADPIC);
		bean.setRequestHttpType(HttpMethod2.Post_Img);
		// Posted with HttpMethod2.Post_Img, along with the path and the width and height that
		// onActivityResult stored.
		bean.addParameter("path", photoFile.getAbsolutePath());
		bean.addParameter("w", String.valueOf(photoWidth));
		bean.addParameter("h", String.valueOf(photoHeight));
		new NetConnector(this, apiCallbackHandler, bean).execute();
	}

	public void submitRegister() {
		// Without agreement nothing is sent; instead the terms row shakes 15 px left and back in
		// four 100 ms passes with REVERSE repeats, ending where it started.
		if (!agreed) {
			Global.showToast(Global.getResources().getString(
					R.string.register_agree_ask));
			TranslateAnimation animation = new TranslateAnimation(0, -15, 0, 0);
			OvershootInterpolator interpolator = new OvershootInterpolator();
			animation.setInterpolator(interpolator);
			animation.setDuration(100);
			animation.setRepeatCount(3);
			animation.setRepeatMode(Animation.REVERSE);
			contactLayout.startAnimation(animation);
			return;
		}
		// The confirm request adds no parameters of its own; its answer is handled under
		// APPREGISTER4 in onSuccess.
		NetRequestBean bean = new NetRequestBean();
		bean.setUrl(ApiUrls.register4Url);
		bean.setBizType(BizType.APPREGISTER4);
		new NetConnector(this, apiCallbackHandler, bean).execute();
	}

	public void startAutoLogin() {
		// A new LoginManager is made for each attempt and kept in a field so onSuccess can pass
		// the APPLOGINUSR response to it.
		autoLoginTask = new LoginManager(this, apiCallbackHandler);
		autoLoginTask.login();
	}


}
