/*
 * Builds colors and drawables that change with view state. Pressed, selected and focused share one
 * look, and any other state falls back to normal. The empty state set matches every state and
 * ColorStateList and StateListDrawable take the first match, so the empty set is placed last.
 */
package com.netease.citydate.ui.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

public class SelectorUtil {
	/**
	 * Scales only the alpha and rounds it; for example, opaque 255 at factor 0.5 gives 128.
	 */
	public static int applyAlpha(int color, float factor) {
		return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color),
				Color.blue(color));
	}

	public static ColorStateList createColorStateList(int normalColor, int pressedColor) {
		int[] colors = { pressedColor, pressedColor, pressedColor, normalColor };
		int[][] states = { { android.R.attr.state_pressed }, { android.R.attr.state_selected },
				{ android.R.attr.state_focused }, new int[0] };
		return new ColorStateList(states, colors);
	}

	public static Drawable createStateDrawable(Drawable normal, Drawable pressed) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		drawable.addState(new int[] { android.R.attr.state_selected }, pressed);
		drawable.addState(new int[] { android.R.attr.state_focused }, pressed);
		drawable.addState(new int[0], normal);
		return drawable;
	}

	// pressed text shows at half alpha
	public static void applyPressedTextColor(TextView view) {
		// Reads the color shown right now as the normal color, so a view that already has a state
		// list keeps only its current one.
		view.setTextColor(createColorStateList(view.getCurrentTextColor(),
				applyAlpha(view.getCurrentTextColor(), 0.5F)));
	}
}
