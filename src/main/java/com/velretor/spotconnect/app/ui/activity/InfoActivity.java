/*
 * Shows the help-and-info tab: five buttons that all share one InfoController as their click
 * listener, and a label with the app's version name. It records itself as the shared current
 * activity on create and on resume. The Back key sends the user to the device home screen instead
 * of closing the activity.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.controller.InfoController;
import com.velretor.spotconnect.app.util.SharedData;

public class InfoActivity extends Activity  {
	public Button mBtnAboutSpot;
	public Button mBtnConnectDevice;
	public Button mBtnSubmitSupportRequest;
	public Button mBtnConnectApp;
	public Button mBtnVisitSpot;
	Context context;
	InfoController infoController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_info_screen);
		init();
		// Records this screen as the current activity in shared state.
		SharedData.activity = this;
		// Must run after init, because the listeners it sets are the controller that init creates.
		settingButtonController();
	}

	private void init() {

		mBtnAboutSpot = (Button) findViewById(R.id.helpinfo_abt_spot_btn);
		mBtnConnectDevice = (Button) findViewById(R.id.helpinfo_connect_device);
		mBtnConnectApp = (Button) findViewById(R.id.helpinfo_connect_app);
		mBtnSubmitSupportRequest = (Button) findViewById(R.id.helpinfo_submit_support_reqst_btn);
		mBtnVisitSpot = (Button) findViewById(R.id.helpinfo_visit_brisalor);
		TextView versionName = (TextView) findViewById(R.id.helpinfo_version_TV);
		// If the package lookup fails, the label keeps whatever text the layout gives it.
		try {
			versionName.setText(
					(getString(R.string.version_label)+" "+getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		context = this;
		// The same controller instance serves all five buttons, so it must tell them apart by the
		// clicked view.
		infoController = new InfoController(this);

	}
	  private void settingButtonController()
	{
		mBtnAboutSpot.setOnClickListener(infoController);
		mBtnConnectDevice.setOnClickListener(infoController);
		mBtnConnectApp.setOnClickListener(infoController); 
		mBtnSubmitSupportRequest.setOnClickListener(infoController);
		mBtnVisitSpot.setOnClickListener(infoController);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the shared current-activity reference each time this tab returns to the
		// foreground.
		SharedData.activity=this;
	}		  
	
	/**
	 *     On the back button, brings up the home screen
	 */
	 @Override
	    public boolean onKeyDown( int keyCode, KeyEvent event ) {
	    	switch(keyCode){
	    		

	            case KeyEvent.KEYCODE_BACK:
	            		// Back sends the user to the launcher and leaves this task in place. The
	            		// key is consumed here and not passed to the default handling.
	            		Intent startMain = new Intent(Intent.ACTION_MAIN);
	                    startMain.addCategory(Intent.CATEGORY_HOME);
	                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            		 startActivity(startMain);
	            		 return true;
	            		
	            }
	        // Every key other than Back falls through to the default handling.
	        return super.onKeyDown( keyCode, event );
	    }

}
