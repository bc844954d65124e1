/*
 * Shows the home screen's list of left-message conversations: first the rows cached in
 * MessageListTable, then a fresh list from the server. From the list the user can open a
 * conversation, pay to unlock one, or delete several at once. Every request goes through
 * NetConnector with netHandler, and onSuccess sends each reply to one handler per BizType: list
 * fetch, delete, read/pay, balance check or banner. The messages list is the shared state that row
 * tags, adapter.checkedPositions and selectedIndex all index into. Paying for a locked row runs
 * onChargeClick, then checkBalance, then the handleBalanceResult dialog, then readMessage, and
 * ends in handleReadResult.
 */
package com.netease.citydate.ui.view.home.leavemessage;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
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
import com.netease.citydate.account.login.LoginManager;
import com.netease.citydate.database.MessageHistoryTable;
import com.netease.citydate.database.MessageListTable;
import com.netease.citydate.login.ApiUrls;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ApiResult;
import com.netease.citydate.login.bean.ChatMessage;
import com.netease.citydate.login.bean.ContentResult;
import com.netease.citydate.login.bean.MessageListResult;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.chargenew.RechargeWithChat;
import com.netease.citydate.ui.activity.information.UserInfo;
import com.netease.citydate.ui.activity.leavemessage.LeaveMessage;
import com.netease.citydate.ui.adapter.ConversationAdapter;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.netease.citydate.ui.util.DisplayUtil;
import com.netease.citydate.ui.util.TouchUtil;
import com.netease.citydate.ui.view.PullToRefreshView;
import android.text.style.ForegroundColorSpan;
import com.netease.citydate.ui.view.dialog.ConfirmDialog;
import com.netease.citydate.ui.view.dialog.UnlockChatDialog;
import com.netease.citydate.ui.view.home.HomeBaseView;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.GsonUtil;
import com.netease.citydate.util.SpannableUtil;
import com.netease.citydate.util.StringUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@SuppressLint("ViewConstructor")
public class LeaveMessageListView extends HomeBaseView implements
PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

	/**
	 * Every request in this view reports to this handler, and the replies come back through
	 * onSuccess, onResult or onError, split by BizType.
	 */
	private Handler netHandler = new TaskHandler(this);
	/**
	 * While true, a row click toggles that row in adapter.checkedPositions instead of opening it,
	 * and onChargeClick passes charge-button taps on to the row.
	 */
	public boolean editMode = false;
	private RelativeLayout leaveWordLayout;
	private RelativeLayout editLayout;
	private TextView rechargeText;
	private TextView editTipText;
	public Button tickButton;
	private Button garbageButton;
	private RelativeLayout leaveMessageLayout;
	private ImageView emptyImage;
	private Home homeActivity;
	private ListView messageListView;
	private PullToRefreshView pullRefreshView;
	public ConversationAdapter adapter;
	public View contentView = null;
	/**
	 * Any message posted here runs refreshList on the Looper of the thread that built this view,
	 * whatever its what value is.
	 */
	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			refreshList();
			super.dispatchMessage(msg);
		}	
	};
	public boolean needRefresh = false;
	
	/**
	 * Backing data for the adapter, from the cache or from the last successful fetch; positions
	 * read from row view tags index into this list.
	 */
	private List<ChatMessage> messages;
	private TextView headerText;
	
	public LeaveMessageListView(Home context) {
		super(context);
		this.homeActivity = context;
		initView(context);
		// Show the cached list shortly after the view is created
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The delay runs on a background thread, so the constructor returns at once;
					// the refresh is posted back through refreshHandler because it touches views.
					Thread.sleep(1000);
					refreshHandler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	private void initView(final Home context) {
		// The layout is inflated with no parent and attached later by addView.
		View view = LayoutInflater.from(context).inflate(
				R.layout.home_leavemessage_list, null);
		pullRefreshView = (PullToRefreshView)view.findViewById(R.id.main_pull_refresh_view);
		pullRefreshView.setOnHeaderRefreshListener(this);
		pullRefreshView.setOnFooterRefreshListener(this);
		// The footer stays hidden because onFooterRefresh only ends the refresh; this list has no
		// paging.
		pullRefreshView.footerView.setVisibility(GONE);
		
		leaveWordLayout = (RelativeLayout)view.findViewById(R.id.leaveWordRl);
		rechargeText = (TextView)view.findViewById(R.id.rechargeTv);
		rechargeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignore clicks that ended a drag gesture
				if (!TouchUtil.isClick(context.downX, context.downY,
						context.lastRawX, context.lastRawY)) {
					return;
				}
				context.openTargetView("upgradeVipView", null);
			}
		});
		editLayout = (RelativeLayout)view.findViewById(R.id.editLeaveWorldRl);
		editTipText = (TextView)view.findViewById(R.id.editTipTv);
		tickButton = (Button)view.findViewById(R.id.tickBtn);
		tickButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TouchUtil.isClick(context.downX, context.downY,
						context.lastRawX, context.lastRawY)) {
					return;
				}
				// Leaves edit mode by restoring the normal bar, emptying the selection and
				// redrawing rows so their checked overlays go away. The delete dialog also calls
				// this through performClick.
				editMode = false;
				leaveWordLayout.setVisibility(View.VISIBLE);
				editLayout.setVisibility(View.GONE);
				adapter.checkedPositions.clear();
				adapter.notifyDataSetChanged();
			}
		});
		garbageButton = (Button)view.findViewById(R.id.garbageBtn);
		garbageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TouchUtil.isClick(context.downX, context.downY,
						context.lastRawX, context.lastRawY)) {
					return;
				}
				// A confirmation is asked for only when at least one row is checked; an empty
				// selection only gets a toast.
				if (adapter.checkedPositions.size() != 0) {
					ConfirmDialog deleteDialog = new ConfirmDialog(context);
					deleteDialog.setCancelable(true);
					deleteDialog.setMessage("删除这些留言？");
					deleteDialog.setRightButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The order matters: deleteSelected reads checkedPositions before
							// performClick clears them; the other way round would send an empty
							// ids list.
							deleteSelected();
							tickButton.performClick();
						}
					});
					deleteDialog.setLeftButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					deleteDialog.show();
				}else {
					Global.showToast("请先选择需要删除的留言");
				}
			}
		});

		leaveMessageLayout = (RelativeLayout)view.findViewById(R.id.leavemessageRl);
		emptyImage = (ImageView)view.findViewById(R.id.emptyIv);
		messageListView = (ListView)view.findViewById(R.id.messageListview);

		addView(view); 
	}

	/**
	 * Handles the banner reply. The header TextView is built and added to the list on the first
	 * reply that parses; later replies only change its text. A reply that does not parse leaves
	 * the header as it is.
	 */
	private void showHeaderTip(String result) {
		ApiResult apiResult = null;
		apiResult = GsonUtil.fromJson(result, ApiResult.class);
		if (null != apiResult) {
			if (null == headerText) {
				headerText = new TextView(getContext());
				// 17 is the value of Gravity.CENTER.
				headerText.setGravity(17);
				int p1 = DisplayUtil.dip2px(16);
				int p2 = DisplayUtil.dip2px(10);
				headerText.setPadding(p1, p2, p1, p2);
				headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dip2px(14));
				headerText.setTextColor(Color.WHITE);
				headerText.setBackgroundColor(Global.getResources().getColor(R.color.cherrypink));
				ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				headerText.setLayoutParams(layout);
				messageListView.addHeaderView(headerText);
				headerText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!TouchUtil.isClick(homeActivity.downX, homeActivity.downY,
								homeActivity.lastRawX, homeActivity.lastRawY)) {
							return;
						}
						homeActivity.openTargetView("upgradeVipView", null);
					}
				});
			}
			headerText.setText(apiResult.getValue());
		}
	}

	/**
	 * If the cache holds rows, they are shown and the badge is set from the stored unread count.
	 * If it is empty, the empty area is made tappable so the user can retry with progress shown.
	 * Either way a quiet server fetch follows.
	 */
	private void refreshList() {
		messages = MessageListTable.getInstance().queryAll();
		if(messages != null && messages.size() > 0) {
			updateList();
			homeActivity.updateUnreadBadge(PreferenceData.getRawString("LEAVEMESSAGE_UNREAD_COUNT"));
		} else {
			leaveMessageLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!TouchUtil.isClick(homeActivity.downX, homeActivity.downY,
							homeActivity.lastRawX, homeActivity.lastRawY)) {
						return;
					}
					loadMessages(true);
				}
			});
		}
		loadMessages(false);
	}

	/**
	 * A login-failure result forces a relogin. Otherwise only key "recmesg" with value "0" counts
	 * as success: a non-empty user list replaces messages, redraws, sets the badge from the
	 * server's count and is written to the cache. An empty list or any other value only calls
	 * showEmptyView, so rows already on screen stay.
	 */
	private void handleMessageList(String response) {
		MessageListResult result = GsonUtil.fromJson(response, MessageListResult.class);
		if(LoginManager.isLoginFailed(result)){
			LoginManager.forceRelogin(homeActivity);
		} else if (result != null && "recmesg".equalsIgnoreCase(result.getKey())) {
			if ("0".equalsIgnoreCase(result.getValue())) {
				if(result.getUsers() != null && result.getUsers().size() > 0) {
					if (messages != null) {
						messages.clear();
					}
					messages = result.getUsers();
					updateList();
					homeActivity.updateUnreadBadge(result.getUnreadCount());

					MessageListTable.getInstance().insertList(messages, 1);
				} else {
					showEmptyView();
				}
				// Saved whenever the value is "0", even when the returned list is empty.
				PreferenceData.putLong("LAST_UPDATE_MESSAGE_LIST_TIMESTAMP", System
						.currentTimeMillis());
			} else {
				showEmptyView();
			}
		}
	}

	/**
	 * Holds the uids of the latest delete request until its reply reaches handleDeleteResult,
	 * which removes exactly these from the list and both tables.
	 */
	private Set<Long> selectedUids = new HashSet<Long>();
	private void deleteSelected() {
		selectedUids.clear();
		StringBuffer stringBuffer = new StringBuffer();
		// Turns checked positions into uids. For example, positions {0, 2} holding uids 11 and 35
		// give ids "11,35", in the set's iteration order.
		for(Iterator<Integer> iterator = adapter.checkedPositions.iterator(); iterator.hasNext();) {
			int position = iterator.next();
			long uid = messages.get(position).getUid();
			selectedUids.add(uid);
			stringBuffer.append(uid).append(",");
		}
		// Drops the trailing comma; an empty selection leaves ids as "".
		if(stringBuffer.length() > 0) {
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
		}
		String ids = stringBuffer.toString();

		NetRequestBean request = new NetRequestBean();
		request.setUrl(ApiUrls.deleteAllMessagesUrl);
		request.setBizType(BizType.APPDELMESGALL);
		
		request.addParameter("type", "3");
		request.addParameter("ids", ids);

		NetConnector connector = new NetConnector(homeActivity, netHandler, request);
		connector.execute();
	}

	/**
	 * On key "delmesg" with value "0", this removes the deleted rows, lowers the badge by their
	 * unread counts, removes the same uids from both cache tables, and switches to the empty view
	 * if no rows are left. Any other value only shows a failure toast. In both cases the bar goes
	 * back to normal mode.
	 */
	private void handleDeleteResult(String response) {
		ApiResult result = GsonUtil.fromJson(response, ApiResult.class);
		if(LoginManager.isLoginFailed(result)){
			LoginManager.forceRelogin(homeActivity);
		} else if ("delmesg".equalsIgnoreCase(result.getKey())) {
			if ("0".equalsIgnoreCase(result.getValue())) {
				int totalCount = 0;
				// When the stored count is not a number, the rows are still removed but the badge
				// is left untouched.
				boolean countKnown = true;
				try {
					totalCount = Integer.valueOf(PreferenceData.getRawString("LEAVEMESSAGE_UNREAD_COUNT"));
				} catch (NumberFormatException e) {
					countKnown = false;
				}
				// Walks backwards so each removal does not shift indexes that are still to be
				// visited. For example, a stored "7" with removed rows of unread 2 and 0 gives a
				// badge of "5".
				for (int index = messages.size() - 1; index >= 0; --index) {
					if (selectedUids.contains(messages.get(index).getUid())) {
						totalCount -= messages.get(index).getUnread();
						messages.remove(index);
					}
				}
				adapter.setConversations(messages);
				adapter.notifyDataSetChanged();
				if (countKnown) {
					homeActivity.updateUnreadBadge("" + totalCount);
				}
				Global.showToast("删除成功！");

				MessageListTable.getInstance().deleteConversations(selectedUids);
				MessageHistoryTable.getInstance().deleteConversations(selectedUids);
				// Once the last row is gone, the list is hidden and tapping the empty area reloads
				// with progress, matching the empty-cache path in refreshList.
				if (messages != null && messages.size() == 0) {
					pullRefreshView.setVisibility(View.GONE);
					emptyImage.setVisibility(View.VISIBLE);
					leaveMessageLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!TouchUtil.isClick(homeActivity.downX, homeActivity.downY,
									homeActivity.lastRawX, homeActivity.lastRawY)) {
								return;
							}
							loadMessages(true);
						}
					});
				}
			} else {
				Global.showToast("删除失败，请稍候再试！");
			}
			// Runs on success and on failure, so the normal bar comes back even when the server
			// rejects the delete.
			leaveWordLayout.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The empty image is shown only while the list is hidden, so a failed or empty reload never
	 * covers rows that are already shown.
	 */
	private void showEmptyView() {
		if (pullRefreshView.getVisibility() == View.GONE) {
			emptyImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reply to the paid read of messages.get(selectedIndex). On "0" the row is marked free and
	 * paid, given the returned content and zero unread, opened in LeaveMessage, and saved to the
	 * cache. A value of "-1" offers a recharge dialog, and "-2" or any other value shows a failure
	 * toast.
	 */
	private void handleReadResult(String response) {
		ContentResult result = GsonUtil.fromJson(response, ContentResult.class);
		if(LoginManager.isLoginFailed(result)){
			LoginManager.forceRelogin(homeActivity);
		} else if ("readmesg".equalsIgnoreCase(result.getKey())) {
			if ("0".equalsIgnoreCase(result.getValue())) {
				ChatMessage message = messages.get(selectedIndex);
				try{
					// For example, a stored "5" minus 2 unread gives a badge of "3". A negative
					// result or a stored value that is not a number leaves the badge unchanged.
					int newTotalCount = Integer.valueOf(PreferenceData.getRawString("LEAVEMESSAGE_UNREAD_COUNT")) - message.getUnread();
					if(newTotalCount >= 0){
						homeActivity.updateUnreadBadge("" + newTotalCount);
					}
				} catch (NumberFormatException e){
					
				}
				message.setFree("1");
				message.setPaidByPerson(true);
				message.setContent(result.getContent());
				message.setUnread(0);
				adapter.notifyDataSetChanged();

				Intent intent = new Intent();
				intent.setClass(homeActivity, LeaveMessage.class);
				intent.putExtra("myid", PreferenceData.getLong("LOGIN_UID"));
				// Here the opponent id is the row's uid, while onItemClick works it out from
				// sender and receiver.
				intent.putExtra("opponentid", message.getUid());
				intent.putExtra("nick", message.getNick());
				intent.putExtra("sex", message.getSex());
				intent.putExtra("url", message.getUrl());
				intent.putExtra("from", "LeaveMessageList");
				homeActivity.startActivity(intent);
				homeActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

				// Saved after the row has changed, so the next refreshList from the cache shows
				// the conversation as unlocked.
				MessageListTable.getInstance().updateContent(message, 1);
				Global.showToast(StringUtil.isEmptyString(result.getResMsg())?"支付成功":result.getResMsg());
				if (Global.home != null && !Global.home.isDestroyed()) {
					Global.home.refreshHomepageIfStale();
				}
			} else {
				if ("-1".equalsIgnoreCase(result.getValue())) {
					ConfirmDialog reChargeDialog = new ConfirmDialog(homeActivity);
					reChargeDialog.setCancelable(true);
					reChargeDialog.setMessage("金币余额不足，请充值!");
					reChargeDialog.setRightButton("充值", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							homeActivity.openTargetView("accountRechargeView", null);
						}
					});
					reChargeDialog.setLeftButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					reChargeDialog.show();
				} else {
					if ("-2".equalsIgnoreCase(result.getValue())) {
						Global.showToast("支付失败！");
					} else {
						Global.showToast("很抱歉，支付失败！");
					}
				}
			}
		}
	}

	/**
	 * Does nothing for a null or empty list, so rows are hidden only through the empty-view paths.
	 * The adapter is built once with this view as its listener; after that only its data is
	 * replaced.
	 */
	private void updateList() {
		if(messages != null && messages.size() > 0) {
			pullRefreshView.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.GONE);
			// Removes the tap-to-reload handler that the empty paths set up.
			leaveMessageLayout.setOnClickListener(null);
			if(adapter == null) {
				adapter = new ConversationAdapter(homeActivity, messages);
				adapter.setListener(this);
				messageListView.setAdapter(adapter);
			} else {
				adapter.setConversations(messages);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * A null parse shows a toast. Value "0" shows a confirm dialog whose highlighted price comes
	 * from LOGIN_ACCOUNT_MSG_FREE (40 when unset), and confirming calls readMessage. Value "-1"
	 * opens UnlockChatDialog, which leads to RechargeWithChat with request code 113 or to the VIP
	 * upgrade view. Any other value does nothing.
	 */
	private void handleBalanceResult(String response) {
		ApiResult result = GsonUtil.fromJson(response, ApiResult.class);
		if (result == null) {
			Global.showToast("请求失败");
			return;
		}
		if ("0".equalsIgnoreCase(result.getValue())) {
			int price = PreferenceData.getIntegerOrDefault("LOGIN_ACCOUNT_MSG_FREE", 40);
			final ChatMessage message = messages.get(selectedIndex);
			ConfirmDialog dialog = new ConfirmDialog(homeActivity);
			dialog.setCancelable(true);
			dialog.setMessageGravity(Gravity.CENTER);
			SpannableStringBuilder spannableString = new SpannableUtil.SpannableBuilder().append("支付 ")
					.appendWithDefaultSpan(price+"金币", new ForegroundColorSpan(Color.parseColor("#e9558a")))
					.append("\n与"+ message.getNick() + "无限制畅聊")
					.append("\n双方可直接查看留言消息")
					.getBuilder();
			dialog.setMessage(spannableString);
			dialog.setRightButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					readMessage();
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
		} else {
			if("-1".equalsIgnoreCase(result.getValue())) {
				final ChatMessage message = messages.get(selectedIndex);
				UnlockChatDialog unlockChatDialog = new UnlockChatDialog(new UnlockChatDialog.UnlockChatListener() {
					@Override
					public void onOpenChat() {
						Intent intent = new Intent();
						intent.setClass(homeActivity, RechargeWithChat.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("openChat", true);
						bundle.putString("username", message.getNick());
						intent.putExtra("extra", bundle);
						homeActivity.startActivityForResult(intent, 113);
					}

					@Override
					public void onOpenVip() {
						homeActivity.openTargetView("upgradeVipView", null);
					}
				});
				unlockChatDialog.show(homeActivity, message.getNick());
			}
		}
	}

	/**
	 * Passes homeActivity as the connector context, the same choice loadMessages makes when its
	 * progress flag is true.
	 */
	private void checkBalance() {
		NetRequestBean request = new NetRequestBean();
		request.setUrl(ApiUrls.checkBalanceUrl);
		request.setBizType(BizType.APPCHECKBALANCE);

		request.addParameter("type","1");

		NetConnector connector = new NetConnector(homeActivity, netHandler, request);
		connector.execute();
	}

	/**
	 * Uses a null context, like a quiet list load; every loadMessages call also refreshes the
	 * banner through this.
	 */
	private void getBannerInfo() {
		NetRequestBean request = new NetRequestBean();
		request.setUrl(ApiUrls.bannerUrl);
		request.setBizType(BizType.APPGETBANNER);
		request.addParameter("type", "message");
		NetConnector connector = new NetConnector(null, netHandler, request);
		connector.execute();
	}

	/**
	 * Set by onChargeClick from the row tag, then read again when the balance and read replies
	 * arrive, so messages must keep the same order until then.
	 */
	private int selectedIndex;
	/**
	 * Gives up when the index is outside the list. The opponent is whichever of sender or receiver
	 * is not the logged-in uid; if neither matches, -1 is sent as uid.
	 */
	public void readMessage() {
		if(selectedIndex >= 0) {
			if (selectedIndex >= messages.size()) {
				return;
			}
			ChatMessage message = messages.get(selectedIndex);
			long opponentUid = -1;
			long currentUid = PreferenceData.getLong("LOGIN_UID");
			if(currentUid == message.getSender()) {
				opponentUid = message.getReceiver();
			} else if(currentUid == message.getReceiver()) {
				opponentUid = message.getSender();
			}
			NetRequestBean request = new NetRequestBean();
			request.setUrl(ApiUrls.readMessageUrl);
			request.setBizType(BizType.APPREADMSG);
			request.addParameter("id", "" + message.getId());
			request.addParameter("type","1");
			request.addParameter("uid", "" + opponentUid);
			request.addParameter("from", "0");

			NetConnector connector = new NetConnector(homeActivity, netHandler, request);
			connector.execute();
		}
	}

	/**
	 * The row's tag is its index in messages, and the click is ignored while the home screen
	 * reports a scroll. In edit mode it toggles the row's selection, overlay and count text.
	 * Otherwise a conversation with free "1" opens directly, and any other goes through the charge
	 * flow with the row's checkBtn.
	 */
	public void onItemClick(View v){
		int position = (Integer)v.getTag();
		if (homeActivity.scrolled) {
			return;
		}
		if(editMode) {
			if(adapter.checkedPositions.contains(position)) {
				adapter.checkedPositions.remove(position);
				editTipText.setText("选择了" + adapter.checkedPositions.size() + "项");
				((RelativeLayout) ((RelativeLayout)v).findViewById(R.id.fgRL)).setVisibility(View.GONE);
			} else {
				adapter.checkedPositions.add(position);
				editTipText.setText("选择了" + adapter.checkedPositions.size() + "项");
				((RelativeLayout) ((RelativeLayout)v).findViewById(R.id.fgRL)).setVisibility(View.VISIBLE);
			}
		} else {
			ChatMessage message = messages.get(position);

			if ("1".equalsIgnoreCase(message.getFree())) {
				// Clears the unread count locally and in the cache before opening; the badge drops
				// by that amount only if the result stays at or above zero.
				if(message.getUnread() != 0) {
					try{
						int newTotalCount = Integer.valueOf(PreferenceData.getRawString("LEAVEMESSAGE_UNREAD_COUNT")) - message.getUnread();
						if(newTotalCount >= 0){
							homeActivity.updateUnreadBadge("" + newTotalCount);
						}
					} catch (NumberFormatException e){
						
					}
					message.setUnread(0);
					adapter.notifyDataSetChanged();
					MessageListTable.getInstance().updateContent(message, 1);
				}
				long opponentUid;
				long currentUid = PreferenceData.getLong("LOGIN_UID");
				if(currentUid == message.getSender()) {
					opponentUid = message.getReceiver();
				} else if(currentUid == message.getReceiver()) {
					opponentUid = message.getSender();
				} else {
					// Unlike readMessage, a row where the logged-in uid is neither sender nor
					// receiver is not opened at all, though its unread count has already been
					// cleared.
					return;
				}

				Intent intent = new Intent();
				intent.setClass(homeActivity, LeaveMessage.class);
				intent.putExtra("myid", PreferenceData.getLong("LOGIN_UID"));
				intent.putExtra("opponentid", opponentUid);
				intent.putExtra("nick", message.getNick());
				intent.putExtra("sex", message.getSex());
				intent.putExtra("url", message.getUrl());
				intent.putExtra("from", "LeaveMessageList");
				homeActivity.startActivity(intent);
				homeActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				onChargeClick(v.findViewById(R.id.checkBtn));
			}
		}
	}

	/**
	 * Each handler gets the raw response string; a BizType not listed here is ignored.
	 */
	@Override
	public void onSuccess(BizType bizType, Bundle callbackObject) {
		final NetResponseBean netResponseBean = (NetResponseBean)callbackObject.getSerializable("netResponseBean");
		if (bizType == BizType.APPGETMESSAGE) {
			handleMessageList(netResponseBean.getResponseString());
		} else if (bizType == BizType.APPDELMESGALL) {
			handleDeleteResult(netResponseBean.getResponseString());
		} else if (bizType== BizType.APPREADMSG) {
			handleReadResult(netResponseBean.getResponseString());
		} else if (bizType== BizType.APPCHECKBALANCE) {
			handleBalanceResult(netResponseBean.getResponseString());
		} else if (bizType == BizType.APPGETBANNER) {
			showHeaderTip(netResponseBean.getResponseString());
		}
	}

	@Override
	public void onResult(ReturnType errorType, BizType bizType, Bundle callbackObject) {
		// Only the list fetch ends the pull-header refresh; the other requests leave it as it is.
		if (bizType == BizType.APPGETMESSAGE) {
			pullRefreshView.onHeaderRefreshComplete();
		}
		super.onResult(errorType, bizType, callbackObject);
	}

	/**
	 * Only a failed list fetch changes the screen, showing the empty image if the list is hidden;
	 * failures of other requests are not handled here.
	 */
	@Override
	public void onError(BizType bizType, Bundle callbackObject) {
		if (bizType == BizType.APPGETMESSAGE) {
			showEmptyView();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		loadMessages(true);
	}

	/**
	 * A true flag gives NetConnector the activity, a false one gives it null. In both cases the
	 * list is requested with type "0" and the banner is fetched right after.
	 */
	public void loadMessages(boolean progress) {
		NetRequestBean request = new NetRequestBean();
		request.setUrl(ApiUrls.getMessageUrl);
		request.setBizType(BizType.APPGETMESSAGE);

		request.addParameter("type","0");

		NetConnector connector = progress?new NetConnector(homeActivity, netHandler, request)
				: new NetConnector(null, netHandler, request);
		connector.execute();
		getBannerInfo();
	}

	/**
	 * Ends the footer refresh at once, since there is nothing more to load.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pullRefreshView.onFooterRefreshComplete();
	}

	/**
	 * Ignored during a horizontal drag. Outside edit mode it starts edit mode with the pressed row
	 * as the only selection; a long press while already editing does nothing.
	 */
	public void onItemLongClick(View v){
		if (homeActivity.dragDirection == Home.Direction.horizontal) {
			return;
		}
		int position = (Integer)v.getTag();
		if(!editMode) {
			editMode = true;
			leaveWordLayout.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
			adapter.checkedPositions.clear();
			adapter.checkedPositions.add(position);
			editTipText.setText("选择了" + adapter.checkedPositions.size() + "项");
			((RelativeLayout) ((RelativeLayout)v).findViewById(R.id.fgRL)).setVisibility(View.VISIBLE);
		}
	}

	public void openUserInfo(View v){
		int position = (Integer)v.getTag();
		long opponentUid = messages.get(position).getUid();
		// A conversation whose uid is 1 opens no profile.
		if(opponentUid == 1) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("uid", opponentUid + "");
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(homeActivity, UserInfo.class);
		homeActivity.startActivity(intent);
		homeActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * In edit mode the button's grandparent view is handed to onItemClick as the row, so the tap
	 * toggles selection instead of paying. Otherwise the row tag becomes selectedIndex and the
	 * balance check begins.
	 */
	public void onChargeClick(View v){
		if (null == v) {
			Log.d("LeaveMessageListView", "dealChargeBtnClick: null ");
		}
		if(editMode) {
			onItemClick((View)v.getParent().getParent());
		} else {
			selectedIndex = (Integer) v.getTag();
			checkBalance();
		}
	}
	
	public void setNeedRefresh(boolean need){
		needRefresh = need;
	}
}
