/*
 * Screen for linking social accounts: both link buttons open the device's social page in the
 * in-app browser, and two checkmarks show which services the user's device has enabled. Each
 * onResume requests fresh device information from the API, with this activity as listener.
 * apiDidReceiveResponse hands the response to SyncUserAccountRunner. If the screen is visible and
 * the request completed, it then reloads the last connected device and redraws the checkmarks, so
 * returning from the browser shows the updated links.
 */
package com.dravatia.spotconnectapp.Activities.SettingsTab;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brisalor.Web.BrisaLorListener;
import com.brisalor.Web.BrisaLorResponse;
import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.dravatia.spotconnectapp.Activities.WebBrowserActivity;
import com.dravatia.spotconnectapp.Models.Device;
import com.dravatia.spotconnectapp.Runners.SyncUserAccountRunner;
import com.dravatia.spotconnectapp.Utils.AlertDialogManager;
import com.velretor.spotconnect.app.R;

public class SocialSettingsActivity extends GSBaseActivity implements View.OnClickListener, BrisaLorListener
{
	ImageView _facebookCheckmark;
	ImageView _twitterCheckmark;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_social_settings);
		
		Button linkFacebookButton = (Button)findViewById(R.id.link_facebook);
		linkFacebookButton.setOnClickListener(this);
		
		Button linkTwitterButton = (Button)findViewById(R.id.link_twitter);
		linkTwitterButton.setOnClickListener(this);
		
		_facebookCheckmark = (ImageView)findViewById(R.id.facebook_enabled);
		_twitterCheckmark = (ImageView)findViewById(R.id.twitter_enabled);
		
		_refreshUi();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		_requerySocialMediaSettings();
	}
	
	private void _setViewVisible(View view, boolean visible)
	{
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Shows each checkmark only when its service is enabled; with no user device, both keep their
	 * current visibility.
	 */
	private void _refreshUi()
	{
		Device device = _userDevice();
		if ( device != null )
		{
			_setViewVisible(_facebookCheckmark, device.facebookEnabled());
			_setViewVisible(_twitterCheckmark, device.twitterEnabled());
		}
	}
	
	private void _requerySocialMediaSettings()
	{
		Device device = _userDevice();
		if ( device != null )
		{
			// The reply arrives in apiDidReceiveResponse.
			_spotApi().getDeviceInformation(device.esnString(), this);
		}
	}

	@Override
	public void onClick(View view)
	{
		// Both buttons lead to the same page. A click is ignored unless the device, its social URL
		// and the user all exist.
		Device device = _userDevice();
		if ( device != null && device.socialUrl() != null && _user() != null)
		{
		    Intent intent = new Intent(this, WebBrowserActivity.class);
		    
		    System.out.println(device.socialUrl());
		    String newUrl = "https://" + Uri.encode(_user().userName()) + ":" + Uri.encode(_user().password()) + "@" + device.socialUrl().replace("https://", "");
		    
	    	String url = newUrl + "?deviceId=" + device.esnString();
		    intent.putExtra("URL_EXTRA", url);
		    
		    String title = getString(R.string.activity_social_settings);
		    intent.putExtra("TITLE_EXTRA", title);
		    
		    startActivity(intent);
		}
	}
	
	// ======================================================
    // BrisaLorListener listeners
    
    @Override
    public void apiDidReceiveResponse(BrisaLorResponse response, int connectionId)
    {	
        // The response goes to SyncUserAccountRunner with the user's key before the visibility
        // check, so that step happens even when the screen is not showing; the alerts and the UI
        // refresh run only while it is visible.
        boolean didHandleResponse = SyncUserAccountRunner.handleDeviceInfoResponse(response, _user().pk());
        
        if ( _isVisible() )
        {
            if ( !response.didComplete() )
            {
	            AlertDialogManager.displayIncompleteRequestError(this);
            }
            else
            {
                // A completed response that the runner did not handle shows the sync error, but
                // the device is still reloaded and the checkmarks redrawn.
                if ( !didHandleResponse )
                {
	                Resources res = getResources();
	                String title = res.getString(R.string.sync_account_error_title);
	                String msg = res.getString(R.string.sync_account_error_message);
	                String button = res.getString(R.string.error_button);
	                
	                _handleBrisaLorError(response, title, msg, button);
                }
                
                _user().reloadLastConnectedDevice();
                
                _refreshUi();
            }
        }
    }

}
