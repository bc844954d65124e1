/*
 * Fetches a list of recommended apps for the app's channel and shows it in a list under a title
 * bar. The constructor builds the views and then requests the list at once, and the refresh button
 * repeats the request. Each successful reply with the expected key and a value of 0 stores a
 * timestamp, replaces the app list and rebuilds the adapter. On the first non-empty display, a
 * delayed step sets the list's height to the screen height minus the status bar and title bar.
 */
package com.netease.citydate.ui.view.home.favor;

import com.google.gson.Gson;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.netease.citydate.R;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.AppInfo;
import com.netease.citydate.login.bean.AppListResult;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.ui.adapter.PromoteAppAdapter;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.util.TouchUtil;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.view.home.HomeBaseView;
import com.netease.citydate.util.Global;

import java.util.List;

@SuppressLint("ViewConstructor")
public class PromoteAppView extends HomeBaseView {
	
	private RelativeLayout titleBar;
	private Button backButton, refreshButton;
	private ListView appListView;
	private PromoteAppAdapter adapter;
	private List<AppInfo> apps;
	private Handler handler = new TaskHandler(this);
	/**
	 * Cleared on the first non-empty display, so the height adjustment in showApps runs once per
	 * view.
	 */
	private boolean firstLoad = true;
	/**
	 * Set in initView, which the constructor calls before loadApps, so the first request already
	 * has it.
	 */
	private Home home;
	
	public PromoteAppView(Home home) {
		super(home);
		initView(home);
		loadApps(true);
	}
	
	/**
	 * Builds a new adapter on every call, so each successful reply replaces the whole list. A null
	 * or empty list only shows a toast and leaves the previous adapter in place.
	 */
	private void showApps() {
		if (null != apps && apps.size() > 0) {
			adapter = new PromoteAppAdapter(home, apps);
			appListView.setAdapter(adapter);
			
			if (firstLoad) {
				firstLoad = false;
				// The thread only posts the runnable. postDelayed runs it on the list's UI thread
				// about 1000 ms later, once the title bar has been laid out and has a height.
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						appListView.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// Fit the list into the screen below the status bar and title bar
								Rect frame = new Rect();
								home.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
								int statusBarHeight = frame.top;
								RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) appListView
										.getLayoutParams();
								// For example, a 1920-pixel screen with a 75-pixel status bar and
								// a 150-pixel title bar gives the list 1695 pixels.
								rlp.height = Global.getScreenHeight() - statusBarHeight
										- titleBar.getHeight();
								appListView.setLayoutParams(rlp);
							}
						}, 1000);
					}
					
				});
				t.start();
			}
			
		}else {
			Global.showToast("无应用推荐！");
		}
	}
	
	private void initView(final Home home) {
		this.home = home;
		// Inflated with no parent, then attached with addView at the end of this method.
		View view = LayoutInflater.from(home).inflate(R.layout.home_promote_app, null);
		titleBar = (RelativeLayout) view.findViewById(R.id.titleBar);
		backButton = (Button) view.findViewById(R.id.functionBtn);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				home.showFunctionList();
			}
		});
		
		refreshButton = (Button) view.findViewById(R.id.refreshBtn);
		refreshButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
					return;
				}
				// Passes true, the same as the constructor, so a manual refresh is handed home for
				// progress.
				loadApps(true);
			}
		});
		
		appListView = (ListView) view.findViewById(R.id.promoteAppListview);
		
		addView(view);
	}
	
	@Override
	public void onSuccess(BizType bizType, Bundle data) {
		if (bizType == BizType.APPPROMOTELIST) {
			NetResponseBean netResponseBean = (NetResponseBean) data
					.getSerializable("netResponseBean");
			Gson jsonParser = new Gson();
			AppListResult result = jsonParser.fromJson(netResponseBean.getResponseString(),
					AppListResult.class);
			// A failed login reply sends the user to log in again and skips the list update.
			if (LoginManager.isLoginFailed(result)) {
				LoginManager.forceRelogin(home);
				return;
			}
			if ("apprecommedapplist".equalsIgnoreCase(result.getKey())) {
				// Only key apprecommedapplist with value 0 updates the list and the timestamp. Any
				// other reply is ignored without a message.
				if ("0".equalsIgnoreCase(result.getValue())) {
					PreferenceData.putLong("LAST_UPDATE_PROMOTE_APP_TIMESTAMP", System.currentTimeMillis());

					apps = result.getApps();
					showApps();
				}
			}
		}
	}
	
	@Override
	public void onResult(ReturnType ret, BizType bizType, Bundle data) {
		super.onResult(ret, bizType, data);
	}

	/**
	 * showProgress only decides whether home or null is the first argument to NetConnector; the
	 * request itself is the same either way, carrying just the channel.
	 */
	public void loadApps(boolean showProgress) {
		NetRequestBean request = new NetRequestBean();
		request.setUrl(ApiUrls.promoteListUrl);
		request.setBizType(BizType.APPPROMOTELIST);
		
		request.addParameter("channel", Global.getChannel());

		NetConnector connector = showProgress ? new NetConnector(home, handler,request) : new NetConnector(null, handler, request);
		connector.execute();
	}
}
