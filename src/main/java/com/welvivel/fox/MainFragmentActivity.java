/*
 * Hosts a screen with a startup splash offering two site choices, a main web page and footer tabs
 * (videos, highlights, about, settings) that swap which container in the main layout is visible,
 * filling each with fragments or view pagers on first use. Picking a site, or restoring one from
 * saved state, sets the shared Utility.CURRENT_WEBSITE, recolours and relabels the footer and
 * retags the site-switch tab. After a slide animation it adds the main page fragment. Footer
 * clicks go through onClick, which records the visible container and footer item ids so the
 * previous container can be hidden. Fragments call back through onArticleSelected and
 * onLanguageChanged. The activity also keeps a minutes-based time-zone offset current and passes a
 * video id to the YouTube player callbacks.
 */
package com.welvivel.fox;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.welvivel.fox.adapter.PagerAdapter;
import com.welvivel.fox.common.DataManager;
import com.welvivel.fox.common.LanguageManager;
import com.welvivel.fox.custom.CustomViewPager;
import com.welvivel.fox.utils.Utility;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Acts as its own footer click listener, fragment callback target, YouTube initialization listener
 * and animator listener for the bottom tab pane, so all these events meet in one place and share
 * the fields below.
 */
public class MainFragmentActivity extends FragmentActivity  implements OnFragmentSelectedListener, View.OnClickListener, YouTubePlayer.OnInitializedListener ,Animator.AnimatorListener{

	/** The container for each view in main content framerelative layout */
	private int currentVisibleContainer;        //id of the currently visible container
	/**
	 * Compared with the clicked view's id at the top of onClick; a tap on the id stored here is
	 * ignored. The site setters and the footer cases both write it.
	 */
	private int currentVisibleItemId;           //id of menu item as per the footer

	/**
	 * Set to "out" or "in" just before each tab pane animation and read in onAnimationEnd to
	 * choose between hiding the pane and showing the down arrow; only the most recently started
	 * direction is seen.
	 */
	private String animationType;
	/**
	 * The site-switch tab in the tab pane. Its tag ("foxm", "fox" or "fx") names the site a tap
	 * switches to, and its image is kept in step with that tag by the site setters.
	 */
	private ImageView tab1;
    private final String TAG = "MainFragmentActivity";
    
    /** Flag for controlling exit functionality once 'exit from app' is clicked */
    private boolean backFlag = false;
    /** The video the videos tab asks the player to load; VideoFragment sets it. */
    String videoID;
    
