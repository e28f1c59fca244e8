/*
 * Shows a battery status screen. onCreate fills the shared status layout with a title, a label, a
 * placeholder status and tip text. The status label is then rewritten from the connected device on
 * each resume and on every device connection or message callback. textForDeviceStatus turns a
 * Connect into the string resource id for that label.
 */
package com.dravatia.spotconnectapp.Activities.SettingsTab;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import com.dravatia.spot.device.Connect;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.dravatia.spotconnectapp.UIElements.TitleBar;
import com.velretor.spotconnect.app.R;

public class BatteryStatusTextActivity extends GSBaseActivity {

	/**
	 * Only view kept after onCreate; _refreshStatus writes to it, so it must be assigned before
	 * any refresh can run.
	 */
	TextView statusTextView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status_text_resource);

		Resources res = getResources();
		int titleResource = R.string.battery_tip_title;
		String title = res.getString(titleResource);

		TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(title);

		int batteryString = R.string.settings_battery_button;
		String text = res.getString(batteryString);
		TextView textView = (TextView) findViewById(R.id.left_text);
		textView.setText(text);

		// Placeholder until onResume reads the device.
		int statusTextId = R.string.settings_not_applicable;
		String status = res.getString(statusTextId);
		this.statusTextView = (TextView) findViewById(R.id.right_text);
		this.statusTextView.setText(status);

		int detailTextId = R.string.battery_tip_text;
		String detailText = res.getString(detailTextId);
		TextView detailTextView = (TextView) findViewById(R.id.text_view);
		detailTextView.setText(detailText);
	}

	public void onResume() {
		super.onResume();
		Connect connect = this._connectedDevice();
		this._refreshStatus(connect);
	}

	/**
	 * Null or disconnected gives settings_not_applicable; a connected device gives battery_ok or
	 * battery_low from isBatteryOk, e.g. connected with isBatteryOk false yields battery_low.
	 */
	public static int textForDeviceStatus(Connect connect) {
		int retval = R.string.settings_not_applicable;
		if (connect != null && connect.isConnected()) {
			if (connect.isBatteryOk())
				retval = R.string.battery_ok;
			else
				retval = R.string.battery_low;
		}
		return retval;
	}

	/*
	 * Superclass Methods
	 */

	@Override
	public void deviceConnectionStateChanged(SPOTDevice device, int state) {
		super.deviceConnectionStateChanged(device, state);
		// The reported device is cast to Connect and its state replaces the label.
		this._refreshStatus((Connect) device);
	}

	@Override
	public void deviceReceivedMessage(SPOTDevice device, int localState, int transferState) {
		super.deviceReceivedMessage(device, localState, transferState);
		this._refreshStatus((Connect) device);
	}

	/*
	 * Private Methods
	 */

	private void _refreshStatus(Connect device) {
		int status = textForDeviceStatus(device);
		String statusText = this.getResources().getString(status);
		this.statusTextView.setText(statusText);
	}

}
