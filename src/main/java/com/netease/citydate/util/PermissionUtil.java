/*
 * Checks and requests Android runtime permissions and builds the messages shown when they are
 * refused. hasPermission is the base check that the request and filter helpers use. Requests go
 * through RxPermissions and each result reaches a Boolean callback. A refusal with no rationale
 * left also opens a dialog that leads to the app's settings page. Dialog texts come from string
 * resources, with labels only for the phone-state and storage permissions.
 */
package com.netease.citydate.util;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;

import com.netease.citydate.R;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;

import java.util.ArrayList;

public class PermissionUtil {

    public interface PermissionCallback<T> {
        void onResult(T t);
    }

    /**
     * alwaysAsk true selects permission_ask_never and false selects permission_ask_again; both get
     * the permission labels formatted in.
     */
    public static String getPermissionMessage(boolean alwaysAsk, String permissions) {
        if (alwaysAsk) {
            return Global.getResources().getString(R.string.permission_ask_never, PermissionUtil.getPermissionLabels(permissions));
        } else {
            return Global.getResources().getString(R.string.permission_ask_again, PermissionUtil.getPermissionLabels(permissions));
        }
    }

    public static ArrayList<String> filterDeniedPermissions(String... permissions) {
        // Below Android M it returns null, not an empty list. Otherwise the result keeps input
        // order and repeats duplicates; for example, CAMERA passed twice and denied gives two
        // entries.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }

        ArrayList<String> result = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                result.add(permission);
            }
        }
        return result;
    }

    public static void requestPermission(android.support.v4.app.FragmentActivity fragment, String permissionName, PermissionCallback<Boolean> callback) {
        requestPermissionWithRationale(fragment, permissionName, true, callback);
    }

    public static void requestPermissionWithRationale(final android.support.v4.app.FragmentActivity fragment, final String permissionName, boolean rationale, final PermissionCallback<Boolean> callback) {
        // With rationale true, an already granted permission skips the request and the callback
        // gets true at once. With rationale false the request is always made.
        if (!rationale || !hasPermission(permissionName)) {
            // requestEach emits one Permission result per name. Errors and completion are ignored,
            // so the callback fires only from onNext.
            new com.tbruyelle.rxpermissions2.RxPermissions(fragment).requestEach(permissionName).subscribe(new io.reactivex.Observer<com.tbruyelle.rxpermissions2.Permission>() {
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                }

                @Override
                public void onNext(com.tbruyelle.rxpermissions2.Permission permission) {
                    handleResult(permission);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }

                // Callback gets true when granted is set. Otherwise it gets false, and the settings
                // dialog also opens when shouldShowRequestPermissionRationale is false.
                private void handleResult(com.tbruyelle.rxpermissions2.Permission permission) {
                    if (permission.granted) {
                        callback.onResult(true);
                    } else if (!permission.shouldShowRequestPermissionRationale) {
                        // Denied for good: point the user to the app settings
                        callback.onResult(false);
                        showPermissionDeniedDialog(fragment, permissionName);
                    } else {
                        callback.onResult(false);
                    }
                }
            });
        } else {
            callback.onResult(true);
        }
    }

    /**
     * Same as requestStoragePermissionCallback with a callback that ignores the result, so only
     * the returned flag matters.
     */
    public static boolean requestStoragePermission(android.support.v4.app.FragmentActivity fragment) {
        return requestStoragePermissionCallback(fragment, new PermissionCallback<Boolean>() {
            @Override
            public void onResult(Boolean t) {

            }
        });
    }

    /**
     * Returns false without calling the callback when storage is already granted. Returns true
     * once a request has started, and the callback later gets the outcome.
     */
    public static boolean requestStoragePermissionCallback(android.support.v4.app.FragmentActivity fragment, final PermissionCallback<Boolean> callback) {
        if (hasPermission((Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            return false;
        }

        requestPermission(fragment, Manifest.permission.WRITE_EXTERNAL_STORAGE, callback);
        return true;
    }

    public static boolean hasPermission(String permissionName) {
        // Both branches check against Global.context. From Android M the runtime grant is read
        // through ContextCompat; below it PermissionChecker is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (android.support.v4.content.ContextCompat.checkSelfPermission(Global.context, permissionName)
                    == PackageManager.PERMISSION_GRANTED);

        } else {
            return (android.support.v4.content.PermissionChecker.checkSelfPermission(Global.context, permissionName)
                    == PackageManager.PERMISSION_GRANTED);
        }
    }

    private static void appendManifestLabel(StringBuilder message, int manifestNo) {
        // A divider goes only between labels, so one label gives no divider and two give label,
        // divider, label.
        if (message.length() != 0) {
            message.append(Global.getResources().getString(R.string.permission_manifest_divider));
        }

        message.append(Global.getResources().getString(manifestNo));
    }

    private static String getPermissionLabels(String permissions) {
        if (permissions == null) {
            return "";
        }

        StringBuilder message = new StringBuilder();

        // Matches by substring, so one string holding both phone state and storage names yields
        // both labels, phone first. Names with no label add nothing and can give an empty string.
        if (permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
            appendManifestLabel(message, R.string.permission_manifest_phone);
        }

        if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            appendManifestLabel(message, R.string.permission_manifest_storage);
        }

        return message.toString();
    }

    /**
     * Uses the alwaysAsk message and cannot be closed by back or an outside touch. The left button
     * has no listener of its own.
     */
    private static void showPermissionDeniedDialog(Context context, String permissionName) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(getPermissionMessage(true, permissionName));
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setLeftButton("取消", null);
        dialog.setRightButton(Global.getResources().getString(R.string.permission_ask_never_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Opens this app's details page in system settings; if no activity handles it,
                    // the tap does nothing.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + Global.context.getPackageName()));
                    context.startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                }
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
