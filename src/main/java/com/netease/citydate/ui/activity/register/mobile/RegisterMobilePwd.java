/*
 * Lets the user set and confirm a password after registering a mobile number, then logs in
 * automatically. Both password fields use the same text-filtering watcher and clear-button
 * pattern. The title bar's right button runs checkPasswordInput and, if that passes, posts a
 * MOBILEPWD request with both passwords Base64-encoded. onSuccess sends the MOBILEPWD reply to
 * handleSetPwdResponse, which on value 0 starts LoginManager.autoLogin with the mobile taken from
 * the launching intent. That login's APPLOGINUSR reply returns through the same apiCallbackHandler
 * into onSuccess and is passed to loginLegacy.
 */
package com.netease.citydate.ui.activity.register.mobile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.ui.activity.BaseActivity;
import com.netease.citydate.util.TextFilter;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.Global;
import com.netease.citydate.crypto.Base64Encoder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机注册：设置密码
 */
public class RegisterMobilePwd extends BaseActivity {

    /**
     * 密码
     */
    private EditText pwdEdit;
    /**
     * 清除密码
     */
    private ImageView clearPwdBtn;
    /**
     * 确认密码
     */
    private EditText confirmEdit;
    /**
     * 清除确认密码
     */
    private ImageView clearConfirmBtn;

    /**
     * password
     */
    private String password;
    /**
     * confirmed password
     */
    private String confirmPassword;
    /**
     * entered mobile
     */
    private String mobile;

    /**
     * LoginManager Keeper
     */
    private LoginManager autoLoginTask;

    /**
     * 键盘类
     */
    private InputMethodManager inputMethodManager;

    /**
     * Parses the reply into ApiResult. The value must be numeric, because Integer.valueOf throws
     * otherwise, and replies whose key is not mobisetpwd are ignored.
     */
    private void handleSetPwdResponse(String responseString) {
        ApiResult apiResult = new Gson().fromJson(responseString,
                ApiResult.class);
        int response = Integer.valueOf(apiResult.getValue());
        if ("mobisetpwd".equalsIgnoreCase(apiResult.getKey())) {
            if (response == 0) { // 设置密码成功
                // password here is the value captured by the last checkPasswordInput call, which
                // is the password that was sent. The LoginManager reports back through
                // apiCallbackHandler, so its reply reaches onSuccess.
                inputMethodManager.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
                autoLoginTask = new LoginManager(RegisterMobilePwd.this, apiCallbackHandler);
                autoLoginTask.autoLogin(mobile, password);
            } else {
                // Each negative code maps to a toast message; any code not listed shows the
                // generic failure text.
                String toastInfo;
                switch (response) {
                    case -8: {
                        toastInfo = "没有成功验证手机";
                        break;
                    }
                    case -7: {
                        toastInfo = "两次密码不匹配";
                        break;
                    }
                    case -6: {
                        toastInfo = "密码包含全角字符";
                        break;
                    }
                    case -5: {
                        toastInfo = "密码长度不符合要求";
                        break;
                    }
                    case -4: {
                        toastInfo = "注册urs失败";
                        break;
                    }
                    case -3: {
                        toastInfo = "没有这个用户";
                        break;
                    }
                    case -2: {
                        toastInfo = "号码使用过";
                        break;
                    }
                    default: {
                        toastInfo = "失败";
                        break;
                    }
                }
                Global.showToast(toastInfo);
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setTitleWithRightButton(getString(R.string.set_mobile_pwd), getString(R.string.done));

        pwdEdit = (EditText) findViewById(R.id.validatePwdEt);
        pwdEdit.addTextChangedListener(new TextWatcher() {
            // Guards against re-entry: setText inside afterTextChanged fires this watcher again,
            // and the flag makes that nested call return at once.
            private boolean updating = false;

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // The clear button shows only while the password field holds text.
                if (StringUtil.isEmptyString(s.toString())) {
                    clearPwdBtn.setVisibility(View.GONE);
                } else {
                    clearPwdBtn.setVisibility(View.VISIBLE);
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

                // The cursor moves left by the number of characters removed. Example: an
                // 8-character text with the cursor at 3 that filters down to 6 characters gets the
                // cursor at 3 - (8 - 6) = 1. A negative selection start sends the cursor to 0.
                final int selectionStart = pwdEdit.getSelectionStart();
                final int length = hanzi.length();
                final String filterStr = TextFilter.filter(hanzi);
                final int fLength = filterStr.length();
                updating = true;
                pwdEdit.setText(filterStr);

                if (selectionStart < 0) {
                    pwdEdit.setSelection(0);
                } else {
                    pwdEdit.setSelection(selectionStart - (length - fLength));
                }
                updating = false;
            }
        });

        clearPwdBtn = (ImageView) findViewById(R.id.del1Btn);
        clearPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                pwdEdit.setText("");
            }
        });

