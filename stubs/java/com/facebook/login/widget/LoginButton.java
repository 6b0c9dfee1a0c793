// Stand-in for the Facebook SDK's LoginButton. performClick asks the hosting activity (or the
// fragment given by setFragment) for the sign-in result under REQUEST_CODE, with the intent action
// ACTION; the result comes back through the caller's onActivityResult and CallbackManager. A
// success makes a current AccessToken valid for a day. See README.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.Date;
import java.util.List;

public class LoginButton extends Button {
	public static final String ACTION = "com.facebook.stub.LOGIN";
	public static final int REQUEST_CODE = 64206;

	private Fragment fragment;

	public LoginButton(Context context) {
		super(context);
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Ignored here; the SDK asks for these permissions when signing in.
	 */
	public void setReadPermissions(List<String> permissions) {
	}

	@Override
	public boolean performClick() {
		Intent intent = new Intent(ACTION);
		if (fragment != null)
			fragment.startActivityForResult(intent, REQUEST_CODE);
		else
			((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE);
		return true;
	}

	public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
		manager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK)
					AccessToken.setCurrentAccessToken(new AccessToken(new Date(System.currentTimeMillis() + 86400000L)));
				CallbackManager.Results.deliver(callback, resultCode, data, new LoginResult());
			}
		});
	}
}
