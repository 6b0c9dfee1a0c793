/*
 * Static helpers over two SharedPreferences files: the default file for cached lists and settings,
 * and a private file for reminders. Every write uses commit, so it is on disk before the call
 * returns. clearApplicationData removes every default-preferences key not in KEPT and then starts
 * AQuery's cache cleanup without waiting for it. The public static strings are plain process-wide
 * fields with no persistence; they start empty (the about texts start null) and reset when the
 * process ends.
 */
package com.welvivel.fox.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.androidquery.util.AQUtility;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The app's stores. Cached data and settings live in the default preferences (the same file the
 * Twitter sign-in writes its tokens to); reminders live in a file of their own, so clearing the
 * cache keeps them. The static fields carry what the share screens and about pages show.
 */
public class DataManager {

	/** About texts (AboutUs) and frequencies (Frequency) per site, as fetched. */
	public static String FM_ABOUT1, FM_ABOUT2, FOX_ABOUT1, FOX_ABOUT2, FX_ABOUT1, FX_ABOUT2;

	/** What the Twitter and Facebook screens share. */
	public static String TWITTER_MESSAGE_TO_SEND = "";
	public static String TWITTER_IMAGE_TO_SEND = "";
	public static String TWITTER_DESC_TO_SEND = "";
	public static String TWITTER_HASHTAG = "";
	public static String TWITTER_DATE = "";
	public static String MESSAGE_TO_POST = "";
	/** The show image the episode-schedule screen shows. */
	public static String DESC_IMAGE = "";

	/**
	 * The name of the reminders file, which is apart from the default preferences that
	 * clearApplicationData prunes.
	 */
	private static final String ALARMS = "fox_alarms";
	/** Settings and sign-in state that survive clearing the cache. */
	private static final List<String> KEPT = Arrays.asList("language",
			"user_token", "user_secret", "request_token", "request_secret");

	private static SharedPreferences preferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static SharedPreferences alarms(Context context) {
		return context.getSharedPreferences(ALARMS, Context.MODE_PRIVATE);
	}

	/** The stored value, or "" when there is none. */
	public static String getPreference(Context context, String key) {
		// A missing key and a stored "" both return ""; a non-string value under the key throws
		// ClassCastException.
		return preferences(context).getString(key, "");
	}

	public static void setStringPreference(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).commit();
	}

	public static void setAlarmPreference(Context context, String key, String value) {
		alarms(context).edit().putString(key, value).commit();
	}

	/** The stored reminder, or "" when there is none. */
	public static String getAlarmPreferenceByKey(Context context, String key) {
		return alarms(context).getString(key, "");
	}

	public static Map<String, ?> getAlarmPreferences(Context context) {
		// Every reminder, keyed as it was stored.
		return alarms(context).getAll();
	}

	public static void removeAlarmPreference(Context context, String key) {
		alarms(context).edit().remove(key).commit();
	}

	/**
	 * Drops every cached schedule and highlight list and AQuery's image cache. Reminders, the
	 * language and the Twitter tokens stay.
	 */
	public static void clearApplicationData(Context context) {
		SharedPreferences.Editor editor = preferences(context).edit();
		// The key set comes from a separate getAll snapshot and every removal is queued on one
		// editor, so the single commit below applies them all together.
		for (String key : preferences(context).getAll().keySet()) {
			if (!KEPT.contains(key))
				editor.remove(key);
		}
		editor.commit();
		// Runs in the background, so cached files may still exist when this method returns.
		AQUtility.cleanCacheAsync(context, 0, 0);
	}
}
