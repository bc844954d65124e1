/*
 * Singleton that lets the app talk to a separate push service, either through a bound
 * IMessageService or through intents passed to startService. init or initWithDomain must run
 * first: until then getProperty returns null and dispatchRequest and startService return without
 * doing anything. Each request registers a broadcast receiver keyed by its message id, then runs
 * the RPC at once if the service is ready. Otherwise it queues a handler that reruns the RPC when
 * a SERVICE_BIND or SERVICE_CONNECT event fires. The connection callbacks update the shared
 * messageService and disconnected fields and fire the queued one-shot handlers. removeEventHandler
 * tears down everything recorded for a Context.
 */
package com.netease.pushservice.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.netease.pushservice.event.EventData;
import com.netease.pushservice.event.EventHandler;
import com.netease.pushservice.event.EventType;
import com.netease.pushservice.helper.ConfigStore;
import com.netease.pushservice.helper.FileStore;
import com.netease.pushservice.helper.Logger;
import com.netease.pushservice.helper.PushUtils;
import com.netease.pushservice.receiver.TopicMessageReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//==================================================================================================
// Service manager represents a facade of push service binary communication implementation.  
//==================================================================================================
public class ServiceManager {
    
    //----------------------------------------------------------------------------------------------
    // constant
    //----------------------------------------------------------------------------------------------
    private static final String TAG = Logger.getTag(ServiceManager.class);

    //----------------------------------------------------------------------------------------------
    // members
    //----------------------------------------------------------------------------------------------
    private static int logLevel;
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ServiceManager instance;
    
    /**
     * Set only by init or initWithDomain; it also implies configStore is non-null.
     */
    private boolean inited;
    /**
     * Suffix of the bind action string; hasService and checkService overwrite it with the
     * installed version, so a version of 3 binds "..._V3".
     */
    private int serviceVersion = 1;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    private IMessageService messageService;
    /**
     * Starts false and turns true only after a disconnect; dispatchRequest rebinds on its own only
     * in that case.
     */
    private boolean disconnected;
    
    private ConfigStore configStore;
    
    /**
     * One-shot handlers, per context, run on the next successful bind and then discarded.
     */
    private Map<Context, List<EventHandler>> bindHandlers;
    /**
     * One-shot handlers run on the next disconnect and then discarded.
     */
    private Map<Context, List<EventHandler>> unboundHandlers;
    /**
     * Every receiver registered through generateReceiver, kept so removeEventHandler can
     * unregister them.
     */
    private Map<Context, List<TopicMessageReceiver>> receivers;
    
