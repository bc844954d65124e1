/*
 * Drives each way of logging in through the real screens against the test backend: mail and
 * password, SMS code, QQ, WeChat through its SDK's message channel, and Weibo through an embedded
 * web page. It also covers the checks that can follow a login, namely phone verification and
 * reopening a closed profile, as well as logout and a lost session. Success is judged by the
 * activity that opens next (follow), by the uid stored under LOGIN_UID in PreferenceData (an empty
 * string when none is stored), and by state in backend.store. autoLogin() saves an account with
 * the password "secret8", so only users created with that password log in through it.
 */
package com.netease.citydate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.Splash;
import com.netease.citydate.ui.activity.login.ExternalLoginWebPage;
import com.netease.citydate.ui.activity.login.Login;
import com.netease.citydate.ui.activity.register.MailLoginActivity;
import com.netease.citydate.ui.activity.register.PhoneCaptchaApproveActivity;
import com.netease.citydate.ui.activity.register.PhoneCaptchaLoginActivity;
import com.netease.citydate.ui.activity.register.PhoneLoginActivity;
import com.netease.citydate.ui.activity.register.citydate.RegisterStep1;
import com.netease.citydate.ui.view.widget.AreaPhoneText;
import com.netease.citydate.ui.view.widget.CleanableEditText;
import com.netease.citydate.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The login screens, the checks after login, logout and relogin. */
public class LoginTest extends AppTest {

    /**
     * Goes from Login to the mail screen and fills both fields, but does not submit, so each test
     * chooses how to submit.
     */
    private MailLoginActivity mailLogin(String account, String password) {
        Login login = launch(Login.class, null);
        login.findViewById(R.id.email_login_tv).performClick();
        MailLoginActivity mail = follow(MailLoginActivity.class);
        ((CleanableEditText) mail.findViewById(R.id.et_mail)).getEditText().setText(account);
        ((CleanableEditText) mail.findViewById(R.id.et_password)).getEditText().setText(password);
        return mail;
    }

    /**
     * Reads the error line that the login screens show below their fields.
     */
    private static String tip(Activity a) {
        return ((TextView) a.findViewById(R.id.error_tip)).getText().toString();
    }

