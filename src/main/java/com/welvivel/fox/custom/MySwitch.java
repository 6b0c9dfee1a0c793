/*
 * Uses the switch's own text as one label that follows the state. Every change of the checked
 * state or of either label rewrites the text with the current label. setShowText(false) keeps the
 * labels off the thumb.
 */
package com.welvivel.fox.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import com.welvivel.fox.R;

/**
 * The two-label on/off switch of the main page and the settings page: a track and a thumb, with
 * the label of the current state (the on label when checked, else the off label) as its text
 * beside the track.
 */
public class MySwitch extends Switch {

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setShowText(false);
		setThumbResource(R.drawable.switch_thumb);
		setTrackResource(R.drawable.switch_track);
	}

	@Override
	public void setChecked(boolean checked) {
		// A tap also arrives here, because toggle() calls setChecked, so the label follows taps
		// too.
		super.setChecked(checked);
		showLabel();
	}

	@Override
	public void setTextOn(CharSequence textOn) {
		super.setTextOn(textOn);
		showLabel();
	}

	@Override
	public void setTextOff(CharSequence textOff) {
		super.setTextOff(textOff);
		showLabel();
	}

	private void showLabel() {
		setText(isChecked() ? getTextOn() : getTextOff());
	}
}
