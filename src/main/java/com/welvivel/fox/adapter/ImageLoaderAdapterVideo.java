/*
 * Binds video JSON rows into fixed-size thumbnail cells. Each cell has a background, a thumbnail
 * image and a play-button strip along its bottom edge.
 */
package com.welvivel.fox.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.welvivel.fox.R;

import java.util.List;

import org.json.JSONObject;

public class ImageLoaderAdapterVideo extends ArrayAdapter<JSONObject> {

	private int width;
	private int height;
	/**
	 * The same list passed to the superclass. getCount and getItem read it directly, so changes to
	 * this list object show on the next bind.
	 */
	private List<JSONObject> list;
	private Context context;
	public ImageLoaderAdapterVideo(Context context, int textViewResourceId,
			List<JSONObject> objects, int defaultWidth, int defaultHeight) {
		super(context, textViewResourceId, objects);
		this.context=context;
		width = defaultWidth;
		height = defaultHeight;
		list = objects;
	

	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		
		

		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.video_item, null);
		}
		System.out.println("ImageLoaderAdapterVideo.getView()    " + position);
		JSONObject jo = list.get(position);


		AQuery aq = new AQuery(v);
		try {
			// The thumbnail URL comes from 'thumbUrls'. A missing key is logged, and the cell
			// keeps whatever image it had.
			aq.id(R.id.video_imageView).progress(R.id.progress)
					.image(jo.getString("thumbUrls"), true, true, width, 0, null, AQuery.FADE_IN);

		} catch (Exception e) {
			Log.e("Video adapter", e.toString());
		}
		ImageView iView = (ImageView) v.findViewById(R.id.video_imageView);
		// Every thumbnail gets exactly the width and height given to the constructor, whatever the
		// picture's own size.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				width, height);
		iView.setLayoutParams(lp);

		// The strip spans the full cell width at the padding_55 height and is pinned to the bottom
		// of the cell.
		int stripHeight = (int) context.getResources().getDimension(R.dimen.padding_55);
		RelativeLayout.LayoutParams stripParams = new RelativeLayout.LayoutParams(
				width, stripHeight);
		stripParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		v.findViewById(R.id.iv_video_play_button).setLayoutParams(stripParams);
		// The same params object is given to the background, so it matches the thumbnail's size.
		v.findViewById(R.id.video_imageViewBg).setLayoutParams(lp);

		return v;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return list.get(position);
	}
}
