/*
 * Shows a day's highlights for the current site as genre tabs above a grid of items. The data
 * comes from a cached preference string for that day. If the cache is empty and the device is
 * online, a Connection task downloads the list on a worker thread, then sorts, caches and groups
 * it. Grouping fills filterMap and genereArray in one recursive pass. CustomHandler then hands
 * work back to the main thread: message 0 builds the tabs and the first grid through populateData,
 * and message 1 rebuilds the grid for a newly selected tab through rearrangeGrid. Tapping a tab or
 * swiping sideways changes the tab, swiping down refetches, and onLanguageChanged refetches,
 * relabels the tabs or reloads for a newly chosen site.
 */
package com.welvivel.fox;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivel.fox.adapter.ImageLoaderAdapterMHighlight;
import com.welvivel.fox.common.DataManager;
import com.welvivel.fox.common.FoxAPIHandler;
import com.welvivel.fox.common.LanguageManager;
import com.welvivel.fox.utils.FoxShowListDataVO;
import com.welvivel.fox.utils.ProgramDetailTagFoxVO;
import com.welvivel.fox.utils.Utility;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself every listener it registers, so one instance handles tab clicks, grid
 * item clicks, grid swipes, language or site change callbacks and the OK button of the no-network
 * dialog.
 */
public class HighlightActivity extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener, OnFragmentSelectedListener, DialogInterface.OnClickListener {
	/* JSONArray used to hold the entire JSONArray */
	private JSONArray result;
	
	/*
	 * Hashtable containing an arraylist that holds items having same category
	 */
	private Hashtable<String, ArrayList<JSONObject>> filterMap;
	
	/* Holds all the categories */
	private ArrayList<String> genereArray;
	
	/* Holds the items having the same category */
	private ArrayList<JSONObject> filterArray;
	
	/* Highlights grid */
	private GridView grid;
	
	/* Layout inside scrollview*/
	private LinearLayout scrollView;
	
	/* The filter tap selected */
	private View selectedView;
	
	/* Row count of grid */
	private int rowCount;
	
	private final String TAG= "highlightActivity";
	/* Column count for Grid */
	private int colCount; 
	
	/* The grid adapter data */
	private ArrayList< JSONObject > list = new ArrayList<JSONObject>();

	/* User's language*/
	private String myLang;
	
	/* Handler to handle thread */
	private CustomHandler handler;
	
	/* Async task to fetch data from server */
	private AsyncTask<Void, Void, Void> loaderTask;
	
	/**
	 * True for a tap on a tab and false while a swipe changes the tab, so rearrangeGrid knows
	 * whether to play the delayed scale-in; rearrangeGrid sets it back to true after every
	 * rebuild.
	 */
	private boolean isOnClick = true;
	
	/**
	 * Loaded once and replayed each time a tap brings the rebuilt grid back into view.
	 */
	private Animation scaleAnim;

