/*
 * Hosts the main tabbed screen. It builds four or five tabs from activity intents, depending on
 * the app version, and keeps the title bar, the logout button and the history help button in step
 * with the selected tab. onCreate wires the buttons, adds the tabs and registers a title broadcast
 * receiver and a status receiver; onDestroy unregisters both and stops the background bluetooth
 * service. onTabChanged guards tab access: without a connected communicator, or after a failed
 * device validation, it returns the user to the tab remembered in mCurrentTab. UpdateApplication
 * either refreshes the status icon or, for two message codes, restarts the pairing flow.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.broadcastreceivers.QueryStatusReceiver;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.util.AppConstants;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.logger.SpotSDKLogger;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

import java.util.logging.Level;

/**
 * Tab screen view, which consists of Spot, Contact, History, Setting
 * and Help&Info.
 */
public class HomeScreen extends TabActivity implements TabHost.OnTabChangeListener, InterfaceFactory.UpdateApplicationUI {
	private TextView tvTitle;
	private Button btn_logOut;
	private TabHost mTabHost;
	private Intent mSpotScreen, mHistoryScreen, mSettingScreen,mInfoScreen;
	private Intent mContactScreen;
	private QueryStatusReceiver queryStatusReceiver = null;
	String TAG = HomeScreen.class.getSimpleName();
	/**
	 * Fallback tab index used when onTabChanged refuses a tab. It starts at 3, the settings tab
	 * when five tabs exist, and onCreate lowers it to 2 when the history tab is omitted, so it
	 * still points at settings.
	 */
	int mCurrentTab = 3;
	/**
	 * Number of tabs actually added. The title-colour loop relies on it, and onNewIntent uses
	 * totalTabs - 2 as the settings index.
	 */
	int totalTabs = 5;
	/**
	 * Static, so it outlives this instance; it is set only when the screen is launched with the
	 * settings action and a true "StartSyncing" extra, and nothing here resets it.
	 */
	public static boolean startSyncing = false;
	private String version = null;
	private Button messageHistoryHelp_btn;
	/**
	 * Decides whether the history tab exists. If the package lookup below fails, it keeps its
	 * false default and the screen runs with four tabs.
	 */
	boolean isHistoryEnabled = false;
	boolean isHistoryWarningPrefEnabled = false;
	Resources homeResource;
	
