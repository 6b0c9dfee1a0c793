/*
 * Robolectric tests of the highlights and about tabs. Each test first leaves the app during the
 * tab's load, then reloads the tab with a pull-down drag. The highlights test compares the tab
 * count, the headings and the grid counts with genres counted from the cached FM_shows array, then
 * opens a show's description. The about test compares the HTML in both pages with the FM_ABOUT1
 * and FM_ABOUT2 texts on DataManager, and checks that the page indicator follows the pager.
 */
package com.welvivel.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.viewpagerindicator.CirclePageIndicator;
import com.welvivel.fox.common.DataManager;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The highlights and about tabs. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends AppTest {

	@Test
	public void highlightsGroupByGenreIntoTabsAndOpenTheDescription() throws Exception {
		// The default locale becomes Arabic for this test and is restored in finally.
		Locale before = Locale.getDefault();
		try {
			// An Arabic device: the feed's English AM/PM markers are read all the same.
			Locale.setDefault(new Locale("ar"));
			MainFragmentActivity main = startOn(R.id.iv_startup_foxmovies);
			// The user leaves the app while the highlights load, and comes back: no dialog stays,
			// and pulling down loads them.
			leaveWhileLoading(main, R.id.footerHighlights);
			View pulled = main.findViewById(R.id.highlights_grid);
			// A downward drag from y 5 to y 150, sent to the grid's touch listener, is the pull
			// that reloads the highlights.
			drag(shadowOf(pulled).getOnTouchListener(), pulled, 50, 5, 50, 150);
			waitUntil(() -> main.findViewById(R.id.highlights_grid) != null
					&& ((GridView) main.findViewById(R.id.highlights_grid)).getAdapter() != null);
			LinearLayout tabs = (LinearLayout) shown(main, R.id.highlights_scrollLayout);
			GridView grid = (GridView) shown(main, R.id.highlights_grid);

			// The key is built from Utility.currentDate plus FM_shows, which is the same key the
			// app filled.
			JSONArray shows = new JSONArray(DataManager.getPreference(main, "" + com.welvivel.fox.utils.Utility.currentDate + "FM_shows"));
			// The LinkedHashMap keeps genres in first-seen order, which is the order the tabs
			// should follow. merge counts the shows per genre, so Drama, Action, Drama gives
			// Drama=2 and Action=1, and two tabs.
			Map<String, Integer> genres = new LinkedHashMap<String, Integer>();
			for (int i = 0; i < shows.length(); i++)
				genres.merge(shows.getJSONObject(i).getString("generName"), 1, Integer::sum);
			assertEquals(genres.size(), tabs.getChildCount());
			String[] names = genres.keySet().toArray(new String[0]);
			// The first tab's second heading is its genre upper-cased, and the grid holds that
			// genre's number of shows.
			assertEquals(names[0].toUpperCase(Locale.US), text(tabs.getChildAt(0), R.id.highlight_filter_heading2));
			assertEquals((int) genres.get(names[0]), grid.getAdapter().getCount());

			tabs.getChildAt(1).performClick();
			// Choosing the second tab refills the grid asynchronously, so the test waits for that
			// genre's count.
			waitUntil(() -> grid.getAdapter().getCount() == genres.get(names[1]));
			JSONObject item = (JSONObject) grid.getAdapter().getItem(0);
			assertEquals(names[1], item.getString("generName"));

			idleFor(500);
			// The time is the second space-separated token of telecastDate, so a value ending in
			// 08:00 PM gives 08:00.
			String time = item.getString("telecastDate").split(" ")[1];
			assertTrue(grid.getChildAt(0).findViewById(R.id.grid_date).isShown());
			assertTrue(text(grid.getChildAt(0), R.id.grid_date).contains(time));
			// Clicking the first cell starts the description activity with the whole show as its
			// json extra.
			grid.performItemClick(grid.getChildAt(0), 0, 0);
			Intent intent = started(main, FoxMoviesDescriptionActivity.class);
			assertEquals(item.toString(), intent.getStringExtra("json"));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void aboutTabFillsBothPagesFromTheServedTexts() throws Exception {
		MainFragmentActivity main = startOn(R.id.iv_startup_foxmovies);
		// The user leaves the app while the about page loads, and comes back: no dialog stays,
		// and pulling down loads it.
		leaveWhileLoading(main, R.id.footerAbout);
		View page = (View) main.findViewById(R.id.about_scroll).getParent();
		drag(shadowOf(page).getOnTouchListener(), page, 50, 5, 50, 150);
		// The served texts reach the static fields first; only after that do both scroll views
		// become visible.
		waitUntil(() -> DataManager.FM_ABOUT1 != null && DataManager.FM_ABOUT2 != null);
		waitUntil(() -> main.findViewById(R.id.about_scroll).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.about_scroll2).getVisibility() == View.VISIBLE);

		JSONArray about = new JSONArray(DataManager.FM_ABOUT1);
		JSONArray frequency = new JSONArray(DataManager.FM_ABOUT2);
		shown(main, R.id.about_text);
		clearOfDatePane(main, R.id.about_web_logo);
		shown(main, R.id.indicator);
		String first = loadedHtml(main, R.id.about_text);
		assertTrue(first.contains(about.getJSONObject(0).getString("data_ar")));
		// The first page joins the first about entry with the second frequency entry's
		// downLink_ar. The second page shows the second about entry's labels_ar.
		assertTrue(first.contains(frequency.getJSONObject(1).getString("downLink_ar")));
		String second = loadedHtml(main, R.id.about_text2);
		assertTrue(second.contains(about.getJSONObject(1).getString("labels_ar")));

		ViewPager pager = (ViewPager) main.findViewById(R.id.about_viewPager);
		CirclePageIndicator indicator = (CirclePageIndicator) main.findViewById(R.id.indicator);
		assertEquals(0, indicator.getCurrentPage());
		// Moving the pager updates the indicator at once, without any idling.
		pager.setCurrentItem(1);
		assertEquals(1, indicator.getCurrentPage());
	}

	/** Opens the tab, leaves the app while its data loads and comes back: no dialog stays. */
	private static void leaveWhileLoading(MainFragmentActivity main, int footer) throws Exception {
		// While background tasks are held, the footer click shows a loading dialog. Pausing and
		// resuming the activity must then dismiss it.
		withTasksHeld(() -> {
			shown(main, footer).performClick();
			idleFor(10);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			return launched.pause().resume();
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(View view, int id) {
		return ((android.widget.TextView) view.findViewById(id)).getText().toString();
	}
}