    /**
     * One shared connection object is passed to every bindService call, so all bindings report to
     * the same callbacks.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(TAG, "onServiceConnected() --> Service is binded successfully.");
            // Yields the stub itself if the service lives in this process, otherwise a proxy.
            messageService = IMessageService.IMessageServiceStub.asInterface(service);
            disconnected = false;
            PushUtils.processEvent(bindHandlers, EventType.SERVICE_BIND);
            // Clearing after dispatch makes each queued request run once per bind rather than on
            // every reconnect.
            bindHandlers.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info(TAG, "onServiceDisconnected() --> Service is disconnect.");
            messageService = null;
            disconnected = true;
            // Unbound handlers fire after messageService is already null, so they must not call
            // through it.
            PushUtils.processEvent(unboundHandlers, EventType.SERVICE_UNBOUND);
            unboundHandlers.clear();
        }
    };
    
    //----------------------------------------------------------------------------------------------
    // construction
    //----------------------------------------------------------------------------------------------
    private ServiceManager() {
        Logger.debug(TAG, "ServiceManager()...");
        this.bindHandlers = new HashMap<Context, List<EventHandler>>();
        this.unboundHandlers = new HashMap<Context, List<EventHandler>>();
        this.receivers = new HashMap<Context, List<TopicMessageReceiver>>();
    }

    public static ServiceManager getInstance() {
        // Lazy creation without locking; callers are expected to use it from one thread.
        Logger.debug(TAG, "getInstance()...");
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    //----------------------------------------------------------------------------------------------
    // process handler, register receiver & send information.
    //----------------------------------------------------------------------------------------------
    private void dispatchRequest(final Context context, EventHandler paramHandler, final EventType eventType,
                                 final Map<String, String> extras, final boolean flag, final String... args)
            throws RemoteException {

        // Routes one request by its event type; args[0] is the message id, and extras and flag are
        // passed through to rpcInvoke.
        Logger.debug(TAG, "processHandler()...");

        if (!this.inited) {
            Logger.info(TAG, "service manager is not inited.");
            return;
        }
        
        // The receiver waits for a reply broadcast carrying args[0] as its message id and then
        // runs the caller's handler.
        if (eventType != EventType.OFFLINE_MESSAGE) {
            this.generateReceiver(context, paramHandler, false,  args[0]);
        }
        
        // Fast path: connected and ready, so the RPC runs now on the caller's thread.
        if ((messageService != null) && messageService.isReady()) {
            this.rpcInvoke(eventType, extras, flag, args);    
        } else {
            EventHandler handler = null;
            if (messageService != null) {
                // hasService also stores the installed version in serviceVersion; with a version
                // other than 1 the request waits for the next bind, which the bindService call at
                // the end starts.
                if (this.hasService(context) && (serviceVersion != 1)) {
                    handler = new EventHandler() {
                        @Override
                        public void processEvent(EventData event) {
                            try {
                                rpcInvoke(eventType, extras, flag, args);
                            } catch (RemoteException e) {
                                Logger.debug(TAG, "rpc invoke failed --> remote exception");
                            }
                        }
                    };
                    addEventHandler(context, EventType.SERVICE_BIND, handler);
                } else {
                    handler = new EventHandler() {
                        @Override
                        public void processEvent(EventData event) {
                            try {
                                rpcInvoke(eventType, extras, flag, args);
                            } catch (RemoteException e) {
                                Logger.debug(TAG, "rpc invoke failed --> remote exception");
                            }
                        }
                    };
                    // SERVICE_CONNECT handlers become topic receivers, so this request reruns on
                    // the service's connect broadcast.
                    addEventHandler(context, EventType.SERVICE_CONNECT, handler);
                    // No bind is started on this path; the request waits purely for the connect
                    // broadcast.
                    return;
                }
            } else {
                // With no bound service the request waits for the next SERVICE_BIND.
                handler = new EventHandler() {
                    @Override
                    public void processEvent(EventData event) {
                        try {
                            rpcInvoke(eventType, extras, flag, args);
                        } catch (RemoteException e) {
                            Logger.debug(TAG, "rpc invoke failed --> remote exception");
                        }
                    }
                };
                addEventHandler(context, EventType.SERVICE_BIND, handler);
                // Before any disconnect, the request is only queued; no new bind is started here.
                if (!disconnected) {
                    return;
                }
                // After a disconnect the installed version is re-read so the rebind uses the
                // current action string.
                this.checkService(context);
            }
            this.bindService(context);
            }
    }

    //----------------------------------------------------------------------------------------------
    // create a receiver, register it and remember it for the context.
    //----------------------------------------------------------------------------------------------
    private void generateReceiver(Context context, EventHandler handler, boolean isTopic, String key) {
        // isTopic picks the receiver's match rule: a topic name (service events) or an expected
        // message id (request replies).
        Logger.debug(TAG, "generateReceiver()...");

        TopicMessageReceiver receiver = new TopicMessageReceiver();
        receiver.setHandler(handler);
        if (!isTopic) {
            receiver.setExpectedMsgId(key);
        } else {
            receiver.setTopic(key);
        }

        registerReceiver(context, receiver, isTopic);

        List<TopicMessageReceiver> receiverList;
        // Receivers accumulate in a per-context list so all of them can be unregistered together.
        if (!this.receivers.containsKey(context)) {
            receiverList = new ArrayList<TopicMessageReceiver>();
        } else {
            receiverList = this.receivers.get(context);
        }
        receiverList.add(receiver);
        this.receivers.put(context, receiverList);
    }

    private void registerReceiver(Context context, TopicMessageReceiver receiver, boolean isTopic) {
        Logger.debug(TAG, "registerReceiver()...");

        IntentFilter intentFilter = new IntentFilter();
        String action;
        if (isTopic) {
            action = "com.netease.pushservice.core.NetEasePushMessageService_V_G7";
        } else {
            // Reply receivers listen on an action built from the configured domain, so each domain
            // gets its own action.
            action = this.getDomain() + "/sys_G7";
        }
        intentFilter.addAction(action);

        if (receiver != null) {
            // Registration uses the caller's context, which is why removeEventHandler must be
            // called with that same context.
            context.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * args layout per type: REGISTER [id, domain, deviceId, callback]; BIND_ACCOUNT [id, account,
     * domain, type, token, sign, key, extra1]; CANCEL_BIND_ACCOUNT [id, domain, account];
     * SEND_MESSAGE and REPORT_INFORMATION use the first two. Other types send nothing.
     */
    private void rpcInvoke(EventType eventType, Map<String, String> extras, boolean flag, String[] args)
            throws RemoteException {

        Logger.debug(TAG, "rpcInvoke()...");

        // Queued handlers can run after a disconnect has cleared the service, so a null service
        // drops the request quietly.
        if (this.messageService == null) {
            return;
        }
        
        try {
            switch (eventType) {
                case REGISTER:
                    this.messageService.register(args[0], args[1], args[2], args[3], extras);
                    break;
                case BIND_ACCOUNT:
                    this.messageService.bindAccount(args[0], args[1], args[2], args[3],
                            args[4], args[5], args[6], args[7], flag, extras);
                    break;
                case CANCEL_BIND_ACCOUNT:
                    this.messageService.cancelBindAccount(args[0], args[1], args[2]);
                    break;
                case SEND_MESSAGE:
                    this.messageService.sendMessage(args[0], args[1], extras);
                    break;
                case REPORT_INFORMATION:
                    this.messageService.reportInformation(args[0], args[1], extras);
                    break;
            }
        } catch (RemoteException e) {
            // RemoteException goes back to the caller; anything else, such as an args array
            // shorter than the case reads, is only logged.
            throw e;
        } catch (Exception e) {
            Logger.error(TAG, "rpc invoke failed.");
        }
    }

