/*
 * Shows a logo for the current website and an HTML "about" text built from a JSON array of
 * label/data pairs in the current language. Creating the view starts a background Connection that
 * fetches a response for the current site, stores it in a static DataManager field and notifies
 * the host activity. populatePage and onLanguageChanged parse cached JSON into aboutArray and post
 * to dataHandler, whose loadData renders the text and reveals the scroll view. A downward swipe
 * refetches when Utility.isConnected is true and otherwise shows a no-network dialog.
 */
package com.welvivel.fox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvivel.fox.common.DataManager;
import com.welvivel.fox.common.FoxAPIHandler;
import com.welvivel.fox.common.LanguageManager;
import com.welvivel.fox.custom.JustifiedTextView;
import com.welvivel.fox.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;

public class AboutFragmentTwo extends Fragment implements View.OnTouchListener {
	private OnFragmentSelectedListener mCallback;
	private AsyncTask<Void, Void, Void> loaderTask;
	private String current_web;
	private JSONArray aboutArray;
	private float downY;
	private float upY;
	private String lang;
	private ScrollView scroll;
	/**
	 * Rendering goes through a message so loadData runs on the looper of the thread that created
	 * the fragment, not on the caller's thread.
	 */
	private Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			loadData();
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_page_two, container, false);
		view.setOnTouchListener(this);
		current_web = Utility.CURRENT_WEBSITE;
		loaderTask = new Connection();
		loaderTask.execute();	
		ImageView iv = (ImageView) view.findViewById(R.id.about_web_logo);
		scroll = (ScrollView) view.findViewById(R.id.about_scroll2);
		// The text stays hidden until loadData makes the scroll view visible.
		scroll.setVisibility(View.INVISIBLE);
		
		// Any site value other than "fox_movies" or "fox" falls back to the fx logo;
		// onLanguageChanged repeats the same mapping.
		if(current_web.equals("fox_movies")) iv.setImageResource(R.drawable.about_foxmov_logo);
		else if(current_web.equals("fox")) iv.setImageResource(R.drawable.about_fox_logo);
		else iv.setImageResource(R.drawable.about_fx_logo);
		
		// The language is remembered so onLanguageChanged can tell a language-only change apart
		// and re-render without refetching.
		lang = Utility.LANGUAGE;
		return view;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails early with a clearer message, because the background task and the swipe
			// handler call mCallback without a null check.
			mCallback = (OnFragmentSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentSelectedListener");
		}
	}
	
	public void onPause() {
		super.onPause();
		// Cancelling with interruption may stop an in-flight fetch while the fragment is paused;
		// the next reload or swipe creates a new task.
		if (loaderTask != null) loaderTask.cancel(true);
	}

	/**
	 * Requires a non-null aboutArray and a created view. Entries start at index 1, so the first
	 * element is never shown. For Arabic the keys get an "_ar" suffix ("labels_ar", "data_ar") and
	 * labels use Tahoma-Bold.
	 */
	private void loadData() {
		String langFilter = (Utility.LANGUAGE.equals("ar")) ? "_ar" : "";
		String font = (Utility.LANGUAGE.equals("ar")) ? "Tahoma-Bold" : "Gotham-Bold";
		String data = "";

		int len = aboutArray.length();
		for (int i = 1; i < len; i++) {
			try {
				JSONObject jo = aboutArray.getJSONObject(i);
				data += "<B><Font face='" + font + "'>" + jo.getString("labels" + langFilter) + "</Font></B> ";
				data += jo.getString("data" + langFilter);

				// Entries are separated by a blank line, with none after the last. If "labels" is
				// missing, the empty catch skips the entry; if only "data" is missing, the bold
				// label has already been appended.
				if (i != len - 1) data += "<br/><br/>";
			} catch (Exception e) { }
		}

		// Turns the two-character sequence backslash-n into paragraph breaks, e.g. "a\nb" becomes
		// "a<br/><br/>b".
		data = data.replace("\\n", "<br/><br/>");

		JustifiedTextView textView = (JustifiedTextView) getView().findViewById(R.id.about_text2);
		textView.setTextSize((int)getResources().getDimension(R.dimen.about_page_text));
		
		textView.setTextColor("ff939b9d");

		try { textView.setText(data); }
		catch (Exception e) { }
		
		scroll.setVisibility(View.VISIBLE);
	}

	public void onLanguageChanged() {
		// On a site change the text is hidden and the logo swapped. Cached JSON is reused only
		// when both ABOUT1 and ABOUT2 for that site are non-null. Otherwise, or if parsing throws,
		// control falls through to a fresh fetch.
		if(!current_web.equals(Utility.CURRENT_WEBSITE)){
			current_web = Utility.CURRENT_WEBSITE;
			
			scroll.setVisibility(View.INVISIBLE);
			
			ImageView iv = (ImageView) getView().findViewById(R.id.about_web_logo);
			if(current_web.equals("fox_movies")) iv.setImageResource(R.drawable.about_foxmov_logo);
			else if(current_web.equals("fox")) iv.setImageResource(R.drawable.about_fox_logo);
			else iv.setImageResource(R.drawable.about_fx_logo);
			try {
				if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
					if(DataManager.FM_ABOUT1 != null && DataManager.FM_ABOUT2 != null){
						aboutArray = new JSONArray(DataManager.FM_ABOUT1);
						dataHandler.sendEmptyMessage(0);
						return;
					}					
				} else if (Utility.CURRENT_WEBSITE.equals("fox")) {
					if(DataManager.FOX_ABOUT1 != null && DataManager.FOX_ABOUT2 != null){
						aboutArray = new JSONArray(DataManager.FOX_ABOUT1);
						dataHandler.sendEmptyMessage(0);
						return;
					}						
				} else {
					if(DataManager.FX_ABOUT1 != null && DataManager.FX_ABOUT2 != null){
						aboutArray = new JSONArray(DataManager.FX_ABOUT1);
						dataHandler.sendEmptyMessage(0);
						return;
					}					
				}
			} catch (Exception e) { }						
			loaderTask = new Connection();
			loaderTask.execute();												
		} else {			
			// With the same site and a new language, the already parsed array is re-rendered
			// without network access. Nothing happens if no data has loaded yet.
			if (!lang.equals(Utility.LANGUAGE)) {
				lang = Utility.LANGUAGE;
				if (aboutArray != null) loadData();
			}
		}
	}

	/**
	 * Starts a fresh fetch for the current site; its completion reaches the host only through
	 * mCallback.
	 */
	public void reload(){		
		loaderTask = new Connection();
		loaderTask.execute();
	}
	
	/**
	 * Parses the current site's cached ABOUT1 string and posts rendering to the handler. If
	 * parsing throws, for example on a null string, the catch leaves aboutArray and the screen as
	 * they were.
	 */
	public void populatePage() {
		try {
			if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
				aboutArray = new JSONArray(DataManager.FM_ABOUT1);
			} else if (Utility.CURRENT_WEBSITE.equals("fox")) {
				aboutArray = new JSONArray(DataManager.FOX_ABOUT1);
			} else {
				aboutArray = new JSONArray(DataManager.FX_ABOUT1);
			}
			dataHandler.sendEmptyMessage(0);
		} catch (Exception e) { }	
	}

	/**
	 * Does the network call off the main thread and stores the raw response in the DataManager
	 * field for the site.
	 */
	private class Connection extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... params) {
			connectToService();
			return null;
		}

		public void connectToService() {
			try {
				String getURL = "";

				// The endpoint follows Utility.CURRENT_WEBSITE at the moment the task runs, while
				// the storage slot below follows current_web.
				if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
					getURL = "http://service-one.example/Service.svc/Frequency";
				} else if (Utility.CURRENT_WEBSITE.equals("fox")) {
					getURL = "http://service-two.example/Service.svc/channelFrequency";
				} else {
					getURL = "http://service-three.example/Service.svc/channelFrequency";
				}

				FoxAPIHandler apiHandler = new FoxAPIHandler();
				// Making a request to url and getting response
				String response = apiHandler.executeCommand(getURL);

				if (current_web.equals("fox_movies")) {
					DataManager.FM_ABOUT2 = response; 					
				} else if (current_web.equals("fox")) { 
					DataManager.FOX_ABOUT2 = response; 					
				} else {
					DataManager.FX_ABOUT2 = response; 					
				}
								
				// Runs on the background thread and only after the response is stored. Any
				// exception, including a network failure, is printed and skips this notification.
				mCallback.onArticleSelected(0, null , "about");
			} catch (Exception e) { System.out.println(e); }
		}
	}
	
	/**
	 * Reads a public static LanguageManager field by name through reflection, e.g. "nonet_" plus
	 * the language code. Returns its toString(), or logs and returns "" if the field is absent or
	 * unreadable.
	 */
	private String getStringResourceByName(String aString) { 
	    try {
	        Field field = LanguageManager.class.getField(aString);
	        return field.get(null).toString();
	    }catch (Exception e) {
	        Log.i("DescriptionPage", aString + " not found");
	        return "";
	    }
	}
	
	/**
	 * Records Y on press. On release, a downward drag of more than 40 pixels (e.g. down at 100, up
	 * at 150 gives 50) triggers a refresh. Returning true on ACTION_DOWN is what lets the later
	 * ACTION_UP arrive here.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case (MotionEvent.ACTION_DOWN):
			downY = event.getY();
			return true;
		case (MotionEvent.ACTION_UP):
			upY = event.getY();
			if (upY - downY > 40) {				
				if (!Utility.isConnected) {
					// The message view exists only after show(), so it is looked up on the shown
					// dialog before being centered.
					TextView messageText = (TextView) new AlertDialog.Builder(getActivity())
							.setMessage(getStringResourceByName("nonet_" + Utility.LANGUAGE))
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show().findViewById(android.R.id.message);
					messageText.setGravity(Gravity.CENTER);
				}
				else {
					// Tells the host a reload has started before the new fetch begins.
					mCallback.onArticleSelected(0, null , "about_reload1");
					loaderTask = new Connection();
					loaderTask.execute();	
				}
				return true;
			}
		}
		// Short drags, upward drags and other actions are not consumed.
		return false;
	}
}
