/*
 * Runs a phone-number gateway check in three stages: a pre-check request to the URS server, a
 * token request to the operator named in its reply, and delivery of an encrypted token to the
 * caller. startPreCheck validates input and network state, arms one timeout timer and sends the
 * pre-check. A 201 result is parsed into TokenInfo, and requestToken picks the operator's path by
 * its type. Token replies pass through ReportingCallback, which reports timing, and then through
 * CallbackWrapper, which encrypts the token and clears the requesting flag. Each asynchronous
 * reply captures the timer current when its request was sent, and isStale drops it once that
 * request has timed out or been replaced.
 */
package com.netease.nis.quick_pass_libary;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.sdk.auth.core.CmccAuthClient;
import com.cmcc.sdk.auth.core.CmccTokenCallback;
import com.netease.nis.quick_pass_libary.utils.HttpUtil;
import com.netease.nis.quick_pass_libary.utils.QuickPassUtils;
import com.netease.nis.quick_pass_libary.utils.QuickPassUtils.NetworkType;
import com.netease.nis.quick_pass_libary.utils.urs.ErrorCode;
import com.netease.nis.quick_pass_libary.utils.urs.UrsEndpoint;
import com.netease.nis.quick_pass_libary.utils.urs.UrsReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickPassClient implements ErrorCode {
    public static boolean debugEnabled = false;

    private Context appContext;
    /**
     * Timer of the current request. Its identity tells replies of this request from older ones,
     * and cancelTimeout stops it without clearing the field.
     */
    private volatile Timer timeoutTimer;
    /**
     * True only when both mobile data and Wi-Fi are on. It selects the mobile-network HTTP path
     * for operators other than type 2 and sets the network type that gets reported.
     */
    private volatile boolean mobileDataEnabled = false;
    /**
     * Delay in milliseconds for the timeout task, 10000 by default.
     */
    private int timeoutMs = 10000;
    /**
     * Set by the timeout task and reset by startTimeout. While it is true, notifyFailure and
     * isStale silence every later result.
     */
    private volatile boolean timedOut = false;
    /**
     * Guards startPreCheck against overlapping calls. It is set once a pre-check is sent and
     * cleared by CallbackWrapper after the caller's callback runs.
     */
    private volatile boolean requesting = false;
    private CmccAuthClient cmccClient;
    /**
     * Null is passed to notifyFailure where no exception is attached, so only the message is sent.
     */
    private static final Throwable noThrowable = null;
    private StepListener listener;

    /**
     * 请求步骤与结果回调，详情见Step定义
     */
    public interface StepListener {
        void onStep(Step step);

        void onFailure(int code, String err);

        /**
         * Each stage carries a pair of key names, one for a code and one for a time. The shown
         * code passes only the step itself to the listener.
         */
        enum Step {
            PRE_DATA("preCode", "preTime"),
            GET_TOKEN("getACCode", "getACTime"),
            EXCHANGE_TOKEN("CheckACCode", "CheckACTime");
            public String keyName;
            public String timeKey;

            Step(String keyName, String timeKey) {
                this.keyName = keyName;
                this.timeKey = timeKey;
            }
        }
    }

    /**
     * Parsed from a pre-check reply. operatorType decides the token path: 2 goes through
     * cmccClient with cmId and cmKey, 1 expects a result/data reply, and any other value sends its
     * whole reply on encrypted.
     */
    private class TokenInfo {
        /**
         * 运营商类型：1-电信，2-移动，其他-联通
         */
        private int operatorType;
        /**
         * 运营商各自请求token的地址
         */
        private String operatorUrl;
        /**
         * 移动appKey
         */
        private String cmKey;
        /**
         * 移动appId
         */
        private String cmId;
        private String token;

        /**
         * ot and url are required, so a reply without them throws JSONException, which
         * requestPreCheck turns into error -4. token falls back to an empty string, and appKey and
         * appId are required only when ot is 2.
         */
        public TokenInfo(JSONObject resp) throws JSONException {
            this.operatorType = resp.getInt("ot");
            this.operatorUrl = resp.getString("url");
            this.token = resp.optString("token");
            if (this.operatorType == 2) {
                this.cmKey = resp.getString("appKey");
                this.cmId = resp.getString("appId");
            }
        }

        public boolean isCmcc() {
            return (operatorType == 2);
        }

        public boolean isCtcc() {
            return (operatorType == 1);
        }

        /**
         * Omits the token field.
         */
        @Override
        public String toString() {
            String typeInfo = "\n OperatorType:" + operatorType +
                    "\n OperatorUrl:" + operatorUrl +
                    "\n cmKey:" + cmKey +
                    "\n cmId:" + cmId;
            return typeInfo;
        }
    }

    /**
     * Both cmccClient and appContext come from the application context, so the client keeps no
     * reference to the passed context itself.
     */
    public QuickPassClient(final Context context) {
        cmccClient = CmccAuthClient.getInstance(context.getApplicationContext());
        appContext = context.getApplicationContext();
    }

    /**
     * Only startTimeout reads this value, so a change affects the next request and not one already
     * in flight.
     */
    public void setTimeout(int timeout) {
        this.timeoutMs = timeout;
    }

    /**
     * 设置URS服务地址
     *
     * @param host 服务地址
     */
    public static void setUrsServer(String host) {
        // The field is static, so the host applies to every client in the process.
        UrsEndpoint.server = host;
    }

    /**
     * 获取本机号码之前的前置检查动作
     *
     * @param appId    应用appId
     * @param appKey   应用密钥
     * @param num      待校验的手机号
     * @param callback 成功回调传参是加密后的token参数
     */
    public void startPreCheck(String appId, String appKey, String num, ResultCallback callback) {
        // A second call while a request is pending is dropped with no callback at all.
        if (requesting) {
            QuickPassUtils.log("Requesting....");
            return;
        }

        // The step event fires before validation, so a listener sees PRE_DATA even for calls
        // rejected below.
        notifyStep(StepListener.Step.PRE_DATA);
        // From here on every outcome goes through the wrapper, so requesting is cleared whatever
        // the result.
        CallbackWrapper cb = new CallbackWrapper(callback);

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            notifyFailure(cb, -3, "appId或appKey为空", noThrowable);
            return;
        }

        if (!QuickPassUtils.isValidMobile(num)) {
            notifyFailure(cb, -3, "输入手机号不合法，请检查后重新输入", noThrowable);
            return;
        }

        NetworkType type = QuickPassUtils.getNetworkType(appContext);
        mobileDataEnabled = false;
        // UNKNOWN and MOBILE_WIFI_ONLY end the call with -6 and a report of zero elapsed time.
        // MOBILE_DATA_AND_WIFI sets mobileDataEnabled and falls through to the plain mobile-data
        // case.
        switch (type) {
            case UNKNOWN:
            case MOBILE_WIFI_ONLY:
                notifyFailure(cb, -6, "当前网络不支持网关验证", noThrowable);
                UrsReporter.report(appId, num, 0L, false, type.code, -6, "Mobile data is off");
                return;
            case MOBILE_DATA_AND_WIFI:
                mobileDataEnabled = true;
            case MOBILE_DATA_ONLY:
            default:
                break;
        }
        // The timer is armed before the request is sent, so requestPreCheck can capture it as the
        // current timer. requesting is set only after both steps.
        startTimeout(cb);
        requestPreCheck(appId, appKey, num, cb);
        requesting = true;
    }

    /**
     * Chooses the token source from operatorType and mobileDataEnabled. When called from
     * requestPreCheck, every path reports through a ReportingCallback.
     */
    private void requestToken(final TokenInfo info, final ResultCallback callback) {
        QuickPassUtils.log("请求token:%s", info.operatorType);
        notifyStep(StepListener.Step.GET_TOKEN);
        // Captured now so the type-2 reply can tell whether it still belongs to the current
        // request.
        final Timer timer = timeoutTimer;

        if (!info.isCmcc()) {
            if (mobileDataEnabled) {
                requestTokenByMobileNet(info, callback);
            } else {
                HttpUtil.doGetRequest(info.operatorUrl, new HttpTokenCallback(info, callback));
            }
        } else {
            // Missing keys would already have failed in TokenInfo, so this check catches only
            // empty values. The timer is stopped first so that a timeout does not follow the
            // error.
            if (TextUtils.isEmpty(info.cmKey) || TextUtils.isEmpty(info.cmId)) {
                cancelTimeout();
                notifyFailure(callback, -3, "移动key和id参数为空", noThrowable);
            } else {
                this.cmccClient.getToken(info.cmId, info.cmKey, new CmccTokenCallback() {
                    @Override
                    public void onResult(JSONObject resp) {
                        // A reply that arrives after the timeout, or after a newer request
                        // started, is ignored.
                        if (isStale(timer)) {
                            return;
                        }
                        cancelTimeout();
                        if (resp != null) {
                            // A non-empty token means success. Otherwise resultCode and resultDesc
                            // are forwarded, with -4 and a fixed message used when they are
                            // absent.
                            String token = resp.optString("token");
                            if (!TextUtils.isEmpty(token)) {
                                callback.onSuccess(token);
                                return;
                            }
                            int code = resp.optInt("resultCode", -4);
                            String msg = resp.optString("resultDesc", null);
                            if (msg == null) {
                                msg = "Get CMCC token failed";
                            }
                            notifyFailure(callback, code, msg, noThrowable);
                        } else {
                            notifyFailure(callback, -4, "Get CMCC token failed", noThrowable);
                        }
                    }
                });
            }
        }
    }

    /**
     * Replaces timeoutTimer with a fresh Timer and clears timedOut. If timeoutMs passes first, the
     * task sets timedOut, stops its own timer and reports -5 straight to the given wrapper, so the
     * timeout bypasses ReportingCallback and is not reported.
     */
    private void startTimeout(final ResultCallback callback) {
        final Timer timer = new Timer();
        timeoutTimer = timer;
        timedOut = false;
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timedOut = true;
                timer.cancel();
                if (callback != null) {
                    callback.onError(-5, "请求超时");
                }
            }
        }, this.timeoutMs);
    }

    /**
     * A reply is stale when its request timed out, or when timeoutTimer is no longer the timer
     * captured at send time, for example after a later startPreCheck armed a new one.
     */
    private boolean isStale(Timer timer) {
        return timedOut || timer != timeoutTimer;
    }

    /**
     * Stops and purges the timer but leaves the field set. isStale therefore still accepts replies
     * carrying this timer, and timedOut stays false.
     */
    private void cancelTimeout() {
        // 关闭超时定时器
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
    }

    private void requestTokenByMobileNet(TokenInfo tokenInfo, ResultCallback callback) {
        HttpUtil.doGetRequestByMobileNet(appContext, tokenInfo.operatorUrl, new HttpTokenCallback(tokenInfo, callback), null);
    }

    /**
     * Sends the mobile number, package name and envType 1 to the pre-data endpoint. Result 201
     * moves on to requestToken; any other result or a parse error ends the request through
     * ursCallback.
     */
    private void requestPreCheck(final String appId, final String appKey, final String num, final ResultCallback ursCallback) {
        final Timer timer = timeoutTimer;
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("mobile", num);
        dataMap.put("packageName", appContext.getPackageName());
        dataMap.put("envType", "1");
        HttpUtil.doUrsGetRequest(UrsEndpoint.PRE_DATA.getUrl(),
                appId, appKey, dataMap, new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (isStale(timer)) {
                            return;
                        }
                        QuickPassUtils.log("result:%s", response);
                        try {
                            JSONObject resp = new JSONObject(response);
                            int code = resp.getInt("result");
                            // For codes other than 201, the raw response text becomes the error
                            // message.
                            if (code == 201) {
                                // The listener learns of pre-check success through onFailure with
                                // code 200.
                                notifyError(200, "success");
                                TokenInfo tokenInfo = new TokenInfo(resp);
                                // Building the ReportingCallback here starts its clock, so the
                                // reported time covers only the token stage.
                                requestToken(tokenInfo,
                                        new ReportingCallback(appId, num,
                                                mobileDataEnabled ? NetworkType.MOBILE_DATA_AND_WIFI : NetworkType.MOBILE_DATA_ONLY
                                                , ursCallback));
                            } else {
                                cancelTimeout();
                                notifyFailure(ursCallback, code, response, noThrowable);
                            }
                        } catch (Exception e) {
                            // Also reached when TokenInfo lacks a required key.
                            cancelTimeout();
                            notifyFailure(ursCallback, -4, "Get pre-data failed", e);
                        }
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        QuickPassUtils.log("error:%s", error);
                        if (isStale(timer)) {
                            return;
                        }
                        cancelTimeout();
                        notifyFailure(ursCallback, code, error, noThrowable);
                    }
                }, UrsEndpoint.ursKey
        );
        QuickPassUtils.log("Req urs pre-check..");
    }

    /**
     * Outermost callback around the caller's own. It mirrors each outcome to the listener and
     * clears requesting in a finally block, so a throwing caller callback cannot leave the client
     * locked.
     */
    private class CallbackWrapper implements ResultCallback {
        private ResultCallback callback;

        CallbackWrapper(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onError(int errorCode, String error) {
            try {
                notifyError(errorCode, error);
                if (callback != null) {
                    callback.onError(errorCode, error);
                }
            } finally {
                clearRequesting();
            }
        }

        @Override
        public void onSuccess(String token) {
            try {
                notifyError(200, "success");
                if (callback != null) {
                    // The token is placed with IMSI and IMEI into JSON and encrypted before the
                    // caller sees it.
                    String encrypted = buildEncryptedParams(appContext, token);
                    callback.onSuccess(encrypted);
                }
            } finally {
                clearRequesting();
            }
        }
    }

    private void clearRequesting() {
        requesting = false;
    }

    /**
     * Forwards to the inner callback, then reports the outcome and elapsed milliseconds in a
     * finally block. For example, if the clock started at 1000 and the callback finishes at 1850,
     * it reports 850 along with the network type's code.
     */
    private class ReportingCallback implements ResultCallback {
        private String appId;
        private String mobile;
        volatile long startTime;
        NetworkType networkType;
        private ResultCallback callback;

        ReportingCallback(String appId, String mobile, NetworkType networkType, ResultCallback callback) {
            this.appId = appId;
            this.mobile = mobile;
            this.networkType = networkType;
            this.startTime = System.currentTimeMillis();
            this.callback = callback;
        }

        @Override
        public void onError(int code, String error) {
            try {
                this.callback.onError(code, error);
            } finally {
                UrsReporter.report(appId, mobile, System.currentTimeMillis() - startTime, false,
                        networkType.code, code, "message:" + error);
            }

        }

        @Override
        public void onSuccess(String response) {
            try {
                this.callback.onSuccess(response);
            } finally {
                UrsReporter.report(appId, mobile, System.currentTimeMillis() - startTime, true,
                        networkType.code, 200, "message:" + "success");
            }
        }
    }


    /**
     * Builds JSON from the token, IMSI and IMEI and returns its encrypted text.
     */
    private String buildEncryptedParams(final Context context, final String token) {
        JSONObject object = new JSONObject();
        try {
            object.put("accessToken", token);
            object.put("imsi", QuickPassUtils.getImsi(context));
            object.put("imei", QuickPassUtils.getImei(context));
        } catch (Exception e) {
        }
        String param = QuickPassUtils.encrypt(object.toString());
        return param;
    }

    /**
     * Handles the HTTP token reply for operators other than type 2. timer is taken from
     * timeoutTimer when the callback is built, which in requestToken is the current request's
     * timer.
     */
    private class HttpTokenCallback implements HttpUtil.HttpCallback {

        private TokenInfo tokenInfo;
        private ResultCallback callback;
        private Timer timer = timeoutTimer;

        public HttpTokenCallback(TokenInfo tokenInfo, ResultCallback callback) {
            this.tokenInfo = tokenInfo;
            this.callback = callback;
        }

        @Override
        public void onSuccess(String response) {
            if (isStale(timer)) {
                return;
            }
            cancelTimeout();
            QuickPassUtils.log("getOperatorToken onSuccess:" + response);
            // Type 1 expects result 0 with a data field and passes data on as the token. For
            // example, data "abc" reaches the callback as "abc", and the wrapper then encrypts it.
            if (tokenInfo.isCtcc()) {
                try {
                    JSONObject obj = new JSONObject(response);
                    final int code = obj.getInt("result");
                    if (code == 0) {
                        String data = obj.getString("data");
                        callback.onSuccess(data);
                    } else {
                        notifyFailure(callback, code, "Get CTCC token failed", noThrowable);
                    }
                } catch (JSONException e) {
                    notifyFailure(callback, -4, "Get CTCC token failed", e);
                }
            } else {
                // Other types pass the whole reply, encrypted, as the token, which CallbackWrapper
                // then places in its own JSON and encrypts.
                try {
                    JSONObject obj = new JSONObject(response);
                    final int code = obj.getInt("result");
                    if (code == 0) {
                        String param = QuickPassUtils.encrypt(obj.toString());
                        callback.onSuccess(param);
                    } else {
                        notifyFailure(callback, code, "Get CUCC token failed", noThrowable);
                    }
                } catch (JSONException e) {
                    notifyFailure(callback, -4, "Get CUCC token failed", e);
                }
            }
        }

        @Override
        public void onFailure(int code, String error) {
            // An error from a request that timed out or was superseded is dropped.
            if (isStale(timer)) {
                return;
            }
            cancelTimeout();
            notifyFailure(callback, code, error, noThrowable);
        }
    }

    /**
     * Drops the error once timedOut is set, since the timeout task has already reported -5. An
     * empty message becomes a generic one, and a throwable's toString is appended after a space.
     */
    private void notifyFailure(ResultCallback callback, int code, String error, Throwable throwable) {
        if (null != callback && !timedOut) {
            if (TextUtils.isEmpty(error)) {
                error = "执行异常";
            }
            callback.onError(code, throwable != null ? error + " " + throwable.toString() : error);
        }
    }

    /**
     * Also used to report success with code 200 to the listener.
     */
    private void notifyError(int code, String error) {
        if (listener != null) {
            listener.onFailure(code, error);
        }
    }

    private void notifyStep(StepListener.Step step) {
        if (listener != null) {
            listener.onStep(step);
        }
    }
}
