// Stand-in for the YouTube player API's player (a player is not rebuilt here). See README.
package com.google.android.youtube.player;

public interface YouTubePlayer {

	void loadVideo(String videoId);

	void pause();

	void release();

	boolean isPlaying();

	void setFullscreen(boolean fullscreen);

	void setOnFullscreenListener(OnFullscreenListener listener);

	/**
	 * Declares no initialize, unlike the real Provider; YouTubePlayerView adds its own.
	 */
	interface Provider {
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface OnFullscreenListener {
		void onFullscreen(boolean isFullscreen);
	}
}
