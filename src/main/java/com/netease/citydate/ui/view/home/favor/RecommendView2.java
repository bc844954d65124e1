/*
 * Shows a pull-to-refresh list of recommended users, filled first from a cached server response
 * and then from the network, and lets the user open a profile, like someone or leave a message.
 * 500 ms after construction, cacheHandler calls loadCache, which shows any cached list and then
 * sends a silent page-0 request through requestData. requestData resolves the location in
 * getPositionInfo and records refreshMode before sending. Replies are handled in onResult, which
 * ends the pull gesture, and onSuccess, which replaces the list for Header and appends to it for
 * Footer. users, page, refreshMode and likePosition are shared between the request methods and
 * these callbacks.
 */
package com.netease.citydate.ui.view.home.favor;

import com.google.gson.Gson;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.netease.citydate.R;
import com.netease.citydate.database.TableMessageList;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.login.bean.MoodInfo;
import com.netease.citydate.login.bean.RecommendUsersResponse;
import com.netease.citydate.login.bean.UserProfile2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.ui.adapter.RecommendListAdapter;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.information.UserInfo;
import com.netease.citydate.ui.activity.leavemessage.LeaveMessage;
import com.netease.citydate.ui.util.TouchUtil;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.view.PullToRefreshView;
import com.netease.citydate.ui.view.home.HomeBaseView;
import com.netease.citydate.ui.view.home.HomeRecommendListView;

import java.util.List;

