/*
 * WeChat delivers its result by starting this activity; handleIntent parses the intent and calls
 * onReq or onResp. Login responses are forwarded to WeixinLogin, and the activity finishes after
 * any response. WXPayEntryActivity inherits the intent handling and only replaces onResp.
 */
package com.netease.citydate.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.citydate.login.WeixinLogin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat opens this screen with the login authorisation; it goes to the pending WeixinLogin.
 * WXPayEntryActivity answers the pay result the same way.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXManager.getInstance().getApi(this).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent in step with the result being handled when the
        // activity is reused.
        setIntent(intent);
        WXManager.getInstance().getApi(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only login authorisation responses are forwarded; any other response is dropped, but
        // still finishes the activity.
        if (resp instanceof SendAuth.Resp) {
            WeixinLogin.onAuthResp((SendAuth.Resp) resp);
        }
        finish();
    }
}
