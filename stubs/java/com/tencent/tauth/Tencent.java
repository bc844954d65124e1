// Stand-in for the QQ Connect SDK's Tencent: QQ login on this device.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * QQ counts as installed, and login answers the listener on the main looper with an openid and access_token
 * made up for this device and app id.
 */
public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Login never goes through another activity here, so there is no result to take. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isQQInstalled(Context context) {
        return true;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0).put("openid", makeUp("openid", device)).put("access_token", makeUp("token", device))
                    .put("expires_in", 7776000);
        } catch (JSONException e) {
            return -1;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
        return 0;
    }

    private String makeUp(String kind, String device) {
        return UUID.nameUUIDFromBytes((kind + appId + device).getBytes()).toString().replace("-", "").toUpperCase();
    }
}
