/*
 * Runs phone-number sign-up as a chain of network steps that all report back through onSuccess.
 * Tapping leftTimeTv checks the phone number, starts a 60-second countdown and sends the code
 * request. Tapping the register button checks all inputs and sends the code-check request; if that
 * succeeds, a set-password request follows, and if that succeeds, autoLogin is called. The fields
 * mobileNumber, password and thirdPartyLogin are set by the input checks, by button taps and by
 * these result handlers, and later steps read them. The three social buttons and onActivityResult
 * also go through thirdPartyLogin.
 */
package com.netease.citydate.ui.activity.register;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.account.login.ShareChannel;
import com.netease.citydate.http.NetworkTypeUtil;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.login.bean.RegisterResult;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.NetworkState;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.TextFilter;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.Global;
import com.netease.citydate.crypto.Base64Encoder;
import com.netease.citydate.ui.activity.BaseActivity;
import com.netease.citydate.ui.activity.NotLoginHome;
import com.netease.citydate.ui.activity.web.WebPage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册页面
 */
public class Register extends BaseActivity {

    private TextView leftTimeTv;
    private Button registerBtn;
    private LinearLayout contactLayout;
    private ImageView checkboxIv;
    private TextView contract1Tv;
    private TextView contract2Tv;
    private ImageView phoneDelBtn;
    private ImageView validateCodeDelBtn;
    private ImageView passwordDelBtn;
    private EditText phoneEt;
    private EditText validateCodeEt;
    private EditText passwordEt;
    private TextView weiboTv;
    private TextView qqTv;
    private TextView weixinTv;
    /**
     * Used only to hide the soft keyboard before a request is sent.
     */
    private InputMethodManager inputManager;

    /**
     * 同意协议
     */
    private boolean agreeToTerms = true;

    /**
     * 输入的手机号
     */
    private String mobileNumber;
    /**
     * 输入的验证码
     */
    private String validateCode;
    /**
     * 输入的密码
     */
    private String password;

    /**
     * 获取验证码的等待时间，60s
     */
    private final int waitSeconds = 60;

    /**
     * 获取验证码剩余的等待时间
     */
    private int remainingSeconds;
    /**
     * 倒计时用定时器
     */
    Timer countdownTimer;

    /**
     * The LoginManager used for the current sign-in attempt. Each social button replaces it, and
     * so does a successful set-password step. onSuccess (for APPLOGINUSR) and onActivityResult
     * call it without a null check, so it must be assigned before either runs.
     */
    private LoginManager thirdPartyLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        initViews();
        // Assigned after initViews, which is fine because only click handlers read it, and those
        // run after onCreate returns.
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * The order of the init calls does not matter, since each one only finds its own views and
     * attaches listeners.
     */
    private void initViews() {
        showTitle(getString(R.string.register1));
        initPhoneAndCodeInputs();
        initLeftTimeAndRegisterButton();
        initContractLinks();
        initThirdPartyButtons();
    }

