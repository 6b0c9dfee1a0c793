// Stand-in for the YouTube player API's initialisation result. See README.
package com.google.android.youtube.player;

/**
 * Has no constants, unlike the real enum, so no failure reason can be given.
 */
public enum YouTubeInitializationResult {
}
