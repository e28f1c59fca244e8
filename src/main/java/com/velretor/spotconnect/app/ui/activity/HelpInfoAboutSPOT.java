/*
 * Shows an about page. Its title comes from the "TITLE" extra and its body is an HTML-decoded
 * string resource with email addresses turned into links. The terms and privacy buttons both open
 * the web display screen, passing it a title and a URL.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.Utility;

public class HelpInfoAboutSPOT extends Activity implements View.OnClickListener {
	private Button mButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the platform requires window features to be
		// requested before any content is set.
		requestWindowFeature(1);

		setContentView(R.layout.about_spot);
		SharedData.activity = this;
		String title = getIntent().getStringExtra("TITLE");
		((TextView) findViewById(R.id.about_spot_TitleTextView)).setText(title);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The content is set in onStart, so it is applied again every time the screen becomes
		// visible.
		TextView contentView = ((TextView) findViewById(R.id.about_spot_content_tv));
		contentView.setText(Utility.decodeHtmlTags(getString(R.string.help_info_about_spot_info)));
		Linkify.addLinks(contentView, Linkify.EMAIL_ADDRESSES);
		
		// mButton is reused for both buttons. They share this listener, and onClick tells them
		// apart by view id.
		mButton = (Button) findViewById(R.id.about_spot_terms_conditions);
		mButton.setOnClickListener(this);

		mButton = (Button) findViewById(R.id.about_spot_privacy_policy);
		mButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedData.activity = this;
	}

	@Override
	public void onClick(View v) {
		String url = null;
		// The intent is built before the switch. Ids other than the two buttons fall to default,
		// and nothing is started.
		Intent intent = new Intent(getApplicationContext(), HelpInfoWebDisplay.class);
		
		switch (v.getId()) {
		case R.id.about_spot_terms_conditions:
			intent.putExtra("TITLE", getString(R.string.help_info_termsConditions));
			url = "http://www.vendor.example/en/index.php?cid=1700&action=showEntry&data=391";
			intent.putExtra("URL", url);
			startActivity(intent);
			break;
		case R.id.about_spot_privacy_policy:
			intent.putExtra("TITLE", getString(R.string.help_info_privacyPolicy));
			url = "http://www.vendor.example/en/index.php?cid=1700&action=showEntry&data=386";
			intent.putExtra("URL", url);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
