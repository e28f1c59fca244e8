/*
 * Handles clicks on the settings screen and runs the full data sync, showing its progress in a
 * dialog. onClick compares the clicked view with fields of SettingsActivity or checks its resource
 * id, then opens another screen, shows a choice dialog, or toggles a preference. For a sync,
 * onClick hands mHandler to a SyncManager, which reports each stage back through message codes
 * that update the dialog, and a final code that closes it and records the sync time. The choice
 * dialogs read the current value from UserSharedPreference, write the new one back, and relabel
 * the button that opened them.
 */
package com.velretor.spotconnect.app.ui.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.ContactScreenForNative_Server;
import com.velretor.spotconnect.app.ui.activity.CustomProgressDialogForSync;
import com.velretor.spotconnect.app.ui.activity.HifiActivity;
import com.velretor.spotconnect.app.ui.activity.LauncherPairingActivity;
import com.velretor.spotconnect.app.ui.activity.LoginActivity;
import com.velretor.spotconnect.app.ui.activity.OfflineMapsActivity;
import com.velretor.spotconnect.app.ui.activity.PreDefMsgScreen;
import com.velretor.spotconnect.app.ui.activity.SettingsActivity;
import com.velretor.spotconnect.app.ui.activity.SocialActivity;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.app.util.SyncManager;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Class SettingsActivityController is a controller class corresponds to the SettingsActivity.
 * 
 */
public class SettingsActivityController implements View.OnClickListener {

	/** The m settings activity. */
	private SettingsActivity mSettingsActivity;
	
	/**
	 * Always non-null because the constructor creates it; each sync started from onClick replaces
	 * it with a fresh dialog.
	 */
	private CustomProgressDialogForSync progressDialogForSync;
	
	/**
	 * Public static flags, so their values are shared by every instance and can be read from other
	 * classes; syncFailed is cleared when a sync starts and set by message 99.
	 */
	public static boolean syncingDoneFromSettings = false;
	public static boolean syncFailed = false;
	
