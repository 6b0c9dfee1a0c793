/*
 * Shows an about page for whichever site Utility.CURRENT_WEBSITE names: a site logo, plus HTML
 * built from two cached JSON arrays and drawn in a justified text view. A Connection task fetches
 * the page text in the background and stores the raw response in DataManager, then calls the host
 * activity's listener. Rendering always goes through dataHandler, so loadData runs on the
 * handler's thread after populatePage or onLanguageChanged has parsed the arrays. The site and
 * language seen at the last render are kept, so a later change can either fetch again or only
 * redraw.
 */
package com.welvivel.fox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutFragmentOne extends Fragment implements DialogInterface.OnClickListener, View.OnTouchListener {

	/**
	 * Parsed about data: jsonArray1 must hold at least one object and jsonArray2 at least two, or
	 * loadData throws at the matching index.
	 */
	private JSONArray jsonArray1, jsonArray2;
	private ScrollView scroll;

	private Handler dataHandler;
	/**
	 * Site and language seen at the last render, compared against Utility in onLanguageChanged to
	 * choose between fetching and redrawing.
	 */
	private String current_web, lang;
	private AsyncTask<Void, Void, Void> loaderTask;
	private OnFragmentSelectedListener mCallback;
	private int fontSize = 10;
	private int fontSize2 = 10;
	
	/**
	 * Y of the last ACTION_DOWN, kept so the matching ACTION_UP can measure the swipe distance.
	 */
	private float downY, upY;

	public AboutFragmentOne() {
		// A no-argument Handler binds to the looper of the thread that builds the fragment, so
		// loadData runs there and not on the fetch thread.
		dataHandler = new Handler() {
			public void handleMessage(Message msg) {
				loadData();
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_page, container, false);
		view.setOnTouchListener(this);

		// Caching these lets onLanguageChanged later tell a site change from a language-only
		// change.
		lang = Utility.LANGUAGE;
		current_web = Utility.CURRENT_WEBSITE;

		if (!Utility.isConnected) {
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
					.setMessage(
							getStringResourceByName("nonet_"
									+ Utility.LANGUAGE))
					.setPositiveButton("OK", this).show();
			TextView messageText = (TextView) alertDialog
					.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
		} else {
			loaderTask = new Connection();
			loaderTask.execute();
		}

		scroll = (ScrollView) view.findViewById(R.id.about_scroll);
		// Hidden until loadData has built the text, so an unfilled page is never shown.
		scroll.setVisibility(View.INVISIBLE);
		ImageView iv = (ImageView) view.findViewById(R.id.about_web_logo);

		if (current_web.equals("fox_movies")) {
			iv.setImageResource(R.drawable.about_foxmov_logo);
		} else if (current_web.equals("fox")) {
			iv.setImageResource(R.drawable.about_fox_logo);
		} else {
			iv.setImageResource(R.drawable.about_fx_logo);
		}
		// Dividing pixels by scaledDensity gives a scale-independent size for the HTML's px
		// values, e.g. 30 px at scaledDensity 2.0 gives 15; the int cast truncates.
		fontSize = (int)(getResources().getDimension(R.dimen.about_page_text)/getResources().getDisplayMetrics().scaledDensity);
		fontSize2 = (int)(getResources().getDimension(R.dimen.about_page_text2)/getResources().getDisplayMetrics().scaledDensity);
		return view;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails unless the host activity implements the listener, and the rethrow
			// names the activity in the message.
			mCallback = (OnFragmentSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentSelectedListener");
		}
	}
	
	public void onPause() {
		super.onPause();
		if (loaderTask != null) {
			loaderTask.cancel(true);
			// A cancelled task skips onPostExecute, so its open dialog and loader bar are closed
			// here.
			if (((Connection) loaderTask).progressDialog != null)
				((Connection) loaderTask).onPostExecute(null);
		}
	}

	private void loadData() {
		String lang_filter = "";

		// Arabic reads keys with an "_ar" suffix, e.g. "labels" becomes "labels_ar"; every other
		// language uses the plain keys.
		if (Utility.LANGUAGE.equals("ar")) {
			lang_filter = "_ar";
		}
		
		String font = "Gotham-Bold";
		
		if (Utility.LANGUAGE.equals("ar")) {
			font = "Tahoma-Bold";
		}
		
		JustifiedTextView tView = (JustifiedTextView) getView().findViewById(R.id.about_text);
		tView.setTextSize((int)getResources().getDimension(R.dimen.about_page_text));
		tView.setTextColor("ff939b9d");
		
		String aRGB = "ff939a9d";
		// The string is split into four two-digit hex pairs, taken as alpha, red, green and blue,
		// then reordered as "R,G,B,A" for the CSS rgba() below; e.g. "80102030" gives
		// "16,32,48,128".
		int aA = Integer.parseInt(aRGB.substring(0,2),16);
		int aR = Integer.parseInt(aRGB.substring(2,4),16);
		int aG = Integer.parseInt(aRGB.substring(4,6),16);
		int aB = Integer.parseInt(aRGB.substring(6,8),16);
		String textColor = String.format("%d,%d,%d,%d",aR,aG,aB,aA);
		
		int imgHeight = (int)(getResources().getDimension(R.dimen.padding_45)/getResources().getDisplayMetrics().scaledDensity);
		int space = (int)(getResources().getDimension(R.dimen.margin_medium)/getResources().getDisplayMetrics().scaledDensity);

		
		String data;
		try {
			data = "<table><tr><td/><td>";
			
			// The first object of jsonArray1 supplies a bold label followed by its text.
			data += "<Font face='" + font + "'><B>" + jsonArray1.getJSONObject(0).getString("labels" + lang_filter) + "</B></Font> "+
					jsonArray1.getJSONObject(0).getString("data" + lang_filter) + "</br></br></br>";
			
			data += "</div></td></tr>";
			
			// Each object of jsonArray2 fills one block: a title line, then downLink, fec,
			// polarization and symbol on separate lines; the first block also gets the image cell.
			JSONObject jo=jsonArray2.getJSONObject(0);			
			
			data += "<tr><td valign=\"top\" align=\"left\" width=\""+space+"\"><img src=\"file:///android_res/drawable/frequency.png\" width=\""+imgHeight+"\" height=\""+imgHeight+"\"/></td><td>";
			data += "<div style='text-align:left;color:rgba("+textColor+");font-size:"+fontSize+"px;font-family:"+font+";margin: 0px 0px 0px 0px;line-height: 1em;'>" + jo.getString("satellite" + lang_filter) + getStringResourceByName("nilesat_"
									+ Utility.LANGUAGE).toUpperCase(Locale.US) + "</B></div> ";
			data += "</br><div style='text-align:left;color:rgba("+textColor+");font-size:"+fontSize2+"px;margin: 0px 0px 0px 0px;line-height: 1.8em;'>";
			data += jo.getString("downLink" + lang_filter) + "<br/>";
			data += jo.getString("fec" + lang_filter) + "<br/>";
			data += jo.getString("polarization" + lang_filter) + "<br/>";
			data += jo.getString("symbol" + lang_filter) + "</div>";
					
			jo=jsonArray2.getJSONObject(1);
			
			data += "</td></tr><tr><td/><td>";
			
			data += "</br></br><div style='text-align:left;color:rgba("+textColor+");font-size:"+fontSize+"px;font-family:"+font+";margin: 0px 0px 0px 0px;line-height: 1em;'>" + jo.getString("satellite" + lang_filter) + getStringResourceByName("arabsat_" + Utility.LANGUAGE).toUpperCase(Locale.US) + "</B></div> ";
			data += "</br><div style='text-align:left;color:rgba("+textColor+");font-size:"+fontSize2+"px;margin: 0px 0px 0px 0px;line-height: 1.8em;'>";
			data += jo.getString("downLink" + lang_filter) + "<br/>";
			data += jo.getString("fec" + lang_filter) + "<br/>";
			data +=	jo.getString("polarization" + lang_filter) + "<br/>";
			data += jo.getString("symbol" + lang_filter) + "</div>";
	
			data += "</td></tr></table>";
			tView.setText(data);
		} catch (Exception e) {
			System.out.println(e);
		}
		scroll.setVisibility(View.VISIBLE);
	}
	
	// Looks up a localized text by its field name in LanguageManager; empty if missing.
	private String getStringResourceByName(String aString) {
	    try {
			// getField finds only public fields, and get(null) needs a static one; anything else
			// throws and yields "". Keys are built as prefix plus language, e.g. "nonet_" + "ar".
			Field field = LanguageManager.class.getField(aString);
			return field.get(null).toString();
	    } catch(Exception e) {
	    	Log.i("DescriptionPage",aString+" not found");
	    }
	    return "";
	}
	
	public void onLanguageChanged() {
		// A site change swaps the logo and reuses that site's cached DataManager strings when both
		// are present; otherwise it falls through to a network fetch.
		if (!current_web.equals(Utility.CURRENT_WEBSITE)) {
			current_web = Utility.CURRENT_WEBSITE;
			scroll.setVisibility(View.INVISIBLE);
			ImageView iv = (ImageView) getView().findViewById(R.id.about_web_logo);
			if (current_web.equals("fox_movies")) {
				iv.setImageResource(R.drawable.about_foxmov_logo);
			} else if (current_web.equals("fox")) {
				iv.setImageResource(R.drawable.about_fox_logo);
			} else {
				iv.setImageResource(R.drawable.about_fx_logo);
			}
			try {
				if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
					if ((DataManager.FM_ABOUT1 != null)
							&& (DataManager.FM_ABOUT2 != null)) {
						jsonArray1 = new JSONArray(DataManager.FM_ABOUT1);
						jsonArray2 = new JSONArray(DataManager.FM_ABOUT2);
						dataHandler.sendEmptyMessage(0);
						return;
					}
				} else if (Utility.CURRENT_WEBSITE.equals("fox")) {
					if ((DataManager.FOX_ABOUT1 != null)
							&& (DataManager.FOX_ABOUT2 != null)) {
						jsonArray1 = new JSONArray(DataManager.FOX_ABOUT1);
						jsonArray2 = new JSONArray(DataManager.FOX_ABOUT2);
						dataHandler.sendEmptyMessage(0);
						return;
					}
				} else {
					if ((DataManager.FX_ABOUT1 != null)
							&& (DataManager.FX_ABOUT2 != null)) {
						jsonArray1 = new JSONArray(DataManager.FX_ABOUT1);
						jsonArray2 = new JSONArray(DataManager.FX_ABOUT2);
						dataHandler.sendEmptyMessage(0);
						return;
					}
				}
			} catch (Exception e) {}
			
			if (!Utility.isConnected) {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
						.setMessage(
								getStringResourceByName("nonet_"
										+ Utility.LANGUAGE))
						.setPositiveButton("OK", this).show();
				TextView messageText = (TextView) alertDialog
						.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER);
			} else {
				loaderTask = new Connection();
				loaderTask.execute();
			}
		} else {
			// A language-only change redraws from the arrays already held, since loadData picks
			// its key suffix from Utility.LANGUAGE.
			if (!lang.equals(Utility.LANGUAGE)) {
				lang = Utility.LANGUAGE;
				if ((jsonArray2 != null) && (jsonArray1 != null)) {
					loadData();
				}
			}
		}
	}

	public void reload() {
		loaderTask = new Connection();
		loaderTask.execute();
	}
	
	/**
	 * Parses the current site's cached strings and queues a render; if parsing throws, nothing is
	 * queued and the page stays hidden.
	 */
	public void populatePage() {
		try {
			if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
				jsonArray1 = new JSONArray(DataManager.FM_ABOUT1);
				jsonArray2 = new JSONArray(DataManager.FM_ABOUT2);
			} else if (Utility.CURRENT_WEBSITE.equals("fox")) {
				jsonArray1 = new JSONArray(DataManager.FOX_ABOUT1);
				jsonArray2 = new JSONArray(DataManager.FOX_ABOUT2);
			} else {
				jsonArray1 = new JSONArray(DataManager.FX_ABOUT1);
				jsonArray2 = new JSONArray(DataManager.FX_ABOUT2);
			}
			dataHandler.sendEmptyMessage(0);
		} catch (Exception e) {}
	}

	/**
	 * Runs the fetch off the UI thread and shows a modal spinner until it ends.
	 */
	private class Connection extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog;

		// can use UI thread here
		protected void onPreExecute() {
			// Indeterminate dialog with an empty title, using the localized loading text for the
			// current language.
			progressDialog = ProgressDialog.show(getActivity(), "",
					getStringResourceByName("loading_"
							+ Utility.LANGUAGE), true);
		}

		// automatically done on worker thread (separate from UI thread)
		protected Void doInBackground(final Void... args) {
			connectToService();
			return null;
		}

		protected void onPostExecute(final Void result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Clearing the field lets onPause tell whether a dialog is still open, and keeps a
			// second call from dismissing twice.
			progressDialog = null;
			
			// Also hides the activity's loader bar, which the swipe reload in onTouch shows.
			getActivity().findViewById(R.id.loader_bar).setVisibility(View.GONE);
		}

		public void connectToService() {
			try {
				String getURL = "";
				if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
					getURL = "http://movies-api.example/Service.svc/AboutUs";
				} else if (Utility.CURRENT_WEBSITE.equals("fox")) {
					getURL = "http://main-api.example/Service.svc/foxmeAboutUs";
				} else {
					getURL = "http://channel-api.example/Service.svc/fxmeAboutUs";
				}

				// The URL follows Utility.CURRENT_WEBSITE, while the response is stored under the
				// slot for current_web.
				FoxAPIHandler apiHandler = new FoxAPIHandler();
				String response = apiHandler.executeCommand(getURL);
				if (current_web.equals("fox_movies")) {
					DataManager.FM_ABOUT1 = response;
				} else if (current_web.equals("fox")) {
					DataManager.FOX_ABOUT1 = response;
				} else {
					DataManager.FX_ABOUT1 = response;
				}

				// Called on the worker thread after storing the response; on an exception it is
				// skipped, so the host is not notified.
				mCallback.onArticleSelected(0, null, "about");

			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
        case MotionEvent.ACTION_DOWN:
        	// Returning true for ACTION_DOWN makes this view receive the ACTION_UP that follows.
        	downY = event.getY();
            return true;
        case MotionEvent.ACTION_UP:
        	upY = event.getY();
        	// Screen Y grows downward, so a positive delta is a downward drag; e.g. down at 100
        	// and up at 160 gives 60, which passes the 40 pixel threshold.
        	float deltaY = upY - downY;
        	// a downward swipe reloads the page
        	if (deltaY > 40) {
				if (!Utility.isConnected) {
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
					.setMessage(
							getStringResourceByName("nonet_"
									+ Utility.LANGUAGE))
					.setPositiveButton("OK", 
							new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int whichButton) {
			                    	dialog.dismiss();
			                    }
			               }).show();
					TextView messageText = (TextView) alertDialog
							.findViewById(android.R.id.message);
					messageText.setGravity(Gravity.CENTER);
				} else {
					// The loader bar is shown before fetching and hidden again in
					// Connection.onPostExecute.
					getActivity().findViewById(R.id.loader_bar).setVisibility(View.VISIBLE);
					mCallback.onArticleSelected(0, null, "about_reload2");
					loaderTask = new Connection();
					loaderTask.execute();
				}
				return true;
        	}
            // A shorter drag or an upward drag is not consumed, so false is returned.
            break;
        default:
            return false;
		}
		
		return false;
	}
}
