/*
 * Runs the settings screen: it binds the layout's buttons, sends every click to one
 * SettingsActivityController, and writes stored preferences and device status into button labels.
 * onCreate builds the screen once, and onResume refreshes the labels, the pairing text and which
 * device-dependent buttons are enabled. QueryStatusReceiver is handed this activity as its UI
 * callback, and status messages arrive in UpdateApplication, which changes the same buttons. State
 * is shared through statics: SharedData.activity is set here for the dialog helpers,
 * SharedData.QUERY_STATUS_ENTITY_RESPONSE holds the device status, and HomeScreen.startSyncing
 * asks this screen to start a sync.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.broadcastreceivers.QueryStatusReceiver;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.ui.controller.SettingsActivityController;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity for the settings tab; it also serves as InterfaceFactory.UpdateApplicationUI, so device
 * status messages update its buttons directly.
 */
public class SettingsActivity extends Activity implements InterfaceFactory.UpdateApplicationUI {
	/**
	 * The view fields are public and are set in init; the controller receives this activity and
	 * can reach them.
	 */
	public TextView tvTrackingMode;
	
	public Button mTimeout;	
	public Button pairedDeviceBtn;
	public Button preDefineMsgBtn;
	public Button viewModeBtn;
	public Button debuggingBtn;
	public Button hifitrackingBtn;
	public Button logoutBtn;
	public Button contactBtn;
	public Button androidOverSpotBtn;
	public Button serverBtn;
	public Button syncApplication;
	public Button degreeBtn;
	public Button socialConnectionBtn;
	public Button mapServerBtn;
	public Button hifiTrackingModeBtn;
	public Button hifiSettingsBtn;
	public Button deliveryConfBtn;
	public Button coordinatesBtn;
	public Button batteryBtn;
	public Button GPSBtn;
	public Button pdmTooltipBtn;
	public Button offlineMapCache;
	public Button offlineMaps;
	public Button offlineMapMode;
	public TableRow settings_hifi_settings_btnrow;
	public TableRow settings_hifi_tracking_btnrow;	
	public TextView settings_offline_tv;
	/**
	 * Holds this activity and is set at the start of init.
	 */
	Context context;	
	public TextView lastSyncTimeLabel;
	public String sLogTag = SettingsActivity.class.getSimpleName();
	/**
	 * Stays null until init runs, and init creates it before any listener is attached.
	 */
	SettingsActivityController settingActivityController = null;

	/**
	 * SimpleDateFormat pattern for the last sync label: abbreviated month, two-digit day,
	 * four-digit year and 24-hour hours and minutes.
	 */
	public final String CACHE_FORMAT = "MMM dd, yyyy HH:mm";

	/**
	 * Divisor that turns the stored timeout into an index in timeout_array.
	 */
	public final int TEN_MILLISEC = 10000;
	
