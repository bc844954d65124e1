/*
 * Loads the picture named by the "uri" extra, re-saves it to a temporary file, writes a
 * straightened copy when the file reports a non-zero rotation degree, and shows a screen-sized
 * sample in a PortraitCropView. On upload, the view's crop rectangle is divided by the view's
 * bitmap scale, then clamped to at least 300x400 inside the displayed bitmap. The bitmap is cut
 * and saved on BitmapThreadPool's executor, and a Handler returns the saved file path with the
 * crop width and height as the activity result. Cancel deletes the rotated copy, if one was
 * written.
 */
package com.netease.citydate.ui.activity.uploadphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.netease.citydate.R;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.ui.bitmap.BitmapFunc;
import com.netease.citydate.ui.bitmap.BitmapThreadPool;
import com.netease.citydate.ui.view.PhotoCaptureUtil;
import com.netease.citydate.ui.view.PortraitCropView;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class MyCropPortrait extends SwipeBackActivity {
	private Uri sourceUri;
	private String sourcePath;//从系统原图中获取
	/**
	 * A non-empty value is the only sign that croppedFile exists, and cancel checks it before
	 * deleting that file.
	 */
	private String cropPath;//旋转过的图片路径，仅在图片需要旋转时设置

	private PortraitCropView cropView;
	private Button cancelBtn, uploadBtn;

	/**
	 * Holds the re-saved photo, and sourcePath points at it; nothing here deletes it.
	 */
	private File tempFile;
	private File croppedFile;
	
	// 裁剪位置
	private int cropX;
	/**
	 * The crop fields start as view coordinates divided by bitmapScale and are then clamped; the
	 * worker thread reads them, and the handler sends cropWidth and cropHeight back.
	 */
	private int cropY;
	private int cropWidth;
	private int cropHeight;
	private float bitmapScale;

	/**
	 * Left empty, so swipe gestures trigger nothing on this screen.
	 */
	@Override
	protected void onSwipe(MotionEvent e1, MotionEvent e2) {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_portrait);

		initViews();
	}

	private void initViews() {
		cropView = (PortraitCropView) findViewById(R.id.cropPortraitIv);

		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setTag("cancel");
		cancelBtn.setOnClickListener(clickListener);
		uploadBtn = (Button) findViewById(R.id.uploadBtn);
		uploadBtn.setTag("upload");
		uploadBtn.setOnClickListener(clickListener);

		sourceUri = getIntent().getExtras().getParcelable("uri");
		
		final Bitmap photoBitmap = PhotoCaptureUtil.loadScaledBitmap(MyCropPortrait.this, sourceUri, null);
		tempFile = PhotoCaptureUtil.saveBitmap(photoBitmap);
		// Either failure ends the activity, and the return stops the later steps from reading a
		// null sourcePath.
		if (photoBitmap != null && tempFile != null) {
			sourcePath = tempFile.getPath();
		} else {
			Global.showToast("图片错误");
			finish();
			return;
		}
		
		int degree = BitmapFunc.readPictureDegree(sourcePath);
		
		String path;
		if (degree == 0) {
			path = sourcePath;
		} else {
			// The 800, 800 arguments go to decodeRotatedBitmap as given; the result is saved, and
			// the crop then works on that copy instead of the original.
			Bitmap bmpDef = BitmapFunc.decodeRotatedBitmap(degree, sourcePath, 800, 800);
			croppedFile = BitmapFunc.saveBitmap(bmpDef);
			cropPath = croppedFile.getAbsolutePath();
			path = cropPath;
		}
		
		loadBitmap(path);
	}

	/**
	 * Decodes in two passes: bounds only, then a real decode with a sample size. Integer division
	 * truncates, so for a 3000x2000 landscape on a 1080-wide screen the sample size is 3000 / 1080
	 * = 2. The picture is decoded near 1500x1000, which can still be wider than the screen.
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
		
		// The 300x400 minimum is checked on the sampled bitmap, so a large photo can fail it after
		// sampling.
		if (bitmap.getWidth() < 300 || bitmap.getHeight() < 400) {
			Global.showToast("图片尺寸不得小于300*400");
			finish();
		} else {
			cropView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
			// The view gets the full file dimensions from the bounds pass, not the sampled
			// bitmap's size.
			cropView.setBitmapSize(bitmapWidth, bitmapHeight);
		}
	}

	// 上传头像按钮事件
	private Handler handler;
	private String action;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			action = v.getTag().toString();
			if ("upload".equalsIgnoreCase(action)) {
				bitmapScale = cropView.getBitmapScale();
				// Maps view coordinates into bitmap pixels; for example, with a scale of 0.5 a
				// view X of 100 becomes 200.
				cropX = (int) (cropView.getCropX() / bitmapScale);
				cropY = (int) (cropView.getCropY() / bitmapScale);
				cropWidth = (int) (cropView.getCropWidth() / bitmapScale);
				cropHeight = (int) (cropView.getCropHeight() / bitmapScale);
				
				final Drawable cropDrawable = cropView.getDrawable();
				final Bitmap bitmap;
				if(cropDrawable != null && cropDrawable instanceof BitmapDrawable) {
					bitmap = ((BitmapDrawable)cropDrawable).getBitmap();
				} else {
					bitmap = null;
				}
				
				if (bitmap != null) {
					// If the scaled rectangle is bigger than the bitmap, the raw view values are
					// used as they are.
					if (cropWidth > bitmap.getWidth() || cropHeight > bitmap.getHeight()) {
						cropX = cropView.getCropX();
						cropY = cropView.getCropY();
						cropWidth = cropView.getCropWidth();
						cropHeight = cropView.getCropHeight();
					}
					if (cropWidth < 300) {
						cropWidth = 300;
					}
					if (cropHeight < 400) {
						cropHeight = 400;
					}
					
					// Keeps the crop inside the bitmap with at least 300 px to its right; for
					// example, a bitmap 1000 wide with cropX 800 gives 700.
					if (cropX < 0) {
						cropX = 0;
					} else if (bitmap.getWidth() - cropX < 300) {
						cropX = bitmap.getWidth() - 300;
					}
					
					if (cropY < 0) {
						cropY = 0;
					} else if (bitmap.getHeight() - cropY < 400) {
						cropY = bitmap.getHeight() - 400;
					}
					
					// Stays disabled until the handler runs, so a second tap cannot start another
					// crop.
					uploadBtn.setEnabled(false);
					handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							
							uploadBtn.setEnabled(true);
							if (msg.obj != null && msg.obj instanceof File) {
								Intent intent = getIntent();
								intent.putExtra("w", cropWidth);
								intent.putExtra("h", cropHeight);
								intent.putExtra("bitmapPath", ((File)msg.obj).getAbsolutePath());
								
								setResult(RESULT_OK, intent);
								finish();
							} else {
								Global.showToast("图片裁剪出错");
							}
						}
						
					};
					// The weak reference lets the worker skip its work if the activity has been
					// collected, is finishing or is destroyed.
					final WeakReference<MyCropPortrait> activityRef = new WeakReference<>(MyCropPortrait.this);
					BitmapThreadPool.getExecutor().execute(new Runnable(){

						@Override
						public void run() {
							MyCropPortrait activity = activityRef.get();
							if(activity == null || activity.isFinishing()) {
								return;
							}
							if (activity.isDestroyed()) {
								return;
							}
							
							File bitmapFile = null;
							try {
								Bitmap bitmapPaste = Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight);
								bitmapFile = BitmapFunc.saveBitmap(bitmapPaste);
							} catch (Exception e) {}
							
							Message msg = Message.obtain();
							msg.obj = bitmapFile;
							// handler is assigned before execute, so the worker always sends to
							// this click's handler.
							handler.sendMessage(msg);
						}
						
					});
					// Returning here skips the finish() below; the handler finishes only after a
					// saved file comes back.
					return;
				}
			} else if ("cancel".equalsIgnoreCase(action)) {
				if(!StringUtil.isEmptyString(cropPath)) {
					// Only the rotated copy is deleted; tempFile stays.
					croppedFile.delete();
				}
			}
			// Reached on cancel, on an unknown tag, or on upload when the view holds no bitmap.
			finish();
		}
	};
}
