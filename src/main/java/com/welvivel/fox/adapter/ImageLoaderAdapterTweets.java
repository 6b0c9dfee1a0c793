/*
 * Binds tweet JSON objects into rows showing the user's name, handle, text, profile picture and
 * any attached media image. The reply and retweet buttons call back into the owning
 * TwitterActivity with the row's tweet or its id.
 */
package com.welvivel.fox.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welvivel.fox.R;
import com.welvivel.fox.TwitterActivity;

import java.util.List;

import org.json.JSONObject;

public class ImageLoaderAdapterTweets extends ArrayAdapter<JSONObject> {
	private TwitterActivity twitter;
	private final Context _context;
	public ImageLoaderAdapterTweets(Context context, int textViewResourceId, List<JSONObject> objects,TwitterActivity twitterActivity) {
		super(context, textViewResourceId, objects);
		twitter = twitterActivity;
		this._context = context;
	}
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		if (v == null) {

			LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.tweets, null);
		}
		
		// No holder is kept, so the views are found on every bind.
		TextView name=(TextView)v.findViewById(R.id.toptext);
		TextView screenName=(TextView)v.findViewById(R.id.bottomtext);
		TextView comment=(TextView)v.findViewById(R.id.tv_tweet_comment);
		
		JSONObject tweet=getItem(position);

		AQuery aq=new AQuery(v);
		
		// Reply and retweet are shown at position 0 only, also on a recycled view that hid them.
		if(position==0)
		{
			// the first row shows its reply and retweet buttons
			v.findViewById(R.id.iv_tweet_reply).setVisibility(View.VISIBLE);
			v.findViewById(R.id.iv_tweet_retweet).setVisibility(View.VISIBLE);
		}
		else
		{
			v.findViewById(R.id.iv_tweet_reply).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.iv_tweet_retweet).setVisibility(View.INVISIBLE);
		}
		try {
			// The row's tag becomes the author's user id. If 'user' or any of its fields is
			// missing, the rest of this block is skipped, but the media block below still runs.
			v.setTag(tweet.getJSONObject("user").getString("id"));
			name.setText(tweet.getJSONObject("user").getString("name"));
			screenName.setText("@"+tweet.getJSONObject("user").getString("screen_name"));
			comment.setText(tweet.getString("text"));
			aq.id(R.id.iv_tweet).image(tweet.getJSONObject("user").getString("profile_image_url"),true, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ImageView iv = (ImageView) v.findViewById(R.id.iv_tweeted_image);
		// Hidden first so that a recycled row never shows the previous tweet's media. It becomes
		// visible only when this tweet has media.
		iv.setVisibility(View.GONE);
		try {
			if(tweet.getJSONObject("entities").has("media")){
				// The height comes from the first media item's 'small' size, so the image box is
				// sized before the picture loads.
				int height = tweet.getJSONObject("entities").getJSONArray("media").getJSONObject(0).getJSONObject("sizes").getJSONObject("small").getInt("h");
				aq.id(R.id.iv_tweeted_image).image(tweet.getJSONObject("entities").getJSONArray("media").getJSONObject(0).getString("media_url"),true, false);
				RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
				lp.addRule(RelativeLayout.BELOW,R.id.tv_tweet_comment);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				// The top margin comes from the margin_medium dimension and separates the image
				// from the tweet text above it.
				lp.setMargins(0,(int)twitter.getResources().getDimension(R.dimen.margin_medium), 0, 0);
				iv.setLayoutParams(lp);
				iv.setVisibility(View.VISIBLE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Listeners are replaced on every bind so that they act on this row's position and tweet
		// rather than those of a recycled one.
		v.findViewById(R.id.iv_tweet_reply).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int[] loc=new int[2];
				// The button's position in the window is passed to showPopup as the popup anchor.
				v.getLocationInWindow(loc);
				
				twitter.showPopup(twitter, new Point(loc[0],loc[1]), getItem(position));
			}
		});
		v.findViewById(R.id.iv_tweet_retweet).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					// The tweet's 'id' string is parsed as a Long. A missing or non-numeric id is
					// printed instead of retweeted.
					twitter.retweet(Long.valueOf(tweet.getString("id")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
		
		return v;
	}
	
	
}
