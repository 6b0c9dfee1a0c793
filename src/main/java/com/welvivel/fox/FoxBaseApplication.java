/*
 * Keeps one process-wide Twitter OAuth consumer and one provider for the sign-in. Each is built on
 * its first request, so every screen that asks the application gets the same pair, and the request
 * token held in the consumer lasts from the authorize step to the access-token step. The static
 * save helpers write a token/secret pair into whatever preferences they are given. A null value
 * deletes its key instead of storing null.
 */
package com.welvivel.fox;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.welvivel.fox.twitter.DefaultKeysProvider;
import com.welvivel.fox.twitter.KeysProvider;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

/**
 * Holds the main window and the one Twitter OAuth consumer and provider that OAuthActivity and
 * TwitterActivity share, so a request token fetched by one is known to the other.
 */
public class FoxBaseApplication extends Application {

	private static final String REQUEST_TOKEN_URL = "https://api.twitter.com/oauth/request_token";
	private static final String ACCESS_TOKEN_URL = "https://api.twitter.com/oauth/access_token";
	private static final String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";

	private Activity mainActivity;
	private OAuthConsumer consumer;
	private OAuthProvider provider;

	public void setMainActivity(Activity activity) {
		mainActivity = activity;
	}

	public OAuthConsumer getOAuthConsumer() {
		// Built on the first call and returned unchanged afterwards, so a token the provider sets
		// on it during the request-token fetch is still there when the access token is fetched.
		if (consumer == null) {
			KeysProvider keys = new DefaultKeysProvider();
			consumer = new CommonsHttpOAuthConsumer(keys.getConsumerKey(), keys.getConsumerSecret());
		}
		return consumer;
	}

	public OAuthProvider getOAuthProvider() {
		// Built the same way on first use, always with the three fixed endpoints above.
		if (provider == null)
			provider = new CommonsHttpOAuthProvider(REQUEST_TOKEN_URL, ACCESS_TOKEN_URL, AUTHORIZE_URL);
		return provider;
	}

	/** Stores the pending request token; null values remove it. */
	public static void saveRequestInformation(SharedPreferences settings, String token, String secret) {
		save(settings, "request_token", token, "request_secret", secret);
	}

	/** Stores the access token the Twitter screens sign with; null values remove it. */
	public static void saveAuthInformation(SharedPreferences settings, String token, String secret) {
		save(settings, "user_token", token, "user_secret", secret);
	}

	/**
	 * The token and the secret are handled independently, so a token with a null secret stores the
	 * one and removes the other.
	 */
	private static void save(SharedPreferences settings, String tokenKey, String token,
			String secretKey, String secret) {
		SharedPreferences.Editor editor = settings.edit();
		if (token == null)
			editor.remove(tokenKey);
		else
			editor.putString(tokenKey, token);
		if (secret == null)
			editor.remove(secretKey);
		else
			editor.putString(secretKey, secret);
		// commit writes synchronously, so a read right after this call sees the new values.
		editor.commit();
	}
}
