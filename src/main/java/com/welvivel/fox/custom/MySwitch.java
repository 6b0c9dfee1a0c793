package com.welvivel.fox.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The two-label on/off switch of the main page and the settings page: the off label on one side,
 * the on label on the other.
 */
public class MySwitch extends Switch {

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setShowText(true);
	}
}
