/*
 * Exercises the Facebook flow from two entry points: the main page's share button, which opens
 * FacebookActivity, and the connect button on the settings tab. The screens start sign-in and
 * share requests for a result. answer() takes the next pending request from the activity's shadow,
 * checks its action and feeds a result back, which is how each test moves the flow forward step by
 * step. The current AccessToken and ShareDialog.lastShared are static, and AppTest clears them
 * before each test.
 */
package com.welvivel.fox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.welvivel.fox.common.DataManager;
import com.welvivel.fox.common.LanguageManager;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Facebook sign-in and sharing through the Facebook stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends AppTest {

	/** The main page's share button opens the Facebook screen. */
	private static FacebookActivity share() throws Exception {
		// A fox_movies main page, with its title loaded, has to be open before its share button is
		// tapped.
		MainFragmentActivity main = startOn(R.id.iv_startup_foxmovies);
		main.findViewById(R.id.btn_facebook_mainpage).performClick();
		return opened(main, FacebookActivity.class);
	}

	/** Answers the stand-in's sign-in or share request that the activity is waiting on. */
	private static void answer(Activity activity, String action, int resultCode, Intent data) {
		// Requests for a result are consumed in order, so repeated calls walk through them. The
		// call fails with NullPointerException if none is pending.
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, request.intent.getAction());
		// receiveResult matches the request by its intent and delivers the result to the
		// activity's onActivityResult.
		shadowOf(activity).receiveResult(request.intent, resultCode, data);
	}

	@Test
	public void shareWhileSignedOutSignsInThenSharesTheShow() throws Exception {
		FacebookActivity facebook = share();
		// RESULT_OK with no data counts as a successful sign-in: an unexpired token becomes
		// current and the post preview is filled.
		answer(facebook, LoginButton.ACTION, Activity.RESULT_OK, null);
		assertFalse(AccessToken.getCurrentAccessToken().isExpired());
		assertEquals(DataManager.TWITTER_MESSAGE_TO_SEND, text(facebook, R.id.tv_fbpost_title));
		assertEquals("via CinemaPlus", text(facebook, R.id.tv_fbpost_tag));
		assertEquals(DataManager.TWITTER_DESC_TO_SEND, text(facebook, R.id.tv_fbpost_desc));

		// The share content is recorded as soon as the dialog is shown after sign-in, before any
		// share result is given.
		ShareLinkContent shared = ShareDialog.lastShared;
		assertEquals("http://site-one.example/", shared.getContentUrl().toString());
		assertEquals(DataManager.TWITTER_DESC_TO_SEND, shared.getContentDescription());
		assertEquals(DataManager.TWITTER_IMAGE_TO_SEND, shared.getImageUrl().toString());
		// A successful share result finishes the screen.
		answer(facebook, ShareDialog.ACTION, Activity.RESULT_OK, null);
		assertTrue(facebook.isFinishing());
	}

	@Test
	public void shareWhileSignedInGoesStraightToTheDialogAndAnErrorStays() throws Exception {
		// A token valid for one more hour (3,600,000 ms) means no sign-in request is made, and the
		// first pending request is the share dialog.
		AccessToken.setCurrentAccessToken(new AccessToken(new Date(System.currentTimeMillis() + 3600000)));
		FacebookActivity facebook = share();
		// A cancel that carries an error extra keeps the screen open so the user can post again; a
		// plain cancel later closes it.
		answer(facebook, ShareDialog.ACTION, Activity.RESULT_CANCELED, new Intent().putExtra("error", "offline"));
		assertFalse(facebook.isFinishing());

		((EditText) facebook.findViewById(R.id.et_fbpost_text)).setText("Watching tonight");
		facebook.findViewById(R.id.tv_fbpost_post_btn).performClick();
		// The typed text becomes the title of the newly shared content, replacing the earlier
		// recorded share.
		assertEquals("Watching tonight", ShareDialog.lastShared.getContentTitle());
		answer(facebook, ShareDialog.ACTION, Activity.RESULT_CANCELED, null);
		assertTrue(facebook.isFinishing());
	}

	@Test
	public void aCancelledSignInClosesTheScreen() throws Exception {
		FacebookActivity facebook = share();
		// A cancelled sign-in ends the flow before any token is set or any share dialog is opened.
		answer(facebook, LoginButton.ACTION, Activity.RESULT_CANCELED, null);
		assertTrue(facebook.isFinishing());
		assertNull(AccessToken.getCurrentAccessToken());
		assertNull(ShareDialog.lastShared);
	}

	@Test
	public void settingsConnectSignsInAndDisconnectSignsOut() throws Exception {
		MainFragmentActivity main = openSettings();
		assertEquals(LanguageManager.connect_ar, text(main, R.id.settings_facebook_btn));
		shown(main, R.id.settings_facebook_btn).performClick();
		answer(main, LoginButton.ACTION, Activity.RESULT_OK, null);
		assertEquals(LanguageManager.connected_ar, text(main, R.id.settings_facebook_btn));
		assertNotNull(AccessToken.getCurrentAccessToken());

		// A second tap while connected signs out directly; no sign-in request is started and the
		// label returns to connect.
		main.findViewById(R.id.settings_facebook_btn).performClick();
		assertEquals(LanguageManager.connect_ar, text(main, R.id.settings_facebook_btn));
		assertNull(AccessToken.getCurrentAccessToken());
	}
}