    /**
     * Tells the service about the unbinding by intent, independent of the binder connection;
     * domain "d" and account "a" give the extra value "d:a".
     */
    private void sendCancelBind(Context context, String domain, String account) {
        int version = PushUtils.getServiceVersion(context);
        Intent intent = new Intent();
        intent.setAction("netease.pomelo.push.dl.new.messageservice_V" + version);
        String packageName = PushUtils.getServicePackageName(context);
        // Falls back to this app's own package when no service package is found.
        intent.setPackage(packageName != null ? packageName : context.getPackageName());
        intent.putExtra("com.netease.pomelo.cancle_bind_G7", domain + ":" +  account);

        String errMsg;
        try {
            context.startService(intent);
            return;
        } catch (SecurityException e) {
            errMsg = "start service error because of security Exception.";
        } catch (Exception e) {
            errMsg = "start service error.";
        }
        // Reached only when startService threw, because success returns above.
        Logger.error(TAG, errMsg);
    }

    /**
     * Defers binding until the service broadcasts SERVICE_CONNECT, used after startService
     * launches a fresh service.
     */
    private void addBindServiceListener(final Context context) {
        Logger.debug(TAG, "addBindServiceListener()...");
        EventHandler eventHandler = new EventHandler() {
            @Override
            public void processEvent(EventData event) {
                Logger.info(TAG, "processEvent() --> Bind a push message service.");
                bindService(context);
            }
        };
        this.addEventHandler(context, EventType.SERVICE_CONNECT, eventHandler);
    }

    private void bindService(Context context) {
        Logger.debug(TAG, "bindService()...");
        // Uses the stored serviceVersion, not a fresh lookup, so hasService or checkService must
        // have updated it first.
        String serviceName = "netease.pomelo.push.dl.new.messageservice_V" + this.serviceVersion;
        Intent intent = new Intent();
        intent.setAction(serviceName);
        String packageName = PushUtils.getServicePackageName(context);
        intent.setPackage(packageName != null ? packageName : context.getPackageName());
        Logger.debug(TAG, "bind service is : " + serviceName);
        // Flag 1 is BIND_AUTO_CREATE; binding through the application context keeps it from being
        // tied to a short-lived component.
        context.getApplicationContext().bindService(intent, this.connection, 1);
    }

    private boolean hasService(Context context) {
        Logger.debug(TAG, "hasService()...");

        int version = PushUtils.getServiceVersion(context);
        // A version below 1 means no usable service is installed; the field keeps its old value.
        if (version < 1) {
            Logger.debug(TAG, "try to start new service");
            return false;
        }
        
        Logger.debug(TAG, "no need to start new service");
        // For example an installed version 2 makes serviceVersion 2 and returns true.
        this.serviceVersion = version;
        return true;
    }

    private void checkService(Context context) {
        Logger.debug(TAG, "checkService()...");
        // Unlike hasService, this copies any version, including values below 1.
        int version = PushUtils.getServiceVersion(context);
        if (this.serviceVersion != version) {
            this.serviceVersion = version;
        }
    }
    
