/*
 * Robolectric tests of the videos tab, each starting the app on a site and checking what the tab
 * shows against the list that site's service returns. served fetches that list for a host.
 * openVideos taps the footer tab and waits until the grid's adapter holds exactly that many items,
 * so ids are compared only after loading is done. Playback is read from the RecordingPlayer that
 * YouTubePlayerView.getPlayer exposes. The static Utility.CURRENT_WEBSITE and Utility.isConnected
 * fields and Robolectric's latest alert dialog carry state between the app and the tests.
 */
package com.welvivel.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.android.youtube.player.RecordingPlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.welvivel.fox.utils.Utility;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The videos tab and the player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest extends AppTest {

	/** The first view of that class in the videos tab. */
	private static <T extends View> T find(View view, Class<T> type) {
		// Depth-first, a parent before its children and children in index order, so the first
		// match down the earliest branch wins; null when nothing matches, which grid and
		// playerView pass on while the tab has not built its views yet.
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static GridView grid(MainFragmentActivity main) {
		return find(main.findViewById(R.id.video_container), GridView.class);
	}

	private static YouTubePlayerView playerView(MainFragmentActivity main) {
		return find(main.findViewById(R.id.video_container), YouTubePlayerView.class);
	}

	private static JSONArray served(String host) throws Exception {
		// The path ends in the default time zone's current offset in whole minutes (milliseconds /
		// 60000, truncated): at UTC+2 that is 7200000 / 60000 = 120, at UTC-5 it is -300.
		return new JSONArray(get("http://" + host + "/Service.svc/Videos/"
				+ TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000));
	}

	/** Opens the videos tab and waits until it lists as many videos as the site serves. */
	private static MainFragmentActivity openVideos(MainFragmentActivity main, int count) throws Exception {
		shown(main, R.id.footerVideos).performClick();
		// The null check comes first because the grid exists only once the tab is built; the wait
		// needs the exact count, so a grid with more or fewer items than served never satisfies
		// it.
		waitUntil(() -> grid(main) != null && grid(main).getAdapter().getCount() == count);
		idleFor(200);
		assertTrue(grid(main).isShown());
		return main;
	}

	@Test
	public void theTabListsTheSitesVideosAndATapPlaysOne() throws Exception {
		JSONArray videos = served("movies-api.example");
		MainFragmentActivity main = openVideos(startOn(R.id.iv_startup_foxmovies), videos.length());
		GridView grid = grid(main);
		for (int i = 0; i < videos.length(); i++)
			assertEquals(videos.getJSONObject(i).getString("videoId"), ((JSONObject) grid.getAdapter().getItem(i)).getString("videoId"));

		// Taps the second video, so the served list must hold at least two; the id passed is the
		// same as the position.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		RecordingPlayer player = playerView(main).getPlayer();
		assertTrue(playerView(main).isShown());
		assertEquals(videos.getJSONObject(1).getString("videoId"), player.getVideoId());
		assertTrue(player.isPlaying());
	}

	@Test
	public void backLeavesFullscreenAndAnotherTabStopsThePlayer() throws Exception {
		MainFragmentActivity main = openVideos(startOn(R.id.iv_startup_foxmovies), served("movies-api.example").length());
		grid(main).performItemClick(grid(main).getChildAt(0), 0, 0);
		RecordingPlayer player = playerView(main).getPlayer();
		// The fragment's fullscreen field is read directly, which works only because the test
		// shares its package.
		VideoFragment videos = (VideoFragment) main.getSupportFragmentManager().findFragmentByTag("fox_videos");
		// RecordingPlayer passes this to the fullscreen listener the fragment registered, which is
		// what sets videos.fullscreen.
		player.setFullscreen(true);
		assertTrue(videos.fullscreen);

		// While fullscreen, back must only leave fullscreen: the activity keeps running and no
		// exit question is the latest dialog (there may be no dialog at all).
		main.onBackPressed();
		assertFalse(videos.fullscreen);
		assertFalse(player.isFullscreen());
		assertFalse(main.isFinishing());
		android.app.AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(latest == null || !"Do you want to exit the App?".equals(
				String.valueOf(org.robolectric.Shadows.shadowOf(latest).getMessage())));

		// Switching to another tab must release the player, which also stops it.
		main.findViewById(R.id.footerSettings).performClick();
		assertTrue(player.isReleased());
		assertFalse(player.isPlaying());
	}

	@Test
	public void comingBackOnAnotherSiteListsItsVideos() throws Exception {
		MainFragmentActivity main = openVideos(startOn(R.id.iv_startup_foxmovies), served("movies-api.example").length());
		// Leaves for the start screen and picks the other site; the wait ends only when the static
		// site field reads "fox" and the main layout is visible again, so the tab opened next
		// belongs to that site.
		main.findViewById(R.id.footerArrow).performClick();
		idleFor(500);
		main.findViewById(R.id.mainPageTab1).performClick();
		waitUntil(() -> "fox".equals(Utility.CURRENT_WEBSITE) && main.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);

		JSONArray foxVideos = served("shows-api.example");
		openVideos(main, foxVideos.length());
		// Only the first item is compared, enough to tell the second site's list from the first.
		assertEquals(foxVideos.getJSONObject(0).getString("videoId"),
				((JSONObject) grid(main).getAdapter().getItem(0)).getString("videoId"));
	}

	@Test
	public void offlineTheTabShowsTheNotice() throws Exception {
		MainFragmentActivity main = startOn(R.id.iv_startup_foxmovies);
		// Cleared only after start-up, so the app started connected and only the tab's load sees
		// it offline.
		Utility.isConnected = false;
		main.findViewById(R.id.footerVideos).performClick();
		idleFor(200);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The grid is still created, just empty; grid(main) must not be null here or the check
		// throws.
		assertEquals(0, grid(main).getAdapter().getCount());
	}
}
