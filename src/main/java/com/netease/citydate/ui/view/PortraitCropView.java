/*
 * Shows an image fitted to the view with a crop rectangle of fixed aspect ratio, dragged from its
 * interior and resized from a square handle on its bottom-right corner. The first onDraw records
 * the view size, fits the size given to setBitmapSize into imageRect and centres the crop, so
 * setBitmapSize must come before that draw. Touch moves then shift or grow the crop while checking
 * its edges against imageRect. getCropX/Y/Width/Height report the crop in displayed pixels, offset
 * from the image's displayed top-left corner.
 */
package com.netease.citydate.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PortraitCropView extends ImageView {
	private enum TouchArea {
		CHOOSEAREA, PRESSAREA, NONE,
	}

	private float viewWidth;
	private float viewHeight;
	// 原始图像大小
	private float bitmapWidth;
	private float bitmapHeight;

	private float bitmapScale;

	private float centerX;
	private float centerY;
	/**
	 * Half the crop width; the half height is cropSize * ratio.
	 */
	private float cropSize;

	/**
	 * Height over width of the crop; 4/3 gives a taller-than-wide rectangle.
	 */
	private float ratio = 4.0f / 3.0f;

	/**
	 * Lower bound for cropSize, a half width; setMinSize stores half of its argument for that
	 * reason.
	 */
	private int minSize = 150; // 头像裁剪的最小高和宽

	private final float handleWidthInit = 5f;
	private boolean firstLayout = true;// 第一次测量View
	private float touchDownX = 0;// 上一次接触的x坐标
	private float touchDownY = 0;
	/**
	 * Half the side of the handle square, and also the touch margin used by both hit tests.
	 */
	private float handlePadding;

	private TouchArea touchArea;
	private RectF cropRect;
	private RectF handleRect;
	private RectF imageRect;
	private Paint borderPaint;
	private Paint handlePaint;

	// 更新裁剪区域 长方形
	private void updateCropRect() {
		// Example: centre (540, 800), cropSize 150, ratio 4/3 give the rect (390, 600, 690, 1000).
		float l = centerX - cropSize;
		float t = centerY - cropSize * ratio;
		float r = centerX + cropSize;
		float b = centerY + cropSize * ratio;
		cropRect.set(l, t, r, b);
	}

	private void updateHandleRect() {
		// Square of side 2 * handlePadding centred on the crop's bottom-right corner.
		float l = cropRect.right - handlePadding;
		float t = cropRect.bottom - handlePadding;
		float r = cropRect.right + handlePadding;
		float b = cropRect.bottom + handlePadding;
		handleRect.set(l, t, r, b);
	}

	private void initBorderPaint() {
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setARGB(230, 233, 85, 137);
		borderPaint.setStrokeWidth(5f);
	}

	// 判断是否在裁剪区域内部
	private boolean isInsideCrop(float x, float y) {
		float l = cropRect.left;
		float t = cropRect.top;
		float r = cropRect.right;
		float b = cropRect.bottom;
		if (x > l + handlePadding && x < r - handlePadding
				&& y > t + handlePadding && y < b - handlePadding) {
			return true;
		} else {
			return false;
		}
	}

	private void initHandlePaint() {
		handlePaint.setAntiAlias(true);
		handlePaint.setStyle(Paint.Style.FILL);
		handlePaint.setARGB(255, 233, 85, 137);
		handlePaint.setStrokeWidth(3f);
	}

	/**
	 * The handle grows by handlePadding on each side, giving a touch target 4 * handlePadding
	 * wide.
	 */
	private boolean isInsideHandle(float x, float y) {
		float l = handleRect.left;
		float t = handleRect.top;
		float r = handleRect.right;
		float b = handleRect.bottom;
		if (x > l - handlePadding && x < r + handlePadding
				&& y > t - handlePadding && y < b + handlePadding) {
			return true;
		} else {
			return false;
		}
	}

	public PortraitCropView(Context context, AttributeSet att) {
		super(context, att);
		// 7 dp converted to pixels with the display density.
		handlePadding = context.getResources().getDisplayMetrics().density * 7;
		cropRect = new RectF();
		handleRect = new RectF();
		imageRect = new RectF();
		borderPaint = new Paint();
		handlePaint = new Paint();
	}

	/**
	 * 更新图片的位置和缩放比
	 */
	private void updateImageRect() {
		float centerCropL;
		float centerCropT;
		float centerCropR;
		float centerCropB;
		// Fits width for landscape or square bitmaps, or for portrait ones whose raw height is
		// below the view height; otherwise fits height, centred on centerX/centerY. View 1080x1600
		// and bitmap 2000x1500 give scale 0.54, height 810 and top 800 - 405 = 395.
		if (bitmapWidth >= bitmapHeight || (bitmapWidth < bitmapHeight && bitmapHeight < viewHeight)) {  //显示的是图片的宽度
			// 宽度和view相同
			bitmapScale = viewWidth / bitmapWidth;
			float realHeight = bitmapHeight * bitmapScale;
			centerCropL = centerX - (viewWidth / 2f);
			centerCropT = centerY - (realHeight / 2f);
			centerCropR = centerX + (viewWidth / 2f);
			centerCropB = centerY + (realHeight / 2f);
		} else {												    //显示的是图片的高度
			// 高度和view相同
			bitmapScale = viewHeight / bitmapHeight;
			float realWidth = bitmapWidth * bitmapScale;
			centerCropL = centerX - (realWidth / 2f);
			centerCropT = centerY - (viewHeight / 2f);
			centerCropR = centerX + (realWidth / 2f);
			centerCropB = centerY + (viewHeight / 2f);
		}

		imageRect.set(centerCropL, centerCropT, centerCropR, centerCropB);
	}

	/**
	 * view缩放 dx正数放大，负数缩小
	 * @param dx
	 */
	public void resizeCrop(float dx) {
		// Floors the half width at minSize, multiplied by bitmapScale when the image is shown
		// enlarged (scale 2 and minSize 150 give 300); no upper bound is applied here.
		if (bitmapScale > 1f) {									//图片比原始大
			if (cropSize + dx <= minSize * bitmapScale) {
				cropSize = minSize * bitmapScale;
			} else {
				cropSize += dx;
			}
		} else {												//图片比原始小
			if (cropSize + dx <= minSize) {
				cropSize = (float) (minSize);
			} else {
				cropSize += dx;
			}
		}

		updateCropRect();
		updateHandleRect();
		invalidate();
	}

	/**
	 * Shifts the centre with no bounds check; onTouchEvent decides which deltas are allowed.
	 */
	public void moveCrop(float dx, float dy) {
		centerX += dx;
		centerY += dy;

		updateCropRect();
		updateHandleRect();
		invalidate();
	}

	public void setBitmapSize(float width, float height) {
		this.bitmapWidth = width;
		this.bitmapHeight = height;
	}

	/**
	 * 获取图片原始高度
	 * @return
	 */
	public float getBitmapHeight() {
		return bitmapHeight;
	}

	public float getBitmapScale() {
		return bitmapScale;
	}

	/**
	 * 获取图片原始宽度
	 * @return
	 */
	public float getBitmapWidth() {
		return bitmapWidth;
	}

	/**
	 * 获取imageview上图片的高度，仅仅为显示的裁剪部分
	 * @return int
	 */
	public int getCropHeight() {
		// Displayed height truncated to int; it is not converted to bitmap pixels.
		return (int) (cropRect.bottom - cropRect.top);
	}

	/**
	 * 获取imageview上图片的宽度，仅仅为显示的裁剪部分
	 * @return int
	 */
	public int getCropWidth() {
		return (int) (cropRect.right - cropRect.left);
	}

	/**
	 * 获取imageview上图片的x坐标，仅仅为显示的裁剪部分
	 * @return
	 */
	public int getCropX() {
		// Offset from the image's displayed left edge, not from the view.
		return (int) (cropRect.left - imageRect.left);
	}

	/**
	 * 获取imageview上图片的y坐标，仅仅为显示的裁剪部分
	 * @return
	 */
	public int getCropY() {
		return (int) (cropRect.top - imageRect.top);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Layout-dependent setup runs on the first draw, when getWidth and getHeight are known.
		if (firstLayout) {
			viewWidth = getWidth();
			viewHeight = getHeight();

			// Width 1080 gives cropSize 150; width 200 gives 200 / 8 = 25.
			if (minSize * 2 < viewWidth) {
				cropSize = minSize;
			} else {
				cropSize = viewWidth / 8;
			}
			firstLayout = false;

			centerX = viewWidth / 2f;
			centerY = viewHeight / 2f;

			updateImageRect();

			// An enlarged image raises the initial half width to the scaled floor used by
			// resizeCrop.
			if (bitmapScale > 1f) {				//如果图片是本身放大了
				if (cropSize < minSize * bitmapScale) {
					cropSize = minSize * bitmapScale;
				}
			}

			initBorderPaint();
			initHandlePaint();
			updateCropRect();
			updateHandleRect();
		}
		canvas.drawRect(cropRect, borderPaint);
		canvas.drawRect(handleRect, handlePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getX();
			touchDownY = event.getY();
			// The touch area is chosen once at down and holds for the whole gesture.
			if (isInsideCrop(touchDownX, touchDownY)) {
				touchArea = TouchArea.CHOOSEAREA;
			} else if (isInsideHandle(touchDownX, touchDownY)) {
				touchArea = TouchArea.PRESSAREA;
			} else {
				touchArea = TouchArea.NONE;
			}
			return true;
		case MotionEvent.ACTION_UP:
			return true;
		case MotionEvent.ACTION_MOVE:
			// Deltas are from the previous event, since the touch position is stored again after
			// each move.
			float dx = event.getX() - touchDownX;
			float dy = event.getY() - touchDownY;

			if (touchArea == TouchArea.CHOOSEAREA) {
				// Moves freely only when all four edges stay more than 5 px inside the image;
				// otherwise the next branches allow just the vertical or just the horizontal part.
				if (cropRect.left + dx > imageRect.left + 5f
						&& cropRect.top + dy > imageRect.top + 5f
						&& cropRect.right + dx < imageRect.right - 5f
						&& cropRect.bottom + dy < imageRect.bottom - 5f) {
					moveCrop(dx, dy);
				} else if ((cropRect.left + dx <= imageRect.left + 5f || cropRect.right
						+ dx >= imageRect.right - 5f)
						&& cropRect.top + dy > imageRect.top + 5f
						&& cropRect.bottom + dy < imageRect.bottom - 5f) {
					moveCrop(0, dy);
				} else if ((cropRect.top + dy <= imageRect.top + 5f || cropRect.bottom
						+ dy >= imageRect.bottom - 5f)
						&& cropRect.left + dx > imageRect.left + 5f
						&& cropRect.right + dx < imageRect.right - 5f) {
					moveCrop(dx, 0);
				}
			} else if (touchArea == TouchArea.PRESSAREA) {
				// Resizing grows right by dx and bottom by dx * ratio; this branch first checks
				// that growth by dx keeps the edges tested here 5 px inside the image.
				if (cropRect.left > imageRect.left
						&& cropRect.top > imageRect.top) {
					if (cropRect.left - dx > imageRect.left + 5f
							&& cropRect.top - dx * ratio > imageRect.top + 5f
							&& cropRect.right + dx < imageRect.right - 5f
							&& cropRect.bottom + dx * ratio < imageRect.bottom - 5f) {
						resizeCrop(dx);
					}
				} else if (cropRect.left > imageRect.left) {
					if (cropRect.top <= imageRect.top
							&& cropRect.top - dx > imageRect.top) {
						resizeCrop(dx);
					}
				} else if (cropRect.left - dx > imageRect.left) {
					resizeCrop(dx);
				}
			}
			// Storing the current position makes the next move's delta incremental.
			touchDownX = event.getX();
			touchDownY = event.getY();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Example: an argument of 300 stores 150, matching the half-width meaning of cropSize.
	 */
	public void setMinSize(int minSize) {
		this.minSize = minSize / 2;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}
}
