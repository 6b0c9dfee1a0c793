// Stand-in for the YouTube player API's YouTubePlayerView (a player is not rebuilt here): a black
// view that names the loaded video. initialize always succeeds, handing the listener a
// RecordingPlayer. See README.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

	private final TextView label;
	private RecordingPlayer player;

	public YouTubePlayerView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		label = new TextView(context);
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The key is ignored and the listener called at once; the real view connects to the YouTube
	 * app first.
	 */
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		player = new RecordingPlayer(label);
		listener.onInitializationSuccess(this, player, false);
	}

	/** The player of the last initialize, for a test to read. */
	public RecordingPlayer getPlayer() {
		return player;
	}
}
