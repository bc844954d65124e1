// Stand-in for the NIS quick-login SDK's QuickLoginPreMobileListener.
package com.netease.nis.quicklogin.listener;

import org.json.JSONObject;

public interface QuickLoginPreMobileListener {
    void onGetMobileNumberSuccess(String ydToken, String mobileNumber);

    void onGetMobileNumberError(String ydToken, String msg);

    boolean onExtendMsg(JSONObject extendMsg);
}
