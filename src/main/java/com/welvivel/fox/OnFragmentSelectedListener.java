/*
 * Callbacks through which a fragment tells its host that an item was chosen or that the language
 * changed.
 */
package com.welvivel.fox;

import org.json.JSONObject;

/**
 * Communication between containers and fragments.
 */

public interface OnFragmentSelectedListener {
	public void onArticleSelected(int position,JSONObject json,String sender);
	public void onLanguageChanged();
	
	

}
