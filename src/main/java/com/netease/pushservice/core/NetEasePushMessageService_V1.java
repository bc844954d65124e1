/*
 * Runs a long-lived Android service that keeps one MQTT connection to a push server and relays
 * traffic between that server and apps on the device. onCreate reads the stored host and port,
 * picks a server address and creates the client. onStartCommand and onStart pass each intent to
 * prepareStart, which either handles an extra (ack, reconnect data, cancel bind, heartbeat,
 * heartbeat timeout, reconnect alarm) or starts connecting on a worker thread through connect and
 * start3. Apps use the binder to register, bind accounts and send messages, each published by
 * send; server publishes arrive in publishArrived, are deduplicated and rebroadcast as intents.
 * AlarmManager intents back to this service drive heartbeats and reconnects, while
 * reconnectDataMap keeps per-domain timestamps to replay after each connect and the static
 * domainStatus tracks registration per domain.
 */
package com.netease.pushservice.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttNotConnectedException;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;
import com.netease.pushservice.helper.DeviceInfo;
import com.netease.pushservice.helper.FileStore;
import com.netease.pushservice.helper.Logger;
import com.netease.pushservice.helper.PushUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetEasePushMessageService_V1 extends Service implements MqttSimpleCallback {
    /**
     * Static so the static getServiceIntent can log with it, as well as the inner classes and the
     * binder.
     */
    private static final String logTag = Logger.getTag(NetEasePushMessageService_V1.class);

    /**
     * Opened in onCreate and read only there, for host, port, SDK version and SDK key.
     */
    private SharedPreferences prefs;
    /**
     * Null when createClient failed or after disconnectFromBroker; send, tryToConnect,
     * sendHeartBeat and start3 each check for null and shut the service down instead of using it.
     */
    private IMqttClient client;
    /**
     * Held only around connect, publish and disconnect calls; releaseWakeLock sets it back to
     * null, so the next acquire creates a fresh lock.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Registered by start3 and unregistered by disconnectFromBroker; a null value means it is not
     * registered.
     */
    private NetworkReceiver networkReceiver;
    /**
     * Registered once by prepareStart and unregistered by disconnectFromBroker.
     */
    private StartServiceReceiver startReceiver;

    /**
     * tcp connection arguments
     */
    private String host;
    /**
     * Read from preferences with a default of 6002 and used only when the client URI is built.
     */
    private int port;
    /**
     * Built once by generateClientId and passed to every client.connect call, so reconnects reuse
     * the same id.
     */
    private String clientId;
    /**
     * Generated in onCreate and included in register, bind, cancel bind, ordinary, report,
     * uninstall and reconnect payloads.
     */
    private String deviceId;

    /* sdk version arguments */
    private String sdkVersion;

    /**
     * Set at the start of prepareStart and cleared by disconnectFromBroker; on Android below 4,
     * onCreate checks it so it does not call prepareStart a second time.
     */
    private boolean prepared;
    /**
     * Becomes true once the plain start branch of prepareStart has launched connect, so later
     * start intents do not connect again; disconnectFromBroker clears it.
     */
    private boolean started;
    /**
     * Set after StartServiceReceiver stops this instance; the next plain start intent then runs
     * onCreate and connect again.
     */
    private boolean restartPending;

    /* android software version */
    private int androidMajorVersion;

    /* send heat beat time interval */
    private static long heartbeatInterval = 1000 * 60;
    /**
     * Counts heartbeats sent since the interval last doubled; sendHeartBeat resets it after five
     * rounds and doConnectionLostWork resets it to 0.
     */
    private int heartbeatRounds;

    /* reconnect time interval */
    private int reconnectDelay;
    /**
     * Guards against scheduling a second reconnect while one is pending; set before tryToReconnect
     * or tryToConnect and cleared by a successful connect or by doConnectionLostWork.
     */
    private boolean reconnecting;
    /**
     * Incremented each time the reconnect alarm fires; tryToReconnect uses it to size the next
     * delay and tryToConnect resets it to 0 after a successful connect.
     */
    private int reconnectAttempts;

    /* the latest received message timestamp */
    private long attachmentTimestamp;
    /**
     * Holds the timestamp of the last message in the most recent broadcast batch; it is copied
     * into reconnect data and announced to apps.
     */
    private long broadcastTimestamp;
    /**
     * Holds the timestamp of the last message in the most recent acknowledged specify batch, set
     * in ackMessage.
     */
    private long specifyTimestamp;

    /**
     * Gates incoming specify messages in publishArrived; cleared before every connect and set when
     * stored reconnect data is replayed or after three specify messages have been rejected.
     */
    private boolean domainVerified;
    /**
     * Defaults to the literal "error" when not stored, and is sent in the verify message passed to
     * client.connect.
     */
    private String sdkKey;
    /**
     * Domains whose specify messages are accepted before domainVerified is true; filled by
     * bindAccount and parseDomains and reset to null at each connect.
     */
    private List<String> domains = null;
    /**
     * Users of the memo domain that have a non-empty stored extra value; reconnect2_ack uses this
     * list to choose which failed users to report back to that domain.
     */
    private List<String> memoUsers = new ArrayList<String>();
    /**
     * Loaded from local_ip.dat by saveLocalIp and replaced by PushDomainResolver when fresh public
     * ips are fetched; checkDomain compares DNS results against it.
     */
    private String[] serverIps;

    /* uninstall message sending task */
    private Set<String> uninstallDomains;

    /**
     * Counts specify messages dropped because no domain was verified; only the exact value 3
     * switches verification on.
     */
    private int unverifiedCount;

    /* cache the newest msg id */
    private ConcurrentLinkedQueue<JsonMessage> messageCache = new ConcurrentLinkedQueue<JsonMessage>();

    /*
     * need to send json object for login re connect action
     */
    private Map<String, PushConfig> reconnectDataMap = null;

    /* manage connection status */
    private static Hashtable<String, Integer> domainStatus = new Hashtable<String, Integer>();

    /**
     * Listens for connectivity changes once start3 registers it, tearing down on loss of network
     * and starting a new connect when the network is back but the client is not connected.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        private final String tag = Logger.getTag(NetworkReceiver.class);

        /**
         * network broadcast receiver that if receive changed network message, then
         * reconnect to server or change service working mode.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(tag, "NetworkConnectionIntentReceiver onReceive()...");

            // The active network info is read here only to choose the heartbeat interval;
            // isNetworkOpened queries the connectivity service again on its own.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwordkInfo = cm.getActiveNetworkInfo();
            // Without a network the connection is dropped, alarms are cancelled and apps get a
            // service_disconnect with code 500; nothing is rescheduled until another connectivity
            // broadcast arrives.
            if (!isNetworkOpened()) {
                doConnectionLostWork();
                Logger.info(tag, "network is not available now, service will wait.");
                broadcastSystemInfo(MessageType.service_disconnect, 500);
            } else if (isNetworkOpened() && !isConnected()) {
                Logger.debug(tag, "network is ok and try to connect to the server.");
                if (activeNetwordkInfo != null && activeNetwordkInfo.isConnected()) {
                    // Wi-Fi gets a 120000 ms heartbeat and any other connected network 60000 ms;
                    // sendHeartBeat later doubles whichever base was set here.
                    if (activeNetwordkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        heartbeatInterval = 1000 * 60 * 2;
                        Logger.debug(tag, "wifi network is connected and set heart beat is " + heartbeatInterval + "ms");
                    } else {
                        heartbeatInterval = 1000 * 60;
                        Logger.debug(tag, "mobile network is connected and set heart beat is " + heartbeatInterval + "ms");
                    }
                }
                // Several connectivity broadcasts can arrive in a row; the flag lets only the
                // first one start a connect thread until tryToConnect clears it.
                if (!reconnecting) {
                    Logger.debug(tag, "network is changed and try to connect");
                    reconnecting = true;
                    // tryToConnect does network I/O and takes a wake lock, so it runs on its own
                    // thread rather than on the receiver's thread.
                    new Thread(new Runnable() {
                        public void run() {
                            Logger.info(tag, "try to connect.");
                            tryToConnect();
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Receives the start broadcast that start3 sends whenever an instance starts, so every running
     * instance can check whether a higher-versioned service now exists.
     */
    private class StartServiceReceiver extends BroadcastReceiver {
        private final String tag = Logger.getTag(StartServiceReceiver.class);

        /**
         * service start broadcast receiver that if there is a higher version service
         * in system, then this service will be stopped.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(tag, "ServiceStartReceiver onReceive()...");

            // stopSelf and then onDestroy disconnect and unregister the receivers; restartPending
            // is set last so that a later plain start intent rebuilds the client through onCreate.
            if (PushUtils.hasLargerVersionService(context)) {
                Logger.debug(tag, "there is larger version service in device then stop self");
                NetEasePushMessageService_V1.this.stopSelf();
                NetEasePushMessageService_V1.this.onDestroy();
                NetEasePushMessageService_V1.this.restartPending = true;
            }
        }
    }

    /**
     * resolves the push host; if the host does not map to a known server ip, the public
     * server ips are fetched and one of them is picked at random.
     */
    private class PushDomainResolver implements Callable {
        /**
         * Returned unchanged when the configured host already resolves to one of the stored server
         * ips, so the default push host name is kept.
         */
        String defaultHost = "push.example";

        /**
         * Returns either the default host name or one ip picked at random; for example a response
         * listing two ips sets serverIps to both, writes them joined with "&" to local_ip.dat and
         * returns index 0 or 1.
         */
        public String resolveHost() {
            Logger.debug(logTag, "begin future task...");

            String newServerIps = "";
            // The HTTP lookup is only made when DNS for the host gives no address matching
            // serverIps, or fails.
            if (!checkDomain(host)) {
                Logger.debug(logTag, "domain cannot be mapped to local ips");
                String response = PushUtils.getHttpResponse("http://stats.push.example/dns/publicIps?domain=push.example");
                if (!response.equals("") && response != null) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        JSONArray pushedDomains = jsonResponse.getJSONArray("publicIps");
                        // serverIps is replaced only when the response lists at least one ip, so
                        // an empty list keeps the ips loaded by saveLocalIp.
                        if (pushedDomains.length() != 0) {
                            serverIps = new String[pushedDomains.length()];
                        }
                        for (int i = 0; i < pushedDomains.length(); i++) {
                            serverIps[i] = pushedDomains.getString(i);
                            newServerIps += pushedDomains.getString(i);
                            // The "&" separator matches what saveLocalIp splits on when the file
                            // is read back in a later onCreate.
                            if (i != pushedDomains.length() - 1) {
                                newServerIps += "&";
                            }
                        }
                    } catch (JSONException e) {
                        Logger.error(logTag, "public ips parse error --> JSON exception");
                    }

                    // Nothing is written when no ip was parsed, so the stored list stays as it
                    // was.
                    if (!newServerIps.equals("")) {
                        FileStore.write("local_ip.dat", "serverIP", newServerIps);
                    }
                }

                // The random pick uses whichever list is current, fetched or stored, so the host
                // comes from serverIps even when the HTTP call returned nothing.
                if (serverIps.length != 0) {
                    int index = PushUtils.randomInt(serverIps.length);
                    defaultHost = serverIps[index];
                }
            }

            return defaultHost;
        }

        @Override
        public Object call() {
            return resolveHost();
        }
    }

    /**
     * Publishes one ack for a batch of specify messages on its own thread; ackMessage creates one
     * per batch that was not a duplicate.
     */
    private class AckThread extends Thread {
        private final String tag = Logger.getTag(AckThread.class);

        private String domain;
        private JSONArray messages;
        private String key;

        /**
         * thread extends from Thread that use to resolve received specify messsage.
         *
         * @param domain   {@link String} the domain of specify message
         * @param messages {@link JSONArray} JSON message array
         * @param key      {@link String} last time value sent with the ack
         */
        public AckThread(String domain, JSONArray messages, String key) {
            this.domain = domain;
            this.messages = messages;
            this.key = key;
        }

        /**
         * Collects message ids into a set, so repeated ids are sent once, and joins types with ";"
         * between entries; for types A, none and C the result is "A;;C", because a message with no
         * type still gets its separator.
         */
        public void run() {
            Logger.debug(tag, "AckThread run()...");

            Set<String> msgIds = new HashSet<String>();
            JSONObject message;
            String user = null;
            String types = "";

            // A null array sends no ack at all.
            if (messages == null) {
                Logger.debug(tag, "ack message is null.");
                return;
            }

            for (int i = 0; i < messages.length(); i++) {
                try {
                    message = messages.getJSONObject(i);
                    // user is overwritten on each pass, so the ack carries the user of the last
                    // parsable message.
                    user = message.getString("user");
                    msgIds.add(message.getString("msgId"));

                    if (message.has("type")) {
                        types += message.getString("type");
                    }
                    if (i != messages.length() - 1) {
                        types += ";";
                    }
                } catch (JSONException e) {
                    // A message that fails to parse adds neither its id nor its separator, and the
                    // loop goes on with the next one.
                    Logger.info(tag, "resolve specify message failed --> JSON exception ", e);
                }
            }
            Logger.info(tag, "ack user:" + user);
            // key is null unless ackMessage found a stored timestamp older than the message's
            // lastTime.
            String payload = PushUtils.transformJSONData(MessageType.ack, null, msgIds, user, types,
                    key);
            send(MessageType.ack, domain, payload);
        }
    }

    /*
     * implements interface about service
     */
    private IMessageService.IMessageServiceStub binder = new IMessageService.IMessageServiceStub() {

        /**
         * register service method by service binder.
         */
        @Override
        public void register(String msgId, String domain, String productKey,
                             String secretKey, Map payload) {
            // Sends register when getConnectionStatus gives 1 or 2; status 0 answers locally with
            // code 530 and status 3 answers locally with code 440, both as a registerack broadcast
            // on the domain's "/sys" action.
            Logger.debug(logTag, "register()...");
            /* check whether service is connected to server or not. */
            Integer status = getConnectionStatus(domain);

            // Status 2 is set when an earlier registerack came back without code 200, so that
            // domain is allowed to register again.
            if (status >= 1 && status <= 2) {
                String request = PushUtils.transformJSONData(MessageType.register, payload,
                        null, deviceId, Build.MODEL, Build.VERSION.RELEASE,
                        sdkVersion, secretKey, productKey, msgId);
                send(MessageType.register, domain, request);
                Logger.info(logTag, "send register message, domain is " + domain);
            } else {
                // The error travels only as a local broadcast and is never published, so the app
                // sees it on the same registerack channel as a server answer.
                JSONObject errMessage = new JSONObject();
                if (status == 0) {
                    Logger.info(logTag, "service is not connected.");
                    try {
                        errMessage.put("msgId", msgId);
                        errMessage.put("code", 530);
                    } catch (JSONException e) {
                        Logger.error(logTag, "send register request put json error");
                    }
                } else {
                    try {
                        errMessage.put("msgId", msgId);
                        errMessage.put("code", 440);
                    } catch (JSONException e) {
                        Logger.error(logTag, "send register request put json error");
                    }
                    Logger.info(logTag, domain + " has registered before.");
                }

                broadcastReceivedMessage(MessageType.registerack, domain,
                        domain + "/" + MessageType.registerack,
                        errMessage.toString());
            }
        }

        /**
         * bind account to service method by service binder.
         */
        @Override
        public void bindAccount(String msgId, String account, String domain,
                                String token, String alias, String secretKey,
                                String timezone, String language, boolean enableOverride, Map payload) {
            // Fails locally with code 530 when the domain status is 0; otherwise records the
            // account and publishes reg_bind for a registered domain or a full bind for an
            // unregistered one.
            Logger.debug(logTag, "bindAccount()...");

            /* check whether service is connected to server or not. */
            if (getConnectionStatus(domain) == 0) {
                Logger.info(logTag, "service is not connected.");
                JSONObject errMessage = new JSONObject();
                try {
                    errMessage.put("msgId", msgId);
                    errMessage.put("code", 530);
                } catch (JSONException e) {
                    Logger.error(logTag, "send bind account request put json error");
                }

                broadcastReceivedMessage(MessageType.bindack, domain,
                        domain + "/" + MessageType.bindack,
                        errMessage.toString());
                return;
            }

            // "0" is sent for an account with no stored timestamp; when the reconnect tags map
            // account "alice" to "12345", that value is sent instead so the server can resume from
            // there.
            String reason = "0";
            /* if reconnect data is known for the account, send its last timestamp */
            if (reconnectDataMap != null && reconnectDataMap.containsKey(domain)) {
                Map<String, String> tags = reconnectDataMap.get(domain).getTags();
                if (tags != null && tags.containsKey(account)) {
                    reason = tags.get(account);
                }
            }

            if (domains == null) {
                domains = new ArrayList<String>();
            }
            // Adding the domain lets its specify messages through before verification; the list is
            // not deduplicated, and the following update stores secretKey as the account's extra
            // value and seeds its timestamp at "0".
            domains.add(domain);

            /* update current reconnect data */
            updateReconnectData(domain, MessageType.bind, account, secretKey);

            /* if domain is registered, send reg_bind message */
            if (isRegistered(domain)) {
                // A registered domain already gave the server its device model, OS release and SDK
                // version, so reg_bind carries only the account, the override flag and the session
                // fields.
                Logger.info(logTag, domain + " is registered and is binding account: " + account);
                String request = PushUtils.transformJSONData(MessageType.reg_bind, payload,
                        null, enableOverride ? "yes" : "no", account, deviceId,
                        reason, msgId, secretKey, token, timezone, language);
                send(MessageType.reg_bind, domain, request);
                Logger.info(logTag, "send a reg_bind message and domain is " + domain + " account is " + account);
            } else {
                Logger.info(logTag, domain + " is unregister and is binding account: " + account);
                String request = PushUtils.transformJSONData(MessageType.bind, payload,
                        null, deviceId, Build.MODEL, Build.VERSION.RELEASE,
                        sdkVersion, alias, token, msgId, account, reason, secretKey, timezone,
                        language);
                send(MessageType.bind, domain, request);
                Logger.info(logTag, "send a bind message and domain is " + domain + " account is " + account);
            }
        }

        /**
         * cancel bind account
         */
        @Override
        public void cancelBindAccount(String msgId, String domain,
                                      String account) {
            // Only the connection status is checked here; the account is removed from reconnect
            // data later, when publishArrived sees a cancel_bindack with code 200.
            Logger.debug(logTag, "cancelBind()...");

            /* check whether service is connected to server or not. */
            if (getConnectionStatus(domain) == 0) {
                Logger.info(logTag, "service is not connected.");
                JSONObject errMessage = new JSONObject();
                try {
                    errMessage.put("msgId", msgId);
                    errMessage.put("code", 530);
                } catch (JSONException e) {
                    Logger.error(logTag, "send cancel bind request put json error");
                }

                broadcastReceivedMessage(MessageType.cancel_bindack, domain,
                        domain + "/" + MessageType.cancel_bindack,
                        errMessage.toString());
                return;
            }
            String request = PushUtils.transformJSONData(MessageType.cancel_bind, null,
                    null, account, msgId, deviceId);

            send(MessageType.cancel_bind, domain, request);
            Logger.info(logTag, "send a cancel_bind message and domain is " + domain + " account is " + account);
        }

        /**
         * send an ordinary message to server
         */
        @Override
        public void sendMessage(String msgId, String domain, Map payload) {
            // Publishes the payload as an ordinary message unless the domain status is 0, in which
            // case an ordinaryack with code 530 is broadcast locally.
            Logger.debug(logTag, "sendMessage()...");

            /* check whether service is connected to server or not. */
            if (getConnectionStatus(domain) == 0) {
                Logger.info(logTag, "service is not connected.");
                JSONObject errMessage = new JSONObject();
                try {
                    errMessage.put("msgId", msgId);
                    errMessage.put("code", 530);
                } catch (JSONException e) {
                    Logger.error(logTag, "send ordinary request put json error");
                }

                broadcastReceivedMessage(MessageType.ordinaryack, domain,
                        domain + "/" + MessageType.ordinaryack,
                        errMessage.toString());
                return;
            }
            String request = PushUtils.transformJSONData(MessageType.ordinary, payload, null,
                    msgId, domain, deviceId);

            send(MessageType.ordinary, domain, request);
            Logger.info(logTag, "send an ordinary message and domain is " + domain);
        }

        /**
         * service report information to server
         */
        @Override
        public void reportInformation(String msgId, String domain, Map payload) {
            // Same gate as sendMessage, but with reportInfo and a local reportInfoack error on
            // failure.
            Logger.debug(logTag, "reportInfo()...");

            /* check whether service is connected to server or not */
            if (getConnectionStatus(domain) == 0) {
                Logger.info(logTag, "service is not connected.");
                JSONObject errMessage = new JSONObject();
                try {
                    errMessage.put("msgId", msgId);
                    errMessage.put("code", 530);
                } catch (JSONException e) {
                    Logger.error(logTag, "send report info request put json error");
                }

                broadcastReceivedMessage(MessageType.reportInfoack, domain,
                        domain + "/" + MessageType.reportInfoack,
                        errMessage.toString());
                return;
            }
            String request = PushUtils.transformJSONData(MessageType.reportInfo, payload,
                    null, msgId, domain, deviceId);

            send(MessageType.reportInfo, domain, request);
            Logger.info(logTag, "send an report information message and domain is " + domain);
        }

        /**
         * is current domain registered or not.
         *
         * @param domain
         * @return {@link Boolean}
         */
        @Override
        public boolean isRegistered(String domain) {
            // Status 3 is stored only by a registerack with code 200; doConnectionLostWork clears
            // all statuses and sendUninstallMessage removes the uninstalled domains.
            Logger.debug(logTag, "isRegistered()...");

            if (domainStatus.get(domain) == 3) {
                Logger.info(logTag, domain + " is registered before.");
                return true;
            } else {
                Logger.info(logTag, domain + " is not registered before.");
                return false;
            }
        }

        /**
         * query service connection status and return to the result
         *
         * @return {@link Boolean}
         */
        @Override
        public boolean isReady() {
            // Reports only whether the MQTT client is connected; any domain status is not
            // consulted.
            Logger.debug(logTag, "isConnected()...");

            if (client == null) {
                return false;
            } else {
                return client.isConnected();
            }
        }
    };

    /**
     * check whether current service is connected to the server or not.
     *
     * @return {@link Boolean}
     */
    protected boolean isConnected() {
        // A null client counts as disconnected.
        Logger.debug(logTag, "isConnected()...");

        if (client == null) {
            return false;
        } else {
            return client.isConnected();
        }
    }

    /**
     * get the connection status of the domain (0 unconnected, 1 connected, 2 registering,
     * 3 registered); an unconnected domain is marked connected once the client is connected.
     *
     * @return {@link Integer}
     */
    private Integer getConnectionStatus(String domain) {
        // Promotes 0 to 1 lazily: a domain first seen while connected is stored and returned as 1,
        // and one seen while disconnected is stored as 0 and promoted on a later call once the
        // client connects; statuses 2 and 3 are returned as stored.
        Logger.debug(logTag, "getStatus()...");

        if (domainStatus.containsKey(domain)) {
            if (domainStatus.get(domain) == 0) {
                if (isConnected()) {
                    domainStatus.put(domain, 1);
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return domainStatus.get(domain);
            }
        } else {
            if (isConnected()) {
                domainStatus.put(domain, 1);
                return 1;
            } else {
                domainStatus.put(domain, 0);
                return 0;
            }
        }
    }

    /**
     * add received message to cache if it is not exist. duplicated messages are dropped and
     * not returned.
     *
     * @param topic   topic
     * @param message message
     */
    private JSONArray storeReceivedMessages(String topic, String message, boolean isSpecialMessage) {
        // Wraps each array element with the topic as a JsonMessage and uses the queue's contains
        // to spot duplicates; every element that is new goes into the returned array, so a fully
        // duplicated batch returns an empty array.
        Logger.debug(logTag, "addReceivedMessageToStore()...");

        JSONArray broadcastMessages = new JSONArray();

        try {
            JSONArray messages = new JSONArray(message);
            for (int i = 0; i < messages.length(); i++) {
                JSONObject payload = messages.getJSONObject(i);
                JsonMessage jsonMessage = new JsonMessage(topic, payload);

                boolean result = messageCache.contains(jsonMessage);
                /*
                 * If msg duplicated, don't add msg into cache, and don't
				 * broadcast it.
				 */
                if (result) {
                    Logger.debug(logTag, "message is duplicated and will be threw away.");
                }

                // The oldest entry is dropped once the size goes above 100, before the add, so the
                // queue holds at most 101 messages.
                if (messageCache.size() > 100) {
                    messageCache.poll();
                }

                if (!result) {
                    // Special messages are broadcast but not cached here; ackMessage stores the
                    // same batch under the same "domain/specify" topic, and that is where specify
                    // duplicates get caught.
                    if (!isSpecialMessage) {
                        Logger.debug(logTag, "it is not a specify message, so add into cache queue.");
                        messageCache.add(jsonMessage);
                    }
                    broadcastMessages.put(jsonMessage.getPayload());
                    Logger.info(logTag, "add message to cache queue and prepare to broadcast. " +
                            "Right now the queue size is " + messageCache.size());
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is logged, and whatever elements were handled before the failure are
            // still returned.
            Logger.info(logTag, "new JSONArray failed --> JSON exception", e);
        }

        return broadcastMessages;
    }

    /**
     * if there is some system information to feedback to the application, it can used this method to broadcast the message.
     *
     * @param type {@link MessageType} used to calculate what service broadcast needs to send
     */
    private void broadcastSystemInfo(MessageType type, int code) {
        // The payload carries only the code, such as 200, 500 or 520, and goes out on one fixed
        // service action with the "_G7" suffix.
        Logger.debug(logTag, "broadcastSystemInfo()...");

        String message = PushUtils.transformJSONData(type, null, null, String.valueOf(code));

        broadcastServiceMessage("com.netease.pushservice.core.NetEasePushMessageService_V", type.toString(), message, "_G7");
    }

    /**
     * according different message type to broadcast different kinds of message
     *
     * @param type
     * @param topic
     * @param message
     */
    private void broadcastReceivedMessage(MessageType type, String domain, String topic, String message) {
        // Server ack types go to the domain's "/sys" action unchanged; broadcast and attachment
        // batches first update and announce the stored timestamp, then are forwarded in chunks;
        // specify batches are only forwarded, because ackMessage handles their timestamps.
        Logger.debug(logTag, "broadcastReceivedMessage()...");

        JSONObject messageJson;
        JSONArray messages = null;

        switch (type) {
            case bindack:
            case registerack:
            case cancel_bindack:
            case reportInfoack:
                broadcastServiceMessage(domain + "/sys", topic, message,
                        "_G7");
                break;
            case broadcast:
            case attachment:
            case specify:
                /* update latest received message time stamp */
                try {
                    messages = new JSONArray(message);
                    // The last element's timestamp is taken as the newest of the batch.
                    messageJson = messages.getJSONObject(messages.length() - 1);

                    if (type == MessageType.broadcast) {
                        broadcastTimestamp = messageJson.getLong("timestamp");
                        updateReconnectData(domain, MessageType.broadcast, null, String.valueOf(broadcastTimestamp));
                        broadcastServiceMessage(domain, MessageType.broadcast.toString(),
                                String.valueOf(broadcastTimestamp), "_S7");

                    } else if (type == MessageType.attachment) {
                        attachmentTimestamp = messageJson.getLong("timestamp");
                        updateReconnectData(domain, MessageType.attachment, null, String.valueOf(attachmentTimestamp));
                        broadcastServiceMessage(domain, MessageType.attachment.toString(),
                                String.valueOf(attachmentTimestamp), "_S7");
                    }
                } catch (JSONException e) {
                    // When the payload cannot be parsed, messages may stay null, and
                    // broadcastMessages then sends nothing.
                    Logger.info(logTag, "new JSONObject failed --> JSON exception ", e);
                }

                broadcastMessages(domain, topic, messages);
                break;
            default:
                Logger.error(logTag, "broadcast message is error format --> Message is error.");
                break;
        }
    }

    /**
     * Set a new alarm time, once reach this time then alarm will produce a new action.
     *
     * @param operation {@link String} produce a new action name
     * @param requestId {@link int} the pending intent request id
     * @param time      {@link long} new a new alarm time
     */
    private void setAlarm(String operation, int requestId, long time) {
        // The alarm intent targets this service with the operation name as a boolean extra, so
        // prepareStart picks the branch; request ids 0, 1 and 2 keep heartbeat, heartbeat timeout
        // and reconnect PendingIntents apart, and a time of 120000 fires two minutes from now.
        Logger.debug(logTag, "setAlarm()...");

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("netease.pomelo.push.dl.new.messageservice_V1");
        intent.putExtra(operation, true);
        PendingIntent operationListener = PendingIntent.getService(this, requestId, intent,
                PendingIntent.FLAG_ONE_SHOT);
        // RTC uses wall-clock time and does not wake the device, so a sleeping device delivers the
        // alarm once it wakes.
        alarmManager.set(AlarmManager.RTC, (System.currentTimeMillis() + time), operationListener);
    }

    /* update the reconnect data of the domain according to the message type */
    private void updateReconnectData(String domain, MessageType type, String account,
                                     String value) {
        // Stores per-domain data in a PushConfig where alias holds the broadcast timestamp, token
        // the attachment timestamp, tags map account to last specify timestamp and extras map
        // account to its bind value.
        Logger.debug(logTag, "setReconnectData()...");

        PushConfig data = null;
        if (reconnectDataMap == null) {
            reconnectDataMap = new HashMap<String, PushConfig>();
        }

        if (!reconnectDataMap.containsKey(domain)) {
            data = new PushConfig();
        } else {
            data = reconnectDataMap.get(domain);
        }

        switch (type) {
            // A cancelled account is removed from both maps, so getReconnectData no longer lists
            // it.
            case cancel_bindack:
                /* when cancel bind operation succeeded then remove the users account and tags */
                Map<String, String> cancelUsers = data.getExtras();
                if (cancelUsers.containsKey(account)) {
                    cancelUsers.remove(account);
                }

                Map<String, String> cancelTags = data.getTags();
                if (cancelTags.containsKey(account)) {
                    cancelTags.remove(account);
                }
                data.setTags(cancelTags);
                data.setExtras(cancelUsers);
                break;
            case broadcast:
                // Only a newer timestamp is kept; a stored "100" stays when "90" arrives and
                // becomes "150" when "150" arrives.
                if (Long.parseLong(value) > Long.parseLong(data.getAlias())) {
                    data.setAlias(value);
                }
                break;
            case attachment:
                if (Long.parseLong(value) > Long.parseLong(data.getToken())) {
                    data.setToken(value);
                }
                break;
            case specify:
                /* keep the newer message timestamp of a known account */
                Map<String, String> userTimestamps = data.getTags();
                // Only accounts that already have a timestamp are updated, so specify data for an
                // account never bound here is not recorded.
                if (userTimestamps.get(account) != null) {
                    if (Long.parseLong(value) > Long.parseLong(userTimestamps.get(account))) {
                        userTimestamps.put(account, value);
                        data.setTags(userTimestamps);
                    }
                }
                break;
            case bind:
                // The value is the secretKey from bindAccount or "" from a cancel-bind intent, and
                // an existing timestamp is kept so rebinding does not reset it to "0".
                Map<String, String> introduce = data.getExtras();
                introduce.put(account, value);
                data.setExtras(introduce);

                /* if there is no timestamp for the account yet, start with 0 */
                Map<String, String> existTags = data.getTags();
                if (!existTags.containsKey(account)) {
                    existTags.put(account, "0");
                }
                break;
            case uninstall:
                // Uninstall returns before the final put, so the domain is not recreated with an
                // empty PushConfig.
                if (reconnectDataMap.containsKey(domain)) {
                    reconnectDataMap.remove(domain);
                }
                return;
            default:
                break;
        }
        // Writing back also inserts the new PushConfig the first time a domain is seen.
        reconnectDataMap.put(domain, data);
    }

    /* ack message received to the server that is confirmed the message */
    private void ackMessage(String domain, String message) {
        // Deduplicates the batch, sends an ack through AckThread, then records and announces the
        // last message's timestamp for its user as "domain:user/timestamp" with the "_S7" suffix.
        Logger.debug(logTag, "ackMessage()...");
        JSONArray messages = null;

        Logger.debug(logTag, "receive ack message : " + message);
        try {
            messages = storeReceivedMessages(domain + "/" + MessageType.specify.toString(),
                    message, false);

            // An empty result means every message was already cached, so no second ack or
            // announcement goes out.
            if (messages.length() == 0) {
                Logger.debug(logTag, "ack message is duplicated");
                return;
            }

            JSONObject lastMessage = messages.getJSONObject(messages.length() - 1);
            String user = lastMessage.getString("user");

            String lastTimeEncrypt = null;
            if (lastMessage.has("lastTime")) {
                lastTimeEncrypt = lastMessage.getString("lastTime");
            }

            /* the stored timestamp is sent only when it is older than the message's last time */
            String newLastTimeEncrypt = null;
            // The stored timestamp is sent only when older than lastTime: stored "500" with
            // lastTime "800" sends "500", while a stored "900" sends null.
            if (reconnectDataMap != null) {
                PushConfig data = reconnectDataMap.get(domain);
                if (data != null) {
                    String storedLastTime = data.getTags().get(user);
                    if (lastTimeEncrypt != null && storedLastTime != null
                            && Long.parseLong(storedLastTime) < Long.parseLong(lastTimeEncrypt)) {
                        newLastTimeEncrypt = storedLastTime;
                    }
                }
            }

            /* send specify acknowledge response */
            new AckThread(domain, messages, newLastTimeEncrypt).start();
            // The timestamp update only lands for an account already in tags, which bind and
            // restored reconnect data put there.
            specifyTimestamp = lastMessage.getLong("timestamp");
            updateReconnectData(domain, MessageType.specify, user, String.valueOf(specifyTimestamp));
            broadcastServiceMessage(domain, MessageType.specify.toString(),
                    domain + ":" + user + "/" + String.valueOf(specifyTimestamp), "_S7");
            Logger.info(logTag, "last received specify message timestamp: " + specifyTimestamp);
        } catch (JSONException e) {
            Logger.info(logTag, "ack message is error format.", e);
        }
    }

    /**
     * broadcast message that is used by intent. for system intent, you can use intent directly.
     *
     * @param action  receivers action
     * @param topic   message topic
     * @param payload message payload
     * @param grade   permission grade
     */
    private void broadcastServiceMessage(String action, String topic, String payload, String grade) {
        // The intent action is the action plus the grade, so domain "d" with "_G7" yields "d_G7";
        // FLAG_INCLUDE_STOPPED_PACKAGES lets apps in the stopped state receive it.
        Logger.debug(logTag, "broadcastServiceMessage()...");

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(action + grade);
        intent.putExtra("topic", topic);
        intent.putExtra("message", payload);
        sendBroadcast(intent);
    }

    /**
     * broadcast messages to application, at most 50 messages per broadcast
     *
     * @param topic    application action name
     * @param messages message payload
     */
    private void broadcastMessages(String domain, String topic, JSONArray messages) {
        // Splits the array into broadcasts of at most 50 entries, so 120 messages go out as 50, 50
        // and 20; a null array sends nothing.
        if (messages != null) {
            if (messages.length() <= 50) {
                broadcastServiceMessage(domain, topic, messages.toString(), "_G7");
            } else {
                int length = messages.length();
                for (int i = 0; i < length; i += 50) {
                    JSONArray messageSubArray = new JSONArray();
                    for (int j = 0; j < 50; j++) {
                        if ((i + j) >= length) {
                            break;
                        }
                        try {
                            messageSubArray.put(messages.get(i + j));
                        } catch (JSONException e) {
                            Logger.info(logTag, "get message failed --> JSON exception.", e);
                        }
                    }

                    broadcastServiceMessage(domain, topic, messageSubArray.toString(),
                            "_G7");
                }
            }
        }
    }

    /**
     * check whether the message code equals the expected code
     *
     * @param message     {@link String} JSON object that needs to abstract.
     * @param result_code expected code
     * @return {@link Boolean}
     */
    private boolean isSuccess(String message, int result_code) {
        // A payload without a parsable code counts as code 0, so any nonzero expected code fails.
        Logger.debug(logTag, "isSuccess()...");

        int code = 0;
        try {
            JSONObject jsonMessage = new JSONObject(message);
            code = jsonMessage.getInt("code");
        } catch (JSONException e) {
            Logger.debug(logTag, "get message code failed --> JSON exception", e);
        }

        return code == result_code;
    }

    /**
     * get service intent
     *
     * @return {@link Intent}
     */
    public static Intent getServiceIntent() {
        // Uses the same action as the alarm intents in setAlarm and cancelAlarm.
        Logger.debug(logTag, "getIntent()...");

        return new Intent("netease.pomelo.push.dl.new.messageservice_V1");
    }

    /**
     * Before start service then check and parse the extra information. for some extra
     * information, it will call some method and retest to cancel this start command
     *
     * @param intent  {@link Intent} configuration parameters for the service
     * @param startId A unique integer representing this specific request to start
     */
    private void prepareStart(Intent intent, int startId) {
        // Checks extras in a fixed order: a newer service, uninstall, ack, reconnect data, cancel
        // bind, then the heartbeat and reconnect alarms, and finally a plain start; the ack,
        // reconnect and cancel-bind branches return, so an intent does only one of those.
        Logger.debug(logTag, "prepareStart()...");

        // Set first so that on Android below 4 a later onCreate does not start the same work
        // again.
        prepared = true;

        // A null intent, as after a sticky restart, is treated like a plain start with no extras.
        if (intent == null) {
            intent = getServiceIntent();
        }

        // The start listener is registered once per instance.
        if (startReceiver == null) {
            Logger.info(logTag, "register start service listener.");
            startReceiver = new StartServiceReceiver();
            registerReceiver(startReceiver, new IntentFilter("com.netease.pomelo.startservice_G7"));
        }

        /* set log level */
        if (intent.hasExtra("logLevel")) {
            Logger.setLogLevel(intent.getIntExtra("logLevel", 3));
        }

		/*
         * avoid repeated start service, in this process that is created by
		 * itself.
		 */
        if (intent.hasExtra("pomelo_has_service") && !started) {
            Logger.debug(logTag, "device has another larger version service, no need this service");
            /* closed service */
            onDestroy();
            stopSelf();
            return;
        }

        /* broadcast uninstall operation */
        if (intent.hasExtra("pomelo_uninstall")) {
            Logger.debug(logTag, "receive uninstall message");
            String domain = intent.getStringExtra("pomelo_uninstall");
            updateReconnectData(domain, MessageType.uninstall, null, null);
            FileStore.save("uninstall.dat", domain);
        }

        /*
         * if service receive a ack message then transmit to server, if it receive a reconnect message then
		 * transmit to server
		 */
        if (intent.hasExtra("pomelo_ack_domain")
                && intent.hasExtra("pomelo_ack_message")) {
            Logger.debug(logTag, "receive ack message extra");
            ackMessage(intent.getStringExtra("pomelo_ack_domain"),
                    intent.getStringExtra("pomelo_ack_message"));
            return;
        } else if (intent.hasExtra("pomelo_reconnect_message")
                && intent.hasExtra("pomelo_reconnect_domain")) {
            Logger.debug(logTag, "receive reconnect message");
            restoreReconnectData(intent.getStringExtra("pomelo_reconnect_domain"),
                    intent.getStringExtra("pomelo_reconnect_message"));
            // A null domain makes the topic the bare type name, reconnect2.
            send(MessageType.reconnect2, null,
                    intent.getStringExtra("pomelo_reconnect_message"));
            return;
        }

		/* service check cancel bind data or not */
        if (intent.hasExtra("com.netease.pomelo.cancle_bind_G7")) {
            Logger.debug(logTag, "receive cancel bind message");
            String cancelAccount = intent.getStringExtra("com.netease.pomelo.cancle_bind_G7");
            if (!cancelAccount.contains(":")) {
                return;
            }

            String[] cancelData = cancelAccount.split(":");
            if (cancelData.length < 2) {
                return;
            }
            updateReconnectData(cancelData[0], MessageType.bind, cancelData[1], "");
            return;
        }

        // The heartbeat runs on its own thread because send publishes over the network.
        if (intent.hasExtra("com.netease.pomelo.heartbeat_G7")) {
            Logger.debug(logTag, "Heartbeat receiver is running...");
            new Thread(new Runnable() {
                public void run() {
                    sendHeartBeat();
                }
            }).start();
        } else if (intent.hasExtra("com.netease.pomelo.heartbeat.timeout_G7")) {
            Logger.debug(logTag, "Heartbeat timeout task is running...");
            // The disconnect runs on a thread, while the reconnect alarm is scheduled right away
            // unless one is already pending.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doConnectionLostWork();
                }
            }).start();

            if (!reconnecting) {
                Logger.debug(logTag, "heart beat is timeout and try to reconnect");
                reconnecting = true;
                tryToReconnect();
            }
        } else if (intent.hasExtra("com.netease.pomelo.reconnect_G7")) {
            Logger.debug(logTag, "Reconnect time receiver is running...");
            // Counting happens before the connect, so the next tryToReconnect waits longer if this
            // attempt fails.
            reconnectAttempts++;

            if (!isConnected()) {
                new Thread(new Runnable() {
                    public void run() {
                        Logger.info(logTag, "try to connect.");
                        tryToConnect();
                    }
                }).start();
            }
        } else if (restartPending) {
            // onCreate runs again to rebuild the client that the earlier stop threw away, before
            // connect uses it.
            onCreate();
            connect(intent, startId);
        } else if (!started) {
			/* if current service is lower than service, then exit */
            if (PushUtils.getServiceVersion(this) > 1) {
                return;
            }
            connect(intent, startId);
            started = true;
        }
    }

    /* store reconnect string-data into map */
    private void restoreReconnectData(String domain, String reconnectData) {
        // Parses app-supplied reconnect JSON: for domain "d", broadcast "d:456" sets alias to
        // "456", and a users entry "d:alice:123:k" becomes "alice:123:k", giving tags alice to 123
        // and extras alice to k.
        Logger.debug(logTag, "transformDataToReconnectMap()...");

        PushConfig data = null;
        if (reconnectDataMap == null) {
            reconnectDataMap = new HashMap<String, PushConfig>();
        }

        if (!reconnectDataMap.containsKey(domain)) {
            data = new PushConfig();
        } else {
            data = reconnectDataMap.get(domain);
        }

        try {
            JSONObject reconnectJsonForm = new JSONObject(reconnectData);
            if (reconnectJsonForm.has("broadcast")) {
                String broadcastTimestamp = reconnectJsonForm.getString("broadcast");

                if (broadcastTimestamp.contains(domain + ":")) {
                    data.setAlias(broadcastTimestamp.replace(domain + ":", ""));
                }
            }

            if (reconnectJsonForm.has("attachment")) {
                String attachmentTimestamp = reconnectJsonForm.getString("attachment");

                if (attachmentTimestamp.contains(domain + ":")) {
                    data.setToken(attachmentTimestamp.replace(domain + ":", ""));
                }
            }

            if (reconnectJsonForm.has("users")) {
                String users = reconnectJsonForm.getString("users");
                String[] userSplit = null;
                // Users of several domains arrive in one ";"-separated string, and only prefixes
                // naming this domain are stripped.
                if (users.contains(";")) {
                    userSplit = users.split(";");
                } else {
                    userSplit = new String[]{users};
                }

                String[] userValues;
                for (String userValue : userSplit) {
                    if (userValue.contains(domain + ":")) {
                        userValue = userValue.replace(domain + ":", "");
                    }

                    userValues = null;
                    if (userValue.contains(":")) {
                        userValues = userValue.split(":");
                    }

                    // A users entry without exactly three ":" parts ends the whole restore and
                    // returns before the put, so later entries are skipped and a new domain gets
                    // no map entry.
                    if (userValues == null || userValues.length != 3) {
                        Logger.debug(logTag, "reconnect data is error format.");
                        return;
                    }

                    data.getTags().put(userValues[0], userValues[1]);
                    data.getExtras().put(userValues[0], userValues[2]);

					/* record users of the memo domain */
                    if (domain.equals("memo.example") && userValues[2] != null
                            && !userValues[2].equals("") && !memoUsers.contains(userValues[0])) {
                        memoUsers.add(userValues[0]);
                    }
                }
            }

        } catch (JSONException e) {
            Logger.info(logTag, "transform data failed --> JSON exception", e);
        }

        reconnectDataMap.put(domain, data);
    }

    /**
     * get users that received failed and need to broadcast the information
     *
     * @param message message that from server
     * @return {@link Map} failed users map
     */
    private Map<String, List<String>> parseFailedUsers(String message) {
        // Groups "domain:user" items by domain, so "d:alice;d:bob;e:carl" gives d with alice and
        // bob and e with carl; an empty users string gives an empty map.
        Logger.debug(logTag, "getFailedUsers()...");

        Map<String, List<String>> failedUsers = new HashMap<String, List<String>>();
        try {
            JSONObject usersJson = new JSONObject(message);
            String users = usersJson.getString("users");
            if (users != null && !users.equals("")) {
                String[] usersItem = users.split(";");
                String user;
                String domain;
                List<String> failedUserItem;
                for (String item : usersItem) {
                    domain = item.split(":")[0];
                    user = item.split(":")[1];

                    if (!failedUsers.containsKey(domain)) {
                        failedUserItem = new ArrayList<String>();
                    } else {
                        failedUserItem = failedUsers.get(domain);
                    }
                    failedUserItem.add(user);
                    failedUsers.put(domain, failedUserItem);
                }
            }
        } catch (JSONException e) {
            Logger.info(logTag, "get message domains failed --> JSON exception", e);
        }

        return failedUsers;
    }

    /**
     * start push service with set's service intent.
     */
    private void connect(final Intent intent, final int startId) {
        // start3 runs on a thread named ServiceConnection, and it is synchronized, so starts that
        // overlap wait for each other.
        Logger.debug(logTag, "connect()...");
        Logger.debug(logTag, "client is connect to host: " + host + ", port: " + port);

        new Thread(new Runnable() {
            public void run() {
                Logger.info(logTag, "start to connect the server.");
                start3(intent, startId);
            }
        }, "ServiceConnection").start();
    }

    /**
     * cancel current alarm, not receive such kinds of message.
     *
     * @param operation {@link String}
     * @param requestId {@link int}
     */
    private void cancelAlarm(String operation, int requestId) {
        // The intent and request id must match the ones setAlarm used, so that the same
        // PendingIntent is found and cancelled.
        Logger.debug(logTag, "cancelAlarm()...");

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("netease.pomelo.push.dl.new.messageservice_V1");
        intent.putExtra(operation, true);
        PendingIntent operationListener = PendingIntent.getService(this, requestId, intent,
                PendingIntent.FLAG_ONE_SHOT);
        alarmManager.cancel(operationListener);
    }

    /**
     * get message user
     *
     * @param message {@link String} message that is JSON format
     * @return {@link String}
     */
    private String extractUser(String message) {
        // Returns null when the payload has no parsable "user" field.
        Logger.debug(logTag, "extractUser()...");

        String user = null;
        try {
            JSONObject jsonMessage = new JSONObject(message);
            user = jsonMessage.getString("user");
        } catch (JSONException e) {
            Logger.debug(logTag, "get message user failed --> JSON exception", e);
        }
        return user;
    }

    /**
     * broadcast current service start broadcast
     */
    private void broadcastServiceAction(String action) {
        // Sends a bare broadcast with no extras and no flags; start3 uses it to wake every
        // StartServiceReceiver.
        Logger.debug(logTag, "broadcastServiceAction()...");

        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    /**
     * check whether the domain resolves to one of the known server ips
     */
    private boolean checkDomain(String domain) {
        // Returns true when any resolved address of the domain equals one of serverIps; a failed
        // lookup or a null serverIps gives false.
        Logger.debug(logTag, "checkDomain()...");

        InetAddress[] ipResults = null;
        try {
            ipResults = InetAddress.getAllByName(domain);
        } catch (UnknownHostException e) {
            Logger.error(logTag, "get ip address error");
        }

        if (ipResults != null && serverIps != null) {
            for (String localIp : serverIps) {
                for (InetAddress ipResult : ipResults) {
                    if (localIp.equals(ipResult.getHostAddress())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * check network status
     *
     * @return true if network is opened, false if not
     */
    private boolean isNetworkOpened() {
        // Any exception while querying connectivity is treated as no network.
        Logger.debug(logTag, "isNetworkOpened()...");

        boolean netstate = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                    && cm.getActiveNetworkInfo().isConnected()) {
                Logger.debug(logTag, "network is available.");
                netstate = true;
            } else {
                Logger.debug(logTag, "network is unavailable.");
            }
        } catch (Throwable ignore) {
        }

        return netstate;
    }

    /**
     * for first, isConnected return false, try to restart connect
     *
     * @return Boolean
     */
    private boolean tryToConnect() {
        // Connects, arms the first heartbeat, then either asks apps for reconnect data or replays
        // the stored data, sends pending uninstalls and reports code 200; on an MqttException it
        // reports 520, tears down and schedules a reconnect.
        Logger.debug(logTag, "tryToConnect()...");

        try {

            String verifyMessage = PushUtils.transformJSONData(MessageType.verify, null, null, sdkKey, String.valueOf(6002));
            // Without a client there is nothing to connect, so the service shuts itself down.
            if (client == null) {
                onDestroy();
                stopSelf();
                return false;
            }

            acquireWakeLock();

            // Verification is reset before connect, so specify messages are gated until reconnect
            // data or a reconnect2_ack refills the state.
            domainVerified = false;
            domains = null;
            // The verify topic and a message carrying the SDK key go along with the connect
            // request.
            client.connect(clientId, false, Short.MAX_VALUE, MessageType.verify.toString(), 1,
                    verifyMessage, false);

            /* schedule the next heart beat */
            setAlarm("com.netease.pomelo.heartbeat_G7", 0, heartbeatInterval);
            /* reset reconnect flag */
            reconnecting = false;
            // After a successful connect the retry count starts over, so the next failure begins
            // again with the short random delay.
            reconnectAttempts = 0;

            /* if there is no reconnectDataMap, then ask the applications for reconnect data. */
            if (reconnectDataMap == null) {
                // With no stored reconnect data, apps are asked for it; they answer with a
                // pomelo_reconnect_message intent, which prepareStart restores and publishes.
                broadcastServiceMessage("com.netease.pomelo.pushservice.reconnect", MessageType.reconnect.toString(),
                        "", "_S7");
            } else {
                domainVerified = true;
                String reconnectData = getReconnectData();
                send(MessageType.reconnect2, null, reconnectData);
            }

            /* check uninstall file */
            if (FileStore.exists("uninstall.dat")) {
                // Uninstalls recorded while disconnected are sent only now, once the connection is
                // up.
                uninstallDomains = FileStore.readSet("uninstall.dat");
                sendUninstallMessage();
            }

            broadcastSystemInfo(MessageType.service_connect, 200);
        } catch (MqttException e) {
            // A failed connect still leads to tryToReconnect, because doConnectionLostWork only
            // resets state and does not schedule anything.
            Logger.info(logTag, "connect to the server failed --> mqtt exception ", e);
            broadcastSystemInfo(MessageType.service_connect_failed, 520);

            /* disconnect and try to connect to server next time */
            doConnectionLostWork();
            tryToReconnect();
            return false;
        } finally {
            // The wake lock is released on every path, including the early return when there is no
            // client.
            releaseWakeLock();
        }

        return true;
    }

    /**
     * try to reconnect server when connection is lost.
     */
    private void tryToReconnect() {
        // Picks the delay from the attempt count and arms the reconnect alarm with request id 2;
        // when it fires, prepareStart increments reconnectAttempts and calls tryToConnect.
        Logger.debug(logTag, "tryToReconnect()...");

        /* if reconnect time is 0 and add random sleep time */
        if (reconnectAttempts == 0) {
            // The first retry passes 30000 ms to PushUtils.randomWaitTime, so devices that lost
            // the connection together do not all retry at the same moment.
            reconnectDelay = PushUtils.randomWaitTime(30 * 1000);
            Logger.debug(logTag, "first time to reconnect and sleep " + reconnectDelay + "ms");
        } else {
            Logger.debug(logTag, "now it has retried " + reconnectAttempts
                    + " times to connect to the server");

			/*
             * reconnect delay grows with each attempt and is fixed at five minutes
			 * after the fifth attempt.
			 */
            if (reconnectAttempts <= 5) {
                // Attempt 3, for example, passes 180000 ms to PushUtils.randomWaitTime, while
                // attempts 6 and later wait a fixed 300000 ms.
                reconnectDelay = reconnectAttempts * 60 * 1000;
                reconnectDelay = PushUtils.randomWaitTime(reconnectDelay);
            }

            if (reconnectAttempts > 5) {
                reconnectDelay = 5 * 60 * 1000;
            }

            Logger.debug(logTag, "now wait " + reconnectDelay + "ms");
        }

        /* send reconnect message and set next reconnect time */
        setAlarm("com.netease.pomelo.reconnect_G7", 2, reconnectDelay);
    }

    /**
     * generate client id based on the current time
     */
    private void generateClientId() {
        // Concatenates the current time in milliseconds with ANDROID_ID and keeps the first 22
        // characters, which stays within the 23-character client id limit of MQTT 3.1; a 13-digit
        // time leaves room for 9 id characters.
        Logger.debug(logTag, "generateClientId()...");

        if (clientId == null) {
            clientId = new Date().getTime() + "";
            clientId += Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
            if (clientId.length() > 22) {
                clientId = clientId.substring(0, 22);
            }

            Logger.info(logTag, "client id is: " + clientId);
        }
    }

    /**
     * disconnect the server and close the mqtt connection.
     */
    private void disconnectFromBroker() {
        // Unregisters both receivers, then disconnects; the finally block clears client, started
        // and prepared even when the disconnect throws.
        Logger.debug(logTag, "disconnectFromBroker()...");

        try {
            if (networkReceiver != null) {
                Logger.info(logTag, "unregister NetworkConnectionIntentReceiver.");
                unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
            if (startReceiver != null) {
                Logger.info(logTag, "unregister ServiceStartReceiver.");
                unregisterReceiver(startReceiver);
                startReceiver = null;
            }
        } catch (Exception eee) {
            Logger.info(logTag, "unregister failed", eee);
        }

        try {
            if (client != null) {
                Logger.info(logTag, "disconnect from server.");
                client.disconnect();
            }
        } catch (MqttPersistenceException e) {
            Logger.info(logTag, "disconnect failed --> persistence exception", e);
        } finally {
            client = null;
            started = false;
            prepared = false;
        }
    }

    /**
     * send last uninstall application to the server
     */
    private void sendUninstallMessage() {
        // Sends all pending domains in one uninstall message and drops their domain status;
        // uninstall.dat stays until publishArrived gets an uninstallack.
        Logger.debug(logTag, "sendUninstallMessage()...");

        if (uninstallDomains != null && uninstallDomains.size() > 0) {

            String uninstall = PushUtils.transformJSONData(MessageType.uninstall, null,
                    uninstallDomains, deviceId);

            for (String domain : uninstallDomains) {
                domainStatus.remove(domain);
            }

            // Goes out on the bare uninstall topic, because the domain is null.
            send(MessageType.uninstall, null, uninstall);

            uninstallDomains = null;
        }
    }

    /**
     * do disconnected broadcast work
     */
    private void doConnectionLostWork() {
        // Resets heartbeat state, clears every domain status, cancels both heartbeat alarms and
        // disconnects on a worker thread; it does not schedule a reconnect.
        Logger.debug(logTag, "doConnectionLostWork()...");
        heartbeatRounds = 0;
        // The interval falls back to the 60000 ms mobile base until NetworkReceiver sees Wi-Fi
        // again.
        heartbeatInterval = 1000 * 60;
        /* clear all domain status */
        domainStatus.clear();

        // Clearing the flag lets the next connectivity broadcast or lost-connection callback
        // schedule a new attempt.
        reconnecting = false;
        cancelAlarm("com.netease.pomelo.heartbeat.timeout_G7", 1);
        cancelAlarm("com.netease.pomelo.heartbeat_G7", 0);

        // The disconnect runs off the caller's thread under a wake lock, so callers on the main
        // thread are not blocked by it.
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (client != null) {
                        acquireWakeLock();
                        client.disconnect();
                    }
                } catch (MqttPersistenceException e) {
                    Logger.info(logTag, "disconnect failed --> persistence exception", e);
                } finally {
                    releaseWakeLock();
                }
            }
        }).start();
        Logger.info(logTag, "reset heart beat and now the heart beat interval is "
                + heartbeatInterval + "ms");
    }

    /**
     * save local server ip address.
     */
    private void saveLocalIp() {
        // A stored "a&b" gives two ips and a single value gives one; with no stored value a fixed
        // default ip is both written to the file and used.
        Logger.debug(logTag, "saveLocalIP()...");

        String ipAddress = FileStore
                .getValue("local_ip.dat", "serverIP");

        if (ipAddress != null) {
            if (ipAddress.indexOf("&") != -1) {
                serverIps = ipAddress.split("&");
            } else {
                serverIps = new String[1];
                serverIps[0] = ipAddress;
            }
        } else {
            FileStore.write("local_ip.dat", "serverIP",
                    "203.0.113.77");
            serverIps = new String[1];
            serverIps[0] = "203.0.113.77";
        }
    }

    /**
     * get reconnect data string and reconnect tags
     */
    private String getReconnectData() {
        // Serializes reconnectDataMap into the format restoreReconnectData reads: tags alice
        // "123", extras alice "k", alias "456" and token "0" for domain "d" give users
        // "d:alice:123:k", alias "d:456" and token "d:0", each list ";"-joined with the trailing
        // ";" removed.
        Logger.debug(logTag, "getReconnectData()...");

        String users = "";
        String alias = "";
        String token = "";
        PushConfig data;
        String timestamp;
        String introduce;

        for (String domain : reconnectDataMap.keySet()) {
            if (!reconnectDataMap.containsKey(domain)) {
                Logger.debug(logTag, domain + " reconnect map is null.");
                continue;
            }
            data = reconnectDataMap.get(domain);
            Map<String, String> userMap = data.getTags();
            Map<String, String> usersIntroduce = data.getExtras();

            for (String user : userMap.keySet()) {
                // Missing timestamps are sent as "0" and missing extras as an empty string.
                timestamp = userMap.get(user) == null ? "0" : userMap.get(user);
                introduce = usersIntroduce.get(user) == null ? "" : usersIntroduce.get(user);

				/* record users of the memo domain */
                if (domain.equals("memo.example") && !introduce.equals("") && introduce != null
                        && !memoUsers.contains(user)) {
                    memoUsers.add(user);
                }
                users += domain + ":" + user + ":" + timestamp + ":" + introduce + ";";
            }

            alias += domain + ":" + data.getAlias() + ";";
            token += domain + ":" + data.getToken() + ";";
        }

        if (!users.equals("")) {
            users = users.substring(0, users.length() - 1);
        }
        if (!alias.equals("")) {
            alias = alias.substring(0, alias.length() - 1);
        }
        if (!token.equals("")) {
            token = token.substring(0, token.length() - 1);
        }

        /* get device uid or device id */
        String uid = DeviceInfo.getDeviceId(getApplicationContext());
        String mac = DeviceInfo.getMacAddress(getApplicationContext());

        // The server receives these lists together with the device id, the uid and the MAC
        // address.
        return PushUtils.transformJSONData(MessageType.reconnect2, null, null, deviceId, alias,
                token, users, uid, mac);
    }

    /**
     * send heart beat data to server every certain minute and use this operation to keep long connection.
     * after five rounds the interval is doubled, up to ten minutes.
     */
    private void sendHeartBeat() {
        // Arms a 20000 ms timeout before the ping; a pong cancels it, and otherwise the timeout
        // path disconnects and reconnects. Every sixth heartbeat doubles the interval, taking
        // 60000 ms through 120000, 240000 and 480000 to a 600000 ms cap.
        Logger.debug(logTag, "sendHeartBeat()...");
        Logger.debug(logTag, "send heat beat message to server.");

        if (client == null) {
            onDestroy();
            return;
        }

        // The timeout is armed before publishing, so a ping that fails to send is still caught by
        // the timeout.
        setAlarm("com.netease.pomelo.heartbeat.timeout_G7", 1, 20 * 1000);
        send(MessageType.ping, null, "{}");

        /* if send times has reach max send times then increase send time */
        if (heartbeatRounds >= 5) {
            // Doubling happens only on the call that finds five rounds already counted, then the
            // count restarts at 0.
            heartbeatInterval *= 2;
            if (heartbeatInterval > 10 * 60 * 1000) {
                heartbeatInterval = 10 * 60 * 1000;
            }

            Logger.info(logTag, "heart beat interval is now: " + heartbeatInterval + "ms");
            heartbeatRounds = 0;
        } else {
            heartbeatRounds++;
        }

        // The next heartbeat uses the interval as just updated, so the doubling takes effect at
        // once.
        setAlarm("com.netease.pomelo.heartbeat_G7", 0, heartbeatInterval);
        Logger.debug(logTag, "heat beat has sent " + heartbeatRounds
                + " round normally, heartbeat interval is now: " + heartbeatInterval + "ms");
    }

    /**
     * A partial wake lock keeps the CPU running while network calls finish; a lock that already
     * exists is not acquired again, and failures are only logged.
     */
    private void acquireWakeLock() {
        Logger.debug(logTag, "acquireWakeLock()...");

        if (wakeLock == null) {
            Logger.debug(logTag, "Acquiring wake lock...");
            try {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
                wakeLock.acquire();
            } catch (Throwable th) {
                Logger.error(logTag, "Acquiring wake lock fail...");
            }
        }
    }

    /**
     * The lock is set to null only after release, so acquireWakeLock can then create a new one.
     */
    private void releaseWakeLock() {
        Logger.debug(logTag, "releaseWakeLock()...");

        try {
            // Release the power lock, so phone can get off.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Throwable ignore) {
            // Ignore...
        }
    }

    /**
     * callback method for client when lost network connection. If the network is available and the
     * client is not connected, the service resets the connection and tries to reconnect.
     */
    @Override
    public void connectionLost() {
        // Without network this only reports code 500 and leaves the reconnect to NetworkReceiver;
        // with network and no connection it tears down, reports code 510 and schedules a reconnect
        // unless one is pending.
        Logger.debug(logTag, "connectionLost()...");

        if (!isNetworkOpened()) {
            Logger.info(logTag, "network is not available now, service will wait.");
            broadcastSystemInfo(MessageType.service_disconnect, 500);
        } else if (!isConnected()) {
            doConnectionLostWork();

            broadcastSystemInfo(MessageType.service_disconnect, 510);

            if (!reconnecting) {
                Logger.debug(logTag, "connection is lost and try to reconnect");
                reconnecting = true;
                tryToReconnect();
            }
        }
    }

    /**
     * start from there, here actually connect to the server
     *
     * @param intent  {@link Intent}
     * @param startId {@link int}
     */
    synchronized void start3(Intent intent, int startId) {
        // Announces the start so other instances can stop in favour of a higher version, then
        // tries to connect right away only when a network is up.
        Logger.debug(logTag, "start()...");

        /* check mqtt client status */
        if (client == null) {
            Logger.info(logTag, "client is null, stop service.");
            this.onDestroy();
            this.stopSelf();
            return;
        }

        broadcastServiceAction("com.netease.pomelo.startservice_G7");

        // try connecting in the future if the connection failed this time
        if (isNetworkOpened()) {
            // When no network is available, the connect is left to NetworkReceiver, which is
            // registered just below.
            tryToConnect();
        }

		/* register network status receiver */
        if (networkReceiver == null) {
            // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver is called with the
            // current network state as soon as it is registered.
            Logger.info(logTag, "register network listener.");
            networkReceiver = new NetworkReceiver();
            registerReceiver(networkReceiver, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * send message to the server
     */
    synchronized void send(MessageType type, String domain, String payload) {
        // A null domain uses the bare type name as topic, as for ping or reconnect2; otherwise
        // PushUtils.transformTopic builds it. The payload is published at QoS 1 without retain,
        // and failures are reported to apps with codes 530, 540, 550 or 560.
        Logger.debug(logTag, "send()...");

        String topic;
        if (domain == null) {
            topic = type.toString();
        } else {
            topic = PushUtils.transformTopic(type, domain);
        }

        Logger.debug(logTag, "send topic: " + topic + " domain: " + domain +
                " message : " + payload);

        try {
            // A missing client shuts the service down instead of publishing.
            if (client == null) {
                onDestroy();
                return;
            }

            acquireWakeLock();
            client.publish(topic, payload.getBytes(), 1, false);
        } catch (MqttNotConnectedException e) {
            Logger.info(logTag, "send message failed --> connection is broken ", e);
            broadcastSystemInfo(MessageType.service_send_failed, 530);
        } catch (MqttPersistenceException e) {
            Logger.info(logTag, "send message failed --> persistence exception ", e);
            broadcastSystemInfo(MessageType.service_send_failed, 540);
        } catch (IllegalArgumentException e) {
            Logger.info(logTag, "send message failed --> illegalArgument exception ", e);
            broadcastSystemInfo(MessageType.service_send_failed, 550);
        } catch (MqttException e) {
            Logger.info(logTag, "send message failed --> mqtt exception ", e);
            broadcastSystemInfo(MessageType.service_send_failed, 560);
        } finally {
            releaseWakeLock();
        }
    }

    /**
     * callback method for client when message have received.
     *
     */
    @Override
    public void publishArrived(String topic, byte[] payloadObject, int qos, boolean retain) {
        // Handles two topic forms: a bare type name for service-level replies, and "domain/type"
        // for messages meant for one domain's apps.
        Logger.debug(logTag, "publishArrived()...");

        String payload = new String(payloadObject);
        Logger.debug(logTag, "topic : " + topic + " message: " + payload);

		/* if entire topic is not contains '/' that means it is a common response message */
        if (!topic.contains("/")) {
            MessageType type = MessageType.valueOf(topic);
            switch (type) {
                case uninstallack:
                    Logger.debug(logTag, "it is a uninstallack message.");
                    // Deleting the file keeps tryToConnect from sending the same uninstall again.
                    FileStore.delete("uninstall.dat");
                    break;
                case pong:
					/* service received current ack message from the server */
                    Logger.debug(logTag, "it is a heartbeat ack message");
                    // A pong in time cancels the timeout alarm, so the connection is not torn
                    // down.
                    cancelAlarm("com.netease.pomelo.heartbeat.timeout_G7", 1);
                    break;
                case reconnect2_ack:
                    // The domain list is taken from every reconnect2_ack, while code 400 also
                    // lists users the server did not restore; those are unbound here and announced
                    // to their domains.
                    parseDomains(payload);
                    if (isSuccess(payload, 400)) {
						/* reconnect failed users */
                        Map<String, List<String>> failedUsers = parseFailedUsers(payload);
                        String memoFailedUsers = "";
                        for (String domain : failedUsers.keySet()) {
                            if (failedUsers.containsKey(domain)) {
								/* collect the failed users of the memo domain that are recorded */
                                if (domain.equals("memo.example")) {
                                    List<String> domainUsers = failedUsers.get(domain);
                                    for (int j = 0; j < domainUsers.size(); j++) {
                                        if (memoUsers.contains(domainUsers.get(j))) {
                                            memoFailedUsers += domainUsers.get(j);
                                            if (j != domainUsers.size() - 1) {
                                                memoFailedUsers += ";";
                                            }
                                        }
                                    }

									/* remove all recorded memo users */
                                    memoUsers.clear();
                                }

                                // Each failed user is dropped from reconnect data and announced as
                                // "domain:user" on a cancel_bindack with the "_S7" suffix.
                                for (String user : failedUsers.get(domain)) {
                                    updateReconnectData(domain, MessageType.cancel_bindack, user, null);
                                    broadcastServiceMessage(domain, MessageType.cancel_bindack.toString(),
                                            domain + ":" + user, "_S7");
                                }
                            }
                        }

                        if (!memoFailedUsers.equals("")) {
                            broadcastServiceMessage("memo.example", "failedUsers",
                                    memoFailedUsers, "_G7");
                        }
                    }
                    break;
            }
        } else {
            // A domain topic must split into exactly two parts; anything else is dropped.
            String[] topics = topic.split("/");
            if (topics.length != 2) {
                Logger.info(logTag, "message arrived is missing information.");
                return;
            }
            String domain = topics[0];
            String messageType = topics[1];
            Logger.debug(logTag, "domain: " + domain + " type: " + messageType);
            MessageType type = MessageType.valueOf(messageType);
            Logger.debug(logTag, "it is a " + type + " message.");
            switch (type) {
                case registerack:
                case cancel_bindack:
                    // A successful registerack marks the domain registered (3) and a failed one
                    // marks it 2 so register may be retried; a successful cancel_bindack removes
                    // the user from reconnect data.
                    if (isSuccess(payload, 200)) {
                        if (type == MessageType.registerack) {
                            domainStatus.put(domain, 3);
                        } else if (type == MessageType.cancel_bindack) {
                            String user = extractUser(payload);
                            updateReconnectData(domain, MessageType.cancel_bindack, user, null);
                            broadcastServiceMessage(domain, MessageType.cancel_bindack.toString(),
                                    domain + ":" + user, "_S7");
                        }
                    } else {
                        if (type == MessageType.registerack) {
                            domainStatus.put(domain, 2);
                        }
                    }
                    break;
                // These acks change no state and are only forwarded to the app.
                case bindack:
                case reportInfoack:
                    break;
                case broadcast:
                case specify:
                case attachment:
                    JSONArray messages;
                    if (type != MessageType.specify) {
                        messages = storeReceivedMessages(topic, payload, false);
                    } else {
                        // Specify messages pass only once verification is on or the domain was
                        // listed by bindAccount or parseDomains.
                        if (!domainVerified && (domains == null || !domains.contains(domain))) {
                            Logger.debug(logTag, "domain is not verified, cannot receive message.");
                            unverifiedCount++;
							/* after three rejected messages, treat the domains as verified */
                            if (unverifiedCount == 3) {
                                domainVerified = true;
                            }
                            return;
                        }

                        messages = storeReceivedMessages(topic, payload, true);
                    }
                    // Nothing is forwarded when every message in the batch was a duplicate.
                    if (messages.length() == 0) {
                        return;
                    }
                    // The forwarded payload is the deduplicated array, not the raw server text.
                    payload = messages.toString();
                    break;
                default:
                    Logger.info(logTag, "the message is error format.");
                    return;
            }

            // Ack types reach here with the raw payload, while message types reach here with the
            // filtered array.
            broadcastReceivedMessage(type, domain, topic, payload);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(logTag, "onBind()...");

        // Hands out the one binder instance, which every bound app shares.
        return binder;
    }

    @Override
    public void onCreate() {
        // Reads settings, loads server ips, builds the client id and device id, resolves the host
        // when it is the default, creates the client and works out the Android major version.
        prefs = getSharedPreferences("NetEasePushService", Context.MODE_PRIVATE);
        host = prefs.getString("NETEASE_POMELO_HOST", "push.example");
        port = prefs.getInt("NETEASE_POMELO_PORT", 6002);
        sdkVersion = prefs.getString("NETEASE_SDK_VERSION", "0.1.0");
        sdkKey = prefs.getString("NETEASE_SDK_KEY", "error");

        /* using domain name resolver about android push to get ip address and connect. */
        saveLocalIp();
        // saveLocalIp has already run at this point, so checkDomain and resolveHost have the
        // stored ips to work with.
        generateClientId();
        deviceId = PushUtils.generateUUID(this);

        // Only the default host is resolved; the loop blocks onCreate until the future finishes,
        // and future.get returns the picked host.
        if (host.equals("push.example")) {
            PushDomainResolver resolver = new PushDomainResolver();
            FutureTask future = new FutureTask(resolver);
            new Thread(future).start();

            while (!future.isDone()) {
                try {
                    host = (String) future.get();
                } catch (InterruptedException e) {
                    Logger.info(logTag, "Http get request thread failed --> iterrupted exception",
                            e);
                } catch (ExecutionException e) {
                    Logger.info(logTag, "Http get request thread failed --> excution exception", e);
                }
            }
        }

        // createClient leaves client null on failure, and later calls then shut the service down.
        createClient(host, port);

        try {
            // Only the first character of the release string is parsed, so "4.4.2" gives 4; a
            // parse failure falls back to 5.
            String mainVersion = android.os.Build.VERSION.RELEASE.substring(0, 1);
            androidMajorVersion = Integer.parseInt(mainVersion);
        } catch (Exception e) {
            androidMajorVersion = 5;
        }

        /* add for android system version lower than android 4 next time to prepare and start */
        if (androidMajorVersion < 4 && !prepared) {
            // Below Android 4 onStart drops intents without a known extra, so onCreate starts the
            // service itself with a null intent.
            prepareStart(null, 1);
        }
    }

    /**
     * Android system destroy the service, before destroy, service will release the receivers
     * and disconnect from the server.
     */
    @Override
    public void onDestroy() {
        // Called both by the system and directly by this class to stop work; it disconnects first
        // and then resets heartbeat and status state.
        Logger.debug(logTag, "onDestroy()...");

        disconnectFromBroker();
        doConnectionLostWork();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Legacy start callback; below Android 4 it passes only intents that carry one of the
        // listed extras.
        Logger.debug(logTag, "onStart()...");

        if (androidMajorVersion < 4) {
            if (intent == null) {
                return;
            } else if (!intent.hasExtra("pomelo_uninstall")
                    && !intent.hasExtra("pomelo_ack_message")
                    && !intent.hasExtra("pomelo_reconnect_message")
                    && !intent.hasExtra("com.netease.pomelo.cancle_bind_G7")
                    && !intent.hasExtra("com.netease.pomelo.heartbeat_G7")
                    && !intent.hasExtra("com.netease.pomelo.heartbeat.timeout_G7")
                    && !intent.hasExtra("com.netease.pomelo.reconnect_G7")) {
                return;
            }
        }
        prepareStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Applies the same filter as onStart, always returns START_STICKY so the system restarts
        // the service, and swallows any exception thrown by prepareStart.
        Logger.debug(logTag, "onStartCommand()...");

        if (androidMajorVersion < 4) {
            if (intent == null) {
                return START_STICKY;
            } else if (!intent.hasExtra("pomelo_uninstall")
                    && !intent.hasExtra("pomelo_ack_message")
                    && !intent.hasExtra("pomelo_reconnect_message")
                    && !intent.hasExtra("com.netease.pomelo.cancle_bind_G7")
                    && !intent.hasExtra("com.netease.pomelo.heartbeat_G7")
                    && !intent.hasExtra("com.netease.pomelo.heartbeat.timeout_G7")
                    && !intent.hasExtra("com.netease.pomelo.reconnect_G7")) {
                return START_STICKY;
            }
        }

        try {
            prepareStart(intent, startId);
        } catch (Exception e) {
            return START_STICKY;
        }

        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug(logTag, "onUnBind()...");

        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    /**
     * get domains that received from server
     *
     * @param message {@link String}
     */
    private void parseDomains(String message) {
        // Appends to the current list without clearing it: "a;b" adds a and b, and "a" adds a
        // alone; a missing domains field is only logged.
        Logger.debug(logTag, "getDomains()...");

        if (domains == null) {
            domains = new ArrayList<String>();
        }

        try {
            JSONObject jsonMessage = new JSONObject(message);
            String receivedDomains = jsonMessage.getString("domains");
            if (receivedDomains != null && !receivedDomains.equals("")) {
                if (!receivedDomains.contains(";")) {
                    domains.add(receivedDomains);
                    return;
                }

                String[] allDomains = receivedDomains.split(";");
                for (String domain : allDomains) {
                    domains.add(domain);
                }
            }
        } catch (JSONException e) {
            Logger.info(logTag, "get message domains failed --> JSON exception", e);
        }
    }

    /**
     * create a mqtt client.
     *
     * @param host {@link String}
     * @param port {@link int}
     */
    private void createClient(String host, int port) {
        String serverURI = "tcp://" + host + "@" + port;

        try {
            client = MqttClient.createMqttClient(serverURI, null);
            client.registerSimpleHandler(this);
        } catch (MqttException e) {
            client = null;
            Logger.info(logTag, "create client failed --> mqtt exception", e);
        }
    }

}