	/**
	 * Starts Analytics activity tracking; onStop makes the matching activityStop call.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	
	/**
	 * Saves the current site tag and the six about texts held in static DataManager fields, so
	 * onCreate can put them back when the activity is recreated from this bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle){
		super.onSaveInstanceState(bundle);
		
		// The site key is written only once a site has been chosen; its absence in a restored
		// bundle is what makes onCreate show the splash again.
		if(Utility.CURRENT_WEBSITE != null){
			bundle.putString("web", Utility.CURRENT_WEBSITE);
		}
		bundle.putString("FM_ABOUT1", DataManager.FM_ABOUT1);
		bundle.putString("FM_ABOUT2", DataManager.FM_ABOUT2);
		bundle.putString("FOX_ABOUT1", DataManager.FOX_ABOUT1);
		bundle.putString("FOX_ABOUT2", DataManager.FOX_ABOUT2);
		bundle.putString("FX_ABOUT1", DataManager.FX_ABOUT1);
		bundle.putString("FX_ABOUT2", DataManager.FX_ABOUT2);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android refuses window features requested after content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.main_layout);
		Utility.generateHashKey(this);
		// The main web container is treated as visible at first, so the first footer switch hides
		// it.
		currentVisibleContainer = R.id.main_web_layout;
		String language = DataManager.getPreference(MainFragmentActivity.this, "language");
		// An empty stored preference means no language has been saved yet, so "ar" is used. The
		// value becomes the suffix of every LanguageManager field name looked up later, such as
		// "yes_" + language.
		Utility.LANGUAGE = (language.equals("")) ? "ar" : language;
		Log.i(TAG, language);
		
		ImageView tabArrowButton = (ImageView)findViewById(R.id.footerArrow);
		tabArrowButton.setOnClickListener(this);
		
		View highlight = findViewById(R.id.footerHighlights);
		highlight.setOnClickListener(this);
		
		ImageView foxMovieBtn = (ImageView)findViewById(R.id.footerFoxMovies);
		foxMovieBtn.setOnClickListener(this);
		
		LinearLayout videoBtn = (LinearLayout)findViewById(R.id.footerVideos);
		videoBtn.setOnClickListener(this);
		
		LinearLayout settingBtn = (LinearLayout)findViewById(R.id.footerSettings);
		settingBtn.setOnClickListener(this);

		LinearLayout aboutBtn = (LinearLayout)findViewById(R.id.footerAbout);
		aboutBtn.setOnClickListener(this);
		
		tab1 = (ImageView)findViewById(R.id.mainPageTab1);
		tab1.setOnClickListener(this);
		
		// Only one of the three site footer buttons is visible at a time; setFoxMovies, setFox and
		// setFX choose which one, and all three share this listener.
		findViewById(R.id.footerFox).setOnClickListener(this);
		findViewById(R.id.footerFx).setOnClickListener(this);
		
		TimeZone currentTimeZone = TimeZone.getDefault();						
		Date currentDate = new Date();
		int timeZoneOffset = currentTimeZone.getOffset(currentDate.getTime());		
		// getOffset gives milliseconds east of UTC at the current instant, including daylight
		// saving. Dividing by 60000 gives minutes; for example, 19,800,000 ms becomes 330.
		timeZoneOffset = timeZoneOffset/(1000*60);// converting to minutes from millisec
		Utility.TIMEZONE_DIFFERENCE = timeZoneOffset;
		
		findViewById(R.id.tv_about_welvivel_lbl).setOnClickListener(MainFragmentActivity.this);
		
		// Only clears the shared flag; nothing in this class sets it back to true.
		if(!hasConnection()){
			Utility.isConnected = false;
		}
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
		// Registered here and unregistered in onDestroy, so time-zone changes are handled for the
		// lifetime of this activity instance.
		registerReceiver(mTimeZoneHandler, filter);
		
		((FoxBaseApplication)getApplication()).setMainActivity(this);
		
		// Splash handling
		findViewById(R.id.main_layout).setVisibility(View.INVISIBLE);
		// Both stay invisible while the splash is showing; the site footer cases in onClick make
		// them visible again.
		findViewById(R.id.container_mainpage_datepane).setVisibility(View.INVISIBLE);
		
		ImageView fxm_home = (ImageView)findViewById(R.id.iv_startup_foxmovies);
		// With a bundle, the about texts are restored first. If a site was saved, the splash row
		// is removed at once and the footer is set up for that site without animation. Otherwise
		// the splash buttons are wired as on a fresh start.
		if(savedInstanceState != null){
			// getString returns null for a missing key, and onAboutPageLoad treats a null text as
			// not yet loaded.
			DataManager.FM_ABOUT1 = savedInstanceState.getString("FM_ABOUT1");
			DataManager.FM_ABOUT2 = savedInstanceState.getString("FM_ABOUT2");
			DataManager.FOX_ABOUT1 = savedInstanceState.getString("FOX_ABOUT1");
			DataManager.FOX_ABOUT2 = savedInstanceState.getString("FOX_ABOUT2");
			DataManager.FX_ABOUT1 = savedInstanceState.getString("FX_ABOUT1");
			DataManager.FX_ABOUT2 = savedInstanceState.getString("FX_ABOUT2");
			
			String web = savedInstanceState.getString("web");
			if(web != null){
				((RelativeLayout)((LinearLayout) fxm_home.getParent()).getParent()).removeView((LinearLayout)fxm_home.getParent());
				
				// A saved tag that matches none of the three values leaves the footer and tab as
				// laid out.
				if("fox_movies".equals(web)){
					setFoxMovies();
				}else if("fox".equals(web)){
					setFox();
				}else if("fx".equals(web)){
					setFX();
				}
		
			}else{
				ImageView fox_home = (ImageView)findViewById(R.id.iv_startup_fox);
				fxm_home.setOnClickListener(this);
				fox_home.setOnClickListener(this);
			}
		}else{
			ImageView fox_home = (ImageView)findViewById(R.id.iv_startup_fox);
			fxm_home.setOnClickListener(this);
			fox_home.setOnClickListener(this);
		}
		// Splash handling ends
	}
	
	
	/**
	 * Back presses follow three paths. A fullscreen video only leaves fullscreen. Otherwise the
	 * first press asks for confirmation. Once the user says yes, the flag is set and the press is
	 * handled again on the exit path.
	 */
	@Override
    public void onBackPressed()  {		
			
		VideoFragment videoFrag = (VideoFragment)getSupportFragmentManager().findFragmentByTag("fox_videos");
		if(videoFrag != null && videoFrag.fullscreen){
			
			videoFrag.setFullscreenOff();
		}else if(!backFlag){   
			    // Button labels come from LanguageManager fields named "yes_" and "no_" plus the
			    // language; a missing field yields an empty label.
			    new AlertDialog.Builder(MainFragmentActivity.this)
			    .setMessage("Do you want to exit the App?")
			    .setPositiveButton(getStringResourceByName("yes_" + Utility.LANGUAGE), new DialogInterface.OnClickListener() {
       
			    	@Override
			    	public void onClick(DialogInterface dialog, int which) {
			    		// Setting the flag before calling onBackPressed again sends the re-entered
			    		// call straight to the exit branch instead of showing the dialog again.
			    		backFlag = true;
			    		onBackPressed();
			    	}
		        })
			    .setNegativeButton(getStringResourceByName("no_" + Utility.LANGUAGE), new DialogInterface.OnClickListener() {

			    	@Override
			    	public void onClick(DialogInterface dialog, int which) {
			    		dialog.dismiss();
			    	}

		        })			   
		        .show();
			
		}else{
			// Removing the main page datepane and details
			try{
				// Before finishing, the main page fragment and the first child of the elements
				// container are removed. Any exception here is swallowed, so super.onBackPressed
				// and finish still run.
				Fragment frag = getSupportFragmentManager().findFragmentByTag("main_page");
				if(frag != null){
					getSupportFragmentManager().beginTransaction().remove(frag).commit();
				}
				
				RelativeLayout tops = (RelativeLayout)findViewById(R.id.container_project_elements);
				tops.removeViewAt(0);
				
			}catch(Exception e){}
			
			super.onBackPressed();
			finish();
		}
			
		
	}
	
	

