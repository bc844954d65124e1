/*
 * Runs the home screen: a middle content layer slides sideways over a function list on the left
 * and a message list on the right, and the same class sends and handles the account, version and
 * popup requests. dispatchTouchEvent sorts each gesture three ways: it moves the middle layer
 * through onDragHorizontal, sends it to the personal center's photo list, or passes it to child
 * views. On release, settlePanel picks a resting position and ScrollTask steps the margin there.
 * Panel state is held only in the middle layer's leftMargin: zero is centred, positive shows the
 * function list and negative shows the message list. Requests go out through NetConnector,
 * onSuccess routes each reply by BizType, and timestamps and day stamps in PreferenceData limit
 * how often data is refreshed and popups are shown.
 */
package com.netease.citydate.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.LocationService;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.FeedCard;
import com.netease.citydate.login.bean.LoginSession;
import com.netease.citydate.login.bean.PopupConfig;
import com.netease.citydate.login.bean.PopupMessage;
import com.netease.citydate.login.bean.ResponseBean;
import com.netease.citydate.login.bean.UserBrief;
import com.netease.citydate.login.bean.UserProfile2;
import com.netease.citydate.login.bean.UserStats2;
import com.netease.citydate.message.PushManager;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.prefs.PreferenceKeys;
import com.netease.citydate.ui.util.PopupDialogs;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;
import com.netease.citydate.ui.view.home.HomeHorizontalListView;
import com.netease.citydate.ui.view.home.function.HomeFunctionListView;
import com.netease.citydate.ui.view.home.leavemessage.LeaveMessageListView;
import com.netease.citydate.ui.view.home.panel.HomePanelSwitcher;
import com.netease.citydate.ui.view.home.favor.RecommendView;
import com.netease.citydate.ui.view.home.favor.UserCenterView;
import com.netease.citydate.util.DateUtil;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.GsonUtil;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.PermissionUtil;
import com.netease.citydate.util.PolicyDialog;
import com.netease.citydate.util.StringUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 */
public class Home extends BaseActivity {
    /**
     * Direction a touch sequence has been sorted into; none until a move passes the threshold test
     * in dispatchTouchEvent.
     */
    public enum Direction {none, horizontal, vertical;}

    /**
     * Where the middle layer sat at ACTION_DOWN: middle when leftMargin is 0, left when it is
     * negative (message list open), right when it is positive (function list open); the drag range
     * and settlePanel both depend on it.
     */
    private enum DragSide {left, middle, right;}

    /**
     * 功能表外层布局
     */
    private RelativeLayout leftLayout;
    /**
     * 控制整体显示层的中间层布局
     */
    public LinearLayout middleLayout;
    /**
     * 消息列表外层布局
     */
    private RelativeLayout rightLayout;
    /**
     * 功能表布局
     */
    protected LinearLayout leftInner;
    /**
     * 主页（个人主页、推荐列表等页面）
     */
    public LinearLayout middleInner;
    /**
     * 消息列表布局
     */
    protected LinearLayout rightInner;

    /**
     * 功能列表视图
     */
    public HomeFunctionListView functionList;

    /**
     * 消息列表视图
     */
    public LeaveMessageListView messageList;

    /**
     * 主页（个人主页、推荐列表等页面）
     */
    public HomePanelSwitcher homeViews;

    /**
     * 屏幕宽度
     */
    private int screenWidth = 0;

    /**
     * 本次触屏事件的拖动方向
     */
    public Direction dragDirection;

    /**
     * Photo list that takes horizontal moves when a press lands inside the personal center's
     * photoListView; scrollHorizontalList and smoothScrollBy drive it after the press.
     */
    private HomeHorizontalListView horizontalList;

    /**
     * Direction of the gesture inside horizontalList, kept apart from dragDirection so the photo
     * list and the middle layer are sorted separately; reset to none at each press inside the
     * list.
     */
    private Direction gestureDirection;

    private DragSide dragSide;

    /**
     * When false, onDragHorizontal clamps negative margins to 0, so a drag cannot open the message
     * list; showMessageList can still open it, because ScrollTask does not read this flag.
     */
    public boolean allowOverscroll;

    /**
     * Whether moves may shift the middle layer; it is cleared at ACTION_DOWN in edit mode or
     * inside the photo list, and then onDragHorizontal only sets scrolled.
     */
    private boolean dragActive;

    /**
     * Clamp range for leftMargin during a drag, chosen when a move is first sorted as horizontal:
     * [-panelWidth, 0] on the message-list side or [0, panelWidth] on the function-list side.
     */
    private int minMargin;

    private int maxMargin;

    /**
     * Running sum of the offsets passed to onDragHorizontal while dragActive is set.
     */
    private float totalDragX;

    /**
     * 上一次触屏事件的坐标
     */
    public float lastRawX, lastRawY;

    /**
     * Reference point for dx and dy in ACTION_MOVE. It stays at the press point until a move is
     * sorted, then moves to each consumed point, so later deltas are per-event increments.
     */
    public float touchDownX, touchDownY;

    /**
     * Flag passed to homeViews.openVisitorOrFavor when the selected tag is visitorView.
     */
    public boolean visitorMode;

    /**
     * Flag passed to homeViews.openVisitorOrFavor when the selected tag is favorView.
     */
    public boolean favorOpen;

    /**
     * Sent as the type parameter by sendGroupMessage; with this value the text goes out as
     * content, and handleGroupSendResponse shows the register-popup result message.
     */
    private final int typeContent = 7;

    /**
     * With this type the text goes out as receivers, as the daily popup does, and the reply shows
     * the daily-popup result message.
     */
    private final int typeReceivers = 19;

    /**
     * 刷新MemberRecommendPanel 的 receiver
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onCreate for this one action and unregistered in onDestroy; the null
            // checks cover a broadcast that arrives before the recommend panel exists.
            if (intent != null) {
                String action = intent.getAction();
                if (TextUtils.equals("refresh_recommend_home_view_action", action) && homeViews != null
                        && homeViews.memberRecommendPanel != null) {
                    homeViews.memberRecommendPanel.refreshCurrentTab(true, RecommendView.RefreshMode.Header);
                }
            }
        }
    };

    /**
     * Handles the delayed start-up messages that onFirstFocus posts from worker threads, so the
     * work runs on the thread the handler was built on. what 1 starts the account work, what 2
     * previews the side panel, and other codes go to the default dispatch.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 1) {
                // Upgrade check or login push first, then a homepage refresh with no waiting
                // dialog, then push account binding.
                checkUpgradeOrPush();
                refreshHomepage(false);
                PushManager.bindAccount();
                Log.i(getClass().getName(), "启动日志：绑定消息推送帐号");
            } else if (msg.what == 2) {
                // Sent only once, one second after the very first start.
                showMessagePanel();// 首次打开，中部向右放开
            } else {
                super.dispatchMessage(msg);
            }
        }
    };
    /**
     * Start and end values for the side panels' scale and alpha; computeScrollCoefficients maps
     * offset 30 to the start values and offset panelWidth to the end values.
     */
    private float scaleFrom = 0.95f;
    private float scaleTo = 1.0f;
    private float alphaFrom = 0.1f;

    private float alphaTo = 1.0f;

    /**
     * Scale and alpha that animatePanel last applied, shared by both side panels; each new
     * animation starts from them, so steps chain without a jump.
     */
    private float currentScale = scaleFrom;

    private float currentAlpha = alphaFrom;

    /**
     * Line coefficients from computeScrollCoefficients; all are 0 until the first pre-draw pass,
     * so before then scaleForOffset and alphaForOffset return 0.
     */
    private float scaleSlope, scaleOffset, alphaSlope, alphaOffset;

    /**
     * 侧边栏宽度，即中间层滑动距离
     */
    private int panelWidth = 0;

    /**
     * 标志中间层是否被拖动过
     */
    public boolean scrolled = false;

    /**
     * 标志布局宽度是否已初始化
     */
    private boolean layoutReady = false;

