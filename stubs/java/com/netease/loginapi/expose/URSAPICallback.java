// Stand-in for the sign-in SDK's URSAPICallback.
package com.netease.loginapi.expose;

/**
 * The SDK calls the (api, code, result, tag) and (api, type, code, msg, data, tag) forms; they pass on to the
 * short forms the app overrides.
 */
public interface URSAPICallback {
    default void onSuccess(URSAPI api, Object result, Object tag) {
    }

    default void onError(URSAPI api, int errorType, int code, Object message, Object tag) {
    }

    default void onSuccess(URSAPI api, int code, Object result, Object tag) {
        onSuccess(api, result, tag);
    }

    default void onError(URSAPI api, int errorType, int code, String message, Object data, Object tag) {
        onError(api, errorType, code, data, tag);
    }
}