	/**
	 * UI Triggering based on user click on the footer
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() != currentVisibleItemId){
			// When leaving the videos tab, its player is stopped before any other view changes.
			if(currentVisibleItemId == R.id.footerVideos){
				VideoFragment videos = (VideoFragment)getSupportFragmentManager().findFragmentByTag("fox_videos");
				videos.stopPlayer(true);
			}

			ImageView videos = (ImageView)findViewById(R.id.iv_footer_videos);
			ImageView movhigh = (ImageView)findViewById(R.id.iv_footer_movhigh);
			ImageView about = (ImageView)findViewById(R.id.iv_footer_about);
			ImageView settings = (ImageView)findViewById(R.id.iv_footer_settings);
			// The arrow and the about label act as overlays and leave the current tab untouched.
			// Every other click resets all four footer icons to their inactive images and hides
			// the main layout; the chosen case then sets its own active icon.
			if(!(v.getId() == R.id.footerArrow || v.getId() == R.id.tv_about_welvivel_lbl)){
				videos.setImageResource(R.drawable.videos);
				movhigh.setImageResource(R.drawable.mov_highlights);
				about.setImageResource(R.drawable.about);
				settings.setImageResource(R.drawable.settings);
				findViewById(R.id.main_layout).setVisibility(View.INVISIBLE);
			}
			
			switch (v.getId()) {


			case R.id.tv_about_welvivel_lbl:
				Intent viewIntent =
		                new Intent("android.intent.action.VIEW",
		                        Uri.parse("http://www.developer.example/"));
				startActivity(viewIntent 
                        );
				break;

			// The tab's tag picks which site setter runs, and that setter retags the tab to offer
			// another site. For example, with the site "fox" and tag "foxm", setFoxMovies runs,
			// sees tag "foxm" and current "fox", and retags the tab as "fox" with the fox logo.
			case R.id.mainPageTab1:
				if(tab1.getTag().toString().equals("foxm")) {
					setFoxMovies();
				}else if (tab1.getTag().toString().equals("fox")) {	//show fox is selected
					setFox();
				}else {
					setFX();
				}
				findViewById(R.id.container_mainpage_datepane).setVisibility(View.INVISIBLE);
				// ViewLoader does its work in onPreExecute, which execute runs synchronously on
				// the UI thread. The container swap and tab pane toggle therefore finish before
				// onTabChanged below.
				new ViewLoader().execute(1);
				FoxMainPageFragment frag = (FoxMainPageFragment)getSupportFragmentManager().findFragmentByTag("main_page");
				frag.onTabChanged();
				break;
			
			case R.id.footerArrow:
				hideShowTabPane();
				break;
				
			// The three site cases differ only in the id they store. Each shows the web container,
			// the main layout and the date pane, asks the main page fragment to refresh, then
			// hides the tab pane.
			case R.id.footerFoxMovies:
				currentVisibleItemId = R.id.footerFoxMovies;
				// The old container is hidden before currentVisibleContainer is overwritten,
				// because its id is lost afterwards; the same order is used in every case.
				findViewById(currentVisibleContainer).setVisibility(View.GONE);
				currentVisibleContainer = R.id.main_web_layout;
				findViewById(currentVisibleContainer).setVisibility(View.VISIBLE);
				findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.container_mainpage_datepane).setVisibility(View.VISIBLE);
				
				OnFragmentSelectedListener foxMoviesPage = (OnFragmentSelectedListener)getSupportFragmentManager().findFragmentByTag("main_page");
				foxMoviesPage.onLanguageChanged();
				hideTabPane();
				break;
				
				
			case R.id.footerFox:
				currentVisibleItemId = R.id.footerFox;
				findViewById(currentVisibleContainer).setVisibility(View.GONE);
				currentVisibleContainer = R.id.main_web_layout;
				findViewById(currentVisibleContainer).setVisibility(View.VISIBLE);
				findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.container_mainpage_datepane).setVisibility(View.VISIBLE);
				
				OnFragmentSelectedListener foxPage = (OnFragmentSelectedListener)getSupportFragmentManager().findFragmentByTag("main_page");
				foxPage.onLanguageChanged();
				hideTabPane();
				break;
				
			case R.id.footerFx:
				currentVisibleItemId = R.id.footerFx;
				findViewById(currentVisibleContainer).setVisibility(View.GONE);
				currentVisibleContainer = R.id.main_web_layout;
				findViewById(currentVisibleContainer).setVisibility(View.VISIBLE);
				findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.container_mainpage_datepane).setVisibility(View.VISIBLE);
				
				OnFragmentSelectedListener fxPage = (OnFragmentSelectedListener)getSupportFragmentManager().findFragmentByTag("main_page");
				fxPage.onLanguageChanged();
				hideTabPane();
				break;
				
			case R.id.footerVideos:
				currentVisibleItemId = R.id.footerVideos;
				findViewById(currentVisibleContainer).setVisibility(View.GONE);
				currentVisibleContainer = R.id.video_container;
				videos.setImageResource(R.drawable.videos_active);
				findViewById(R.id.container_mainpage_datepane).setVisibility(View.INVISIBLE);
				
				FrameLayout videoContainer = (FrameLayout)findViewById(R.id.video_container);
				
				// An empty container means the fragment has never been added. The first visit adds
				// it under the tag "fox_videos", which onBackPressed and onClick look up later.
				// Later visits reuse it and only refresh its language.
				if(videoContainer.getChildCount() == 0){
					getSupportFragmentManager().beginTransaction().add(R.id.video_container, new VideoFragment(),"fox_videos").commit();
				}else{//already loaded fragment so just call the onLanguageChange
					VideoFragment videoFragment = (VideoFragment)getSupportFragmentManager().findFragmentByTag("fox_videos");
					videoFragment.onLanguageChanged();
				}
				videoContainer.setVisibility(View.VISIBLE);
				hideTabPane();
				break;
				
			case R.id.footerHighlights:
				currentVisibleItemId = R.id.footerHighlights;
				findViewById(currentVisibleContainer).setVisibility(View.GONE);
				currentVisibleContainer = R.id.highlights_layout;
				movhigh.setImageResource(R.drawable.mov_highlights_active);
				findViewById(R.id.container_mainpage_datepane).setVisibility(View.INVISIBLE);

				FrameLayout highlightsContainer = (FrameLayout)findViewById(R.id.highlights_layout);
				// Same lazy pattern as videos, with the fragment kept under the tag "shows_fox".
				if(highlightsContainer.getChildCount() == 0){
					getSupportFragmentManager().beginTransaction().add(R.id.highlights_layout,new HighlightActivity(),"shows_fox").commit();
				}else{//already loaded fragment so just call the onLanguageChange
					HighlightActivity highlights = (HighlightActivity)getSupportFragmentManager().findFragmentByTag("shows_fox");
					highlights.onLanguageChanged();
				}
				highlightsContainer.setVisibility(View.VISIBLE);
				hideTabPane();
				break;
				
			case R.id.footerAbout:
				currentVisibleItemId = R.id.footerAbout;
				findViewById(currentVisibleContainer).setVisibility(View.GONE);
				currentVisibleContainer = R.id.about_container;
				findViewById(currentVisibleContainer).setVisibility(View.VISIBLE);
				about.setImageResource(R.drawable.about_active);
				
				ViewPager aboutPager = (ViewPager)findViewById(R.id.about_viewPager);
				
				// A null adapter marks the first visit: both about pages are created and the
				// circle indicator is bound. Later visits jump back to page 0 without animation
				// and refresh both pages' text.
				if(aboutPager.getAdapter() == null){
				
					List<Fragment> aboutFragments = new Vector<Fragment>();
		
					aboutFragments.add(Fragment.instantiate(this, AboutFragmentOne.class.getName()));
					aboutFragments.add(Fragment.instantiate(this, AboutFragmentTwo.class.getName()));
			
					PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), aboutFragments);
					aboutPager.setAdapter(adapter);
					
					
					CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
					indicator.setViewPager(aboutPager);
				}else{
					aboutPager.setCurrentItem(0, false);
					((AboutFragmentOne)((PagerAdapter)aboutPager.getAdapter()).getItem(0)).onLanguageChanged();
					((AboutFragmentTwo)((PagerAdapter)aboutPager.getAdapter()).getItem(1)).onLanguageChanged();
				}
				hideTabPane();
				break;
				
				
			case R.id.footerSettings:
				currentVisibleItemId = R.id.footerSettings;
				findViewById(currentVisibleContainer).setVisibility(View.GONE);
				currentVisibleContainer = R.id.settings_container;
				settings.setImageResource(R.drawable.settings_active);
				
				final CustomViewPager settingsPager = (CustomViewPager)findViewById(R.id.settings_container);
				// Built once. Paging is disabled so pages change only through setCurrentItem calls
				// from code, and an offscreen limit of 1 keeps both pages attached. Every visit
				// then resets the first page through onArticleSelected with position 0.
				if(settingsPager.getAdapter() == null){
					List<Fragment> settingsFragments = new Vector<Fragment>();
					
					settingsFragments.add(Fragment.instantiate(this, SettingFragment.class.getName()));
					settingsFragments.add(Fragment.instantiate(this, RemindersFragment.class.getName()));
					
					settingsPager.setOffscreenPageLimit(1);
					PagerAdapter settingsAdapter = new PagerAdapter(getSupportFragmentManager(), settingsFragments);
					settingsPager.setAdapter(settingsAdapter);	
					settingsPager.setPagingEnabled(false);
				}
				((SettingFragment) ((PagerAdapter)settingsPager.getAdapter()).getItem(0)).onArticleSelected(0, null,"");
				settingsPager.setVisibility(View.VISIBLE);
				// Posted to the pager's message queue so the jump to page 0 runs after the adapter
				// and visibility changes have been processed.
				settingsPager.post(new Runnable() {
			            @Override
			            public void run() {
			            	settingsPager.setCurrentItem(0, false);
			            }
			        });
				hideTabPane();
				break;
				
			// The splash buttons choose a site, then slide the splash away; paging starts when
			// that animation ends.
			case R.id.iv_startup_foxmovies:
				setFoxMovies();
				startHomeTabAnimation();
				break;
				
			case R.id.iv_startup_fox:
				setFox();
				startHomeTabAnimation();
				break;

			default:
				break;
			}
		}

	}
	

	/**
	 * Toggles the pane by animating its y between the container's bottom edge and that edge minus
	 * the pane's height. For example, with a container of 800 px and a pane of 120 px, the pane is
	 * shown at y=680 and hidden at y=800. The pane is made visible before sliding in and is set
	 * GONE only in onAnimationEnd after sliding out.
	 */
	private void hideShowTabPane() {
		View container = findViewById(currentVisibleContainer);
		View tabPane = findViewById(R.id.mainPageTabPane);
		ObjectAnimator objAnim = null;
		if(tabPane.getVisibility() == View.VISIBLE){
			findViewById(R.id.tabbar_arrow_down).setVisibility(View.INVISIBLE);
			animationType = "out";
			objAnim = ObjectAnimator.ofFloat(tabPane, "y", container.getHeight()-tabPane.getHeight(), container.getHeight());
		}else{
			animationType = "in";
			tabPane.setVisibility(View.VISIBLE);
			objAnim = ObjectAnimator.ofFloat(tabPane, "y", container.getHeight(), container.getHeight()-tabPane.getHeight());
		}
		objAnim.setDuration(300);
		objAnim.start();
		objAnim.addListener(this);
	}
	
