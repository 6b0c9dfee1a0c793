/*
 * Shows one program's detail screen, built from the JSON string passed in the launch intent:
 * title, description, image, an optional embedded wiki page, share buttons and an episode-schedule
 * button. setDescriptionData fills the views and starts a Connection task, whose background step
 * (connectToService) fetches the episode schedule into details. Its UI-thread step then un-dims
 * the schedule button and sets isLoaded. A schedule tap sets isClicked and opens the schedule
 * screen at once if the fetch is done; otherwise onPostExecute opens it when the fetch finishes. A
 * rightward fling or Back closes the screen.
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
import com.welvivel.fox.utils.FXDetailTagVO;
import com.welvivel.fox.utils.ProgramDetailTagFoxVO;
import com.welvivel.fox.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;

@SuppressLint("SetJavaScriptEnabled")
public class FxScheduleDescriptionActivity extends Activity implements
		View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener {
	private final String TAG = "fxScheduleDeascritpionFragment";
	private JSONObject json;
	/**
	 * Episode schedule array from the last fetch; nulled before each fetch, so a failed fetch
	 * leaves it null and leads to the no-data dialog.
	 */
	private JSONArray details;
	private GestureDetector gDetector;
	private AsyncTask<Void, Void, Void> loaderTask;
	/**
	 * Records a schedule tap that happened before the fetch finished, so onPostExecute can
	 * complete the navigation; onPause clears it.
	 */
	private boolean isClicked;

	private String lUrl;
	/**
	 * Set only in onPostExecute, which a cancelled AsyncTask never reaches, so a cancelled load
	 * leaves it false and onResume restarts the load.
	 */
	private boolean isLoaded;
	/**
	 * Side length in pixels of the relocated share button in the right-to-left layout, read from
	 * the padding_60 dimension.
	 */
	private int size;

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.fox_schedule_description);
		size = (int) getResources().getDimension(R.dimen.padding_60);
		gDetector = new GestureDetector(this);
		ImageView fbBtn = (ImageView) findViewById(R.id.descriptionFacebookBtn);
		fbBtn.setOnClickListener(this);
		ImageView twittButton = (ImageView) findViewById(R.id.descriptionTwitterBtn);
		twittButton.setOnClickListener(this);
		findViewById(R.id.ll_description_episode_schedule).setOnClickListener(
				this);
		// A zero-length animation with fillAfter applies the 0.6 opacity at once and keeps it,
		// dimming the schedule button from the first frame.
		AlphaAnimation alpha = new AlphaAnimation(0.6F, 0.6F);
		alpha.setDuration(0);
		alpha.setFillAfter(true);
		findViewById(R.id.description_episode_schedule)
				.startAnimation(alpha);
		AlphaAnimation alpha1 = new AlphaAnimation(0.6F, 0.6F);
		alpha1.setDuration(0);
		alpha1.setFillAfter(true);
		findViewById(R.id.iv_description_episode)
				.startAnimation(alpha1);

		try {
			// A missing or malformed "json" extra is swallowed here, leaving json null and the
			// screen unfilled.
			json = new JSONObject(getIntent().getStringExtra("json"));
			setDescriptionData(json);
		} catch (Exception e) {
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		if (loaderTask != null)
			loaderTask.cancel(true);
		// Drops a pending schedule tap so returning to this screen does not jump straight to the
		// schedule.
		isClicked = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A schedule load that onPause cancelled starts again.
		if (loaderTask != null && loaderTask.isCancelled() && !isLoaded) {
			loaderTask = new Connection();
			loaderTask.execute();
		}
	}

	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	/**
	 * Text keys take an "_ar" suffix when the app language is Arabic, so "title" becomes
	 * "title_ar". A missing required key throws and skips the rest of the setup, including the
	 * schedule fetch.
	 */
	public void setDescriptionData(final JSONObject jo) {
		final ImageView iView = (ImageView) findViewById(R.id.descriptionImageView);

		try {
			String lang_filter = "";
			if (Utility.LANGUAGE.equals("ar")) {
				lang_filter = "_ar";
			}
			// getString throws on a missing key, so the image URL falls back from the descLUrl key
			// to the lUrl key.
			try {
				lUrl = jo.getString(FXDetailTagVO.descLUrl);
			} catch (Exception e) {
				lUrl = jo.getString(FXDetailTagVO.lUrl);
			}
			final String title = jo.getString(FXDetailTagVO.title
					+ lang_filter);
			final String desc = jo.getString(FXDetailTagVO.desc
					+ lang_filter);

			ViewTreeObserver vto = iView.getViewTreeObserver();
			// Waits until the image view is measured so its width is known for sizing the
			// download.
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@SuppressWarnings("deprecation")
				@Override
				public boolean onPreDraw() {
					try {

						AQuery aq = new AQuery(FxScheduleDescriptionActivity.this);
						// Requests the image cached in memory and on disk, scaled to the view's
						// measured width, fading in when it comes from the network.
						aq.id(R.id.descriptionImageView).image(lUrl, true, true,
								iView.getMeasuredWidth(), 0, null,
								AQuery.FADE_IN_NETWORK);
					} catch (Exception e) {
						Log.e("fox desc", e.toString());
					}

					// Removing the listener makes the image request happen once rather than on
					// every redraw; returning true lets this frame draw.
					iView.getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}
			});

			TextView titleView = (TextView) findViewById(R.id.descriptionTitle);
			JustifiedTextView descView = (JustifiedTextView) findViewById(R.id.descriptionProgramDesc);
			TextView episode = (TextView) findViewById(R.id.description_episode_schedule);
			// The label comes from a LanguageManager field chosen by language; for language "en"
			// the lookup name is "episodeSchedule_en".
			episode.setText(getStringResourceByName("episodeSchedule" + "_" + Utility.LANGUAGE));

			titleView.setText(title);
			descView.setTextSize((int) getResources().getDimension(
					R.dimen.description_desc));
			descView.setTextColor("ffc0c4c6");
			descView.setText(desc);
			descView.setOnTouchListener(this);

			final String wiki = jo.getString(FXDetailTagVO.wiki);
			// An empty wiki string hides the whole wiki panel instead of loading a page.
			if (wiki.equals(""))
				findViewById(R.id.wiki_panel).setVisibility(View.GONE);
			else {
				WebView webView = (WebView) findViewById(R.id.wiki_webview);
				final ProgressBar pb = (ProgressBar) findViewById(R.id.wiki_progressBar);

				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.setWebViewClient(new WebViewClient() {
					// Returning true after loadUrl keeps followed links inside this WebView.
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						view.loadUrl(url);

						return true;
					}
				});
				webView.setWebChromeClient(new WebChromeClient() {
					public void onProgressChanged(WebView view, int progress) {
						// The progress bar stays visible until the page reports 100 percent.
						if (progress == 100)
							pb.setVisibility(View.GONE);
					}
				});
				webView.loadUrl(wiki);
			}

			RelativeLayout.LayoutParams lp = null;
			LinearLayout btnlayout = (LinearLayout) findViewById(R.id.description_btnLayout);
			LinearLayout.LayoutParams llp;
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll_description_episode_schedule);
			// mirror the button rows for right-to-left layout
			if (Utility.LANGUAGE.equals("ar")) {
				lp = (RelativeLayout.LayoutParams) btnlayout.getLayoutParams();
				// Passing 0 as the anchor clears the left alignment so only the right alignment
				// applies.
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				btnlayout.setLayoutParams(lp);

				llp = new LinearLayout.LayoutParams(size, size);

				int left = (int) getResources().getDimension(R.dimen.margin_large);

				llp.setMargins(left, 0, 0, 0);
				// Moves the first button to the end of the row with a left margin, reversing the
				// order for right-to-left reading.
				View obj = btnlayout.getChildAt(0);
				btnlayout.removeView(obj);
				obj.setLayoutParams(llp);
				btnlayout.addView(obj);

				btnlayout.setLayoutParams(lp);

				// Moving the first child to the end reverses the two-item row beside the right
				// gravity.
				View object = ll.getChildAt(0);
				ll.removeView(object);
				ll.addView(object);
				ll.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}
			// Cleared before the fetch so an earlier result is never shown for this program.
			details = null;

			// dim the episode schedule button until the schedule has loaded
			AlphaAnimation alpha = new AlphaAnimation(1F, 0.6F);
			alpha.setDuration(0);
			alpha.setFillAfter(true);
			findViewById(R.id.description_episode_schedule)
					.startAnimation(alpha);
			AlphaAnimation alpha1 = new AlphaAnimation(1F, 0.6F);
			alpha1.setDuration(0);
			alpha1.setFillAfter(true);
			findViewById(R.id.iv_description_episode)
					.startAnimation(alpha1);

			loaderTask = new Connection();
			loaderTask.execute();

		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}

	}

	private class Connection extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			// Runs off the UI thread; connectToService writes details, which onPostExecute later
			// reads on the UI thread.
			connectToService();
			return null;
		}

		/**
		 * Runs on the UI thread only when the task was not cancelled; it restores full opacity and
		 * completes a schedule tap made during loading.
		 */
		protected void onPostExecute(Void res) {
			AlphaAnimation alpha = new AlphaAnimation(0.6F, 1F);
			alpha.setDuration(0);
			alpha.setFillAfter(true);
			findViewById(R.id.description_episode_schedule)
					.startAnimation(alpha);
			AlphaAnimation alpha1 = new AlphaAnimation(0.6F, 1F);
			alpha1.setDuration(0);
			alpha1.setFillAfter(true);
			findViewById(R.id.iv_description_episode)
					.startAnimation(alpha1);
			isLoaded = true;
			if (isClicked) {
				try {
					String lang_filter = "";
					if (Utility.LANGUAGE.equals("ar")) {
						lang_filter = "_ar";
					}
					// Share fields are static DataManager values, so they are filled before the
					// next screen starts and may read them; a missing key stops filling the rest.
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

				// An empty array counts like a failed fetch and shows the no-data dialog.
				if (details != null && details.length() > 0) {
					Intent intent = new Intent(
							FxScheduleDescriptionActivity.this,
							FoxScheduleDetailActivity.class);
					intent.putExtra("json", details.toString());

					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					TextView messageText = (TextView) new AlertDialog.Builder(
							FxScheduleDescriptionActivity.this)
							.setMessage(getStringResourceByName("noData"+"_"+Utility.LANGUAGE))
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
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

	public void connectToService() {
		try {
			// The schedule URL combines the timezone offset and the program id from json; any
			// network or parse failure is only logged and leaves details as it was.
			String getURL = "http://schedule-api.example/Service.svc/EpisodeSchedule/"
					+ Utility.TIMEZONE_DIFFERENCE
					+ "/"
					+ json.getString(FXDetailTagVO.progId);
			FoxAPIHandler apiHandler = new FoxAPIHandler();
			String response = apiHandler.executeCommand(getURL);
			details = new JSONArray(response);
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.descriptionFacebookBtn) {
			// Share text is staged in DataManager statics and the program id goes as the "showId"
			// extra; the share screen starts even if reading json failed.
			Intent intent = new Intent(getApplicationContext(),
					FacebookActivity.class);
			try {

				String lang_filter = "";
				if (Utility.LANGUAGE.equals("ar")) {
					lang_filter = "_ar";
				}
				DataManager.TWITTER_MESSAGE_TO_SEND = json
						.getString(FXDetailTagVO.title + lang_filter);
				DataManager.TWITTER_IMAGE_TO_SEND = json
						.getString(FXDetailTagVO.sUrl);
				DataManager.TWITTER_DESC_TO_SEND = json
						.getString(FXDetailTagVO.desc + lang_filter);
				intent.putExtra("showId", json.getString(FXDetailTagVO.progId));
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			startActivity(intent);
		} else if (v.getId() == R.id.descriptionTwitterBtn) {
			Intent intent = new Intent(getApplicationContext(),
					TwitterActivity.class);
			try {
				String lang_filter = "";
				if (Utility.LANGUAGE.equals("ar")) {
					lang_filter = "_ar";
				}
				DataManager.TWITTER_MESSAGE_TO_SEND = json
						.getString(FXDetailTagVO.title + lang_filter);
				DataManager.TWITTER_IMAGE_TO_SEND = json
						.getString(FXDetailTagVO.sUrl);

				DataManager.TWITTER_DESC_TO_SEND = json
						.getString(FXDetailTagVO.desc + lang_filter);
				intent.putExtra("showId", json.getString(FXDetailTagVO.progId));
				// Cleared so a hashtag from an earlier schedule share does not carry into this
				// one.
				DataManager.TWITTER_HASHTAG = "";

			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			startActivity(intent);
		} else if (v.getId() == R.id.ll_description_episode_schedule) {
			// Set before the loaded check, so a tap during loading is finished by onPostExecute.
			isClicked = true;
			if (isLoaded) {
				if (details != null && details.length() > 0) {

					try {

						String lang_filter = "";
						if (Utility.LANGUAGE.equals("ar")) {
							lang_filter = "_ar";
						}
						DataManager.TWITTER_MESSAGE_TO_SEND = json
								.getString(FXDetailTagVO.title + lang_filter);
						DataManager.TWITTER_IMAGE_TO_SEND = json
								.getString(FXDetailTagVO.sUrl);
						DataManager.TWITTER_DESC_TO_SEND = json
								.getString(FXDetailTagVO.desc + lang_filter);
						DataManager.DESC_IMAGE = json
								.getString(FXDetailTagVO.descSUrl);
					} catch (Exception e) {
						Log.i(TAG, e.toString());
					}
					Intent intent = new Intent(
							getApplicationContext(),
							FoxScheduleDetailActivity.class);
					intent.putExtra("json", details.toString());
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					TextView messageText = (TextView) new AlertDialog.Builder(
							this).setMessage(getStringResourceByName("noData"+"_"+Utility.LANGUAGE)).setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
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
	 * Reads a public static field of LanguageManager by name, such as "noData_ar", through
	 * reflection; an unknown name logs and returns "" so callers show empty text.
	 */
	private String getStringResourceByName(String aString) {
		try {
			Field field = LanguageManager.class.getField(aString);
			return field.get(null).toString();
		} catch (Exception e) {
			Log.i("DescriptionPage", aString + " not found");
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
		// Only a left-to-right fling longer than 40 pixels closes the screen: from x=100 to x=150
		// is 50, which closes it; from x=150 to x=100 does not. The method returns false in every
		// case.
		if (e1.getRawX() < e2.getRawX()
				&& Math.abs(e2.getRawX() - e1.getRawX()) > 40.0F) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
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
	public boolean onTouchEvent(MotionEvent me) {
		// Touches on the activity and on the description view, via onTouch, both go through the
		// same detector, so a swipe over the text also closes the screen.
		return gDetector.onTouchEvent(me);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gDetector.onTouchEvent(event);
	}

	/**
	 * Detaches each background drawable's callback and empties every view group, recursing through
	 * children before removeAllViews clears them.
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
		// Clears the view tree from its root before the activity is destroyed.
		unbindDrawables(findViewById(R.id.pdView));
		super.onDestroy();
	}
}
