/*
 * On each broadcast, walks every saved reminder and cancels and re-sets its alarm through
 * MyNotificationManager. It then drops from the alarm preferences any reminder whose start time
 * has already passed. Stored values are underscore-separated: field 2 is the start time, field 3
 * the request code and field 4 the saved offset. A start time that fails to parse leaves its entry
 * in place.
 */
package com.welvivel.fox.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvivel.fox.common.DataManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MyAlarmManager extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm a",
				Locale.US);

		Map<String, ?> items = DataManager.getAlarmPreferences(context);
		String data;
		String[] splittedString;
		for (String key : items.keySet()) {
			data = items.get(key).toString();

			/* Cancel and reschedule alarms */
			MyNotificationManager notMgr = MyNotificationManager.getInstance();
			notMgr.cancelNotification(context, data);
			notMgr.readdNotification(context, data, data.split("_")[1],
					Integer.parseInt(data.split("_")[3]));

			try {

				splittedString = data.split("_");

				Date date = sdf.parse(splittedString[2]);
				// Shifts by Utility.TIMEZONE_DIFFERENCE minus the saved offset, in minutes: 180
				// against a saved 240 gives -60 and moves the time back one hour.
				int offsetFromUtc = Utility.TIMEZONE_DIFFERENCE
						- Integer.parseInt(splittedString[4]);
				date.setTime(date.getTime() + offsetFromUtc * 1000 * 60);
				/* Drop reminders whose show time has already passed */
				if (date.getTime() < System.currentTimeMillis()) {
					DataManager.removeAlarmPreference(context, key);
				}
			} catch (Exception e) {
				
			}
		}
	}
}
