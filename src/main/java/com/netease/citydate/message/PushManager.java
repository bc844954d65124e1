/*
 * Wraps the push service's ServiceManager singleton for app setup. init points it at the
 * configured host and port, and startService connects and attaches logging handlers for connect,
 * failure, heartbeat and disconnect events. registerBroadcast subscribes the product to
 * broadcasts, and bindAccount and cancelBind attach or detach the registered account. Domain,
 * product key and version come from ServiceManager properties, while the bind credentials come
 * from stored preferences. Results arrive asynchronously in EventHandler callbacks, which only
 * log, except that a successful bind sets accountBound.
 */
package com.netease.citydate.message;

import android.content.Context;

import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.prefs.PreferenceKeys;
import com.netease.citydate.message.util.MessageUtils;
import com.netease.citydate.util.Global;
import com.netease.citydate.util.LogUtil;
import com.netease.citydate.util.PushConfig;
import com.netease.citydate.util.StringUtil;
import com.netease.pushservice.core.ServiceManager;
import com.netease.pushservice.event.EventData;
import com.netease.pushservice.event.EventHandler;
import com.netease.pushservice.event.EventType;

/**
 * PushService控制类
 */
public class PushManager {
	/**
	 * 用户是否绑定成功
	 */
	public static boolean accountBound;

	/**
	 * 推送服务初始化
	 */
	public static void init(Context context) {

		LogUtil.debug("MessagePushLog.init", "begin");
		ServiceManager serviceManager = ServiceManager.getInstance();
		serviceManager.initWithDomain(PushConfig.pushHost, PushConfig.pushPort, context);
		// The domain is read straight after initWithDomain and cached in MessageUtils.lastValue.
		MessageUtils.lastValue = serviceManager.getProperty("NETEASE_DOMAIN");
	}

	/**
	 * 用户绑定
	 *
	 */
	public static void bindAccount(){

		LogUtil.debug("MessagePushLog.bindAccount", "用户绑定");
		String name = PreferenceKeys.getRegisterAccount();
		// Signature, nonce and expire time are read raw from preferences, and all three must be
		// non-empty or the bind is skipped.
		String signature = PreferenceData.getRawString("MESSAGE_PUSH_signature");
		String nonce = PreferenceData.getRawString("MESSAGE_PUSH_nonce");
		String expireTime = PreferenceData.getRawString("MESSAGE_PUSH_expire_time");
		// pendingText receives the account name before any check, so it is set even when the bind
		// is skipped.
		MessageUtils.pendingText = name;

		ServiceManager serviceManager = ServiceManager.getInstance();
		if(serviceManager == null){
			LogUtil.debug("MessagePushLog.bindAccount", "serviceManager is null");
			return;
		}
		String domain = serviceManager.getProperty("NETEASE_DOMAIN");
		String key = serviceManager.getProperty("NETEASE_PRODUCT_KEY");
		String version = serviceManager.getProperty("NETEASE_PRODUCT_VERSION");
		
		LogUtil.debug("MessagePushLog name", name);
		LogUtil.debug("MessagePushLog domain", domain);
		LogUtil.debug("MessagePushLog productKey", key);
		LogUtil.debug("MessagePushLog productVersion", version);
		LogUtil.debug("MessagePushLog nonce", nonce);
		LogUtil.debug("MessagePushLog expire_time", expireTime);
		
		// Three groups of checks each log their own message and return without binding: first
		// context and name, then the service properties, then the stored credentials.
		if (Global.context == null || StringUtil.isEmptyString(name)){
			LogUtil.debug("MessagePushLog.bindAccount", "输入参数1为空");
			return;
		}
		if (StringUtil.isEmptyString(domain) || StringUtil.isEmptyString(key) || StringUtil.isEmptyString(version)){
			LogUtil.debug("MessagePushLog.bindAccount", "输入参数2为空");
			return;
		}
		if (StringUtil.isEmptyString(signature) || StringUtil.isEmptyString(nonce) || StringUtil.isEmptyString(expireTime)){
			LogUtil.debug("MessagePushLog.bindAccount", "输入参数3为空");
			return;
		}
		
		// Cleared before the request and set only by a successful callback, so it stays false
		// while a bind is pending and after a failure.
		accountBound = false;

		serviceManager.bindAccount(Global.context, name, domain, key, version, signature, nonce, expireTime, false, null, new EventHandler() {
			@Override
			public void processEvent(EventData eventData) {
				LogUtil.debug("MessagePushLog.bindAccount", "用户绑定返回");
				// A null event is ignored and leaves accountBound false.
				if (eventData == null) {
					return;
				}
				if (eventData.isSuccess()) {
					LogUtil.debug("MessagePushLog.bindAccount", "用户绑定成功");
					accountBound = true;
				} else {
					LogUtil.debug("MessagePushLog.bindAccount", "用户绑定失败:" + eventData.getError());
				}
			}
		});
	}

