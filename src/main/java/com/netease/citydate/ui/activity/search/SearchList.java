/*
 * Shows the users found by a search and loads more pages as the list's footer is pulled. The first
 * page arrives as JSON in the "searchUserBean" extra and is bound directly; later pages are
 * fetched with a request built once from the SEARCH_ extras. pageIndex is the next page to ask
 * for: it starts at 1 and grows after every page that binds, whether that page came from the extra
 * or from a response. A hidden footer marks the end of results: bindUsers hides it on an empty
 * page, and onFooterRefresh then stops instead of sending a request.
 */
package com.netease.citydate.ui.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ProfileExtra;
import com.netease.citydate.login.bean.UserDetail;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.ui.activity.information.UserInfo;
import com.netease.citydate.ui.adapter.UserListAdapter;
import com.netease.citydate.ui.view.PullToRefreshView;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;

import java.util.List;

public class SearchList extends SwipeBackActivity implements
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private NetRequestBean searchRequest;
    private ProfileExtra searchResult;

    private ListView resultListView;
    private PullToRefreshView refreshView;
    private List<UserDetail> users;
    private UserListAdapter adapter;

    /**
     * Next page number to request; it is bumped before each bindUsers call, so after the page from
     * the extra the first request asks for page 2.
     */
    private int pageIndex = 1;

    private void initViews() {
        showTitle(getString(R.string.search_result));
        findViewById(R.id.titlebar).setBackgroundResource(R.drawable.titlebar_bg_top);
        resultListView = (ListView) findViewById(R.id.searchListView);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A row opens the profile only if the finger moved less than 20 on both axes
                // between down and up, so swipes do not count as taps; for example, down at
                // (100,200) and up at (110,230) moves 30 vertically and is ignored.
                float m = downX - upX;
                float x = m > 0 ? m : -m;
                float n = downY - upY;
                float y = n > 0 ? n : -n;
                if (x < 20 && y < 20) {
                    // The uid is passed to UserInfo as a string in the "uid" extra.
                    long uid = users.get(position).getUid();

                    Intent intent = new Intent();
                    intent.setClass(SearchList.this, UserInfo.class);
                    Bundle bundel = new Bundle();
                    bundel.putString("uid", uid + "");
                    intent.putExtras(bundel);
                    startActivity(intent);
                }

            }
        });

        refreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        // The header is hidden, and onHeaderRefresh only completes the refresh, so pulling down
        // never reloads.
        refreshView.headerView.setVisibility(View.INVISIBLE);
    }

    private void loadSearchFromIntent() {
        // With a missing or empty extra, nothing is bound here.
        if (!StringUtil.isEmptyString(getIntent().getStringExtra("searchUserBean"))) {
            searchResult = new Gson().fromJson(
                    getIntent().getStringExtra("searchUserBean"),
                    ProfileExtra.class);
            pageIndex++;
            bindUsers();
        }
    }

    private void requestSearchPage() {
        // Built on first use only; the filters come from the SEARCH_ extras and stay fixed, while
        // type, order and count are constants.
        if (searchRequest == null) {
            searchRequest = new NetRequestBean();
            searchRequest.setUrl(ApiUrls.searchUserUrl);
            searchRequest.setBizType(BizType.APPSEARCHUSR);
            Intent intent = getIntent();
            searchRequest.addParameter("sex", intent.getStringExtra("SEARCH_sex"));
            searchRequest.addParameter("aim", intent.getStringExtra("SEARCH_aim"));
            searchRequest.addParameter("ageBegin", intent.getStringExtra("SEARCH_ageBegin"));
            searchRequest.addParameter("ageEnd", intent.getStringExtra("SEARCH_ageEnd"));
            searchRequest.addParameter("province", intent.getStringExtra("SEARCH_province"));
            searchRequest.addParameter("city", intent.getStringExtra("SEARCH_city"));
            searchRequest.addParameter("distinct", intent.getStringExtra("SEARCH_distinct"));

            searchRequest.addParameter("marriage", intent.getStringExtra("SEARCH_marriage"));
            searchRequest.addParameter("heightBegin", intent.getStringExtra("SEARCH_heightBegin"));
            searchRequest.addParameter("heightEnd", intent.getStringExtra("SEARCH_heightEnd"));
            searchRequest.addParameter("degree", intent.getStringExtra("SEARCH_degree"));
            searchRequest.addParameter("industry", intent.getStringExtra("SEARCH_industry"));
            searchRequest.addParameter("income", intent.getStringExtra("SEARCH_income"));
            searchRequest.addParameter("house", intent.getStringExtra("SEARCH_house"));
            searchRequest.addParameter("nativeProvince", intent.getStringExtra("SEARCH_nativeProvince"));
            searchRequest.addParameter("nativeCity", intent.getStringExtra("SEARCH_nativeCity"));
            searchRequest.addParameter("type", "1");
            searchRequest.addParameter("order", "7");
            searchRequest.addParameter("count", "32");
        }
        // The page parameter is added on every call from pageIndex, reusing the same request
        // object.
        searchRequest.addParameter("page", pageIndex + "");
        new NetConnector(this, apiCallbackHandler, searchRequest).execute();
    }

    private void showNoResult() {
        LinearLayout noResultLayout = (LinearLayout) findViewById(R.id.searchNoResultLL);
        noResultLayout.setVisibility(View.VISIBLE);
        Button conditionChangeBtn = (Button) findViewById(R.id.searchConditionChangeBtn);
        conditionChangeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void bindUsers() {
        // A null or empty page ends paging by hiding the footer, which onFooterRefresh checks.
        if ((searchResult.getUsers() == null) || (searchResult.getUsers().size() <= 0)) {
            refreshView.footerView.setVisibility(View.GONE);
            // The empty-result view appears only when no entries have been shown yet.
            if (users == null || users.size() == 0) {
                showNoResult();
            }
        } else {
            int pos = 0;
            if (users == null || users.size() == 0) {
                // The first page's list becomes the backing list itself, so later pages are
                // appended to it in place.
                users = searchResult.getUsers();
                adapter = new UserListAdapter(this, users);
                // The sex placeholder comes from the stored SEARCH_sex preference, not from the
                // Intent extra.
                adapter.setSexPlaceholder(PreferenceData.getRawString("SEARCH_sex"));
                resultListView.setAdapter(adapter);
            } else {
                // Computed before appending: with 32 users shown and 8 rows on screen, pos is 26,
                // keeping the view near where the user was; a negative result skips setSelection.
                pos = users.size() - resultListView.getChildCount() + 2;
                users.addAll(searchResult.getUsers());
                adapter.setItems(users);
                adapter.notifyDataSetChanged();
            }
            if (pos >= 0) resultListView.setSelection(pos);
        }
    }

    @Override
    public void onSuccess(BizType bizType, Bundle data) {
        if (bizType == BizType.APPSEARCHUSR) {
            NetResponseBean netResponseBean = (NetResponseBean) data.getSerializable("netResponseBean");
            searchResult = new Gson().fromJson(
                    netResponseBean.getResponseString(), ProfileExtra.class);

            // An error result sends the user to login before anything is bound.
            if (handleErrorResult(searchResult)) {
                redirectToLogin();
                return;
            }

            if ("searchuser".equalsIgnoreCase(searchResult.getKey())) {
                if ("0".equalsIgnoreCase(searchResult.getValue())) {
                    pageIndex++;
                    bindUsers();
                } else if (users == null || users.size() == 0) {
                    showNoResult();
                }
            }
        }
    }

    @Override
    public void onResult(ReturnType returnType, BizType bizType, Bundle extras) {
        // Every result, success or failure, ends the footer refresh before the base handling runs.
        refreshView.onFooterRefreshComplete();
        super.onResult(returnType, bizType, extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serach_list);
        initViews();
        loadSearchFromIntent();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshView.onHeaderRefreshComplete();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // A GONE footer means an earlier page came back empty, so no request is sent and the toast
        // reports that there is no more.
        if (refreshView.footerView.getVisibility() == View.GONE) {
            refreshView.onFooterRefreshComplete();
            Global.showToast("已经没有更多了");
            return;
        }
        requestSearchPage();
    }

}
