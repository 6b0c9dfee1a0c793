/*
 * Shows one program's details, passed as a JSON string in the launching intent: its image,
 * localized title and description, a formatted air date, and a page loaded into a WebView from the
 * JSON's wiki URL. setDescriptionData fills the views and starts a Connection task, whose
 * background step calls connectToService to fetch the episode schedule into details; onPostExecute
 * then sets isLoaded and restores the schedule button's opacity. A schedule tap made before the
 * fetch ends only sets isClicked, and onPostExecute opens the schedule screen or a no-data dialog
 * for it, so the two flags hand that tap from the UI thread to the task. The share buttons and the
 * schedule path copy program fields into DataManager static fields before starting the next
 * activity.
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
import com.welvivel.fox.utils.FoxShowListDataVO;
import com.welvivel.fox.utils.ProgramDetailTagFoxVO;
import com.welvivel.fox.utils.Utility;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "DefaultLocale", "SetJavaScriptEnabled" })
public class FoxShowDescriptionActivity extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener
							         , View.OnTouchListener {
	// Fed from both onTouchEvent and the description view's onTouch, so a fling over the text also
	// closes the screen.
	private GestureDetector gDetector;
	private final String TAG="FoxShowDesciptionFragemtn";
	private final String[] months={"January","February","March","April","May",
									"June","July","August","September","October","November","December"};
	// Schedule array from the service; null until a fetch succeeds, and still null if the request
	// or parsing throws, which leads to the no-data dialog.
	private JSONArray details;
	private final String[] weekdays={"sunday","monday","tuesday","wednesday","thursday","friday","saturday"};
	private JSONObject json;
	private AsyncTask<Void, Void, Void> loaderTask;
	// isLoaded is set by onPostExecute even when the fetch failed; isClicked remembers a schedule
	// tap waiting on the load and is cleared in onPause.
	private boolean isLoaded, isClicked; 
	// Width and height in pixels given to the first share button when the Arabic layout is
	// applied.
	private int size;
	// Kept as a field because the pre-draw listener reads it after setDescriptionData returns.
	private  String lUrl;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fox_schedule_description);
		size=(int) getResources().getDimension(R.dimen.padding_60);
		// The activity is its own listener; onFling is the only callback that does anything.
		gDetector=new GestureDetector(this);
		ImageView fbBtn=(ImageView)findViewById(R.id.descriptionFacebookBtn);
		fbBtn.setOnClickListener(this);
		ImageView twittButton=(ImageView)findViewById(R.id.descriptionTwitterBtn);
		twittButton.setOnClickListener(this);
		
				findViewById(R.id.ll_description_episode_schedule).setOnClickListener(this);
				// A zero-length animation with fill-after dims the schedule label and icon to 60%
				// opacity at once, so they look disabled until onPostExecute brings them back to
				// full opacity.
				AlphaAnimation alpha = new AlphaAnimation(0.6F, 0.6F);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				findViewById(R.id.description_episode_schedule).startAnimation(alpha);
				AlphaAnimation alpha1 = new AlphaAnimation(0.6F, 0.6F);
				alpha1.setDuration(0);
				alpha1.setFillAfter(true);
				findViewById(R.id.iv_description_episode).startAnimation(alpha1);
				// If the extra is missing or isn't a JSON object, parsing throws and
				// setDescriptionData never runs, so loaderTask stays null and onResume starts
				// nothing.
				try {
					json=new JSONObject(getIntent().getStringExtra("json"));
					setDescriptionData(json);
				} catch (Exception e) {
				}
				
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// A cancelled AsyncTask skips onPostExecute, so isLoaded stays false and onResume's
		// restart check applies.
		if(loaderTask!=null){
			loaderTask.cancel(true);
		}
		// Cleared so that a tap made before leaving does not open the schedule when the user comes
		// back.
		isClicked=false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A schedule load that onPause cancelled starts again.
		if (loaderTask != null && loaderTask.isCancelled() && !isLoaded) {
			// A new task is built because an AsyncTask instance can be executed only once.
			loaderTask = new Connection();
			loaderTask.execute();
		}
	}
	
    public void onBackPressed() {
    	finish();
    	// Plays the same slide-right exit as a fling.
    	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

   
	

	// Each required key is read with getString, which throws if the key is absent; any throw skips
	// every step after it, including the schedule load, and is only logged.
	public void setDescriptionData(final JSONObject jo){
		final ImageView iView=(ImageView) findViewById(R.id.descriptionImageView);
		
		try {
			String s="";
			// The "_ar" suffix picks the Arabic variants of the title and description keys.
			if(Utility.LANGUAGE.equals("ar")){
				s="_ar";
			}
			String date=jo.getString(FoxShowListDataVO.txDate);
			lUrl=jo.getString(FoxShowListDataVO.lUrl);
			String title=jo.getString(FoxShowListDataVO.title+s);
			String desc=jo.getString(FoxShowListDataVO.desc+s);
			ViewTreeObserver vto = iView.getViewTreeObserver(); 
	        // Waits until the image view has been measured, so getMeasuredWidth returns its real
	        // width and AQuery can use that as the target width for the image; the listener
	        // removes itself on the first pass, so the image is requested only once.
	        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
	            public boolean onPreDraw() { 
	            		try {
	            			 AQuery aquery = new AQuery(FoxShowDescriptionActivity.this);
	            			 aquery.id(R.id.descriptionImageView).image(lUrl, true, true, iView.getMeasuredWidth(), 0, null, -2);
						} catch (Exception e) {
							Log.e("fox desc", e.toString());
						}
	            	
	            	
	                iView.getViewTreeObserver().removeOnPreDrawListener(this); 
	                // Returning true lets this frame go on drawing.
	                return true; 
	            } 
	        });
			
			TextView titleView=(TextView) findViewById(R.id.descriptionTitle);
			TextView dateView=(TextView)findViewById(R.id.descriptionDate);
			JustifiedTextView descView=(JustifiedTextView) findViewById(R.id.descriptionProgramDesc);
			TextView episode =(TextView)findViewById(R.id.description_episode_schedule);
			episode.setText(getStringResourceByName("episodeSchedule_"+Utility.LANGUAGE));
			titleView.setText(title);
			descView.setTextSize((int)getResources().getDimension(R.dimen.description_desc));
			descView.setTextColor("ffc0c4c6");
			descView.setText(desc);
			descView.setOnTouchListener(this);
			Calendar cal=Calendar.getInstance();
			// Date(int, int, int) expects the year counted from 1900
			cal.setTime(new Date(Integer.parseInt(date.split("/")[2].split(" ")[0])-1900,Integer.parseInt(date.split("/")[1])-1 ,
					Integer.parseInt(date.split("/")[0])));
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes weekdays; MONTH is
			// already 0-based for months. With Arabic, a Monday builds the key "monday_ar".
			String day=getStringResourceByName(weekdays[cal.get(Calendar.DAY_OF_WEEK)-1].toLowerCase()+"_"+Utility.LANGUAGE);
			String month=getStringResourceByName(months[cal.get(Calendar.MONTH)].toLowerCase()+"_"+Utility.LANGUAGE);
			String ampm=Utility.getTime(date.split(" ")[1],date.split(" ")[2].toLowerCase() );
			// Yields text shaped as "Day, Month D, time" followed by the getTime result.
			dateView.setText(day+", "+month+" "+cal.get(Calendar.DAY_OF_MONTH)+", "+date.split(" ")[1]+" "+ampm);
			
			LinearLayout btnlayout=(LinearLayout)findViewById(R.id.description_btnLayout);
			LinearLayout ll =(LinearLayout) findViewById(R.id.ll_description_episode_schedule);
			
			//wiki-webview
			final ProgressBar pb=(ProgressBar)findViewById(R.id.wiki_progressBar);
			final WebView webView = (WebView) findViewById(R.id.wiki_webview);
	        webView.getSettings().setJavaScriptEnabled(true);
	        
	        webView.getSettings().setSupportZoom(true);
	        // Links tapped inside the page load in this same WebView instead of opening another
	        // app.
	        webView.setWebViewClient(new WebViewClient() {
	            
	            
	            public boolean shouldOverrideUrlLoading(WebView view, String url)
	            {
	                view.loadUrl(url);
	                return true;
	            }
	        });
	        webView.setWebChromeClient(new WebChromeClient() {

	            public void onProgressChanged(WebView view, int progress) {

	                // The bar is hidden the first time a page reaches 100%, and nothing here shows
	                // it again for later pages.
	                if (progress == 100) {
	                    pb.setVisibility(View.GONE);
	                }
	            }
	        });
	        webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
	        // A literal key rather than a FoxShowListDataVO constant; if it is absent, the Arabic
	        // layout and the schedule load are both skipped.
	        webView.loadUrl(jo.getString("WikiUrl"));
			
		   // For Arabic, the share buttons move to the right edge, the first button is sized to
		   // size×size with a left margin and re-added at the end so their order is reversed, and
		   // the schedule row's first child moves to the end with the row aligned right.
		   if(Utility.LANGUAGE.equals("ar")){
				RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) btnlayout.getLayoutParams();
				// A rule value of 0 clears left alignment; with both left and right rules set,
				// RelativeLayout would stretch the layout across the parent.
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				btnlayout.setLayoutParams(lp);
				LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(size, size);
				int left=(int)getResources().getDimension(R.dimen.margin_large);
				llp.setMargins(left, 0, 0, 0);
				View obj=btnlayout.getChildAt(0);
				btnlayout.removeView(obj);
				obj.setLayoutParams(llp);
				btnlayout.addView(obj);
				btnlayout.setLayoutParams(lp);
				View object=ll.getChildAt(0);
				ll.removeView(object);
				ll.addView(object);
				ll.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			}
			// Dims the schedule controls again before a new load; onPostExecute undoes this.
			AlphaAnimation alpha = new AlphaAnimation(1, 0.6F);
			alpha.setDuration(0);
			alpha.setFillAfter(true);
			findViewById(R.id.description_episode_schedule).startAnimation(alpha);
			AlphaAnimation alpha1 = new AlphaAnimation(1, 0.6F);
			alpha1.setDuration(0);
			alpha1.setFillAfter(true);
			findViewById(R.id.iv_description_episode).startAnimation(alpha1);
			// Cleared so a schedule from an earlier load can't be shown if this fetch fails.
			details=null;
			loaderTask=new Connection();
			loaderTask.execute();
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
		
	}
	
	// Runs on the task's background thread, so it must not touch views. The request path carries
	// the timezone difference and the program id; on any failure details keeps its old value,
	// which is null after setDescriptionData.
	public void connectToService(){
		try {
			String getURL = "http://api.example/Service.svc/EpisodeSchedule/"+Utility.TIMEZONE_DIFFERENCE+"/"+json.getString(FoxShowListDataVO.progId);
			FoxAPIHandler apiHandler=new FoxAPIHandler();
			String response=apiHandler.executeCommand(getURL);
			// A body that isn't a JSON array throws here and is only logged.
			details=new JSONArray(response);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		
	}
	@Override
	public void onClick(View v) {
		
		// The Facebook path also fills the TWITTER_* fields of DataManager. The activity starts
		// even if reading the JSON failed.
		if(v.getId()==R.id.descriptionFacebookBtn){
			final Intent intent = new Intent(getApplicationContext(), FacebookActivity.class);
			try {
				String lang_filter="";
				if(Utility.LANGUAGE.equals("ar")){
					lang_filter="_ar";
				}
				DataManager.TWITTER_MESSAGE_TO_SEND=json.getString(FoxShowListDataVO.title+lang_filter);
				DataManager.TWITTER_IMAGE_TO_SEND=json.getString(FoxShowListDataVO.sUrl); 
				DataManager.TWITTER_DESC_TO_SEND=json.getString(FoxShowListDataVO.desc+lang_filter);
				intent.putExtra("showId", json.getString(FoxShowListDataVO.progId));
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			startActivity(intent);
		}else if(v.getId()==R.id.descriptionTwitterBtn){
			final Intent intent = new Intent(getApplicationContext(), TwitterActivity.class);
			try {
				String lang_filter="";
				if(Utility.LANGUAGE.equals("ar")){
					lang_filter="_ar";
				}
				DataManager.TWITTER_MESSAGE_TO_SEND=json.getString(FoxShowListDataVO.title+lang_filter);
				DataManager.TWITTER_IMAGE_TO_SEND=json.getString(FoxShowListDataVO.sUrl); 
				DataManager.TWITTER_DESC_TO_SEND=json.getString(FoxShowListDataVO.desc+lang_filter);
				DataManager.TWITTER_DATE=json.getString(FoxShowListDataVO.txDate);
				DataManager.TWITTER_HASHTAG=json.getString(FoxShowListDataVO.hashTag);
				intent.putExtra("showId", json.getString(FoxShowListDataVO.progId));
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			startActivity(intent);
		}else if(v.getId()==R.id.ll_description_episode_schedule){
			// Set before the isLoaded check, so a tap during loading is served later by
			// onPostExecute.
			isClicked=true;
			if(isLoaded){
				if(details!=null && details.length()>0){
					try {
						String s="";
						if(Utility.LANGUAGE.equals("ar")){
							s="_ar";
						}
							DataManager.TWITTER_MESSAGE_TO_SEND=json.getString(FoxShowListDataVO.title+s);
							DataManager.TWITTER_IMAGE_TO_SEND=json.getString(FoxShowListDataVO.sUrl); 
							DataManager.TWITTER_DESC_TO_SEND=json.getString(FoxShowListDataVO.desc+s);
							DataManager.TWITTER_DATE=json.getString(FoxShowListDataVO.txDate);
							// This path clears the hashtag, while the onPostExecute path reads one
							// from the JSON.
							DataManager.TWITTER_HASHTAG="";
							DataManager.DESC_IMAGE=json.getString(FoxShowListDataVO.sUrl);
					} catch (Exception e) {
						Log.i(TAG, e.getMessage());
					}
					
					final Intent intent = new Intent(getApplicationContext(), FoxScheduleDetailActivity.class);
					// The schedule travels to the next screen as a JSON string extra.
					intent.putExtra("json", details.toString());
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					// The message view exists only after show(), so centering it has to follow
					// show.
					AlertDialog dialog=new AlertDialog.Builder(this).setMessage(getStringResourceByName("noData_"+Utility.LANGUAGE))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
					((TextView)dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
				}
				
			}
		}
	}
	// Returns "" for a missing field, so a missing translation appears as blank text rather than
	// an error.
	private String getStringResourceByName(String aString) {
        try{
        	// Localized strings are public static fields of LanguageManager
        	return LanguageManager.class.getField(aString).get(null).toString();
        }catch(Exception e)
        {
            Log.i("DescriptionPage", aString+" not found");
            return "";
        }
    }


	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A rightward fling of more than 60 raw pixels closes the screen: down at x=100 and up at
		// x=170 gives 70, which closes it; up at x=150 gives 50, which doesn't.
		if(e1.getRawX()<e2.getRawX() && ((Math.abs(e2.getRawX()-e1.getRawX()))>60)){
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		
		// Returning false leaves the event unconsumed whether or not the screen closed.
		return false;
	}


	@Override
	public void onLongPress(MotionEvent e) {
		
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}


	@Override
	public void onShowPress(MotionEvent e) {
		
	}


	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}


	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return gDetector.onTouchEvent(me);
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the description view go through the same detector as the activity's own
		// touches.
		return gDetector.onTouchEvent(event);
	}
	
	
	// Only one Connection is kept in loaderTask; setDescriptionData and onResume each create a new
	// one.
	private class Connection extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			connectToService();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Full opacity is restored whether or not the fetch succeeded.
			AlphaAnimation alpha = new AlphaAnimation(0.6F, 1);
			alpha.setDuration(0);
			alpha.setFillAfter(true);
			findViewById(R.id.description_episode_schedule).startAnimation(alpha);
			AlphaAnimation alpha1 = new AlphaAnimation(0.6F, 1);
			alpha1.setDuration(0);
			alpha1.setFillAfter(true);
			findViewById(R.id.iv_description_episode).startAnimation(alpha1);
			// Set even when details is null, so later taps show the no-data dialog instead of
			// waiting.
			isLoaded=true;
			if(isClicked){
				try {
					String s="";
					if(Utility.LANGUAGE.equals("ar")){
						s="_ar";
					}
					// Uses ProgramDetailTagFoxVO keys instead of FoxShowListDataVO ones; failures
					// are ignored and the schedule or dialog still follows.
					DataManager.TWITTER_MESSAGE_TO_SEND=json.getString(ProgramDetailTagFoxVO.getTitle()+s);
					DataManager.TWITTER_IMAGE_TO_SEND=json.getString(ProgramDetailTagFoxVO.getSUrl()); 
					DataManager.TWITTER_DESC_TO_SEND=json.getString(ProgramDetailTagFoxVO.getDesc()+s);
					DataManager.TWITTER_HASHTAG=json.getString(ProgramDetailTagFoxVO.getHash());
					DataManager.DESC_IMAGE=json.getString(ProgramDetailTagFoxVO.getDescSUrl());
				} catch (Exception e) {
				}
				if(details!=null && details.length()>0){
					final Intent intent = new Intent(FoxShowDescriptionActivity.this, FoxScheduleDetailActivity.class);
					intent.putExtra("json", details.toString());
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					AlertDialog dialog=new AlertDialog.Builder(FoxShowDescriptionActivity.this).setMessage(getStringResourceByName("noData_"+Utility.LANGUAGE))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
					((TextView)dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
				}
			}
		}
		
	}
	
	// Walks the tree depth-first: it detaches each background drawable's callback so the drawable
	// no longer refers to its view, then empties each group after its children are handled and
	// clears the group's background.
	private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
            view.setBackgroundResource(0);
        }
    }
	
	  @Override
	    protected void onDestroy() {
		  // Runs before super.onDestroy while the view tree is still attached, starting at the
		  // pdView root.
		  unbindDrawables(findViewById(R.id.pdView));
	        super.onDestroy();
	    }
}
