/*
 * Shows a help screen for a device that is not connected, with one button per topic. After the
 * layout is set, init wires each button to its own anonymous listener. The about button opens
 * HelpInfoAboutSPOT with a title extra, and the how-it-works button brings LauncherPairingActivity
 * forward. The other three buttons open a ShowAlertDialog built on the shared help layout and body
 * text view. The activity's own onClick, onStart and onResume add nothing beyond the superclass.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.util.ShowAlertDialog;

public class DeviceNotConnectedActivity extends Activity implements OnClickListener {
	
	/**
	 * These are kept as fields, but each one is only read inside init to attach its listener.
	 */
	private Button device_not_connected_aboutBtn, device_not_pairedBtn, device_not_connectedBtn, device_out_of_rangeBtn, no_deviceBtn, how_it_worksBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_not_connected);
		
		// Must run after setContentView, because findViewById only finds views once the layout is
		// inflated.
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * This is left empty because no button is given the activity as its listener. Each button gets
	 * its own anonymous listener in init, so code added here would not run for these buttons.
	 */
	@Override
	public void onClick(View v) {
	}
	
	
	private void init()
	{
			
			device_not_connected_aboutBtn = (Button)findViewById(R.id.device_not_connected_aboutBtn);
			device_not_connected_aboutBtn.setOnClickListener(new OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	Intent intent = new Intent();
			     		intent.setClass(DeviceNotConnectedActivity.this, HelpInfoAboutSPOT.class);
			     		// Passes the localized about title under the key TITLE for the opened
			     		// screen to read.
			     		intent.putExtra("TITLE",getString(R.string.help_info_about_spot));
			     		startActivity(intent);  
			      
			        }
			    });
			
			device_not_pairedBtn = (Button)findViewById(R.id.device_not_pairedBtn);
			device_not_pairedBtn.setOnClickListener(new OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	ShowAlertDialog alert = new ShowAlertDialog(DeviceNotConnectedActivity.this);
			        	// Not-paired is the only topic that uses showDeviceNotPairedDialog. The
			        	// other topics use showTextOnlyDialog, and all of them pass the same help
			        	// layout and body view id.
			        	alert.showDeviceNotPairedDialog(getString(R.string.device_not_paired), getString(R.string.device_not_paired_body), R.layout.general_help_dialog,R.id.bodyTV);
			        }
			    });
			
			device_not_connectedBtn = (Button)findViewById(R.id.device_not_connectedBtn);
			device_not_connectedBtn.setOnClickListener(new OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	ShowAlertDialog alert = new ShowAlertDialog(DeviceNotConnectedActivity.this);
			        	alert.showTextOnlyDialog(getString(R.string.device_not_connected), getString(R.string.device_not_connected_body), R.layout.general_help_dialog,R.id.bodyTV);
			        }
			    });
			
			device_out_of_rangeBtn = (Button)findViewById(R.id.device_out_of_rangeBtn);
			device_out_of_rangeBtn.setOnClickListener(new OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	ShowAlertDialog alert = new ShowAlertDialog(DeviceNotConnectedActivity.this);
			        	alert.showTextOnlyDialog(getString(R.string.device_out_of_range),getString(R.string.device_out_of_range_body), R.layout.general_help_dialog,R.id.bodyTV);
			        }
			    });
			
			no_deviceBtn = (Button)findViewById(R.id.no_deviceBtn);
			no_deviceBtn.setOnClickListener(new OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	ShowAlertDialog alert = new ShowAlertDialog(DeviceNotConnectedActivity.this);
			        	alert.showTextOnlyDialog(getString(R.string.no_device),getString(R.string.no_device_body), R.layout.general_help_dialog,R.id.bodyTV);
			        }
			    });
			
			how_it_worksBtn = (Button)findViewById(R.id.how_it_worksBtn);
			how_it_worksBtn.setOnClickListener(new OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	Intent intent = new Intent(DeviceNotConnectedActivity.this, LauncherPairingActivity.class);
			            // With REORDER_TO_FRONT, an existing LauncherPairingActivity in the task
			            // is moved to the front instead of a new instance being stacked.
			            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			            startActivity(intent);
			        }
			    });
	}

}
