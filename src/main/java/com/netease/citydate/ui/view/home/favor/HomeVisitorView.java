/*
 * Shows two paged visitor lists, one for people who visited the user (type "0") and one for people
 * the user visited (type "1"), with tab taps switching which one is visible. requestVisitors sends
 * a paged request through NetConnector, and the reply comes back through the TaskHandler to
 * onSuccess and onResult. onSuccess parses the reply, records the page number, sets footer
 * visibility, and replaces or extends the list; showList then binds it to its adapter. currentTab,
 * refreshMode and visitorType are shared state, and a reply is applied to whichever tab is current
 * when it arrives. A long press asks to delete a row, and a confirmed delete removes the row at
 * the index saved at press time.
 */
package com.netease.citydate.ui.view.home.favor;

import com.google.gson.Gson;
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

import com.netease.citydate.R;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.login.bean.VisitedUser;
import com.netease.citydate.login.bean.FriendListResult;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.prefs.PreferenceKeys;
import com.netease.citydate.ui.adapter.InteractionListAdapter;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.information.UserInfo;
import com.netease.citydate.ui.util.TouchUtil;
import com.netease.citydate.ui.util.task.TaskCallback;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.view.PullToRefreshView;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;
import com.netease.citydate.ui.view.home.HomeBaseView;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.StringUtil;

import java.util.List;

/**
 * Acts as the TaskCallback for every network reply and as the header and footer listener of both
 * refresh views, so each callback decides which list to touch from currentTab rather than from its
 * arguments.
 */
