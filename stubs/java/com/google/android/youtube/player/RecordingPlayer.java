// Stand-in player of the YouTube stand-in: plays nothing, records the loaded video, the playing
// and fullscreen state, and tells its fullscreen listener. See README.
package com.google.android.youtube.player;

import android.widget.TextView;

public class RecordingPlayer implements YouTubePlayer {

	private final TextView label;
	private String videoId;
	private boolean playing, fullscreen, released;
	private OnFullscreenListener fullscreenListener;

	RecordingPlayer(TextView label) {
		this.label = label;
	}

	@Override
	public void loadVideo(String videoId) {
		this.videoId = videoId;
		playing = true;
		label.setText("\u25B6 " + videoId);
	}

	@Override
	public void pause() {
		playing = false;
	}

	@Override
	public void release() {
		playing = false;
		// The real API forbids any further use after release, but here later calls still record
		// state.
		released = true;
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	@Override
	public void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
		if (fullscreenListener != null)
			fullscreenListener.onFullscreen(fullscreen);
	}

	@Override
	public void setOnFullscreenListener(OnFullscreenListener listener) {
		fullscreenListener = listener;
	}

	public String getVideoId() {
		return videoId;
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public boolean isReleased() {
		return released;
	}
}
