/*
 * Runs account sign-in and sign-out against a remote account service and the app server, and keeps
 * the session data in preferences. Password login is a chain of asynchronous steps. autoLogin
 * first registers the device through initMobApp when no URS_ID/URS_KEY are stored. It then fetches
 * a token through safeUserLogin, and finally posts the app-server login, whose reply the caller
 * feeds to loginFromJson. Replies to the internal steps come back through a TaskHandler into
 * onSuccess, which starts the next step using the userName and password fields saved earlier.
 * Logout calls logoutFromServer twice: the first call revokes the stored token, and the second,
 * now finding no token, sends the app logout. Third-party login waits for the same device
 * registration before opening the QQ, Weibo or Weixin flow.
 */
package com.netease.citydate.account.login;

import com.google.gson.Gson;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.netease.citydate.R;
import com.netease.citydate.emoji.ProfileOptionCatalog;
import com.netease.citydate.database.TableMessageList;
import com.netease.citydate.database.TableMessageNotify;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.prefs.PreferenceKeys;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.TencentLogin;
import com.netease.citydate.login.WeixinLogin;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.login.bean.UserProfile2;
import com.netease.citydate.message.NotificationHelper;
import com.netease.citydate.message.PushManager;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ProtocolType;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.ui.activity.BaseActivity;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.login.ExternalLoginWebPage;
import com.netease.citydate.ui.activity.login.Login;
import com.netease.citydate.ui.activity.register.PhoneCaptchaApproveActivity;
import com.netease.citydate.ui.activity.register.PhoneCaptchaLoginActivity;
import com.netease.citydate.ui.activity.register.citydate.RegisterStep1;
import com.netease.citydate.ui.activity.register.util.AccountUtils;
import com.netease.citydate.ui.activity.uploadphoto.UploadHeadPhoto;
import com.netease.citydate.ui.util.task.TaskCallback;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.view.DialogHolder;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.crypto.AesCodec;
import com.netease.citydate.crypto.Base64Encoder;
import com.netease.citydate.util.crypto.PasswordHasher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager implements TaskCallback {

    /**
     * Screen used as the Context for requests, dialogs and navigation; onError and onCancel are
     * forwarded to it.
     */
    private BaseActivity activity;

    /**
     * Receives replies to the final app-server requests (APPLOGINUSR from autoLogin and
     * loginWithToken, APPLOGOUT); intermediate steps use callbackHandler instead.
     */
    private Handler resultHandler;

    /**
     * Created lazily by loginByType and reused on later QQ logins until stopQqLogin releases it.
     */
    TencentLogin qqLogin;

    /**
     * Built on first use by getCallbackHandler; routes replies of the internal steps back into
     * this object's TaskCallback methods.
     */
    private Handler callbackHandler;

    /**
     * Passed as the url parameter of the OAuth page opened by startOauthLogin.
     */
    private String serverUrl = "http://site.example/mobilewebsite.do";

    private String productName = "YOUR_PRODUCT_ID";

    /**
     * Fixed by the constructor; onSuccess reads it after device registration to choose between
     * loginByType and safeUserLogin.
     */
    private boolean thirdPartyLogin = false;

    /**
     * Set only by the three-argument constructor; loginByType and toChannelCode switch on it.
     */
    private ShareChannel loginType;

    /**
     * Credentials kept across the asynchronous steps so onSuccess can resume the chain;
     * loginWithToken stores the string "1" as password.
     */
    private String userName, password;

    /**
     * Filled by startPhoneValidation right before PhoneCaptchaApproveActivity is started, holding
     * the raw login reply plus the current name and password.
     */
    public static Credentials pendingCredentials;

    public final int version = 1;

    /**
     * Login data handed over to the phone-captcha step.
     */
    public static class Credentials {

        /**
         * Full JSON reply of the login request, not an account name.
         */
        public String account;

        public String loginName;

        public String password;
    }

    /**
     * Constructor for password or token login; loginType stays unset, so loginByType is not meant
     * for this instance.
     */
    public LoginManager(BaseActivity activity, Handler resultHandler) {
        this.activity = activity;
        this.resultHandler = resultHandler;
        this.thirdPartyLogin = false;
    }

    /**
     * @param activity
     *            the parent activity who instantiates this object.
     * @param shareChannel
     *            third-party account type
     * @param resultHandler
     *            the callback to receive JSON string
     */
    public LoginManager(BaseActivity activity, final ShareChannel shareChannel, Handler resultHandler) {
        // Constructor for third-party login; after a missing device registration completes,
        // onSuccess continues with loginByType.
        this.activity = activity;
        this.loginType = shareChannel;
        this.resultHandler = resultHandler;
        this.thirdPartyLogin = true;
    }

    /**
     * Maps the channel to the target code in the OAuth URL: QQ gives "1", Weibo "3", and any other
     * channel, Weixin included, gives an empty string.
     */
    private String toChannelCode(ShareChannel shareChannel) {
        switch (shareChannel) {
        case QQ:
            return "1";
        case Weibo:
            return "3";
        default:
            return "";
        }
    }

    /**
     * logout local app
     * 
     * @param context
     */
    public static void logout(Context context) {
        // Drops the token copy that clearTokenOnLogout saved, then starts the Login screen before
        // closeLoginSession finishes the home screen and wipes stored session data.
        PreferenceData.deleteRawString("URS_TOKEN_FOR_LOGOUT");

        goToLogin(context);
        closeLoginSession();
    }

    /**
     * Requests a token from the account service: "username=<name>&password=<hash>" is
     * AES-encrypted with the stored URS_KEY (hex-decoded), hex-encoded, and sent with URS_ID. It
     * needs initMobApp to have stored both values. If the key cannot be decoded or encryption
     * throws, a toast is shown and no request is sent.
     */
    private void safeUserLogin(Handler resultHandler, String userName, String password) {
        String id = PreferenceData.getRawString("URS_ID");
        String key = PreferenceData.getRawString("URS_KEY");
        String md5pwd = PasswordHasher.hash(password);
        StringBuffer sbParams = new StringBuffer();
        // username=xxx&password=xxx
        sbParams.append("username=").append(userName).append("&").append("password").append("=").append(md5pwd);

        String strSbParams = sbParams.toString();
        String params = null;
        try {
            byte[] iv = AesCodec.fromHex(key);
            params = AesCodec.toHex(AesCodec.encryptAes(iv, strSbParams.getBytes("utf-8")));

        } catch (Exception e) {
            Global.showToast("帐户密码加密错误");
            return;
        }

        NetRequestBean rb = new NetRequestBean();
        rb.setUrl("https://accounts.example/services/safeUserLoginForMob");
        rb.setRequestProtocalType(ProtocolType.https);
        rb.setBizType(BizType.URS_safeUserLoginForMob);
        rb.addParameter("id", id);
        rb.addParameter("params", params);
        NetConnector connector = new NetConnector(activity, resultHandler, rb);
        connector.execute();
    }

    /**
     * Persists the profile from a login reply so other screens can read it without the server.
     * Location names become ids through TableMessageList, and each lookup runs only when the
     * previous one produced an id. For example, an unknown province leaves the city and district
     * ids as empty strings. The sex key is found by searching the yes/no option table for the sex
     * value.
     */
    public static void saveLoginInfo(UserProfile2 profile, String allInfoJson) {

        PreferenceData.saveRawString("LOGIN_UIUserAllInfoBean_JSON", allInfoJson);

        PreferenceData.saveRawString("LOGIN_UID", profile.getUid());
        PreferenceData.saveRawString("LOGIN_NICK", profile.getNick());
        PreferenceData.saveRawString("LOGIN_ACCOUNT_IDENTITY", profile.getIndenty());
        PreferenceData.saveRawString("LOGIN_URL", profile.getUrl());

        String province = profile.getProvince();
        String city = profile.getCity();
        String district = profile.getDistrict();

        String provinceId = "";
        String cityId = "";
        String districtId = "";
        provinceId = TableMessageList.getInstance().getProvinceIdByName(province);
        if (!StringUtil.isEmptyString(provinceId)) {
            cityId = TableMessageList.getInstance().getCityIdByName(provinceId, city);
            if (!StringUtil.isEmptyString(cityId)) {
                districtId = TableMessageList.getInstance().getDistrictIdByName(provinceId, cityId, district);
            }
        }

        PreferenceData.saveRawString("LOGIN_ACCOUNT_PROVINCE_ID", provinceId);
        PreferenceData.saveRawString("LOGIN_ACCOUNT_CITY_ID", cityId);
        PreferenceData.saveRawString("LOGIN_ACCOUNT_DISTRICT_ID", districtId);

        String sex = profile.getSex();
        PreferenceData.saveRawString("LOGIN_ACCOUNT_SEX_KEY",
                ProfileOptionCatalog.findKeyByValue(ProfileOptionCatalog.getYesNoOptions(), sex));
        PreferenceData.saveRawString("LOGIN_ACCOUNT_SEX_VALUE", sex);

        String signature = profile.getPushSign();
        String nonce = profile.getPushNonce();
        String expireTime = profile.getPushExpire();
        PreferenceData.saveRawString("MESSAGE_PUSH_signature", signature);
        PreferenceData.saveRawString("MESSAGE_PUSH_nonce", nonce);
        PreferenceData.saveRawString("MESSAGE_PUSH_expire_time", expireTime);
        // The message fee count is stored as an integer, unlike the other fields.
        PreferenceData.putInteger("LOGIN_ACCOUNT_MSG_FREE", profile.getMsgFee());

    }

    /**
     * Diverts login into phone verification instead of entering the app: credentials are parked in
     * pendingCredentials and the mobile number is read back out of the reply JSON.
     */
    private void startPhoneValidation(String allInfoJson, Context context) {
        pendingCredentials = new Credentials();
        pendingCredentials.account = allInfoJson;
        pendingCredentials.loginName = userName;
        pendingCredentials.password = password;
        Intent intent = new Intent();
        intent.setClass(context, PhoneCaptchaApproveActivity.class);
        intent.putExtra("bundle", PhoneCaptchaLoginActivity.createRequestBundle(new Gson().fromJson(allInfoJson, UserProfile2.class).getMobile(), false, false));
        context.startActivity(intent);
    }

    /**
     * True only when the reply's key is "login" and its value is "-1", both compared ignoring
     * case; a null result counts as not failed.
     */
    public static boolean isLoginFailed(ApiResult apiResult) {

        if (null == apiResult) {
            return false;
        }

        if ("login".equalsIgnoreCase(apiResult.getKey()) && "-1".equalsIgnoreCase(apiResult.getValue())) {
            return true;
        }
        return false;
    }

    /**
     * Saves the account with the name and password of the current attempt, then the profile
     * fields; every successful branch of handleLoginResult calls this before navigating.
     */
    private void saveAccountAndInfo(UserProfile2 profile, String allInfoJson) {
        PreferenceKeys.saveRegisterAccount(profile.getAccount(), userName, password);
        saveLoginInfo(profile, allInfoJson);
    }

    public static void goToLogin(Context mContext) {
        // Does nothing when already on the Login screen, so repeated calls do not stack Login
        // activities.
        if (mContext instanceof Login) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(mContext, Login.class);
        mContext.startActivity(intent);
    }

    public static void forceRelogin(Context context) {
        on_vertion_Clean(context);
    }

    public static void on_vertion_Clean(Context mContext) {
        // Shows the relogin toast and sends the user to Login. Android requires
        // FLAG_ACTIVITY_NEW_TASK when starting from a non-Activity context such as a service.
        // Global.home is not cleared here, so closeLoginSession still cancels the push binding,
        // finishes the screen and nulls the reference.
        Global.showToastByResId(R.string.please_relogin);
        Intent intent = new Intent();
        intent.setClass(mContext, Login.class);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);

        if (Global.home != null) {
            Global.home.finish();
        }

        closeLoginSession();
    }

    private boolean checkCredentials(String userName, String password) {
        // Checks the name first, so only one toast appears even when both fields are empty.
        int toastString = 0;
        if (StringUtil.isEmptyString(userName)) {
            toastString = R.string.login_name_not_empty;
        } else if (StringUtil.isEmptyString(password)) {
            toastString = R.string.login_password_not_empty;
        } else
            return true;
        Global.showToastByResId(toastString);
        return false;
    }

    /**
     * Decodes a JSON login reply into a map with "username" and "token". It acts only when retCode
     * is "200" and result is non-empty. The hex result is AES-decrypted with URS_KEY and parsed as
     * JSON. Any other retCode, a decryption exception or malformed JSON gives an empty map, never
     * null.
     */
    public static Map<String, String> parseLoginResult(String response) {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            String retCode = jsonObject.optString("retCode");
            if ("200".equalsIgnoreCase(retCode)) {
                String result = jsonObject.optString("result");
                if (!StringUtil.isEmptyString(result)) {
                    String userName = "";
                    String token = "";
                    String strJsonResult = "";
                    String key = PreferenceData.getRawString("URS_KEY");
                    byte[] iv;
                    try {
                        iv = AesCodec.fromHex(key);

                        byte[] params = AesCodec.fromHex(result);
                        byte[] resultData = AesCodec.decryptAes(iv, params);
                        strJsonResult = new String(resultData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(strJsonResult)) {

                        JSONObject resultObject = new JSONObject(strJsonResult);
                        userName = resultObject.optString("username");
                        token = resultObject.optString("token");
                        map.put("username", userName);
                        map.put("token", token);
                    }
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return map;
    }

    private void goHome(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, Home.class);
        // FLAG_ACTIVITY_CLEAR_TASK exists from API 11 and needs NEW_TASK; together they make Home
        // the only activity, so Back cannot return to the login screens.
        if (Build.VERSION.SDK_INT >= 11) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    private void goRegister(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RegisterStep1.class);
        context.startActivity(intent);
    }

    /**
     * Reads the reply to safeUserLogin. The reply has one "name=value" pair per line, and the
     * value of the "result" line is the hex ciphertext. It is decrypted with URS_KEY into
     * "username=...&token=...". A pair is split on '=', so only the text up to the next '=' is
     * kept. For example, "result=AB12" gives "AB12", and a decrypted "username=a&token=t9" gives
     * the token "t9". The token is saved with the userName field, not the decrypted name. The
     * method returns true only when a token was found.
     */
    private boolean saveToken(String response) {
        StringTokenizer resultStk = new StringTokenizer(response, "\n", false);
        String token = "";
        String strJsonResult = "";
        while (resultStk.hasMoreElements()) {
            String value = resultStk.nextToken();
            if (value.contains("=")) {
                StringTokenizer cookieStk = new StringTokenizer(value, "=", false);
                String name = cookieStk.nextToken();
                value = cookieStk.nextToken();
                if ("result".equalsIgnoreCase(name)) {
                    strJsonResult = value;
                }
            }
        }
        // 解密
        String decryptedResult = "";
        if (!StringUtil.isEmptyString(strJsonResult)) {
            String key = PreferenceData.getRawString("URS_KEY");
            byte[] iv;
            try {
                iv = AesCodec.fromHex(key);

                byte[] params = AesCodec.fromHex(strJsonResult);
                byte[] resultData = AesCodec.decryptAes(iv, params);
                decryptedResult = new String(resultData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 将解密后的字符串拆分为key/value
        if (!StringUtil.isEmptyString(decryptedResult)) {

            // username=xxx&token=xxx
            StringTokenizer usernamestk = new StringTokenizer(decryptedResult, "&", false);
            while (usernamestk.hasMoreElements()) {
                String value = usernamestk.nextToken();
                // Any segment containing "token" is split, but only a pair named exactly "token",
                // ignoring case, is taken.
                if (value.contains("token")) {
                    StringTokenizer unStk = new StringTokenizer(value, "=", false);
                    String name = unStk.nextToken();
                    value = unStk.nextToken();
                    if ("token".equalsIgnoreCase(name)) {
                        token = value;
                    }
                }
            }
        }
        if (!StringUtil.isEmptyString(token)) {
            AccountUtils.saveLoginResult(userName, token, 0);
            return true;
        }
        return false;
    }

    /**
     * Wipes the logged-in state: the profile, stored account, cookie, token and last account, push
     * parameters, unread counts and visitor/like results. URS_ID and URS_KEY are kept, so the next
     * login can skip device registration. The current time is recorded as LAST_LOGIN_TIMESTAMP.
     */
    public static void clearLoginData() {

        PreferenceData.deleteRawString("LOGIN_UIUserAllInfoBean_JSON");
        
        PreferenceKeys.clearRegisterAccount();
        
        PreferenceData.deleteRawString("LOGIN_UID");
        
        PreferenceData.deleteRawString("LOGIN_NICK");
        
        PreferenceData.deleteRawString("LOGIN_ACCOUNT_IDENTITY");
        
        PreferenceData.deleteRawString("LOGIN_URL");
        
        PreferenceData.deleteRawString("LOGIN_ACCOUNT_PROVINCE_ID");
        
        PreferenceData.deleteRawString("LOGIN_ACCOUNT_CITY_ID");
        
        PreferenceData.deleteRawString("LOGIN_ACCOUNT_DISTRICT_ID");
        
        PreferenceData.deleteRawString("LOGIN_ACCOUNT_SEX_KEY");
        
        PreferenceData.deleteRawString("LOGIN_ACCOUNT_SEX_VALUE");
        
        PreferenceData.remove("COOKIE");
        
        PreferenceData.deleteRawString("URS_TOKEN");
        
        PreferenceData.deleteRawString("URS_ACCOUNT");
        
        PreferenceData.deleteRawString("MESSAGE_PUSH_signature");
        
        PreferenceData.deleteRawString("MESSAGE_PUSH_nonce");
        
        PreferenceData.deleteRawString("MESSAGE_PUSH_expire_time");

        PreferenceData.deleteRawString(PreferenceKeys.receivedNotificationKey);

        PreferenceData.putLong("LAST_LOGIN_TIMESTAMP", System.currentTimeMillis());
        
        // 清除缓存用户的留言未读条数
        PreferenceData.deleteRawString("LEAVEMESSAGE_UNREAD_COUNT");

        PreferenceData.deleteRawString(PreferenceKeys.visitorUpdateResultKey);
        PreferenceData.deleteRawString(PreferenceKeys.likeUpdateResultKey);
        
        // The ids are read before deleteAll so that the matching system notifications can still be
        // cancelled afterwards.
        ArrayList<Integer> notifyIds = TableMessageNotify.getInstance().queryAll();
        TableMessageNotify.getInstance().deleteAll();
        NotificationHelper.cancelNotifications(Global.context, notifyIds);
    }

    /**
     * Handles the reply to the open-profile request sent from showCloseDialog. A login failure
     * returns to Login. The key "userclose" with value "0" means the profile is open and login()
     * is run again. Any other value shows an error toast, clears data and returns to Login; other
     * keys are ignored.
     */
    private void handleAppCloseUser(String response) {
        ApiResult apiResult = new Gson().fromJson(response, ApiResult.class);
        if (isLoginFailed(apiResult)) {
            goToLogin(activity);
            return;
        }

        if (apiResult != null && "userclose".equalsIgnoreCase(apiResult.getKey())) {
            if ("0".equalsIgnoreCase(apiResult.getValue())) {
                // 调用自动登录
                login();
            } else {
                Global.showToast("很抱歉，打开资料失败！");

                clearLoginData();
                goToLogin(activity);
            }
        }
    }

    public static void closeLoginSession() {
        // Only when a home screen exists are the push binding cancelled and the screen finished;
        // stored data is cleared in every case.
        if (Global.home != null) {
            PushManager.cancelBind();
            Global.home.finish();
            Global.home = null;
        }

        clearLoginData();
    }

    private Handler getCallbackHandler() {
        // Lazily created so all internal requests share one TaskHandler that calls back into this
        // instance.
        if (callbackHandler == null) {
            callbackHandler = new TaskHandler(this);
        }
        return callbackHandler;
    }

    /**
     * Shown when login reports a closed profile (value 6), after the profile was already saved.
     * Confirm sends APPCLOSEUSER with cs=1, and its reply returns through onSuccess to
     * handleAppCloseUser. Cancel clears the saved data and goes back to Login.
     */
    private void showCloseDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setCancelable(true);
        dialog.setMessage("您的资料是关闭状态，请先开放资料");
        dialog.setRightButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                NetRequestBean netRequestBean = new NetRequestBean();
                netRequestBean.setUrl(ApiUrls.closeUserUrl);
                netRequestBean.setBizType(BizType.APPCLOSEUSER);
                netRequestBean.addParameter("cs", "1");

                NetConnector nc = new NetConnector(activity, getCallbackHandler(), netRequestBean);
                nc.execute();
            }
        });
        dialog.setLeftButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearLoginData();
                goToLogin(activity);
            }
        });
        dialog.show();
    }

    private void goUploadHead() {
        Intent intent = new Intent();
        intent.setClass(activity, UploadHeadPhoto.class);
        activity.startActivity(intent);
    }

    // ---------------------------------------------------------------------------------------

    public void login() {
        // Re-login from stored data: account type 1 means a token-based account and uses
        // loginWithToken with URS_ID and URS_TOKEN; any other value replays the stored password
        // through autoLogin.
        String account = PreferenceKeys.getRegisterAccount();
        int accountType = PreferenceData.getInteger("URS_ACCOUNT_TYPE");
        if (accountType == 1) {
            String ursId = PreferenceData.getRawString("URS_ID");
            String token = PreferenceData.getRawString("URS_TOKEN");
            loginWithToken(account, ursId, token);
        } else {
            String password = PreferenceKeys.getRegisterPassword();
            autoLogin(account, password);
        }
    }

    /**
     * Registers the device with the account service to obtain the id and key that the encrypted
     * calls need. It sends product, app version, MAC, model, platform, OS release and the screen
     * size as "width*height", for example "1080*1920". The reply goes to the given handler. When
     * called from autoLogin or loginByType this is the callback handler, so onSuccess stores the
     * keys. Nothing is sent when activity is null.
     */
    @Deprecated
    public void initMobApp(Handler resultHandler) {

        if (activity != null) {

            NetRequestBean rb = new NetRequestBean();
            rb.setUrl("http://accounts.example/services/initMobApp");
            rb.setBizType(BizType.URS_initMobApp);
            rb.addParameter("product", "YOUR_PRODUCT_CLIENT_ID");
            rb.addParameter("pdtVersion", Global.getAppVersion());
            rb.addParameter("mac", Global.getMacAddress());
            rb.addParameter("deviceType", android.os.Build.MODEL);
            rb.addParameter("systemName", Global.getPlatformName());
            rb.addParameter("systemVersion", android.os.Build.VERSION.RELEASE);
            rb.addParameter("resolution", Global.getScreenWidth() + "*" + Global.getScreenHeight());

            NetConnector connector = new NetConnector(activity, resultHandler, rb);
            connector.execute();
        }
    }

    /**
     * Advances the login and logout chains by request type. A registration reply with both id and
     * key continues to third-party or password login. A token reply continues with autoLogin. A
     * successful token removal continues the logout. Each failed step reaches onError at the end.
     * For example, a token reply containing "460" shows the wrong-password toast and then calls
     * onError.
     */
    @Override
    public void onSuccess(BizType bizType, Bundle b) {
        NetResponseBean rb = (NetResponseBean) b.getSerializable("netResponseBean");
        if (bizType == BizType.URS_initMobApp) {
            if (saveRegisterKeys(rb.getResponseString())) {

                if (thirdPartyLogin) {// 开放平台登录：已保存初始化得到的id、key，继续调用第三方登录
                    loginByType();
                    return;
                }

                safeUserLogin(getCallbackHandler(), userName, password);
                return;
            }
        } else if (bizType == BizType.URS_safeUserLoginForMob) {
            if (saveToken(rb.getResponseString())) {
                autoLogin(userName, password);
                return;
            } else {
                String message = "抱歉，登录失败！";
                String resultString = rb.getResponseString();
                if (!StringUtil.isEmptyString(resultString)) {
                    // "420" is checked first, so a reply containing both codes shows the
                    // account-not-found message.
                    if (resultString.contains("420")) {
                        message = "抱歉，帐户名不存在！";
                    } else if (resultString.contains("460")) {
                        message = "抱歉，密码错误！";
                    }
                }
                Global.showToast(message);
            }
        } else if (bizType == BizType.URS_safeRemoveMobToken) {
            if (clearTokenOnLogout(rb.getResponseString())) {
                logoutFromServer(resultHandler);
                return;
            }
        } else if (bizType == BizType.APPCLOSEUSER) {
            // 开放资料
            handleAppCloseUser(rb.getResponseString());
            return;
        } else {
            return;
        }

        onError(bizType, b);
    }

    /**
     * Only failures dismiss the progress dialog; on success it stays up for the next step of the
     * chain.
     */
    @Override
    public void onResult(ReturnType result, BizType bizType, Bundle b) {
        if (result != ReturnType.Success) {
            DialogHolder.dismiss();
        }
    }

    /**
     * Logs in with a saved token instead of a password, using a GET to the token check URL with
     * the appId, token, platform and version. The stored COOKIE is removed first. The reply goes
     * to resultHandler, where the caller handles it like any other login reply.
     */
    public void loginWithToken(String userName, String ursId, String token) {

        this.userName = userName;
        password = "1";

        NetRequestBean rb = new NetRequestBean();
        rb.setUrl(ApiUrls.checkTokenUrl);
        rb.setBizType(BizType.APPLOGINUSR);
        rb.setRequestHttpType(HttpMethod2.Get);
        rb.addParameter("appId", ursId);
        rb.addParameter("token", token);
        // 用户登录接口中需要用到平台标识
        rb.addParameter("platform", Global.getPlatformName());
        rb.addParameter("appversion", Global.getAppVersion());

        PreferenceData.remove("COOKIE");

        NetConnector connector = new NetConnector(activity, resultHandler, rb);
        connector.execute();
    }

    /**
     * Parses the registration reply: each line with '=' is split on '&', and each part on '='.
     * Only parts with exactly two pieces are used, so "id=abc&key=0f1e" yields id "abc" and key
     * "0f1e". A later line overrides an earlier one. If either value is missing, the method
     * returns false and stores nothing.
     */
    public boolean saveRegisterKeys(String response) {
        String id = "";
        String key = "";
        StringTokenizer resultStk = new StringTokenizer(response, "\n", false);
        while (resultStk.hasMoreElements()) {
            String value = resultStk.nextToken();
            // id=xxx&key=xxx
            if (value.contains("=")) {
                StringTokenizer cookieStk = new StringTokenizer(value, "&", false);
                while (cookieStk.hasMoreElements()) {
                    value = cookieStk.nextToken();
                    // id=xxx
                    if (value.contains("=")) {
                        StringTokenizer keyValueStk = new StringTokenizer(value, "=", false);
                        if (keyValueStk.countTokens() == 2) {
                            String name = keyValueStk.nextToken();
                            value = keyValueStk.nextToken();
                            if ("id".equalsIgnoreCase(name)) {
                                id = value;
                            } else if ("key".equalsIgnoreCase(name)) {
                                key = value;
                            }
                        }
                    }
                }
            }
        }
        if (StringUtil.isEmptyString(id) || StringUtil.isEmptyString(key)) {
            return false;
        }

        AccountUtils.saveUrsCredentials(id, key);
        return true;
    }

    // ---------------------------------------------------------------------------------------

    /**
     * 账号登录，向服务器发送请求
     * 
     * @param userName
     *            用户名
     * @param password
     *            密码
     */
    public boolean autoLogin(String userName, String password) {
        // Picks the next step from stored state. With no device id or key it registers first. With
        // no token, no last account, or a different account (compared ignoring case) it fetches a
        // new token. Otherwise it posts the app-server login to resultHandler. It returns false
        // only when the name or password is empty, and true whether or not a request was sent.
        if (!checkCredentials(userName, password)) {
            return false;
        }

        this.userName = userName;
        this.password = password;

        String ursId = PreferenceData.getRawString("URS_ID");
        String ursKey = PreferenceData.getRawString("URS_KEY");
        String token = PreferenceData.getRawString("URS_TOKEN");
        String lastAccount = PreferenceData.getRawString("URS_ACCOUNT");
        if (StringUtil.isEmptyString(ursId) || StringUtil.isEmptyString(ursKey)) {
            initMobApp(getCallbackHandler());

        } else if (StringUtil.isEmptyString(token) || StringUtil.isEmptyString(lastAccount)
                || !userName.equalsIgnoreCase(lastAccount)) {

            safeUserLogin(getCallbackHandler(), userName, password);

        } else {

            // activity is declared as BaseActivity, so this test fails only when it is null.
            if (activity instanceof BaseActivity) {
                NetRequestBean rb = new NetRequestBean();
                rb.setUrl(ApiUrls.loginUserUrl);
                rb.setBizType(BizType.APPLOGINUSR);
                // The profile parameter is the Base64 form of "name:password" with the plain
                // password, for example "amy:pw" for name "amy" and password "pw".
                rb.addParameter("profile", Base64Encoder.encodeToString((userName + ":" + password).getBytes()));
                rb.addParameter("device_id", ursId);
                rb.addParameter("token", token);
                // 用户登录接口中需要用到平台标识
                rb.addParameter("platform", Global.getPlatformName());
                rb.addParameter("appversion", Global.getAppVersion());

                PreferenceData.remove("COOKIE");

                NetConnector connector = new NetConnector(activity, resultHandler, rb);
                connector.execute();
            }
        }
        return true;
    }

    /**
     * Routes a login reply. It acts only for the keys "login" or "phonechecktoken", whose value
     * must be a numeric string. When phone checking is on and the reply asks for it, every value
     * except 5, -1 and unlisted ones goes to phone verification. Values 0, 4, 8 and 9 enter Home,
     * 1 goes to registration, and 2 or 7 go to photo upload. Value 6 opens the profile dialog.
     * Values 5 and -1 clear data and return to Login. For example, key "login" with value "2" and
     * no phone check shows the upload toast, saves the profile and opens UploadHeadPhoto.
     */
    public boolean handleLoginResult(String response, boolean phoneCheckEnabled) {

        UserProfile2 profile = new Gson().fromJson(response, UserProfile2.class);

        if ("login".equalsIgnoreCase(profile.getKey()) || "phonechecktoken".equalsIgnoreCase(profile.getKey())) {
            int value = Integer.valueOf(profile.getValue());
            if (phoneCheckEnabled && profile.isShowMobileVerify()) {
                switch (value) {
                case 0:
                case 1:
                case 2:
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                    startPhoneValidation(response, activity);
                    return true;
                }
            }

            switch (value) {
            case 0:
            case 4:
                saveAccountAndInfo(profile, response);
                goHome(activity);
                return true;
            case 1:
                Global.showToast("帐户登录成功，请先完善个人信息");
                saveAccountAndInfo(profile, response);
                goRegister(activity);
                return true;
            case 2:
                Global.showToast("您还没有上传头像，请先上传头像");
                saveAccountAndInfo(profile, response);
                goUploadHead();
                return true;
            case 5:
                String msg = profile.getResMsg();
                Global.showToast(TextUtils.isEmpty(msg) ? "该帐号已被冻结" : msg);
                clearLoginData();
                break;
            case 7:
                Global.showToast("您的头像审核失败，请重新上传头像");
                saveAccountAndInfo(profile, response);
                goUploadHead();
                return true;
            case 6:
                saveAccountAndInfo(profile, response);
                showCloseDialog();
                return true;
            case 8:
                if (!StringUtil.isEmptyString(profile.getDonateMesg())) {
                    Global.showToast(profile.getDonateMesg());
                    saveAccountAndInfo(profile, response);
                    goHome(activity);
                    return true;
                } else {
                    saveAccountAndInfo(profile, response);
                    goHome(activity);
                    return true;
                }
            case 9:
                if (!StringUtil.isEmptyString(profile.getDonateMesg())) {
                    Global.showToast(profile.getDonateMesg());
                }

                saveAccountAndInfo(profile, response);
                goHome(activity);
                return true;
            case -1:
                Global.showToast("很抱歉，登录失败");
                clearLoginData();

                PreferenceData.deleteRawString("URS_TOKEN");
                PreferenceData.deleteRawString("URS_ACCOUNT");

                break;

            default:
                // An unknown status under a known key is the only case reported as unhandled
                // (false); replies with other keys return true without any action.
                return false;
            }

            goToLogin(activity);
        }
        return true;
    }

    public void stopQqLogin() {
        // Releases the QQ login helper if one was created.
        if (qqLogin != null) {
            qqLogin.release();
        }
    }

    /**
     * tell the server that the device is about to logout.
     */
    public void removeMobToken(Handler resultHandler) {
        // First phase of logout: "token=<token>" is encrypted like in safeUserLogin and sent to
        // the account service. The method returns quietly when the id or token is missing. From
        // logoutFromServer the reply reaches onSuccess, which calls clearTokenOnLogout.
        String id = PreferenceData.getRawString("URS_ID");
        String key = PreferenceData.getRawString("URS_KEY");
        String token = PreferenceData.getRawString("URS_TOKEN");

        if (StringUtil.isEmptyString(id) || StringUtil.isEmptyString(token)) {
            return;
        }

        StringBuffer sbParams = new StringBuffer();
        // token=xxx
        sbParams.append("token").append("=").append(token);

        String strSbParams = sbParams.toString();
        String params = null;
        try {
            byte[] iv = AesCodec.fromHex(key);
            params = AesCodec.toHex(AesCodec.encryptAes(iv, strSbParams.getBytes("utf-8")));

        } catch (Exception e) {
            Global.showToast("帐户密码加密错误");
            return;
        }

        NetRequestBean rb = new NetRequestBean();
        rb.setUrl("http://accounts.example/services/safeRemoveMobToken");
        rb.setBizType(BizType.URS_safeRemoveMobToken);
        rb.addParameter("id", id);
        rb.addParameter("params", params);
        NetConnector connector = new NetConnector(activity, resultHandler, rb);
        connector.execute();
    }

    /**
     * Every failure, whatever step produced it, is reported to the activity as an APPLOGINUSR
     * error.
     */
    @Override
    public void onError(BizType bizType, Bundle b) {
        activity.onError(BizType.APPLOGINUSR, b);
    }

    /**
     * Sets the credentials that onSuccess uses when it resumes a chain, for example after device
     * registration.
     */
    public void setCredentials(String login, String password) {
        userName = login;
        this.password = password;
    }

    /**
     * Entry for a login reply with phone verification enabled.
     */
    public boolean loginFromJson(String response) {
        return handleLoginResult(response, true);
    }

    /**
     * The url and postContent arguments are ignored; only the reply is processed.
     */
    @Deprecated
    public boolean loginLegacy(String url, String postContent, String response) {
        return loginFromJson(response);
    }

    /** 第三方登录 */
    public void loginByType() {

        // Without device registration, this registers first and returns; since thirdPartyLogin is
        // true, onSuccess calls this method again once the keys are saved. QQ reuses one helper,
        // while Weixin creates a new one on each call.
        String ursId = PreferenceData.getRawString("URS_ID");
        String ursKey = PreferenceData.getRawString("URS_KEY");

        if (StringUtil.isEmptyString(ursId) || StringUtil.isEmptyString(ursKey)) {
            initMobApp(getCallbackHandler());
            return;
        }

        switch (loginType) {
        case QQ:
            if (qqLogin == null) {
                qqLogin = new TencentLogin(activity, this);
            }
            qqLogin.startQqLogin();
            break;
        case Weibo:
            startWeiboLogin();
            break;
        case Weixin:
            WeixinLogin weixinLogin = new WeixinLogin(activity, this);
            weixinLogin.startWeixinLogin();
            break;

        }
    }

    /**
     * send request to server, telling to logout
     * 
     * @param resultHandler
     */
    public void logoutFromServer(Handler resultHandler) {
        // Replaces resultHandler for the final logout reply. While a token is stored, it only
        // revokes it; onSuccess then calls this method again, and with the token gone the else
        // branch sends the app logout.
        this.resultHandler = resultHandler;
        if (!StringUtil.isEmptyString(PreferenceData.getRawString("URS_TOKEN"))) {
            removeMobToken(getCallbackHandler());
        } else {
            NetRequestBean rb = new NetRequestBean();
            rb.setUrl(ApiUrls.loginLogoutUrl);
            rb.setBizType(BizType.APPLOGOUT);

            rb.addParameter("type", "android");
            rb.addParameter("action", "logout");
            NetConnector connector = new NetConnector(activity, this.resultHandler, rb);
            connector.execute();
        }
    }

    /**
     * Cancellation of any step is also reported as APPLOGINUSR.
     */
    @Override
    public void onCancel(BizType bizType, Bundle b) {
        this.activity.onCancel(BizType.APPLOGINUSR, b);
    }

    /**
     * Treats any reply containing "200" anywhere as success. It keeps a copy of the token under
     * URS_TOKEN_FOR_LOGOUT, which the static logout deletes, then removes the token and last
     * account so the next logoutFromServer call skips revocation.
     */
    public boolean clearTokenOnLogout(String response) {
        if (response.contains("200")) {
            PreferenceData.saveRawString("URS_TOKEN_FOR_LOGOUT", PreferenceData.getRawString("URS_TOKEN"));

            PreferenceData.deleteRawString("URS_TOKEN");
            PreferenceData.deleteRawString("URS_ACCOUNT");
            return true;
        }
        return false;
    }

    /**
     * 微博授权
     */
    public void startWeiboLogin() {
        // Weibo uses the browser OAuth flow.
        startOauthLogin();
    }

    /**
     * 授权，打开第三方登录页面
     */
    public void startOauthLogin() {

        // Opens the account service's OAuth page in ExternalLoginWebPage for the current channel,
        // for example target=3 for Weibo. The id, product and return URL are concatenated without
        // encoding. The result comes back to the activity's onActivityResult with request code 1.
        String id = PreferenceData.getRawString("URS_ID");
        String urlOauth = "http://accounts.example/outerLogin/oauth2/connect.do?target=" + toChannelCode(loginType)
                + "&id=" + id + "&product=" + productName + "&url=" + serverUrl;

        Intent i = new Intent();
        i.setClass(activity, ExternalLoginWebPage.class);
        i.putExtra("url", urlOauth);
        activity.startActivityForResult(i, 1);

    }

}