	/**
	 * Shared by every date comparison in sortFilteredResult; the pattern must match the air-date
	 * strings the server sends, or the parse fails.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US);
	
	/* Called when the fragment is created */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Keeps the language the labels were built with, so onLanguageChanged can tell whether the
	    // language really changed.
	    myLang = Utility.LANGUAGE;
	}

	@Override
	public void onPause() {
		super.onPause();
	    if(loaderTask != null) {
	    	loaderTask.cancel(true);
	    	// A cancelled task skips onPostExecute, so its open dialog and loader bar are closed
	    	// here.
	    	if(((Connection) loaderTask).progressDialog != null)
	    		((Connection) loaderTask).onPostExecute(null);
	    }
	}
	/* Called when the fragment's layout is being created */
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating the layout	
		View view = inflater.inflate(R.layout.highlights, container, false);

		// reset the flag
		Utility.DO_CLEAN_SHOWS = false;
		// get the grid
		grid = (GridView) view.findViewById(R.id.highlights_grid); 
		// Item clicks open the detail screen, and touches are read for swipe gestures.
		grid.setOnItemClickListener(this);
		grid.setOnTouchListener(this);
		scaleAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.scale);
		
		//create the handler
		handler = new CustomHandler(this);
		//check if the preference that holds the previously fetched data is empty
		String data ="";
		// The cache key joins the current date and a site suffix, so each site gets a fresh fetch
		// once a day; an unknown site leaves data empty and takes the fetch path.
		if(Utility.CURRENT_WEBSITE.equals("fox_movies"))
		{
			 data = DataManager.getPreference(getActivity(), Utility.currentDate+"FM_shows");
		}
		else if(Utility.CURRENT_WEBSITE.equals("fox"))
		{
			 data = DataManager.getPreference(getActivity(), Utility.currentDate+"FOX_shows");
		}
		else if(Utility.CURRENT_WEBSITE.equals("fx"))
		{
			 data = DataManager.getPreference(getActivity(), Utility.currentDate+"FX_shows");
		}
		
		if(data.equals(""))
		{
			// With no cache and no network, only the alert is shown and the grid stays empty until
			// a later reload.
			if(!Utility.isConnected){
				TextView alertBox =((TextView)new AlertDialog.Builder(getActivity())
		        .setMessage(getStringResourceByName("nonet_" + Utility.LANGUAGE))
		        .setPositiveButton("OK", this)
		        .show()
		        .findViewById(android.R.id.message));
				
				alertBox.setGravity(Gravity.CENTER);
				
			}else{
				loaderTask = new Connection();
				loaderTask.execute();
			}
		}
		else
		{
			//if not then store the response in a JSONArray and fetch the filter result 
			try {
				// The cached string is the array connectToService stored after its title sort, so
				// only the grouping step is needed here.
				result = new JSONArray(data);
				// create the filter map and array
				filterMap = new Hashtable<String, ArrayList<JSONObject>>();
				// Grouping runs now, but populateData is queued through the handler because it
				// calls getView(), which is still null until this method has returned the view.
				genereArray = new ArrayList<String>();

				//filter the result
				filterResult(0); 
				//send the handler 
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				// A malformed cache string is only logged, and the fragment then shows no tabs.
				Log.i(TAG, e.toString());
			}
		}
		return view;
	};
	
	
	/* Connecting to get the response from server */
	public void connectToService() {
		// Runs on Connection's worker thread, so it must not touch views directly; results reach
		// the UI only through the handler message at the end.
		try {
			String getURL = "";
			// Each site has its own endpoint, and the timezone difference is appended as the last
			// path segment.
			if(Utility.CURRENT_WEBSITE.equals("fox_movies"))
				getURL = "http://movies-api.example/Service.svc/MovieHighlights/"+Utility.TIMEZONE_DIFFERENCE;
			else if(Utility.CURRENT_WEBSITE.equals("fox"))
				getURL = "http://shows-api.example/Service.svc/showList/"+Utility.TIMEZONE_DIFFERENCE;
			else if(Utility.CURRENT_WEBSITE.equals("fx"))
				getURL = "http://series-api.example/Service.svc/fxshowList/"+Utility.TIMEZONE_DIFFERENCE;
			// fetch the response
			System.out.println("tester1: "+ getURL);
			FoxAPIHandler apihandler = new FoxAPIHandler(); 
			// This network call blocks, which is why it runs only inside doInBackground.
			String response = apihandler.executeCommand(getURL);
			
			//put it in JSONArray
			result = new JSONArray(response);
			// The items are copied into a List because a JSONArray cannot be sorted in place.
			List<JSONObject> jsonValues = new ArrayList<JSONObject>();
			for(int i=0;i<result.length();i++)
			{
				jsonValues.add(result.getJSONObject(i));
			}
		// The movie list keeps the server's order. The other sites are sorted by title, and that
		// order later sets the tab order, because genres become tabs in order of first appearance:
		// if "Alpha" is a Drama and "Bravo" a Comedy, the Drama tab comes first.
		if(!Utility.CURRENT_WEBSITE.equals("fox_movies"))	
		  Collections.sort( jsonValues, new Comparator<JSONObject>() {
	        @Override
	        public int compare(JSONObject a, JSONObject b) {
	            String valA = "";
	            String valB = "";
	            
	            try {
	
		            	 // If a title cannot be read, that value and any not yet read stay empty,
		            	 // so the pair compares as though those titles were empty.
		            	 valA = a.getString( FoxShowListDataVO.getTitle());
		            	 valB = b.getString( FoxShowListDataVO.getTitle());
	                
	            }
	            catch (JSONException e) {
	            	Log.e(TAG, "Unreadable title while sorting the highlights", e);
	            }
	
	            // The result is reduced to -1, 0 or 1. String.compareTo is case-sensitive, so
	            // "Zeta" sorts before "alpha".
	            return valA.compareTo(valB) > 0 ? 1 : valA.compareTo(valB) < 0 ? -1 : 0;
	        }      
	    });
		     
		     
		    // The sorted array is stored, so a later cache read gets the same order without
		    // sorting again.
		    result= new JSONArray(jsonValues);
			//store the result
			if(Utility.CURRENT_WEBSITE.equals("fox_movies"))
			{
				// These keys must match the ones onCreateView and init read, or the cache is never
				// hit.
				DataManager.setStringPreference(getActivity(), Utility.currentDate+"FM_shows", result.toString());
			}
			else if(Utility.CURRENT_WEBSITE.equals("fox"))
			{
				DataManager.setStringPreference(getActivity(), Utility.currentDate+"FOX_shows", result.toString());
			}
			else if(Utility.CURRENT_WEBSITE.equals("fx"))
			{
				DataManager.setStringPreference(getActivity(), Utility.currentDate+"FX_shows", result.toString());
			}
			
		
			// create the filter map and result
			filterMap = new Hashtable<String, ArrayList<JSONObject>>();
			// Map and tab list are rebuilt from scratch so a reload drops old genres. The message
			// is sent from the worker thread, but the handler was created on the main thread, so
			// populateData runs there; it is skipped when the view is gone.
			genereArray = new ArrayList<String>();
			
			// filter the result
			filterResult(0);
			
			// send the handler message
			if(getView() != null)
			handler.sendEmptyMessage(0);
			
		} catch (Exception e){
			// Network and JSON failures are only logged; the progress dialog is still closed by
			// onPostExecute.
			Log.i(TAG, e.toString());
		}
	}

	/**
	 * Builds one tab per genre, highlights the first, and sets up the grid once the tab strip has
	 * been measured.
	 */
	private void populateData() {
		rowCount = 1;
		colCount = 1;
		// Nothing is built when grouping produced no genres, such as for an empty or unreadable
		// array.
		if(filterMap.size() == 0 || genereArray.size() == 0)
			return ;
		// The first genre is the one shown by default.
		filterArray = filterMap.get(genereArray.get(0));
		
		grid = (GridView) getView().findViewById(R.id.highlights_grid);  

		
		// Grows the grid from nothing to full size around its centre over 300 ms.
		ScaleAnimation anim = new ScaleAnimation (0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(300);
		grid.setAnimation(anim);
		anim.start();
		// Getting the filters view
		scrollView = (LinearLayout) getView().findViewById(R.id.highlights_scrollLayout);
		// Old tabs are removed so a reload or a site switch does not stack new tabs after them.
		scrollView.removeAllViews();
		
		// Each tab is 30% of the screen width, e.g. 324 px on a 1080 px screen;
		// scrollTheScrollView uses the same width to scroll to a tab.
		int width = (int) Math.round(getActivity().getResources().getDisplayMetrics().widthPixels * 0.30);
		// creating the filter views 
		for(int i=0; i<filterMap.size(); i++)
		{
			View filter = getActivity().getLayoutInflater().inflate(R.layout.highlights_filter, null);

			// The tag is the tab's index into genereArray, which onClick, rearrangeGrid and the
			// swipe code read back.
			filter.setTag(i);
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
			int margin = Math.round(getActivity().getResources().getDimension(R.dimen.margin_large));
			lp.setMargins(margin, 0, margin , 0);
			filter.setLayoutParams(lp);
			
			TextView heading = (TextView) filter.findViewById(R.id.highlight_filter_heading);
			TextView heading2 = (TextView) filter.findViewById(R.id.highlight_filter_heading2);
			TextView time = (TextView) filter.findViewById(R.id.highlight_filter_time);
			
			String headingStr = genereArray.get(i);
			// A genre text may hold a second line inside a span. For "Drama <span
			// class="head2">Series</span>" the span starts at 6, the stripped text is "Drama
			// Series", heading gets "Drama" (the character before the span is dropped) and
			// heading2 gets "Series".
			int len = headingStr.indexOf("<span class=\"head2\">");
			headingStr = headingStr.replace("<span class=\"head2\">", "");
			headingStr = headingStr.replace("</span>", "");
			
			// When there is no span (-1) or it sits at the start, the whole text goes to heading2
			// and heading keeps whatever the layout holds.
			if(len > 0){
				heading.setText(headingStr.substring(0, len-1).toUpperCase(Locale.US));
			}else
				len = 0;
			heading2.setText(headingStr.substring(len, headingStr.length()).toUpperCase(Locale.US) );
			try {
				// Only movie tabs show a date, taken from the genre's first item; "en" uses
				// customDate and every other language uses customDate_ar.
				if(myLang.equals("en"))
				{
					if(Utility.CURRENT_WEBSITE.equals("fox_movies"))
						time.setText(filterMap.get(genereArray.get(i)).get(0).getString("customDate").toUpperCase(Locale.ENGLISH));
					else
						time.setText("");
				}
				else
				{
					if(Utility.CURRENT_WEBSITE.equals("fox_movies"))
					time.setText(filterMap.get(genereArray.get(i)).get(0).getString("customDate_ar").toUpperCase(Locale.ENGLISH));
					else
						time.setText("");
				}

				
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
			
			scrollView.addView(filter);
			filter.setOnClickListener(this);
		}
		
		scrollView.invalidate();
		
		
		// The first tab gets the highlight colours. The child indexes depend on the
		// highlights_filter layout: a FrameLayout wrapping a LinearLayout whose third child is the
		// recoloured text.
		selectedView = scrollView.getChildAt(0);
		((FrameLayout)selectedView).getChildAt(0).setBackgroundColor(Color.parseColor("#ec680b"));
		((TextView)((LinearLayout)((FrameLayout)selectedView).getChildAt(0)).getChildAt(2)).setTextColor(Color.WHITE);
		selectedIndex = 0;
		// heading2 must be selected for its marquee to scroll; onClick moves that state to the new
		// tab.
		selectedView.findViewById(R.id.highlight_filter_heading2).setSelected(true);
		((TextView) selectedView.findViewById(R.id.highlight_filter_heading2)).setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// getting the layout data
		ViewTreeObserver vto = getView().findViewById(R.id.highlights_scrollView).getViewTreeObserver(); 
		// setGrid needs the tab strip's measured height, which exists only after layout. The
		// listener removes itself so it runs once, and returning false skips this frame so the
		// first frame drawn already has the grid.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
		    public boolean onPreDraw() { 
		    	// set the grid when layout is done
		    	setGrid();
		    	
		    	getView().findViewById(R.id.highlights_scrollView).getViewTreeObserver().removeOnPreDrawListener(this); 
		        return false; 
		    } 
		});
		
		grid.setOnTouchListener(this);
		// Shows the view again after init hid it while loading.
		getView().setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the grid for the current filterArray: it picks a column count, sizes the columns
	 * and replaces the adapter.
	 */
	private void setGrid(){
		// according to the number of item in the filter result set the row and
				// col count

		calculateGridStructure(rowCount, colCount);
		grid.setNumColumns(colCount);
		
		// Integer division gives the column width, e.g. 1080 / 3 = 360 px.
		int widthGrid = (int)Math.round(getActivity().getResources().getDisplayMetrics().widthPixels/colCount); 
		// The same list object is reused, so it is cleared first and the grid shows only the
		// current genre.
		list.clear();
		//add the items to the  grid adapter data
		for(int i=0;i<filterArray.size();i++){
			try{
				JSONObject jo = filterArray.get(i);
				list.add(jo);
			}
			catch (Exception e) {
				Log.i(TAG, e.toString());
			}
		}
		
		//set the adapter to the grid
		grid.setAdapter(new ImageLoaderAdapterMHighlight(getActivity().getApplicationContext(), R.layout.highlight_grid_item, list, widthGrid));
		// The column width matches the width given to the adapter so items fill the row.
		grid.setColumnWidth(widthGrid);
	}
	/**
	 * Handles taps on a tab, and also the tab changes that the swipe methods make by calling it.
	 */
	@Override
	public void onClick(View v) {
		// A tap on the tab already selected changes nothing.
		if(v.equals(selectedView))
			return;
		// Only tab views, whose parent is the tab layout, switch the genre.
		if(!v.getParent().equals(scrollView))
			return;

		selectedView.findViewById(R.id.highlight_filter_heading2).setSelected(false);
		((TextView) selectedView.findViewById(R.id.highlight_filter_heading2)).setEllipsize(TextUtils.TruncateAt.END);
		// The tag keeps selectedIndex in step with the tapped tab, so later swipes continue from
		// it.
		selectedIndex = Integer.parseInt(v.getTag().toString());
		((FrameLayout)selectedView).getChildAt(0).setBackgroundColor(Color.parseColor("#333333"));
		((TextView)((LinearLayout)((FrameLayout)selectedView).getChildAt(0)).getChildAt(2)).setTextColor(Color.parseColor("#11a592"));
		
		selectedView = v;
		selectedView.findViewById(R.id.highlight_filter_heading2).setSelected(true);
		((TextView) selectedView.findViewById(R.id.highlight_filter_heading2)).setEllipsize(TextUtils.TruncateAt.MARQUEE);
		((FrameLayout)selectedView).getChildAt(0).setBackgroundColor(Color.parseColor("#ec680b"));
		((TextView)((LinearLayout)((FrameLayout)selectedView).getChildAt(0)).getChildAt(2)).setTextColor(Color.WHITE);
		
		// The grid rebuild is queued as message 1, so it runs after this call returns; the swipe
		// methods rely on that to set their layout animation before the rebuild.
		Message msg = Message.obtain();
			msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Loads the selected tab's genre into filterArray and rebuilds the grid from scratch.
	 */
	private void rearrangeGrid(){
		int index = Integer.parseInt(selectedView.getTag().toString());
		rowCount = 1;
		colCount = 1;
		filterArray = filterMap.get(genereArray.get(index));
		setGrid();
		// After a tap the grid is hidden for 300 ms and then scales in; after a swipe it shows at
		// once and the layout animation set by the swipe plays.
		if(isOnClick)
		{
			grid.setVisibility(View.INVISIBLE);
			grid.postDelayed(new Runnable() {
			
				@Override
				public void run() {
					grid.setVisibility(View.VISIBLE);
					grid.setAnimation(scaleAnim);
					scaleAnim.start();
				}
			}, 300);
		}
		isOnClick = true;
	}
	
	/**
	 * Static and holding only a weak reference, so queued messages do not keep the fragment in
	 * memory.
	 */
	private static class CustomHandler extends Handler {
	    CustomHandler(HighlightActivity fragment) {
	        mFragment = new WeakReference<HighlightActivity>(fragment);
	        
	    }

	    WeakReference<HighlightActivity> mFragment;

	    @Override
	    public void handleMessage(Message message) {
	        HighlightActivity fragment = mFragment.get();
	        // Message 1 means a tab change and any other value a full build.
	        if(message.what == 1)
	        fragment.rearrangeGrid();
	        else
	        	fragment.populateData();
	    }
	}
	
	/**
	 * Collects the item at index and every later item with the same genre into one list, stores it
	 * under that genre and adds the genre to genereArray. It then recurses on the first item whose
	 * genre is still unseen, and -1 means every genre is done and triggers the date sort. For
	 * genres [A, B, A, C], the calls are made with 0, 1, 3 and then -1.
	 */
	private void filterResult(int index){
		if(index == -1)
		{// call the method to sort the filteredResult
			sortFilteredResult();
			return;
		}
		//populate the ArrayList to contain those items having the same category
		filterArray = new ArrayList<JSONObject>();
		try{
			// Stays -1 when every item's genre is already listed, which sends the next call into
			// sortFilteredResult.
			int nextIndex = -1;
			filterArray.add(result.getJSONObject(index));
			for(int i=index+1; i<result.length(); i++) {
				// Items before index never share this genre, because index is always the first
				// item whose genre had not been seen yet.
				if(filterArray.get(0).getString(ProgramDetailTagFoxVO.getGener()).equals(result.getJSONObject(i).getString(ProgramDetailTagFoxVO.getGener())))
					filterArray.add(result.getJSONObject(i));
			}
			
			// add the above found filterArray with the heading to the filterMap
			filterMap.put(filterArray.get(0).getString(ProgramDetailTagFoxVO.getGener()), filterArray);
			genereArray.add(filterArray.get(0).getString(ProgramDetailTagFoxVO.getGener()));
			
			// calculate the next index 
			for(int i=0; i<result.length(); i++) {
				// The recursion goes one level deeper per genre plus one for the sort, so an empty
				// array throws at the first read and is only logged.
				if(genereArray.indexOf(result.getJSONObject(i).getString(ProgramDetailTagFoxVO.getGener())) == -1 ) {
					nextIndex = i;
					break;
				}
			}
			
			// if the result is not fully sorted the call filter again by passing the next index
			if(index < result.length())
			filterResult(nextIndex);
			
		} catch(Exception e) {
			Log.i(TAG, e.toString());
		}
	}
	
	/**
	 * Orders each genre's items by air time, using the shared sdf pattern.
	 */
	private void sortFilteredResult(){
		for(String key: filterMap.keySet())
		{
			ArrayList<JSONObject> arrayList = filterMap.get(key);
			Collections.sort( arrayList, new Comparator<JSONObject>() {
		        @Override
		        public int compare(JSONObject a, JSONObject b) {
		            Date valA=null;
		            Date valB=null;
		            
		            try {
		                valA = sdf.parse(a.get(ProgramDetailTagFoxVO.getDate()).toString());
		                valB = sdf.parse(b.get(ProgramDetailTagFoxVO.getDate()).toString());                
		            }
		            catch (Exception e) {
		                Log.e(TAG, "Unreadable date while sorting a genre", e);
		            }

		            // Earlier air time first. The format uses a 12-hour clock with an AM/PM
		            // marker, parsed in English. Collections.sort is stable, so equal
		            // times keep their title order.
		            return valA.after(valB) ? 1 : valB.after(valA) ? -1 : 0;
		        }      
		    });
			// The list was sorted in place, so the map still holds the same list object.
			filterMap.put(key, arrayList);
		}
	}
	
	/**
	 * The column count is the smallest n with n squared at least the item count, capped at 6: 1
	 * item gives 1 column, 2 to 4 give 2, 5 to 9 give 3, up to 6 for more than 25 (and also for
	 * 0).
	 */
	private void calculateGridStructure(int rows, int cols) {
		
		// trying to calculate the structure of the grid 
		
		// based on the size of the filter calculate the grid structure
		
		if(filterArray.size() == 1) {
			colCount = 1;
		}
		else if(filterArray.size() > 1 && filterArray.size() <= 4) {
			colCount = 2;
		}
		else if(filterArray.size() > 4 && filterArray.size() <= 9) {
			colCount = 3;

		}
		else if(filterArray.size() > 9 && filterArray.size() <= 16) {
			colCount = 4;
		}
		else if(filterArray.size() > 16 && filterArray.size() <= 25) {
			colCount = 5;
		}
		else { colCount = 6;
		}

		//calculate the height available for the grid 
		int width = Math.round(getActivity().getResources().getDisplayMetrics().widthPixels);
		int height = (int) Math.round(getActivity().getResources().getDisplayMetrics().heightPixels * 0.95);
		// Takes off the tab strip's measured height, which is why setGrid waits for the pre-draw
		// pass.
		height -= getView().findViewById(R.id.highlights_scrollView).getMeasuredHeight();
		int padding = (int)(getResources().getDimension(R.dimen.padding_medium) + (2*getResources().getDimension(R.dimen.margin_medium)));
		
		// When the space left is wider than it is tall, one more column is added. For 7 items on a
		// 1920 x 1080 screen, 1026 px minus the strip and padding is less than 1920, so 3 columns
		// become 4.
		if(height -padding < width) {
			this.colCount += 1;
		}
	}
	
	/**
	 * Opens the detail screen that matches the site; any site other than fox_movies and fox uses
	 * the FX screen.
	 */
	@Override public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		Intent intent ;
		if(Utility.CURRENT_WEBSITE.equals("fox_movies"))
		{
			intent = new Intent(getActivity().getApplicationContext(), FoxMoviesDescriptionActivity.class);
		}
		else if(Utility.CURRENT_WEBSITE.equals("fox"))
		{
			intent = new Intent(getActivity().getApplicationContext(), FoxShowDescriptionActivity.class);
		}
		else 
		{
			intent = new Intent(getActivity().getApplicationContext(), FxShowDescriptionActivity.class);
		}
		// position indexes filterArray directly, which works because setGrid fills the grid's list
		// in the same order.
		intent.putExtra("json", filterArray.get(position).toString());
		startActivity(intent);

		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Handles three cases. A pending data reset refetches everything. A language change on the
	 * same site relabels the tab dates in place. A change of site reloads through init.
	 */
	@Override public void onLanguageChanged() {
		if(Utility.DO_CLEAN_SHOWS){
			// language has been changed and data needs update 
			myLang = Utility.LANGUAGE;
			Utility.DO_CLEAN_SHOWS = false;
			
			 // contact the web
			if(!Utility.isConnected){
				TextView alertBox =((TextView)new AlertDialog.Builder(getActivity())
		        .setMessage(getStringResourceByName("nonet_" + Utility.LANGUAGE))
		        .setPositiveButton("OK", this)
		        .show()
		        .findViewById(android.R.id.message));
				
				alertBox.setGravity(Gravity.CENTER);
				
			}
			else{
				// The loader bar stays visible until onPostExecute hides it.
				getActivity().findViewById(R.id.loader_bar).setVisibility(View.VISIBLE);
				loaderTask = new Connection();
				loaderTask.execute();
			}
		}
		else if( website.equals(Utility.CURRENT_WEBSITE )){
			// Nothing is redone when the language has not changed.
			if(Utility.LANGUAGE.equals(myLang))
				return;
			myLang = Utility.LANGUAGE;
			if(result == null || result.length() == 0)
				return;
			LinearLayout scrollView = (LinearLayout) getView().findViewById(R.id.highlights_scrollLayout);
			// Makes the grid rebind its items so they redraw in the new language.
			grid.invalidateViews();
			for(int i=0; i<filterMap.size(); i++)
			{
				TextView time = (TextView) scrollView.getChildAt(i).findViewById(R.id.highlight_filter_time);
				
				try {
					if(myLang.equals("en")){
						if(Utility.CURRENT_WEBSITE.equals("fox_movies"))
							time.setText(filterMap.get(genereArray.get(i)).get(0).getString("customDate").toUpperCase(Locale.ENGLISH));
						else
							time.setText("");
					}
					else{ 
						if(Utility.CURRENT_WEBSITE.equals("fox_movies"))
						time.setText(filterMap.get(genereArray.get(i)).get(0).getString("customDate_ar").toUpperCase(Locale.ENGLISH));
						else
							time.setText("");
					}
					
				} catch (Exception e) {
					Log.i(TAG, e.toString());
				}
			}
			
			scrollView.invalidate();
		}else{
			// The site has changed, so the other site's data is loaded.
			init();
		}
	}

	@Override public void onArticleSelected(int position, JSONObject json,
			String sender) {}

	/**
	 * Coordinates where the last touch went down and came up on the grid.
	 */
	private float downX, downY, upX, upY;
	/**
	 * Index of the highlighted tab, matching its tag; the swipe methods keep it between 0 and the
	 * last tab.
	 */
	private int selectedIndex;
	
	
	/**
	 * Reads gestures on the grid. Returning true for a swipe consumes the release, so the grid
	 * does not treat it as a tap.
	 */
	@Override public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			this.downX = event.getX();
			this.downY = event.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			upX = event.getX();
			upY = event.getY();
			// deltaX is positive when the finger moves left and deltaY is positive when it moves
			// down; e.g. a press at x 300 released at x 200 gives deltaX 100.
			float deltaX = downX - upX;
			float deltaY = upY - downY;
			
			// horizontal swipe switches the filter, downward swipe reloads the data
			if(Math.abs(deltaX) > 40 && Math.abs(deltaY) < 100) {
				// A finger moving right shows the previous tab, and moving left shows the next.
				if(deltaX < 0) { 
					this.onLeftToRightSwipe(); 
					
					return true;
				}
				if(deltaX > 0) { 
					this.onRightToLeftSwipe(); 
					
					return true;
				}
			}
			else if(deltaY > 40 && Math.abs(deltaX) < 100) {
				// A downward drag of more than 40 px that stays under 100 px sideways refetches
				// the data.
				if(!Utility.isConnected){
		            TextView alertBox =((TextView)new AlertDialog.Builder(getActivity())
		        .setMessage(getStringResourceByName("nonet_" + Utility.LANGUAGE))
		        .setPositiveButton("OK", this)
		        .show()
		        .findViewById(android.R.id.message));
		
		alertBox.setGravity(Gravity.CENTER);
		
		}
				else{
				getActivity().findViewById(R.id.loader_bar).setVisibility(View.VISIBLE);
			loaderTask = new Connection();
			loaderTask.execute();
		}
				return true;
			}
			break;
		}
		}
		
		// Other touches pass through, so the grid still scrolls and handles item clicks.
		return false;
	}
	
	/**
	 * Moves to the next tab if there is one, sliding the new items in from the right.
	 */
	private void onRightToLeftSwipe() {
		if(selectedIndex < scrollView.getChildCount()-1)
		{
			selectedIndex++;
			isOnClick = false;
			// Going through onClick reuses its highlighting and its queued grid rebuild; isOnClick
			// was cleared first to skip the tap animation.
			onClick(scrollView.getChildAt(selectedIndex));
			Animation spinin = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_left_in);
			LayoutAnimationController controller = new LayoutAnimationController(spinin); 
			// The layout animation is set while the rebuild is still queued, so the new items play
			// it when they are laid out.
			grid.setLayoutAnimation(controller); 
			scrollTheScrollView();
		}
	}
	 
	/**
	 * Moves to the previous tab if there is one, sliding the new items in from the left.
	 */
	private void onLeftToRightSwipe() {
		if(selectedIndex > 0 )
		{
			selectedIndex--;
			isOnClick = false;
			onClick(scrollView.getChildAt(selectedIndex));
			Animation spinin = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.push_right_in);
			LayoutAnimationController controller = new LayoutAnimationController(spinin); 
			grid.setLayoutAnimation(controller); 
			scrollTheScrollView();
		}
	}
	
	private void scrollTheScrollView() {
		// The tab layout's parent is the horizontal scroll view in the highlights layout.
		final HorizontalScrollView sv = (HorizontalScrollView) this.scrollView.getParent();

		 // Posted so the scroll is applied after the pending tab change has been laid out.
		 sv.post(new Runnable() {
	         @Override
	         public void run() {
	        	// compute the width of the view
	     		int width = (int) Math.round(getActivity().getResources().getDisplayMetrics().widthPixels * 0.30);
	     		int margin = Math.round(getActivity().getResources().getDimension(R.dimen.margin_large));
	     		width += (margin * 2);
	     		
	     		// Scrolls so the selected tab sits at the left. Each tab has a margin on both sides.
	     		// Example: 324 px tabs with a 16 px margin put tab 2 at 712 px.
	     		sv.scrollTo((width*selectedIndex), 0 );
	     		sv.invalidate();
	         }
	    });
		
	}
	
	/**
	 * Reads a public static field of LanguageManager by name, such as "nonet_" plus the language
	 * code, and returns an empty string if no such field exists.
	 */
	private String getStringResourceByName(String aString)  {
	  try{
		  Field field = LanguageManager.class.getField(aString);
		  
		  return field.get(null).toString();
	  }catch(Exception e){
		  Log.i(TAG, aString+" not found");
		  return "";
	  }
	}

	/**
	 * OK button of the no-network alert.
	 */
	@Override
	public void onClick(DialogInterface dialg, int which) {
		dialg.dismiss();
	}
	
	 /**
	  * Runs the fetch: a progress dialog on the main thread, connectToService on a worker thread,
	  * then cleanup back on the main thread.
	  */
	 private class Connection extends AsyncTask<Void, Void, Void> {
	    	ProgressDialog progressDialog;
	    	@Override
			protected void onPreExecute() {
				// An indeterminate dialog with an empty title and the loading text for the current
				// language.
				progressDialog = ProgressDialog.show(getActivity(), "", getStringResourceByName("loading_" + Utility.LANGUAGE), true);
			}
	    	
			@Override protected Void doInBackground(Void... param) {
				connectToService();
				
				return null;
			}

			@Override protected void onPostExecute(Void result) {
				// dismiss the dialog
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				// Clearing the field stops onPause from closing the dialog a second time.
				progressDialog = null;
				getActivity().findViewById(R.id.loader_bar).setVisibility(View.GONE);
			}
		}

	 
	 /**
	  * The site this fragment's data belongs to; onLanguageChanged compares it with the current
	  * site to spot a site switch.
	  */
	 private String website = Utility.CURRENT_WEBSITE;
	/**
	 * Reloads everything for the current site. It repeats the cache-or-fetch steps of onCreateView
	 * and hides the view until populateData shows it again.
	 */
	private void init()
	{		
		website = Utility.CURRENT_WEBSITE;
		Utility.DO_CLEAN_VIDEO = false;
		// Hidden so the old site's tabs and grid are not seen while the new data loads.
		getView().setVisibility(View.INVISIBLE);
		
		//check if the preference that holds the previously fetched data is empty
		String data ="";
		if(Utility.CURRENT_WEBSITE.equals("fox_movies"))
		{
			 data = DataManager.getPreference(getActivity(), Utility.currentDate+"FM_shows");
		}
		else if(Utility.CURRENT_WEBSITE.equals("fox"))
		{
			 data = DataManager.getPreference(getActivity(), Utility.currentDate+"FOX_shows");
		}
		else if(Utility.CURRENT_WEBSITE.equals("fx"))
		{
			 data = DataManager.getPreference(getActivity(), Utility.currentDate+"FX_shows");
		}
		
		if(data.equals("")){
			if(!Utility.isConnected){
				TextView alertBox =((TextView)new AlertDialog.Builder(getActivity())
		        .setMessage(getStringResourceByName("nonet_" + Utility.LANGUAGE))
		        .setPositiveButton("OK", this)
		        .show()
		        .findViewById(android.R.id.message));
				
				alertBox.setGravity(Gravity.CENTER);
				
			}else{
				loaderTask = new Connection();
				loaderTask.execute();
			}
		}
		else
		{
			//if not then store the response in a JSONArray and fetch the filter result 
			try {
				result = new JSONArray(data);
				// create the filter map and array
				filterMap = new Hashtable<String, ArrayList<JSONObject>>();
				// Fresh grouping state, so the previous site's genres are not mixed in.
				genereArray = new ArrayList<String>();
			
				//filter the result
				filterResult(0);
				
				
				//send the handler 
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
		}
		
		((HorizontalScrollView) getView().findViewById(R.id.highlights_scrollView)).scrollTo(0, 0);
	}
	 
	 
	 
	 /**
	  * Empties the adapter's data and tells it, so the grid holds no items while the fragment goes
	  * away.
	  */
	 @Override
 		public void onDestroy() {
 			if(list != null)
 				list.clear();
 			if(grid.getAdapter() != null)
 				((BaseAdapter)grid.getAdapter()).notifyDataSetChanged();
 			super.onDestroy();
 		}
	

}
