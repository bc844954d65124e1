/*
 * Collects a mobile number for registration and asks the server to send a verification code to it.
 * initViews wires up the number field, its clear button and the submit button. On submit, the code
 * either reuses a send made to the same number within the last 60 seconds, or validates the number
 * with checkMobileInput and posts a MOBILESENDCODE request through NetConnector. The reply arrives
 * in onSuccess: value 0 opens RegisterMobileValidateCode through goToValidateCode, and any other
 * value opens showResultDialog. lastSentMobile and lastSentTime are shared by the submit handler
 * and onSuccess and together form the resend cooldown.
 */
package com.netease.citydate.ui.activity.register.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.ui.activity.BaseActivity;
import com.netease.citydate.ui.activity.login.Login;
import com.netease.citydate.util.TextFilter;
import com.netease.citydate.util.PhoneValidator;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.Global;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机注册：手机号码
 */
public class RegisterMobile extends BaseActivity {

    /**
     * 手机号码录入
     */
    private EditText mobileEdit;
    /**
     * 清除手机号码录入框内容
     */
    private ImageView clearMobileBtn;
    /**
     * 提交按钮
     */
    private Button submitBtn;

    /**
     * 最近一次发送验证码的手机号
     */
    private String lastSentMobile;
    /**
     * 最近一次发送验证码的时间
     */
    private Date lastSentTime;

    /**
     * the entered mobile number
     */
    private String mobile;

    /**
     * 键盘控制类
     */
    private InputMethodManager inputMethodManager;

