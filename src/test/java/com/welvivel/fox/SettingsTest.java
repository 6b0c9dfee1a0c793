/*
 * Robolectric tests of the settings screen and the behaviour around it. They cover switching the
 * language and keeping it across a relaunch, clearing the cached schedule after a confirmation,
 * and showing the time zone, reminders and social sign-in states. They also cover reacting to a
 * time-zone broadcast, opening the developer link from the about tab, and showing the help overlay
 * only on early runs. Each test drives the UI by clicks, then reads preferences through
 * DataManager to see what was stored or removed. The test that changes the JVM default time zone
 * restores it in a finally block.
 */
package com.welvivel.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.welvivel.fox.common.DataManager;
import com.welvivel.fox.common.LanguageManager;
import com.welvivel.fox.custom.MySwitch;
import com.welvivel.fox.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings, a time zone change, the developer link and the main page's help overlay. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

	/**
	 * Gives today's date in the same ddMMyyyy form used as the suffix of the cached-day key.
	 */
	private static String today() {
		return new SimpleDateFormat("ddMMyyyy", Locale.US).format(new Date());
	}

	@Test
	public void englishSwitchRelabelsTheScreensAndSurvivesARestart() throws Exception {
		// The app starts in Arabic, so the heading first shows the _ar text.
		MainFragmentActivity main = openSettings();
		assertEquals(LanguageManager.settingsHeading_ar, text(main, R.id.settings_heading));
		MySwitch language = (MySwitch) shown(main, R.id.switchBtn);
		// The switch must have both a thumb and a track drawable before it is clicked.
		assertTrue(language.getThumbDrawable() != null && language.getTrackDrawable() != null);
		language.performClick();

		// One click flips the static language to en and relabels the settings screen and the
		// footer at once. The main page's labels are checked after returning to it through the
		// footer.
		assertEquals("en", Utility.LANGUAGE);
		assertEquals(LanguageManager.settingsHeading_en, text(main, R.id.settings_heading));
		assertEquals(LanguageManager.settings_en, text(main, R.id.footer_settings_lbl));
		assertEquals(LanguageManager.moveiHighLight_en, text(main, R.id.footer_highlight_lbl));
		shown(main, R.id.footerFoxMovies).performClick();
		shown(main, R.id.mainPage_nowshowing_lbl);
		assertEquals(LanguageManager.nowShowing_en, text(main, R.id.mainPage_nowshowing_lbl));
		assertEquals(LanguageManager.tonigthSpecial_en, text(main, R.id.switchView));

		// Resetting the static to ar and relaunching shows that the choice comes from storage,
		// because the launch sets it back to en.
		Utility.LANGUAGE = "ar";
		launch();
		assertEquals("en", Utility.LANGUAGE);
	}

	@Test
	public void clearCacheAsksThenDropsCachedDaysButKeepsRemindersAndTheSiteReloads() throws Exception {
		MainFragmentActivity main = openSettings();
		Context context = RuntimeEnvironment.getApplication();
		String day = "fox_movies_" + today();
		// One reminder is stored before clearing, so the count afterwards shows that reminders
		// survive the clear.
		DataManager.setAlarmPreference(context, "FOXMOVIES_Film_01/01/2030 08:00 PM", "FOXMOVIES_Film_01/01/2030 08:00 PM_0_0");
		// Opening settings has already cached today's schedule, so this key is non-empty before
		// the clear.
		assertFalse(DataManager.getPreference(context, day).isEmpty());

		main.findViewById(R.id.settings_clear_cache).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(LanguageManager.deleteCache_ar, shadowOf(ask).getMessage().toString());
		// Nothing is cleared until the positive button is pressed. The short idle lets the
		// clearing run.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
		// The day's cache now reads as empty, while the single reminder and the language
		// preference remain.
		assertEquals("", DataManager.getPreference(context, day));
		assertEquals(1, DataManager.getAlarmPreferences(context).size());
		assertEquals("ar", DataManager.getPreference(context, "language"));

		// Returning to the main page fetches the day again, so the key fills back up.
		main.findViewById(R.id.footerFoxMovies).performClick();
		waitUntil(() -> !DataManager.getPreference(context, day).isEmpty());
	}

	@Test
	public void settingsShowTimeZoneNoRemindersAndSignInStates() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A stored Twitter token and secret, plus a Facebook token expiring one hour ahead, make
		// both buttons start as connected.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("user_token", "t").putString("user_secret", "s").commit();
		AccessToken.setCurrentAccessToken(new AccessToken(new Date(System.currentTimeMillis() + 3600000)));
		MainFragmentActivity main = openSettings();
		TimeZone tz = TimeZone.getDefault();
		// The label is the zone's short standard-time name, a space, then the zone id.
		assertEquals(tz.getDisplayName(false, TimeZone.SHORT) + " " + tz.getID(), text(main, R.id.settings_timezone_text));
		assertEquals(LanguageManager.connected_ar, text(main, R.id.settings_twitter_btn));
		assertEquals(LanguageManager.connected_ar, text(main, R.id.settings_facebook_btn));

		shown(main, R.id.iv_settings_reminder).performClick();
		shown(main, R.id.settings_reminder_alert);
		assertEquals(LanguageManager.no_reminder_ar, text(main, R.id.settings_reminder_alert));
		// With no reminders the alert text is shown and the pager stays on its first page.
		assertEquals(0, ((android.support.v4.view.ViewPager) main.findViewById(R.id.settings_container)).getCurrentItem());

		// Clicking a connected button signs out. For Twitter this removes user_token from the
		// default preferences; for Facebook it clears the current access token.
		shown(main, R.id.settings_twitter_btn).performClick();
		assertEquals(LanguageManager.connect_ar, text(main, R.id.settings_twitter_btn));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("user_token"));
		shown(main, R.id.settings_facebook_btn).performClick();
		assertEquals(LanguageManager.connect_ar, text(main, R.id.settings_facebook_btn));
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void aTimeZoneChangeRecomputesTheOffsetClearsTheCacheAndTells() throws Exception {
		TimeZone before = TimeZone.getDefault();
		try {
			MainFragmentActivity main = openSettings();
			Context context = RuntimeEnvironment.getApplication();
			// The default zone changes before the broadcast so the receiver sees the new zone. The
			// old zone is restored in finally so later tests are unaffected.
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+04:00"));
			context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
			idleFor(100);
			// GMT+04:00 is four hours ahead, so the offset is 4 × 60 = 240 minutes.
			assertEquals(240, Utility.TIMEZONE_DIFFERENCE);
			// The zone change also drops the cached day, updates the label to end with the new id,
			// and shows a dialog with this English message.
			assertEquals("", DataManager.getPreference(context, "fox_movies_" + today()));
			assertTrue(text(main, R.id.settings_timezone_text).endsWith("GMT+04:00"));
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
					.startsWith("It seems your Timezone has changed"));
		} finally {
			TimeZone.setDefault(before);
		}
	}

	@Test
	public void developedByOpensTheDeveloperSite() throws Exception {
		MainFragmentActivity main = startOn(R.id.iv_startup_foxmovies);
		shown(main, R.id.footerAbout).performClick();
		shown(main, R.id.tv_about_welvivel_lbl).performClick();
		// Clicking the developer label on the about tab starts a view intent whose data is the
		// developer's site.
		Intent view = startedAction(main, Intent.ACTION_VIEW);
		assertEquals("http://www.developer.example/", view.getDataString());
	}

	@Test
	public void helpShowsOnTheFirstFiveRunsOnly() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The run counter in helpCheck is set to 4, so the next start counts as the fifth and
		// still shows help, while the start after it does not.
		context.getSharedPreferences("helpCheck", 0).edit().putInt("isFirst", 4).commit();
		MainFragmentActivity fifth = startOn(R.id.iv_startup_foxmovies);
		HelpActivity help = opened(fifth, HelpActivity.class);
		View date = shown(help, R.id.ll_date), slide = shown(help, R.id.ll_slide);
		Rect slideRect = new Rect();
		assertTrue(slide.getGlobalVisibleRect(slideRect));
		// The date hint and the slide hint must not overlap on screen, even when the date text
		// reaches its maximum width.
		assertFalse(Rect.intersects(whole(date), slideRect));
		// However wide its text measures, the date hint wraps before the slide hint starts.
		assertTrue(date.getX() + ((TextView) ((ViewGroup) date).getChildAt(0)).getMaxWidth() <= slide.getX());
		long now = android.os.SystemClock.uptimeMillis();
		// A single touch-down anywhere on the overlay closes it.
		help.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(help.isFinishing());
		MainFragmentActivity sixth = startOn(R.id.iv_startup_fox);
		// On the sixth start no activity is launched, so the help does not appear again.
		assertNull(shadowOf(sixth).getNextStartedActivity());
	}
}