	/**
	 * Receives SyncManager's progress messages: 101, 103 and 105 mark messages, groups and
	 * contacts as loading, 102, 104 and 106 mark them done, 99 reports a failure and 100 ends the
	 * sync.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what) {
			case 101:
				progressDialogForSync.setMessagesLoading();
				break;
				
			case 102:
				progressDialogForSync.setMessagesSyncDone();
				break;
				
			case 103:
				progressDialogForSync.setGroupsLoading();
				break;
				
			case 104:
				progressDialogForSync.setGroupsSyncDone();
				break;
				
			case 105:
				progressDialogForSync.setContactsLoading();
				break;
				
			case 106:
				progressDialogForSync.setContactsSyncDone();
				break;
				
			case 100:
				// The dialog may already be gone, so it is dismissed only while showing, and an
				// IllegalArgumentException from dismiss is ignored.
				if(progressDialogForSync != null && progressDialogForSync.isShowing()) {
					try{
						progressDialogForSync.dismiss();	
					}catch (IllegalArgumentException e) {
						
					}
					
				}
				
				// syncFailed is set by any earlier message 99 during this sync, so one failed
				// stage is enough to skip recording the sync time.
				if(!syncFailed) {
					String userName = UserSharedPreference.getInstance(mSettingsActivity).getUserName();
					// The time is saved per user name and then read back, so the label shows the
					// stored value.
					UserSharedPreference.getInstance(mSettingsActivity).setLastCacheTime(userName, System.currentTimeMillis());
					Long cacheTime = UserSharedPreference.getInstance(mSettingsActivity).getLastCacheTime(userName);
					
					SimpleDateFormat timingFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm");
					mSettingsActivity.lastSyncTimeLabel.setText(timingFormat.format(new Date(cacheTime)));
				}
				else {
					
					// On failure an alert with a single OK button is shown, and the last sync
					// label keeps its old value.
					AlertDialog.Builder builder = new AlertDialog.Builder(mSettingsActivity);
					builder.setTitle(mSettingsActivity.getResources().getString(R.string.sync_failed_title));
					builder.setMessage(mSettingsActivity.getResources().getString(R.string.sync_failed_body));
					builder.setCancelable(true);
					builder.setPositiveButton(mSettingsActivity.getResources().getString(R.string.ok),
							            new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
							                dialog.cancel();						 
							            }
							       
								    });	

					AlertDialog alert = builder.create();
					alert.show();
					
				}
				//Restart the Alarm Manager
				Utility utility = new Utility(mSettingsActivity);
				// Runs after both success and failure, so the alarm manager is restarted after
				// every sync.
				utility.setAlarmManager();
				break;
				
			// Marks only the stage still running as failed: getCurrentProcess is compared with the
			// loading codes 101, 103 and 105, and any other value leaves the dialog unchanged.
			case 99:
				syncFailed = true;
				if(null == progressDialogForSync)
				{
					return;
				}
				switch (progressDialogForSync.getCurrentProcess()) {
				case 101:
					progressDialogForSync.setMessagesSyncFailed();
					break;
				case 103:
					progressDialogForSync.setGroupSyncFailed();
					break;
				case 105:
					progressDialogForSync.setContactSyncFailed();
					
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Instantiates a new settings activity controller.
	 * 
	 * @param activity
	 *            the activity
	 */
	public SettingsActivityController(SettingsActivity activity) {
		// The dialog is built here, before any sync, so the handler's progress cases find a
		// non-null dialog.
		mSettingsActivity = activity;
		progressDialogForSync = new CustomProgressDialogForSync(mSettingsActivity);
		progressDialogForSync.getWindow().setBackgroundDrawable(mSettingsActivity.getResources().
				getDrawable(android.R.color.transparent));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Handle click of sync button
		if (v == mSettingsActivity.syncApplication) {
			// Reset before every sync so a failure from an earlier run does not mark this one as
			// failed.
			syncFailed = false;
			Utility utility = new Utility(mSettingsActivity);
			boolean isConnected = utility.isInternetConnected();
			
			// Check if internet connection is available
			if (isConnected) {
				progressDialogForSync = new CustomProgressDialogForSync(mSettingsActivity);
				progressDialogForSync.getWindow().setBackgroundDrawable(mSettingsActivity.getResources().
						getDrawable(android.R.color.transparent));
				// The dialog cannot be cancelled by the user; it closes only when message 100
				// arrives.
				progressDialogForSync.setCancelable(false);
				progressDialogForSync.show();
				SyncManager syncHelper = new SyncManager(mSettingsActivity, mHandler);
			
				syncHelper.syncAll();
				// Set right after syncAll returns, whatever the outcome later reported to
				// mHandler.
				syncingDoneFromSettings = true;
				
			} else {
				//if the user has no internet Connectivity and tries to sync an 
				//application ,then show a toast message saying that there is no Internet connection.
				showToastForNoInternetConnection();
			}
		}

		else if (v == mSettingsActivity.socialConnectionBtn) {
			Intent intent = new Intent();
			intent.setClass(mSettingsActivity, SocialActivity.class);
			mSettingsActivity.startActivity(intent);
		}

		else if (v == mSettingsActivity.pairedDeviceBtn) {
			// While a communicator is connected the button offers to unpair; otherwise it opens
			// pairing and closes this screen.
			if (CommunicatorInfo.getInstance().isCommunicatorConnected()) {
				ShowAlertDialog alert = new ShowAlertDialog(mSettingsActivity);
				alert.showDialogForUnpairDevice(mSettingsActivity.getResources()
						.getString(R.string.settings_unpair_title), mSettingsActivity.getResources()
						.getString(R.string.settings_unpair_title_message));
			} else {
				Intent intent = new Intent();
				intent.setClass(mSettingsActivity, LauncherPairingActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing pairing screen in
				// the task instead of stacking a second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mSettingsActivity.startActivity(intent);
				mSettingsActivity.finish();
			}

		} else if (v == mSettingsActivity.viewModeBtn) {
			mSettingsActivity.showCustomizeDialogforViewMode();
		}

		else if (v == mSettingsActivity.debuggingBtn) {
			mSettingsActivity.showCustomizeDialogforDebuggingMode();
		}
		else if (v.getId() == R.id.settings_hifi_tracking_btn) {
			// -1 stands for no status response received yet, so the current mode is read only when
			// SharedData holds one.
			int currentCommMode = -1; 
			
			if (null != SharedData.QUERY_STATUS_ENTITY_RESPONSE) {
				currentCommMode = SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getCurrentModeOfOperation();
			}
			
			// Switching is refused in any of the three tracking modes, with a short toast and no
			// dialog.
			if (GlobalConstants.CommunicatorMode.TRACK_MODE.getCode() == currentCommMode
					|| GlobalConstants.CommunicatorMode.COMBINEDCHECKINTRACK_MODE.getCode() == currentCommMode
					|| GlobalConstants.CommunicatorMode.COMBINEDPOITRACK_MODE.getCode() == currentCommMode) {
				Utility utility = new Utility(mSettingsActivity);
				utility.showToast(mSettingsActivity.getString(
						R.string.settings_hifi_switching_not_allowed), Toast.LENGTH_SHORT);
				return;
			}
			
			showHiFiTrackingModeDialog((Button) v);
		}
		else if (v.getId() == R.id.settings_hifi_settings_btn) {
			launchHifiSettingScreen();
		}

		else if (v == mSettingsActivity.preDefineMsgBtn) {
			Intent intent = new Intent(mSettingsActivity, PreDefMsgScreen.class);
			mSettingsActivity.startActivityForResult(intent, 0);
		}

		else if (v == mSettingsActivity.contactBtn) {
			Intent intent = new Intent();
			intent.putExtra("ID", 2);
			intent.setClass(mSettingsActivity, ContactScreenForNative_Server.class);
			mSettingsActivity.startActivity(intent);
		}

		else if (v == mSettingsActivity.logoutBtn) {
			// Logout clears the login flag, stores the current time as the last login time and
			// stops the alarm manager before the login screen opens.
			UserSharedPreference.getInstance(mSettingsActivity).setLoginedSuccess(false);
			UserSharedPreference.getInstance(mSettingsActivity).setLastLoginTime(
					System.currentTimeMillis());
			
			Utility utility = new Utility(mSettingsActivity);
			utility.stopAlarmManager();
			
			Intent intent = new Intent(mSettingsActivity, LoginActivity.class);
			// NEW_TASK together with CLEAR_TASK clears the whole task, so Back cannot return to
			// screens from the logged-out session.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mSettingsActivity.startActivity(intent);
			mSettingsActivity.finish();
		}

		else if (v == mSettingsActivity.androidOverSpotBtn) {
			mSettingsActivity.showCustomizeDialogforAndroidOverSpotButton();
		} 
		
		else if (v == mSettingsActivity.serverBtn) 
		{
			mSettingsActivity.showCustomizeDialogforServer();
		}
		
		else if (v.getId() == R.id.settings_time_out)
		{
			showDialogForTimeout((Button)v);
		}
		else if (v.getId() == R.id.settings_offline_map_server)
		{
			showDialogForMapServer((Button)v);
		}
		else if (v.getId() == R.id.settings_offline_maps)
		{
			Intent intent = new Intent();
			intent.setClass(mSettingsActivity, OfflineMapsActivity.class);
			mSettingsActivity.startActivity(intent);
		}
		else if (v.getId() == R.id.settings_offline_map_mode)
		{
			UserSharedPreference prefs = UserSharedPreference.getInstance(mSettingsActivity);
			boolean isOffline = prefs.getOfflineMode();
			// The label is built from the value before it is toggled, so it names the new state:
			// when offline mode was on, the label reads OFF and the preference becomes false.
			mSettingsActivity.offlineMapMode
					.setText(mSettingsActivity.getString(R.string.settings_offline_map_mode)
							+ " : " + (isOffline ? "OFF" : "ON"));
			prefs.setOfflineMode(!isOffline);
		}
		
		else if (v.getId() == R.id.settings_coordinate_degree_btn)
		{
			mSettingsActivity.showCoordinateDegreeDialog();
		}
		else if (v.getId() == R.id.settings_delivery_conf_btn) {
			
			// Builds a plain-text share intent with fixed recipients, a subject and a body, and
			// lets the user pick the app through a chooser.
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			String recipientList[] = {"first.tester@mail.example", "second.tester@mail.example", "third.tester@mail.example"};
			emailIntent.putExtra(Intent.EXTRA_EMAIL, recipientList);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, mSettingsActivity.getString(R.string.help_info_emailSubject));
			emailIntent.putExtra(Intent.EXTRA_TEXT, "Please find the Delivery Confirmation log file attached with this mail.");
		
			String fileName = "/sdcard/DeliveryConfirmationLog.txt";
			
			File file = new File(fileName);
			// The log file is attached only if it exists; without it the message is sent with no
			// attachment.
			if(file.exists()) {
				emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:" + fileName));
			}

			mSettingsActivity.startActivity(Intent.createChooser(emailIntent, 
					mSettingsActivity.getString(R.string.info_screen_send_mail)));			
		}
		
		else if (v.getId() == R.id.settings_battery_btn) {
			mSettingsActivity.showBatteryDialog();
		}
		
		else if(v.getId() == R.id.settings_gps_btn) {
			mSettingsActivity.showGPSDialog();
		}
		
		else if(v.getId() == R.id.pdm_tooltip_btn) {
			mSettingsActivity.showPDMHelpDialog();
		}
	}

