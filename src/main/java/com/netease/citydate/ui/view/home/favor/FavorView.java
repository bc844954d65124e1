/*
 * Shows two pull-to-refresh friend lists on one home page, people who like the user and people the
 * user likes, with two tabs to switch between them. Each tab click or refresh writes the selected
 * tab's url, biz type and list type into shared fields, and requestPage builds a 32-per-page
 * request from them and sends it through NetConnector. The results come back to onSuccess and
 * onResult through the TaskHandler. onSuccess drops list responses whose biz type no longer
 * matches the selected tab, replaces the list on a header refresh or appends to it on a footer
 * load, and uses the page count to decide whether the footer stays visible. The likeMe header
 * response is cached in preferences and shown at startup before the first network result arrives.
 */
package com.netease.citydate.ui.view.home.favor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.login.bean.FriendListResult;
import com.netease.citydate.login.bean.VisitedUser;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.prefs.PreferenceKeys;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.ui.adapter.InteractionAdapter;
import com.netease.citydate.ui.util.TouchUtil;
import com.netease.citydate.ui.util.task.TaskCallback;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;
import com.netease.citydate.ui.view.home.HomeBaseView;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.information.UserInfo;
import com.netease.citydate.ui.view.PullToRefreshView;

import java.util.List;

/**
 * Holds one ListView, adapter and user list per tab; currentTab, refreshMode and the request
 * fields are shared by both tabs, so they must be set together before requestPage is called.
 */
