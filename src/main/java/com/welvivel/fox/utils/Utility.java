/*
 * Mutable public static fields that serve as process-wide state for screens and receivers, with no
 * synchronization or persistence; each starts at its default when the process starts. getTime
 * picks the AM/PM wording by LANGUAGE. The typeface getters share one cache, so each font file is
 * read from assets once per process. generateHashKey only logs.
 */
package com.welvivel.fox.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Base64;
import android.util.Log;

import com.welvivel.fox.common.LanguageManager;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * State shared by every screen: the language and site in use, the device's UTC offset in
 * minutes, the network flag, the displayed day and the flags that ask the tabs to reload. Also
 * the typefaces kept in assets/fonts.
 */
public class Utility {

	/** The suffix of every LanguageManager key: "ar" or "en". */
	public static String LANGUAGE = "ar";
	/** "fox_movies", "fox" or "fx"; null until a site is chosen on the splash. */
	public static String CURRENT_WEBSITE = null;
	/**
	 * The device's offset from UTC in minutes, e.g. 240 for UTC+4. It starts at the offset of
	 * now, so the receivers that run without the main window (boot, time changes) see it too.
	 */
	public static int TIMEZONE_DIFFERENCE = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (1000 * 60);
	/** Cleared when the main window finds no network. */
	public static boolean isConnected = true;
	/** The ddMMyyyy day the main page shows; the highlights cache is keyed by it. */
	public static String currentDate = "";
	/**
	 * Set to ask a tab to reload; VideoFragment clears DO_CLEAN_VIDEO when it reloads.
	 */
	public static boolean DO_CLEAN_WEB = false;
	public static boolean DO_CLEAN_SHOWS = false;
	public static boolean DO_CLEAN_VIDEO = false;
	/** Set while a sign-in was started from the settings page only. */
	public static boolean Is_for_login = false;
	public static int TEXT_WIDTH = 0;

	/** Placeholder consumer pair of this build's Twitter application. */
	public static final String CONSUMER_KEY = "fox-guide-consumer-key";
	public static final String CONSUMER_SECRET = "fox-guide-consumer-secret";
	/** The preferences FoxBaseApplication.saveAuthInformation writes the access token to. */
	public static final String TWITTER_ACCESS_KEY = "user_token";
	public static final String TWITTER_ACCESS_SECRET = "user_secret";

	/** Typefaces already read from assets/fonts, by file name. */
	private static final Map<String, Typeface> FONTS = new HashMap<String, Typeface>();

	/**
	 * The time-of-day marker in the current language for an "hh:mm" time and "am" or "pm" in
	 * either case: LanguageManager.GET_ARB_AM_PM for Arabic, am_en or pm_en otherwise.
	 */
	public static String getTime(String time, String ampm) {
		// Arabic passes on both the time and the lower-cased marker, so "PM" becomes "pm";
		// Locale.ENGLISH avoids locale-specific case rules such as the Turkish dotless i.
		if (LANGUAGE.equals("ar")) {
			return LanguageManager.GET_ARB_AM_PM(time, ampm.toLowerCase(Locale.ENGLISH));
		}
		// Any value other than "am" in any case, including "", selects pm_en; a null ampm throws.
		return ampm.equalsIgnoreCase("am") ? LanguageManager.am_en : LanguageManager.pm_en;
	}

	private static Typeface font(AssetManager assets, String name) {
		// The first call for a name reads fonts/<name>.ttf; later calls return the same Typeface.
		Typeface typeface = FONTS.get(name);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(assets, "fonts/" + name + ".ttf");
			FONTS.put(name, typeface);
		}
		return typeface;
	}

	public static Typeface getGothamBold(AssetManager assets) {
		return font(assets, "Gotham-Bold");
	}

	public static Typeface getGothamBlack(AssetManager assets) {
		return font(assets, "Gotham-Black");
	}

	public static Typeface getGothamLight(AssetManager assets) {
		return font(assets, "Gotham-Light");
	}

	public static Typeface getGothamBook(AssetManager assets) {
		return font(assets, "Gotham-Book");
	}

	public static Typeface getGothamMedium(AssetManager assets) {
		return font(assets, "Gotham-Medium");
	}

	public static Typeface getTahomaNormal(AssetManager assets) {
		return font(assets, "Tahoma");
	}

	public static Typeface getTahomaBold(AssetManager assets) {
		return font(assets, "Tahoma-Bold");
	}

	/**
	 * Logs the base64 SHA hash of each signing key, the value the Facebook app settings ask for.
	 * Failures are only logged.
	 */
	public static void generateHashKey(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Nothing is logged when the package reports no signatures.
			if (info.signatures == null)
				return;
			for (Signature signature : info.signatures) {
				// A new digest for each signature, so the hashes don't mix.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Base64.DEFAULT adds a trailing newline to the logged value.
				Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (Exception e) {
			// Covers both a missing package and an unavailable digest algorithm.
			Log.e("KeyHash", e.toString());
		}
	}
}
