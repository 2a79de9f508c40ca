/*
 * Builds a status-bar notification for a monitor reply, choosing the photo or the recording screen
 * by its request type and passing its downFile along. One shared instance serves all callers.
 */
package com.quamevia.galbs2.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.RecordingMonitorResp;
import com.quamevia.galbs2.message.RequestCode.CommandType;
import com.quamevia.galbs2.view.activity.ActivityPhoto;
import com.quamevia.galbs2.view.activity.RecordingMonitorActivity;

/**
 * Tells, in the status bar, of a recording (or photo) that the watch sent while its screen was
 * closed; a tap opens the screen on it.
 */
public class RecordingNotifier {
	private static final String CHANNEL_ID = "monitor";
	private static RecordingNotifier instance;

	public static synchronized RecordingNotifier getInstance() {
		if (instance == null) {
			instance = new RecordingNotifier();
		}
		return instance;
	}

	public void showNotification(Context context, RecordingMonitorResp resp) {
		boolean photo = resp.getRequestType() == CommandType.LOCATION_PHOTO_MINTOR;
		Intent intent = new Intent(context, photo ? ActivityPhoto.class : RecordingMonitorActivity.class);
		intent.putExtra("downFile", resp.getDownFile());
		// NEW_TASK lets the screen start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The reply's respType is both the request code and the notification id. A later reply of
		// the same type therefore replaces the earlier notification and, with FLAG_UPDATE_CURRENT,
		// its downFile extra.
		PendingIntent contentIntent = PendingIntent.getActivity(context, resp.getRespType(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			// Channels exist from API 26 on; creating one whose id already exists adds no second
			// channel.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.monitor_channel), NotificationManager.IMPORTANCE_DEFAULT));
		}
		// Auto-cancel removes the notification once it is tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_more)
				.setContentTitle(context.getString(photo ? R.string.photo_arrived : R.string.recording_arrived))
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		manager.notify(resp.getRespType(), builder.build());
	}
}
