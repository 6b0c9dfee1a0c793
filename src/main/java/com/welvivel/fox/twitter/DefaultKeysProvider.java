package com.welvivel.fox.twitter;

import com.welvivel.fox.utils.Utility;

/**
 * Supplies the consumer key and secret from the Utility constants.
 */
public class DefaultKeysProvider implements KeysProvider{

	@Override
	public String getKey1() {
		return Utility.CONSUMER_KEY;
	}

	@Override
	public String getKey2() {
		return Utility.CONSUMER_SECRET;
	}

}
