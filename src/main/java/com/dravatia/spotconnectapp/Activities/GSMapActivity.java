/*
 * Abstract base for map screens that tracks the connected SPOT device through the application's
 * shared communication service and reacts to broadcasts about unauthorized access, device
 * disconnects, connectivity, no-device bar clicks and device validation. onCreate builds the
 * device listener handler and registers one receiver for all those actions. onResume attaches the
 * handler and the Bluetooth listener, marks this screen as the visible activity, refreshes the
 * no-device bar and opens the SOS screen if the device is in SOS mode. onPause detaches the
 * listeners and saves the map's zoom and type to the user. Subclasses adjust behaviour through
 * hooks such as _shouldFinishOnDeviceDisconnect and _networkStateChanged.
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
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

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
import com.dravatia.spotconnectapp.Models.txmessage.TxMessage;
import com.dravatia.spotconnectapp.Services.ConnectCommunicationService;
import com.dravatia.spotconnectapp.Utils.AlertDialogManager;
import com.dravatia.spotconnectapp.Utils.BlueTutil;
import com.dravatia.spotconnectapp.Utils.DeviceListenerHandler;
import com.dravatia.spotconnectapp.Utils.DeviceWatcher;
import com.dravatia.spotconnectapp.Utils.MessageMarkerManager;
import com.dravatia.spotconnectapp.Utils.UnauthorizedErrorDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.velretor.spotconnect.app.R;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * Bluetooth on/off changes arrive through bluetoothStateChanged once registered with
 * BluetoothReceiver; device events come through the SPOTDeviceListener methods below.
 */
public abstract class GSMapActivity extends FragmentActivity implements BluetoothStateListener, SPOTDeviceListener {

	/******************** Protected Fields **************************************/

	protected SupportMapFragment _mapFrag;
	/**
	 * Stays null until _initMapReference succeeds; callers check it for null before use, except
	 * _updateMapCamera, whose callers do the check.
	 */
	protected GoogleMap _map;
	/**
	 * Assigned together with _map, so it is non-null whenever the map exists.
	 */
	protected MessageMarkerManager _markerManager;
	/**
	 * Looked up on the first resume; stays null if the layout has no view with that id, and
	 * showing or hiding the bar then does nothing.
	 */
	protected Button _noDeviceBar;

	protected ServiceConnection _serviceConnection;
	/**
	 * Fetched again on every resume from the application; it is null before the first resume,
	 * which _connectedDevice guards against.
	 */
	protected ConnectCommunicationService _commService;
	protected DeviceListenerHandler _handler;