@SuppressLint("ViewConstructor")
public class FavorView extends HomeBaseView implements TaskCallback,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private Home home;
	/**
	 * Built with this view as the TaskCallback, so network results come back to onSuccess and
	 * onResult below.
	 */
	private Handler netHandler = new TaskHandler(this);

	/**
	 * -1 means no page has loaded yet. likeMePage and myLikePage keep each tab's page the same
	 * way, so a footer load before a tab's first success asks for page 0.
	 */
	private int currentPage = -1;
	private int likeMePage = -1;
	private int myLikePage = -1;
	/**
	 * listType, bizType and requestUrl describe the selected tab's request: "5", friendUrl and
	 * LIKEME for likeMe, and "0", myLikeUrl and MYLIKE for myLike.
	 */
	private String listType = "";
	/**
	 * Besides tagging the request, this is compared with each response's biz type in onSuccess, so
	 * a list response for the tab that is no longer selected is ignored.
	 */
	private BizType bizType;
	private String requestUrl = "";

	private RelativeLayout titleBar;

	private PullToRefreshView likeMeRefresh;
	private PullToRefreshView myLikeRefresh;
	private ListView likeMeList;
	private ListView myLikeList;
	private InteractionAdapter likeMeAdapter;
	private InteractionAdapter myLikeAdapter;
	private List<VisitedUser> likeMeUsers;
	private List<VisitedUser> myLikeUsers;

	private TextView likeMeTab;
	private TextView myLikeTab;
	private LinearLayout likeMeTabLayout;
	private LinearLayout myLikeTabLayout;
	private ImageView likeMeNullImage;
	private ImageView myLikeNullImage;

	private TextView readNumText;
	private LinearLayout tabBarLayout;
	private LinearLayout tabBarTitleLayout;

	private Button functionButton;
	private Button messageButton;

	/**
	 * Index and tab chosen by the last long press; they must survive until the delete response
	 * arrives, because the confirm dialog and the network call sit between the two.
	 */
	private int selectedPosition;
	private String selectedTab = "likeMe";
	private String currentTab = "likeMe";
	/**
	 * Time of the last non-empty list response of either tab; a tab click reloads only when more
	 * than 60000 ms have passed, so switching tabs within a minute of any load keeps the shown
	 * list.
	 */
	private long lastLoadTime = 0;
	/**
	 * Forces the first myLike tab click to load even within that minute, since nothing is loaded
	 * for that tab at startup.
	 */
	private boolean myLikeFirstLoad = true;
	/**
	 * Each flag lets updateList resize its tab's list only once, the first time the tab has items.
	 */
	private boolean likeMeFirstLayout = true;
	private boolean myLikeFirstLayout = true;
	/**
	 * Header means page 0 replaces the list; Footer means the next page is appended. It also picks
	 * which refresh indicator onResult completes.
	 */
	private RecommendView2.RefreshMode refreshMode;
	/**
	 * Total item count from the latest non-empty list response, used in the last-page test.
	 */
	private int totalCount;

	/**
	 * Field initializers run before this body, so refreshHandler exists when the side thread sends
	 * to it. After a 100 ms sleep the message makes refreshData run on the handler's thread rather
	 * than on the sleeping thread.
	 */
	public FavorView(Home home) {
		super(home);
		this.home = home;
		initViews();

		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(100);
					refreshHandler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			refreshData();
			super.dispatchMessage(msg);
		}
	};

	/**
	 * Sends a delete request whose result comes back to onSuccess as DELFRIEND; the likeMe list
	 * passes type "0" and myLike passes "1", both with catalog "1".
	 */
	private void deleteFriend(long otherId, String friendType, String catalog) {
		NetRequestBean requestBean = new NetRequestBean();
		requestBean.setUrl(ApiUrls.deleteFriendUrl);
		requestBean.setBizType(BizType.DELFRIEND);
		requestBean.addParameter("id", Long.toString(otherId));
		requestBean.addParameter("type", friendType);
		requestBean.addParameter("catalog", catalog);
		new NetConnector(home, netHandler, requestBean).execute();
	}

	/**
	 * Wires both tabs, both pull-to-refresh views and both lists, and leaves likeMe as the
	 * selected tab without sending anything; the first request comes from refreshData.
	 */
	private void initViews() {
		View view = LayoutInflater.from(home).inflate(R.layout.home_favor, null);

		titleBar = (RelativeLayout) view.findViewById(R.id.titleBar);

		functionButton = (Button) view.findViewById(R.id.functionBtn);
		functionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignores the click unless TouchUtil.isClick accepts the press start and the last
				// raw position held by home.
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY))
					return;
				home.showFunctionList();
			}
		});
		messageButton = (Button) view.findViewById(R.id.messageBtn);
		messageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY))
					return;
				home.showMessageList();
			}
		});

		tabBarTitleLayout = (LinearLayout)view.findViewById(R.id.tabBarTitleLL);
		tabBarLayout = (LinearLayout)view.findViewById(R.id.tabBarLL);
		readNumText = (TextView) view.findViewById(R.id.readNumTv);
		likeMeTabLayout = (LinearLayout) view.findViewById(R.id.likeMeTabLL);
		likeMeTab = (TextView) view.findViewById(R.id.likeMeTv);
		likeMeTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX,
						home.lastRawY))
					return;

				// Showing one tab's refresh view and list and hiding the other's leaves only one
				// list to receive pulls and item clicks.
				likeMeTabLayout.setVisibility(View.VISIBLE);
				myLikeTabLayout.setVisibility(View.INVISIBLE);
				likeMeRefresh.setVisibility(View.VISIBLE);
				likeMeList.setVisibility(View.VISIBLE);
				myLikeRefresh.setVisibility(View.GONE);
				myLikeList.setVisibility(View.GONE);

				// All request fields are set before requestPage reads them; Header mode makes the
				// tab reload from page 0.
				listType = "5";
				requestUrl = ApiUrls.friendUrl;
				bizType = BizType.LIKEME;
				currentTab = "likeMe";
				refreshMode = RecommendView2.RefreshMode.Header;

				// For example, a load at time t followed by a click at t + 30 s keeps the current
				// list and sends no request.
				long currentMillis = System.currentTimeMillis();
				if (((currentMillis - lastLoadTime) > (1000 * 60))) {
					requestPage();
				}
			}
		});
		myLikeTabLayout = (LinearLayout) view.findViewById(R.id.myLikeTabLL);
		myLikeTab = (TextView) view.findViewById(R.id.myLikeTv);
		myLikeTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX,
						home.lastRawY))
					return;

				likeMeTabLayout.setVisibility(View.INVISIBLE);
				myLikeTabLayout.setVisibility(View.VISIBLE);
				likeMeRefresh.setVisibility(View.GONE);
				likeMeList.setVisibility(View.GONE);
				myLikeRefresh.setVisibility(View.VISIBLE);
				myLikeList.setVisibility(View.VISIBLE);

				listType = "0";
				requestUrl = ApiUrls.myLikeUrl;
				bizType = BizType.MYLIKE;
				currentTab = "myLike";
				refreshMode = RecommendView2.RefreshMode.Header;

				long currentMillis = System.currentTimeMillis();
				// myLike loads on its first selection regardless of time. The flag is cleared when
				// a myLike list response is handled.
				if (myLikeFirstLoad || (currentMillis - lastLoadTime) > (1000 * 60)) {
					requestPage();
				}
			}
		});

		// Both refresh views report to this object, so onHeaderRefresh and onFooterRefresh pick
		// the tab from currentTab, not from the view argument.
		likeMeRefresh = (PullToRefreshView) view.findViewById(R.id.likeMePTRView);
		likeMeRefresh.setOnHeaderRefreshListener(this);
		likeMeRefresh.setOnFooterRefreshListener(this);

		myLikeRefresh = (PullToRefreshView) view.findViewById(R.id.myLikePTRView);
		myLikeRefresh.setOnHeaderRefreshListener(this);
		myLikeRefresh.setOnFooterRefreshListener(this);

		likeMeList = (ListView) view.findViewById(R.id.likeMeListview);
		likeMeList.setLongClickable(true);
		likeMeList.setOnItemClickListener(itemClickListener);
		likeMeList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View arg1, final int pos, long id) {
				// Unlike the click filters, this compares against touchDownX/touchDownY; returning
				// true even when the check fails still consumes the long press, so no item click
				// follows it.
				if (!TouchUtil.isClick(home.downX, home.downY, home.touchDownX, home.touchDownY))
					return true;
				
				// pos indexes likeMeUsers directly, which works because the adapter is given this
				// same list.
				final VisitedUser user = likeMeUsers.get(pos);
				// The delete response later removes this index from the list of the tab recorded
				// here.
				selectedPosition = pos;
				selectedTab = "likeMe";
				ConfirmDialog confirmDialog = new ConfirmDialog(home);
				confirmDialog.setCancelable(true);
				confirmDialog.setMessage("删除好感？");
				confirmDialog.setRightButton("删除", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The response to this request is handled in onSuccess under
								// DELFRIEND.
								deleteFriend(user.getUid(), "0", "1");
							}
				});
				confirmDialog.setLeftButton("取消", null);
				confirmDialog.show();
				return true;
			}
		});
		myLikeList = (ListView) view.findViewById(R.id.myLikeListview);
		myLikeList.setLongClickable(true);
		myLikeList.setOnItemClickListener(itemClickListener);
		myLikeList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View arg1, final int pos, long id) {
				if (!TouchUtil.isClick(home.downX, home.downY, home.touchDownX, home.touchDownY))
					return true;
				
				// Records the selection the same way as likeMe, but confirms with a plain
				// AlertDialog and sends type "1".
				final VisitedUser user = myLikeUsers.get(pos);
				selectedPosition = pos;
				selectedTab = "myLike";
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						home);
				dialogBuilder.setCancelable(true);
				dialogBuilder.setTitle("删除好感？");
				dialogBuilder.setPositiveButton("删除",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								deleteFriend(user.getUid(),
										"1", "1");
							}
						});
				dialogBuilder.setNegativeButton("取消", null);
				dialogBuilder.show();
				return true;
			}
		});
		
		likeMeNullImage = (ImageView) view.findViewById(R.id.likeMeNullIv);
		myLikeNullImage = (ImageView) view.findViewById(R.id.myLikeNullIv);

		// These match the likeMe tab click values, so the request that refreshData sends loads the
		// likeMe list.
		listType = "5";
		requestUrl = ApiUrls.friendUrl;
		bizType = BizType.LIKEME;
		currentTab = "likeMe";

		addView(view);
	}

	/**
	 * Shows the cached likeMe response first when one is stored, then always sends a page-0
	 * request so the cached list is replaced once the server answers.
	 */
	private void refreshData() {
		String jsonStr = PreferenceData.getRawString(PreferenceKeys.likeUpdateResultKey);
		if (!StringUtil.isEmptyString(jsonStr)) {
			Gson gson = new Gson();
			// The cache holds the raw likeMe header response saved by onSuccess, so it parses as
			// the same FriendListResult type.
			FriendListResult result = gson.fromJson(jsonStr, FriendListResult.class);
			likeMeUsers = result.getUsers();
			updateList();
		}
		refreshMode = RecommendView2.RefreshMode.Header;
		requestPage();
	}

	/**
	 * Only the selected tab is redrawn; a null or empty list shows that tab's empty image and
	 * leaves its adapter untouched.
	 */
	private void updateList() {
		if (currentTab.equalsIgnoreCase("likeMe")) {
			if (likeMeUsers != null && likeMeUsers.size() > 0) {
				likeMeNullImage.setVisibility(View.GONE);
				// The adapter is created on the first non-empty list, with the stored account
				// gender as placeholder. Later calls reuse it but pass the current list, because a
				// header refresh replaces the list object.
				if (likeMeList.getAdapter() == null) {
					likeMeAdapter = new InteractionAdapter(home, likeMeUsers);
					String gender = PreferenceData.getRawString("LOGIN_ACCOUNT_SEX_KEY");
					likeMeAdapter.setGenderPlaceholder(gender);
					likeMeList.setAdapter(likeMeAdapter);
				} else {
					likeMeAdapter.setItems(likeMeUsers);
					likeMeAdapter.notifyDataSetChanged();
				}
				
				// postDelayed runs the sizing on the UI thread after 1000 ms, once the title and
				// tab bars have been laid out and report real heights; the extra thread only posts
				// it.
				if (likeMeFirstLayout) {
					likeMeFirstLayout = false;
					new Thread(new Runnable() {
						public void run() {
							likeMeList.postDelayed(new Runnable() {
								@Override
								public void run() {
									Rect rect = new Rect();
									View rootView = home.getWindow().getDecorView();
									rootView.getWindowVisibleDisplayFrame(rect);
									int statusBarHeight = rect.top;
									
									android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams)likeMeList.getLayoutParams();
									// The height is the screen height minus the status bar top
									// from the visible frame and the three bar heights, for
									// example 1920 - 72 - 144 - 96 - 120 = 1488 pixels, applied to
									// both the list and its refresh view.
									params.height = Global.getScreenHeight() - statusBarHeight - titleBar.getHeight() - tabBarTitleLayout.getHeight() - tabBarLayout.getHeight();
									likeMeList.setLayoutParams(params);
									
									android.widget.LinearLayout.LayoutParams refreshViewParams = (android.widget.LinearLayout.LayoutParams)likeMeRefresh.getLayoutParams();
									refreshViewParams.height = Global.getScreenHeight() - statusBarHeight - titleBar.getHeight() - tabBarTitleLayout.getHeight() - tabBarLayout.getHeight();
									likeMeRefresh.setLayoutParams(refreshViewParams);
								}
							}, 1000);
						}
					}).start();
				}
			} else {
				likeMeNullImage.setVisibility(View.VISIBLE);
			}
		} else if (currentTab.equalsIgnoreCase("myLike")) {
			if (myLikeUsers != null && myLikeUsers.size() > 0) {
				myLikeNullImage.setVisibility(View.GONE);
				if (myLikeList.getAdapter() == null) {
					myLikeAdapter = new InteractionAdapter(home, myLikeUsers);
					String gender = PreferenceData.getRawString("LOGIN_ACCOUNT_SEX_KEY");
					myLikeAdapter.setGenderPlaceholder(gender);
					myLikeList.setAdapter(myLikeAdapter);
				} else {
					myLikeAdapter.setItems(myLikeUsers);
					myLikeAdapter.notifyDataSetChanged();
				}
				
				// Same one-time sizing as likeMe, guarded by the myLike list's own flag.
				if (myLikeFirstLayout) {
					myLikeFirstLayout = false;
					new Thread(new Runnable() {
						public void run() {
							myLikeList.postDelayed(new Runnable() {
								@Override
								public void run() {
									Rect rect = new Rect();
									View rootView = home.getWindow().getDecorView();
									rootView.getWindowVisibleDisplayFrame(rect);
									int statusBarHeight = rect.top;
									
									android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams)myLikeList.getLayoutParams();
									params.height = Global.getScreenHeight() - statusBarHeight - titleBar.getHeight() - tabBarTitleLayout.getHeight() - tabBarLayout.getHeight();
									myLikeList.setLayoutParams(params);

									android.widget.LinearLayout.LayoutParams refreshViewParams = (android.widget.LinearLayout.LayoutParams)myLikeRefresh.getLayoutParams();
									refreshViewParams.height = Global.getScreenHeight() - statusBarHeight - titleBar.getHeight() - tabBarTitleLayout.getHeight() - tabBarLayout.getHeight();
									myLikeRefresh.setLayoutParams(refreshViewParams);
								}
							}, 1000);
						}
					}).start();
				}
			} else {
				myLikeNullImage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shared by both lists; it picks the list from currentTab, which matches because only the
	 * selected tab's list is visible.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View arg1, int pos, long id) {
			if (!TouchUtil.isClick(home.downX, home.downY, home.lastRawX,
					home.lastRawY))
				return;
			
			if (currentTab.equalsIgnoreCase("likeMe")) {
				// Positions outside the current list are ignored.
				if (pos < 0 || pos >= likeMeUsers.size()) {
					return;
				}
				VisitedUser user = likeMeUsers.get(pos);
				Intent intent = new Intent();
				intent.setClass(home, UserInfo.class);
				Bundle bundle = new Bundle();
				// The uid is passed to UserInfo as a decimal string under "uid".
				bundle.putString("uid", user.getUid() + "");
				intent.putExtras(bundle);
				home.startActivity(intent);
				home.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				if (pos < 0 || pos >= myLikeUsers.size()) {
					return;
				}
				VisitedUser user = myLikeUsers.get(pos);
				Intent intent = new Intent();
				intent.setClass(home, UserInfo.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", user.getUid() + "");
				intent.putExtras(bundle);
				home.startActivity(intent);
				home.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		}
	};

	/**
	 * For example, with likeMePage at 2 a footer load asks for "3", and with it still at -1 it
	 * asks for "0"; type carries the selected tab's listType.
	 */
	private void requestPage() {
		NetRequestBean requestBean = new NetRequestBean();
		requestBean.setUrl(requestUrl);
		requestBean.setBizType(bizType);
		// A header refresh always requests page "0", and a footer load requests the current tab's
		// last loaded page + 1.
		// The page size "32" must match the 32 used for last-page detection in onSuccess.
		String page = (refreshMode == RecommendView2.RefreshMode.Header) ? "0" : ((currentTab.equalsIgnoreCase("likeMe") ? likeMePage : myLikePage) + 1) + "";
		requestBean.addParameter("page", page);
		requestBean.addParameter("perPage", "32");
		requestBean.addParameter("type", listType);
		new NetConnector(home, netHandler, requestBean).execute();
	}

	/**
	 * Same switch as a likeMe tab click, but without the click filter or the 60-second check, so
	 * it always requests page 0.
	 */
	public void resetToLikeMe() {
		likeMeTabLayout.setVisibility(View.VISIBLE);
		myLikeTabLayout.setVisibility(View.INVISIBLE);
		likeMeRefresh.setVisibility(View.VISIBLE);
		likeMeList.setVisibility(View.VISIBLE);
		myLikeRefresh.setVisibility(View.GONE);
		myLikeList.setVisibility(View.GONE);

		listType = "5";
		requestUrl = ApiUrls.friendUrl;
		bizType = BizType.LIKEME;
		currentTab = "likeMe";
		refreshMode = RecommendView2.RefreshMode.Header;

		requestPage();
	}

	@Override
	public void onSuccess(BizType bizType, Bundle bundle) {
		// Only the selected tab's list type is handled here; a LIKEME response that arrives after
		// a switch to myLike falls to the final else and is dropped.
		if (bizType == this.bizType) {
			NetResponseBean netResponse = (NetResponseBean) bundle
					.getSerializable("netResponseBean");
			FriendListResult result = new Gson().fromJson(netResponse.getResponseString(), FriendListResult.class);
			// On login failure it returns before any list is touched.
			if(LoginManager.isLoginFailed(result)) {
				LoginManager.forceRelogin(home);
				return;
			}
			
			// The do-while(false) lets break skip the page bookkeeping and still reach updateList
			// at the end, while a key or value mismatch returns without redrawing.
			do {
				if (!"userfriends".equalsIgnoreCase(result.getKey())) return;
				if (!"0".equalsIgnoreCase(result.getValue())) return;
				// Cleared before the empty check, so an empty myLike answer also ends the forced
				// first load.
				if (bizType == BizType.MYLIKE) myLikeFirstLoad = false;
				// An empty page hides the footer, so later footer pulls only show the no-more
				// toast; the current list is kept as it is and redrawn.
				if (result.getUsers() == null || result.getUsers().size() <= 0) {
					if (currentTab.equalsIgnoreCase("likeMe")) {
						likeMeRefresh.footerView.setVisibility(View.GONE);
					} else if (currentTab.equalsIgnoreCase("myLike")) {
						myLikeRefresh.footerView.setVisibility(View.GONE);
					}
					break;
				}
				
				// Stores the page for the tab named by currentTab, the same tab whose bizType
				// passed the check above.
				currentPage = result.getPage();
				if (currentTab.equalsIgnoreCase("likeMe")) likeMePage = currentPage; else myLikePage = currentPage;
				totalCount = result.getTotal();
				// Only non-empty responses move lastLoadTime.
				lastLoadTime = System.currentTimeMillis();

				// Last-page test on the page number returned by the server. For example, with a
				// total of 70, (70 + 31) / 32 = 3, so a response for page 3 hides the footer and any
				// other page shows it.
				if (currentPage == (totalCount + 31) / 32) {
					if (currentTab.equalsIgnoreCase("likeMe")) {
						likeMeRefresh.footerView.setVisibility(View.GONE);
					} else if (currentTab.equalsIgnoreCase("myLike")) {
						myLikeRefresh.footerView.setVisibility(View.GONE);
					}
				} else {
					// A visible footer tells onFooterRefresh that more pages can be requested.
					if (currentTab.equalsIgnoreCase("likeMe")) {
						likeMeRefresh.footerView.setVisibility(View.VISIBLE);
					} else if (currentTab.equalsIgnoreCase("myLike")) {
						myLikeRefresh.footerView.setVisibility(View.VISIBLE);
					}
				}

				if (refreshMode != RecommendView2.RefreshMode.Header) {
					int firstVisiblePosition = 0;
					if (currentTab.equalsIgnoreCase("likeMe")) {
						// For example, 32 users with 10 rows on screen give 32 - 10 + 2 = 24, and
						// after the append the list jumps to row 24; a result of 0 or less skips
						// setSelection.
						firstVisiblePosition = likeMeUsers.size() - likeMeList.getChildCount() + 2;	// 算上header和footer的高度
						likeMeUsers.addAll(result.getUsers());
						updateList();
						if (firstVisiblePosition <= 0) return;
						likeMeList.setSelection(firstVisiblePosition);
					} else {
						firstVisiblePosition = myLikeUsers.size() - myLikeList.getChildCount() + 2;
						myLikeUsers.addAll(result.getUsers());
						updateList();
						if (firstVisiblePosition <= 0) return;
						myLikeList.setSelection(firstVisiblePosition);
					}
					// Returns because updateList was already called above.
					return;
				}
				
				// Only the likeMe header response is cached, which is the one refreshData reads at
				// startup.
				if (currentTab.equalsIgnoreCase("likeMe")) {
					String jsonStr = netResponse.getResponseString();
					PreferenceData.saveRawString(PreferenceKeys.likeUpdateResultKey, jsonStr);
				}
				// A header refresh replaces the whole list with the new page, and updateList hands
				// the new list object to the adapter.
				if (currentTab.equalsIgnoreCase("likeMe")) {
					likeMeUsers = result.getUsers();
				} else {
					myLikeUsers = result.getUsers();
				}
			} while (false);
		} else if (bizType == BizType.DELFRIEND) {
			NetResponseBean netResponse = (NetResponseBean) bundle.getSerializable("netResponseBean");
			ApiResult apiResult = new Gson().fromJson(netResponse.getResponseString(), ApiResult.class);
			if(LoginManager.isLoginFailed(apiResult)) {
				LoginManager.forceRelogin(home);
				return;
			}
			
			// A response with any other key is dropped silently, and a value other than "0" shows
			// the failure toast.
			if (!"delfriend".equalsIgnoreCase(apiResult.getKey())) return;
			
			if (!"0".equalsIgnoreCase(apiResult.getValue())) {
				Global.showToast("Oooz..删除好感失败");
				return;
			} 
			
			Global.showToast("删除好感成功");
			if (selectedTab.equalsIgnoreCase("likeMe")) {
				// Removes the index saved at long press from the list of the tab it was chosen
				// in.
				likeMeUsers.remove(selectedPosition);
				likeMeAdapter.notifyDataSetChanged();
			} else {
				myLikeUsers.remove(selectedPosition);
				myLikeAdapter.notifyDataSetChanged();
			}
		} else {
			return;
		}
		// Redraws the selected tab; after a delete that empties it, this shows its empty image.
		updateList();
	}
	
	@Override
	public void onResult(ReturnType resultType, BizType bizType, Bundle bundle) {
		if (refreshMode == RecommendView2.RefreshMode.Header) {
			if (currentTab.equalsIgnoreCase("likeMe")) {
				likeMeRefresh.onHeaderRefreshComplete();
			} else if (currentTab.equalsIgnoreCase("myLike")) {
				myLikeRefresh.onHeaderRefreshComplete();
			}
		} else {
			if (currentTab.equalsIgnoreCase("likeMe")) {
				likeMeRefresh.onFooterRefreshComplete();
			} else if (currentTab.equalsIgnoreCase("myLike")) {
				myLikeRefresh.onFooterRefreshComplete();
			}
		}
		super.onResult(resultType, bizType, bundle);
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshMode = RecommendView2.RefreshMode.Header;
		requestPage();
	}

	/**
	 * Sets the count text and its visibility exactly as the caller gives them.
	 */
	public void setReadNum(String num, int visibility) {
		readNumText.setText(num);
		readNumText.setVisibility(visibility);
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (currentTab.equalsIgnoreCase("likeMe")) {
			if (likeMeRefresh.footerView.getVisibility() == View.GONE) {
				likeMeRefresh.onFooterRefreshComplete();
				Global.showToast("没有更多了");
				return;
			}
		} else if (currentTab.equalsIgnoreCase("myLike")) {
			if (myLikeRefresh.footerView.getVisibility() == View.GONE) {
				myLikeRefresh.onFooterRefreshComplete();
				Global.showToast("没有更多了");
				return;
			}
		} else {
			return;
		}
		
		// Otherwise the selected tab's next page is requested.
		refreshMode = RecommendView2.RefreshMode.Footer;
		requestPage();
	}

}