	/**
	 * The layout must be set before init, because init looks up every view by id; the receiver is
	 * created after init, so the fields it may update already exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_screen);
		init();
		registerReceiverForBroadCast();
	}

	/**
	 * Binds the views, fills the labels that depend on stored preferences and device status, shows
	 * the HiFi controls when allowed and attaches the listeners.
	 */
	private void init() {
		this.context = this;
		// One controller serves as the click listener for every button below, so it must tell
		// buttons apart by the clicked view.
		settingActivityController = new SettingsActivityController(this);		
		this.socialConnectionBtn = (Button)  findViewById(R.id.settings_social_connection_btn);
		this.pairedDeviceBtn = (Button) findViewById(R.id.settings_paired_to_device_btn);
		this.viewModeBtn = (Button) findViewById(R.id.settings_view_mode_btn);		
		this.debuggingBtn = (Button) findViewById(R.id.settings_allow_debugging_btn);
		this.hifitrackingBtn = (Button) findViewById(R.id.settings_high_fidelity_tracking_btn);
		this.preDefineMsgBtn = (Button) findViewById(R.id.settings_predefined_message_btn);
		this.logoutBtn = (Button) findViewById(R.id.settings_logout_btn);
		this.androidOverSpotBtn = (Button) findViewById(R.id.settings_android_over_spot_btn);
		this.syncApplication = (Button) findViewById(R.id.settings_sync_btn);
		this.serverBtn = (Button) findViewById(R.id.settings_http_server_btn);
		this.contactBtn = (Button) findViewById(R.id.settings_contact_btn);
		this.mTimeout = (Button) findViewById(R.id.settings_time_out);
		this.degreeBtn = (Button) findViewById(R.id.settings_coordinate_degree_btn);
		this.mapServerBtn = (Button) findViewById(R.id.settings_offline_map_server);
		this.hifiTrackingModeBtn = (Button) findViewById(R.id.settings_hifi_tracking_btn);
		this.hifiSettingsBtn = (Button) findViewById(R.id.settings_hifi_settings_btn);
		this.settings_hifi_tracking_btnrow = (TableRow) findViewById(R.id.settings_hifi_tracking_btnrow);
		this.settings_hifi_settings_btnrow = (TableRow) findViewById(R.id.settings_hifi_settings_btnrow);
		this.deliveryConfBtn =  (Button) findViewById(R.id.settings_delivery_conf_btn);
		// Uses the same view id as degreeBtn, so coordinatesBtn and degreeBtn are the same button
		// and the GPS format text set later appears on it.
		this.coordinatesBtn = (Button) findViewById(R.id.settings_coordinate_degree_btn);
		this.batteryBtn = (Button) findViewById(R.id.settings_battery_btn);
		this.GPSBtn = (Button) findViewById(R.id.settings_gps_btn);
		this.pdmTooltipBtn = (Button) findViewById(R.id.pdm_tooltip_btn);
		this.settings_offline_tv = (TextView) findViewById(R.id.settings_offline_tv);
		// "&amp;" renders as "&", and the sup/small tags draw "SM" as a small superscript.
		this.settings_offline_tv.setText(Html.fromHtml("Map &amp; Go<sup><small>SM</small></sup>:"));
		// Stored timeout to array index: a timeout of 30000 gives 30000 / 10000 - 1 = 2, the third
		// entry of timeout_array. The stored value must give an index inside the array, or the
		// lookup throws.
		int position = ((UserSharedPreference.getInstance(this).getTimeOut())/TEN_MILLISEC)-1;
		mTimeout.setText(getString(R.string.settings_time_out)+" : "+getResources().getStringArray(R.array.timeout_array)[position]);
		// The stored tracking mode is used directly as the index into hifi_mode_array, so mode 0
		// selects the first label.
		hifiTrackingModeBtn.setText(getString(R.string.settings_hifi_tracking)+" "+getResources().getStringArray(R.array.hifi_mode_array)[(UserSharedPreference.getInstance(this).getTrackingMode())]);
		this.lastSyncTimeLabel = (TextView) findViewById(R.id.last_sync_timeLabel);
		this.tvTrackingMode = (TextView) findViewById(R.id.settings_hifi_tracking_mode_tv);	
		this.offlineMapCache = (Button) findViewById(R.id.settings_offline_map_cache);
		this.offlineMaps = (Button) findViewById(R.id.settings_offline_maps);
		this.offlineMapMode = (Button) findViewById(R.id.settings_offline_map_mode);
		// HiFi tracking controls are shown only when the app version allows it
		Utility mUtility = new Utility(this); 		
		boolean checkVersion = mUtility.checkAppVersion();
		
		// When the check fails nothing is changed, so these views keep whatever visibility the
		// layout gives them.
		if (checkVersion) {
			tvTrackingMode.setVisibility(View.VISIBLE);
			settings_hifi_tracking_btnrow.setVisibility(View.VISIBLE);
			hifiTrackingModeBtn.setVisibility(View.VISIBLE);
			settings_hifi_settings_btnrow.setVisibility(View.VISIBLE);
			hifiSettingsBtn.setVisibility(View.VISIBLE);
		}
		
		this.pairedDeviceBtn.setOnClickListener(settingActivityController);	
		this.preDefineMsgBtn.setOnClickListener(settingActivityController);
		this.socialConnectionBtn.setOnClickListener(settingActivityController);
		this.logoutBtn.setOnClickListener(settingActivityController);		
		this.debuggingBtn.setOnClickListener(settingActivityController);		
		this.androidOverSpotBtn.setOnClickListener(settingActivityController);
		this.syncApplication.setOnClickListener(settingActivityController);
		offlineMapCache.setOnClickListener(settingActivityController);
		offlineMaps.setOnClickListener(settingActivityController);
		offlineMapMode.setOnClickListener(settingActivityController);
		this.contactBtn.setOnClickListener(settingActivityController);
		this.mTimeout.setOnClickListener(settingActivityController);
		this.viewModeBtn.setOnClickListener(settingActivityController);
		this.hifiTrackingModeBtn.setOnClickListener(settingActivityController);
		this.hifiSettingsBtn.setOnClickListener(settingActivityController);
		this.serverBtn.setOnClickListener(settingActivityController);
		this.degreeBtn.setOnClickListener(settingActivityController);		
		this.mapServerBtn.setOnClickListener(settingActivityController);
		this.deliveryConfBtn.setOnClickListener(settingActivityController);
		this.batteryBtn.setOnClickListener(settingActivityController);
		this.GPSBtn.setOnClickListener(settingActivityController);
		// pdmTooltipBtn click handler
		this.pdmTooltipBtn.setOnClickListener(settingActivityController);
		// When CommunicatorInfo has no instance, the battery label falls back to OK and the GPS
		// label to no GPS.
		CommunicatorInfo communicatorConstants = CommunicatorInfo.getInstance();
		if(communicatorConstants!= null && communicatorConstants.isBatteryLow()){
			batteryBtn.setText(getString(R.string.settings_battery)+" : "+getString(R.string.settings_battery_low));
		}else {
			batteryBtn.setText(getString(R.string.settings_battery)+" : "+getString(R.string.settings_battery_ok));
		}
	
		// A level of 0 shows no GPS, 1 shows 2D and 2 shows 3D; any other non-zero level sets no
		// text here, so the layout's label stays.
		if(communicatorConstants != null && communicatorConstants.getCurrentGPSLevel() != 0){
			if(communicatorConstants.getCurrentGPSLevel() == 1){
				GPSBtn.setText(getString(R.string.settings_gps) + " : "+getString(R.string.settings_gps_2D_gps));
			}else if(communicatorConstants.getCurrentGPSLevel() == 2){
				GPSBtn.setText(getString(R.string.settings_gps) + " : "+getString(R.string.settings_gps_3D_gps));
			}
		}else
			GPSBtn.setText(getString(R.string.settings_gps) + " : "+getString(R.string.settings_gps_no_gps));
		
		// Only init calls this method, so the offline mode label shows the value stored when the
		// screen was created.
		updateOfflineModeUI();
	}

