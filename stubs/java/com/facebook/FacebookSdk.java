// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here). See README.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	/**
	 * Does nothing, whereas the SDK sets itself up here.
	 */
	public static void sdkInitialize(Context context) {
	}
}
