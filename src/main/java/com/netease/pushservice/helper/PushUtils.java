/*
 * Static helpers for a push client that build outgoing messages, turn acknowledgement JSON into
 * EventData, pass events to registered handlers, and inspect the running versioned push services.
 * Outgoing messages use a prefixed message id from generateMsgId, a topic string from
 * transformTopic and a JSON body from transformJSONData. Replies go the other way through
 * transformEvent, which yields an EventData or null. Handler lists live in a caller-owned map that
 * is filled by addEvent and walked by processEvent. The only state shared across calls is the
 * static message-id counter.
 */
package com.netease.pushservice.helper;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.pushservice.event.EventData;
import com.netease.pushservice.event.EventHandler;
import com.netease.pushservice.event.EventType;
import com.netease.pushservice.event.PushError;
import com.netease.pushservice.core.MessageType;

public class PushUtils
{
	private static final String logTag = Logger.getTag(PushUtils.class);
	/**
	 * One counter serves every id prefix, so a register then a bind yields "r0" then "b1", not
	 * "r0" then "b0".
	 */
	private static long msgIdCounter = 0;
	
	// Scales the limit by a random factor in [0.5, 1).
	public static int randomWaitTime(int maxLimitTime)
	{
		Logger.debug(logTag, "randomWaitTime()...");
		// Example: a draw of 0.3 becomes 0.8 and a draw of 0.7 is kept, so percent always lands in
		// [0.5, 1).
		double percent = new Random().nextDouble();
		if (percent < 0.5)
		{
			percent += 0.5;
		}
		// The cast truncates toward zero, so 1000 with a percent of 0.8 gives 800, and a limit of
		// 1 always gives 0.
		int waitTime = (int) (maxLimitTime * percent);
		Logger.debug(logTag, "generate a random long number : " + waitTime);
		return waitTime;
	}
	
	/**
	 * Only register, bind, cancel_bind, ordinary and reportInfo yield an id (prefix letter plus
	 * counter). Any other type returns null and leaves the counter unchanged.
	 */
	public static String generateMsgId(MessageType type)
	{
		Logger.debug(logTag, "generateMsgId()...");
		// The reset happens before the increment, so Long.MAX_VALUE itself is never used and the
		// counter never wraps negative.
		if (msgIdCounter == Long.MAX_VALUE)
		{
			msgIdCounter = 0;
		}
		String msgId = null;
		switch (type)
		{
		case register:
			msgId = "r" + msgIdCounter++;
			break;
		case bind:
			msgId = "b" + msgIdCounter++;
			break;
		case cancel_bind:
			msgId = "c" + msgIdCounter++;
			break;
		case ordinary:
			msgId = "s" + msgIdCounter++;
			break;
		case reportInfo:
			msgId = "i" + msgIdCounter++;
			break;
		default:
			Logger.debug(logTag, "error message type to generate message id.");
			break;
		}
		return msgId;
	}
	
	/**
	 * Appends the type's toString() after a slash, so the topic comes first and the type second.
	 */
	public static String transformTopic(MessageType type, String topic)
	{
		Logger.debug(logTag, "transformTopic()...");
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(topic);
		stringBuffer.append("/");
		stringBuffer.append(type.toString());
		return stringBuffer.toString();
	}
	
