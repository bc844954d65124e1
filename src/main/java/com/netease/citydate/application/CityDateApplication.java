/*
 * On process start, stores the application context in the shared Global holder unless one is
 * already set. It then creates the notification channel and calls getInstance on both bitmap cache
 * singletons so they are set up before any screen loads images.
 */
package com.netease.citydate.application;

import android.app.Application;
import android.util.Log;

import com.netease.citydate.message.NotificationHelper;
import com.netease.citydate.ui.bitmap.BitmapDiskLruCache;
import com.netease.citydate.ui.bitmap.BitmapMemoryLruCache;
import com.netease.citydate.util.Global;

public class CityDateApplication extends Application {

    private final String appKey = "YOUR_APP_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        if (Global.context == null) {
            Global.context = getApplicationContext();
        }
        NotificationHelper.createChannel();
        BitmapMemoryLruCache.getInstance();
        BitmapDiskLruCache.getInstance();
        Log.i(this.getClass().getName(), "启动日志：图片缓冲池初始化");
    }
}
