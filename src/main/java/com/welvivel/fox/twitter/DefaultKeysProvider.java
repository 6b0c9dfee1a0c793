/*
 * Supplies the Twitter consumer key and secret by returning the two constants held in Utility.
 */
package com.welvivel.fox.twitter;

import com.welvivel.fox.utils.Utility;

public class DefaultKeysProvider implements KeysProvider{

	@Override
	public String getConsumerKey() {
		return Utility.CONSUMER_KEY;
	}

	@Override
	public String getConsumerSecret() {
		return Utility.CONSUMER_SECRET;
	}

}
