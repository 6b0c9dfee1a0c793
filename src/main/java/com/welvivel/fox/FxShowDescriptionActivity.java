/*
 * Shows one programme's details from a JSON string passed in the launching intent: title, date
 * text, description, a large image sized to its view's measured width, and a web page from the
 * "WikiUrl" field. After the views are filled, a Connection task fetches the episode schedule for
 * the programme id into the details array, and the schedule row stays dimmed until that task ends.
 * A tap on the schedule row opens FoxScheduleDetailActivity with that array, or shows a no-data
 * dialog when it is empty; a tap made during loading is kept in isClicked and served when the task
 * finishes. The share buttons copy title, image and description into static DataManager fields
 * before starting their share screens, and a rightward fling of over 60 pixels closes the screen.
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
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.welvivel.fox.utils.FxShowListDataVO;
import com.welvivel.fox.utils.ProgramDetailTagFoxVO;
import com.welvivel.fox.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own button clicks, and passes gestures from both the activity and the description
 * view to a single detector; the fields below are shared between the UI thread and the Connection
 * task.
 */
@SuppressLint("DefaultLocale")
public class FxShowDescriptionActivity extends Activity implements
		OnClickListener, OnGestureListener, OnTouchListener {

	private final String TAG = "FxShowDescriptionFragment";
	/**
	 * Gets touch events from onTouchEvent and from the description view's onTouch, so flings reach
	 * onFling from either source.
	 */
	private GestureDetector gDetector;
	/**
	 * Set only in onPostExecute, so it turns true once a schedule load completes without being
	 * cancelled, whether or not data arrived; onResume uses it to avoid loading twice.
	 */
	private boolean isLoaded;
	/**
	 * Set by a tap on the schedule row and cleared in onPause, so a tap made before leaving does
	 * not open the schedule when a restarted load finishes later.
	 */
	private boolean isClicked;
	/**
	 * The current schedule load: cancelled in onPause and replaced in onResume if it had not
	 * completed.
	 */
	private AsyncTask<Void, Void, Void> loaderTask;
	/**
	 * Schedule rows written by connectToService on the background thread; null until a response
	 * parses, and reset to null before each new load.
	 */
	private JSONArray details;
	/**
	 * Programme record parsed from the intent; later read by connectToService for the programme id
	 * and by the click handlers for share text.
	 */
	private JSONObject json;
	/**
	 * Pixel size used for both width and height of the first button when the Arabic layout is
	 * applied.
	 */
	private int size;
	/**
	 * Kept in a field so the pre-draw listener can read the large image URL after
	 * setDescriptionData returns.
	 */
	private String lUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fox_schedule_description);

		size = (int) getResources().getDimension(R.dimen.padding_60);
		// This single-argument constructor takes the activity itself as the gesture listener.
		gDetector = new GestureDetector(this);

		ImageView fbBtn = (ImageView) findViewById(R.id.descriptionFacebookBtn);
		fbBtn.setOnClickListener(this);

		ImageView twittButton = (ImageView) findViewById(R.id.descriptionTwitterBtn);
		twittButton.setOnClickListener(this);

		findViewById(R.id.ll_description_episode_schedule)
				.setOnClickListener(this);

		// Duration 0 with fill-after sets the schedule label and icon to 60% opacity at once,
		// marking the schedule as not yet available.
		AlphaAnimation alpha = new AlphaAnimation(0.6f, 0.6f);
		alpha.setDuration(0);
		alpha.setFillAfter(true);
		findViewById(R.id.description_episode_schedule).startAnimation(alpha);

		AlphaAnimation alpha1 = new AlphaAnimation(0.6f, 0.6f);
		alpha1.setDuration(0);
		alpha1.setFillAfter(true);
		findViewById(R.id.iv_description_episode).startAnimation(alpha1);

		try {

			// A missing or malformed "json" extra ends up in the empty catch: nothing is shown and
			// no loader is created, so onResume starts none either.
			json = new JSONObject(getIntent().getStringExtra("json"));

			setDescriptionData(json);

		} catch (Exception e) {

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// cancel(true) interrupts the running fetch; a cancelled AsyncTask skips onPostExecute, so
		// isLoaded stays false and onResume will start a new load.
		if (loaderTask != null) {
			loaderTask.cancel(true);
		}
		isClicked = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A schedule load that onPause cancelled starts again.
		if (loaderTask != null && loaderTask.isCancelled() && !isLoaded) {
			// A new Connection is needed because an AsyncTask instance can be executed only once.
			loaderTask = new Connection();
			loaderTask.execute();
		}
	}

	// ================================================================
	// KEY LISTERNER METHODS
	// ================================================================

	@Override
	public void onBackPressed() {

		finish();
		// Called after finish so the closing screen slides out to the right.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}

	// ================================================================
	// HANDLES DISPLAYING OF DATA TO FOX DESCRIPTION PAGE
	// ================================================================
	public void setDescriptionData(JSONObject jo) {
		// Fills the views from jo and starts the schedule load last; getString throws on any
		// missing key, which skips every later step, including the load, and only logs the
		// message.
		ImageView iView = (ImageView) findViewById(R.id.descriptionImageView);
		try {

			// Text keys carry an "_ar" suffix for Arabic: with LANGUAGE "ar" the title is read
			// from FxShowListDataVO.title + "_ar", and with any other language from the plain key.
			final String lang_filter;

			// GETS LANGUAGE INFORMATION FROM APP INFO
			if (Utility.LANGUAGE.equals("ar"))
				lang_filter = "_ar";
			else
				lang_filter = "";

			lUrl = jo.getString(FxShowListDataVO.lUrl);
			final String title = jo.getString(FxShowListDataVO.title
					+ lang_filter);

			final String desc = jo
					.getString(FxShowListDataVO.desc + lang_filter);

			ViewTreeObserver vto = iView.getViewTreeObserver();
			// The image request waits for the first pre-draw, when the view has been measured, so
			// its measured width can be passed as the target width; the listener then removes
			// itself so the image is requested only once.
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					try {
						// The AQuery object is not kept because the chain loads the image straight
						// into descriptionImageView.
						@SuppressWarnings("unused")
						AQuery imageQuery = new AQuery(
								FxShowDescriptionActivity.this)
								.id(R.id.descriptionImageView)
								.image(lUrl,
										true,
										true,
										iView.getMeasuredWidth(),
										0,
										null,
										-2);
					} catch (Exception e) {
						Log.e("fox desc", e.toString());
					}
					iView.getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}
			});

			TextView titleView = (TextView) findViewById(R.id.descriptionTitle);
			TextView dateView = (TextView) findViewById(R.id.descriptionDate);
			JustifiedTextView descView = (JustifiedTextView) findViewById(R.id.descriptionProgramDesc);
			TextView episode = (TextView) findViewById(R.id.description_episode_schedule);

			episode.setText(getStringResourceByName("episodeSchedule_"
					+ Utility.LANGUAGE));
			titleView.setText(title);
			descView.setTextSize((int) this.getResources().getDimension(
					R.dimen.description_desc));
			descView.setTextColor("ffc0c4c6");
			descView.setText(desc);
			// Touches on the description go to the gesture detector, so a fling over the text also
			// closes the screen.
			descView.setOnTouchListener(this);

			dateView.setText(jo.getString(FxShowListDataVO.otherText));

			final ProgressBar pb = (ProgressBar) findViewById(R.id.wiki_progressBar);
			final WebView webView = (WebView) findViewById(R.id.wiki_webview);

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSupportZoom(true);
			// Every link followed inside the page is loaded in this same WebView rather than
			// handed to another app.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					// The progress bar is hidden only when loading reaches 100; partial progress
					// leaves it visible.
					if (progress == 100)
						pb.setVisibility(View.GONE);
				}
			});

			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);

			webView.loadUrl(jo.getString("WikiUrl"));

			LinearLayout btnlayout = (LinearLayout) findViewById(R.id.description_btnLayout);
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll_description_episode_schedule);
			// For Arabic the button row moves to the parent's right edge; passing 0 for
			// ALIGN_PARENT_LEFT clears that rule so only the right alignment applies.
			if (Utility.LANGUAGE.equals("ar")) {

				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnlayout
						.getLayoutParams();

				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				btnlayout.setLayoutParams(lp);

				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						size, size);
				int left = (int) this.getResources().getDimension(
						R.dimen.margin_large);
				llp.setMargins(left, 0, 0, 0);
				// Removing and re-adding the first button puts it at the end of the row with a
				// size-by-size box and a left margin, reversing the button order for right-to-left
				// reading.
				View obj = btnlayout.getChildAt(0);
				btnlayout.removeView(obj);
				obj.setLayoutParams(llp);
				btnlayout.addView(obj);
				btnlayout.setLayoutParams(lp);

				// The schedule row gets the same move of its first child, and its contents are
				// aligned right.
				obj = ll.getChildAt(0);
				ll.removeView(obj);
				ll.addView(obj);
				ll.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}

			// Cleared so a schedule from an earlier load cannot be opened while the new load runs.
			details = null;

			// Holds the schedule label and icon at 60% opacity until onPostExecute restores full
			// opacity.
			AlphaAnimation alpha = new AlphaAnimation(1, 0.6f);
			alpha.setDuration(0);
			alpha.setFillAfter(true);

			findViewById(R.id.description_episode_schedule).startAnimation(
					alpha);

			AlphaAnimation alpha1 = new AlphaAnimation(1, 0.6f);
			alpha1.setDuration(0);
			alpha1.setFillAfter(true);
			findViewById(R.id.iv_description_episode).startAnimation(alpha1);

			// Started only after json and lUrl are set, because connectToService reads the
			// programme id from json.
			loaderTask = new Connection();
			loaderTask.execute();

		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}

	}

	/**
	 * Fetches the schedule off the main thread, then on the main thread restores the schedule
	 * row's opacity, marks the load complete and serves any tap made while it ran.
	 */
	private class Connection extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			connectToService();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			AlphaAnimation alpha = new AlphaAnimation(0.6f, 1);
			alpha.setDuration(0);
			alpha.setFillAfter(true);

			findViewById(R.id.description_episode_schedule).startAnimation(
					alpha);

			AlphaAnimation alpha1 = new AlphaAnimation(0.6f, 1);
			alpha1.setDuration(0);
			alpha1.setFillAfter(true);

			findViewById(R.id.iv_description_episode).startAnimation(alpha1);

			// Set before the isClicked check so later taps are handled directly by onClick.
			isLoaded = true;

			// the schedule was tapped before loading finished, so open it now
			if (isClicked) {

				try {

					final String lang_filter;

					// GETS LANGUAGE INFORMATION FROM APP INFO
					if (Utility.LANGUAGE.equals("ar"))
						lang_filter = "_ar";
					else
						lang_filter = "";

					// Keys here come from ProgramDetailTagFoxVO getters; a missing key ends the
					// copy at that point, leaving earlier DataManager fields already replaced.
					DataManager.TWITTER_MESSAGE_TO_SEND = json
							.getString(ProgramDetailTagFoxVO.getTitle()
									+ lang_filter);
					DataManager.TWITTER_IMAGE_TO_SEND = json
							.getString(ProgramDetailTagFoxVO.getSUrl());
					DataManager.TWITTER_DESC_TO_SEND = json
							.getString(ProgramDetailTagFoxVO.getDesc()
									+ lang_filter);
					DataManager.TWITTER_HASHTAG = json
							.getString(ProgramDetailTagFoxVO.getHash());

					DataManager.DESC_IMAGE = json
							.getString(ProgramDetailTagFoxVO.getDescSUrl());

				} catch (Exception e) {
				}

				// A failed load leaves details null and an empty response gives length 0; both
				// show the no-data dialog instead of opening the schedule.
				if (details != null && details.length() > 0) {

					Intent intent = new Intent(
							FxShowDescriptionActivity.this,
							FoxScheduleDetailActivity.class);

					intent.putExtra("json", details.toString());
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

				} else {

					// show() returns the dialog, whose built-in message view is looked up by
					// android.R.id.message so its text can be centred.
					TextView messageText = (TextView) new AlertDialog.Builder(
							FxShowDescriptionActivity.this)
							.setMessage(
									getStringResourceByName("noData_"
											+ Utility.LANGUAGE))
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show().findViewById(android.R.id.message);
					messageText.setGravity(Gravity.CENTER);

				}
			}
		}
	}

	/**
	 * Runs on the background thread. The URL ends with the timezone difference and the programme
	 * id, e.g. difference 3 and id 12 give ".../EpisodeSchedule/3/12"; any failure is logged and
	 * details stays null.
	 */
	public void connectToService() {

		try {
			final String getURL = "http://service.example/Service.svc/EpisodeSchedule/"
					+ Utility.TIMEZONE_DIFFERENCE + "/"
					+ json.getString(FxShowListDataVO.progId);
			FoxAPIHandler apiHandler = new FoxAPIHandler();
			final String response = apiHandler.executeCommand(getURL);

			// The response has to be a top-level JSON array; any other body throws here and
			// details stays unset.
			details = new JSONArray(response);
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}

	}

	// ================================================================
	// METHODS IMPLEMENTING ONCLICKLISTENER
	// ================================================================
	@Override
	public void onClick(View v) {

		// Dispatches by view id: the two share buttons always start their screens, while the
		// schedule row depends on load state.
		if (v.getId() == R.id.descriptionFacebookBtn) {

			// The Facebook screen starts even when a key is missing, with whatever DataManager
			// fields were set before the failure and without a showId extra.
			final Intent intent = new Intent(getApplicationContext(),
					FacebookActivity.class);

			try {

				final String lang_filter;

				// GETS LANGUAGE INFORMATION FROM APP INFO
				if (Utility.LANGUAGE.equals("ar"))
					lang_filter = "_ar";
				else
					lang_filter = "";

				// SEND DETAILS FOR FACEBOOK SHARE
				DataManager.TWITTER_MESSAGE_TO_SEND = json
						.getString(FxShowListDataVO.title + lang_filter);
				DataManager.TWITTER_IMAGE_TO_SEND = json
						.getString(FxShowListDataVO.sUrl);
				DataManager.TWITTER_DESC_TO_SEND = json
						.getString(FxShowListDataVO.desc + lang_filter);
				intent.putExtra("showId",
						json.getString(FxShowListDataVO.progId));

			} catch (Exception e) {
			}
			startActivity(intent);
		} else if (v.getId() == R.id.descriptionTwitterBtn) {

			// Same as the Facebook branch, plus the "HashTag" value for the tweet.
			final Intent intent = new Intent(getApplicationContext(),
					TwitterActivity.class);

			try {
				final String lang_filter;

				// GETS LANGUAGE INFORMATION FROM APP INFO
				if (Utility.LANGUAGE.equals("ar"))
					lang_filter = "_ar";
				else
					lang_filter = "";

				DataManager.TWITTER_MESSAGE_TO_SEND = json
						.getString(FxShowListDataVO.title + lang_filter);
				DataManager.TWITTER_IMAGE_TO_SEND = json
						.getString(FxShowListDataVO.sUrl);
				DataManager.TWITTER_DESC_TO_SEND = json
						.getString(FxShowListDataVO.desc + lang_filter);
				DataManager.TWITTER_HASHTAG = json.getString("HashTag");

				intent.putExtra("showId",
						json.getString(FxShowListDataVO.progId));

			} catch (Exception e) {
			}
			startActivity(intent);
		} else if (v.getId() == R.id.ll_description_episode_schedule) {

			// Recorded first so that, if the load is still running, onPostExecute opens the
			// schedule when it finishes.
			isClicked = true;

			// While the load is running nothing else happens here; the tap is served from
			// onPostExecute.
			if (isLoaded) {
				if (details != null && details.length() > 0) {
					try {

						final String lang_filter;

						// GETS LANGUAGE INFORMATION FROM APP INFO
						if (Utility.LANGUAGE.equals("ar"))
							lang_filter = "_ar";
						else
							lang_filter = "";

						DataManager.TWITTER_MESSAGE_TO_SEND = json
								.getString(FxShowListDataVO.title + lang_filter);
						DataManager.TWITTER_IMAGE_TO_SEND = json
								.getString(FxShowListDataVO.sUrl);
						DataManager.TWITTER_DESC_TO_SEND = json
								.getString(FxShowListDataVO.desc + lang_filter);
						DataManager.TWITTER_HASHTAG = json.getString("HashTag");

						DataManager.DESC_IMAGE = json
								.getString(FxShowListDataVO.thumbLUrl);

					} catch (Exception e) {
						Log.i(TAG, e.getMessage());
					}

					final Intent intent = new Intent(getApplicationContext(),
							FoxScheduleDetailActivity.class);
					intent.putExtra("json", details.toString());
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

				} else {

					TextView messageText = (TextView) new AlertDialog.Builder(
							FxShowDescriptionActivity.this)
							.setMessage(
									getStringResourceByName("noData_"
											+ Utility.LANGUAGE))
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show().findViewById(android.R.id.message);
					messageText.setGravity(Gravity.CENTER);

				}
			}
		}
	}

	// looks up a localized string constant in LanguageManager by field name
	private String getStringResourceByName(String aString) {
		// Reflection reads the public static LanguageManager field named by the argument, e.g.
		// "noData_" + "ar" reads noData_ar; a missing field or a null value logs and returns "".
		try {
			return LanguageManager.class.getField(aString).get(null).toString();
		} catch (Exception e) {
			Log.i("DescriptionPage", aString + " not found");
			return "";
		}
	}

	// ================================================================
	// METHODS IMPLEMENTING ONGESTURELISTERNER
	// ================================================================

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Only left-to-right swipes whose raw horizontal distance exceeds 60 pixels close the
		// screen: from x=100 to x=200 gives 100 and finishes, while 100 to 150 does nothing.
		if (e1.getRawX() < e2.getRawX()) {
			float dist = Math.abs(e2.getRawX() - e1.getRawX());
			if (dist > 60) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}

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
	public boolean onTouchEvent(MotionEvent event) {

		// Receives only touches that no child view consumed.
		return this.gDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return this.gDetector.onTouchEvent(event);

	}

	/**
	 * Walks the view tree depth-first, clearing background drawable callbacks so drawables stop
	 * referring to their views, then empties each group and drops its background.
	 */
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
		// Runs before super.onDestroy.
		unbindDrawables(findViewById(R.id.pdView));
		super.onDestroy();
	}

}
