/*
 * Robolectric tests that seed the cached schedule in preferences under dated keys and then start
 * the main activity, checking what the main page and the highlights tabs show. A third test checks
 * which time-marker text Utility.getTime picks for each language and hour. Each test writes its
 * data before the activity starts, so the screen finds that data when it loads.
 */
package com.welvivel.fox;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.welvivel.fox.common.DataManager;
import com.welvivel.fox.common.LanguageManager;
import com.welvivel.fox.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the schedule and the highlights rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTest {

	/**
	 * Builds one schedule entry as a JSON object with the fields the screens read. The telecast
	 * date is today at hour 20, formatted with the US 12-hour pattern, so the time part reads
	 * 08:00 PM and the entry always falls on the current day.
	 */
	private static JSONObject movie(String title, String genre) throws Exception {
		Date evening = new Date();
		evening.setHours(20);
		evening.setMinutes(0);
		return new JSONObject().put("progTitle", title).put("generName", genre)
				.put("telecastDate", new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US).format(evening))
				.put("telecastTime", "20").put("isTonightSpecials", "True")
				.put("thumbSUrls", "http://images.example/s.png").put("thumbLUrls", "http://images.example/l.png")
				.put("customDate", "Tonight").put("customDate_ar", "الليلة");
	}

	@Test
	public void aDayCachedUnderItsSiteAndDateIsShownWithoutFetching() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Cache keys carry today's day, month and four-digit year with no separators, formatted in
		// the US locale.
		String today = new SimpleDateFormat("ddMMyyyy", Locale.US).format(new Date());
		DataManager.setStringPreference(context, "fox_movies_" + today,
				new JSONArray().put(movie("Cached Feature", "Drama")).toString());
		// This second entry sits under the fox_ prefix. Since the title shown is the one from
		// fox_movies_, the iv_startup_foxmovies start reads that key and not this one.
		DataManager.setStringPreference(context, "fox_" + today,
				new JSONArray().put(movie("Other Site", "Drama")).toString());

		MainFragmentActivity main = startOn(R.id.iv_startup_foxmovies);
		// The title appears upper-cased, so Cached Feature reads CACHED FEATURE.
		assertEquals("CACHED FEATURE", text(main, R.id.mainPageTitle));
	}

	@Test
	public void aGenreWithASecondLineSplitsIntoBothTabHeadings() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String today = new SimpleDateFormat("ddMMyyyy", Locale.US).format(new Date());
		// Highlights use a key with the date first and the FM_shows suffix. The first genre
		// carries a head2 span that holds a second line.
		DataManager.setStringPreference(context, today + "FM_shows", new JSONArray()
				.put(movie("One", "Action <span class=\"head2\">Late Night</span>"))
				.put(movie("Two", "Family")).toString());

		MainFragmentActivity main = startOn(R.id.iv_startup_foxmovies);
		main.findViewById(R.id.footerHighlights).performClick();
		// The footer click loads the highlights asynchronously. The grid is only usable once it
		// exists and has an adapter, so the test waits for both.
		waitUntil(() -> main.findViewById(R.id.highlights_grid) != null
				&& ((GridView) main.findViewById(R.id.highlights_grid)).getAdapter() != null);
		LinearLayout tabs = (LinearLayout) main.findViewById(R.id.highlights_scrollLayout);
		// Two distinct genres give two tabs. The text before the span becomes the first heading
		// and the span's text the second, both upper-cased. The plain second genre shows its
		// customDate_ar value in its time field.
		assertEquals(2, tabs.getChildCount());
		assertEquals("ACTION", text(tabs.getChildAt(0), R.id.highlight_filter_heading));
		assertEquals("LATE NIGHT", text(tabs.getChildAt(0), R.id.highlight_filter_heading2));
		assertEquals("الليلة", text(tabs.getChildAt(1), R.id.highlight_filter_time));
	}

	@Test
	public void timeMarkersFollowTheLanguageAndTheHour() {
		// Utility.LANGUAGE is read statically, so this assignment also affects anything else run
		// afterwards in the same process.
		Utility.LANGUAGE = "en";
		assertEquals(LanguageManager.am_en, Utility.getTime("09:15", "am"));
		assertEquals(LanguageManager.pm_en, Utility.getTime("09:15", "pm"));
		Utility.LANGUAGE = "ar";
		assertEquals(LanguageManager.am_ar, Utility.getTime("09:15", "am"));
		// In Arabic the hour matters as well. An am time at 12 gets its own literal instead of
		// am_ar, and a pm time of 03:15 gets another literal instead of pm_ar. 07:30 with an
		// upper-case PM still maps to pm_ar, so the marker's case is ignored.
		assertEquals("بعد منتصف الليل", Utility.getTime("12:45", "am"));
		assertEquals("ظهراً", Utility.getTime("03:15", "pm"));
		assertEquals(LanguageManager.pm_ar, Utility.getTime("07:30", "PM"));
	}

	private static String text(android.view.View view, int id) {
		return ((android.widget.TextView) view.findViewById(id)).getText().toString();
	}
}