    /**
     * 处理输入框DEL按钮
     */
    private void initPhoneAndCodeInputs() {
        phoneEt = (EditText) findViewById(R.id.phoneEt);
        // The watcher reads phoneDelBtn, which is assigned a few lines below; this works because
        // text events only fire after setup is done.
        phoneEt.addTextChangedListener(new TextWatcher() {
            // Guards against re-entry: calling setText inside afterTextChanged fires this watcher
            // again, and the flag makes that nested call return at once.
            private boolean editing = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field holds text, so an empty field has
                // nothing to clear.
                if (StringUtil.isEmptyString(s.toString())) {
                    phoneDelBtn.setVisibility(View.GONE);
                } else {
                    phoneDelBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editing)
                    return;
                String num = s.toString();
                if (TextFilter.needsFilter(num)) {
                    int index = phoneEt.getSelectionStart();

                    int beforeLen = num.length();
                    String filtedNum = TextFilter.filter(num);
                    int afterLen = filtedNum.length();

                    editing = true;
                    phoneEt.setText(filtedNum);

                    if (index < 0) {
                        phoneEt.setSelection(0);
                    } else {
                        // Moves the cursor back by the number of characters the filter removed.
                        // For example, with 12 characters, the cursor at 12, and 1 character
                        // filtered out, the cursor lands at 11.
                        phoneEt.setSelection(index - (beforeLen - afterLen));
                    }

                    editing = false;
                }
            }
        });
        phoneDelBtn = (ImageView) findViewById(R.id.phoneDelBtn);
        phoneDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEt.setText("");
            }
        });

        validateCodeEt = (EditText) findViewById(R.id.validateCodeEt);
        // Works the same way as the phone watcher: the same filtering, re-entry flag, cursor
        // correction and clear-button visibility.
        validateCodeEt.addTextChangedListener(new TextWatcher() {
            private boolean editing = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtil.isEmptyString(s.toString())) {
                    validateCodeDelBtn.setVisibility(View.GONE);
                } else {
                    validateCodeDelBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editing)
                    return;
                String num = s.toString();
                if (TextFilter.needsFilter(num)) {
                    int index = validateCodeEt.getSelectionStart();

                    int beforeLen = num.length();
                    String filtedNum = TextFilter.filter(num);
                    int afterLen = filtedNum.length();

                    editing = true;
                    validateCodeEt.setText(filtedNum);

                    if (index < 0) {
                        validateCodeEt.setSelection(0);
                    } else {
                        validateCodeEt.setSelection(index - (beforeLen - afterLen));
                    }

                    editing = false;
                }
            }
        });
        validateCodeDelBtn = (ImageView) findViewById(R.id.validateCodeDelBtn);
        validateCodeDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateCodeEt.setText("");
            }
        });

        passwordEt = (EditText) findViewById(R.id.passwordEt);
        // The same pattern again, applied to the password text before checkRegisterInput checks
        // its length.
        passwordEt.addTextChangedListener(new TextWatcher() {
            private boolean editing = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtil.isEmptyString(s.toString())) {
                    passwordDelBtn.setVisibility(View.GONE);
                } else {
                    passwordDelBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editing)
                    return;
                String pwd = s.toString();
                if (TextFilter.needsFilter(pwd)) {
                    int index = passwordEt.getSelectionStart();

                    int beforeLen = pwd.length();
                    String filtedPwd = TextFilter.filter(pwd);
                    int afterLen = filtedPwd.length();

                    editing = true;
                    passwordEt.setText(filtedPwd);

                    if (index < 0) {
                        passwordEt.setSelection(0);
                    } else {
                        passwordEt.setSelection(index - (beforeLen - afterLen));
                    }

                    editing = false;
                }
            }
        });
        passwordDelBtn = (ImageView) findViewById(R.id.passwordDelBtn);
        passwordDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEt.setText("");
            }
        });
    }

    private void initLeftTimeAndRegisterButton() {
        leftTimeTv = (TextView) findViewById(R.id.leftTimeTv);
        // Sends a verification code to the phone number. The enabled check together with the
        // countdown blocks repeat taps until the timer or a failed send turns the view back on.
        leftTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!leftTimeTv.isEnabled()) {
                    return;
                }
                // checkPhoneInput also stores the number in mobileNumber, and the request
                // parameter below is read from that field.
                if (!checkPhoneInput()) {
                    return;
                }
                if (!checkNetworkAvailable()) {
                    return;
                }
                inputManager.hideSoftInputFromWindow(validateCodeEt.getWindowToken(), 0);

                // The countdown starts before the request is sent, so the view is disabled at
                // once, not when the response arrives.
                startCountdown();

                NetRequestBean netBean = new NetRequestBean();
                netBean.setUrl(ApiUrls.mobileSendCodeUrl);
                netBean.setBizType(BizType.MOBILESENDCODE);
                netBean.addParameter("mobile", mobileNumber);

                NetConnector requestTask = new NetConnector(Register.this, apiCallbackHandler, netBean);
                requestTask.execute();
            }
        });

        registerBtn = (Button) findViewById(R.id.regiterBtn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            // The first step of registration only sends the typed code. The password is sent later
            // by handleCheckCodeResult, and only once the code is accepted.
            @Override
            public void onClick(View v) {
                // Besides checking, this fills validateCode and password, which this request and
                // the next step depend on.
                if (!checkRegisterInput()) {
                    return;
                }
                inputManager.hideSoftInputFromWindow(validateCodeEt.getWindowToken(), 0);

                NetRequestBean netBean = new NetRequestBean();
                netBean.setUrl(ApiUrls.mobileCheckCodeUrl);
                netBean.setBizType(BizType.MOBILECHECKCODE);
                netBean.addParameter("code", validateCode);

                NetConnector requestTask = new NetConnector(Register.this, apiCallbackHandler, netBean);
                requestTask.execute();
            }
        });
    }

    private void initContractLinks() {
        contactLayout = (LinearLayout) findViewById(R.id.contactLL);
        // Tapping anywhere in the layout flips the agreement flag and swaps the checkbox image to
        // match. The flag starts as true, so the box counts as checked at first.
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeToTerms = !agreeToTerms;
                if (agreeToTerms) {
                    checkboxIv.setBackgroundResource(R.drawable.checkbox_selected);
                } else {
                    checkboxIv.setBackgroundResource(R.drawable.checkbox_empty);
                }
            }
        });
        // Assigned after the listener above is attached; it is read only when a click happens.
        checkboxIv = (ImageView) findViewById(R.id.checkboxIv);
        contract1Tv = (TextView) findViewById(R.id.registercontract1Tv);
        // The text is wrapped in an underline tag so the label looks like a link.
        contract1Tv.setText(Html.fromHtml("<u>" + getString(R.string.register_contract1) + "</u>"));
        contract1Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Register.this, WebPage.class);
                // WebPage gets the page to show through the "url" extra.
                intent.putExtra("url", "http://reg.portal.example/agreement.shtml?v=20110118");
                startActivity(intent);
            }
        });
        contract2Tv = (TextView) findViewById(R.id.registercontract2Tv);
        contract2Tv.setText(Html.fromHtml("<u>" + getString(R.string.register_contract2) + "</u>"));
        contract2Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Register.this, WebPage.class);
                intent.putExtra("url", "http://dating.example/special/appservicepolicy.html");
                startActivity(intent);
            }
        });
    }

    private void initThirdPartyButtons() {
        weiboTv = (TextView) findViewById(R.id.weiboTv);
        weiboTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a new manager for that channel. Its callbacks go to
                // apiCallbackHandler, so results come back through onSuccess.
                thirdPartyLogin = new LoginManager(Register.this, ShareChannel.Weibo, apiCallbackHandler);
                thirdPartyLogin.loginByType();
            }
        });
        qqTv = (TextView) findViewById(R.id.qqTv);
        qqTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thirdPartyLogin = new LoginManager(Register.this, ShareChannel.QQ, apiCallbackHandler);
                thirdPartyLogin.loginByType();
            }
        });
        weixinTv = (TextView) findViewById(R.id.weixinTv);
        weixinTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thirdPartyLogin = new LoginManager(Register.this, ShareChannel.Weixin, apiCallbackHandler);
                thirdPartyLogin.loginByType();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast: phone, code not
     * empty, password 6 to 16 characters (both ends included), agreement, then network. For
     * example, a 5-character password fails, and a 17-character one fails too. Each check stores
     * the text it reads into its field as it goes.
     */
    private boolean checkRegisterInput() {
        if (!checkPhoneInput()) {
            return false;
        }

        validateCode = validateCodeEt.getText().toString();
        if (StringUtil.isEmptyString(validateCode)) {
            Global.showToast(R.string.validate_code_empty);
            return false;
        }

        password = passwordEt.getText().toString();
        if (StringUtil.isEmptyString(password)) {
            Global.showToast(R.string.no_password);
            return false;
        }
        if (password.length() < 6) {
            Global.showToast(R.string.error_password_format_too_short);
            return false;
        }
        if (password.length() > 16) {
            Global.showToast(R.string.error_password_format_too_long);
            return false;
        }

        // Network is checked last, so a user who has not agreed is asked to agree before any
        // connection message is shown.
        if (agreeToTerms) {
            if (!checkNetworkAvailable()) {
                return false;
            }
            return true;
        } else {
            Global.showToast(R.string.register_agree_ask);
            return false;
        }
    }

    private boolean checkPhoneInput() {
        mobileNumber = phoneEt.getText().toString();
        if (StringUtil.isEmptyString(mobileNumber)) {
            Global.showToast(R.string.mobile_no_empty);
            return false;
        }
        // The only format rule applied here is that the number must be exactly 11 characters long.
        if (mobileNumber.length() != 11) {
            Global.showToast(R.string.mobile_error);
            return false;
        }
        return true;
    }

    private boolean checkNetworkAvailable() {
        // getNetworkType returning NoConnect is the only case treated as offline.
        if (NetworkState.NoConnect == NetworkTypeUtil.getNetworkType()) {
            Global.showToast(R.string.no_connection);
            return false;
        }

        return true;
    }

    /**
     * Shows a one-second countdown on leftTimeTv and keeps the view disabled until it ends. Any
     * earlier timer is cancelled first, so only one countdown updates the view.
     */
    private void startCountdown() {
        leftTimeTv.setEnabled(false);

        remainingSeconds = waitSeconds;

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        countdownTimer = new Timer();
        // With delay 0 and period 1000 ms, the first tick shows 60 right away. Ticks then show 59
        // down to 1. The tick at about 60 s sees 0, turns the view back on and stops the timer.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the timer's own thread, so every view change is posted
                // to the UI thread through leftTimeTv.post.
                String msg;
                if (remainingSeconds > 0) {
                    msg = getString(R.string.re_get_validate_code, remainingSeconds);
                    leftTimeTv.post(new Runnable() {
                        @Override
                        public void run() {
                            leftTimeTv.setText(msg);
                        }
                    });
                    remainingSeconds--;
                } else {
                    msg = getString(R.string.get_validate_code);
                    leftTimeTv.post(new Runnable() {
                        @Override
                        public void run() {
                            leftTimeTv.setEnabled(true);
                            leftTimeTv.setText(msg);
                        }
                    });

                    // Cancelling from inside the task stops later ticks. It goes through the
                    // field, which startCountdown and the send-failure path may have replaced or
                    // set to null.
                    countdownTimer.cancel();
                }
            }
        }, 0, 1000);
    }

    @Override
    public void onSuccess(BizType type, Bundle data) {
        // The network layer puts the response under the "netResponseBean" key; each branch passes
        // its raw body to the parser for that step.
        NetResponseBean response = (NetResponseBean) data.getSerializable("netResponseBean");

        if (type == BizType.MOBILESENDCODE) {
            handleSendCodeResult(response.getResponseString());
        } else if (type == BizType.MOBILECHECKCODE) {
            handleCheckCodeResult(response.getResponseString());
        } else if (type == BizType.MOBILEPWD) {
            handleSetPasswordResult(response.getResponseString());
        } else if (type == BizType.APPLOGINUSR) {
            // This result comes from a third-party login request, and is passed on along with the
            // stored phone and password.
            thirdPartyLogin.loginLegacy(mobileNumber, password, response.getResponseString());
        }
    }

    private void handleSendCodeResult(String result) {
        Gson mGson = new Gson();
        RegisterResult resultBean = mGson.fromJson(result, RegisterResult.class);
        // The server sends the status code as a string, so it is turned into an int before
        // comparing; 0 means success and negatives are errors.
        int value = Integer.valueOf(resultBean.getValue());
        String msg = resultBean.getResMsg();

        // The key is checked case-insensitively, and a response with any other key is ignored.
        if ("mobisendcode".equalsIgnoreCase(resultBean.getKey())) {
            if (value == 0) {
                Global.showToast(R.string.validate_code_has_send);
            } else {
                // A message from the server takes priority. Local text is used only when the
                // server sent none.
                if (TextUtils.isEmpty(msg)) {
                    switch (value) {
                    // Default sits above case -1 with no break, so any code not listed gets the
                    // generic failure text that -1 uses.
                    default:
                    case -1:
                        msg = "获取激活码－失败";
                        break;
                    case -2:
                        msg = "获取激活码－号码使用过";
                        break;
                    case -3:
                        msg = "获取激活码－没有这个用户";
                        break;
                    case -4:
                        msg = "获取激活码－不合法的电话号码";
                        break;
                    case -5:
                        msg = "获取激活码－发送验证码失败";
                        break;
                    case -6:
                        msg = "获取激活码－验证码1分钟内不能重新发送";
                        break;
                    case -7:
                        msg = "获取激活码－一天只能给一个手机发送5次";
                        break;
                    }
                }
                // When the send failed with -5 and the response has a mocode value, a dialog
                // offers to copy that number instead of showing a toast.
                if (value == -5 && !TextUtils.isEmpty(resultBean.getMocode())) {
                    final String number = resultBean.getMocode();

                    showCopyNumberDialog(msg, number);
                } else {
                    Global.showToast(msg);
                }

                // On any send failure the countdown stops and the view is turned back on at once,
                // so the user can ask again without waiting 60 seconds.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
                leftTimeTv.setEnabled(true);
                leftTimeTv.setText(getString(R.string.get_validate_code));
            }
        }
    }

    /**
     * The title shows the failure message. The close button has an empty handler because the
     * dialog dismisses itself. The other button copies the given number to the clipboard and
     * confirms with a toast.
     */
    private void showCopyNumberDialog(String msg, final String number) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Register.this);
        builder.setCancelable(true);
        builder.setTitle(msg);

        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNegativeButton("复制号码到剪贴板", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboardManager.setText(number);
                Global.showToast("已复制号码到剪切板");
            }
        });
        builder.show();
    }

    private void handleCheckCodeResult(String result) {
        Gson mGson = new Gson();
        ApiResult resultBean = mGson.fromJson(result, ApiResult.class);
        int value = Integer.valueOf(resultBean.getValue());

        // The response must carry the mobicheckcode key; if it does not, nothing happens and the
        // flow stops here.
        if ("mobicheckcode".equalsIgnoreCase(resultBean.getKey())) {
            if (value == 0) {
                NetRequestBean netBean = new NetRequestBean();
                netBean.setUrl(ApiUrls.mobileSetPwdUrl);
                netBean.setBizType(BizType.MOBILEPWD);
                // The password is Base64-encoded from its bytes in the platform default charset,
                // and the same value goes into both pwd and cpwd.
                netBean.addParameter("pwd", Base64Encoder.encodeToString(password.getBytes()));
                netBean.addParameter("cpwd", Base64Encoder.encodeToString(password.getBytes()));

                NetConnector requestTask = new NetConnector(Register.this, apiCallbackHandler, netBean);
                requestTask.execute();
            } else {
                String msg;
                switch (value) {
                // As in the send handler, unknown codes fall through to the -1 text, but here
                // there is no server message to use first.
                default:
                case -1:
                    msg = "校验激活码－失败";
                    break;
                case -2:
                    msg = "校验激活码－号码使用过";
                    break;
                case -3:
                    msg = "校验激活码－验证码错误";
                    break;
                case -4:
                    msg = "校验激活码－不合法的电话号码";
                    break;
                case -5:
                    msg = "校验激活码－验证码超过10分钟过期";
                    break;
                }
                Global.showToast(msg);
            }
        }
    }

    private void handleSetPasswordResult(String result) {
        Gson mGson = new Gson();
        ApiResult resultBean = mGson.fromJson(result, ApiResult.class);
        int value = Integer.valueOf(resultBean.getValue());

        if ("mobisetpwd".equalsIgnoreCase(resultBean.getKey())) {
            if (value == 0) {
                // After the password is set, a manager with no channel replaces any earlier one
                // and signs in with the registered phone and password. That replacement is what a
                // later APPLOGINUSR result will use.
                thirdPartyLogin = new LoginManager(this, apiCallbackHandler);
                thirdPartyLogin.autoLogin(mobileNumber, password);
            } else {
                String msg;
                // Codes -1 to -8 map to fixed texts, and any other code gets the -1 text.
                switch (value) {
                default:
                case -1:
                    msg = "失败";
                    break;
                case -2:
                    msg = "号码使用过";
                    break;
                case -3:
                    msg = "没有这个用户";
                    break;
                case -4:
                    msg = "注册urs失败";
                    break;
                case -5:
                    msg = "密码长度不符合要求";
                    break;
                case -6:
                    msg = "密码包含全角字符";
                    break;
                case -7:
                    msg = "两次密码不匹配";
                    break;
                case -8:
                    msg = "没有成功验证手机";
                    break;
                }
                Global.showToast(msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the background timer thread from posting updates to views after
        // the activity is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void goBack() {
        // Going back starts NotLoginHome explicitly; it does not just close this screen.
        Intent intent = new Intent();
        intent.setClass(this, NotLoginHome.class);
        startActivity(intent);
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is the value of Activity.RESULT_OK; any other result, such as a cancel, is ignored.
        if (resultCode != -1) {
            return;
        }
        try {
            if (data == null) {
                LogUtil.logCaughtException("Login.onActivityResult", "data is null");
                return;
            }
            switch (requestCode) {
            // 账号登录页返回的结果
            case 1:
                // Request code 1 carries the account-login result. The token and account are saved
                // only when a token is present, and then sign-in continues with the username
                // extra, not the phone number.
                mobileNumber = data.getStringExtra("mobile");
                password = data.getStringExtra("password");
                String token = data.getStringExtra("token");
                String account = data.getStringExtra("username");
                if (!StringUtil.isEmptyString(token)) {
                    PreferenceData.saveRawString("URS_TOKEN", token);
                    PreferenceData.saveRawString("URS_ACCOUNT", account);
                }

                thirdPartyLogin.autoLogin(account, password);
                break;
            default:
                break;
            }
        } catch (Exception ex) {
            // Any exception from reading extras or signing in is caught and logged here, so it
            // does not reach the activity.
            LogUtil.logCaughtException("AbstractCharge.onActivityResult", Global.getStackTraceText(ex));
        }
    }
}
