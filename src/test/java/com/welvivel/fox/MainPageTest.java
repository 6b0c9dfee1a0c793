/*
 * Tests a site's main page after the site is picked on the splash. It covers the day's schedule
 * cached in preferences under site_ddMMyyyy, the tab pane that switches site, the calendar pane
 * that loads other days, the switch and swipe that flip between tonight's specials and the full
 * list, and pull-to-refresh online and offline. Each test reads the cached day JSON through
 * DataManager and compares it with what the views show. Titles are upper-cased in Locale.US, as
 * the title view shows them. Gestures are sent as raw down/up MotionEvent pairs built by event().
 */
package com.welvivel.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import android.app.AlertDialog;

import org.robolectric.shadows.ShadowAlertDialog;
import org.json.JSONObject;
import com.welvivel.fox.custom.MySwitch;

import com.welvivel.fox.common.LanguageManager;
import com.welvivel.fox.custom.CustomEllipsizedTextView;

import com.welvivel.fox.common.DataManager;
import com.welvivel.fox.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main page of a site. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest extends AppTest {

	/**
	 * Day, month and four-digit year with no separators, in the default time zone; this is the
	 * suffix of the day cache keys.
	 */
	private static String today() {
		return new SimpleDateFormat("ddMMyyyy", Locale.US).format(new Date());
	}

	/**
	 * Locale.US keeps upper-casing independent of the device locale, where for example Turkish
	 * would change how i is upper-cased.
	 */
	private static List<String> titles(JSONArray day, String key) throws Exception {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < day.length(); i++)
			titles.add(day.getJSONObject(i).getString(key).toUpperCase(Locale.US));
		return titles;
	}

	@Test
	public void pickingASiteShowsItsDayAndCachesIt() throws Exception {
		MainFragmentActivity activity = startOn(R.id.iv_startup_foxmovies);

		assertEquals("fox_movies", Utility.CURRENT_WEBSITE);
		// The cache key is the site name, an underscore and today's date.
		String cached = DataManager.getPreference(activity, "fox_movies_" + today());
		assertFalse(cached.isEmpty());
		JSONArray day = new JSONArray(cached);
		assertTrue(titles(day, "progTitle").contains(text(activity, R.id.mainPageTitle)));
		SimpleDateFormat time = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US);
		// Entries must be in non-decreasing telecast order: each one is compared with the one
		// before it, so equal times pass.
		for (int i = 1; i < day.length(); i++)
			assertFalse(time.parse(day.getJSONObject(i - 1).getString("telecastDate"))
					.after(time.parse(day.getJSONObject(i).getString("telecastDate"))));
		assertTrue(((ListView) activity.findViewById(R.id.specialListView)).getAdapter().getCount() > 0);
		assertTrue(((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount() > 0);
	}

	@Test
	public void switchingSiteFromTheTabPaneReloadsTheMainPage() throws Exception {
		MainFragmentActivity activity = startOn(R.id.iv_startup_foxmovies);
		// The arrow opens the tab pane. After 500 ms of animation, the pane must have height and
		// lie fully within its parent's height.
		shown(activity, R.id.footerArrow).performClick();
		idleFor(500);
		View pane = shown(activity, R.id.mainPageTabPane);
		assertTrue(pane.getHeight() > 0 && pane.getY() + pane.getHeight() <= ((View) pane.getParent()).getHeight());
		// The tab's tag names the site it switches to; after the switch the same tab names the
		// other site.
		assertEquals("fox", activity.findViewById(R.id.mainPageTab1).getTag());

		shown(activity, R.id.mainPageTab1).performClick();
		JSONArray[] day = new JSONArray[1];
		// The fox day is fetched in the background. After it is cached, the title is polled until
		// it matches one of that day's title_ar values.
		waitUntil(() -> !DataManager.getPreference(activity, "fox_" + today()).isEmpty());
		day[0] = new JSONArray(DataManager.getPreference(activity, "fox_" + today()));
		List<String> foxTitles = titles(day[0], "title_ar");
		waitUntil(() -> foxTitles.contains(text(activity, R.id.mainPageTitle)));
		shown(activity, R.id.mainPageTitle);
		shown(activity, R.id.footerFox);

		assertEquals("fox", Utility.CURRENT_WEBSITE);
		// Footer color, highlight label and visible footer section all follow the current site.
		assertEquals(activity.getResources().getColor(R.color.orange_bg),
				((ColorDrawable) activity.findViewById(R.id.footer).getBackground()).getColor());
		assertEquals(LanguageManager.shows_ar, text(activity, R.id.footer_highlight_lbl));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.footerFox).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.footerFoxMovies).getVisibility());
		assertEquals("foxm", activity.findViewById(R.id.mainPageTab1).getTag());
	}

	@Test
	public void calendarDayShowsItsScheduleAndARowLoadsThatDay() throws Exception {
		MainFragmentActivity activity = startOn(R.id.iv_startup_foxmovies);
		JSONArray today = new JSONArray(DataManager.getPreference(activity, "fox_movies_" + today()));
		// Walks back from the last entry to the last one whose isTonightSpecials is not "True".
		// The loop requires at least one such entry in the day.
		int row = today.length() - 1;
		while (today.getJSONObject(row).getString("isTonightSpecials").equals("True"))
			row--;
		// The full list scrolled so that a row which is no special lies just below the rows on
		// screen, then the specials shown again.
		MySwitch lists = (MySwitch) activity.findViewById(R.id.switchView);
		ListView all = (ListView) activity.findViewById(R.id.listView);
		// Switches to the full list. Selecting row - 1 scrolls so that row is the first one just
		// below the visible rows; for example, with row 20 the last visible position must be 19.
		lists.performClick();
		idleFor(500);
		all.setSelection(row - 1);
		idleFor(500);
		assertTrue(all.getFirstVisiblePosition() > 0 && all.getLastVisiblePosition() + 1 == row);
		// Back to the specials. The full list is now hidden but keeps its scroll position.
		lists.performClick();
		idleFor(500);
		View pane = activity.findViewById(R.id.container_mainpage_datepane);
		View datePane = activity.findViewById(R.id.mainPageDatePane);
		// A 200 px downward drag from the middle of the date pane's height, sent to its container,
		// opens the calendar pane.
		pane.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 5, datePane.getHeight() / 2f));
		pane.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 5, datePane.getHeight() / 2f + 200));
		idleFor(500);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mainPageCalenderPane).getVisibility());

		Calendar cal = Calendar.getInstance();
		// Picks the 1st of the month, or the 2nd when today is the 1st, so the picked day always
		// differs from today.
		int pick = cal.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
		cal.set(Calendar.DAY_OF_MONTH, pick);
		String picked = new SimpleDateFormat("ddMMyyyy", Locale.US).format(cal.getTime());
		GridView grid = (GridView) activity.findViewById(R.id.gv_mainpage_calendar);
		TableLayout table = (TableLayout) activity.findViewById(R.id.table_calender_schedule);
		// An uncached day, then today before that day's answer comes: today's rows are the ones
		// a tap opens, and a row below the full list's shown rows shows the full list.
		int position = dayCell(grid, pick);
		grid.performItemClick(grid.getChildAt(position), position, position);
		position = dayCell(grid, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		grid.performItemClick(grid.getChildAt(position), position, position);
		// Once the picked day's late answer is cached, the table must still hold today's rows, one
		// per entry, and not the picked day's.
		waitUntil(() -> !DataManager.getPreference(activity, "fox_movies_" + picked).isEmpty());
		idleFor(100);
		assertEquals(today.length(), table.getChildCount());
		// Tapping the non-special row sets the title and, since the row lies below the full list's
		// shown rows, checks the switch and shows the full list.
		table.getChildAt(row).performClick();
		idleFor(100);
		assertEquals(today.getJSONObject(row).getString("progTitle").toUpperCase(Locale.US), text(activity, R.id.mainPageTitle));
		assertTrue(lists.isChecked());
		assertEquals(all, ((ViewSwitcher) activity.findViewById(R.id.mainPageSwitcher)).getCurrentView());
		shown(activity, R.id.imageView1).performClick();
		// The main image then opens the description of that row, compared as its whole JSON
		// string.
		assertEquals(today.getJSONObject(row).toString(),
				started(activity, FoxMoviesDescriptionActivity.class).getStringExtra("json"));

		// Picking the day again now finds its data cached.
		position = dayCell(grid, pick);
		grid.performItemClick(grid.getChildAt(position), position, position);
		waitUntil(() -> table.getChildCount() > 0);

		JSONArray day = new JSONArray(DataManager.getPreference(activity, "fox_movies_" + picked));
		assertEquals(day.length(), table.getChildCount());
		String first = day.getJSONObject(0).getString("progTitle");
		// The second child of each table row keeps the full title in fullText, even when its
		// display is ellipsized.
		assertEquals(first, ((CustomEllipsizedTextView) ((TableRow) table.getChildAt(0)).getChildAt(1)).fullText);

		table.getChildAt(0).performClick();
		waitUntil(() -> text(activity, R.id.mainPageTitle).equals(first.toUpperCase(Locale.US)));
		// The year label follows the picked day's year.
		assertEquals(String.valueOf(cal.get(Calendar.YEAR)), text(activity, R.id.mainPageYear));
	}

	/** The calendar cell of that day of the shown month. */
	private static int dayCell(GridView grid, int day) {
		// Cells tagged "false" are skipped. The first child of every other cell must be a TextView
		// holding the day number. Returns -1 when no cell matches.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			if (!"false".equals(cell.getTag()) && text(cell).equals(String.valueOf(day)))
				return i;
		}
		return -1;
	}

	/** The switch has a thumb and a track to draw and shows the label whole beside them, no word cut. */
	private static void showsLabel(MySwitch lists, String label) {
		assertTrue(lists.getThumbDrawable() != null && lists.getTrackDrawable() != null);
		assertEquals(label, lists.getText().toString());
		// The width left for text is the view's width minus the compound paddings. Each word must
		// fit on a line by itself, and the laid-out text's height must fit between the top and
		// bottom paddings.
		int width = lists.getWidth() - lists.getCompoundPaddingLeft() - lists.getCompoundPaddingRight();
		for (String word : label.split(" "))
			assertTrue(word, Layout.getDesiredWidth(word, lists.getPaint()) <= width);
		assertTrue(lists.getLayout().getHeight() <= lists.getHeight() - lists.getCompoundPaddingTop() - lists.getCompoundPaddingBottom());
		whole(lists);
	}

	@Test
	public void tappingEntriesHighlightsThemAndASwipeFlipsTheLists() throws Exception {
		MainFragmentActivity activity = startOn(R.id.iv_startup_foxmovies);
		JSONArray day = new JSONArray(DataManager.getPreference(activity, "fox_movies_" + today()));
		ListView specials = (ListView) activity.findViewById(R.id.specialListView);
		ListView all = (ListView) activity.findViewById(R.id.listView);
		ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.mainPageSwitcher);
		MySwitch lists = (MySwitch) activity.findViewById(R.id.switchView);
		assertEquals(specials, switcher.getCurrentView());
		showsLabel(lists, LanguageManager.tonigthSpecial_ar);

		// A 100 px leftward drag on the specials list flips to the full list and checks the
		// switch.
		specials.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 50));
		specials.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100, 50));
		idleFor(500);
		assertTrue(lists.isChecked());
		assertEquals(all, switcher.getCurrentView());
		showsLabel(lists, LanguageManager.schedule_ar);

		int pick = 0;
		// Skips leading entries whose title is already the main title, so the tap must change it.
		// Child index equals adapter position only while the list is scrolled to its top.
		while (day.getJSONObject(pick).getString("progTitle").toUpperCase(Locale.US)
				.equals(text(activity, R.id.mainPageTitle)))
			pick++;
		all.performItemClick(all.getChildAt(pick), pick, pick);
		idleFor(100);
		assertEquals(day.getJSONObject(pick).getString("progTitle").toUpperCase(Locale.US),
				text(activity, R.id.mainPageTitle));

		// Tapping the switch flips back to the specials and restores their label.
		lists.performClick();
		idleFor(500);
		assertEquals(specials, switcher.getCurrentView());
		showsLabel(lists, LanguageManager.tonigthSpecial_ar);
		specials.performItemClick(specials.getChildAt(0), 0, 0);
		idleFor(100);
		// Items of the specials adapter are JSONObject instances.
		assertEquals(((JSONObject) specials.getItemAtPosition(0)).getString("progTitle").toUpperCase(Locale.US),
				text(activity, R.id.mainPageTitle));
	}

	@Test
	public void pullingDownRefetchesTheDayAndOfflineShowsTheNotice() throws Exception {
		MainFragmentActivity activity = startOn(R.id.iv_startup_foxmovies);
		String key = "fox_movies_" + today();
		// Emptying the cached day lets the test tell when the refetch writes it again.
		DataManager.setStringPreference(activity, key, "");
		View page = activity.findViewById(R.id.layout_fox_movies);
		// A 200 px downward drag starting 2 px inside the page's right edge, near its top, starts
		// the refresh and shows the loader.
		float x = page.getWidth() - 2;
		page.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, 5));
		page.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, 205));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loader_bar).getVisibility());
		// Nothing is on air while the day reloads: a tap on the now-showing image does nothing.
		shown(activity, R.id.nowShowingImage).performClick();
		// Both the day written back and the loader hidden are required, so the refresh has fully
		// finished before going offline.
		waitUntil(() -> !DataManager.getPreference(activity, key).isEmpty()
				&& activity.findViewById(R.id.loader_bar).getVisibility() == View.GONE);

		// With the connection flag off, the same pull shows an alert with the no-network text
		// instead of reloading.
		Utility.isConnected = false;
		page.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, 5));
		page.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, 205));
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals(LanguageManager.nonet_ar,
				((TextView) notice.findViewById(android.R.id.message)).getText().toString());
	}

	/**
	 * Down time and event time are both now; x and y are in the coordinates of the view the event
	 * is dispatched to.
	 */
	private static MotionEvent event(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/**
	 * A calendar cell is a ViewGroup whose first child is the TextView that holds the day number.
	 */
	private static String text(View view) {
		return ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString();
	}
}
