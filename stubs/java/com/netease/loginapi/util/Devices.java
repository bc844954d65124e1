// Stand-in for the sign-in SDK's Devices: the device model.
package com.netease.loginapi.util;

import android.os.Build;

public class Devices {
    public static String getModel() {
        return Build.MODEL;
    }
}