    private String getAppPackageName(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // Looks up this app's own package; the result is used as the FileStore location for
            // the domain.
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info(TAG, "get package name failed --> package name not found exception", e);
            packageInfo = null;
        }

        Logger.info(TAG, packageInfo.packageName);

        return packageInfo.packageName;
    }
    
    //----------------------------------------------------------------------------------------------
    // these functions are invoked by out client.
    // encapsulate the serialization/deserialization/rpc and so on.
    //----------------------------------------------------------------------------------------------
    public String getProperty(String key) {

        // Returns null before init, otherwise whatever the config store holds for the key.
        Logger.debug(TAG, "getProperty()...");

        if (!this.inited) {
            Logger.info(TAG, "service manager is not inited.");
            return null;
        }

        return this.configStore.getValue(key);
    }
    
    public void init(Context context) {
        Logger.debug(TAG, "init()...");
        // Config store built from the context alone; initWithDomain is the variant that also takes
        // a domain and key.
        this.configStore = new ConfigStore(context);
        this.inited = true;
    }
    
    /**
     * Bind and unbound handlers are queued in the maps; service-state events become topic
     * receivers keyed by the event name; other types are only logged.
     */
    public void addEventHandler(Context context, EventType eventType, EventHandler eventHandler) {
        Logger.debug(TAG, "addEventHandler()...");
        
        try{
            switch (eventType) {
                case SERVICE_BIND:
                    PushUtils.addEvent(this.bindHandlers, context, eventHandler);
                    break;
                case SERVICE_UNBOUND:
                    PushUtils.addEvent(this.unboundHandlers, context, eventHandler);
                    break;
                case SERVICE_CONNECT:
                case SERVICE_DISCONNECT:
                case SERVICE_CONNECT_FAILED:
                case SERVICE_SEND_FAILED:
                case SERVICE_HEARTBEAT_FAILED:
                    // The event type's string form is the topic the receiver matches.
                    this.generateReceiver(context, eventHandler, true, eventType.toString());
                    break;
                default:
                    Logger.debug(TAG, "there is no such event type.");
            }
        } catch (Exception e) {
            // Failures, such as a registerReceiver error, are logged and not thrown to the caller.
            Logger.error(TAG, "error occurs when addEventHandler...");
        }
    }

    /**
     * send ack method.
     */
    public void sendAck(Context context, String appKey, String messageId) {

        int version = PushUtils.getServiceVersion(context);
        Intent intent = new Intent();
        intent.setAction("netease.pomelo.push.dl.new.messageservice_V" + version);
        // Null or empty ids stop the ack before any intent is sent.
        if (appKey == null || appKey.equals("") || messageId == null || messageId.equals("")) {
            Logger.error(TAG, "ack message parameter is error.");
            return;
        }
        intent.putExtra("pomelo_ack_domain", appKey);
        intent.putExtra("pomelo_ack_message", messageId);
        String packageName = PushUtils.getServicePackageName(context);
        intent.setPackage(packageName != null ? packageName : context.getPackageName());
        String errorMsg = "";
        try {
            context.startService(intent);
        } catch (SecurityException e) {
            errorMsg = "start service error because of security Exception.";
        } catch (Exception e) {
            errorMsg = "start service error.";
        }
        
        // errorMsg stays empty on success, so only failures are logged.
        if (errorMsg.length() > 0) {
            Logger.error(TAG, errorMsg);
        }
    }

    /**
     * Clears the stored signature, notifies the service by intent, then also sends the RPC under a
     * fresh message id.
     */
    public void cancelBind(Context context, String domain, String account, EventHandler handler) {
        Logger.debug(TAG, "cancelBind()...");

        // set signature value.
        this.configStore.setValue("com.netase.pomelo.signature_G7"
                + domain + ":" + account, "");

        // send cancel bind request intent to service.
        this.sendCancelBind(context, domain, account);

        // The same id keys the reply receiver and is sent as args[0].
        String messageId = PushUtils.generateMsgId(MessageType.cancel_bind);
        try {
            this.dispatchRequest(context, handler, EventType.CANCEL_BIND_ACCOUNT, null, false,
                      new String[] { messageId, domain, account});
        } catch (RemoteException e) {
            Logger.error(TAG, "cancel bind account failed --> remote exception");
        }
    }

    public void bindAccount(Context context, String account, String domain, String type,
                            String token, String sign, String key,
                            String extra1, boolean useAlias, Map<String, String> extras,
                            EventHandler handler) {

        // Stores the signature, seeds the timestamp, records the domain, then dispatches the bind
        // with eight string arguments.
        Logger.debug(TAG, "bindAccount()...");

        // set signature value.
        this.configStore.setValue("com.netase.pomelo.signature_G7" + domain + ":" + account, sign);
        
        // set timestamp value (zero is default value for the first request)
        if (this.configStore.getValue("com.netase.pomelo.timestamp_G7" + domain + ":" + account).equals("value not exist.")) {
            // Set only when the store returns its "value not exist." marker, so an existing
            // timestamp is kept.
            this.configStore.setValue("com.netase.pomelo.timestamp_G7" + domain + ":" + account, "0");
        }

        // write the domain to file.
        String appPackageName = this.getAppPackageName(context);
        // Records the domain under this app's package name, the same write register performs.
        FileStore.write("register_domain.dat", appPackageName, domain);

        // The id becomes args[0], matched by the reply receiver.
        String mid = PushUtils.generateMsgId(MessageType.bind);

        try {
            this.dispatchRequest(context, handler, EventType.BIND_ACCOUNT, extras, useAlias,
                    new String[] { mid, account, domain, type, token, sign, key, extra1 });
        } catch (RemoteException e) {
            Logger.error(TAG, "bind failed --> remote exception");
        }
    }

    public void register(Context context, String domain, String deviceId, String callback,
                         Map<String, String> extras, EventHandler handler) {
        Logger.debug(TAG, "register()...");

        // write the domain to file.
        String appPackageName = this.getAppPackageName(context);
        // Writes the domain before dispatching, so it is recorded even if the request is only
        // queued.
        FileStore.write("register_domain.dat", appPackageName, domain);

        // A fresh id per call, so repeated registers each get their own reply receiver.
        String mid = PushUtils.generateMsgId(MessageType.register);
        try {
            this.dispatchRequest(context, handler, EventType.REGISTER, extras, false,
                    new String[] { mid, domain, deviceId, callback});                   // 调用方法可变参数
        } catch (RemoteException e) {
            Logger.error(TAG, "register failed --> remote exception");
        }
    }

    /**
     * init method
     */
    public void initWithDomain(String domain, int key, Context context) {
        Logger.debug(TAG, "init()...");
        // Replaces any store created by init; the last initializer called wins.
        this.configStore = new ConfigStore(domain, key, context);
        this.inited = true;
    }

    /**
     * get domain method.
     * @return the domain
     */
    public String getDomain() {
        Logger.debug(TAG, "getDomain()...");
        // Also supplies the action string for reply receivers in registerReceiver.
        return this.getProperty("NETEASE_DOMAIN");
    }

    public void startService(final Context context) {
        Logger.debug(TAG, "startService()...");

        if (!this.inited) {
            Logger.info(TAG, "service manager is not inited.");
            return;
        }
        
        // No installed service: listen for its connect broadcast, then start version 1 in this
        // app's package on a background thread.
        if (!this.hasService(context)) {
            Logger.debug(TAG, "start service directly");
            this.addBindServiceListener(context);
            Logger.info(TAG, "startService() --> Create a new service.");
            
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG, "startService() --> Start a push message service.");
                    Intent intent = new Intent();
                    intent.setAction("netease.pomelo.push.dl.new.messageservice_V1");
                    intent.setPackage(context.getPackageName());
                    // Hands the static log level to the started service.
                    intent.putExtra("logLevel", logLevel);
                    try {
                        context.startService(intent);
                    } catch (SecurityException e) {
                        Logger.error(TAG, "start service error because of security Exception.");
                    } catch (Exception e) {
                        Logger.error(TAG, "start service error.");
                    }
                }
            }).start();
        } else {
            Logger.debug(TAG, "bind service directly");
            // An installed service exists, so bind directly using the version hasService just
            // stored.
            this.bindService(context);
        }
    }

    public void removeEventHandler(Context context) {

        Logger.debug(TAG, "removeEventHandler()...");

        // Unregisters every receiver created for this context, then drops its queued bind and
        // unbound handlers.
        List<TopicMessageReceiver> receiverList = this.receivers.get(context);
        if (receiverList != null ) {
            for (TopicMessageReceiver receiver: receiverList) {
                context.unregisterReceiver(receiver);
            }

            // Removing the entry lets the next request for this context start a new list.
            this.receivers.remove(context);
        }

        this.bindHandlers.remove(context);
        this.unboundHandlers.remove(context);
    }
}
