// Stand-in for the Facebook SDK's Sharer. See README.
package com.facebook.share;

public interface Sharer {
	class Result {
	}
}
