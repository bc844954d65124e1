/*
 * Asks the login SDK for a secure-center web address and hands the result to a UrlCallback.
 * openSecureCenter first runs AccountUtils.init, then requests either a web ticket for the
 * offline-password recovery page (type 2) or a mobile secure-center URL for the password-set
 * module using the stored token. The SDK answers through onSuccess or onError on this same object.
 * setCallback must be called before any reply arrives, because both handlers read callbackRef
 * directly.
 */
package com.netease.citydate.ui.activity.register.helper;

import com.netease.citydate.ui.activity.register.util.AccountUtils;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.MobileSecureCenter;
import com.netease.loginapi.expose.vo.MobileSecureCenterUrlConfig;
import com.netease.loginapi.expose.vo.WebTicket;
import com.netease.loginapi.util.Trace;

import java.lang.ref.WeakReference;

public class SecureCenterCallback implements URSAPICallback {
    /**
     * Held weakly so this object does not keep the receiver alive; if it has been collected,
     * replies are silently ignored.
     */
    private WeakReference<UrlCallback> callbackRef;

    public void openSecureCenter(int type) {
        AccountUtils.init();
        switch (type) {
            case 2:// 找回离线密码
                // The configured SDK id is substituted into the id query parameter.
                String url = String.format("https://aq.reg.163.com/yd/appin?module=offlinePasswordFind&id=%s", NEConfig.getId());
                String sorry = "https://aq.reg.163.com/yd/sorry";
                String topDomain = "163.com";
                URSdk.attach(this).aquireWebTicket(url, sorry, topDomain);
                break;
            default:// 修改密码入口
                URSdk.attach(this).acquireMobileSecureCenterUrl(MobileSecureCenterUrlConfig.fromLoginModule("passwordSet", NEConfig.getToken()));
                break;

        }
    }

    public void setCallback(UrlCallback callback) {
        callbackRef = new WeakReference<UrlCallback>(callback);
    }

    /**
     * 某个接口处理失败时回调
     *
     * @param api       接口对象
     * @param errorType 错误类型
     * @param errorCode 错误码
     * @param message   错误描述
     * @param tag       标记
     */
    @Override
    public void onError(URSAPI api, int errorType, int errorCode, Object message, Object tag) {
        Trace.p(getClass(), "新SDK回调[%s Error] ErrorType:%s, Code:%s, Message:%s, Tag:%s", api, URSException.typeDescription(errorType), errorCode, message, tag);
        UrlCallback callback = callbackRef.get();
        if (callback != null) {
            // Failures reach the receiver only as a null URL with an empty Exception; the code,
            // type and message go to the trace log alone.
            callback.onUrl(null, new Exception());
        }
    }

    /**
     * 某个接口处理成功回调
     *
     * @param api     接口对象
     * @param result  处理结果
     * @param tag     函数调用时的入参tag
     */
    @Override
    public void onSuccess(URSAPI api, Object result, Object tag) {
        UrlCallback callback = callbackRef.get();
        if (callback == null) {
            return;
        }
        String url = null;
        // Only the two request kinds started by openSecureCenter yield a URL; any other api
        // returns without notifying the receiver.
        switch (api) {
            case GET_MASC_URL:
                url = ((MobileSecureCenter) result).getUrl();
                break;
            case AQUIRE_WEB_TICKET:
                WebTicket webTicket = (WebTicket) result;
                Trace.p(getClass(), "url:%s", webTicket.getRecommendUrl());
                url = webTicket.getRecommendUrl();
                break;
            default:
                return;
        }
        // The URL is passed unchecked and may be null if the result carried none.
        callback.onUrl(url, null);
    }

    public interface UrlCallback {
        public void onUrl(String url, Exception e);
    }
}