    /**
     * Launch the HiFi settings screen
     */
	private void launchHifiSettingScreen() {
		Intent intent = new Intent();
		intent.setClass(mSettingsActivity, HifiActivity.class);
		mSettingsActivity.startActivity(intent);
	}
	
	public void showDialogForTimeout(final Button contactBtn) {

		final String choices[] = mSettingsActivity.getResources().getStringArray(R.array.timeout_array);
		ShowAlertDialog alert = new ShowAlertDialog(mSettingsActivity);
		final int timeOut = UserSharedPreference.getInstance(mSettingsActivity).getTimeOut();
		int selectedMapType;
		// The stored timeout is turned into a radio index: 0 maps to index 0, and any other value
		// t maps to t/10000 - 1, so 30000 selects index 2.
		if (timeOut == 0)
		{
			selectedMapType = 0;
		}
		else
		{
			selectedMapType = (timeOut/10000) - 1;
		}
		alert.showDialogWithRadioButton(mSettingsActivity
				.getString(R.string.settings_time_out), null, 
				choices, null , mSettingsActivity.getString(R.string.ok), selectedMapType,
				new ShowAlertDialog.AlertResult() {
					
					@Override
					public void calledOnAlertDialogResponse(Message msg) {
						// Only responses with arg1 equal to 2 are handled; the chosen index
						// arrives in arg2.
						if (msg.arg1 == 2) {
							int selectedTimeOut = msg.arg2;
							// The inverse of the mapping above: index 2 stores (2 + 1) * 10000 =
							// 30000. The same value goes to both UserSharedPreference and
							// SDKSharedData so the two stay equal.
							UserSharedPreference.getInstance(mSettingsActivity).setTimeOut(
									(selectedTimeOut + 1) * 10000);
							SDKSharedData.getInstance().setTimeOut(
									(selectedTimeOut + 1) * 10000);
							contactBtn.setText(mSettingsActivity
									.getString(R.string.settings_time_out) +" : "+choices[selectedTimeOut]);
						}
					}
				});
	}
	