	/**
	 * One receiver instance serves all six actions; it is registered once per filter and
	 * unregistered once in onDestroy.
	 */
	protected BroadcastReceiver _accessReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("UNAUTHORIZED_ACCESS_ACTION")) {
				// Only the screen in front shows the error dialog; background instances just
				// close, so the user sees one dialog.
				if (GSMapActivity.this == SpotApplication.visibleActivity()) {
					UnauthorizedErrorDialog.showError(GSMapActivity.this);
				} else {
					finish();
				}
			} else if (action.equalsIgnoreCase("device_disconencted")) {
				_handleDeviceDisconnect();
			} else if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
				_networkStateChanged();
			} else if (action.equalsIgnoreCase(NO_DEVICE_BAR_CLICK)) {
				_noDeviceBarClicked();
			} else if (action.equalsIgnoreCase("com.dravatia.spotconnectapp.Runners.UserDeviceValidator.INVALID_DEVICE_ACTION")) {
                _handleDeviceValidation(false);
            } else if (action.equalsIgnoreCase("com.dravatia.spotconnectapp.Runners.UserDeviceValidator.VALID_DEVICE_ACTION")) {
                _handleDeviceValidation(true);
            }
		}

	};

	/******************** Private Fields **************************************/

	private static final String NO_DEVICE_BAR_CLICK = "com.dravatia.spotconnectapp.Activities.GSBaseActivity.NO_DEVICE_BAR_CLICK";

	/***************** Overridden Methods ************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same handler instance is registered and removed with the service on each resume and
		// pause.
		_handler = new DeviceListenerHandler(this);
		_registerReceivers();
	}

	@Override
	public void onResume() {
		super.onResume();
		_commService = SpotApplication.sharedApplication().commService();
        _commService.registerListener(_handler);

        // Visible is null only when no screen of this class has claimed the front, so the
        // Bluetooth check runs on entry and not on every switch between screens.
        Activity visible = SpotApplication.visibleActivity();
		if (visible == null) {
			_checkBluetooth();
		}

        SpotApplication.setVisibleActivity(this);
        BluetoothReceiver.registerListener(this);
        _initNoDeviceBar();
        _updateNoDeviceBar();
		
		// If the connected device is in SOS mode, transition to SosActivity.
		SpotApplication.setVisibleActivity(this);
		BluetoothReceiver.registerListener(this);

		// Depends on _commService, which was assigned earlier in this method.
		Connect connect = _connectedDevice();
		if (connect != null) {
			if (DeviceWatcher.deviceIsInSosMode(connect)) {
				_handleDeviceInSos();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		_commService.removeListener(_handler);
		BluetoothReceiver.removeListener(this);
		
		// Without a map (Play services or map init failed), no view settings are saved.
		if(_map != null) {
			CameraPosition position = _map.getCameraPosition();
			User user = _user();
			user.setZoomLevel(position.zoom);
			user.setMapType(_map.getMapType());
			user.save();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The next screen's onResume runs before this onStop, so clearing only when still visible
		// keeps the new screen's claim.
		if (_isVisible()) {
			SpotApplication.setVisibleActivity(null);
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here rather than in onPause lets paused instances still receive
		// broadcasts, which the receiver's finish branches rely on.
		_unregisterAccessReceiver();
	}

	protected boolean _isVisible() {
		return this == SpotApplication.visibleActivity();
	}
	protected void _performPlayServiceCheck() {
		// The alert is shown only when the network is reachable.
		if (!_playServicesAvailable()) {
			if (SpotApplication.isNetworkAvailable()) {
				AlertDialogManager.displayGoogleServiceNeededAlert(this);
			}
		}
	}

	protected void _initMapReference() {
		// Both checks must pass; otherwise _map and _markerManager remain null.
		if (_playServicesAvailable() && SpotApplication.sharedApplication().initGoogleMaps()) {
            _mapFrag = ((SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.map));
            _map = _mapFrag.getMap();
            _map.setMapType(_user().mapType());
			_markerManager = new MessageMarkerManager(this, _map);
		}
	}

	protected boolean _playServicesAvailable() {
		Context context = this.getApplicationContext();
		// Any status other than SUCCESS counts as unavailable.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		return (status == ConnectionResult.SUCCESS);
	}

	protected void _moveMapToMessage(TxMessage message, boolean animated) {
		if(_map != null && message != null) {
			LatLng position = new LatLng(message.latitude(), message.longitude());
			CameraUpdate cam = CameraUpdateFactory.newLatLng(position);
			if (animated) {
				_map.animateCamera(cam);
			} else {
				_map.moveCamera(cam);
			}
			_updateMapCamera(cam, animated);
		}
	}

	/**
	 * zoomTo changes only the zoom level and keeps the current centre.
	 */
	protected void _setMapZoom(float zoom, boolean animated) {
		if(_map != null) {
			CameraUpdate cam = CameraUpdateFactory.zoomTo(zoom);
			_updateMapCamera(cam, animated);
		}
	}

	/**
	 * Does not check _map for null, so callers must make sure the map exists.
	 */
	protected void _updateMapCamera(CameraUpdate update, boolean animated) {
		if(animated) {
			_map.animateCamera(update);
		} else {
			_map.moveCamera(update);
		}
	}

	protected void _moveMapToMessage(TxMessage message) {
		_moveMapToMessage(message, true);
	}

	protected void _displayInfoWindowForMessage(TxMessage message) {
		if(_map != null && message != null) {
			Marker marker = _markerManager.markerForMessage(message);
			if(marker != null) { marker.showInfoWindow(); }
		}
	}

	private void _registerReceivers() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(_accessReceiver, filter);
		
		IntentFilter unauthorizedFilter = new IntentFilter("UNAUTHORIZED_ACCESS_ACTION");
		// Only senders holding GSBaseActivity.BROADCAST_PERMISSION reach the receiver for these
		// app actions; the connectivity filter above has no permission because the system sends
		// it.
		this.registerReceiver(_accessReceiver, unauthorizedFilter, GSBaseActivity.BROADCAST_PERMISSION, null);
		
		IntentFilter disconnectFilter = new IntentFilter("device_disconencted");
		this.registerReceiver(_accessReceiver, disconnectFilter, GSBaseActivity.BROADCAST_PERMISSION, null);

		IntentFilter noDeviceBarFilter = new IntentFilter(NO_DEVICE_BAR_CLICK);
		this.registerReceiver(_accessReceiver, noDeviceBarFilter, GSBaseActivity.BROADCAST_PERMISSION, null);

		IntentFilter invalidDeviceFilter = new IntentFilter("com.dravatia.spotconnectapp.Runners.UserDeviceValidator.INVALID_DEVICE_ACTION");
		this.registerReceiver(_accessReceiver, invalidDeviceFilter, GSBaseActivity.BROADCAST_PERMISSION, null);

        IntentFilter validDeviceFilter = new IntentFilter("com.dravatia.spotconnectapp.Runners.UserDeviceValidator.VALID_DEVICE_ACTION");
        this.registerReceiver(_accessReceiver, validDeviceFilter, GSBaseActivity.BROADCAST_PERMISSION, null);
	}
	
	private void _unregisterAccessReceiver() {
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered; it is swallowed so destruction continues.
			this.unregisterReceiver(_accessReceiver);
		}
		catch(IllegalArgumentException ex) { }
	}

	protected void _handleDeviceValidation(boolean deviceIsValid) {
		// A valid result needs no action here; an invalid one closes standalone screens while tab
		// children stay open.
		if(!deviceIsValid) {
			if (!_isTabActivity()) {
				finish();
			}
		}
	}

	/**
	 * Hook for subclasses; does nothing by default.
	 */
	protected void _networkStateChanged() { }

	private void _handleDeviceDisconnect() {
		// When this screen is in front, the finish decision is handed to the disconnect dialog; in
		// the background the screen closes directly if required.
		boolean finish = _shouldFinishOnDeviceDisconnect();

		if (this == SpotApplication.visibleActivity()) {
			AlertDialogManager.displayDeviceDisconnectAlert(this, finish);
		} else if (finish) {
			finish();
		}
	}

	/**
	 * Default keeps the screen open after a disconnect.
	 */
	protected boolean _shouldFinishOnDeviceDisconnect() {
		return false;
	}

	@Override
	public void bluetoothStateChanged(boolean turnedOn) {
		// Only a switch to off triggers the check; turning Bluetooth on is ignored.
		if (!turnedOn) {
			_checkBluetooth();
		}
	}

	protected void _checkBluetooth() {
		// Check bluetooth state and alert user as necessary
		SpotApplication app = SpotApplication.sharedApplication();
		SharedPreferences prefs = app.userPreferences();

		String prefLabel = "com.dravatia.spotconnectapp.Activities.GSBaseActivity.BT_CHECK_PREF";
		// Stays 0 when Bluetooth is on, so the stored time is reset and the next time Bluetooth is
		// off the alert appears at once.
		long promptTime = 0;
		// Check bluetooth and display a pop-up if it's not on
		if (!BlueTutil.isBluetoothEnabled()) {
			// determine whether the Bluetooth alert was shown in the last hour
			long previousTime = prefs.getLong(prefLabel, 0);
			long now = (new Date()).getTime();
			
			// The stored time is in milliseconds: with previousTime 1,000,000 and now 2,800,000
			// the gap is 1,800,000, not over 3,600,000, so no alert and the old time is kept; at
			// now 4,700,000 the gap is 3,700,000 and the alert shows.
			if (now - previousTime > 3600000) {
				// has been more than an hour since displaying Bluetooth alert
				BlueTutil.alertUserBluetoothOff(this);
				promptTime = now;
			} else {
				promptTime = previousTime;
			}
		}

		SharedPreferences.Editor editor = app.userPreferencesEditor();
		editor.putLong(prefLabel, promptTime);
		editor.commit();
	}

	protected void _handleDeviceInSos() {
		Activity visible = SpotApplication.visibleActivity();
		// Starts the SOS screen only when no screen is in front or this one is, so background
		// instances do not each launch it.
		boolean visibleIsNull = (visible == null);
		if (visibleIsNull || visible == this) {
			Intent sosActivity = new Intent(this, SosActivity.class);
			startActivity(sosActivity);
		}
	}


	@Override
	public void deviceConnectionStateChanged(SPOTDevice device, int connectionState) {
		// 1 is the connected state
		if (connectionState == 1) {
			_showNoDeviceBar(false);
			AlertDialogManager.dismissDeviceDisconnectAlert();
		} else {
			_showNoDeviceBar(true);
		}
		// Recomputes the bar from the service's connected device, so its final state follows
		// connectedDevice() rather than the reported state value.
		_updateNoDeviceBar();
	}

	@Override
	public void deviceReceivedMessage(final SPOTDevice device, int message, int status) {
		// A null device passes the cast and is caught by the check below.
		Connect connect = (Connect) device;
		_updateNoDeviceBar();
		if (connect != null) {
			if (DeviceWatcher.deviceIsInSosMode(connect)) {
				_handleDeviceInSos();
			}
		}
	}

    private boolean _isTabActivity() {
        // getParent returns the hosting activity when this screen is embedded, so this identifies
        // a child of the tab container.
        return (this.getParent() == MainTabActivity.singleton());
    }
	protected void _noDeviceBarClicked() {
		if (!_isTabActivity()) {
			finish();
		}
		// Standalone screens close first; the home tab is shown in either case.
		MainTabActivity.singleton().displayHomeTab();
	}

	protected void _initNoDeviceBar() {
		// The null check makes the lookup and listener setup happen once, not on every resume.
		if (_noDeviceBar == null) {
			_noDeviceBar = (Button) this.findViewById(R.id.no_device_bar);
			if (_noDeviceBar != null) {
				_noDeviceBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.setAction(NO_DEVICE_BAR_CLICK);
						// Sent as a broadcast through the application context so every registered
						// map screen receives it in _noDeviceBarClicked.
						SpotApplication.sharedApplication().sendBroadcast(intent);
					}
				});
			}
		}
	}

	protected void _showNoDeviceBar(boolean show) {
		if(_noDeviceBar != null) {
			// GONE also removes the bar's layout space.
			int visibility = ((show) ? View.VISIBLE: View.GONE);
			_noDeviceBar.setVisibility(visibility);
		}
	}

	protected void _updateNoDeviceBar() {
		// The bar shows whenever no device is connected, including before the service is fetched.
		boolean shouldShow = (_connectedDevice() == null);
		_showNoDeviceBar(shouldShow);
	}

	protected User _user() {
        return SessionManager.defaultManager().authenticatedUser();
    }

    protected Device _userDevice() {
        User user = _user();
        // No authenticated user gives no device.
        return (user != null) ? user.lastConnectedDevice() : null;
    }

	protected Connect _connectedDevice() {
		return (_commService != null ? _commService.connectedDevice() : null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait is requested again after any configuration change.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Converts decimal degrees to degrees, minutes and seconds with a hemisphere letter; for
	 * -33.8675 as latitude it gives 33 degrees, 52 minutes and about 3 seconds, followed by S.
	 */
	public static String formatGpsToSeconds(double coordinate, boolean latitude) {
		String secs = "";
		
		// Is the coordinate negative (i.e. is it in the southern or western hemisphere)
		boolean negative = (coordinate < 0);
		// The sign is kept in negative and shown only by the hemisphere letter, so the arithmetic
		// works on the absolute value.
		coordinate = (negative) ? (-1 * coordinate) : coordinate;
		
		secs = secs + (int)coordinate + (char)176 + " ";
		// The fractional degrees become minutes, for example 0.8675 times 60 gives 52.05.
		coordinate = (coordinate % 1) * 60;
		
		double seconds = (coordinate % 1) * 60;
		// Seconds have already been taken from the fraction, so the minutes can now be truncated
		// to a whole number.
		coordinate = (int)coordinate;
		
		// Prints up to four decimal places and drops trailing zeros.
		DecimalFormat df = new DecimalFormat("#.####");
		
	    secs = secs + (int) coordinate + "' " + df.format(seconds) + "\"";
	    
	    if(latitude) {
	    	secs = secs + ((negative) ? " S": " N");
	    } else {
	    	secs = secs + ((negative) ? " W": " E");
	    }
		
		return secs;
	}
}
