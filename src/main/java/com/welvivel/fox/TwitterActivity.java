/*
 * A Twitter share screen that fills an editor with a prefixed message, posts it with a cached
 * image, shows a search feed and lets the user reply to or retweet listed tweets. onCreate checks
 * for a stored token and secret; when either is missing, a dialog leads to OAuthActivity under
 * request code 101, and onActivityResult either reports a status back to the caller (when
 * Utility.Is_for_login is set) or calls init. init builds the view and runs SearchTask. The post
 * button runs Connection, which sends a stats report and then starts PostTask in media mode. A
 * reply from the popup starts PostTask in reply mode. The fields selectedView, tweets, layout,
 * statusId and progressDialog are shared between the UI callbacks and the AsyncTasks.
 */
package com.welvivel.fox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.welvivel.fox.adapter.ImageLoaderAdapterTweets;
import com.welvivel.fox.common.DataManager;
import com.welvivel.fox.common.LanguageManager;
import com.welvivel.fox.twitter.OAuthActivity;
import com.welvivel.fox.utils.Utility;
import com.library.pulltorefresh.PullToRefreshListView;
import com.library.pulltorefresh.PullToRefreshListView.OnRefreshListener;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * The activity is its own click, list-item and scroll listener, and its inner tasks read and write
 * its fields directly.
 */
