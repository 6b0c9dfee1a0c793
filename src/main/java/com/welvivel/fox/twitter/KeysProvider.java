package com.welvivel.fox.twitter;

/**
 * getKey1 yields the consumer key and getKey2 the consumer secret, as DefaultKeysProvider shows.
 */
public interface KeysProvider {
	
	public String getKey1();
	public String getKey2();
	
}
