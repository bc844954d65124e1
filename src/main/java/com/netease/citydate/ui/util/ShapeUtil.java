/*
 * Builds GradientDrawable shapes with a fill, stroke, corner radius and dashes. The three shorter
 * overloads pass to the six-argument one, defaulting unset stroke width, radius and dash values to
 * 0.
 */
package com.netease.citydate.ui.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ShapeUtil {
	public static Drawable createDrawable(int color, float radius) {
		// Uses stroke width 0 in the fill color, so only a rounded fill shows.
		return createDrawable(color, 0, color, radius, 0.0F, 0.0F);
	}

	public static Drawable createDrawable(int color, int strokeWidth, int strokeColor) {
		return createDrawable(color, strokeWidth, strokeColor, 0.0F, 0.0F, 0.0F);
	}

	public static Drawable createDrawable(int color, int strokeWidth, int strokeColor, float radius) {
		return createDrawable(color, strokeWidth, strokeColor, radius, 0.0F, 0.0F);
	}

	public static Drawable createDrawable(int color, int strokeWidth, int strokeColor, float radius,
			float dashWidth, float dashGap) {
		GradientDrawable drawable = createGradient(color, strokeWidth, strokeColor, dashWidth, dashGap);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	private static GradientDrawable createGradient(int color, int strokeWidth, int strokeColor, float dashWidth,
			float dashGap) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		// A dash width of 0 draws a solid stroke, which every shorter overload requests.
		drawable.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);
		return drawable;
	}
}
