// Stand-in for the Facebook SDK's LoginManager: logOut forgets the current token. See README.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void logOut() {
		// The SDK also clears the current profile.
		AccessToken.setCurrentAccessToken(null);
	}
}
