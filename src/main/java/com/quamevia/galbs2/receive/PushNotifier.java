package com.quamevia.galbs2.receive;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.quamevia.galbs2.R;

/**
 * 推送通知: shows the pushes PushReceiver takes (alarms, reminders, chat messages, account news) in
 * the status bar; a tap opens the app.
 */
public class PushNotifier {

	private static final String CHANNEL_ID = "push";

	private static final int ID_ALARM = 1;
	private static final int ID_CHAT = 10;

	private static PushNotifier instance;

	public static synchronized PushNotifier getInstance(Context context) {
		if (instance == null) {
			instance = new PushNotifier();
		}
		return instance;
	}

	/**
	 * 告警通知
	 */
	public void notifyAlarm(Context context, String sender) {
		notify(context, ID_ALARM, context.getString(R.string.push_alarm_title),
				context.getString(R.string.push_alarm_text, sender));
	}

	/**
	 * 提醒通知: commandId is the push's command code; each kind of reminder keeps its own notification.
	 */
	public void notifyReminder(Context context, String sender, int commandId) {
		notify(context, commandId, context.getString(R.string.push_reminder_title),
				context.getString(R.string.push_reminder_text, sender));
	}

	/**
	 * 消息通知: each kind of message, told by its title, keeps its own notification.
	 */
	public void notifyMessage(Context context, String title, String sender, String text) {
		notify(context, title.hashCode(), title, sender + ": " + text);
	}

	/**
	 * 新聊天消息通知: msgType 0 the watch, 1 private, 2 the group, each with its own notification.
	 */
	public void notifyChat(Context context, String sender, int msgType) {
		notify(context, ID_CHAT + msgType, context.getString(R.string.push_chat_title),
				context.getString(R.string.push_chat_text, sender));
	}

	private void notify(Context context, int id, String title, String text) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_HIGH));
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		PendingIntent open = launch == null ? null
				: PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(open)
				.setAutoCancel(true)
				.setDefaults(NotificationCompat.DEFAULT_SOUND)
				.build());
	}
}
