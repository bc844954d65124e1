package com.netease.citydate.ui.util.glide;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * @description：工具类 图片加载库
 */

public final class GlideApp {

    /**
     * The cast throws ClassCastException unless Glide.with returns a GlideRequests instance.
     */
    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
