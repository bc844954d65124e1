/*
 * A global login-SDK error handler that reacts only to code 427, which AccountUtils maps to a
 * re-login message, by asking the SDK to re-initialise the mobile app, and then returns false.
 */
package com.netease.citydate.ui.activity.register.helper;

import android.content.Context;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSErrorHandler;

public class ReLoginErrorHandler implements URSErrorHandler {
    @Override
    public int getErrorType() {
        return 7;
    }

    @Override
    public boolean handle(Context context, URSAPI api, int errorType, int errorCode, Object tag) {
        switch (errorCode) {
            case 427:
                URSdk.attach(null).requestInitMobApp();
                break;
        }
        return false;
    }
}
