/*
 * Starts the push service whenever a broadcast reaches this receiver, using an explicit intent
 * with the messageservice_V1 action. The target package is the one PushUtils reports for the
 * service, or this app's own package when that is null, and start failures are logged instead of
 * thrown.
 */
package com.netease.pushservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.pushservice.helper.Logger;
import com.netease.pushservice.helper.PushUtils;

public class PushServiceBootReceiver extends BroadcastReceiver {
    private static final String tag = Logger.getTag(PushServiceBootReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(tag, "onReceive()...");
        Intent receiverIntent = new Intent();
        receiverIntent.setAction("netease.pomelo.push.dl.new.messageservice_V1");
        receiverIntent.setPackage(
                (PushUtils.getServicePackageName(context) != null) ?
                        PushUtils.getServicePackageName(context) : context.getPackageName());
        // startService throws SecurityException when the target service refuses the caller, so
        // catching it keeps a failed start from crashing the receiving process.
        try {
            context.startService(receiverIntent);
        }
        catch (SecurityException e) {
            Logger.warn(tag, "start service error because of security Exception.");
        }
        catch (Exception e) {
            Logger.warn(tag, "start service error.");
        }
    }
}
