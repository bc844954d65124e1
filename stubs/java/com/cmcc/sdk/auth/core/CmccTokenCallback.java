// Stand-in for the CMCC operator auth SDK's CmccTokenCallback.
package com.cmcc.sdk.auth.core;

import org.json.JSONObject;

public interface CmccTokenCallback {
    void onResult(JSONObject result);
}
