package com.welvivel.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J7 and J8: the description screens and the episode schedule. */
@RunWith(RobolectricTestRunner.class)
public class DescriptionTest extends AppTest {

	/** The next activity started by from, of the given class, skipping others (the help overlay). */
	static Intent started(Activity from, Class<?> target) {
		Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName()))
				return intent;
		}
		throw new AssertionError(target.getSimpleName() + " not started");
	}

	/** The next activity started by from with the given action. */
	static Intent startedAction(Activity from, String action) {
		Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			if (action.equals(intent.getAction()))
				return intent;
		}
		throw new AssertionError(action + " not started");
	}

	static String loadedHtml(Activity activity, int id) {
		return shadowOf((android.webkit.WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void specialImageOpensTheMovieDescriptionAndBackCloses() throws Exception {
		MainFragmentActivity main = startOn(R.id.iv_startup_foxmovies);
		main.findViewById(R.id.imageView1).performClick();
		Intent intent = started(main, FoxMoviesDescriptionActivity.class);
		JSONObject special = new JSONObject(intent.getStringExtra("json"));
		assertEquals(special.getString("progTitle").toUpperCase(Locale.US), text(main, R.id.mainPageTitle));

		FoxMoviesDescriptionActivity description = Robolectric
				.buildActivity(FoxMoviesDescriptionActivity.class, intent).setup().get();
		assertEquals(special.getString("progTitle"), text(description, R.id.descriptionTitle));
		String time = special.getString("telecastDate").split(" ")[1];
		assertTrue(text(description, R.id.descriptionDate).contains(time));
		assertTrue(loadedHtml(description, R.id.descriptionProgramDesc).contains(special.getString("progLdesc_ar")));

		description.onBackPressed();
		assertTrue(description.isFinishing());
	}

	@Test
	public void foxDescriptionOpensTheEpisodeScheduleWithItsAiringDays() throws Exception {
		MainFragmentActivity main = startOn(R.id.iv_startup_fox);
		main.findViewById(R.id.imageView1).performClick();
		Intent intent = started(main, FoxScheduleDescriptionActivity.class);
		JSONObject special = new JSONObject(intent.getStringExtra("json"));
		FoxScheduleDescriptionActivity description = Robolectric
				.buildActivity(FoxScheduleDescriptionActivity.class, intent).setup().get();
		assertEquals(special.getString("title_ar"), text(description, R.id.descriptionTitle));

		description.findViewById(R.id.ll_description_episode_schedule).performClick();
		waitUntil(() -> shadowOf(description).peekNextStartedActivity() != null);
		Intent scheduleIntent = started(description, FoxScheduleDetailActivity.class);
		JSONArray airings = new JSONArray(scheduleIntent.getStringExtra("json"));
		assertEquals(special.getString("programmeId"), airings.getJSONObject(0).getString("programmeId"));

		FoxScheduleDetailActivity schedule = Robolectric
				.buildActivity(FoxScheduleDetailActivity.class, scheduleIntent).setup().get();
		idleFor(100);
		assertEquals(airings.getJSONObject(0).getString("title_ar"), text(schedule, R.id.fox_schedule_title));
		GridView calendar = (GridView) schedule.findViewById(R.id.gv_mainpage_calendar);
		View other = null;
		int marked = 0;
		for (int i = 0; i < calendar.getChildCount(); i++) {
			View cell = calendar.getChildAt(i);
			if (cell.getId() == R.id.calendar_day_gridcell) {
				marked++;
				if (!"cell_0".equals(cell.getTag()) && other == null)
					other = cell;
			}
		}
		assertTrue(marked > 0);
		if (other != null) {
			String before = text(schedule, R.id.descriptionPageShowing);
			other.performClick();
			int index = Integer.parseInt(other.getTag().toString().split("_")[1]);
			String date = airings.getJSONObject(index).getString("nxtDate");
			assertNotEquals(before, text(schedule, R.id.descriptionPageShowing));
			assertTrue(text(schedule, R.id.descriptionPageShowing).contains(date.split(" ")[1]));
		}
	}
}