        // Repeats the password field's watcher with its own updating flag and its own clear
        // button.
        confirmEdit = (EditText) findViewById(R.id.validatePwdConfirmEt);
        confirmEdit.addTextChangedListener(new TextWatcher() {
            private boolean updating = false;

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if (StringUtil.isEmptyString(s.toString())) {
                    clearConfirmBtn.setVisibility(View.GONE);
                } else {
                    clearConfirmBtn.setVisibility(View.VISIBLE);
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

                // Same cursor rule as the password field: the cursor shifts left by the count of
                // removed characters, or goes to 0 when there is no selection.
                final int selectionStart = confirmEdit.getSelectionStart();
                final int length = hanzi.length();
                final String filterStr = TextFilter.filter(hanzi);
                final int fLength = filterStr.length();
                updating = true;
                confirmEdit.setText(filterStr);

                if (selectionStart < 0) {
                    confirmEdit.setSelection(0);
                } else {
                    confirmEdit.setSelection(selectionStart - (length - fLength));
                }
                updating = false;
            }
        });

        clearConfirmBtn = (ImageView) findViewById(R.id.del2Btn);
        clearConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                confirmEdit.setText("");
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
     * 检查输入是否合法
     *
     * @return 是否合法
     */
    private boolean checkPasswordInput() {
        // Checks run in order and only the first failure is toasted: empty password, length
        // outside 6 to 16, empty confirmation, then mismatch. Example: a 5-character password
        // fails the length check even when the confirmation is empty. Both texts stay in fields
        // for the request and for auto-login.
        password = pwdEdit.getText().toString();
        confirmPassword = confirmEdit.getText().toString();
        int messageId;
        if (StringUtil.isEmptyString(password)) {
            messageId = R.string.no_password;
        } else if ((password.length() < 6) || (password.length() > 16)) {
            messageId = R.string.error_password_format;
        } else if (StringUtil.isEmptyString(confirmPassword)) {
            messageId = R.string.no_password_confirm;
        } else if (!password.equals(confirmPassword)) {
            messageId = R.string.not_same_password_confirm;
        } else {    // 密码合法
            return true;
        }
        Global.showToast(messageId);
        return false;
    }

    @Override
    public void onSuccess(final BizType requestType, Bundle bundle) {
        // The response arrives serialized under the netResponseBean key.
        NetResponseBean response = (NetResponseBean) bundle.getSerializable("netResponseBean");
        if (requestType == BizType.MOBILEPWD) {
            String responseString = response.getResponseString();
            handleSetPwdResponse(responseString);
        } else if (requestType == BizType.APPLOGINUSR) {
            String responseString = response.getResponseString();
            // autoLoginTask is only assigned in the success branch of handleSetPwdResponse, so
            // this branch relies on that having run first.
            autoLoginTask.loginLegacy(mobile, password, responseString);
        }
    }

    @Override
    protected void onRightButtonClick() {
        // Nothing is sent unless every local check passes, so the server only sees passwords 6 to
        // 16 characters long that match.
        if (checkPasswordInput()) {
            NetRequestBean request = new NetRequestBean();
            request.setUrl(ApiUrls.mobileSetPwdUrl);
            request.setBizType(BizType.MOBILEPWD);
            // Each password is sent as the Base64 form of its bytes in the platform default
            // charset. The mobile number is not among the parameters.
            request.addParameter("pwd", Base64Encoder.encodeToString(password.getBytes()));
            request.addParameter("cpwd", Base64Encoder.encodeToString(confirmPassword.getBytes()));
            (new NetConnector(this, apiCallbackHandler, request)).execute();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_mobile_pwd);
        initViews();
        // mobile comes from the intent extra named mobile and is used only for auto-login.
        mobile = getIntent().getStringExtra("mobile");
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //延迟弹出软键盘
        final Timer timer = new Timer();
        // A one-shot Timer: after 1000 ms it toggles the soft keyboard on the Timer thread and
        // cancels itself, which ends the timer's thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 1000);
    }
}
