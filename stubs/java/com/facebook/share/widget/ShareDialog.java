// Stand-in for the Facebook SDK's share dialog. Nothing is posted: show keeps the content in
// lastShared and asks the activity for the dialog's result under REQUEST_CODE, with the intent
// action ACTION; the result comes back through onActivityResult and CallbackManager. See README.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	public static final String ACTION = "com.facebook.stub.SHARE";
	public static final int REQUEST_CODE = 64207;
	public static ShareLinkContent lastShared;

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public static boolean canShow(Class<?> contentType) {
		// Only link content is accepted; the SDK also shows photo, video and other content when
		// its app or web dialog supports it.
		return contentType == ShareLinkContent.class;
	}

	public void registerCallback(CallbackManager manager, final FacebookCallback<Sharer.Result> callback) {
		manager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onResult(int resultCode, Intent data) {
				CallbackManager.Results.deliver(callback, resultCode, data, new Sharer.Result());
			}
		});
	}

	public void show(ShareLinkContent content) {
		lastShared = content;
		activity.startActivityForResult(new Intent(ACTION), REQUEST_CODE);
	}
}
