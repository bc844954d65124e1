/*
 * Builds the home screen's settings page: one inflated layout whose rows either flip a local
 * preference, open another activity, or send a request through NetConnector. Network results come
 * back into onSuccess, which branches on BizType, parses the JSON reply, updates PreferenceData
 * and redraws the affected switch or row. The password row is first drawn from the cached
 * URS_ACCOUNT_SET_PWD value and then corrected by the server's check. Cache clearing runs in an
 * AsyncTask after the user confirms a dialog.
 */
package com.netease.citydate.ui.view.home.middle.view;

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

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.prefs.PreferenceKeys;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.login.bean.StatusFlags;
import com.netease.citydate.login.bean.ResponseBean;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.GsonUtil;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.other.AboutCityActivity;
import com.netease.citydate.ui.activity.other.AccountSettingActivity;
import com.netease.citydate.ui.activity.register.util.AccountUtils;
import com.netease.citydate.ui.activity.register.helper.SecureCenterCallback;
import com.netease.citydate.ui.activity.web.FunctionalWebPage;
import com.netease.citydate.ui.util.TouchUtil;
import com.netease.citydate.ui.util.DisplayUtil;
import com.netease.citydate.ui.util.LoadingDialogHelper;
import com.netease.citydate.ui.bitmap.BitmapDiskLruCache;
import com.netease.citydate.ui.bitmap.BitmapMemoryLruCache;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;
import com.netease.citydate.ui.view.home.HomeBaseView;

/**
 * 其他设置界面
 */
@SuppressLint("ViewConstructor")
public class SettingHomeView extends HomeBaseView {

	/**
	 * The hosting activity. Its touch coordinates feed every tap filter, and it is passed to
	 * NetConnector for the version and push requests; the password requests pass null instead.
	 */
	private Home home;

	private Button functionBtn;

	/**
	 * Read only in the APPLOGOUT branch of onSuccess, where a confirmed logout is handed to it.
	 */
	private LoginManager userManager;

	private Button pushNotifyBtn;

	private Button dailyRecommendBtn;

	private RelativeLayout cleanCacheLayout;

	private RelativeLayout updateVersionLayout;

	private TextView versionText;

	/**
	 * Captured just before a version check and sent as its "version" parameter.
	 */
	private String currentVersion;

	/**
	 * Created on the first tap of the password row and reused after that; its callback is replaced
	 * on every tap.
	 */
	private SecureCenterCallback urlFetcher;

	/**
	 * Created lazily alongside urlFetcher. Its loading flag also tells the URL callback whether a
	 * request is still waiting.
	 */
	private LoadingDialogHelper loadingDialog;

	private View passwordSettingLayout;

	/**
	 * Handed to every NetConnector request in this class, with this view as its target.
	 */
	private Handler responseHandler = new TaskHandler(this);

	/**
	 * All views, listeners and preference reads are set up here, so the first password check is
	 * sent as soon as the view is constructed.
	 */
	public SettingHomeView(Home context) {
		super(context);
		initView(context);
	}

	// URS_ACCOUNT_SET_PWD: 3 已设置密码, 2 未设置且显示红点, 1 未设置且不显示红点
	private void refreshPasswordState() {
		// Only account type 1 touches the password row; other types leave it as the layout
		// inflates it. Example: type 1 with stored 2 shows the row with a red dot, then
		// checkPassword refreshes it; stored 3 sends nothing; a stored 0 shows nothing yet still
		// sends the check.
		int urs_type = PreferenceData.getInteger("URS_ACCOUNT_TYPE");
		if (urs_type == 1) {
			int showRedDot = PreferenceData.getInteger("URS_ACCOUNT_SET_PWD");
			if (showRedDot != 3) {
				if (showRedDot == 2) {
					showPasswordTip(true, true);
				} else if (showRedDot == 1) {
					showPasswordTip(true, false);
				}
				checkPassword();
			}
		}
	}

