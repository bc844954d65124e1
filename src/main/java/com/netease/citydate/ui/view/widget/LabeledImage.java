/*
 * The fields are public and mutable. getText supplies value to StringUtil, so it yields null until
 * value is assigned.
 */
package com.netease.citydate.ui.view.widget;

import android.net.Uri;

import com.netease.citydate.util.StringUtil;

/**
 * 待上传的图片：本地地址、缓存文件路径和上传后得到的网址
 */
public class LabeledImage implements StringUtil.TextProvider {
    public Uri uri;
    public String cachedValue;
    public String value;

    public LabeledImage(Uri uri) {
        this.uri = uri;
    }

    @Override
    public String getText() {
        return value;
    }
}