	Utility utility;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen_layout);
		new Utility(HomeScreen.this).setSDKContent();
		homeResource = this.getResources();
		initIntent();
		messageHistoryHelp_btn = (Button) findViewById(R.id.messageHistoryHelp_btn);
		messageHistoryHelp_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowAlertDialog alert = new ShowAlertDialog(HomeScreen.this);
			
				alert.showTextOnlyDialog(getString(R.string.history_screen_help_title), getString(R.string.history_screen_help_body), R.layout.general_help_dialog, R.id.bodyTV);
			}
		});
		tvTitle = (TextView) findViewById(R.id.Homescreen_TitleTextView);
		btn_logOut = (Button) findViewById(R.id.Homescreen_logOut_btn);
		btn_logOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Logout clears the login flag, records the logout time, blanks the SDK
				// credentials and stops the alarm manager before the login screen opens.
				UserSharedPreference.getInstance(HomeScreen.this).setLoginedSuccess(false);
				/* Set Current system time to last login time */
				UserSharedPreference.getInstance(HomeScreen.this).setLastLoginTime(System.currentTimeMillis());
				SDKSharedData.getInstance().setUserId("");
				SDKSharedData.getInstance().setUserPassword("");
				new Utility(HomeScreen.this).stopAlarmManager();
				Intent i = new Intent(HomeScreen.this,
						com.velretor.spotconnect.app.ui.activity.LoginActivity.class);
				// NEW_TASK with CLEAR_TASK empties the whole task, so Back from the login screen
				// cannot return to these tabs.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();
			}
		});
		utility=new Utility(HomeScreen.this);
		mTabHost = getTabHost();
		
		try {
			version = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// Only version name "1.1.1" hides history; any other name enables it.
			if (version != null && version.equals("1.1.1")){
				isHistoryEnabled = false;
			}else{
				isHistoryEnabled = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Tab tags stay "0" to "4" even when history is missing, so with four tabs the settings
		// tab has tag "3" but index 2. setTitleAsPerCurrentTab goes by tag, while the rest of this
		// class goes by index.
		mTabHost.addTab(mTabHost.newTabSpec("0").setIndicator(homeResource.getString(R.string.home), getResources().getDrawable(R.drawable.selector_spot_tab)).setContent(mSpotScreen));
		mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator(homeResource.getString(R.string.screen_title_contactsScreen), getResources().getDrawable(R.drawable.selector_contact_tab)).setContent(mContactScreen));
		if(isHistoryEnabled){
			mTabHost.addTab(mTabHost.newTabSpec("2").setIndicator(homeResource.getString(R.string.screen_title_history_Screen), getResources().getDrawable(R.drawable.selector_history_tab)).setContent(mHistoryScreen));
		}else{
			// Without history, settings moves to index 2 and only four tabs exist, so the fallback
			// and the count shift down by one.
			mCurrentTab = 2;
			totalTabs = 4;
		}
		mTabHost.addTab(mTabHost.newTabSpec("3").setIndicator(homeResource.getString(R.string.screen_title_setting), getResources().getDrawable(R.drawable.selector_settings_tab)).setContent(mSettingScreen));
		mTabHost.addTab(mTabHost.newTabSpec("4").setIndicator(homeResource.getString(R.string.screen_title_help_info), getResources().getDrawable(R.drawable.selector_info_tab)).setContent(mInfoScreen));
		
		/* This intent action is used to check if the settings option has been 
		 * selected from the popup menu of the device selection screen*/
		if (getIntent().getAction() != null && getIntent().getAction().equals(getResources().getString(R.string.action_launch_home_with_settings)))
		{
			if (getIntent().getBooleanExtra("StartSyncing", false))
				startSyncing = true;	
			// This runs before the tab-change listener is attached, so opening settings here skips
			// the connection checks in onTabChanged.
			mTabHost.setCurrentTab(mCurrentTab);
		}
		
		registerReceiverForBroadCast();
		
		// The listener is attached after all tabs exist, so adding tabs above does not trigger the
		// guard logic.
		mTabHost.setOnTabChangedListener(this);
		
		// totalTabs must equal the number of tabs added, or getChildAt returns no view for the
		// missing index.
		for (int i =0; i < totalTabs; i++)
		{
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //for Tab Title
			tv.setTextColor(this.getResources().getColorStateList(R.color.selector_tab_text));
		}
		utility.startBatteryGpsIcon();
	}
	
	public void initIntent() {

		mSpotScreen = new Intent(this, SPOTActivity.class);
		mContactScreen = new Intent(this, ContactTabScreen.class);
		mHistoryScreen = new Intent(this, HistoryActivity.class);
		mSettingScreen = new Intent(this, SettingsActivity.class);
		mInfoScreen = new Intent(this, InfoActivity.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in registerReceiverForBroadCast; the status receiver gets
		// its own unregister call.
		unregisterReceiver(receiverForActivity);
		if (queryStatusReceiver != null)
			queryStatusReceiver.unregisteredReceiver();
		// The package limits the service intent to this app.
		stopService(new Intent().setAction(getResources().getString(R.string.action_background_bluetooth_service)).setPackage(getPackageName()));
	}	

	public void onTabChanged(String tabId) {
		
		setTitleAsPerCurrentTab();
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any soft keyboard left open by the previous tab.
		imm.hideSoftInputFromWindow(mTabHost.getApplicationWindowToken(), 0);
		// Logout is offered only on the Spot tab at index 0.
		if (mTabHost.getCurrentTab() == 0) {
			btn_logOut.setVisibility(View.VISIBLE);
		} else {
			btn_logOut.setVisibility(View.INVISIBLE);
		}
		
		// Index 2 is history only when history is enabled; with four tabs, index 2 is settings.
		if (isHistoryEnabled && mTabHost.getCurrentTab() == 2) {
			messageHistoryHelp_btn.setVisibility(View.VISIBLE);
		} else {
			messageHistoryHelp_btn.setVisibility(View.GONE);
		}
		
		if (isHistoryEnabled && mTabHost.getCurrentTab() == 2)
		{
			// The warning appears only until the user stores the "don't show again" choice, and
			// only while a communicator is connected.
			if(!UserSharedPreference.getInstance(this).getHistoryAlertWindow()) 
			{
				if (CommunicatorInfo.getInstance().isCommunicatorConnected())
					showAlertDialogForHistoryWarning();
			}
		}
		
		
		/* Without a connected communicator, switch back to the previous tab */
		if(!CommunicatorInfo.getInstance().isCommunicatorConnected()){
			// Example with five tabs: the user is on settings (mCurrentTab 3), no communicator is
			// connected, and the user taps Spot (0). setCurrentTab(3) sends them back. That call
			// re-enters this listener for tab 3, which passes and leaves mCurrentTab at 3.
			int currentTab = mTabHost.getCurrentTab();
			if(currentTab == 0 || currentTab == 1){
				mTabHost.setCurrentTab(mCurrentTab);
			}
			if(isHistoryEnabled){
				if(currentTab == 2){
					mTabHost.setCurrentTab(mCurrentTab);
				}
			}
			
			// Remembers the accepted tab as the next fallback; this only happens in the
			// disconnected and validation-failed branches.
			mCurrentTab = mTabHost.getCurrentTab();
		}
		/* If the device is connected but its validation has failed,
		 * the contact and history tabs should not be available
		 */
		else if(CommunicatorInfo.getInstance().isCommunicatorConnected())/*If there is device connected*/
		{
			// After a failed validation, Contacts and, if present, History are refused, while Spot
			// and the remaining tabs stay reachable.
			if (LauncherPairingActivity.isDeviceValidationFailed){
				if (mTabHost.getCurrentTab() == 1 || (isHistoryEnabled && mTabHost.getCurrentTab() == 2))
					mTabHost.setCurrentTab(mCurrentTab);
				mCurrentTab = mTabHost.getCurrentTab();
			}
		}
	}
	
	public void showAlertDialogForHistoryWarning(){
		ShowAlertDialog alert = new ShowAlertDialog(HomeScreen.this);
		CharSequence item [] = {Html.fromHtml(getString(R.string.settings_decimal_degree)), Html.fromHtml(getString(R.string.settings_dms_degree))};
		
		alert.showDialog("Important Information", getResources().getString(R.string.history_screen_warning), "Don't show again",
				"OK", new ShowAlertDialog.AlertResult() {
					public void calledOnAlertDialogResponse(Message msg) {
						// A what of 1 stores the flag that suppresses this warning in
						// onTabChanged, and 2 clears it; any other value leaves it unchanged.
						if(msg.what == 1){
							UserSharedPreference.getInstance(HomeScreen.this).setHistoryAlertWindow(true);
						}else if(msg.what == 2){
							UserSharedPreference.getInstance(HomeScreen.this).setHistoryAlertWindow(false);
						}
					}
				});
		
	}
	public void setTitleBarText(String title){
	}
	
	
	private void registerReceiverForBroadCast() {
			// Only senders holding AppConstants.BROADCAST_PERMISSION can reach this receiver. The
			// QueryStatusReceiver gets this activity as its context and as the callback whose
			// UpdateApplication it can call.
			registerReceiver(receiverForActivity, new IntentFilter(
				getResources().getString(R.string.action_set_title)), AppConstants.BROADCAST_PERMISSION, null);
			queryStatusReceiver = new QueryStatusReceiver(this,this);
	}

	/**
	 * Broadcast receiver to set the title of the HomeScreen.
	 */
	BroadcastReceiver receiverForActivity = new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {

			// A "Title" extra is shown as is. Without one, the app name is used, with " beta"
			// added for every server index except 4.
			if(intent.getExtras().getString("Title") != null){
			tvTitle.setText(intent.getExtras().getString("Title"));
			}
			  
			else
			{
				tvTitle.setText(getString(R.string.app_name));
				int iServerIndex = UserSharedPreference.getInstance(HomeScreen.this).getServerIndex();
				switch(iServerIndex)
				{
				case 4:
					tvTitle.setText(getString(R.string.app_name));
					break;				
				case 5:	
					tvTitle.setText(getString(R.string.app_name) + " beta");
					break;
					default:
						tvTitle.setText(getString(R.string.app_name) + " beta");
						break;
				}
			}	
		}
	};
	
	/**
	 * Custom Callback Interface to handle other events.
	 */
	public void UpdateApplication(Message msg) {

		SpotSDKLogger.getInstance().logToFile(Level.INFO, "HomeScreen.updateApplication() ACTIVITY STILL GETTING UPDATED");
		// Any arg1 other than these two codes only refreshes the status icon.
		if(msg.arg1 != 1542 && msg.arg1 != 1543){
			utility.setStatusIcon();
		}else{
			 // Opens pairing, then DeviceNotConnectedActivity with CLEAR_TOP, and finishes this
			 // screen so it is not left behind them.
			 Intent pairingIntent = new Intent(HomeScreen.this,LauncherPairingActivity.class);
			 startActivity(pairingIntent);
			 Intent intent = new Intent(HomeScreen.this,DeviceNotConnectedActivity.class);
			 intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			 startActivity(intent);
			 HomeScreen.this.finish();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		setTitleAsPerCurrentTab();
		
		// Records this screen as the current activity in shared state.
		SharedData.activity=HomeScreen.this;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getAction() != null)
		{
			if (intent.getAction().equals(getResources().getString(R.string.action_launch_home_with_spot)))
			{
				mTabHost.setCurrentTab(0);
			}
			else if (intent.getAction().equals(getResources().getString(R.string.action_launch_home_with_settings)))
			{
				// totalTabs - 2 is the settings index in both layouts: 5 - 2 = 3 and 4 - 2 = 2.
				mTabHost.setCurrentTab(totalTabs - 2);
			}
		}
	}
	
	void setTitleAsPerCurrentTab()
	{
		// Goes by tag, not index, so the same title logic holds whether or not the history tab
		// exists.
		if(mTabHost.getCurrentTabTag().equalsIgnoreCase("0"))
		{
			int iServerIndex = UserSharedPreference.getInstance(HomeScreen.this).getServerIndex();
			switch(iServerIndex)
			{
			case 4:
				tvTitle.setText(getString(R.string.screen_title_spot_screen));
				break;				
			case 5:	
				tvTitle.setText(getString(R.string.screen_title_spot_screen) + " beta");
				break;
				default:
					tvTitle.setText(getString(R.string.screen_title_spot_screen) + " beta");
					break;
			}
			// This final assignment leaves the Spot tab with the plain title, whatever the server
			// index.
			tvTitle.setText(getResources().getString(R.string.screen_title_spot_screen));
		}
		else if(mTabHost.getCurrentTabTag().equalsIgnoreCase("1"))
		{
			tvTitle.setText(getResources().getString(R.string.screen_title_contactsScreen));
			
		}
		else if(mTabHost.getCurrentTabTag().equalsIgnoreCase("2"))
		{
			tvTitle.setText(getResources().getString(R.string.screen_title_history_Screen));
		}
		else if(mTabHost.getCurrentTabTag().equalsIgnoreCase("3"))
		{
			tvTitle.setText(getResources().getString(R.string.screen_title_setting));
		}
		else if(mTabHost.getCurrentTabTag().equalsIgnoreCase("4"))
		{
			tvTitle.setText(getResources().getString(R.string.title_helpinfo));
		}
	}
}
