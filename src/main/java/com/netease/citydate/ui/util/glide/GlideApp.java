package com.netease.citydate.ui.util.glide;

import android.content.Context;

import com.a.a.e_2;

/**
 * @description：工具类 图片加载库
 */

public final class GlideApp {

    /**
     * The cast throws ClassCastException unless e_2.b returns a GlideRequests instance.
     */
    public static GlideRequests with(Context context) {
        return (GlideRequests) e_2.b(context);
    }
}