public class TwitterActivity extends Activity implements OnClickListener,
		OnItemClickListener, OnScrollListener {

	/**
	 * The list row whose reply and retweet icons are currently shown, or null when none is; it is
	 * cleared on scroll and whenever SearchTask installs a new adapter.
	 */
	public View selectedView;

	/**
	 * Set in init from the stored access token; onItemClick compares it with each row's tag to
	 * detect the user's own tweets.
	 */
	public Long user;

	private PullToRefreshListView lView;

	private ImageView mPostButton;

	private ImageView mPostButtonPopup;

	private String mToken;

	private String mSecret;

	/**
	 * Taken from the application object; SearchTask signs its search requests with it, while the
	 * post and retweet tasks build their own consumers.
	 */
	private OAuthConsumer mConsumer = null;

	private SharedPreferences mSettings;

	private TextView mTextView;

	/**
	 * The channel account handle chosen in init from Utility.CURRENT_WEBSITE; it is appended to
	 * the prefilled text and used as the search query when no hashtag is set, and it stays empty
	 * when the site matches none of the three values.
	 */
	private String tag = "";

	private TextView mTextViewPopup;

	/**
	 * Replaced by SearchTask only after a response parses; if a search fails, the previous list
	 * (or null) is kept.
	 */
	private List<JSONObject> tweets;

	/**
	 * The id of the tweet the open popup replies to; showPopup sets it and sendReply passes it to
	 * PostTask.
	 */
	private long statusId;

	/**
	 * The inflated popup view; sendReply reads the reply text from it after the popup's send
	 * button is pressed.
	 */
	private View layout;

	/**
	 * Opened by sendTweet or sendReply and closed by PostTask.onPostExecute or postStory;
	 * SearchTask declares its own dialog field, which shadows this one.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Read from the launching intent's "showId" extra; it stays null when there are no extras, and
	 * Connection parses it as an int.
	 */
	private String showId;

	/**
	 * callback from OAuth login Activity
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 101 is the OAuthActivity launch in loginToTwitter; on cancel, a login-only caller
		// receives status false, and the screen finishes in either case.
		if (requestCode == 101 && resultCode == Activity.RESULT_CANCELED) {
			if (Utility.Is_for_login) {
				Utility.Is_for_login = false;
				Intent returnIntent = new Intent();
				returnIntent.putExtra("status", false);
				setResult(Activity.RESULT_OK, returnIntent);
			}
			finish();
		} else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			if (Utility.Is_for_login) {
				Utility.Is_for_login = false;
				Intent returnIntent = new Intent();
				returnIntent.putExtra("status", true);
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			} else
				init();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mConsumer = ((FoxBaseApplication) getApplication()).getOAuthConsumer();
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);

		try {
			if (getIntent() != null && getIntent().getExtras() != null) {
				showId = getIntent().getExtras().getString("showId");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Login state is only the presence of both preference keys; their values are not checked
		// here.
		if (!isTwitterLogined()) {

			TextView myMsg = new TextView(this);
			myMsg.setText("No Twitter Account");
			myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
			myMsg.setTextSize(20);
			myMsg.setPadding(0, 10, 0, 0);
			myMsg.setTextColor(Color.WHITE);

			// OK starts the OAuth flow through loginToTwitter; Cancel closes the screen.
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setCustomTitle(myMsg)
					.setMessage(
							"No Twitter account is configured. Please login to continue.")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									loginToTwitter();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							}).show();
			// The message view exists only after show(), so it is re-centred afterwards.
			TextView msgTxt = (TextView) dialog
					.findViewById(android.R.id.message);
			msgTxt.setGravity(Gravity.CENTER);
			// No content view is set on this path; init runs later from onActivityResult if login
			// succeeds.
			return;
		} else {
			init();
		}
	}

	private void init() {
		// init must run before any text is set, because both text watchers write to mTextView and
		// mPostButton found here.
		setContentView(R.layout.twitter_post);

		mTextView = (TextView) this.findViewById(R.id.tv_tweet_char_left);

		mPostButton = (ImageView) this.findViewById(R.id.tv_tweetpost_tweet_btn);
		mPostButton.setOnClickListener(this);

		lView = (PullToRefreshListView) findViewById(R.id.lv_tweetpost);
		// Pull-to-refresh reruns the search; SearchTask.onPostExecute calls onRefreshComplete to
		// end the refresh state.
		lView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				new SearchTask().execute();
			}
		});

		lView.setOnItemClickListener(this);
		lView.setOnScrollListener(this);

		AQuery aq = new AQuery(this);
		ImageView iv = (ImageView) this.findViewById(R.id.iv_tweetpost);
		aq.id(R.id.iv_tweetpost).image(DataManager.TWITTER_IMAGE_TO_SEND, true, true,
				iv.getMeasuredWidth(), 0);

		// The three known site values each map to one account handle; any other value leaves tag
		// empty.
		if (Utility.CURRENT_WEBSITE.equals("fox_movies"))
			tag = "@ExampleChannelOne";
		else if (Utility.CURRENT_WEBSITE.equals("fox"))
			tag = "@ExampleChannelTwo";
		else if (Utility.CURRENT_WEBSITE.equals("fx"))
			tag = "@ExampleChannelThree";
		
		// The prefix key is "watching" when TWITTER_DATE is empty or lies in the future, and
		// "watched" once the current time is past it. The date is parsed as day/month/year with a
		// 12-hour clock and an AM/PM marker in the US locale; a parse failure leaves str empty.
		String str = "";
		if(DataManager.TWITTER_DATE.equals(""))
			str = "watching";
		else
		{
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm a",
					   Locale.US);
			Date dt = new Date();
	        try {
	            Date dateB = sdf.parse(DataManager.TWITTER_DATE);
	            if (dt.after(dateB))
	                str = "watched";
	            else str = "watching";
	        } catch (Exception e) {}
		}
		// The watcher is attached before setText so that the counter and button state are computed
		// for the prefilled text.
		EditText et = (EditText) this.findViewById(R.id.tv_tweetpost_text);
		
		et.addTextChangedListener(mTextEditorWatcher);
		// The text is the English prefix from LanguageManager, then the hashtag if one is set
		// (otherwise the message), then the account tag, separated by spaces.
		if(DataManager.TWITTER_HASHTAG.equals(""))
			et.setText(getStringResourceByName(str + "_en") + " " + DataManager.TWITTER_MESSAGE_TO_SEND + " " + tag);
		else
			et.setText(getStringResourceByName(str + "_en") + " " + DataManager.TWITTER_HASHTAG + " " + tag);
		et.setSelection(et.getText().length());

		findViewById(R.id.btn_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// The token and secret are read through DataManager under Utility's key names; if
		// getUserId throws, the error is printed and user stays unset.
		AccessToken accessToken = new AccessToken(DataManager.getPreference(this
				.getApplicationContext(), Utility.TWITTER_ACCESS_KEY),
				DataManager.getPreference(this.getApplicationContext(),
						Utility.TWITTER_ACCESS_SECRET));

		try {
			user = accessToken.getUserId();
		} catch (Exception e) {
			System.out.println(e);
		}

		new SearchTask().execute();
	}

	@Override
	public void onClick(View v) {
		// The text actually posted is read from the editor in Connection.onPostExecute, not taken
		// from the argument passed here.
		if (v.getId() == R.id.tv_tweetpost_tweet_btn) {
			sendTweet(DataManager.TWITTER_MESSAGE_TO_SEND);
		} 
	}

	private TextWatcher mTextEditorWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The counter is 140 minus the current length; for example, 150 characters gives -10,
			// which turns the counter red, makes the button unclickable and draws it at 60% alpha.
			// Zero-length animations with fillAfter are used to hold the alpha after they end.
			int len = 140 - s.length();
			
			mTextView.setText(len + " " + getStringResourceByName("left_" + Utility.LANGUAGE));
			if (len < 0) {
				mTextView.setTextColor(Color.RED);
				mPostButton.setClickable(false);
				
				AlphaAnimation alpha = new AlphaAnimation(1, 0.6F);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				mPostButton.startAnimation(alpha);
			} else {
				mTextView.setTextColor(Color.BLACK);
				mPostButton.setClickable(true);
				
				AlphaAnimation alpha = new AlphaAnimation(1, 1.F);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				mPostButton.startAnimation(alpha);
			}
		}

		public void afterTextChanged(Editable s) {
		}
	};

	private TextWatcher mTextEditorWatcherPopup = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Same rules as the main watcher, applied to the popup's counter and send button,
			// which showPopup assigns before attaching this watcher.
			int len = 140 - s.length();
			
			mTextViewPopup.setText(len + " " + getStringResourceByName("left_" + Utility.LANGUAGE));
			if (len < 0) {
				mTextViewPopup.setTextColor(Color.RED);
				mPostButtonPopup.setClickable(false);
				
				AlphaAnimation alpha = new AlphaAnimation(1, 0.6F);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				mPostButtonPopup.startAnimation(alpha);
			} else {
				mTextViewPopup.setTextColor(Color.BLACK);
				mPostButtonPopup.setClickable(true);
				
				AlphaAnimation alpha = new AlphaAnimation(1, 1.F);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				mPostButtonPopup.startAnimation(alpha);
			}
		}

		public void afterTextChanged(Editable s) {
		}
	};

	private void loginToTwitter() {
		// When both keys hold non-null values, they are loaded into the shared consumer without
		// any new login; otherwise OAuthActivity is started under code 101. From onCreate this
		// runs only when a key is missing, so there it always takes the OAuthActivity branch.
		if (mSettings.contains("user_token")
				&& mSettings.contains("user_secret")) {
			mToken = mSettings.getString("user_token", null);
			mSecret = mSettings.getString("user_secret", null);
			if (mToken == null || mSecret == null) {
				startActivityForResult(new Intent(this, OAuthActivity.class),
						101);
			} else {
				mConsumer.setTokenWithSecret(mToken, mSecret);
			}
		} else {
			startActivityForResult(new Intent(this, OAuthActivity.class), 101);
		}
	}

	private boolean isTwitterLogined() {
		return mSettings.contains("user_token")
				&& mSettings.contains("user_secret");
	}

	private void sendTweet(String msg) {
		// The indeterminate dialog stays up through Connection and PostTask, and
		// PostTask.onPostExecute dismisses it.
		progressDialog = ProgressDialog.show(this, "", getStringResourceByName("loading_" + Utility.LANGUAGE), true);
		new Connection().execute();
	}

	/**
	 * A posting path through twitter4j on a plain thread; it uses the same stored token and the
	 * editor's text.
	 */
	private void postStory(String msg) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AccessToken accessToken = new AccessToken(DataManager
						.getPreference(TwitterActivity.this
								.getApplicationContext(),
								Utility.TWITTER_ACCESS_KEY), DataManager
						.getPreference(TwitterActivity.this
								.getApplicationContext(),
								Utility.TWITTER_ACCESS_SECRET));

				Twitter twitter = new TwitterFactory().getInstance();
				twitter.setOAuthConsumer(Utility.CONSUMER_KEY,
						Utility.CONSUMER_SECRET);
				twitter.setOAuthAccessToken(accessToken);

				try {
					StatusUpdate status = new StatusUpdate(
							((EditText) TwitterActivity.this
									.findViewById(R.id.tv_tweetpost_text))
									.getText().toString());
					AQuery aq = new AQuery(TwitterActivity.this);
					File file = aq
							.getCachedFile(DataManager.TWITTER_IMAGE_TO_SEND);
					// The image is attached only when a cached copy of TWITTER_IMAGE_TO_SEND
					// exists on disk.
					if (file.exists()) {
						status.setMedia(file);
					}
					twitter.updateStatus(status);

					// On success the pending message is cleared and the screen closes; on failure
					// the dialog is dismissed and the screen stays open.
					DataManager.TWITTER_MESSAGE_TO_SEND = "";
					if(progressDialog!=null)
						progressDialog.dismiss();
					TwitterActivity.this.finish();
				} catch (TwitterException te) {
					if(progressDialog!=null)
						progressDialog.dismiss();
					Toast.makeText(TwitterActivity.this.getApplicationContext(),
							te.getErrorMessage(), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					if(progressDialog!=null)
						progressDialog.dismiss();
					Log.e("TwitterActivity", e.toString());
				}
			}
		}).start();
	}

	private void sendReply(String msg) {
		// Passing the popup's text and a non-empty statusId makes PostTask take its reply branch
		// instead of uploading media.
		progressDialog = ProgressDialog.show(this, "", getStringResourceByName("loading_" + Utility.LANGUAGE), true);
		new PostTask()
				.execute(
						((EditText) layout.findViewById(R.id.et_tweet_popup_text))
								.getText().toString(),
						String.valueOf(statusId));
	}

	public void retweet(Long id) {
		// The id becomes the path segment of the retweet endpoint in ReTweetTask.
		new ReTweetTask().execute(String.valueOf(id));
	}

	
	/**
	 * The popup is 75% of the screen width and 15% of its height; on a 1080x1920 screen that is
	 * 810x288 pixels.
	 */
	public void showPopup(final Activity context, Point p,
			JSONObject data) {
		int WIDTH = getResources().getDisplayMetrics().widthPixels;
		int popupWidth = (int) Math.round(WIDTH * 0.75);
		int popupHeight = (int) Math.round(getResources().getDisplayMetrics().heightPixels * 0.15);
		
		try {
			// A missing or malformed "id", "user" or profile field throws into the catch below,
			// and no popup is shown.
			statusId = Long.valueOf(data.getString("id"));
			RelativeLayout viewGroup = (RelativeLayout) context
					.findViewById(R.id.tweet_popup);
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			layout = layoutInflater.inflate(R.layout.tweet_popup,
					viewGroup);
			final PopupWindow popup = new PopupWindow(context);
			popup.setContentView(layout);
			popup.setWidth(popupWidth);
			popup.setHeight(popupHeight);
			popup.setFocusable(true);

			mTextViewPopup = (TextView) layout
					.findViewById(R.id.tv_tweet_char_left);
			mPostButtonPopup = (ImageView) layout
					.findViewById(R.id.button_tweet);
			// The author's avatar is loaded from profile_image_url with memory and file caching at
			// a target width of 100.
			AQuery aq = new AQuery(layout);
			aq.id(R.id.iv_tweet_popup_image).image(
					data.getJSONObject("user").getString("profile_image_url"),
					true, true, 100, 0);
			((EditText) layout.findViewById(R.id.et_tweet_popup_text))
					.addTextChangedListener(mTextEditorWatcherPopup);
			((TextView) layout.findViewById(R.id.tv_tweet_popup_name))
					.setText(data.getJSONObject("user").getString("name"));
			((EditText) layout.findViewById(R.id.et_tweet_popup_text))
					.setText("@"
							+ data.getJSONObject("user")
									.getString("screen_name"));
			// With the 1080-pixel example, OFFSET_X is 1080 - 810 - 20 = 250, which leaves 20
			// pixels between the popup's right edge and the screen edge. OFFSET_Y of -288 places
			// the popup's top one popup-height above the touch point.
			int OFFSET_X = WIDTH-popupWidth-20;
			int OFFSET_Y = -popupHeight;
			// Clear the default translucent background
			popup.setBackgroundDrawable(new BitmapDrawable());
			// Send starts the reply from the popup's current text and then closes the popup.
			mPostButtonPopup
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							sendReply(((EditText) layout
									.findViewById(R.id.et_tweet_popup_text))
									.getText().toString());
							popup.dismiss();
						}
					});

			popup.showAtLocation(layout, Gravity.NO_GRAVITY, OFFSET_X, p.y
					+ OFFSET_Y);
			ImageView arrow = (ImageView) layout
					.findViewById(R.id.iv_tweet_arrow);
			// A zero-length animation sets the arrow's x at once to p.x - OFFSET_X, so the arrow
			// sits under the touched x inside the popup.
			ObjectAnimator anim = ObjectAnimator.ofFloat(arrow, "x",
					p.x - OFFSET_X);
			anim.setDuration(0);
			anim.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up a public static field of LanguageManager by name, built by callers as a key plus a
	 * language suffix such as "loading_" + Utility.LANGUAGE. A missing field is logged and yields
	 * an empty string.
	 */
	private String getStringResourceByName(String aString) {
		try {
			Field field = LanguageManager.class.getField(aString);
			return field.get(null).toString();

		} catch (Exception e) {
			Log.i("Twitter Activity", aString + " not found " + e.toString());
		}
		return "";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only a tap on a row other than the selected one changes anything; tapping the selected
		// row again does nothing.
		if (selectedView == null || !selectedView.equals(view)) {
			if (selectedView != null) {

				// The previous row's retweet icon is faded to alpha 0 with an animation rather
				// than a visibility change, while its reply icon is hidden.
				AlphaAnimation alpha = new AlphaAnimation(1, 0);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				selectedView.findViewById(R.id.iv_tweet_retweet).startAnimation(
						alpha);
				selectedView.findViewById(R.id.iv_tweet_reply).setVisibility(
						View.INVISIBLE);
			} else {
				// With no previous selection, the list child at index 1 is hidden; getChildAt
				// returns null when that child does not exist, and the resulting exception is
				// caught and logged.
				try {
					parent.getChildAt(1).findViewById(R.id.iv_tweet_retweet)
							.setVisibility(View.INVISIBLE);
					parent.getChildAt(1).findViewById(R.id.iv_tweet_reply)
							.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					Log.i("Twitter Activity", e.toString());
				}
			}
			view.findViewById(R.id.iv_tweet_reply).setVisibility(View.VISIBLE);
			view.findViewById(R.id.iv_tweet_retweet).setVisibility(View.VISIBLE);

			// Rows are tagged with the author id; on the user's own tweets, the retweet icon is
			// dimmed to 60% and its click listener removed.
			if (view.getTag().toString().equals(user.toString())) {
				
				AlphaAnimation alpha = new AlphaAnimation(1, 0.6F);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				view.findViewById(R.id.iv_tweet_retweet).startAnimation(
									alpha);
				view.findViewById(R.id.iv_tweet_retweet).setOnClickListener(
						null);
			} else {
				
				// Other rows get alpha restored to full, undoing any earlier fade to 0 applied to
				// the same view.
				AlphaAnimation alpha = new AlphaAnimation(1, 1.F);
				alpha.setDuration(0);
				alpha.setFillAfter(true);
				view.findViewById(R.id.iv_tweet_retweet).startAnimation(
									alpha);
			}

			selectedView = view;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll-state change hides the icons and clears the selection, since ListView reuses
		// row views while scrolling.
		if (selectedView != null) {
			
			AlphaAnimation alpha = new AlphaAnimation(1, 0);
			alpha.setDuration(0);
			alpha.setFillAfter(true);
			selectedView.findViewById(R.id.iv_tweet_retweet).startAnimation(alpha);
			selectedView.findViewById(R.id.iv_tweet_reply).setVisibility(View.INVISIBLE);
			selectedView = null;
		}
	}

	/**
	 * Shows a dialog, POSTs to the retweet endpoint signed with a new consumer built from the
	 * stored token and secret (empty strings when absent), and returns the parsed reply or null.
	 */
	class ReTweetTask extends AsyncTask<String, Void, JSONObject> {
		ProgressDialog mDialog;
		DefaultHttpClient mClient = new DefaultHttpClient();

		@Override
		protected void onPreExecute() {
			mDialog = ProgressDialog.show(TwitterActivity.this, "", getStringResourceByName("loading_" + Utility.LANGUAGE));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jso = null;
			try {
				HttpPost post = new HttpPost(
						"https://api.twitter.com/1.1/statuses/retweet/"
								+ params[0] + ".json");
				OAuthConsumer oAuthConsumer = new CommonsHttpOAuthConsumer(
						Utility.CONSUMER_KEY, Utility.CONSUMER_SECRET);
				oAuthConsumer.setTokenWithSecret(
						mSettings.getString("user_token", ""),
						mSettings.getString("user_secret", ""));
				try {
					post.setHeader("Accept", "application/json");
					oAuthConsumer.sign(post);
					// BasicResponseHandler throws for error statuses, so a rejected retweet is
					// caught below and yields null.
					String resp = mClient.execute(post,
							new BasicResponseHandler());
					jso = new JSONObject(resp);
					Log.i("retweet", jso.toString());
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OAuthMessageSignerException e) {
					e.printStackTrace();
				} catch (OAuthExpectationFailedException e) {
					e.printStackTrace();
				} catch (OAuthCommunicationException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jso;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// On success the screen closes; on null it stays open with a retry message.
			mDialog.dismiss();
			// A failed retweet (no answer) keeps the screen open and says so.
			if (result == null) {
				Toast.makeText(TwitterActivity.this.getApplicationContext(), getStringResourceByName("tryAgain_" + Utility.LANGUAGE), Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(TwitterActivity.this.getApplicationContext(), "Retweeted successfully.", Toast.LENGTH_LONG).show();
			TwitterActivity.this.finish();
		}
	}

	/**
	 * params[0] is the status text and params[1] is the tweet id being replied to, or an empty
	 * string. A non-empty id posts a plain update carrying in_reply_to_status_id; an empty id
	 * uploads the cached image through update_with_media.
	 */
	class PostTask extends AsyncTask<String, Void, JSONObject> {
		DefaultHttpClient mClient = new DefaultHttpClient();

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jso = null;
			try {
				HttpPost post;
				if (!params[1].equals(""))
					post = new HttpPost(
							"https://api.twitter.com/1.1/statuses/update.json");
				else
					post = new HttpPost(
							"https://api.twitter.com/1.1/statuses/update_with_media.json");
				OAuthConsumer oAuthConsumer = new CommonsHttpOAuthConsumer(
						Utility.CONSUMER_KEY, Utility.CONSUMER_SECRET);
				oAuthConsumer.setTokenWithSecret(
						mSettings.getString("user_token", ""),
						mSettings.getString("user_secret", ""));

				// The cached image is decoded and re-encoded as PNG on both paths, but only the
				// media branch uses the stream; any read or decode failure leaves bais null.
				AQuery aq = new AQuery(TwitterActivity.this.getApplicationContext());
				File file = aq
						.getCachedFile(DataManager.TWITTER_IMAGE_TO_SEND);
				ByteArrayInputStream bais = null;
				try {
					FileInputStream fis = new FileInputStream(file);
					BufferedInputStream bis = new BufferedInputStream(fis,
							8192);
					Bitmap mBitmap = BitmapFactory.decodeStream(bis);
					bis.close();
					fis.close();

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value of 100 has no effect on the output.
					mBitmap.compress(CompressFormat.PNG, 100, baos);
					byte[] myTwitterByteArray = baos.toByteArray();
					bais = new ByteArrayInputStream(myTwitterByteArray);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// The multipart body always has a "status" part, followed by either the reply
					// id or a "media[]" part holding the PNG stream.
					MultipartEntity entity = new MultipartEntity();
					entity.addPart("status", new StringBody(params[0]));

					if (!params[1].equals(""))
						entity.addPart("in_reply_to_status_id", new StringBody(
								params[1]));
					else
						entity.addPart("media[]", new InputStreamBody(bais,
								"fox.png"));

					post.setEntity(entity);
					post.setHeader("Accept", "application/json");
					oAuthConsumer.sign(post);
					// As in ReTweetTask, an error status throws and the task returns null.
					String resp = mClient.execute(post,
							new BasicResponseHandler());
					jso = new JSONObject(resp);
					Log.i("statuses/update_with_media", jso.toString());
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OAuthMessageSignerException e) {
					e.printStackTrace();
				} catch (OAuthExpectationFailedException e) {
					e.printStackTrace();
				} catch (OAuthCommunicationException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jso;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Closes the activity-level dialog opened by sendTweet or sendReply; a null result
			// keeps the screen open.
			if(progressDialog!=null)
				progressDialog.dismiss();
			// A failed post (no answer) keeps the screen open and says so.
			if (result == null) {
				Toast.makeText(TwitterActivity.this.getApplicationContext(), getStringResourceByName("tryAgain_" + Utility.LANGUAGE), Toast.LENGTH_LONG).show();
				return;
			}
			TwitterActivity.this.finish();
		}
	}

	private class SearchTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(TwitterActivity.this, "",
					getStringResourceByName("loading_" + Utility.LANGUAGE), true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			DefaultHttpClient mClient = new DefaultHttpClient();
			try {
				// search by hashtag, falling back to the channel's account
				String hash = DataManager.TWITTER_HASHTAG;
				if(hash.length()==0)
					hash = tag;
				// The query is form-encoded; for example, a hashtag "#show" becomes q=%23show.
				List<NameValuePair> qparams = new ArrayList<NameValuePair>(1);
				qparams.add(new BasicNameValuePair("q", hash));
				String paramString = URLEncodedUtils.format(qparams, "UTF-8");
				HttpGet get = new HttpGet(
						"https://api.twitter.com/1.1/search/tweets.json?" + paramString);
				JSONObject jso = null;

				try {
					// Signed with the application-wide consumer rather than a consumer built from
					// preferences.
					mConsumer.sign(get);

					String resp = mClient.execute(get,
							new BasicResponseHandler());
					jso = new JSONObject(resp);

					final JSONArray status = jso.getJSONArray("statuses");
					// The list is rebuilt in the order of the "statuses" array, and the field is
					// replaced only after the whole response has parsed.
					tweets = new ArrayList<JSONObject>();
					for (int i = 0; i < status.length(); i++) {
						tweets.add(status.getJSONObject(i));
					}
					Log.i("search", jso.toString());
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OAuthMessageSignerException e) {
					e.printStackTrace();
				} catch (OAuthExpectationFailedException e) {
					e.printStackTrace();
				} catch (OAuthCommunicationException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Uses this task's own dialog field. The adapter is replaced only when some list
			// exists, and selectedView is cleared because the old rows are discarded.
			// onRefreshComplete runs even after a failed search.
			progressDialog.dismiss();
			if (tweets != null) {
				selectedView = null;
				lView.setAdapter(new ImageLoaderAdapterTweets(
						TwitterActivity.this, R.layout.tweets, tweets,
						TwitterActivity.this));
			}
			lView.onRefreshComplete();
		}
	}

	/**
	 * Walks the view tree, detaching background drawable callbacks and removing children from each
	 * ViewGroup. ListView is skipped because AdapterView does not support removeAllViews.
	 */
	private void unbindDrawables(View view) {
        if (view == null || view instanceof ListView)
            return;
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
        // If init never ran, pdView is not found, null is passed and the method returns at once.
        unbindDrawables(findViewById(R.id.pdView));
        super.onDestroy();
    }
	
	// Reports the share to the stats service, then posts the tweet
	private class Connection extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The stats call catches every exception itself, so onPostExecute, and with it the
			// tweet post, runs whether or not the report succeeded.
			connectToService();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The empty second parameter selects PostTask's media-upload branch with the editor's
			// current text.
			new PostTask()
			.execute(
					((EditText) TwitterActivity.this.findViewById(R.id.tv_tweetpost_text))
					.getText().toString(), "");
		}

		private void connectToService() {
			HttpPost httpPost = new HttpPost(
					"http://socialstats.example/Service.svc/postsocialstats");

			// The body is a JSON array of single-key objects. With an unmatched site and showId
			// "12", it becomes [{"socialTag":"twitter"},{"showId":12},{"devicename":"android"}],
			// because channelname is added only for the three known sites.
			JSONArray jsonObj = new JSONArray();

			try {

				if (Utility.CURRENT_WEBSITE.equals("fox_movies"))
					jsonObj.put(new JSONObject().putOpt("channelname", "foxmovies"));
				else if (Utility.CURRENT_WEBSITE.equals("fox"))
					jsonObj.put(new JSONObject().putOpt("channelname", "foxme"));
				else if (Utility.CURRENT_WEBSITE.equals("fx"))
					jsonObj.put(new JSONObject().putOpt("channelname", "fxme"));

				jsonObj.put(new JSONObject().putOpt("socialTag", "twitter"));
				// A null or non-numeric showId makes parseInt throw; the catch below then logs it,
				// and no report is sent.
				jsonObj.put(new JSONObject().putOpt("showId", Integer.parseInt(showId)));
				jsonObj.put(new JSONObject().putOpt("devicename", "android"));

				System.out.println(jsonObj.toString());
				
				StringEntity entity = new StringEntity(jsonObj.toString(), HTTP.UTF_8);
				entity.setContentType("application/json");

				httpPost.setEntity(entity);
				DefaultHttpClient httpClient = new DefaultHttpClient();

				// The response body is read only to print it; it does not affect the tweet post.
				HttpResponse response = httpClient.execute(httpPost);

				HttpEntity resEntityGet = response.getEntity();
				if (resEntityGet != null) {
					String result = EntityUtils.toString(resEntityGet).toString();
					System.out.println("result "+result);
				}
			} catch (Exception e) {
				Log.e("TwitterActivity", e.toString());
			}
		}

	}
}
