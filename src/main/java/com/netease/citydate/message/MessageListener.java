/*
 * Receives push broadcasts and sends an acknowledgement for topics ending in "specify". Only when
 * a registered account exists does it parse the message as a JSON array, keep the entries whose
 * user matches that account, and route each one by the msgType in its nested content JSON. The
 * handlers decode the msg field with Gson, update the local message history table, refresh screens
 * reachable through Global, and post notifications through NotificationHelper. The pendingRefresh
 * field carries a flag from the chat handler to the end of onReceive, where a single list reload
 * covers the whole batch.
 */
package com.netease.citydate.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.netease.citydate.database.MessageHistoryTable;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.prefs.PreferenceKeys;
import com.netease.citydate.login.bean.ChatMessage;
import com.netease.citydate.login.bean.DonateRecord;
import com.netease.citydate.login.bean.LinkCard;
import com.netease.citydate.login.bean.UserStats;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.StringUtil;
import com.netease.citydate.ui.activity.Home;
import com.netease.citydate.ui.activity.leavemessage.LeaveMessage;
import com.netease.citydate.ui.activity.web.FunctionalWebPage;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListener extends BroadcastReceiver {

	/**
	 * Records whether any chat message was stored during this onReceive, so the list is reloaded
	 * once after the loop rather than once per message.
	 */
	private boolean pendingRefresh = false;
	
	/**
	 * Drops messages the logged-in user sent, messages addressed to someone else, and messages
	 * with sender 0. It then stores the rest in the history table before deciding how to surface
	 * them.
	 */
	private void handleImMessage(Context context, String title, String text, String content){
		ChatMessage message = new Gson().fromJson(content, ChatMessage.class);
		if(message == null){
			return;
		}
		if(message.getSender() == PreferenceData.getLong("LOGIN_UID")){
			return;
		}
		if(message.getReceiver() != PreferenceData.getLong("LOGIN_UID")){
			return;
		}
		if(message.getSender() == 0){
			return;
		}
		message.setFromIM(true);

		// The message is written before any UI work, so the reload at the end of onReceive sees
		// it.
		MessageHistoryTable.getInstance().upsert(message, 1, message.getReceiver(), message.getSender(), 2);
		pendingRefresh = true;
		// When Global.startTime equals the sender, the message goes to the open
		// Global.leaveMessage screen instead of a notification, and it is marked read first when
		// its free flag is "1". If that screen is null, the message is only stored.
		if (Global.startTime == message.getSender()) {
			if(Global.leaveMessage != null){
				if("1".equalsIgnoreCase(message.getFree())){
					Global.leaveMessage.markAsRead(message);
				}
				Global.leaveMessage.appendMessage(message);
			}
		} else {
			// Otherwise a notification opens LeaveMessage with both ids, nick, sex and url as
			// extras. showWithIds records the notification id against the receiver/sender pair.
			Intent intent = new Intent(context, LeaveMessage.class);
			intent.putExtra("myid", message.getReceiver());
			intent.putExtra("opponentid", message.getSender());
			intent.putExtra("nick", message.getNick());
			intent.putExtra("sex", message.getSex());
			intent.putExtra("url", message.getUrl());
			NotificationHelper.showWithIds(context, title, text, intent, message.getReceiver(), message.getSender());
		}
	}
	
	/**
	 * Finds the stored chat message with queryOneByAnotherid using the record's id, copies the new
	 * status onto it and writes it back. An id with no stored message is ignored.
	 */
	private void handleMessageStatus(Context context, String title, String text, String content) {
		DonateRecord messageStatus = new Gson().fromJson(content, DonateRecord.class);
		if(messageStatus == null){
			return;
		}
		long messageId = messageStatus.getId();
		ChatMessage im = MessageHistoryTable.getInstance().queryOneByAnotherid(
				messageId);
		if(im == null){
			return;
		}
		im.setStatus(messageStatus.getStatus());
		if (im != null) {
			MessageHistoryTable.getInstance().update(im, 1, im.getSender(),
					im.getReceiver(), 1);
			// The open chat screen is updated only when Global.startTime matches the stored
			// message's receiver.
			if(Global.startTime == im.getReceiver() && Global.leaveMessage != null){
				Global.leaveMessage.updateStatus(im.getId(),
						messageStatus.getStatus());
			}
		}

	}

	/**
	 * Parses msg as a list of records and deletes each stored message by its id. Malformed JSON or
	 * a null list is ignored without logging, and the home list refreshes only when at least one
	 * record was processed.
	 */
	private void handleRemoveMessages(Context context, String title, String text, String content) {
		Gson e = new Gson();
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// DonateRecord objects rather than maps.
		Type type = new com.google.gson.reflect.TypeToken<ArrayList<DonateRecord>>() {
		}.getType();
		ArrayList<DonateRecord> removedMessages = null;
		try {
			removedMessages = e.fromJson(content, type);
			if (removedMessages == null) {
				return;
			}
		} catch (Exception parseException) {
			return;
		}

		if (removedMessages != null && removedMessages.size() > 0) {
			for (int i = 0; i < removedMessages.size(); i++) {
				DonateRecord messageStatus = removedMessages.get(i);
				long messageId = messageStatus.getId();
				MessageHistoryTable.getInstance().deleteByMsgId(messageId);
			}
			if(Global.home != null){
				Global.home.refreshMessageList();
			}
		}
	}

	/**
	 * For each record, deletes the whole stored conversation between the logged-in user and the
	 * record's uid, then refreshes the home list once after the loop.
	 */
	private void handleRelationUpdate(Context context, String title, String text, String content) {
		Gson e = new Gson();
		Type type = new com.google.gson.reflect.TypeToken<ArrayList<DonateRecord>>() {
		}.getType();
		ArrayList<DonateRecord> usersToDelete = null;
		try {
			usersToDelete = e.fromJson(content, type);
			if (usersToDelete == null) {
				return;
			}
		} catch (Exception parseException) {
			return;
		}

		if (usersToDelete != null && usersToDelete.size() > 0) {
			for (int i = 0; i < usersToDelete.size(); i++) {
				DonateRecord user = usersToDelete.get(i);
				long myId = PreferenceData.getLong("LOGIN_UID");
				long opponentId = Integer.valueOf(user.getUid());
				MessageHistoryTable.getInstance().deleteConversation(myId, opponentId);
			}
			if(Global.home != null){
				Global.home.refreshMessageList();
			}
		}
	}

	/**
	 * Passes the total and the new visit count, as strings and in that order, to the home screen.
	 * No notification is posted, so nothing shows when home is not open.
	 */
	private void handleVisitStats(Context context, String title, String text, String content) {
		UserStats stats = new Gson().fromJson(content, UserStats.class);
		if(stats == null){
			return;
		}
		
		String visitNum = stats.getVisitNum();
		String visitTotal = stats.getVisitTotal();
		
		if(Global.home != null){
			Global.home.updateVisitorsAndLikes(visitTotal, visitNum);
		}
	}
	
	/**
	 * Updates the home like counts if that screen exists. It then posts a notification in every
	 * case, with an intent that opens Home at the "favorView" target.
	 */
	private void handleLikeStats(Context context, String title, String text, String content) {
		UserStats stats = new Gson().fromJson(content, UserStats.class);
		if(stats == null){
			return;
		}
		
		String likeNum = stats.getLikeNum();
		String likeTotal = stats.getLikeTotal();
		
		if(Global.home != null){
			Global.home.updateLikeCount(likeTotal, likeNum);
		}
		
		Intent intent = new Intent(context, Home.class);
		intent.putExtra("target", "favorView");
		NotificationHelper.show(context, title, text, intent);
	}
	
	private void handleUnusedType22(Context context, String title, String text, String content) {

	}
	
	private void handleUnusedType30(Context context, String title, String text, String content) {

	}
	
	/**
	 * The notification opens FunctionalWebPage with the card's link url. Its visible text comes
	 * from msgTitle and msgContent, not from the card.
	 */
	private void handleLinkMessage(Context context, String title, String text, String content) {
		LinkCard linkCard = new Gson().fromJson(content, LinkCard.class);
		if(linkCard == null){
			return;
		}

		String httpUrl = linkCard.getLinkUrl();

		Intent intent = new Intent(context, FunctionalWebPage.class);
		intent.putExtra("url", httpUrl);
		NotificationHelper.show(context, title, text, intent);
	}

	/**
	 * Reads nothing from msg. The notification text is also passed as the title extra for Home's
	 * coinexpire target.
	 */
	private void handleCoinExpire(Context context, String title, String text, String content) {
		Intent intent = new Intent(context, Home.class);
		intent.putExtra("target", "coinexpire");
		intent.putExtra("title", text);
		NotificationHelper.show(context, title, text, intent);
	}

	private void handleUnusedType33(Context context, String title, String text, String content) {
	}
	
	/**
	 * Hands the card's title and content to Home as the dialog_text and result_text extras, with a
	 * fixed button label, for the firstlogingift target.
	 */
	private void handleFirstLoginGift(Context context, String title, String text, String content) {
		LinkCard linkCard = new Gson().fromJson(content, LinkCard.class);
		if(linkCard == null){
			return;
		}

		String tip = linkCard.getTitle();
		String result = linkCard.getContent();

		Intent intent = new Intent(context, Home.class);
		intent.putExtra("target", "firstlogingift");
		intent.putExtra("dialog_text", tip);
		intent.putExtra("button_text", "领取");
		intent.putExtra("result_text", result);
		NotificationHelper.show(context, title, text, intent);
	}

	@Override
	public void onReceive(final Context context, Intent intent) {

		LogUtil.debug("MessagePushLog.onReceive", "收到消息");
		String topic = intent.getStringExtra("topic");
		String message = intent.getStringExtra("message");
		LogUtil.debug("MessagePushLog.onReceive", "receive topic:" + topic + "\nreceive message:" + message);

		// The acknowledgement is sent before the account check, so these topics are acknowledged
		// even when no account is registered. The service is initialised again here before its
		// domain is read.
		if(topic.endsWith("specify")){
			com.netease.pushservice.core.ServiceManager serviceManager = com.netease.pushservice.core.ServiceManager.getInstance();
			serviceManager.init(context);
			String domain = serviceManager.getProperty("NETEASE_DOMAIN");
			serviceManager.sendAck(context, domain, message);
		}

		// Without a registered account nothing is processed, because every entry is matched
		// against this name.
		String name = PreferenceKeys.getRegisterAccount();
		if (StringUtil.isEmptyString(name)){
			return;
		}

		try{
			// A message that is not a JSON array throws JSONException, which the outer catch only
			// prints, so the whole batch is dropped.
			JSONArray array = new JSONArray(message);
			if (array.length() == 0){
				return;
			}

			for (int i = 0; i < array.length(); i++) {
				JSONObject objJson = array.optJSONObject(i);
				if (objJson != null){
					// The user match ignores case. Entries for other accounts, and entries without
					// a message object, are skipped.
					if (name.equalsIgnoreCase(objJson.optString("user"))) {
						JSONObject msgJson = objJson.optJSONObject("message");
						if (msgJson == null){
							continue;
						}

						JSONObject contentJson = null;
						// content is itself a JSON string inside the message object, so it is
						// parsed a second time. A bad one skips only this entry.
						try {
							contentJson = new JSONObject(msgJson.optString("content"));
						} catch (JSONException parseException) {
							parseException.printStackTrace();
							continue;
						}
						if (contentJson != null) {
							// optInt yields 0 when msgType is absent or not numeric, which falls
							// through to default and is ignored.
							int msgType = contentJson.optInt("msgType");
							String msgTitle = contentJson.optString("msgTitle");
							String msgContent = contentJson.optString("msgContent");
							String msg = contentJson.optString("msg");

							switch (msgType) {
							case 10:
								handleImMessage(context, msgTitle, msgContent, msg);
								break;
							case 11:
								handleMessageStatus(context, msgTitle, msgContent, msg);
								break;
							case 12:
								handleRemoveMessages(context, msgTitle, msgContent, msg);
								break;
							case 13:
								handleRelationUpdate(context, msgTitle, msgContent, msg);
								break;
							case 20:
								handleVisitStats(context, msgTitle, msgContent, msg);
								break;
							case 21:
								handleLikeStats(context, msgTitle, msgContent, msg);
								break;
							// Types 22, 30 and 33 reach empty handlers, so they are consumed
							// without effect, just like unknown types in default.
							case 22:
								handleUnusedType22(context, msgTitle, msgContent, msg);
								break;
							case 30:
								handleUnusedType30(context, msgTitle, msgContent, msg);
								break;
							case 31:
								handleLinkMessage(context, msgTitle, msgContent, msg);
								break;
							case 32:
								handleCoinExpire(context, msgTitle, msgContent, msg);
								break;
							case 33:
								handleUnusedType33(context, msgTitle, msgContent, msg);
								break;
							case 34:
								handleFirstLoginGift(context, msgTitle, msgContent, msg);
								break;
							default:
								break;
							}
						}
					}
				}
			}
			
			// One reload covers the batch. When Global.initialized is set, the home message list
			// reloads with false; otherwise the home screen's full refresh runs. With no home
			// screen the flag is simply cleared.
			if(pendingRefresh){
				pendingRefresh = false;
				if(Global.home != null){
					if(Global.initialized){
						Global.home.messageList.loadMessages(false);
					}else{
						Global.home.refreshMessageList();						
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
