/*
 * Passes a pushed message to one EventHandler when it matches what the caller is waiting for. The
 * caller sets the handler, topic and expected message id before the receiver gets broadcasts.
 * onReceive turns the topic and message extras into an EventData through PushUtils.transformEvent.
 * A message without msgId is delivered only if the whole topic equals the configured topic
 * ignoring case. A message with msgId is delivered only if that id equals expectedMsgId.
 */
package com.netease.pushservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.pushservice.event.EventData;
import com.netease.pushservice.event.EventHandler;
import com.netease.pushservice.core.MessageType;
import com.netease.pushservice.helper.Logger;
import com.netease.pushservice.helper.PushUtils;

import org.json.JSONException;

public class TopicMessageReceiver extends BroadcastReceiver {
    private static final String tag = Logger.getTag(TopicMessageReceiver.class);
    /**
     * Holds the most recently converted event and is overwritten on every receive that gets past
     * the handler check.
     */
    private EventData message;
    private EventHandler handler;
    private String expectedMsgId;
    private String topic;

    public void setHandler(EventHandler handler) {
        this.handler = handler;
    }

    public void setExpectedMsgId(String expectedMsgId) {
        this.expectedMsgId = expectedMsgId;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info(tag, "receive system message.");
        String currentTopic;
        try {
            currentTopic = intent.getStringExtra("topic");
            String content = intent.getStringExtra("message");
            Logger.info("register receivce", "topic: " + currentTopic + ", message: " + content);
            if (handler == null) {
                Logger.debug(tag, "there is no event handler to receive system message.");
                return;
            }
            // For a topic like "x/broadcast" the type comes from the second '/'-separated part;
            // otherwise the whole topic must name a type. A null topic or unknown name throws and
            // is logged below.
            message = PushUtils.transformEvent(currentTopic.contains("/") ?
                    MessageType.valueOf(currentTopic.split("/")[1]) : MessageType.valueOf(currentTopic), content);
            if (!message.getJson().has("msgId")) {
                // Compares the full received topic, including any part before '/', against the
                // configured topic.
                if (currentTopic.equalsIgnoreCase(topic)) {
                    handler.processEvent(message);
                }
            }
            else {
                try {
                    String realMsgId = message.getJson().getString("msgId");
                    // When expectedMsgId was never set it is null, and equals then returns false,
                    // so nothing is delivered.
                    if (realMsgId.equals(expectedMsgId)) {
                        handler.processEvent(message);
                    }
                }
                catch (JSONException e) {
                    Logger.info(tag, "get msgId failed --> JSON exception", e);
                }
            }
        }
        catch (Throwable e) {
            Logger.info(tag, "error occurs.", e);
        }
    }
}
