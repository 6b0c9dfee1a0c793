package com.welvivel.fox.twitter;

/**
 * Supplies the Twitter application's consumer key and secret.
 */
public interface KeysProvider {
	
	public String getConsumerKey();
	public String getConsumerSecret();
	
}
