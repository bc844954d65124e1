/*
 * Static helpers for decoding, rotating, scaling and saving bitmaps. decodeSampledBitmap and
 * decodeRotatedBitmap both decode twice: first bounds-only to read the dimensions, then with the
 * power-of-two inSampleSize from calculateInSampleSize. readPictureDegree supplies the EXIF angle
 * that decodeRotatedBitmap applies. The three zoom methods scale through a Matrix and
 * Bitmap.createBitmap, and return null after logging on null input, non-positive targets or any
 * exception.
 */
package com.netease.citydate.ui.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class BitmapFunc {
	// 本方法用来计算图片的inSampleSize的值，
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 用要求的宽和高来和实际图片的宽和高进行比较
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Example: a 4000x3000 image with a 500x500 request gives halves of 2000 and 1500. At 1
		// both exceed 500, so the value becomes 2; at 2 they are 1000 and 750, so it becomes 4; at
		// 4 they are 500 and 375, which stops the loop. That gives a 1000x750 decode.
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = height / 2;
			final int widthRatio = width / 2;

			// 当宽和高的一半除以压缩比后仍都大于要求的宽和高时，继续将压缩比翻倍。
			while ((heightRatio / inSampleSize) > reqHeight && (widthRatio / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	// 读取图片的旋转角度，用于将图片旋转成它本来的样子：
	public static int readPictureDegree(String filePath) {
		if (StringUtil.isEmptyString(filePath)) {
			return 0;
		}
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(filePath);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Any orientation other than the three plain rotations, including the flipped ones,
			// leaves degree at 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (Exception e) {
			LogUtil.logCaughtException("BitmapFunc.readPictureDegree", e.getMessage());
			degree = 0;
		}
		return degree;
	}

	/**
	 * Returns null for an empty path or on any exception. That includes an undecodable file, whose
	 * null bitmap makes getWidth throw inside the try.
	 */
	public static Bitmap decodeRotatedBitmap(int degree, String srcPath, int maxWidth, int maxHeight) {
		if (StringUtil.isEmptyString(srcPath)) {
			return null;
		}
		Bitmap resultBitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 设置为true,表示解析Bitmap对象，该对象不占内存
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, options);

			// Sampling is judged against maxWidth and maxHeight before rotation, so for 90 or 270
			// degrees the limits apply to the unrotated axes.
			options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			// 旋转后手动释放原始bitmap所占用的内存
			resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			System.gc();
		} catch (Exception e) {
			LogUtil.logCaughtException("BitmapFunc.rotateBitmap", e.getMessage());
		}
		return resultBitmap;
	}

	/**
	 * Scales uniformly so the result has the given width; for example, 800x600 with width 400 uses
	 * a factor of 0.5 and yields 400x300.
	 */
	public static Bitmap zoomBitmapWidth(Bitmap bitmap, int width) {
		String errMsg = "";
		if (bitmap == null) {
			errMsg = "bitmap is null";
		} else if (width <= 0) {
			errMsg = "width:" + width;
		} else {
			try {
				Bitmap result = null;
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				Matrix matrix = new Matrix();
				float bili = (float) width / w;
				matrix.postScale(bili, bili); // 长和宽放大缩小的比例
				result = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
				return result;
			} catch (Exception e) {
				LogUtil.logCaughtException("BitmapFunc.zoomBitmapWidth", Global.getStackTraceText(e));
				return null;
			}
		}
		LogUtil.logCaughtException("BitmapFunc.zoomBitmapWidth", errMsg);
		return null;
	}
	
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		String errMsg = "";
		if (bitmap == null) {
			errMsg = "bitmap is null";
		} else if (width <= 0) {
			errMsg = "width:" + width;
		} else if (height <= 0) {
			errMsg = "height:" + height;
		} else {
			try {
				Bitmap result = null;
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				float widthRate = (float) width / w;
				float heightRate = (float) height / h;
				// Taking the smaller factor keeps the aspect ratio and fits the result inside
				// width x height. For example, 800x600 into 400x400 compares 0.5 with 0.667, uses
				// 0.5, and gives 400x300.
				float bili = widthRate < heightRate ? widthRate : heightRate;
				// 取较小的bili
				Matrix matrix = new Matrix();
				matrix.postScale(bili, bili); // 长和宽放大缩小的比例
				result = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
				return result;
			} catch (Exception e) {
				LogUtil.logCaughtException("BitmapFunc.zoomBitmap", Global.getStackTraceText(e));
				return null;
			}
		}
		LogUtil.logCaughtException("BitmapFunc.zoomBitmap", errMsg);
		return null;
	}
	
	/**
	 * The path is not checked here; a file that cannot be decoded gives null from the second
	 * decode, and any exception also gives null.
	 */
	public static Bitmap decodeSampledBitmap(String filePath, int maxWidth, int maxHeight) {
		try {
			// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			// 调用上面定义的方法计算inSampleSize值
			options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);

			// 使用获取到的inSampleSize值再次解析图片
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
			return bitmap;
		} catch (Exception e) {
			LogUtil.logCaughtException("BitmapFunc.getBitmap", Global.getStackTraceText(e));
			return null;
		}
	}

	/**
	 * 将bitmap以JPEG格式保存到临时目录。
	 * 
	 * @param bitmap
	 *            要保存的图片
	 * @return 保存的文件，bitmap为空或目录创建失败时返回null
	 */
	public static File saveBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File file = null;
		try {
			File tmpDirectory = Global.getTmpDir();
			if (tmpDirectory == null) {
				Global.showToast("文件夹创建失败，请检查SD卡");
				LogUtil.logCaughtException("BitmapFunc.saveBitmap", "folder create fail!");
				return null;
			}
			
			String folderPath = tmpDirectory.getAbsolutePath();
			// The file name is the current time in milliseconds, so two saves in the same
			// millisecond target the same file.
			String fileName = String.valueOf(Calendar.getInstance().getTimeInMillis());
			file = new File(folderPath + File.separator + fileName + ".jpeg");
			FileOutputStream fos = new FileOutputStream(file);
			// If compress returns false, control falls through and the File is still returned, as
			// it is after an exception.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos)) {
				// 压缩成功后刷新并关闭文件流
				fos.flush();
				fos.close();
				return file;
			}
		} catch (Exception e) {
			LogUtil.logCaughtException("BitmapFunc.saveBitmap", e.getMessage());
			return file;
		}
		return file;
	}
	
	public static Bitmap zoomBitmapFix(Bitmap bitmap, int width, int height) {
		String errMsg = "";
		if (bitmap == null) {
			errMsg = "bitmap is null";
		} else if (width <= 0) {
			errMsg = "width:" + width;
		} else if (height <= 0) {
			errMsg = "height:" + height;
		} else {
			try {
				Bitmap result = null;
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				float widthRate = (float) width / w;
				float heightRate = (float) height / h;
				Matrix matrix = new Matrix();
				// Each axis is scaled independently, so the aspect ratio is not kept; for example,
				// 800x600 to 400x400 uses 0.5 across and 0.667 down.
				matrix.postScale(widthRate, heightRate); // 长和宽放大缩小的比例
				result = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
				return result;
			} catch (Exception e) {
				LogUtil.logCaughtException("BitmapFunc.zoomBitmapFix", Global.getStackTraceText(e));
				return null;
			}
		}
		LogUtil.logCaughtException("BitmapFunc.zoomBitmapFix", errMsg);
		return null;
	}
}
