/*
 * Records push-message bookkeeping in the NetEasePushService preferences, which the reconnect
 * receiver reads back. The topic extra selects a MessageType and the message extra carries a
 * timestamp or domain. Broadcast and attachment timestamps only move forward, specify stores a
 * per-domain timestamp, and cancel_bindack clears that domain's timestamp and signature. Changes
 * are committed once at the end, and other types or stale timestamps return without writing.
 */
package com.netease.pushservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.netease.pushservice.core.MessageType;
import com.netease.pushservice.helper.Logger;

public class PushServiceSystemReceiver extends BroadcastReceiver {
    private static final String tag = Logger.getTag(PushServiceSystemReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(tag, "onReceive()...");
        if (intent == null) {
            return;
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences("NetEasePushService",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String content;
            String topic;
            try {
                topic = intent.getStringExtra("topic");
                content = intent.getStringExtra("message");
            }
            catch (RuntimeException e) {
                Logger.info(tag, "getStringExtra error...", e);
                return;
            }
            if (topic == null) {
                return;
            }
            // valueOf throws IllegalArgumentException for a topic that names no constant, and the
            // outer catch logs it.
            MessageType type = MessageType.valueOf(topic);
            switch (type) {
                case broadcast:
                    // Compares as longs, so "100" beats a stored "99". An equal or older value
                    // returns without committing, and null or non-numeric content throws and is
                    // logged.
                    if (Long.parseLong(content) > Long.parseLong(
                            prefs.getString("LAST_RECEIVED_MESSAGE_TIMESTAMP", "0"))) {
                        editor.putString("LAST_RECEIVED_MESSAGE_TIMESTAMP", content);
                    }
                    else {
                        return;
                    }
                    break;
                case attachment:
                    if (Long.parseLong(content) > Long.parseLong(
                            prefs.getString("LAST_ATTACHMENT_MESSAGE_TIMESTAMP", "0"))) {
                        editor.putString("LAST_ATTACHMENT_MESSAGE_TIMESTAMP", content);
                    }
                    else {
                        return;
                    }
                    break;
                case specify:
                    // content has the form "domain/timestamp"
                    String key = content.split("/")[0];
                    String value = content.split("/")[1];
                    editor.putString("com.netase.pomelo.timestamp_G7" + key, value);
                    break;
                case cancel_bindack:
                    editor.remove("com.netase.pomelo.signature_G7" + content);
                    editor.remove("com.netase.pomelo.timestamp_G7" + content);
                    break;
                default:
                    return;
            }
            // commit writes synchronously, and it is reached only by the four handled types, so
            // the early returns above leave the preferences unchanged.
            editor.commit();
        }
        catch (Throwable e) {
            Logger.info(tag, "error occurs.", e);
        }
    }
}
