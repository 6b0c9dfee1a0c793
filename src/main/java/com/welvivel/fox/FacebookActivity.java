/*
 * Shares a link about the current item to Facebook, logging the user in first when there is no
 * current access token. The screen shows an image, title, description and site tag taken from
 * static DataManager fields. After login, or at once if already logged in, init builds the screen
 * and postInit wires a ShareDialog to a fresh CallbackManager. A programmatic click on the post
 * button then opens the dialog. A successful or cancelled share, and a failed or cancelled login,
 * finish the activity.
 */
package com.welvivel.fox;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.welvivel.fox.common.DataManager;
import com.welvivel.fox.utils.Utility;

import java.util.Arrays;

public class FacebookActivity extends Activity implements View.OnClickListener{   
    /**
     * Typed text here takes priority over DataManager.MESSAGE_TO_POST as the shared title.
     */
    private EditText mFBtext;
    /**
     * loginWithFB creates it first and postInit replaces it; onActivityResult always forwards to
     * the latest one.
     */
    private CallbackManager callbackManager ; 
    private ShareDialog shareDialog;
    private static final String TAG = "FAcebook activity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        // The SDK is initialised before the access token is read.
        FacebookSdk.sdkInitialize(getApplicationContext());             
        if (AccessToken.getCurrentAccessToken() == null){
        	loginWithFB();
        } else {
        	init();
        	postInit();
        	// The simulated click opens the share dialog without user action.
        	findViewById(R.id.tv_fbpost_post_btn).performClick();
        }               
    }
    
    private void init(){
    	setContentView(R.layout.facebook_post);
    	mFBtext = (EditText) findViewById(R.id.et_fbpost_text);
		
    	AQuery aq = new AQuery(this);
		// Loads the image URL with memory and file caching at a target width of 200.
		aq.id(R.id.iv_fbpost).image(DataManager.TWITTER_IMAGE_TO_SEND, true, true, 200, 0);
		
		((TextView)findViewById(R.id.tv_fbpost_title)).setText(DataManager.TWITTER_MESSAGE_TO_SEND);
		
		// Sites other than the three listed get an empty tag.
		String via="";
		if(Utility.CURRENT_WEBSITE.equals("fox_movies"))
			via = "via CinemaPlus";
		else if(Utility.CURRENT_WEBSITE.equals("fox")) 
			via = "via Northstar";
		else if(Utility.CURRENT_WEBSITE.equals("fx")) 
			via = "via Redline";

		((TextView)findViewById(R.id.tv_fbpost_tag)).setText(via);
		// Post clicks are handled by this activity's onClick.
		findViewById(R.id.tv_fbpost_post_btn).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_fbpost_desc)).setText(DataManager.TWITTER_DESC_TO_SEND);
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    /**
     * Must run before any post click, since onClick uses shareDialog. Share results arrive through
     * the new CallbackManager via onActivityResult.
     */
    private void postInit(){    	
    	FacebookSdk.sdkInitialize(getApplicationContext()); 
    	callbackManager = CallbackManager.Factory.create();
    	shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e(TAG, "onSuccess");
                finish();
            }

            @Override
            public void onCancel()
            {
                Log.e(TAG, "onCancel");
                finish();
            }

            @Override
            public void onError(FacebookException error)
            {
                // An error only logs; the activity stays open with the post button available.
                Log.e(TAG, "onError");
            }
        });
	}

    @Override
	public void onClick(View v) {
		// If the device cannot show link content, the click does nothing.
		if (ShareDialog.canShow(ShareLinkContent.class)) shareDialog.show(data());
	}

    /**
     * Gathers values into a Bundle keyed by name, then builds the share content from link, message
     * (used as the title), picture and description.
     */
    private ShareLinkContent data(){
    	Bundle postParams = new Bundle();
        postParams.putString("name", DataManager.TWITTER_MESSAGE_TO_SEND);
        if (Utility.CURRENT_WEBSITE.equals("fox_movies")) {
            postParams.putString("caption", "via CinemaPlus");
            postParams.putString("link", "http://site-one.example/");
        } else if (Utility.CURRENT_WEBSITE.equals("fox")) {
            postParams.putString("caption", "via NorthstarHub");
            postParams.putString("link", "http://site-two.example/");
        } else if (Utility.CURRENT_WEBSITE.equals("fx")) {
            postParams.putString("caption", "via RedlineHub");
            postParams.putString("link", "http://site-three.example/");
        }
       
        String text = mFBtext.getText().toString();
              
        // Example: with an empty box and MESSAGE_TO_POST "Hi", the title is "Hi"; if both are
        // empty, no message is set and the title is null.
        if(!text.equals("")){
        	postParams.putString("message", text);
        }else if(!DataManager.MESSAGE_TO_POST.equals("")){
        	postParams.putString("message", DataManager.MESSAGE_TO_POST);        	
        }
        
        postParams.putString("description", DataManager.TWITTER_DESC_TO_SEND);
        postParams.putString("picture", DataManager.TWITTER_IMAGE_TO_SEND);
        
        return new ShareLinkContent.Builder()
        .setContentUrl(Uri.parse(postParams.getString("link")))
        .setContentTitle(postParams.getString("message"))
        .setImageUrl(Uri.parse(postParams.getString("picture")))
        .setContentDescription(postParams.getString("description"))
        .build();
    }
    /**
     * Clicks an off-screen LoginButton to start the login flow. Success builds the screen and
     * opens the share dialog as onCreate does for a logged-in user; an error or cancel finishes
     * the activity.
     */
    private void loginWithFB(){
    	FacebookSdk.sdkInitialize(getApplicationContext());    	
    	LoginButton mFaceBookLogin = new LoginButton(this);
    	mFaceBookLogin.performClick();
    	mFaceBookLogin.setReadPermissions(Arrays.asList("public_profile"));
    	callbackManager = CallbackManager.Factory.create();   	
    	mFaceBookLogin.registerCallback(callbackManager,        	
			    new FacebookCallback<LoginResult>() {
			        @Override
			        public void onSuccess(LoginResult loginResult) {			        	
			        	init();
			        	postInit();
			        	findViewById(R.id.tv_fbpost_post_btn).performClick();			            
			        }

					@Override
					public void onError(FacebookException error) {
						finish();						
					}

					@Override
					public void onCancel() {
						finish();						
					}
	});
    }
	
    /**
     * Forwards results from the login and share flows so their registered callbacks fire. It
     * relies on callbackManager, which both onCreate paths set.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
