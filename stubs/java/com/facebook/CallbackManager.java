// Stand-in for the Facebook SDK's CallbackManager: the caller's onActivityResult hands the
// sign-in and share results to it, and it calls the callback registered for that request code.
// A result of RESULT_OK is a success, RESULT_CANCELED with an "error" extra an error, and any
// other a cancel. See README.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	/** Called by the stand-in's LoginButton and ShareDialog. */
	void registerCallback(int requestCode, Callback callback);

	interface Callback {
		void onResult(int resultCode, Intent data);
	}

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				private final SparseArray<Callback> callbacks = new SparseArray<Callback>();

				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					Callback callback = callbacks.get(requestCode);
					// Only callbacks registered on this manager are tried; the SDK also falls back
					// to its static, process-wide callbacks.
					if (callback == null)
						return false;
					callback.onResult(resultCode, data);
					return true;
				}

				@Override
				public void registerCallback(int requestCode, Callback callback) {
					callbacks.put(requestCode, callback);
				}
			};
		}
	}

	/** Sends a result to the matching method of a FacebookCallback. */
	class Results {
		public static <T> void deliver(FacebookCallback<T> callback, int resultCode, Intent data, T success) {
			if (resultCode == Activity.RESULT_OK)
				callback.onSuccess(success);
			else if (data != null && data.hasExtra("error"))
				callback.onError(new FacebookException(data.getStringExtra("error")));
			else
				callback.onCancel();
		}
	}
}
