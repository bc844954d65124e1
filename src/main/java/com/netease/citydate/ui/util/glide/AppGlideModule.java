package com.netease.citydate.ui.util.glide;

import android.content.Context;

import com.a.a.c.b_2;
import com.a.a.e_2;
import com.a.a.f_2;
import com.a.a.j;

/**
 * @description：Glide配置
 */

public class AppGlideModule extends com.a.a.e.a_2 {

    /**
     * Below Android O, decoding prefers RGB_565, which takes 2 bytes per pixel instead of 4 and
     * drops alpha. O and later keep ARGB_8888.
     */
    @Override
    public void a(Context context, f_2 builder) {
        //设置图片的质量
        builder.a(
                new com.a.a.g.e().a(
                        android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O ? b_2.PREFER_RGB_565 : b_2.PREFER_ARGB_8888
                ).d()
        );
    }

    @Override
    public void a(Context context, e_2 glide, j registry) {
    }

    /**
     * 禁用清单解析
     */
    @Override
    public boolean c() {
        // Returning false means only this class's settings apply.
        return false;
    }
}
