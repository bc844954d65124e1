/*
 * Shows the current user's left-message conversations in a pull-to-refresh list: the local
 * MessageCache is loaded first, and then the list is fetched from the server. Every request goes
 * through RequestTask with the same handler, and each result comes back to onNetResponse, which
 * passes it by BizType to one handler each for list, delete, paid read, balance check and banner.
 * The fields messages, selectedPosition and selectedUids carry state from a request to its
 * response, so a click or delete sets them before the request and the handler reads them later. A
 * long press enters an edit mode in which the adapter's selectedPositions collects rows for
 * deletion, and the tick button leaves it. The unread total is kept as a string in ConfigStore,
 * and each change to it is pushed to Home.
 */
package com.netease.citydate.ui.view.home.right;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.citydate.R;
import com.netease.citydate.config.db.MessageCache;
import com.netease.citydate.config.db.MessageCacheDeleter;
import com.netease.citydate.config.pref.ConfigStore;
import com.netease.citydate.data.ApiUrls;
import com.netease.citydate.data.BizType;
import com.netease.citydate.data.RequestTask;
import com.netease.citydate.data.bean.BaseRequest;
import com.netease.citydate.data.bean.MessageListResult;
import com.netease.citydate.data.bean.MessageUser;
import com.netease.citydate.data.bean.ReadMessageResult;
import com.netease.citydate.data.util.RequestUtils;
import com.netease.citydate.net.http.HttpRequest;
import com.netease.citydate.net.http.HttpResponse;
import com.netease.citydate.net.http.NetError;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.chargenew.RechargeWithChat;
import com.netease.citydate.ui.activity.information.UserInfo;
import com.netease.citydate.ui.activity.leavemessage.LeaveMessage;
import com.netease.citydate.ui.adapter.MessageListAdapter;
import com.netease.citydate.ui.util.ClickGuard;
import com.netease.citydate.ui.util.DensityUtils;
import com.netease.citydate.ui.util.handler.RequestHelper;
import com.netease.citydate.ui.view.PullToRefreshView;
import com.netease.citydate.ui.view.dialog.ChargeDialog;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;
import com.netease.citydate.ui.view.home.HomeBaseView;
import com.netease.citydate.ui.view.span.TextColorSpan;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.GsonUtil;
import com.netease.citydate.util.SpannableBuilder;
import com.netease.citydate.util.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("ViewConstructor")
public class LeaveMessageListView extends HomeBaseView implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Every RequestTask in this view is given this handler, which is built around this view.
     */
    private Handler handler = new RequestHelper(this);

    private ImageView emptyImage;
    private Home home;
    private TextView bannerView;

    private PullToRefreshView refreshView;
    private ListView listView;

    // 当前选中的position
    private int selectedPosition;

    // 是否处于编辑状态
    public boolean editMode = false;
    public View currentView = null;
    private RelativeLayout leaveWordLayout;
    // 充值
    private TextView rechargeView;
    private RelativeLayout editLayout;
    private TextView editTipView;
    // 编辑状态下的对勾按钮
    public Button tickButton;
    // 编辑状态下的垃圾桶按钮
    private Button garbageButton;

    private RelativeLayout leaveMessageLayout;

    /**
     * Row indices taken from view tags and from adapter.selectedPositions all index into this
     * list.
     */
    private List<MessageUser> messages;

    /**
     * Filled from the banner response; while it is null or empty, setMessageBanner adds no banner.
     */
    private String bannerText;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            refreshMessages();
            super.dispatchMessage(msg);
        }
    };

    public MessageListAdapter adapter;

    /**
     * Builds the layout at once, but loads the messages later. A worker thread sleeps 1000 ms and
     * then posts to uiHandler, so the cached list and the first server request start about a
     * second after construction. If the sleep is interrupted, no refresh is posted.
     */
    public LeaveMessageListView(Home home) {
        super(home);
        this.home = home;
        initView(home);

        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);
                    uiHandler.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    private void initView(Home home) {
        View v = LayoutInflater.from(home).inflate(R.layout.home_leavemessage_list, null);
        refreshView = v.findViewById(R.id.main_pull_refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        // 去掉上拉加载更多
        refreshView.footerView.setVisibility(GONE);

        leaveWordLayout = v.findViewById(R.id.leaveWordRl);
        rechargeView = v.findViewById(R.id.rechargeTv);
        // The same VIP_GUIDE_NEED_HIDDEN flag also decides whether setMessageBanner adds the
        // banner header.
        rechargeView.setVisibility(ConfigStore.getBoolean("VIP_GUIDE_NEED_HIDDEN") ? GONE : VISIBLE);
        rechargeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every click handler in this view passes the same Home click fields to
                // ClickGuard, so they all share one guard state; a rejected click does nothing.
                if (!ClickGuard.check(home.lastClickTime, home.clickInterval, home.clickCount, home.clickLock))
                    return;
                home.openPage("upgradeVipView", null);
            }
        });

        editLayout = v.findViewById(R.id.editLeaveWorldRl);
        editTipView = v.findViewById(R.id.editTipTv);

        tickButton = v.findViewById(R.id.tickBtn);
        tickButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ClickGuard.check(home.lastClickTime, home.clickInterval, home.clickCount, home.clickLock))
                    return;
                // Leaves edit mode and brings back the normal bar. Clearing the selections and
                // redrawing removes every row's selection overlay.
                editMode = false;

                leaveWordLayout.setVisibility(VISIBLE);
                editLayout.setVisibility(GONE);

                adapter.selectedPositions.clear();
                adapter.notifyDataSetChanged();
            }
        });

        garbageButton = v.findViewById(R.id.garbageBtn);
        garbageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ClickGuard.check(home.lastClickTime, home.clickInterval, home.clickCount, home.clickLock))
                    return;
                // The confirm dialog appears only when at least one row is selected; otherwise a
                // toast asks the user to choose first.
                if (adapter.selectedPositions.size() != 0) {
                    ConfirmDialog dialog = new ConfirmDialog(home);
                    dialog.setCancelable(true);
                    dialog.setMessage("删除这些留言？");
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // deleteSelected reads adapter.selectedPositions right away to build
                            // its request, so it must run before performClick, whose tick handler
                            // clears those selections.
                            deleteSelected();
                            tickButton.performClick();
                        }
                    });
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    Global.showToast("请先选择需要删除的留言");
                }
            }
        });

        leaveMessageLayout = v.findViewById(R.id.leavemessageRl);
        emptyImage = v.findViewById(R.id.emptyIv);

        listView = v.findViewById(R.id.messageListview);
        addView(v);
    }

    /**
     * A null parse is ignored. The banner is hidden when Home has user info with a non-empty
     * expire value; otherwise it is shown with the new text.
     */
    private void handleBannerResponse(String response) {
        BaseRequest dataBean = GsonUtil.fromJson(response, BaseRequest.class);
        if (dataBean != null) {
            bannerText = dataBean.getValue();
            setMessageBanner(home.userInfo != null && !StringUtil.isEmptyString(home.userInfo.getExpire()));
        }
    }

    /**
     * Shows the cached list at once if there is one. If there isn't, the empty area becomes
     * tappable and reloads with progress shown. In both cases a server reload without progress
     * follows.
     */
    private void refreshMessages() {
        messages = MessageCache.getInstance().getMessages();
        if (messages != null && messages.size() > 0) {
            updateListView();
            home.setUnreadCount(ConfigStore.getString("LEAVEMESSAGE_UNREAD_COUNT"));
        } else {
            leaveMessageLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickGuard.check(home.lastClickTime, home.clickInterval, home.clickCount, home.clickLock))
                        return;
                    requestMessages(true);
                }
            });
        }

        // 优先加载完本地缓存，然后拉取服务器
        requestMessages(false);
    }

    // 消息列表查询接口的响应处理
    private void handleMessagesResponse(String response) {
        // The header refresh is ended before any other check, so the pull spinner stops even when
        // the parse fails or the session is invalid.
        MessageListResult messageListResult = GsonUtil.fromJson(response, MessageListResult.class);
        refreshView.onHeaderRefreshComplete();
        if (messageListResult == null) {
            showEmptyView();
            return;
        }
        if (RequestUtils.isSessionInvalid(messageListResult)) {
            RequestUtils.handleSessionInvalid(home);
            return;
        }

        // Only a "recmesg" key is handled; any other key leaves the view as it is. Inside it,
        // value "0" means success.
        if ("recmesg".equalsIgnoreCase(messageListResult.getKey())) {
            if ("0".equalsIgnoreCase(messageListResult.getValue())) {
                if (messageListResult.getUsers() != null && messageListResult.getUsers().size() > 0) {
                    if (messages != null) {
                        messages.clear();
                    }
                    messages = messageListResult.getUsers();
                    updateListView();

                    // The server's unread count replaces the local one, and the new list is
                    // written back to the cache.
                    home.setUnreadCount(messageListResult.getUnreadCount());
                    MessageCache.getInstance().saveMessages(messages, 1);
                } else {
                    // showEmptyView does nothing while the list is visible, so an empty server
                    // reply does not hide rows already shown.
                    showEmptyView();
                }

                // Recorded for every "0" reply, including one with no users.
                ConfigStore.put("LAST_UPDATE_MESSAGE_LIST_TIMESTAMP", Long.valueOf(System.currentTimeMillis()));
            } else {
                showEmptyView();
            }
        }
    }

    /**
     * Filled by deleteSelected and read by handleDeleteResponse. A second delete sent before the
     * first reply overwrites it.
     */
    private Set<Long> selectedUids = new HashSet<>();

    /**
     * Collects the uid of each selected row into selectedUids and a comma-separated string. For
     * example, selected positions {0, 2} with uids 11 and 35 give "11,35".
     */
    private void deleteSelected() {
        selectedUids.clear();
        StringBuffer sb = new StringBuffer();
        for (Integer i : adapter.selectedPositions) {
            long uid = messages.get(i).getUid();
            selectedUids.add(uid);
            sb.append(uid);
            sb.append(",");
        }

        // Drops the trailing comma. With nothing selected the string stays empty.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        String uids = sb.toString();

        HttpRequest req = new HttpRequest();
        req.setUrl(ApiUrls.delMessagesUrl);
        req.setBizType(BizType.APPDELMESGALL);
        req.addParameter("type", "3");
        req.addParameter("ids", uids);

        new RequestTask(home, handler, req).execute();
    }

    private void handleDeleteResponse(String response) {
        BaseRequest dataBean = GsonUtil.fromJson(response, BaseRequest.class);
        if (RequestUtils.isSessionInvalid(dataBean)) {
            RequestUtils.handleSessionInvalid(home);
            return;
        }

        if ("delmesg".equalsIgnoreCase(dataBean.getKey())) {
            if ("0".equalsIgnoreCase(dataBean.getValue())) {

                // If the stored unread count does not parse as an integer, countKnown stays false.
                // The rows are still removed, but Home's count is left unchanged.
                int unreadCount = 0;
                boolean countKnown = true;
                try {
                    unreadCount = Integer.valueOf(ConfigStore.getString("LEAVEMESSAGE_UNREAD_COUNT"));
                } catch (NumberFormatException e) {
                    countKnown = false;
                }

                // Walks backwards so that removing index i never shifts an index not yet visited.
                // For [A, B, C] with A and C selected: i=2 removes C, i=1 keeps B, i=0 removes A,
                // leaving [B]. Each removed row's unread is subtracted, so a stored "5" minus 2
                // and 1 gives 2.
                for (int i = messages.size() - 1; i >= 0; i--) {
                    if (selectedUids.contains(messages.get(i).getUid())) {
                        unreadCount = unreadCount - messages.get(i).getUnread();
                        messages.remove(i);
                    }
                }

                adapter.setMessages(messages);
                adapter.notifyDataSetChanged();
                if (countKnown) {
                    home.setUnreadCount("" + unreadCount);
                }
                Global.showToast("删除成功！");

                // Both the cache and MessageCacheDeleter are given the same uid set that was sent
                // to the server.
                MessageCache.getInstance().removeMessages(selectedUids);

                MessageCacheDeleter.getInstance().deleteByUids(selectedUids);

                // When the last row is deleted, the list is replaced by the empty image and a tap
                // reloads it again.
                if (messages != null && messages.size() == 0) {
                    refreshView.setVisibility(GONE);
                    emptyImage.setVisibility(VISIBLE);

                    leaveMessageLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ClickGuard.check(home.lastClickTime, home.clickInterval, home.clickCount,
                                    home.clickLock))
                                return;
                            requestMessages(true);
                        }
                    });
                }

            } else {
                Global.showToast("删除失败，请稍候再试！");
            }

            // Runs on both success and failure of a "delmesg" reply, so the normal bar always
            // returns.
            leaveWordLayout.setVisibility(VISIBLE);
            editLayout.setVisibility(GONE);
        }
    }

    /**
     * Only shows the empty image while the list is already hidden; it never hides the list itself.
     */
    private void showEmptyView() {
        if (refreshView.getVisibility() == GONE) {
            emptyImage.setVisibility(VISIBLE);
        }
    }

    /**
     * Handles the reply to a paid read of the row at selectedPosition. Value "0" unlocks the row
     * and opens the chat, "-1" offers a recharge, and any other value shows a failure toast.
     */
    private void handleReadResponse(String response) {
        ReadMessageResult dataBean = GsonUtil.fromJson(response, ReadMessageResult.class);
        if (RequestUtils.isSessionInvalid(dataBean)) {
            RequestUtils.handleSessionInvalid(home);
            return;
        }

        if ("readmesg".equalsIgnoreCase(dataBean.getKey())) {

            // 成功
            if ("0".equalsIgnoreCase(dataBean.getValue())) {
                MessageUser message = messages.get(selectedPosition);

                // 已读，更新未读数量
                try {
                    // Subtracts this row's unread from the stored total. A negative result, or a
                    // total that does not parse, leaves Home's count unchanged.
                    int unreadCount = Integer.valueOf(ConfigStore.getString("LEAVEMESSAGE_UNREAD_COUNT"));
                    int totalUnreadCount = unreadCount - message.getUnread();
                    if (totalUnreadCount >= 0) {
                        home.setUnreadCount("" + totalUnreadCount);
                    }
                } catch (NumberFormatException e) {
                    // do nothing...
                }

                // Marking the row free ("1") and paid, with the content from the reply, makes
                // later taps in onItemClick open the chat directly instead of charging.
                message.setFree("1");
                message.setPaidByPerson(true);
                message.setContent(dataBean.getContent());

                message.setUnread(0);
                adapter.notifyDataSetChanged();

                // Uses the same extras as onItemClick, but the opponent id here is the row's uid
                // rather than one worked out from sender and receiver.
                Intent intent = new Intent();
                intent.setClass(home, LeaveMessage.class);
                intent.putExtra("myid", ConfigStore.getLong("LOGIN_UID"));
                intent.putExtra("opponentid", message.getUid());
                intent.putExtra("nick", message.getNick());
                intent.putExtra("sex", message.getSex());
                intent.putExtra("url", message.getUrl());
                intent.putExtra("from", "LeaveMessageList");
                home.startActivity(intent);
                home.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                // 更新数据库
                MessageCache.getInstance().updateMessage(message, 1);

                // Shows the server's message when it has one, otherwise a default success text.
                Global.showToast(StringUtil.isEmptyString(dataBean.getResMsg()) ? "支付成功" : dataBean.getResMsg());

                // Tells the current activity about the payment, but only when there is one and it
                // is not destroyed.
                if (AppUtils.currentActivity != null && !AppUtils.currentActivity.isDestroyed()) {
                    AppUtils.currentActivity.onPaySuccess();
                }
            } else if ("-1".equalsIgnoreCase(dataBean.getValue())) {// 金币余额不足，进行充值
                ConfirmDialog dialog = new ConfirmDialog(home);
                dialog.setCancelable(true);
                dialog.setMessage("金币余额不足，请充值!");
                dialog.setPositiveButton("充值", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        home.openPage("accountRechargeView", null);
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else { // 支付失败
                // "-2" gets one failure text, and any other value gets the longer apology.
                Global.showToast("-2".equalsIgnoreCase(dataBean.getValue()) ? "支付失败！" : "很抱歉，支付失败！");
            }
        }
    }

    /**
     * Does nothing on a null or empty list. Otherwise it shows the list, hides the empty image and
     * removes the tap-to-reload listener. The adapter is made once and reused after that.
     */
    private void updateListView() {
        if (messages != null && messages.size() > 0) {
            refreshView.setVisibility(VISIBLE);
            emptyImage.setVisibility(GONE);

            leaveMessageLayout.setOnClickListener(null);

            if (adapter == null) {
                adapter = new MessageListAdapter(home, messages);
                adapter.setListener(this);
                listView.setAdapter(adapter);
            } else {
                adapter.setMessages(messages);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Value "0" means there are enough coins: the cost is read from LOGIN_ACCOUNT_MSG_FREE (40 if
     * unset), and confirming calls sendReadRequest. "-1" opens ChargeDialog with recharge and VIP
     * upgrade choices. Any other value does nothing.
     */
    private void handleBalanceResponse(String response) {
        BaseRequest dataBean = GsonUtil.fromJson(response, BaseRequest.class);

        if (dataBean == null) {
            Global.showToast("请求失败");
        } else {
            if ("0".equalsIgnoreCase(dataBean.getValue())) {// 金币余额充足, 补充花费详情
                int accountRequired = ConfigStore.getInt("LOGIN_ACCOUNT_MSG_FREE", 40);
                final MessageUser message = messages.get(selectedPosition);

                ConfirmDialog dialog = new ConfirmDialog(home);
                dialog.setCancelable(true);
                dialog.setGravity(Gravity.CENTER);

                // Only the coin amount gets the colour span; the rest of the text stays plain.
                dialog.setContent(new SpannableBuilder.Builder()
                        .append("支付 ")
                        .append(accountRequired + "金币", new Object[]{new TextColorSpan(Color.parseColor("#e9558a"))})
                        .append("\n与" + message.getNick() + "无限制畅聊")
                        .append("\n双方可直接查看留言消息").build());

                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendReadRequest();
                        dialog.dismiss();
                    }
                });

                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            } else if ("-1".equalsIgnoreCase(dataBean.getValue())) {// 余额不足
                final MessageUser message = messages.get(selectedPosition);

                new ChargeDialog(new ChargeDialog.Callback() {

                    @Override
                    public void onRecharge() {
                        Intent intent = new Intent();
                        intent.setClass(home, RechargeWithChat.class);
                        Bundle extra = new Bundle();
                        extra.putBoolean("openChat", true);
                        extra.putString("username", message.getNick());
                        intent.putExtra("extra", extra);
                        // Android returns this activity's result to Home under request code 113.
                        home.startActivityForResult(intent, 113);
                    }

                    @Override
                    public void onUpgrade() {
                        home.openPage("upgradeVipView", null);
                    }
                }).show(home, message.getNick());
            }
        }
    }

    /**
     * Passes Home to the task, unlike the banner request. Its reply goes to handleBalanceResponse.
     */
    private void checkBalance() {
        HttpRequest req = new HttpRequest();
        req.setUrl(ApiUrls.checkBalanceUrl);
        req.setBizType(BizType.APPCHECKBALANCE);
        req.addParameter("type", "1");

        new RequestTask(home, handler, req).execute();
    }

    /**
     * The task gets a null context, so this request runs in the background alongside every list
     * request.
     */
    private void getBannerInfo() {
        HttpRequest req = new HttpRequest();
        req.setUrl(ApiUrls.bannerUrl);
        req.setBizType(BizType.APPGETBANNER);
        req.addParameter("type", "message");
        new RequestTask(null, handler, req).execute();
    }

    // 查看留言请求
    public void sendReadRequest() {
        // Returns when the stored position is no longer inside the list, for example after a
        // refresh made the list shorter.
        if (selectedPosition >= 0) {
            if (selectedPosition >= messages.size()) {
                return;
            }
            MessageUser message = messages.get(selectedPosition);

            // The uid is the other party in the conversation. It stays -1 if the logged-in user is
            // neither sender nor receiver, and the request is still sent with that value.
            long uid = -1L;
            long localUid = ConfigStore.getLong("LOGIN_UID");

            if (localUid == message.getSender()) {
                uid = message.getReceiver();
            } else if (localUid == message.getReceiver()) {
                uid = message.getSender();
            }

            HttpRequest req = new HttpRequest();
            req.setUrl(ApiUrls.readMessageUrl);
            req.setBizType(BizType.APPREADMSG);

            req.addParameter("id", "" + message.getId());
            req.addParameter("type", "1");
            req.addParameter("uid", "" + uid);
            req.addParameter("from", "0");

            new RequestTask(home, handler, req).execute();
        }
    }

    public void onItemClick(View v) {
        int index = (int) v.getTag();
        // Row taps are ignored while Home reports scrolling.
        if (home.isScrolling)
            return;

        // In edit mode a tap toggles the row's selection and updates the row's fgRL overlay
        // directly, without redrawing the whole adapter.
        if (editMode) {
            if (adapter.selectedPositions.contains(index)) {
                adapter.selectedPositions.remove(index);
                editTipView.setText("选择了" + adapter.selectedPositions.size() + "项");
                RelativeLayout selectionLayout = (RelativeLayout) ((RelativeLayout) v).findViewById(R.id.fgRL);
                selectionLayout.setVisibility(GONE);
            } else {
                adapter.selectedPositions.add(index);
                editTipView.setText("选择了" + adapter.selectedPositions.size() + "项");
                RelativeLayout selectionLayout = (RelativeLayout) ((RelativeLayout) v).findViewById(R.id.fgRL);
                selectionLayout.setVisibility(VISIBLE);
            }
            return;
        }

        // Any free value other than "1" (ignoring case) counts as locked. The tap then goes
        // through the paid flow, passing the row's checkBtn, whose tag gives the position.
        boolean locked = !"1".equalsIgnoreCase(messages.get(index).getFree());
        if (locked) {
            onChargeClick(v.findViewById(R.id.checkBtn));
            return;
        }

        MessageUser message = messages.get(index);

        // 标记为已读
        if (message.getUnread() != 0) {
            // 已读，更新未读数量
            try {
                int unreadCount = Integer.valueOf(ConfigStore.getString("LEAVEMESSAGE_UNREAD_COUNT"));
                int totalUnreadCount = unreadCount - message.getUnread();
                if (totalUnreadCount >= 0) {
                    home.setUnreadCount("" + totalUnreadCount);
                }
            } catch (NumberFormatException e) {
                // do nothing...
            }

            // The row's unread is cleared in memory and in the cache, so the badge does not return
            // on the next cached load.
            message.setUnread(0);
            adapter.notifyDataSetChanged();

            MessageCache.getInstance().updateMessage(message, 1);
        }

        long opponentId;
        long localUid = ConfigStore.getLong("LOGIN_UID");

        // If the logged-in user is neither sender nor receiver, no chat is opened.
        if (localUid == message.getSender()) {
            opponentId = message.getReceiver();
        } else if (localUid == message.getReceiver()) {
            opponentId = message.getSender();
        } else {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(home, LeaveMessage.class);
        intent.putExtra("myid", ConfigStore.getLong("LOGIN_UID"));
        intent.putExtra("opponentid", opponentId);
        intent.putExtra("nick", message.getNick());
        intent.putExtra("sex", message.getSex());
        intent.putExtra("url", message.getUrl());
        intent.putExtra("from", "LeaveMessageList");
        home.startActivity(intent);
        home.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onNetResponse(BizType bizType, Bundle bundle) {
        HttpResponse netResponseBean = (HttpResponse) bundle.getSerializable("netResponseBean");

        // BizType values not listed here are ignored.
        if (bizType == BizType.APPGETMESSAGE) {
            handleMessagesResponse(netResponseBean.getResponseString());
        } else if (bizType == BizType.APPDELMESGALL) {
            handleDeleteResponse(netResponseBean.getResponseString());
        } else if (bizType == BizType.APPREADMSG) {
            handleReadResponse(netResponseBean.getResponseString());
        } else if (bizType == BizType.APPCHECKBALANCE) {
            handleBalanceResponse(netResponseBean.getResponseString());
        } else if (bizType == BizType.APPGETBANNER) {
            handleBannerResponse(netResponseBean.getResponseString());
        }
    }

    @Override
    public void onNetFailure(NetError netError, BizType bizType, Bundle bundle) {
        // Stops the pull spinner for a failed list request, then lets the base class handle the
        // failure.
        if (bizType == BizType.APPGETMESSAGE) {
            refreshView.onHeaderRefreshComplete();
        }

        super.onNetFailure(netError, bizType, bundle);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        requestMessages(true);
    }

    /**
     * Only list errors are handled, by showing the empty image when the list is hidden; the base
     * class is not called here.
     */
    @Override
    public void onNetError(BizType bizType, Bundle bundle) {
        if (bizType == BizType.APPGETMESSAGE) {
            showEmptyView();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The footer is hidden in initView, so a footer refresh is ended at once.
        refreshView.onFooterRefreshComplete();
    }

    /**
     * Home is passed to the task only when showProgress is true; the background reload in
     * refreshMessages passes false. Each list request also asks for the banner again.
     */
    public void requestMessages(boolean showProgress) {
        HttpRequest req = new HttpRequest();
        req.setUrl(ApiUrls.messageListUrl);
        req.setBizType(BizType.APPGETMESSAGE);
        req.addParameter("type", "0");
        (showProgress ? new RequestTask(home, handler, req) : new RequestTask(null, handler, req)).execute();

        getBannerInfo();
    }

    /**
     * 长按进入删除模式
     */
    public void onItemLongClick(View v) {
        // 横屏模式时不处理
        if (home.layoutMode == Home.LayoutMode.horizontal)
            return;
        // A long press enters edit mode with only this row selected. While already in edit mode,
        // it does nothing.
        int index = (int) v.getTag();

        if (!editMode) {
            editMode = true;

            leaveWordLayout.setVisibility(GONE);
            editLayout.setVisibility(VISIBLE);
            adapter.selectedPositions.clear();
            adapter.selectedPositions.add(index);
            editTipView.setText("选择了" + adapter.selectedPositions.size() + "项");
            RelativeLayout selectionLayout = (RelativeLayout) ((RelativeLayout) v).findViewById(R.id.fgRL);
            selectionLayout.setVisibility(VISIBLE);
        }
    }

    public void onAvatarClick(View v) {
        // The uid is passed to the profile page as a string.
        int index = (int) v.getTag();
        // 禁止点击系统头像
        long uid = messages.get(index).getUid();
        if (uid == 1)
            return;

        Bundle bundle = new Bundle();
        bundle.putString("uid", "" + uid);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(home, UserInfo.class);
        home.startActivity(intent);
        home.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void onChargeClick(View v) {
        if (v == null) {
            Log.d("LeaveMessageListView", "dealChargeBtnClick: null ");
        }

        // In edit mode, the tap is passed to the row view two parents up, so it toggles the row's
        // selection instead of charging.
        if (editMode) {
            this.onItemClick((View) v.getParent().getParent());
            return;
        }

        // Starts the paid-read chain: checkBalance, then handleBalanceResponse, then
        // sendReadRequest, then handleReadResponse, all using this position.
        selectedPosition = (int) v.getTag();
        checkBalance();
    }

    // 设置消息banner
    public void setMessageBanner(boolean hidden) {
        // When hidden is true, any existing banner is taken off the list and dropped, so a later
        // call builds a new one. When only the text is empty, an existing banner stays as it is.
        if (hidden || TextUtils.isEmpty(bannerText)) {
            if (bannerView != null && hidden) {
                bannerView.setVisibility(GONE);
                listView.removeHeaderView(bannerView);
                bannerView = null;
            }
            return;
        }

        // Built lazily, once. The padding and text size are converted from dp, and the text size
        // is set in pixels because DensityUtils.dp returns pixels.
        if (bannerView == null) {
            bannerView = new TextView(this.getContext());
            bannerView.setGravity(Gravity.CENTER);

            int padding = DensityUtils.dp(16.0F);
            int paddingVertical = DensityUtils.dp(10.0F);
            bannerView.setPadding(padding, paddingVertical, padding, paddingVertical);

            bannerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp(14.0F));
            bannerView.setTextColor(Color.WHITE);
            bannerView.setBackgroundColor(Global.context.getColor(R.color.cherrypink));

            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerView.setLayoutParams(param);

            bannerView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!ClickGuard.check(home.lastClickTime, home.clickInterval, home.clickCount, home.clickLock))
                        return;
                    home.openPage("upgradeVipView", null);
                }
            });
        }
        bannerView.setText(bannerText);

        // 移除旧的
        listView.removeHeaderView(bannerView);

        if (!ConfigStore.getBoolean("VIP_GUIDE_NEED_HIDDEN"))
            listView.addHeaderView(bannerView);
    }

    public boolean needRefresh = false;

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }
}
