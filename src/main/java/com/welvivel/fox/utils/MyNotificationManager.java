/*
 * Schedules, cancels and re-sets show reminders as AlarmManager broadcasts to TimedNotification,
 * and shows a styled toast for each action. A reminder is kept in the alarm preferences under a
 * key built from website, title and start time. Its value appends the request code and timezone
 * offset, and the same value travels in the alarm's "date" extra. Later calls split that value on
 * "_" to recover the fields, so none of them may contain an underscore. The one shared instance
 * keeps the next request code, which readdNotification raises past every restored code.
 */
package com.welvivel.fox.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivel.fox.R;
import com.welvivel.fox.common.DataManager;
import com.welvivel.fox.common.LanguageManager;
import com.welvivel.fox.custom.CustomTextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class MyNotificationManager {

	/**
	 * Next PendingIntent request code; each scheduled alarm gets its own, so alarms don't replace
	 * one another. It starts at 0 in each new instance.
	 */
	private int requestCode = 0;
	/**
	 * Optional; only addNotification calls it, after a new reminder has been scheduled.
	 */
	private onNotificationAddListener listener;
	private static MyNotificationManager instance;
	/**
	 * Indexed by Calendar.MONTH, which counts from 0 for January.
	 */
	private final String[] months = { "January", "February", "March", "April",
			"May", "June", "July", "August", "September", "October", "November",
			"December" };

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static MyNotificationManager getInstance() {
		if (instance == null)
			instance = new MyNotificationManager();
		return instance;
	}

	public void setOnNotificationAddListener(
			onNotificationAddListener mListener) {
		this.listener = mListener;
	}

	/**
	 * title and dateString are JSON key names, not values; the Arabic title is read from the key
	 * title + "_ar". A missing key or an unparsable start time falls into the catch, which logs
	 * and shows "Reminder add failed."
	 */
	public void addNotification(Activity context, JSONObject json,
			String website, String dateString, String title) {

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, TimedNotification.class);
		try {

			String dtStart = json.getString(dateString);
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm a",
					Locale.US);
			// The start time must match dd/MM/yyyy hh:mm a and is read in the device's default
			// time zone.
			Date date = format.parse(dtStart);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			String data;
			// For fox_movies the key holds one title; otherwise it holds the English and Arabic
			// titles joined by "<->", which cancelNotification splits apart again.
			if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
				data = website + "_" + json.getString(title) + "_"
						+ json.getString(dateString);
			} else {
				data = website + "_" + json.getString(title) + "<->"
						+ json.getString(title + "_ar") + "_"
						+ json.getString(dateString);
			}
			// A non-empty stored value for this key means the reminder is already set, so no alarm
			// is scheduled and only a toast is shown.
			if (!DataManager.getAlarmPreferenceByKey(context, data).equals("")) {
				String content;
				if (Utility.LANGUAGE.equals("ar")) {
					if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
						// The AM/PM part of the start time selects a LanguageManager field; for
						// example, "PM" becomes "pm_ar".
						content = getStringResourceByName("toast_reminder4_ar")
								+ json.getString(title)
								+ getStringResourceByName("toast_reminder2_ar")
								+ cal.get(Calendar.DATE)
								+ " "
								+ months[cal.get(Calendar.MONTH)]
								+ getStringResourceByName("toast_reminder3_ar")
								+ dtStart.split(" ")[1]
								+ getStringResourceByName(dtStart.split(" ")[2]
										.toLowerCase(Locale.US) + "_ar");
					} else {
						content = getStringResourceByName("toast_reminder4_ar")
								+ json.getString(title + "_ar")
								+ getStringResourceByName("toast_reminder2_ar")
								+ cal.get(Calendar.DATE)
								+ " "
								+ months[cal.get(Calendar.MONTH)]
								+ getStringResourceByName("toast_reminder3_ar")
								+ dtStart.split(" ")[1]
								+ Utility.getTime(dtStart.split(" ")[1],
										dtStart.split(" ")[2]
												.toLowerCase(Locale.US));
					}
				} else {
					content = getStringResourceByName("toast_reminder1_en")
							+ json.getString(title)
							+ getStringResourceByName("toast_reminder4_en")
							+ getDateForSchedule(cal.get(Calendar.DATE))
							+ " "
							+ months[cal.get(Calendar.MONTH)]
							+ getStringResourceByName("toast_reminder3_en")
							+ dtStart.split(" ")[1]
							+ getStringResourceByName(dtStart.split(" ")[2]
									.toLowerCase(Locale.US) + "_en");
				}
				float textSize = context.getResources().getDimension(
						R.dimen.description_desc);
				TextView tv = new CustomTextView(context);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				tv.setBackgroundResource(R.drawable.toast_bg);
				tv.setPadding(15, 15, 15, 15);
				tv.setShadowLayer(1.0f, 0.0f, 0.0f, Color.DKGRAY);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.WHITE);
				tv.setText(content);
				Toast toast = new Toast(context);
				toast.setView(tv);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.show();
			} else {
				// The stored value is the key + "_" + requestCode + "_" + offset; with code 3 and
				// offset 240 it ends in "_3_240", which makes fields 3 and 4 the code and the
				// offset.
				DataManager.setAlarmPreference(context, data,
						data + "_" + requestCode + "_"
								+ Utility.TIMEZONE_DIFFERENCE);
				intent.putExtra("date",
						data + "_" + requestCode + "_"
								+ Utility.TIMEZONE_DIFFERENCE);
				intent.putExtra("title", json.getString(title));

				System.out.println(date + "   " + date.getTime() + "   "
						+ System.currentTimeMillis());
				/* Notify 15 minutes before the show starts */
				long timeInMs = date.getTime() - 15 * 60 * 1000;

				// FLAG_CANCEL_CURRENT replaces any pending intent already registered under this
				// request code.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context, requestCode, intent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				// RTC_WAKEUP fires at wall-clock time and wakes the device; a trigger time already
				// in the past fires right away.
				am.set(AlarmManager.RTC_WAKEUP, timeInMs, pendingIntent);
				String content;
				if (Utility.LANGUAGE.equals("ar")) {
					if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
						content = getStringResourceByName("toast_reminder1_ar")
								+ json.getString(title)
								+ getStringResourceByName("toast_reminder2_ar")
								+ cal.get(Calendar.DATE)
								+ " "
								+ months[cal.get(Calendar.MONTH)]
								+ getStringResourceByName("toast_reminder3_ar")
								+ dtStart.split(" ")[1]
								+ getStringResourceByName(dtStart.split(" ")[2]
										.toLowerCase(Locale.US) + "_ar");
					} else {
						content = getStringResourceByName("toast_reminder1_ar")
								+ json.getString(title + "_ar")
								+ getStringResourceByName("toast_reminder2_ar")
								+ cal.get(Calendar.DATE)
								+ " "
								+ months[cal.get(Calendar.MONTH)]
								+ getStringResourceByName("toast_reminder3_ar")
								+ dtStart.split(" ")[1]
								+ Utility.getTime(dtStart.split(" ")[1],
										dtStart.split(" ")[2]
												.toLowerCase(Locale.US));
					}
				} else {
					content = getStringResourceByName("toast_reminder1_en")
							+ json.getString(title)
							+ getStringResourceByName("toast_reminder2_en")
							+ getDateForSchedule(cal.get(Calendar.DATE))
							+ " "
							+ months[cal.get(Calendar.MONTH)]
							+ getStringResourceByName("toast_reminder3_en")
							+ dtStart.split(" ")[1]
							+ getStringResourceByName(dtStart.split(" ")[2]
									.toLowerCase(Locale.US) + "_en");
				}
				float textSize = context.getResources().getDimension(
						R.dimen.description_desc);
				TextView tv = new CustomTextView(context);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				tv.setBackgroundResource(R.drawable.toast_bg);
				tv.setPadding(15, 15, 15, 15);
				tv.setShadowLayer(1.0f, 0.0f, 0.0f, Color.DKGRAY);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.WHITE);
				tv.setText(content);
				Toast toast = new Toast(context);
				toast.setView(tv);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.show();
				// Listeners receive the full stored value, the same string saved as the preference
				// and sent as the "date" extra.
				if (listener != null) {
					listener.onNotificationAdded(data + "_" + requestCode + "_"
							+ Utility.TIMEZONE_DIFFERENCE);
				}
				// Advanced only on this path, so the next new reminder gets a different code.
				requestCode++;
			}
		} catch (Exception e) {
			Log.i("NotificationManager", e.getMessage());
			Toast.makeText(context, "Reminder add failed.", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Rebuilds the scheduled alarm's intent and request code from the stored value so AlarmManager
	 * can match and cancel it. PendingIntent matching uses the target class and request code, not
	 * the extras. The preference entry is not removed here.
	 */
	public void cancelNotification(Context context, String data) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, TimedNotification.class);
		try {
			intent.putExtra("date", data);
			intent.putExtra("title", data.split("_")[1].split("<->")[0]);

			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					Integer.parseInt(data.split("_")[3]), intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			am.cancel(pendingIntent);
			String message;
			float textSize = context.getResources().getDimension(
					R.dimen.description_desc);

			// The Arabic message uses field 1 whole for fox_movies and the part after "<->"
			// otherwise; the English message uses the part before "<->".
			if (Utility.LANGUAGE.equals("ar")) {
				if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
					message = "لقد تم إلغاء التنبيه لفيلم "
							+ data.split("_")[1];
				} else {
					message = "لقد تم إلغاء التنبيه لفيلم "
							+ data.split("_")[1].split("<->")[1];
				}
			} else {
				message = "You reminder for " + data.split("_")[1].split("<->")[0]
						+ " has been cancelled";
			}
			TextView tv = new CustomTextView(context);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tv.setBackgroundResource(R.drawable.toast_bg);
			tv.setPadding(15, 15, 15, 15);
			tv.setShadowLayer(1.0f, 0.0f, 0.0f, Color.DKGRAY);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.WHITE);
			tv.setText(message);
			Toast toast = new Toast(context);
			toast.setView(tv);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();

		} catch (Exception e) {
			// Split or parse failures land here and are only logged, so no toast appears.
			Log.i("NotificationManager", e.toString() + "---------" + data);

		}
	}

	/**
	 * Schedules the alarm again under the given request code. It keeps the show's absolute start
	 * time even when the device's UTC offset has changed since the reminder was saved.
	 */
	public void readdNotification(Context context, String data, String title,
			int code) {

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, TimedNotification.class);
		try {
			TimeZone tz = TimeZone.getDefault();

			Date now = new Date();

			// Current UTC offset of the default zone in minutes, for example 240 for UTC+4.
			int offsetFromUtc = tz.getOffset(now.getTime()) / 60000;
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm a",
					Locale.US);

			// The start string is parsed in the current zone, so this shift undoes a zone change:
			// a saved 240 against a current 180 gives -60, moving the parsed time back one hour to
			// the original instant.
			int offsetChange = offsetFromUtc
					- Integer.parseInt(data.split("_")[4]);
			String dtStart = data.split("_")[2];
			Date date = format.parse(dtStart);
			date.setTime(date.getTime() + offsetChange * 1000 * 60);

			intent.putExtra("date", data);
			intent.putExtra("title", data.split("_")[1].split("<->")[0]);

			/* Notify 15 minutes before the show starts */
			long timeInMs = date.getTime() - 15 * 60 * 1000;
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					code, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			am.set(AlarmManager.RTC_WAKEUP, timeInMs, pendingIntent);
			// Keeps the counter above every restored code; after restoring code 5, the next new
			// reminder uses 6 instead of colliding.
			if (requestCode <= code) {
				requestCode = code + 1;
			}
		} catch (Exception e) {
			Log.i("NotificationManager", e.getMessage());
		}
	}

	public interface onNotificationAddListener {
		public void onNotificationAdded(String key);
	}

	/**
	 * Builds an English ordinal from a day of the month, such as 1st, 22nd and 23rd, with others
	 * taking "th"; the check date / 10 != 1 sends 11, 12 and 13 to "th".
	 */
	private String getDateForSchedule(int date) {
		if (date % 10 == 1 && date / 10 != 1) {
			return date + "st";
		} else if (date % 10 == 2 && date / 10 != 1) {
			return date + "nd";
		} else if (date % 10 == 3 && date / 10 != 1) {
			return date + "rd";
		} else {
			return date + "th";
		}
	}

	/**
	 * Reads a public static field of LanguageManager by name through reflection and returns its
	 * text. An unknown name is logged and yields an empty string, so the toast simply leaves that
	 * part out.
	 */
	private String getStringResourceByName(String aString) {
		try {
			Field field = LanguageManager.class.getField(aString);
			return field.get(null).toString();
		} catch (Exception e) {
			Log.i("Notification manager", aString + " not found");
			return "";
		}
	}
}
