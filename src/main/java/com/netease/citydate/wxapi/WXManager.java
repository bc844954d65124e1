/*
 * A lazily created process-wide singleton. It builds the IWXAPI on first use from the application
 * context, so the object does not hold an activity. The pay callback stays registered until it is
 * replaced, and WXPayEntryActivity reads it when a result arrives.
 */
package com.netease.citydate.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Holds the one WeChat API object of the process and the pending pay callback.
 */
public class WXManager {
    public static final String APP_ID = "YOUR_WX_APP_ID";
    private static WXManager instance;
    private IWXAPI api;
    private WXPayCallback payCallback;

    public static synchronized WXManager getInstance() {
        if (instance == null) {
            instance = new WXManager();
        }
        return instance;
    }

    public IWXAPI getApi(Context context) {
        if (api == null) {
            // Later calls return the same object, whatever context they pass.
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, false);
        }
        return api;
    }

    public void registerApp(Context context) {
        getApi(context).registerApp(APP_ID);
    }

    public void unregisterApp() {
        // Does nothing if the API was never created.
        if (api != null) {
            api.unregisterApp();
        }
    }

    public void setPayCallback(WXPayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public WXPayCallback getPayCallback() {
        return payCallback;
    }
}
