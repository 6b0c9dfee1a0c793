/*
 * Binds JSON rows into a scrolling strip of grayscale programme images, each with a title and an
 * air time. getView reuses a recycled row when it can and stores a ViewHolder in its tag. It loads
 * the image through AQuery, then fills the time and title from the row's date and title fields.
 * The caller marks one row with setSelectedIndex; getView then draws an orange border on that row
 * and remembers its view for getSelectedView.
 */
package com.welvivel.fox.adapter;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welvivel.fox.R;
import com.welvivel.fox.utils.ProgramDetailTagFoxVO;
import com.welvivel.fox.utils.Utility;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ImageAdapter extends ArrayAdapter<JSONObject> {

	private final Context _context;
	private View _selectedView;
	/**
	 * -1 matches no position, so no row is selected. Only getView reads this value, so a new
	 * selection shows only once the rows are bound again.
	 */
	private int _selectedIndex = -1;
	/**
	 * Sets the target width for the image load and, through a 3:4 ratio, the height of the image.
	 */
	private int width;

	public ImageAdapter(Context context, int textViewResourceId,
			List<JSONObject> objects, int defaultWidth) {
		super(context, textViewResourceId, objects);
		this._context = context;
		width = defaultWidth;
	}
	/**
	 * Shared across calls but reassigned at the start of every getView, so it always points at the
	 * holder of the row being bound.
	 */
	private ViewHolder holder;

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {

			LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.scroll_item, null);
		}
		// Holder creation and the fixed styling (image height, single-line title, grayscale
		// filter) happen once per inflated view. Recycled views keep them.
		if (v.getTag() == null) {
			holder = new ViewHolder();

			holder.title = (TextView) v.findViewById(R.id.pTitle);
			holder.time = (TextView) v.findViewById(R.id.pTime);
			holder.image = (ImageView) v.findViewById(R.id.scrollImageView);
			holder.pb = (ProgressBar) v.findViewById(R.id.progress);

			v.setTag(holder);
			// The height is three quarters of the width, rounded: a width of 400 gives 300, and
			// 333 gives 250 (249.75 rounded).
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, (int) Math
							.round(width * 0.75));

			holder.image.setLayoutParams(lp);
			holder.title.setMaxLines(1);
			holder.title.setSingleLine(true);
			holder.title.setEllipsize(TextUtils.TruncateAt.END);

			// grayscale: each output channel averages red, green and blue
			ColorFilter cf = new ColorMatrixColorFilter(
					new float[] {
							0.33f, 0.33f, 0.33f, 0, 0,// red
							0.33f, 0.33f, 0.33f, 0, 0,// green
							0.33f, 0.33f, 0.33f, 0, 0,// blue
							0f, 0f, 0f, 1, 0 });// alpha unchanged

			holder.image.setColorFilter(cf);

		}

		else {
			holder = (ViewHolder) v.getTag();
		}
		JSONObject jo = getItem(position);

		AQuery aq = new AQuery(v);
		try {
			String imageUrl = jo.getString(ProgramDetailTagFoxVO.getSUrl());

			// The image load starts before any date parsing, so a malformed date still leaves the
			// image loading.
			aq.id(holder.image).progress(holder.pb)
					.image(imageUrl, true, true, width, 0, null, AQuery.FADE_IN, 0);

			// Reading split part 2 throws when the date has fewer than three space-separated
			// parts. The catch is then reached before the time or title is set, so a recycled row
			// keeps its previous texts.
			System.out.println("dana time : "
					+ jo.getString(ProgramDetailTagFoxVO.getDate())
							.split(" ")[2].toLowerCase(Locale.ENGLISH)
					+ "_" + Utility.LANGUAGE);
			// Part 1 is the clock time and part 2 the marker, lowercased in English. Parts of a
			// date, '09:30' and 'PM' give '09:30 ' followed by Utility.getTime('09:30', 'pm').
			String time = jo.getString(ProgramDetailTagFoxVO.getDate())
					.split(" ")[1]
					+ " "
					+ Utility.getTime(
							jo.getString(ProgramDetailTagFoxVO.getDate())
									.split(" ")[1],
							jo.getString(ProgramDetailTagFoxVO.getDate())
									.split(" ")[2]
									.toLowerCase(Locale.ENGLISH));
			System.out.println("dana time 1: " + time);

			aq.id(holder.time).text(time);

			// The '_ar' title key is used only for Arabic outside fox_movies. The fox_movies site
			// always shows the plain title, uppercased and left-aligned.
			if (Utility.LANGUAGE.equals("ar")
					&& !Utility.CURRENT_WEBSITE.equals("fox_movies")) {
				aq.id(holder.title).text(
						jo.getString(ProgramDetailTagFoxVO.getTitle() + "_ar"));
				holder.title.setGravity(Gravity.RIGHT);
			} else {
				if (Utility.CURRENT_WEBSITE.equals("fox_movies"))
					aq.id(holder.title).text(
							jo.getString(ProgramDetailTagFoxVO.getTitle())
									.toUpperCase(Locale.US));
				else
					aq.id(holder.title).text(
							jo.getString(ProgramDetailTagFoxVO.getTitle()));
				holder.title.setGravity(Gravity.LEFT);
			}

		} catch (Exception e) {
			Log.i("ImageAdapter", e.toString());
		}

		// The background is reset on every other row because views are recycled. _selectedView
		// keeps the last view bound at the selected position, even after that view is rebound to
		// another row.
		if (position == _selectedIndex) {
			v.setBackgroundResource(R.drawable.orange_border);
			_selectedView = v;
		} else {
			v.setBackgroundDrawable(null);
		}
		return v;
	}

	private static class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView time;
		public ProgressBar pb;
	}

	public void setSelectedIndex(int val) {
		_selectedIndex = val;
	}

	public View getSelectedView() {
		return _selectedView;
	}
}
