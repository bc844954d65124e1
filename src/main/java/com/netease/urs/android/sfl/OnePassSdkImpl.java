/*
 * Implements phone-number one-tap login in three steps. tryGetPhoneNumber makes sure the product's
 * app id and key are set up, then prefetches the mobile number through the QuickLogin gateway SDK.
 * getOnePassLoginTicket gets a token and access code from the gateway and exchanges them through
 * URSdk for a login ticket. doTicketLogin then turns that ticket into a mobile URSAccount. The
 * number prefetched for each product is cached in the static prePhoneNumbers map and sent as extra
 * data with the ticket request, so a prefetch done earlier supplies it. Gateway and server
 * outcomes go to the caller's Callback and are recorded through errorLog.
 */
package com.netease.urs.android.sfl;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.OnePassLoginTicket;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSExports;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.f;
import com.netease.loginapi.impl.task.SdkInitTask;
import com.netease.loginapi.u2;
import com.netease.loginapi.util.Devices;
import com.netease.loginapi.util.SdkUtils;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.netease.urs.android.sfl.callback.Callback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 一键登录功能
 *
 */
public class OnePassSdkImpl implements OnePassSdk, ErrorCodes {
    /**
     * Main-looper handler that expects a Runnable in msg.obj and runs it, ignoring any other obj.
     * It returns false, so the Handler's own handleMessage is still called afterwards.
     */
    public Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Object obj = msg.obj;
            if (obj instanceof Runnable) {
                ((Runnable) obj).run();
            }
            return false;
        }
    });

    /**
     * Last prefetched number per product, shared by every instance. A later prefetch for the same
     * product replaces the earlier one, and both access sites lock on OnePassSdkImpl.class.
     */
    public static Map<String, String> prePhoneNumbers = new HashMap<String, String>();

    /**
     * SDK 自身属性,产品线配置
     */
    public OnePassSdkConfig sdkConfig;

    /**
     * Key used to look up the config, attach URSdk, build log entries and index prePhoneNumbers.
     */
    public String product;

    /**
     * Created lazily by getQuickLogin and null until the first gateway call.
     */
    public QuickLogin quickLogin;

    /**
     * A null config fails at once with IllegalArgumentException, while product is stored without
     * any check.
     */
    public OnePassSdkImpl(String product, OnePassSdkConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("Sdk config is null");
        }
        this.sdkConfig = config;
        this.product = product;
    }

    /**
     * Compares thread ids to run r inline when already on the main thread, and otherwise posts it
     * to handler as a message with what 1. Either way, r runs on the main thread.
     */
    private void callbackOnUIThread(Runnable r) {
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            r.run();
            return;
        }
        handler.obtainMessage(1, r).sendToTarget();
    }

    @Override
    public void tryGetPhoneNumber(final Callback<String> callback) {
        // Per-product config whose app id and key decide whether SDK initialisation must run
        // before the prefetch.
        final NEConfig config = f.a(product).e;
        // With no config, the callback reports an error.
        if (config == null) {
            callbackOnUIThread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(500, "Sdk config is null");
                }
            });
            return;
        }
        // appId/key 尚未初始化时，先在后台线程初始化SDK
        if (!SdkUtils.validateIdAndKey(config.getAppId(), config.getKey())) {
            // Initialisation runs synchronously on a new thread named sdk-init-thread, and the
            // prefetch then starts from that same thread. An exception from either step reaches
            // the caller as error 500 with the exception message.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new SdkInitTask(config).execute();
                        innerGetPhoneNumber(callback);
                    } catch (final Exception e) {
                        callbackOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(500, e.getMessage());
                            }
                        });
                    }
                }
            }, "sdk-init-thread").start();
        } else {
            // Already initialised, so the prefetch starts directly on the calling thread.
            innerGetPhoneNumber(callback);
        }
    }

    @Override
    public void getOnePassLoginTicket(final Callback<OnePassLoginTicket> callback) {
        // onePass asks the gateway for a token. On success the token and access code go to
        // innerGetTicket, and on failure the caller gets 502 with the gateway message.
        getQuickLogin().onePass(new QuickLoginTokenListener() {
            @Override
            public void onGetTokenSuccess(final String ydToken, final String accessCode) {
                innerGetTicket(ydToken, accessCode, callback);
                // Success is logged as 201 after the ticket request has been started, with the
                // token and access code attached.
                errorLog(201, null, "getOnePassLoginTicket")
                        .a("YDToken", ydToken)
                        .a("accessCode", accessCode)
                        .b(null);
            }

            @Override
            public void onGetTokenError(final String ydToken, final String msg) {
                callbackOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(502, msg);
                    }
                });
                errorLog(-71, msg, "getOnePassLoginTicket")
                        .a("YDToken", ydToken)
                        .a("msg", msg)
                        .b(null);
            }

            @Override
            public boolean onExtendMsg(JSONObject jsonObject) {
                // Returning true lets the token flow continue whatever extended message arrives.
                return true;
            }
        });
    }

    @Override
    public void doTicketLogin(String ticket, LoginOptions options, final Callback<URSAccount> callback) {
        // A null options is replaced with a new one. The account type is then forced to MOBILE
        // either way, which changes the caller's object when one was passed in.
        if (options == null) {
            options = new LoginOptions();
        }
        options.setAccountType(LoginOptions.AccountType.MOBILE);
        // URSdk results call the Callback directly rather than through callbackOnUIThread.
        URSdk.attach(product, new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI api, int code, Object data, Object extra) {
                int _errorCode = 201;
                String errorMessage = null;
                // Any data that is not a URSAccount, null included, counts as failure: the caller
                // gets 500 and the log gets -71 instead of 201.
                if (data instanceof URSAccount) {
                    callback.onSuccess((URSAccount) data);
                } else {
                    _errorCode = -71;
                    errorMessage = "Invalid response data." + data;
                    callback.onError(500, errorMessage);
                }
                errorLog(_errorCode, errorMessage, "doTicketLogin")
                        .a("api", api)
                        .a("code", code)
                        .b(null);
            }

            @Override
            public void onError(URSAPI api, int errorType, int featureType, String errorMsg, Object data, Object extra) {
                // String concatenation turns a null data into the text "null", and featureType
                // becomes the caller's error code, logged under -73.
                String errorMessage = "" + data;
                callback.onError(featureType, errorMessage);
                errorLog(-73, errorMessage, "doTicketLogin")
                        .a("api", api)
                        .a("errorType", errorType)
                        .a("code", featureType)
                        .a("msgUrs", errorMsg)
                        .b(null);
            }
        }).onePassTicketLogin(ticket, options);
    }

    /**
     * 获取运营商网关SDK实例
     */
    private QuickLogin getQuickLogin() {
        // getBizId is read only when the instance is first created, so the cached gateway object
        // keeps that first biz id.
        if (quickLogin == null) {
            //单例模式
            quickLogin = QuickLogin.getInstance(URSdk.getContext(), sdkConfig.getBizId());
        }
        return quickLogin;
    }

    private void innerGetPhoneNumber(final Callback<String> callback) {
        // Endpoint the gateway SDK uses for its pre-check; the backend reply is what reaches
        // onExtendMsg below.
        String preCheckUrl = URSExports.getURL("/yd/login/client/oneClickCheck.do");
        QuickLogin quickLogin = getQuickLogin();
        quickLogin.setPreCheckUrl(preCheckUrl);
        //如果想公共参数透传给后端，可配置该参数
        quickLogin.setExtendData(ursExtData());
        /**
         * 无UI接口
         */
        quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {

            @Override
            public void onGetMobileNumberSuccess(final String ydToken, final String mobileNumber) {
                // The number is cached before the caller is notified, so a ticket request started
                // from the success callback already finds it as extra data.
                synchronized (OnePassSdkImpl.class) {
                    prePhoneNumbers.put(product, mobileNumber);
                }
                callbackOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(mobileNumber);
                    }
                });
                errorLog(201, null, "innerGetPhoneNumber")
                        .a("YDToken", ydToken)
                        .a("mobileNumber", mobileNumber)
                        .b(null);
            }

            @Override
            public void onGetMobileNumberError(final String ydToken, final String msg) {
                callbackOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(502, msg);
                    }
                });
                // -70 marks a failed number prefetch; the caller sees 502 with the gateway
                // message.
                errorLog(-70, msg, "innerGetPhoneNumber")
                        .a("YDToken", ydToken)
                        .a("msg", msg)
                        .b(null);
            }

            /**
             * 后端预检返回的 retCode 不是 201 时回调错误并中止取号
             */
            @Override
            public boolean onExtendMsg(JSONObject jsonObject) {
                // retCode defaults to 510 when the key is missing, and a null object returns true
                // without any callback. Example: {"retCode":201} continues,
                // {"retCode":400,"retMsg":"x"} reports 400 with x and stops, and {} reports 510
                // with "server error" and stops.
                int retCode = 510;
                if (jsonObject != null) {
                    retCode = jsonObject.optInt("retCode", 510);
                }
                if (jsonObject == null) {
                    return true;
                }
                if (retCode != 201) {
                    final int code = retCode;
                    callbackOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(code, jsonObject.optString("retMsg", "server error"));
                        }
                    });
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * 获取一键登录票据
     */
    private void innerGetTicket(final String ydToken, final String accessToken, final Callback<OnePassLoginTicket> callback) {
        String extraData = null;
        synchronized (OnePassSdkImpl.class) {
            // extraData stays null when no number has been prefetched for this product, and the
            // ticket request is still sent.
            extraData = prePhoneNumbers.get(product) != null ? prePhoneNumbers.get(product) : null;
        }
        URSdk.attach(product, new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI api, int i, Object data, Object extra) {
                int _errorCode = 201;
                String errorMessage = null;
                // Only an OnePassLoginTicket counts as success. Anything else gives the caller 500
                // and logs -72 instead of 201.
                if (data instanceof OnePassLoginTicket) {
                    callback.onSuccess((OnePassLoginTicket) data);
                } else {
                    _errorCode = -72;
                    errorMessage = "Invalid response data." + data;
                    callback.onError(500, errorMessage);
                }
                errorLog(_errorCode, errorMessage, "innerGetTicket")
                        .a("api", api)
                        .a("code", i)
                        .b(null);
            }

            @Override
            public void onError(URSAPI api, int errorType, int code, String msgUrs, Object data, Object extra) {
                String msg = "" + data;
                // The caller's message is the data text followed by ydToken and accessToken, each
                // on its own CRLF-terminated line, with URSdk's code passed through unchanged.
                callback.onError(code, msg + "\r\n" + "ydToken:" + ydToken + "\r\n" + "accessToken:" + accessToken + "\r\n");
                errorLog(-72, msg, "innerGetTicket")
                        .a("api", api)
                        .a("errorType", errorType)
                        .a("msgUrs", msgUrs)
                        .a("code", code)
                        .b(null);
            }
        }).getOnePassLoginTicket(sdkConfig.getBizId(), ydToken, accessToken, extraData);
    }

    /**
     * 将SDK的配置信息透传给后端服务器
     */
    private JSONObject ursExtData() {
        // Returns an empty object when the product has no config. If a put throws, the fields
        // added so far are kept and the exception is swallowed, so the gateway always receives a
        // non-null object.
        JSONObject data = new JSONObject();
        try {
            NEConfig config = f.a(product).e;
            if (config != null) {
                data.put("appid", config.getAppId());
                data.put("platform", "android");
                data.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
                data.put("model", Devices.getModel());
                data.put("sdkVersion", NEConfig.SDK_VERSION);
            }
        } catch (Exception e) {
            // ignore
        }
        return data;
    }

    /**
     * Takes the object returned by u2.a(product), sets its f_2, g and c fields to errorCode,
     * errorMessage and method, and returns it so callers can chain further calls onto it. f_2
     * always ends up holding errorCode, even when that is null.
     */
    private u2 errorLog(Integer errorCode, String errorMessage, String method) {
        u2 log = u2.a(product);
        if (log.f_2 == null) {
            log.f_2 = -14;
        }
        log.f_2 = errorCode;
        log.g = errorMessage;
        log.c = method;
        return log;
    }
}
