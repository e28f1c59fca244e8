/*
 * Sends a casual message in mode 11 that carries a reference latitude and longitude taken from the
 * launching intent. It reuses the parent screen's UI flow. onCreate reads the coordinates after
 * super.onCreate has built the views. _sendMessage sends them with either free-form text or a
 * predefined message index, stores them on the user's device record, and then asks the device for
 * its status. The device counts as in this mode at 11 or 27, and as canceling at 176.
 */
package com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.dravatia.spot.device.Connect;
import com.dravatia.spotconnectapp.Models.Device;
import com.velretor.spotconnect.app.R;

public class SendReferenceMessageActivity extends SendCasualMessageActivity {

	public final static String LATITUDE_EXTRA = "REFERENCE_LATTITUDE";
	public final static String LONGITUDE_EXTRA = "REFERENCE_LONGITUDE";
	double _latitude;
	double _longitude;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// Without extras, both coordinates stay at 0.0, and that point is what gets sent and
		// saved.
		if (b != null) {
			_latitude = b.getDouble(LATITUDE_EXTRA);
			_longitude = b.getDouble(LONGITUDE_EXTRA);
		}
	}
	
	@Override
	protected void _setUiForType() {
		super._setUiForType();
		String modeText = _textForMode();
		_modeBar.setText(modeText);
		Resources resources = getResources();
		String text = resources.getString(R.string.send_mode_button, modeText);
		_sendMessageButton.setText(text);
		text = resources.getString(R.string.previous_send_time_label, modeText);
		_previousSentTimeLabel.setText(text);
	}
	
	@Override
	protected String _textForMode() {
		Resources resources = getResources();
		return resources.getString(R.string.reference_mode);
	}
	
	@Override
	protected int _mode() {
		return 11;
	}
	
	@Override
	protected int _cancelMode() {
		return 176;
	}
	
	
	@Override
	protected boolean _deviceIsInMode (Connect connect) {
		return (connect != null && (connect.currentModeOfOperation() == 11 || connect.currentModeOfOperation() == 27) );
	}
	
	@Override
	protected boolean _deviceIsCancelingMode (Connect connect) {
		return (connect != null && connect.currentModeOfOperation() == 176 );
	}
	
	private void _commitLocationToDevice() {
		Device device = _userDevice();
		device.setReferencePointLatitude(_latitude);
		device.setReferencePointLongitude(_longitude);
		device.save();
	}
	
	@Override
	void _sendMessage () {
		Connect connect = _connectedDevice();
		//This is a casual message.
		if (_message.messageIndex < 1) {
			//FFT
			connect.sendLocationMessage(_latitude, _longitude, 0, _mode(), _message.text, _message.contactIndex, _message.facebook, _message.twitter);
			_commitCurrentFreeFormText();
		} else {
			//PDM
			connect.sendLocationMessage(_latitude, _longitude, 0, _mode(), _message.messageIndex, _message.contactIndex, _message.facebook, _message.twitter);
		}
		
		//Commit the reference location to device
		_commitLocationToDevice();
		//Refresh device
		connect.queryDeviceStatus();
	}
	
}
