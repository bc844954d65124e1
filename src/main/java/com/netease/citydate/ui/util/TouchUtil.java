package com.netease.citydate.ui.util;

public class TouchUtil {
	// true when both points lie within 20 pixels of each other on each axis
	public static boolean isClick(float x1, float y1, float x2, float y2) {
		return Math.abs(x1 - x2) < 20.0F && Math.abs(y1 - y2) < 20.0F;
	}
}