	/**
	 * Uses the same slide-out as hideShowTabPane with zero duration, and only when the pane is
	 * visible; onAnimationEnd still sets it GONE and leaves the arrow hidden.
	 */
	private void hideTabPane() {
		View container = findViewById(currentVisibleContainer);
		View tabPane = findViewById(R.id.mainPageTabPane);
		if(tabPane.getVisibility() == View.VISIBLE){
			findViewById(R.id.tabbar_arrow_down).setVisibility(View.INVISIBLE);
			animationType = "out";
			ObjectAnimator objAnim = ObjectAnimator.ofFloat(tabPane, "y", container.getHeight()-tabPane.getHeight(), container.getHeight());
			objAnim.setDuration(0);
			objAnim.start();
			objAnim.addListener(this);
		}
	}

	/**
	 * Swaps back to the web container. Its background step returns null at once, so the visible
	 * effect comes from onPreExecute.
	 */
	private class ViewLoader extends AsyncTask <Integer, Void, Void> {
		@Override
		protected void onPreExecute() {
			findViewById(currentVisibleContainer).setVisibility(View.GONE);
			hideShowTabPane();
			currentVisibleContainer = R.id.main_web_layout;
			findViewById(currentVisibleContainer).setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Integer... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}
	/**
	 * Keeps the tab from offering the site being selected. If the tab already offers "foxm", it is
	 * retagged to the previous site: "fox" if that was the current site, otherwise "fx". On first
	 * use, with no site or tag yet, it offers "fox". The footer then shows only the movies button
	 * on a green background.
	 */
	private void setFoxMovies() {
		if(Utility.CURRENT_WEBSITE != null && tab1.getTag() != null){
			if( tab1.getTag().toString().equals("foxm")){
				if(Utility.CURRENT_WEBSITE.equals("fox")){
					tab1.setImageResource(R.drawable.fox_tab_logo);
					tab1.setTag("fox");
				}else{
					tab1.setImageResource(R.drawable.fx_tab_logo);
					tab1.setTag("fx");
				}
			}
		}else{
			tab1.setImageResource(R.drawable.fox_tab_logo);
			tab1.setTag("fox");
		}
		Utility.CURRENT_WEBSITE = "fox_movies";
		currentVisibleItemId = R.id.footerFoxMovies;
		LinearLayout footer = (LinearLayout)findViewById(R.id.footer);
		footer.setBackgroundColor(getResources().getColor(R.color.green_bg));
		((TextView)findViewById(R.id.footer_highlight_lbl)).setText(getStringResourceByName("moveiHighLight_" + Utility.LANGUAGE));
		findViewById(R.id.footerFoxMovies).setVisibility(View.VISIBLE);
		findViewById(R.id.footerFox).setVisibility(View.GONE);
		findViewById(R.id.footerFx).setVisibility(View.GONE);
	}
	
