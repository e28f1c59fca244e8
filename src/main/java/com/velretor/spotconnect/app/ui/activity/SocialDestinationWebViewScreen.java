/*
 * Loads the social connection page in a WebView at SharedData.socialConnectionUrl, with the
 * communicator ID added as a deviceId query parameter. The stored user ID and password from
 * SDKSharedData are registered for the page host and answer HTTP auth challenges from that host. A
 * progress dialog appears at each page start and is removed when the page finishes or fails, or
 * when connectivity drops. The connectivity receiver is registered in onCreate and unregistered in
 * onDestroy, and on disconnection it shows an alert whose response can close the screen.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class provides functionality for implementing social link.
 * 
 *
 */
public class SocialDestinationWebViewScreen extends Activity
{
	WebView mWebView;
	/**
	 * Stays null if the address is malformed, in which case no credentials are registered and no
	 * page is loaded.
	 */
	URL socailUrlPage = null;
	String webLink = null;
	private CustomProgressDialog progressDialog;
	
	/**
	 * BroadcastReceiver for internet
	 */
	BroadcastReceiver networkStateReceiver=new BroadcastReceiver() 
	{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// The receiver fires on every connectivity change and reacts only when the network
				// reported in the extra is not connected.
				NetworkInfo mNetworkInfo =(NetworkInfo)intent.getParcelableExtra (ConnectivityManager.EXTRA_NETWORK_INFO);
				
				/** Internet is not connected*/
				if(!mNetworkInfo.isConnected())
				{
						/** Dismissing progressDialog when internet connection is not*/
						dismissProgressDialog();
						
						/** Showing alert dialog when internet connection is lost*/
						final ShowAlertDialog alert= new ShowAlertDialog(SocialDestinationWebViewScreen.this);
						alert.showDialog(getString(R.string.social_screen_cannot_open_page_title),
								getString(R.string.social_screen_cannot_load_page_description),
								null,
								getString(R.string.ok),
								new ShowAlertDialog.AlertResult()
								{
									@Override
									public void calledOnAlertDialogResponse(Message mMessage)
									{
										/**Hit the Ok button close the page*/
										if(mMessage.what==2)
										{
											finish();
										}
									}
								});
				}
			}
		};
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_destination_webview);
		SharedData.activity = this;
		try 
		{
			// A null socialConnectionUrl concatenates to text starting with "null", which has no
			// protocol, so the URL constructor throws and socailUrlPage stays null.
			socailUrlPage = new URL(SharedData.socialConnectionUrl+"?deviceId="+CommunicatorInfo.getInstance().getCommunicatorID());
		}
		catch (MalformedURLException ex)
		{
			ex.printStackTrace();
		}
		mWebView = (WebView) findViewById(R.id.social_destination_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		// Clearing the cache, form data and history each time the screen is created keeps earlier
		// sessions' pages and input out of the new one.
		mWebView.clearCache(true);
		mWebView.clearFormData();
		mWebView.clearHistory();
		mWebView.getSettings().setBuiltInZoomControls(true);
		
		SDKSharedData sharedData = SDKSharedData.getInstance();
		
		// Credentials are stored only when the user ID, password and communicator ID are all
		// non-blank and the URL was parsed.
		if (sharedData.getUserId() != null && sharedData.getUserId().trim().length() > 0 && 
			sharedData.getUserPassword() != null && sharedData.getUserPassword().trim().length() > 0 &&
			CommunicatorInfo.getInstance().getCommunicatorID() != null && CommunicatorInfo.getInstance().getCommunicatorID().trim().length()> 0 &&
			socailUrlPage != null) 
		{
			
			// The pair is stored under the page host and the fixed realm string "Spring Security
			// Application".
			mWebView.setHttpAuthUsernamePassword(socailUrlPage.getHost(),"Spring Security Application", SDKSharedData.getInstance().getUserId(), SDKSharedData.getInstance().getUserPassword());
		}
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm)
			{
				// Only challenges from the page's own host get the stored user ID and password.
				// Other hosts, or credentials already rejected for this request, fall back to the
				// default WebViewClient handling, which cancels the request.
				if (socailUrlPage != null && socailUrlPage.getHost().equalsIgnoreCase(host) && handler.useHttpAuthUsernamePassword())
				{
					handler.proceed(SDKSharedData.getInstance().getUserId(), SDKSharedData.getInstance().getUserPassword());
				}
				else
				{
					super.onReceivedHttpAuthRequest(view, handler, host, realm);
				}
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				
				super.onPageStarted(view, url, favicon);
				// Any dialog from an earlier page start, such as a redirect, is dismissed first,
				// so dialogs do not stack.
				if(progressDialog!=null)
				{
					progressDialog.dismiss();	
				}
				showProgressbar();	
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				dismissProgressDialog();
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				dismissProgressDialog();
			}
		});
		if (socailUrlPage != null)
		{
			mWebView.loadUrl(socailUrlPage.toString());
		}
		
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkStateReceiver, filter);
	}
		
	@Override
	protected void onPause() 
	{
		super.onPause();
		// The result is set to RESULT_OK every time the screen pauses, not only when it closes.
		setResult(RESULT_OK);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate. Unregistering here stops alerts from
		// reaching a destroyed screen.
		unregisterReceiver(networkStateReceiver);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		SharedData.activity = this;
	}

	/**
	 * To show progress dialog
	 */
	public void showProgressbar()
	{
		progressDialog = new CustomProgressDialog(this);
		progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.show();
	}
	
	/**
	 * Dismiss the progress dialog
	 */
	void dismissProgressDialog()
	{
		if(progressDialog != null)
			progressDialog.dismiss();
		// Clearing the reference makes repeated calls from the finish, error and network paths
		// harmless.
		progressDialog = null;
	}
	
}