	/**
	 * Reads the stored offline mode flag and shows it as ON or OFF after the button's title.
	 */
	private void updateOfflineModeUI() {
	UserSharedPreference pref = UserSharedPreference.getInstance(this);
	
		boolean mode = pref.getOfflineMode();
		offlineMapMode.setText(getString(R.string.settings_offline_map_mode) + " : " +   ( (mode) ? "ON" : "OFF"));
		
	} //end updateOfflineModeUI
	/**
	 * Runs each time the tab comes back into view, so labels changed on other screens or through
	 * dialogs are read again from preferences and device status.
	 */
	protected void onResume() {
		super.onResume();
		// Dialog helpers such as showCustomizeDialogforViewMode build their ShowAlertDialog on
		// SharedData.activity, so it has to point here before any of them runs.
		SharedData.activity = this;
		setPairToDeviceButtonText();
		setGPSFormatText();		
		setDebuggingButtonText();
		// The stored map type is the index into tile_source_array, so type 0 shows the first tile
		// source.
		mapServerBtn.setText(getString(R.string.settings_offline_map_server) + " : " + getResources().getStringArray(R.array.tile_source_array)[(UserSharedPreference.getInstance(this).getMapType())]);
		// The device buttons are enabled only when device validation has not failed, a user id and
		// a password are both stored, and the communicator is connected; in every other case they
		// are disabled.
		if (!LauncherPairingActivity.isDeviceValidationFailed) {
			if (SDKSharedData.getInstance().getUserId() != null && SDKSharedData.getInstance().getUserPassword() != null) {
				if (CommunicatorInfo.getInstance().isCommunicatorConnected())
					enableButton();
				else {
					disableButtonOnDevicevaidationFail();
				}
			} else {
				disableButtonOnDevicevaidationFail();
			}
		}else{
			disableButtonOnDevicevaidationFail();
		}
		// The flag is cleared before the click, so a request from HomeScreen starts a sync only
		// once, on the next resume.
		if (HomeScreen.startSyncing) {
			HomeScreen.startSyncing = false;
			syncApplication.performClick();
		}
		
		// The last cache time is kept per user name; a value of 0 counts as never synced and shows
		// "--".
		Long lastCacheTime = UserSharedPreference.getInstance(this).getLastCacheTime(UserSharedPreference.getInstance(this).getUserName());

		if (lastCacheTime != 0) {
			SimpleDateFormat formatForTiming = new SimpleDateFormat(CACHE_FORMAT);
			lastSyncTimeLabel.setText(formatForTiming.format(new Date(lastCacheTime)));

		} else {
			lastSyncTimeLabel.setText("--");
		}
	}

	

	
	/**
	 * Enables the same nine device-dependent buttons that disableButtonOnDevicevaidationFail
	 * disables, so both lists must change together; pairing, logout, contact, timeout and the
	 * other buttons stay usable in both states.
	 */
	private void enableButton() {
		this.socialConnectionBtn.setEnabled(true);
		// Focusability follows the enabled state, so key navigation skips the buttons that are
		// disabled.
		this.socialConnectionBtn.setFocusable(true);
		this.viewModeBtn.setEnabled(true);
		this.viewModeBtn.setFocusable(true);
		this.hifitrackingBtn.setEnabled(true);
		this.hifitrackingBtn.setFocusable(true);
		this.preDefineMsgBtn.setEnabled(true);
		this.preDefineMsgBtn.setFocusable(true);
		this.syncApplication.setEnabled(true);
		this.syncApplication.setFocusable(true);
		this.androidOverSpotBtn.setEnabled(true);
		this.androidOverSpotBtn.setFocusable(true);
		this.mapServerBtn.setEnabled(true);
		this.mapServerBtn.setFocusable(true);
		this.offlineMapCache.setEnabled(true);
		this.offlineMapCache.setFocusable(true);
		this.offlineMaps.setEnabled(true);
		this.offlineMaps.setFocusable(true);
	}
	
