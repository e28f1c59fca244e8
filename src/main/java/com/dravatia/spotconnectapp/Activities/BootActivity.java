/*
 * Routes each start of the app to a first screen. If setApplicationToHide was called
 * (GSBaseActivity does this on a back press inside the tab activity), the start finishes at once
 * and clears the flag. Otherwise a debug flag picks the screen, then login when no user is
 * authenticated, else the main tabs.
 */
package com.dravatia.spotconnectapp.Activities;

import android.app.Activity;
import android.content.Intent;

import com.dravatia.spotconnectapp.Activities.Device.DeviceSelectionActivity;
import com.dravatia.spotconnectapp.Application.SessionManager;

public class BootActivity extends Activity
{
	private static boolean _hideApp = false;
	
	boolean _launchDebug = false;
	boolean _debugLogin = false;
	
	boolean _debugSelectionActivity = false;
	
	public static void setApplicationToHide() {
		_hideApp = true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if (_hideApp) {
			finish();
			_hideApp = false;
		}
		else {
			SessionManager sessionManager = SessionManager.defaultManager();
			boolean hasUser = sessionManager.hasAuthenticatedUser();

			// The debug flags are checked in a fixed order. _launchDebug wins over
			// _debugSelectionActivity, and both win over the login check.
			boolean launchLogin = !hasUser || _debugLogin;
			
			Intent gotoIntent = null;
			if (_launchDebug) {
				gotoIntent = new Intent( this, DebugActivity.class );
			}
			else if(_debugSelectionActivity){
				gotoIntent = new Intent( this, DeviceSelectionActivity.class );
			}
			else if (launchLogin) {
				gotoIntent = new Intent(this, LoginActivity.class);
			}
			else {
				gotoIntent = new Intent(this, MainTabActivity.class);
			}
	        startActivity(gotoIntent);			
		}
	}
}
