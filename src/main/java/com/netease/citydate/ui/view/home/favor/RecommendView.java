/*
 * Shows one category of recommended users, selected by type, in a pull-to-refresh list with
 * paging. loadData first shows the response cached for this type, then starts a silent header
 * request. Pulling down reloads page 1, and pulling up asks for the next page. Every request reads
 * the search region from preferences and falls back to the profile, then the located region, then
 * -1. refreshMode, set by requestList, tells onSuccess whether to replace or append items and
 * tells onResult which refresh indicator to close. Failed or empty replies switch the list for a
 * sorry or empty image.
 */
package com.netease.citydate.ui.view.home.favor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.citydate.R;
import com.netease.citydate.database.TableMessageList;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.login.bean.UserDetail;
import com.netease.citydate.login.bean.UserProfile2;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.information.UserInfo;
import com.netease.citydate.ui.adapter.RecommendNewAdapter;
import com.netease.citydate.ui.util.TouchUtil;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.view.PullToRefreshView;
import com.netease.citydate.ui.view.home.HomeBaseView;
import com.netease.citydate.ui.view.home.HomeRecommendListView;
import com.netease.citydate.util.GsonUtil;
import com.netease.citydate.util.StringUtil;

import java.util.List;

@SuppressLint("ViewConstructor")
public class RecommendView extends HomeBaseView implements RecommendNewAdapter.ItemClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private Handler handler = new TaskHandler(this);
    private List<UserDetail> items;
    private HomeRecommendListView listView;
    private int type;
    private ImageView sorryImage, emptyImage;
    private PullToRefreshView refreshView;
    private RelativeLayout listContainer;
    private Home home;
    private RecommendNewAdapter adapter;
    /**
     * Last page loaded. It is reset to 1 by a header reply and increased by each non-empty footer
     * reply, so the next footer request asks for page + 1.
     */
    private int page = 1;
    private RefreshMode refreshMode;
    private String province;
    private String city;
    private String district;
    /**
     * Never cleared here, so loadData reads the cache and starts its request only on the first
     * call.
     */
    private boolean loading = false;
    private boolean firstLoad = true;

    public RecommendView(Home home, int type) {
        super(home);
        this.home = home;
        this.type = type;

        initView();
    }

    /**
     * Code 1 shows the sorry image and code 2 the empty image, and either one hides the list. The
     * images change only on a header refresh or when the list is already hidden, so a failed
     * footer load leaves visible items alone. Any other code changes nothing.
     */
    private void updateEmptyState(boolean isHeaderRefresh, int errorCode) {
        if ((isHeaderRefresh || refreshView.getVisibility() == View.GONE)) {
            switch (errorCode) {
                case 1:// 请求失败
                    sorryImage.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.GONE);
                    break;

                case 2:// 无用户
                    sorryImage.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                    break;

                default:
                    return;
            }
            refreshView.setVisibility(View.GONE);
        }
    }

    private void initView() {
        View recyclerView = LayoutInflater.from(home).inflate(R.layout.home_recommend_child, this, false);
        listContainer = (RelativeLayout) recyclerView.findViewById(R.id.recommendListRl);
        sorryImage = (ImageView) recyclerView.findViewById(R.id.sorryIv);
        emptyImage = (ImageView) recyclerView.findViewById(R.id.emptyIv);
        refreshView = (PullToRefreshView) recyclerView.findViewById(R.id.main_pull_refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        listView = (HomeRecommendListView) recyclerView.findViewById(R.id.recommendListview);
        listView.setLongClickable(true);
        listView.setClickable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks the user up through the adapter, and opens the profile screen with the
                // uid, a flag for the recommendation origin and the tapped position.
                UserDetail item = adapter.getRecommendItem(position);

                Intent intent = new Intent();
                intent.setClass(home, UserInfo.class);
                Bundle b = new Bundle();
                b.putString("uid", "" + item.getUid());
                b.putBoolean("isFromRecm", true);
                b.putInt("clickPosition", position);
                intent.putExtras(b);
                home.startActivity(intent);
                home.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });

        addView(recyclerView);

        // Tapping the container when there are no items retries a header request, this time with
        // progress.
        listContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
                    return;
                }

                if (items == null || items.size() <= 0) {
                    requestList(true, RefreshMode.Header);
                }
            }
        });
    }

    private String cacheKey() {
        // One key per type, so each category keeps its own cached response; for example, type 3
        // uses RECOMMEND_NEW_UPDATE_RESULT_3.
        return "RECOMMEND_NEW_UPDATE_RESULT_" + type;
    }

    /**
     * The cache holds the raw response string stored by onSuccess and is parsed the same way.
     * Cached items appear at once, then the silent request replaces them.
     */
    private void loadCache() {
        String cacheJson = PreferenceData.getString(cacheKey());
        if (!StringUtil.isEmptyString(cacheJson)) {
            items = GsonUtil.fromJsonList(cacheJson, UserDetail.class);
            showItems();
        }
        requestList(false, RefreshMode.Header);
    }

    private void showItems() {
        if (items != null && items.size() > 0) {
            sorryImage.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
            // The adapter is created once, with the stored sex as placeholder and this view as its
            // listener. Later calls only swap in the new list.
            if (adapter == null) {
                adapter = new RecommendNewAdapter(home, items);
                String userSex = PreferenceData.getString("LOGIN_ACCOUNT_SEX_KEY");
                adapter.setSexPlaceholder(userSex);
                adapter.setActionListener(this);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }

            if (firstLoad) {
                firstLoad = false;
            }
        }
    }

    /**
     * Falls back step by step, moving on only while province and city are both empty: search
     * preferences, then profile names mapped to ids, then located ids, then -1 for both. The
     * district comes only from the search preferences.
     */
    private void getPositionInfo() {
        province = PreferenceData.getRawString("SEARCH_province");
        city = PreferenceData.getRawString("SEARCH_city");
        district = PreferenceData.getRawString("SEARCH_distinct");

        if (StringUtil.isEmptyString(province) && StringUtil.isEmptyString(city)) {
            UserProfile2 userProfile = home.getUserInfo();
            if (userProfile != null) {
                province = TableMessageList.getInstance().getProvinceIdByName(userProfile.getEmbracerProvince());
                city = TableMessageList.getInstance().getCityIdByName(province, userProfile.getEmbracerCity());
            }
        }

        if (StringUtil.isEmptyString(province) && StringUtil.isEmptyString(city)) {
            province = PreferenceData.getRawString("LOCATION_PROVINCE_ID");
            city = PreferenceData.getRawString("LOCATION_CITY_ID");
        }

        if (StringUtil.isEmptyString(province) && StringUtil.isEmptyString(city)) {
            province = "-1";
            city = "-1";
        }
    }

    public void loadData() {
        if (!loading) {
            loading = true;

            loadCache();
        }
    }

    @Override
    public void onItemClick(int position) {
        // Ignores positions outside the current items before opening the profile screen.
        if (position >= 0 && position < items.size()) {
            UserDetail item = items.get(position);

            Intent intent = new Intent();
            intent.setClass(home, UserInfo.class);
            Bundle b = new Bundle();
            b.putString("uid", "" + item.getUid());
            b.putBoolean("isFromRecm", true);
            b.putInt("clickPosition", position);
            intent.putExtras(b);
            home.startActivity(intent);
            home.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
        }
    }

    @Override
    public void onSuccess(BizType bizType, Bundle data) {
        if (bizType == BizType.RECOMMENDACTION) {
            NetResponseBean netResponseBean = (NetResponseBean) data.getSerializable("netResponseBean");
            String jsonStr = netResponseBean.getResponseString();
            
            // The same response string is parsed twice, once as a status result for the login
            // check and once as the user list.
            ApiResult result = GsonUtil.fromJson(jsonStr, ApiResult.class);
            List<UserDetail> list = GsonUtil.fromJsonList(jsonStr, UserDetail.class);
            if (LoginManager.isLoginFailed(result)) {
                LoginManager.forceRelogin(home);
                return;
            }
            int scrollPos = 0;
            if (list != null && list.size() > 0) {
                if (refreshMode == RefreshMode.Header) {
                    // A header reply resets paging, caches the raw response for loadCache, and
                    // replaces the items.
                    page = 1;
                    PreferenceData.saveRawString(cacheKey(), netResponseBean.getResponseString());
                    if (items != null) {
                        items.clear();
                    }
                    items = list;
                } else {
                    page++;
                    // Computed before appending. With 15 items and 8 visible rows it is 8, so the
                    // list scrolls near the old end and the new rows appear below.
                    scrollPos = items.size() - listView.getChildCount() + 1;
                    items.addAll(list);
                }
                showItems();
                if (scrollPos >= 0) {
                    listView.setSelection(scrollPos);
                }
            } else {
                if (refreshMode == RefreshMode.Header && items != null) {
                    items.clear();
                }
                // scrollPos is still 0 here, so a header reply passes true and a footer reply
                // passes false, and an empty footer page leaves the shown items in place.
                updateEmptyState((refreshMode == RefreshMode.Header) ? true : scrollPos != 0, 2);
            }
            // Written after every reply that passed the login check, whether or not it held users.
            PreferenceData.putLong("LAST_UPDATE_RECOMMEND_TIMESTAMP", System.currentTimeMillis());
        }
    }

    @Override
    public void onResult(ReturnType ret, BizType bizType, Bundle data) {
        // Closes the indicator for the mode of the last request, since refreshMode is shared by
        // all requests.
        if (refreshMode == RefreshMode.Header) {
            refreshView.onHeaderRefreshComplete();
        } else {
            refreshView.onFooterRefreshComplete();
        }
        super.onResult(ret, bizType, data);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        requestList(false, RefreshMode.Header);
    }

    public void requestList(boolean showPrg, final RefreshMode mode) {
        getPositionInfo();

        // The reply handler and onResult read this field, so they apply whichever mode was
        // requested last.
        this.refreshMode = mode;

        NetRequestBean request = new NetRequestBean();
        request.setUrl(ApiUrls.recommendActionUrl);
        request.setBizType(BizType.RECOMMENDACTION);

        String pageNo;
        // A header request sends refresh 0 and page 1. A footer request sends refresh 1 and the
        // page after the last one loaded: after page 2, it asks for 3. Each request asks for 15
        // users.
        if (refreshMode == RefreshMode.Header) {
            request.addParameter("refresh", "0");
            pageNo = 1 + "";
        } else {
            request.addParameter("refresh", "1");
            pageNo = (page + 1) + "";
        }
        request.addParameter("page", pageNo);
        request.addParameter("count", "15");
        request.addParameter("type", String.valueOf(type));

        request.addParameter("province", province);
        request.addParameter("city", city);
        // The district is sent only when the search preferences hold one.
        if (!TextUtils.isEmpty(district)) {
            request.addParameter("district", district);
        }

        NetConnector connector = showPrg ? new NetConnector(home, handler, request) : new NetConnector(null, handler,
                request);
        connector.execute();
    }

    @Override
    public void onError(BizType bizType, Bundle data) {
        if (bizType == BizType.RECOMMENDACTION) {
            // Passes false, so the sorry image replaces the list only when the list is already
            // hidden.
            updateEmptyState(false, 1);
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Silent request for the next page. Items are appended in onSuccess, and page is advanced
        // only when the reply holds users.
        requestList(false, RefreshMode.Footer);
    }

    public HomeRecommendListView getHomeRecommendListview() {
        return listView;
    }

    public enum RefreshMode {
        Header, Footer,
    }
}