    private InputMethodManager inputManager;

    public View pendingView = null;

    /**
     * 用于标识 侧边栏打开时按下了中间层
     */
    private boolean viewHandled = false;

    /**
     * 用于标识 中间层scrollview horizontallistview 左右滑动
     */
    private boolean rightDragHandled = false;

    /**
     * Last parsed homepage data from handleHomepageData; refreshHomepageIfStale refreshes while it
     * is null or has no expire value.
     */
    public UserStats2 homeInfo;

    /**
     * Cache filled lazily by getUserInfo and reset by clearUserInfo.
     */
    private UserProfile2 userInfo;

    /**
     * 标签，判断当前拖动中心布局时，输入法是否隐藏，防止滑动规定距离内，输入法多次重复隐藏。
     */
    private boolean inputHidden;

    /**
     * 标签 标记是否已初始化定位
     */
    private boolean locationRequested;

    /**
     * Sets GET_LOCATION_PERMISSION before anything else, so onCreate calls this only while that
     * flag is false. When both permissions are already granted, it returns without locating, and
     * later starts take the delayed-locate branch in onCreate.
     */
    private void requestLocationPermission() {
        PreferenceData.putBoolean("GET_LOCATION_PERMISSION", true);
        final List<String> permissions = PermissionUtil.filterDeniedPermissions(new String[]{
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"});
        if (permissions == null || permissions.isEmpty()) return;
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCustomLayout(R.layout.dialog_location_request);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only the permissions still denied are requested, turned into the array form
                // RxPermissions takes.
                new RxPermissions(Home.this).request(permissions.toArray(new String[permissions.size()]))
                        .subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(Object value) {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            // RxPermissions' request emits one result and then completes, so this
                            // runs whether or not the user granted, and locating is tried in both
                            // cases.
                            @Override
                            public void onComplete() {
                                locationRequested = true;
                                new LocationService().locateAndReport();
                            }
                        });
            }
        });
        dialog.show();
    }

    /**
     * Slides the middle layer in from panelWidth to where it rests over 500 ms, with the function
     * list shown behind it; only an animation is set, and leftMargin does not change.
     */
    private void showMessagePanel() {
        leftLayout.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.GONE);
        Animation animation = new TranslateAnimation(panelWidth, 0, 0, 0);
        animation.setDuration(500);
        middleLayout.setAnimation(animation);
    }

    /**
     * bindViews must come first: it finds leftInner and rightInner, which the lists are added to,
     * and it installs the pre-draw listener that later measures panelWidth from rightInner.
     */
    private void initViews() {
        bindViews();

        // 初始化功能视图
        functionList = new HomeFunctionListView(this);
        leftInner.addView(functionList);

        // 初始化各子页
        homeViews = new HomePanelSwitcher();
        homeViews.attachHome(this);

        // 初始化消息页
        messageList = new LeaveMessageListView(this);
        rightInner.addView(messageList);
    }

    /**
     * When the launching intent carries upgrade=true, the dialog is built from its version,
     * content and downloadUrl extras and no request is sent. Otherwise the login push request goes
     * out with a null first argument, the form refreshHomepage uses when showWaiting is false, and
     * onSuccess routes its reply to handleLoginPush.
     */
    private void checkUpgradeOrPush() {
        if (getIntent().getBooleanExtra("upgrade", false)) {
            showUpgradeDialog(getIntent().getStringExtra("version"), getIntent().getStringExtra("content"), getIntent()
                    .getStringExtra("downloadUrl"));
        } else {
            NetRequestBean nr = new NetRequestBean();
            nr.setUrl(ApiUrls.loginPushUrl);
            nr.setBizType(BizType.APPLOGINPUSH);
            NetConnector nc = new NetConnector(null, apiCallbackHandler, nr);
            nc.execute();
        }
    }

    private void bindViews() {
        leftLayout = (RelativeLayout) findViewById(R.id.layout_left);
        middleLayout = (LinearLayout) findViewById(R.id.layout_middle);
        rightLayout = (RelativeLayout) findViewById(R.id.layout_right);

        leftInner = (LinearLayout) findViewById(R.id.layout_left_inner);
        middleInner = (LinearLayout) findViewById(R.id.layout_middle_inner);
        rightInner = (LinearLayout) findViewById(R.id.layout_right_inner);

        // Installed here so it runs on the first pre-draw after these views are found.
        setupLayoutListener();
    }

    /**
     * Moves the middle layer by a signed pixel distance in steps of 30, with one shorter last step
     * when the distance is not a multiple of 30.
     */
    class ScrollTask extends AsyncTask<Integer, Integer, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            final int pixel = params[0];// 总距离
            final int stepDir = pixel >= 0 ? 1 : -1;
            int i;// 步数，除不尽时多走一步
            boolean isYu;
            // Example: params[0] = 280 gives 280 % 30 = 10, so isYu is true and count = 9 + 1 =
            // 10; nine steps of 30 and a last step of 10 add up to 280. For -60 the count is 2 and
            // both steps are -30. A distance of 0 gives count 0, so the first tick goes straight
            // to the finishing branch.
            if (Math.abs(pixel) % 30 == 0) {
                isYu = false;
                i = Math.abs(pixel) / 30;
            } else {
                isYu = true;
                i = Math.abs(pixel) / 30 + 1;
            }
            final int count = i;
            final boolean finalIsYu = isYu;
            final Timer scheduler = new Timer();
            // The Timer fires every 5 ms from time 0 on its own thread. doInBackground returns
            // right after scheduling, so onPostExecute can run before any step has been applied.
            scheduler.scheduleAtFixedRate(new TimerTask() {
                private int tick = 0;

                @Override
                public void run() {
                    // The step index comes from a tick count, not from elapsed time. Each tick
                    // publishes the next step, and once the steps run out it finishes.
                    int c = tick++;
                    if (c < count) {
                        int temp;
                        if (finalIsYu && c == count - 1) {
                            temp = Math.abs(pixel) % 30;
                        } else {
                            temp = 30;
                        }
                        // publishProgress hands the signed step to onProgressUpdate on the main
                        // thread, where applyScrollStep changes leftMargin.
                        publishProgress(temp * stepDir);
                    } else {
                        // The finishing tick applies no step; it only starts the refresh and
                        // cancels the timer. It runs on the Timer thread, which is why
                        // refreshAfterSlide posts its work to functionList.
                        refreshAfterSlide();// 每次滑动结束后执行回刷操作
                        if (scheduler != null)
                            scheduler.cancel();
                    }
                }
            }, 0, 5);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onScrollFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            applyScrollStep(values);
        }

        protected void onScrollFinished(Void result) {

        }

        /**
         * Adds each step to the current leftMargin instead of setting a target, so the steps must
         * add up to the whole distance; applyPanelMargin then updates the side panels and applies
         * the params.
         */
        protected void applyScrollStep(Integer... values) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) middleLayout.getLayoutParams();
            param.leftMargin += values[0];
            applyPanelMargin(param);
        }
    }

    /**
     * Opens the page chosen in the function list once a slide ends. selectedTag is used once:
     * visitorView and favorView go through openVisitorOrFavor with their flags, any other tag goes
     * through showPanel, and the tag is then cleared so the next slide does not open it again.
     */
    private void refreshAfterSlide() {
        functionList.post(new Runnable() {
            public void run() {
                if (!StringUtil.isEmptyString(functionList.selectedTag)) {
                    if (functionList.selectedTag.equalsIgnoreCase("visitorView")) {
                        homeViews.openVisitorOrFavor(functionList.selectedTag, visitorMode);
                    } else if (functionList.selectedTag.equalsIgnoreCase("favorView")) {
                        homeViews.openVisitorOrFavor(functionList.selectedTag, favorOpen);
                    } else {
                        homeViews.showPanel(functionList.selectedTag);
                    }
                    functionList.selectedTag = "";// 在这里置空
                }
            }
        });
    }

    /**
     * Example with panelWidth 330: scaleSlope = 0.05 / 300 ≈ 0.000167 and scaleOffset = 0.95 -
     * 0.005 = 0.945, so offset 180 gives scale 0.975. alphaSlope = 0.9 / 300 = 0.003 and
     * alphaOffset = 0.01, so offset 180 gives alpha 0.55. Offsets under 30 fall below the start
     * values; for example, offset 0 gives scale 0.945.
     */
    private void computeScrollCoefficients() {
        // 缩放与透明度随偏移量线性变化：y = kx + b，偏移30时取起始值，偏移panelWidth时取终止值
        scaleSlope = (scaleTo - scaleFrom) / (panelWidth - 30);
        scaleOffset = scaleFrom - scaleSlope * 30;

        alphaSlope = (alphaTo - alphaFrom) / (panelWidth - 30);
        alphaOffset = alphaFrom - alphaSlope * 30;
    }

    /**
     * Posts a group message. For typeContent the text goes out as content, for typeReceivers as
     * receivers, and for any other type it is left out. handleGroupSendResponse reads the type
     * back from the request bean.
     */
    private void sendGroupMessage(int type, String content) {
        NetRequestBean nr = new NetRequestBean();
        nr.setUrl(ApiUrls.groupSendMsgUrl);
        nr.setBizType(BizType.GROUPSENDMSG);
        nr.setRequestHttpType(HttpMethod2.Post);
        nr.addParameter("type", "" + type);
        if (type == this.typeContent) {
            nr.addParameter("content", content);
        } else if (type == this.typeReceivers) {
            nr.addParameter("receivers", content);
        }
        NetConnector nc = new NetConnector(this, apiCallbackHandler, nr);
        nc.execute();
    }

    /**
     * An error result sends the user to login and stops. A token/1 reply shows the version tip
     * icon; if more than 86400000 ms have passed since the last upgrade dialog, it shows the
     * dialog, records the time and skips the login popup here, and cancelling that dialog requests
     * the popup instead. Every other path ends in showLoginPopup(true).
     */
    private void handleLoginPush(Bundle bundle) {
        NetResponseBean nrb = (NetResponseBean) bundle.getSerializable("netResponseBean");
        Gson gson = new Gson();
        ResponseBean rescom = gson.fromJson(nrb.getResponseString(), ResponseBean.class);
        boolean needLogin = true;
        if (handleErrorResult(rescom)) {
            redirectToLogin();
            return;
        }
        if ("token".equalsIgnoreCase(rescom.getKey()) && "1".equalsIgnoreCase(rescom.getValue())) {
            long lastShow = PreferenceData.getLong("LAST_SHOW_UPGRADE_TIMESTAMP");
            long curTime = System.currentTimeMillis();
            needLogin = false;// 把弹窗需求置否
            functionList.versionTipsIcon.setVisibility(View.VISIBLE);
            // 一天内只推送一次
            if (curTime - lastShow > 86400000L) {
                showUpgradeDialog(rescom.getVersion(), rescom.getContent(), rescom.getDownloadUrl());
                PreferenceData.putLong("LAST_SHOW_UPGRADE_TIMESTAMP", curTime);
            } else {
                needLogin = true;
            }
        }
        if (needLogin) {
            showLoginPopup(true);
        }
    }

    /**
     * Keeps the side layers in step with leftMargin: 0 hides both, a positive margin shows only
     * the function list and animates it by the margin, and a negative margin shows only the
     * message list and animates it by the absolute value. setLayoutParams comes last so the new
     * margin is laid out.
     */
    private void applyPanelMargin(RelativeLayout.LayoutParams param) {
        if (param.leftMargin == 0) {
            leftLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
        } else if (param.leftMargin > 0) {
            leftLayout.setVisibility(View.VISIBLE);
            rightLayout.setVisibility(View.GONE);
            animatePanel("functionListView", param.leftMargin);
        } else if (param.leftMargin < 0) {
            leftLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.VISIBLE);
            animatePanel("messageListView", Math.abs(param.leftMargin));
        }
        middleLayout.setLayoutParams(param);
    }

    /**
     * Builds a scale and alpha animation from the previous values to those for offset x, scaling
     * about the view's centre; setFillAfter keeps the end state. The new values are stored even
     * when the tag matches neither panel, so the next animation starts from them.
     */
    private void animatePanel(String panelTag, int x) {
        float scale = scaleForOffset(x), alpha = alphaForOffset(x);

        ScaleAnimation scAnima = new ScaleAnimation(currentScale, scale, currentScale, scale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alAnima = new AlphaAnimation(currentAlpha, alpha);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(alAnima);
        set.addAnimation(scAnima);
        set.setFillAfter(true);

        if (panelTag.equalsIgnoreCase("functionListView")) {
            functionList.startAnimation(set);
        } else if (panelTag.equalsIgnoreCase("messageListView")) {
            messageList.startAnimation(set);
        }
        currentScale = scale;
        currentAlpha = alpha;
    }

    /**
     * 计算触屏点是否在指定view内
     */
    private boolean isTouchInside(MotionEvent event, View view) {
        if (event == null)
            return false;
        if (view == null)
            return false;
        // Compares raw screen coordinates with the view's on-screen bounds from
        // getLocationOnScreen; Rect.contains counts the left and top edges as inside and the right
        // and bottom edges as outside.
        Rect rect = new Rect();
        int position[] = new int[2];
        view.getLocationOnScreen(position);

        rect.set(position[0], position[1], position[0] + view.getWidth(), position[1] + view.getHeight());
        int x = (int) event.getRawX(), y = (int) event.getRawY();
        return rect.contains(x, y);
    }

    /**
     * Posted to horizontalList because smoothScrollBy calls this from a worker thread, and view
     * changes must run on the main thread.
     */
    private void scrollHorizontalList(final float distance) {
        horizontalList.post(new Runnable() {
            public void run() {
                horizontalList.dragBy(distance);
            }
        });
    }

    /**
     * Parses the homepage reply, stores it in homeInfo, and passes its counts, balance, VIP expiry
     * and privacy policy to the function list and panels. It ends by writing the timestamp that
     * onRestart compares against to refresh after five minutes.
     */
    private void handleHomepageData(Bundle bundle) {
        NetResponseBean nrb = (NetResponseBean) bundle.getSerializable("netResponseBean");
        UserStats2 info = GsonUtil.fromJson(nrb.getResponseString(), UserStats2.class);
        homeInfo = info;
        if (homeInfo == null) return;// 缓存与解析空字符均可能产生null对象，严重错误！
        // 记录推送状态
        String curPushState = PreferenceData.getRawString(PreferenceKeys.receivedNotificationKey);
        // While no push state is stored yet, a reply without pushInfo stores "1", and otherwise
        // the "0" entry of the session config is stored. Once a state exists, it is overwritten
        // only when the reply has pushInfo with a config.
        if (curPushState.equalsIgnoreCase("")) {
            if (TextUtils.isEmpty(info.getPushInfo())) {
                PreferenceData.saveRawString(PreferenceKeys.receivedNotificationKey, "1");
            } else {
                LoginSession session = GsonUtil.fromJson(info.getPushInfo(), LoginSession.class);
                if (session != null) {
                    if (session.getConfig() != null) {
                        curPushState = session.getConfig().get("0");
                        PreferenceData
                                .saveRawString(PreferenceKeys.receivedNotificationKey, curPushState);
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(info.getPushInfo())) {
                LoginSession session = GsonUtil.fromJson(info.getPushInfo(), LoginSession.class);
                if (session != null && session.getConfig() != null) {
                    curPushState = session.getConfig().get("0");
                    PreferenceData.saveRawString(PreferenceKeys.receivedNotificationKey, curPushState);
                }
            }
        }
        // 更新访客和收藏无图提示
        updateVisitorsAndLikes("" + info.getVisitors(), "" + info.getNewVisitor());
        updateLikeCount("" + info.getLikes(), "" + info.getNewLike());
        updateBalance("" + info.getBalance(), info.getBuyCoinTips());// 余额
        // A non-empty expire string counts as membership.
        updateRecommendTips(!StringUtil.isEmptyString(info.getExpire()), info.getExpire(), info.getBuyServiceTips());// 钻石会员到期时间

        // The stored policy version is read under the user-scoped key; any difference, including
        // none stored, opens the dialog.
        FeedCard policy = info.getPrivacyPolicy();
        if (policy != null && policy.version != null) {
            String version = PreferenceData.getRawString(PreferenceKeys.getUserScopedKey("HOME_PRIVACY_POLICY_VERSION"));
            if (!policy.version.equals(version)) {
                new PolicyDialog().showDialog(this, policy);
            }
        }

        if (homeViews.chargePanel != null) {
            homeViews.chargePanel.showBalance(info);
        }

        // 记录最后刷新时间
        PreferenceData.putLong("LAST_UPDATE_MYHOMEPAGE_TIMESTAMP", System.currentTimeMillis());
    }

    /**
     * 显示登录成功后的弹窗
     */
    private void showLoginPopup(boolean showProgressDialog) {
        // The day is written before the request is sent, so a request that fails still uses up
        // that day's popup. Without showProgressDialog the connector gets null instead of the
        // activity.
        String today = DateUtil.getTodayDate();
        String recordDay = PreferenceData.getRawString(PreferenceKeys.getUserScopedKey("HOME_LAST_DO_LOGIN_POPUP_DAY"));
        if (today.equalsIgnoreCase(recordDay)) return;// 一天最多触发一次登录弹窗

        // 更新日期
        PreferenceData.saveRawString(PreferenceKeys.getUserScopedKey("HOME_LAST_DO_LOGIN_POPUP_DAY"), today);

        NetRequestBean nr = new NetRequestBean();
        nr.setUrl(ApiUrls.loginPopupUrl);
        nr.setBizType(BizType.LOGINPOPUP);
        nr.setRequestHttpType(HttpMethod2.Get);
        NetConnector nc = new NetConnector(showProgressDialog ? this : null, apiCallbackHandler, nr);
        nc.execute();
    }

    /**
     * Flings the photo list after a horizontal release: 60 steps 5 ms apart, each posting (60 - i)
     * * k * discerd, so the steps shrink linearly. With k = 0.3 and discerd = 1 the first step is
     * 18, the last is 0.3 and the total is 1830 * 0.3 = 549 px; on screens 480 px wide or less k
     * is 0.2 and the total is 366 px.
     */
    private void smoothScrollBy(final int discerd) {
        new Thread(new Runnable() {
            public void run() {
                float k = Global.getScreenWidth() <= 480 ? 0.2f : 0.3f;
                int timeCount = 60;
                for (int i = 0; i < timeCount; i++) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    scrollHorizontalList((timeCount - i) * k * discerd);
                }
            }
        }).start();
    }

    /**
     * An error result sends the user to login; version/0 shows a toast, version/1 opens the
     * upgrade dialog, and any other key or value does nothing.
     */
    private void handleVersionCheck(Bundle bundle) {
        NetResponseBean nrb = (NetResponseBean) bundle.getSerializable("netResponseBean");
        Gson gson = new Gson();
        ResponseBean rescom = gson.fromJson(nrb.getResponseString(), ResponseBean.class);
        if (handleErrorResult(rescom)) {
            redirectToLogin();
            return;
        }
        if ("version".equalsIgnoreCase(rescom.getKey())) {
            if ("0".equalsIgnoreCase(rescom.getValue())) {
                Global.showToast("当前是最新版本");
                return;
            }
            if ("1".equalsIgnoreCase(rescom.getValue())) {
                showUpgradeDialog(rescom.getVersion(), rescom.getContent(), rescom.getDownloadUrl());
            }
        }
    }

    @Override
    public void onSuccess(BizType bizType, Bundle bundle) {
        // Routes each successful reply by its BizType; types not listed here are ignored.
        if (bizType == BizType.APPLOGINPUSH) {
            handleLoginPush(bundle);
        } else if (bizType == BizType.APPMYHOMEPAGE) {
            handleHomepageData(bundle);
        } else if (bizType == BizType.APPCHECKVERSION) {
            handleVersionCheck(bundle);
        } else if (bizType == BizType.LOGINPOPUP) {
            handleLoginPopupResponse(bundle);
        } else if (bizType == BizType.GROUPSENDMSG) {
            handleGroupSendResponse(bundle);
        }
    }

    /**
     * 打开指定的视图
     */
    public void openTargetView(String targetView, final Intent intent) {
        // Most targets first close any open side panel so the page is seen in full, and
        // accountRechargeView forwards the intent's extra bundle. coinexpire and firstlogingift
        // read text extras from the intent, so those two need a non-null intent.
        if ("opinionFeedbackView".equalsIgnoreCase(targetView)) {// 意见反馈
            closePanel();
            openView("opinionFeedbackView");
        } else if ("favorView".equalsIgnoreCase(targetView)) {
            // 进入收藏页面
            closePanel();
            openView("favorView");
        } else if ("memberRecommendView".equalsIgnoreCase(targetView)) {// 进入推荐列表
            closePanel();
            openView("memberRecommendView");
        } else if ("accountRechargeView".equalsIgnoreCase(targetView)) {// 进入充值界面
            closePanel();
            Bundle data = null;
            if (intent != null) {
                data = intent.getBundleExtra("extra");
            }
            sendToHomeViews("accountRechargeView", data);
        } else if ("upgradeVipView".equalsIgnoreCase(targetView)) {
            // 进入开通会员界面
            closePanel();
            openView("upgradeVipView");
        } else if ("coinexpire".equalsIgnoreCase(targetView)) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setCancelable(true);
            dialog.setMessage(intent.getStringExtra("title"));
            dialog.setRightButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if ("firstlogingift".equalsIgnoreCase(targetView)) {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            View layout = LayoutInflater.from(this).inflate(R.layout.android_gift, null);
            TextView tv1 = (TextView) layout.findViewById(R.id.giftMsgTv);
            tv1.setText(intent.getStringExtra("dialog_text"));
            Button btn1 = (Button) layout.findViewById(R.id.giftBtn);
            btn1.setText(intent.getStringExtra("button_text"));
            btn1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    Global.showToast(intent.getStringExtra("result_text"));
                }
            });
            dialog.show();
            // Set after show(), so the custom layout replaces the content the AlertDialog puts in
            // place when it is first shown.
            dialog.getWindow().setContentView(layout);
        }
    }

    /**
     * openView passes null data; homeViews is null only before initViews has run.
     */
    public void sendToHomeViews(String view, Bundle data) {
        if (homeViews != null) homeViews.openPanel(view, data);
    }

    /**
     * 更新弹窗
     */
    public void showUpgradeDialog(String version, String content, final String url) {
        // Choosing update opens the download URL with ACTION_VIEW; cancelling falls back to the
        // login popup, which handleLoginPush skipped when it showed this dialog.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCancelable(true);
        dialog.setTitleText("同城约会更新");
        dialog.setMessage(content);
        dialog.setRightButton("去更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Uri uri = Uri.parse(url);
                Intent updateIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(updateIntent);
            }
        });
        dialog.setLeftButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showLoginPopup(true);
            }
        });
        dialog.show();
    }

    /**
     * 显示普通弹窗
     */
    public void showCommonPopup(List<String> labels, String buttonTitle) {
        // If createRegisterDialog returns null, nothing is shown; confirming sends the entered
        // text with typeContent.
        Dialog dialog = PopupDialogs.createRegisterDialog(this, labels, buttonTitle, new PopupDialogs.PopupCallback() {
            @Override
            public void onClose() {
            }

            @Override
            public void onConfirm(String content) {
                sendGroupMessage(typeContent, content);
            }
        });
        if (dialog != null)
            dialog.show();
    }

    /**
     * 从服务器刷新自己的主页信息
     */
    public void refreshHomepage(boolean showWaiting) {
        // With showWaiting the activity is passed to NetConnector, otherwise null; either way the
        // reply is routed to handleHomepageData.
        NetRequestBean nr = new NetRequestBean();
        nr.setUrl(ApiUrls.myHomePageUrl);
        nr.setBizType(BizType.APPMYHOMEPAGE);
        NetConnector nc;
        if (showWaiting) {
            nc = new NetConnector(this, apiCallbackHandler, nr);
        } else {
            nc = new NetConnector(null, apiCallbackHandler, nr);
        }
        nc.execute();
    }

    /**
     * 更新钻石会员到期时间
     *
     * @param isMember 是否为会员
     */
    public void updateRecommendTips(boolean isMember, String time, String tips) {
        functionList.setVipInfo(isMember, time, tips);
    }

    /**
     * 检测版本更新
     */
    public void checkVersion(String curVersion) {
        // The reply is routed to handleVersionCheck.
        NetRequestBean nr = new NetRequestBean();
        nr.setUrl(ApiUrls.checkVersionUrl);
        nr.setBizType(BizType.APPCHECKVERSION);
        nr.addParameter("version", curVersion);
        NetConnector nc = new NetConnector(this, apiCallbackHandler, nr);
        nc.execute();
    }

    /**
     * 更新访客和总浏览无图提示
     */
    public void updateVisitorsAndLikes(String totalVisitors, String newVisitor) {
        // updateFunctionTips reads back the badge visibility, so the counts must be set before it
        // runs.
        functionList.setVisitorCount(totalVisitors, newVisitor);
        updateFunctionTips();
    }

    /**
     * 显示每天一次的弹窗
     */
    public void showDailyPopup(List<UserBrief> resList, String tips) {
        // The show day is stored only when a dialog was actually created. On the first close only,
        // the close-daily dialog appears, guarded by a user-scoped flag set just before it is
        // shown; confirming records the send day and sends with typeReceivers. Both paths refresh
        // the say-hello entry.
        Dialog dialog = PopupDialogs.createDailyDialog(this, resList, tips, new PopupDialogs.PopupCallback() {
            @Override
            public void onClose() {
                boolean closed = PreferenceData.getBoolean(PreferenceKeys.getUserScopedKey("HOME_DAILY_POPUP_CLOSE"));
                if (!closed) {
                    Dialog closeDialog = PopupDialogs.createCloseDailyDialog(Home.this);
                    if (closeDialog != null) {
                        PreferenceData.putBoolean(PreferenceKeys.getUserScopedKey("HOME_DAILY_POPUP_CLOSE"), true);
                        closeDialog.show();
                    }
                }

                functionList.updateSayHelloVisibility();
            }

            @Override
            public void onConfirm(String content) {
                // 一键向大家问好
                PreferenceData.saveRawString(PreferenceKeys.getUserScopedKey("HOME_DAILY_POPUP_LAST_SEND_DAY"), DateUtil.getTodayDate());

                sendGroupMessage(typeReceivers, content);

                functionList.updateSayHelloVisibility();
            }
        });
        if (dialog != null) {
            PreferenceData.saveRawString(PreferenceKeys.getUserScopedKey("HOME_DAILY_POPUP_LAST_SHOW_DAY"), DateUtil.getTodayDate());
            dialog.show();
        }
    }

    /**
     * 打开指定视图
     */
    public void openView(String panelTag) {
        sendToHomeViews(panelTag, null);
    }

    /**
     * 更新收藏和被收藏总浏览无图提示
     */
    public void updateLikeCount(String totalLikes, String newLike) {
        functionList.setFavorCount(totalLikes, newLike);
        updateFunctionTips();
    }

    /**
     * 更新未读信时总浏览无图提示
     */
    public void updateUnreadBadge(String unreadCount) {
        // The raw count is stored before formatting. Example: "7" becomes " 7 " and "12" becomes "
        // 12  ", both visible; null, empty or "0" hide the badge.
        PreferenceData.saveRawString("LEAVEMESSAGE_UNREAD_COUNT", unreadCount);
        int visibility = View.GONE;
        String unreadCountBadge = " 0 ";
        if (StringUtil.isEmptyString(unreadCount) || "0".equalsIgnoreCase(unreadCount)) {
            visibility = View.GONE;
            unreadCountBadge = " 0 ";
        } else {
            visibility = View.VISIBLE;
            if (unreadCount.length() == 1) {
                unreadCountBadge = " " + unreadCount + " ";
            } else {
                unreadCountBadge = "  " + unreadCount + "  ";
            }
        }

        homeViews.dispatchIntToPanels(unreadCountBadge, visibility);
    }

    /**
     * 更新我的余额无图提示
     */
    public void updateBalance(String balance, String tips) {
        functionList.setRechargeGold(balance, tips);
    }

    /**
     * Back is handled only on release and then consumed. In message edit mode it presses the tick
     * button; with the layer centred it opens the function list; with the function list open it
     * asks to exit; with the message list open, showMessageList slides back to centre. The key
     * press itself goes to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (messageList.editMode) {
                messageList.tickButton.performClick();
            } else {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) middleLayout.getLayoutParams();
                if (param.leftMargin == 0) {
                    showFunctionList();
                } else if (param.leftMargin > 0) {
                    showExitDialog();
                } else if (param.leftMargin < 0) {
                    showMessageList();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Runs before child views see the event, so returning true hides the event from them; only
     * vertical moves and events not claimed here reach super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        RelativeLayout.LayoutParams layoutParams = null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = rawX;
                downY = rawY;
                lastRawX = -1;
                lastRawY = -1;
                touchDownX = rawX;
                touchDownY = rawY;
                dragDirection = Direction.none;
                scrolled = false;
                // Drag side is taken from the margin at press time and holds for the whole
                // sequence.
                layoutParams = (RelativeLayout.LayoutParams) middleLayout.getLayoutParams();
                dragSide = (layoutParams.leftMargin == 0 ? DragSide.middle
                        : (layoutParams.leftMargin < 0 ? DragSide.left : DragSide.right));
                dragActive = true;

                // 重置右边layout水平滚动标识
                rightDragHandled = false;

                // With a side panel open, a press on the visible part of the middle layer is
                // swallowed. In edit mode nothing else happens; otherwise viewHandled makes the
                // release close the panel. Returning early skips the photo-list and feedback
                // checks below.
                if (layoutParams.leftMargin != 0) {
                    if (messageList.editMode) {
                        dragActive = false;
                        if (isTouchInside(event, middleLayout)) {
                            return true;
                        }
                    } else {
                        if (isTouchInside(event, middleLayout)) {
                            viewHandled = true;
                            return true;
                        }
                    }
                }
                if (homeViews.currentView == homeViews.memberRecommendPanel) {
                    // 在会员推荐视图 内触屏
                    isTouchInside(event, homeViews.memberRecommendPanel);
                }
                if (homeViews.currentView == homeViews.personalCenterPanel) {// 个人中心
                    // A press inside the photo list hands horizontal moves to that list: clearing
                    // dragActive keeps the middle layer still, and rightDragHandled asks ACTION_UP
                    // for a fling.
                    if (isTouchInside(event, homeViews.personalCenterPanel.photoListView)) {// 触屏点位于水平列表内
                        dragActive = false;
                        horizontalList = homeViews.personalCenterPanel.photoListView;
                        gestureDirection = Direction.none;

                        // 右边水平滚动标识设为真
                        rightDragHandled = true;
                    }
                } else if (homeViews.currentView == homeViews.feedbackPanel) {
                    // Lets the first move on the feedback page hide the soft keyboard once.
                    inputHidden = false;
                }
                break;
            } // ACTION_DOWN
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                lastRawX = rawX;
                lastRawY = rawY;
                // A swiped-open message item is restored on every release or cancel, before the
                // rest of the release handling.
                if (messageList != null) {
                    if (messageList.contentView != null && messageList.adapter != null) {
                        messageList.adapter.restoreItem(messageList.contentView);
                    }
                }

                // In edit mode none of the release handling below runs.
                if (!messageList.editMode) {
                    if (viewHandled) {
                        closePanel();
                        viewHandled = false;
                        return true;
                    }
                    // A drag that moved the middle layer ends in settlePanel, which picks where it
                    // rests.
                    if (dragDirection == Direction.horizontal) {
                        settlePanel();
                        return true;
                    }

                    // 处理右边中间层scrollview 左右滑动
                    if (rightDragHandled) {
                        rightDragHandled = false;
                        // The fling runs only for a gesture sorted as horizontal: a release to the
                        // right of the press point passes -1, otherwise 1.
                        if (gestureDirection == Direction.horizontal) {
                            if (rawX > downX)
                                smoothScrollBy(-1);
                            else
                                smoothScrollBy(1);
                        }
                        float degreeX = Math.abs(downX - rawX);
                        float degreeY = Math.abs(downY - rawY);
                        if (degreeY < 50 && degreeX > 50) {
                            if (homeViews.currentView == homeViews.memberRecommendPanel) {
                                isTouchInside(event, homeViews.memberRecommendPanel);
                            }
                        }
                    }
                }
                break;
            } // ACTION_UP
            case MotionEvent.ACTION_MOVE: {
                // Hides the keyboard on the first move only while the feedback page is shown;
                // inputHidden stops repeats until the next press.
                if (homeViews.currentView == homeViews.feedbackPanel && !inputHidden) {
                    inputHidden = true;
                    InputMethodManager imm = (InputMethodManager) homeViews.currentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(homeViews.currentView.getWindowToken(), 0);//强制隐藏键盘
                }

                // dx is positive when the finger moves left, and dy when it moves up, both
                // measured from touchDownX/Y.
                float dx = touchDownX - rawX, dy = touchDownY - rawY;
                if (!dragActive) {
                    if (gestureDirection == Direction.none) {// 如果为none 判断dx dy差值 决定走向
                        // Example of the test: dx 30, dy 5 gives |25| > 20 and 30 > 2.5, so
                        // horizontal; dx 10, dy 40 gives |-30| > 20 but 10 < 20, so vertical; dx
                        // 15, dy 15 gives 0 and the move is swallowed. Because dx - dy is signed,
                        // dx 15, dy -15 passes the first test with 30.
                        if (!(Math.abs(dx - dy) > 20)) {
                            return true;// if difference is too small, ignore it.
                        }
                        if (Math.abs(dx) > Math.abs(dy) * 0.5) {// 水平的
                            gestureDirection = Direction.horizontal;
                            horizontalList.dragBy(dx);// 参数dx表示每次滑动的点与上一次滑动的点的距离
                            touchDownX = rawX;
                            touchDownY = rawY;
                            return true;
                        } else {
                            // A vertical photo-list gesture goes on to the middle-layer logic
                            // below.
                            gestureDirection = Direction.vertical;
                        }
                    } else {
                        if (gestureDirection == Direction.horizontal) {// 上一次为水平 则本次执行水平滑动
                            horizontalList.dragBy(dx);
                            touchDownX = rawX;
                            touchDownY = rawY;
                            return true;
                        }
                    }
                }

                // Once the panel drag is horizontal, every later move is consumed; once it is
                // vertical, every later move goes to super so child lists can scroll.
                if (dragDirection == Direction.horizontal) {
                    onDragHorizontal(dx);
                    touchDownX = rawX;
                    touchDownY = rawY;
                    return true;
                } else if (dragDirection == Direction.vertical) {
                    // 垂直方向交给上层处理
                } else {
                    // Until this test passes, moves are swallowed and touchDownX/Y stay at the
                    // press point, so small moves add up.
                    if (Math.abs(dx - dy) > 20) {// if difference is too small, ignore it.
                        if (Math.abs(dx) > Math.abs(dy) * 0.5) {// maybe drag horizontally
                            touchDownX = rawX;
                            touchDownY = rawY;
                            dragDirection = Direction.horizontal;
                            boolean fromLeft = true;
                            // From the centre, the first horizontal delta picks the side: dx > 0
                            // (finger moving left) aims at the message list with range
                            // [-panelWidth, 0], and dx <= 0 aims at the function list with [0,
                            // panelWidth]. With a panel already open, its side fixes the range, so
                            // the drag can only close it.
                            if (dragSide == DragSide.middle) {
                                fromLeft = dx > 0;
                            } else {
                                fromLeft = dragSide == DragSide.left;
                            }
                            if (fromLeft) {
                                minMargin = -panelWidth;
                                maxMargin = 0;
                            } else {
                                minMargin = 0;
                                maxMargin = panelWidth;
                            }
                            onDragHorizontal(dx);
                            return true;
                        } else {
                            dragDirection = Direction.vertical;
                        }
                    } else {// 差值过小  return true 从而不执行垂直方向滑动
                        return true;
                    }
                }
                break;
            } // ACTION_MOVE
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Picks the resting margin from where the drag ended and the side it started on, then animates
     * there with ScrollTask. Example with panelWidth 400: from the centre, 120 passes 100, so the
     * target is 400 and ScrollTask gets 280; from right, 290 is not above 300, so the target is 0
     * and ScrollTask gets -290.
     */
    public void settlePanel() {
        RelativeLayout.LayoutParams layoutParams;
        layoutParams = (RelativeLayout.LayoutParams) middleLayout.getLayoutParams();
        final int currentX = layoutParams.leftMargin;
        int targetX;
        if (dragSide != DragSide.left) {
            if (dragSide != DragSide.right) {// from middle
                if (currentX <= -0.25 * panelWidth) {
                    targetX = -panelWidth;
                } else if ((-0.25 * panelWidth < currentX && currentX <= 0)
                        || (currentX > 0 && currentX < 0.25 * panelWidth)) {
                    targetX = 0;
                } else if (0.25 * panelWidth < currentX) {
                    targetX = panelWidth;
                } else {
                    // Reached only at exactly 0.25 * panelWidth, where no branch above matches;
                    // ScrollTask then gets 0 and only runs the refresh.
                    targetX = currentX;
                }
            } else {// from right
                if (0.75 * panelWidth < currentX) {
                    targetX = panelWidth;
                } else {
                    targetX = 0;
                }
            }
        } else {// from left
            if (currentX <= -0.75 * panelWidth) {
                targetX = -panelWidth;
            } else {
                targetX = 0;
            }
        }
        (new ScrollTask()).execute(targetX - currentX);
    }

    /**
     * leftMargin goes down by the offset cut to an int (12.7 becomes 12), is clamped to the drag
     * range, and is then raised to 0 if it is negative while allowOverscroll is false. Example:
     * margin 50 with offset -30 becomes 80, capped at maxMargin. scrolled is set even when
     * dragActive is false.
     */
    public void onDragHorizontal(float xOffset) {
        scrolled = true;
        if (!dragActive)
            return;
        totalDragX += xOffset;
        final RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) middleLayout.getLayoutParams();
        layoutParam.leftMargin -= (int) xOffset;
        if (layoutParam.leftMargin < minMargin) {
            layoutParam.leftMargin = minMargin;
        } else if (layoutParam.leftMargin > maxMargin) {
            layoutParam.leftMargin = maxMargin;
        }
        if (!allowOverscroll && layoutParam.leftMargin < 0) {
            layoutParam.leftMargin = 0;
        }
        applyPanelMargin(layoutParam);
    }

    /**
     * The same test dispatchTouchEvent uses to call a move horizontal.
     */
    public boolean isHorizontalScroll(int dx, int dy) {
        // dx and dy are signed: dx -40, dy -10 gives |-30| > 20 and 40 > 5, so it counts as
        // horizontal.
        return Math.abs(dx - dy) > 20 && Math.abs(dx) > Math.abs(dy) * 0.5;
    }

    /**
     * The NOT_FIRST_START flag is set before its thread runs, so message 2 is posted only after
     * the first start ever; message 1 is posted 2 s after every call. The waits happen on new
     * threads, and uiHandler brings the work back to the main thread.
     */
    @Override
    protected void onFirstFocus() {
        if (!PreferenceData.getBoolean("NOT_FIRST_START")) {
            PreferenceData.putBoolean("NOT_FIRST_START", true);
            (new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(1000);
                        uiHandler.sendEmptyMessage(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            })).start();
        }
        (new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(2000);
                    uiHandler.sendEmptyMessage(1);// 刷新个人账户信息，启动一次
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        })).start();
    }

    @Override
    protected void finishWithAnimation() {
    }

    /**
     * Only RESULT_OK results are routed; the request code picks the panel, and any exception a
     * panel throws is logged with the code and stack text instead of propagating.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == 100 || requestCode == 101) {
                    homeViews.personalCenterPanel.onActivityResult(requestCode, resultCode, data);
                } else if (requestCode == 102 || requestCode == 103) {
                    homeViews.memberRecommendPanel.onPhotoResult(requestCode, resultCode, data);
                } else if (requestCode == 104) {
                    if (homeViews.chargePanel != null) homeViews.chargePanel.handleActivityResult(requestCode, resultCode, data);
                } else if (requestCode == 111 || requestCode == 110 || requestCode == 112) {
                    homeViews.personalCenterPanel.onActivityResult(requestCode, resultCode, data);
                } else if (requestCode == 113) {
                    if (messageList != null) messageList.readMessage();
                }
            } catch (Exception e) {
                LogUtil.logCaughtException("Home.onActivityResult", "requestCode:" + requestCode + "\n" + Global.getStackTraceText(e));
            }
        }
    }

    /**
     * Global.home points at this instance until onDestroy clears it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        Log.i(getClass().getName(), "启动日志：Home页启动");
        Global.home = this;
        initViews();

        String target = getIntent().getStringExtra("target");
        if (!StringUtil.isEmptyString(target)) {
            // The target extra is removed before it is handled, so a later read of the same intent
            // does not open it again.
            getIntent().removeExtra("target");
            openTargetView(target, getIntent());
        }

        inputManager = (InputMethodManager) getSystemService("input_method");
        PushManager.registerBroadcast(this);

        IntentFilter filter = new IntentFilter("refresh_recommend_home_view_action");
        this.registerReceiver(refreshReceiver, filter);

        // Asks for location on the first run; after that, each new instance locates once, 3 s
        // after creation, through uiHandler.
        if (!PreferenceData.getBoolean("GET_LOCATION_PERMISSION")) {
            requestLocationPermission();
        } else if (!locationRequested) {
            locationRequested = true;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new LocationService().locateAndReport();
                }
            }, 3000);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate; Global.home is cleared after super.onDestroy.
        unregisterReceiver(refreshReceiver);
        PushManager.removeEventHandler(this);// 注销推送消息广播
        super.onDestroy();
        Global.home = null;
    }

    /**
     * Handles the target the same way onCreate does; refreshData reloads the homepage with a
     * waiting dialog and reloads the message list.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String target = intent.getStringExtra("target");
        if (!StringUtil.isEmptyString(target)) {
            intent.removeExtra("target");
            openTargetView(target, intent);
        }
        if (intent.getBooleanExtra("refreshData", false)) {
            refreshHomepage(true);
            if (messageList != null) messageList.loadMessages(false);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The message list reloads when refreshMessageList has flagged it or after 300000 ms (five
        // minutes). Homepage data reloads five minutes after handleHomepageData last wrote its
        // timestamp. Recommendations reload after 1800000 ms and promoted apps after 3600000 ms,
        // each only when its panel exists.
        if (messageList.needRefresh) {
            messageList.needRefresh = false;
            messageList.loadMessages(false);
        } else {
            // 每隔一段时间刷新消息列表
            long lastTimeToLoad = PreferenceData.getLong("LAST_UPDATE_MESSAGE_LIST_TIMESTAMP");
            if (System.currentTimeMillis() - lastTimeToLoad > 300000L) {
                messageList.loadMessages(false);
            }
        }

        // 每隔一段时间刷新个人账号信息
        long lastTimeToLoad2 = PreferenceData.getLong("LAST_UPDATE_MYHOMEPAGE_TIMESTAMP");
        if (System.currentTimeMillis() - lastTimeToLoad2 > 300000L) {
            refreshHomepage(false);
            Log.i(getClass().getName(), "启动日志：每隔10分钟，刷新一次个人主页信息");
        }

        // 每隔一段时间刷新会员推荐列表信息
        long lastTimeToLoad3 = PreferenceData.getLong("LAST_UPDATE_RECOMMEND_TIMESTAMP");
        if ((System.currentTimeMillis() - lastTimeToLoad3) > 1800000L && homeViews.memberRecommendPanel != null) {// 30分钟
            homeViews.memberRecommendPanel.onHeaderRefresh(null);
            Log.i(getClass().getName(), "启动日志：每隔30分钟，刷新一次推荐信息");
        }
        long lastTimeToLoad4 = PreferenceData.getLong("LAST_UPDATE_PROMOTE_APP_TIMESTAMP");
        if ((System.currentTimeMillis() - lastTimeToLoad4) > 3600000L && homeViews.promotePanel != null) {// 1小时
            homeViews.promotePanel.loadApps(false);
            Log.i(getClass().getName(), "启动日志：每隔1小时，刷新一次推荐应用信息");
        }

        // Binding is retried on each restart until PushManager reports it done; the login popup is
        // then requested without a waiting dialog, and showLoginPopup itself limits it to once a
        // day.
        if (!PushManager.accountBound) {// 还没绑定
            PushManager.bindAccount();
        }
        // 显示登录成功后的弹窗
        showLoginPopup(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        functionList.updateSayHelloVisibility();
    }

    /**
     * Global.initialized is true only between onStart and onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Global.initialized = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Global.initialized = false;
    }

    /**
     * Refreshes without a waiting dialog while there is no homepage data or it has no expiry
     * value.
     */
    public void refreshHomepageIfStale() {
        if (homeInfo == null || StringUtil.isEmptyString(homeInfo.getExpire())) {
            refreshHomepage(false);
        }
    }

    /**
     * Parses the stored login JSON on first use and caches it; if the parse yields null, the next
     * call tries again.
     */
    public UserProfile2 getUserInfo() {
        if (userInfo == null) {
            String json = PreferenceData.getRawString("LOGIN_UIUserAllInfoBean_JSON");
            userInfo = GsonUtil.fromJson(json, UserProfile2.class);
        }
        return userInfo;
    }

    public void clearUserInfo() {
        userInfo = null;
    }

    /**
     * 进入个人中心
     */
    public void openPersonalCenter() {
        // Creates the personal center on first use, reloads its user data every time, then shows
        // it.
        if (homeViews.personalCenterPanel == null) homeViews.personalCenterPanel = new UserCenterView(this);
        homeViews.personalCenterPanel.reloadUserInfo();
        homeViews.showPanel("personalCenterView");
    }

    /**
     * 显示一天一次的弹窗
     */
    public void showDailyPopupFromCache() {
        // Rebuilds the daily popup from the response that handleLoginPopupResponse cached; with no
        // cache or an empty user list, nothing is shown.
        List<UserBrief> resList = new ArrayList<UserBrief>();
        String tips = "";
        String responseStr = PreferenceData.getRawString(PreferenceKeys.getUserScopedKey("HOME_DAILY_POPUP_LAST_USERS_INFO"));
        if (!TextUtils.isEmpty(responseStr)) {
            Gson gson = new Gson();
            PopupConfig rescom = gson.fromJson(responseStr, PopupConfig.class);
            resList = rescom.getUsers();
            tips = rescom.getPopupDailyBtn();
        }
        if (resList != null && resList.size() > 0) {
            showDailyPopup(resList, tips);
        }
    }

    /**
     * Only marks the list; onRestart does the reload.
     */
    public void refreshMessageList() {
        if (messageList != null) messageList.setNeedRefresh(true);
    }

    /**
     * The tip shows on every existing panel while the function list's new-visitor or new-favor
     * badge is visible; panels not yet created are skipped.
     */
    public void updateFunctionTips() {
        int visibility = View.GONE;
        if (functionList.visitorNewBadge.getVisibility() == View.VISIBLE
                || functionList.favorNewBadge.getVisibility() == View.VISIBLE) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        if (homeViews.memberRecommendPanel != null) {//推荐
            homeViews.memberRecommendPanel.findViewById(R.id.functionTipsIv).setVisibility(visibility);
        }
        if (homeViews.visitorPanel != null) {
            homeViews.visitorPanel.findViewById(R.id.functionTipsIv).setVisibility(visibility);
        }
        if (homeViews.favorPanel != null) {
            homeViews.favorPanel.findViewById(R.id.functionTipsIv).setVisibility(visibility);
        }
        if (homeViews.personalCenterPanel != null) {//个人中心
            homeViews.personalCenterPanel.findViewById(R.id.functionTipsIv).setVisibility(visibility);
        }
        if (homeViews.chargePanel != null) {
            homeViews.chargePanel.findViewById(R.id.functionTipsIv).setVisibility(visibility);
        }
        if (homeViews.settingPanel != null) {
            homeViews.settingPanel.findViewById(R.id.functionTipsIv).setVisibility(visibility);
        }
        if (homeViews.feedbackPanel != null) {
            homeViews.feedbackPanel.findViewById(R.id.functionTipsIv).setVisibility(visibility);
        }
        if (homeViews.helpPanel != null) {
            homeViews.helpPanel.findViewById(R.id.functionTipsIv).setVisibility(visibility);
        }
        if (homeViews.aboutPanel != null) {
            homeViews.aboutPanel.findViewById(R.id.functionTipsIv).setVisibility(visibility);
        }
        if (homeViews.promotePanel != null) {
            homeViews.promotePanel.findViewById(R.id.functionTipsIv).setVisibility(visibility);
        }
    }

    /**
     * 中间层居中时打开功能表，否则滑回中间
     */
    public void showFunctionList() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) middleLayout.getLayoutParams();
        // Example with panelWidth 400: at margin 0 it runs ScrollTask(400) and opens the function
        // list; at 400 it runs -400 and closes it; at -400 it runs 400 and closes the message
        // list.
        if (layoutParams.leftMargin == 0) {
            (new ScrollTask()).execute(panelWidth);
            return;
        }
        (new ScrollTask()).execute(-layoutParams.leftMargin);
    }

    /**
     * 中间层居中时打开消息列表，否则滑回中间
     */
    public void showMessageList() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) middleLayout.getLayoutParams();
        // Mirror of showFunctionList: at margin 0 it runs -panelWidth; otherwise it runs
        // -leftMargin back to the centre.
        if (layoutParams.leftMargin == 0) {
            (new ScrollTask()).execute(-panelWidth);
            return;
        }
        (new ScrollTask()).execute(-layoutParams.leftMargin);
    }

    /**
     * 收起已打开的侧边栏
     */
    public void closePanel() {
        // Either show method brings a non-zero margin back to the centre, so the sign check only
        // picks which one runs; a centred layer is left alone.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) middleLayout.getLayoutParams();
        if (layoutParams.leftMargin == 0) {
            return;
        }
        if (layoutParams.leftMargin > 0) {
            showFunctionList();
            return;
        }
        if (layoutParams.leftMargin < 0) {
            showMessageList();
        }
    }

    /**
     * Measures once, on the first pre-draw. panelWidth comes from rightInner's width, and the
     * middle layer and its inner layout are fixed to the screen width, so a margin shift slides
     * them instead of squeezing them. The listener removes itself, and the coefficients are then
     * computed from the measured panelWidth; returning true lets that frame draw.
     */
    void setupLayoutListener() {
        leftInner.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!layoutReady) {
                    screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                    panelWidth = rightInner.getWidth();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) middleLayout.getLayoutParams();
                    layoutParams.width = screenWidth;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    middleLayout.setLayoutParams(layoutParams);
                    ViewGroup.LayoutParams innerParams = middleInner.getLayoutParams();
                    innerParams.width = screenWidth;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    middleInner.setLayoutParams(innerParams);
                    layoutReady = true;
                    leftInner.getViewTreeObserver().removeOnPreDrawListener(this);
                    computeScrollCoefficients();
                }
                return true;
            }
        });
    }

    /**
     * Linear in the offset; with panelWidth 330, offset 330 gives 1.0 and offset 30 gives 0.95.
     */
    private float scaleForOffset(int offset) {
        return scaleSlope * offset + scaleOffset;
    }

    /**
     * With panelWidth 330, offset 330 gives 0.003 * 330 + 0.01 = 1.0.
     */
    private float alphaForOffset(int offset) {
        return alphaSlope * offset + alphaOffset;
    }

    /**
     * Only a groupsend/0 reply is acted on: the type that was sent is read back from the request
     * bean to pick the toast text, and the homepage is then refreshed without a waiting dialog.
     */
    private void handleGroupSendResponse(Bundle bundle) {
        NetResponseBean nrb = (NetResponseBean) bundle.getSerializable("netResponseBean");
        Gson gson = new Gson();
        PopupMessage rescom = gson.fromJson(nrb.getResponseString(), PopupMessage.class);
        if ("groupsend".equalsIgnoreCase(rescom.getKey())) {
            if ("0".equalsIgnoreCase(rescom.getValue())) {
                NetRequestBean nr = (NetRequestBean) bundle.getSerializable("netRequestBean");
                int type = Integer.valueOf(nr.getParameters().get("type"));
                if (type == this.typeContent) {
                    String msg = rescom.getPopupRegisterResMsg();
                    Global.showToast(msg);
                } else if (type == this.typeReceivers) {
                    String msg = rescom.getPopupDailyResMsg();
                    Global.showToast(msg);
                }
                refreshHomepage(false);
            }
        }
    }

    /**
     * An error result sends the user to login. When both flags are set, the register popup wins.
     * The daily branch needs at least one user: it caches the day and the raw response for
     * showDailyPopupFromCache, then shows the popup unless the user turned it off, in which case
     * only the say-hello entry is refreshed.
     */
    private void handleLoginPopupResponse(Bundle bundle) {
        NetResponseBean nrb = (NetResponseBean) bundle.getSerializable("netResponseBean");
        Gson gson = new Gson();
        PopupConfig rescom = gson.fromJson(nrb.getResponseString(), PopupConfig.class);
        if (handleErrorResult(rescom)) {
            redirectToLogin();
            return;
        }
        if ("loginpopup".equalsIgnoreCase(rescom.getKey()) && "0".equalsIgnoreCase(rescom.getValue())) {
            if (rescom.isPopupRegister()) {// 显示“一键问好”弹窗
                showCommonPopup(rescom.getContents(), rescom.getPopupRegisterBtn());
            } else if (rescom.isPopupDaily()) {// 显示“每天一次”弹窗
                if (rescom.getUsers() != null && rescom.getUsers().size() > 0) {
                    PreferenceData.saveRawString(PreferenceKeys.getUserScopedKey("HOME_DAILY_POPUP_LAST_GET_INFO_DAY"), DateUtil.getTodayDate());
                    PreferenceData.saveRawString(PreferenceKeys.getUserScopedKey("HOME_DAILY_POPUP_LAST_USERS_INFO"), nrb.getResponseString());

                    boolean userClosed = PreferenceData.getBoolean(PreferenceKeys.getUserScopedKey("HOME_DAILY_POPUP_SETTING_CLOSE_STATUS"));// 用户设置为关闭
                    if (!userClosed) {
                        showDailyPopup(rescom.getUsers(), rescom.getPopupDailyBtn());
                    } else {
                        functionList.updateSayHelloVisibility();
                    }
                }
            }
        }
    }
}
