// Stand-in for the Facebook SDK's sign-in result. See README.
package com.facebook.login;

/**
 * Empty, unlike the SDK's, which carries the new token and the granted permissions.
 */
public class LoginResult {
}
