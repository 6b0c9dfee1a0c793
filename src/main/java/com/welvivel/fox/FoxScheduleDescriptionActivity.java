/*
 * Shows one program's details, which arrive as a JSON string extra: an image, a localized title
 * and description, a season line and an optional embedded wiki page. onCreate parses the extra,
 * and setDescriptionData fills the views and starts a Connection task that fetches the episode
 * schedule into the details field on a worker thread. The episode-schedule row stays dimmed until
 * that task ends. A tap before then sets isClicked so that onPostExecute opens the schedule, and a
 * tap afterwards opens it at once. The share buttons copy fields of the same JSON into static
 * DataManager fields before starting their screens, and a rightward fling closes the activity.
 */
package com.welvivel.fox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.welvivel.fox.common.DataManager;
import com.welvivel.fox.common.FoxAPIHandler;
import com.welvivel.fox.common.LanguageManager;
import com.welvivel.fox.custom.JustifiedTextView;
import com.welvivel.fox.utils.ProgramDetailTagFoxVO;
import com.welvivel.fox.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class FoxScheduleDescriptionActivity extends Activity implements View.OnClickListener,GestureDetector.OnGestureListener,View.OnTouchListener
{
	private final String TAG="FoxScheduleDescriptionFragment";
	private GestureDetector gDetector;
	/**
	 * The current Connection; onPause cancels it, and onResume replaces it if it was cancelled
	 * before loading finished.
	 */
	private AsyncTask<Void, Void, Void> loaderTask;
	/**
	 * isClicked records a tap on the schedule row made while loading; onPause clears it. isLoaded
	 * turns true in onPostExecute and is never reset.
	 */
	private boolean isClicked,isLoaded;
	/**
	 * The parsed intent extra, read again by onClick, connectToService and onPostExecute.
	 */
	private JSONObject json;
	/**
	 * Pixel size used for both width and height of the first button in the Arabic layout.
	 */
	private int size;
	/**
	 * Schedule array written on the worker thread; null until a response parses as a JSON array.
	 */
	private JSONArray details;
	/**
	 * Image URL chosen in setDescriptionData and read later by the pre-draw listener.
	 */
	private String lUrl;	

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fox_schedule_description);
		// The activity is its own gesture listener, so onFling receives swipes fed in by
		// onTouchEvent and onTouch.
		gDetector=new GestureDetector(this);
		size=(int) getResources().getDimension(R.dimen.padding_60);
		ImageView fbBtn=(ImageView)findViewById(R.id.descriptionFacebookBtn);		
		fbBtn.setOnClickListener(this);
		ImageView twittButton=(ImageView)findViewById(R.id.descriptionTwitterBtn);
		twittButton.setOnClickListener(this);
		findViewById(R.id.ll_description_episode_schedule).setOnClickListener(this);
		// A zero-duration animation with fillAfter simply holds the views at 0.6 alpha, marking
		// the schedule as not ready.
		AlphaAnimation alpha = new AlphaAnimation(0.6F, 0.6F);
		alpha.setDuration(0); 
		alpha.setFillAfter(true); 
		findViewById(R.id.description_episode_schedule).startAnimation(alpha);
		AlphaAnimation alpha1 = new AlphaAnimation(0.6F, 0.6F);
		alpha1.setDuration(0); 
		alpha1.setFillAfter(true); 
		findViewById(R.id.iv_description_episode).startAnimation(alpha1);
		// If the extra cannot be parsed, the exception is swallowed, json stays null, and neither
		// the views nor the schedule load are set up.
		try {
			json=new JSONObject(getIntent().getStringExtra("json"));
			setDescriptionData(json); 
		} catch (Exception e) {
			
		}
	}
	@Override
	public void onPause()
	{
		super.onPause();
		if(loaderTask!=null)
		{
			// Passing true interrupts the worker; a cancelled AsyncTask skips onPostExecute, so
			// isLoaded stays false and onResume can restart it.
			loaderTask.cancel(true);
		}
		// A pending tap is dropped, so coming back does not jump straight into the schedule.
		isClicked=false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A schedule load that onPause cancelled starts again.
		if(loaderTask!=null && loaderTask.isCancelled() && !isLoaded)
		{
			// An AsyncTask instance runs only once, so a fresh Connection is needed.
			loaderTask=new Connection();
			loaderTask.execute();
		}
	}
	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);		
	}
	/**
	 * Keys come from ProgramDetailTagFoxVO, with "_ar" appended to the title and description keys
	 * when the language is Arabic. Any missing key or bad number jumps to the outer catch,
	 * skipping every later step, including the schedule load.
	 */
	public void setDescriptionData(JSONObject jo)
	{
		final ImageView iView=(ImageView)findViewById(R.id.descriptionImageView);
		try {
			
			final String lang_filter=Utility.LANGUAGE.equals("ar")?"_ar":"";
			
			// The description-specific image URL is preferred; if its key is missing the general
			// URL is used, and if both are missing the outer catch is reached.
			try{
				lUrl=jo.getString(ProgramDetailTagFoxVO.getDescLUrl());
			}catch(Exception e){
				lUrl=jo.getString(ProgramDetailTagFoxVO.getLUrl());
			}
			final String title=jo.getString(ProgramDetailTagFoxVO.getTitle()+lang_filter);
			final String desc=jo.getString(ProgramDetailTagFoxVO.getDesc()+lang_filter);
			
			ViewTreeObserver vto = iView.getViewTreeObserver(); 
			  
			// Load the image once the view is measured, so it can be scaled to its width
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
			        @Override
			        public boolean onPreDraw() { 
			        		try {		                 
			                // The measured width is passed as AQuery's target width, with memory
			                // and file caching on and a fade-in for network loads.
			                new AQuery(FoxScheduleDescriptionActivity.this).id(R.id.descriptionImageView).image(lUrl,true,true,iView.getMeasuredWidth(),0,null,AQuery.FADE_IN_NETWORK);
			        	} catch (Exception e) {
			        		Log.e("fox desc", e.toString());
						} 
			                // The listener removes itself so the image loads only once; returning
			                // true lets this draw go ahead.
			                iView.getViewTreeObserver().removeOnPreDrawListener(this); 
			                return true; 
			        } 
			   }); 
			
			TextView titleView=(TextView)findViewById(R.id.descriptionTitle);
			TextView dateView=(TextView)findViewById(R.id.descriptionDate);
			JustifiedTextView descView=(JustifiedTextView)findViewById(R.id.descriptionProgramDesc);
			final TextView episode=(TextView)findViewById(R.id.description_episode_schedule);
			episode.setText(getStringResourceByName("episodeSchedule_"+Utility.LANGUAGE));
			titleView.setText(title);
			descView.setTextSize((int)getResources().getDimension(R.dimen.description_desc));
			descView.setTextColor("ffc0c4c6");
			descView.setText(desc);
			// Touches on the description text also reach the gesture detector, so a swipe over the
			// text closes the screen too.
			descView.setOnTouchListener(this);
			final String wiki=jo.getString(ProgramDetailTagFoxVO.getWiki());
			// An empty wiki URL hides the whole panel; otherwise the page loads in the embedded
			// WebView.
			if(wiki.equals(""))
			{
				findViewById(R.id.wiki_panel).setVisibility(View.GONE);
			}
			else
			{
				final WebView webView=(WebView)findViewById(R.id.wiki_webview);
				final ProgressBar pb=(ProgressBar)findViewById(R.id.wiki_progressBar);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setBuiltInZoomControls(true);
				// Returning true after loadUrl keeps followed links inside this WebView instead of
				// handing them to another app.
				webView.setWebViewClient(new WebViewClient() 
				{
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						view.loadUrl(url);
						return true;
				    }
				});
				webView.setWebChromeClient(new WebChromeClient() 
				{
					@Override
					public void onProgressChanged(WebView view, int progress) 
					{
						// The spinner is hidden at 100 percent and is never shown again for later
						// pages.
						if (progress == 100)
						{
							pb.setVisibility(View.GONE);
						}
					}
				});
				webView.loadUrl(wiki);
			}
			// seasonNo holds a numeric string: "3" shows the localized season word followed by "
			// 3", while "0" leaves the line empty.
			if(Integer.parseInt(jo.getString(ProgramDetailTagFoxVO.seasonNo))!=0)
			{
				dateView.setText(getStringResourceByName("season_"+Utility.LANGUAGE)+" "+jo.getString(ProgramDetailTagFoxVO.seasonNo));
			}
			else
			{
				dateView.setText("");
			}
			LinearLayout btnlayout=(LinearLayout)findViewById(R.id.description_btnLayout);			
			LinearLayout ll=(LinearLayout)findViewById(R.id.ll_description_episode_schedule);
			// Right-to-left layout for Arabic: move the buttons to the right and swap child order
			if(Utility.LANGUAGE.equals("ar"))
			{
				RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)btnlayout.getLayoutParams();
				// Passing 0 clears the left alignment so the button block can sit on the right.
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(size,size);
				int left=(int) getResources().getDimension(R.dimen.margin_large);
				llp.setMargins(left, 0, 0, 0);
				// The first button moves to the end with a size-by-size box and a left margin,
				// mirroring the order for right-to-left reading.
				View obj=btnlayout.getChildAt(0);
				btnlayout.removeView(obj);
				obj.setLayoutParams(llp);
				btnlayout.addView(obj);
				btnlayout.setLayoutParams(lp);
				
				obj=ll.getChildAt(0);
				ll.removeView(obj);
				ll.addView(obj);
				ll.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				
			}
			// Clearing details keeps an earlier schedule from being shown while the new load runs.
			details=null;
			// From 1.0 to 0.6 with zero duration and fillAfter leaves the row dimmed until
			// onPostExecute brightens it.
			AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.6F);
			alpha.setDuration(0); 
			alpha.setFillAfter(true); 
			findViewById(R.id.description_episode_schedule).startAnimation(alpha); 

			AlphaAnimation alpha1 = new AlphaAnimation(1.0F, 0.6F);
			alpha1.setDuration(0); 
			alpha1.setFillAfter(true); 
			findViewById(R.id.iv_description_episode).startAnimation(alpha1);
			// This is the only place a first load starts; onResume only restarts one that was
			// cancelled.
			loaderTask=new Connection();  
			loaderTask.execute();
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
	}

	/**
	 * Runs on the worker thread. The URL combines the timezone difference and the program id. On
	 * any failure the exception is logged and details keeps its previous value, which leads to the
	 * no-data dialog.
	 */
	public void connectToService()
	{
		try {
			
			String getURL="http://api.example/Service.svc/EpisodeSchedule/"+Utility.TIMEZONE_DIFFERENCE+"/"+json.getString(ProgramDetailTagFoxVO.getProgId());
			FoxAPIHandler apiHandler=new FoxAPIHandler();
			String response = apiHandler.executeCommand(getURL);
			details=new JSONArray(response);

			
		} catch (Exception e) {
			Log.i(TAG,e.toString());
		}
	}


	@Override
	public void onClick(View v)
	{
		if(v.getId()==R.id.descriptionFacebookBtn)
		{
			Intent intent=new Intent(getApplicationContext(),FacebookActivity.class);
			try {
				final String lang_filter=Utility.LANGUAGE.equals("ar")?"_ar":"";
				// The share screens read these static fields, so they are set before
				// startActivity. If a key is missing, the remaining assignments are skipped but
				// the screen still opens.
				DataManager.TWITTER_MESSAGE_TO_SEND=json.getString(ProgramDetailTagFoxVO.getTitle()+lang_filter);
				DataManager.TWITTER_IMAGE_TO_SEND=json.getString(ProgramDetailTagFoxVO.getSUrl());
				DataManager.TWITTER_DESC_TO_SEND= json.getString(ProgramDetailTagFoxVO.getDesc()+lang_filter);
			
				intent.putExtra("showId", json.getString(ProgramDetailTagFoxVO.getProgId()));
			} catch (Exception e) {
			}
			
			startActivity(intent);
		}
		else if(v.getId()==R.id.descriptionTwitterBtn)
		{
			Intent intent=new Intent(getApplicationContext(),TwitterActivity.class);
			try {
				final String lang_filter=Utility.LANGUAGE.equals("ar")?"_ar":"";
				DataManager.TWITTER_MESSAGE_TO_SEND=json.getString(ProgramDetailTagFoxVO.getTitle()+lang_filter);
				DataManager.TWITTER_IMAGE_TO_SEND=json.getString(ProgramDetailTagFoxVO.getSUrl());
				// The Twitter branch also sets the date and hashtag, which the Facebook branch
				// does not.
				DataManager.TWITTER_DATE=json.getString(ProgramDetailTagFoxVO.getDate());
				DataManager.TWITTER_DESC_TO_SEND= json.getString(ProgramDetailTagFoxVO.getDesc()+lang_filter);
				DataManager.TWITTER_HASHTAG=json.getString(ProgramDetailTagFoxVO.getHash());
				intent.putExtra("showId", json.getString(ProgramDetailTagFoxVO.getProgId()));
			} catch (Exception e) {
			}
			
			startActivity(intent);
		}
		else if(v.getId()==R.id.ll_description_episode_schedule)
		{
			
			// If the schedule is still loading, Connection opens it when done
			isClicked=true;
			// Before loading ends the tap only sets the flag; the same steps then run in
			// onPostExecute.
			if(isLoaded)
			{
				try {
					final String lang_filter=Utility.LANGUAGE.equals("ar")?"_ar":"";
					DataManager.TWITTER_MESSAGE_TO_SEND=json.getString(ProgramDetailTagFoxVO.getTitle()+lang_filter);
					DataManager.TWITTER_IMAGE_TO_SEND=json.getString(ProgramDetailTagFoxVO.getSUrl());
					DataManager.TWITTER_DESC_TO_SEND= json.getString(ProgramDetailTagFoxVO.getDesc()+lang_filter);
					DataManager.TWITTER_HASHTAG=json.getString(ProgramDetailTagFoxVO.getHash());
					DataManager.DESC_IMAGE=json.getString(ProgramDetailTagFoxVO.getDescSUrl());
				} catch (Exception e) {
				}
				
				// An empty array or a failed load shows the no-data alert instead of opening the
				// schedule.
				if(details!=null && details.length()>0)
				{
					Intent intent=new Intent(this,FoxScheduleDetailActivity.class);
					intent.putExtra("json", details.toString());
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				else
				{
					TextView tv=(TextView)new AlertDialog.Builder(this)
					.setMessage(getStringResourceByName("noData_"+Utility.LANGUAGE))
					.setPositiveButton("OK",new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
						 }
					}).show().findViewById(android.R.id.message);
					// The message view exists only after show(), so it is looked up and centered
					// afterwards.
					tv.setGravity(Gravity.CENTER);
				}
			}
		}
	}
	// Looks up a localized text by field name in LanguageManager
	private String getStringResourceByName(String aString)
	{
		 try {
		        // Reads a public static field by name, so "season_ar" reads
		        // LanguageManager.season_ar. A missing field logs the key and returns "", leaving
		        // that text blank.
		        return LanguageManager.class.getField(aString).get(null).toString();
		} catch (Exception e) {
			Log.i("DescriptionPage", aString+" not found");
			
		}
		 return "";
	}
	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY)
	{
		// Swipe to the right closes the screen
		if(e1.getRawX()<e2.getRawX() && Math.abs(e2.getRawX()-e1.getRawX())>60)
		{
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e)
	{
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY)
	{
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e)
	{
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}
	@Override
    public boolean onTouchEvent(MotionEvent me) 
	{
        // Touches that no child view consumes reach the detector here.
        return gDetector.onTouchEvent(me);
    }
	@Override
	public boolean onTouch(View v, MotionEvent me) 
	{
		return gDetector.onTouchEvent(me);
	}
	
	/**
	 * Walks the tree depth-first, clearing each background drawable's callback to its view. Each
	 * group then has its children removed and its background resource cleared, while plain views
	 * keep their backgrounds.
	 */
	private void unbindDrawables(View view) 
	{
		  if (view.getBackground() != null)
		  {
		    view.getBackground().setCallback(null);
		  }

		  if (view instanceof ViewGroup)
		  {
		    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
		    {
		      unbindDrawables(((ViewGroup) view).getChildAt(i));
		    }

		    ((ViewGroup) view).removeAllViews();
		    view.setBackgroundResource(0);
		  }
	}
	
	@Override
	protected void onDestroy()
	{
	  // Runs before super.onDestroy, while the layout is still attached.
	  unbindDrawables(findViewById(R.id.pdView));
	  super.onDestroy();
	}
	
	/**
	 * doInBackground runs the network call off the main thread, and onPostExecute updates the
	 * views on the main thread.
	 */
	private class Connection extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute() 
		{
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			connectToService();
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			// Full opacity is restored even when the load failed, since a tap can still show the
			// no-data dialog.
			AlphaAnimation alpha = new AlphaAnimation(0.6F, 1F);
			alpha.setDuration(0); 
			alpha.setFillAfter(true); 
			findViewById(R.id.description_episode_schedule).startAnimation(alpha);
			
			AlphaAnimation alpha1 = new AlphaAnimation(0.6F, 1F);
			alpha1.setDuration(0); 
			alpha1.setFillAfter(true); 
			findViewById(R.id.iv_description_episode).startAnimation(alpha1);
			// isLoaded is set before the flag is checked, so any later tap goes straight through
			// onClick.
			isLoaded=true;
			if(isClicked)
			{
				try {
					final String lang_filter=Utility.LANGUAGE.equals("ar")?"_ar":"";
					DataManager.TWITTER_MESSAGE_TO_SEND=json.getString(ProgramDetailTagFoxVO.getTitle()+lang_filter);
					DataManager.TWITTER_IMAGE_TO_SEND=json.getString(ProgramDetailTagFoxVO.getSUrl());
					DataManager.TWITTER_DESC_TO_SEND= json.getString(ProgramDetailTagFoxVO.getDesc()+lang_filter);
					DataManager.TWITTER_HASHTAG=json.getString(ProgramDetailTagFoxVO.getHash());
					DataManager.DESC_IMAGE=json.getString(ProgramDetailTagFoxVO.getDescSUrl());
				} catch (Exception e) {
				}
				if(details!=null&& details.length()>0)
				{
					Intent intent=new Intent(FoxScheduleDescriptionActivity.this,FoxScheduleDetailActivity.class);
					intent.putExtra("json", details.toString());
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				else
				{
					TextView tv=(TextView)new AlertDialog.Builder(FoxScheduleDescriptionActivity.this)
					.setMessage(getStringResourceByName("noData_"+Utility.LANGUAGE))
					.setPositiveButton("OK",new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
						 }
					}).show().findViewById(android.R.id.message);
					tv.setGravity(Gravity.CENTER);
				}
			}
		}
	}
}
