/*
 * Shows one type of recommended users in a pull-to-refresh list, fetched fifteen per page.
 * initLoad first shows the list cached in preferences for this type, then asks the server for page
 * 1; a header pull reloads page 1 and a footer pull fetches the next page. refreshType keeps the
 * kind of the latest request, and onSuccess and onResult use it to replace or append the list and
 * to stop the matching spinner. Location parameters fall back from saved search choices to the
 * profile, then the located position, then -1.
 */
package com.netease.citydate.ui.view.home.middle.view;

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
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.login.bean.UserProfile2;
import com.netease.citydate.login.bean.UserDetail;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.database.TableMessageList;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.util.GsonUtil;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.ui.adapter.RecommendNewAdapter;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.information.UserInfo;
import com.netease.citydate.ui.util.TouchUtil;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.view.PullToRefreshView;
import com.netease.citydate.ui.view.home.HomeBaseView;
import com.netease.citydate.ui.view.home.HomeRecommendListView;

import java.util.List;

@SuppressLint("ViewConstructor")
public class RecommendChildView extends HomeBaseView implements RecommendNewAdapter.ItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private Handler handler = new TaskHandler(this);
    private ImageView sorryImage;
    private ImageView emptyImage;
    private HomeRecommendListView listView;
    private PullToRefreshView refreshView;
    private RecommendNewAdapter adapter;
    private List<UserDetail> recommends;
    /**
     * The last page loaded. A footer request asks for page + 1, and only a successful non-empty
     * reply advances it.
     */
    private int page = 1;  //第一页
    private boolean firstLoad = true;
    private RefreshType refreshType;
    private Home home;
    private int type;

    private RelativeLayout recommendContainer;
    private String province;
    private String city;
    private String district;

    /**
     * Set by the first initLoad so later calls do nothing; nothing in this class sets it back to
     * false.
     */
    private boolean requesting = false;

    /**
     * Shows the error image (emptyType 1) or the no-results image (emptyType 2) in place of the
     * list; other values do nothing. Unless pullToRefresh is true, it acts only when the list is
     * already hidden, so a failed or empty reply does not replace results that are already on
     * screen.
     */
    private void updateEmptyState(boolean pullToRefresh, int emptyType) {
        if (!pullToRefresh && refreshView.getVisibility() != View.GONE) {
            return;
        }
        switch (emptyType) {
            case 1:// 页面异常
                sorryImage.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
                refreshView.setVisibility(View.GONE);
                break;
            case 2:// 没有匹配结果
                sorryImage.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
                refreshView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 刷新方式
     */
    public static enum RefreshType {
        /**
         * Header reloads page 1 and replaces the list; Footer loads the next page and appends it.
         */
        Header, Footer
    }

    public RecommendChildView(Home home, int type) {
        super(home);
        this.home = home;
        this.type = type;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(home).inflate(R.layout.home_recommend_child, this, false);

        recommendContainer = (RelativeLayout) view.findViewById(R.id.recommendListRl);

        sorryImage = (ImageView) view.findViewById(R.id.sorryIv);
        emptyImage = (ImageView) view.findViewById(R.id.emptyIv);
        refreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        listView = (HomeRecommendListView) view.findViewById(R.id.recommendListview);
        listView.setLongClickable(true);
        listView.setClickable(true);
        // A row tap opens UserInfo for that user, passing the uid, isFromRecm and the tapped
        // position; onItemClick builds the same Intent for the adapter's own click callback.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                UserDetail recommend = adapter.getRecommendItem(position);
                Intent intent = new Intent();
                intent.setClass(home, UserInfo.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid", recommend.getUid() + "");
                bundle.putBoolean("isFromRecm", true);
                bundle.putInt("clickPosition", position);
                intent.putExtras(bundle);
                home.startActivity(intent);
                home.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        addView(view);

        // Tapping this area retries a page-1 request with inWaiting true, but only while no list
        // is loaded, such as when the error or empty image is showing.
        recommendContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY)) {
                    return;
                }
                if (recommends == null || recommends.size() <= 0) {
                    requestRecommends(true, RefreshType.Header);
                }
            }
        });
    }

    private String getCacheKey() {
        // For example, type 2 gives RECOMMEND_NEW_UPDATE_RESULT_2, so each type keeps its own
        // cached reply.
        return "RECOMMEND_NEW_UPDATE_RESULT_" + type;
    }

    /**
     * The cache holds the raw JSON of the last page-1 reply, so a list can appear before the
     * network answers. The request is sent even after a cached list is shown, with inWaiting
     * false.
     */
    private void loadCache() {
        String cache = PreferenceData.getString(getCacheKey());
        if (!StringUtil.isEmptyString(cache)) {
            recommends = GsonUtil.fromJsonList(cache, UserDetail.class);
            showRecommends();
        }
        requestRecommends(false, RefreshType.Header);
    }

    private void showRecommends() {
        if (recommends == null || recommends.size() <= 0) {
            return;
        }
        sorryImage.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);

        // The adapter is built once, with the login account's sex as its placeholder and this view
        // as its click listener; later lists go to it through setItems followed by a redraw.
        if (adapter == null) {
            adapter = new RecommendNewAdapter(home, recommends);
            String gender = PreferenceData.getString("LOGIN_ACCOUNT_SEX_KEY");
            adapter.setSexPlaceholder(gender);
            adapter.setActionListener(this);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(recommends);
            adapter.notifyDataSetChanged();
        }
        if (firstLoad) {
            firstLoad = false;
        }
    }

    private void getPositionInfo() {
        province = PreferenceData.getString("SEARCH_province");
        city = PreferenceData.getString("SEARCH_city");
        district = PreferenceData.getString("SEARCH_distinct");
        // Each fallback runs only while both province and city are still empty, so a saved city
        // alone keeps the search values. Profile names are turned into ids through
        // TableMessageList. district comes only from the saved search, and no fallback replaces
        // it.
        if (StringUtil.isEmptyString(province) && StringUtil.isEmptyString(city)) {
            UserProfile2 userInfo = home.getUserInfo();
            if (userInfo != null) {
                province = TableMessageList.getInstance().getProvinceIdByName(userInfo.getEmbracerProvince());
                city = TableMessageList.getInstance().getCityIdByName(province, userInfo.getEmbracerCity());
            }
        }
        if (StringUtil.isEmptyString(province) && StringUtil.isEmptyString(city)) {
            province = PreferenceData.getString("LOCATION_PROVINCE_ID");
            city = PreferenceData.getString("LOCATION_CITY_ID");
        }
        if (StringUtil.isEmptyString(province) && StringUtil.isEmptyString(city)) {
            province = "-1";
            // With no location found anywhere, -1 is sent for both province and city.
            city = "-1";
        }
    }

    public void initLoad() {
        if (requesting == false) {
            requesting = true;
            loadCache();
        }
    }

    @Override
    public void onSuccess(BizType bizType, Bundle bundle) {
        if (bizType == BizType.RECOMMENDACTION) {
            NetResponseBean httpResponse = (NetResponseBean) bundle.getSerializable("netResponseBean");
            String result = httpResponse.getResponseString();
            ApiResult baseRequest = GsonUtil.fromJson(result, ApiResult.class);
            // The same body is read twice: as ApiResult for the error check and as the user
            // list.
            List<UserDetail> recommends = GsonUtil.fromJsonList(result, UserDetail.class);

            // A login failure forces a new login and skips both the list update and the timestamp.
            if (LoginManager.isLoginFailed(baseRequest)) {
                LoginManager.forceRelogin(home);
            } else {
                int offset = 0;
                if (recommends != null && recommends.size() > 0) {
                    // A page-1 reply resets page to 1, saves the raw body as this type's cache and
                    // replaces the list.
                    if (refreshType == RefreshType.Header) {
                        page = 1;
                        String cache = httpResponse.getResponseString();
                        PreferenceData.saveRawString(getCacheKey(), cache);

                        if (this.recommends != null) {
                            this.recommends.clear();
                        }
                        this.recommends = recommends;
                    } else {
                        page++;
                        // For a footer page, offset is taken before appending so the list can
                        // scroll near the old end; for example, 30 loaded rows and 8 visible
                        // children give offset 23. With fewer loaded rows than visible children
                        // the offset is negative, and the scroll position is left alone.
                        offset = this.recommends.size() - listView.getChildCount() + 1;
                        this.recommends.addAll(recommends);
                    }

                    showRecommends();
                    if (offset >= 0) {
                        listView.setSelection(offset);
                    }
                } else {
                    // When the reply has no users, a header refresh clears the list and shows the
                    // no-results image. A footer reply passes false, because offset is still 0
                    // here, so the image appears only if the list is already hidden.
                    if (refreshType == RefreshType.Header && this.recommends != null) {
                        this.recommends.clear();
                    }
                    updateEmptyState((refreshType == RefreshType.Header) ? true : (offset != 0), 2);
                }

                //更新时间戳
                PreferenceData.putLong("LAST_UPDATE_RECOMMEND_TIMESTAMP", System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onError(BizType bizType, Bundle bundle) {
        if (bizType == BizType.RECOMMENDACTION) {
            // A failed request shows the error image only when the list is already hidden.
            updateEmptyState(false, 1);
        }
    }

    @Override
    public void onResult(ReturnType netError, BizType bizType, Bundle bundle) {
        // Stops the spinner for the kind of the latest request, because the reply itself carries
        // no refreshType.
        if (refreshType == RefreshType.Header) {
            refreshView.onHeaderRefreshComplete();
        } else {
            refreshView.onFooterRefreshComplete();
        }
        super.onResult(netError, bizType, bundle);
    }

    public HomeRecommendListView getHomeRecommendListview() {
        return listView;
    }

    @Override
    public void onItemClick(int position) {
        // Positions outside the current list are ignored before any profile is opened.
        if (position < 0 || position >= this.recommends.size()) {
            return;
        }
        UserDetail recommend = this.recommends.get(position);
        Intent intent = new Intent();
        intent.setClass(home, UserInfo.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", recommend.getUid() + "");
        bundle.putBoolean("isFromRecm", true);
        bundle.putInt("clickPosition", position);
        intent.putExtras(bundle);
        home.startActivity(intent);
        home.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        requestRecommends(false, RefreshType.Header);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        requestRecommends(false, RefreshType.Footer);
    }

    /**
     * getPositionInfo runs before each request, so location changes made since the last request
     * are sent. Header sends refresh 0 and page 1; Footer sends refresh 1 and page + 1, for
     * example "3" after two pages have loaded.
     */
    public void requestRecommends(boolean inWaiting, RefreshType refreshType) {
        getPositionInfo();

        this.refreshType = refreshType;
        NetRequestBean httpRequest = new NetRequestBean();
        httpRequest.setUrl(ApiUrls.recommendActionUrl);
        httpRequest.setBizType(BizType.RECOMMENDACTION);
        String pageStr = "";
        if (this.refreshType == RefreshType.Header) {
            httpRequest.addParameter("refresh", "0");
            pageStr = String.valueOf(1);
        } else {
            httpRequest.addParameter("refresh", "1");
            pageStr = String.valueOf(page + 1);
        }
        httpRequest.addParameter("page", pageStr);
        httpRequest.addParameter("count", "15");
        httpRequest.addParameter("type", String.valueOf(type));
        httpRequest.addParameter("province", province);
        httpRequest.addParameter("city", city);
        // district is sent only when it is non-empty.
        if (!TextUtils.isEmpty(district)) {
            httpRequest.addParameter("district", district);
        }
        NetConnector rt = null;
        if (inWaiting) {
            rt = new NetConnector(home, handler, httpRequest);
        } else {
            rt = new NetConnector(null, handler, httpRequest);
        }
        rt.execute();
    }
}
