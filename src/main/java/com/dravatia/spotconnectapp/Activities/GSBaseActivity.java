/*
 * Base activity for app screens. While resumed it records itself as the visible activity in
 * SpotApplication and registers a DeviceListenerHandler with the shared comm service, so device
 * callbacks reach deviceConnectionStateChanged and deviceReceivedMessage. One broadcast receiver,
 * registered from onCreate to onDestroy, routes app and connectivity actions to overridable hooks.
 * Because that receiver stays active in the background, most hooks act only when _isVisible() is
 * true. It also throttles the Bluetooth-off alert to once an hour, keeps the no-device bar in step
 * with the connection, opens the SOS screen, and uses a static flag to limit the firmware check
 * per connection.
 */
package com.dravatia.spotconnectapp.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brisalor.Web.BrisaLor;
import com.brisalor.Web.BrisaLorError;
import com.brisalor.Web.BrisaLorResponse;
import com.dravatia.spot.device.Connect;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spot.device.SPOTDeviceListener;
import com.dravatia.spotconnectapp.Activities.SOS.SosActivity;
import com.dravatia.spotconnectapp.Application.SessionManager;
import com.dravatia.spotconnectapp.Application.SpotApplication;
import com.dravatia.spotconnectapp.BroadcastReceivers.BluetoothReceiver;
import com.dravatia.spotconnectapp.BroadcastReceivers.BluetoothStateListener;
import com.dravatia.spotconnectapp.Models.Device;
import com.dravatia.spotconnectapp.Models.User;
import com.dravatia.spotconnectapp.Services.ConnectCommunicationService;
import com.dravatia.spotconnectapp.Utils.AlertDialogManager;
import com.dravatia.spotconnectapp.Utils.BlueTutil;
import com.dravatia.spotconnectapp.Utils.DeviceListenerHandler;
import com.dravatia.spotconnectapp.Utils.DeviceWatcher;
import com.dravatia.spotconnectapp.Utils.FirmwareVersionHelper;
import com.dravatia.spotconnectapp.Utils.UnauthorizedErrorDialog;
import com.velretor.spotconnect.app.R;

import java.util.Date;

