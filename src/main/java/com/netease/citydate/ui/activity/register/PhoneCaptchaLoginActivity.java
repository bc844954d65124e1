/*
 * Drives a phone-number login by SMS code: it asks the login SDK for a code, counts down before a
 * resend is allowed, sends the typed code for checking, and on success signs in with the token the
 * SDK leaves in its config. Callers build a launch bundle with one of the two static factories and
 * pass it to start, which onCreate reads back; a missing bundle or phone number closes the screen
 * at once. SDK results arrive in the nested callback, which reaches the activity through a weak
 * reference and sends errors to dialogs, a fading tip or the unlock prompt.
 */
package com.netease.citydate.ui.activity.register;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.login.BizType;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.ui.activity.BaseActivity;
import com.netease.citydate.ui.activity.register.helper.CountDownHelper;
import com.netease.citydate.ui.activity.register.util.AccountUtils;
import com.netease.citydate.ui.util.DisplayUtil;
import com.netease.citydate.ui.util.LoadingDialogHelper;
import com.netease.citydate.ui.util.SelectorUtil;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;
import com.netease.citydate.ui.view.widget.VerificationCodeEditText;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.KeyboardUtil;
import com.netease.citydate.util.StringUtil;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.SmsUnlockCode;
import com.netease.loginapi.util.Trace;

import java.lang.ref.WeakReference;

