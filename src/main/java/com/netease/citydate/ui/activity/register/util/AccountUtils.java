/*
 * Static helpers for the login and registration screens. They do one-time login-SDK setup, look up
 * user-facing text for SDK error codes, store credentials and login results in PreferenceData,
 * format phone numbers, mask the stored account for display, flash a fading message in a TextView
 * and show a frozen-account dialog. The initialized flag and the error table are process-wide
 * state shared by every caller. init must run before SDK calls, as SecureCenterCallback does.
 */
package com.netease.citydate.ui.activity.register.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.prefs.PreferenceKeys;
import com.netease.citydate.ui.activity.register.helper.ReLoginErrorHandler;
import com.netease.citydate.ui.activity.web.WebPage;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;

public class AccountUtils {

    public static String LOGIN_SUCCESS_ACTION = "com.netease.citydate.LOGIN_SUCCESS";

    /**
     * Built on the first getErrorMessage call or by init.
     */
    private static SparseArray<String> errorMessages;
    private static String clientId = "YOUR_URS_PRODUCT_ID";
    private static String privateKeyHex = "YOUR_URS_PRIVATE_KEY";
    private static String publicKeyHex = "YOUR_URS_PUBLIC_KEY";
    /**
     * Set only after every setup step has run, so repeat calls skip creating the SDK and adding
     * another global error handler.
     */
    private static boolean initialized = false;

    public static String getErrorMessage(int errorCode) {
        if (errorMessages == null) {
            initErrorMessages();
        }
        // Codes not in the table yield null, so callers need their own fallback text.
        return errorMessages.get(errorCode);
    }

