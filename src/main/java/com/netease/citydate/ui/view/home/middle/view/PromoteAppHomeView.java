/*
 * Lists recommended apps fetched from the server, with one button that opens the function list and
 * one that fetches the list again. The constructor sends the first request. onSuccess stores the
 * returned apps and a timestamp, then updateAppList puts them in a new adapter. The first time a
 * non-empty list is shown, the list's height is set once so it fills the screen below the status
 * bar and the title bar.
 */
package com.netease.citydate.ui.view.home.middle.view;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.login.bean.AppInfo;
import com.netease.citydate.login.bean.AppListResult;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.util.Global;
import com.netease.citydate.ui.adapter.PromoteAppAdapter;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.util.TouchUtil;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.view.home.HomeBaseView;

import java.util.List;

@SuppressLint("ViewConstructor")
public class PromoteAppHomeView extends HomeBaseView {

    private RelativeLayout titleBar;
    private Button functionButton;
    private Button refreshButton;
    private ListView appListView;
    private PromoteAppAdapter adapter;
    private Home home;
    private List<AppInfo> apps;
    private Handler handler = new TaskHandler(this);
    /**
     * Stays true until the first non-empty list is shown, so the height change runs only once.
     */
    private boolean firstLoad = true;

    public PromoteAppHomeView(Home home) {
        super(home);
        initViews(home);
        requestApps(true);
    }

    private void updateAppList() {
        // A null or empty list only shows a toast and leaves any adapter already set, so a refresh
        // that returns nothing keeps the earlier apps on screen.
        if (apps == null || apps.size() <= 0) {
            Global.showToast("无应用推荐！");
            return;
        }
        // A fresh adapter is built for every list, so no adapter state carries over between
        // refreshes.
        adapter = new PromoteAppAdapter(home, apps);
        appListView.setAdapter(adapter);
        if (firstLoad) {
            firstLoad = false;
            // The worker thread only posts a runnable to the list, so the layout work runs on the
            // UI thread a second later. titleBar.getHeight() is zero before layout, and the delay
            // gives the view time to be laid out before the sizes are read.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    appListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Rect r = new Rect();
                            home.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                            // r.top of the visible display frame is the status bar height; for
                            // example, a 1920 px screen with a 72 px status bar and a 144 px title
                            // bar gives the list 1704 px.
                            int statusBarHeight = r.top;
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) appListView.getLayoutParams();
                            lp.height = Global.getScreenHeight() - statusBarHeight - titleBar.getHeight();
                            appListView.setLayoutParams(lp);
                        }
                    }, 1000);
                }
            }).start();
        }
    }

    private void initViews(final Home home) {
        this.home = home;
        View view = LayoutInflater.from(home).inflate(R.layout.home_promote_app, null);

        titleBar = (RelativeLayout) view.findViewById(R.id.titleBar);
        functionButton = (Button) view.findViewById(R.id.functionBtn);
        functionButton.setOnClickListener(new OnClickListener() {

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
                // A refresh sends the same request as the constructor, with home passed to
                // NetConnector.
                requestApps(true);
            }
        });

        appListView = (ListView) view.findViewById(R.id.promoteAppListview);
        addView(view);
    }

    @Override
    public void onSuccess(BizType bizType, Bundle bundle) {
        if (bizType == BizType.APPPROMOTELIST) {
            NetResponseBean httpResponse = (NetResponseBean) bundle.getSerializable("netResponseBean");
            AppListResult result = new Gson().fromJson(httpResponse.getResponseString(), AppListResult.class);
            // A login failure sends the user to log in again. Otherwise only an apprecommedapplist
            // reply with value "0" is used, and it records the fetch time in preferences before
            // showing the apps; any other reply leaves the list unchanged.
            if (LoginManager.isLoginFailed(result)) {
                LoginManager.forceRelogin(home);
            } else if ("apprecommedapplist".equalsIgnoreCase(result.getKey())) {
                if ("0".equalsIgnoreCase(result.getValue())) {
                    PreferenceData.putLong("LAST_UPDATE_PROMOTE_APP_TIMESTAMP", System.currentTimeMillis());
                    apps = result.getApps();
                    updateAppList();
                }
            }
        }
    }

    @Override
    public void onResult(ReturnType netError, BizType bizType, Bundle bundle) {
        super.onResult(netError, bizType, bundle);
    }

    /**
     * inWaiting only selects whether home or null is passed as NetConnector's first argument;
     * every call in this class passes true.
     */
    public void requestApps(boolean inWaiting) {
        NetRequestBean request = new NetRequestBean();
        request.setUrl(ApiUrls.promoteListUrl);
        request.setBizType(BizType.APPPROMOTELIST);
        request.addParameter("channel", Global.getChannel());
        NetConnector rt = null;
        if (inWaiting) {
            rt = new NetConnector(home, handler, request);
        } else {
            rt = new NetConnector(null, handler, request);
        }
        rt.execute();
    }
}
