/*
 * Both public methods go through show, which builds a notification that opens startup on tap and
 * posts it under the current GCM_NOTIFY_ID. On API 26 and later it registers a high-importance
 * channel that carries the sound; earlier versions set sound and priority on the notification
 * itself.
 */
package com.Valbetor.java;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import com.Valbetor.R;
import com.Valbetor.ui.startup;

/**
 * Posts the push notifications: showNotification1 the incoming-call one, showNotification2 a
 * message; tapping either opens startup. Each uses MyFirebaseMessagingService.GCM_NOTIFY_ID,
 * which the caller advances before each notification.
 */
public class MyNotificationManager {
	public static final String CHANNEL_CALL = "valbetor_call";
	public static final String CHANNEL_MSG = "valbetor_msg";

	public static void showNotification1(Context context, String msg) {
		show(context, msg, CHANNEL_CALL, R.string.misc_channel_call, RingtoneManager.TYPE_RINGTONE);
	}

	public static void showNotification2(Context context, String msg) {
		show(context, msg, CHANNEL_MSG, R.string.misc_channel_msg, RingtoneManager.TYPE_NOTIFICATION);
	}

	@SuppressWarnings("deprecation")
	static void show(Context context, String msg, String channel, int channelName, int sound) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// NEW_TASK is set because the activity may be started from a context that is not an
		// activity.
		Intent open = new Intent(context, startup.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using the notify id as request code gives each notification its own PendingIntent;
		// UPDATE_CURRENT refreshes one that already exists under that code.
		PendingIntent pi = PendingIntent.getActivity(context, MyFirebaseMessagingService.GCM_NOTIFY_ID, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel ch = new NotificationChannel(channel, context.getString(channelName), NotificationManager.IMPORTANCE_HIGH);
			ch.setSound(RingtoneManager.getDefaultUri(sound), null);
			nm.createNotificationChannel(ch);
			b = new Notification.Builder(context, channel);
		} else {
			b = new Notification.Builder(context).setSound(RingtoneManager.getDefaultUri(sound)).setPriority(Notification.PRIORITY_HIGH);
		}
		b.setSmallIcon(R.drawable.icon50).setContentTitle(context.getString(R.string.app_name1)).setContentText(msg)
				.setWhen(System.currentTimeMillis()).setShowWhen(true).setAutoCancel(true).setContentIntent(pi);
		// Posting under an id already shown replaces that notification.
		nm.notify(MyFirebaseMessagingService.GCM_NOTIFY_ID, b.build());
	}
}
