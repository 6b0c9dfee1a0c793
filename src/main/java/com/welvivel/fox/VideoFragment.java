/*
 * Builds the videos tab in code: a two-column thumbnail grid with a hidden YouTube player view
 * stacked above it in a FrameLayout. load reads the site and network state from Utility and starts
 * a background fetch. The fetched JSON array refills the videos list the adapter draws from. A tap
 * stores the chosen id on MainFragmentActivity.videoID, releases any earlier player and
 * initializes a new one, forwarding the result to the activity. fullscreen mirrors the player so
 * the host can query or reset it through setFullscreenOff and stopPlayer.
 */
package com.welvivel.fox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.welvivel.fox.adapter.ImageLoaderAdapterVideo;
import com.welvivel.fox.common.FoxAPIHandler;
import com.welvivel.fox.common.LanguageManager;
import com.welvivel.fox.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The videos tab: the site's videos (Service.svc/Videos on the host of the site's highlights) as
 * a grid of thumbnails. A tap plays the video in the YouTube player over the grid; the hosting
 * activity's OnInitializedListener loads it. fullscreen follows the player.
 */
public class VideoFragment extends Fragment implements AdapterView.OnItemClickListener,
		YouTubePlayer.OnFullscreenListener, DialogInterface.OnClickListener {

	/** Placeholder key of this build for the player API. */
	private static final String DEVELOPER_KEY = "fox-guide-youtube-key";
	private static final String TAG = "VideoFragment";

	/**
	 * Mirrors the player's fullscreen state; stopPlayer and setFullscreenOff clear it even when no
	 * player exists.
	 */
	public boolean fullscreen = false;
	/**
	 * Handed to the adapter by reference, and Connection clears and refills it in place, so the
	 * adapter shows new rows after notifyDataSetChanged.
	 */
	private final ArrayList<JSONObject> videos = new ArrayList<JSONObject>();
	private ImageLoaderAdapterVideo adapter;
	private YouTubePlayerView playerView;
	/**
	 * Set only once initialization succeeds and nulled on release, so null means there is no live
	 * player.
	 */
	private YouTubePlayer player;
	/** The site the listed videos belong to. */
	private String website;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The player view is added after the grid, so when it is visible it draws over the grid.
		FrameLayout root = new FrameLayout(getActivity());
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(2);
		// Each cell is half the screen wide with a 4:3 height; for example, 1080 px wide gives
		// cells of 540 by 405.
		int width = getResources().getDisplayMetrics().widthPixels / 2;
		adapter = new ImageLoaderAdapterVideo(getActivity().getApplicationContext(),
				R.layout.video_item, videos, width, Math.round(width * 0.75f));
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		playerView = new YouTubePlayerView(getActivity());
		playerView.setVisibility(View.GONE);
		root.addView(grid);
		root.addView(playerView);
		// Runs on every view creation, so a recreated view fetches the list again.
		load();
		return root;
	}

	/** Fetches the current site's list, or tells that the network is missing. */
	private void load() {
		// Recorded so that onLanguageChanged and a finishing Connection can tell whether the site
		// changed since this fetch began.
		website = Utility.CURRENT_WEBSITE;
		// Clearing the flag here means this load answers the cache-clear request, and
		// onLanguageChanged won't reload again for it.
		Utility.DO_CLEAN_VIDEO = false;
		if (!Utility.isConnected) {
			// The message TextView is looked up on the result of show(), because the dialog's
			// views exist only once it is shown.
			TextView message = (TextView) new AlertDialog.Builder(getActivity())
					.setMessage(getStringResourceByName("nonet_" + Utility.LANGUAGE))
					.setPositiveButton("OK", this).show().findViewById(android.R.id.message);
			message.setGravity(Gravity.CENTER);
		} else {
			new Connection().execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((MainFragmentActivity) getActivity()).videoID = videos.get(position).optString("videoId");
		// Releasing first keeps at most one player alive; with no player this only resets
		// fullscreen.
		stopPlayer(true);
		playerView.setVisibility(View.VISIBLE);
		// Every tap initializes a new player, because stopPlayer has just released the previous
		// one.
		playerView.initialize(DEVELOPER_KEY, new YouTubePlayer.OnInitializedListener() {
			@Override
			public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer newPlayer,
					boolean wasRestored) {
				player = newPlayer;
				// Fullscreen changes made in the player report back to onFullscreen.
				player.setOnFullscreenListener(VideoFragment.this);
				((YouTubePlayer.OnInitializedListener) getActivity()).onInitializationSuccess(provider,
						newPlayer, wasRestored);
			}

			@Override
			public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
				((YouTubePlayer.OnInitializedListener) getActivity()).onInitializationFailure(provider, result);
			}
		});
	}

	@Override
	public void onFullscreen(boolean isFullscreen) {
		fullscreen = isFullscreen;
	}

	/**
	 * Only leaves fullscreen, and the player keeps playing.
	 */
	public void setFullscreenOff() {
		if (player != null)
			player.setFullscreen(false);
		fullscreen = false;
	}

	/** Pauses the player, or with release closes it and shows the grid again. */
	public void stopPlayer(boolean release) {
		if (player != null) {
			if (release) {
				player.release();
				player = null;
				playerView.setVisibility(View.GONE);
			} else {
				player.pause();
			}
		}
		// Reset on both branches and also when there is no player.
		fullscreen = false;
	}

	/** Reloads when the site changed or the cache was cleared. */
	public void onLanguageChanged() {
		// Expects load to have run, since website is null until then.
		if (!website.equals(Utility.CURRENT_WEBSITE) || Utility.DO_CLEAN_VIDEO) {
			stopPlayer(true);
			load();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	private String getStringResourceByName(String aString) {
		try {
			// Reads a public static field of LanguageManager by reflection, for example nonet_en
			// when LANGUAGE is en. A missing field or any other failure is logged and gives "".
			return LanguageManager.class.getField(aString).get(null).toString();
		} catch (Exception e) {
			Log.i(TAG, aString + " not found");
			return "";
		}
	}

	private class Connection extends AsyncTask<Void, Void, String> {
		/**
		 * The site is captured when the task is created, so both halves of the task use the site
		 * that was current then, even if website changes in between.
		 */
		private final String site = website;

		@Override
		protected String doInBackground(Void... params) {
			String host;
			// fox_movies and fox have their own hosts; any other value, fx included, uses the
			// third host.
			if (site.equals("fox_movies"))
				host = "movies-api.example";
			else if (site.equals("fox"))
				host = "shows-api.example";
			else
				host = "series-api.example";
			// The URL ends with the UTC offset in minutes, for example .../Service.svc/Videos/240
			// at UTC+4.
			return new FoxAPIHandler().executeCommand("http://" + host + "/Service.svc/Videos/"
					+ Utility.TIMEZONE_DIFFERENCE);
		}

		@Override
		protected void onPostExecute(String response) {
			// A result for a site that is no longer current is dropped, so a slow older fetch
			// can't replace a newer list.
			if (!site.equals(website))
				return;
			// Cleared before parsing. A response that isn't a JSON array leaves the grid empty,
			// and a failure partway through keeps the rows read so far.
			videos.clear();
			try {
				JSONArray list = new JSONArray(response);
				for (int i = 0; i < list.length(); i++)
					videos.add(list.getJSONObject(i));
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
			adapter.notifyDataSetChanged();
		}
	}
}
