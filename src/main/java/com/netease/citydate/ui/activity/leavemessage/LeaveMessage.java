/*
 * Runs one conversation screen between the logged-in user (myId) and one other user (opponentId),
 * kept in the shared messages list that MessageAdapter shows and that is saved to
 * MessageHistoryTable. onCreate fills the list from the local table, and onFirstFocus starts the
 * server chain: requestWindow, then handleWindowResponse, then requestLatestHistory, then
 * handleHistoryResponse, which merges server rows, drops duplicates by id and inserts a pay-tip
 * row after the user's last sent message while the conversation is unpaid. Sending adds a pending
 * row with a negative local id, and the reply swaps in the server id. Paying runs checkBalance, a
 * confirm dialog, requestReadMessage and handleReadResponse, which reloads the whole history.
 * Every network reply comes back through onSuccess, onError or onResult keyed by BizType, and
 * every handler that edits messages ends with refreshList so the adapter sees the change.
 */
package com.netease.citydate.ui.activity.leavemessage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.citydate.R;
import com.netease.citydate.emoji.EmojiCatalog;
import com.netease.citydate.emoji.LoveEmojiCatalog;
import com.netease.citydate.database.MessageHistoryTable;
import com.netease.citydate.database.TableMessageNotify;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.login.bean.ChatMessage;
import com.netease.citydate.login.bean.ContentResult;
import com.netease.citydate.login.bean.DonateRecord;
import com.netease.citydate.login.bean.MessageListResult;
import com.netease.citydate.login.bean.SentGiftInfo;
import com.netease.citydate.message.NotificationHelper;
import com.netease.citydate.http.NetworkTypeUtil;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.NetworkState;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.Splash;
import com.netease.citydate.ui.activity.SwipeBackActivity;
import com.netease.citydate.ui.activity.chargenew.RechargeWithChat;
import com.netease.citydate.ui.activity.information.UserInfo;
import com.netease.citydate.ui.activity.uploadphoto.UploadHeadPhoto;
import com.netease.citydate.ui.activity.web.FunctionalWebPage;
import com.netease.citydate.ui.adapter.EmojiAdapter;
import com.netease.citydate.ui.adapter.ExtendEmojiAdapter;
import com.netease.citydate.ui.adapter.MessageAdapter;
import com.netease.citydate.ui.adapter.ViewPagerAdapter;
import com.netease.citydate.ui.view.PullToRefreshListView;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;
import com.netease.citydate.ui.view.dialog.UnlockChatDialog;
import android.text.style.ForegroundColorSpan;
import com.netease.citydate.util.GsonUtil;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.SpannableUtil;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.util.TextFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Hooks such as onSwipe, onFirstFocus, onRightButtonClick, onSuccess, onResult and onError are
 * declared by SwipeBackActivity and overridden here; this class supplies only the
 * conversation-specific behaviour.
 */
public class LeaveMessage extends SwipeBackActivity {

    /**
     * Read from the "myid" extra and checked against the stored LOGIN_UID in onCreate; it is also
     * the sender id that marks a row as the user's own.
     */
    private long myId;
    /**
     * Read from the "opponentid" extra. The value 1 switches the screen to the feedback layout in
     * initViews, and the value 0 makes requestWindow close the screen.
     */
    private long opponentId;
    /**
     * Used as the screen title, as the title of the long-press menu and in the pay dialogs.
     */
    private String nick;
    private String sex;
    /**
     * Copied onto the pay-tip row and handed to MessageAdapter as the opponent's url, next to the
     * user's own LOGIN_URL.
     */
    private String url;
    /**
     * The "from" extra. "UserInfo" makes openUserInfo just finish, and "LeaveMessageList" changes
     * the exit animation and skips the automatic keyboard.
     */
    private String fromPage;
    /**
     * Set only by handleWindowResponse. Its isHaspaid flag decides whether a pay tip is inserted,
     * and handleReadResponse sets that flag to true after a payment.
     */
    private SentGiftInfo windowInfo;
    private InputMethodManager inputMethodManager;

    private LinearLayout systemBottomLayout;
    private TextView feedbackTv;
    private TextView helpTv;

    private RelativeLayout inputLayout;
    private EditText inputEt;
    private TextView inputLimitTv;
    private Button expressionBtn;
    private Button sendBtn;

    private LinearLayout expressionLayout;
    private ViewPager defaultEmojiPager;
    private ViewPager xiaoAiPager;
    private List<View> defaultEmojiViews;
    private List<View> xiaoAiViews;

    private Button defaultEmojiBtn;
    private Button xiaoAiBtn;

    private PullToRefreshListView listView;
    private MessageAdapter adapter;