@SuppressLint("ViewConstructor")
public class RecommendView2 extends HomeBaseView implements
        RecommendListAdapter.RecommendActionListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    private Home home;

    private RelativeLayout titleBar;

    private Button functionBtn;

    private PullToRefreshView pullRefreshView;
    private HomeRecommendListView recommendListView;
    private RelativeLayout listContainer;
    private ImageView sorryImage;
    private ImageView emptyImage;
    private RecommendListAdapter adapter;
    private List<MoodInfo> users;
    /**
     * Sent as both province and city when no location can be found in any source.
     */
    private static final String DEFAULT_STRING = "-1";
    private String province;
    private String city;
    /**
     * Row index saved by onFavorClick and read when the LIKEUSER reply arrives, so the reply
     * always marks the row of the latest tap.
     */
    private int likePosition;

    private Handler handler = new TaskHandler(this);

    public enum RefreshMode {
        Header, Footer
    }

    /**
     * Set by every requestData call. onResult uses it to close the matching pull gesture,
     * and onSuccess uses it to pick replace or append.
     */
    private RefreshMode refreshMode;
    /**
     * Page number from the last successful reply; a Footer request asks for page + 1, while a
     * Header request always asks for 0.
     */
    private int page = 0;

    private ImageView favorImage;

    /**
     * Plays after a successful like; its listener shows favorImage only while the animation runs.
     */
    private Animation favorAnimation;

    /**
     * Any message triggers loadCache on the main thread before normal dispatch; the constructor
     * posts one message 500 ms after setup.
     */
    @SuppressLint("HandlerLeak")
    private Handler cacheHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            loadCache();
            super.dispatchMessage(msg);
        }
    };

    Uri photoUri = null;
    /**
     * Limits the list resize in updateList to the first time data is shown.
     */
    private boolean firstLoad = true;

    public RecommendView2(Home context) {
        super(context);
        home = context;
        initViews();
        cacheHandler.sendEmptyMessageDelayed(1, 500);
    }

    private void initViews() {
        View view = LayoutInflater.from(home).inflate(
                R.layout.home_recommend, null);
        titleBar = (RelativeLayout) view.findViewById(R.id.titleBar);
        functionBtn = (Button) view.findViewById(R.id.functionBtn);
        functionBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX,
                        home.lastRawY)) {
                    return;
                }
                home.showFunctionList();
            }
        });
        favorImage = (ImageView) view.findViewById(R.id.favorImage);
        favorAnimation = AnimationUtils.loadAnimation(home,
                R.anim.favor_anim);
        favorAnimation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                favorImage.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                favorImage.setVisibility(View.GONE);
            }
        });
        listContainer = (RelativeLayout) view
                .findViewById(R.id.recommendListRl);
        sorryImage = (ImageView) view.findViewById(R.id.sorryIv);
        emptyImage = (ImageView) view.findViewById(R.id.emptyIv);
        pullRefreshView = (PullToRefreshView) view
                .findViewById(R.id.main_pull_refresh_view);
        // This view handles both the pull-down and the pull-up gesture itself.
        pullRefreshView.setOnHeaderRefreshListener(this);
        pullRefreshView.setOnFooterRefreshListener(this);
        recommendListView = (HomeRecommendListView) view
                .findViewById(R.id.recommendListview);
        recommendListView.setLongClickable(true);
        recommendListView.setClickable(true);
        addView(view);
    }

    @Override
    public void onError(BizType bizType, Bundle transparentData) {
        // A failed request shows the "sorry" image while the list is hidden.
        if (bizType == BizType.RECOMMENDPHOTOUSER) {
            showEmptyState(1);
        }
    }

    /**
     * Runs after every completed request, including like requests, and closes whichever pull
     * gesture refreshMode names; before the first requestData call refreshMode is null, so the
     * footer branch runs.
     */
    @Override
    public void onResult(ReturnType retType, BizType bizType,
            Bundle transparentData) {
        if (refreshMode == RefreshMode.Header) {
            pullRefreshView.onHeaderRefreshComplete();
        } else {
            pullRefreshView.onFooterRefreshComplete();
        }
        super.onResult(retType, bizType, transparentData);
    }

    @Override
    public void onSuccess(BizType bizType, Bundle transparentData) {
        // Parses a recommendation reply from its raw JSON. Only the key "recommendphotouser" with
        // value "0" counts as success. Any other key returns with no change, and a different value
        // shows the empty image.
        if (bizType == BizType.RECOMMENDPHOTOUSER) {
            NetResponseBean bean = (NetResponseBean) transparentData
                    .getSerializable("netResponseBean");
            Gson gson = new Gson();
            RecommendUsersResponse result = gson.fromJson(
                    bean.getResponseString(), RecommendUsersResponse.class);
            // A reply reporting a failed login skips the return below and falls through to
            // forceRelogin at the end of the method; the LIKEUSER branch behaves the same way.
            if ((!LoginManager.isLoginFailed(result))) {
                if ("recommendphotouser".equalsIgnoreCase(result
                        .getKey())) {
                    if ("0".equalsIgnoreCase(result
                            .getValue())) {
                        if (result.getUsers() != null
                                && result.getUsers().size() > 0) {
                            // Stored so the next Footer request asks for the page after this one.
                            page = result.getPage();
                            int clickPosition = 0;
                            if (refreshMode == RefreshMode.Header) {
                                // Only Header replies, which are page 0, are written to the cache
                                // that loadCache reads.
                                PreferenceData.saveRawString(
                                        "RECOMMEND_UPDATE_RESULT",
                                        bean.getResponseString());
                                if (users != null) {
                                    users.clear();
                                }
                                users = result.getUsers();
                            } else {
                                // Sets the scroll target after appending. With 15 rows loaded and
                                // 5 row views on screen this gives 11, so the rows that were at
                                // the bottom stay in view. Header replies keep 0, which scrolls
                                // back to the first row.
                                clickPosition = users.size()
                                        - recommendListView.getChildCount()
                                        + 1;
                                users.addAll(result.getUsers());
                            }
                            updateList();
                            if (clickPosition >= 0) {
                                recommendListView.setSelection(clickPosition);
                            }
                        } else {
                            // A reply with no users is treated as an empty result, not an error.
                            showEmptyState(2);
                        }
                        // The refresh time is recorded for every reply whose value is "0", even
                        // when it carried no users.
                        PreferenceData
                                .putLong(
                                        "LAST_UPDATE_RECOMMEND_TIMESTAMP",
                                        System.currentTimeMillis());
                    } else {
                        showEmptyState(2);
                    }
                }
                return;
            }
        } else if (bizType == BizType.LIKEUSER) {
            NetResponseBean bean = (NetResponseBean) transparentData
                    .getSerializable("netResponseBean");
            Gson gson = new Gson();
            ApiResult result = gson.fromJson(
                    bean.getResponseString(), ApiResult.class);
            if ((!LoginManager.isLoginFailed(result))) {
                if ("addfriend".equalsIgnoreCase(result.getKey())) {
                    if ("0".equalsIgnoreCase(result.getValue())) {
                        // Confirms the like: plays the animation and sets mylike on the row saved
                        // in likePosition when the request was sent.
                        favorImage.startAnimation(favorAnimation);
                        users.get(likePosition).setMylike(1);
                        adapter.notifyDataSetChanged();
                    }
                }
                return;
            }
        } else {
            // Other business types are ignored, and no relogin is forced.
            return;
        }
        // Reached only when a parsed reply reports a failed login.
        LoginManager.forceRelogin(home);
    }

    /**
     * Fills the list from the response cached under RECOMMEND_UPDATE_RESULT. If there is no cache,
     * it makes the list container a tap target that retries with a progress indicator. In both
     * cases a silent Header request follows, so fresh data replaces the cached data when it
     * arrives.
     */
    private void loadCache() {
        String responseString = PreferenceData
                .getRawString("RECOMMEND_UPDATE_RESULT");
        if (!StringUtil.isEmptyString(responseString)) {
            Gson gson = new Gson();
            RecommendUsersResponse result = gson.fromJson(
                    responseString, RecommendUsersResponse.class);
            users = result.getUsers();
            updateList();
        } else {
            OnClickListener clickListener = new OnClickListener() {
                public void onClick(View v) {
                    if (!TouchUtil.isClick(home.downX, home.downY,
                            home.lastRawX, home.lastRawY)) {
                        return;
                    }
                    requestData(true, RefreshMode.Header);
                }
            };
            listContainer.setOnClickListener(clickListener);
        }
        requestData(false, RefreshMode.Header);
    }

    /**
     * Does nothing for a null or empty list, so earlier results stay on screen. Otherwise it
     * removes the retry tap set in loadCache, hides both placeholder images and shows the list.
     * The adapter is created once, with the stored sex as placeholder and this view as action
     * listener; later calls only swap its items.
     */
    private void updateList() {
        if (users == null || users.size() <= 0) {
            return;
        }
        listContainer.setOnClickListener(null);
        sorryImage.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        pullRefreshView.setVisibility(View.VISIBLE);
        if (adapter == null) {
            adapter = new RecommendListAdapter(home, users);
            String sex = PreferenceData
                    .getRawString("LOGIN_ACCOUNT_SEX_KEY");
            adapter.setSexPlaceholder(sex);
            adapter.setActionListener(this);
            recommendListView.setAdapter(adapter);
        } else {
            adapter.setItems(users);
            adapter.notifyDataSetChanged();
        }
        if(firstLoad) {
            firstLoad = false;
            // The thread only posts the task; the resize runs on the UI thread one second later,
            // when titleBar has normally been laid out, since getHeight reads 0 before layout.
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    recommendListView.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            Rect rect = new Rect();
                            home.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                            int statusBarHeight = rect.top;
                            LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) recommendListView.getLayoutParams();
                            // The list fills the screen below the status bar and title bar, e.g.
                            // 1920 - 72 - 144 = 1704 pixels; the status bar height is taken as the
                            // top of the window's visible frame.
                            layoutParams.height = Global.getScreenHeight()-statusBarHeight-titleBar.getHeight();
                            recommendListView.setLayoutParams(layoutParams);
                            RelativeLayout.LayoutParams layoutParams2 = (android.widget.RelativeLayout.LayoutParams) pullRefreshView.getLayoutParams();
                            layoutParams2.height = Global.getScreenHeight()-statusBarHeight-titleBar.getHeight();
                            pullRefreshView.setLayoutParams(layoutParams2);
                        }
                    }, 1000);
                }
            }).start();
        }
    }

    /**
     * State 1 shows the sorry image for a failed request and state 2 shows the empty image when no
     * users came back; any other value does nothing. The images change only while pullRefreshView
     * is already hidden, so once updateList has shown a list, later errors or empty pages leave it
     * on screen.
     */
    private void showEmptyState(int state) {
        if (pullRefreshView.getVisibility() == View.GONE) {
            switch (state) {
            case 1:
                sorryImage.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
                break;
            case 2:
                sorryImage.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
                break;
            default:
                return;
            }
            pullRefreshView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks location IDs in order of priority: the search preferences, then IDs looked up from the
     * profile's province and city names, then the stored location IDs, then "-1" for both. Each
     * fallback runs only while both province and city are empty, so a single non-empty value is
     * kept as found.
     */
    private void getPositionInfo() {
        province = PreferenceData.getRawString("SEARCH_province");
        city = PreferenceData.getRawString("SEARCH_city");
        if (StringUtil.isEmptyString(province)
                && StringUtil.isEmptyString(city)) {
            // use profile location
            UserProfile2 profile = home.getUserInfo();
            if (profile != null) {
                province = TableMessageList.getInstance()
                        .getProvinceIdByName(profile.getEmbracerProvince());
                city = TableMessageList.getInstance().getCityIdByName(province, profile.getEmbracerCity());
            }
        }
        if (StringUtil.isEmptyString(province)
                && StringUtil.isEmptyString(city)) {
            // use stored location
            province = PreferenceData
                    .getRawString("LOCATION_PROVINCE_ID");
            city = PreferenceData
                    .getRawString("LOCATION_CITY_ID");
        }
        if (StringUtil.isEmptyString(province)
                && StringUtil.isEmptyString(city)) {
            province = DEFAULT_STRING;
            city = DEFAULT_STRING;
        }
    }

    /**
     * Requests 15 users of type 0 for the resolved location. refreshMode is set before sending so
     * the callbacks can tell replacing from appending. home is passed to NetConnector only when
     * isShowProgress is true and null otherwise; that is the only difference between the two
     * calls.
     */
    public void requestData(boolean isShowProgress, RefreshMode mode) {
        getPositionInfo();
        refreshMode = mode;
        NetRequestBean bean = new NetRequestBean();
        bean.setUrl(ApiUrls.recommendPhotoUserUrl);
        bean.setBizType(BizType.RECOMMENDPHOTOUSER);
        bean.addParameter("page", refreshMode == RefreshMode.Header ? "0"
                : "" + (page + 1));
        bean.addParameter("count", "15");
        bean.addParameter("type", "0");
        bean.addParameter("province", province);
        bean.addParameter("city", city);
        if (isShowProgress) {
            new NetConnector(home, handler, bean).execute();
        } else {
            new NetConnector(null, handler, bean).execute();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        requestData(false, RefreshMode.Header);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Asks for the next page, which onSuccess appends to the current list.
        requestData(false, RefreshMode.Footer);
    }

    @Override
    public void onItemClick(int position) {
        // Ignores positions outside the current list. UserInfo receives the uid as a string, a
        // flag marking the recommendation list as the origin, and the row position.
        if (position >= 0 && position < users.size()) {
            MoodInfo user = users.get(position);
            Intent intent = new Intent();
            intent.setClass(home, UserInfo.class);
            Bundle extras = new Bundle();
            extras.putString("uid", "" + user.getUid());
            extras.putBoolean("isFromRecm", true);
            extras.putInt("clickPosition", position);
            intent.putExtras(extras);
            home.startActivity(intent);
            home.overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
        }
    }

    /**
     * Sends the like request without a progress indicator; the reply is handled by onSuccess under
     * LIKEUSER.
     */
    @Override
    public void onFavorClick(long uid, int position) {
        NetRequestBean bean = new NetRequestBean();
        bean.setUrl(ApiUrls.likeUserUrl);
        bean.setBizType(BizType.LIKEUSER);
        bean.addParameter("id", "" + uid);
        new NetConnector(null, handler, bean).execute();
        likePosition = position;
    }

    @Override
    public void onLeaveWordClick(MoodInfo moodInfo) {
        Intent intent = new Intent();
        intent.setClass(home, LeaveMessage.class);
        // Passes the logged-in uid together with the other user's id, nickname, sex and url to
        // LeaveMessage.
        intent.putExtra("myid", PreferenceData.getLong("LOGIN_UID"));
        intent.putExtra("opponentid", moodInfo.getUid());
        intent.putExtra("nick", moodInfo.getNick());
        intent.putExtra("sex", moodInfo.getSex());
        intent.putExtra("url", moodInfo.getUrl());
        home.startActivity(intent);
        home.overridePendingTransition(R.anim.in_from_bottom, R.anim.stay_still);
    }
    
    /**
     * Marks a row as liked without contacting the server; position must be a valid index into
     * users, and the adapter must already exist.
     */
    public void markLiked(int position) {
        users.get(position).setMylike(1);
        adapter.notifyDataSetChanged();
    }

    public HomeRecommendListView getHomeRecommendListview() {
        return recommendListView;
    }
}
