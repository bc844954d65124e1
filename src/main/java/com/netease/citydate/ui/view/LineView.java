/*
 * Draws one thin line along the top edge when the view is wider than tall, otherwise along the
 * left edge. It uses a lazily created translucent stroke paint whose colour callers can change.
 */
package com.netease.citydate.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LineView extends View {

	private Paint paint;
	private int viewWidth;
	private int viewHeight;
	
	public LineView(Context context) {
		super(context);
	}

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
	}
	
	/**
	 * Created on first use, so setColor works before the first draw; setColor replaces the full
	 * ARGB, including the 0x1C alpha set here.
	 */
	public Paint getPaint(){
		if(paint==null){
			paint=new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAlpha(0x1C);
			paint.setStrokeWidth(2);
		}
		return paint;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		viewWidth =  this.getWidth();
		viewHeight = this.getHeight();
		// A square view gets the vertical line.
		if(viewWidth>viewHeight){
			canvas.drawLine(0, 0, viewWidth, 0, getPaint());//线向右
		}else{
			canvas.drawLine(0, 0, 0, viewHeight, getPaint());//线向下
		}
		super.onDraw(canvas);
	}
	
	/**
	 * 设置颜色
	 * @param color
	 */
	public void setColor(int color){
		getPaint().setColor(color);
		invalidate();
	}
}
