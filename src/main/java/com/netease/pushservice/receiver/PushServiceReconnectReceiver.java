/*
 * Builds a reconnect2 message from stored state and hands it to the push service. It reads the
 * app's NETEASE_DOMAIN meta-data and joins every per-domain timestamp and signature pair kept in
 * the NetEasePushService preferences. It adds the last broadcast and attachment timestamps, the
 * network type and the carrier name, then passes the JSON from PushUtils.transformJSONData as an
 * extra. The action suffix is the service version, and the target package falls back to this app's
 * own package. Failures are logged.
 */
package com.netease.pushservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.netease.pushservice.core.MessageType;
import com.netease.pushservice.helper.DeviceInfo;
import com.netease.pushservice.helper.Logger;
import com.netease.pushservice.helper.PushUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PushServiceReconnectReceiver extends BroadcastReceiver {
    private static final String tag = Logger.getTag(PushServiceReconnectReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(tag, "onReceive()...");
        try {
            SharedPreferences prefs = context.getSharedPreferences("NetEasePushService", Context.MODE_PRIVATE);
            int version = PushUtils.getServiceVersion(context);
            String domain = "";
            String signature = "";
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                // metaData is null when the app declares none, and the resulting
                // NullPointerException is caught below, leaving domain empty.
                Set set = appInfo.metaData.keySet();
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    if (key.equals("NETEASE_DOMAIN")) {
                        domain = (String) appInfo.metaData.get(key);
                    }
                }
            }
            catch (Exception e) {
                Logger.info(tag, "failed to find package name --> namenotfound exception", e);
            }
            Intent intentSet = new Intent();
            Map<String, ?> map = prefs.getAll();
            // collect "domain:timestamp:signature" entries separated by ';'
            for (String key : map.keySet()) {
                // A timestamp key holds the domain after its prefix, and the signature for that
                // domain is read from the signature prefix, defaulting to empty. For example,
                // prefix+"news" with value "123" and signature "abc" appends "news:123:abc;".
                if (key.startsWith("com.netase.pomelo.timestamp_G7")) {
                    String newkey = key.replaceFirst("com.netase.pomelo.timestamp_G7", "");
                    String newvalue = prefs.getString("com.netase.pomelo.signature_G7" + newkey, "");
                    signature += newkey;
                    signature += ":";
                    signature += (String) map.get(key);
                    signature += ":";
                    signature += newvalue;
                    signature += ";";
                }
            }
            if (!signature.equals("")) {
                // Drops the trailing ';', so two entries give "a:1:x;b:2:y". When no entries were
                // found, signature stays empty.
                signature = signature.substring(0, signature.length() - 1);
            }
            String netType = DeviceInfo.getNetworkType(context);
            String carrierName = DeviceInfo.getCarrierName(context);
            // Both timestamp fields are prefixed with the domain, giving for example "news:0" when
            // nothing has been recorded yet.
            intentSet.putExtra("pomelo_reconnect_message", PushUtils.transformJSONData(
                    MessageType.reconnect2, null,
                    null,
                    PushUtils.generateUUID(context),
                    domain + ":" + prefs.getString("LAST_RECEIVED_MESSAGE_TIMESTAMP", "0"),
                    domain + ":" + prefs.getString("LAST_ATTACHMENT_MESSAGE_TIMESTAMP", "0"),
                    signature,
                    netType,
                    carrierName
            ));
            intentSet.putExtra("pomelo_reconnect_domain", domain);
            // The action takes the current service version, so version 2 gives messageservice_V2,
            // unlike the fixed V1 used by the boot and package receivers.
            intentSet.setAction("netease.pomelo.push.dl.new.messageservice_V" + version);
            intentSet.setPackage((PushUtils.getServicePackageName(context) != null) ?
                    PushUtils.getServicePackageName(context) : context.getPackageName());
            try {
                context.startService(intentSet);
            }
            catch (Exception e) {
                Logger.info(tag, "failed to start push service.", e);
            }
        }
        catch (Throwable e) {
            Logger.info(tag, "error occurs.", e);
        }
    }
}
