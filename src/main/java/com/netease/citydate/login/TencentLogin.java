/*
 * Drives QQ sign-in and turns its result into an app login. The constructor creates the SDK
 * instance and adds a result listener to the host activity. startQqLogin launches the SDK login,
 * whose result arrives through that listener at TencentLoginListener. On completion, the access
 * token is AES-encrypted with a key from preferences, hex-encoded and sent as a token-exchange
 * request through NetConnector. The response returns to this object as a TaskCallback and ends
 * with saving the login and calling autoLogin, or with an error.
 */
package com.netease.citydate.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.netease.citydate.R;
import com.netease.citydate.activityresult.ActivityResultDispatcher;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ProtocolType;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.ui.activity.BaseActivity;
import com.netease.citydate.ui.activity.register.util.AccountUtils;
import com.netease.citydate.ui.util.task.TaskCallback;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.crypto.AesCodec;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Map;

import org.json.JSONObject;

public class TencentLogin implements TaskCallback {
    private BaseActivity activity;
    private TaskHandler handler;
    private LoginManager loginCallback;

    /**
     * Must be paired with release, because the listener added here stays on the activity's result
     * helper until it is removed.
     */
    public TencentLogin(BaseActivity activity, LoginManager loginCallback) {
        this.activity = activity;
        this.loginCallback = loginCallback;
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        this.activity.getActivityResultHelper().addListener(
                activityResultListener);
    }

    private Tencent tencent;
    // -------在Activity中重写onActivityResult方法-------start
    ActivityResultDispatcher.ActivityResultListener activityResultListener = new ActivityResultDispatcher.NoOpActivityResultListener() {

        @Override
        public void onActivityResult(Activity activity, int requestCode,
                                     int resultCode, Intent data) {
            Log.d("TencentLoginUtil", "-->onActivityResult " + requestCode
                    + " resultCode=" + resultCode);
            // 11101: QQ 登录, 10102: QQ appbar
            if (requestCode == 11101
                    || requestCode == 10102) {
                // Only the two SDK request codes are forwarded to the SDK; every code still
                // reaches the base listener below.
                Tencent.onActivityResultData(requestCode, resultCode, data,
                        qqListener);
            }
            super.onActivityResult(activity, requestCode, resultCode, data);
        }

    };
    // -------在Activity中重写onActivityResult方法-------end

    // -------用户登录和验证-------start
    IUiListener qqListener = new TencentLoginListener();

    /**
     * The handler is created lazily and reused, so every exchange request reports to the same
     * TaskHandler bound to this object.
     */
    private Handler getHandler() {
        if (handler == null)
            handler = new TaskHandler(this);
        return handler;
    }

    private boolean loginInProgress = false;

    /**
     * A repeated call only clears the callback again, since activity is already null. onSuccess
     * calls this once the token exchange finishes, whichever branch it takes.
     */
    public void release() {
        if (activity != null) {
            this.activity.getActivityResultHelper().removeListener(
                    activityResultListener);
            this.activity = null;
        }
        this.loginCallback = null;

    }

    /**
     * 登录返回的监听器
     */
    private class TencentLoginListener implements IUiListener {

        @Override
        public void onCancel() {
            Log.d("TencentLoginUtil", "login onCancel");
        }

        @Override
        public void onComplete(Object response) {
            Log.d("TencentLoginUtil", "login onComplete");
            // The SDK response is cast to JSONObject; a null one ends in requestMobileToken with a
            // failure toast.
            requestMobileToken((JSONObject) response);
        }

        @Override
        public void onError(UiError e) {
            Log.d("TencentLoginUtil", "login onError");
        }

    }

    protected void requestMobileToken(JSONObject jsonObj) {
        if (jsonObj == null) {
            Global.showToast("登录失败");
            return;
        }
        String accessToken = jsonObj.optString("access_token");
        if (TextUtils.isEmpty(accessToken)) {
            Global.showToast("登录失败");
            return;
        }
        NetRequestBean request = new NetRequestBean();
        request.setUrl("https://reg.example/outerLogin/oauth2/exchageMobLoginToken.do");
        request.setBizType(BizType.URS_exchageMobLoginToken);
        request.setRequestProtocalType(ProtocolType.https);
        request.setRequestHttpType(HttpMethod2.Get);
        // KEY is read as hex and decoded to raw AES key bytes, while ID is sent unencrypted
        // alongside the ciphertext.
        String ID = PreferenceData.getRawString("URS_ID");
        String KEY = PreferenceData.getRawString("URS_KEY");
        // 请求参数明文
        StringBuilder plainTextBuilder = new StringBuilder();
        // The whole query string, target plus access_token, is encrypted as one value, not each
        // parameter separately.
        plainTextBuilder.append("target=29");
        plainTextBuilder.append("&access_token=").append(accessToken);
        String requestParam;
        // Any exception while decoding the key or encrypting aborts with a toast, and no request
        // is sent.
        try {

            requestParam = AesCodec
                    .toHex(AesCodec.encryptAes(
                            AesCodec.fromHex(KEY),
                            plainTextBuilder.toString().getBytes("utf-8")));

        } catch (Exception e) {
            Global.showToast("帐户密码加密错误");
            return;
        }

        request.addParameter("id", ID);
        request.addParameter("params", requestParam);
        // Passing the activity shows a progress dialog, and results return through this object's
        // TaskHandler.
        NetConnector netConnector = new NetConnector(activity, getHandler(),
                request);
        netConnector.execute();
    }

    @Override
    public void onResult(ReturnType returnType, BizType bizType, Bundle data) {
        loginCallback.onResult(returnType,bizType,data);
    }

    @Override
    public void onSuccess(BizType bizType, Bundle data) {
        NetResponseBean response = (NetResponseBean) data
                .getSerializable("netResponseBean");
        // Only the token-exchange type is handled here; success for any other type does nothing.
        if (bizType == BizType.URS_exchageMobLoginToken) {
            // 这里保存用户名和token
            String responseString = response.getResponseString();
            Map<String, String> params = loginCallback.parseLoginResult(responseString);
            // Exactly two entries are required; null or any other size counts as failed
            // authorisation. With two entries, an empty uid or token skips saving, but autoLogin
            // is still called with the uid.
            if (params != null && params.size() == 2) {
                String uid = params.get("username");
                String token = params.get("token");
                if (!StringUtil.isEmptyString(uid)&&!StringUtil.isEmptyString(token))
                    AccountUtils.saveLoginResult(uid, token, 0);
                loginCallback.autoLogin(uid, "1");
            } else {
                Global.showToast("授权失败，请重新授权");
                loginCallback.onError(bizType,data);
            }
            release();
        }
    }

    @Override
    public void onError(BizType bizType, Bundle data) {
        loginCallback.onError(bizType,data);
    }

    @Override
    public void onCancel(BizType bizType, Bundle data) {
        loginCallback.onCancel(bizType,data);
    }

    public void startQqLogin() {
        if (tencent != null) {
            // If the QQ app is not installed, only a toast is shown and no login starts.
            if (tencent.isQQInstalled(activity)) {
                tencent.login(activity, "get_simple_userinfo", qqListener);
            } else {
                Toast.makeText(activity, R.string.install_qq_first, Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(activity, R.string.qq_invoke_fail, Toast.LENGTH_SHORT).show();
        }

    }

}
