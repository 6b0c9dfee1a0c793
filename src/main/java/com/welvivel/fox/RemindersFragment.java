/*
 * Shows the user's stored reminders as a list of rows sorted by date, and lets the user delete
 * them. Each reminder is an underscore-separated string from DataManager. populate sorts the
 * entries by their date field, drops those already past and inflates one row per remaining entry,
 * while onNotificationAdded inserts a single new row at its sorted position. A rightward swipe on
 * a row reveals its delete button and a leftward one hides it, and a rightward swipe on the list
 * itself sends the host to settings. The row height, language and timezone are captured when the
 * view is built, and a change of language or timezone rebuilds the list through populate.
 */
package com.welvivel.fox;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivel.fox.common.DataManager;
import com.welvivel.fox.common.LanguageManager;
import com.welvivel.fox.utils.MyNotificationManager;
import com.welvivel.fox.utils.MyNotificationManager.onNotificationAddListener;
import com.welvivel.fox.utils.Utility;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The host activity is kept as mCallback and told which screen to show next, either "settings" or
 * "reminder".
 */
public class RemindersFragment extends Fragment implements OnTouchListener,
		OnClickListener, onNotificationAddListener, OnFragmentSelectedListener {
	private OnFragmentSelectedListener mCallback;

	/**
	 * Both touch handlers write the same down/up fields; only the row handler uses the Y values.
	 */
	private float downX, upX, downY, upY;
	private LinearLayout reminderContainer;
	private String lang;
	/**
	 * height is the per-row pixel height set in onCreateView; timezone is the offset the list was
	 * last built for, which timeZoneChangeListener compares against.
	 */
	private int height,timezone=Utility.TIMEZONE_DIFFERENCE;
	/**
	 * Indexed by Calendar.MONTH (0 is January). Each name is lowercased and joined with "_" and
	 * the language code to name a LanguageManager field.
	 */
	private final String[] months = { "January", "February", "March", "April",
			"May", "June", "July", "August", "September", "October",
			"November", "December" };

	@Override
	public void onAttach(Activity activity) {
		try {
			mCallback = (OnFragmentSelectedListener) activity;

		} catch (ClassCastException e) {
			// Throws at attach time if the activity lacks the listener, so later mCallback calls
			// always have a host.
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentSelectedListener");
		}
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.reminders, container, false);
		lang = Utility.LANGUAGE;
		// A row is a tenth of 95% of the screen height minus one large margin, and that margin is
		// then added below each row; e.g. 1920 px gives round(1824.0) = 1824, /10 = 182, minus the
		// margin.
		height = (int) Math
				.round(getActivity().getResources().getDisplayMetrics().heightPixels * 0.95) / 10 - (int) getActivity().getResources().getDimension(R.dimen.margin_large);
		reminderContainer = (LinearLayout) view
				.findViewById(R.id.container_reminders);
		// The container and its scroll view both get the list-level swipe handler, so a touch on
		// either reaches onTouch.
		reminderContainer.setOnTouchListener(this);
		view.findViewById(R.id.sv_reminder).setOnTouchListener(this);
		// populate needs height and reminderContainer to be set first.
		populate();

		view.setOnTouchListener(this);
		MyNotificationManager notMgr = MyNotificationManager.getInstance();
		// Registers for reminders added while this view exists.
		notMgr.setOnNotificationAddListener(this);
		TextView heading = (TextView) view.findViewById(R.id.settings_heading);
		heading.setText(getStringResourceByName("reminders_" + Utility.LANGUAGE));
		return view;

	}

	/** New reminders are no longer added to this view; onCreateView registers again. */
	@Override
	public void onDestroyView() {
		MyNotificationManager.getInstance().setOnNotificationAddListener(null);
		super.onDestroyView();
	}

	private void populate() {

		// The map holds stored reminder strings. Split on "_", their fields are the channel code
		// [0], the title [1], the date "dd/MM/yyyy hh:mm a" [2] and an offset in minutes [4].
		Map<String, ?> map = DataManager.getAlarmPreferences(getActivity()
				.getApplicationContext());
		map = sortByComparator(map);
		for (String key : map.keySet()) {
			String data = map.get(key).toString();
			SimpleDateFormat format = new SimpleDateFormat(
					"dd/MM/yyyy hh:mm a", Locale.US);
			try {
				String date = data.split("_")[2];
				Date dateObj = format.parse(date);
				// The stored time is shifted by the difference, in minutes, between the current
				// offset and the one saved with it; e.g. saved 180 and current 240 give +60
				// minutes.
				int timeDiff = Utility.TIMEZONE_DIFFERENCE
						- Integer.parseInt(data.split("_")[4]);
				dateObj.setTime(dateObj.getTime() + (timeDiff) * 1000 * 60);
				// Past reminders are deleted from storage while the list is built, so only
				// upcoming ones are shown.
				if (dateObj.getTime() < System.currentTimeMillis()) {

					DataManager.removeAlarmPreference(getActivity()
							.getApplicationContext(), key);
					continue;
				}

				View reminder = getActivity().getLayoutInflater().inflate(
						R.layout.reminder_item, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, height);
				lp.setMargins(0, 0, 0, (int) getActivity().getResources()
						.getDimension(R.dimen.margin_large));
				reminder.setLayoutParams(lp);
				TextView titleView = (TextView) reminder
						.findViewById(R.id.reminder_title);
				TextView dateview = (TextView) reminder
						.findViewById(R.id.reminder_date);
				// "<->" splits a title into two language variants: the second is used for "ar" and
				// the first otherwise, always uppercased.
				String title = data.split("_")[1];
				if (title.indexOf("<->") != -1)
					if (Utility.LANGUAGE.equals("ar"))
						titleView.setText(title.split("<->")[1].toUpperCase(Locale.ENGLISH));
					else
						titleView.setText(title.split("<->")[0].toUpperCase(Locale.ENGLISH));
				else
					titleView.setText(title.toUpperCase(Locale.ENGLISH));

				Calendar cal = Calendar.getInstance();
				cal.setTime(dateObj);
				String month = getStringResourceByName(months[cal
						.get(Calendar.MONTH)].toLowerCase(Locale.ENGLISH) + "_"
						+ Utility.LANGUAGE);

				// The am/pm text comes from Utility.getTime, fed the hour:minute and the
				// lowercased marker of the shifted date, reformatted with the same pattern.
				String ampm = Utility.getTime(format.format(dateObj)
						.split(" ")[1], format.format(dateObj)
						.split(" ")[2].toLowerCase(Locale.ENGLISH));
				int hh=dateObj.getHours();
				// Hours 13 to 23 become 1 to 11 and hour 0 becomes 12; the am/pm text is taken
				// separately from the formatted date.
				if(hh>12)
					hh=hh-12;
				else if(hh==0)
					hh=12;
				dateview.setText(month + " " + cal.get(Calendar.DAY_OF_MONTH)
						+ ", " + getCorrectDateString(hh) + ":"
						+ getCorrectDateString(dateObj.getMinutes()) + " "
						+ ampm);
				ImageView iView = (ImageView) reminder
						.findViewById(R.id.reminder_site);
				// The channel code selects the row icon; any other code leaves the layout's own
				// image.
				if (data.split("_")[0].equals("FOXMOVIES"))
					iView.setImageResource(R.drawable.remindr_foxmov);
				else if (data.split("_")[0].equals("FOX"))
					iView.setImageResource(R.drawable.remindr_fox);
				else if (data.split("_")[0].equals("FXME"))
					iView.setImageResource(R.drawable.remindr_fx);
				reminderContainer.addView(reminder);

				// Rows use onTouchListener rather than onTouch, so a swipe on a row reveals or
				// hides its delete button instead of leaving the screen.
				reminder.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return onTouchListener(v, event);
					}
				});
				TextView deleteBtn = (TextView) reminder
						.findViewById(R.id.btn_reminder_delete);
				// onClick finds the row through the button's parent and reads the row's tag.
				deleteBtn.setOnClickListener(this);
				deleteBtn.setText(getStringResourceByName("delete_" + Utility.LANGUAGE));
				// The tag carries the full stored string, which onClick and onNotificationAdded
				// read back.
				reminder.setTag(data);
			} catch (Exception e) {
				// A malformed entry (bad date, missing field or unparsable offset) is logged and
				// skipped, with its stored entry left in place; the other rows still build.
				Log.i("RemindersFragment", e.toString());
			}

		}
	}

	/**
	 * Returns a LinkedHashMap ordered by ascending date field; Collections.sort is stable, so
	 * entries with equal dates keep the input map's iteration order.
	 */
	private static Map sortByComparator(Map unsortMap) {

		List list = new LinkedList(unsortMap.entrySet());

		// sort list based on comparator
		Collections.sort(list, new Comparator() {
			// One formatter serves every comparison within this sort.
			SimpleDateFormat format = new SimpleDateFormat(
					"dd/MM/yyyy hh:mm a", Locale.US);

			@Override
			public int compare(Object o1, Object o2) {
				Date dateA = null, dateB = null;
				try {
					dateA = format.parse(((Map.Entry) (o1)).getValue()
							.toString().split("_")[2]);
					dateB = format.parse(((Map.Entry) (o2)).getValue()
							.toString().split("_")[2]);
				} catch (Exception e) {
					Log.e("RemindersFragment", "Unreadable reminder date", e);
				}
				// An unreadable date sorts last; populate skips its row.
				if (dateA == null || dateB == null)
					return (dateA == null ? 1 : 0) - (dateB == null ? 1 : 0);
				// Earlier dates come first, and equal dates compare as 0.
				return dateA.after(dateB) ? 1 : (dateA.before(dateB) ? -1 : 0);

			}
		});

		// put sorted list into map again
		// LinkedHashMap make sure order in which keys were inserted
		Map sortedMap = new LinkedHashMap();
		for (Iterator it = list.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			sortedMap.put(entry.getKey(), entry.getValue());
		}
		return sortedMap;
	}

	/**
	 * Reads a public static field of LanguageManager by name through reflection and returns its
	 * string value. An unknown name is logged and yields "", so the text view shows nothing.
	 */
	private String getStringResourceByName(String aString) {
		try {
			Field field = LanguageManager.class.getField(aString);
			return field.get(null).toString();
		} catch (Exception e) {
			Log.i("DescriptionPage", aString + " not found");
		}

		return "";
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Moves of more than 40 px count as swipes; left-to-right calls onLeftToRightSwipe and
		// right-to-left does nothing. Shorter moves go to onClick, which acts only on the delete
		// button id and so does nothing for these views.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			// Returning true for ACTION_DOWN lets this view receive the matching ACTION_UP.
			return true;
		}
		case MotionEvent.ACTION_UP: {
			upX = event.getX();
			float deltaX = downX - upX;

			// swipe horizontal?
			if (Math.abs(deltaX) > 40) {
				// left or right
				if (deltaX < 0) {
					this.onLeftToRightSwipe(v);
					return true;
				}
				if (deltaX > 0) {
					this.onRightToLeftSwipe(v);
					return true;
				}
			} else {
				onClick(v);
				return false; // We don't consume the event
			}
			return false;
		}
		}
		return false;
	}

	/**
	 * A row swipe needs more than 50 px horizontally and less than 50 px vertically; e.g. a touch
	 * down at (100,200) and up at (180,210) gives deltaX -80 and deltaY -10, which reveals the
	 * button.
	 */
	private boolean onTouchListener(View v, MotionEvent event) {
		boolean consumed = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			consumed = true;
			break;
		}
		case MotionEvent.ACTION_UP: {
			upX = event.getX();
			upY = event.getY();
			float deltaX = downX - upX;
			float deltaY = downY - upY;

			// swipe horizontal?
			if ((Math.abs(deltaX) > 50) && (Math.abs(deltaY) < 50)) {
				// left or right
				if (deltaX < 0) {

					TextView tv = (TextView) v
							.findViewById(R.id.btn_reminder_delete);
					if (tv != null) {
						if (tv.getVisibility() != View.VISIBLE) {
							tv.setVisibility(View.VISIBLE);
							// Scales x from 0 to 1, pivoting on the left edge at mid-height, so
							// the button grows rightwards over 200 ms.
							ScaleAnimation anim = new ScaleAnimation(0, 1, 1,
									1, Animation.RELATIVE_TO_SELF, 0,
									Animation.RELATIVE_TO_SELF, .5f);
							anim.setDuration(200);
							tv.startAnimation(anim);
							anim.start();
						}
					}

					consumed = true;
					// This break leaves the switch with consumed still true, skipping the reset
					// below.
					break;
				}
				if (deltaX > 0) {
					final TextView tv = (TextView) v
							.findViewById(R.id.btn_reminder_delete);
					if (tv != null) {
						if (tv.getVisibility() == View.VISIBLE) {
							ScaleAnimation anim = new ScaleAnimation(1, 0, 1,
									1, Animation.RELATIVE_TO_SELF, 0,
									Animation.RELATIVE_TO_SELF, .5f);
							anim.setDuration(200);
							tv.startAnimation(anim);
							// Visibility changes only when the shrink animation ends, so the
							// button stays drawn while it shrinks; INVISIBLE keeps its layout
							// space.
							anim.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									tv.setVisibility(View.INVISIBLE);

								}
							});
							anim.start();
						}
					}
					consumed = true;
					break;
				}
			}
			// We don't consume the event
			consumed = false;
			break;
		}

		default:
			consumed = false;
			break;

		}

		return consumed;
	}

	private void onLeftToRightSwipe(View v) {

		// Sends the host to the settings screen.
		mCallback.onArticleSelected(0, null, "settings");

	}

	private void onRightToLeftSwipe(View v) {

	}

	@Override
	public void onClick(View v) {
		// The stored key removed is the first three fields joined with "_", while the notification
		// is cancelled with the full string.
		if (v.getId() == R.id.btn_reminder_delete) {
			RelativeLayout reminder = (RelativeLayout) v.getParent();
			String data = reminder.getTag().toString();
			DataManager
					.removeAlarmPreference(
							getActivity().getApplicationContext(),
							data.split("_")[0] + "_" + data.split("_")[1] + "_"
									+ data.split("_")[2]);
			((LinearLayout) reminder.getParent()).removeView(reminder);
			MyNotificationManager notMgr = MyNotificationManager.getInstance();
			notMgr.cancelNotification(getActivity().getApplicationContext(),
					data);
			// After the last row is deleted, the host is notified with "reminder".
			if (reminderContainer.getChildCount() == 0)
				mCallback.onArticleSelected(0, null, "reminder");
		}
	}

	@Override
	public void onNotificationAdded(String data) {

		// This listener is unregistered in onDestroyView, so it runs only while getView returns a
		// view.
		LinearLayout reminderContainer = (LinearLayout) getView().findViewById(
				R.id.container_reminders);
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm a",
				Locale.US);
		try {

			String date = data.split("_")[2];
			Date dateObj = format.parse(date);
			int timeDiff = Utility.TIMEZONE_DIFFERENCE
					- Integer.parseInt(data.split("_")[4]);
			dateObj.setTime(dateObj.getTime() + (timeDiff) * 1000 * 60);
			// An already-past reminder is removed by its three-field key and gets no row.
			if (dateObj.getTime() < System.currentTimeMillis()) {

				DataManager.removeAlarmPreference(getActivity()
						.getApplicationContext(), data.split("_")[0] + "_"
						+ data.split("_")[1] + "_" + data.split("_")[2]);
			} else {

				View reminder = getActivity().getLayoutInflater().inflate(
						R.layout.reminder_item, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, height);
				lp.setMargins(0, 0, 0, (int) getActivity().getResources()
						.getDimension(R.dimen.margin_large));
				reminder.setLayoutParams(lp);
				TextView titleView = (TextView) reminder
						.findViewById(R.id.reminder_title);
				TextView dateview = (TextView) reminder
						.findViewById(R.id.reminder_date);
				String title = data.split("_")[1];
				if (title.indexOf("<->") != -1)
					if (Utility.LANGUAGE.equals("ar"))
						titleView.setText(title.split("<->")[1].toUpperCase(Locale.ENGLISH));
					else
						titleView.setText(title.split("<->")[0].toUpperCase(Locale.ENGLISH));
				else
					titleView.setText(title.toUpperCase(Locale.ENGLISH));

				Calendar cal = Calendar.getInstance();
				cal.setTime(dateObj);
				String month = getStringResourceByName(months[cal
						.get(Calendar.MONTH)].toLowerCase(Locale.ENGLISH) + "_"
						+ Utility.LANGUAGE);

				String ampm = Utility
						.getTime(date.split(" ")[1], date.split(" ")[2]
								.toLowerCase(Locale.ENGLISH));
				int hh=dateObj.getHours();
				if(hh>12)
					hh=hh-12;
				else if(hh==0)
					hh=12;
				dateview.setText(month + " " + cal.get(Calendar.DAY_OF_MONTH)
						+ ", " + getCorrectDateString(hh) + ":"
						+ getCorrectDateString(dateObj.getMinutes()) + " "
						+ ampm);
				ImageView iView = (ImageView) reminder
						.findViewById(R.id.reminder_site);
				if (data.split("_")[0].equals("FOXMOVIES"))
					iView.setImageResource(R.drawable.remindr_foxmov);
				else if (data.split("_")[0].equals("FOX"))
					iView.setImageResource(R.drawable.remindr_fox);
				else if (data.split("_")[0].equals("FXME"))
					iView.setImageResource(R.drawable.remindr_fx);
				// insert the new reminder before the first later one
				if (reminderContainer.getChildCount() > 0) {
					Date dateB = null;
					int i = 0;
					try {
						dateB = format.parse(reminderContainer
								.getChildAt(i).getTag().toString()
								.split("_")[2]);
					} catch (Exception e) {
						Log.e("RemindersFragment", "Unreadable reminder date", e);
					}
					while (dateObj.after(dateB)) {
						i++;
						if (i >= reminderContainer.getChildCount())
							break;
						dateB = format.parse(reminderContainer
								.getChildAt(i).getTag().toString()
								.split("_")[2]);

					}
					reminderContainer.addView(reminder, i);
				} else
					reminderContainer.addView(reminder);
				reminder.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return onTouchListener(v, event);
					}
				});

				// The tag lets onClick and later insertions parse this row's data.
				reminder.setTag(data);
				TextView deleteBtn = (TextView) reminder
						.findViewById(R.id.btn_reminder_delete);
				deleteBtn.setOnClickListener(this);
				deleteBtn.setText(getStringResourceByName("delete_" + Utility.LANGUAGE));

				// Tells the host that a reminder row was added.
				mCallback.onArticleSelected(0, null, "reminder");

			}
		} catch (Exception e1) {
			// Any parse failure drops the new row and leaves storage untouched.
			Log.i("RemindersFragment", e1.toString());
		}
	}

	/**
	 * Zero-pads to two digits: 7 becomes "07" and 12 stays "12".
	 */
	private String getCorrectDateString(int day) {
		String dd = String.valueOf(day);
		if (dd.length() == 1)
			dd = "0" + dd;
		return dd;
	}

	@Override
	public void onArticleSelected(int position, JSONObject json, String sender) {

	}

	@Override
	public void onLanguageChanged() {
		// The heading changes only on an actual language change, but the list is always rebuilt,
		// which refreshes the month names and delete labels.
		if (!lang.equals(Utility.LANGUAGE)) {
			lang = Utility.LANGUAGE;
			TextView heading = (TextView) getView().findViewById(
					R.id.settings_heading);
			heading.setText(getStringResourceByName("reminders_" + Utility.LANGUAGE));
		}
		reminderContainer.removeAllViews();
		populate();

	}
	/**
	 * Rebuilds only when the global offset differs from the one last seen, so populate shifts
	 * every row again. It uses reminderContainer, so it must follow onCreateView.
	 */
	public void timeZoneChangeListener(){
		if(timezone!=Utility.TIMEZONE_DIFFERENCE){
			timezone=Utility.TIMEZONE_DIFFERENCE;
			reminderContainer.removeAllViews();
			populate();
			
		}
	}
}
