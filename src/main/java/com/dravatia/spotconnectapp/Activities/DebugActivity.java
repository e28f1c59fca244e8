/*
 * Bluetooth and device test screen. The toggle shows whether the adapter is on. Clicking it turns
 * Bluetooth off, or asks the system to turn it on and checks the result in onActivityResult. The
 * device button opens device selection. A test button sends a credential check to BrisaLor, with
 * this activity as the listener, and shows any error in a dialog. onResume re-syncs both buttons,
 * so changes made while paused appear on return.
 */
package com.dravatia.spotconnectapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.brisalor.Web.BrisaLor;
import com.brisalor.Web.BrisaLorListener;
import com.brisalor.Web.BrisaLorResponse;
import com.dravatia.bluetooth.BluetoothManager;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spotconnectapp.Activities.Device.DeviceSelectionActivity;
import com.dravatia.spotconnectapp.Utils.AlertDialogManager;
import com.dravatia.spotsdk.R;

public class DebugActivity extends GSBaseActivity
	implements View.OnClickListener, BrisaLorListener
{	
	ToggleButton _btStateButton;
	Button _connectedDeviceButton;
		
	/**
	 * The same value is matched as the literal case 100 in onActivityResult, so changing one means
	 * changing the other.
	 */
	private int REQUEST_ENABLE_BT = 100;
	
	
	/**
	 * Credentials sent by the test button. Being public fields, they are read when the button is
	 * clicked, not captured at onCreate.
	 */
	public String username = "demo_user1";
	public String password = "PASSWORD_PLACEHOLDER";
	
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
        setContentView( R.layout.activity_debug );
		
        _btStateButton = (ToggleButton)findViewById( R.id.bt_state );
        _btStateButton.setOnClickListener( this );
        
        _connectedDeviceButton = (Button)findViewById( R.id.connected_device );
        _connectedDeviceButton.setOnClickListener( this );
        
        // Only disables the toggle here. onResume checks availability again and logs instead of
        // updating the UI when it is absent.
        boolean _btAvailable = BluetoothManager.sharedManager().isBluetoothAvailable();
        
        //If this device does not have a bluetooth adapter, disable the buttton associated with bluetooth status
		_btStateButton.setEnabled( _btAvailable );
		
		
		Button testWriteButton = (Button)findViewById(com.velretor.spotconnect.app.R.id.testWrite);
		testWriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The response comes back in apiDidReceiveResponse because this activity is passed
				// as the listener.
				BrisaLor.validateUserCredentials(username, password, DebugActivity.this);
			}
		});
	}
	/**
	 * Only error responses produce UI. A successful validation is silent, and connectionId is
	 * ignored.
	 */
	@Override
	public void apiDidReceiveResponse(BrisaLorResponse response, int connectionId) {
		if(response.hasErrors())
    	{ 
			String title = response.error().getText();
			String msg = response.error().getDescription();
			AlertDialogManager.displayErrorAlert( this, title, msg, "Try Again" );
    	}

	}	
	
	/**
	 * Transport failures and unparseable responses are ignored without any message.
	 */
	public void apiFailedToRetreiveReponse(int connectionId) {	}
	public void apiReturnedInvalidResponse(int statusCode, String response,
										   int connectionId) {	}
	//-----------------------------------------------
    // Activity Lifecyle
    //-----------------------------------------------
	@Override
	public void onResume()
	{
		super.onResume();

		// The check runs on every resume because the adapter state may have changed while paused,
		// for example after the system enable dialog returns.
		boolean _btAvailable = BluetoothManager.sharedManager().isBluetoothAvailable();
		
		//If bluetooth is available on this device...
		if( _btAvailable )
		{
			//...Update the UI to show the button buttons and text...
			_updateDeviceConnectedButtonUI();
			_updateBTStateButtonUI();
		}
		//...if not
		else {
			
			//...Show a message indicating that bluetooth is not available on this device
			_promptNoBluetooth();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		
	}
	
	//-----------------------------------------------
    // Child Activitiy Launch Responses
    //-----------------------------------------------	
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		switch (requestCode)
		{
            case 100:
		    	// The result code is not consulted. Whether Bluetooth ended up on is read straight
		    	// from the adapter.
		    	if( requestCode == this.REQUEST_ENABLE_BT )
		    	{
		    		if( BluetoothManager.sharedManager().isBluetoothEnabled() )
		    		{
		    			Log.e( "bluetooth", "has been enabled" );
		    		}
		    		else
		    		{
		    			_promptBluetoothRequired();
		    		}
		    	}
                break;
                
            default:
                break;
		    	
		}
	}
	
	
	//-----------------------------------------------
    // Event Responders
    //-----------------------------------------------

	@Override
	public void onClick( View v )
	{
		int id = v.getId();
		
		switch( id )
		{
			// Braces keep each case in its own block. Each case calls one handler and breaks.
			case R.id.bt_state:{
								   _userClickedBluetoothStateButton();
							   }break;
			case R.id.connected_device:{
								   	   _userClickedDeviceConnectedButton();
							   		   }break;
		}
		
	}
	
	private void _userClickedBluetoothStateButton()
	{
		//If bluetooth is enabled...
		if( BluetoothManager.sharedManager().isBluetoothEnabled() )
		{
			//...disable it
			BluetoothManager.sharedManager().disableBluetooth();
		}
		//...enable it
		else {
			
			//..prompt the user that it is  required before it can be enbled
			_promptToEnableBT();
		}
	}
	
	private void _userClickedDeviceConnectedButton()
	{
		Log.e("Launch", "FOR SOME REASON LAUNCH");
		Intent selectDeviceIntent = new Intent();
		selectDeviceIntent.setClass(DebugActivity.this, DeviceSelectionActivity.class);
		
		startActivity(selectDeviceIntent);
	}

	//-----------------------------------------------
	// Helper Methods
	//-----------------------------------------------	
	private void _promptToEnableBT()
	{
		Intent enableBtIntent = BluetoothManager.enableBluetoothIntent();
		// Result is delivered to onActivityResult with request code 100, and onResume then
		// refreshes the toggle.
		startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
	}
	
	private void _promptNoBluetooth()
	{
		Log.e( "Bluetooth", "not available" );
	}

	private void _promptBluetoothRequired()
	{
		Log.e( "Bluetooth", "is required" );
	}
	
	private void _updateDeviceConnectedButtonUI()
	{
		// Comes from the base class's comm service, which is set in GSBaseActivity.onResume. That
		// runs before this call, because super.onResume comes first.
		SPOTDevice device = _connectedDevice();
		
		//If a connected device exists...
		if( device != null && device.isConnected() )
		{
			String name = device.getName();
			_connectedDeviceButton.setText(name );
		}
		//...if not...
		else
		{
			//...set the button's text to indicate that no device is connected
			String noDeviceConnected = getString( R.string.debug_no_device );
			_connectedDeviceButton.setText( noDeviceConnected );
		}
	}
	
	private void _updateBTStateButtonUI()
	{
		// Mirrors the current adapter state into the toggle's checked state.
		boolean btEnabled = BluetoothManager.sharedManager().isBluetoothEnabled();
		_btStateButton.setChecked( btEnabled );
	}
}
