/*
 * Robolectric tests that drive the Twitter screen end to end. With no account, a dialog leads to
 * the OAuth activity's web view, then a form post to the authorize endpoint, then a callback
 * redirect that is handed to the web view client, after which tokens are stored and the tweet list
 * loads. The helpers chain in that order: signedInTwitter opens the screen from the main page,
 * signIn completes OAuth and forwards its result, and waitForTweets blocks until rows appear.
 * Later tests post, reply and retweet, then build a fresh screen from the same intent to read back
 * what was posted. The remaining tests check the character counter, a rejected token, and
 * connecting and disconnecting from settings.
 */
package com.welvivel.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welvivel.fox.common.DataManager;
import com.welvivel.fox.common.LanguageManager;
import com.welvivel.fox.twitter.OAuthActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Twitter sign-in, tweets, posting, replies and retweets through the Twitter replacement. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest extends AppTest {

	/**
	 * These are the app's default preferences, where sign-in writes user_token and user_secret.
	 */
	private static SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Submits the authorize page's form as a user would, and returns the redirect. */
	private static String authorize(String authorizeUrl, String submit) throws Exception {
		// Confirms the page holds a form, then posts the chosen approve or deny field with the
		// page's oauth_token, as submitting the form would.
		assertTrue(get(authorizeUrl).contains("<form"));
		HttpURLConnection post = (HttpURLConnection) new URL("https://api.twitter.com/oauth/authorize").openConnection();
		// Redirects are not followed, so the Location header can be returned and given to the
		// app's web view client.
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(("oauth_token=" + Uri.parse(authorizeUrl).getQueryParameter("oauth_token")
					+ "&screen_name=guide_viewer&" + submit + "=1").getBytes(StandardCharsets.UTF_8));
		}
		// Both approve and deny must answer with a 302 redirect.
		assertEquals(302, post.getResponseCode());
		return post.getHeaderField("Location");
	}

	/** Answers the "No Twitter account" dialog and signs in on the authorize page. */
	private static OAuthActivity signIn(Activity twitter, String submit) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Twitter account is configured. Please login to continue.",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
		// The positive button starts the OAuth activity for a result. The same intent builds that
		// activity here and later carries its result back.
		Intent request = shadowOf(twitter).getNextStartedActivityForResult().intent;
		OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, request).setup().get();
		WebView browser = (WebView) oauth.findViewById(R.id.webview);
		waitUntil(() -> shadowOf(browser).getLastLoadedUrl() != null);
		String callback = authorize(shadowOf(browser).getLastLoadedUrl(), submit);
		// The callback uses the app's own scheme. The web view client must claim it by returning
		// true, which then finishes the OAuth activity.
		assertTrue(callback.startsWith("fox-app://twitt?"));
		assertTrue(shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, callback));
		waitUntil(oauth::isFinishing);
		// The OAuth activity's result code and intent are delivered to the Twitter screen
		// explicitly.
		shadowOf(twitter).receiveResult(request, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
		return oauth;
	}

	/** The main page's share button opens the Twitter screen; the user signs in on it. */
	private static TwitterActivity signedInTwitter() throws Exception {
		MainFragmentActivity main = startOn(R.id.iv_startup_foxmovies);
		main.findViewById(R.id.btn_twitter_mainpage).performClick();
		TwitterActivity twitter = opened(main, TwitterActivity.class);
		signIn(twitter, "approve");
		return waitForTweets(twitter);
	}

	private static TwitterActivity waitForTweets(TwitterActivity twitter) throws Exception {
		waitUntil(() -> twitter.findViewById(R.id.lv_tweetpost) != null
				&& tweets(twitter).size() > 0);
		return twitter;
	}

	/**
	 * Header rows are skipped so that index 0 is the first tweet. A list without an adapter yields
	 * an empty result.
	 */
	private static List<JSONObject> tweets(Activity twitter) {
		ListView list = (ListView) twitter.findViewById(R.id.lv_tweetpost);
		List<JSONObject> result = new ArrayList<JSONObject>();
		if (list.getAdapter() == null)
			return result;
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
			result.add((JSONObject) list.getAdapter().getItem(i));
		return result;
	}

	/** The view with that id in a window shown on top of the activity, such as a popup. */
	private static View shownWindow(int id) throws Exception {
		// Reads the platform window manager's private mViews list by reflection and searches every
		// root view. This finds popup windows that lie outside the activity's own view tree.
		Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
		views.setAccessible(true);
		for (Object root : (List<?>) views.get(global)) {
			View found = ((View) root).findViewById(id);
			if (found != null)
				return found;
		}
		throw new AssertionError("no window shows that view");
	}

	/** A text can be read on what lies behind it: a contrast of 3 or more between the two colours. */
	private static void assertReadable(TextView text) {
		// Walks up the parents to the nearest view with a plain colour background, and compares
		// the text against that colour.
		View behind = text;
		while (!(behind.getBackground() instanceof ColorDrawable))
			behind = (View) behind.getParent();
		float front = Color.luminance(text.getCurrentTextColor());
		float back = Color.luminance(((ColorDrawable) behind.getBackground()).getColor());
		// The contrast ratio is (lighter + 0.05) / (darker + 0.05). White on black gives 1.05 /
		// 0.05 = 21; the text must reach at least 3.
		assertTrue((Math.max(front, back) + 0.05) / (Math.min(front, back) + 0.05) >= 3);
	}

	/** A fresh Twitter screen on the same share data, already signed in. */
	private static TwitterActivity reopen(Intent intent) throws Exception {
		// Stored tokens let the new screen load tweets without the sign-in dialog.
		return waitForTweets(Robolectric.buildActivity(TwitterActivity.class, intent).setup().get());
	}

	@Test
	public void signInStoresTheTokensListsTheShowsTweetsAndPullingListsAgain() throws Exception {
		TwitterActivity twitter = signedInTwitter();
		// The stored token starts with 1001-, the same id the retweet tests skip as the signed-in
		// user. The temporary request token is gone.
		assertTrue(settings().getString("user_token", "").startsWith("1001-"));
		assertFalse(settings().contains("request_token"));
		// Every listed tweet must contain the search term, ignoring case: the hashtag when one is
		// set, otherwise the channel handle.
		String query = DataManager.TWITTER_HASHTAG.isEmpty() ? "@ExampleChannelOne" : DataManager.TWITTER_HASHTAG;
		for (JSONObject tweet : tweets(twitter))
			assertTrue(tweet.getString("text").toLowerCase(Locale.US).contains(query.toLowerCase(Locale.US)));

		ListView list = (ListView) twitter.findViewById(R.id.lv_tweetpost);
		idleFor(100);
		// Child positions include the header rows, so first is the row of the first tweet.
		int first = list.getHeaderViewsCount();
		assertTrue(list.getChildAt(first).findViewById(R.id.iv_tweet_reply).isShown());
		View second = list.getChildAt(first + 1);
		// Clicking the second row shows its reply and retweet buttons.
		list.performItemClick(second, first + 1, 1);
		assertTrue(second.findViewById(R.id.iv_tweet_reply).isShown());
		assertTrue(second.findViewById(R.id.iv_tweet_retweet).isShown());
		// Scrolled back up, the first tweet is bound to a recycled row whose buttons were hidden.
		View recycled = list.getAdapter().getView(first, list.getChildAt(first), list);
		assertTrue(recycled.findViewById(R.id.iv_tweet_reply).isShown());
		assertTrue(recycled.findViewById(R.id.iv_tweet_retweet).isShown());

		Object before = list.getAdapter();
		long now = android.os.SystemClock.uptimeMillis();
		// A touch sequence from y 5 down to y 200 is the pull-to-refresh gesture. A new adapter
		// instance shows that the list reloaded.
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 50, 5, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, 50, 150, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, 50, 200, 0));
		waitUntil(() -> list.getAdapter() != before);
		assertTrue(tweets(twitter).size() > 0);
	}

	@Test
	public void postSendsTheStatsThenTheTweetWithTheImage() throws Exception {
		TwitterActivity twitter = signedInTwitter();
		Intent intent = twitter.getIntent();
		// The tweet is sent with the share image, so the test waits until AQuery has it cached.
		waitUntil(() -> new AQuery(twitter).getCachedFile(DataManager.TWITTER_IMAGE_TO_SEND) != null);
		String text = ((EditText) twitter.findViewById(R.id.tv_tweetpost_text)).getText().toString();
		twitter.findViewById(R.id.tv_tweetpost_tweet_btn).performClick();
		waitUntil(twitter::isFinishing);

		// The stats log is a JSON array of posted bodies, and the last entry is this post. Its
		// elements hold the channel name, the social tag and the intent's show id, in that order.
		JSONArray posted = new JSONArray(get("http://socialstats.example/posted"));
		JSONArray stats = new JSONArray(posted.getString(posted.length() - 1));
		assertEquals("foxmovies", stats.getJSONObject(0).getString("channelname"));
		assertEquals("twitter", stats.getJSONObject(1).getString("socialTag"));
		assertEquals(Integer.parseInt(intent.getStringExtra("showId")), stats.getJSONObject(2).getInt("showId"));

		// The reopened list shows the new tweet first, with the typed text, the signed-in user and
		// a media URL that serves content.
		JSONObject mine = tweets(reopen(intent)).get(0);
		assertEquals(text, mine.getString("text"));
		assertEquals("guide_viewer", mine.getJSONObject("user").getString("screen_name"));
		String image = mine.getJSONObject("entities").getJSONArray("media").getJSONObject(0).getString("media_url");
		assertTrue(get(image).length() > 0);
	}

	@Test
	public void replyPopupPostsAReplyToThatTweet() throws Exception {
		TwitterActivity twitter = signedInTwitter();
		ListView list = (ListView) twitter.findViewById(R.id.lv_tweetpost);
		idleFor(100);
		View row = list.getChildAt(list.getHeaderViewsCount());
		JSONObject original = tweets(twitter).get(0);
		// After the click the row's reply button is visible. Pressing it opens a popup outside the
		// activity's view tree.
		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_tweet_reply).getVisibility());
		row.findViewById(R.id.iv_tweet_reply).performClick();

		View popup = shownWindow(R.id.tweet_popup);
		EditText reply = (EditText) popup.findViewById(R.id.et_tweet_popup_text);
		// The reply box starts with @ followed by the original author's screen name.
		assertEquals("@" + original.getJSONObject("user").getString("screen_name"), reply.getText().toString());
		TextView counter = (TextView) popup.findViewById(R.id.tv_tweet_char_left);
		assertReadable(counter);
		// The nanoTime suffix makes the reply text unique, so the match later can only be this
		// reply.
		reply.append(" me too " + System.nanoTime());
		String text = reply.getText().toString();
		// The counter must stay readable both past the limit at 150 characters and back within it.
		reply.setText("a".repeat(150));
		assertReadable(counter);
		reply.setText(text);
		idleFor(100);
		// A reply sends no image: it goes out though the share image is no longer cached.
		waitUntil(() -> new AQuery(twitter).getCachedFile(DataManager.TWITTER_IMAGE_TO_SEND) != null);
		assertTrue(new AQuery(twitter).getCachedFile(DataManager.TWITTER_IMAGE_TO_SEND).delete());
		View send = popup.findViewById(R.id.button_tweet);
		// The send button and the text box must both fit fully within the popup's height.
		assertTrue(send.isShown() && send.getHeight() > 0 && send.getBottom() <= popup.getHeight());
		assertTrue(reply.getHeight() > 0 && reply.getBottom() <= popup.getHeight());
		send.performClick();
		waitUntil(twitter::isFinishing);

		// Setting the static hashtag to the author's screen name makes the reopened list search
		// for them. The reply must appear there with in_reply_to_status_id equal to the original's
		// id.
		DataManager.TWITTER_HASHTAG = original.getJSONObject("user").getString("screen_name");
		boolean found = false;
		for (JSONObject tweet : tweets(reopen(twitter.getIntent())))
			found |= tweet.getString("text").equals(text)
					&& tweet.getString("in_reply_to_status_id").equals(original.getString("id"));
		assertTrue(found);
	}

	@Test
	public void retweetPostsTheRetweet() throws Exception {
		TwitterActivity twitter = signedInTwitter();
		ListView list = (ListView) twitter.findViewById(R.id.lv_tweetpost);
		idleFor(100);
		List<JSONObject> shown = tweets(twitter);
		// Skips tweets by user 1001, the signed-in account, so the retweet targets another user's
		// tweet. At least one such tweet must be listed.
		int pick = 0;
		while (shown.get(pick).getJSONObject("user").getString("id").equals("1001"))
			pick++;
		JSONObject original = shown.get(pick);
		View row = list.getChildAt(list.getHeaderViewsCount() + pick);
		list.performItemClick(row, list.getHeaderViewsCount() + pick, pick);
		row.findViewById(R.id.iv_tweet_retweet).performClick();
		waitUntil(twitter::isFinishing);

		JSONObject retweet = tweets(reopen(twitter.getIntent())).get(0);
		// The newest tweet after reopening is the retweet, and its retweeted_status id matches the
		// chosen tweet.
		assertEquals(original.getString("id"), retweet.getJSONObject("retweeted_status").getString("id"));
		assertEquals("guide_viewer", retweet.getJSONObject("user").getString("screen_name"));
	}

	@Test
	public void aRejectedTokenKeepsTheScreenAndSaysSo() throws Exception {
		TwitterActivity twitter = signedInTwitter();
		// The stored secret is replaced after sign-in, and the next signed requests are expected
		// to be refused.
		settings().edit().putString("user_secret", "revoked").commit();
		ListView list = (ListView) twitter.findViewById(R.id.lv_tweetpost);
		idleFor(100);
		int pick = 0;
		while (tweets(twitter).get(pick).getJSONObject("user").getString("id").equals("1001"))
			pick++;
		View row = list.getChildAt(list.getHeaderViewsCount() + pick);
		list.performItemClick(row, list.getHeaderViewsCount() + pick, pick);
		row.findViewById(R.id.iv_tweet_retweet).performClick();
		// The refused retweet shows the try-again toast and leaves the screen open. The toast
		// record is reset so the tweet button's own toast can be seen.
		waitUntil(() -> LanguageManager.tryAgain_ar.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(twitter.isFinishing());

		ShadowToast.reset();
		twitter.findViewById(R.id.tv_tweetpost_tweet_btn).performClick();
		waitUntil(() -> LanguageManager.tryAgain_ar.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(twitter.isFinishing());
	}

	@Test
	public void theCounterGoesNegativePast140AndDisablesPosting() throws Exception {
		TwitterActivity twitter = signedInTwitter();
		EditText text = (EditText) twitter.findViewById(R.id.tv_tweetpost_text);
		TextView counter = (TextView) twitter.findViewById(R.id.tv_tweet_char_left);
		text.setText("a".repeat(150));
		// The limit is 140, so 150 characters leave 140 - 150 = -10, shown in red with posting
		// disabled. 100 characters leave 40 and re-enable posting.
		assertEquals("-10 " + LanguageManager.left_ar, counter.getText().toString());
		assertEquals(Color.RED, counter.getCurrentTextColor());
		assertReadable(counter);
		assertFalse(twitter.findViewById(R.id.tv_tweetpost_tweet_btn).isClickable());
		text.setText("a".repeat(100));
		assertEquals("40 " + LanguageManager.left_ar, counter.getText().toString());
		assertTrue(counter.isShown());
		assertReadable(counter);
		assertTrue(twitter.findViewById(R.id.tv_tweetpost_tweet_btn).isClickable());
	}

	@Test
	public void settingsConnectSignsInAndShowsConnected() throws Exception {
		MainFragmentActivity main = openSettings();
		assertEquals(LanguageManager.connect_ar, text(main, R.id.settings_twitter_btn));
		shown(main, R.id.settings_twitter_btn).performClick();
		TwitterActivity twitter = opened(main, TwitterActivity.class);
		signIn(twitter, "approve");
		assertTrue(twitter.isFinishing());
		// The Twitter screen finishes with a result, which is passed to the main activity
		// explicitly. After that the button reads connected and the token is stored.
		shadowOf(main).receiveResult(twitter.getIntent(), shadowOf(twitter).getResultCode(), shadowOf(twitter).getResultIntent());
		assertEquals(LanguageManager.connected_ar, text(main, R.id.settings_twitter_btn));
		assertTrue(settings().contains("user_token"));

		// A second click disconnects and removes the token.
		main.findViewById(R.id.settings_twitter_btn).performClick();
		assertEquals(LanguageManager.connect_ar, text(main, R.id.settings_twitter_btn));
		assertFalse(settings().contains("user_token"));
	}

	@Test
	public void aRefusedSignInLeavesNoTokensAndCloses() throws Exception {
		MainFragmentActivity main = startOn(R.id.iv_startup_foxmovies);
		main.findViewById(R.id.btn_twitter_mainpage).performClick();
		TwitterActivity twitter = opened(main, TwitterActivity.class);
		// Denying on the authorize page finishes both activities and stores neither token.
		OAuthActivity oauth = signIn(twitter, "deny");
		assertTrue(oauth.isFinishing());
		assertTrue(twitter.isFinishing());
		assertFalse(settings().contains("user_token"));
		assertFalse(settings().contains("user_secret"));
	}
}
