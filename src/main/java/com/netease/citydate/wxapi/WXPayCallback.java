package com.netease.citydate.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Receives the WeChat pay result that WXPayEntryActivity hands on.
 */
public interface WXPayCallback {
    void onWxPayResult(BaseResp resp);
}