    public static String formatPhone(String phone) {
        // An 11-character string such as 13812345678 becomes 138 1234 5678. Any other length comes
        // back unchanged, and a null argument throws NullPointerException.
        if (phone.length() == 11) {
            return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7, 11);
        } else {
            return phone;
        }
    }

    public static void init() {
        if (initialized) {
            return;
        }
        NEConfig.setDebug(false);
        URSdk.createAPI(Global.context, clientId, publicKeyHex, privateKeyHex);
        URSdk.addGlobalErrorHandler(new ReLoginErrorHandler());

        initErrorMessages();
        initialized = true;
    }

    public static void showFadingText(final TextView view, String msg) {
        Animation currentAnim = view.getAnimation();
        // While a previous fade is still running, the new message is dropped rather than queued.
        if (currentAnim != null && !currentAnim.hasEnded()) return;

        view.clearAnimation();
        view.setText(msg);

        final AlphaAnimation fadein = new AlphaAnimation(0f, 1f);
        fadein.setDuration(300);
        fadein.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade-out starts 2000 ms after the 300 ms fade-in ends and itself lasts 300
                // ms.
                AlphaAnimation fadeout = new AlphaAnimation(1f, 0f);
                fadeout.setDuration(300);
                fadeout.setStartOffset(2000);
                view.startAnimation(fadeout);
                view.setVisibility(View.GONE);
            }
        });

        view.startAnimation(fadein);
        view.setVisibility(View.VISIBLE);
    }

    public static void saveUrsCredentials(String URS_ID, String URS_KEY) {
        PreferenceData.saveRawString("URS_ID", URS_ID);
        PreferenceData.saveRawString("URS_KEY", URS_KEY);
    }

    public static void saveLoginResult(String URS_ACCOUNT, String URS_TOKEN, int URS_ACCOUNT_TYPE) {
        PreferenceData.saveRawString("URS_ACCOUNT", URS_ACCOUNT);
        PreferenceData.saveRawString("URS_TOKEN", URS_TOKEN);
        PreferenceData.putInteger("URS_ACCOUNT_TYPE", URS_ACCOUNT_TYPE);
        // Every saved login resets the set-password marker to 0.
        PreferenceData.putInteger("URS_ACCOUNT_SET_PWD", 0);
    }

    public static boolean showFrozenDialog(final Context context, final int errorCode) {
        // Only code 602, listed as a frozen user, shows the dialog and returns true. A null
        // context or any other code returns false without showing anything.
        if (context != null && errorCode == 602) {
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setMessage("号码已被冻结，请前往安全中心解冻");
            dialog.setLeftButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setRightButton("解冻", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The unfreeze button opens the appeal page in WebPage through the url extra.
                    // The dialog is not dismissed here.
                    Intent intent = new Intent(context, WebPage.class);
                    intent.putExtra("url", "https://aq.reg.163.com/ydaq/welcome?module=offAccountAppeal");
                    context.startActivity(intent);
                }
            });
            dialog.show();
            return true;
        } else {
            return false;
        }
    }

    public static String getMaskedAccount() {
        String ret;
        String account = PreferenceKeys.getRegisterAccount();
        if (!StringUtil.isEmptyString(account)) {
            // third-party logins show the nickname instead of the account
            if (!account.contains("tencent.163.com") && !account.contains("qq.163.com") && !account.contains("wx.163.com") && !account.contains("sina.163.com")) {
                // Only account type 1 is masked; other types are shown in full.
                if (PreferenceData.getInteger("URS_ACCOUNT_TYPE") == 1) {
                    String pre = null;
                    String preCountry = null;
                    // A country prefix is split off only when at least two characters follow the
                    // dash: 86-13812345678 gives preCountry 86 and account 13812345678.
                    if (account.indexOf("-") != -1 && account.indexOf("-") < account.length() - 2) {
                        preCountry = account.substring(0, account.indexOf("-"));
                        account = account.substring(account.indexOf("-") + 1);
                    } else {
                        preCountry = null;
                    }
                    // Accounts shorter than 6 characters, after removing the prefix, display as
                    // empty.
                    if (account.length() < 6) {
                        return "";
                    }
                    try {
                        // Keeps the first and last three characters and stars the rest:
                        // 13812345678 has 11 characters, so it gets 5 stars, giving 138*****678
                        // or, with the prefix, 86-138*****678. A 6-character account gets no
                        // stars.
                        int hideNum = account.length() - 6;
                        StringBuilder hideStr = new StringBuilder();
                        if (hideNum > 0) {
                            for (int i = 0; i < hideNum; i++) {
                                hideStr.append("*");
                            }
                        }
                        pre = account.substring(0, 3);
                        String lastPart = account.substring(account.length() - 3);

                        account = pre + hideStr.toString() + lastPart;
                        if (preCountry != null) {
                            account = preCountry + "-" + account;
                        }
                        ret = account;
                    } catch (Exception e) {
                        ret = "";
                    }
                } else {
                    ret = account;
                }
            } else {
                ret = PreferenceData.getRawString("LOGIN_NICK");
            }
        } else {
            ret = "";
        }
        return ret;
    }

    private static void initErrorMessages() {
        // Always starts a fresh table, so a call from init replaces one already built by
        // getErrorMessage.
        errorMessages = new SparseArray<>();
        errorMessages.append(400, "登录已过期");
        errorMessages.append(401, "请输入正确的手机号码");
        errorMessages.append(412, "验证码失败次数过多，请1小时后再试");
        errorMessages.append(413, "请求验证码超过了次数限制");
        errorMessages.append(414, "您的IP登录错误次数过多，请稍候再试");
        errorMessages.append(415, "您今天登录错误次数已经太多，请明天再试");
        errorMessages.append(416, "您的IP今天登录过于频繁，请稍后再试");
        errorMessages.append(417, "您的IP今天登录次数过多，请明天再试");
        errorMessages.append(418, "您今天登录次数过多，请明天再试");
        errorMessages.append(419, "您的登录操作过于频繁");
        errorMessages.append(420, "帐号或密码错误,请重新填写");
        errorMessages.append(422, "帐号已被锁定");
        errorMessages.append(427, "请重新登录");
        errorMessages.append(460, "密码不正确");
        errorMessages.append(500, "服务器错误");
        errorMessages.append(503, "系统繁忙");
        errorMessages.append(601, "非手机账号");
        errorMessages.append(602, "用户已冻结");
        errorMessages.append(609, "请使用手机验证码登录");
        errorMessages.append(635, "账号已进入考察期，不能登录");
        errorMessages.append(644, "手机帐号已冻结，可以通过验证码登录解冻");
        errorMessages.append(4301, "帐号正在注销中，如需使用，请先前往网易帐号中心撤销注销");
        errorMessages.append(4302, "该帐号已经注销，请更换其他帐号");
        errorMessages.append(4401, "如需使用该帐号，请先前往网易帐号中心绑定安全手机");
    }
}
