/*
 * Shows one bitmap that can be zoomed, panned and fling-scrolled by combining two matrices:
 * baseMatrix, which this class never modifies, and suppMatrix, which every translate and zoom call
 * post-multiplies. getImageViewMatrix joins them into drawMatrix, and each change pushes the
 * result into the view with setImageMatrix. setImageBitmap fits the image to the screen, zooms to
 * that fit and shifts it into the middle. Zoom requests are clamped between minScale and maxScale,
 * and key-up of Back resets an enlarged image to scale 1.
 */
package com.netease.citydate.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.netease.citydate.util.Global;

public class AlbumImageView extends ImageView {

	/**
	 * Image size in pixels used by the scale math; set by the sized constructors, the setters or
	 * setImageBitmap2. A zero value gives an infinite float ratio rather than an exception.
	 */
	public int imageHeight;
	public int imageWidth;
	/**
	 * Clamp bounds for zoomTo and zoomNoCenter; every getMatrixValue call overwrites minScale with
	 * half the screen width over imageWidth, e.g. 1080 / 2 / 900 = 0.6.
	 */
	float maxScale = 2.2f;
	float minScale = 0.8f;
	Handler handler = new Handler();
	/**
	 * Distance the current fling has already applied, so each frame translates only the increment.
	 */
	float scrollOffset = 0;
	private boolean changed;
	protected Matrix baseMatrix = new Matrix();
	protected Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Reused buffer for Matrix.getValues, which always fills all nine entries of the 3x3 matrix.
	 */
	private final float[] matrixValues = new float[9];

	public Bitmap bitmap = null;
	private float baseScale;
	int fixedWidth = -1;
	int fixedHeight = -1;

	private String url;

	public AlbumImageView(Context context) {
		super(context);
	}

	public AlbumImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlbumImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only the two size-taking constructors select the MATRIX scale type, which the image matrix
	 * needs in order to take effect.
	 */
	public AlbumImageView(Context context, int width, int height) {
		super(context);
		imageHeight = height;
		imageWidth = width;
		initScaleType();
	}

	public AlbumImageView(Context context, AttributeSet attrs, int width,
			int height) {
		super(context, attrs);
		imageHeight = height;
		imageWidth = width;
		initScaleType();
	}

	/**
	 * Fit-inside factor, the smaller screen-to-image ratio: a 1080x1920 screen and a 2160x1920
	 * image give min(0.5, 1.0) = 0.5.
	 */
	private void updateBaseScale() {
		baseScale = Math.min(Global.getScreenWidth() * 1f / imageWidth,
				Global.getScreenHeight() * 1f / imageHeight);
	}

	private void initScaleType() {
		setScaleType(ScaleType.MATRIX);
	}

	protected float getMatrixScale(Matrix matrix) {
		return getMatrixValue(matrix, Matrix.MSCALE_X);
	}

	/**
	 * Besides returning one matrix entry, this recomputes minScale, so every getScale call
	 * refreshes the lower zoom bound.
	 */
	protected float getMatrixValue(Matrix matrix, int whichValue) {
		matrix.getValues(matrixValues);

		minScale = Global.getScreenWidth() / 2.0f / imageWidth;
		return matrixValues[whichValue];
	}

