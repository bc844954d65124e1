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
import com.netease.citydate.net.ApiUrls;
import com.netease.citydate.net.BizType;
import com.netease.citydate.net.RequestTask;
import com.netease.citydate.net.check.RequestUtils;
import com.netease.citydate.net.bean.PromoteApp;
import com.netease.citydate.net.bean.PromoteAppList;
import com.netease.citydate.data.prefs.ConfigStore;
import com.netease.citydate.http.model.HttpRequest;
import com.netease.citydate.http.model.HttpResponse;
import com.netease.citydate.http.model.NetError;
import com.netease.citydate.util.Global;
import com.netease.citydate.ui.adapter.PromoteAppAdapter;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.helper.ClickGuard;
import com.netease.citydate.ui.helper.handler.RequestHelper;
import com.netease.citydate.ui.view.home.HomeBaseView;

import java.util.List;

/**
 * Lists recommended apps fetched from the server. Loading starts as soon as the view is built.
 */
@SuppressLint("ViewConstructor")
public class PromoteAppHomeView extends HomeBaseView {

    private RelativeLayout titleBar;
    private Button functionButton;
    private Button refreshButton;
    private ListView appListView;
    private PromoteAppAdapter adapter;
    private Home home;
    private List<PromoteApp> apps;
    private Handler handler = new RequestHelper(this);
    private boolean firstLoad = true;

    public PromoteAppHomeView(Home home) {
        super(home);
        initViews(home);
        requestApps(true);
    }

    private void updateAppList() {
        // Null or empty results keep whatever adapter was set before and only show a toast.
        if (apps == null || apps.size() <= 0) {
            Global.showToast("无应用推荐！");
            return;
        }
        adapter = new PromoteAppAdapter(home, apps);
        appListView.setAdapter(adapter);
        // The list height is fixed only after the first non-empty load.
        if (firstLoad) {
            firstLoad = false;
            // The thread only posts the work. The layout change itself runs on the UI thread after
            // 1000 ms, once titleBar has a measured height (0 before layout).
            new Thread(new Runnable() {
                @Override
                public void run() {
                    appListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Rect r = new Rect();
                            // The top of the visible display frame is the status bar height.
                            home.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                            int statusBarHeight = r.top;
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) appListView.getLayoutParams();
                            // For example, a screen height of 1920, a status bar of 75 and a title
                            // bar of 150 give 1695.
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
                if (!ClickGuard.canClick(home.leftMenuView, home.rightMenuView, home.mainContentView, home.slidingLayout)) {
                    return;
                }
                home.toggleMenu();
            }
        });

        refreshButton = (Button) view.findViewById(R.id.refreshBtn);
        refreshButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ClickGuard.canClick(home.leftMenuView, home.rightMenuView, home.mainContentView, home.slidingLayout)) {
                    return;
                }
                requestApps(true);
            }
        });

        appListView = (ListView) view.findViewById(R.id.promoteAppListview);
        addView(view);
    }

    @Override
    public void onRequestSuccess(BizType bizType, Bundle bundle) {
        if (bizType == BizType.APPPROMOTELIST) {
            HttpResponse httpResponse = (HttpResponse) bundle.getSerializable("netResponseBean");
            PromoteAppList result = new Gson().fromJson(httpResponse.getResponseString(), PromoteAppList.class);
            // The error check runs before the key check, so an error reply never updates the
            // timestamp or the list.
            if (RequestUtils.hasError(result)) {
                RequestUtils.handleError(home);
            } else if ("apprecommedapplist".equalsIgnoreCase(result.getKey())) {
                if ("0".equalsIgnoreCase(result.getValue())) {
                    // Stored only when value is "0".
                    ConfigStore.putLong("LAST_UPDATE_PROMOTE_APP_TIMESTAMP", System.currentTimeMillis());
                    apps = result.getApps();
                    updateAppList();
                }
            }
        }
    }

    @Override
    public void onNetError(NetError netError, BizType bizType, Bundle bundle) {
        super.onNetError(netError, bizType, bundle);
    }

    public void requestApps(boolean inWaiting) {
        HttpRequest request = new HttpRequest();
        request.setUrl(ApiUrls.APP_PROMOTE_LIST);
        request.setBizType(BizType.APPPROMOTELIST);
        request.addParameter("channel", Global.getChannel());
        RequestTask rt = null;
        if (inWaiting) {
            rt = new RequestTask(home, handler, request);
        } else {
            rt = new RequestTask(null, handler, request);
        }
        rt.execute();
    }
}
