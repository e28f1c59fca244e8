package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.util.SharedData;

/**
 * Helps to show the connect device list and the list for connect spot connect android help
 * and details information screen 
 *
 */
public class HelpInfoConnectDevice extends Activity implements AdapterView.OnItemClickListener{

	/**
	 * Read once from the STATUS extra. It decides which title/content array pair backs the list
	 * and its clicks.
	 */
	boolean mIsSpotConnectApp = false;

	// List of string array for the options for the help tips information  
	private String[] connectDeviceList = { "Usage Guidelines", "Batteries",
			"LEDs", "SOS Button", "FAQs"};

	// Each option value is referred to the list position of string array contents
	private int[] connectDeviceContents = { R.string.help_info_usage_guidelines, R.string.help_info_batteries,
			R.string.help_info_leds, R.string.help_info_sos_button, R.string.help_info_faqs};

	// List of string array for the options for help and details information
	private String[] connectAppList = { "SOS", "Help/SPOT Assist", "Check-in/OK",
			"Track Progress", "FAQs" };

	// Each option value is referred to the list position of string array contents
	private int[] connectAppContents = { R.string.help_info_sos, R.string.help_info_spot_assist,
			R.string.help_info_checkin_ok, R.string.help_info_track_progress, R.string.help_info_app_faqs
		};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.connect_devices);
		// Set again in onResume so the shared reference points back here after another screen has
		// taken it.
		SharedData.activity = this;
				
		String title = getIntent().getStringExtra("TITLE");
		((TextView)findViewById(R.id.connect_device_TitleTextView)).setText(title);
		
		mIsSpotConnectApp = getIntent().getBooleanExtra("STATUS", false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		ListView devicesLV = (ListView) findViewById(R.id.connect_device_topics_LV);
		
		// Runs on every start, so the adapter is rebuilt each time the screen becomes visible.
		if (mIsSpotConnectApp) {
			devicesLV.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.list_item, connectAppList));	
		} else {
			devicesLV.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.list_item, connectDeviceList));	
		}
		devicesLV.setOnItemClickListener(this);		
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedData.activity = this;
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getApplicationContext(), HelpInfoContent.class);
		if (mIsSpotConnectApp) {
			// The position comes from the adapter built on the same flag, so it always indexes the
			// matching array pair.
			intent.putExtra("TITLE", connectAppList[position]);
			intent.putExtra("CONTENT", connectAppContents[position]);	
		} else {
			intent.putExtra("TITLE", connectDeviceList[position]);
			intent.putExtra("CONTENT", connectDeviceContents[position]);
		}
		startActivity(intent);		
	}
}
