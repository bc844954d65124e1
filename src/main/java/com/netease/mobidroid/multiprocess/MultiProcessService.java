/*
 * Bridges messages from other processes into the main Hubble handler. onCreate starts a background
 * HandlerThread whose handler backs a Messenger, and onBind returns that Messenger's binder so
 * clients can send Messages to it. Each incoming message is copied, its serialized "msg" extra is
 * unpacked into obj, and the copy is sent to the handler taken from HubbleManager at creation.
 * onDestroy stops the background looper.
 */
package com.netease.mobidroid.multiprocess;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.netease.mobidroid.HubbleManager;
import com.netease.mobidroid.log.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiProcessService extends Service {
    private volatile Looper looper;
    private volatile IncomingMessageHandler handler;
    private Messenger messenger;
    private Handler mainHandler;

    @Override
    public IBinder onBind(Intent intent) {
        // messenger is set in onCreate, which the system runs before any bind.
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.e("MultiProcess", "MultiProcessService: onCreate");
        HandlerThread handlerThread = new HandlerThread("ServiceHandler: " + this);
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new IncomingMessageHandler(looper);
        messenger = new Messenger(handler);
        // The handler is captured once, and the actual work happens on its looper, not on the
        // service's background thread.
        mainHandler = HubbleManager.getInstance().getHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        looper.quit();
        Logger.e("MultiProcess", "MultiProcessService: onDestroy");
    }

    private class IncomingMessageHandler extends Handler {
        public IncomingMessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * Moves the serialized "msg" extra into message.obj when obj is not set yet;
         * strings prefixed with "$json$" are parsed into a JSONObject.
         *
         * @param message the original message
         * @return the same message
         */
        private Message prepareMessage(Message message) {
            Bundle data = message.getData();
            // Setting the class loader lets the bundle unmarshal Serializable types defined by the
            // app.
            data.setClassLoader(getClass().getClassLoader());
            Serializable obj = data.getSerializable("msg");
            // An obj already on the message takes precedence over the "msg" extra.
            if (message.obj == null && obj != null) {
                if (obj instanceof String) {
                    parseJsonPayload(message, obj);
                } else {
                    message.obj = obj;
                }
            }
            Logger.e("MultiProcess", "Got message from sub process: " + message.what);
            return message;
        }

        private void parseJsonPayload(Message message, Serializable obj) {
            String str = (String) obj;
            if (str.startsWith("$json$")) {
                // Every occurrence of the prefix is removed, so "$json${\"a\":1}" becomes {"a":1}.
                String json = str.replace("$json$", "");
                try {
                    message.obj = new JSONObject(json);
                } catch (JSONException e) {
                    // On malformed JSON, obj stays null and the message is still forwarded.
                    e.printStackTrace();
                }
            } else {
                message.obj = str;
            }
        }

        @Override
        public void handleMessage(Message message) {
            // The incoming message is recycled after handleMessage returns, but the main handler
            // processes it later on another thread, so a copy is sent.
            Message copyMessage = Message.obtain(message);
            mainHandler.sendMessage(prepareMessage(copyMessage));
        }
    }
}