@SuppressLint("ViewConstructor")
public class HomeVisitorView extends HomeBaseView implements TaskCallback,
PullToRefreshView.OnHeaderRefreshListener,
PullToRefreshView.OnFooterRefreshListener {

	/**
	 * The hosting activity; every click handler reads its touch coordinates (downX, lastRawX,
	 * touchDownX and the others) to ignore drags.
	 */
	private Home home;

	private Button functionButton;
	private Button messageButton;

	private LinearLayout tabBarTitleLayout;
	private LinearLayout tabBarLayout;

	private LinearLayout visitMeTabLayout;
	private TextView visitMeTab;
	private LinearLayout myVisitTabLayout;
	private TextView myVisitTab;

	private PullToRefreshView visitMeRefreshView;
	private PullToRefreshView myVisitRefreshView;

	private ImageView visitMeNullImage;
	private ImageView myVisitNullImage;

	private ListView visitMeListView;
	private ListView myVisitListView;

	private InteractionListAdapter visitMeAdapter;
	private InteractionListAdapter myVisitAdapter;

	private List<VisitedUser> visitMeUsers;
	private List<VisitedUser> myVisitUsers;

	private TextView readNumTextView;
	private RelativeLayout titleBar;

	/**
	 * Index and tab saved by a long press, read in onSuccess when the server confirms the delete.
	 */
	private int selectedPosition;
	private String selectedTab = "visitMe";

	/**
	 * Header means request page "0" and replace the list; Footer means request the next page and
	 * append it. requestVisitors, onSuccess and onResult all read it.
	 */
	private RecommendView2.RefreshMode refreshMode;

	/**
	 * 处理任务结果的Handler
	 */
	private Handler handler = new TaskHandler(this);

	/**
	 * -1 means no non-empty page has been received; visitMePage and myVisitPage are only updated
	 * from replies that contain users.
	 */
	private int currentPage = - 1;
	private int visitMePage = - 1;
	private int myVisitPage = - 1;
	/**
	 * Server-reported total, used with the page number to decide whether the footer stays visible.
	 */
	private int totalCount;
	/**
	 * Sent as the "type" parameter; the tab handlers keep it at "0" for visitMe and "1" for
	 * myVisit.
	 */
	private String visitorType = "0";
	private String currentTab = "visitMe";
	/**
	 * Set on every non-empty visitor reply and shared by both tabs. If myVisit loads at t=0 s and
	 * visitMe is tapped at t=30 s, 30,000 ms is not over 60,000, so no request is sent.
	 */
	private long lastRefreshTime = 0L;
	/**
	 * Makes the first myVisit tap load even within 60 s; it is cleared as soon as that request is
	 * sent, not when it succeeds.
	 */
	private boolean myVisitNeedRefresh = true;

	/**
	 * Cleared the first time each list shows data, so the height adjustment in showList runs once
	 * per list.
	 */
	private boolean visitMeFirstShow = true;
	private boolean myVisitFirstShow = true;

	/**
	 * Creates a new instance of HomeVisitorView.
	 */
	public HomeVisitorView(final Home homeActivity) {
		super(homeActivity);

		this.home = homeActivity;
		initViews();

		// Instance field initializers run before this body, so refreshHandler already exists here.
		// The thread waits 100 ms and then posts to it, so refreshData runs on the handler's
		// thread after construction has returned.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);

					// The value 1 is never read, because dispatchMessage calls refreshData for any
					// message.
					refreshHandler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 删除访客
	 */
	private void deleteVisitor(long userId, String visitType, String deleteType) {
		// visitType is "0" from the visitMe list and "1" from the myVisit list, and both callers
		// pass "0" as catalog. The reply reaches onSuccess under BizType.DELFRIEND.
		NetRequestBean requestBean = new NetRequestBean();

		requestBean.setUrl(ApiUrls.deleteFriendUrl);
		requestBean.setBizType(BizType.DELFRIEND);
		requestBean.addParameter("id", Long.toString(userId));
		requestBean.addParameter("type", visitType);
		requestBean.addParameter("catalog", deleteType);

		NetConnector conn = new NetConnector(home, handler, requestBean);
		conn.execute();
	}

	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			refreshData();

			super.dispatchMessage(msg);
		}
	};

	/**
	 * 初始化页面
	 */
	private void initViews() {

		LayoutInflater inflater = LayoutInflater.from(home);
		// Inflated with no parent and attached by addView at the end of this method.
		View layout = inflater.inflate(R.layout.home_visitor, null);

		titleBar = (RelativeLayout) layout.findViewById(R.id.titleBar);

		functionButton = (Button) layout.findViewById(R.id.functionBtn);
		functionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 点击按钮时如果手势移动距离过大则忽略
				if (TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY) == false) {
					return;
				}

				home.showFunctionList();
			}
		});

		messageButton = (Button) layout.findViewById(R.id.messageBtn);
		messageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 点击按钮时如果手势移动距离过大则忽略
				if (TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY) == false) {
					return;
				}

				home.showMessageList();
			}
		});

		tabBarTitleLayout = (LinearLayout) layout.findViewById(R.id.tabBarTitleLL);
		tabBarLayout = (LinearLayout) layout.findViewById(R.id.tabBarLL);
		readNumTextView = (TextView) layout.findViewById(R.id.readNumTv);

		visitMeTabLayout = (LinearLayout) layout.findViewById(R.id.visitMeTabLL);

		visitMeTab = (TextView) layout.findViewById(R.id.visitMeTv);
		// Shows the visitMe list and sets its type, but only requests data when more than 60 s
		// have passed since the last non-empty reply to either tab.
		visitMeTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// 点击按钮时如果手势移动距离过大则忽略
				if (TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY) == false) {
					return;
				}

				visitMeTabLayout.setVisibility(View.VISIBLE);
				myVisitTabLayout.setVisibility(View.INVISIBLE);

				visitMeRefreshView.setVisibility(View.VISIBLE);
				visitMeListView.setVisibility(View.VISIBLE);

				myVisitRefreshView.setVisibility(View.GONE);
				myVisitListView.setVisibility(View.GONE);

				visitorType = "0";
				currentTab = "visitMe";

				refreshMode = RecommendView2.RefreshMode.Header;

				if ((System.currentTimeMillis() - lastRefreshTime) > 60 * 1000) {
					requestVisitors();
				}

			}
		});
		myVisitTabLayout = (LinearLayout) layout.findViewById(R.id.myVisitTabLL);

		myVisitTab = (TextView) layout.findViewById(R.id.myVisitTv);
		myVisitTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// 点击按钮时如果手势移动距离过大则忽略
				if (TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY) == false) {
					return;
				}

				visitMeTabLayout.setVisibility(View.INVISIBLE);
				myVisitTabLayout.setVisibility(View.VISIBLE);

				visitMeRefreshView.setVisibility(View.GONE);
				visitMeListView.setVisibility(View.GONE);

				myVisitRefreshView.setVisibility(View.VISIBLE);
				myVisitListView.setVisibility(View.VISIBLE);

				visitorType = "1";
				currentTab = "myVisit";

				refreshMode = RecommendView2.RefreshMode.Header;

				// Unlike the visitMe tab, this also loads when myVisitNeedRefresh is still set,
				// which guarantees a load on the first visit to this tab.
				if (myVisitNeedRefresh || (System.currentTimeMillis() - lastRefreshTime) > 60 * 1000) {
					requestVisitors();
					myVisitNeedRefresh = false;
				}
			}
		});

		visitMeRefreshView = (PullToRefreshView) layout.findViewById(R.id.visitMePTRView);
		// Both refresh views use this view as their listener, and onHeaderRefresh and
		// onFooterRefresh ignore which view called them.
		visitMeRefreshView.setOnHeaderRefreshListener(this);
		visitMeRefreshView.setOnFooterRefreshListener(this);

		myVisitRefreshView = (PullToRefreshView) layout.findViewById(R.id.myVisitPTRView);
		myVisitRefreshView.setOnHeaderRefreshListener(this);
		myVisitRefreshView.setOnFooterRefreshListener(this);

		visitMeListView = (ListView) layout.findViewById(R.id.visitMeListview);
		visitMeListView.setLongClickable(true);
		visitMeListView.setOnItemClickListener(itemClickListener);
		// Returning true consumes the long press, so the item click listener does not also open
		// the profile. The position indexes visitMeUsers directly.
		visitMeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// 长按时如果手势移动距离过大则忽略
				if (TouchUtil.isClick(home.downX, home.downY, home.touchDownX, home.touchDownY) == false) {
					return true;
				}

				final VisitedUser visitedUser = visitMeUsers.get(position);
				// Saved so that onSuccess can remove this row once the server confirms the
				// delete.
				selectedPosition = position;
				selectedTab = "visitMe";

				ConfirmDialog delDialog = new ConfirmDialog(home);
				delDialog.setCancelable(true);
				delDialog.setTitleText("删除访客？");
				delDialog.setRightButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteVisitor(visitedUser.getUid(), "0", "0");
					}
				});
				delDialog.setLeftButton("取消", null);

				delDialog.show();

				return true;
			}
		});

		visitMeNullImage = (ImageView) layout.findViewById(R.id.visitMeNullIv);
		myVisitNullImage = (ImageView) layout.findViewById(R.id.myVisitNullIv);

		myVisitListView = (ListView) layout.findViewById(R.id.myVisitListview);
		myVisitListView.setLongClickable(true);
		myVisitListView.setOnItemClickListener(itemClickListener);
		// Same flow as the visitMe list, but it uses a plain AlertDialog and sends visitType "1".
		myVisitListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// 长按时如果手势移动距离过大则忽略
				if (TouchUtil.isClick(home.downX, home.downY, home.touchDownX, home.touchDownY) == false) {
					return true;
				}

				final VisitedUser visitedUser = myVisitUsers.get(position);
				selectedPosition = position;
				selectedTab = "myVisit";

				AlertDialog.Builder builder = new AlertDialog.Builder(home);
				builder.setCancelable(true);
				builder.setTitle("删除访客？");
				builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteVisitor(visitedUser.getUid(), "1", "0");
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();

				return true;
			}
		});

		addView(layout);
	}

	/**
	 * Shared by both lists; it picks visitMeUsers or myVisitUsers by currentTab, ignores
	 * out-of-range positions, and opens UserInfo with the uid as a string extra.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object o = null;

			// 点击按钮时如果手势移动距离过大则忽略
			if (TouchUtil.isClick(home.downX, home.downY, home.lastRawX, home.lastRawY) == false) {
				return;
			}

			if (currentTab.equalsIgnoreCase("visitMe")) {
				if (position < 0 || position >= visitMeUsers.size()) {
					return;
				}

				VisitedUser visitedUser = visitMeUsers.get(position);
				o = visitedUser;

				Intent intent = new Intent();
				intent.setClass(home, UserInfo.class);
				Bundle bd = new Bundle();
				bd.putString("uid", "" + ((VisitedUser) o).getUid());
				intent.putExtras(bd);
				home.startActivity(intent);
				home.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				if (position < 0 || position >= myVisitUsers.size()) {
					return;
				}

				VisitedUser visitedUser = myVisitUsers.get(position);
				o = visitedUser;

				Intent intent = new Intent();
				intent.setClass(home, UserInfo.class);
				Bundle bd = new Bundle();
				bd.putString("uid", "" + ((VisitedUser) o).getUid());
				intent.putExtras(bd);
				home.startActivity(intent);
				home.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}
	};

	/**
	 * 刷新页面
	 */
	private void refreshData() {
		// Reads the last visitMe reply that onSuccess cached; if one exists it is shown at once,
		// then page "0" is always requested so fresh data replaces it.
		String lastResult = PreferenceData
				.getRawString(PreferenceKeys.visitorUpdateResultKey);
		if (!StringUtil.isEmptyString(lastResult)) {
			Gson jsonParser = new Gson();
			// getUsers may be null here; showList then only shows the empty-list image.
			visitMeUsers = jsonParser.fromJson(lastResult, FriendListResult.class).getUsers();

			showList();
		}

		// 一开始都是刷新数据
		refreshMode = RecommendView2.RefreshMode.Header;

		requestVisitors();
	}

	/**
	 * 请求数据
	 */
	private void requestVisitors() {
		// The reply arrives through handler at onSuccess (BizType.APPVISITOR) and onResult.
		NetRequestBean requestBean = new NetRequestBean();		
				
		requestBean.setUrl(ApiUrls.visitorUrl);
		requestBean.setBizType(BizType.APPVISITOR);
		// A header refresh always asks for page "0". A footer load asks for the current tab's page
		// (visitMePage or myVisitPage, from its last non-empty response) + 1. Until a response
		// arrives, that page is -1, so the first footer request would ask for page "0".
		requestBean.addParameter("page", (refreshMode == RecommendView2.RefreshMode.Header) ? "0" : ("" + ((currentTab.equalsIgnoreCase("visitMe") ? visitMePage : myVisitPage) + 1)));                                     
		// The page size of 32 is also used in onSuccess to detect the last page, so both values
		// must be changed together.
		requestBean.addParameter("perPage", "32");             
		// visitorType must already match currentTab, because the reply is filed under currentTab,
		// not under the type that was sent.
		requestBean.addParameter("type", visitorType);   
		NetConnector conn = new NetConnector(home, handler, requestBean);
		conn.execute();
	}

	/**
	 * 显示用户列表
	 */
	private void showList() {
		// Only the current tab's list is rebuilt; the other list keeps its last state.
		if (currentTab.equalsIgnoreCase("visitMe")) {
			// An empty or null list only shows the placeholder image and returns. A delete that
			// empties the list has already told the adapter.
			if(visitMeUsers == null || visitMeUsers.size()<=0){
				visitMeNullImage.setVisibility(View.VISIBLE);
				return;
			}else{
				visitMeNullImage.setVisibility(View.GONE);
			}
			
			// Each adapter is created once, with the avatar gender read from preferences; later
			// calls give it the new list and notify it.
			if (visitMeListView.getAdapter() == null) {
				visitMeAdapter = new InteractionListAdapter(home, visitMeUsers);
				String gender = PreferenceData.getRawString("LOGIN_ACCOUNT_SEX_KEY");
				visitMeAdapter.setGenderAvatar(gender);
				visitMeListView.setAdapter(visitMeAdapter);
			} else {
				visitMeAdapter.setUsers(visitMeUsers);
				visitMeAdapter.notifyDataSetChanged();
			}

			// 第一次加载的时候需要动态设置listview、refreshview的高度
			if (visitMeFirstShow == false) {
				return;
			}

			visitMeFirstShow = false;

			// The thread only posts the Runnable; the sizing itself runs on the UI thread 1000 ms
			// later, once the bars have real heights. For example, a 1920 px screen with a 75 px
			// status bar and bars of 144, 60 and 96 px gives 1920 - 75 - 144 - 60 - 96 = 1545 px.
			Thread getTopThread = new Thread(new Runnable() {
				@Override
				public void run() {
					visitMeListView.postDelayed(new Runnable() {

						@Override
						public void run() {
							Rect frame = new Rect();
							// The top of the visible display frame is taken as the status bar
							// height.
							home.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
							int statusBarHeight = frame.top;

							// 调整ListView高度
							LinearLayout.LayoutParams listViewLayoutParams = (LinearLayout.LayoutParams) visitMeListView
									.getLayoutParams();
							int listViewHeight = Global.getScreenHeight()
									- statusBarHeight
									- titleBar
									.getHeight()
									- tabBarTitleLayout
									.getHeight()
									- tabBarLayout
									.getHeight();
							listViewLayoutParams.height = listViewHeight;
							visitMeListView.setLayoutParams(listViewLayoutParams);

							// 调整RefreshView高度
							LinearLayout.LayoutParams refreshViewLayoutParams = (LinearLayout.LayoutParams) visitMeRefreshView
									.getLayoutParams();
							// The refresh view is given the same height as the list computed
							// above.
							int refreshViewHeight = Global.getScreenHeight()
									- statusBarHeight
									- titleBar
									.getHeight()
									- tabBarTitleLayout
									.getHeight()
									- tabBarLayout
									.getHeight();
							refreshViewLayoutParams.height = refreshViewHeight;
							visitMeRefreshView.setLayoutParams(refreshViewLayoutParams);
						}
					}, 1000l);

				}
			});
			getTopThread.start();
		} else if (currentTab.equalsIgnoreCase("myVisit")) {
			// Mirrors the visitMe branch for myVisitUsers, its placeholder image and its adapter.
			if(myVisitUsers == null || myVisitUsers.size()<=0){
				myVisitNullImage.setVisibility(View.VISIBLE);
				return;
			}else{
				myVisitNullImage.setVisibility(View.GONE);
			}
			
			if (myVisitListView.getAdapter() == null) {
				myVisitAdapter = new InteractionListAdapter(home, myVisitUsers);
				String gender = PreferenceData.getRawString("LOGIN_ACCOUNT_SEX_KEY");
				myVisitAdapter.setGenderAvatar(gender);
				myVisitListView.setAdapter(myVisitAdapter);
			} else {
				myVisitAdapter.setUsers(myVisitUsers);
				myVisitAdapter.notifyDataSetChanged();
			}

			// 第一次加载的时候需要动态设置listview、refreshview的高度
			if (myVisitFirstShow == false) {
				return;
			}

			myVisitFirstShow = false;

			// Same delayed one-time sizing as for the visitMe list, applied to the myVisit views.
			Thread getTopThread = new Thread(new Runnable() {
				@Override
				public void run() {
					myVisitListView.postDelayed(new Runnable() {

						@Override
						public void run() {
							Rect frame = new Rect();
							home.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
							int statusBarHeight = frame.top;

							// 调整ListView高度
							LinearLayout.LayoutParams listViewLayoutParams = (LinearLayout.LayoutParams) myVisitListView
									.getLayoutParams();
							int listViewHeight = Global.getScreenHeight()
									- statusBarHeight
									- titleBar
									.getHeight()
									- tabBarTitleLayout
									.getHeight()
									- tabBarLayout
									.getHeight();
							listViewLayoutParams.height = listViewHeight;
							myVisitListView.setLayoutParams(listViewLayoutParams);

							// 调整RefreshView高度
							LinearLayout.LayoutParams refreshViewLayoutParams = (LinearLayout.LayoutParams) myVisitRefreshView
									.getLayoutParams();
							int refreshViewHeight = Global.getScreenHeight()
									- statusBarHeight
									- titleBar
									.getHeight()
									- tabBarTitleLayout
									.getHeight()
									- tabBarLayout
									.getHeight();
							refreshViewLayoutParams.height = refreshViewHeight;
							myVisitRefreshView.setLayoutParams(refreshViewLayoutParams);
						}
					}, 1000l);

				}
			});
			getTopThread.start();
		}
	}

	/**
	 * Does the same as a visitMe tab tap, but skips the drag check and the 60 s limit and always
	 * requests page "0".
	 */
	public void switchToVisitMe() {
		visitMeTabLayout.setVisibility(View.VISIBLE);
		myVisitTabLayout.setVisibility(View.INVISIBLE);

		visitMeRefreshView.setVisibility(View.VISIBLE);
		visitMeListView.setVisibility(View.VISIBLE);

		myVisitRefreshView.setVisibility(View.GONE);
		myVisitListView.setVisibility(View.GONE);

		visitorType = "0";
		currentTab = "visitMe";

		refreshMode = RecommendView2.RefreshMode.Header;

		requestVisitors();
	}

	@Override
	public void onSuccess(BizType bizType, Bundle bundle) {

		if (bizType == BizType.APPVISITOR) {
			// The raw reply travels in the bundle under "netResponseBean".
			NetResponseBean netResponseBean = (NetResponseBean) bundle.getSerializable("netResponseBean");
			Gson jsonParser = new Gson();
			FriendListResult responseVisitors = jsonParser.fromJson(netResponseBean.getResponseString(),
					FriendListResult.class);

			// 登录失败，请重新登录
			if (LoginManager.isLoginFailed(responseVisitors)) {
				// Returns before showList, so the lists keep their current contents.
				LoginManager.forceRelogin(home);

				return;
			}

			// Only a reply keyed "uservisitors" with value "0" is applied; anything else leaves
			// both lists as they are.
			if ("uservisitors".equalsIgnoreCase(responseVisitors.getKey()) == false
					|| "0".equalsIgnoreCase(responseVisitors.getValue()) == false) {
				return;
			}

			// Page number, total and refresh time are recorded only when the reply contains users.
			if (responseVisitors.getUsers() != null && responseVisitors.getUsers().size() > 0) {
				currentPage = responseVisitors.getPage();
				if (currentTab.equalsIgnoreCase("visitMe")) {
					visitMePage = currentPage;
				} else {
					myVisitPage = currentPage;
				}
				totalCount = responseVisitors.getTotal();
				lastRefreshTime = System.currentTimeMillis();

				// Treats the page as the last one when the server's page number equals
				// (total + 31) / 32. For example, a total of 70 gives (70 + 31) / 32 = 3, so page 3
				// hides the footer and page 2 shows it. The 32 here must match the perPage value
				// sent in requestVisitors.
				if (currentPage == (totalCount + 31) / 32) {
					if (currentTab.equalsIgnoreCase("visitMe")) {
						visitMeRefreshView.footerView.setVisibility(View.GONE);
					} else if (currentTab.equalsIgnoreCase("myVisit")) {
						myVisitRefreshView.footerView.setVisibility(View.GONE);
					}
				} else {
					if (currentTab.equalsIgnoreCase("visitMe")) {
						visitMeRefreshView.footerView.setVisibility(View.VISIBLE);
					} else if (currentTab.equalsIgnoreCase("myVisit")) {
						myVisitRefreshView.footerView.setVisibility(View.VISIBLE);
					}
				}

				// Footer mode appends. The scroll target is old size - rows on screen + 2; with 32
				// users and 10 rows on screen that is 24, so after the append setSelection(24)
				// keeps the view near where the new rows begin. A result of zero or less skips the
				// scroll. This path returns early, skipping the cache update and the final
				// showList.
				if (refreshMode != RecommendView2.RefreshMode.Header) {
					int visibleItemCount = 0;
					if (currentTab.equalsIgnoreCase("visitMe")) {
						visibleItemCount = visitMeUsers.size() - visitMeListView.getChildCount() + 2;
						// Appends in place to the list the adapter already holds; showList then
						// notifies the adapter.
						visitMeUsers.addAll(responseVisitors.getUsers());
						showList();

						if (visibleItemCount <= 0) {
							return;
						}

						visitMeListView.setSelection(visibleItemCount);
					} else {
						visibleItemCount = myVisitUsers.size() - myVisitListView.getChildCount() + 2;
						myVisitUsers.addAll(responseVisitors.getUsers());
						showList();

						if (visibleItemCount <= 0) {
							return;
						}

						myVisitListView.setSelection(visibleItemCount);
					}
					return;
				}

				// 更新缓存
				if (currentTab.equalsIgnoreCase("visitMe")) {
					// Only visitMe header replies are cached, since refreshData always shows the
					// cache as the visitMe list.
					PreferenceData.saveRawString(PreferenceKeys.visitorUpdateResultKey,
							netResponseBean.getResponseString());
				}

				if (currentTab.equalsIgnoreCase("visitMe")) {
					// A header refresh replaces the whole list with page 0, discarding appended
					// pages.
					visitMeUsers = responseVisitors.getUsers();
				} else {
					myVisitUsers = responseVisitors.getUsers();
				}
			} else {
				// An empty page hides the footer, so later footer pulls only show the "no more"
				// toast; the list is left as is and showList still runs below.
				if (currentTab.equalsIgnoreCase("visitMe")) {
					visitMeRefreshView.footerView.setVisibility(View.GONE);
				} else if (currentTab.equalsIgnoreCase("myVisit")) {
					myVisitRefreshView.footerView.setVisibility(View.GONE);
				}
			}
		} else if (bizType == BizType.DELFRIEND) {
			NetResponseBean netResponseBean = (NetResponseBean) bundle.getSerializable("netResponseBean");
			Gson jsonParser = new Gson();
			ApiResult responseResult = jsonParser.fromJson(netResponseBean.getResponseString(),
					ApiResult.class);

			// 登录失败，请重新登录
			if (LoginManager.isLoginFailed(responseResult)) {
				LoginManager.forceRelogin(home);

				return;
			}

			if ("delfriend".equalsIgnoreCase(responseResult.getKey())) {
				if ("0".equalsIgnoreCase(responseResult.getValue())) {
					Global.showToast("删除访客成功");

					// Picks the list and adapter of the tab the long press happened in, which may
					// differ from the tab that is now visible.
					List<VisitedUser> list = selectedTab.equalsIgnoreCase("visitMe") ? visitMeUsers
							: myVisitUsers;
					// Removes by the index saved at long press, from the list of the tab it was
					// chosen in.
					list.remove(selectedPosition);
					(selectedTab.equalsIgnoreCase("visitMe") ? visitMeAdapter : myVisitAdapter).notifyDataSetChanged();
				} else {
					// On failure it returns before showList, so the row stays.
					Global.showToast("Oooz..删除访客失败");
					return;
				}
			} else {
				return;
			}
		} else {
			return;
		}

		// Reached after a header reply, an empty page, or a successful delete.
		showList();
	}

	@Override
	public void onResult(ReturnType resultType, BizType bizType, Bundle bundle) {
		// Ends the header or footer animation on the current tab's view according to refreshMode,
		// then hands the result to the base view.
		if (refreshMode == RecommendView2.RefreshMode.Header) {
			if (currentTab.equalsIgnoreCase("visitMe")) {
				visitMeRefreshView.onHeaderRefreshComplete();
			} else if (currentTab.equalsIgnoreCase("myVisit")) {
				myVisitRefreshView.onHeaderRefreshComplete();
			}
		} else {
			if (currentTab.equalsIgnoreCase("visitMe")) {
				visitMeRefreshView.onFooterRefreshComplete();
			} else if (currentTab.equalsIgnoreCase("myVisit")) {
				myVisitRefreshView.onFooterRefreshComplete();
			}
		}

		super.onResult(resultType, bizType, bundle);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull on the header always reloads page "0" of the current tab.
		refreshMode = RecommendView2.RefreshMode.Header;
		requestVisitors();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (currentTab.equalsIgnoreCase("visitMe")) {
			// A hidden footer means the last page has been reached, so the pull is ended at once
			// with a toast and no request is sent.
			if (visitMeRefreshView.footerView.getVisibility() == View.GONE) {
				visitMeRefreshView.onFooterRefreshComplete();
				Global.showToast("没有更多了");

				return;
			}
		} else if (currentTab.equalsIgnoreCase("myVisit")) {
			if (myVisitRefreshView.footerView.getVisibility() == View.GONE) {
				myVisitRefreshView.onFooterRefreshComplete();
				Global.showToast("没有更多了");

				return;
			}
		} else {
			return;
		}

		// Otherwise it asks for the current tab's last page + 1, which onSuccess appends.
		refreshMode = RecommendView2.RefreshMode.Footer;
		requestVisitors();
	}

	/**
	 * visibility is passed straight to setVisibility, so it must be View.VISIBLE, View.INVISIBLE
	 * or View.GONE.
	 */
	public void setReadNum(String num, int visibility) {
		readNumTextView.setText(num);
		readNumTextView.setVisibility(visibility);
	}
}
