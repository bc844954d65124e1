/*
 * Full-screen photo pager built on Gallery that adds zooming and panning for the selected
 * AlbumImageView. Each touch goes first to a GestureDetector, where a double tap toggles zoom and
 * a single tap finishes the host Activity. It then goes to pinch tracking in onTouchEvent and
 * finally to Gallery. Scrolls and flings pan an enlarged image until its edge reaches the screen,
 * and only after that page to the neighbouring item; flings page by sending a D-pad key. On
 * release, an image that fits the screen and is below scale 1 grows back to 1 in 0.1 steps, timed
 * on a background thread and posted to the view.
 */
package com.netease.citydate.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.netease.citydate.R;
import com.netease.citydate.ui.activity.album.Album;
import com.netease.citydate.ui.adapter.AlbumAdapter;
import com.netease.citydate.util.Global;

import java.util.ArrayList;

public class AlbumGallery extends Gallery {

    private GestureDetector gestureDetector;
    /**
     * The last selected AlbumImageView seen by a scroll, touch or double tap. The zoom helpers act
     * on it, so they must not run before one of those has set it.
     */
    private AlbumImageView imageView;
    private Context context;
    /**
     * Edge flags for the first-page and last-page toasts. At position 0 the first backward fling
     * only sets atStart, and the next one shows the toast. A fling in the other direction from any
     * other page clears the opposite flag.
     */
    boolean atStart = false;
    boolean atEnd = false;
    /**
     * Set by any move with more than one pointer and cleared on ACTION_DOWN. While it is set,
     * flings are consumed without paging.
     */
    private boolean multiTouch;
    /**
     * A value of 0 means the baseline distance has not yet been measured in this gesture.
     * pinchStartScale is the image scale captured at ACTION_DOWN.
     */
    float pinchStartDistance;
    float pinchStartScale;

    public AlbumGallery(Context context) {
        super(context);
        init(context);
    }

    public AlbumGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlbumGallery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Posts to the view's thread so the stepping thread can call it. Zooms about the centre of the
     * view's bounds in parent coordinates and does not recentre the image afterwards.
     */
    private void zoomAtCenter(final float scale) {
        imageView.post(new Runnable() {

            @Override
            public void run() {

                imageView.zoomNoCenter(scale, imageView.getLeft()
                        + imageView.getWidth() / 2, imageView.getTop()
                        + imageView.getHeight() / 2);
            }
        });
    }


    /**
     * Collects the tenths of scale after start up to and including end. For example, start 7 and
     * end 10 give 8, 9, 10, which are scales 0.8, 0.9 and 1.0. Equal values give an empty list,
     * and nothing runs.
     */
    private void animateZoomSteps(int start, int end) {
        imageView.setChange(true);
        ArrayList<Integer> steps = new ArrayList<Integer>();
        if (start < end) {
            while (start < end)
                steps.add(++start);
        } else {
            while (start > end)
                steps.add(--start);
        }
        runZoomSteps(steps);
    }

    private void init(Context context) {
        this.context = context;
        gestureDetector = new GestureDetector(new GalleryGestureListener());
    }

