// Stand-in for the NIS quick-login SDK's QuickLoginTokenListener.
package com.netease.nis.quicklogin.listener;

import org.json.JSONObject;

public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String ydToken, String accessCode);

    void onGetTokenError(String ydToken, String msg);

    boolean onExtendMsg(JSONObject extendMsg);
}