	private void disableButtonOnDevicevaidationFail() {
		this.socialConnectionBtn.setEnabled(false);
		this.socialConnectionBtn.setFocusable(false);
		this.viewModeBtn.setEnabled(false);
		this.viewModeBtn.setFocusable(false);
		this.hifitrackingBtn.setEnabled(false);
		this.hifitrackingBtn.setFocusable(false);
		this.preDefineMsgBtn.setEnabled(false);
		this.preDefineMsgBtn.setFocusable(false);
		this.syncApplication.setEnabled(false);
		this.syncApplication.setFocusable(false);
		this.androidOverSpotBtn.setEnabled(false);
		this.androidOverSpotBtn.setFocusable(false);
		this.mapServerBtn.setEnabled(false);
		this.mapServerBtn.setFocusable(false);
		this.offlineMapCache.setEnabled(false);
		this.offlineMapCache.setFocusable(false);
		this.offlineMaps.setEnabled(false);
		this.offlineMaps.setFocusable(false);
	}
	
	/**
	 * Connected with a known id, the button shows the unpair label plus the id; connected with a
	 * null id, only the unpair label; not connected, the pair label.
	 */
	private void setPairToDeviceButtonText() {
		if (CommunicatorInfo.getInstance().isCommunicatorConnected()) {
			if(CommunicatorInfo.getInstance().getCommunicatorID()!=null){
				pairedDeviceBtn.setText(getResources().getString(R.string.settings_unpair_from_device)
						+ " : " + CommunicatorInfo.getInstance().getCommunicatorID());
				// An empty id still goes on the label, and CommunicationManager is asked for the
				// id, with a new Handler on this activity's thread.
				if (CommunicatorInfo.getInstance().getCommunicatorID().equals("")) {
					CommunicationManager communicationManager = CommunicationManager.getInstance(this, new Handler());
					communicationManager.getCommunicatorId();
				}
	
			} else {
				pairedDeviceBtn.setText(getResources().getString(R.string.settings_unpair_from_device));
			}
		} else {			
			// While the device is not connected, the shared status response is set to OFF mode so
			// that other readers see no device.
			if(SharedData.QUERY_STATUS_ENTITY_RESPONSE != null)
				SharedData.QUERY_STATUS_ENTITY_RESPONSE.setCurrentModeOfOperation((GlobalConstants.CommunicatorMode.OFF_MODE.getCode()));
			pairedDeviceBtn.setText(getResources().getString(R.string.settings_paired_to_device));
		}
	}
	