	public void translate(float deltaX, float deltaY) {
		suppMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Gives an absolute zoom: it post-scales suppMatrix around the point by target over current,
	 * e.g. current 2.0 and target 1.0 apply 0.5, then recenters.
	 */
	protected void zoomTo(float scaleTemp, float centerX, float centerY) {

		float scale = scaleTemp;

		if (scale > maxScale) {
			scale = maxScale;
		} else if (scale < minScale) {
			scale = minScale;
		}

		float oldScale = getScale();
		float deltaScale = scale / oldScale;
		suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		centerImage(true, true);
	}

	

	/**
	 * Maps the bitmap bounds through the current matrix; on each chosen axis content smaller than
	 * the view is centred, e.g. view height 1000, mapped height 600 at top 100 gives deltaY 200 -
	 * 100 = 100, while larger content is pulled so no gap shows at either edge.
	 */
	public void centerImage(boolean horizontal, boolean vertical) {
		if (bitmap == null)
			return;

		Matrix m = getImageViewMatrix();
		float deltaX = 0, deltaY = 0;
		float viewHeight;
		float height;
		float viewWidth;
		float width;

		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		m.mapRect(rect);

		height = rect.height();
		width = rect.width();

		if (vertical) {
			viewHeight = getHeight();
			if (height < viewHeight) {
				deltaY = (viewHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = getHeight() - rect.bottom;
			}
		}
		
		if (horizontal) {
			viewWidth = getWidth();
			if (width < viewWidth) {
				deltaX = (viewWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}

		translate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	public boolean isChanged() {
		return changed;
	}

	/**
	 * Adds half of any spare screen space on each axis, based on imageWidth/imageHeight times the
	 * current scale; it ignores the current position, so the shift adds to any existing offset.
	 * Screen width 1080 and image 900 at scale 1 shift x by 90.
	 */
	public void alignToCenter() {
		float deltaX = 0;
		float deltaY = 0;
		float displayWidth = imageWidth * getScale();
		float diff_width = Global.getScreenWidth() - displayWidth;

		float displayHeight = imageHeight * getScale();
		float diff_height = Global.getScreenHeight() - displayHeight;

		// 图片大于屏幕宽度得到 负值 ，否则 正值。

		if (diff_width > 0) {
			deltaX = diff_width / 2;
		}

		if (diff_height > 0) {
			deltaY = diff_height / 2;
		}

		translate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Scrolls at constant speed velocityY / duration per millisecond, so the whole run moves
	 * velocityY in total; e.g. 600 over 300 ms is 2 per ms.
	 */
	protected void animateScroll(final float velocityY, final float duration) {

		// Drops every pending frame on this handler so only one fling runs at a time.
		handler.removeCallbacksAndMessages(null);
		scrollOffset = 0;
		final float speed = velocityY / duration;
		final long startTime = System.currentTimeMillis();

		handler.post(new Runnable() {
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				// Clamping elapsed time to duration makes the last frame land exactly on speed *
				// duration.
				float currentMs = Math.min(duration, now - startTime);
				// 滚动的距离 = 每毫秒运动的距离 * 经过的时间
				translate(0, speed * currentMs - scrollOffset);
				scrollOffset = speed * currentMs;
				if (currentMs < duration) {
					handler.post(this);
				}
			}
		});
	}

	/**
	 * Same clamped absolute zoom as zoomTo but without recentering, so the pivot point stays put.
	 */
	protected void zoomNoCenter(float scaleTemp, float centerX, float centerY) {
		float scale = scaleTemp;
		if (scale > maxScale) {
			scale = maxScale;
		} else if (scale < minScale) {
			scale = minScale;
		}

		float oldScale = getScale();
		float deltaScale = scale / oldScale;
		suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
	}

	public int getImageHeight() {
		return imageHeight;
	}

	/**
	 * Returns the shared drawMatrix, which the next call overwrites; callers must not keep it.
	 */
	protected Matrix getImageViewMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	/**
	 * Reads only the x scale of suppMatrix; any scale in baseMatrix is not included.
	 */
	protected float getScale() {
		return getMatrixScale(suppMatrix);
	}

	public float getScaleRate() {
		return baseScale;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Tracks the first Back press so onKeyUp can decide whether to consume it; repeats get
			// default handling.
			if (event.getRepeatCount() == 0) {
				event.startTracking();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.isTracking() && !event.isCanceled()) {
				// Back consumes its key-up only to reset zoom above 1 around the screen centre;
				// otherwise it falls through to default handling.
				if (getScale() > 1.0f) {
					zoomTo(1.0f, 1.0f * Global.getScreenWidth() / 2, 1.0f
							* Global.getScreenHeight() / 2);
					return true;
				} else {
					return super.onKeyUp(keyCode, event);
				}
			} else {
				return super.onKeyUp(keyCode, event);
			}
		default:
			return super.onKeyUp(keyCode, event);
		}

	}

	public void setChange(boolean changed) {
		this.changed = changed;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		this.bitmap = bitmap;

		updateBaseScale();
		zoomTo(baseScale, 1.0f * Global.getScreenWidth() / 2, 1.0f
				* Global.getScreenHeight() / 2);
		alignToCenter();
	}

	/**
	 * Recenters with the existing matrix and only then copies the bitmap's size into
	 * imageWidth/imageHeight; no rescale happens.
	 */
	public void setImageBitmap2(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		this.bitmap = bitmap;
		centerImage(true, true);
		imageWidth = this.bitmap.getWidth();
		imageHeight = this.bitmap.getHeight();
	}
	
	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
