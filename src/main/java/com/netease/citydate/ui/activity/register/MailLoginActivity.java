/*
 * Signs a user in with a mail account and password through the URSdk login flow, then completes
 * the app-side login through LoginManager. When started with a phone number, the mail field is
 * hidden and filled from that number. Otherwise the field offers mail-suffix suggestions and
 * filters typed characters. Pressing the button runs login(), whose result reaches the static
 * LoginCallback. A LOGIN success calls continueLogin(), which stores the SDK token and asks
 * LoginManager to auto-login, and that request's response returns to onSuccess(BizType, Bundle).
 * The button is enabled only while both fields hold acceptable input; the click handler disables
 * it and the callback turns it back on.
 */
package com.netease.citydate.ui.activity.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.login.BizType;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.ui.activity.BaseActivity;
import com.netease.citydate.ui.activity.register.util.AccountUtils;
import com.netease.citydate.ui.adapter.EmailSuffixAdapter;
import com.netease.citydate.ui.activity.web.FunctionalWebPage;
import com.netease.citydate.ui.util.LoadingDialogHelper;
import com.netease.citydate.ui.util.SelectorUtil;
import com.netease.citydate.ui.view.widget.CleanableEditText;
import com.netease.citydate.ui.view.widget.CleanablePwdText;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.KeyboardUtil;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.TextFilter;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.util.Trace;

import java.lang.ref.WeakReference;

