/*
 * Shows the schedule entries passed as a JSON array string in the "json" intent extra, with a
 * month calendar grid that marks each entry's date and lets the user pick one. onCreate sets the
 * displayed month and year from today and parses the array. setDescriptionData then fills the
 * grid, and loadData renders the entry at index. Each reminder icon carries a "yes" or "no" tag:
 * checkReminder sets it from stored alarm preferences and onClick toggles it, adding or cancelling
 * a notification. Horizontal swipes on the grid move between months, and a rightward fling
 * anywhere else closes the screen.
 */
package com.welvivel.fox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welvivel.fox.adapter.FoxScheduleGridCellAdapter;
import com.welvivel.fox.common.DataManager;
import com.welvivel.fox.common.LanguageManager;
import com.welvivel.fox.utils.MyNotificationManager;
import com.welvivel.fox.utils.ProgramDetailTagFoxVO;
import com.welvivel.fox.utils.ProgramScheduleFoxVO;
import com.welvivel.fox.utils.Utility;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoxScheduleDetailActivity extends Activity implements
		View.OnClickListener, GestureDetector.OnGestureListener {

	private String TAG = "FoxScheduleDetailFragment";
	private GestureDetector gDetector;
	/**
	 * mReminder belongs to the main showing, and mReminder1 and mReminder2 to the two repeat
	 * showings. The arrow views are never drawn here; their tags "1.0f" and "0.6f" only decide
	 * which swipe direction the grid listener accepts.
	 */
	private ImageView mReminder, mReminder1, mReminder2, leftArrow, rightArrow;
	private String lUrl, showId;
	/**
	 * Position in details of the entry on screen. setDescriptionData resets it to 0, and a tapped
	 * day cell's tag sets it.
	 */
	private int index;
	/**
	 * These English names are only used to build field names: lowercased, then "_" and the
	 * language are appended before the lookup in LanguageManager.
	 */
	private String[] months = { "January", "February", "March", "April", "May",
			"June", "July", "August", "September", "October", "November",
			"December" };
	/**
	 * month is 1-based, unlike Calendar.MONTH, so the calendar's month 2 is stored as 3. month and
	 * year are the grid's displayed month; selectedDate and selectedMonth are the day and month
	 * the grid highlights.
	 */
	private int month, year, selectedDate, selectedMonth;
	private JSONArray details;
	/**
	 * Holds the nxtdate value of each entry in details order, so the grid adapter can mark those
	 * days.
	 */
	private String[] dateArray;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fox_schedule_detail);
		gDetector = new GestureDetector(this);
		findViewById(R.id.descriptionFacebookBtn).setOnClickListener(this);
		findViewById(R.id.descriptionTwitterBtn).setOnClickListener(this);
		findViewById(R.id.ll_descriptionPageShowing).setOnClickListener(this);
		findViewById(R.id.descriptionPageShowingOn1).setOnClickListener(this);
		findViewById(R.id.descriptionPageShowingOn2).setOnClickListener(this);
		findViewById(R.id.iv_detail_show1).setOnClickListener(this);
		findViewById(R.id.iv_detail_show2).setOnClickListener(this);

		DateFormat dateformat = DateFormat.getDateTimeInstance(
				DateFormat.FULL, DateFormat.FULL, new Locale("ar"));
		final Calendar cal = Calendar.getInstance();
		dateformat.setCalendar(cal);
		((TextView) findViewById(R.id.tv_month_calendar_fox))
				.setText(getStringResourceByName(months[cal.get(Calendar.MONTH)]
						.toLowerCase(Locale.ENGLISH) + "_" + Utility.LANGUAGE)
						+ " " + cal.get(Calendar.YEAR));
		// The grid starts on the current month, not on the month of the first entry. selectedDate
		// and selectedMonth are replaced by the first entry's values in setDescriptionData.
		month = cal.get(Calendar.MONTH) + 1;
		year = cal.get(Calendar.YEAR);
		selectedDate = cal.get(Calendar.DAY_OF_MONTH);
		selectedMonth = month;
		leftArrow = (ImageView) findViewById(R.id.button_left_calendar_mainpage);
		rightArrow = (ImageView) findViewById(R.id.button_right_calendar_mainpage);
		// With the left tag at "0.6f", only a swipe to the next month is accepted at first. Each
		// accepted swipe swaps the tags, so navigation toggles between today's month and the
		// following one.
		leftArrow.setTag("0.6f");
		rightArrow.setTag("1.0f");

		mReminder = (ImageView) findViewById(R.id.detail_reminder);
		mReminder1 = (ImageView) findViewById(R.id.iv_detail_show1);
		mReminder2 = (ImageView) findViewById(R.id.iv_detail_show2);

		// A missing or malformed extra is only logged, and the screen stays unfilled.
		try {
			details = new JSONArray(getIntent().getStringExtra("json"));
			setDescriptionData();
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called after finish so the slide-out animation replaces the default exit transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void setDescriptionData() {
		try {
			String firstDate = details.getJSONObject(0).getString(
					ProgramScheduleFoxVO.nxtdate);
			// nxtdate is read as day/month/... so a value whose first two slash parts are 5 and 3
			// gives selectedDate 5 and selectedMonth 3.
			selectedDate = Integer.parseInt(firstDate.split("/")[0]);
			selectedMonth = Integer.parseInt(firstDate.split("/")[1]);

			dateArray = new String[details.length()];
			for (int i = 0; i < details.length(); i++) {
				dateArray[i] = details.getJSONObject(i).getString(
						ProgramScheduleFoxVO.nxtdate);
			}

			final GridView calendarView = (GridView) findViewById(R.id.gv_mainpage_calendar);
			// Swipes on the grid are handled by calendarSwapListener. The activity-level gesture
			// detector does not see them.
			calendarView.setOnTouchListener(calendarSwapListener);
			final FoxScheduleGridCellAdapter mAdapter = new FoxScheduleGridCellAdapter(
					this, this, month, year, selectedDate, selectedMonth,
					dateArray);
			calendarView.setAdapter(mAdapter);
			// The first entry is shown until a day cell is tapped.
			index = 0;
			loadData();
		} catch (final Exception e) {
			Log.i(TAG, e.toString());
		}
	}

	/**
	 * Fills the title, season, episode, showing time and up to two repeat showings from details at
	 * index, and refreshes the three reminder icons. Any parse or key error is logged and leaves
	 * the remaining views as they were.
	 */
	private void loadData() {
		final ImageView iView = (ImageView) findViewById(R.id.fox_schedule_image);
		try {
			final JSONObject jo = details.getJSONObject(index);
			showId = jo.getString(ProgramScheduleFoxVO.progId);
			// In Arabic mode, title and episode are read from the same keys with an "_ar" suffix.
			String lang_filter = Utility.LANGUAGE.equals("ar") ? "_ar" : "";
			final String date = jo.getString(ProgramScheduleFoxVO.nxtdate);
			// The image URL is the same DataManager constant for every entry. showId is the only
			// per-entry value kept for sharing.
			lUrl = DataManager.DESC_IMAGE;
			final String title = jo.getString(ProgramScheduleFoxVO.title
					+ lang_filter);
			final String season = jo.getString(ProgramScheduleFoxVO.seasonNo);
			final String episodeTitle = jo.getString(
					ProgramScheduleFoxVO.episodeTitle + lang_filter)
					.toUpperCase(Locale.getDefault());
			final String repeat1 = jo
					.getString(ProgramScheduleFoxVO.repeatDate1);
			final String repeat2 = jo
					.getString(ProgramScheduleFoxVO.repeatDate2);
			ViewTreeObserver vto = iView.getViewTreeObserver();
			// The image view's width is known only after layout, so loading waits for the first
			// pre-draw. The listener removes itself so it runs once for each loadData call.
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {

					try {
						final AQuery aquery = new AQuery(
								FoxScheduleDetailActivity.this);
						// AQuery loads lUrl into the image view with memory and file caching,
						// scaled to the view's measured width.
						aquery.id(R.id.fox_schedule_image).image(lUrl, true,
								true, iView.getMeasuredWidth(), 0, null,
								-2);
					} catch (final Exception e) {
						Log.e("fox desc", e.toString());
					}
					iView.getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}
			});

			final TextView titleView = (TextView) findViewById(R.id.fox_schedule_title);
			final TextView seasonView = (TextView) findViewById(R.id.fox_schedule_season);
			final TextView episode = (TextView) findViewById(R.id.fox_schedule_episode);
			final TextView showing = (TextView) findViewById(R.id.descriptionPageShowing);
			final TextView repeat = (TextView) findViewById(R.id.fox_schedule_repeat_lbl);
			final TextView show1 = (TextView) findViewById(R.id.descriptionPageShowingOn1);
			final TextView show2 = (TextView) findViewById(R.id.descriptionPageShowingOn2);
			Calendar cal = Calendar.getInstance();
			// The date text is expected as day/month/year, then a space-separated time and period.
			// The third slash part is cut at its first space to get the year, and the month is
			// made zero-based for Date. Only month and day are read back from cal.
			cal.setTime(new Date(Integer.parseInt(date.split("/")[2].split(" ")[0]),
					Integer.parseInt(date.split("/")[1]) - 1, Integer.parseInt(date.split("/")[0])));
			String month = getStringResourceByName(months[cal.get(Calendar.MONTH)]
					.toLowerCase(Locale.ENGLISH)
					+ "_"
					+ Utility.LANGUAGE);
			// Utility.getTime receives the second and third space-separated parts (time and
			// period). Its result is appended after the raw time in the showing text.
			String ampm = Utility.getTime(date.split(" ")[1], date.split(" ")[2]);
			titleView.setText(title);

			// The season label is written only when the entry has a season number, so an empty
			// value leaves the view's previous text.
			if (!season.equals("")) {
				seasonView.setText(getStringResourceByName("season_"
						+ Utility.LANGUAGE)
						+ season);
			}
			String showingText = month + " " + cal.get(Calendar.DAY_OF_MONTH) + ", " + date.split(" ")[1] + " " + ampm;
			showing.setText(showingText);
			episode.setText(episodeTitle);
			repeat.setText(getStringResourceByName("repeat_" + Utility.LANGUAGE));
			// The "FOX" or "FXME" prefix is part of the reminder key. onClick builds its keys with
			// the same rule, so stored reminders match the icon state.
			if (Utility.CURRENT_WEBSITE.equals("fox"))
				checkReminder(mReminder, jo, "FOX",
						ProgramScheduleFoxVO.nxtdate,
						ProgramScheduleFoxVO.title);
			else
				checkReminder(mReminder, jo, "FXME",
						ProgramScheduleFoxVO.nxtdate,
						ProgramScheduleFoxVO.title);
			// Repeat rows depend on repeat1. If it is empty, both repeat rows, the label and both
			// icons are hidden. If it is set, the second row is filled only when repeat2 is also
			// set, and is hidden otherwise.
			if (!repeat1.equals("")) {
				show1.setVisibility(View.VISIBLE);
				show2.setVisibility(View.VISIBLE);
				repeat.setVisibility(View.VISIBLE);
				mReminder1.setVisibility(View.VISIBLE);
				mReminder2.setVisibility(View.VISIBLE);
				cal.setTime(new Date(Integer.parseInt(repeat1.split("/")[2].split(" ")[0]),
						Integer.parseInt(repeat1.split("/")[1]) - 1, Integer.parseInt(repeat1.split("/")[0])));
				month = getStringResourceByName(months[cal.get(Calendar.MONTH)]
						.toLowerCase(Locale.ENGLISH)
						+ "_"
						+ Utility.LANGUAGE);
				ampm = Utility.getTime(repeat1.split(" ")[1], repeat1.split(" ")[2]);
				showingText = month + " " + cal.get(Calendar.DAY_OF_MONTH) + ", " + repeat1.split(" ")[1] + " " + ampm;
				show1.setText(showingText);

				if (Utility.CURRENT_WEBSITE.equals("fox"))
					checkReminder(mReminder1, jo, "FOX",
							ProgramScheduleFoxVO.repeatDate1,
							ProgramScheduleFoxVO.title);
				else
					checkReminder(mReminder1, jo, "FXME",
							ProgramScheduleFoxVO.repeatDate1,
							ProgramScheduleFoxVO.title);
				if (!repeat2.equals("")) {
					cal.setTime(new Date(Integer.parseInt(repeat2.split("/")[2].split(" ")[0]),
							Integer.parseInt(repeat2.split("/")[1]) - 1, Integer.parseInt(repeat2.split("/")[0])));
					month = getStringResourceByName(months[cal.get(Calendar.MONTH)]
							.toLowerCase(Locale.ENGLISH)
							+ "_"
							+ Utility.LANGUAGE);
					ampm = Utility.getTime(repeat2.split(" ")[1], repeat2.split(" ")[2]);
					showingText = month + " " + cal.get(Calendar.DAY_OF_MONTH) + ", " + repeat2.split(" ")[1] + " " + ampm;
					show2.setText(showingText);
					if (Utility.CURRENT_WEBSITE.equals("fox"))
						checkReminder(mReminder2, jo, "FOX",
								ProgramScheduleFoxVO.repeatDate2,
								ProgramScheduleFoxVO.title);
					else
						checkReminder(mReminder2, jo, "FXME",
								ProgramScheduleFoxVO.repeatDate2,
								ProgramScheduleFoxVO.title);
				} else {
					show2.setVisibility(View.INVISIBLE);
					mReminder2.setVisibility(View.INVISIBLE);
				}
			} else {
				show1.setVisibility(View.INVISIBLE);
				show2.setVisibility(View.INVISIBLE);
				repeat.setVisibility(View.INVISIBLE);
				mReminder1.setVisibility(View.INVISIBLE);
				mReminder2.setVisibility(View.INVISIBLE);
			}
		} catch (final Exception e) {
			Log.i(TAG, e.toString());
		}
	}

	@Override
	public void onClick(View v) {
		// Facebook and Twitter screens get the showId of the entry currently displayed.
		if (v.getId() == R.id.descriptionFacebookBtn) {
			Intent intent = new Intent(getApplicationContext(),
					FacebookActivity.class);
			intent.putExtra("showId", showId);
			startActivity(intent);
		} else if (v.getId() == R.id.descriptionTwitterBtn) {
			// A failure reading the date is ignored, and the Twitter screen still opens with
			// whatever TWITTER_DATE held before.
			try {
				final JSONObject json = details.getJSONObject(index);
				DataManager.TWITTER_DATE = json
						.getString(ProgramDetailTagFoxVO.getDate());
			} catch (Exception e) {
			}
			Intent intent = new Intent(getApplicationContext(),
					TwitterActivity.class);
			intent.putExtra("showId", showId);
			startActivity(intent);
		} else if (v.getId() == R.id.ll_descriptionPageShowing) {
			try {
				JSONObject jo = details.getJSONObject(index);
				final MyNotificationManager notMgr = MyNotificationManager
						.getInstance();
				// A "yes" tag means a reminder exists. The key is rebuilt as
				// prefix_title<->arabicTitle_date, for example "FOX_A<->B_d". The stored value is
				// used to cancel the notification, and then the preference is removed. Otherwise a
				// notification is added for the same fields. The tag and icon change only if no
				// exception occurs first.
				if (mReminder.getTag().toString().equals("yes")) {
					String data = "";
					if (Utility.CURRENT_WEBSITE.equals("fox"))
						data = "FOX_"
								+ jo.getString(ProgramScheduleFoxVO.title)
								+ "<->"
								+ jo.getString(ProgramScheduleFoxVO.title
										+ "_ar") + "_"
								+ jo.getString(ProgramScheduleFoxVO.nxtdate);
					else
						data = "FXME_"
								+ jo.getString(ProgramScheduleFoxVO.title)
								+ "<->"
								+ jo.getString(ProgramScheduleFoxVO.title
										+ "_ar") + "_"
								+ jo.getString(ProgramScheduleFoxVO.nxtdate);
					notMgr.cancelNotification(getApplicationContext(), DataManager.getAlarmPreferenceByKey(getApplicationContext(), data));
					DataManager.removeAlarmPreference(getApplicationContext(), data);
					mReminder.setTag("no");
					mReminder.setImageResource(R.drawable.reminder_icon);
				} else {
					if (Utility.CURRENT_WEBSITE.equals("fox"))
						notMgr.addNotification(this, jo,
								"FOX",
								ProgramScheduleFoxVO.nxtdate,
								ProgramScheduleFoxVO.title);
					else
						notMgr.addNotification(this, jo,
								"FXME",
								ProgramScheduleFoxVO.nxtdate,
								ProgramScheduleFoxVO.title);
					mReminder.setTag("yes");
					mReminder.setImageResource(R.drawable.reminder_selected);
				}
			} catch (final Exception e) {
				Log.i("FoxScheduleDescriptionPage", e.getLocalizedMessage());
			}
		} else if (v.getId() == R.id.descriptionPageShowingOn1
				|| v.getId() == R.id.iv_detail_show1) {
			try {
				JSONObject jo = details.getJSONObject(index);
				final MyNotificationManager notMgr = MyNotificationManager
						.getInstance();
				if (mReminder1.getTag().toString().equals("yes")) {
					String data = "";
					if (Utility.CURRENT_WEBSITE.equals("fox"))
						data = "FOX_"
								+ jo.getString(ProgramScheduleFoxVO.title)
								+ "<->"
								+ jo.getString(ProgramScheduleFoxVO.title
										+ "_ar") + "_"
								+ jo.getString(ProgramScheduleFoxVO.repeatDate1);
					else
						data = "FXME_"
								+ jo.getString(ProgramScheduleFoxVO.title)
								+ "<->"
								+ jo.getString(ProgramScheduleFoxVO.title
										+ "_ar") + "_"
								+ jo.getString(ProgramScheduleFoxVO.repeatDate1);
					notMgr.cancelNotification(getApplicationContext(), DataManager.getAlarmPreferenceByKey(getApplicationContext(), data));
					DataManager.removeAlarmPreference(getApplicationContext(), data);
					mReminder1.setTag("no");
					mReminder1.setImageResource(R.drawable.reminder_icon);
				} else {
					if (Utility.CURRENT_WEBSITE.equals("fox"))
						notMgr.addNotification(this, jo,
								"FOX",
								ProgramScheduleFoxVO.repeatDate1,
								ProgramScheduleFoxVO.title);
					else
						notMgr.addNotification(this, jo,
								"FXME",
								ProgramScheduleFoxVO.repeatDate1,
								ProgramScheduleFoxVO.title);
					mReminder1.setTag("yes");
					mReminder1.setImageResource(R.drawable.reminder_selected);
				}
			} catch (final Exception e) {
				Log.i("FoxScheduleDescriptionPage", e.getLocalizedMessage());
			}
		} else if (v.getId() == R.id.descriptionPageShowingOn2
				|| v.getId() == R.id.iv_detail_show2) {
			try {
				JSONObject jo = details.getJSONObject(index);
				final MyNotificationManager notMgr = MyNotificationManager
						.getInstance();
				if (mReminder2.getTag().toString().equals("yes")) {
					String data = "";
					if (Utility.CURRENT_WEBSITE.equals("fox"))
						data = "FOX_"
								+ jo.getString(ProgramScheduleFoxVO.title)
								+ "<->"
								+ jo.getString(ProgramScheduleFoxVO.title
										+ "_ar") + "_"
								+ jo.getString(ProgramScheduleFoxVO.repeatDate2);
					else
						data = "FXME_"
								+ jo.getString(ProgramScheduleFoxVO.title)
								+ "<->"
								+ jo.getString(ProgramScheduleFoxVO.title
										+ "_ar") + "_"
								+ jo.getString(ProgramScheduleFoxVO.repeatDate2);
					notMgr.cancelNotification(getApplicationContext(), DataManager.getAlarmPreferenceByKey(getApplicationContext(), data));
					DataManager.removeAlarmPreference(getApplicationContext(), data);
					mReminder2.setTag("no");
					mReminder2.setImageResource(R.drawable.reminder_icon);
				} else {
					if (Utility.CURRENT_WEBSITE.equals("fox"))
						notMgr.addNotification(this, jo,
								"FOX",
								ProgramScheduleFoxVO.repeatDate2,
								ProgramScheduleFoxVO.title);
					else
						notMgr.addNotification(this, jo,
								"FXME",
								ProgramScheduleFoxVO.repeatDate2,
								ProgramScheduleFoxVO.title);
					mReminder2.setTag("yes");
					mReminder2.setImageResource(R.drawable.reminder_selected);
				}
			} catch (final Exception e) {
				Log.i("FoxScheduleDescriptionPage", e.getLocalizedMessage());
			}
		} else if (v.getId() == R.id.calendar_day_gridcell) {
			selectedDate = Integer.parseInt((String) ((TextView) v).getText());
			selectedMonth = month;
			final FoxScheduleGridCellAdapter adapter = (FoxScheduleGridCellAdapter) ((GridView) findViewById(R.id.gv_mainpage_calendar))
					.getAdapter();
			adapter.onClick(v);
			index = Integer.parseInt(v.getTag().toString().split("_")[1]);
			loadData();
		}
	}

	/**
	 * Looks up the key prefix_title<->arabicTitle_date in the alarm preferences. An empty stored
	 * value marks the icon as not set; anything else marks it as set. On an exception, the icon
	 * and tag keep their previous state.
	 */
	private void checkReminder(final ImageView iv, final JSONObject json,
			String website, String dateString, String title) {
		try {
			String data = website + "_"
					+ json.getString(title) + "<->"
					+ json.getString(title + "_ar") + "_"
					+ json.getString(dateString);
			String stored = DataManager.getAlarmPreferenceByKey(FoxScheduleDetailActivity.this, data);
			if (stored.equals("")) {
				iv.setImageResource(R.drawable.reminder_icon);
				iv.setTag("no");
			} else {
				iv.setImageResource(R.drawable.reminder_selected);
				iv.setTag("yes");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a public static field of LanguageManager by name, for example "march_" plus the
	 * language. A missing field is logged and yields "", so the label then shows an empty string.
	 */
	private String getStringResourceByName(final String aString) {
		try {
			final Field field = LanguageManager.class.getField(aString);
			return field.get(null).toString();
		} catch (final Exception e) {
			Log.i("DescriptionPage", aString + " not found");
		}

		return "";
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only the horizontal direction is checked. Any fling ending right of where it started
		// closes the screen with the same animation as back.
		if (e1.getRawX() < e2.getRawX()) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Touches on the activity's own view go to the gesture detector, which is what makes onFling
	 * fire.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent me) {
		return gDetector.onTouchEvent(me);
	}

	/**
	 * X positions of the last down and up events on the grid, shared between calls of
	 * calendarSwapListener.
	 */
	private float downX, upX;

	public View.OnTouchListener calendarSwapListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downX = event.getX();
				break;
			}
			case MotionEvent.ACTION_UP: {
				upX = event.getX();
				float deltaX = downX - upX;
				// Moves of 30 pixels or less are not swipes. The method returns false so the grid
				// still receives taps on day cells. For example, down at 200 and up at 250 gives
				// deltaX -50, a rightward swipe to the previous month.
				if (Math.abs(deltaX) > 30) {
					if (deltaX < 0) {
						if (leftArrow.getTag() == "1.0f") {
							// Stepping back from month 1 wraps to 12 of the previous year. The
							// adapter is rebuilt with the same selection and dates so the
							// highlight follows the new month.
							month = month - 1;
							if (month < 1) {
								month = 12;
								year = year - 1;
							}
							GridView gridview = (GridView) findViewById(R.id.gv_mainpage_calendar);
							FoxScheduleGridCellAdapter mAdapter = new FoxScheduleGridCellAdapter(
									FoxScheduleDetailActivity.this,
									FoxScheduleDetailActivity.this, month, year,
									selectedDate, selectedMonth, dateArray);
							gridview.setAdapter(mAdapter);
							leftArrow.setTag("0.6f");
							rightArrow.setTag("1.0f");
							((TextView) findViewById(R.id.tv_month_calendar_fox))
									.setText(getStringResourceByName(months[month - 1]
											.toLowerCase(Locale.ENGLISH)
											+ "_"
											+ Utility.LANGUAGE)
											+ " " + year);
						}
						// A swipe past the threshold in either direction is consumed, even when
						// the arrow tag blocks the month change.
						return true;
					}
					if (deltaX > 0) {
						if (rightArrow.getTag() == "1.0f") {
							// Stepping forward from month 12 wraps to 1 of the next year.
							month = month + 1;
							if (month > 12) {
								month = 1;
								year = year + 1;
							}
							GridView gridview = (GridView) findViewById(R.id.gv_mainpage_calendar);
							FoxScheduleGridCellAdapter mAdapter = new FoxScheduleGridCellAdapter(
									FoxScheduleDetailActivity.this,
									FoxScheduleDetailActivity.this, month, year,
									selectedDate, selectedMonth, dateArray);
							gridview.setAdapter(mAdapter);
							leftArrow.setTag("1.0f");
							rightArrow.setTag("0.6f");
							((TextView) findViewById(R.id.tv_month_calendar_fox))
									.setText(getStringResourceByName(months[month - 1]
											.toLowerCase(Locale.ENGLISH)
											+ "_"
											+ Utility.LANGUAGE)
											+ " " + year);
						}
						return true;
					}
				}
				break;
			}
			default:
				break;
			}
			return ret;
		}
	};

	/**
	 * Walks the view tree depth first, detaching each background drawable's callback. For view
	 * groups it then removes the children and clears the group's background.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				unbindDrawables(((ViewGroup) view).getChildAt(i));

			((ViewGroup) view).removeAllViews();
			view.setBackgroundResource(0);
		} else {
			return;
		}
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy while the layout is still attached.
		unbindDrawables(findViewById(R.id.ll_fox_detail));
		super.onDestroy();
	}
}