	public void showDialogForMapServer(final Button contactBtn) {

		final String choices[] = mSettingsActivity.getResources().getStringArray(R.array.tile_source_array);
		ShowAlertDialog alert = new ShowAlertDialog(mSettingsActivity);
		// The map type is stored as the index into tile_source_array, so it is passed straight in
		// as the preselected radio button.
		final int selectedMapType = (UserSharedPreference.getInstance(mSettingsActivity).
				getMapType());
		alert.showDialogWithRadioButton(mSettingsActivity
				.getString(R.string.settings_offline_map_server), null, 
				choices, null , mSettingsActivity.getString(R.string.ok), selectedMapType,
				new ShowAlertDialog.AlertResult() {
					
					@Override
					public void calledOnAlertDialogResponse(Message msg) {
						if (msg.arg1 == 2) {
							// The chosen index is saved unchanged and also picks the label text
							// from the same array.
							int selectedMapType = msg.arg2;
							UserSharedPreference.getInstance(mSettingsActivity).setMapType(
								selectedMapType);
							contactBtn.setText(mSettingsActivity
									.getString(R.string.settings_offline_map_server) +" : "+choices[selectedMapType]);
						}
					}
				});
	}
	
	/**
	 * Shows the dialog for HIFI mode selection
	 */
	public void showHiFiTrackingModeDialog(final Button contactBtn) {
		ShowAlertDialog alert = new ShowAlertDialog(mSettingsActivity);
		final String choices[] = mSettingsActivity.getResources().getStringArray(
				R.array.hifi_mode_array);
		final int selectedMode = UserSharedPreference.getInstance(mSettingsActivity)
				.getTrackingMode();
		
		alert.showDialogWithRadioButtonGeneral(mSettingsActivity
				.getString(R.string.settings_hifi_tracking_mode_dialog_title), null, 
				choices, selectedMode , null, null, new ShowAlertDialog.AlertResult() {
					
					@Override
					public void calledOnAlertDialogResponse(Message msg) {
						// The general radio dialog delivers the choice in msg.obj as an Integer,
						// not in arg2, and every response is treated as a selection.
						int selectedMode = (Integer)msg.obj;
						UserSharedPreference.getInstance(mSettingsActivity).setTrackingMode(
								selectedMode);
						contactBtn.setText(mSettingsActivity
								.getString(R.string.settings_hifi_tracking)
								+" "+ choices[selectedMode]);
						// The passive-mode toast is shown only once: the first-time flag is
						// cleared only after mode 1 or 2 is chosen, so picking another mode first
						// keeps the flag set.
						if (UserSharedPreference.getInstance(mSettingsActivity)
								.getIsHiFiSwitchingFirstTime()) {
							
							if (selectedMode == 1 || selectedMode == 2) {
								Utility utility = new Utility(mSettingsActivity);
								utility.showToast(mSettingsActivity.getString(
										R.string.settings_hifi_passive_Mode_begin), Toast.LENGTH_SHORT);
								UserSharedPreference.getInstance(mSettingsActivity).
									setIsHiFiSwitchingFirstTime(false);
							}
						}
					}
				});
	}
	
	/**
	 * Shows a toast for no internet connection
	 */
	private void showToastForNoInternetConnection() {
		// A long toast is used when the sync button is pressed with no internet connection.
		Utility utility = new Utility(mSettingsActivity);
		utility.showToast(mSettingsActivity.getString(R.string.settings_sync_no_internet),
				Toast.LENGTH_LONG);
	}
}