public class MailLoginActivity extends BaseActivity
        implements View.OnClickListener {

    private CleanableEditText mailInput;
    private EditText mailEditText;
    private CleanablePwdText passwordInput;
    private EditText passwordEdit;
    private TextView loginButton;
    private TextView forgetPasswordView;
    private EmailSuffixAdapter suggestAdapter;

    /**
     * Set only from the launching intent; a non-null value selects phone mode in initViews() and
     * is reused when switching to captcha login.
     */
    private String phoneNumber;
    /**
     * Created once in onCreate and given to the SDK as both the result callback and the progress
     * listener.
     */
    private MailLoginActivity.LoginCallback loginCallback;
    /**
     * Created lazily on the first successful SDK login and kept for later attempts on this screen.
     */
    private LoginManager loginRequester;
    private LoadingDialogHelper loadingDialog;
    private TextView errorTipView;

    /**
     * Captured by login() so that continueLogin() can reuse the submitted values after the
     * asynchronous SDK call returns.
     */
    private String password;
    private String email;
    private View contentLayout;

    /**
     * Passing a null phone number opens the screen in email mode, because onCreate stores the
     * extra only when it is non-null.
     */
    public static void start(Context context, String phoneNumber) {
        Intent intent = new Intent(context, MailLoginActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        context.startActivity(intent);
    }

    private void initViews() {
        contentLayout = findViewById(R.id.content_layout);
        mailInput = (CleanableEditText) findViewById(R.id.et_mail);
        mailEditText = mailInput.getEditText();
        passwordInput = (CleanablePwdText) findViewById(R.id.et_password);
        passwordEdit = passwordInput.getEditText();
        loginButton = (TextView) findViewById(R.id.btn_complete);
        forgetPasswordView = (TextView) findViewById(R.id.tv_forget_password);

        // Phone mode: the mail field stays in use but hidden, because login() always reads
        // mailEditText.
        if (phoneNumber != null) {
            this.showTitle(getString(R.string.phone_pwd_input_title));
            mailInput.setVisibility(View.GONE);
            // The phone number becomes the login address by appending a fixed domain. No text
            // watcher is attached yet at this point, so the button state is not recomputed here.
            mailEditText.setText(phoneNumber + "@163.com");
            this.findViewById(R.id.layout_phone).setVisibility(View.VISIBLE);

            TextView tvPhoneNumber = (TextView) this.findViewById(R.id.tv_phone_number);
            tvPhoneNumber.setText(AccountUtils.formatPhone(phoneNumber));

            View tvRegisterAccount = findViewById(R.id.tv_register_account);
            tvRegisterAccount.setVisibility(View.VISIBLE);
            tvRegisterAccount.setOnClickListener(this);
        } else {
            this.showTitle(getString(R.string.email_login_title));
            setupEmailAutoComplete();
            contentLayout.setOnClickListener(this);

            // Moving to the next field clicks the password box and then the content layout, whose
            // click handler appends a missing mail suffix. Returning false lets the default
            // next-field handling still run.
            mailEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        passwordEdit.performClick();
                        contentLayout.performClick();
                    }
                    return false;
                }
            });
        }

        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done submits only when the button is enabled, so the length rules in
                // updateLoginButton() also guard this keyboard shortcut.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (loginButton.isEnabled()) {
                        loginButton.performClick();
                    }
                }
                return false;
            }
        });

        errorTipView = (TextView) findViewById(R.id.error_tip);

        SelectorUtil.applyPressedTextColor(forgetPasswordView);

        // Both fields re-check the button on every edit, so the enabled state always follows the
        // current input.
        mailInput.addTextWatcher(new CleanableEditText.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButton();
            }
        });
        passwordInput.addTextWatcher(new CleanableEditText.EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButton();
            }
        });
        loginButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
    }

    private void setupEmailAutoComplete() {
        // Suggestions apply only when the mail widget is an AutoCompleteTextView; otherwise this
        // returns without creating suggestAdapter.
        if (!(mailEditText instanceof AutoCompleteTextView)) {
            return;
        }
        final AutoCompleteTextView autoComplete = (AutoCompleteTextView) mailEditText;
        suggestAdapter = new EmailSuffixAdapter(this);
        autoComplete.setAdapter(suggestAdapter);
        // A single typed character is enough to show the suffix drop-down.
        autoComplete.setThreshold(1);
        autoComplete.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_bg));
        autoComplete.setDropDownVerticalOffset(3);

        autoComplete.addTextChangedListener(new TextWatcher() {
            // Guards against re-entry, because the setText call below fires afterTextChanged
            // again.
            private boolean isFormatting = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isFormatting) {
                    return;
                }

                String input = s.toString();
                if (TextFilter.needsFilter(input)) {
                    int index = autoComplete.getSelectionStart();
                    int charNum = input.length();
                    // 过滤不允许的字符
                    input = TextFilter.filter(input);
                    int finalCharNum = input.length();
                    // 刷新
                    isFormatting = true;
                    autoComplete.setText(input);
                    // A negative selection start means there is no cursor, so the cursor is placed
                    // at the beginning.
                    if (index < 0) {
                        autoComplete.setSelection(0);
                    } else {
                        // The cursor moves back by the number of removed characters. For example,
                        // 10 characters with the cursor at 8 that filter down to 9 put the cursor
                        // at 7.
                        autoComplete.setSelection(index - (charNum - finalCharNum));
                    }
                    isFormatting = false;
                }
            }
        });
    }

    /**
     * Enabled when the mail text is non-empty and the password length is 6 to 16 inclusive. A 5-
     * or 17-character password keeps it disabled; 6 or 16 enables it.
     */
    private void updateLoginButton() {
        if (!TextUtils.isEmpty(mailEditText.getText())
                && passwordEdit.getText().length() >= 6 && passwordEdit.getText().length() <= 16) {
            loginButton.setEnabled(true);

        } else {
            loginButton.setEnabled(false);
        }

    }

    private void openForgetPassword() {
        Intent webIntent = new Intent();
        webIntent.setClass(this, FunctionalWebPage.class);
        webIntent.putExtra("url",
                "https://reg.163.com/naq/findPassword#/verifyAccount");
        startActivity(webIntent);
    }

    /**
     * Runs after the SDK reports a LOGIN success. The SDK token must be non-empty; the id, key and
     * token are saved with the email before autoLogin(), whose server response arrives in
     * onSuccess(BizType, Bundle). An empty token only shows a fading error tip.
     */
    private void continueLogin() {
        loadingDialog.setLoadingCancelable(false, false);
        if (loginRequester == null) {
            loginRequester = new LoginManager(this, apiCallbackHandler);
        }
        if (!StringUtil.isEmptyString(NEConfig.getToken())) {
            AccountUtils.saveUrsCredentials(NEConfig.getId(), NEConfig.getKey());
            AccountUtils.saveLoginResult(email, NEConfig.getToken(), 0);
            loginRequester.autoLogin(email, password);
        } else {
            AccountUtils.showFadingText(errorTipView, "出现未知异常");
        }
    }

    @Override
    public void onSuccess(BizType bizType, Bundle args) {
        NetResponseBean netResponseBean = (NetResponseBean) args.getSerializable("netResponseBean");

        if (bizType == BizType.APPLOGINUSR) {
            if (netResponseBean == null) {
                return;
            }
            String jsonString = netResponseBean.getResponseString();
            loginRequester.loginFromJson(jsonString);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_complete:
                // login() only starts an asynchronous request, so the button is disabled right
                // after; LoginCallback re-enables it on success or error.
                login();
                loginButton.setEnabled(false);
                break;

            case R.id.tv_register_account:
                // Switches to captcha login for the same phone number and closes this screen.
                Bundle bundle = PhoneCaptchaLoginActivity.createRequestBundle(phoneNumber, false, false);
                PhoneCaptchaLoginActivity.start(this, bundle);
                finish();
                break;

            case R.id.tv_forget_password:
                openForgetPassword();
                break;

            case R.id.content_layout:
                // 点击空白区域时把默认邮箱后缀填上
                String email = mailEditText.getText().toString();
                if (!StringUtil.isEmptyString(email)
                        && email.indexOf("@") < 0) {
                    email += suggestAdapter.getSuffixes().get(0);
                    mailEditText.setText(email);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_login);

        // phoneNumber must be set before initViews(), which branches on it. loadingDialog and
        // loginCallback must exist before any login call can reach them.
        if (getIntent() != null) {
            String phone = getIntent().getStringExtra("phoneNumber");
            if (phone != null) {
                phoneNumber = phone;
            }
        }

        loadingDialog = new LoadingDialogHelper(this);
        loginCallback = new MailLoginActivity.LoginCallback(this);

        AccountUtils.init();
        URSdk.attach(null).requestInitMobApp();

        initViews();
    }

    /**
     * Reads both fields into email and password and stops with a fading tip when either is empty.
     * It then hides the keyboard and starts an EMAIL-type SDK login whose outcome arrives on
     * loginCallback.
     */
    public void login() {
        email = mailEditText.getText().toString();
        password = passwordEdit.getText().toString();
        String errorText;
        if (StringUtil.isEmptyString(email)) {
            errorText = Global.getResources().getString(R.string.login_name_not_empty);
            AccountUtils.showFadingText(errorTipView, errorText);
            return;
        }

        if (StringUtil.isEmptyString(password)) {
            errorText = Global.getResources().getString(R.string.login_password_not_empty);
            AccountUtils.showFadingText(errorTipView, errorText);
            return;
        }

        KeyboardUtil.hideKeyboard(this);
        LoginOptions mLoginOptions = new LoginOptions(LoginOptions.AccountType.EMAIL);
        URSdk.customize(loginCallback)
                .setProgress(loginCallback)
                .build()
                .requestURSLogin(email, password, mLoginOptions);
    }

    /**
     * Static, and holds the activity only weakly, so a pending SDK request does not keep a closed
     * activity reachable. Each callback does nothing once the activity is gone or finishing.
     */
    private static class LoginCallback implements Progress, URSAPICallback {
        WeakReference<MailLoginActivity> activityRef;

        public LoginCallback(MailLoginActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Nothing to do on completion; the success and error paths handle the UI.
         */
        @Override
        public void onDone(boolean canceled) {
        }

        @Override
        public void onError(URSAPI ursapi, int i, int i1, Object o, Object o1) {
            MailLoginActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }

                // Any failing API re-enables the button and resets the loading dialog. Only LOGIN
                // then shows a message, and only when showFrozenDialog() did not take the code.
                activity.loginButton.setEnabled(true);
                activity.loadingDialog.setLoadingCancelable(false, false);
                Trace.p(this.getClass(), "[%s Error] ErrorType:%s, Code:%s, Message:%s, Tag:%s",
                        ursapi, URSException.typeDescription(i), i1, o, o1);
                switch (ursapi) {
                    case LOGIN:
                        if (!AccountUtils.showFrozenDialog(activityRef.get(), i1)) {
                            // 显示错误信息
                            String msg;
                            // Code 413 gets its own fixed message. Other codes are looked up, with
                            // a generic fallback text when the lookup returns null.
                            if (i1 == 413) {
                                msg = "密码不正确";
                            } else {
                                msg = AccountUtils.getErrorMessage(i1);
                            }
                            if (msg == null) {
                                msg = "登录失败:";
                            }
                            AccountUtils.showFadingText(activity.errorTipView, msg);
                        }
                        break;

                    default:
                        break;
                }
            }
        }

        @Override
        public void onProgress() {
            MailLoginActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }
                // Switches the loading dialog with (true, false), unlike the (false, false) reset
                // used when a call ends.
                activity.loadingDialog.setLoadingCancelable(true, false);
            }
        }

        @Override
        public void onSuccess(URSAPI ursapi, Object object, Object tag) {
            MailLoginActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }

                activity.loginButton.setEnabled(true);
                Trace.p(this.getClass(), "[%s Success] Response:%s, Tag:%s",
                        ursapi, object == null ? "Response Not Accessiable" : object, tag);
                // LOGIN proceeds to continueLogin(); any other API just resets the loading dialog.
                switch (ursapi) {
                    case LOGIN:
                        activity.continueLogin();
                        break;

                    default:
                        activity.loadingDialog.setLoadingCancelable(false, false);
                        break;
                }

            }
        }
    }
}
