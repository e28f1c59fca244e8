/*
 * Builds a dialog with no title whose content is a white horizontal layout: an indeterminate
 * spinner beside a black message label that setMessage fills after construction.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress dialog without title: a spinning progress bar beside a message.
 */
public class CustomProgressDialog extends Dialog {

	TextView tvMessage;

	public CustomProgressDialog(Context context) {
		super(context);
		// Must come before setContentView, which fixes the window's features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		// 16dp in pixels, used both as the outer margin and as the gap between spinner and text.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xFFFFFFFF);
		layout.addView(new ProgressBar(context));
		tvMessage = new TextView(context);
		tvMessage.setTextColor(0xFF000000);
		tvMessage.setPadding(padding, 0, 0, 0);
		layout.addView(tvMessage);
		setContentView(layout);
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
	}
}
