/*
 * Drives the description screens from a site's main page. The fox_movies special opens its movie
 * description, and the fox special opens a schedule description whose episode-schedule button
 * opens a calendar of airings. Each test reads the JSON extra the app passed to the new screen and
 * checks that screen's views against it. Where this month's calendar shows no later airing, a
 * swipe pages the calendar forward first.
 */
package com.welvivel.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** The description screens and the episode schedule. */
@RunWith(RobolectricTestRunner.class)
public class DescriptionTest extends AppTest {

	@Test
	public void specialImageOpensTheMovieDescriptionAndBackCloses() throws Exception {
		MainFragmentActivity main = startOn(R.id.iv_startup_foxmovies);
		main.findViewById(R.id.imageView1).performClick();
		FoxMoviesDescriptionActivity description = opened(main, FoxMoviesDescriptionActivity.class);
		JSONObject special = new JSONObject(description.getIntent().getStringExtra("json"));
		// The main page shows the title upper-cased in Locale.US, while the description keeps its
		// original case.
		assertEquals(special.getString("progTitle").toUpperCase(Locale.US), text(main, R.id.mainPageTitle));
		assertEquals(special.getString("progTitle"), text(description, R.id.descriptionTitle));
		// telecastDate has the form dd/MM/yyyy hh:mm a, so index 1 after splitting on spaces is
		// the hh:mm part.
		String time = special.getString("telecastDate").split(" ")[1];
		assertTrue(text(description, R.id.descriptionDate).contains(time));
		assertTrue(loadedHtml(description, R.id.descriptionProgramDesc).contains(special.getString("progLdesc_ar")));

		// Back finishes the description rather than leaving it in the stack.
		description.onBackPressed();
		assertTrue(description.isFinishing());
	}

	@Test
	public void foxDescriptionOpensTheEpisodeScheduleWithItsAiringDays() throws Exception {
		MainFragmentActivity main = startOn(R.id.iv_startup_fox);
		main.findViewById(R.id.imageView1).performClick();
		// The user leaves the screen before its schedule has loaded, and comes back.
		Intent intent = started(main, FoxScheduleDescriptionActivity.class);
		// With tasks held, setup, pause and resume all run while the schedule's background load is
		// still queued. The load then starts only after the resume, and the test afterwards checks
		// that the screen still fills.
		FoxScheduleDescriptionActivity description = withTasksHeld(() -> Robolectric
				.buildActivity(FoxScheduleDescriptionActivity.class, intent).setup().pause().resume()).get();
		JSONObject special = new JSONObject(description.getIntent().getStringExtra("json"));
		assertEquals(special.getString("title_ar"), text(description, R.id.descriptionTitle));

		description.findViewById(R.id.ll_description_episode_schedule).performClick();
		FoxScheduleDetailActivity schedule = opened(description, FoxScheduleDetailActivity.class);
		JSONArray airings = new JSONArray(schedule.getIntent().getStringExtra("json"));
		// The first airing belongs to the same programme as the special it was opened from.
		assertEquals(special.getString("programmeId"), airings.getJSONObject(0).getString("programmeId"));
		// Lets the detail screen's posted work fill its title before it is read.
		idleFor(100);
		assertEquals(airings.getJSONObject(0).getString("title_ar"), text(schedule, R.id.fox_schedule_title));
		GridView calendar = (GridView) schedule.findViewById(R.id.gv_mainpage_calendar);
		View other = laterAiringDay(calendar);
		if (other == null) {
			// This month holds no later airing: a swipe to the left pages to the next month.
			drag(shadowOf(calendar).getOnTouchListener(), calendar, 200, 10, 10, 10);
			idleFor(100);
			other = laterAiringDay(calendar);
		}
		assertNotNull(other);
		String before = text(schedule, R.id.descriptionPageShowing);
		other.performClick();
		// Cell tags have the form cell_<index>, where the index is the airing's position in the
		// JSON array; for example, cell_2 selects airings[2].
		int index = Integer.parseInt(other.getTag().toString().split("_")[1]);
		String date = airings.getJSONObject(index).getString("nxtDate");
		assertNotEquals(before, text(schedule, R.id.descriptionPageShowing));
		// The showing text must change and must contain the chosen airing's hh:mm part.
		assertTrue(text(schedule, R.id.descriptionPageShowing).contains(date.split(" ")[1]));
	}

	/** The first day the calendar marks as an airing other than the first one, or null. */
	private static View laterAiringDay(GridView calendar) {
		// Children are checked in grid order, so the earliest qualifying day cell on the shown
		// page is returned.
		for (int i = 0; i < calendar.getChildCount(); i++) {
			View cell = calendar.getChildAt(i);
			if (cell.getId() == R.id.calendar_day_gridcell && !"cell_0".equals(cell.getTag()))
				return cell;
		}
		return null;
	}
}
