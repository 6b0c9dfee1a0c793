/*
 * Shows one programme from a JSON string passed as the "json" intent extra: onCreate parses it,
 * and setDescriptionData fills the title, poster, HTML description, telecast date, up to two other
 * showings and an optional wiki WebView, mirroring the layout for Arabic. The parsed json field is
 * shared by every later step. checkReminder and the reminder clicks build alarm keys from it, and
 * the share clicks copy fields from it into DataManager statics before starting a share activity.
 * Each reminder icon carries a "yes" or "no" tag that checkReminder sets first and onClick then
 * toggles. A rightward fling on the activity or a rightward drag on the description closes the
 * page with the same slide as back.
 */
package com.welvivel.fox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import com.welvivel.fox.common.LanguageManager;
import com.welvivel.fox.custom.JustifiedTextView;
import com.welvivel.fox.utils.MyNotificationManager;
import com.welvivel.fox.utils.Utility;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Lint is silenced for the locale-free toLowerCase and String.format calls, and for enabling
 * JavaScript in the wiki WebView.
 */
@SuppressLint({"DefaultLocale","SetJavaScriptEnabled"})
public class FoxMoviesDescriptionActivity extends Activity implements
	OnClickListener, OnGestureListener,
	OnTouchListener {

    private static final String TAG = "DescriptionPageFragment";

    // Reminder icons for the telecast date and the two other-showing rows. checkReminder tags each
    // one "yes" or "no", and onClick reads that tag to choose between adding and cancelling.
    private ImageView mReminder, mReminder1, mReminder2;

    private JSONObject json;

    // The pre-draw listener reads lUrl after setDescriptionData has returned. desc grows into HTML
    // with cast and director, while descToSend keeps the plain description for sharing.
    private String lUrl, desc, descToSend;

    // The down values are kept in fields from ACTION_DOWN until ACTION_UP arrives in a later
    // onTouch call.
    private float downX, downY, upX, upY;

    private GestureDetector gDetector;

    // Pixel size of the padding_60 dimension, used for the button that the Arabic layout moves.
    private int size;

    // Indexed by Calendar.MONTH (0 for January) and suffixed with "_" and the language code to
    // form a LanguageManager field name, e.g. "march_en".
    private final String[] months = { "january", "february", "march", "april",
	    "may", "june", "july", "august", "september", "october", "november",
	    "december" };

    // Starts on Sunday because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so
    // DAY_OF_WEEK - 1 indexes this array.
    private final String[] weekdays = { "sunday", "monday", "tuesday",
	    "wednesday", "thursday", "friday", "saturday" };

    @Override
    public void onBackPressed() {
	// finish runs first, and overridePendingTransition then sets the slide animation for that
	// exit.
	finish();
	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Must run before setContentView, because Android rejects window features once content has
	// been added.
	requestWindowFeature(Window.FEATURE_NO_TITLE);

	super.setContentView(R.layout.program_description);

	// The activity is its own gesture listener: onTouchEvent feeds it, and only onFling acts.
	gDetector = new GestureDetector(this);

	ImageView fbBtn = (ImageView) findViewById(R.id.descriptionFacebookBtn);
	fbBtn.setOnClickListener(this);

	ImageView twittButton = (ImageView) findViewById(R.id.descriptionTwitterBtn);
	twittButton.setOnClickListener(this);

	// Tapping either showing row as a whole toggles that row's reminder in onClick.
	findViewById(R.id.ll_descriptionPageShowingOn1).setOnClickListener(
		this);
	findViewById(R.id.ll_descriptionPageShowingOn2).setOnClickListener(
		this);

	size = (int) getResources().getDimension(R.dimen.padding_60);
	mReminder = (ImageView) findViewById(R.id.descriptionDate_icon);
	mReminder1 = (ImageView) findViewById(R.id.iv_descriptionPageShowingOn1);
	mReminder2 = (ImageView) findViewById(R.id.iv_descriptionPageShowingOn2);

	try {

	    // A missing or malformed "json" extra leaves json null. The page stays unfilled, and
	    // later clicks fail inside their catch blocks.
	    json = new JSONObject(getIntent().getStringExtra("json"));
	    setDescriptionData(json);

	} catch (Exception e) {
	    Log.i("DescriptionPageFragment", e.toString());
	}
    }

    // Fills every view inside one try block. A missing required key or an unparsable date stops
    // everything after it, which leaves later views unfilled and the date row without a click
    // listener.
    public void setDescriptionData(final JSONObject jo) {

	final ImageView iView = (ImageView) findViewById(R.id.descriptionImageView);

	try {

	    String lang_filter;
	    // For Arabic, lang_filter "_ar" picks translated keys such as "progLdesc_ar" and
	    // "director_ar"; every other language reads the bare keys.
	    if (Utility.LANGUAGE.equals("ar")) {
		lang_filter = "_ar";
	    } else
		lang_filter = "";

	    String date = jo.getString("telecastDate");

	    // scheduleDetailThumbL is tried first and thumbLUrls is the fallback; if both are missing,
	    // the outer catch ends the method.
	    try {
		lUrl = jo.getString("scheduleDetailThumbL");

	    } catch (Exception ex) {
		lUrl = jo.getString("thumbLUrls");
	    }

	    String title = jo.getString("progTitle");

	    // Both spellings of the description key are accepted.
	    try {
		desc = jo.getString("progLdesc" + lang_filter);
	    } catch (Exception ex) {
		desc = jo.getString("progLDesc" + lang_filter);
	    }

	    // Captured before the cast and director HTML is appended, so the share screens get only
	    // the plain description.
	    descToSend = desc;

	    String starring = jo.getString("staring" + lang_filter);
	    String director = jo.getString("director" + lang_filter);
	    String showing1, showing2;

	    // For Arabic the two showings are swapped, so the first row holds alsoShowingOn2. The
	    // row's checkReminder call and its click branch choose their key the same way, so each
	    // reminder matches the date shown in that row.
	    if (lang_filter.equals("")) {
		showing1 = jo.getString("alsoShowingOn1");
		showing2 = jo.getString("alsoShowingOn2");

	    } else {
		showing1 = jo.getString("alsoShowingOn2");
		showing2 = jo.getString("alsoShowingOn1");
	    }

	    // The image is requested on the first pre-draw, once the view has been measured, so AQuery
	    // receives a real target width. The listener then removes itself so the load runs only
	    // once.
	    ViewTreeObserver vto = iView.getViewTreeObserver();
	    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
		    try {
			AQuery aq = new AQuery(FoxMoviesDescriptionActivity.this);
			aq.id(R.id.descriptionImageView).image(lUrl, true, true,
				iView.getMeasuredWidth(), 0, null, -2);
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
	    TextView show1 = (TextView) findViewById(R.id.descriptionPageShowingOn1);
	    TextView show2 = (TextView) findViewById(R.id.descriptionPageShowingOn2);
	    TextView alsoShowing = (TextView) findViewById(R.id.description_alsoShowingOn_lbl);
	    final ProgressBar pb = (ProgressBar) findViewById(R.id.wiki_progressBar);
	    final WebView webView = (WebView) findViewById(R.id.wiki_webview);

	    String wiki = jo.getString("wikiUrl");
	    // An empty wikiUrl hides the whole wiki panel; otherwise the page loads with JavaScript
	    // and zoom enabled.
	    if (wiki.equals("")) {
		findViewById(R.id.wiki_panel).setVisibility(View.GONE);
	    } else {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.setWebViewClient(new WebViewClient() {
		    // Loading the URL here and returning true keeps tapped links inside this WebView.
		    public boolean shouldOverrideUrlLoading(WebView view,
			    String url) {
			view.loadUrl(url);
			return true;
		    }
		});
		webView.setWebChromeClient(new WebChromeClient() {
		    public void onProgressChanged(WebView view, int progress) {
			// The spinner hides only when progress reaches 100, so it stays visible if the page
			// never finishes.
			if (progress == 100) {
			    pb.setVisibility(View.GONE);
			}
		    }
		});

		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);

		webView.loadUrl(wiki);

	    }

	    titleView.setText(title);

	    descView.setTextSize((int) getResources().getDimension(
		    R.dimen.description_desc));
	    descView.setTextColor("ffc0c4c6");

	    // Splits the ARGB hex string into bytes and reorders them for the CSS rgba() below.
	    // "ff939a9d" gives a=255, r=147, g=154 and b=157, so textColor is "147,154,157,255".
	    String argb = "ff939a9d";
	    int a = Integer.parseInt(argb.substring(0, 2), 16);
	    int r = Integer.parseInt(argb.substring(2, 4), 16);
	    int g = Integer.parseInt(argb.substring(4, 6), 16);
	    int b = Integer.parseInt(argb.substring(6, 8), 16);
	    String textColor = String.format("%d,%d,%d,%d", r, g, b, a);

	    // English labels are left-aligned; every other language gets right-aligned labels in
	    // another font. Each label and its text are added only when that text is non-empty.
	    if (Utility.LANGUAGE.equals("en")) {
		if (!starring.equals("")) {
		    // The font size is the label dimension in pixels divided by scaledDensity; for
		    // example, 24 px at a scaledDensity of 1.5 gives 16.
		    desc += "<br/><br/><div style='text-align:left;color:rgba("
			    + textColor
			    + ");font-size:"
			    + (int) (getResources().getDimension(
				    R.dimen.description_starring_lbl) / getResources()
				    .getDisplayMetrics().scaledDensity)
			    + "px;font-family:Gotham-Bold;margin: 0px 0px 0px 0px;line-height: 1.3em;'>"
			    + getStringResourceByName("starring_"
				    + Utility.LANGUAGE) + "</div>";
		    desc += starring;
		}

		if (!director.equals("")) {
		    desc += "<br/><br/><div style='text-align:left;color:rgba("
			    + textColor
			    + ");font-size:"
			    + (int) (getResources().getDimension(
				    R.dimen.description_starring_lbl) / getResources()
				    .getDisplayMetrics().scaledDensity)
			    + "px;font-family:Gotham-Bold;margin: 0px 0px 0px 0px;line-height: 1.3em;'>"
			    + getStringResourceByName("director_"
				    + Utility.LANGUAGE) + "</div>";
		    desc += director;
		}
	    } else {
		if (!starring.equals("")) {
		    desc += "<br/><br/><div style='text-align:right;color:rgba("
			    + textColor
			    + ");font-size:"
			    + (int) (getResources().getDimension(
				    R.dimen.description_starring_lbl) / getResources()
				    .getDisplayMetrics().scaledDensity)
			    + "px;font-family:Tahoma-Bold;margin: 0px 0px 0px 0px;line-height: 1.3em;'>"
			    + getStringResourceByName("starring_"
				    + Utility.LANGUAGE) + "</div>";

		    desc += starring;
		}

		if (!director.equals("")) {
		    desc += "<br/><br/><div style='text-align:right;color:rgba("
			    + textColor
			    + ");font-size:"
			    + (int) (getResources().getDimension(
				    R.dimen.description_starring_lbl) / getResources()
				    .getDisplayMetrics().scaledDensity)
			    + "px;font-family:Tahoma-Bold;margin: 0px 0px 0px 0px;line-height: 1.3em;'>"
			    + getStringResourceByName("director_"
				    + Utility.LANGUAGE) + "</div>";

		    desc += director;
		}
	    }

	    descView.setText(desc);
	    // Horizontal drags on the description are handled in onTouch.
	    findViewById(R.id.descriptionProgramDesc).setOnTouchListener(this);

	    SimpleDateFormat sdf = new SimpleDateFormat(
		    "dd/MM/yyyy hh:mm a", Locale.US);
	    // The "a" marker is parsed as the English AM/PM text that telecastDate carries, whatever
	    // the device's locale.
	    Date showDate = sdf.parse(date);
	    Calendar cal = Calendar.getInstance();

	    cal.setTime(showDate);
	    // Splitting telecastDate on spaces gives the date, the time and the AM/PM marker. A month
	    // field of 03 becomes Calendar.MONTH 2 and the key "march_en", and a "PM" marker becomes
	    // "pm_en". The time part is shown as written.
	    String day = getStringResourceByName(weekdays[cal
		    .get(Calendar.DAY_OF_WEEK) - 1] + "_" + Utility.LANGUAGE);
	    String month = getStringResourceByName(months[cal
		    .get(Calendar.MONTH)] + "_" + Utility.LANGUAGE);
	    String ampm = getStringResourceByName(date.split(" ")[2]
		    .toLowerCase() + "_" + Utility.LANGUAGE);

	    dateView.setText(day + ", " + month + " " + cal.get(Calendar.DATE)
		    + ", " + date.split(" ")[1] + " " + ampm);

	    // An empty or literal "null" first showing hides the label and both rows. The second row
	    // becomes visible again below if showing2 has a value, but the label stays hidden.
	    if (showing1.equals("") || showing1.equals("null")) {
		alsoShowing.setVisibility(View.GONE);
		findViewById(R.id.ll_descriptionPageShowingOn1).setVisibility(
			View.GONE);
		findViewById(R.id.ll_descriptionPageShowingOn2).setVisibility(
			View.GONE);
	    } else {
		// Day, month and year are cut from the dd/MM/yyyy prefix, with the month lowered by one to
		// match Calendar's 0-based count. Only the month and the day of month are read back.
		cal.setTime(new Date(
			Integer.parseInt(showing1.split("/")[2].split(" ")[0]),
			Integer.parseInt(showing1.split("/")[1]) - 1, Integer
				.parseInt(showing1.split("/")[0])));

		month = getStringResourceByName(months[cal.get(Calendar.MONTH)]
			+ "_" + Utility.LANGUAGE);
		ampm = getStringResourceByName(showing1.split(" ")[2]
			.toLowerCase() + "_" + Utility.LANGUAGE);

		show1.setText(month + " " + cal.get(Calendar.DATE) + ", "
			+ showing1.split(" ")[1] + " " + ampm);

		String show;

		if (Utility.LANGUAGE.equals("ar")) {

		    show = "alsoShowingOn2";

		} else {

		    show = "alsoShowingOn1";

		}

		// The key choice here matches the row's click branch in onClick.
		checkReminder(mReminder1, "FOXMOVIES", show, "progTitle");

	    }

	    if (showing2.equals("") || showing2.equals("null")) {
		findViewById(R.id.ll_descriptionPageShowingOn2).setVisibility(
			View.GONE);
	    } else {
		findViewById(R.id.ll_descriptionPageShowingOn2).setVisibility(
			View.VISIBLE);

		cal.setTime(new Date(
			Integer.parseInt(showing2.split("/")[2].split(" ")[0]),
			Integer.parseInt(showing2.split("/")[1]) - 1, Integer
				.parseInt(showing2.split("/")[0])));

		month = getStringResourceByName(months[cal.get(Calendar.MONTH)]
			+ "_" + Utility.LANGUAGE);
		ampm = getStringResourceByName(showing2.split(" ")[2]
			.toLowerCase() + "_" + Utility.LANGUAGE);

		show2.setText(month + " " + cal.get(Calendar.DATE) + ", "
			+ showing2.split(" ")[1] + " " + ampm);

		String show;

		if (Utility.LANGUAGE.equals("ar")) {
		    show = "alsoShowingOn1";
		} else {
		    show = "alsoShowingOn2";
		}

		checkReminder(mReminder2, "FOXMOVIES", show, "progTitle");

	    }

	    LinearLayout btnlayout = (LinearLayout) findViewById(R.id.description_btnLayout);
	    LinearLayout showinglayout = (LinearLayout) findViewById(R.id.description_showing_layout);
	    alsoShowing.setText(getStringResourceByName("alsoShowing_"
		    + Utility.LANGUAGE));

	    // Arabic mirrors the screen. The button and showing layouts move to the right edge, and
	    // the first button moves to the end with a left margin. Each icon row has its first child
	    // moved to the end.
	    if (Utility.LANGUAGE.equals("ar")) {

		alsoShowing.setGravity(Gravity.RIGHT);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnlayout
			.getLayoutParams();
		// Passing 0 clears the opposite alignment rule, so the two rules never apply at once.
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
			size, size);

		int left = (int) getResources().getDimension(R.dimen.margin_large);

		llp.setMargins(left, 0, 0, 0);

		View obj = btnlayout.getChildAt(0);
		btnlayout.removeView(obj);
		obj.setLayoutParams(llp);
		btnlayout.addView(obj);

		btnlayout.setLayoutParams(lp);

		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) showinglayout
			.getLayoutParams();

		lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		showinglayout.setLayoutParams(lp1);

		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_descriptionDate);
		View icon = ll.getChildAt(0);
		ll.removeViewAt(0);
		ll.addView(icon);

		ll = (LinearLayout) findViewById(R.id.ll_descriptionPageShowingOn1);
		icon = ll.getChildAt(0);
		ll.removeViewAt(0);
		ll.addView(icon);

		ll = (LinearLayout) findViewById(R.id.ll_descriptionPageShowingOn2);
		icon = ll.getChildAt(0);
		ll.removeViewAt(0);
		ll.addView(icon);

		showinglayout.setGravity(Gravity.RIGHT);

	    } else {

		// The other branch sets left alignment explicitly and clears any right rule.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnlayout
			.getLayoutParams();

		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btnlayout.setLayoutParams(lp);

		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) showinglayout
			.getLayoutParams();

		lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		showinglayout.setLayoutParams(lp1);
	    }

	    // Only shows starting now or later get the reminder icon, a tag and a clickable date row;
	    // past shows keep the layout's icon.
	    if (!showDate.before(new Date())) {
		mReminder.setImageResource(R.drawable.reminder_icon);
		checkReminder(mReminder, "FOXMOVIES", "telecastDate", "progTitle");
		findViewById(R.id.ll_descriptionDate).setOnClickListener(this);
	    }

	} catch (Exception ex) {
	    Log.e(TAG, ex.toString());

	}

    }

    // Dispatches on the view id. The share branches pass data to the next activity through
    // DataManager statics, which are set before startActivity.
    @Override
    public void onClick(View v) {
	if (v.getId() == R.id.descriptionFacebookBtn) {
	    Intent intent = new Intent(getApplicationContext(),
		    FacebookActivity.class);
	    try {
		// If json is null or progTitle is missing, the catch skips the remaining assignments, and
		// the share activity still starts with whatever DataManager already held.
		DataManager.TWITTER_MESSAGE_TO_SEND = json.getString("progTitle");

		try {
		    // The small thumbnail is preferred, with the large one as the fallback.
		    DataManager.TWITTER_IMAGE_TO_SEND = json
			    .getString("thumbSUrls");
		} catch (Exception e) {
		    DataManager.TWITTER_IMAGE_TO_SEND = json
			    .getString("thumbLUrls");
		}

		DataManager.TWITTER_DESC_TO_SEND = descToSend;

	    } catch (Exception e) {
		Log.e(TAG, e.toString());
	    }

	    try {
		// showId comes from progid, else from unid; if both are missing, the extra is left out.
		intent.putExtra("showId", json.getString("progid"));
	    } catch (Exception e) {
		try {
		    intent.putExtra("showId", json.getString("unid"));
		} catch (Exception e1) {
		}

	    }

	    startActivity(intent);
	} else if (v.getId() == R.id.descriptionTwitterBtn) {
	    Intent intent = new Intent(getApplicationContext(),
		    TwitterActivity.class);

	    try {
		DataManager.TWITTER_MESSAGE_TO_SEND = json.getString("progTitle");
		DataManager.TWITTER_DATE = json.getString("telecastDate");

		try {
		    DataManager.TWITTER_IMAGE_TO_SEND = json
			    .getString("thumbSUrls");
		} catch (Exception e) {
		    DataManager.TWITTER_IMAGE_TO_SEND = json
			    .getString("thumbLUrls");
		}

		DataManager.TWITTER_DESC_TO_SEND = descToSend;
		// hashTag is required in this branch: if it is missing, the jump to the outer catch also
		// skips adding showId.
		DataManager.TWITTER_HASHTAG = json.getString("hashTag");

		try {
		    intent.putExtra("showId", json.getString("progid"));
		} catch (Exception e) {
		    try {
			intent.putExtra("showId", json.getString("unid"));
		    } catch (Exception e1) {
		    }
		}

	    } catch (Exception e) {
		Log.e(TAG, e.toString());
	    }

	    startActivity(intent);

	} else if (v.getId() == R.id.ll_descriptionPageShowingOn1) {
	    // Toggles the first row's reminder, choosing the key as setDescriptionData does so that
	    // the alarm cancelled is the one checkReminder found.
	    try {
		String show;

		if (Utility.LANGUAGE.equals("ar")) {

		    show = "alsoShowingOn2";

		} else {

		    show = "alsoShowingOn1";

		}
		MyNotificationManager notMgr = MyNotificationManager
			.getInstance();

		// Relies on the tag set by checkReminder. If no tag was set, getTag() is null, the
		// exception lands in the empty catch and nothing changes.
		if (mReminder1.getTag().toString().equals("yes")) {

		    // The stored alarm is looked up under this key before the preference is removed,
		    // because the cancel call needs that stored value.
		    String data = "FOXMOVIES" + "_"
			    + json.getString("progTitle") + "_"
			    + json.getString(show);

		    notMgr.cancelNotification(getApplicationContext(),
			    DataManager.getAlarmPreferenceByKey(
				    getApplicationContext(), data));

		    DataManager.removeAlarmPreference(getApplicationContext(),
			    data);
		    mReminder1.setTag("no");
		    mReminder1.setImageResource(R.drawable.reminder_icon);

		} else {

		    // The tag and icon change only after addNotification returns, so if it throws, the row
		    // keeps its old state.
		    notMgr.addNotification(FoxMoviesDescriptionActivity.this,
			    json, "FOXMOVIES", show, "progTitle");
		    mReminder1.setTag("yes");
		    mReminder1.setImageResource(R.drawable.reminder_selected);

		}

	    } catch (Exception e) {
	    }

	} else if (v.getId() == R.id.ll_descriptionPageShowingOn2) {

	    // The same toggle for the second row, with the two keys reversed.
	    try {
		String show;

		if (Utility.LANGUAGE.equals("ar")) {

		    show = "alsoShowingOn1";

		} else {

		    show = "alsoShowingOn2";

		}
		MyNotificationManager notMgr = MyNotificationManager
			.getInstance();

		if (mReminder2.getTag().toString().equals("yes")) {

		    String data = "FOXMOVIES" + "_"
			    + json.getString("progTitle") + "_"
			    + json.getString(show);

		    notMgr.cancelNotification(getApplicationContext(),
			    DataManager.getAlarmPreferenceByKey(
				    getApplicationContext(), data));
		    DataManager.removeAlarmPreference(getApplicationContext(),
			    data);
		    mReminder2.setTag("no");
		    mReminder2.setImageResource(R.drawable.reminder_icon);

		} else {

		    notMgr.addNotification(FoxMoviesDescriptionActivity.this,
			    json, "FOXMOVIES", show, "progTitle");
		    mReminder2.setTag("yes");
		    mReminder2.setImageResource(R.drawable.reminder_selected);

		}

	    } catch (Exception e) {
	    }
	} else if (v.getId() == R.id.ll_descriptionDate) {

	    // The main date reminder, keyed by telecastDate. Its listener exists only for shows that
	    // have not yet started.
	    try {
		MyNotificationManager notMgr = MyNotificationManager
			.getInstance();

		if (mReminder.getTag().toString().equals("yes")) {

		    String data = "FOXMOVIES" + "_"
			    + json.getString("progTitle") + "_"
			    + json.getString("telecastDate");

		    notMgr.cancelNotification(getApplicationContext(),
			    DataManager.getAlarmPreferenceByKey(
				    getApplicationContext(), data));
		    DataManager.removeAlarmPreference(getApplicationContext(),
			    data);

		    mReminder.setTag("no");
		    mReminder.setImageResource(R.drawable.reminder_icon);

		} else {
		    notMgr.addNotification(FoxMoviesDescriptionActivity.this,
			    json, "FOXMOVIES", "telecastDate", "progTitle");

		    mReminder.setTag("yes");

		    mReminder.setImageResource(R.drawable.reminder_selected);

		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

    }

    // Sets the icon and the "yes" or "no" tag from whether DataManager holds an alarm under
    // website_titleValue_dateValue; an empty string means no alarm is stored.
    private void checkReminder(ImageView iv, String website, String dateString,
	    String title) {
	try {
	    // Both fields are read from json. If json is null or a key is missing, the icon and tag
	    // are left untouched.
	    String data = website + "_" + json.getString(title) + "_"
		    + json.getString(dateString);

	    if (DataManager.getAlarmPreferenceByKey(FoxMoviesDescriptionActivity.this, data).equals("")) {
		iv.setImageResource(R.drawable.reminder_icon);
		iv.setTag("no");
	    } else {

		iv.setImageResource(R.drawable.reminder_selected);
		iv.setTag("yes");
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    // Looks up a localized string constant on LanguageManager by field name
    private String getStringResourceByName(String aString) {

	// getField finds only public fields, and get(null) needs the field to be static. Any failure
	// returns "", so an unknown key gives blank text instead of an exception.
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
	// Only left-to-right flings covering more than 60 raw pixels close the page, with the back
	// animation; velocity is not checked.
	if (e1.getRawX() < e2.getRawX()) {
	    if ((e2.getRawX() - e1.getRawX()) > 60) {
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
    public boolean onTouchEvent(MotionEvent me) {

	// Touches that reach the activity itself go to the gesture detector, and its result is
	// returned.
	return gDetector.onTouchEvent(me);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
	// This listener is registered only on the description view, so ACTION_DOWN returns false and
	// the view keeps its own touch handling.
	boolean touch = false;
	switch (event.getAction()) {
	case MotionEvent.ACTION_DOWN: {
	    downX = event.getX();
	    downY = event.getY();
	    if (v.getId() == R.id.descriptionProgramDesc)
		touch = false;
	    else
		touch = true;

	    break;
	}
	case MotionEvent.ACTION_UP: {
	    upX = event.getX();
	    upY = event.getY();

	    // deltaX is positive for a leftward drag. A swipe needs more than 50 px horizontally and
	    // under 50 px vertically; down at x=300 and up at x=400 gives deltaX -100, which closes
	    // the page, while a leftward swipe is only consumed.
	    float deltaX = downX - upX;
	    float deltaY = upY - downY;

	    // horizontal swipe detection

	    if (Math.abs(deltaX) > 50 && Math.abs(deltaY) < 50) {
		// left or right
		if (deltaX > 0) {
		    touch = true;

		}
		if (deltaX < 0) {
		    finish();
		    overridePendingTransition(R.anim.push_right_in,
			    R.anim.push_right_out);
		    touch = true;
		}

	    }
	    break;
	}
	}

	return touch;
    }

    // Clears each background's callback so drawables stop pointing back at views. For each group
    // it recurses into the children before removing them, and only groups lose their background.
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
	// Runs before super.onDestroy, while findViewById still reaches the root of the tree.
	unbindDrawables(findViewById(R.id.pdView));
	super.onDestroy();
    }

}
