/*
 * Shows one help topic: the header comes from the TITLE extra, and the body is the string resource
 * whose id arrives in the CONTENT extra, run through Utility.decodeHtmlTags. The body is rebuilt
 * in onStart, so it is set again each time the screen returns to the foreground.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Window;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.Utility;

public class HelpInfoContent extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_info_content);
		SharedData.activity = this;
		
		String title = getIntent().getStringExtra("TITLE");
		((TextView)findViewById(R.id.help_info_content_TitleTextView)).setText(title);
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		int content = getIntent().getIntExtra("CONTENT", -1);
		TextView contentTv = ((TextView)findViewById(R.id.help_info_content_info_TV));
		contentTv.setText(Utility.decodeHtmlTags(getString(content)));
		
		// Only the two FAQ resources get their web addresses made clickable; every other topic
		// stays plain text.
		if (content == R.string.help_info_faqs || content == R.string.help_info_app_faqs) {
			Linkify.addLinks(contentTv, Linkify.WEB_URLS);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedData.activity = this;
	}
	
}
