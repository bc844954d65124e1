// Stand-in for the sign-in SDK's URSErrorHandler.
package com.netease.loginapi.expose;

import android.content.Context;

/**
 * Sees every error of its type before the callback; returning true keeps the error from the callback.
 */
public interface URSErrorHandler {
    int getErrorType();

    boolean handle(Context context, URSAPI api, int errorType, int code, Object tag);
}
