/*
 * Copies every text change into fullText before the superclass handles it, so fullText holds the
 * last whole string set, whatever the view draws.
 */
package com.welvivel.fox.custom;

import android.content.Context;

/**
 * A CustomTextView shown on one ellipsized line that keeps the whole text it was given in
 * fullText, so callers can compare against the full title.
 */
public class CustomEllipsizedTextView extends CustomTextView {

	public String fullText;

	public CustomEllipsizedTextView(Context context) {
		super(context);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		// text is the whole new content, not just the changed span.
		fullText = text.toString();
		super.onTextChanged(text, start, before, after);
	}
}
