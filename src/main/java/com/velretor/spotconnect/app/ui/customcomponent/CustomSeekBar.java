package com.velretor.spotconnect.app.ui.customcomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The SOS slide bar of the SPOT screen: a SeekBar from 0 to 100, where 100 means slid to the end.
 */
public class CustomSeekBar extends SeekBar {

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMax(100);
	}
}
