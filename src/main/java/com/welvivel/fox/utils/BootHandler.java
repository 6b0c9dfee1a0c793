/*
 * Re-sets the alarm of every saved reminder, passing each stored value to readdNotification along
 * with its title (field 1) and request code (field 3) from the underscore-separated value.
 */
package com.welvivel.fox.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welvivel.fox.common.DataManager;

import java.util.Map;

public class BootHandler extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Map<String, ?> items = DataManager.getAlarmPreferences(context);
		MyNotificationManager notMgr=MyNotificationManager.getInstance();
		String data;
		for (String key : items.keySet()) {
			data=items.get(key).toString();
			Log.i("Fox Android boot complete", data);
			// A value with fewer than four fields, or with a non-numeric code, throws here
			// uncaught and stops the loop.
			notMgr.readdNotification(context, data, data.split("_")[1], Integer
					.parseInt(data.split("_")[3]));
		}
	}

}
