/*
 * Static holder for the application context, the open Home and LeaveMessage screens, and helpers
 * for toasts, resources, device data and directories. Most methods read context, so it has to be
 * assigned before they are used; AppTest sets it for each test. The fields are plain statics with
 * no synchronisation, and anything assigned to them stays until it is overwritten.
 */
package com.netease.citydate.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.netease.citydate.http.NetworkTypeUtil;
import com.netease.citydate.network.NetworkState;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.leavemessage.LeaveMessage;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局对象：应用上下文、当前界面及设备信息
 */
public class Global {
    public static Context context;
    public static Home home;
    public static LeaveMessage leaveMessage;
    /** 当前打开的聊天对象uid，没有打开聊天时为-1 */
    public static long startTime = -1;
    public static boolean initialized;

    public static void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        // Resolves the string through the global resources, so an id that does not exist throws
        // Resources.NotFoundException.
        showToast(getResources().getString(resId));
    }

    public static void showToastByResId(int resId) {
        // Behaves the same as showToast(int).
        showToast(resId);
    }

    public static void showLongToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static Resources getResources() {
        return context.getResources();
    }

    public static int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public static String getStackTraceText(Throwable e) {
        StringWriter writer = new StringWriter();
        // printStackTrace writes the cause chain as well, so the text holds the whole trace.
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String getAppVersion() {
        // Any failure while looking up the package yields an empty string.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName() {
        return getAppVersion();
    }

    public static String getPlatformName() {
        return "android";
    }

    public static String getChannel() {
        return "";
    }

    public static String getCarrierName() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null telephony service gives an empty string.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getMacAddress() {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Each lookup step may give null; a missing or empty address falls back to a fixed value.
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return StringUtil.isEmptyString(mac) ? "02:00:00:00:00:00" : mac;
    }

    public static boolean isNetworkConnected() {
        return NetworkTypeUtil.getNetworkType() != NetworkState.NoConnect;
    }

    public static File getTmpDir() {
        File dir = new File(context.getCacheDir(), "tmp");
        // Returns null when the directory does not exist and cannot be created, so callers need to
        // check for it.
        return dir.exists() || dir.mkdirs() ? dir : null;
    }

    public static File getDatabaseDir() {
        // The path for "db" only serves to locate the databases directory. The mkdirs result is
        // ignored, so the directory may still be missing.
        File dir = context.getDatabasePath("db").getParentFile();
        dir.mkdirs();
        return dir;
    }

    public static int getResourceId(String name, String defType) {
        // A null or empty name gives 0, the same value getIdentifier returns when nothing is
        // found.
        if (StringUtil.isEmptyString(name)) {
            return 0;
        }
        return getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
