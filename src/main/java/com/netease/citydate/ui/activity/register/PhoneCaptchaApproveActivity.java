/*
 * Verifies a phone number by SMS code and, once the server accepts the code, completes a login
 * left pending in LoginManager.pendingCredentials. It reuses the captcha screen it extends,
 * replacing the request methods with GET calls to the register send-code and validate URLs.
 * Responses come back through onSuccess or onError keyed by BizType. Send-code results drive the
 * countdown and toasts, while validate results shake the code box or finish the login. The
 * inherited phoneNumber is split once in onCreate into the area code and number used by every
 * request.
 */
package com.netease.citydate.ui.activity.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.citydate.R;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.GsonUtil;
import com.netease.citydate.util.KeyboardUtil;

/**
 * 验证登录
 */
public class PhoneCaptchaApproveActivity extends PhoneCaptchaLoginActivity {

    /**
     * Null when phoneNumber has no '-', in which case requests send "86".
     */
    String areaCode;
    String mobileNumber;

    public static void start2(Context context, Bundle args) {
        Intent i = new Intent(context, PhoneCaptchaApproveActivity.class);
        i.putExtra("bundle", args);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without pending credentials there is nothing to complete after validation, so the screen
        // is closed.
        if (LoginManager.pendingCredentials == null) {
            finish();
        }

        // Splits at the first '-': "852-12345678" gives areaCode "852" and mobileNumber
        // "12345678", while "12345678" leaves areaCode null.
        int pos = phoneNumber.indexOf("-");
        if (pos == -1) {
            areaCode = null;
            mobileNumber = phoneNumber;
        } else {
            areaCode = phoneNumber.substring(0, pos);
            mobileNumber = phoneNumber.substring(pos + 1);
        }
    }

    @Override
    protected void initViews() {
        // Keeps the parent's views, then hides the right title button and relabels the complete
        // button as a confirmation.
        super.initViews();

        // 隐藏右侧按钮
        getRightButton().setVisibility(View.INVISIBLE);

        completeButton.setText(R.string.confirm);
    }

    @Override
    protected void requestSmsCode() {
        progressHelper.setLoadingCancelable(true, false);

        NetRequestBean request = new NetRequestBean();
        request.setUrl(ApiUrls.registerSendCodeUrl);
        request.setBizType(BizType.APPREGISTERSENDCODE);
        request.setRequestHttpType(HttpMethod2.Get);
        // The area code defaults to "86" when none was given. The reply is routed back by
        // BizType.APPREGISTERSENDCODE.
        request.addParameter("areaCode", areaCode == null ? "86" : areaCode);
        request.addParameter("mobile", mobileNumber);
        NetConnector connectorTask = new NetConnector(this, apiCallbackHandler, request);
        connectorTask.execute();
    }

    @Override
    protected void verifySmsCode(String codeText) {
        progressHelper.setLoadingCancelable(true, false);

        NetRequestBean request = new NetRequestBean();
        request.setUrl(ApiUrls.registerValidateMobileUrl);
        request.setBizType(BizType.APPREGISTERVALIDATE);
        request.setRequestHttpType(HttpMethod2.Get);
        request.addParameter("areaCode", areaCode == null ? "86" : areaCode);
        request.addParameter("code", codeText);
        // Here the number goes in the parameter nm, unlike the mobile parameter in
        // requestSmsCode().
        request.addParameter("nm", mobileNumber);
        NetConnector connectorTask = new NetConnector(this, apiCallbackHandler, request);
        connectorTask.execute();
    }

    @Override
    public void onSuccess(BizType bizType, Bundle bundle) {
        if (bizType == BizType.APPREGISTERVALIDATE) {
            onValidateResponse(bundle);
        } else if (bizType == BizType.APPREGISTERSENDCODE) {
            onSendCodeResponse(bundle);
        }
    }

    @Override
    public void onError(BizType bizType, Bundle bundle) {
        // Both branches only end the loading state, since resumeCountDown() and login() in this
        // class do nothing else.
        if (bizType == BizType.APPREGISTERVALIDATE) {
            resumeCountDown();
        } else if (bizType == BizType.APPREGISTERSENDCODE) {
            login();
        }
    }

    public void resumeCountDown() {
        progressHelper.setLoading(false);
    }

    public void login() {
        progressHelper.setLoading(false);
    }

    /**
     * A null parse result or a non-numeric value only ends the loading state. Code 0 confirms the
     * send, opens the keyboard on the code box and calls startCountDown(60). Any other code shows
     * the server message, or a generic error when that message is empty.
     */
    public void onSendCodeResponse(Bundle bundle) {
        NetResponseBean netResponseBean = (NetResponseBean) bundle.getSerializable("netResponseBean");
        String jsonString = netResponseBean.getResponseString();

        ApiResult apiResult = GsonUtil.fromJson(jsonString, ApiResult.class);
        if (apiResult == null) {
            login();
            return;
        }

        String resCodeString = apiResult.getValue();
        int resCode;
        try {
            resCode = Integer.parseInt(resCodeString);
        } catch (NumberFormatException e) {
            login();
            return;
        }

        progressHelper.setLoading(false);
        if (resCode != 0) {
            String toastMsg = apiResult.getResMsg();
            if (TextUtils.isEmpty(toastMsg)) {
                Global.showToastByResId(R.string.common_error);
            } else {
                Global.showToast(toastMsg);
            }
        } else {
            Global.showToast(Global.getResources().getString(R.string.verification_get_succeeded));
            KeyboardUtil.showKeyboard(codeInput);
            startCountDown(60);
        }
    }

    public void onValidateResponse(Bundle bundle) {
        NetResponseBean netResponseBean = (NetResponseBean) bundle.getSerializable("netResponseBean");
        String jsonString = netResponseBean.getResponseString();

        ApiResult apiResult = GsonUtil.fromJson(jsonString, ApiResult.class);
        if (apiResult == null) {
            resumeCountDown();
            return;
        }

        String resCodeString = apiResult.getValue();
        int resCode;
        try {
            resCode = Integer.parseInt(resCodeString);
        } catch (NumberFormatException e) {
            resumeCountDown();
            return;
        }

        progressHelper.setLoading(false);
        // -5 and -3 shake the code box and then fall through to the message toast below.
        if (resCode == -5 || resCode == -3) {
            shakeCodeInput();
        } else if (resCode == 0) {
            // Code 0 creates the login helper once with the pending login name and password, hands
            // it the pending account, and returns before any toast.
            if (smsLoginHelper == null) {
                smsLoginHelper = new LoginManager(this, apiCallbackHandler);
                smsLoginHelper.setCredentials(LoginManager.pendingCredentials.loginName,
                        LoginManager.pendingCredentials.password);
            }
            smsLoginHelper.handleLoginResult(LoginManager.pendingCredentials.account, false);
            return;
        }
        String toastMsg = apiResult.getResMsg();
        if (TextUtils.isEmpty(toastMsg)) {
            Global.showToastByResId(R.string.common_error);
        } else {
            Global.showToast(toastMsg);
        }
    }
}