	/**
	 * Each type reads values by fixed position, as listed in its branch. Too few values throws
	 * ArrayIndexOutOfBoundsException, which escapes, because only JSONException is caught. The
	 * domain entries are written first, so a fixed field with the same key replaces a domain
	 * entry. If a put fails, the partly filled object is still returned.
	 */
	public static String transformJSONData(MessageType type, Map<String, String> domains, Set<String> users,
			String... values)
	{
		Logger.debug(logTag, "transformJSONData()...");
		JSONObject jsonObj = new JSONObject();
		if (domains != null)
		{
			Set<Entry<String, String>> allDomains = domains.entrySet();
			for (Iterator<Entry<String, String>> itor = allDomains.iterator(); itor.hasNext();)
			{
				Entry<String, String> entry = itor.next();
				try
				{
					// A null key or value in domains throws NullPointerException here rather than
					// being skipped.
					jsonObj.put(entry.getKey().toString(), entry.getValue().toString());
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		String usersStr = "";
		String[] usersArray = null;
		if (users != null)
		{
			// The users are joined with ";" in the set's iteration order, so {"a","b"} may give
			// "a;b" or "b;a". The same joined string is sent as msgIds for ack and as domains for
			// uninstall.
			usersArray = users.toArray(new String[users.size()]);
			for (int j = 0; j < usersArray.length; j++)
			{
				if (j != usersArray.length - 1)
				{
					usersStr += usersArray[j] + ";";
				}
				else
				{
					usersStr += usersArray[j];
				}
			}
		}
		String errorMessage = null;
		try
		{
			// errorMessage is set at the start of each branch so that the log names the message
			// type whose put failed.
			switch(type){
			case ordinary:
					errorMessage = "add ordinary message failed --> JSON exception ";
					jsonObj.put("msgId", values[0]);
					jsonObj.put("domain", values[1]);
					jsonObj.put("deviceId", values[2]);
				break;
			case register:
			case bind:
				errorMessage = "add register|bind message failed--> JSON exception ";
				jsonObj.put("deviceId", values[0]);
				jsonObj.put("deviceModel", values[1]);
				jsonObj.put("osVersion", values[2]);
				jsonObj.put("sdkVersion", values[3]);
				jsonObj.put("productVersion", values[4]);
				jsonObj.put("productKey", values[5]);
				jsonObj.put("msgId", values[6]);
				if (type == MessageType.bind)
				{
					jsonObj.put("user", values[7]);
					jsonObj.put("timestamp", values[8]);
					jsonObj.put("signature", values[9]);
					jsonObj.put("nonce", values[10]);
					jsonObj.put("expire_time", values[11]);
				}
				break;
			case cancel_bind:
				errorMessage = "add cancel_bind message failed --> JSON exception ";
				jsonObj.put("user", values[0]);
				jsonObj.put("msgId", values[1]);
				jsonObj.put("deviceId", values[2]);
				break;
			case ack:
				errorMessage = "add ack message failed --> JSON exception ";
				jsonObj.put("user", values[0]);
				jsonObj.put("msgIds", usersStr);
				jsonObj.put("types", values[1]);
				// The timestamp is optional, but values must still hold three elements for this
				// index to exist.
				if (values[2] != null)
				{
					jsonObj.put("timestamp", values[2]);
				}
				break;
			case verify:
				errorMessage = "add verify message failed --> JSON exception ";
				jsonObj.put("key", values[0]);
				jsonObj.put("platform", values[1]);
				break;
			case reconnect:
				errorMessage = "add reconnect message failed --> JSON exception ";
				jsonObj.put("deviceId", values[0]);
				jsonObj.put("broadcast", values[1]);
				jsonObj.put("attachment", values[2]);
				// "users" is added only when a users set was passed; an empty set still adds the
				// empty string.
				if (usersArray != null)
				{
					jsonObj.put("users", usersStr);
				}
				break;
			case offline:
				errorMessage = "add offline message failed --> JSON exception ";
				jsonObj.put("deviceId", values[0]);
				jsonObj.put("broadcast", values[1]);
				jsonObj.put("attachment", values[2]);
				if (usersArray != null)
				{
					jsonObj.put("users", usersStr);
				}
				break;
			case reportInfo:
				errorMessage = "add report information message failed --> JSON exception ";
				jsonObj.put("msgId", values[0]);
				jsonObj.put("domain", values[1]);
				jsonObj.put("deviceId", values[2]);
				break;
			case uninstall:
				errorMessage = "add uninstall message failed --> JSON exception ";
				jsonObj.put("deviceId", values[0]);
				jsonObj.put("domains", usersStr);
				break;
			// values[0] is a flag, not a field. When it is "yes", the nonce just written is
			// removed again, so the payload carries no nonce. A null flag throws
			// NullPointerException.
			case reg_bind:
				errorMessage = "add reg_bind message failed--> JSON exception ";
				jsonObj.put("user", values[1]);
				jsonObj.put("deviceId", values[2]);
				jsonObj.put("timestamp", values[3]);
				jsonObj.put("msgId", values[4]);
				jsonObj.put("signature", values[5]);
				jsonObj.put("productKey", values[6]);
				jsonObj.put("nonce", values[7]);
				jsonObj.put("expire_time", values[8]);
				if (values[0].equals("yes"))
				{
					if (jsonObj.has("nonce"))
					{
						jsonObj.remove("nonce");
					}
				}
				break;
			case reconnect2:
				errorMessage = "add reconnect2 message failed --> JSON exception ";
				jsonObj.put("deviceId", values[0]);
				// An empty string omits that key. Here users comes from values[3], not from the
				// users set.
				if (!values[1].equals(""))
				{
					jsonObj.put("broadcast", values[1]);
				}
				if (!values[2].equals(""))
				{
					jsonObj.put("attachment", values[2]);
				}
				if (!values[3].equals(""))
				{
					jsonObj.put("users", values[3]);
				}
				jsonObj.put("mobile", values[4]);
				jsonObj.put("ip", values[5]);
				break;
			// All five service-state types share one payload that holds only the code.
			case service_connect:
			case service_disconnect:
			case service_connect_failed:
			case service_send_failed:
			case service_heartbeat_failed:
				errorMessage = "add service_event message failed --> JSON exception ";
				jsonObj.put("code", values[0]);
				break;
			// Types not listed here, acknowledgements among them, produce an object that holds
			// just the domain entries.
			default:
				Logger.debug(logTag, "error message type");
				break;
			}
		}
		catch (JSONException e)
		{
			Logger.error(logTag, errorMessage, e);
		}
		return jsonObj.toString();
	}
	
	/**
	 * Performs a GET with a 5 s connect timeout and a 3 s read timeout and joins the body lines
	 * without separators. Any failure, including an HTTP error status (where getInputStream
	 * throws), is logged and whatever was read so far is returned, often "".
	 */
	public static String getHttpResponse(String httpUrl)
	{
		Logger.debug(logTag, "getHttpResponse()...");
		String result = "";
		BufferedReader reader = null;
		HttpURLConnection connection = null;
		try
		{
			URL url = new URL(httpUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(3000);
			connection.setRequestMethod("GET");
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				result += line;
			}
			reader.close();
		}
		catch (Exception e)
		{
			Logger.error(logTag, "http request error", e);
		}
		finally
		{
			// The connection is released whether or not the request succeeded.
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		return result;
	}
	
	/**
	 * Each stored value is decoded before use, and the set removes duplicate domains. Both a file
	 * that fails to load and a file with no non-empty domain return null, so callers never receive
	 * an empty set.
	 */
	public static Set<String> getAllRegisterDomains()
	{
		Logger.debug(logTag, "getAllRegisterDomains()...");
		Properties property = FileStore.loadProperties("register_domain.dat");
		if (property == null)
		{
			return null;
		}
		Set<String> domains = new HashSet<String>();
		for (Object key : property.keySet())
		{
			String domain = property.getProperty(key.toString());
			domain = FileStore.decodeValue(domain);
			if (!domain.equals("") && domain != null)
			{
				domains.add(domain);
			}
		}
		if (domains.size() == 0)
		{
			return null;
		}
		return domains;
	}
	
	/**
	 * Appends the handler to the list kept for this context, creating the list when the context is
	 * absent or mapped to null. Adding the same handler twice makes it run twice for each event.
	 */
	public static void addEvent(Map<Context, List<EventHandler>> eventContext, Context context,EventHandler eventHandler)
    {
		Logger.debug(logTag, "addEvent()...");
		List<EventHandler> eventHandlerList = null;
        if (!eventContext.containsKey(context))
        {
        	eventHandlerList = new ArrayList<EventHandler>();
        }
        else
        {
        	eventHandlerList = eventContext.get(context);
        	if (eventHandlerList == null)
        	{
        		eventHandlerList = new ArrayList<EventHandler>();
        	}
        }
        eventHandlerList.add(eventHandler);
        // The put is needed for a newly created list; for an existing list it stores the same
        // reference again.
        eventContext.put(context, eventHandlerList);
    }
	
	/**
	 * Every handler under every context gets its own new EventData marked successful with no
	 * error. Null lists are skipped, and handlers run in the map's iteration order.
	 */
	public static void processEvent(Map<Context, List<EventHandler>> eventContext, EventType eventType)
	{
		Logger.debug(logTag, "processEvent()...");
		Set<Entry<Context, List<EventHandler>>> entries = eventContext.entrySet();
		for (Iterator<Entry<Context, List<EventHandler>>> iterator = entries.iterator(); iterator.hasNext();)
		{
			Entry<Context, List<EventHandler>> entry = iterator.next();
			if (entry.getValue() != null)
			{
				for (EventHandler eventHandler : entry.getValue())
				{
					EventData result = new EventData();
					result.setSuccess(true);
					result.setEventType(eventType);
					result.setError((PushError)null);
					eventHandler.processEvent(result);
				}
			}
		}
	}
	
	/**
	 * True only when the highest started version is 2 or more; no service (-1) or version 1 gives
	 * false.
	 */
	public static boolean hasLargerVersionService(Context cxt)
	{
		Logger.debug(logTag, "hasLargerVersionService()...");
		boolean has = false;
		if (getServiceVersion(cxt) > 1)
		{
			has = true;
		}
		return has;
	}
	
	public static int randomInt(int maxBound)
	{
		// The result is in [0, maxBound); a maxBound of zero or less makes nextInt throw
		// IllegalArgumentException.
		int iResult = new Random().nextInt(maxBound);
		return iResult;
	}
	
	// Highest version suffix among the started push services, or -1 if none.
	public static int getServiceVersion(Context cxt)
	{
		Logger.debug(logTag, "getServiceVersion()...");
		ActivityManager activityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (services == null)
		{
			return -1;
		}
		else
		{
			if (services.size() == 0)
			{
				return -1;
			}
		}
		int maxVersion = -1;
		for (int i = 0; i < services.size(); i++)
		{
			RunningServiceInfo serviceInfo = services.get(i);
			ComponentName serviceName = serviceInfo.service;
			// The version is the text after the prefix, so a class ending in "_V3" gives 3. A
			// suffix that is not all digits makes parseInt throw NumberFormatException, and
			// nothing here catches it.
			if (serviceName.getClassName().contains("com.netease.pushservice.core.NetEasePushMessageService_V"))
			{
				// Services that are only bound and were never started are ignored.
				if (serviceInfo.started)
				{
					int iVersion = Integer.parseInt(serviceName.getClassName()
							.substring("com.netease.pushservice.core.NetEasePushMessageService_V".length()));
					if (iVersion > maxVersion)
					{
						maxVersion = iVersion;
					}
				}
			}
		}
		return maxVersion;
	}
	
	/**
	 * A malformed body, or a missing or non-integer "code", returns null. A code of 200 marks
	 * success; any other code attaches a PushError whose text comes from ErrorCodes. Example:
	 * {"code":200} with bindack gives a successful BIND_ACCOUNT event.
	 */
	public static EventData transformEvent(MessageType type, String data)
	{
		Logger.debug(logTag, "transformEvent()...");
		EventData eventData = new EventData();
		int code;
		try
		{
			JSONObject jsonObj = new JSONObject(data);
			eventData.setJson(jsonObj);
			code = jsonObj.getInt("code");
		}
		catch (JSONException e)
		{
			Logger.error(logTag, "new JSONObject failed --> JSON exception ", e);
			return null;
		}
		if (code == 200)
		{
			eventData.setSuccess(true);
			eventData.setError((PushError)null);
		}
		else
		{
			PushError pushError = new PushError();
			pushError.setCode(code);
			pushError.setMessage(ErrorCodes.getMessage(code));
			eventData.setError(pushError);
		}
		EventType evenType = null;
		switch (type)
		{
		case registerack:
			evenType = EventType.REGISTER;
			break;
		case bindack:
			evenType = EventType.BIND_ACCOUNT;
			break;
		case cancel_bindack:
			evenType = EventType.CANCEL_BIND_ACCOUNT;
			break;
		case reportInfoack:
			evenType = EventType.REPORT_INFORMATION;
			break;
		case service_connect:
			evenType = EventType.SERVICE_CONNECT;
			break;
		case service_disconnect:
			evenType = EventType.SERVICE_DISCONNECT;
			break;
		case service_connect_failed:
			evenType = EventType.SERVICE_CONNECT_FAILED;
			break;
		case service_send_failed:
			evenType = EventType.SERVICE_SEND_FAILED;
			break;
		case service_heartbeat_failed:
			evenType = EventType.SERVICE_HEARTBEAT_FAILED;
			break;
		// Even valid JSON returns null when the type is not one of the mapped acknowledgement or
		// service-state types.
		default:
			Logger.warn(logTag, "error system message type");
			return null;
		}
		eventData.setEventType(evenType);
		Logger.debug(logTag, "event success is : " + eventData.isSuccess() + " event type: " + eventData.getEventType().toString());
		return eventData;
	}
	
	/**
	 * Uses the same scan as getServiceVersion but returns the package that hosts the highest
	 * started version. Because the test is strictly greater, the first service found wins a tie.
	 * Null is returned when no service matches.
	 */
	public static String getServicePackageName(Context cxt)
    {
		Logger.debug(logTag, "getPackageName()...");
		String packageName = null;
		ActivityManager activityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (services == null)
		{
			return null;
		}
		int maxVersion = -1;
		for (int i = 0; i < services.size(); i++)
		{
			RunningServiceInfo serviceInfo = services.get(i);
			ComponentName serviceName = serviceInfo.service;
			String className = serviceName.getClassName();
			if (className.contains("com.netease.pushservice.core.NetEasePushMessageService_V"))
			{
				if (serviceInfo.started)
				{
					int iVersion = Integer.parseInt(className
							.substring("com.netease.pushservice.core.NetEasePushMessageService_V".length()));
					if (iVersion > maxVersion)
					{
						maxVersion = iVersion;
						packageName = serviceInfo.service.getPackageName();
					}
				}
			}
		}
        return packageName;
    }
	
	public static String generateUUID(Context cxt)
	{
		Logger.debug(logTag, "generateUUID()...");
		String deviceId = DeviceInfo.getDeviceId(cxt);
		// The id is the device id, an underscore and a fixed suffix, so it changes only if
		// DeviceInfo reports a different device id.
		String uuid = deviceId + "_" + "G7";
		Logger.debug("uuid is :", uuid);
		return uuid;
	}

}
