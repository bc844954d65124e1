/*
 * Starts a WeChat authorization and turns the code it returns into a login on this app.
 * startWeixinLogin parks the instance in the static pending field, then sends a SendAuth request.
 * The static onAuthResp later takes that instance back and passes a good code to
 * requestMobileToken, which encrypts it and sends it through NetConnector. The reply comes back
 * through the TaskHandler to the TaskCallback methods, which save the username and token and call
 * autoLogin, or pass errors, cancels and results on to the LoginManager.
 */
package com.netease.citydate.login;

import android.os.Bundle;
import android.os.Handler;

import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.crypto.AesCodec;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ProtocolType;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.ui.activity.BaseActivity;
import com.netease.citydate.ui.activity.register.util.AccountUtils;
import com.netease.citydate.ui.util.task.TaskCallback;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.wxapi.WXManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.Map;

/**
 * Bridges WeChat login to LoginManager, as TencentLogin does for QQ. The code that WeChat hands to
 * WXEntryActivity is exchanged at URS for an account and token, then autoLogin runs.
 */
public class WeixinLogin implements TaskCallback {
    /**
     * Only one login can be waiting at a time: a second startWeixinLogin replaces the first before
     * any reply arrives.
     */
    private static WeixinLogin pending;
    private BaseActivity activity;
    private TaskHandler handler;
    private LoginManager loginCallback;

    public WeixinLogin(BaseActivity activity, LoginManager loginCallback) {
        this.activity = activity;
        this.loginCallback = loginCallback;
    }

    public void startWeixinLogin() {
        IWXAPI api = WXManager.getInstance().getApi(activity);
        // Without the WeChat app, only a toast is shown and pending is left as it was.
        if (!api.isWXAppInstalled()) {
            Global.showToast("抱歉，您尚未安装微信。");
            return;
        }
        WXManager.getInstance().registerApp(activity);
        // Set before sendReq so that onAuthResp can find this instance when WeChat answers.
        pending = this;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "citydate";
        api.sendReq(req);
    }

    public static void onAuthResp(SendAuth.Resp resp) {
        WeixinLogin login = pending;
        // Cleared before any check, so a repeated or late response finds null and is ignored.
        pending = null;
        if (login == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && !StringUtil.isEmptyString(resp.code)) {
            login.requestMobileToken(resp.code);
        } else if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
            Global.showToast("授权失败，请重新授权");
        }
    }

    /**
     * Created on first use and then reused, so every request from this object reports back to the
     * same callback.
     */
    private Handler getHandler() {
        if (handler == null)
            handler = new TaskHandler(this);
        return handler;
    }

    protected void requestMobileToken(String code) {
        NetRequestBean request = new NetRequestBean();
        request.setUrl("https://reg.example/outerLogin/oauth2/exchageMobLoginToken.do");
        request.setBizType(BizType.Weixin_CodeToAccessToken);
        request.setRequestHttpType(HttpMethod2.Get);
        request.setRequestProtocalType(ProtocolType.https);
        String requestParam;
        try {
            // The text "target=weixin&code=<code>" is UTF-8 encoded, AES-encrypted with the key
            // stored as hex under URS_KEY, and sent as hex in the params parameter.
            requestParam = AesCodec.toHex(AesCodec.encryptAes(
                    AesCodec.fromHex(PreferenceData.getRawString("URS_KEY")),
                    ("target=weixin&code=" + code).getBytes("utf-8")));
        } catch (Exception e) {
            // Any exception while encrypting stops here with a toast, and no request is sent.
            Global.showToast("帐户密码加密错误");
            return;
        }
        request.addParameter("id", PreferenceData.getRawString("URS_ID"));
        request.addParameter("params", requestParam);
        new NetConnector(activity, getHandler(), request).execute();
    }

    @Override
    public void onSuccess(BizType bizType, Bundle data) {
        NetResponseBean response = (NetResponseBean) data.getSerializable("netResponseBean");
        Map<String, String> params = LoginManager.parseLoginResult(response.getResponseString());
        // Success means exactly two parsed entries; any other count shows the toast and reports
        // onError.
        if (params.size() == 2) {
            String uid = params.get("username");
            String token = params.get("token");
            // The credentials are saved only when both are non-empty, yet autoLogin runs in every
            // two-entry case.
            if (!StringUtil.isEmptyString(uid) && !StringUtil.isEmptyString(token))
                AccountUtils.saveLoginResult(uid, token, 0);
            loginCallback.autoLogin(uid, "1");
        } else {
            Global.showToast("授权失败，请重新授权");
            loginCallback.onError(bizType, data);
        }
    }

    @Override
    public void onError(BizType bizType, Bundle data) {
        // This and the two callbacks below pass network errors, cancels and raw results unchanged
        // to the LoginManager.
        loginCallback.onError(bizType, data);
    }

    @Override
    public void onCancel(BizType bizType, Bundle data) {
        loginCallback.onCancel(bizType, data);
    }

    @Override
    public void onResult(ReturnType returnType, BizType bizType, Bundle data) {
        loginCallback.onResult(returnType, bizType, data);
    }
}
