/*
 * Classifies the active network as Mobile, Wifi or NoConnect, using the system ConnectivityManager
 * obtained from the global context.
 */
package com.netease.citydate.http;

import android.content.Context;
import android.net.ConnectivityManager;

import com.netease.citydate.network.NetworkState;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;

public class NetworkTypeUtil {
    public static NetworkState getNetworkType() {
        ConnectivityManager conn = (ConnectivityManager) Global.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkState netType = NetworkState.NoConnect;
        // A missing ConnectivityManager, no active network or any exception during the check all
        // yield NoConnect.
        if (conn != null) {
            try {
                if (conn.getActiveNetworkInfo() == null) {
                    return NetworkState.NoConnect;
                }

                // Any active type other than mobile or Wi-Fi, such as Ethernet, stays NoConnect.
                int netTypeValue = conn.getActiveNetworkInfo().getType();

                // 判断移动网络接入方式的类型
                if (netTypeValue == ConnectivityManager.TYPE_MOBILE) {
                    netType = NetworkState.Mobile;
                } else if (ConnectivityManager.TYPE_WIFI == netTypeValue) {
                    netType = NetworkState.Wifi;
                }
            } catch (Exception e) {
                LogUtil.logCaughtException("Tools.checkNetStatus", e.toString());
                netType = NetworkState.NoConnect;
            }
        }

        return netType;
    }
}
