/*
 * Loads one day's programme schedule as a JSON array and shows it for one of three site keys,
 * fetching it from a web service or reading a copy cached per site and day. From that array it
 * picks a highlighted show and the show on air now, and fills two swipeable lists, a detail panel
 * and a pull-down calendar. Connection fetches and caches the data and DataLoader parses it in the
 * background; both hand results back to the UI thread through CustomHandler messages 1 (lists and
 * calendar table), 2 (on-air panel) and 3 (detail panel). Nearly all state lives in shared fields
 * such as jsonArray, tonightSpecial, updateData and the two date strings, so init must run before
 * any listener or task reads them.
 */
package com.welvivel.fox;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.welvivel.fox.adapter.GridCellAdapter;
import com.welvivel.fox.adapter.ImageAdapter;
import com.welvivel.fox.common.DataManager;
import com.welvivel.fox.common.FoxAPIHandler;
import com.welvivel.fox.common.LanguageManager;
import com.welvivel.fox.custom.CustomEllipsizedTextView;
import com.welvivel.fox.custom.CustomTextView;
import com.welvivel.fox.custom.MySwitch;
import com.welvivel.fox.utils.FXDetailTagVO;
import com.welvivel.fox.utils.ProgramDetailTagFoxVO;
import com.welvivel.fox.utils.Utility;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the click, item-click, switch, touch and fragment-selection callbacks itself, so the
 * single onClick and onTouch methods tell their sources apart by view id.
 */
