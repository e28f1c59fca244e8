/*
 * Checks at startup whether the communicator can be validated, fetches device information from the
 * server, stores the paid features and social-network choices it reports, and picks the next
 * screen. checkValidationProcess selects the server and, when the internet is available, calls
 * getDeviceInfoAndSocialSettings. That method does its work on a new background thread. Results go
 * back to the caller's Handler as message 1001 or 1002, sometimes with an "errorMsg" string in the
 * data bundle. The devEntity field is filled on that thread before setSocialSettings reads it, so
 * setSocialSettings must only run after the fetch. showErrorValidationDialogBox and
 * startPerticularActivity are called by the owning Activity, and both end by starting another
 * activity and finishing the current one.
 */
package com.velretor.spotconnect.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.CheckinMainMenuActivity;
import com.velretor.spotconnect.app.ui.activity.HelpActivity;
import com.velretor.spotconnect.app.ui.activity.HomeScreen;
import com.velretor.spotconnect.app.ui.activity.SosActivity;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceInfoFeatureEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceInfoSocialNetworkEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class AuthenticationLogic {

	/**
	 * Last entity returned by the device-info request; it is written and read only on the worker
	 * thread, and setSocialSettings depends on it being set.
	 */
	private DeviceEntity devEntity;
	/**
	 * Receives the result codes 1001 and 1002; the offline branches and the success path check it
	 * for null before sending.
	 */
	private Handler handler;
	private Activity mActivity;

	public AuthenticationLogic(Activity activity, Handler mhandler) {
		mActivity = activity;
		this.handler = mhandler;
	}

	/**
	 * To check the validation process. i.e mac id validation
	 */
	public void checkValidationProcess() {

		/*
		 * Set web server selection
		 */
		try {
			// The stored server index is copied into the SDK before any request, so the
			// device-info call below goes to the chosen server; if this throws, the trace is
			// printed and validation still goes on.
			SDKSharedData.getInstance().setServerSelection(UserSharedPreference.getInstance(mActivity).getServerIndex());
		} catch (SpotException e1) {
			e1.printStackTrace();
		}
		Utility utility = new Utility(mActivity);
		// There are three cases: no validated MAC is stored, a stored MAC differs from the current
		// communicator's MAC, or the two match. With internet, all three fetch device info.
		// Offline, only the matching case sends 1001 and the other two send 1002, so only an
		// already validated communicator gets 1001 without a network.
		if (UserSharedPreference.getInstance(mActivity)
				.getCommunicatorValidatedMacID() != null) {
			if (!UserSharedPreference.getInstance(mActivity)
					.getCommunicatorValidatedMacID().equals(
							UserSharedPreference.getInstance(mActivity)
									.getCommunicatorMacAddress())) {

				if (utility.isInternetConnected()) {

					getDeviceInfoAndSocialSettings();
				} else {
					handler.sendEmptyMessage(1002);
				}
			} else {
				
				if (utility.isInternetConnected()) {
					getDeviceInfoAndSocialSettings();
				} else {
					if (handler != null) {
						handler.sendEmptyMessage(1001);
					
					}
				}
				// Restores the saved tracking session id into the SDK, only in the matching-MAC
				// branch. It runs right after the worker thread is started, so it is not ordered
				// against the fetch.
				SDKSharedData.getInstance().setTrackingSessionId(UserSharedPreference.getInstance(mActivity).getTrackingSessionId());
			}
		} else {
			if (utility.isInternetConnected()) {
				getDeviceInfoAndSocialSettings();
			} else {
				if (handler != null) {
					handler.sendEmptyMessage(1002);
				}
			}
		}

	}

	/**
	 * Get the deviceInfo and social settings. This method is to preset the
	 * social settings according to the UserSettings which we got from
	 * devinceInfo
	 */
	public void getDeviceInfoAndSocialSettings (){

		// The network call must stay off the calling thread; its outcome reaches the UI only
		// through handler messages. Each call starts a new thread.
		Thread thread = new Thread() {
			
			@Override
			public void run() {

				try {
					DeviceEntity deviceEntity = CommunicationManager
							.getInstance(mActivity, null)
							.getDeviceInfomation();
					// Kept in the field so setSocialSettings can read the same entity without a
					// parameter.
					devEntity = deviceEntity;
					if (devEntity != null) {
						if (deviceEntity.getSocialURL() != null) {
							// The shared social URL is overwritten only when the server returns
							// one; otherwise the earlier value is kept.
							SharedData.socialConnectionUrl = deviceEntity
									.getSocialURL();
						}

						Vector<DeviceInfoFeatureEntity> enabledFetVec = devEntity
								.getEnabledFetures();

						// Features not reported as enabled are removed afterwards
						Map<String, String> validFeatures = new HashMap<String, String>();
						// The map is used as a set of five keys, one per known feature. For
						// example, if the server lists only FREEFORMTEXT and ALARMTRACK, then POT,
						// ROADSIDE and BOAT stay in the map and their stored entries are cleared
						// further down.
						validFeatures.put("FFT", null);
						validFeatures.put("POT", null);
						validFeatures.put("TRACK", null);
						validFeatures.put("ROADSIDE", null);
						validFeatures.put("BOAT", null);

						if (enabledFetVec != null) {

							// Server names map to preference prefixes: FREEFORMTEXT to FREEFORM,
							// ALARMPOI to ALARMPOI, ALARMTRACK to ALARMTRACK, ROADSIDEASSIST to
							// ROADSIDE_ASSIST, and BOATASSIST to BOAT_ASSIST. Each stores end
							// date, name, status and type under _END_DATE, _FETURE, _STATUS and
							// _TYPE. Null or unknown feature names are skipped, and null field
							// values are passed on unchanged.
							for (int i = 0; i < enabledFetVec.size(); i++) {
								DeviceInfoFeatureEntity deviceFeture = enabledFetVec
										.elementAt(i);
								String feature = deviceFeture.getFeature();
								String endDate = deviceFeture
										.getEndEffectiveDate();
								String status = deviceFeture.getStatus();
								String type = deviceFeture.getType();

								if (feature != null
										&& feature.equals("FREEFORMTEXT")) {
									UserSharedPreference
											.getInstance(mActivity)
											.setFetureInfo(
													"FREEFORM_END_DATE",
													endDate);
									UserSharedPreference
											.getInstance(mActivity)
											.setFetureInfo(
													"FREEFORM_FETURE",
													feature);
									UserSharedPreference
											.getInstance(mActivity)
											.setFetureInfo(
													"FREEFORM_STATUS",
													status);
									UserSharedPreference
											.getInstance(mActivity)
											.setFetureInfo(
													"FREEFORM_TYPE",
													type);
									validFeatures.remove("FFT");
								} else if (feature != null
										&& feature.equals("ALARMPOI")) {
									UserSharedPreference
											.getInstance(mActivity)
											.setFetureInfo(
													"ALARMPOI_END_DATE",
													endDate);
									UserSharedPreference
											.getInstance(mActivity)
											.setFetureInfo(
													"ALARMPOI_FETURE",
													feature);
									UserSharedPreference
											.getInstance(mActivity)
											.setFetureInfo(
													"ALARMPOI_STATUS",
													status);
									UserSharedPreference
											.getInstance(mActivity)
											.setFetureInfo(
													"ALARMPOI_TYPE",
													type);
									validFeatures.remove("POT");	
								}  else if (feature != null
										&& feature.equals("ALARMTRACK")) {
									UserSharedPreference
											.getInstance(mActivity)
											.setFetureInfo(
													"ALARMTRACK_END_DATE",
													endDate);
									UserSharedPreference
											.getInstance(mActivity)
											.setFetureInfo(
													"ALARMTRACK_FETURE",
													feature);
									UserSharedPreference
											.getInstance(mActivity)
											.setFetureInfo(
													"ALARMTRACK_STATUS",
													status);
									UserSharedPreference
											.getInstance(mActivity)
											.setFetureInfo(
													"ALARMTRACK_TYPE",
													type);
									validFeatures.remove("TRACK");
								} else if (feature != null
										&& feature.equals("ROADSIDEASSIST")) {
									UserSharedPreference
											.getInstance(mActivity)
											.setFetureInfo(
													"ROADSIDE_ASSIST_END_DATE",
													endDate);
									UserSharedPreference
											.getInstance(mActivity)
											.setFetureInfo(
													"ROADSIDE_ASSIST_FETURE",
													feature);
									UserSharedPreference
											.getInstance(mActivity)
											.setFetureInfo(
													"ROADSIDE_ASSIST_STATUS",
													status);
									UserSharedPreference
											.getInstance(mActivity)
											.setFetureInfo(
													"ROADSIDE_ASSIST_TYPE",
													type);
									validFeatures.remove("ROADSIDE");
								} else if (feature != null
										&& feature.equals("BOATASSIST")) {
									UserSharedPreference
											.getInstance(mActivity)
											.setFetureInfo(
													"BOAT_ASSIST_END_DATE",
													endDate);
									UserSharedPreference
											.getInstance(mActivity)
											.setFetureInfo(
													"BOAT_ASSIST_FETURE",
													feature);
									UserSharedPreference
											.getInstance(mActivity)
											.setFetureInfo(
													"BOAT_ASSIST_STATUS",
													status);
									UserSharedPreference
											.getInstance(mActivity)
											.setFetureInfo(
													"BOAT_ASSIST_TYPE",
													type);
									validFeatures.remove("BOAT");
								}

							}
						}
						// For each key still in the map, the same four preference entries written
						// above are deleted. When the server's feature vector is null, all five
						// features are cleared.
						if (!validFeatures.isEmpty()) {

							for (Map.Entry<String, String> feature : validFeatures
									.entrySet()) {

								if (feature.getKey().equals("FFT")) {

									UserSharedPreference
											.getInstance(mActivity)
											.removeInvalidFeature(
													"FREEFORM_END_DATE");
									UserSharedPreference
											.getInstance(mActivity)
											.removeInvalidFeature(
													"FREEFORM_FETURE");
									UserSharedPreference
											.getInstance(mActivity)
											.removeInvalidFeature(
													"FREEFORM_STATUS");
									UserSharedPreference
											.getInstance(mActivity)
											.removeInvalidFeature(
													"FREEFORM_TYPE");
								} else if (feature.getKey().equals("POT")) {
									UserSharedPreference
											.getInstance(mActivity)
											.removeInvalidFeature(
													"ALARMPOI_END_DATE");
									UserSharedPreference
											.getInstance(mActivity)
											.removeInvalidFeature(
													"ALARMPOI_FETURE");
									UserSharedPreference
											.getInstance(mActivity)
											.removeInvalidFeature(
													"ALARMPOI_STATUS");
									UserSharedPreference
											.getInstance(mActivity)
											.removeInvalidFeature(
													"ALARMPOI_TYPE");
								}
								else if (feature.getKey().equals("TRACK")) {
									UserSharedPreference
											.getInstance(mActivity)
											.removeInvalidFeature(
													"ALARMTRACK_END_DATE");
									UserSharedPreference
											.getInstance(mActivity)
											.removeInvalidFeature(
													"ALARMTRACK_FETURE");
									UserSharedPreference
											.getInstance(mActivity)
											.removeInvalidFeature(
													"ALARMTRACK_STATUS");
									UserSharedPreference
											.getInstance(mActivity)
											.removeInvalidFeature(
													"ALARMTRACK_TYPE");
								}
								else if (feature.getKey().equals("ROADSIDE")) {
									UserSharedPreference
											.getInstance(mActivity)
											.removeInvalidFeature(
													"ROADSIDE_ASSIST_END_DATE");
									UserSharedPreference
											.getInstance(mActivity)
											.removeInvalidFeature(
													"ROADSIDE_ASSIST_FETURE");
									UserSharedPreference
											.getInstance(mActivity)
											.removeInvalidFeature(
													"ROADSIDE_ASSIST_STATUS");
									UserSharedPreference
											.getInstance(mActivity)
											.removeInvalidFeature(
													"ROADSIDE_ASSIST_TYPE");
								}
								else if (feature.getKey().equals("BOAT")) {
									UserSharedPreference
											.getInstance(mActivity)
											.removeInvalidFeature(
													"BOAT_ASSIST_END_DATE");
									UserSharedPreference
											.getInstance(mActivity)
											.removeInvalidFeature(
													"BOAT_ASSIST_FETURE");
									UserSharedPreference
											.getInstance(mActivity)
											.removeInvalidFeature(
													"BOAT_ASSIST_STATUS");
									UserSharedPreference
											.getInstance(mActivity)
											.removeInvalidFeature(
													"BOAT_ASSIST_TYPE");
								}
							}
						}

					}

					// Social settings are applied only when an entity came back, but the success
					// message below is sent even when the entity is null.
					if (devEntity != null) {
						setSocialSettings();
					}

					if (handler != null) {
						// Sent only after every preference write and delete, so the receiver sees
						// the updated settings.
						handler.sendEmptyMessage(1001);
					}
				} catch (SpotException e) {
					// A "503" error is reported with the same code as success (1001), and every
					// other error as 1002. Both carry the exception message under "errorMsg" for
					// the receiver to show.
					if (e.getErrorCode().equals("503")) {
						Bundle bundle = new Bundle();
						bundle.putString("errorMsg", e.getMessage());
						Message message = new Message();
						message.what = 1001;
						message.setData(bundle);
						handler.sendMessage(message);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("errorMsg", e.getMessage());
						Message message = new Message();
						message.what = 1002;
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}
			}

		};
		thread.start();

	}

	
	/**
	 * This method is set the social settings
	 */
	private void setSocialSettings() {
		// Only FACEBOOK and TWITTER entries change settings. ACTIVE sets the stored flag to true
		// and INACTIVE sets it to false. A null or other status leaves the flag as it was. If a
		// site appears twice, the later entry wins.
		Vector<DeviceInfoSocialNetworkEntity> socialNtwkVec = devEntity
				.getEnableSocialNetworks();
		DeviceInfoSocialNetworkEntity devInfoEntity;
		if (socialNtwkVec != null) {
			for (int i = 0; i < socialNtwkVec.size(); i++) {

				devInfoEntity = socialNtwkVec.elementAt(i);
				String socialSite = devInfoEntity.getSocialSite();
				String socailStatus = devInfoEntity.getStatus();
				if (socialSite != null) {
					if (socialSite.equals("FACEBOOK")) {
						if (socailStatus != null) {
							if (socailStatus.equals("INACTIVE")) {
								UserSharedPreference
										.getInstance(mActivity)
										.setFacebookSelected(false);
							} else if (socailStatus.equals("ACTIVE")) {
								UserSharedPreference
										.getInstance(mActivity)
										.setFacebookSelected(true);
							}
						}
					} else if (socialSite.equals("TWITTER")) {
						if (socailStatus != null) {
							if (socailStatus.equals("INACTIVE")) {
								UserSharedPreference
										.getInstance(mActivity)
										.setTwitterSelected(false);
							} else if (socailStatus.equals("ACTIVE")) {
								UserSharedPreference
										.getInstance(mActivity)
										.setTwitterSelected(true);
							}
						}
					}
				}
			}

		}
	}
	
	/**
	 * Show error while failed Authentication.
	 * @param message
	 */
	public void showErrorValidationDialogBox(String message){
		// The dialog appears only when the activity is not finishing and the communicator is
		// connected; otherwise the message is dropped. Because it cannot be cancelled, OK is the
		// only way out, and OK opens HomeScreen and finishes the current activity.
		if (!mActivity.isFinishing()) {
			if (CommunicatorInfo.getInstance().isCommunicatorConnected()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(
								mActivity.getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {

										Intent intent = new Intent();
										intent.setClass(mActivity,
												HomeScreen.class);
										mActivity.startActivity(intent);
										mActivity.finish();

									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	
	}
	
	/**
	 * Chooses the next screen. A user who is not logged in goes to SosActivity with the no-login
	 * action. A logged-in user with no query-status response goes to HomeScreen. Otherwise the
	 * current mode decides: 1 opens the check-in menu, 3 and 5 open SOS, 4 and 6 open help, and
	 * any other value, such as 0 or 2, opens HomeScreen.
	 */
	public void startPerticularActivity(){
		Intent intent = new Intent();
		if(UserSharedPreference.getInstance(mActivity).isAlreadyLoggedIn()){
			 if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null){
				 // Route by the communicator's current mode of operation
				 switch (SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getCurrentModeOfOperation()) {
					case 1:
						intent.setClass(mActivity,
								CheckinMainMenuActivity.class);
						intent.setAction(mActivity
								.getResources()
								.getString(
									R.string.action_checkin_screen_from_spotactivity_checkinbutton));
						
						break;
					case 3:
						intent.setClass(mActivity, SosActivity.class);
						break;
					case 4:
						intent.setClass(mActivity, HelpActivity.class);
						intent.setAction(mActivity
								.getResources()
								.getString(
										R.string.action_help_screen_from_spotactivity_helpbutton));
						break;
					case 5:
						intent.setClass(mActivity, SosActivity.class);
						break;
					case 6:
						intent.setClass(mActivity, HelpActivity.class);
						intent.setAction(mActivity
								.getResources()
								.getString(
										R.string.action_help_screen_from_spotactivity_helpbutton));
						break;
					default:
						intent.setClass(mActivity, HomeScreen.class);
						// REORDER_TO_FRONT brings an existing HomeScreen instance forward instead
						// of stacking a new copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.setAction(mActivity.getResources().getString(R.string.action_launch_home_with_spot));
						break;
					}
			}else{
			intent.setClass(mActivity, HomeScreen.class);
			intent.setAction(mActivity.getResources().getString(R.string.action_launch_home_with_spot));
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			}
		}else{
			intent.setClass(mActivity, SosActivity.class);
			intent.setAction(mActivity.getResources().getString(R.string.action_launch_sos_without_login));
		}
		
		// The calling activity is finished right after the launch, so back navigation does not
		// return to it.
		mActivity.startActivity(intent);
		mActivity.finish();
	}

}
