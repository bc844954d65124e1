/*
 * Sets the app-wide Glide defaults: every request starts with a decode format chosen by API level
 * and a center-crop transform. No extra components are registered, and Glide modules declared in
 * the manifest are not loaded.
 */
package com.netease.citydate.ui.util.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

/**
 * @description：Glide配置
 */

@GlideModule
public class AppGlideModule extends com.bumptech.glide.module.AppGlideModule {

    /**
     * Below API 26, images decode as RGB_565, which uses two bytes per pixel instead of four, so
     * decoded bitmaps take half the memory.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //设置图片的质量
        builder.setDefaultRequestOptions(
                new RequestOptions().format(
                        android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888
                ).centerCrop()
        );
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }

    /**
     * 禁用清单解析
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