    /**
     * Runs on a new thread, so the UI thread is not blocked. Each step sleeps 10 ms and then posts
     * one zoom, so three steps take about 30 ms plus the trailing sleep.
     */
    private void runZoomSteps(final ArrayList<Integer> steps) {
        if (steps == null)
            return;
        if (steps.size() == 0) {
            return;
        }
        new Thread(new Runnable() {

            public void run() {
                for (int step = 0; step < steps.size(); step++) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                    // Only a final step of exactly 10 (scale 1.0) also recentres the image.
                    // Zooming up to 2.0 ends with a plain zoom about the view centre.
                    if (step == steps.size() - 1
                            && steps.get(step).intValue() == 10) {
                        zoomAndCenter(steps.get(step).intValue() / 10f);
                    } else {
                        zoomAtCenter(steps.get(step).intValue() / 10f);
                    }
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * After the zoom, reads the image translation from the matrix and shifts the image so the free
     * screen space is split evenly on both sides. Example: screen width 1080 and image width 900
     * give ml 90; if MTRANS_X is 40, the image moves 50 to the right.
     */
    private void zoomAndCenter(final float scale) {
        imageView.post(new Runnable() {

            @Override
            public void run() {

                imageView.zoomNoCenter(scale, imageView.getLeft() + imageView.getWidth() / 2,
                        imageView.getTop() + imageView.getHeight() / 2);
                float[] values = new float[9];
                imageView.getImageMatrix().getValues(values);
                float left = values[Matrix.MTRANS_X], top = values[Matrix.MTRANS_Y];
                float ml = (Global.getScreenWidth() - imageView.getImageWidth()) / 2;
                float mt = (Global.getScreenHeight() - imageView.getImageHeight()) / 2;
                imageView.translate(ml - left, mt - top);
            }
        });
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling that belongs to a pinch is consumed and does nothing.
        if (multiTouch) {
            return true;
        }

        // An enlarged image whose edge has not reached the screen only pans; it does not page.
        View selected = getSelectedView();
        if (selected instanceof AlbumImageView) {
            AlbumImageView view = (AlbumImageView) selected;
            float[] values = new float[9];
            view.getImageMatrix().getValues(values);
            float imageW = view.getImageWidth() * view.getScale();
            float imageH = view.getImageHeight() * view.getScale();
            float left = values[Matrix.MTRANS_X], right = left + imageW;
            // This check runs only for an image larger than the screen in either direction. A
            // rightward fling is consumed while the image's left edge is at or past the screen's
            // left edge (left <= 0). A leftward fling is consumed while its right edge is at or
            // past the screen's right edge. Example: screen 1080 wide, image drawn 2000 wide at
            // left -300 gives right 1700, so both directions are consumed.
            if ((int) imageW > Global.getScreenWidth()
                    || (int) imageH > Global.getScreenHeight()) {
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                if (e2.getX() > e1.getX()) {
                    if (rect.right >= Global.getScreenWidth() && !(left > 0)) {
                        return true;
                    }
                } else if (rect.left <= 0 && !(right < Global.getScreenWidth())) {
                    return true;
                }
            }
        }

        // Without an adapter the fling is consumed without paging.
        AlbumAdapter adapter = (AlbumAdapter) getAdapter();
        if (adapter == null) {
            return true;
        }

        int currentPos = adapter.getPosition();

        int keyCode = 0;
        // A finger moving right means the previous item, sent as D-pad left.
        if (e2.getX() > e1.getX()) {
            if (currentPos == 0 && atStart) {
                Resources resources = context.getResources();
                String text = resources.getString(R.string.start_page_already);
                Global.showToast(text);
            } else {
                if (currentPos == 0) {
                    atStart = true;
                } else {
                    atEnd = false;
                }
            }
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            if (currentPos == adapter.getCount() - 1 && atEnd) {
                Resources resources = context.getResources();
                String text = resources.getString(R.string.end_page_already);
                Global.showToast(text);
            } else {
                if (currentPos == adapter.getCount() - 1) {
                    atEnd = true;
                } else {
                    atStart = false;
                }
            }
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }

        // The host Album receives currentPos, which was read before onKeyDown moves the selection.
        if (context instanceof Album) {
            ((Album) context).showPosition(currentPos);
        }
        // Paging uses a synthetic D-pad key press with a null event. super.onFling is never
        // called, so Gallery's own fling scrolling does not run.
        onKeyDown(keyCode, null);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        View v = getSelectedView();
        if (v instanceof AlbumImageView) {
            // A multi-finger scroll returns without panning or paging and leaves the pinch to
            // onTouchEvent.
            if (e1.getPointerCount() != 1 || e2.getPointerCount() != 1)
                return false;
            imageView = (AlbumImageView) v;
            float[] values = new float[9];
            imageView.getImageMatrix().getValues(values);
            float imageW = imageView.getImageWidth() * imageView.getScale();
            float imageH = imageView.getImageHeight() * imageView.getScale();
            float left = values[Matrix.MTRANS_X], right = left + imageW;
            if ((int) imageW > Global.getScreenWidth()
                    || (int) imageH > Global.getScreenHeight()) {
                Rect rect = new Rect();

                imageView.getGlobalVisibleRect(rect);
                // 放大的图片未到边缘时只移动图片，否则交给Gallery切换图片
                if (distanceX > 0) {
                    if (rect.left <= 0 && !(right < Global.getScreenWidth())) {
                        imageView.setChange(true);
                        imageView.translate(-distanceX, -distanceY);
                        return false;
                    }
                } else if (distanceX < 0) {
                    if (rect.right >= Global.getScreenWidth() && !(left > 0)) {
                        imageView.setChange(true);
                        imageView.translate(-distanceX, -distanceY);
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        // Reached for images that fit the screen and for enlarged images already at their edge in
        // the scroll direction, so Gallery drags toward the neighbouring item.
        super.onScroll(e1, e2, distanceX, distanceY);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so taps are detected even when the selected view is
        // not an AlbumImageView.
        gestureDetector.onTouchEvent(event);
        View v = getSelectedView();
        if (v instanceof AlbumImageView) {
            imageView = (AlbumImageView) v;
            int action = event.getAction();
            switch (action) {
                // A new gesture clears the pinch state and takes the current scale as the base for
                // this gesture's pinch.
                case MotionEvent.ACTION_DOWN:
                    multiTouch = false;
                    pinchStartDistance = 0;
                    pinchStartScale = imageView.getScale();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_UP:
                    float imageW = imageView.getImageWidth() * imageView.getScale();
                    float imageH = imageView.getImageHeight() * imageView.getScale();
                    if ((int) imageW <= Global.getScreenWidth()
                            && (int) imageH <= Global.getScreenHeight()) {
                        // The step truncates: scale 0.75 gives 7, and the animation runs 8, 9, 10.
                        // An image that fits the screen at scale 1 or more is left as it is.
                        int step = (int) (imageView.getScale() * 10);
                        if (step < 10) {
                            animateZoomSteps(step, 10);
                        }

                    } else {//竖向的回弹
                        // Vertical bounce-back. An image at least as tall as the screen is
                        // scrolled so no gap shows above or below it. A shorter image is scrolled
                        // so it does not overflow the top or bottom. Top is checked first and each
                        // case breaks, so only one correction runs per release. Example: screen
                        // height 1920, image height 2400 and top 100 give a scroll of -100.
                        float[] values = new float[9];
                        imageView.getImageMatrix().getValues(values);
                        float top = values[Matrix.MTRANS_Y], bottom = top + imageH;
                        if (imageH >= Global.getScreenHeight()) {
                            if (top > 0) {
                                imageView.setChange(true);
                                imageView.animateScroll(-top, 200f);
                                break;
                            }
                            if (bottom < Global.getScreenHeight()) {
                                imageView.setChange(true);
                                imageView.animateScroll(
                                        Global.getScreenHeight() - bottom, 200f);
                                break;
                            }
                        } else {
                            if (top < 0) {
                                imageView.setChange(true);
                                imageView.animateScroll(-top, 200f);
                                break;
                            }
                            if (bottom > Global.getScreenHeight()) {
                                imageView.setChange(true);
                                imageView.animateScroll(
                                        Global.getScreenHeight() - bottom, 200f);
                                break;
                            }
                        }

                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once any move has more than one pointer, the gesture counts as multi-touch
                    // until the next ACTION_DOWN.
                    if (event.getPointerCount() > 1) {
                        multiTouch = true;
                    }
                    if (event.getPointerCount() == 2) {
                        float x = event.getX(0) - event.getX(1);
                        float y = event.getY(0) - event.getY(1);
                        float value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离
                        // The first two-finger move only records the baseline distance. Later
                        // moves multiply pinchStartScale by the distance ratio: fingers spreading
                        // from 200 px to 300 px apart at base scale 1.0 zoom to 1.5.
                        if (pinchStartDistance == 0) {
                            pinchStartDistance = value;
                        } else {
                            float scale = value / pinchStartDistance;
                            imageView.setChange(true);
                            imageView.zoomNoCenter(pinchStartScale * scale, imageView.getLeft()
                                    + imageView.getWidth() / 2, imageView.getTop()
                                    + imageView.getHeight() / 2);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Gallery's own handling always runs last and supplies the return value.
        return super.onTouchEvent(event);
    }

    private class GalleryGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            View v = AlbumGallery.this.getSelectedView();
            if (v instanceof AlbumImageView) {
                imageView = (AlbumImageView) v;
                int step = (int) (imageView.getScale() * 10);
                if (step < 10) {
                    animateZoomSteps(step, 10);
                } else if (step == 10) {
                    animateZoomSteps(step, 20);
                } else if (step > 10) {
                    animateZoomSteps(step, 10);
                }

            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (AlbumGallery.this.context instanceof Activity) {
                ((Activity) AlbumGallery.this.context).finish();
            }
            return super.onSingleTapConfirmed(e);
        }

    }
}
