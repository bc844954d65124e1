/*
 * Converts dips to pixels with rounding; for example, 3 dip at density 1.5 gives 5 px.
 */
package com.netease.citydate.ui.util;

import com.netease.citydate.util.Global;

public class DisplayUtil {
	public static int dip2px(float dip) {
		return (int) (dip * Global.context.getResources().getDisplayMetrics().density + 0.5F);
	}
}
