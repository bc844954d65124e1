/*
 * Drives the settings panel on the home screen by inflating its layout, wiring each switch and row
 * to a network request, a preference toggle or another screen, and handling the server replies in
 * onSuccess by BizType. Requests go out through NetConnector with responseHandler, and each reply
 * arrives as a Bundle holding a serialized NetResponseBean. State shared between the click
 * handlers and the reply handlers lives in PreferenceData: the notification flag "0"/"1", a
 * per-user daily-popup flag, and the password-set flag URS_ACCOUNT_SET_PWD with values 1, 2 and 3.
 * Cache clearing runs on an AsyncTask.
 */
package com.netease.citydate.ui.view.home.favor;

import com.google.gson.Gson;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.login.bean.ResponseBean;
import com.netease.citydate.login.bean.StatusFlags;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.prefs.PreferenceKeys;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.GsonUtil;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.other.AccountSettingActivity;
import com.netease.citydate.ui.activity.register.helper.SecureCenterCallback;
import com.netease.citydate.ui.activity.register.util.AccountUtils;
import com.netease.citydate.ui.activity.web.FunctionalWebPage;
import com.netease.citydate.ui.bitmap.BitmapDiskLruCache;
import com.netease.citydate.ui.bitmap.BitmapMemoryLruCache;
import com.netease.citydate.ui.util.DisplayUtil;
import com.netease.citydate.ui.util.LoadingDialogHelper;
import com.netease.citydate.ui.util.TouchUtil;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;
import com.netease.citydate.ui.view.home.HomeBaseView;

/**
 * Built only in code with a Home activity, which serves as context, touch-coordinate source and
 * target for relogin and upgrade dialogs.
 */
@SuppressLint("ViewConstructor")
public class HomeSettingView extends HomeBaseView {
    /**
     * Used only through getUserScopedKey, so each user keeps a separate value; true means the
     * daily popup is turned off and the switch shows as inactive.
     */
    private static final String HOME_DAILY_POPUP_SETTING_CLOSE_STATUS = "HOME_DAILY_POPUP_SETTING_CLOSE_STATUS";

    // 当前版本
    private String currentVersion;

    /**
     * Created on the first tap of the password entry; its loading state also gates the URL
     * callback in openPasswordVerify.
     */
    private LoadingDialogHelper loadingDialog;

    private Button functionButton;
    private Button mesgNotifyButton;
    private Button dailyRecommendButton;
    private RelativeLayout cleanCacheLayout;
    private RelativeLayout updateVersionLayout;
    private TextView versionText;
    /**
     * Assigned only by the logout button, and the APPLOGOUT branch of onSuccess calls logout on
     * it, so that reply is expected only after that click.
     */
    private LoginManager loginManager;
    private Handler responseHandler;

    private Home home;

    public HomeSettingView(final Home home) {
        super(home);
        // Must be created before initView, because checkPasswordStatus inside initView may already
        // send a request that needs this handler.
        responseHandler = new TaskHandler(this);
        initView(home);
    }

    private SecureCenterCallback passwordSettingHelper;
    private View passwordSettingLayout;

    private void checkPasswordStatus() {
        final int type = PreferenceData.getInteger("URS_ACCOUNT_TYPE");
        // 账号类型为 1 时，根据本地记录显示密设入口并请求后台检测密码设置状态
        if (type == 1) {
            final int pwdSetFlag = PreferenceData.getInteger("URS_ACCOUNT_SET_PWD");
            // Flag 3 is written by the APPCHECKPWD reply when a password is set; returning here
            // keeps the entry hidden and skips the server check.
            if (pwdSetFlag == 3) {
                return;
            }
            if (pwdSetFlag == 2) {
                showPasswordTip(true, true);
            } else if (pwdSetFlag == 1) {
                showPasswordTip(true, false);
            }
            // Runs for every flag other than 3, including an unrecorded value that showed nothing
            // locally; the reply rewrites both the flag and the entry's visibility.
            requestCheckPassword();
        }
    }

    private void initView(final Home home) {
        this.home = home;
        // Inflated without a parent and attached to this view at the end of initView with
        // MATCH_PARENT on both axes.
        View layout = LayoutInflater.from(home).inflate(R.layout.home_setting, null);

        functionButton = (Button) layout.findViewById(R.id.functionBtn);
        functionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Compares the touch-down point recorded on Home with the last raw point; when
                // isClick returns false the press is ignored, and every handler below repeats this
                // check.
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
                    return;
                }

