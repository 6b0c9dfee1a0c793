// Stand-in for the Facebook SDK's access token: the stand-in sign-in sets the current one. See README.
package com.facebook;

import java.util.Date;

public final class AccessToken {
	private static AccessToken current;

	private final Date expires;

	public AccessToken(Date expires) {
		this.expires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		// Held in memory only; the SDK also caches it on disk and broadcasts the change.
		current = token;
	}

	public boolean isExpired() {
		return new Date().after(expires);
	}
}
