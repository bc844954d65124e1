/*
 * Posts app notifications on the channel with id "1". It records chat-related ones in the message
 * notify table so they can later be cancelled by id. On Android O and newer, createChannel
 * registers that channel and must have run before posting for the channel to exist. Each
 * notification takes the next id from a counter that starts at a random value below 5000. That id
 * is also the PendingIntent request code, so intents of different notifications do not replace
 * each other.
 */
package com.netease.citydate.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.netease.citydate.R;
import com.netease.citydate.database.TableMessageNotify;
import com.netease.citydate.util.Global;

import java.util.ArrayList;
import java.util.Random;

public class NotificationHelper {

	private static int nextNotificationId = new Random(System.currentTimeMillis()).nextInt(5000);
	
	public static void createChannel(){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
			return;
		}

		NotificationManager notificationManager = (NotificationManager) Global.context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null) {
			return;
		}

		// The name and description come from string resources, and any exception from channel
		// creation is ignored.
		NotificationChannel channel = new NotificationChannel("1", Global.getResources().getString(R.string.notification_channel_message_name), NotificationManager.IMPORTANCE_HIGH);
		channel.setDescription(Global.getResources().getString(R.string.notification_channel_message_desc));
		channel.setLightColor(Color.WHITE);
		channel.enableVibration(true);
		try {
			notificationManager.createNotificationChannel(channel);
		} catch (Exception ignored) {
		}
	}

	public static void show(Context context, String title, String text, Intent intent) {

		if (context == null) {
			return;
		}
		
		// Notifications not tied to a conversation are stored with ids 0 and 0.
		showWithIds(context, title, text, intent, 0, 0);
	}
		
	public static void showWithIds(Context context, String title, String text, Intent intent, long myId, long opponentId) {

		if (context == null) {
			return;
		}
		
		// The post happens first because its returned id is the value that gets stored.
		int messageId = postNotification(context, title, text, intent);
		
		TableMessageNotify.getInstance().insert4(messageId, myId, opponentId);
	}
	
	public static void cancelNotifications(Context context, ArrayList<Integer> notificationIds) {

		if (context == null) {
			return;
		}
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for(Integer id : notificationIds){
			notificationManager.cancel(id);
		}
	}
	
	public static int postNotification(Context context, String title, String text, Intent intent){
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int id = nextNotificationId++;
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new NotificationCompat.Builder(context, "1")
				.setAutoCancel(true)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.ic_launcher)
				.setWhen(System.currentTimeMillis())
				.build();
		// These fields are set on the built Notification. On O and newer the channel's settings
		// govern sound and vibration, so these fields matter on older platforms.
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = 0xFFFF00FF;
		// This replaces the small icon that the builder set with notification_icon.
		notification.icon = R.drawable.notification_icon;
		notification.tickerText = text;
		notificationManager.notify(id, notification);
		return id;
	}
}
