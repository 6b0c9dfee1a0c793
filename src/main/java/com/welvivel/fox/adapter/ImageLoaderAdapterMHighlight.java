/*
 * Binds JSON rows into a highlights grid, where each cell shows an image, a title and a date line.
 * The title key, the text alignment and the date line depend on the current site and language in
 * Utility. On the fox_movies site the date is parsed, rebuilt as weekday, month, day and time, and
 * translated through LanguageManager fields found by name. Programmes that aired before the
 * adapter was created are shown in grayscale. Other sites show a custom title field as the date
 * line instead.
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
import com.welvivel.fox.common.LanguageManager;
import com.welvivel.fox.utils.FxShowListDataVO;
import com.welvivel.fox.utils.ProgramDetailTagFoxVO;
import com.welvivel.fox.utils.Utility;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ImageLoaderAdapterMHighlight extends ArrayAdapter<JSONObject> {

	/**
	 * Set from the constructor's defaultWidth argument. It is used as the image height and as the
	 * loader's target width.
	 */
	private int height;
	private Context context;
	private ViewHolder holder;
	/**
	 * The am/pm marker is parsed in English, as the feed carries it.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat(
			"dd/MM/yyyy hh:mm a", Locale.US);
	private final String[] months = { "January", "February", "March", "April",
			"May", "June", "July", "August", "September", "October",
			"November", "December" };
	private final String[] weekdays = { "sunday", "monday", "tuesday",
			"wednesday", "thursday", "friday", "saturday" };
	/**
	 * Both cal and dt are created once per adapter. Every bind reuses cal, and dt holds the
	 * creation time rather than the time of binding. A programme that airs while the list is shown
	 * therefore stays in colour until a new adapter is made.
	 */
	private Calendar cal = Calendar.getInstance();
	private Date dt = new Date();
	

	public ImageLoaderAdapterMHighlight(Context context, int textViewResourceId,
			List<JSONObject> objects, int defaultWidth) {
		super(context, textViewResourceId, objects);
		this.context=context;
		height = defaultWidth;

	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		

		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.highlight_grid_item, null);
		}

		// Views, single-line ellipsis on title and date, and the tag are set up once per inflated
		// view.
		if (v.getTag() == null) {
			holder = new ViewHolder();
			holder.title = (TextView) v.findViewById(R.id.grid_title);
			
			holder.time = (TextView) v.findViewById(R.id.grid_date);
			holder.image = (ImageView) v.findViewById(R.id.gridImage);
			holder.pb = (ProgressBar) v.findViewById(R.id.progress);
			 v.setTag(holder);
			 holder.title.setMaxLines(1);
			 holder.title.setSingleLine(true);
			 holder.title.setEllipsize(TextUtils.TruncateAt.END);
			 holder.time.setMaxLines(1);
			 holder.time.setSingleLine(true);
			 holder.time.setEllipsize(TextUtils.TruncateAt.END);

		} else {
			holder = (ViewHolder) v.getTag();
		}
		JSONObject jo = getItem(position);
		
		AQuery aq = new AQuery(v);
		// Rebuilt on every bind, giving a full-width image exactly height pixels tall.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, height);
		holder.image.setLayoutParams(lp);
		try {
			
			aq.id(holder.image).progress(holder.pb).image(jo.getString(ProgramDetailTagFoxVO.getLUrl()) , true, true, height, 0, null, AQuery.FADE_IN);
			
			// The suffix picks the Arabic variant of the title key on the two sites that use one.
			String lang = "";
			if (Utility.LANGUAGE.equals("ar"))
				lang = "_ar";
			// Each site keeps its title under a different key: fox_movies uses 'progTitle',
			// uppercased; fox uses 'title'; all others use 'Title'.
			if (Utility.CURRENT_WEBSITE.equals("fox_movies"))
				holder.title.setText(jo.getString("progTitle").toUpperCase(Locale.ENGLISH));
			else if (Utility.CURRENT_WEBSITE.equals("fox"))
				holder.title.setText(jo.getString("title" + lang));
			else
				holder.title.setText(jo.getString("Title" + lang));
				
			if (Utility.LANGUAGE.equals("ar")){
				holder.title.setGravity(Gravity.RIGHT);
				holder.time.setGravity(Gravity.RIGHT);
			}

			else{
				holder.title.setGravity(Gravity.LEFT);
				holder.time.setGravity(Gravity.LEFT);
			}
			if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
				String date = jo.getString(ProgramDetailTagFoxVO.getDate());
				
				// Parsing throws for a date not in the 'dd/MM/yyyy hh:mm a' form. The catch then
				// leaves a recycled cell's date text and colour filter as they were.
				cal.setTime(sdf.parse(date));
				
				Date dateB = sdf.parse(date);
				
				// For '05/03/2014 09:30 PM' this builds 'wednesday , March 05, 09:30 pm'. The lone
				// comma makes token 1, so tokens 0, 2, 3, 4 and 5 are the weekday, month, '05,',
				// '09:30' and 'pm'.
				String time = weekdays[cal.get(Calendar.DAY_OF_WEEK) - 1]
						+ " , " + months[cal.get(Calendar.MONTH)] + " "
						+ getCorrectDateString(cal.get(Calendar.DAY_OF_MONTH))
						+ ", " + jo.getString(ProgramDetailTagFoxVO.getDate())
						.split(" ")[1] + " " + jo.getString(ProgramDetailTagFoxVO.getDate())
						.split(" ")[2].toLowerCase(
								Locale.ENGLISH);

				System.out.println("morgan: "
						+ time.split(" ")[4] + " :: "
						+ time.split(" ")[5]);
				// Tokens 4 and 5 are the same clock time and marker as parts 1 and 2 of the raw
				// date.
				String ampm = Utility.getTime(time.split(" ")[4],
						time.split(" ")[5].toLowerCase(Locale.ENGLISH));

				String timeString = "";

				String key = "";
				
				// Keys take the form 'wednesday_en' or 'march_ar'. An unknown key adds an empty
				// string, so the day or month is simply left out.
				key = time.split(" ")[0].toLowerCase(Locale.ENGLISH) + "_"
						+ Utility.LANGUAGE;
				timeString += getStringResourceByName(key)+ ", "; // day
				
				key = time.split(" ")[2].toLowerCase(Locale.ENGLISH) + "_"
						+ Utility.LANGUAGE;
				timeString += getStringResourceByName(key) + " "; // month
				
				// Token 3 keeps the comma added after the day, so '05,' appears in the output.
				timeString += time.split(" ")[3] + " "; // Date
			
				timeString += time.split(" ")[4] + " "; // Time
				
				timeString += ampm;
				
				holder.time.setText(timeString);
				// Grayscale marks programmes whose start time was before the adapter's creation
				// time.
				if(dt.after(dateB))
				{
					// grayscale for programmes already aired
					ColorFilter cf = new ColorMatrixColorFilter(
							new float[] {
									0.33f, 0.33f, 0.33f, 0, 0,// red
									0.33f, 0.33f, 0.33f, 0, 0,// green
									0.33f, 0.33f, 0.33f, 0, 0,// blue
									0f, 0f, 0f, 1, 0 });// alpha unchanged

					holder.image.setColorFilter(cf);
				}
				else
				{
					// Needed because a recycled cell may still carry the grayscale filter of an
					// aired programme.
					holder.image.clearColorFilter();
				}
			}

			else if(Utility.LANGUAGE.equals("en")){
				holder.time.setText(jo.getString(FxShowListDataVO.customTitle));
				System.out.println("morgan: "+jo.getString(FxShowListDataVO.customTitle));

			}
			else{
				holder.time.setText(jo.getString(FxShowListDataVO.customTitle + "_ar"));
				System.out.println("morgan: "+jo.getString(FxShowListDataVO.customTitle + "_ar"));

			}
		} catch (Exception e) {
			Log.e("Image Loader MH", e.toString());
		}
		
		
		return v;
	}

	private static class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView time;
		public ProgressBar pb;

	}
	/**
	 * Looks up a public static field of LanguageManager named exactly by the key and returns its
	 * string form. A missing or non-static field, or a null value, is logged and yields an empty
	 * string.
	 */
	private String getStringResourceByName(String aString) {
		try {

			Field field = LanguageManager.class.getField(aString);
			return field.get(null).toString();

		} catch (Exception e) {
			Log.i("DescriptionPage", aString + " not found");
		}

		return "";
	}
	/**
	 * Pads a single-digit day with a leading zero: 5 gives '05', while 12 is unchanged.
	 */
	private String getCorrectDateString(int date)
	{
		String dd=String.valueOf(date);
		if(dd.length()==1)
		{
			dd="0"+dd;
		}
		return dd;
		
	}
}