	public void showCustomizeDialogforViewMode() {

		// The dialog title decides which setting the shared settings dialog changes; the items are
		// map view and satellite view, in that order.
		final String[] viewItems = { getResources().getString(R.string.viewmode_map_string), 			
									 getResources().getString(R.string.viewmode_satellite_string)
									};

		ShowAlertDialog showAlerDialog = new ShowAlertDialog(SharedData.activity);
		showAlerDialog.showCustomizeDialogforSettings(getResources().getString(R.string.screen_title_view), viewItems);
		

	}
	
	public void showCustomizeDialogforServer() {

		// The three server names are fixed text here and do not come from string resources.
		final String[] viewItems = { "Jane Server",			
									 "SpotDC Server",
									 "Login Test Server"
									};

		ShowAlertDialog showAlerDialog = new ShowAlertDialog(SharedData.activity);
		showAlerDialog.showCustomizeDialogforSettings(getResources().getString(R.string.settings_server_link_btn), viewItems);
		

	}

	/**
	 * A window gets focus again when a dialog over it closes, so the debugging and GPS format
	 * labels show a choice made in that dialog at once.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		setDebuggingButtonText();
		setGPSFormatText();
	}
	
	private void setGPSFormatText(){
		// The flag being true means degrees-minutes-seconds: true shows the DMS label and false
		// the decimal degrees label.
		boolean isDegree =  UserSharedPreference.getInstance(this).IsCoordinateInDegree();
		if(isDegree){
			
			coordinatesBtn.setText(getResources().getString(R.string.settings_gps_format_dms));
			
		}else{
			coordinatesBtn.setText(getResources().getString(R.string.settings_gps_format_decimal_degrees));
		}
	}
	
	private void setDebuggingButtonText() {
		boolean isDebuggingModeEnabled;
		{
			// Only the label changes here; the flag itself is set elsewhere, through the debugging
			// dialog.
			isDebuggingModeEnabled = UserSharedPreference.getInstance(this).getIsDebuggingModeEnable();
			if (isDebuggingModeEnabled) {
				debuggingBtn.setText(getResources().getString(R.string.settings_allow_debugging_on));
			} else {
				debuggingBtn.setText(getResources().getString(R.string.settings_allow_debugging_off));
			}
		}
	}
	
	public void showCustomizeDialogforDebuggingMode() {

		// Yes comes first and No second; the shared settings dialog picks the setting from the
		// debugging title.
		final String[] viewItems = { getResources().getString(R.string.yes_string), 			
									 getResources().getString(R.string.no_string)
									};

		ShowAlertDialog showAlerDialog = new ShowAlertDialog(SharedData.activity);
		showAlerDialog.showCustomizeDialogforSettings(getResources().getString(R.string.screen_title_debugging), viewItems);
		

	}
	
	public void showCustomizeDialogforAndroidOverSpotButton() {

		// Same Yes/No list as the debugging dialog; here the title refers to the Android over Spot
		// setting.
		final String[] viewItems = { getResources().getString(R.string.yes_string), 			
									 getResources().getString(R.string.no_string)
									};

		ShowAlertDialog showAlerDialog = new ShowAlertDialog(SharedData.activity);
		showAlerDialog.showCustomizeDialogforSettings(getResources().getString(R.string.screen_title_android_over_spot), viewItems);
		

	}

	@Override
	public void UpdateApplication(Message msg) {
		// 1542 / 1543: device disconnected or failed validation
		if(msg.arg1==1542 || msg.arg1==1543){
			CommunicatorInfo.getInstance().setCommunicatorConnected(false);
			if(SharedData.QUERY_STATUS_ENTITY_RESPONSE != null)
				SharedData.QUERY_STATUS_ENTITY_RESPONSE.setCurrentModeOfOperation((GlobalConstants.CommunicatorMode.OFF_MODE.getCode()));
			
			pairedDeviceBtn.setText(getResources().getString(R.string.settings_paired_to_device));
			disableButtonOnDevicevaidationFail();
			
		} else if (msg.arg1 == 1553) {
			// 1553: battery / GPS status update
			switch (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getBatteryStatus()) {
			case 0:
				batteryBtn.setText(getString(R.string.settings_battery)+" : "+getString(R.string.settings_battery_ok));
				break;
			case 1:
				batteryBtn.setText(getString(R.string.settings_battery)+" : "+getString(R.string.settings_battery_low));
				break;
			default:
				batteryBtn.setText(getString(R.string.settings_battery)+" : "+getString(R.string.settings_battery_ok));
				break;
			}
			
			// Unlike init, a GPS level other than 1 or 2 falls to the no GPS label here; messages
			// with any other arg1 change nothing.
			switch (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentGPSLevel()) {
			case 0:
				GPSBtn.setText(getString(R.string.settings_gps) + " : "+getString(R.string.settings_gps_no_gps));
				break;
			case 1:
				GPSBtn.setText(getString(R.string.settings_gps) + " : "+getString(R.string.settings_gps_2D_gps));
				break;
			case 2:
				GPSBtn.setText(getString(R.string.settings_gps) + " : "+getString(R.string.settings_gps_3D_gps));
				break;
			default:
				GPSBtn.setText(getString(R.string.settings_gps) + " : "+getString(R.string.settings_gps_no_gps));
				break;
			}
		}
		
	}

	/**
	 * The receiver gets this activity both as context and as UI callback; no reference to it is
	 * kept here.
	 */
	private void registerReceiverForBroadCast() {
		new QueryStatusReceiver(this, this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the launcher home screen and consumes the key, so the default Back handling
		// does not finish the tabs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent("android.intent.action.MAIN");
			i.addCategory("android.intent.category.HOME");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			return true;
		}
		// Any key other than Back falls through to the default Activity handling.
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Radio dialog for the coordinate format: item 0 is decimal degrees and item 1 is DMS, and the
	 * stored flag picks the preselected item (true gives 1).
	 */
	public void showCoordinateDegreeDialog() {
		ShowAlertDialog alert = new ShowAlertDialog(this);
		int deFaultSelectedPosition;
		if(UserSharedPreference.getInstance(this).IsCoordinateInDegree()){
			deFaultSelectedPosition = 1;
		}else{
			deFaultSelectedPosition = 0;
		}
		CharSequence[] items = { 
				Html.fromHtml(getString(R.string.settings_decimal_degree)),
				Html.fromHtml(getString(R.string.settings_dms_degree))};
		alert.showDialogWithRadioButtonGeneral(getString(R.string.settings_coordinate_degree_btn),
				getString(R.string.settings_coordinate_degree_msg), items, deFaultSelectedPosition, null, null, 
					new ShowAlertDialog.AlertResult() {

						@Override
						public void calledOnAlertDialogResponse(Message msg) {
							// The chosen position comes back as an Integer in msg.obj: 0 stores
							// false (decimal), 1 stores true (DMS), and any other value stores
							// nothing. The label is refreshed later by onWindowFocusChanged or
							// onResume, not here.
							if(((Integer) msg.obj) == 0){
								UserSharedPreference.getInstance(SettingsActivity.this).setCoordinateInDegree(false);
							}else if(((Integer) msg.obj) == 1){
								UserSharedPreference.getInstance(SettingsActivity.this).setCoordinateInDegree(true);
							}
						}
					});

	}
	
	public void showBatteryDialog() {
		// Unlike the settings dialogs, the battery, GPS and help dialogs are built on this
		// activity directly, not on SharedData.activity.
		ShowAlertDialog alert = new ShowAlertDialog(this);
		alert.showBatteryDialog(getString(R.string.settings_battery_title));
	}
	
	public void showGPSDialog() {
		ShowAlertDialog alert = new ShowAlertDialog(this);
		alert.showGPSDialog(getString(R.string.settings_gps_title));

	}
	
	// pdmTooltipBtn click handler
	public void showPDMHelpDialog() {
		// Shows the predefined message help text in the general help layout, with bodyTV as the
		// view that receives the body text.
		ShowAlertDialog alert = new ShowAlertDialog(this);
		alert.showTextOnlyDialog(getString(R.string.screen_title_predefine_msg_screen),
				getString(R.string.settings_pdm_help_text), R.layout.general_help_dialog, R.id.bodyTV);
	}

	
}