public abstract class GSBaseActivity extends Activity
	implements SPOTDeviceListener, BluetoothStateListener
{
	/**
	 * 1000*60*60 = 3,600,000 ms, the minimum gap between Bluetooth-off alerts.
	 */
	public static final long BT_CHECK_DELTA = (1000*60*60); //Every hour
	/**
	 * Preference key holding the time in ms of the last Bluetooth-off alert. It is reset to 0
	 * whenever _checkBluetooth finds Bluetooth on.
	 */
	public static final String BT_CHECK_PREF = "com.dravatia.spotconnectapp.Activities.GSBaseActivity.BT_CHECK_PREF";
	
	/**
	 * Broadcast by the bar's click listener. Every GSBaseActivity instance registers for it, so
	 * each one handles it in _noDeviceBarClicked.
	 */
	private static final String NO_DEVICE_BAR_CLICK = "com.dravatia.spotconnectapp.Activities.GSBaseActivity.NO_DEVICE_BAR_CLICK";
	// The app's own actions are taken only from senders that hold this signature permission (GSMapActivity too).
	static final String BROADCAST_PERMISSION = "com.velretor.spotconnect.app.permission.APP_BROADCAST";
	
	/**
	 * Static, so it is shared by all activities. It is set once a firmware check or alert happens
	 * and cleared when the device leaves the connected state. This allows at most one
	 * outdated-firmware alert per connection.
	 */
	private static boolean _hasCheckedDeviceFirmware = false;
	
	protected Device _device = null;
	
	protected ServiceConnection _serviceConnection;
	/**
	 * Null until the first onResume fetches it from SpotApplication. It stays null if that lookup
	 * throws.
	 */
	protected ConnectCommunicationService _commService;
	
	/**
	 * Registered with the comm service in onResume and removed in onPause, so device callbacks
	 * arrive only while this activity is resumed.
	 */
	protected DeviceListenerHandler _handler;
	
	/**
	 * Fixed at creation. It gates whether unauthorized-access broadcasts are acted on and whether
	 * the no-device bar is clickable.
	 */
	protected boolean _hadUserOnCreate;
	
	/**
	 * One receiver instance serves every filter in _registerReceivers. That lets one
	 * unregisterReceiver call in onDestroy remove them all.
	 */
	protected BroadcastReceiver _accessReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			accessReceiverOnreceive(ctx, intent);
		}
	};
	
	/**
	 * Found lazily in _initNoDeviceBar. It stays null for layouts without no_device_bar, which
	 * makes the bar methods do nothing.
	 */
	protected Button _noDeviceBar;
	
	//-----------------------------------------------
    // Activity Lifecycle
    //-----------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Created before the receivers are registered so it exists for the first resume.
		_handler = new DeviceListenerHandler(this);
		
		_registerReceivers();
		
		// Records whether a user was signed in when this screen was built.
		_hadUserOnCreate = _user() != null;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		try
		{
			if(_handler == null)
				_handler = new DeviceListenerHandler(this);
				
			// The listener is added each resume and removed each pause, keeping registration
			// balanced.
			_commService = SpotApplication.sharedApplication().commService();
			if(_handler != null)
				_commService.registerListener(_handler);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Init must come before update, because _showNoDeviceBar does nothing while the view
		// reference is null. It also needs the subclass to have set its content view in onCreate.
		_initNoDeviceBar();
		_updateNoDeviceBar();
		
		// Read before setVisibleActivity(this) below, which would otherwise make it non-null.
		Activity visibleActivity = SpotApplication.visibleActivity();
		//Only check bluetooth when no other activity is visible
		if( visibleActivity == null )
			_checkBluetooth();
		
		SpotApplication.setVisibleActivity( this );
		BluetoothReceiver.registerListener(this);
		
		//Because we just became visible, check if we should show a notification if we are connected to a SPOT device in SOS mode;
		Connect connectDev = _connectedDevice();
		// The check runs on resume because SOS messages may have arrived while this activity was
		// not listening.
		if(connectDev != null && DeviceWatcher.deviceIsInSosMode(connectDev))
			_handleDeviceInSos();
	}
	
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Both can be null if the service lookup in onResume threw.
		if(_commService != null && _handler != null)
			_commService.removeListener(_handler);
		
		BluetoothReceiver.removeListener(this);
		
		// Cleared only if this activity is still the registered one, so a newer activity's
		// registration is left alone. onStop repeats the same check.
		if (_isVisible())
			SpotApplication.setVisibleActivity( null );
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (_isVisible())
			SpotApplication.setVisibleActivity( null );
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver lives from onCreate to onDestroy, so broadcasts are still delivered while
		// the activity is stopped.
		_unregisterAccessReceiver();
	}
	
	//If the system back button is pressed...
	@Override
	public void onBackPressed()
	{
		// Back from a screen hosted in the tab activity sets the flag, so BootActivity finishes on
		// its next start instead of routing again.
		if(_isTabActivity())
			BootActivity.setApplicationToHide();
		
		super.onBackPressed();
	}
	
	private boolean _isTabActivity()
	{
		// True only when this activity's parent is the MainTabActivity singleton.
		return (getParent() == MainTabActivity.singleton());
	}
	
	//-----------------------------------------------
	// Baseclass helper methods
	//-----------------------------------------------

	protected boolean _isVisible() {
		return (this == SpotApplication.visibleActivity());
	}
	
	/**
	 * Three cases. An unauthorized response goes to SessionManager with no dialog here. A server
	 * error shows its own text with the error_button label, ignoring the caller's button. Any
	 * other response shows the caller's title, message and button.
	 */
	protected void _handleBrisaLorError(BrisaLorResponse response, String title, String msg, String button) {
		if(response.isUnauthorized())
		{
			SessionManager.apiReceveivedUnauthorizedAccessError();
		} else if (response.hasErrors()) {
			BrisaLorError error = response.error();

			String b = getString(R.string.error_button);
			AlertDialogManager.displayErrorAlert( this, error.getText(), error.getDescription(), b );
    	} else {
			AlertDialogManager.displayErrorAlert( this, title, msg, button );
		}
	}
	
	@Override
	public void bluetoothStateChanged(boolean turnedOn)
	{
		// Only a turn-off triggers a check. A turn-on needs none, because _checkBluetooth resets
		// the stored time the next time it finds Bluetooth enabled.
		if(!turnedOn)
			_checkBluetooth();
	}
	
	//-----------------------------------------------
	// Baseclass helper methods
	//-----------------------------------------------
	protected void _checkBluetooth()
	{
		SpotApplication app = SpotApplication.sharedApplication();
		SharedPreferences prefs = app.userPreferences();
		// Stays 0 when Bluetooth is on. The next time Bluetooth is found off, now minus 0 exceeds
		// the delta and the alert shows immediately.
		long pref = 0;
		if(!BlueTutil.isBluetoothEnabled())
		{
			long previousTime = prefs.getLong(BT_CHECK_PREF, 0);
			long now = (new Date()).getTime();
			
			//If its been more than the delta since we last checked
			if((now - previousTime) > BT_CHECK_DELTA)
			{
				BlueTutil.alertUserBluetoothOff(this);
				pref = now;
			}
			else
			{
				pref = previousTime;
			}
		}
		
		SharedPreferences.Editor editor = app.userPreferencesEditor();
		editor.putLong(BT_CHECK_PREF, pref);
		// commit writes synchronously, so the stored time is in place before another activity's
		// check reads it.
		editor.commit();
	}
	
	//-----------------------------------------------
    //    Device Change Notifications
    //-----------------------------------------------
	private void _registerReceivers()
	{
		// The system connectivity action is registered without a sender permission. Every other
		// action below requires BROADCAST_PERMISSION.
		IntentFilter intentFilterConnectivity = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(_accessReceiver, intentFilterConnectivity);
		
		IntentFilter accessILF = new IntentFilter("UNAUTHORIZED_ACCESS_ACTION");
		registerReceiver(_accessReceiver, accessILF, BROADCAST_PERMISSION, null);
		
		IntentFilter deviceDisconnectILF = new IntentFilter("device_disconencted");
		registerReceiver(_accessReceiver, deviceDisconnectILF, BROADCAST_PERMISSION, null);
		
		IntentFilter deviceBatteryLowILF = new IntentFilter("com.dravatia.spotconnectapp.Utils.DeviceWatcher.BATTERY_LOW_ACTION");
		registerReceiver(_accessReceiver, deviceBatteryLowILF, BROADCAST_PERMISSION, null);
		
		IntentFilter noDeviceBarClickILF = new IntentFilter(GSBaseActivity.NO_DEVICE_BAR_CLICK);
		registerReceiver(_accessReceiver, noDeviceBarClickILF, BROADCAST_PERMISSION, null);
		
		IntentFilter invalidDeviceILF = new IntentFilter("com.dravatia.spotconnectapp.Runners.UserDeviceValidator.INVALID_DEVICE_ACTION");
		registerReceiver(_accessReceiver, invalidDeviceILF, BROADCAST_PERMISSION, null);
		
		IntentFilter validDeviceILF = new IntentFilter("com.dravatia.spotconnectapp.Runners.UserDeviceValidator.VALID_DEVICE_ACTION");
		registerReceiver(_accessReceiver, validDeviceILF, BROADCAST_PERMISSION, null);
		
		IntentFilter outdatedDeviceILF = new IntentFilter("com.dravatia.spotconnectapp.Utils.FirmwareVersionHelper.OUTDATED_FIRMWARE_ACTION");
		registerReceiver(_accessReceiver, outdatedDeviceILF, BROADCAST_PERMISSION, null);
	}
	
	private void _unregisterAccessReceiver()
	{
		try {
			// Thrown if the receiver is not registered. Ignoring it makes a repeated call
			// harmless.
			unregisterReceiver(_accessReceiver);
		} catch (IllegalArgumentException e) {}
	}
	
	protected void accessReceiverOnreceive(Context ctx, Intent intent) {
		// Actions are compared case-insensitively against the same strings used in
		// _registerReceivers. An action matching none is ignored.
		String action = intent.getAction();
		if(action.equalsIgnoreCase("UNAUTHORIZED_ACCESS_ACTION"))
		{
			_handleUnathorizedAccessAction();
		} else if (action.equalsIgnoreCase("device_disconencted")) {
			_handleDeviceDisconnect();
		} else if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
			_networkStateChanged();
		} else if (action.equalsIgnoreCase("com.dravatia.spotconnectapp.Utils.DeviceWatcher.BATTERY_LOW_ACTION")) {
			_batterysLow();
		} else if (action.equalsIgnoreCase(GSBaseActivity.NO_DEVICE_BAR_CLICK)) {
			_noDeviceBarClicked();
		} else if (action.equalsIgnoreCase("com.dravatia.spotconnectapp.Runners.UserDeviceValidator.INVALID_DEVICE_ACTION")) {
			_handleDeviceValidation(false);
		} else if (action.equalsIgnoreCase("com.dravatia.spotconnectapp.Runners.UserDeviceValidator.VALID_DEVICE_ACTION")) {
			_handleDeviceValidation(true);
		} else if (action.equalsIgnoreCase("com.dravatia.spotconnectapp.Utils.FirmwareVersionHelper.OUTDATED_FIRMWARE_ACTION")) {
			// Once the static flag is set, later outdated-firmware broadcasts are dropped until a
			// disconnect clears it.
			if(!_hasCheckedDeviceFirmware)
				_handleFirmwareOutOfDate();
		}
	}
	
	protected void _handleFirmwareOutOfDate() {
		// The flag is set only when an alert is actually shown. A background activity leaves it
		// clear for the visible one.
		if (_isVisible()) {
			_hasCheckedDeviceFirmware = true;
			AlertDialogManager.displayFirmwareOutOfDateAlert(this);
		}
	}
	
	protected void _handleUnathorizedAccessAction()
	{
		// Activities created without a user ignore the broadcast. The visible one shows the
		// dialog, hidden non-tab screens finish, and the tab activity stays.
		if(_hadUserOnCreate) {
			if(_isVisible())
				UnauthorizedErrorDialog.showError(this);
			else if (!_isTabActivity())
				finish();
		}
	}
	
	protected void _handleDeviceValidation(boolean deviceIsValid)
	{
		//if we had been on a non-root activity and the device was no longer valid...take action
		if(!deviceIsValid && !_isTabActivity())
			finish();
	}
	
	protected void _batterysLow() {
		//user has gotten a low battery message, alert them
		if (_isVisible())
			AlertDialogManager.displayBatteryLowAlert(this);
	}
	
	/**
	 * Empty hook for subclasses. It is called on every connectivity change.
	 */
	protected void _networkStateChanged()
	{
		
	}
	
	protected void _handleDeviceDisconnect()
	{
		// The visible activity leaves closing to the alert, passing the finish decision. A hidden
		// one finishes directly only if the subclass asks.
		boolean finish = _shouldFinishOnDeviceDisconnect();
		
		if (_isVisible())
			AlertDialogManager.displayDeviceDisconnectAlert(this, finish);
		else if (finish)	
			finish();
	}
	
	protected void _handleDeviceInSos(){
		//If a visible Activity is not this one or to a generic activity, just return.
		Activity visibleActivity = SpotApplication.visibleActivity();
		// Proceeds only when this activity is in front or none is, so a background activity never
		// opens the SOS screen over another.
		if(visibleActivity != this && visibleActivity != null)
			return;
		
		Intent launchSos = new Intent(this, SosActivity.class);
		startActivity(launchSos);
	}
	
	protected boolean _shouldFinishOnDeviceDisconnect()
	{
		// By default screens stay open after a disconnect. Subclasses override this to close.
		return false;
	}
	
	protected Connect _connectedDevice()
	{
		Connect connectedDevice = null;
		// Returns null before the first onResume or if the service lookup failed.
		if(_commService != null)
			connectedDevice = _commService.connectedDevice();
		
		return connectedDevice;
	}

	protected boolean _connectedDeviceIsValid()
	{
		// Relies on the MainTabActivity singleton existing.
		return MainTabActivity.singleton().connectedDeviceIsValid();
	}
	
	protected static Device _userDevice()
	{
		User user = _user();
		// Null when nobody is signed in or the user has no last connected device.
		return user != null ? user.lastConnectedDevice() : null;
	}	
	
	protected static User _user()
	{
		return SessionManager.defaultManager().authenticatedUser();
	}
	
	protected BrisaLor _spotApi()
	{
		// A new client is built per call with the current credentials. A signed-in user is
		// required, because user is dereferenced without a null check.
		BrisaLor spotApi = new BrisaLor();
		User user = _user();
		spotApi.setUserCredentials(user.userName(), user.password());
		return spotApi;
	}
	
	/**
	 * Lock all activities to portrait orientation.
	 * In the case that this method is overridden
	 * in a subclass, setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	 * should be called.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	//-----------------------------------------------
    // Event Responders
    //-----------------------------------------------	
	
	//Called when user clicks on the "No Device" bar
	protected void _noDeviceBarClicked()
	{
		//if this is not the tab activity...stop it!
		if(!_isTabActivity())
			finish();
		
		//Return to the home tab
		MainTabActivity.singleton().displayHomeTab();
	}
	
	protected boolean _enableNoDeviceBar()
	{
		//By default, the "No Device Bar" will only
		//be able to be clicked if a user was
		//signed in when this activity was created
		return _hadUserOnCreate;
	}
	
	protected void _initNoDeviceBar()
	{
		//If our internal reference doens't exist yet...
		if(_noDeviceBar == null)
		{
			// Looked up only once. Later resumes reuse the cached reference.
			_noDeviceBar = (Button)findViewById(R.id.no_device_bar);
			
			if(_noDeviceBar != null)
			{
				// Decided once when the bar is first found. A sign-in afterwards does not change
				// it.
				_noDeviceBar.setEnabled(_enableNoDeviceBar());
				_noDeviceBar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v)
					{

						// Sent as a broadcast so receivers registered by every GSBaseActivity get
						// it through accessReceiverOnreceive. Each non-tab screen finishes and the
						// tab activity shows home.
						Intent intent = new Intent();
						intent.setAction( GSBaseActivity.NO_DEVICE_BAR_CLICK );
						SpotApplication.sharedApplication().sendBroadcast(intent);
					}
					
				});
			}
		}
	}
	
	protected void _showNoDeviceBar(boolean show)
	{
		if(_noDeviceBar != null)
		{
			// GONE rather than INVISIBLE, so the hidden bar takes up no layout space.
			int visibility = (show ? View.VISIBLE : View.GONE);
			_noDeviceBar.setVisibility(visibility);
		}
	}
	
	protected void _updateNoDeviceBar()
	{
		Connect device = _connectedDevice();
		// The bar shows whenever the comm service reports no connected device.
		boolean showNoDeviceBar = device == null;
		_showNoDeviceBar(showNoDeviceBar);
	}
	
	@Override
	public void deviceConnectionStateChanged(SPOTDevice device, int state) {
        //1 means the device is connected
        if( state != 1 )
        {
            _showNoDeviceBar(true);
            // Leaving the connected state (any state other than 1) clears the firmware flag, so
            // the next connection is checked again.
            _hasCheckedDeviceFirmware = false;
        }
        else{
            _showNoDeviceBar(false);
            AlertDialogManager.dismissDeviceDisconnectAlert();
        }
        
        // Recomputed from the comm service afterward, so its answer overrides the choice made from
        // state above.
        _updateNoDeviceBar();
	}
	
	@Override
	public void deviceReceivedMessage(SPOTDevice device, int message,
			int status) {
		// Callbacks are expected to carry Connect instances. The cast happens before the null
		// check, which a null device passes.
		Connect connect = (Connect) device;
		_updateNoDeviceBar();
		if(connect != null){      
			// _commService is non-null here because the handler delivering this callback was
			// registered on it.
			DeviceWatcher watcher = _commService.deviceWatcher();
			if(watcher.deviceHasInitialized()) {
				if(DeviceWatcher.deviceIsInSosMode(connect))
					_handleDeviceInSos();
				
				//Firmware check
				if(MainTabActivity.singleton() != null && MainTabActivity.singleton().connectedDeviceIsValid())
				{
					// While the reported major version is 0 or below, the flag stays clear, so a
					// later message retries the check.
					if(!_hasCheckedDeviceFirmware && connect.firmwareMajorVersion() > 0){
						_hasCheckedDeviceFirmware = true;
						FirmwareVersionHelper fwHelper = new FirmwareVersionHelper(this);
						boolean outOfDate = fwHelper.connectFirmwareOutDated(connect);
						if(outOfDate)
							_handleFirmwareOutOfDate();
					}
				}
			}
		}
	}
	
	protected boolean _deviceIsTransmitting()
	{
		// False when no device is connected.
		Connect device = _connectedDevice();
		//0 means no mode of operation is active
		return device != null && device.currentModeOfOperation() != 0;
	}
}
