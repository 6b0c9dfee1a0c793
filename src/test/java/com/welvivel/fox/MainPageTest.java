package com.welvivel.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.welvivel.fox.common.DataManager;
import com.welvivel.fox.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2-J6: the main page of a site. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest extends AppTest {

	private static String today() {
		return new SimpleDateFormat("ddMMyyyy", Locale.US).format(new Date());
	}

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
		String cached = DataManager.getPreference(activity, "fox_movies_" + today());
		assertFalse(cached.isEmpty());
		JSONArray day = new JSONArray(cached);
		assertTrue(titles(day, "progTitle").contains(text(activity, R.id.mainPageTitle)));
		assertTrue(((ListView) activity.findViewById(R.id.specialListView)).getAdapter().getCount() > 0);
		assertTrue(((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount() > 0);
	}
}
