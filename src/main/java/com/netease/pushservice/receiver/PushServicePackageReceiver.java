/*
 * Reacts to package removal and installation broadcasts using register_domain.dat, which maps a
 * package name to its registered domain. On removal, if this app has a matching running task and
 * the registered domain set is present with a size other than one, it sends the push service an
 * intent after a random pause. That intent carries either the service version or the removed
 * package's domain. On installation, the installed package's domain is dropped from the
 * uninstall.dat set, and the file is deleted once that set is empty. Any error is logged, not
 * rethrown.
 */
package com.netease.pushservice.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.netease.pushservice.helper.FileStore;
import com.netease.pushservice.helper.Logger;
import com.netease.pushservice.helper.PushUtils;

import java.util.List;
import java.util.Set;

public class PushServicePackageReceiver extends BroadcastReceiver {
    private static final String tag = Logger.getTag(PushServicePackageReceiver.class);
    /**
     * Returns true when any of up to 100 running tasks has both its top and base activity in this
     * app's package. If the package lookup fails, packageName stays empty and no task can match,
     * so the result is false.
     */
    private boolean isForeground(Context context) {
        Logger.debug(tag, "checkIfRunning()...");
        String packageName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            packageName = packageManager.getPackageInfo(context.getPackageName(), 0).packageName;
        }
        catch (PackageManager.NameNotFoundException e) {
            Logger.debug(tag, "could not find package name --> NameNotFound exception", e);
        }
        boolean isCoverForeground = false;
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
        // The loop only sets the flag and never resets it, so one matching task is enough and
        // later tasks do not change the result.
        for (ActivityManager.RunningTaskInfo task : list) {
            if (task.topActivity.getPackageName().equals(packageName) &&
                    task.baseActivity.getPackageName().equals(packageName)) {
                isCoverForeground = true;
            }
        }
        return isCoverForeground;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(tag, "onReceive()...");
        // Both branches parse the data string, so an intent without an action or data is ignored
        // up front.
        if (intent == null || intent.getAction() == null || intent.getDataString() == null) {
            return;
        }
        try {
            if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                Logger.debug(tag, "receive remove application broadcast");
                // strip the "package:" prefix of the data string
                String packageName = intent.getDataString().substring(8);
                Set<String> domains = PushUtils.getAllRegisterDomains();
                // uninstallDomain is null when the removed package has no entry in
                // register_domain.dat, and then no intent is sent.
                String uninstallDomain = FileStore.getValue("register_domain.dat", packageName);
                if (isForeground(context) == false) {
                    Logger.debug(tag, "there is no running application.");
                    return;
                }
                // With two registered domains a removal is reported, and with exactly one it is
                // not. An empty set has size zero and also passes.
                if (uninstallDomain != null && domains != null && domains.size() != 1) {
                    // Reads the same key as uninstallDomain above.
                    String domain = FileStore.getValue("register_domain.dat", packageName);
                    int version = PushUtils.getServiceVersion(context);
                    Intent receiverIntent = new Intent();
                    receiverIntent.setAction("netease.pomelo.push.dl.new.messageservice_V1");
                    receiverIntent.setPackage(
                            (PushUtils.getServicePackageName(context) != null) ?
                                    PushUtils.getServicePackageName(context) : context.getPackageName());
                    // Only one extra is set. A service version above 1 receives the version under
                    // pomelo_has_service, and version 1 or lower receives the removed domain under
                    // pomelo_uninstall.
                    if (version > 1) {
                        receiverIntent.putExtra("pomelo_has_service", version);
                    }
                    else {
                        receiverIntent.putExtra("pomelo_uninstall", domain);
                    }
                    // Blocks the thread running onReceive for PushUtils.randomWaitTime(3000)
                    // milliseconds before starting the service.
                    SystemClock.sleep(PushUtils.randomWaitTime(3000));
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
            else if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                Logger.debug(tag, "receive add application broadcast");
                // strip the "package:" prefix of the data string
                String packageName = intent.getDataString().substring(8);
                String installDomain = FileStore.getValue("register_domain.dat", packageName);
                if (installDomain != null) {
                    // On a match the domain is removed and the set written back. For example, {a,
                    // b} with installDomain a becomes {b}, and {a} makes uninstall.dat be deleted.
                    boolean isExist = false;
                    Set<String> uninstallDomains = FileStore.readSet("uninstall.dat");
                    if (uninstallDomains != null) {
                        for (String item : uninstallDomains) {
                            if (installDomain.equals(item)) {
                                isExist = true;
                                break;
                            }
                        }
                        if (isExist == true) {
                            uninstallDomains.remove(installDomain);
                            if (uninstallDomains.size() == 0) {
                                FileStore.delete("uninstall.dat");
                            } else {
                                FileStore.writeSet("uninstall.dat", uninstallDomains);
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable e) {
            // This also covers a StringIndexOutOfBoundsException from substring(8) when the data
            // string is shorter than eight characters.
            Logger.info(tag, "error occurs.", e);
        }
    }
}