                home.showFunctionList();
            }
        });

        Button button = (Button) layout.findViewById(R.id.functionListLogoutBtn);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
                    return;
                }
                // A new LoginManager is made on each tap and kept in the field so the logout reply
                // can finish the local logout with it.
                loginManager = new LoginManager(home, responseHandler);
                loginManager.logoutFromServer(responseHandler);
            }
        });

        TextView tvUsername = (TextView) layout.findViewById(R.id.tv_username);
        String username = AccountUtils.getMaskedAccount();
        tvUsername.setText(username);
        // 密设入口显示校验
        passwordSettingLayout = layout.findViewById(R.id.layout_password_setting);
        // passwordSettingLayout has to be looked up first, since checkPasswordStatus may call
        // showPasswordTip, which uses it.
        checkPasswordStatus();

        mesgNotifyButton = (Button) layout.findViewById(R.id.mesgNotifyBtn);
        mesgNotifyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
                    return;
                }

                requestPushModify();
            }
        });

        dailyRecommendButton = (Button) layout.findViewById(R.id.dailyRecommendBtn);
        dailyRecommendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
                    return;
                }

                // Flips the stored value and redraws: false becomes true, so the switch turns
                // inactive and the popup is treated as closed.
                boolean status = PreferenceData.getBoolean(PreferenceKeys.getUserScopedKey(HOME_DAILY_POPUP_SETTING_CLOSE_STATUS));
                PreferenceData.putBoolean(PreferenceKeys.getUserScopedKey(HOME_DAILY_POPUP_SETTING_CLOSE_STATUS),
                        Boolean.valueOf(!status));
                refreshDailyRecommendSwitch();
            }
        });

        // Sets the switch from the stored value once at build time; later only the click above
        // redraws it.
        refreshDailyRecommendSwitch();

        updateVersionLayout = (RelativeLayout) layout.findViewById(R.id.updateVersionRL);
        updateVersionLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
                    return;
                }

                requestCheckVersion();
            }
        });

        View accountSettingLayout = layout.findViewById(R.id.accountSettingRL);
        accountSettingLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
                    return;
                }
                Intent intent = new Intent(home, AccountSettingActivity.class);
                home.startActivity(intent);
                home.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });

        // Assigned before refreshSettingViews runs below, which writes the version text into it.
        versionText = (TextView) layout.findViewById(R.id.versionTv);

        cleanCacheLayout = (RelativeLayout) layout.findViewById(R.id.cleanCacheRL);
        cleanCacheLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
                    return;
                }

                ConfirmDialog dialog = new ConfirmDialog(home);
                dialog.setCancelable(true);
                dialog.setTitleText("清除缓存？");
                dialog.setMessage(R.string.clean_cache_content);
                dialog.setRightButton("清除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The task runs off the main thread, so this toast appears at once and a
                        // second one follows from onPostExecute when clearing ends.
                        new ClearCacheTask().execute();
                        Global.showToast("正在清除缓存...");
                    }
                });

                dialog.setLeftButton("取消", null);
                dialog.show();
            }
        });

        refreshSettingViews();

        addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // 显示密设入口
    private void showPasswordTip(boolean isShow, boolean shouldShowRedPoint) {
        // Hiding returns early and leaves the red-point view as it was.
        if (!isShow) {
            passwordSettingLayout.setVisibility(View.GONE);
            return;
        }

        passwordSettingLayout.setVisibility(View.VISIBLE);

        // The click listener is set again on every show; it has no isClick check, unlike the other
        // rows.
        passwordSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPasswordVerify();
            }
        });

        View view = passwordSettingLayout.findViewById(R.id.password_tip);
        if (shouldShowRedPoint) {
            // The red point is a pink fill with a 16dp corner radius converted to pixels, set as
            // the tip view's background.
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Global.getResources().getColor(R.color.cherrypink));
            gd.setCornerRadius(DisplayUtil.dip2px(16.0F));
            view.setBackgroundDrawable(gd);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setBackgroundDrawable(null);
            view.setVisibility(View.GONE);
        }
    }

    // 标记用户进入密设页面
    private void requestPasswordSetting() {
        // The reply is handled in the APPPWDSETTING branch of onSuccess, which clears the red
        // point when the flag is still 2.
        NetRequestBean netRequestBean = new NetRequestBean();
        netRequestBean.setUrl(ApiUrls.enterPassSettingUrl);
        netRequestBean.setBizType(BizType.APPPWDSETTING);
        netRequestBean.setRequestHttpType(HttpMethod2.Get);
        NetConnector netConnector = new NetConnector(null, responseHandler, netRequestBean);
        netConnector.execute();
    }

    // 用户点击密设入口，获取地址后跳转到密设页面
    private void openPasswordVerify() {
        // Both helpers are created once and reused, while the URL callback is replaced on each
        // tap.
        if (passwordSettingHelper == null) {
            passwordSettingHelper = new SecureCenterCallback();
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogHelper(getContext());
        }
        passwordSettingHelper.setCallback(new SecureCenterCallback.UrlCallback() {
            @Override
            public void onUrl(String url, Exception e) {
                // Acts only while the dialog is loading and clears that state at once, so a
                // further callback for the same tap does nothing.
                if (loadingDialog.isLoading()) {
                    loadingDialog.setLoading(false);
                    if (e != null || url == null) {
                        Global.showToast(R.string.common_error);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), FunctionalWebPage.class);
                        intent.putExtra("url", url);
                        getContext().startActivity(intent);
                    }
                    // 入口带红点时，通知后台用户已进入密设页面
                    final int pwdSetFlag = PreferenceData.getInteger("URS_ACCOUNT_SET_PWD");
                    if (pwdSetFlag == 2) {
                        requestPasswordSetting();
                    }
                }
            }
        });
        // Loading is turned on before the request so the callback's isLoading check passes when
        // the URL arrives.
        loadingDialog.setLoading(true);
        passwordSettingHelper.openSecureCenter(1);
    }


    // 检测当前用户密设状态
    private void requestCheckPassword() {
        NetRequestBean netRequestBean = new NetRequestBean();
        // The reply goes to the APPCHECKPWD branch, which maps passSet and redPot to flags 3, 2 or
        // 1.
        netRequestBean.setUrl(ApiUrls.hasPassUrl);
        netRequestBean.setBizType(BizType.APPCHECKPWD);
        netRequestBean.setRequestHttpType(HttpMethod2.Get);
        NetConnector netConnector = new NetConnector(null, responseHandler, netRequestBean);
        netConnector.execute();
    }

    private void requestCheckVersion() {
        NetRequestBean netRequestBean = new NetRequestBean();
        netRequestBean.setUrl(ApiUrls.checkVersionUrl);
        netRequestBean.setBizType(BizType.APPCHECKVERSION);
        currentVersion = Global.getAppVersion();
        // Sends the running app version so the server can answer "0" for latest or "1" with
        // upgrade details.
        netRequestBean.addParameter("version", currentVersion);
        NetConnector netConnector = new NetConnector(home, responseHandler, netRequestBean);
        netConnector.execute();
    }

    private void requestPushModify() {
        NetRequestBean netRequestBean = new NetRequestBean();
        netRequestBean.setUrl(ApiUrls.pushModifyUrl);
        netRequestBean.setBizType(BizType.APPPUSHMODIFY);
        // Asks for the opposite of the stored flag: a stored "0" sends {"0":"1"}, any other value
        // sends {"0":"0"}; the local flag changes only when the server confirms.
        netRequestBean.addParameter("setting", PreferenceData.getRawString(PreferenceKeys.receivedNotificationKey).equalsIgnoreCase("0") ? "{\"0\":\"1\"}" : "{\"0\":\"0\"}");
        NetConnector netConnector = new NetConnector(home, responseHandler, netRequestBean);
        netConnector.execute();
    }

    private void refreshSettingViews() {
        // Only "1" and "0" change the background; any other stored value leaves the switch as
        // drawn before.
        if (PreferenceData.getRawString(PreferenceKeys.receivedNotificationKey).equalsIgnoreCase("1")) {
            mesgNotifyButton.setBackgroundResource(R.drawable.switch_active);
        } else if (PreferenceData.getRawString(PreferenceKeys.receivedNotificationKey).equalsIgnoreCase("0")) {
            mesgNotifyButton.setBackgroundResource(R.drawable.switch_unactive);
        }

        versionText.setText("v" + Global.getVersionName());
    }

    private void refreshDailyRecommendSwitch() {
        // true means the popup is closed, so the switch is drawn inactive; false draws it active.
        boolean status = PreferenceData.getBoolean(PreferenceKeys.getUserScopedKey(HOME_DAILY_POPUP_SETTING_CLOSE_STATUS));

        if (status) {
            dailyRecommendButton.setBackgroundResource(R.drawable.switch_unactive);
        } else {
            dailyRecommendButton.setBackgroundResource(R.drawable.switch_active);
        }
    }

    @Override
    public void onSuccess(BizType bizType, Bundle bundle) {
        NetResponseBean netResponseBean = (NetResponseBean) bundle.getSerializable("netResponseBean");
        String messageString;

        // Branches that set messageString fall through to the toast at the end; every other
        // outcome returns without one.
        if (bizType == BizType.APPLOGOUT) {

            ApiResult response = new Gson().fromJson(netResponseBean.getResponseString(), ApiResult.class);
            // A login-failure reply sends the user back to login and stops handling this reply.
            if (LoginManager.isLoginFailed(response)) {
                LoginManager.forceRelogin(home);
                return;
            }

            // A reply whose key does not match the request is dropped silently; the other branches
            // follow the same rule.
            if (!"loginlogout".equalsIgnoreCase(response.getKey())) {
                return;
            }

            // "0" means the server accepted the logout, so the local logout runs; any other value
            // ends in the failure toast.
            if ("0".equalsIgnoreCase(response.getValue())) {
                loginManager.logout(getContext());
                return;
            }

            messageString = "登出失败";

        } else if (bizType == BizType.APPCHECKVERSION) {

            ResponseBean response = new Gson().fromJson(netResponseBean.getResponseString(), ResponseBean.class);
            if (LoginManager.isLoginFailed(response)) {
                LoginManager.forceRelogin(home);
                return;
            }

            if (!"version".equalsIgnoreCase(response.getKey())) {
                return;
            }

            // "0" shows the up-to-date toast, "1" opens the upgrade dialog with the version, notes
            // and download URL, and any other value is ignored.
            if ("0".equalsIgnoreCase(response.getValue())) {
                messageString = "当前是最新版本";
            } else if ("1".equalsIgnoreCase(response.getValue())) {
                home.showUpgradeDialog(response.getVersion(), response.getContent(),
                        response.getDownloadUrl());
                return;
            } else {
                return;
            }
        } else if (bizType == BizType.APPPUSHMODIFY) {

            ApiResult response = new Gson().fromJson(netResponseBean.getResponseString(), ApiResult.class);
            if (LoginManager.isLoginFailed(response)) {
                LoginManager.forceRelogin(home);
                return;
            }

            if (!"pushmodify".equalsIgnoreCase(response.getKey())) {
                return;
            }

            // On "0" the stored flag is flipped: "1" becomes "0" and any other value becomes "1",
            // then the switch is redrawn; "-1" shows the failure toast.
            if ("0".equalsIgnoreCase(response.getValue())) {
                if (PreferenceData.getRawString(PreferenceKeys.receivedNotificationKey).equalsIgnoreCase("1")) {
                    PreferenceData.saveRawString(PreferenceKeys.receivedNotificationKey, "0");
                } else {
                    PreferenceData.saveRawString(PreferenceKeys.receivedNotificationKey, "1");
                }

                refreshSettingViews();

                messageString = "设置成功";
            } else if ("-1".equalsIgnoreCase(response.getValue())) {
                messageString = "设置失败";
            } else {
                return;
            }
        } else if (bizType == BizType.APPCHECKPWD) {
            // Parsed through GsonUtil with a null check, unlike the branches above that use Gson
            // directly.
            StatusFlags response = GsonUtil.fromJson(netResponseBean.getResponseString(), StatusFlags.class);
            if (response != null && response.isSuccess()) {
                showPasswordTip(!response.passSet, response.redPot);
                // Example: passSet false with redPot true gives flag 2 and shows the entry with a
                // red point; passSet true gives 3 and hides it; neither gives 1.
                final int pwdSetFlag = response.passSet ? 3
                        : (response.redPot ? 2 : 1);
                PreferenceData.putInteger("URS_ACCOUNT_SET_PWD", Integer.valueOf(pwdSetFlag));
            }
            return;
        } else if (bizType == BizType.APPPWDSETTING) {
            ApiResult response = GsonUtil.fromJson(netResponseBean.getResponseString(), ApiResult.class);
            // Only a flag still at 2 is lowered to 1, so the entry stays visible but loses its red
            // point; any other flag is left as it is.
            if (response != null && response.isSuccess()
                    && PreferenceData.getInteger("URS_ACCOUNT_SET_PWD") == 2) {
                PreferenceData.putInteger("URS_ACCOUNT_SET_PWD", Integer.valueOf(1));
                showPasswordTip(true, false);
            }
            return;
        } else {
            return;
        }

        Global.showToast(messageString);
    }

    /**
     * An inner class holding a reference to this view; it clears the memory and disk bitmap caches
     * in the background and reports on the main thread.
     */
    class ClearCacheTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            BitmapMemoryLruCache.getInstance().clearCache();
            BitmapDiskLruCache.getInstance().clearCache();

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            Global.showToast("清除缓存成功！");
        }
    }
}