	/**
	 * The order of steps matters: passwordSettingLayout must be found before refreshPasswordState,
	 * and pushNotifyBtn and versionText before refreshSettingViews runs near the end.
	 */
	private void initView(final Home context) {
		this.home = context;

		View convertView = LayoutInflater.from(context).inflate(
				R.layout.home_setting, null);

		functionBtn = (Button) convertView.findViewById(R.id.functionBtn);
		functionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap is ignored unless TouchUtil sees the press and the last raw point on home
				// near each other. Every handler here starts with the same check.
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				context.showFunctionList();
			}
		});

		Button listLogoutBtn = (Button) convertView
				.findViewById(R.id.functionListLogoutBtn);
		listLogoutBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				// The login screen is opened first, and only then is the current session closed.
				LoginManager.goToLogin(getContext());
				LoginManager.closeLoginSession();
			}
		});

		TextView usernameTV = (TextView) convertView
				.findViewById(R.id.tv_username);
		usernameTV.setText(AccountUtils.getMaskedAccount());
		passwordSettingLayout = convertView
				.findViewById(R.id.layout_password_setting);
		refreshPasswordState();
		pushNotifyBtn = (Button) convertView.findViewById(R.id.mesgNotifyBtn);
		pushNotifyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				togglePush();
			}
		});

		// ***********************************************************************
		// 每日推荐弹窗，切换开关
		// ***********************************************************************
		dailyRecommendBtn = (Button) convertView
				.findViewById(R.id.dailyRecommendBtn);
		dailyRecommendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}

				// 点击事件
				// 切换状态
				boolean dailyCurrentStatus = !PreferenceData
						.getBoolean(PreferenceKeys.getUserScopedKey("HOME_DAILY_POPUP_SETTING_CLOSE_STATUS"));

				PreferenceData.putBoolean(
						PreferenceKeys.getUserScopedKey("HOME_DAILY_POPUP_SETTING_CLOSE_STATUS"),
						Boolean.valueOf(dailyCurrentStatus));

				updateDailySwitch();
			}
		});

		// 在控件初始化的时候先更新一次
		updateDailySwitch();

		updateVersionLayout = (RelativeLayout) convertView
				.findViewById(R.id.updateVersionRL);
		updateVersionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				checkVersion();
			}
		});

		View ll = convertView.findViewById(R.id.accountSettingRL);
		ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				Intent accountSettingIntent = new Intent(context,
						AccountSettingActivity.class);
				context.startActivity(accountSettingIntent);
				context.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});

		ll = convertView.findViewById(R.id.aboutCity);
		ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				Intent aboutCityIntent = new Intent(context,
						AboutCityActivity.class);
				context.startActivity(aboutCityIntent);
				context.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});

		versionText = (TextView) convertView.findViewById(R.id.versionTv);
		cleanCacheLayout = (RelativeLayout) convertView
				.findViewById(R.id.cleanCacheRL);
		cleanCacheLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				ConfirmDialog d = new ConfirmDialog(context);
				d.setCancelable(true);
				d.setTitleText("清除缓存？");
				d.setMessage(R.string.clean_cache_content);
				d.setRightButton("清除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The toast below appears at once; the success toast comes later from
						// ClearCacheTask.onPostExecute.
						new ClearCacheTask().execute();
						Global.showToast("正在清除缓存...");
					}
				});

				d.setLeftButton("取消", null);
				d.show();
			}
		});

		// Draws the push switch and version label once all the views are found.
		refreshSettingViews();

		this.addView(convertView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * show=false hides the whole row. show=true makes it visible, attaches a fresh click listener,
	 * and either paints the dot as a pink rounded shape with a 16dp corner radius or removes its
	 * background and hides it. This row's listener skips the TouchUtil tap check used elsewhere.
	 */
	private void showPasswordTip(boolean show, boolean showRedDot) {
		if (show) {
			passwordSettingLayout.setVisibility(View.VISIBLE);
            passwordSettingLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    openFunctionalPage();
                }
            });
			View redDot = passwordSettingLayout
					.findViewById(R.id.password_tip);
			if (showRedDot) {
				GradientDrawable drawable = new GradientDrawable();
				drawable.setColor(Global.getResources()
						.getColor(R.color.cherrypink));
				drawable.setCornerRadius(DisplayUtil.dip2px(16.0f));
				redDot.setBackgroundDrawable(drawable);
				redDot.setVisibility(View.VISIBLE);
			} else {
				redDot.setBackgroundDrawable(null);
				redDot.setVisibility(View.GONE);
			}
		} else {
			passwordSettingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sent only when the stored state is 2, after the password page opens. Its APPPWDSETTING reply
	 * is what lowers the state to 1 in onSuccess.
	 */
	private void requestPasswordSetting() {
		NetRequestBean mRequest = new NetRequestBean();
		mRequest.setUrl(ApiUrls.enterPassSettingUrl);
		mRequest.setBizType(BizType.APPPWDSETTING);

		mRequest.setRequestHttpType(HttpMethod2.Get);

		new NetConnector(null, responseHandler, mRequest).execute();
	}

	private void openFunctionalPage() {
		if (urlFetcher == null) {
			urlFetcher = new SecureCenterCallback();
		}

		if (loadingDialog == null) {
			loadingDialog = new LoadingDialogHelper(getContext());
		}

		urlFetcher.setCallback(new SecureCenterCallback.UrlCallback() {

			@Override
			public void onUrl(String url, Exception exception) {
				// The callback acts only while loading is on and switches it off first, so any
				// further onUrl call for the same request does nothing.
				if (loadingDialog.isLoading()) {
					loadingDialog.setLoading(false);
					if (exception == null && url != null) {
						Intent intent = new Intent();
						intent.setClass(getContext(),
								FunctionalWebPage.class);
						intent.putExtra("url", url);
						getContext().startActivity(intent);
					} else {
						Global.showToast(R.string.common_error);
					}
					// If the red dot was showing, the server is told the prompt has been used; a
					// successful reply later removes the dot.
					int showRedDot = PreferenceData.getInteger("URS_ACCOUNT_SET_PWD");
					if (showRedDot == 2) {
						requestPasswordSetting();
					}
				}
			}
		});
		// Loading is switched on before the request starts, so the callback finds it on whenever
		// the URL arrives.
		loadingDialog.setLoading(true);
		urlFetcher.openSecureCenter(1);
	}

	/**
	 * The APPCHECKPWD reply is turned back into the stored 3/2/1 state by onSuccess.
	 */
	private void checkPassword() {
		NetRequestBean mRequest = new NetRequestBean();
		mRequest.setUrl(ApiUrls.hasPassUrl);
		mRequest.setBizType(BizType.APPCHECKPWD);

		mRequest.setRequestHttpType(HttpMethod2.Get);

		new NetConnector(null, responseHandler, mRequest).execute();
	}

	/**
	 * The reply value "0" shows an up-to-date toast, "1" opens the upgrade dialog on home, and any
	 * other value is ignored.
	 */
	private void checkVersion() {
		NetRequestBean mRequest = new NetRequestBean();
		mRequest.setUrl(ApiUrls.checkVersionUrl);
		mRequest.setBizType(BizType.APPCHECKVERSION);
		currentVersion = Global.getVersionName();
		mRequest.addParameter("version", currentVersion);

		new NetConnector(home, responseHandler, mRequest).execute();
	}

	private void togglePush() {
		NetRequestBean mRequest = new NetRequestBean();
		mRequest.setUrl(ApiUrls.pushModifyUrl);
		mRequest.setBizType(BizType.APPPUSHMODIFY);

		String pushStatus = PreferenceData.getRawString(PreferenceKeys.pushNotifyKey);

		// This asks the server for the opposite of the stored status: "0" sends 1, and any other
		// value sends 0. The local status flips only after the server confirms in onSuccess.
		if (pushStatus.equalsIgnoreCase("0")) {
			mRequest.addParameter("setting", "{\"0\":\"1\"}");
		} else {
			mRequest.addParameter("setting", "{\"0\":\"0\"}");
		}

		new NetConnector(home, responseHandler, mRequest).execute();
	}

	/**
	 * A push value of "1" draws the switch on and "0" draws it off; any other value leaves the
	 * background as it was. The label is the version name with a "v" prefix, so 2.3 shows as v2.3.
	 */
	private void refreshSettingViews() {
		String pushStatus = PreferenceData.getRawString(PreferenceKeys.pushNotifyKey);

		if (pushStatus.equalsIgnoreCase("1")) {
			pushNotifyBtn.setBackgroundResource(R.drawable.switch_active);
		} else if (pushStatus.equalsIgnoreCase("0")) {
			pushNotifyBtn.setBackgroundResource(R.drawable.switch_unactive);
		}

		versionText.setText("v" + Global.getVersionName());
	}

	// 每日推荐弹窗开关
	private void updateDailySwitch() {
		// 获取当前开关的状态，然后切换图片
		boolean currentDailyStatus = PreferenceData
				.getBoolean(PreferenceKeys.getUserScopedKey("HOME_DAILY_POPUP_SETTING_CLOSE_STATUS"));

		// true means the popup is closed, so the switch is drawn as off.
		if (currentDailyStatus) {
			dailyRecommendBtn.setBackgroundResource(R.drawable.switch_unactive);
		} else {
			dailyRecommendBtn.setBackgroundResource(R.drawable.switch_active);
		}
	}

	@Override
	public void onSuccess(BizType bizType, Bundle resultData) {
		NetResponseBean responseBean = (NetResponseBean) resultData
				.getSerializable("netResponseBean");

		if (bizType == BizType.APPLOGOUT) {
			ApiResult logoutRequest = new Gson().fromJson(
					responseBean.getResponseString(), ApiResult.class);

			if (LoginManager.isLoginFailed(logoutRequest)) {
				LoginManager.forceRelogin(home);
			} else {
				// A reply for another key is dropped without feedback.
				if (!"loginlogout".equalsIgnoreCase(logoutRequest.getKey())) {
					return;
				}

				// Only the value "0" counts as a successful logout; every other value shows a
				// failure toast.
				if ("0".equalsIgnoreCase(logoutRequest.getValue())) {
					userManager.logout(getContext());
				} else {
					Global.showToast("登出失败");
				}
			}
		} else if (bizType == BizType.APPCHECKVERSION) {
			ResponseBean checkVersionResponse = new Gson().fromJson(
					responseBean.getResponseString(), ResponseBean.class);

			if (LoginManager.isLoginFailed(checkVersionResponse)) {
				LoginManager.forceRelogin(home);
			} else {
				if (!"version"
						.equalsIgnoreCase(checkVersionResponse.getKey())) {
					return;
				}

				if ("0".equalsIgnoreCase(checkVersionResponse.getValue())) {
					Global.showToast("当前是最新版本");
				} else if ("1".equalsIgnoreCase(checkVersionResponse.getValue())) {
					home.showUpgradeDialog(checkVersionResponse.getVersion(),
							checkVersionResponse.getContent(),
							checkVersionResponse.getDownloadUrl());
				}
			}
		} else if (bizType == BizType.APPPUSHMODIFY) {
			ApiResult pushModifyResponse = new Gson().fromJson(
					responseBean.getResponseString(), ApiResult.class);

			if (LoginManager.isLoginFailed(pushModifyResponse)) {
				LoginManager.forceRelogin(home);
			} else {
				if (!"pushmodify".equalsIgnoreCase(pushModifyResponse.getKey())) {
					return;
				}

				if ("0".equalsIgnoreCase(pushModifyResponse.getValue())) {
					// The local value flips only once the server accepts the change. Stored "1"
					// becomes "0", and any other stored value becomes "1".
					if (PreferenceData.getRawString(PreferenceKeys.pushNotifyKey).equalsIgnoreCase("1")) {
						PreferenceData.saveRawString(PreferenceKeys.pushNotifyKey, "0");
					} else {
						PreferenceData.saveRawString(PreferenceKeys.pushNotifyKey, "1");
					}

					refreshSettingViews();

					Global.showToast("设置成功");
				} else if ("-1".equalsIgnoreCase(pushModifyResponse.getValue())) {
					Global.showToast("设置失败");
				}
			}
        } else if (bizType == BizType.APPCHECKPWD) {
            StatusFlags passWordChecked = GsonUtil.fromJson(responseBean.getResponseString(),
                    StatusFlags.class);
            if (passWordChecked != null && passWordChecked.isSuccess()) {
                // The row is shown only when no password is set, with the dot following redPot.
                showPasswordTip(!passWordChecked.passSet, passWordChecked.redPot);
                // Maps the reply back onto the cache: passSet gives 3, otherwise redPot gives 2,
                // and otherwise 1. refreshPasswordState reads this value the next time the view is
                // built.
                PreferenceData.putInteger("URS_ACCOUNT_SET_PWD", passWordChecked.passSet ? Integer.valueOf(3)
                        : (passWordChecked.redPot ? Integer.valueOf(2) : Integer.valueOf(1)));
            }
        } else if (bizType == BizType.APPPWDSETTING) {
            ApiResult passResponse = GsonUtil.fromJson(responseBean.getResponseString(),
                    ApiResult.class);
            if (passResponse != null && passResponse.isSuccess()) {
                // Only state 2 is lowered to 1, which keeps the row visible without its dot;
                // states 1 and 3 stay as they are.
                int showRedDot = PreferenceData.getInteger("URS_ACCOUNT_SET_PWD");
                if (showRedDot == 2) {
                    PreferenceData.putInteger("URS_ACCOUNT_SET_PWD", Integer.valueOf(1));
                    showPasswordTip(true, false);
                }
            }
        }
	}

	/**
	 * Clears the disk bitmap cache and then the memory bitmap cache in doInBackground, off the UI
	 * thread. The success toast is shown from onPostExecute, after both calls return.
	 */
	class ClearCacheTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			BitmapDiskLruCache.getInstance().clearCache();
			BitmapMemoryLruCache.getInstance().clearCache();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			Global.showToast("清除缓存成功！");

		}
	}
}