	/**
	 * 启动push服务,建立和push服务器的链接
	 */
	public static void startService(Context context) {
		LogUtil.debug("MessagePushLog.startService", "begin");
		ServiceManager serviceManager = ServiceManager.getInstance();
		serviceManager.startService(context);

		// The connect handler is registered with the passed context and the other three with
		// Global.context, and every handler only logs.
		serviceManager.addEventHandler(context, EventType.SERVICE_CONNECT , new EventHandler() {
			@Override
			public void processEvent(EventData eventData) {
				LogUtil.debug("MessagePushLog.startService", "connect successfully");
			}
		});

		serviceManager.addEventHandler(Global.context, EventType.SERVICE_CONNECT_FAILED, new EventHandler() {
			@Override
			public void processEvent(EventData eventData) {
				LogUtil.debug("MessagePushLog.startService", "connect failed!!!");
			}
		});

		serviceManager.addEventHandler(Global.context, EventType.SERVICE_HEARTBEAT_FAILED, new EventHandler() {
			@Override
			public void processEvent(EventData eventData) {
				LogUtil.debug("MessagePushLog.startService", "heart beat failed!!!");
			}
		});

		serviceManager.addEventHandler(Global.context, EventType.SERVICE_DISCONNECT, new EventHandler() {
			@Override
			public void processEvent(EventData eventData) {
				LogUtil.debug("MessagePushLog.startService", "disconnect from server!!!");
			}
		});
	}

	/**
	 * 确保push服务在运行：未启动时启动，已启动时绑定
	 */
	public static void keepServiceRunning(Context context) {
		// Only calls startService again; no event handlers are added and no bind is made.
		ServiceManager serviceManager = ServiceManager.getInstance();
		serviceManager.startService(context);
	}
	
	/**
	 * 用户解绑
	 *
	 */
	public static void cancelBind(){
		LogUtil.debug("MessagePushLog.cancelBind", "解除用户绑定");
		// Unbinding needs only the account name and domain, not the stored credentials.
		String name = PreferenceKeys.getRegisterAccount();

		ServiceManager serviceManager = ServiceManager.getInstance();
		if(serviceManager == null){
			LogUtil.debug("MessagePushLog.cancelBind", "serviceManager is null");
			return;
		}
		String domain = serviceManager.getProperty("NETEASE_DOMAIN");
		
		if (Global.context == null || StringUtil.isEmptyString(name)
				|| StringUtil.isEmptyString(domain)) {
			LogUtil.debug("MessagePushLog.cancelBind", "输入参数为空");
			return;
		}
		
		serviceManager.cancelBind(Global.context , domain, name, new EventHandler() {
			@Override
			public void processEvent(EventData eventData) {
				LogUtil.debug("MessagePushLog.cancelBind", "解除用户绑定返回");
				// A null event returns early, so the failure branch below always has an event to
				// read the error from.
				if (eventData == null) {
					return;
				}
				if (eventData == null || !eventData.isSuccess()) {
					LogUtil.debug("MessagePushLog.cancelBind", "解除用户绑定失败:" + eventData.getError());
				} else {
					LogUtil.debug("MessagePushLog.cancelBind", "解除用户绑定成功");
				}
			}
		});
	}

	/**
	 * 删除事件处理器
	 */
	public static void removeEventHandler(Context context) {
		LogUtil.debug("MessagePushLog.removeEventHandler", "begin");
		ServiceManager serviceManager = ServiceManager.getInstance();
		serviceManager.removeEventHandler(context);
	}
	
	/**
	 * 广播消息注册
	 * 
	 */
	public static void registerBroadcast(Context context) {
		LogUtil.debug("MessagePushLog.register", "广播消息注册");
		ServiceManager serviceManager = ServiceManager.getInstance();
		if(serviceManager == null){
			LogUtil.debug("MessagePushLog.register", "serviceManager is null");
			return;
		}
		String domain = serviceManager.getProperty("NETEASE_DOMAIN");
		String key = serviceManager.getProperty("NETEASE_PRODUCT_KEY");
		String version = serviceManager.getProperty("NETEASE_PRODUCT_VERSION");
		
		// Unlike bindAccount, this checks the passed context rather than Global.context, and it
		// needs no account or credentials.
		if (context == null || StringUtil.isEmptyString(domain)
				|| StringUtil.isEmptyString(key) || StringUtil.isEmptyString(version)){
			LogUtil.debug("MessagePushLog.register", "输入参数为空");
			return;
		}
		
		// The callback only logs success or the returned error, and nothing records whether
		// registration succeeded.
		serviceManager.register(context, domain, key, version, null, new EventHandler() {
			@Override
			public void processEvent(EventData eventData) {
				LogUtil.debug("MessagePushLog.register", "广播消息注册返回");
				if (eventData == null) {
					return;
				}
				if (eventData.isSuccess()) {
					LogUtil.debug("MessagePushLog.register", "广播消息注册成功");
				} else {
					LogUtil.debug("MessagePushLog.register", "广播消息注册失败:" + eventData.getError());
				}
			}
		});
	}
}