	/**
	 * Mirrors setFoxMovies. If the tab offers "fox", it is retagged "foxm" when coming from
	 * "fox_movies", otherwise "fx". On first use it offers "foxm". The footer turns orange and
	 * shows only the fox button.
	 */
	private void setFox() {
		if(Utility.CURRENT_WEBSITE != null && tab1.getTag() != null){
			if( tab1.getTag().toString().equals("fox")){
				if(Utility.CURRENT_WEBSITE.equals("fox_movies")){
					tab1.setImageResource(R.drawable.foxmov_tab_logo);
					tab1.setTag("foxm");
				}else{
					tab1.setImageResource(R.drawable.fx_tab_logo);
					tab1.setTag("fx");
				}
			}
		}else{
			tab1.setImageResource(R.drawable.foxmov_tab_logo);
			tab1.setTag("foxm");
		}
		Utility.CURRENT_WEBSITE = "fox";
		currentVisibleItemId = R.id.footerFox;
		
		findViewById(R.id.footerFoxMovies).setVisibility(View.GONE);
		findViewById(R.id.footerFox).setVisibility(View.VISIBLE);
		findViewById(R.id.footerFx).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.footer_highlight_lbl)).setText(getStringResourceByName("shows_" + Utility.LANGUAGE));
		LinearLayout footer = (LinearLayout)findViewById(R.id.footer);
		footer.setBackgroundColor(getResources().getColor(R.color.orange_bg));
	}
	
	private void setFX() {
		// Only the first-use case retags here, to "foxm"; otherwise the tab's tag and image are
		// left as they were.
		if(Utility.CURRENT_WEBSITE == null || tab1.getTag() == null){
			tab1.setImageResource(R.drawable.foxmov_tab_logo);
			tab1.setTag("foxm");
		}
		Utility.CURRENT_WEBSITE = "fx";
		currentVisibleItemId = R.id.footerFx;
		
		findViewById(R.id.footerFoxMovies).setVisibility(View.GONE);
		findViewById(R.id.footerFox).setVisibility(View.GONE);
		findViewById(R.id.footerFx).setVisibility(View.VISIBLE);
		
		((TextView)findViewById(R.id.footer_highlight_lbl)).setText(getStringResourceByName("shows_" + Utility.LANGUAGE));
		LinearLayout footer = (LinearLayout)findViewById(R.id.footer);
		footer.setBackgroundColor(getResources().getColor(R.color.orange_bg));
	}


	/**
	 * Dispatches fragment callbacks by the "from" string. Unknown values do nothing, and from must
	 * not be null because equals is called on it.
	 */
	@Override
	public void onArticleSelected(int position, JSONObject details, String from) {
		// Page changes are posted to the pager's queue. Before moving to page 1, the reminders
		// page refreshes its language, so it is up to date when shown.
		if(from.equals("settings")){
			final int pos = position;
			final CustomViewPager settingsPager = (CustomViewPager)findViewById(R.id.settings_container);
			settingsPager.post(new Runnable() {
		            @Override
		            public void run() {
		            	if(pos == 1){
							((OnFragmentSelectedListener)((PagerAdapter)settingsPager.getAdapter()).getItem(1)).onLanguageChanged();
						}
		            	settingsPager.setCurrentItem(pos, true);
		            }
		    });
			
			
		}else if(from.equals("reminder")){
			
			
			final int pos = position;
			final CustomViewPager settingsPager = (CustomViewPager)findViewById(R.id.settings_container);
			SettingFragment frag = (SettingFragment)((PagerAdapter)settingsPager.getAdapter()).getItem(0);
			frag.onNotificationAdded();
			
			Map<String, ?> map = DataManager.getAlarmPreferences(getApplicationContext());
			// An empty alarm map means no reminders remain, so the pager is moved to the requested
			// position; otherwise the current page stays.
			if(map.size() == 0){//no reminder set, go back to the reminders view
				settingsPager.post(new Runnable() {
			            @Override
			            public void run() {
			            	settingsPager.setCurrentItem(pos, true);
			            }
			    });	
			}
			
		}else if(from.equals("about")){
			onAboutPageLoad();
		}else if(from.equals("about_reload1")){
			ViewPager aboutPager = (ViewPager)findViewById(R.id.about_viewPager);
			((AboutFragmentOne)((PagerAdapter)aboutPager.getAdapter()).getItem(0)).reload();
		}else if(from.equals("about_reload2")){
			ViewPager aboutPager = (ViewPager)findViewById(R.id.about_viewPager);
			((AboutFragmentTwo)((PagerAdapter)aboutPager.getAdapter()).getItem(1)).reload();
		}
	}
	
	/**
	 * Fills both about pages only when both texts for the current site are non-null and non-empty;
	 * any site other than "fox" or "fox_movies" is checked against the FX texts. It needs
	 * CURRENT_WEBSITE set and the about pager already built.
	 */
	public void onAboutPageLoad(){
		if(Utility.CURRENT_WEBSITE.equals("fox_movies")){
			if(DataManager.FM_ABOUT1 == null || DataManager.FM_ABOUT1.equals("") || DataManager.FM_ABOUT2 == null || DataManager.FM_ABOUT2.equals("")){
				return;
			}
		}else if(Utility.CURRENT_WEBSITE.equals("fox")){
			if(DataManager.FOX_ABOUT1 == null || DataManager.FOX_ABOUT1.equals("") || DataManager.FOX_ABOUT2 == null || DataManager.FOX_ABOUT2.equals("")){
				return;
			}
			
		}else if(!Utility.CURRENT_WEBSITE.equals("fox") && !Utility.CURRENT_WEBSITE.equals("fox_movies")){
			if(DataManager.FX_ABOUT1 == null || DataManager.FX_ABOUT1.equals("") || DataManager.FX_ABOUT2 == null || DataManager.FX_ABOUT2.equals("")){
				return;
			}
		}
		
		ViewPager aboutPager = (ViewPager)findViewById(R.id.about_viewPager);
		((AboutFragmentOne)((PagerAdapter)aboutPager.getAdapter()).getItem(0)).populatePage();
		((AboutFragmentTwo)((PagerAdapter)aboutPager.getAdapter()).getItem(1)).populatePage();	
	}
    
    /**
     * On a time-zone change, the receiver recomputes the offset in minutes, clears application
     * data through DataManager, updates the reminders and settings pages if they exist, and then
     * shows a centred notice.
     */
    private final BroadcastReceiver mTimeZoneHandler = new BroadcastReceiver(){
    	
		@Override
		public void onReceive(Context context, Intent intent) {
		        TimeZone currentTimeZone = TimeZone.getDefault();						
		        Date currentDate = new Date();
		        int timeZoneOffset = currentTimeZone.getOffset(currentDate.getTime());		
		        timeZoneOffset = timeZoneOffset/(1000*60);// converting to minutes from millisec
		        Utility.TIMEZONE_DIFFERENCE = timeZoneOffset;
		        
		        DataManager.clearApplicationData(MainFragmentActivity.this);
		        
		      //updating RemindersFragment stored values
		        final CustomViewPager settingsPager = (CustomViewPager)findViewById(R.id.settings_container);
				// The settings adapter exists only after the settings tab has been opened once, so
				// before that only the offset and the data clearing take effect.
				if(settingsPager.getAdapter() != null){
					RemindersFragment reminders = (RemindersFragment)((PagerAdapter)settingsPager.getAdapter()).getItem(1);
					if(reminders != null)
					reminders.timeZoneChangeListener();
					SettingFragment settings = (SettingFragment)((PagerAdapter)settingsPager.getAdapter()).getItem(0);
					settings.updateTimezone();
				}
		        
		        AlertDialog dialog = new AlertDialog.Builder(MainFragmentActivity.this)
			    .setMessage("It seems your Timezone has changed, please pull down to refresh.")
			    .setPositiveButton("OK", null)  
		        .show();
		       
		        // The message view is looked up after show(), once the dialog's views have been
		        // created.
		        TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
			    messageView.setGravity(Gravity.CENTER);
			    				    
		}
    };

	@Override
	public void onAnimationCancel(Animator animation) {
		
	}


	/**
	 * Shared by every tab pane animation, with animationType deciding the outcome. After slide-out
	 * the pane is removed from layout. After slide-in the down arrow appears and is brought to the
	 * front so it draws above its siblings.
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
		View tabPane = findViewById(R.id.mainPageTabPane);
		if(animationType.equals("out")){
			tabPane.setVisibility(View.GONE);
		}else{
			ImageView downArrow = (ImageView)findViewById(R.id.tabbar_arrow_down);
			downArrow.setVisibility(View.VISIBLE);
			downArrow.bringToFront();
		}
	}


	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}


	@Override
	public void onAnimationStart(Animator animation) {
		//Do nothing
	}
	
	/**
	 * Sets the footer, tab pane and developer labels from LanguageManager for the current
	 * language. The highlight label reads "moveiHighLight_" for the movies site and "shows_" for
	 * the others, so CURRENT_WEBSITE must be set.
	 */
	private void setInitialTextLayout(){
		//Setting the initial text layout
		TextView highlightLbl = (TextView)findViewById(R.id.footer_highlight_lbl);
		TextView setting = (TextView)findViewById(R.id.footer_settings_lbl);
		TextView video =  (TextView)findViewById(R.id.footer_videos_lbl);
		TextView about = (TextView)findViewById(R.id.footer_about_lbl);
		video.setText(getStringResourceByName("videos_" + Utility.LANGUAGE));
		setting.setText(getStringResourceByName("settings_" + Utility.LANGUAGE));
		if(Utility.CURRENT_WEBSITE.equals("fox_movies")){
			highlightLbl.setText(getStringResourceByName("moveiHighLight_" + Utility.LANGUAGE));
		}else{
			highlightLbl.setText(getStringResourceByName("shows_" + Utility.LANGUAGE));
		}
		about.setText(getStringResourceByName("about_" + Utility.LANGUAGE));
		
		((TextView)findViewById(R.id.tabpane_switch_to_lbl)).setText(getStringResourceByName("switchTo_" + Utility.LANGUAGE));
		
		((TextView)findViewById(R.id.about_developer)).setText(getStringResourceByName("developed_" + Utility.LANGUAGE));
	}
	
	/**
	 * Looks up a field of LanguageManager by its exact name through reflection, for example
	 * "videos_" plus the language, reads it statically and returns its string form. Any failure,
	 * such as a missing field, is logged and returns an empty string.
	 */
	private String getStringResourceByName(String aString)  
	{   
		try{
			return LanguageManager.class.getField(aString).get(null).toString();
		} catch (Exception e) {
			Log.i(TAG,  aString+ " not found " + e.toString());
		}
	 	return "";
	 }

	@Override
	public void onLanguageChanged() {
		setInitialTextLayout();
	}
	
	/**
	 * All three branches add the same main page fragment under the tag "main_page", which onClick
	 * and onBackPressed look up.
	 */
	private void initialisePaging(){
		if(Utility.CURRENT_WEBSITE.equals("fox_movies")){
			getSupportFragmentManager().beginTransaction().add(R.id.main_web_layout,new FoxMainPageFragment(),"main_page").commit();
		}else if(Utility.CURRENT_WEBSITE.equals("fox")){
			getSupportFragmentManager().beginTransaction().add(R.id.main_web_layout,new FoxMainPageFragment(),"main_page").commit();
		}else{
			getSupportFragmentManager().beginTransaction().add(R.id.main_web_layout,new FoxMainPageFragment(),"main_page").commit();
		}
		
		SharedPreferences sf = getSharedPreferences("helpCheck", MODE_PRIVATE);	
		int val = sf.getInt("isFirst", 0);
		
		
		// The help screen is shown on the first five calls across launches. For example, stored
		// value 0 becomes 1 and the help is shown; on the fifth call 4 becomes 5 and it is shown
		// again; from then on 5 fails the check. The height extra is the sum of the date pane's
		// and calendar button's measured heights.
		if(val < 5){
			SharedPreferences.Editor editor = sf.edit();
			editor.putInt("isFirst", ++val);
			editor.commit();
			Intent i = new Intent(getApplicationContext(), HelpActivity.class);
			i.putExtra("height", findViewById(R.id.mainPageDatePane).getMeasuredHeight() + findViewById(R.id.mainPageDatePaneCalenderButton).getMeasuredHeight());
			startActivity(i);
		}
	}
	
	/**
	 * Removes the splash listeners first so a second tap cannot start another animation. The
	 * chosen image slides right to its width plus 20 and the other slides left to minus that
	 * amount; for example, with a width of 300 they end at x=320 and x=-320. When the left-moving
	 * slide ends, paging starts and the splash row is removed.
	 */
	private void startHomeTabAnimation(){
		ImageView foxm = (ImageView)findViewById(R.id.iv_startup_foxmovies);
		ImageView fox = (ImageView)findViewById(R.id.iv_startup_fox);
		foxm.setOnClickListener(null);
		fox.setOnClickListener(null);
		
		View view1, view2;
		if(Utility.CURRENT_WEBSITE.equals("fox_movies")){
			view1 = foxm;
			view2 = fox;
		}else{
			view1 = fox;
			view2 = foxm;
		}
		
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(view1, "x", foxm.getMeasuredWidth()+20);
		anim1.setDuration(500);
		anim1.start();
		
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(view2, "x", -fox.getMeasuredWidth()-20);
		anim2.setDuration(500);
		anim2.start();
		
		// The labels are set while the splash is still sliding, so the footer text is ready when
		// the main page appears.
		setInitialTextLayout();
		
		anim2.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				initialisePaging();
				((RelativeLayout)((LinearLayout)foxm.getParent()).getParent()).removeView((LinearLayout)foxm.getParent());
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		
	}


	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
		System.out.println(result);
	}


	/**
	 * A restored player keeps its own state; only a fresh player is asked to load the id that
	 * VideoFragment stored in videoID.
	 */
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
			boolean wasRestored) {
		if (!wasRestored) {
			 player.loadVideo(videoID);
		 }
	}
	
	
	 /**
	  * Checks Wi-Fi, then mobile, then the active network, and returns true at the first one
	  * reported connected; it returns false only when none is.
	  */
	 private  boolean hasConnection() {
		    ConnectivityManager cm = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		    NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    if (wifiNetwork != null && wifiNetwork.isConnected()) {
		      return true;
		    }

		    NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		    if (mobileNetwork != null && mobileNetwork.isConnected()) {
		      return true;
		    }

		    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		    if (activeNetwork != null && activeNetwork.isConnected()) {
		      return true;
		    }

		    return false;
		  }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that is not registered throws, so any exception is logged to
		// let destruction finish.
		try {
			if (mTimeZoneHandler != null) {
				unregisterReceiver(mTimeZoneHandler);
			}
		} catch (Exception e) {
			Log.e("MainFragmentActivity", e.toString());
		}
	}
	
	
}
