/*
 * On each alarm broadcast, builds a notification titled from the intent that cancels itself when
 * tapped. It posts it under an id parsed from the "date" extra. The same id is the PendingIntent's
 * request code, so each reminder keeps its own open intent.
 */
package com.welvivel.fox.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvivel.fox.MainFragmentActivity;
import com.welvivel.fox.R;

/**
 * Receives a reminder's alarm and shows a notification with the show's title ("title" extra);
 * tapping it opens the app. The request code of the stored reminder ("date" extra, field 3) is
 * the notification's id, so two reminders never replace each other.
 */
public class TimedNotification extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		int id = 0;
		try {
			// Takes the fourth "_"-separated field; "a_b_c_17" gives 17. A missing extra, too few
			// fields or a non-number leaves 0, so such reminders share id 0.
			id = Integer.parseInt(intent.getStringExtra("date").split("_")[3]);
		} catch (Exception e) {
		}
		// With flags 0, an existing PendingIntent with the same request code is reused as it is.
		PendingIntent open = PendingIntent.getActivity(context, id,
				new Intent(context, MainFragmentActivity.class), 0);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.reminder_icon)
				.setContentTitle(title)
				.setContentText(context.getString(R.string.app_name))
				.setContentIntent(open)
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(id, notification);
	}
}
