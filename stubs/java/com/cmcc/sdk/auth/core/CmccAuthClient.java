// Stand-in for the CMCC operator auth SDK's CmccAuthClient: no CMCC gateway on this device.
package com.cmcc.sdk.auth.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A token request answers with an error result.
 */
public class CmccAuthClient {
    private static CmccAuthClient instance;

    public static synchronized CmccAuthClient getInstance(Context context) {
        if (instance == null) {
            instance = new CmccAuthClient();
        }
        return instance;
    }

    public void getToken(String appId, String appKey, CmccTokenCallback callback) {
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", -6).put("resultDesc", "no CMCC mobile network on this device");
        } catch (JSONException e) {
        }
        callback.onResult(result);
    }
}
