/*
 * Background service that, on each start, schedules a check every 24 hours on a Timer thread. Each
 * run records its time, posts a new-member notification when more than 30 days have passed since
 * the last one, and asks the server for a version check when more than 7 days have passed since
 * the last one. All timestamps are kept in PreferenceData, so the intervals carry over when the
 * service is recreated. The version request is posted to the main thread through the TaskHandler.
 * Its reply reaches onSuccess, which either forces a re-login or shows an upgrade notification
 * that opens Home.
 */
package com.netease.citydate.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.google.gson.Gson;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.login.bean.ResponseBean;
import com.netease.citydate.message.NotificationHelper;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.login.Login;
import com.netease.citydate.ui.util.task.TaskCallback;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 常规检查服务：每月推送新人加入提醒，每周检查版本更新
 */
public class CityDataService extends Service implements TaskCallback {
	private Timer timer;
	/**
	 * Created while the service object is built, which on Android is the main thread, so Runnables
	 * posted to it run there. It is also handed to NetConnector for the version request.
	 */
	private Handler handler = new TaskHandler(this);

	/**
	 * The baseline falls back from the last notify time to the last login time, then to the
	 * install time, and is stored so later runs compare against it.
	 */
	private void checkNotifyTimeout() {
		long now = System.currentTimeMillis();
		long lastTimestamp = PreferenceData.getLong("LAST_SERVICE_NOTIFY_TIMESTAMP");

		if (lastTimestamp == 0l) {// 首次安装运行=默认为上次登录时间
			lastTimestamp = PreferenceData.getLong("LAST_LOGIN_TIMESTAMP");

			if (lastTimestamp == 0l) {// 没登录过，取安装时间
				lastTimestamp = PreferenceData.getLong("APP_INSTALL_TIMESTAMP");
			}

			// 未取到时间时保存当前时间
			PreferenceData.putLong("LAST_SERVICE_NOTIFY_TIMESTAMP", lastTimestamp == 0l ? System.currentTimeMillis() : lastTimestamp);
		}

		// The window is 2,592,000,000 ms. If all three stored times were 0, lastTimestamp is still
		// 0 here, so the difference exceeds the window and the first run notifies at once.
		if (now - lastTimestamp > 1000l * 60 * 60 * 24 * 30) {// 每月推送一次
			LogUtil.info("CityDataService", "run 1");
			PreferenceData.putLong("LAST_SERVICE_NOTIFY_TIMESTAMP", Long.valueOf(now));
			Intent intent = new Intent(this, Login.class);
			String sex = PreferenceData.getRawString("LOGIN_ACCOUNT_SEX_VALUE");
			LogUtil.info("CityDataService", "sex=" + sex);
			// Only the value "女" selects the text ending in 他. Any other value, including null,
			// selects the one ending in 她.
			NotificationHelper.show(this, "同城约会",
					"女".equals(sex) ? "又有新人加入了，已帮你找到了距离最近的他" : "又有新人加入了，已帮你找到了距离最近的她", intent);
		} else {
			LogUtil.info("CityDataService", "run 2");
		}
	}

	/**
	 * The first run only stores the current time, so the earliest request comes on a later run
	 * more than 604,800,000 ms (7 days) after it.
	 */
	private void checkVersionUpdate() {
		long now = System.currentTimeMillis();
		long lastTimestamp = PreferenceData.getLong("LAST_SERVICE_CHECKVERSION_TIMESTAMP");

		if (lastTimestamp == 0l) {
			PreferenceData.putLong("LAST_SERVICE_CHECKVERSION_TIMESTAMP", Long.valueOf(System.currentTimeMillis()));
		} else if (now - lastTimestamp > 1000l * 60 * 60 * 24 * 7) {// 每周检查一次版本更新
			PreferenceData.putLong("LAST_SERVICE_CHECKVERSION_TIMESTAMP", Long.valueOf(System.currentTimeMillis()));
			// 在主线程中发出请求并接收请求结果，Timer线程随即返回
			handler.post(new Runnable() {
				public void run() {
					NetRequestBean netRequestBean = new NetRequestBean();
					netRequestBean.setUrl(ApiUrls.checkVersionUrl);
					netRequestBean.setBizType(BizType.APPCHECKVERSION);
					NetConnector checkVersionConnector = new NetConnector(null, handler, netRequestBean);
					checkVersionConnector.execute();
				}
			});
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can start this service but cannot bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.info("CityDataService", "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.info("CityDataService", "onDestroy");
		// Cancelling stops the Timer thread from running further checks after the service is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtil.info("CityDataService", "onStart");
		// Each start command replaces the Timer. The first check fires 24 hours after start,
		// not immediately, and then repeats every 24 hours.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				LogUtil.info("CityDataService", "run");
				// Recorded on every run, whether or not either check acts.
				PreferenceData.putLong("LAST_SERVICE_RUN_TIMESTAMP", Long.valueOf(System.currentTimeMillis()));

				// 检查服务超时未提示
				checkNotifyTimeout();

				// 每周检查一次版本更新
				checkVersionUpdate();
			}
		}, 1000l * 60 * 60 * 24, 1000l * 60 * 60 * 24);// 每24小时检查一次
	}

	@Override
	public void onError(BizType bizType, Bundle resultBundle) {

	}

	@Override
	public void onCancel(BizType bizType, Bundle resultBundle) {

	}

	@Override
	public void onSuccess(BizType bizType, Bundle returnBundle) {
		// Only the version-check reply is handled here; the other callbacks are empty.
		if (bizType == BizType.APPCHECKVERSION) {
			NetResponseBean responseBean = (NetResponseBean) returnBundle.getSerializable("netResponseBean");
			Gson gson = new Gson();
			ResponseBean responseBeanJson = gson.fromJson(responseBean.getResponseString(), ResponseBean.class);
			// A login failure in the reply takes precedence over any upgrade offer.
			if (LoginManager.isLoginFailed(responseBeanJson)) {
				LoginManager.forceRelogin(CityDataService.this);
			} else if ("token".equalsIgnoreCase(responseBeanJson.getKey()) && "1".equalsIgnoreCase(responseBeanJson.getValue())) {
				Intent intent = new Intent(this, Home.class);
				intent.putExtra("upgrade", true);
				intent.putExtra("version", responseBeanJson.getVersion());
				intent.putExtra("content", responseBeanJson.getContent());
				intent.putExtra("downloadUrl", responseBeanJson.getDownloadUrl());
				NotificationHelper.show(CityDataService.this, "同城约会更新", responseBeanJson.getContent(), intent);
			}
		}
	}

	@Override
	public void onResult(ReturnType returnType, BizType bizType, Bundle resultBundle) {

	}
}
