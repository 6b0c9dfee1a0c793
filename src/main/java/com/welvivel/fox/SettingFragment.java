/*
 * Settings screen fragment that switches the display language between English and Arabic, connects
 * and disconnects Facebook and Twitter, clears cached app data and opens reminders. The chosen
 * language lives in the shared static Utility.LANGUAGE and is also saved as the "language"
 * preference. Every label is fetched by reflection from a LanguageManager constant named key plus
 * "_" plus that language. The connect buttons' own text doubles as their state, and
 * onActivityResult writes login results back into it. The host activity must implement
 * OnFragmentSelectedListener; it is told about language changes and reminder requests.
 */
package com.welvivel.fox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.welvivel.fox.common.DataManager;
import com.welvivel.fox.common.LanguageManager;
import com.welvivel.fox.custom.MySwitch;
import com.welvivel.fox.utils.Utility;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class SettingFragment extends Fragment implements  CompoundButton.OnCheckedChangeListener, OnFragmentSelectedListener,View.OnClickListener{
	private TextView btnClearCache;
	private TextView fbButton;
	private TextView twitButton;
	private TextView alert;
	private ImageView english;
	private ImageView arabic;
	/**
	 * Host activity, set in onAttach; refresh and the reminder paths call back into it, so it must
	 * be set before either runs.
	 */
	OnFragmentSelectedListener mCallback;
	
	
	/**
	 * Rejects a host that is not an OnFragmentSelectedListener by rethrowing the
	 * ClassCastException with a message naming the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);

	    try {
	        mCallback = (OnFragmentSelectedListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement OnFragmentSelectedListener");
	    }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.settings, container, false);
		Log.e(getTag(), "onCreate");
		// The SDK is initialised before isFacebookLogined reads the current AccessToken below.
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		// Consume touches so they don't reach views underneath this fragment
		rootView.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        return true;
		    }
		});
		
	
		english=(ImageView)rootView.findViewById(R.id.iv_settings_onOff_switch_english);
		arabic=(ImageView)rootView.findViewById(R.id.iv_settings_onOff_switch_arabic);
		
		MySwitch sw = (MySwitch)rootView.findViewById(R.id.switchBtn);
		// Any language other than "ar" counts as English, so the switch is checked and the English
		// image shows "on".
		if(!Utility.LANGUAGE.equals("ar")){
			sw.setChecked(true);
			english.setImageResource(R.drawable.on);
			arabic.setImageResource(R.drawable.off);
		}else {
			sw.setChecked(false);
			english.setImageResource(R.drawable.off);
			arabic.setImageResource(R.drawable.on);
		}
		
		// The listener is attached after setChecked, so setting the initial state does not trigger
		// a language change.
		sw.setOnCheckedChangeListener(this);
		rootView.findViewById(R.id.iv_settings_reminder).setOnClickListener(this);
		twitButton=(TextView)rootView.findViewById(R.id.settings_twitter_btn);
		twitButton.setOnClickListener(this);
		fbButton=(TextView)rootView.findViewById(R.id.settings_facebook_btn);
		fbButton.setOnClickListener(this);
		
		if(isFacebookLogined()){
			Log.e(getTag(), "Loggin true");
			fbButton.setText(getStringResourceByName("connected_"+Utility.LANGUAGE));
		}else{
			Log.e(getTag(), "Loggin false");
			fbButton.setText(getStringResourceByName("connect_"+Utility.LANGUAGE));
		}
		if(isTwitterLogined()){
			twitButton.setText(getStringResourceByName("connected_"+Utility.LANGUAGE));
		}else{
			twitButton.setText(getStringResourceByName("connect_"+Utility.LANGUAGE));
		}

		btnClearCache =(TextView)rootView.findViewById(R.id.settings_clear_cache);
		btnClearCache.setOnClickListener(this);
		TimeZone tz = TimeZone.getDefault();
		TextView timeZone = (TextView)rootView.findViewById(R.id.settings_timezone_text);
		// Shows the short standard-time name, with daylight false even in summer, followed by the
		// zone ID.
		timeZone.setText(tz.getDisplayName(false, TimeZone.SHORT) + " "+ tz.getID());
		alert = (TextView)rootView.findViewById(R.id.settings_reminder_alert);
		
		Map<String,?> keys = DataManager.getAlarmPreferences(getActivity().getApplicationContext());
		// An empty alarm preference map means there are no reminders, so the hint text is shown;
		// otherwise the hint is blanked.
		if(keys.size()>0){
			alert.setText("");
		}else{
			alert.setText( getStringResourceByName("no_reminder_"+Utility.LANGUAGE));
		}
		TextView heading =(TextView)rootView.findViewById(R.id.settings_heading);
		TextView lang =(TextView)rootView.findViewById(R.id.settings_language);
		TextView reminders =(TextView)rootView.findViewById(R.id.settings_reminders);
		TextView timezone =(TextView)rootView.findViewById(R.id.settings_timezone);
		TextView cache =(TextView)rootView.findViewById(R.id.settings_cache);
			
		// The same relabelling is repeated in onLanguageChanged, which looks the views up again
		// through getView.
		heading.setText(getStringResourceByName("settingsHeading_"+Utility.LANGUAGE));
		lang.setText(getStringResourceByName("language_"+Utility.LANGUAGE));
		reminders.setText(getStringResourceByName("reminders_"+Utility.LANGUAGE).toUpperCase(Locale.US));
		timezone.setText(getStringResourceByName("timezone_"+Utility.LANGUAGE));
		cache.setText(getStringResourceByName("cache_"+Utility.LANGUAGE));
		btnClearCache.setText(getStringResourceByName("clearCache_"+Utility.LANGUAGE));

        return rootView;
	}
	
	/**
	 * Unchecked selects Arabic and checked selects English, matching the initial state set in
	 * onCreateView.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		if(!isChecked){
			Utility.LANGUAGE ="ar";
			english.setImageResource(R.drawable.off);
			arabic.setImageResource(R.drawable.on);
		}else{
			Utility.LANGUAGE ="en";
			english.setImageResource(R.drawable.on);
			arabic.setImageResource(R.drawable.off);
		}
		// TEXT_WIDTH is reset to 0 whenever the language changes.
		Utility.TEXT_WIDTH=0;
		// Persisting the language lets it be restored later, and the clear-cache handler writes it
		// back after wiping data.
		DataManager.setStringPreference(getActivity(), "language", Utility.LANGUAGE);
		refresh();
	}
	/**
	 * Relabels this fragment first, then lets the host update its other screens.
	 */
	private void refresh() {
		onLanguageChanged();
		mCallback.onLanguageChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(getTag(), "onResume");
		// Only the Facebook label is rechecked on resume; the Twitter label relies on
		// onActivityResult and onArticleSelected.
		if(isFacebookLogined()){
			Log.e(getTag(), "Loggin true");
			fbButton.setText(getStringResourceByName("connected_"+Utility.LANGUAGE));
		}else{
			Log.e(getTag(), "Loggin false");
			fbButton.setText(getStringResourceByName("connect_"+Utility.LANGUAGE));
		}
	}
	/**
	 * Needs the fragment's view, since getView returns null before onCreateView or after the view
	 * is destroyed.
	 */
	public void updateTimezone()
	{
		TimeZone tz = TimeZone.getDefault();
		TextView timeZone = (TextView)getView().findViewById(R.id.settings_timezone_text);
		timeZone.setText(tz.getDisplayName(false, TimeZone.SHORT) + " "+ tz.getID());
	}
	
	// Looks up a localized string constant on LanguageManager by its field name
	private String getStringResourceByName(String aString)  
	{  
	   try {
           Field field = LanguageManager.class.getField(aString);
           return field.get(null).toString();
	   		} catch(Exception e) {
	   			Log.i("DescriptionPage", aString +" not found");
	   		}
	   return "";  
	}
	
	@Override
	public void onArticleSelected(int position, JSONObject data, String sender) {
		
		if(fbButton!= null){
			if(isFacebookLogined()){
				fbButton.setText(getStringResourceByName("connected_"+Utility.LANGUAGE));
			}else{
				fbButton.setText(getStringResourceByName("connect_"+Utility.LANGUAGE));
			}
		}
		if(twitButton!= null){
			if(isTwitterLogined()){
				twitButton.setText(getStringResourceByName("connected_"+Utility.LANGUAGE));
			}else{
				twitButton.setText(getStringResourceByName("connect_"+Utility.LANGUAGE));
			}
		}
	}
	
	@Override
	public void onLanguageChanged() {
		
		Map<String,?> keys = DataManager.getAlarmPreferences(getActivity().getApplicationContext());
		if(keys.size()>0){
			alert.setText("");
		}else{
			alert.setText( getStringResourceByName("no_reminder_"+Utility.LANGUAGE));
		}
		TextView heading =(TextView)getView().findViewById(R.id.settings_heading);
		TextView lang =(TextView)getView().findViewById(R.id.settings_language);
		TextView reminders =(TextView)getView().findViewById(R.id.settings_reminders);
		TextView timezone =(TextView)getView().findViewById(R.id.settings_timezone);
		TextView cache =(TextView)getView().findViewById(R.id.settings_cache);
			
		heading.setText(getStringResourceByName("settingsHeading_"+Utility.LANGUAGE));
		lang.setText(getStringResourceByName("language_"+Utility.LANGUAGE));
		reminders.setText(getStringResourceByName("reminders_"+Utility.LANGUAGE).toUpperCase(Locale.US));
		timezone.setText(getStringResourceByName("timezone_"+Utility.LANGUAGE));
		cache.setText(getStringResourceByName("cache_"+Utility.LANGUAGE));
		btnClearCache.setText(getStringResourceByName("clearCache_"+Utility.LANGUAGE));
		
		if(isFacebookLogined()){
			fbButton.setText(getStringResourceByName("connected_"+Utility.LANGUAGE));
		}else{
			fbButton.setText(getStringResourceByName("connect_"+Utility.LANGUAGE));
		}
		if(isTwitterLogined()){
			twitButton.setText(getStringResourceByName("connected_"+Utility.LANGUAGE));
		}else{
			twitButton.setText(getStringResourceByName("connect_"+Utility.LANGUAGE));
		}
	}
	
	/**
	 * Twitter counts as connected only when both "user_token" and "user_secret" are in the default
	 * shared preferences.
	 */
	private boolean isTwitterLogined() {
		SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		return mSettings.contains("user_token")&& mSettings.contains("user_secret");
	}
	
	@Override
	public void onClick(View view) {
		
		if (view.equals(twitButton)) {
			if(twitButton.getText().equals(getStringResourceByName("connect_"+Utility.LANGUAGE))){
				if(isTwitterLogined()){
					twitButton.setText(getStringResourceByName("connected_"+Utility.LANGUAGE));
				}else{
					// Is_for_login stays true until onActivityResult clears it.
					Utility.Is_for_login = true;
					Intent i=new Intent(getActivity().getApplicationContext(), TwitterActivity.class);
					// Request code 0 marks the Twitter result in onActivityResult; every other
					// code is treated as Facebook.
					startActivityForResult(i, 0);
				}
			}else{
				// Disconnecting Twitter deletes both keys, which makes isTwitterLogined false, and
				// commit writes them synchronously before the label changes.
				SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = mSettings.edit();
				editor.remove("user_token");
				editor.remove("user_secret");
				editor.commit();
				twitButton.setText(getStringResourceByName("connect_"+Utility.LANGUAGE));
			}

		} else if (view.equals(fbButton)) {
			if(fbButton.getText().equals(getStringResourceByName("connect_"+Utility.LANGUAGE))){
				if(isFacebookLogined())
					fbButton.setText(getStringResourceByName("connected_"+Utility.LANGUAGE));
				else{
					Utility.Is_for_login = true;
					loginWithFB();
				}
			}else{
				logoutWithFacebook();
				fbButton.setText(getStringResourceByName("connect_"+Utility.LANGUAGE));
			}
		}else if (view.getId() ==  R.id.settings_clear_cache){
			// Asks for confirmation before wiping; "no" only dismisses the dialog.
			new AlertDialog.Builder(getActivity())
			.setMessage(getStringResourceByName("deleteCache_"+Utility.LANGUAGE))
			.setPositiveButton(getStringResourceByName("yes_"+Utility.LANGUAGE), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DataManager.clearApplicationData(getActivity());
					// These three flags are set to true right after the data is cleared.
					Utility.DO_CLEAN_WEB = true;
					Utility.DO_CLEAN_VIDEO =true;
					Utility.DO_CLEAN_SHOWS=true;
					// Keep the chosen language after the app data is wiped
					DataManager.setStringPreference(getActivity(), "language", Utility.LANGUAGE);
				}
			})
			.setNegativeButton(getStringResourceByName("no_"+Utility.LANGUAGE), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}else if(view.getId() == R.id.iv_settings_reminder){

				// With at least one saved alarm, the host is asked to open reminders with position
				// 1; otherwise only the hint is shown.
				Map<String,?> keys = DataManager.getAlarmPreferences(getActivity().getApplicationContext());
				if(keys.size()>0){
					alert.setText("");
					mCallback.onArticleSelected(1, null,"settings");
				}else{
					alert.setText( getStringResourceByName("no_reminder_"+Utility.LANGUAGE));
				}
		}
	}
	

	public void onTwitterStatusChanged() {
		// Sets a fixed English text that is not the localized connect label, so the next click on
		// this button disconnects.
		twitButton.setText("CONNECTED");
	}

	public void onFacebookStatusChanged() {
		fbButton.setText("CONNECTED");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Null until loginWithFB runs once; onActivityResult forwards results to it only when it is
	 * set.
	 */
	private CallbackManager callbackManager;
	private void logoutWithFacebook() {
		FacebookSdk.sdkInitialize(getActivity());  
		// Logs out only when the current token is not expired.
		if (AccessToken.getCurrentAccessToken().isExpired()==false) {
			LoginManager.getInstance().logOut();

		}
	}
	
	private boolean isFacebookLogined() {
		// True only for a non-null, unexpired current token; null and expired tokens both return
		// false.
		boolean isLogedin = false;
		if (AccessToken.getCurrentAccessToken() == null) {
			Log.e(getTag(), "false null");
		} else if (AccessToken.getCurrentAccessToken().isExpired()) {
			Log.e(getTag(), "false expi");
		} else if (AccessToken.getCurrentAccessToken().isExpired()== false) {
			Log.e(getTag(), "true avai");
			isLogedin = true;
		}
		return isLogedin;
	}
	/**
	 * Drives the SDK login through an off-screen LoginButton bound to this fragment, so the login
	 * result returns to this fragment's onActivityResult. The callback registered here sets the
	 * label: connected on success, connect on error or cancel.
	 */
	private void loginWithFB() {
		FacebookSdk.sdkInitialize(getActivity());
		LoginButton mFaceBookLogin = new LoginButton(getActivity());
		mFaceBookLogin.setFragment(this);
		mFaceBookLogin.performClick();
		mFaceBookLogin.setReadPermissions(Arrays.asList("public_profile"));
		callbackManager = CallbackManager.Factory.create();
		mFaceBookLogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				fbButton.setText(getStringResourceByName("connected_"+Utility.LANGUAGE));
				Log.e("FbLogin", "onSuccess  ");
				
			}
			@Override
			public void onError(FacebookException exception) {
				fbButton.setText(getStringResourceByName("connect_"+Utility.LANGUAGE));
				Log.e("FbLogin", "onError");
			}
			@Override
			public void onCancel() {
				fbButton.setText(getStringResourceByName("connect_"+Utility.LANGUAGE));
				Log.e("FbLogin", "onCancel");
			}
		});
	}

	/**
	 * The Facebook callback manager runs first, then the login flag is cleared, then labels are
	 * set from the "status" extra, which is false when absent. With null data, no label changes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		Utility.Is_for_login = false;
				
			if (data !=null) {
				boolean isLogin = data.getBooleanExtra("status", false);
				if (requestCode == 0) {
					if (isLogin) {
						twitButton.setText(getStringResourceByName("connected_"+Utility.LANGUAGE));
					}else{
						twitButton.setText(getStringResourceByName("connect_"+Utility.LANGUAGE));
					}
				}else{
					if (isLogin) {
						// A successful Facebook status changes the label only when the current
						// token is also unexpired.
						if (AccessToken.getCurrentAccessToken().isExpired()==false) {
							fbButton.setText(getStringResourceByName("connected_"+Utility.LANGUAGE));
						}	
					}else{
						fbButton.setText(getStringResourceByName("connect_"+Utility.LANGUAGE));
					}
				}

			}
			
	}
	
	/**
	 * Same check as the reminder click, but it reports position 0 to the host when alarms exist.
	 */
	public void onNotificationAdded(){
		Map<String,?> keys = DataManager.getAlarmPreferences(getActivity().getApplicationContext());
		if(keys.size()>0){
			alert.setText("");
			mCallback.onArticleSelected(0, null, "settings");
		}else{
			alert.setText( getStringResourceByName("no_reminder_"+Utility.LANGUAGE));
		}
	}
	
}