    @Test
    public void mailAndPasswordLogInToHome() {
        long uid = backend.createUser("eve@example.com", "secret5", "Eve", "1", 1993);
        MailLoginActivity mail = mailLogin("eve@example.com", "secret5");
        mail.findViewById(R.id.btn_complete).performClick();
        follow(Home.class);
        // The stored uid is the backend's numeric id written as a string.
        assertEquals(String.valueOf(uid), PreferenceData.getRawString("LOGIN_UID"));
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordShowsTheMessage() {
        backend.createUser("fay@example.com", "secret6", "Fay", "1", 1991);
        MailLoginActivity mail = mailLogin("fay@example.com", "");
        // An empty password leaves the button disabled, so the next line calls login() directly to
        // reach the field check.
        assertFalse(mail.findViewById(R.id.btn_complete).isEnabled());
        mail.login();
        assertEquals("请输入密码", tip(mail));
        mail.findViewById(R.id.error_tip).clearAnimation();
        ((CleanableEditText) mail.findViewById(R.id.et_password)).getEditText().setText("wrong-pwd");
        mail.findViewById(R.id.btn_complete).performClick();
        // The wrong-password reply comes from the backend asynchronously, hence the wait.
        waitUntil("the error", () -> "密码不正确".equals(tip(mail)));
        // Nothing stored, so the failed attempt left no session behind.
        assertEquals("", PreferenceData.getRawString("LOGIN_UID"));
    }

    @Test
    public void anSmsCodeLogsInToHome() {
        // The phone number is used as the account name.
        long uid = backend.createUser("13912345678", "secret7", "Gil", "0", 1989);
        Login login = launch(Login.class, null);
        login.findViewById(R.id.phone_login_tv).performClick();
        PhoneLoginActivity phone = follow(PhoneLoginActivity.class);
        ((AreaPhoneText) phone.findViewById(R.id.et_phone)).getEditText().setText("13912345678");
        phone.findViewById(R.id.btn_complete).performClick();
        PhoneCaptchaLoginActivity captcha = follow(PhoneCaptchaLoginActivity.class);
        // The backend keeps each SMS code it sends, keyed by number; the test reads the code from
        // there, as a user would from the message.
        waitUntil("the SMS code", () -> backend.smsCode("13912345678") != null);
        ((TextView) captcha.findViewById(R.id.et_verification)).setText(backend.smsCode("13912345678"));
        captcha.findViewById(R.id.btn_complete).performClick();
        follow(Home.class);
        assertEquals(String.valueOf(uid), PreferenceData.getRawString("LOGIN_UID"));
        // URS_ACCOUNT_TYPE is stored as 1 after an SMS login.
        assertEquals(1, PreferenceData.getInteger("URS_ACCOUNT_TYPE"));
    }

    @Test
    public void qqLoginOfANewAccountGoesOnToItsProfile() {
        Login login = launch(Login.class, null);
        login.findViewById(R.id.qq_login_tv).performClick();
        follow(RegisterStep1.class);
        // The QQ account needs no backend user. The new account's stored profile JSON carries an
        // address ending in "@qq.163.com".
        assertTrue(PreferenceData.getRawString("LOGIN_UIUserAllInfoBean_JSON").contains("@qq.163.com"));
        assertEquals("帐户登录成功，请先完善个人信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weixinLoginOfANewAccountGoesOnToItsProfile() {
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm lets the app treat WeChat as installed.
        shadowOf(app.getPackageManager()).installPackage(weixin);
        Login login = launch(Login.class, null);
        login.findViewById(R.id.wechat_login_tv).performClick();
        Intent[] asked = new Intent[1];
        // The intent is captured inside the lambda through a one-slot array, because a lambda
        // cannot assign a local variable.
        waitUntil("the request to WeChat", () -> (asked[0] = nextStarted()) != null);
        assertEquals("com.tencent.mm", asked[0].getComponent().getPackageName());
        // WeChat answers the app's entry activity through the SDK's message channel
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        // The answer carries back the state that the app put into its request, read from the
        // started intent's extras.
        resp.state = new SendAuth.Req(asked[0].getExtras()).state;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = answer;
        // Delivery goes through the SDK's channel to this app's package, as WeChat would send it;
        // a return of true means it was sent.
        assertTrue(MMessageActV2.send(app, args));
        // The SDK answer first opens the entry activity, which then hands on to registration.
        follow(WXEntryActivity.class);
        follow(RegisterStep1.class);
        assertTrue(PreferenceData.getRawString("LOGIN_UIUserAllInfoBean_JSON").contains("@wx.163.com"));
    }

    @Test
    public void weiboWebLoginOfANewAccountGoesOnToItsProfile() throws Exception {
        Login login = launch(Login.class, null);
        login.findViewById(R.id.sina_login_tv).performClick();
        // Peeked, not taken, so the started intent is still there for follow() and for the
        // receiveResult call below.
        waitUntil("the sign-in page", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent opened = shadowOf(login).peekNextStartedActivityForResult().intent;
        ExternalLoginWebPage page = follow(ExternalLoginWebPage.class);
        WebView web = (WebView) page.findViewById(R.id.webView);
        // the web view shows the sign-in page; the user taps its authorise link
        String html = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        // The href is HTML-escaped, so &amp; is turned back into & before the address is used.
        String back = link.group(1).replace("&amp;", "&");
        // Reporting a page start at the callback address is how the page learns where the sign-in
        // led; it ends the page at once.
        shadowOf(web).getWebViewClient().onPageStarted(web, back, null);
        assertTrue(page.isFinishing());
        // The page's result is passed back to Login by hand, as the activity that asked for it.
        shadowOf(login).receiveResult(opened, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        follow(RegisterStep1.class);
        assertTrue(PreferenceData.getRawString("LOGIN_UIUserAllInfoBean_JSON").contains("@sina.163.com"));
        // a refused sign-in comes back with an empty result: the page closes without a login
        ExternalLoginWebPage refused = launch(ExternalLoginWebPage.class, opened);
        WebView refusedWeb = (WebView) refused.findViewById(R.id.webView);
        // Cuts the address just after "result=" (indexOf plus its 7 characters), so for example
        // "…?result=abc" becomes "…?result=" with an empty value.
        shadowOf(refusedWeb).getWebViewClient().onPageStarted(refusedWeb, back.substring(0, back.indexOf("result=") + 7), null);
        assertTrue(refused.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
    }

    /**
     * The password is fixed at "secret8", so only accounts created with it log in.
     */
    private void autoLogin(String account) {
        saveAccount(account, "secret8");
        launch(Splash.class, null);
    }

    @Test
    public void thePhoneCheckAsksForTheCodeAndGoesOn() {
        long uid = backend.createUser("hal@example.com", "secret8", "Hal", "0", 1987);
        backend.store.user(uid).mobile = "13700001111";
        // A mobile on record plus the flag "1" route the login to the phone check instead of Home.
        backend.store.user(uid).showMobileVerify = "1";
        autoLogin("hal@example.com");
        PhoneCaptchaApproveActivity check = follow(PhoneCaptchaApproveActivity.class);
        // The number appears in 3-4-4 groups, "137 0000 1111".
        assertTrue(texts(check.getWindow().getDecorView()).contains("137 0000 1111"));
        // Tapping the countdown asks the backend to send the code.
        check.findViewById(R.id.tv_count_down).performClick();
        waitUntil("the SMS code", () -> backend.smsCode("13700001111") != null);
        ((TextView) check.findViewById(R.id.et_verification)).setText(backend.smsCode("13700001111"));
        check.findViewById(R.id.btn_complete).performClick();
        follow(Home.class);
        // Passing the check resets the flag to "0" on the backend.
        assertEquals("0", backend.store.user(uid).showMobileVerify);
        assertEquals(String.valueOf(uid), PreferenceData.getRawString("LOGIN_UID"));
    }

    @Test
    public void aClosedProfileReopenedLogsIn() {
        long uid = backend.createUser("ida@example.com", "secret8", "Ida", "1", 1994);
        // The profile is marked closed before login, so the login ends at the reopen dialog.
        backend.store.user(uid).closed = true;
        autoLogin("ida@example.com");
        waitUntil("the reopen dialog", () -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog
                .getLatestDialog().getWindow().getDecorView()).contains("您的资料是关闭状态，请先开放资料"));
        Dialog d = ShadowDialog.getLatestDialog();
        // button_right reopens the profile, and login continues to Home.
        d.findViewById(R.id.button_right).performClick();
        follow(Home.class);
        assertFalse(backend.store.user(uid).closed);
    }

    private void openSettings(Home home) {
        home.findViewById(R.id.settingView).performClick();
        // The settings panel is drawn after the click; its logout button existing marks it as
        // shown.
        waitUntil("the settings", () -> home.findViewById(R.id.functionListLogoutBtn) != null);
    }

    @Test
    public void logoutEndsTheSessionAndShowsLogin() {
        long uid = backend.createUser("jon@example.com", "secret8", "Jon", "0", 1990);
        autoLogin("jon@example.com");
        Home home = follow(Home.class);
        openSettings(home);
        home.findViewById(R.id.functionListLogoutBtn).performClick();
        follow(Login.class);
        assertTrue(home.isFinishing());
        // Logout clears the local uid and token, and on the backend it empties the token map and
        // marks the user offline.
        assertEquals("", PreferenceData.getRawString("LOGIN_UID"));
        assertEquals("", PreferenceData.getRawString("URS_TOKEN"));
        assertTrue(backend.store.tokenUser.isEmpty());
        assertFalse(backend.store.user(uid).online);
    }

    @Test
    public void aReplyWithTheSessionLostBringsLoginBack() {
        backend.createUser("kim@example.com", "secret8", "Kim", "1", 1996);
        autoLogin("kim@example.com");
        Home home = follow(Home.class);
        openSettings(home);
        backend.store.sessions.clear();
        // Dropping every session and token on the backend makes the app's next request come back
        // with the session lost.
        backend.store.tokenUser.clear();
        // Any request made from settings will do; this one is the version check.
        home.findViewById(R.id.updateVersionRL).performClick();
        follow(Login.class);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
        assertEquals("", PreferenceData.getRawString("LOGIN_UID"));
    }
}