@SuppressLint("DefaultLocale")
public class FoxMainPageFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener, View.OnTouchListener,
		OnFragmentSelectedListener {
	private final String TAG = "FoxMainPageFragment";
	/**
	 * jsonArray holds the day the lists show, sorted by start time when fetched; specialArray
	 * holds the shows loadData picked as specials, in the same order as specialList, so a row
	 * index in the specials list also indexes this array.
	 */
	private JSONArray jsonArray, specialArray;
	/**
	 * Both dates use the ddMMyyyy form from getCorrectDateString: currentDateViewing follows the
	 * calendar, currentDateScheduleDisplaying names the day whose data fills the two lists; lang
	 * is the language last applied, compared in onLanguageChanged.
	 */
	private String currentDateViewing, currentDateScheduleDisplaying, lang;
	private ImageView imageView, nowShowingImage, leftArrow, rightArrow;
	private MySwitch switchView;
	private ImageAdapter listAdapter, specialAdapter;
	private int deviceHeight;
	private RelativeLayout specialDetail;
	private AQuery aquery;
	/**
	 * tonightSpecial is the show in the detail panel and the source of share and description data;
	 * nowShowing is the on-air show found by loadData. Refresh and tab change clear both so
	 * loadData sets them again.
	 */
	private JSONObject tonightSpecial, nowShowing;
	/**
	 * calendarCheck records on ACTION_DOWN whether the gesture started in the calendar area;
	 * isRefreshing marks a pull-to-refresh, which makes loads target the displayed day instead of
	 * the viewed one.
	 */
	private boolean calendarCheck, isRefreshing = false;
	private AsyncTask<Void, Void, Void> loaderTask, dataLoaderTask;
	private GridView cal_grid;
	private TableRow selectedRow = null;
	private ListView lView, specialView;
	private TableLayout table;
	/**
	 * Rows for the calendar table, each a pair of start-time text and title, rebuilt by
	 * scrollListLoader and drawn by createSchedule.
	 */
	private List<String[]> scheduleList;
	/**
	 * Shared by all three touch listeners; each gesture is judged by the difference between its
	 * ACTION_DOWN and ACTION_UP coordinates.
	 */
	private float downX, downY, upX, upY;
	private View cal_view;
	/**
	 * True means the next load replaces both lists and the highlighted show; false, set by a
	 * calendar day pick, means only the calendar table is rebuilt.
	 */
	private boolean updateData;
	/**
	 * month is 1-based (January is 1) and, with year, names the month the calendar grid shows;
	 * selectedDate and selectedMonth hold the picked day.
	 */
	private int selectedDate, selectedMonth, month, year;
	/**
	 * Backing lists for the two ImageAdapters; they are cleared and refilled in place so the
	 * adapters pick up new rows on notifyDataSetChanged.
	 */
	private ArrayList<JSONObject> list = new ArrayList<JSONObject>(),
			specialList = new ArrayList<JSONObject>();
	private CustomHandler customHandler;
	/**
	 * Set to 1 by loadData when no show qualified as a special and the first show was used
	 * instead; scrollListLoader then preselects the main list's first row rather than the first
	 * special.
	 */
	private int itemToSelect = 0;
	private View selectedSpecialView = null, selectedListItemView = null;
	/**
	 * Index 0 is January, matching Calendar.MONTH; the lowercased name plus a language suffix such
	 * as _en or _ar forms a LanguageManager field name.
	 */
	private final String[] months = { "January", "February", "March", "April",
			"May", "June", "July", "August", "September", "October",
			"November", "December" };
	private final String[] monthShort = { "Jan", "Feb", "Mar", "Apr", "May",
			"Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	/**
	 * Row index picked in the calendar table, or -1 for none; loadData makes that row
	 * tonightSpecial and scrollListLoader preselects it in the main list.
	 */
	private int selectedIndexFromCalender = -1;
	/**
	 * 0 means the calendar panel has not been measured yet, so each swipe retries the measurement
	 * until it is non-zero.
	 */
	private int calHeight = 0;
	/**
	 * Records the language in force at creation, the baseline onLanguageChanged compares against.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lang = Utility.LANGUAGE;
	}

	/**
	 * Reloads the images when the fragment returns to the front, now that the views have widths to
	 * size them by. The special's image is reloaded only while its view is not visible, that is
	 * while the animated load started by updateTonightSpecialHandler has not delivered its bitmap.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			if (nowShowing != null) {
				aquery.id(R.id.nowShowingImage).image(
						nowShowing.getString(ProgramDetailTagFoxVO.getSUrl()),
						true, true, nowShowingImage.getWidth(), -1);
			}
			if (tonightSpecial != null
					&& imageView.getVisibility() != View.VISIBLE) {
				imageView.setVisibility(View.INVISIBLE);
				aquery.id(R.id.imageView1).image(
						tonightSpecial
								.getString(ProgramDetailTagFoxVO.getLUrl()),
						true, true, imageView.getWidth(), -2);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fragment's default onCreateView returns null, so this fragment adds no view of its own;
		// every widget is looked up in the host activity's layout.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		deviceHeight = getResources().getDisplayMetrics().heightPixels;
		aquery = new AQuery(getActivity());
		// initialization of all the required views
		getActivity().findViewById(R.id.layout_fox_movies).setOnTouchListener(
				this);
		cal_view = getActivity()
				.findViewById(R.id.container_mainpage_datepane);
		cal_view.findViewById(R.id.mainPageCalenderPane).setOnTouchListener(
				this);
		cal_view.setOnTouchListener(this);
		// The date pane takes 68% of the screen width; a 1080-pixel screen gives 1080 × 0.68 =
		// 734.4, rounded to 734.
		int width = (int) Math.round(getActivity().getResources()
				.getDisplayMetrics().widthPixels * 0.68);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		cal_view.setLayoutParams(lp);
		lView = (ListView) getActivity().findViewById(R.id.listView);
		// setting listeners for all the list views
		lView.setOnItemClickListener(this);
		// The same horizontal swipe listener on both lists lets a sideways swipe on either one
		// flip the page.
		lView.setOnTouchListener(listSwapListner);
		specialView = (ListView) getActivity().findViewById(R.id.specialListView);
		specialView.setOnItemClickListener(this);
		specialView.setOnTouchListener(listSwapListner);
		getActivity().findViewById(R.id.mainPageDatePaneCalenderButton)
				.setOnTouchListener(this);
		getActivity().findViewById(R.id.my_gesture_detector).setOnTouchListener(
				this);
		cal_grid = (GridView) cal_view.findViewById(R.id.gv_mainpage_calendar);
		cal_grid.setOnItemClickListener(this);
		// Month swipes on the grid; the item click listener set just above is replaced by the
		// anonymous one below, which is the one that runs.
		cal_grid.setOnTouchListener(calendarSwapListener);
		cal_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Selected Date
				if (v.getTag() == null || !v.getTag().toString().equals("false")) {
					selectedDate = Integer
							.parseInt((String) ((TextView) ((RelativeLayout) v)
									.getChildAt(0)).getText());
					selectedMonth = month;

					((GridCellAdapter) cal_grid.getAdapter())
							.onClick(((RelativeLayout) v).getChildAt(0));
					// onSelectedDayChange takes a 0-based month, hence month - 1.
					onSelectedDayChange(year, month - 1, selectedDate);
				}
			}
		});
		// switching views
		switchView = (MySwitch) getActivity().findViewById(R.id.switchView);
		switchView.setOnCheckedChangeListener(this);
		switchView.setTypeface(Utility.getGothamBold(getActivity().getAssets()));
		imageView = (ImageView) getActivity().findViewById(R.id.imageView1);
		imageView.setOnClickListener(this);
		imageView.setOnTouchListener(this);
		getActivity().findViewById(R.id.mainpage_imageView).setOnClickListener(
				this);
		getActivity().findViewById(R.id.mainpage_imageView).setOnTouchListener(
				this);
		getActivity().findViewById(R.id.btn_facebook_mainpage)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.btn_twitter_mainpage)
				.setOnClickListener(this);
		nowShowingImage = ((ImageView) getActivity().findViewById(
				R.id.nowShowingImage));
		nowShowingImage.setOnClickListener(this);
		getActivity().findViewById(R.id.nowShowingImage2).setOnClickListener(this);
		specialDetail = (RelativeLayout) getActivity().findViewById(
				R.id.container_mainpage_special_detail);
		leftArrow = (ImageView) cal_view
				.findViewById(R.id.button_left_calendar_mainpage);
		rightArrow = (ImageView) cal_view
				.findViewById(R.id.button_right_calendar_mainpage);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		table = (TableLayout) cal_view
				.findViewById(R.id.table_calender_schedule);
		// init fills every shared field and starts loading; onDownToUpSwipe then tucks the
		// calendar away so the screen opens with it closed.
		init();
		onDownToUpSwipe();
		return view;
	}

	/**
	 * Resets the screen to today and starts a load: clears shared state, leaves ViewSwitcher child
	 * 1 showing with the switch unchecked, fills the date labels, rebuilds the calendar grid for
	 * this month and places the detail panel. It then prefers cached data, falls back to an
	 * offline alert, and otherwise fetches from the network. onTabChanged and onLanguageChanged
	 * call it again, so every field it sets must tolerate being reset mid-session.
	 */
	private void init() {
		setLabelLanguage();
		selectedIndexFromCalender = -1;
		// The handler is created here on the UI thread, so messages that DataLoader and Connection
		// post from background threads are handled on the UI thread.
		customHandler = new CustomHandler(this);
		updateData = true;
		tonightSpecial = null;
		jsonArray = null;
		specialArray = null;
		nowShowing = null;
		isRefreshing = false;
		switchView.setChecked(false);
		Utility.DO_CLEAN_WEB = false;
		// switch away from the first child if it is displayed
		if (((ViewSwitcher) getActivity().findViewById(R.id.mainPageSwitcher))
				.getDisplayedChild() == 0) {
			((ViewSwitcher) getActivity().findViewById(R.id.mainPageSwitcher))
					.showPrevious();
		}

		TextView yearView = (TextView) cal_view
				.findViewById(R.id.mainPageYear);
		TextView dateView = (TextView) cal_view
				.findViewById(R.id.mainPageDate);
		TextView scheduleDate = (TextView) cal_view
				.findViewById(R.id.mainPageCalenderDate);
		// selection date for present date for the calendar
		DateFormat dateformat = DateFormat.getDateTimeInstance(
				DateFormat.FULL, DateFormat.FULL, new Locale("ar"));
		Calendar cal = Calendar.getInstance();
		dateformat.setCalendar(cal);
		yearView.setText(String.valueOf(cal.get(Calendar.YEAR)));

		// Arabic shows the day with a month name from LanguageManager; other languages use the
		// short English name upper-cased, so day 5 in March gives "05 MAR".
		if (Utility.LANGUAGE.equals("ar")) {
			dateView.setText(getCorrectTime(String.valueOf(cal
					.get(Calendar.DAY_OF_MONTH)))
					+ " "
					+ getStringResourceByName(months[cal.get(Calendar.MONTH)]
							.toLowerCase(Locale.ENGLISH) + "_ar"));
		} else {
			dateView.setText(getCorrectTime(String.valueOf(cal
					.get(Calendar.DAY_OF_MONTH)))
					+ " "
					+ monthShort[cal.get(Calendar.MONTH)]
							.toUpperCase(Locale.ENGLISH));
		}
		scheduleDate.setText(getDateForSchedule(cal));
		// Calendar.MONTH is 0-based, so month is stored one higher.
		month = cal.get(Calendar.MONTH) + 1;
		year = cal.get(Calendar.YEAR);
		selectedDate = cal.get(Calendar.DAY_OF_MONTH);
		selectedMonth = month;
		TextView monthView = (TextView) cal_view
				.findViewById(R.id.tv_month_calendar_mainPage);
		monthView
				.setText(getStringResourceByName(
						months[cal.get(Calendar.MONTH)].toLowerCase(Locale.ENGLISH)
								+ "_" + Utility.LANGUAGE)
						+ " " + year);
		GridCellAdapter adapter = new GridCellAdapter(getActivity(),
				R.id.calendar_day_gridcell, new Date().getDate(), month, year,
				selectedDate, selectedMonth);
		cal_grid.setAdapter(adapter);
		// Day 5 of March yields "0503" followed by the four-digit year; the same string is the
		// suffix of the preference key read just below.
		currentDateViewing = getCorrectDateString(cal.get(Calendar.DATE),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
		currentDateScheduleDisplaying = currentDateViewing;
		Utility.currentDate = currentDateScheduleDisplaying;
		// Arrow tags act as enabled flags: only an arrow tagged "1.0f" moves the month, and alpha
		// 160 dims the disabled arrow against the full 255. Starting with only the right arrow
		// enabled keeps browsing to this month and the next.
		leftArrow.setTag("0.6f");
		rightArrow.setTag("1.0f");
		leftArrow.setAlpha(160);
		rightArrow.setAlpha(255);
		// retrieving json array from saved preferences
		String data = DataManager.getPreference(getActivity()
				.getApplicationContext(), Utility.CURRENT_WEBSITE + "_"
				+ currentDateViewing);
		// setting details panel position depending upon the website
		int yPos;
		// The detail panel's y is a fraction of screen height chosen by site key; on a 1280-pixel
		// screen the branches give 1280 × 0.65 × 0.93 ≈ 774, 1280 × 0.55 × 0.93 ≈ 655 and 1280 ×
		// 0.57 × 0.93 ≈ 679.
		if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
			yPos = (int) Math.round((double) this.deviceHeight * 0.65 * 0.93);
		} else if (Utility.CURRENT_WEBSITE.equals("fox")) {
			yPos = (int) Math.round(this.deviceHeight * 0.55 * 0.93);
		} else {
			yPos = (int) Math.round(this.deviceHeight * 0.57 * 0.93);
		}
		// A zero-duration animator sets the y property at once.
		ObjectAnimator anim = ObjectAnimator.ofFloat(specialDetail, "y", yPos);
		anim.setDuration(0);
		anim.start();
		// initializing jsonArray as null
		jsonArray = null;
		// checking whether saved data is empty or not
		if (!data.equals("")) {
			try {
				// If the cached text does not parse, jsonArray stays null and the code below goes
				// on to the offline or network branch.
				jsonArray = new JSONArray(data);
			} catch (Exception e) {
			}
		}

		// checking whether data is present or not
		// if data is present then start loader task to load data into views
		// else if not connected then show not connected alert
		// else load data from server
		if (jsonArray != null) {
			// initializing DataLoader task
			dataLoaderTask = new DataLoader();
			// Cached data needs only parsing and selection, so DataLoader runs without any
			// progress dialog.
			dataLoaderTask.execute();
		} else if (!Utility.isConnected) {
			// Offline with nothing cached: a centred alert is shown and nothing loads until a
			// refresh or a day pick.
			TextView messageView = (TextView) new AlertDialog.Builder(
					getActivity())
					.setMessage(
							getStringResourceByName("nonet_"
									+ Utility.LANGUAGE))
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							}).show().findViewById(android.R.id.message);
			messageView.setGravity(Gravity.CENTER);
		} else {
			// updateData is true here, so Connection shows the full progress dialog.
			loaderTask = new Connection();
			loaderTask.execute();
		}
	}

	/**
	 * Runs when the calendar closes: once the panel has slid up, the calendar pane is removed from
	 * layout and the panel's y is set back to 0 with no animation.
	 */
	Animator.AnimatorListener animListener = new Animator.AnimatorListener() {

		public void onAnimationStart(Animator animation) {
		}

		public void onAnimationRepeat(Animator animation) {
		}

		public void onAnimationEnd(Animator animator) {
			cal_view.findViewById(R.id.mainPageCalenderPane).setVisibility(
					View.GONE);
			View view = cal_view.findViewById(R.id.panel_mainpage);
			ObjectAnimator anim = ObjectAnimator.ofFloat(view, "y", 0);
			anim.setDuration(0);
			anim.setInterpolator(new LinearInterpolator());
			anim.start();
		}

		public void onAnimationCancel(Animator animation) {
		}
	};

	/**
	 * Runs on the UI thread (message 1) once jsonArray holds data. It rebuilds scheduleList for
	 * the calendar table and, when updateData is true, the main list (shows on or before the
	 * viewed day) and the specials list, then preselects a row and draws the table. With
	 * updateData false only scheduleList and the table change, and jsonArray is reloaded from the
	 * displayed day's cache so list row indexes still match it.
	 */
	private void scrollListLoader() {
		selectedSpecialView = null;
		selectedListItemView = null;
		scheduleList = new ArrayList<String[]>();
		// A refresh builds from the displayed day, so the viewed day is saved here and restored at
		// the end.
		String mydate = currentDateViewing;
		if (isRefreshing) {
			currentDateViewing = currentDateScheduleDisplaying;
		}
		if (updateData) {
			list.clear();
			specialList.clear();
		}
		// Parsing with dd/MM/yyyy reads only the leading date of a "dd/MM/yyyy hh:mm a" field,
		// since DateFormat.parse stops after the pattern and ignores the rest of the string.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
				Locale.getDefault());
		// The deprecated Date constructor takes year - 1900 and a 0-based month; the ddMMyyyy
		// string gives the day at characters 0-2, the month at 2-4 and the year at 4-8.
		Date date = new Date(
				Integer.parseInt(currentDateViewing.substring(4, 8)) - 1900,
				Integer.parseInt(currentDateViewing.substring(2, 4)) - 1,
				Integer.parseInt(currentDateViewing.substring(0, 2)));
		Date dateA;
		if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject jo = jsonArray.getJSONObject(i);
					dateA = sdf.parse(jo.getString("telecastDate"));
					// Keeps shows on or before the viewed day; a field such as "dd/MM/yyyy 09:30
					// PM" splits on spaces into the date, "09:30" and "PM", and the last two form
					// the row's time text.
					if (!dateA.after(date)) {
						String[] data = {
								jo.getString("telecastDate").split(" ")[1]
										+ " "
										+ jo.getString("telecastDate").split(
												" ")[2],
								jo.getString("progTitle") };
						scheduleList.add(data);
						if (updateData) {
							list.add(jo);
						}
					}
				} catch (Exception e) {
					Log.i("FoxMainPageFragment", e.toString());
				}
			}
		} else {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jo = jsonArray.getJSONObject(i);
					// Title and Arabic title are joined with "_" so createSchedule can choose one
					// by language; a title that holds its own "_" splits into more than two parts
					// and is then shown joined.
					String[] data = new String[] {
							jo.getString(ProgramDetailTagFoxVO.getDate())
									.split(" ")[1]
									+ " "
									+ jo.getString(
											ProgramDetailTagFoxVO.getDate())
											.split(" ")[2],
							jo.getString(ProgramDetailTagFoxVO.getTitle())
									+ "_"
									+ jo.getString(ProgramDetailTagFoxVO
											.getTitle() + "_ar") };
					scheduleList.add(data);
					// A time field of 19 or more marks a special, the same rule loadData uses for
					// specialArray on these sites, so both lists keep the same order.
					if (updateData
							&& Integer.parseInt(jo
									.getString(ProgramDetailTagFoxVO.getTime())) >= 19) {
						specialList.add(jo);
					}
					dateA = sdf.parse(jo.getString(ProgramDetailTagFoxVO
							.getDate()));
					if (!dateA.after(date) && updateData) {
						list.add(jo);
					}
				} catch (Exception e) {
					Log.i("FoxMainPageFragmentscrollListLoader", e.toString());
				}
			}
		}
		if (updateData) {
			if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
				// On the first site key the specials come from specialArray, which loadData built
				// from the special flag.
				for (int j = 0; j < specialArray.length(); j++) {
					try {
						JSONObject jo = specialArray.getJSONObject(j);
						specialList.add(jo);
					} catch (Exception e) {
						Log.i("FoxMainPageFragment", e.toString());
					}
				}
			}
			// if adapter is null then create new adapter else notify data set
			// changed
			if (lView.getAdapter() == null) {
				listAdapter = new ImageAdapter(getActivity()
						.getApplicationContext(), R.layout.scroll_item, list,
						lView.getMeasuredWidth());
				lView.setAdapter(listAdapter);
				specialAdapter = new ImageAdapter(getActivity()
						.getApplicationContext(), R.layout.scroll_item,
						specialList, lView.getMeasuredWidth());
				specialView.setAdapter(specialAdapter);
			} else {
				listAdapter.notifyDataSetChanged();
				specialAdapter.notifyDataSetChanged();
			}
			getActivity().findViewById(R.id.now_showing_container)
					.setBackgroundColor(Color.BLACK);
			// selected index if created from calender and item is special item
			// or normal items
			if (selectedIndexFromCalender != -1) {
				listAdapter.setSelectedIndex(selectedIndexFromCalender);
			} else if (itemToSelect == 1) {
				listAdapter.setSelectedIndex(0);
			} else {
				specialAdapter.setSelectedIndex(0);
			}
		} else if (!updateData || isRefreshing) {
			try {
				jsonArray = new JSONArray(
						DataManager.getPreference(getActivity()
								.getApplicationContext(), Utility.CURRENT_WEBSITE
								+ "_" + currentDateScheduleDisplaying));
			} catch (Exception e) {
				Log.i("FoxMainPageFragmentscrollListLoader", e.toString());
			}
		}

		// After a refresh or a reload started from the calendar the table already matches, so only
		// the saved viewed date is restored; otherwise the table is redrawn.
		if (isRefreshing || selectedIndexFromCalender != -1) {
			isRefreshing = false;
			currentDateViewing = mydate;
		} else {
			createSchedule();
		}
		getActivity().findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.container_mainpage_datepane)
				.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the calendar's table from scheduleList, one row per show with a time cell and a
	 * title cell, and wires each row's click. A click updates the date header and records the row
	 * index. If the row's day differs from the displayed one, that day is reloaded into the lists.
	 * Otherwise the show becomes tonightSpecial and is highlighted in the specials list if found
	 * there, or else in the main list, with the page switched to match.
	 */
	private void createSchedule() {
		table.removeAllViews();
		// Scrolls back to the top so the new table starts at its first row.
		cal_view.findViewById(R.id.sv_calendar).scrollTo(0, 0);
		final TableLayout.LayoutParams rowLayoutParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		TableRow.LayoutParams cellLayoutParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		float textSize = getActivity().getResources().getDimension(
				R.dimen.schedule_list_item_text);
		int margin = (int) getActivity().getResources().getDimension(
				R.dimen.margin_medium);
		if (scheduleList != null) {
			for (int i = 0; i < scheduleList.size(); i++) {
				TableRow row = new TableRow(getActivity()
						.getApplicationContext());
				// A 1-pixel bottom margin leaves a thin gap between the white rows.
				rowLayoutParams.setMargins(0, 0, 0, 1);
				row.setLayoutParams(rowLayoutParams);
				// The tag carries the row's index into scheduleList, and so into jsonArray, and is
				// read back on click.
				row.setTag(i);
				row.setBackgroundColor(Color.WHITE);
				row.setPadding(0, margin, 0, margin);
				row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Only one row stays highlighted: the previous one goes back to white.
						if (selectedRow != null)
							selectedRow.setBackgroundColor(Color.WHITE);
						selectedRow = (TableRow) view;
						selectedRow.setBackgroundColor(Color
								.parseColor("#f0f0f0"));
						getActivity().findViewById(R.id.now_showing_container)
								.setBackgroundColor(Color.BLACK);
						TextView yearView = (TextView) cal_view
								.findViewById(R.id.mainPageYear);
						TextView dateView = (TextView) cal_view
								.findViewById(R.id.mainPageDate);

						// The header shows the viewed date, since the table always belongs to the
						// viewed day.
						Date date = new Date(
								Integer.parseInt(currentDateViewing.substring(
										4, 8)) - 1900, Integer
										.parseInt(currentDateViewing.substring(
												2, 4)) - 1, Integer
										.parseInt(currentDateViewing.substring(
												0, 2)));
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						yearView.setText(currentDateViewing.substring(4, 8));

						if (Utility.LANGUAGE.equals("ar")) {
							dateView.setText(getCorrectTime(String.valueOf(date
									.getDate()))
									+ " "
									+ getStringResourceByName(months[cal
											.get(Calendar.MONTH)].toLowerCase(
											Locale.ENGLISH) + "_ar"));
						} else {
							dateView.setText(getCorrectTime(String.valueOf(date
									.getDate()))
									+ " "
									+ monthShort[cal.get(Calendar.MONTH)]
											.toUpperCase(Locale.ENGLISH));
						}
						selectedIndexFromCalender = Integer.parseInt(selectedRow
								.getTag().toString());
						if (selectedSpecialView != null) {
							selectedSpecialView.setBackgroundDrawable(null);
						}
						if (selectedListItemView != null) {
							selectedListItemView.setBackgroundDrawable(null);
						}
						// Clears both list selections before a new one is chosen below.
						specialAdapter.setSelectedIndex(-1);
						listAdapter.setSelectedIndex(-1);
						// The row belongs to another day than the lists: that day's cached data is
						// loaded with updateData true, and loadData picks up
						// selectedIndexFromCalender as tonightSpecial.
						if (!currentDateScheduleDisplaying
								.equals(currentDateViewing)) {
							tonightSpecial = null;
							updateData = true;
							currentDateScheduleDisplaying = currentDateViewing;
							try {
								jsonArray = new JSONArray(
										DataManager.getPreference(
												getActivity()
														.getApplicationContext(),
												Utility.CURRENT_WEBSITE + "_"
														+ currentDateScheduleDisplaying));
								
								new DataLoader().execute();
							} catch (Exception e) {
								Log.i("FoxMainPageFragment", e.toString());
							}

							return;
						}
						try {
							// JSONObject keeps Object.equals, so this compares references: only
							// the very same parsed object counts as already selected.
							if (!tonightSpecial.equals(jsonArray
									.getJSONObject(selectedIndexFromCalender))) {
								tonightSpecial = jsonArray
										.getJSONObject(selectedIndexFromCalender);
								updateTonightSpecialHandler();
								if (specialAdapter.getSelectedView() != null) {
									specialAdapter.getSelectedView()
											.setBackgroundDrawable(null);
								}
								if (listAdapter.getSelectedView() != null) {
									listAdapter.getSelectedView()
											.setBackgroundDrawable(null);
								}
								boolean isFound = false;
								// Searches the specials list for this show by matching the row's
								// time text and full title.
								for (int i = 0; i < specialAdapter.getCount(); i++) {
									JSONObject jo = (JSONObject) specialAdapter
											.getItem(i);

									String time = jo
											.getString(ProgramDetailTagFoxVO
													.getDate());
									String title = jo.getString(ProgramDetailTagFoxVO
											.getTitle());
									// Builds the time from the clock part and the localized AM/PM
									// from LanguageManager, with ":" appended in English; a match
									// needs this to equal the row's first cell text exactly.
									time = time.split(" ")[1]
											+ " "
											+ getStringResourceByName(time
													.split(" ")[2]
													.toLowerCase(Locale.ENGLISH)
													+ "_" + Utility.LANGUAGE);
									if (Utility.LANGUAGE.equals("en")) {
										time = time + ":";
									}

									if (((TextView) ((TableRow) view)
											.getChildAt(0)).getText().equals(
											time)

											&& ((CustomEllipsizedTextView) ((TableRow) view)
													.getChildAt(1)).fullText
													.equals(title)) {
										specialAdapter
												.setSelectedIndex(i);
										listAdapter.setSelectedIndex(-1);
										View v = specialView.getChildAt(i);
										selectedListItemView = v;
										v.setBackgroundResource(R.drawable.orange_border);
										isFound = true;
										switchView.setChecked(false);
										if (((ViewSwitcher) getActivity()
												.findViewById(
														R.id.mainPageSwitcher))
												.getDisplayedChild() == 0) {
											((ViewSwitcher) getActivity()
													.findViewById(
															R.id.mainPageSwitcher))
													.showPrevious();
										}
										break;
									}
								}
								// Not a special: it is selected in the main list, and its view is
								// highlighted only when it is among the visible children, because
								// getChildAt counts from the first visible position.
								if (!isFound) {
									listAdapter
											.setSelectedIndex(selectedIndexFromCalender);
									specialAdapter.setSelectedIndex(-1);
									final int index = selectedIndexFromCalender
											- lView.getFirstVisiblePosition();
									// For example row 12 with positions 8 to 15 visible gives
									// index 4, inside the range 0 to 7, so child 4 gets the
									// border.
									if (index >= 0
											&& index <= lView.getLastVisiblePosition()
													- lView.getFirstVisiblePosition()) {
										View v = lView.getChildAt(index);
										selectedListItemView = v;
										v.setBackgroundResource(R.drawable.orange_border);
									}
									// Checking the switch flips the page; if child 1 is still
									// showing, showPrevious moves to child 0, the page paired here
									// with the main list, while the specials branch above ends on
									// child 1.
									switchView.setChecked(true);
									if (((ViewSwitcher) getActivity()
											.findViewById(
													R.id.mainPageSwitcher))
											.getDisplayedChild() == 1) {
										((ViewSwitcher) getActivity()
												.findViewById(
														R.id.mainPageSwitcher))
												.showPrevious();
										return;
									}
								}
								return;
							}
						} catch (Exception e) {
							Log.i("FoxMainPageFragment", e.toString());
							return;
						}
					}
				});
				TextView dateView = new CustomTextView(getActivity()
						.getApplicationContext());

				TextView cellValue = new CustomEllipsizedTextView(
						getActivity().getApplicationContext());
				dateView.setTag("boldA");
				// Both languages build the time cell the same way; only the title cell's alignment
				// differs.
				if (Utility.LANGUAGE.equals("ar")) {
					dateView.setText(scheduleList.get(i)[0].split(" ")[0]
							+ " "
							+ Utility.getTime(scheduleList.get(i)[0]
									.split(" ")[0], scheduleList.get(i)[0]
									.split(" ")[1].toLowerCase(Locale.ENGLISH)));
					cellValue.setGravity(Gravity.RIGHT);
				} else {
					dateView.setText(scheduleList.get(i)[0].split(" ")[0]
							+ " "
							+ Utility.getTime(scheduleList.get(i)[0]
									.split(" ")[0], scheduleList.get(i)[0]
									.split(" ")[1].toLowerCase(Locale.ENGLISH)));
					cellValue.setGravity(Gravity.LEFT);
				}
				dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				dateView.setLayoutParams(cellLayoutParams);
				dateView.setSingleLine(true);
				dateView.setGravity(Gravity.LEFT);
				row.addView(dateView);
				final TableRow.LayoutParams cellLayoutParams2 = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				cellLayoutParams2.setMargins(margin, 0, 0, 0);
				cellValue.setTag("bookA");
				// "A_B" splits into two parts, so Arabic shows B and other languages A; titles
				// from the first site key have no joined part and are shown whole.
				if (scheduleList.get(i)[1].split("_").length == 2) {
					if (Utility.LANGUAGE.equals("ar")) {
						cellValue.setText(scheduleList.get(i)[1].split("_")[1]);
					} else {
						cellValue.setText(scheduleList.get(i)[1].split("_")[0]);
					}
				} else {
					cellValue.setText(scheduleList.get(i)[1]);
				}
				cellValue.setMaxLines(1);
				cellValue.setSingleLine(true);
				cellValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				cellValue.setEllipsize(TextUtils.TruncateAt.END);
				cellValue.setLayoutParams(cellLayoutParams2);
				row.addView(cellValue);
				table.addView(row);
			}
		}
	}

	/**
	 * Pads a one-character leading part to two digits: "7:30" becomes "07:30" and "5" becomes
	 * "05"; anything longer is returned unchanged.
	 */
	private String getCorrectTime(String str) {
		if (str.split(":")[0].length() == 1) {
			str = "0" + str;
		}
		return str;
	}

	/**
	 * Runs on a DataLoader thread and reports only through customHandler. It walks jsonArray in
	 * sorted order, collects specials into specialArray, makes the first of them tonightSpecial
	 * (message 3), lets a calendar-picked index take over, and finds the show on air now (message
	 * 2). Without any special it falls back to the first show with itemToSelect 1, then sends
	 * message 1 to build the lists. An exception such as a missing key ends the walk, and message
	 * 1 is then not sent.
	 */
	private void loadData() {
		try {
			Date previousShowTime = null;
			Date currentTime = new Date();
			specialArray = new JSONArray();
			itemToSelect = 0;
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",
					Locale.getDefault());
			SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy hh:mm a",
					Locale.US);
			for (int i=0;i<jsonArray.length();i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				if (jo != null) {
					String time = jo.getString(ProgramDetailTagFoxVO.getTime());
				// On the first site key a show is special when its flag is the string "True" and
				// it is either on another day than the displayed one or its time field is 6 or
				// more; other sites count a time field of 19 or more.
				if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
					if (jo.getString(ProgramDetailTagFoxVO.isSpecial).equals(
							"True")) {
						Date dateA = sdf.parse(jo.getString("telecastDate")
								.split(" ")[0]);
						// The displayed ddMMyyyy date gets slashes inserted between its day, month
						// and year so it fits the dd/MM/yyyy pattern.
						Date dateB = sdf.parse(currentDateScheduleDisplaying
								.substring(0, 2)
								+ "/"
								+ currentDateScheduleDisplaying.substring(2, 4)
								+ "/" + currentDateScheduleDisplaying.substring(4));

						if (!dateA.equals(dateB) || Integer.parseInt(time) >= 6) {
							specialArray.put(jo);
							if (tonightSpecial == null) {
								tonightSpecial = jo;
								Message msg = Message.obtain();
								msg.what = 3;
								customHandler.sendMessage(msg);
							}
						}
					}
				} else {
					if (Integer.parseInt(time) >= 19) {
						specialArray.put(jo);
						if (tonightSpecial == null) {
							tonightSpecial = jo;
							Message msg = Message.obtain();
							msg.what = 3;
							customHandler.sendMessage(msg);
						}
					}
				}
				// A row picked in the calendar replaces the special chosen above and sends message
				// 3 again, so its panel is the one shown last.
				if (selectedIndexFromCalender == i) {
					tonightSpecial = jo;
					Message msg = Message.obtain();
					msg.what = 3;
					customHandler.sendMessage(msg);
				}
				// The full start time is parsed with a US locale so "AM" and "PM" are read
				// whatever the device locale.
				Date showDate = sdf2.parse(jo.getString(
						ProgramDetailTagFoxVO.getDate()));
				if (previousShowTime == null) {
					previousShowTime = showDate;
				}
				// The on-air show is the one just before the first show starting after now,
				// provided that one started before now. With starts at 8:00, 9:00 and 10:00 and
				// now 9:15, the test first holds at 10:00, whose previous start is 9:00, so the
				// 9:00 show is taken; nowShowing is set only once per load.
				if (previousShowTime.before(currentTime)
						&& showDate.after(currentTime) && nowShowing == null) {
					if (i != 0) {
						nowShowing = jsonArray.getJSONObject(i - 1);
					} else {
						nowShowing = jo;
					}
					Message msg = Message.obtain();
					msg.what = 2;
					customHandler.sendMessage(msg);
				}
				previousShowTime = showDate;
				}
			}
			if (tonightSpecial == null) {
				itemToSelect = 1;
				tonightSpecial = jsonArray.getJSONObject(0);
				Message msg = Message.obtain();
				msg.what = 3;
				customHandler.sendMessage(msg);
			}
			Message msg = Message.obtain();
			msg.what = 1;
			customHandler.sendMessage(msg);
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
	}

	/**
	 * Fills the on-air panel from nowShowing on the UI thread: hides the image while it loads,
	 * then sets the time from the clock text and Utility.getTime, and the upper-cased title. The
	 * _ar title is used only for Arabic on sites other than the first key.
	 */
	private void nowShowingHandler(Message msg) {
		try {
			nowShowingImage.setVisibility(View.INVISIBLE);
			aquery.id(R.id.nowShowingImage).image(
					nowShowing.getString(ProgramDetailTagFoxVO.getSUrl()),
					true, true, imageView.getWidth(), -2);
			TextView nowShowingTime = (TextView) getActivity().findViewById(
					R.id.nowShowingTime);
			// The date field splits on spaces into date, clock and AM/PM; only the last two are
			// kept.
			String time = nowShowing.getString(ProgramDetailTagFoxVO.getDate())
					.split(" ")[1]
					+ " "
					+ nowShowing.getString(ProgramDetailTagFoxVO.getDate())
							.split(" ")[2];
			time = time.split(" ")[0]
					+ " "
					+ Utility.getTime(time.split(" ")[0],
							time.split(" ")[1].toLowerCase(Locale.ENGLISH));
			nowShowingTime.setText(time);
			TextView nowShowingTitle = (TextView) getActivity().findViewById(
					R.id.nowShowingtitle);
			if (Utility.LANGUAGE.equals("ar")) {
				if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
					nowShowingTitle.setText(nowShowing.getString(
							ProgramDetailTagFoxVO.getTitle()).toUpperCase(
							Locale.US));
				} else {
					nowShowingTitle.setText(nowShowing.getString(
							ProgramDetailTagFoxVO.getTitle() + "_ar")
							.toUpperCase(Locale.US));
				}
			} else {
				nowShowingTitle.setText(nowShowing.getString(
						ProgramDetailTagFoxVO.getTitle()).toUpperCase(
						Locale.US));
			}
		} catch (Exception e) {
			Log.i("FoxMainPageFragment", e.toString());
		}
	}

	/**
	 * Shows tonightSpecial in the detail panel: the large image loads with its view hidden and
	 * slides in from the left over 500 ms once the bitmap arrives, and title, time, season and
	 * episode are filled per site key and language. It finishes by sliding the whole details panel
	 * in. Callers reach it on the UI thread, through message 3 or directly from click handlers.
	 */
	private void updateTonightSpecialHandler() {
		try {
			imageView.setVisibility(View.INVISIBLE);
			aquery.id(R.id.imageView1).image(
					tonightSpecial.getString(ProgramDetailTagFoxVO.getLUrl()),
					true, true, imageView.getWidth(), 0,
					new BitmapAjaxCallback() {
						@Override
						public void callback(String url, ImageView iv,
								Bitmap bm, AjaxStatus status) {
							// Runs when AQuery delivers the bitmap; the view turns visible only
							// here, which onResume checks before reloading.
							iv.setImageBitmap(bm);
							iv.setVisibility(View.VISIBLE);
							ObjectAnimator anim = ObjectAnimator.ofFloat(iv,
									"x", -iv.getWidth(), 0);
							anim.setDuration(500);
							anim.start();
						}
					});
			TextView titleView = (TextView) getActivity().findViewById(
					R.id.mainPageTitle);
			TextView timeView = (TextView) getActivity().findViewById(
					R.id.mainPageTime);
			TextView season = (TextView) getActivity().findViewById(
					R.id.mainPageSeason);

			TextView episode = (TextView) getActivity().findViewById(
					R.id.mainPageEpisode);
			String time = tonightSpecial.getString(
					ProgramDetailTagFoxVO.getDate()).split(" ")[1]
					+ " "
					+ tonightSpecial.getString(
							ProgramDetailTagFoxVO.getDate()).split(" ")[2];
			time = time.split(" ")[0]
					+ " "
					+ Utility.getTime(time.split(" ")[0],
							time.split(" ")[1].toLowerCase(Locale.ENGLISH));
			timeView.setText(time);

			// The first site key has no season or episode, and its title field is "progTitle".
			if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
				season.setVisibility(View.GONE);
				episode.setVisibility(View.GONE);
				titleView.setText(tonightSpecial.getString("progTitle")
						.toUpperCase(Locale.getDefault()));
				titleView.setGravity(Gravity.LEFT);
			} else if (Utility.CURRENT_WEBSITE.equals("fox")) {
				// The season text is the localized label plus the number; the view is hidden for
				// an empty number or 0, so "0" hides it and "3" shows the label followed by 3.
				season.setText(getStringResourceByName("season"
						+ "_" + Utility.LANGUAGE) + " " + tonightSpecial.getString(ProgramDetailTagFoxVO.seasonNo));				
				if (tonightSpecial.getString(ProgramDetailTagFoxVO.seasonNo)
						.equals("")) {
					season.setVisibility(View.GONE);
				} else if (Integer.parseInt(tonightSpecial
						.getString(ProgramDetailTagFoxVO.seasonNo)) == 0) {
					season.setVisibility(View.GONE);
				} else {
					season.setVisibility(View.VISIBLE);
				}
				if (tonightSpecial.getString(
						ProgramDetailTagFoxVO.getEpisodeTitle()).equals("")) {
					episode.setVisibility(View.GONE);
				} else {
					episode.setVisibility(View.VISIBLE);
				}
				if (Utility.LANGUAGE.equals("ar")) {
					titleView.setText(tonightSpecial.getString(
							ProgramDetailTagFoxVO.getTitle() + "_ar")
							.toUpperCase(Locale.US));

					episode.setText(tonightSpecial
							.getString(ProgramDetailTagFoxVO.getEpisodeTitle()
									+ "_ar"));
					titleView.setGravity(Gravity.RIGHT);
					season.setGravity(Gravity.RIGHT);
					episode.setGravity(Gravity.RIGHT);
				} else {
					titleView.setText(tonightSpecial.getString(
							ProgramDetailTagFoxVO.getTitle()).toUpperCase(
							Locale.US));
					episode.setText(tonightSpecial
							.getString(ProgramDetailTagFoxVO.getEpisodeTitle()));
					titleView.setGravity(Gravity.LEFT);

					season.setGravity(Gravity.LEFT);
					episode.setGravity(Gravity.LEFT);
				}
			} else {
				// The remaining site key shows no season and reads its fields with FXDetailTagVO
				// keys, using the _ar variants for Arabic.
				season.setVisibility(View.GONE);
				if (tonightSpecial.getString(FXDetailTagVO.episodeTitle)
						.equals("")) {
					episode.setVisibility(View.GONE);
				} else {
					episode.setVisibility(View.VISIBLE);
				}
				String title;
				if (Utility.LANGUAGE.equals("ar")) {
					episode.setText(tonightSpecial.getString(FXDetailTagVO.episodeTitle+"_ar"));
					titleView.setGravity(Gravity.RIGHT);
					episode.setGravity(Gravity.RIGHT);
					title = tonightSpecial.getString(FXDetailTagVO.title+"_ar").toUpperCase(Locale.US);
				} else {
					episode.setText(tonightSpecial.getString(FXDetailTagVO.episodeTitle));
					titleView.setGravity(Gravity.LEFT);
					episode.setGravity(Gravity.LEFT);
					title = tonightSpecial.getString(FXDetailTagVO.title).toUpperCase(Locale.US);
				}
				titleView.setText(title);
			}
			animateSpecialDetails();
		} catch (Exception e) {
			Log.i("FoxMainPageFragment", e.toString());
		}
	}

	/**
	 * Dispatches on view id. The two special images open a description screen for tonightSpecial,
	 * and the on-air images make the on-air show the highlighted one. The arrows step the calendar
	 * month, and the share buttons hand tonightSpecial's fields to the next screen through
	 * DataManager's static fields before starting it.
	 */
	public void onClick(View v) {

		if (v.getId() != R.id.imageView1
				&& v.getId() != R.id.mainpage_imageView) {
			if (v.getId() == R.id.nowShowingImage
					|| v.getId() == R.id.nowShowingImage2) {
				// Nothing is on air yet (data loading or refreshing): the tap does nothing.
				if (nowShowing == null)
					return;
				// The on-air show is already highlighted, so only the orange border is drawn.
				if (nowShowing.equals(tonightSpecial)) {
					getActivity().findViewById(R.id.now_showing_container)
							.setBackgroundResource(R.drawable.orange_border);
				} else {
					tonightSpecial = nowShowing;
					updateTonightSpecialHandler();
					getActivity().findViewById(R.id.now_showing_container)
							.setBackgroundResource(R.drawable.orange_border);
					// Every list highlight is cleared so only the on-air container keeps a border.
					if (specialAdapter.getSelectedView() != null) {
						specialAdapter.getSelectedView().setBackgroundDrawable(
								null);
					}
					if (listAdapter.getSelectedView() != null) {
						listAdapter.getSelectedView().setBackgroundDrawable(
								null);
					}
					if (selectedSpecialView != null)
						selectedSpecialView.setBackgroundDrawable(null);
					if (selectedListItemView != null)
						selectedListItemView.setBackgroundDrawable(null);
					listAdapter.setSelectedIndex(-1);
					specialAdapter.setSelectedIndex(-1);

				}
			} else if (v.getId() == R.id.button_left_calendar_mainpage) {
				// Acts only while this arrow is the enabled one; after stepping back it disables
				// itself and enables the right arrow.
				if (v.getTag() == "1.0f") {
					// Subtract 1 from Month
					month--;
					if (month < 1) {
						month = 12;
						year--;
					}
					Date date = new Date();
					GridCellAdapter adapter = new GridCellAdapter(
							getActivity(), R.id.calendar_day_gridcell,
							date.getDate(), month, year, selectedDate,
							selectedMonth);
					cal_grid.setAdapter(adapter);
					leftArrow.setAlpha(160);
					rightArrow.setAlpha(255);
					leftArrow.setTag("0.6f");
					rightArrow.setTag("1.0f");
					TextView monthView = (TextView) cal_view
							.findViewById(R.id.tv_month_calendar_mainPage);
					monthView.setText(getStringResourceByName(months[month - 1]
							.toLowerCase(Locale.ENGLISH) + "_" + Utility.LANGUAGE)
							+ " " + year);
				}
			} else if (v.getId() == R.id.button_right_calendar_mainpage) {
				// Acts only while enabled; steps forward, wrapping December to January of the next
				// year, then swaps which arrow is enabled.
				if (v.getTag() == "1.0f") {
					// Add 1 to Month
					month++;
					if (month > 12) {
						month = 1;
						year++;
					}
					Date date = new Date();
					GridCellAdapter adapter = new GridCellAdapter(
							getActivity(), R.id.calendar_day_gridcell,
							date.getDate(), month, year, selectedDate,
							selectedMonth);
					cal_grid.setAdapter(adapter);
					leftArrow.setAlpha(255);
					rightArrow.setAlpha(160);
					leftArrow.setTag("1.0f");
					rightArrow.setTag("0.6f");
					TextView monthView = (TextView) cal_view
							.findViewById(R.id.tv_month_calendar_mainPage);
					monthView.setText(getStringResourceByName(months[month - 1]
							.toLowerCase(Locale.ENGLISH) + "_" + Utility.LANGUAGE)
							+ " " + year);
				}
			} else if (v.getId() == R.id.btn_facebook_mainpage) {
				// Share data travels in DataManager's static fields, read by the started activity.
				// A missing key or a null tonightSpecial is caught here, and the activity still
				// starts with whatever was set before the failure.
				Intent intent = new Intent(getActivity()
						.getApplicationContext(), FacebookActivity.class);
				try {
					String lang_filter;
					// "_ar" selects the Arabic title and description; the first site key always
					// uses the plain title.
					if (Utility.LANGUAGE.equals("ar")) {
						lang_filter = "_ar";
					} else {
						lang_filter = "";
					}

					if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
						DataManager.TWITTER_MESSAGE_TO_SEND = tonightSpecial
								.getString(ProgramDetailTagFoxVO.getTitle());
					} else {
						DataManager.TWITTER_MESSAGE_TO_SEND = tonightSpecial
								.getString(ProgramDetailTagFoxVO.getTitle()
										+ lang_filter);
					}

					DataManager.TWITTER_IMAGE_TO_SEND = tonightSpecial
							.getString(ProgramDetailTagFoxVO.getSUrl());
					DataManager.TWITTER_DESC_TO_SEND = tonightSpecial
							.getString(ProgramDetailTagFoxVO.getDesc()
									+ lang_filter);
					intent.putExtra("showId",
							tonightSpecial.getString(ProgramDetailTagFoxVO
									.getProgId()));
				} catch (Exception e) {
				}
				startActivity(intent);
			} else if (v.getId() == R.id.btn_twitter_mainpage) {

				Intent intent = new Intent(getActivity()
						.getApplicationContext(), TwitterActivity.class);
				try {
					String lang_filter;
					if (Utility.LANGUAGE.equals("ar")) {
						lang_filter = "_ar";
					} else {
						lang_filter = "";
					}
					if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
						DataManager.TWITTER_MESSAGE_TO_SEND = tonightSpecial
								.getString(ProgramDetailTagFoxVO.getTitle());
					} else {
						DataManager.TWITTER_MESSAGE_TO_SEND = tonightSpecial
								.getString(ProgramDetailTagFoxVO.getTitle()
										+ lang_filter);
					}
					DataManager.TWITTER_IMAGE_TO_SEND = tonightSpecial
							.getString(ProgramDetailTagFoxVO.getSUrl());
					// The Twitter branch also passes the show's date and hashtag.
					DataManager.TWITTER_DATE = tonightSpecial
							.getString(ProgramDetailTagFoxVO.getDate());
					DataManager.TWITTER_DESC_TO_SEND = tonightSpecial
							.getString(ProgramDetailTagFoxVO.getDesc()
									+ lang_filter);
					DataManager.TWITTER_HASHTAG = tonightSpecial
							.getString(ProgramDetailTagFoxVO.getHash());
					intent.putExtra("showId",
							tonightSpecial.getString(ProgramDetailTagFoxVO
									.getProgId()));
				} catch (Exception e) {
				}
				startActivity(intent);
			}
		} else {
			try {
				Intent intent;
				// The description screen is chosen by site key; the show travels as JSON text in
				// the "json" extra.
				if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
					intent = new Intent(getActivity()
							.getApplicationContext(),
							FoxMoviesDescriptionActivity.class);
				} else if (Utility.CURRENT_WEBSITE.equals("fox")) {
					intent = new Intent(getActivity()
							.getApplicationContext(),
							FoxScheduleDescriptionActivity.class);
				} else {
					intent = new Intent(getActivity()
							.getApplicationContext(),
							FxScheduleDescriptionActivity.class);
				}
				intent.putExtra("json", tonightSpecial.toString());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				// Closes the calendar at once so it is not left open behind the new screen.
				hideCalender();
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
		}
	}

	/**
	 * Handles taps on the two lists: the specials list indexes specialArray and the main list
	 * indexes jsonArray. This works because specialList follows specialArray's order and list is
	 * the leading part of the sorted jsonArray. Tapping the show already highlighted only redraws
	 * its border; any other show becomes tonightSpecial, the panel is refilled and the highlight
	 * moves to the tapped row.
	 */
	public void onItemClick(AdapterView<?> adp, View v, int i, long l) {
		if (adp.getId() == R.id.specialListView) {
			try {
				if (tonightSpecial.equals(specialArray.getJSONObject(i))) {
					selectedSpecialView = v;
					v.setBackgroundResource(R.drawable.orange_border);
				} else {
					tonightSpecial = specialArray.getJSONObject(i);
					updateTonightSpecialHandler();
					if (selectedSpecialView != null)
						selectedSpecialView.setBackgroundDrawable(null);
					if (selectedListItemView != null)
						selectedListItemView.setBackgroundDrawable(null);
					selectedSpecialView = v;
					getActivity().findViewById(R.id.now_showing_container)
							.setBackgroundColor(Color.BLACK);
					if (specialAdapter.getSelectedView() != null) {
						specialAdapter.getSelectedView().setBackgroundDrawable(
								null);
					}
					specialAdapter.setSelectedIndex(i);
					listAdapter.setSelectedIndex(-1);
					v.setBackgroundResource(R.drawable.orange_border);
				}
			} catch (Exception e) {
				Log.i("FoxMainPageFragment", e.toString());
			}
		} else if (adp.getId() == R.id.listView) {
			try {
				if (tonightSpecial.equals(jsonArray.getJSONObject(i))) {
					selectedSpecialView = v;
					v.setBackgroundResource(R.drawable.orange_border);
				} else {
					tonightSpecial = jsonArray.getJSONObject(i);
					updateTonightSpecialHandler();
					if (selectedSpecialView != null)
						selectedSpecialView.setBackgroundDrawable(null);
					if (selectedListItemView != null)
						selectedListItemView.setBackgroundDrawable(null);
					selectedListItemView = v;
					getActivity().findViewById(R.id.now_showing_container)
							.setBackgroundColor(Color.BLACK);
					if (listAdapter.getSelectedView() != null) {
						listAdapter.getSelectedView().setBackgroundDrawable(
								null);
					}
					listAdapter.setSelectedIndex(i);
					specialAdapter.setSelectedIndex(-1);
					v.setBackgroundResource(R.drawable.orange_border);
					// Clears the border on the first visible specials row, where the initial
					// preselection sits.
					specialView.getChildAt(0).setBackgroundDrawable(null);
				}
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}

		}
	}

	/**
	 * Handles a calendar day pick, with a 0-based month. Only the calendar table is rebuilt
	 * (updateData false): cached data goes straight to message 1, otherwise a fetch runs with the
	 * calendar's small progress bar when online, or an alert appears when offline. The schedule
	 * date label is set in every case.
	 */
	public void onSelectedDayChange(int year, int month, int day) {
		table.removeAllViews();
		updateData = false;
		// Converts back to the 1-based month used in the ddMMyyyy key.
		currentDateViewing = getCorrectDateString(day, month + 1, year);
		String data = DataManager.getPreference(getActivity()
				.getApplicationContext(), Utility.CURRENT_WEBSITE + "_"
				+ currentDateViewing);
		selectedIndexFromCalender = -1;
		if (!data.equals("")) {
			try {
				jsonArray = new JSONArray(data);
				Message msg = Message.obtain();
				msg.what = 1;
				customHandler.sendMessage(msg);
			} catch (Exception e) {
				Log.i("FoxMainPageFragment", e.toString());
			}

		} else if (!Utility.isConnected) {
			((TextView) new AlertDialog.Builder(getActivity())
					.setMessage(
							getStringResourceByName("nonet_"
									+ Utility.LANGUAGE))
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							}).show().findViewById(android.R.id.message))
					.setGravity(Gravity.CENTER);
		} else {
			loaderTask = new Connection();
			loaderTask.execute();
		}
		TextView scheduleDate = (TextView) cal_view
				.findViewById(R.id.mainPageCalenderDate);
		DateFormat dateformat = DateFormat.getDateTimeInstance(
				DateFormat.FULL, DateFormat.FULL, new Locale("ar"));
		Calendar cal = Calendar.getInstance();
		dateformat.setCalendar(cal);
		// cal.set takes the 0-based month as passed in.
		cal.set(year, month, day);
		scheduleDate.setText(getDateForSchedule(cal));
	}

	/**
	 * Each change flips the two-page ViewSwitcher: with two children both showPrevious and
	 * showNext move to the other page, and the checked state only picks the slide direction.
	 */
	public void onCheckedChanged(CompoundButton btn, boolean val) {
		ViewSwitcher viewSwitch = ((ViewSwitcher) getActivity()
				.findViewById(R.id.mainPageSwitcher));
		if (val) {
			Animation anim = AnimationUtils.loadAnimation(getActivity()
					.getApplicationContext(), R.anim.push_left_in);
			Animation animOut = AnimationUtils.loadAnimation(getActivity()
					.getApplicationContext(), R.anim.push_left_out);
			viewSwitch.setInAnimation(anim);
			viewSwitch.setOutAnimation(animOut);
			viewSwitch.showPrevious();
		} else {
			Animation anim = AnimationUtils.loadAnimation(getActivity()
					.getApplicationContext(), R.anim.push_right_in);
			Animation animOut = AnimationUtils.loadAnimation(getActivity()
					.getApplicationContext(), R.anim.push_right_out);
			viewSwitch.setInAnimation(anim);
			viewSwitch.setOutAnimation(animOut);
			viewSwitch.showNext();
		}
	}

	/**
	 * Builds the schedule date label: the two-digit day, an English ordinal suffix and the
	 * localized month name. Day 1 gives "01st", 11 gives "11th" because its tens digit is 1, 22
	 * gives "22nd" and 23 gives "23rd"; other languages get no suffix.
	 */
	private String getDateForSchedule(Calendar cal) {
		String str = getCorrectTime(String.valueOf(cal.get(Calendar.DATE)));
		if (Utility.LANGUAGE.equals("en")) {
			if (Integer.parseInt(str) % 10 == 1
					&& Integer.parseInt(str) / 10 != 1)
				str += "st";
			else if (Integer.parseInt(str) % 10 == 2
					&& Integer.parseInt(str) / 10 != 1)
				str += "nd";
			else if (Integer.parseInt(str) % 10 == 3
					&& Integer.parseInt(str) / 10 != 1)
				str += "rd";
			else
				str += "th";
		}
		str += " "
				+ getStringResourceByName(months[cal.get(Calendar.MONTH)]
						.toLowerCase(Locale.ENGLISH) + "_" + Utility.LANGUAGE);
		return str;
	}

	/**
	 * Formats day, month and year as ddMMyyyy with zero padding: day 5 and month 3 give "0503"
	 * followed by the year. The result is the date part of every cache key and service request.
	 */
	private String getCorrectDateString(int day, int month, int year) {
		String dd = String.valueOf(day);
		if (dd.length() == 1)
			dd = "0" + dd;
		String mm = String.valueOf(month);
		if (mm.length() == 1)
			mm = "0" + mm;
		return dd + mm + year;
	}

	/**
	 * Reads a static field of LanguageManager by name through reflection and returns its string
	 * form, for keys such as "march_ar" or "nonet_en". A missing field is logged and yields "", so
	 * a bad key shows as blank text rather than throwing.
	 */
	private String getStringResourceByName(String aString) {
		try {
			return LanguageManager.class.getField(aString).get(null)
					.toString();
		} catch (Exception e) {
			Log.i(TAG, aString + " not found");
		}
		return "";
	}

	/**
	 * Slides the detail panel in from one panel width to the left over 500 ms.
	 */
	private void animateSpecialDetails() {
		View details = getActivity().findViewById(
				R.id.container_mainpage_special_detail);
		ObjectAnimator anim = ObjectAnimator.ofFloat(details, "x",
				-details.getMeasuredWidth(), 0);
		anim.setDuration(500);
		anim.start();
	}

	/**
	 * Applies Utility.LANGUAGE to the switch texts and the on-air label and, once month is set
	 * above 0, redraws the month title, date header and schedule date for the selected day. On the
	 * first call from init month is still 0, so only the fixed labels change and init fills the
	 * dates itself.
	 */
	private void setLabelLanguage() {
		TextView nowShowing = (TextView) getActivity().findViewById(
				R.id.mainPage_nowshowing_lbl);

		switchView.setTextOff(getStringResourceByName("tonigthSpecial"
				+ "_" + Utility.LANGUAGE));
		switchView.setTextOn(getStringResourceByName("schedule_"
				+ Utility.LANGUAGE));
		nowShowing.setText(getStringResourceByName("nowShowing" + "_"
				+ Utility.LANGUAGE));

		if (month > 0) {
			Calendar cal = Calendar.getInstance();
			cal.set(year, month - 1, selectedDate);
			TextView dateView = (TextView) cal_view
					.findViewById(R.id.mainPageDate);
			TextView monthView = (TextView) cal_view
					.findViewById(R.id.tv_month_calendar_mainPage);
			monthView
					.setText(getStringResourceByName(months[month - 1]
							.toLowerCase(Locale.ENGLISH) + "_" + Utility.LANGUAGE)
							+ " " + year);
			if (Utility.LANGUAGE.equals("ar")) {
				dateView.setText(getCorrectTime(String.valueOf(selectedDate))
						+ " "

						+ getStringResourceByName(months[month - 1]
								.toLowerCase(Locale.ENGLISH) + "_ar"));
			} else {
				dateView.setText(getCorrectTime(String.valueOf(selectedDate))
						+ " "

						+ monthShort[month - 1].toUpperCase(Locale.ENGLISH));
			}
			((TextView) cal_view.findViewById(R.id.mainPageCalenderDate))
					.setText(getDateForSchedule(cal));

		}
	}

	/**
	 * Runs loadData off the UI thread; its results come back only as customHandler messages.
	 */
	private class DataLoader extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			loadData();
			return null;
		}
	}

	/**
	 * Fetches one day's schedule for the current site key. onPreExecute fixes the target date and
	 * shows progress, a dialog for full loads or the calendar's small bar otherwise.
	 * doInBackground downloads, sorts and caches the data, and onPostExecute hides all progress
	 * views.
	 */
	private class Connection extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;
		private String dateTarget;

		@Override
		protected void onPreExecute() {
			if (updateData) {
				progressDialog = ProgressDialog.show(getActivity(), "",
						getStringResourceByName("loading_" + Utility.LANGUAGE),
						true);
			} else {
				cal_view.findViewById(R.id.pb_mainpage).setVisibility(
						View.VISIBLE);
			}
			// A refresh reloads the day the lists show; any other fetch loads the day viewed in
			// the calendar.
			if (isRefreshing)
				dateTarget = currentDateScheduleDisplaying;
			else
				dateTarget = currentDateViewing;
		}

		@Override
		protected Void doInBackground(Void... params) {
			connectToService();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = null;
			cal_view.findViewById(R.id.pb_mainpage).setVisibility(
					View.INVISIBLE);
			getActivity().findViewById(R.id.loader_bar).setVisibility(View.GONE);
		}

		private void connectToService() {
			try {
				String getURL;
				// The service path ends with the timezone offset and the ddMMyyyy date.
				if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
					getURL = "http://schedule1.example/Service.svc/Schedule/"
							+ Utility.TIMEZONE_DIFFERENCE + "/" + dateTarget;
				} else if (Utility.CURRENT_WEBSITE.equals("fox")) {
					getURL = "http://schedule2.example/Service.svc/Schedule/"
							+ Utility.TIMEZONE_DIFFERENCE + "/" + dateTarget;
				} else {
					getURL = "http://schedule3.example/Service.svc/Schedule/"
							+ Utility.TIMEZONE_DIFFERENCE + "/" + dateTarget;
				}
				FoxAPIHandler apiHandler = new FoxAPIHandler();
				String response = apiHandler.executeCommand(getURL);
				JSONArray fetched = new JSONArray(response);
				List<JSONObject> jsonValues = new ArrayList<JSONObject>();
				for (int i = 0; i < fetched.length(); i++) {
					jsonValues.add(fetched.getJSONObject(i));
				}
				// Sorting by full start time puts shows in time order, which the on-air search in
				// loadData and the leading-part filter in scrollListLoader depend on.
				Collections.sort(jsonValues, new Comparator<JSONObject>() {
					// The formatter belongs to the comparator instance and is reused for every
					// comparison in this sort.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"dd/MM/yyyy hh:mm a", Locale.US);

					public int compare(JSONObject a, JSONObject b) {
						Date dateA = null, dateB = null;
						try {
							dateA = sdf.parse(a
									.getString(ProgramDetailTagFoxVO.getDate()));
							dateB = sdf.parse(b
									.getString(ProgramDetailTagFoxVO.getDate()));
						} catch (Exception e) {
							Log.e(TAG, "Unreadable date while sorting the schedule", e);
						}
						// Returns 1, -1 or 0 for a later, earlier or equal start.
						return dateA.after(dateB) ? 1 : (dateA.before(dateB) ? -1 : 0);
					}
				});

				fetched = new JSONArray(jsonValues);
				// Cached under site key, "_" and date, the same key init and onSelectedDayChange
				// read.
				DataManager.setStringPreference(
						getActivity().getApplicationContext(),
						Utility.CURRENT_WEBSITE + "_" + dateTarget,
						fetched.toString());
				// dateTarget was fixed in onPreExecute, so the response is always cached under the
				// date that was requested. It becomes jsonArray and is shown only if that date is
				// still the one being viewed, or, during a refresh, still the one displayed;
				// otherwise it only fills the cache.
				if (currentDateViewing.equals(dateTarget) && !isRefreshing) {
					jsonArray = fetched;
					// Full loads go through DataLoader to pick the highlighted and on-air shows; a
					// calendar-only load goes straight to message 1.
					if (updateData) {
						dataLoaderTask = new DataLoader();
						dataLoaderTask.execute();
					} else {
						Message msg = Message.obtain();
						msg.what = 1;
						customHandler.sendMessage(msg);
					}
				} else if (isRefreshing
						&& currentDateScheduleDisplaying.equals(dateTarget)) {
					jsonArray = fetched;
					if (updateData) {
						dataLoaderTask = new DataLoader();
						dataLoaderTask.execute();
					} else {
						Message msg = Message.obtain();
						msg.what = 1;
						customHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
		}
	}

	/**
	 * Turns a horizontal swipe on either list into a page flip: more than 50 px sideways and less
	 * than 40 px vertically. A finger moving left checks the switch and moving right unchecks it;
	 * returning true consumes that ACTION_UP. Down at x 300 and up at x 200 with 10 px drift gives
	 * deltaX 100, so the switch is checked.
	 */
	private View.OnTouchListener listSwapListner = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			boolean check = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downX = event.getX();
				downY = event.getY();
				break;
			}
			case MotionEvent.ACTION_UP: {
				upX = event.getX();
				upY = event.getY();
				float deltaX = downX - upX;
				float deltaY = downY - upY;
				if (Math.abs(deltaX) > 50 && Math.abs(deltaY) < 40) {
					if (deltaX > 0) {
						if (!switchView.isChecked()) {
							switchView.setChecked(true);
						}
						check = true;
						break;
					}
					if (deltaX < 0) {
						if (switchView.isChecked()) {
							switchView.setChecked(false);
						}
						check = true;
					}
					break;
				}
				break;
			}
			}
			return check;
		}
	};

	/**
	 * Turns a sideways swipe of more than 30 px on the calendar grid into a month step, under the
	 * same enabled-arrow rule as the arrow buttons. A rightward swipe (deltaX < 0) goes back when
	 * the left arrow is enabled; a leftward one goes forward when the right arrow is enabled. A
	 * long enough swipe is consumed even when no step is allowed.
	 */
	public View.OnTouchListener calendarSwapListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			boolean check = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downX = event.getX();
				break;
			}
			case MotionEvent.ACTION_UP: {
				upX = event.getX();
				float deltaX = downX - upX;
				if (Math.abs(deltaX) > 30) {
					if (deltaX < 0) {
						if (leftArrow.getTag() == "1.0f") {
							// Subtract 1 from Month
							month--;
							if (month < 1) {
								month = 12;
								year--;
							}
							Date date = new Date();
							GridCellAdapter adapter = new GridCellAdapter(
									getActivity(),
									R.id.calendar_day_gridcell,
									date.getDate(), month, year, selectedDate,
									selectedMonth);
							cal_grid.setAdapter(adapter);
							leftArrow.setAlpha(160);
							rightArrow.setAlpha(255);
							leftArrow.setTag("0.6f");
							rightArrow.setTag("1.0f");
							TextView monthView = (TextView) cal_view
									.findViewById(R.id.tv_month_calendar_mainPage);
							monthView
									.setText(getStringResourceByName(months[month - 1]
											.toLowerCase(Locale.ENGLISH) + "_" + Utility.LANGUAGE)
											+ " " + year);
						}
						check = true;
						break;
					}
					if (rightArrow.getTag() == "1.0f") {
						month++;
						if (month > 12) {
							month = 1;
							year++;
						}
						Date date = new Date();
						GridCellAdapter adapter = new GridCellAdapter(
								getActivity(), R.id.calendar_day_gridcell,
								date.getDate(), month, year, selectedDate,
								selectedMonth);
						cal_grid.setAdapter(adapter);
						leftArrow.setAlpha(255);
						rightArrow.setAlpha(160);
						leftArrow.setTag("1.0f");
						rightArrow.setTag("0.6f");
						TextView monthView = (TextView) cal_view
								.findViewById(R.id.tv_month_calendar_mainPage);
						monthView.setText(getStringResourceByName(months[month - 1]
								.toLowerCase(Locale.ENGLISH) + "_" + Utility.LANGUAGE)
								+ " " + year);
					}
					check = true;
					break;
				}
				break;
			}
			}
			return check;
		}
	};

	/**
	 * Carries work from background threads to the fragment on the thread that created the handler:
	 * 1 rebuilds lists and table, 2 fills the on-air panel, 3 fills the detail panel, and other
	 * codes are ignored. The fragment is held weakly so queued messages do not keep it reachable.
	 */
	private static class CustomHandler extends Handler {
		WeakReference<FoxMainPageFragment> mFragment;

		CustomHandler(FoxMainPageFragment fragment) {
			mFragment = new WeakReference<FoxMainPageFragment>(fragment);
		}

		public void handleMessage(Message message) {
			FoxMainPageFragment fragment = mFragment.get();
			if (message.what == 1) {
				fragment.scrollListLoader();
			} else if (message.what == 2) {
				fragment.nowShowingHandler(message);
			} else if (message.what == 3) {
				fragment.updateTonightSpecialHandler();
			}
		}
	}

	/**
	 * Opens the calendar: shows the calendar pane and slides the panel over 200 ms from its
	 * collapsed y, where only the handle and gesture strip show, down to 0. Posting to the view
	 * lets the pane lay out before the animation starts.
	 */
	private void onUpToDownSwipe() {
		if (calHeight == 0)
			calHeight = cal_view.findViewById(R.id.panel_mainpage)
					.getMeasuredHeight();
		final View view = cal_view.findViewById(R.id.panel_mainpage);
		final View handle = getActivity().findViewById(
				R.id.mainPageDatePaneCalenderButton);
		final View gesture = getActivity().findViewById(R.id.my_gesture_detector);
		view.post(new Runnable() {
			public void run() {
				cal_view.findViewById(R.id.mainPageCalenderPane).setVisibility(
						View.VISIBLE);
				ObjectAnimator anim = ObjectAnimator.ofFloat(
						view,
						"y",
						(-calHeight + handle.getMeasuredHeight()
								+ (gesture.getMeasuredHeight())),0);
				anim.setDuration(200);
				anim.setInterpolator(new LinearInterpolator());
				anim.start();
			}
		});
	}

	/**
	 * Closes the calendar: slides the panel up over 200 ms to the collapsed y computed from its
	 * current height, after which animListener hides the pane and resets y.
	 */
	private void onDownToUpSwipe() {
		if (calHeight == 0)
			calHeight = cal_view.findViewById(R.id.panel_mainpage)
					.getMeasuredHeight();
		final View view = cal_view.findViewById(R.id.panel_mainpage);
		final View handle = getActivity().findViewById(
				R.id.mainPageDatePaneCalenderButton);
		final View gesture = getActivity().findViewById(R.id.my_gesture_detector);
		ObjectAnimator anim = ObjectAnimator.ofFloat(
				view,
				"y",
				(-view.getMeasuredHeight() + handle.getMeasuredHeight() + (gesture
						.getMeasuredHeight())));
		anim.setDuration(200);
		anim.setInterpolator(new LinearInterpolator());
		anim.addListener(animListener);
		anim.start();
	}
	/**
	 * Closes the calendar immediately with the same zero-duration collapse, and removes the pane
	 * from layout without waiting for animListener.
	 */
	private void hideCalender(){
		final View view = cal_view.findViewById(R.id.panel_mainpage);
		final View handle = getActivity().findViewById(
				R.id.mainPageDatePaneCalenderButton);
		final View gesture = getActivity().findViewById(R.id.my_gesture_detector);
		ObjectAnimator anim = ObjectAnimator.ofFloat(
				view,
				"y",
				(-view.getMeasuredHeight() + handle.getMeasuredHeight() + (gesture
						.getMeasuredHeight())));
		anim.setDuration(0);
		anim.setInterpolator(new LinearInterpolator());
		anim.addListener(animListener);
		anim.start();
		cal_view.findViewById(R.id.mainPageCalenderPane).setVisibility(
				View.GONE);
	}

	/**
	 * Shared touch handler for the root layout, date pane, handle, gesture strip and special
	 * images. ACTION_DOWN decides whether the gesture belongs to the calendar. On ACTION_UP, a
	 * vertical move over 30 px opens or closes the calendar; outside the calendar, a downward drag
	 * over 50 px with under 40 px sideways starts a refresh.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			View datePane = cal_view.findViewById(R.id.mainPageDatePane);
			View calendarPane = cal_view.findViewById(R.id.mainPageCalenderPane);
			float padding = getActivity().getResources().getDimension(
					R.dimen.padding_medium);
			float paddingLarge = getActivity().getResources().getDimension(
					R.dimen.padding_large);
			// A press counts for the calendar inside the date pane plus padding, in a band from 50
			// px above to one padding below the calendar pane's bottom edge, or anywhere on the
			// gesture strip.
			if (event.getX() < datePane.getMeasuredWidth() + paddingLarge
					&& event.getY() < datePane.getMeasuredHeight() + padding) {
				calendarCheck = true;
			} else if (event.getX() < datePane.getMeasuredWidth() + paddingLarge
					&& event.getY() < datePane.getMeasuredHeight()
							+ calendarPane.getMeasuredHeight() + padding
					&& event.getY() > datePane.getMeasuredHeight()
							+ calendarPane.getMeasuredHeight() - 50) {
				calendarCheck = true;
			} else if(v.getId() == R.id.my_gesture_detector){
				calendarCheck = true;
			} else {
				calendarCheck = false;
			}
			downX = event.getX();
			downY = event.getY();
			// The root layout always claims ACTION_DOWN so it also gets the matching ACTION_UP
			// that the refresh drag needs; other views claim it only for calendar gestures.
			return (v.getId() == R.id.layout_fox_movies) ? true : calendarCheck;
		}
		case MotionEvent.ACTION_UP: {
			upX = event.getX();
			upY = event.getY();
			float deltaX = downX - upX;
			// A positive deltaY means the finger moved down.
			float deltaY = upY - downY;
			if (Math.abs(deltaY) > 30 && calendarCheck) {
				if (deltaY > 0) {
					onUpToDownSwipe();
					return true;
				}
				if (deltaY < 0) {
					onDownToUpSwipe();
					return true;
				}
				break;
			} else if (deltaY > 50 && Math.abs(deltaX) < 40) {
				// A refresh clears the selections and reloads the displayed day; isRefreshing
				// makes Connection target currentDateScheduleDisplaying.
				updateData = true;
				selectedIndexFromCalender = -1;
				tonightSpecial = null;
				nowShowing = null;
				isRefreshing = true;
				if (!Utility.isConnected) {
					((TextView) new AlertDialog.Builder(getActivity())
							.setMessage(
									getStringResourceByName("nonet_"
											+ Utility.LANGUAGE))
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									}).show()
							.findViewById(android.R.id.message))
							.setGravity(Gravity.CENTER);
				} else {
					getActivity().findViewById(R.id.loader_bar).setVisibility(
							View.VISIBLE);
					loaderTask = new Connection();
					loaderTask.execute();
				}
				return true;
			}
			break;
		}
		}
		return false;
	}
	public void onArticleSelected(int position, JSONObject json, String sender) {}
	/**
	 * Closes the calendar, then either rebuilds everything through init when Utility.DO_CLEAN_WEB
	 * is set, or relabels in place only if the language really changed: fixed labels, on-air and
	 * detail texts, list rows and the calendar table. A failure while filling texts, such as a
	 * null nowShowing, skips the remaining texts, but the lists and table are still redrawn.
	 */
	@Override
	public void onLanguageChanged() {
		hideCalender();
		if (Utility.DO_CLEAN_WEB == true) {
			lang = Utility.LANGUAGE;
			init();
		} else {
			if (!lang.equals(Utility.LANGUAGE)) {
				lang = Utility.LANGUAGE;
				setLabelLanguage();
				try {
					TextView nowShowingTime = (TextView) getActivity()
							.findViewById(R.id.nowShowingTime);
					String time = nowShowing
							.getString(ProgramDetailTagFoxVO.getDate())
							.split(" ")[1]
							+ " "
							+ nowShowing
									.getString(ProgramDetailTagFoxVO.getDate())
									.split(" ")[2];
					time = time.split(" ")[0]
							+ " "
							+ Utility.getTime(
									time.split(" ")[0],
									time.split(" ")[1]
											.toLowerCase(Locale.ENGLISH));
					nowShowingTime.setText(time);
					TextView mainTime = (TextView) getActivity().findViewById(
							R.id.mainPageTime);
					time = tonightSpecial
							.getString(ProgramDetailTagFoxVO.getDate()).split(
									" ")[1]
							+ " "
							+ tonightSpecial
									.getString(ProgramDetailTagFoxVO.getDate())
									.split(" ")[2];
					time = time.split(" ")[0]
							+ " "
							+ Utility.getTime(
									time.split(" ")[0],
									time.split(" ")[1]
											.toLowerCase(Locale.ENGLISH));
					mainTime.setText(time);
					TextView titleView = (TextView) getActivity().findViewById(
							R.id.mainPageTitle);
					TextView season = (TextView) getActivity().findViewById(
							R.id.mainPageSeason);
					TextView episode = (TextView) getActivity().findViewById(
							R.id.mainPageEpisode);
					// The _ar title applies to Arabic on sites other than the first key, as in
					// updateTonightSpecialHandler.
					if (Utility.LANGUAGE.equals("ar")
							&& !Utility.CURRENT_WEBSITE.equals("fox_movies")) {
						titleView.setText(tonightSpecial.getString(
								ProgramDetailTagFoxVO.getTitle() + "_ar")
								.toUpperCase(new Locale("ar_IL")));
						episode.setText(tonightSpecial
								.getString(ProgramDetailTagFoxVO
										.getEpisodeTitle() + "_ar"));
						titleView.setGravity(Gravity.RIGHT);
						if (Utility.CURRENT_WEBSITE.equals("fox")) {
							season.setText(getStringResourceByName("season"
									+ "_" + Utility.LANGUAGE)
									+ " "
									+ tonightSpecial.getString(ProgramDetailTagFoxVO.seasonNo));
							season.setGravity(Gravity.RIGHT);
						}
						episode.setGravity(Gravity.RIGHT);
					} else {
						titleView.setText(tonightSpecial.getString(
								ProgramDetailTagFoxVO.getTitle()).toUpperCase(
								Locale.US));
						titleView.setGravity(Gravity.LEFT);
						if (!Utility.CURRENT_WEBSITE.equals("fox_movies")) {
							episode.setText(tonightSpecial
									.getString(ProgramDetailTagFoxVO
											.getEpisodeTitle()));
							episode.setGravity(Gravity.LEFT);
							if (Utility.CURRENT_WEBSITE.equals("fox")) {
								season.setText(getStringResourceByName("season"
										+ "_" + Utility.LANGUAGE)
										+ " "
										+ tonightSpecial
												.getString(ProgramDetailTagFoxVO.seasonNo));
								season.setGravity(Gravity.LEFT);
							}
						}
					}
					TextView nowShowingTitle = (TextView) getActivity()
							.findViewById(R.id.nowShowingtitle);
					if (Utility.LANGUAGE.equals("ar")) {
						nowShowingTitle.setText(nowShowing.getString(
								ProgramDetailTagFoxVO.getTitle() + "_ar")
								.toUpperCase(Locale.US));
					} else {
						nowShowingTitle.setText(nowShowing.getString(
								ProgramDetailTagFoxVO.getTitle()).toUpperCase(
								Locale.US));
					}
				} catch (Exception e) {
					Log.i(TAG, e.toString());
				}
				lView.invalidateViews();
				specialView.invalidateViews();
				createSchedule();
			}
		}
	}

	/**
	 * Starts over when the tab changes: drops the day's data and selections, empties both lists in
	 * place, cancels any running fetch or parse, clears AQuery's in-memory bitmap cache and calls
	 * init for the newly selected site key.
	 */
	public void onTabChanged() {
		jsonArray = null;
		specialArray = null;
		tonightSpecial = null;
		nowShowing = null;
		if (list != null) {
			list.clear();
		}
		if (specialList != null) {
			specialList.clear();
		}
		if (listAdapter != null) {
			listAdapter.setSelectedIndex(-1);
			specialAdapter.setSelectedIndex(-1);
		}
		if (this.lView != null && this.lView.getAdapter() != null) {
			this.listAdapter.notifyDataSetChanged();
		}
		if (this.specialView != null && this.lView.getAdapter() != null) {
			this.specialAdapter.notifyDataSetChanged();
		}
		// A cancelled AsyncTask does not run onPostExecute, so an old fetch does not hide the
		// progress views of the new one.
		if (loaderTask != null)
			loaderTask.cancel(true);
		if (dataLoaderTask != null)
			dataLoaderTask.cancel(true);
		BitmapAjaxCallback.clearCache();
		init();
	}

	/**
	 * Drops the day's data, empties both lists and cancels running tasks when the fragment is
	 * destroyed.
	 */
	public void onDestroy() {
		super.onDestroy();
		jsonArray = null;
		specialArray = null;
		tonightSpecial = null;
		nowShowing = null;
		if (list != null) {
			list.clear();
			specialList.clear();
		}
		if (this.lView != null && this.lView.getAdapter() != null) {
			this.listAdapter.notifyDataSetChanged();
		}
		if (this.specialView != null && this.lView.getAdapter() != null) {
			this.specialAdapter.notifyDataSetChanged();
		}
		if (loaderTask != null)
			loaderTask.cancel(true);
		if (dataLoaderTask != null)
			dataLoaderTask.cancel(true);
	}
}
