/*
 * Shows a GPS status screen built on the same status layout as the battery screen. onCreate sets
 * the title, label, placeholder status and tip text. The status label is recomputed from the
 * connected device on resume and on each device connection or message callback, using
 * textForDeviceStatus to turn the device's GPS level into a string resource.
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

public class GPSStatusTextActivity extends GSBaseActivity {

	/**
	 * Written by _refreshStatus; assigned in onCreate before any refresh can run.
	 */
	TextView statusTextView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status_text_resource);

		Resources res = getResources();
		int titleResource = R.string.gps_tip_title;
		String title = res.getString(titleResource);

		TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(title);

		int gpsResource = R.string.settings_gps_button;
		String text = res.getString(gpsResource);
		TextView gpsTextView = (TextView) findViewById(R.id.left_text);
		gpsTextView.setText(text);

		int statusTextId = R.string.settings_not_applicable;
		String status = res.getString(statusTextId);
		this.statusTextView = (TextView) findViewById(R.id.right_text);
		this.statusTextView.setText(status);

		int detailTextId = R.string.gps_tip_text;
		String detailText = res.getString(detailTextId);
		TextView detailTextView = (TextView) findViewById(R.id.text_view);
		detailTextView.setText(detailText);
	}

	public void onResume() {
		super.onResume();
		// Refreshes on each resume, so the label reflects the device after returning to this
		// screen.
		Connect connect = this._connectedDevice();
		this._refreshStatus(connect);
	}

	/*
	 * Private Methods
	 */

	private void _refreshStatus(Connect device) {
		int status = textForDeviceStatus(device);
		String statusText = this.getResources().getString(status);
		this.statusTextView.setText(statusText);
	}
	
	/*
	 * Superclass Methods
	 */

	@Override
	public void deviceConnectionStateChanged(SPOTDevice device, int state) {
		super.deviceConnectionStateChanged(device, state);
		this._refreshStatus((Connect) device);
	}

	@Override
	public void deviceReceivedMessage(SPOTDevice device, int localState, int transferState) {
		super.deviceReceivedMessage(device, localState, transferState);
		this._refreshStatus((Connect) device);
	}

	/*
	 * Class Methods
	 */
	
	public static int textForDeviceStatus(Connect connect) {
		// Null or disconnected gives settings_not_applicable without reading gpsLevel. Otherwise
		// level 1 maps to gps_2d, levels 2 and 3 both map to gps_3d, and any other value, such as
		// 0, maps to gps_no_fix; e.g. gpsLevel 3 yields gps_3d.
		int retval;
		if (connect != null && connect.isConnected()) {
			int level = connect.gpsLevel();
			switch (level) {
			case 1:
				retval = R.string.gps_2d;
				break;
			case 2:
				retval = R.string.gps_3d;
				break;
			case 3:
				retval = R.string.gps_3d;
				break;
			default:
				retval = R.string.gps_no_fix;
				break;
			}
		} else
			retval = R.string.settings_not_applicable;
		return retval;
	}

}
