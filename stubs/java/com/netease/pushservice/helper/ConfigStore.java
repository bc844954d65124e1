// Stand-in for the push SDK's ConfigStore: the push settings.
package com.netease.pushservice.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Settings in the "NetEasePushService" preferences that the push service and its receivers read; a key not stored
 * there comes from the app's manifest meta-data (NETEASE_DOMAIN, NETEASE_PRODUCT_KEY, NETEASE_PRODUCT_VERSION),
 * else "value not exist.".
 */
public class ConfigStore {
    private final Context context;
    private final SharedPreferences prefs;

    public ConfigStore(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("NetEasePushService", Context.MODE_PRIVATE);
    }

    /** Sets the push server the service connects to. */
    public ConfigStore(String host, int port, Context context) {
        this(context);
        prefs.edit().putString("NETEASE_POMELO_HOST", host).putInt("NETEASE_POMELO_PORT", port).apply();
    }

    public String getValue(String key) {
        String value = prefs.getString(key, null);
        if (value == null) {
            try {
                Bundle metaData = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (metaData != null && metaData.get(key) != null) {
                    value = String.valueOf(metaData.get(key));
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.warn("ConfigStore", "no application info", e);
            }
        }
        return value == null ? "value not exist." : value;
    }

    public void setValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