    /**
     * Rows are indexed by adapter position, so showMessageMenu, deleteMessage, openUserInfo and
     * resendMessage all take positions into this list. loadLocalMessages replaces the whole list
     * object, and refreshList hands the current reference to the adapter each time.
     */
    private List<ChatMessage> messages = new LinkedList<>();
    /**
     * At most one pay-tip object is ever built. insertPayTip reuses it and only moves its time,
     * and loops look for it by isPayForTipsMessage rather than by reference.
     */
    private ChatMessage payMessage;
    /**
     * Built in onCreate from LOGIN_ACCOUNT_MSG_FREE, which defaults to 40, giving for example
     * "支付40金币查看留言". The same string is the menu label that showItemMenu compares against to start
     * a payment.
     */
    private String paidHintText;
    /**
     * Set when a delete request is sent and read back when its reply arrives, so only the most
     * recent delete is tracked.
     */
    private int deletingIndex;
    /**
     * Compared with the clicked menu label. showMessageMenu builds its item arrays from the same
     * literal texts, so both places must change together.
     */
    private final String copyLabel = "复制";
    private final String deleteLabel = "删除";
    /**
     * Becomes true once an older-page request returns nothing. After that, pull-to-refresh only
     * shows a toast and sends no request.
     */
    private boolean noMoreEarlier = false;
    /**
     * Written by the background thread in the input's touch listener and read by the handler on
     * the main thread.
     */
    private int scrollPosition = 0;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 1) {// 延时
                if (messages != null && messages.size() > 0) {
                    listView.setSelection(scrollPosition);
                }
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * Local ids for unsent messages count down from -1 (-1, -2, -3 …). Each id goes out as the
     * msgid parameter so that the send reply and the error path can find the pending row.
     */
    private int nextLocalId = -1;

    /**
     * Reply to requestWindow. Key "sendwindow" with value "0" goes on to fetch the latest history,
     * and value "-3" shows the server's message and closes the screen. Any other value leaves the
     * screen with only its local rows.
     */
    private void handleWindowResponse(Bundle bundle) {
        NetResponseBean responseBean = (NetResponseBean) bundle.getSerializable("netResponseBean");
        windowInfo = new Gson().fromJson(responseBean.getResponseString(), SentGiftInfo.class);
        // When handleErrorResult reports an error, redirectToLogin runs and the reply is not used
        // further.
        if (handleErrorResult(windowInfo)) {
            redirectToLogin();
            return;
        }
        if ("sendwindow".equalsIgnoreCase(windowInfo.getKey()) && "0".equalsIgnoreCase(windowInfo.getValue())) {
            requestLatestHistory();
        } else if ("sendwindow".equalsIgnoreCase(windowInfo.getKey()) && "-3".equalsIgnoreCase(windowInfo.getValue())) {
            Global.showToast(windowInfo.getResMsg());
            this.finish();
        }
    }

    /**
     * Builds or reuses the pay-tip row, which looks like a message from the opponent to the user,
     * and inserts it directly after the given index. Its time is one more than the anchor
     * message's, so an anchor at time 1000 gives the tip 1001 and later time comparisons place it
     * just after that message.
     */
    private void insertPayTip(ChatMessage lastSentMessage, int index) {
        if (payMessage == null) {
            payMessage = new ChatMessage();
            payMessage.setTime(lastSentMessage.getTime() + 1);
            payMessage.setReceiver(myId);
            payMessage.setSex(sex);
            payMessage.setUrl(url);
            payMessage.setContent(windowInfo.getContent());
            payMessage.setPaidByPerson(true);
            payMessage.setPayForTipsMessage(true);
            payMessage.setSender(opponentId);
            payMessage.setReceiver(myId);
        } else {
            payMessage.setTime(lastSentMessage.getTime() + 1);
        }
        // This is a list insert, so any rows after index move down by one position.
        messages.add(index + 1, payMessage);
    }

    /**
     * Shows a single-choice dialog for the row at position and acts on the clicked label by
     * case-insensitive text match. The pay label starts the balance check, copy puts the content
     * on the clipboard, and delete sends a delete request.
     */
    private void showItemMenu(final String[] items, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(nick);
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                String itemLabel = items[item];
                // paidHintText is compared first. A label that matches nothing does nothing, and
                // the dialog is closed after any pick.
                if (paidHintText.equalsIgnoreCase(itemLabel)) {
                    checkBalance();
                } else if (copyLabel.equalsIgnoreCase(itemLabel)) {
                    String content = messages.get(position).getContent();
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(content);
                } else if (deleteLabel.equalsIgnoreCase(itemLabel)) {
                    deleteMessage(position);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * init is 0 for the latest-history fetch and 1 for an older page, and time is the reference
     * timestamp. The value of init is read back from the echoed request in handleHistoryResponse
     * to choose how the reply is merged. Each page holds up to 20 rows.
     */
    private void requestHistory(long historyId, int init) {
        NetRequestBean netRequestBean = new NetRequestBean();
        netRequestBean.setUrl(ApiUrls.messageHistoryUrl);
        netRequestBean.setBizType(BizType.APPMSGHISTORY);
        netRequestBean.addParameter("id", opponentId + "");
        netRequestBean.addParameter("type", "0");
        netRequestBean.addParameter("perPage", "20");
        netRequestBean.addParameter("init", init + "");
        netRequestBean.addParameter("time", historyId + "");
        NetConnector netConnector = new NetConnector(null, apiCallbackHandler, netRequestBean);
        netConnector.execute();
    }

    /**
     * Reply to requestHistory, used only for key "recmesg" with value "0". For init 0 it merges
     * the new rows at the end, removes local copies with the same id and inserts a pay tip if
     * needed. For init 1 it puts the older rows in front.
     */
    private void handleHistoryResponse(Bundle bundle) {
        NetResponseBean responseBean = (NetResponseBean) bundle.getSerializable("netResponseBean");
        MessageListResult result = new Gson().fromJson(responseBean.getResponseString(), MessageListResult.class);
        if (handleErrorResult(result)) {
            redirectToLogin();
            return;
        }
        if ("recmesg".equalsIgnoreCase(result.getKey()) && "0".equalsIgnoreCase(result.getValue())) {
            NetRequestBean netRequestBean = (NetRequestBean) bundle.getSerializable("netRequestBean");
            // The page mode comes from the request's own "init" parameter, so the reply needs no
            // extra state to tell the two modes apart.
            int page = Integer.valueOf(netRequestBean.getParameters().get("init"));
            List<ChatMessage> newlist = result.getUsers();
            if (page == 0) { // 刷新
                // 移除与新拉下来的消息重复的本地消息
                if (newlist != null && newlist.size() != 0) {
                    LogUtil.debug("deal_APPMSGHISTORY", "----0---" + messages.size());
                    if (messages != null && messages.size() > 0) {
                        ChatMessage m = null;
                        // Walks the local rows from newest to oldest and stops at the first
                        // non-tip row older than the first server row. Example: local times 5, 8,
                        // 9 and a server list starting at 8 check the rows at 9 and 8, drop any
                        // whose id matches a server row, and stop at 5.
                        for (int i = messages.size() - 1; i >= 0; i--) {
                            m = messages.get(i);
                            if (!m.isPayForTipsMessage()) {// 导流消息条不参与判断
                                if (m.getTime() < newlist.get(0).getTime()) {
                                    break;
                                } else {// 此处连续的两条消息时间可能相近，也可能重叠，如果重叠就移除这条本地的消息
                                    // Scans the server rows in order and stops once a server row
                                    // is newer than the local one. This only finds every match
                                    // when newlist is in ascending time order.
                                    for (int j = 0; j < newlist.size(); j++) {
                                        ChatMessage t = newlist.get(j);
                                        // 重复消息以ID为准
                                        if (m.getId() == t.getId()) {
                                            messages.remove(i);
                                            LogUtil.debug("deal_APPMSGHISTORY", "----1---delete one");
                                            break;
                                        }
                                        if (m.getTime() < t.getTime()) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    LogUtil.debug("deal_APPMSGHISTORY", "----1---" + messages.size());
                    // 导流消息保持在列表最后
                    if (messages != null && messages.size() > 0 && messages.get(messages.size() - 1).isPayForTipsMessage()) {
                        messages.addAll(messages.size() - 1, newlist);
                    } else {
                        messages.addAll(newlist);
                    }

                    LogUtil.debug("deal_APPMSGHISTORY", "----2---" + messages.size());
                    // The new rows are saved with the same second argument, 1, as the older-page
                    // path below.
                    MessageHistoryTable.getInstance().insertList(newlist, 1);
                }
                // 查找最后一条自己发送出去的消息，用来显示付费提示
                int index = 0;
                ChatMessage lastMsgFromMale = null;
                for (int i = messages.size() - 1; i >= 0; i--) {
                    ChatMessage msg = messages.get(i);
                    if (myId == msg.getSender()) {
                        lastMsgFromMale = msg;
                        index = i;
                        break;
                    }
                }
                // The tip is inserted only when windowInfo says the conversation is unpaid. The
                // list then scrolls to the last row.
                if (lastMsgFromMale != null && !windowInfo.isHaspaid()) {
                    insertPayTip(lastMsgFromMale, index);
                }
                refreshList(messages.size() - 1);
            } else if (page == 1) { // 翻页
                // An empty older page hides the pull header and stops further paging without
                // touching the list or the table.
                if (newlist == null || newlist.size() == 0) {
                    listView.headerView.setVisibility(View.INVISIBLE);
                    noMoreEarlier = true;
                    return;
                }
                // Older rows go in front. Scrolling to newlist.size() - 1 selects the newest of
                // the loaded rows, the one just above the former top; with 20 loaded rows that is
                // position 19.
                messages.addAll(0, newlist);
                scrollToPosition(newlist.size() - 1);
                MessageHistoryTable.getInstance().insertList(newlist, 1);
            }
        }
    }

    /**
     * Reply to a send request. It finds the pending row by the echoed msgid. On value "0" it
     * copies the server fields onto the row, including its real id and time, and adds a pay tip if
     * none exists yet. Any other value shows a toast for the known codes and gives the row status
     * 4.
     */
    private void handleSendResponse(Bundle bundle) {
        NetResponseBean responseBean = (NetResponseBean) bundle.getSerializable("netResponseBean");
        DonateRecord result = new Gson().fromJson(responseBean.getResponseString(), DonateRecord.class);
        if (handleErrorResult(result)) {
            redirectToLogin();
            return;
        }
        if ("send".equalsIgnoreCase(result.getKey())) {
            NetRequestBean netRequestBean = (NetRequestBean) bundle.getSerializable("netRequestBean");
            // The local id travels as text and is parsed back here, so for example "-3" becomes -3
            // and is matched against getId().
            int id = Integer.valueOf(netRequestBean.getParameters().get("msgid"));
            ChatMessage updateMessage = null;
            int index = 0;
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getId() == id) {
                    updateMessage = messages.get(i);
                    index = i;
                    break;
                }
            }
            // A row that has left the list, for example through a delete, ends the handling here,
            // and nothing is saved.
            if (updateMessage == null) {
                return;
            }
            if ("0".equalsIgnoreCase(result.getValue())) {// 成功
                updateMessage.setKey(result.getKey());
                updateMessage.setValue(result.getValue());
                updateMessage.setId(result.getId());
                updateMessage.setAnotherid(result.getAnotherid());
                updateMessage.setStatus(result.getStatus());
                // From here on the row carries the server id and time, so later id-based dedupe
                // and deletes work on the server's values.
                updateMessage.setTime(Long.valueOf(result.getMesgtime()));
                if (payMessage == null) {
                    if(!windowInfo.isHaspaid()){
                        insertPayTip(updateMessage, index);
                    }
                }
                refreshList(-1);

                // The pending row is saved only after the server has answered, with the second
                // argument 2, which is also used on both failure paths.
                MessageHistoryTable.getInstance().saveMessage(updateMessage, 2);

                if (Global.home != null) {
                    Global.home.refreshMessageList();
                }
                // This return keeps a successful send from reaching the failure marking below.
                return;
            } else if ("-1".equalsIgnoreCase(result.getValue())) {
            } else if ("-2".equalsIgnoreCase(result.getValue())) {
                Global.showToast("对方在你的黑名单上");
            } else if ("-3".equalsIgnoreCase(result.getValue())) {
                Global.showToast("你在对方的黑名单上");
            } else if ("-4".equalsIgnoreCase(result.getValue())) {
                Global.showToast("今日留言超过当天发送上限");
            } else if ("-5".equalsIgnoreCase(result.getValue())) {
            } else if ("-6".equalsIgnoreCase(result.getValue())) {
                Global.showToast("留言内容不符合要求");
            } else if ("-7".equalsIgnoreCase(result.getValue())) {
                Global.showToast("留言发送频率过快");
            }
            // Values "-1" and "-5" reach this point with no toast. Every non-"0" value gets status
            // 4, the same value handleSendError sets, so server rejections and transport errors
            // look the same to the adapter.
            updateMessage.setStatus(4);
            refreshList(-1);
            MessageHistoryTable.getInstance().saveMessage(updateMessage, 2);
        }
    }

    /**
     * Transport failure for a send. It finds the pending row by the echoed msgid and, if the row
     * is still listed, gives it status 4, redraws the list and saves it. It does not check the
     * reply key.
     */
    private void handleSendError(Bundle bundle) {
        NetRequestBean netRequestBean = (NetRequestBean) bundle.getSerializable("netRequestBean");
        int id = Integer.valueOf(netRequestBean.getParameters().get("msgid"));
        ChatMessage updateMessage = null;
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getId() == id) {
                updateMessage = messages.get(i);
                break;
            }
        }
        if (updateMessage == null) {
            return;
        }
        updateMessage.setStatus(4);
        refreshList(-1);
        MessageHistoryTable.getInstance().saveMessage(updateMessage, 2);
    }

    /**
     * sendtype is "1" when the user sent the row and "0" otherwise. handleDeleteResponse removes
     * by the stored index, so it relies on the list keeping the same order between this request
     * and the reply.
     */
    private void deleteMessage(int position) {
        deletingIndex = position;
        ChatMessage message = messages.get(position);
        NetRequestBean netRequestBean = new NetRequestBean();
        netRequestBean.setUrl(ApiUrls.deleteMessageUrl);
        netRequestBean.setBizType(BizType.APPDELMESG);
        netRequestBean.addParameter("msgid", message.getId() + "");
        netRequestBean.addParameter("sendtype", myId == message.getSender() ? "1" : "0");
        NetConnector netConnector = new NetConnector(this, apiCallbackHandler, netRequestBean);
        netConnector.execute();
    }

    /**
     * Reply to requestReadMessage, the payment. Login failure is checked through LoginManager here
     * instead of handleErrorResult. Value "0" means the conversation is now readable, "-1" offers
     * a recharge, and any other value shows a payment-failed toast.
     */
    private void handleReadResponse(Bundle bundle) {
        NetResponseBean responseBean = (NetResponseBean) bundle.getSerializable("netResponseBean");
        ContentResult result = new Gson().fromJson(responseBean.getResponseString(), ContentResult.class);
        if (LoginManager.isLoginFailed(result)) {
            LoginManager.forceRelogin(this);
            return;
        }
        if ("readmesg".equalsIgnoreCase(result.getKey())) {
            if ("0".equalsIgnoreCase(result.getValue())) {
                // Only the last tip row, searching from the end, is removed.
                for (int i = messages.size() - 1; i >= 0; i--) {
                    if (messages.get(i).isPayForTipsMessage()) {
                        messages.remove(i);
                        break;
                    }
                }
                refreshList(-1);
                Global.showToast("支付成功，正在刷新留言");
                // The stored conversation is wiped and then fetched again from time 0. The rows
                // still in memory stay, and the init-0 merge drops those whose ids come back from
                // the server. Setting haspaid first keeps that merge from adding a new tip.
                MessageHistoryTable.getInstance().deleteConversation(myId, opponentId);
                windowInfo.setHaspaid(true);
                requestHistory(0, 0);
				// The home page is asked to refresh only when it exists and has not been
				// destroyed.
				if (Global.home != null &&  !Global.home.isDestroyed()) {
					Global.home.refreshHomepageIfStale();
				}
            } else if ("-1".equalsIgnoreCase(result.getValue())) {
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setCancelable(true);
                dialog.setMessage("金币余额不足，请充值!");
                dialog.setRightButton("充值", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The recharge offer opens Home on its recharge view and passes openChat
                        // and the opponent's nick in an "extra" bundle.
                        Intent intent = new Intent();
                        intent.setClass(LeaveMessage.this, Home.class);
                        intent.putExtra("target", "accountRechargeView");

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("openChat", true);
                        bundle.putString("username", nick);
                        intent.putExtra("extra", bundle);
                        startActivity(intent);
                    }
                });
                dialog.setLeftButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                if ("-2".equalsIgnoreCase(result.getValue())) {
                    Global.showToast("支付失败！");
                } else {
                    Global.showToast("很抱歉，支付失败！");
                }
            }
        }
    }

    // 发送文字消息
    private void sendMessage(String str) {
        if (StringUtil.isEmptyString(str)) {
            Global.showToast("发送内容不能为空！");
            return;
        }

        if (NetworkState.NoConnect == NetworkTypeUtil.getNetworkType()) {
            Global.showToastByResId(R.string.no_connection);
            return;
        }

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setId(nextLocalId);
        chatMessage.setSender(myId);
        chatMessage.setReceiver(opponentId);
        chatMessage.setStatus(3);
        chatMessage.setContent(str);
        chatMessage.setType(0);
        chatMessage.setTime(System.currentTimeMillis());
        // The user's own avatar url and sex come from stored login data, not from intent extras.
        chatMessage.setUrl(PreferenceData.getRawString("LOGIN_URL"));
        chatMessage.setSex(PreferenceData.getRawString("LOGIN_ACCOUNT_SEX_VALUE"));

        messages.add(chatMessage);
        refreshList(messages.size() - 1);

        NetRequestBean netRequestBean = new NetRequestBean();
        netRequestBean.setUrl(ApiUrls.sendMessageUrl);
        netRequestBean.setBizType(BizType.APPSENDMSG);
        netRequestBean.addParameter("receiver", opponentId + "");
        netRequestBean.addParameter("sendtype", "chat");
        netRequestBean.addParameter("content", str);
        netRequestBean.addParameter("extra", "0");
        // The reply handlers look up the pending row by this parameter, so it must match the id
        // set on the row above.
        netRequestBean.addParameter("msgid", "" + nextLocalId);

        NetConnector netConnector = new NetConnector(null, apiCallbackHandler, netRequestBean);
        netConnector.execute();
        nextLocalId--;

        // 文字经过过滤，则不清空输入框的内容
        if (!TextFilter.needsFilter(str)) {
            inputEt.setText("");
        }
    }

    /**
     * Creates the adapter on first use and otherwise gives it the current list and notifies it. A
     * position outside 0..size-1, such as the -1 many callers pass, redraws the list without
     * scrolling.
     */
    private void refreshList(int scrollPosition) {
        if (adapter == null) {
            adapter = new MessageAdapter(this, messages, myId, opponentId, PreferenceData.getRawString("LOGIN_URL"), url);
            adapter.setLeaveMessage(this);
            listView.setAdapter(adapter);
        } else {
            adapter.setMessages(messages);
            adapter.notifyDataSetChanged();
        }
        if (scrollPosition >= 0 && scrollPosition < messages.size()) {
            listView.setSelection(scrollPosition);
        }
    }

    /**
     * Reply to a delete request for key "delmesg". Value "0" removes the row at deletingIndex,
     * value "1" shows the failure toast, and any other value returns with no toast.
     */
    private void handleDeleteResponse(Bundle bundle) {
        NetResponseBean responseBean = (NetResponseBean) bundle.getSerializable("netResponseBean");
        ApiResult result = new Gson().fromJson(responseBean.getResponseString(), ApiResult.class);
        if (handleErrorResult(result)) {
            redirectToLogin();
            return;
        }
        if ("delmesg".equalsIgnoreCase(result.getKey())) {
            String msg = "删除失败";
            if ("0".equalsIgnoreCase(result.getValue())) {
                // The message is removed from the table before it leaves the list. It is removed
                // from the list only when the value is 0.
                MessageHistoryTable.getInstance().insertOrUpdate(messages.get(deletingIndex));
                messages.remove(deletingIndex);
                refreshList(-1);
                msg = "删除成功";

                if (Global.home != null) {
                    Global.home.refreshMessageList();
                }
            } else if ("1".equalsIgnoreCase(result.getValue())) {
            } else {
                return;
            }
            Global.showToast(msg);
        }
    }

    /**
     * Updates the adapter the same way refreshList does, then moves to the position one second
     * later. The new thread only posts the delayed selection, which itself runs on the list view's
     * UI thread. An out-of-range position skips the scroll.
     */
    private void scrollToPosition(final int scrollPosition) {
        if (adapter == null) {
            adapter = new MessageAdapter(this, messages, myId, opponentId, PreferenceData.getRawString("LOGIN_URL"), url);
            adapter.setLeaveMessage(this);
            listView.setAdapter(adapter);
        } else {
            adapter.setMessages(messages);
            adapter.notifyDataSetChanged();
        }
        if (scrollPosition >= 0 && scrollPosition < messages.size()) {
            new Thread(new Runnable() {
                public void run() {
                    listView.postDelayed(new Runnable() {
                        public void run() {
                            listView.setSelection(scrollPosition);
                        }
                    }, 1000);
                }
            }).start();
        }
    }

    private void handleReadMessageResponse(Bundle bundle) {
    }

    /**
     * Reply to checkBalance. A null parse shows a request-failed toast. Value "0" opens a dialog
     * that states the price and sends requestReadMessage on confirm. Value "-1" opens
     * UnlockChatDialog with a VIP route and a recharge route.
     */
    private void handleBalanceResponse(Bundle bundle) {
        NetResponseBean responseBean = (NetResponseBean) bundle.getSerializable("netResponseBean");
        ApiResult result = GsonUtil.fromJson(responseBean.getResponseString(), ApiResult.class);
        if (result == null) {
            Global.showToast("请求失败");
            return;
        }
        if ("0".equalsIgnoreCase(result.getValue())) {
            // With the default of 40 the dialog reads "支付 40金币", with the amount coloured, then
            // the opponent's nick and a line saying both sides can read the messages.
            int msgFree = PreferenceData.getIntegerOrDefault("LOGIN_ACCOUNT_MSG_FREE", 40);
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setCancelable(true);
            dialog.setMessageGravity(Gravity.CENTER);
            dialog.setMessage(new SpannableUtil.SpannableBuilder().append("支付 ")
                    .appendWithDefaultSpan(msgFree + "金币", new Object[]{new ForegroundColorSpan(Color.parseColor("#e9558a"))})
                    .append("\n与" + nick + "无限制畅聊")
                    .append("\n双方可直接查看留言消息")
                    .getBuilder());
            dialog.setRightButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestReadMessage();
                    dialog.dismiss();
                }
            });
            dialog.setLeftButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
        if ("-1".equalsIgnoreCase(result.getValue())) { // 引导开通
            new UnlockChatDialog(new UnlockChatDialog.UnlockChatListener() {
                @Override
                public void onOpenVip() {
                    Intent intent = new Intent();
                    intent.setClass(LeaveMessage.this, Home.class);
                    intent.putExtra("target", "upgradeVipView");
                    startActivity(intent);
                }

                @Override
                public void onOpenChat() {
                    Intent intent = new Intent();
                    intent.setClass(LeaveMessage.this, RechargeWithChat.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("openChat", true);
                    bundle.putString("username", nick);
                    intent.putExtra("extra", bundle);
                    // Request code 113 brings the result back to onActivityResult, where RESULT_OK
                    // sends the read request.
                    startActivityForResult(intent, 113);
                }
            }).show(this, nick);
        }
    }

    /**
     * Binds the title, the emoji pagers, the input box, the list and the buttons. opponentId 1
     * gets a title with a feedback button and the system bottom bar in place of the input row, and
     * in that case initDefaultEmoji and initXiaoAiEmoji never run, so both pager fields stay null.
     */
    private void initViews() {
        if (opponentId == 1) { // 官方反馈
            setTitleWithRightButton(nick, getResources().getString(R.string.feedback));
        } else {
            showTitle(nick);
        }
        findViewById(R.id.titlebar).setBackgroundResource(R.drawable.titlebar_bg_top);
        inputLimitTv = (TextView) findViewById(R.id.inputLimitTv);
        expressionLayout = (LinearLayout) findViewById(R.id.expressionLl);
        defaultEmojiBtn = (Button) findViewById(R.id.defaultEmojiBtn);
        // The two tab buttons show one pager and hide the other, switching their active and plain
        // backgrounds.
        defaultEmojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultEmojiPager.setVisibility(View.VISIBLE);
                xiaoAiPager.setVisibility(View.GONE);
                defaultEmojiBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.emoji_active_btn));
                xiaoAiBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.xiaoai_btn));
            }
        });
        xiaoAiBtn = (Button) findViewById(R.id.xiaoAiBtn);
        xiaoAiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultEmojiPager.setVisibility(View.GONE);
                xiaoAiPager.setVisibility(View.VISIBLE);
                defaultEmojiBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.emoji_btn));
                xiaoAiBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.xiaoai_active_btn));
            }
        });

        inputEt = (EditText) findViewById(R.id.inputEt);
        // Pressing down closes the emoji panel and resets the toggle button to its emoji state.
        // Lifting starts a thread that waits 200 ms and then asks the handler to select the last
        // row. Returning false leaves normal EditText touch handling in place.
        inputEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    expressionLayout.setVisibility(View.GONE);
                    expressionBtn.setTag("expression");
                    expressionBtn.setBackgroundResource(R.drawable.expression_xml);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(200);
                                scrollPosition = messages.size() - 1;
                                handler.sendEmptyMessage(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                return false;
            }
        });
        // selfChange keeps the watcher from reacting to its own setText calls, each of which would
        // fire afterTextChanged again.
        inputEt.addTextChangedListener(new TextWatcher() {

            private boolean selfChange;

            public void afterTextChanged(Editable s) {
                if (selfChange) {
                    return;
                }
                String input = s.toString();
                if (TextFilter.needsFilter(input)) { // 过滤输入内容
                    // The cursor is moved back by the number of removed characters. Example: a
                    // cursor at 10 in a 12-character text that filters to 9 characters ends at 10
                    // - 3 = 7.
                    int selection = inputEt.getSelectionStart();
                    int oldLength = input.length();
                    input = TextFilter.filter(input);
                    int newLength = input.length();
                    selfChange = true;
                    inputEt.setText(input);
                    if (selection < 0) {
                        inputEt.setSelection(0);
                    } else {
                        inputEt.setSelection(selection - (oldLength - newLength));
                    }
                    selfChange = false;
                }

                // Spans are rebuilt only when the last "]" comes after the last "[", meaning the
                // text ends in a closed tag rather than an open one.
                if (input.contains("[") && input.contains("]")) {
                    if (input.lastIndexOf("[") < input.lastIndexOf("]")) {
                        selfChange = true;
                        insertEmojiSpans();
                        selfChange = false;
                    }
                }

                // The counter stays hidden while more than 5 characters remain. For example, 197
                // characters show "3", and any length over 200 shows "0".
                int left = 200 - input.length();
                if (left > 5) {
                    inputLimitTv.setText("");
                    inputLimitTv.setVisibility(View.GONE);
                } else {
                    if (left < 0) {
                        left = 0;
                    }
                    inputLimitTv.setText(left + "");
                    inputLimitTv.setVisibility(View.VISIBLE);
                }

                // 限制输入框输入长度为200
                if (input.length() > 200) {
                    String temp = input.substring(0, 200);
                    if (temp.lastIndexOf("[") > temp.lastIndexOf("]")) {
                        temp = temp.substring(0, temp.lastIndexOf("["));
                    }
                    selfChange = true;
                    inputEt.setText(temp);
                    selfChange = false;
                    inputEt.setSelection(temp.length());
                }

                // The send button's enabled state and background follow whether the box holds any
                // text after the steps above.
                if (inputEt.length() > 0) {
                    sendBtn.setEnabled(true);
                    sendBtn.setBackgroundResource(R.drawable.enter);
                } else {
                    sendBtn.setEnabled(false);
                    sendBtn.setBackgroundResource(R.drawable.enter_not);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        View footView = LayoutInflater.from(this).inflate(R.layout.leave_message_listview_footer, null);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.addFooterView(footView);
        listView.setShowLastUpdatedText(true);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        listView.setLastUpdatedDateFormat(sdf);
        // Pull-to-refresh loads older messages. When noMoreEarlier is set it only shows a toast
        // and ends the refresh at once.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (noMoreEarlier) {
                    Global.showToast("已经没有更早的消息");
                    listView.onRefreshComplete();
                    return;
                }
                loadMoreHistory();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a touch scroll hides the keyboard and the emoji panel.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    inputMethodManager.hideSoftInputFromWindow(inputEt.getWindowToken(), 0);
                    if (expressionLayout != null) {
                        expressionLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        inputLayout = (RelativeLayout) findViewById(R.id.inputRl);
        systemBottomLayout = (LinearLayout) findViewById(R.id.systemBottonLl);

        expressionBtn = (Button) findViewById(R.id.expressionBtn);
        expressionBtn.setTag("expression");
        // The button's tag holds its current mode. "expression" hides the keyboard and shows the
        // panel, then switches the tag to "keyboard". "keyboard" hides the panel, toggles the
        // keyboard and switches back. Both branches then select the last row.
        expressionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = v.getTag().toString();
                if ("expression".equalsIgnoreCase(tag)) {
                    expressionBtn.setTag("keyboard");
                    expressionBtn.setBackgroundResource(R.drawable.keyboard_xml);
                    inputMethodManager.hideSoftInputFromWindow(inputEt.getWindowToken(), 0); // 强制隐藏键盘
                    // These pauses run inside the click handler, on the thread that delivers the
                    // click.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    expressionLayout.setVisibility(View.VISIBLE);
                } else if ("keyboard".equalsIgnoreCase(tag)) {
                    expressionBtn.setTag("expression");
                    expressionBtn.setBackgroundResource(R.drawable.expression_xml);
                    expressionLayout.setVisibility(View.GONE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (messages != null && messages.size() > 0) {
                    scrollPosition = messages.size() - 1;
                    listView.setSelection(scrollPosition);
                }
            }
        });

        sendBtn = (Button) findViewById(R.id.sendBtn);
        sendBtn.setEnabled(false);
        sendBtn.setBackgroundResource(R.drawable.enter_not);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputEt.getText().toString();
                sendMessage(content);
            }
        });
        // Only swaps the pressed and released backgrounds. Returning false lets the click listener
        // above still fire.
        sendBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sendBtn.setBackgroundResource(R.drawable.enter_on);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    sendBtn.setBackgroundResource(R.drawable.enter);
                }
                return false;
            }

        });


        if (opponentId == 1) {
            inputLayout.setVisibility(View.GONE);
            systemBottomLayout.setVisibility(View.VISIBLE);
            initFeedbackViews();
        } else {
            inputLayout.setVisibility(View.VISIBLE);
            systemBottomLayout.setVisibility(View.GONE);
            initDefaultEmoji();
            initXiaoAiEmoji();
        }
    }

    /**
     * Feedback opens Home on its opinion-feedback view, and help opens a fixed help page in
     * FunctionalWebPage with a slide-in animation.
     */
    private void initFeedbackViews() {
        feedbackTv = (TextView) findViewById(R.id.feedbackTv);
        feedbackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LeaveMessage.this, Home.class);
                intent.putExtra("target", "opinionFeedbackView");
                startActivity(intent);
            }
        });
        helpTv = (TextView) findViewById(R.id.helpTv);
        helpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LeaveMessage.this, FunctionalWebPage.class);
                intent.putExtra("url", "http://help.example/special/androidhelpcenter.html");
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    /**
     * Builds five pages from the same grid layout, each with its own catalog list. Each page
     * lights only its own dot, so page n sets pointnIv to white, which marks the current page in
     * the indicator row.
     */
    private void initDefaultEmoji() {
        defaultEmojiPager = (ViewPager) findViewById(R.id.defaultEmojiViewPager);
        defaultEmojiViews = new ArrayList<View>();
        LayoutInflater mInflater = LayoutInflater.from(this);
        // page1
        View view1 = mInflater.inflate(R.layout.emoji_gridview, null);
        GridView faceGv = (GridView) view1.findViewById(R.id.emojiGridView);
        faceGv.setAdapter(new EmojiAdapter(LeaveMessage.this, EmojiCatalog.getFaceEmojis()));
        ImageView point1Iv = (ImageView) view1.findViewById(R.id.point1Iv);
        point1Iv.setBackgroundResource(R.drawable.point_white);

        // page2
        View view2 = mInflater.inflate(R.layout.emoji_gridview, null);
        GridView emojiGv = (GridView) view2.findViewById(R.id.emojiGridView);
        emojiGv.setAdapter(new EmojiAdapter(LeaveMessage.this, EmojiCatalog.getEmotionEmojis()));
        ImageView point2Iv = (ImageView) view2.findViewById(R.id.point2Iv);
        point2Iv.setBackgroundResource(R.drawable.point_white);

        // page3
        View view3 = mInflater.inflate(R.layout.emoji_gridview, null);
        GridView natureGv = (GridView) view3.findViewById(R.id.emojiGridView);
        natureGv.setAdapter(new EmojiAdapter(LeaveMessage.this, EmojiCatalog.getNatureEmojis()));
        ImageView point3Iv = (ImageView) view3.findViewById(R.id.point3Iv);
        point3Iv.setBackgroundResource(R.drawable.point_white);

        // page4
        View view4 = mInflater.inflate(R.layout.emoji_gridview, null);
        GridView objectGv = (GridView) view4.findViewById(R.id.emojiGridView);
        objectGv.setAdapter(new EmojiAdapter(LeaveMessage.this, EmojiCatalog.getObjectEmojis()));
        ImageView point4Iv = (ImageView) view4.findViewById(R.id.point4Iv);
        point4Iv.setBackgroundResource(R.drawable.point_white);

        // page5
        View view5 = mInflater.inflate(R.layout.emoji_gridview, null);
        GridView emojiText = (GridView) view5.findViewById(R.id.emojiGridView);
        emojiText.setAdapter(new EmojiAdapter(LeaveMessage.this, EmojiCatalog.getItemEmojis()));
        ImageView point5Iv = (ImageView) view5.findViewById(R.id.point5Iv);
        point5Iv.setBackgroundResource(R.drawable.point_white);

        defaultEmojiViews.add(view1);
        defaultEmojiViews.add(view2);
        defaultEmojiViews.add(view3);
        defaultEmojiViews.add(view4);
        defaultEmojiViews.add(view5);
        defaultEmojiPager.setAdapter(new ViewPagerAdapter(defaultEmojiViews));
    }

    /**
     * Builds the two pages of the xiaoAi pager the same way, with ExtendEmojiAdapter and two dots.
     */
    private void initXiaoAiEmoji() {
        xiaoAiPager = (ViewPager) findViewById(R.id.XiaoAiViewPager);
        xiaoAiViews = new ArrayList<View>();
        LayoutInflater mInflater = LayoutInflater.from(this);
        // page1
        View view1 = mInflater.inflate(R.layout.extend_emoji_gridview, null);
        GridView faceGv = (GridView) view1.findViewById(R.id.xiaoAiGridView);
        faceGv.setAdapter(new ExtendEmojiAdapter(this, LoveEmojiCatalog.getMoodLoveEmojis()));
        ImageView point1Iv = (ImageView) view1.findViewById(R.id.point1Iv);
        point1Iv.setBackgroundResource(R.drawable.point_white);

        // page2
        View view2 = mInflater.inflate(R.layout.extend_emoji_gridview, null);
        GridView emojiGv = (GridView) view2.findViewById(R.id.xiaoAiGridView);
        emojiGv.setAdapter(new ExtendEmojiAdapter(this, LoveEmojiCatalog.getActivityLoveEmojis()));
        ImageView point2Iv = (ImageView) view2.findViewById(R.id.point2Iv);
        point2Iv.setBackgroundResource(R.drawable.point_white);

        xiaoAiViews.add(view1);
        xiaoAiViews.add(view2);
        xiaoAiPager.setAdapter(new ViewPagerAdapter(xiaoAiViews));
    }

    /**
     * Rebuilds the whole input as a SpannableString and covers each "[...]" tag found in
     * EmojiCatalog's resource map with an image span. Unknown tags stay as plain text. Example: in
     * "[a][b" the tag "[a]" is looked up, while the second "[" finds no "]" after it and is
     * skipped.
     */
    private void insertEmojiSpans() {
        String expression = inputEt.getText().toString();
        SpannableString spannableString = new SpannableString(expression);
        String input = expression.toString();
        int startIndex = input.indexOf("[");
        if (startIndex != -1) {
            while (startIndex != -1) {
                int endIndex = input.indexOf("]", startIndex);
                // indexOf returns -1 when no "]" follows, so this test also rules out an unclosed
                // tag.
                if (endIndex > startIndex) {
                    String emoji = input.substring(startIndex, endIndex + 1);
                    Integer resId = EmojiCatalog.getEmojiResIds().get(emoji);
                    if (resId != null) {
                        Drawable d = getResources().getDrawable(resId);
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                        spannableString.setSpan(span, startIndex, endIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                startIndex = input.indexOf("[", startIndex + 1);
            }
            inputEt.setText(spannableString);
        }
        // The cursor always ends at the end of the text after the rebuild.
        inputEt.setSelection(expression.length());
    }

    /**
     * The first server call for the screen. An opponentId of 0 shows an error toast and closes the
     * screen before anything is sent.
     */
    private void requestWindow() {
        NetRequestBean netRequestBean = new NetRequestBean();
        netRequestBean.setUrl(ApiUrls.messageWindowUrl);
        netRequestBean.setBizType(BizType.APPMSGWINDOW);
        if (opponentId == 0) {
            Global.showToast("很抱歉，对方资料错误！");
            finish();
            return;
        }
        netRequestBean.addParameter("id", opponentId + "");
        NetConnector netConnector = new NetConnector(null, apiCallbackHandler, netRequestBean);
        netConnector.execute();
    }

    /**
     * Finds the time of the oldest non-tip row (0 if the list is empty) and asks the local table
     * for earlier rows. Only when the table has none does it ask the server for an older page. The
     * local path ends the pull-refresh here, and the server path ends it in onResult.
     */
    private void loadMoreHistory() {
        long maxTime = 0;
        if (messages != null && messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                ChatMessage msg = messages.get(i);
                if (msg.isPayForTipsMessage()) {
                    continue;
                }
                maxTime = msg.getTime();
                break;
            }
        }
        List<ChatMessage> newlist = MessageHistoryTable.getInstance().queryBefore(myId, opponentId, maxTime);
        if (newlist == null || newlist.size() == 0) {
            requestHistory(maxTime, 1);
        } else {
            listView.onRefreshComplete();
            messages.addAll(0, newlist);
            scrollToPosition(newlist.size() - 1);
        }
    }

    // 长按事件弹出menu
    public void showMessageMenu(int position, boolean restricted) {
        ChatMessage message = messages.get(position);
        String[] items = null;
        if (myId == message.getSender()) {// 自己发的消息
            if (!restricted) {
                items = new String[]{"复制", "删除"};
            } else {
                items = new String[]{"删除"};
            }
        } else {
            if (message.isPayForTipsMessage()) {// 付费提示
                items = new String[]{paidHintText, "复制"};
            } else if (!"1".equalsIgnoreCase(message.getFree())) {// 收费
                if (!restricted) {
                    items = new String[]{paidHintText, "复制", "删除"};
                } else {
                    items = new String[]{paidHintText, "删除"};
                }
            } else {// 免费
                if (message.getSender() == 1 || restricted) {
                    items = new String[]{"删除"};
                } else {
                    items = new String[]{"复制", "删除"};
                }
            }
        }
        showItemMenu(items, position);
    }

    // 更新消息状态
    public void updateStatus(long messageId, int status) {
        for (int i = 0; i < messages.size(); i++) {
            ChatMessage message = messages.get(i);
            if (message.getId() == messageId) {
                message.setStatus(status);
                refreshList(-1);
                return;
            }
        }
    }

    // 重写此方法使返回功能实现右划返回
    @Override
    protected void onSwipe(MotionEvent event1, MotionEvent event2) {
        if ((expressionLayout != null && expressionLayout.getVisibility() == View.VISIBLE)) {
            if (event1.getRawY() < (Global.getScreenHeight() - expressionLayout.getHeight())) {
                finishWithAnimation();
            }
        } else {
            LogUtil.debug("onLeftToRightFling", "back");
            finishWithAnimation();
        }
    }

    // 标记已读
    public void markAsRead(ChatMessage message) {
        NetRequestBean netRequestBean = new NetRequestBean();
        netRequestBean.setUrl(ApiUrls.readMessage2Url);
        netRequestBean.setBizType(BizType.APPREADMSG2);
        netRequestBean.addParameter("id", message.getId() + "");
        netRequestBean.addParameter("type", "1");
        netRequestBean.addParameter("uid", message.getSender() + "");
        netRequestBean.addParameter("from", "2");
        NetConnector netConnector = new NetConnector(null, apiCallbackHandler, netRequestBean);
        netConnector.execute();
    }

    /**
     * Routes each successful reply to its handler by BizType. Types not listed here are ignored.
     */
    @Override
    public void onSuccess(BizType bizType, Bundle bundle) {
        if (bizType == BizType.APPMSGWINDOW) {// 打开导流窗
            handleWindowResponse(bundle);
        } else if (bizType == BizType.APPMSGHISTORY) {// 拉取历史消息
            handleHistoryResponse(bundle);
        } else if (bizType == BizType.APPSENDMSG) {// 发文字消息
            handleSendResponse(bundle);
        } else if (bizType == BizType.APPREADMSG) {// 消息支付
            handleReadResponse(bundle);
        } else if (bizType == BizType.APPDELMESG) {// 删除消息
            handleDeleteResponse(bundle);
        } else if (bizType == BizType.APPREADMSG2) {// 消息已读
            handleReadMessageResponse(bundle);
        } else if (bizType == BizType.APPCHECKBALANCE) {// 查询余额
            handleBalanceResponse(bundle);
        }
    }

    /**
     * Every history reply, whatever its outcome, ends the pull-to-refresh animation before the
     * superclass handles it.
     */
    @Override
    public void onResult(ReturnType returnType, BizType bizType, Bundle bundle) {
        if (bizType == BizType.APPMSGHISTORY) {
            listView.onRefreshComplete();
        }
        super.onResult(returnType, bizType, bundle);
    }

    /**
     * Adds a row at the end and scrolls to it. Global.leaveMessage points at this activity while
     * it is started, which gives other code a way to reach it.
     */
    public void appendMessage(ChatMessage message) {
        if (messages != null) {
            messages.add(message);
            refreshList(messages.size() - 1);
        }
    }

    /**
     * Only failed sends get handling here, where the pending row is marked.
     */
    @Override
    public void onError(BizType bizType, Bundle bundle) {
        if (bizType == BizType.APPSENDMSG) {
            handleSendError(bundle);
        }
    }

    // 插入或删除表情
    public void insertExpression(String expression) {
        if ("[删除]".equals(expression)) {
            String content = inputEt.getText().toString();
            if (StringUtil.isEmptyString(content)) {
                return;
            }
            int targetIndex;
            if (!content.endsWith("]")) {
                inputEt.setText(content.subSequence(0, inputEt.length() - 1));
            } else {
                if ((targetIndex = content.lastIndexOf("[")) >= 0) {
                    inputEt.setText(content.subSequence(0, targetIndex));
                    inputEt.setSelection(inputEt.length());
                }
            }
        } else {
            String content = inputEt.getText().toString();
            int index = inputEt.getSelectionStart();
            CharSequence preText = content.subSequence(0, index);
            // Setting the text fires the watcher, which turns complete tags into image spans.
            inputEt.setText(preText + expression + content.substring(index));
        }
    }

    // 查看对方资料
    public void openUserInfo(int position) {
        if ("UserInfo".equalsIgnoreCase(fromPage)) {
            finish();
            return;
        }
        ChatMessage message = messages.get(position);
        if (message.getSender() == 1) { // 官方账号不能看
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("uid", message.getSender() + "");
        bundle.putString("from", "LeaveMessage");
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, UserInfo.class);
        startActivity(intent);
    }

    // 发送文字消息
    public void sendTextMessage(String text) {
        sendMessage(text);
    }

    // 重新发送
    public void resendMessage(int position) {
        // The failed copy is removed from the table and from the list. Its content is then
        // sent again as a new message with a new local id at the end of the list.
        ChatMessage message = messages.get(position);
        String content = message.getContent();
        MessageHistoryTable.getInstance().insertOrUpdate(message);
        messages.remove(position);
        sendMessage(content);
    }

    /**
     * Routes a link from a message by a substring of its url: the photo upload screen, a user
     * profile, the recharge view, or else a web page. For "viewuser.do?uid=123", everything after
     * the first "=" is taken as the uid, "123", and an empty uid does nothing.
     */
    public void openLink(String url) {
        if (StringUtil.isEmptyString(url)) {
            return;
        }

        Intent intent;
        if (url.contains("myphotoportrait.do")) {
            intent = new Intent();
            intent.setClass(this, UploadHeadPhoto.class);
            startActivity(intent);
        } else if (url.contains("viewuser.do")) {
            String uid = url.substring(url.indexOf("=") + 1);
            if (StringUtil.isEmptyString(uid)) {
                return;
            }
            intent = new Intent();
            intent.setClass(this, UserInfo.class);
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (url.contains("chargeintro.do")) {
            intent = new Intent();
            intent.setClass(this, Home.class);
            intent.putExtra("target", "accountRechargeView");
            startActivity(intent);
        } else {
            intent = new Intent();
            intent.setClass(this, FunctionalWebPage.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    // 检测返回键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int keyAction = event.getAction();
        if (keyCode == KeyEvent.KEYCODE_BACK && keyAction == KeyEvent.ACTION_UP) {
            if (expressionLayout != null && expressionLayout.getVisibility() == View.VISIBLE) {
                expressionLayout.setVisibility(View.GONE);
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onFirstFocus() {
        requestWindow();
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        Intent intent;
        if (Global.home != null) {
            intent = new Intent();
            intent.setClass(LeaveMessage.this, Home.class);
            intent.putExtra("target", "opinionFeedbackView");
        } else {
            intent = new Intent();
            intent.setClass(LeaveMessage.this, Splash.class);
        }
        startActivity(intent);
    }

    @Override
    protected void finishWithAnimation() {
        finish();
        int in = 0;
        int out = R.anim.out_to_bottom;
        if ("LeaveMessageList".equalsIgnoreCase(fromPage)) {
            in = R.anim.in_from_left;
            out = R.anim.out_to_right;
        }
        overridePendingTransition(in, out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 113 && resultCode == RESULT_OK) {
            requestReadMessage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_message);
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        long loginUid = PreferenceData.getLong("LOGIN_UID");
        myId = getIntent().getLongExtra("myid", -1);
        if (loginUid != myId) {
            // 账号不一致时跳转到首页
            Intent intent = new Intent();
            intent.setClass(this, Home.class);
            startActivity(intent);
            this.finish();
        } else {
            opponentId = getIntent().getLongExtra("opponentid", -1);
            nick = getIntent().getStringExtra("nick");
            sex = getIntent().getStringExtra("sex");
            url = getIntent().getStringExtra("url");
            initViews();
            fromPage = getIntent().getStringExtra("from");
            if (!"LeaveMessageList".equalsIgnoreCase(fromPage)) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }).start();
            }
        }
        loadLocalMessages();
        paidHintText = "支付" + PreferenceData.getIntegerOrDefault("LOGIN_ACCOUNT_MSG_FREE", 40) + "金币查看留言";
    }

    @Override
    protected void onStart() {
        super.onStart();
        Global.startTime = opponentId;
        Global.leaveMessage = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Global.startTime = -1;
        Global.leaveMessage = null;
    }

    /**
     * Replaces the list with the table's queryHead result for this pair and scrolls to its last
     * row. It then deletes the stored notification ids for the pair and cancels those
     * notifications.
     */
    public void loadLocalMessages() {
        if (messages != null && messages.size() > 0) {
            messages.clear();
        }
        messages = MessageHistoryTable.getInstance().queryHead(myId, opponentId);
        if (messages != null && messages.size() > 0) {
            refreshList(messages.size() - 1);
        }

        ArrayList<Integer> list = TableMessageNotify.getInstance().queryNotifyIds(myId, opponentId);
        TableMessageNotify.getInstance().delete(myId, opponentId);
        NotificationHelper.cancelNotifications(this, list);
    }

    /**
     * Walks from the oldest row and takes the time of each row until it reaches an IM row or the
     * pay tip. The flag is set by any scanned row from the opponent whose status is not 1,
     * including the row that stops the walk. Example: times 100 (own), 200 (opponent, status 2)
     * and 300 (tip) give 200. With the flag set and haspaid true the time becomes 0, so the server
     * returns the full latest page.
     */
    public void requestLatestHistory() {
        long latestMessageTs = 0;
        boolean isLastMessageMe = false;
        for (int i = 0; i < messages.size(); i++) {
            ChatMessage msg = messages.get(i);
            if (!isLastMessageMe) {
                if (msg.getSender() != myId && msg.getStatus() != 1) {
                    isLastMessageMe = true;
                }
            }
            if (msg.isFromIM()) {
                break;
            }
            if (msg.isPayForTipsMessage()) {
                break;
            }
            latestMessageTs = msg.getTime();
        }
        if (isLastMessageMe && windowInfo.isHaspaid()) {
            latestMessageTs = 0;
        }
        requestHistory(latestMessageTs, 0);
    }

    /**
     * Asks the server for the balance with type "1". The reply goes to handleBalanceResponse.
     */
    public void checkBalance() {
        NetRequestBean netRequestBean = new NetRequestBean();
        netRequestBean.setUrl(ApiUrls.checkBalanceUrl);
        netRequestBean.setBizType(BizType.APPCHECKBALANCE);
        netRequestBean.addParameter("type", "1");
        NetConnector netConnector = new NetConnector(this, apiCallbackHandler, netRequestBean);
        netConnector.execute();
    }

    /**
     * Pays to unlock the conversation with opponentId, sending type "1" and from "1". It is
     * reached from the balance dialog's confirm button or from a successful recharge result, and
     * the reply goes to handleReadResponse.
     */
    public void requestReadMessage() {
        NetRequestBean netRequestBean = new NetRequestBean();
        netRequestBean.setUrl(ApiUrls.readMessageUrl);
        netRequestBean.setBizType(BizType.APPREADMSG);
        netRequestBean.addParameter("type", "1");
        netRequestBean.addParameter("uid", opponentId + "");
        netRequestBean.addParameter("from", "1");
        NetConnector netConnector = new NetConnector(this, apiCallbackHandler, netRequestBean);
        netConnector.execute();
    }

}