public class PhoneCaptchaLoginActivity extends BaseActivity implements View.OnClickListener,
        VerificationCodeEditText.OnCodeChangeListener {

    protected VerificationCodeEditText codeInput;
    protected TextView completeButton;
    protected String phoneNumber;
    private TextView phoneNumberText;
    private TextView countDownText;
    /**
     * One instance serves as both result callback and progress listener for every SDK request made
     * here.
     */
    private CaptchaCallback callback;
    /**
     * Owns the resend timer; its listener rewrites countDownText on each tick.
     */
    private CountDownHelper countDownController;
    /**
     * Read from the "requestCaptcha" extra and cleared after its one use in resumeCountDown, so a
     * code is requested automatically at most once per screen.
     */
    private boolean requestCaptchaOnStart;
    /**
     * Read from the "canUsePwd" extra; only when true does the title get the right button that
     * opens mail login.
     */
    private boolean canUsePwd;
    /**
     * The bundle passed through start; null until onCreate, which finishes the activity if it
     * stays null.
     */
    private Bundle arguments;
    private TextView errorTip;
    protected LoadingDialogHelper progressHelper;
    /**
     * Created lazily by login, so it stays null until an SMS code has been verified.
     */
    protected LoginManager smsLoginHelper;

    /**
     * Builds arguments for a screen opened after a code request was already sent elsewhere:
     * "hasRequestCaptcha" makes resumeCountDown use the given result code instead of asking again,
     * and a code of 0 starts a fresh 60-second countdown.
     */
    public static Bundle createCodeBundle(String phoneNumber, int code, String unlockCode, String unlockNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putBoolean("cansePwd", false);
        bundle.putBoolean("hasRequestCaptcha", true);
        bundle.putInt("code", code);
        bundle.putString("unlockCode", unlockCode);
        bundle.putString("unlockNumber", unlockNumber);
        return bundle;
    }

    /**
     * Builds arguments for a screen that has not requested a code yet; requestCaptcha true makes
     * resumeCountDown send the request if no countdown is still running.
     */
    public static Bundle createRequestBundle(String phoneNumber, boolean requestCaptcha, boolean canUsePwd) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putBoolean("requestCaptcha", requestCaptcha);
        bundle.putBoolean("canUsePwd", canUsePwd);
        return bundle;
    }

    /**
     * At 0 the resend button is enabled again with the resend label; any other value shows the
     * remaining seconds, and the button stays disabled as startCountDown left it.
     */
    private CountDownHelper.CountDownListener countDownListener = new CountDownHelper.CountDownListener() {
        @Override
        public void onTick(int countDownValue) {
            if (countDownValue == 0) {
                countDownText.setEnabled(true);
                countDownText.setText(R.string.verification_get_repeat);
            } else {
                String format = Global.getResources().getString(R.string.verification_count_down, countDownValue);
                countDownText.setText(format);
            }
        }
    };

    /**
     * The bundle travels under the "bundle" extra, which is the key onCreate reads.
     */
    public static void start(Context context, Bundle bundle) {

        Intent intent = new Intent(context, PhoneCaptchaLoginActivity.class);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    /**
     * Asks the user to send unlockCode by SMS to number; confirming opens the messaging app with
     * the recipient and body filled in.
     */
    private void showUnlockDialog(final String unlockCode, final String number) {
        ConfirmDialog cd = new ConfirmDialog(this);
        cd.setMessage(Global.getResources().getString(R.string.verification_unlock, unlockCode, number));
        cd.setRightButton(R.string.verification_unlock_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // An "smsto:" URI with "sms_body" pre-fills the message; a missing handler
                    // throws, which the catch swallows so the dialog just closes.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("sms_body", unlockCode);
                    startActivity(intent);
                } catch (Exception ignore) {
                }
            }
        });
        cd.setLeftButton(R.string.cancel, null);
        cd.show();
    }

    /**
     * Shows error in a modal dialog whose single confirm button cancels it.
     */
    private void showErrorDialog(String error) {
        ConfirmDialog cd = new ConfirmDialog(PhoneCaptchaLoginActivity.this);
        cd.setMessage(error);
        cd.setRightButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        cd.setRightButtonBackground(R.drawable.dialog_bottom_round);
        cd.show();
    }

    /**
     * Picks the starting countdown. With "hasRequestCaptcha" the stored result code decides: 0
     * gives 60 seconds, and any other code only shows its dialog and returns with the resend
     * button left enabled. Otherwise the helper's remaining seconds are used; if none remain and a
     * request on start was asked for, one is sent now.
     */
    private void resumeCountDown() {
        int code = -1;
        boolean requestCaptcha = false;
        if (arguments != null) {
            requestCaptcha = arguments.getBoolean("hasRequestCaptcha", false);
            if (requestCaptcha) {
                code = arguments.getInt("code", -1);
                // The frozen-account check runs first; when it shows its dialog, no other error
                // dialog follows.
                if (!AccountUtils.showFrozenDialog(this, code)) {
                    // 411: an unlock code has to be sent by SMS first
                    if (code == 411) {
                        showUnlockDialog(arguments.getString("unlockCode"), arguments.getString("unlockNumber"));
                    } else if (code == 412 || code == 413 || code == 415) {
                        // 413 gets a fixed message; 412 and 415 use the shared lookup, and a null
                        // lookup falls back to a generic failure text.
                        String error = (code == 413) ? "请求验证码超过了次数限制" : AccountUtils.getErrorMessage(code);
                        if (error == null) {
                            error = "获取短信验证码失败";
                        }
                        showErrorDialog(error);
                    }
                }
            }
        }
        int countDown = 0;
        if (requestCaptcha) {
            if (code == 0) {
                countDown = 60;
            } else {
                return;
            }
        } else {
            // Takes the helper's remaining time, e.g. 25 seconds restarts the countdown from 25
            // rather than 60.
            countDown = countDownController.getRemaining();
            if (countDown <= 0) {
                if (requestCaptchaOnStart) {
                    requestCaptchaOnStart = false;
                    requestSmsCode();
                }
                return;
            }
        }
        startCountDown(countDown);
    }

    /**
     * Holds the activity weakly so a pending request does not keep a closed screen alive; every
     * handler first checks that the activity still exists and is not finishing.
     */
    private static class CaptchaCallback implements Progress, URSAPICallback {

        WeakReference<PhoneCaptchaLoginActivity> activityRef;

        public CaptchaCallback(PhoneCaptchaLoginActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onDone(boolean cancel) {
        }

        @Override
        public void onError(URSAPI who, int errorType, int code, Object message, Object tag) {
            PhoneCaptchaLoginActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }
                activity.progressHelper.setLoadingCancelable(false, false);
            } else {
                return;
            }

            Trace.p(getClass(), "[%s Error] ErrorType:%s, Code:%s, Message:%s, Tag:%s", who,
                    URSException.typeDescription(errorType),
                    code, message, tag);
            switch (who) {
                case AQUIRE_SMS_CODE:
                    if (!AccountUtils.showFrozenDialog(activityRef.get(), code)) {
                        boolean handled = false;
                        if (code == 411) {
                            // For 411 the message object carries the unlock details, so it is cast
                            // here before its fields are read.
                            SmsUnlockCode unlockCode = (SmsUnlockCode) message;
                            Trace.p(getClass(), "需要上行解锁码 Number:[%s], Code[%s]", unlockCode.getNumber(), unlockCode.getUnlockCode());
                            activity.showUnlockDialog(unlockCode.getUnlockCode(), unlockCode.getNumber());
                            handled = true;
                        }

                        if (!handled) {
                            String error = (code == 413) ? "请求验证码超过了次数限制" : AccountUtils.getErrorMessage(code);

                            if (code == 412 || code == 413 || code == 415) {
                                activity.showErrorDialog(error);
                            } else {
                                AccountUtils.showFadingText(activity.errorTip, error == null ? "获取短信验证码失败" : error);
                            }
                        }
                    }
                    break;
                case VERTIFY_SMS_CODE:
                    Trace.p(getClass(), "短信验证失败[%s]:%s", code, message);
                    if (!AccountUtils.showFrozenDialog(activityRef.get(), code)) {
                        String error = (code == 413) ? "验证码不正确" : AccountUtils.getErrorMessage(code);

                        if (code == 413) {
                            activity.showErrorDialog(error);
                        } else {
                            AccountUtils.showFadingText(activity.errorTip, error == null ? "短信验证失败" : error);
                        }
                    }
                    // Runs even when the frozen dialog was shown, so a failed code is always
                    // cleared.
                    activity.shakeCodeInput();
                    break;
            }
        }

        @Override
        public void onProgress() {

            PhoneCaptchaLoginActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }
                activity.progressHelper.setLoadingCancelable(true, false);
            }
        }

        @Override
        public void onSuccess(URSAPI who, Object result, Object tag) {
            PhoneCaptchaLoginActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }
            } else {
                return;
            }
            Trace.p(getClass(), "[%s Success] Response:%s, Tag:%s", who,
                    result == null ? "Response Not Accessiable" : result, tag);
            switch (who) {
                case AQUIRE_SMS_CODE:
                    activity.progressHelper.setLoadingCancelable(false, false);
                    Global.showToast(Global.getResources().getString(R.string.verification_get_succeeded));
                    KeyboardUtil.showKeyboard(activity.codeInput);
                    activity.startCountDown(60);
                    break;
                case VERTIFY_SMS_CODE:
                    activity.login();
                    break;
            }
        }
    }

    /**
     * Needs the token the SDK stores in NEConfig after a successful verify. With a token, the SDK
     * id, key and token are saved before the token login starts; an empty token only shows an
     * error tip.
     */
    private void login() {
        progressHelper.setLoadingCancelable(false, false);
        if (smsLoginHelper == null) {
            smsLoginHelper = new LoginManager(this, apiCallbackHandler);
        }

        String token = NEConfig.getToken();
        if (!StringUtil.isEmptyString(token)) {
            AccountUtils.saveUrsCredentials(NEConfig.getId(), NEConfig.getKey());
            AccountUtils.saveLoginResult(phoneNumber, token, 1);
            smsLoginHelper.loginWithToken(phoneNumber, NEConfig.getId(), token);
        } else {
            AccountUtils.showFadingText(errorTip, "出现未知异常");
        }
    }

    @Override
    public void onSuccess(BizType bizType, Bundle bundle) {
        NetResponseBean responseBean = (NetResponseBean) bundle.getSerializable("netResponseBean");
        if (bizType == BizType.APPLOGINUSR && responseBean != null) {
            smsLoginHelper.loginFromJson(responseBean.getResponseString());
        }
    }

    @Override
    public void onCodeTextChanging(CharSequence text, int count, int lengthBefore, int lengthAfter) {
    }

    @Override
    public void onCodeValidityChanged(boolean valid, CharSequence current) {
        // The complete button follows the input's own validity, so it is enabled only while the
        // entered code counts as valid.
        completeButton.setEnabled(valid);
    }

    protected void verifySmsCode(String code) {
        Trace.p(getClass(), "Vertify Sms Code[%s]", code);
        // Builds a fresh SDK request per call, with the shared callback as both result and
        // progress receiver.
        URSdk.customize(callback).setProgress(callback).build()
                .vertifySmsCode(phoneNumber, code, null);
    }

    /**
     * Disables the resend button and shows the starting value at once, before the helper's first
     * tick arrives.
     */
    protected void startCountDown(int time) {
        countDownText.setEnabled(false);
        String format = Global.getResources().getString(R.string.verification_count_down, time);
        countDownText.setText(format);
        countDownController.start(time);
    }

    @Override
    protected void onRightButtonClick() {
        // Opens mail login for the same number, then leaves this screen.
        MailLoginActivity.start(this, phoneNumber);
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_count_down) {
            requestSmsCode();
        } else if (id == R.id.btn_complete) {
            // The keyboard is hidden before verifying; a failed check shows it again through
            // shakeCodeInput.
            KeyboardUtil.hideKeyboardFromView(codeInput);
            verifySmsCode(codeInput.getText().toString());
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            arguments = intent.getBundleExtra("bundle");
        }

        if (arguments == null) {
            finish();
            return;
        }
        phoneNumber = arguments.getString("phoneNumber");

        requestCaptchaOnStart = arguments.getBoolean("requestCaptcha", false);
        canUsePwd = arguments.getBoolean("canUsePwd", false);
        if (phoneNumber == null) {
            finish();
            return;
        }

        // The countdown helper must exist before resumeCountDown, which reads its remaining time.
        countDownController = new CountDownHelper(countDownListener);
        setContentView(R.layout.activity_phone_captcha);
        progressHelper = new LoadingDialogHelper(this);
        // The callback is created before resumeCountDown because that call may send a code request
        // straight away.
        callback = new CaptchaCallback(this);
        AccountUtils.init();
        initViews();
        // Runs after initViews because the countdown and dialogs write to the views it looks up.
        resumeCountDown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate finished early; stopping it ends the ticks so the listener no longer
        // writes to this screen's views.
        if (countDownController != null) {
            countDownController.stop();
        }
    }

    protected void initViews() {
        // ADJUST_RESIZE shrinks the layout when the keyboard opens, keeping the input and complete
        // button on screen.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (canUsePwd) {
            setTitleWithRightButton(getString(R.string.phone_captcha_input_title), getString(R.string.password_login));
        } else {
            showTitle(getString(R.string.phone_captcha_input_title));
        }

        errorTip = (TextView) findViewById(R.id.error_tip);
        phoneNumberText = (TextView) findViewById(R.id.tv_phone_number);
        countDownText = (TextView) findViewById(R.id.tv_count_down);
        codeInput = (VerificationCodeEditText) findViewById(R.id.et_verification);
        completeButton = (TextView) findViewById(R.id.btn_complete);
        int normalStrokeColor = Color.parseColor("#CCCCCC");
        int textColor = Color.parseColor("#333333");
        countDownText.setTextColor(textColor);
        Drawable normal, pressed;
        // Normal state: white fill with a 1dp grey border and 25dp corners; a dash width and gap
        // of 0 draw a solid line.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.WHITE);
        shape.setStroke(DisplayUtil.dip2px(1.0f), normalStrokeColor, 0, 0);
        shape.setCornerRadius(DisplayUtil.dip2px(25.0f));
        normal = shape;

        // Pressed state repeats the shape with the border colour at 0.1 alpha as fill, and both go
        // into one state list on the resend button.
        shape = new GradientDrawable();
        shape.setColor(SelectorUtil.applyAlpha(normalStrokeColor, 0.1f));
        shape.setStroke(DisplayUtil.dip2px(1.0f), normalStrokeColor, 0, 0);
        shape.setCornerRadius(DisplayUtil.dip2px(25.0f));
        pressed = shape;
        countDownText.setBackgroundDrawable(SelectorUtil.createStateDrawable(normal, pressed));


        countDownText.setText(R.string.verification_get);
        phoneNumberText.setText(AccountUtils.formatPhone(phoneNumber));
        codeInput.setOnVerificationCodeChangedListener(this);
        countDownText.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        // Starts disabled until onCodeValidityChanged reports a valid code.
        completeButton.setEnabled(false);

    }

    /**
     * Results return through CaptchaCallback; success starts the 60-second countdown, failure
     * shows a dialog, tip or unlock prompt.
     */
    protected void requestSmsCode() {
        Trace.p(getClass(), "Aquire Sms Code[%s]", phoneNumber);
        URSdk.customize(callback).setProgress(callback).build().aquireSmsCode(phoneNumber);
    }

    /**
     * Shifts the input 12 pixels left and back: 33 ms per pass, repeated 6 times in reverse mode,
     * about 231 ms over 7 passes. When it ends the input is cleared for a new attempt, and the
     * keyboard is shown for retyping.
     */
    protected void shakeCodeInput() {
        TranslateAnimation anim = new TranslateAnimation(0f, -12f, 0f, 0f);
        anim.setInterpolator(new OvershootInterpolator());
        anim.setDuration(33);
        anim.setRepeatCount(6);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                codeInput.setText("");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        codeInput.startAnimation(anim);
        KeyboardUtil.showKeyboard(codeInput);
    }
}
