package com.welvivel.fox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welvivel.fox.adapter.ImageLoaderAdapterVideo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The videos tab: the site's videos as a grid of thumbnails (video_item), played in the YouTube
 * player. fullscreen is true while the player fills the screen.
 */
public class VideoFragment extends Fragment {

	public boolean fullscreen = false;
	private final ArrayList<JSONObject> videos = new ArrayList<JSONObject>();
	private GridView grid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		grid = new GridView(getActivity());
		grid.setNumColumns(2);
		int width = getResources().getDisplayMetrics().widthPixels / 2;
		grid.setAdapter(new ImageLoaderAdapterVideo(getActivity().getApplicationContext(),
				R.layout.video_item, videos, width, Math.round(width * 0.75f)));
		return grid;
	}

	public void setFullscreenOff() {
		fullscreen = false;
	}

	public void stopPlayer(boolean release) {
	}

	public void onLanguageChanged() {
	}
}
