/*
 * Runs OAuth sign-in inside a WebView, using the signpost provider and consumer shared through the
 * application object. When started without a data URI, it fetches a request token in the
 * background, saves it to the default preferences and opens the authorization page. The callback
 * is caught either by the WebView client or by onNewIntent. It yields a verifier, which a second
 * background task trades for an access token. On success the access pair is saved, the saved
 * request pair is cleared and the activity finishes with RESULT_OK.
 */
package com.welvivel.fox.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvivel.fox.FoxBaseApplication;
import com.welvivel.fox.R;

import junit.framework.Assert;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

public class OAuthActivity extends Activity {

	private static final String TAG = OAuthActivity.class.toString();

	OAuthProvider mProvider;
	/**
	 * Shared with the application; the request token that the first task leaves on this consumer
	 * must still be there when the verifier comes back.
	 */
	OAuthConsumer mConsumer;

	Intent mIntent;
	WebView browser;
	SharedPreferences mSettings;
	FoxBaseApplication mApp;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_view);
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		mApp = (FoxBaseApplication) getApplication();
		mProvider = mApp.getOAuthProvider();
		mConsumer = mApp.getOAuthConsumer();
		Assert.assertNotNull(mProvider);
		Assert.assertNotNull(mConsumer);
		mIntent = getIntent();
		// Only a launch without a data URI starts a new sign-in; a launch that carries one fetches
		// nothing here.
		if ((mIntent.getData() == null)) {
			try {
				// The catch only sees failures from execute itself; exceptions inside
				// doInBackground happen on a worker thread and are handled there.
				new RetrieveRequestTokenTask()
						.execute();
			} catch (Exception e) {
				Log.e(TAG, "OAuthException: " + e.getMessage(), e);
				throw new RuntimeException(e);
			}
		}
	}
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent() called");
		Uri uri = intent.getData();
		if (uri != null) {
			String token = mSettings.getString(
					"request_token", null);
			String secret = mSettings.getString(
					"request_secret", null);
			// The pair saved by RetrieveRequestTokenTask is only checked for presence here and is
			// not put back on the consumer.
			if (token == null || secret == null) throw new IllegalStateException(
					"We should have saved!");
			String otoken = uri.getQueryParameter("oauth_token");
			if (otoken != null) {
				// The token in the callback must equal the request token still held by the
				// consumer; a mismatch makes Assert throw.
				Assert.assertEquals(otoken, mConsumer.getToken());
				String verifier = uri.getQueryParameter("oauth_verifier");
				new RetrieveAccessTokenTask().execute(verifier);
			} else {
				// Without oauth_token the callback counts as a refusal or cancel, and the activity
				// closes without calling setResult.
				String denied = uri.getQueryParameter("denied");
				Log.e(TAG, "Access denied or canceled. Token returned is: " + denied);
				finish();
			}
		}
	}

	private class RetrieveRequestTokenTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Returns the authorization URL. On failure it returns null and the activity closes.
			String URL = null;
			try {
				URL = mProvider.retrieveRequestToken(mConsumer, "fox-app://twitt");
			} catch (Exception e) {
				Log.e(TAG, "BeginOAuthTask", e);
			}
			return URL;
		}

		@Override
		protected void onPostExecute(String URL) {
			super.onPostExecute(URL);
			if (URL != null) {
				// Saved so that onNewIntent can tell the request step ran before a callback
				// arrives.
				FoxBaseApplication.saveRequestInformation(mSettings,
						mConsumer.getToken(), mConsumer.getTokenSecret());
				browser = (WebView) findViewById(R.id.webview);
				browser.loadUrl(URL);
				browser.setWebViewClient(new HelloWebViewClient());
			} else
				finish();
		}
	}

	private class RetrieveAccessTokenTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// Stays false when the exchange throws, so onPostExecute takes the failure path.
			Boolean bRet = false;
			try {
				mProvider.retrieveAccessToken(mConsumer, params[0]);
				bRet = true;

			} catch (Exception e) {
				Log.e(TAG, "BeginOAuthTask", e);
			}
			return bRet;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				String token = mConsumer.getToken();
				String secret = mConsumer.getTokenSecret();
				FoxBaseApplication.saveAuthInformation(mSettings, token, secret);
				FoxBaseApplication.saveRequestInformation(mSettings, null, null);

			}
			// Only a success stores the access token, clears the request pair and finishes with
			// RESULT_OK; a failed exchange finishes with RESULT_CANCELED.
			setResult(result ? RESULT_OK : RESULT_CANCELED);
			finish();
		}
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any URL containing the callback scheme is consumed here: its verifier goes to the
			// access-token task and the page is not loaded. Every other URL loads in the same
			// view, and returning true keeps the WebView from also handling it.
			if (url.indexOf("fox-app://twitt") != -1) {
				Uri uri = Uri.parse(url);
				String verifier = uri.getQueryParameter("oauth_verifier");
				new RetrieveAccessTokenTask().execute(verifier);
			} else {
				view.loadUrl(url);
			}
			return true;
		}
	}
}
