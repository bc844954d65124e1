// Stand-in for the sign-in SDK's SdkUtils: whether the device has its sign-in id and key yet.
package com.netease.loginapi.util;

import android.text.TextUtils;

public class SdkUtils {
    public static boolean validateIdAndKey(String id, String key) {
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(key);
    }
}
