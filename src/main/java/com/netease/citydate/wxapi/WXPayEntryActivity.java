package com.netease.citydate.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat opens this screen with the pay result; it goes to the pending WXPayCallback.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        WXPayCallback callback = WXManager.getInstance().getPayCallback();
        if (callback != null) {
            callback.onWxPayResult(resp);
        }
        finish();
    }
}