    /**
     * 显示结果
     *
     * @param result 结果值
     */
    private void showResultDialog(final int result) {
        // Maps the server's negative result code to a message, and any code not listed falls back
        // to the generic failure text. Only case -2 (number already registered) sets btnLabel, so
        // only that case gets a second button.
        String msg;
        String btnLabel = "";
        String rightBtnLabel = "确定";
        switch (result) {
            case -2:
                msg = "手机号已注册，您可以直接用该号码登录，如忘记密码，请在登录界面找回密码。";
                btnLabel = "去登录";
                rightBtnLabel = "重新注册";
                break;
            case -4:
                msg = "不合法的电话号码";
                break;
            case -3:
                msg = "没有这个用户";
                break;
            case -5:
                msg = "发送验证码失败";
                break;
            case -6:
                msg = "验证码1分钟内不能重新发送";
                break;
            case -7:
                msg = "一天只能给一个手机发送5次";
                break;
            default:
                msg = "失败";
                break;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setMessage(msg);
        // An empty btnLabel means no positive button. For -2 that button opens Login and calls
        // finish, so going back does not return to this screen.
        if (!StringUtil.isEmptyString(btnLabel)) {
            alertDialogBuilder.setPositiveButton(btnLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(RegisterMobile.this, Login.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
        // This button is added for every code. For -2 it is labelled for registering again and
        // empties the number field; for other codes it only closes the dialog.
        alertDialogBuilder.setNegativeButton(rightBtnLabel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        if (result == -2) {
                            mobileEdit.setText("");
                        }
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        showTitle(getString(R.string.register_type_mobile));

        mobileEdit = (EditText) findViewById(R.id.registerMobileEt);
        mobileEdit.addTextChangedListener(new TextWatcher() {
            // Guards against re-entry: setText inside afterTextChanged fires this watcher again,
            // and the flag makes that nested call return at once.
            private boolean updating = false;

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {
                // The clear button shows only while the field holds text, so clicking it always
                // has something to empty.
                if (StringUtil.isEmptyString(s.toString())) {
                    clearMobileBtn.setVisibility(View.GONE);
                } else {
                    clearMobileBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (updating) {
                    return;
                }
                final String hanzi = s.toString();
                if (!TextFilter.needsFilter(hanzi)) {
                    return;
                }

                // The cursor moves left by the number of characters the filter removed. Example: a
                // 5-character text with the cursor at 5 that filters down to 4 characters gets the
                // cursor at 5 - (5 - 4) = 4. A negative selection start means no cursor, so the
                // cursor goes to 0.
                final int selectionStart = mobileEdit.getSelectionStart();
                final int length = hanzi.length();
                final String filterStr = TextFilter.filter(hanzi);
                final int fLength = filterStr.length();
                updating = true;
                mobileEdit.setText(filterStr);

                if (selectionStart < 0) {
                    mobileEdit.setSelection(0);
                } else {
                    mobileEdit.setSelection(selectionStart
                            - (length - fLength));
                }
                updating = false;
            }
        });

        clearMobileBtn = (ImageView) findViewById(R.id.delBtn);
        clearMobileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mobileEdit.setText("");
            }
        });

        submitBtn = (Button) findViewById(R.id.registerMobileBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {// 提交手机号码
                // Cooldown: if the field holds the same number as the last send (compared ignoring
                // case) and at most 60000 ms have passed, no request is sent and the code entry
                // screen opens directly. Example: a resubmit 30 s after a send gives 30000 <=
                // 60000, so it is skipped.
                if (!StringUtil.isEmptyString(lastSentMobile) && lastSentTime != null
                        && lastSentMobile.equalsIgnoreCase(mobileEdit.getText().toString())) {
                    long sendInterval = new Date().getTime() - lastSentTime.getTime();
                    if (sendInterval <= 60 * 1000) {
                        Global.showToast(R.string.validate_code_has_send_please_wait);
                        goToValidateCode();
                        return;
                    }
                }

                if (checkMobileInput()) {// 检查手机号码有效性
                    NetRequestBean request = new NetRequestBean();
                    request.setUrl(ApiUrls.mobileSendCodeUrl);
                    request.setBizType(BizType.MOBILESENDCODE);
                    request.addParameter("mobile", mobile);
                    (new NetConnector(RegisterMobile.this, apiCallbackHandler, request)).execute();
                    // The send is recorded as soon as the request starts, before any reply, so a
                    // second tap within 60 s reuses it. onSuccess clears both fields if the server
                    // reports a failure.
                    lastSentMobile = mobile;
                    lastSentTime = new Date();
                }
            }
        });
        // When Global reports a screen width below 720, the l and r views get margin_space_42 as
        // their background.
        if (Global.getScreenWidth() < 720) {
            ImageView view_l = ((ImageView) findViewById(R.id.l));
            view_l.setBackgroundResource(R.drawable.margin_space_42);
            ImageView view_r = ((ImageView) findViewById(R.id.r));
            view_r.setBackgroundResource(R.drawable.margin_space_42);
        }

    }

    /**
     * 跳转到输入验证码界面
     */
    private void goToValidateCode() {
        // Hides the keyboard first, then passes the number currently in the field as the mobile
        // extra.
        inputMethodManager.hideSoftInputFromWindow(mobileEdit.getWindowToken(), 0);
        Intent intent = new Intent();
        intent.setClass(this, RegisterMobileValidateCode.class);
        intent.putExtra("mobile", mobileEdit.getText().toString());
        startActivity(intent);
    }

    /**
     * 检查输入的手机号码有效性
     *
     * @return 有效、无效
     */
    private boolean checkMobileInput() {
        // As a side effect, stores the field text in mobile, which the submit handler and
        // onSuccess then read. An empty number is reported before a bad format, each with its own
        // toast.
        mobile = mobileEdit.getText().toString();
        if (StringUtil.isEmptyString(mobile)) {
            Global.showToast(R.string.mobile_no_empty);
            return false;
        } else if (!PhoneValidator.isValidMobile(mobile)) {
            Global.showToast(R.string.mobile_error);
            return false;
        }
        return true;
    }

    @Override
    public void onSuccess(final BizType requestType, Bundle b) {
        // The response arrives serialized under the netResponseBean key.
        NetResponseBean response = (NetResponseBean) b.getSerializable("netResponseBean");
        if (requestType == BizType.MOBILESENDCODE) {
            ApiResult apiResult = new Gson().fromJson(response.getResponseString(),
                    ApiResult.class);
            // The value must be a numeric string, because Integer.valueOf throws otherwise. It is
            // parsed before the key is checked, and replies whose key is not mobisendcode are
            // ignored.
            int result = Integer.valueOf(apiResult.getValue());
            if ("mobisendcode".equalsIgnoreCase(apiResult
                    .getKey())) {
                if (result == 0) {
                    // Restarts the cooldown from the time of the successful reply.
                    lastSentMobile = mobile;
                    lastSentTime = new Date();
                    // 跳转到输入验证码页面
                    goToValidateCode();
                } else {
                    // Clearing both fields lifts the cooldown, so the user can retry at once after
                    // a failure.
                    lastSentMobile = null;
                    lastSentTime = null;
                    showResultDialog(result);
                }
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_mobile);
        initViews();
        // Assigned after initViews; the listeners only use it later, through goToValidateCode.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A one-shot Timer: after 1000 ms it toggles the soft keyboard and cancels itself, which
        // ends the timer's thread. The task runs on the Timer thread, not the UI thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 1000);

    }
}
