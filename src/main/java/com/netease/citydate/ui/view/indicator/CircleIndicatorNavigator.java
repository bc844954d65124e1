/*
 * Draws circleCount dots in a row centred in the view. The pager callbacks store position and
 * positionOffset, and onDraw uses them to blend one dot's size and colour into the next dot's.
 * startX gives the centre of the first dot, which both drawing and tap mapping rely on. When a
 * click listener is set, a touch that ends near a dot reports that dot's index. setCircleCount
 * does not redraw by itself; notifyDataSetChanged redraws and moves position back to 0 when it is
 * at or beyond the count.
 */
package com.netease.citydate.ui.view.indicator;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.netease.citydate.ui.util.DisplayUtil;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * 圆点指示器: 选中的圆点放大并使用选中颜色, 滑动时在相邻两点间过渡
 */
public class CircleIndicatorNavigator extends View implements IPagerNavigator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private int circleCount;
    private int normalCircleColor = 0xffaeaeae;
    private int selectedCircleColor = 0xffe9558a;
    /**
     * Both sizes are converted to pixels once, when the view is constructed.
     */
    private int radius = DisplayUtil.dip2px(3);
    private int spacing = DisplayUtil.dip2px(8);
    /**
     * Page index and scroll fraction (0 up to 1, toward the next page) as last reported by the
     * pager.
     */
    private int position;
    private float positionOffset;
    private OnCircleClickListener circleClickListener;

    public CircleIndicatorNavigator(Context context) {
        super(context);
    }

    public void setCircleCount(int count) {
        circleCount = count;
    }

    public void setNormalCircleColor(int color) {
        normalCircleColor = color;
        invalidate();
    }

    public void setSelectedCircleColor(int color) {
        selectedCircleColor = color;
        invalidate();
    }

    public void setCircleClickListener(OnCircleClickListener listener) {
        circleClickListener = listener;
    }

    private float startX() {
        // Centre x of the first dot: the row width of count*2r plus (count-1) gaps is centred,
        // then r is added. Example: 3 dots, r=3 and spacing=8 give a 34 px row; a 100 px view
        // gives 33+3=36.
        return (getWidth() - (circleCount * 2 * radius + (circleCount - 1) * spacing)) / 2f + radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = startX();
        for (int i = 0; i < circleCount; i++) {
            // the selected dot hands its size and color over to the next one while scrolling
            float fraction = i == position ? 1 - positionOffset : i == (position + 1) % circleCount ? positionOffset : 0;
            paint.setColor((Integer) argbEvaluator.evaluate(fraction, normalCircleColor, selectedCircleColor));
            // Fraction 1 draws the selected colour at 1.5 times the radius, and 0 draws the normal
            // colour at the base radius.
            canvas.drawCircle(x, getHeight() / 2f, radius * (1 + 0.5f * fraction), paint);
            x += 2 * radius + spacing;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener or without dots, the touch gets the default View handling.
        if (circleClickListener == null || circleCount == 0)
            return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Dots are 2r+spacing apart, and rounding picks the nearest centre. Example with the
            // values above: x=56 gives (56-36)/14=1.43, so dot 1; taps past either end give an
            // index outside the range, which is ignored.
            int index = Math.round((event.getX() - startX()) / (2 * radius + spacing));
            if (index >= 0 && index < circleCount)
                circleClickListener.onClick(index);
        }
        // Every event is consumed, including the down, so that the up still arrives.
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        this.positionOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
        notifyDataSetChanged();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void notifyDataSetChanged() {
        // Keeps the highlight in range when the dot count shrank.
        if (position >= circleCount)
            position = 0;
        invalidate();
    }

    public interface OnCircleClickListener {
        void onClick(int index);
    }
}
