/*
 * Shows a web page named by the URL extra under a header taken from the TITLE extra. onCreate only
 * reads the extras and finds the views; onStart enables JavaScript, starts loading and shows a
 * progress dialog. SpotWebViewClient keeps link navigation inside the WebView and dismisses that
 * dialog when a page finishes. onStop dismisses the dialog if the page is still loading when the
 * screen goes away.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.util.SharedData;

/**
 * Also implemented WebViewClient at the same activity level to get better
 * control over the web view loading: keeps navigation inside the web view
 * and dismisses the progress dialog once the page has finished.
 * 
 */
public class HelpInfoWebDisplay extends Activity {
	private ProgressDialog mProgressDialog;
	private WebView mWebView;
	private String mUrl;

	public class SpotWebViewClient extends WebViewClient {
		
		/**
		 * Its own reference to the dialog, set to null after the first dismiss so later page loads
		 * in the same view leave it alone.
		 */
		private ProgressDialog mProgress;

		public SpotWebViewClient(ProgressDialog progressDialog) {
			mProgress = progressDialog;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps every followed link inside this
			// WebView instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
				mProgress = null;
			}
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.terms_privacy_webdisplay);
		SharedData.activity = this;
		
		Intent intent = getIntent();
		mUrl = intent.getStringExtra("URL");
		mWebView = (WebView) findViewById(R.id.terms_privacy_webdisplay_webview);

		String title = intent.getStringExtra("TITLE");
		((TextView) findViewById(R.id.terms_privacy_webdisplay_TitleTextView))
				.setText(title);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// With no URL extra the WebView stays empty and no progress dialog is shown.
		if (mUrl != null) {
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.loadUrl(mUrl);

			mProgressDialog = ProgressDialog.show(HelpInfoWebDisplay.this, "",
					getResources().getString(R.string.loading));
			mWebView.setWebViewClient(new SpotWebViewClient(mProgressDialog));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedData.activity = this;
	}

	@Override
	protected void onStop() {
		// Dismisses a dialog left showing when the screen stops before the page finishes; the
		// client's isShowing check then skips it.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		super.onStop();
	}
	
}
