/*
 * Checks reminders end to end. Tapping a description's date sets an alarm 15 minutes before the
 * airing and stores it under a FOXMOVIES_title_time key, and a second tap clears both. Boot and
 * time-change broadcasts rebuild or prune the stored reminders, and the settings reminders page
 * lists and deletes them. remind() writes stored entries directly in the same key and value
 * layout, so tests can seed reminders without going through the UI. Utility.TIMEZONE_DIFFERENCE is
 * the minute offset saved with each reminder, and it drives how boot shifts the alarm times.
 */
package com.welvivel.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivel.fox.common.DataManager;
import com.welvivel.fox.common.LanguageManager;
import com.welvivel.fox.custom.CustomViewPager;
import com.welvivel.fox.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

/** Reminders, their alarms and notification, and the reminders page. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends AppTest {

	/**
	 * Minute precision: parse(format(d)) drops seconds, which gives times that round-trip exactly
	 * through stored keys.
	 */
	private static final SimpleDateFormat TIME = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US);

	/** A movie's description opened from the highlights, where its airing is the next one. */
	private static Intent nextMovie() throws Exception {
		MainFragmentActivity main = startOn(R.id.iv_startup_foxmovies);
		main.findViewById(R.id.footerHighlights).performClick();
		// Waits until the highlights grid is in the tree and has an adapter, then allows 500 ms
		// for its cells to lay out before tapping the first one.
		waitUntil(() -> main.findViewById(R.id.highlights_grid) != null
				&& ((GridView) main.findViewById(R.id.highlights_grid)).getAdapter() != null);
		idleFor(500);
		GridView grid = (GridView) main.findViewById(R.id.highlights_grid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		return started(main, FoxMoviesDescriptionActivity.class);
	}

	private static AlarmManager alarms() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** A stored reminder for a fox_movies title at the given time, as the app writes it. */
	private static String remind(String title, Date at, int code) {
		// The value appends the code and the current offset; for example, code 7 at offset 60
		// gives the key followed by _7_60.
		String key = "FOXMOVIES_" + title + "_" + TIME.format(at);
		String value = key + "_" + code + "_" + Utility.TIMEZONE_DIFFERENCE;
		DataManager.setAlarmPreference(RuntimeEnvironment.getApplication(), key, value);
		return value;
	}

	private static int currentOffset() {
		// The default zone's offset at this moment, in minutes, including daylight saving; for
		// example, three hours east gives 180.
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
	}

	@Test
	public void reminderIconSetsAnAlarmBeforeTheShowAndASecondTapCancelsIt() throws Exception {
		// An earlier run whose reminders page was open, left by the user: its views are gone.
		ActivityController<MainFragmentActivity> left = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		left.get().findViewById(R.id.iv_startup_foxmovies).performClick();
		idleFor(1000);
		left.get().findViewById(R.id.footerSettings).performClick();
		idleFor(500);
		left.pause().stop().destroy();
		Intent intent = nextMovie();
		JSONObject movie = new JSONObject(intent.getStringExtra("json"));
		FoxMoviesDescriptionActivity description = Robolectric
				.buildActivity(FoxMoviesDescriptionActivity.class, intent).setup().get();
		description.findViewById(R.id.ll_descriptionDate).performClick();

		ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		long show = TIME.parse(movie.getString("telecastDate")).getTime();
		// Trigger time is 15 minutes (900,000 ms) before the parsed airing.
		assertEquals(show - 15 * 60 * 1000, alarm.triggerAtTime);
		String key = "FOXMOVIES_" + movie.getString("progTitle") + "_" + movie.getString("telecastDate");
		// The stored value starts with its own key and an underscore, followed by the code and the
		// offset.
		assertTrue(DataManager.getAlarmPreferenceByKey(description, key).startsWith(key + "_"));
		assertTrue(toast().startsWith(LanguageManager.toast_reminder1_ar + movie.getString("progTitle")));

		// A second tap on the same date cancels: no alarm remains and the stored value reads as
		// empty.
		description.findViewById(R.id.ll_descriptionDate).performClick();
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
		assertEquals("", DataManager.getAlarmPreferenceByKey(description, key));
	}

	@Test
	public void theSameReminderFromAnotherScreenIsAlreadySetAndTheAlarmNotifies() throws Exception {
		Intent intent = nextMovie();
		String title = new JSONObject(intent.getStringExtra("json")).getString("progTitle");
		FoxMoviesDescriptionActivity first = Robolectric
				.buildActivity(FoxMoviesDescriptionActivity.class, intent).setup().get();
		FoxMoviesDescriptionActivity second = Robolectric
				.buildActivity(FoxMoviesDescriptionActivity.class, intent).setup().get();
		// Two description screens show the same airing. The second tap finds the reminder already
		// stored, shows the already-set toast and adds no alarm.
		first.findViewById(R.id.ll_descriptionDate).performClick();
		second.findViewById(R.id.ll_descriptionDate).performClick();
		assertTrue(toast().startsWith(LanguageManager.toast_reminder4_ar + title));
		assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());

		// Firing the alarm's PendingIntent posts a notification titled with the movie, whose tap
		// opens the main activity.
		shadowOf(alarms()).getNextScheduledAlarm().operation.send();
		idleFor(100);
		NotificationManager notifications = (NotificationManager) first
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(title, shadowOf(notification).getContentTitle());
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(notification.contentIntent)
				.getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void bootRestoresRemindersAndATimeChangeDropsPastOnes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Stored an hour west of here: its alarm moves an hour later.
		Utility.TIMEZONE_DIFFERENCE = currentOffset() - 60;
		// Three hours ahead, truncated to the minute so the formatted key parses back to the same
		// instant.
		Date later = TIME.parse(TIME.format(new Date(System.currentTimeMillis() + 3 * 3600 * 1000)));
		String future = remind("Future Film", later, 7);
		Utility.TIMEZONE_DIFFERENCE = currentOffset();
		// The looper must run before the manifest receiver sees the broadcast.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idleFor(100);
		ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		assertEquals(later.getTime() + 60 * 60 * 1000 - 15 * 60 * 1000, alarm.triggerAtTime);
		// The stored value travels to the alarm's intent as its date extra.
		assertEquals(future, shadowOf(alarm.operation).getSavedIntent().getStringExtra("date"));

		// A reminder three hours in the past is removed on a time-zone change, leaving only the
		// future one.
		remind("Old Film", new Date(System.currentTimeMillis() - 3 * 3600 * 1000), 8);
		context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		idleFor(100);
		assertEquals(1, DataManager.getAlarmPreferences(context).size());
		assertEquals(future, DataManager.getAlarmPreferences(context).values().iterator().next());
	}

	/**
	 * The receivers' classes as a process of their own loads them when the app is not open: the
	 * app's utils and common classes anew, the rest shared.
	 */
	private static Class<?> freshProcessClass(String name) throws Exception {
		// A child-first loader for the two packages. It defines their classes from the parent's
		// class bytes, so their static fields start as they would in a new process, while every
		// other class is delegated to the parent and shared.
		ClassLoader app = Utility.class.getClassLoader();
		return new ClassLoader(app) {
			@Override
			protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
				if (!className.startsWith("com.welvivel.fox.utils.") && !className.startsWith("com.welvivel.fox.common."))
					return super.loadClass(className, resolve);
				// The loading lock and findLoadedClass keep a single definition per name, since
				// defining the same class twice in one loader throws LinkageError.
				synchronized (getClassLoadingLock(className)) {
					Class<?> loaded = findLoadedClass(className);
					if (loaded != null)
						return loaded;
					try (java.io.InputStream in = app.getResourceAsStream(className.replace('.', '/') + ".class")) {
						byte[] bytes = in.readAllBytes();
						return defineClass(className, bytes, 0, bytes.length);
					} catch (java.io.IOException e) {
						// I/O failures surface as ClassNotFoundException, the only checked
						// exception loadClass may throw.
						throw new ClassNotFoundException(className, e);
					}
				}
			}
		}.loadClass(name);
	}

	@Test
	public void remindersAfterABootOrATimeChangeKeepTheirTimeOutsideUtc() throws Exception {
		TimeZone before = TimeZone.getDefault();
		try {
			// Tokyo is 540 minutes ahead of UTC with no daylight saving, which matches the offset
			// stored in the value below.
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			Context context = RuntimeEnvironment.getApplication();
			SimpleDateFormat tokyo = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US);
			Date at = tokyo.parse(tokyo.format(new Date(System.currentTimeMillis() + 3 * 3600 * 1000)));
			String key = "FOXMOVIES_Tokyo Film_" + tokyo.format(at);
			// The stored value carries code 9 and offset 540, the same as the zone now in force.
			DataManager.setAlarmPreference(context, key, key + "_9_540");
			((android.content.BroadcastReceiver) freshProcessClass("com.welvivel.fox.utils.BootHandler")
					.getConstructor().newInstance()).onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
			// Offsets match, so the alarm lands 15 minutes before the stored time with no shift.
			assertEquals(at.getTime() - 15 * 60 * 1000, shadowOf(alarms()).getNextScheduledAlarm().triggerAtTime);
			((android.content.BroadcastReceiver) freshProcessClass("com.welvivel.fox.utils.MyAlarmManager")
					.getConstructor().newInstance()).onReceive(context, new Intent(Intent.ACTION_TIME_CHANGED));
			// A time change leaves the future reminder stored unchanged.
			assertEquals(key + "_9_540", DataManager.getAlarmPreferenceByKey(context, key));
		} finally {
			// The default zone is restored in finally so later tests do not run in Tokyo time.
			TimeZone.setDefault(before);
		}
	}

	@Test
	public void aPastAiringOffersNoReminderButItsNextAiringsDo() throws Exception {
		// Three days ago in ddMMyyyy, fetched from the schedule service together with the current
		// offset in minutes.
		String daysAgo = new SimpleDateFormat("ddMMyyyy", Locale.US)
				.format(new Date(System.currentTimeMillis() - 3 * 86400000L));
		JSONObject past = new org.json.JSONArray(get("http://schedule1.example/Service.svc/Schedule/"
				+ currentOffset() + "/" + daysAgo)).getJSONObject(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoxMoviesDescriptionActivity.class)
				.putExtra("json", past.toString());
		// No main page has picked a site, so the site is set by hand before the description opens.
		Utility.CURRENT_WEBSITE = "fox_movies";
		FoxMoviesDescriptionActivity description = Robolectric
				.buildActivity(FoxMoviesDescriptionActivity.class, intent).setup().get();
		assertEquals(past.getString("progTitle"), ((TextView) description.findViewById(R.id.descriptionTitle)).getText());
		// Tapping a past airing's date sets no alarm and stores nothing.
		description.findViewById(R.id.ll_descriptionDate).performClick();
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
		assertTrue(DataManager.getAlarmPreferences(description).isEmpty());

		// The first next-airing row sets an alarm. Index 2 of the stored value split on
		// underscores is its time, which must be in the future.
		shown(description, R.id.ll_descriptionPageShowingOn1).performClick();
		String stored = shadowOf(shadowOf(alarms()).getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("date");
		assertTrue(TIME.parse(stored.split("_")[2]).after(new Date()));
	}

	@Test
	public void onAnArabicDeviceRemindersAreSetRestoredAndListed() throws Exception {
		Locale before = Locale.getDefault();
		try {
			// Arabic becomes the default locale, while stored keys and TIME still use Locale.US
			// patterns; the shown time must still match the JSON's hh:mm.
			Locale.setDefault(new Locale("ar"));
			Context context = RuntimeEnvironment.getApplication();
			Utility.TIMEZONE_DIFFERENCE = currentOffset();
			// The seeded reminder nine days ahead and the one set through the UI give two alarms
			// after boot and two rows on the reminders page.
			remind("Later Film", new Date(System.currentTimeMillis() + 9 * 86400000L), 900);
			Intent intent = nextMovie();
			JSONObject movie = new JSONObject(intent.getStringExtra("json"));
			FoxMoviesDescriptionActivity description = Robolectric
					.buildActivity(FoxMoviesDescriptionActivity.class, intent).setup().get();
			assertTrue(text(description, R.id.descriptionDate).contains(movie.getString("telecastDate").split(" ")[1]));
			description.findViewById(R.id.ll_descriptionDate).performClick();
			assertTrue(toast().startsWith(LanguageManager.toast_reminder1_ar + movie.getString("progTitle")));

			context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			idleFor(100);
			assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());
			MainFragmentActivity main = openSettings();
			shown(main, R.id.iv_settings_reminder).performClick();
			idleFor(500);
			assertEquals(2, ((LinearLayout) shown(main, R.id.container_reminders)).getChildCount());
		} finally {
			// The locale is restored in finally so later tests run under the usual locale.
			Locale.setDefault(before);
		}
	}

	@Test
	public void remindersPageListsByTimeAndASwipedRowDeletes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The stored offset equals the current one, so boot schedules both alarms at their stored
		// times without a shift.
		Utility.TIMEZONE_DIFFERENCE = currentOffset();
		// Seeded in reverse order, so the page must sort by time: First Film, two hours ahead,
		// comes first.
		remind("Second Film", new Date(System.currentTimeMillis() + 5 * 3600 * 1000), 3);
		remind("First Film", new Date(System.currentTimeMillis() + 2 * 3600 * 1000), 4);
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		MainFragmentActivity main = startOn(R.id.iv_startup_foxmovies);
		shown(main, R.id.footerSettings).performClick();
		idleFor(500);
		shown(main, R.id.iv_settings_reminder).performClick();
		idleFor(500);
		CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.settings_container);
		// The reminder icon moves the settings pager to page 1.
		assertEquals(1, pager.getCurrentItem());

		LinearLayout rows = (LinearLayout) shown(main, R.id.container_reminders);
		assertEquals(2, rows.getChildCount());
		// Titles are shown upper-cased.
		assertEquals("FIRST FILM", ((TextView) rows.getChildAt(0).findViewById(R.id.reminder_title)).getText());
		assertEquals("SECOND FILM", ((TextView) rows.getChildAt(1).findViewById(R.id.reminder_title)).getText());
		pager.computeScroll(); // as the next frame's draw does: the pager reaches the reminders page
		// Each row's title and date must be drawn whole inside that row.
		for (int i = 0; i < rows.getChildCount(); i++) {
			Rect row = whole(rows.getChildAt(i));
			assertTrue(row.contains(whole(rows.getChildAt(i).findViewById(R.id.reminder_title))));
			assertTrue(row.contains(whole(rows.getChildAt(i).findViewById(R.id.reminder_date))));
		}

		View row = rows.getChildAt(0);
		View delete = row.findViewById(R.id.btn_reminder_delete);
		assertFalse(delete.getVisibility() == View.VISIBLE);
		long now = android.os.SystemClock.uptimeMillis();
		// A 190 px rightward drag on the row, moving only 2 px vertically, reveals its delete
		// button inside the row's bounds.
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200, 12, 0));
		assertTrue(delete.isShown() && whole(row).contains(whole(delete)));
		// Deleting removes the row, its alarm and its stored entry together.
		delete.performClick();
		assertEquals(1, rows.getChildCount());
		assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
		assertEquals(1, DataManager.getAlarmPreferences(context).size());

		row = rows.getChildAt(0);
		// The remaining row is swiped and deleted the same way. After 500 ms, with no alarms left,
		// the pager is back on page 0.
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200, 12, 0));
		row.findViewById(R.id.btn_reminder_delete).performClick();
		idleFor(500);
		assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());
		assertEquals(0, pager.getCurrentItem());
	}
}
