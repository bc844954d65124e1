// Stand-in for the NIS quick-login SDK's QuickLogin: one-tap login not available.
package com.netease.nis.quicklogin;

import android.content.Context;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import org.json.JSONObject;

/**
 * This device has no carrier gateway, so every one-tap request reports an error at once.
 */
public class QuickLogin {
    private static final String NOT_AVAILABLE = "one-tap login is not available on this device";
    private static QuickLogin instance;

    public static synchronized QuickLogin getInstance(Context context, String bizId) {
        if (instance == null) {
            instance = new QuickLogin();
        }
        return instance;
    }

    public void setPreCheckUrl(String url) {
    }

    public void setExtendData(JSONObject data) {
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        listener.onGetMobileNumberError(null, NOT_AVAILABLE);
    }

    public void onePass(QuickLoginTokenListener listener) {
        listener.onGetTokenError(null, NOT_AVAILABLE);
    }
}
