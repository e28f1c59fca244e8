/*
 * Drives the login screen. A tap on the sign-in button reads the entered credentials and compares
 * them with the last stored pair; on a mismatch it asks the server on a background thread when a
 * network is available. Each outcome is posted as a numbered message to the single Handler, which
 * saves or clears stored login state and then hands device validation to AuthenticationLogic. The
 * handler also takes codes 1001 and 1002 for the validation result, 99 and 101 to 106 for sync
 * progress, and 100 to end the sync and open the next screen. Dragging the slider to 100 opens the
 * SOS screen without logging in.
 */
package com.velretor.spotconnect.app.ui.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.CustomProgressDialogForSync;
import com.velretor.spotconnect.app.ui.activity.LauncherPairingActivity;
import com.velretor.spotconnect.app.ui.activity.LoginActivity;
import com.velretor.spotconnect.app.ui.activity.SosActivity;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.app.util.AuthenticationLogic;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.app.util.SyncManager;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;
import com.velretor.spotconnect.sdk.utils.entities.response.UserInfoEntity;

import java.util.Vector;

/**
 * Using LoginActivityController class user can validate user based on there
 * login credentials they are entered. This class have both scenario user is
 * validate with internet and with out internet connection.
 */

public class LoginActivityController implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	/**
	 * The owning activity, whose widgets and fields (userName_et, password_et, progressDialog,
	 * btnSignIn, seekbarProgress) the controller reads and changes directly rather than through
	 * methods.
	 */
	private LoginActivity mLoginActivity;

	Utility utility = null;

	/**
	 * Set to true by handler message 99 and read by message 100 to choose between the failure
	 * dialog and the normal finish; nothing in this class sets it back to false.
	 */
	public boolean syncFailed = false;
	/**
	 * Built on SharedData.activity rather than on mLoginActivity, and set to null after dismissal
	 * when the communicator is connected, so each use below checks for null first.
	 */
	public CustomProgressDialogForSync progressDialogForSync;
	/**
	 * Pixel width of the slider thumb image; a quarter of it is the largest forward jump
	 * onProgressChanged accepts in one step.
	 */
	private final int width;
	public AuthenticationLogic mAuthenticationLogic;

	public LoginActivityController(LoginActivity _loginActivity) {
		mLoginActivity = _loginActivity;
		utility = new Utility(mLoginActivity);
		// The bitmap is decoded only to read its width and is not kept.
		Bitmap bitmapOrg = BitmapFactory.decodeResource(
				mLoginActivity.getResources(),
				R.drawable.forward_slider_thumb);
		width = bitmapOrg.getWidth();
		// The sync dialog gets a transparent window background so only its own layout shows.
		progressDialogForSync = new CustomProgressDialogForSync(
				SharedData.activity);
		progressDialogForSync
				.getWindow()
				.setBackgroundDrawable(
						SharedData.activity.getResources().getDrawable(
								android.R.color.transparent));
		// Clears any device validation failure from an earlier attempt; handler message 1002 sets
		// it to true again.
		LauncherPairingActivity.isDeviceValidationFailed = false;
		
		
		// Field initializers run before the constructor body, so handler is already built when it
		// is passed here and can receive this object's validation results.
		mAuthenticationLogic = new AuthenticationLogic(mLoginActivity, handler);

	}

	/***
	 * This method validate user with internet and with out internet connection
	 * and start user home screen
	 * 
	 */
	public void processLoginDetails() {
		try {
			// Applies the stored server choice before any server call; if that throws, the trace
			// is printed and login continues.
			SDKSharedData.getInstance().setServerSelection(UserSharedPreference.getInstance(mLoginActivity).getServerIndex());
		} catch (SpotException e) {
			e.printStackTrace();
		}
		// The user name is trimmed but the password is not, so a password with spaces at its ends
		// is compared and stored exactly as typed, while one made only of spaces is rejected
		// below.
		String userId = mLoginActivity.userName_et.getText().toString().trim();
		String userPassword = mLoginActivity.password_et.getText().toString();
		if ((userId == null || userId.trim().length() == 0)
				|| (userPassword == null || userPassword.trim().length() == 0)) {
			this.showDialogBox(mLoginActivity.getResources().getString(
					R.string.user_validation));
			if (mLoginActivity.progressDialog != null
					&& mLoginActivity.progressDialog.isShowing()) {
				mLoginActivity.progressDialog.dismiss();
			}
			// onClick disabled the button before calling here, so every path that ends the attempt
			// must enable it again.
			mLoginActivity.btnSignIn.setEnabled(true);
		} else {
			checkNetworkCase(userId, userPassword);
		}

	}

	/***
	 * This method updates the progress message and starts the device
	 * validation process
	 * 
	 */

	private void callHomeScreen() {

		if (mLoginActivity.progressDialog != null) {
			mLoginActivity.progressDialog
					.setMessage(mLoginActivity
							.getResources()
							.getString(R.string.validation));
		}
		mAuthenticationLogic.checkValidationProcess();

	}

	/***
	 * This method first tries the cached credentials. When they do not match,
	 * the user is validated with the server if internet is connected,
	 * otherwise the progress dialog is stopped and the corresponding error
	 * message is shown
	 * 
	 * @param userId
	 *            : User Entered Username
	 * @param userPassword
	 *            : User Entered Password
	 * 
	 */

	private void checkNetworkCase(String userId, String userPassword) {
		String lastLoginUsername = UserSharedPreference.getInstance(
				mLoginActivity).getUserName();
		String lastLoginPassword = UserSharedPreference.getInstance(
				mLoginActivity).getUserPassword();
		// The stored timeout is applied before the cache check so a server call made below uses
		// it.
		SDKSharedData.getInstance().setTimeOut(
				UserSharedPreference.getInstance(mLoginActivity).getTimeOut());
		boolean isInternetConnected = utility.isInternetConnected();
		// On a match authenticateUserCache posts message 2 itself, so this method has nothing more
		// to do in that case.
		boolean isUserAutenticated = authenticateUserCache(userId,
				userPassword, lastLoginUsername, lastLoginPassword);
		if (!isUserAutenticated) {
			if (isInternetConnected) {
		
				getUserDetailsFromServer(userId, userPassword);
			} else {
				mLoginActivity.btnSignIn.setEnabled(true);
				// Without internet the message depends on whether a stored pair exists; with one
				// stored, the entry simply did not match it, while with none there is nothing
				// offline to check against.
				if (lastLoginUsername != null && lastLoginPassword != null) {
					this.showDialogBox(mLoginActivity.getResources().getString(
							R.string.login_invalid_username_password));
				} else {

					this.showDialogBox(mLoginActivity.getResources().getString(
							R.string.login_no_internet_validation_msg));
				}
				if (mLoginActivity.progressDialog != null
						&& mLoginActivity.progressDialog.isShowing()) {
					mLoginActivity.progressDialog.dismiss();

				}

			}

		}
	}

	/*
	 * Delete corsponding saved data from cache
	 */
	private void deleteDataFromSharedPreference() {
		// Compares the credentials held in SDKSharedData with the stored pair and wipes stored
		// user data only when a stored pair exists and either value differs.
		String enteredUserId = SDKSharedData.getInstance().getUserId();
		String eneteredPassword = SDKSharedData.getInstance().getUserPassword();
		String lastLoginUsername = UserSharedPreference.getInstance(
				mLoginActivity).getUserName();
		String lastLoginPassword = UserSharedPreference.getInstance(
				mLoginActivity).getUserPassword();
		if ((lastLoginUsername != null && lastLoginPassword != null)
				&& (!lastLoginUsername.equals(enteredUserId) || !lastLoginPassword
						.equals(eneteredPassword))) {
			// The server index is read before the wipe and written back after it, so the chosen
			// server survives the deletion.
			int currentServerIndex = UserSharedPreference.getInstance(
					mLoginActivity).getServerIndex();
			UserSharedPreference.getInstance(mLoginActivity)
					.deleteDataFromSharedPreference();
			UserSharedPreference.getInstance(mLoginActivity).setServerIndex(
					currentServerIndex);
		}
	}

	/***
	 * This method authenticate user with cached data
	 * 
	 * @param userId
	 *            : Username present in edit text
	 * @param userPassword
	 *            : Password present in edit text
	 * @param lastLoginUsername
	 *            : Username present is cached
	 * @param lastLoginPassword
	 *            : Password present is cached
	 */
	public boolean authenticateUserCache(String userId, String userPassword,
			String lastLoginUsername, String lastLoginPassword) {

		// A match needs both stored values to be non-null and both entered values to be exactly
		// equal, case included.
		boolean validLogin = false;
		if (lastLoginUsername != null && lastLoginPassword != null) {
			if (userId.equals(lastLoginUsername)
					&& userPassword.equals(lastLoginPassword)) {
				SDKSharedData.getInstance().setUserId(userId);
				SDKSharedData.getInstance().setUserPassword(userPassword);
				// Message 2 is handled later on the handler's thread, so this method returns true
				// before the login steps for a cached match have run.
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
				validLogin = true;
			}
		}
		return validLogin;
	}

	/**
	 * 
	 * This method validates the user credentials with the server on a
	 * background thread and reports the result to the handler
	 * 
	 * @param userId
	 *            : Username present in edit text
	 * @param userPassword
	 *            : Password present in edit text
	 */
	private void getUserDetailsFromServer(final String userId,
			final String userPassword) {
		// The credentials go into SDKSharedData before the thread starts, because the request call
		// below takes no arguments.
		SDKSharedData.getInstance().setUserId(userId);
		SDKSharedData.getInstance().setUserPassword(userPassword);
		Thread thread = new Thread() {
			public void run() {
				try {
					Vector<UserInfoEntity> userInfoVec = CommunicationManager
							.getInstance(mLoginActivity, null)
							.checkUserAuthenticationInfo();
					// The business region is taken from the first entry of the returned vector and
					// saved both in preferences and in SDKSharedData.
					if (userInfoVec != null) {
						UserSharedPreference.getInstance(mLoginActivity)
								.setUserBusinessRegion(
										userInfoVec.elementAt(0)
												.getBussinessRegion());
						SDKSharedData.getInstance().setUserBussinessRegion(
								userInfoVec.elementAt(0).getBussinessRegion());
					}
					// Message 1 is sent only for a non-null result; a SpotException instead
					// becomes message 0.
					if (userInfoVec != null) {

						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				} catch (SpotException e) {
					// The error text and code travel in the message Bundle under the keys errorMsg
					// and errorCode, which case 0 of the handler reads back.
					Message message = new Message();
					message.what = 0;
					Bundle bundle = new Bundle();
					bundle.putString("errorMsg", e.getMessage());
					bundle.putString("errorCode", e.getErrorCode());
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}
		};
		thread.start();
	}

	/***
	 * This method shows the sync progress dialog and starts the cache update
	 * 
	 */
	public void askForCacheUpdate(String title, String message) {

		// The dialog is made non-cancelable so it cannot be closed during the sync; SyncManager
		// reports progress to the same handler through codes 99, 101 to 106 and 100.
		if(progressDialogForSync!=null){
			progressDialogForSync.setCancelable(false);
			progressDialogForSync.show();
		}
		SyncManager mSyncManger = new SyncManager(mLoginActivity, handler);
		mSyncManger.syncAll();

	}

	public void showErrorMessage(String errorMsg, String errorCode) {

		// Maps an error code to a user message. For example "404" gives the http_404_exception
		// string, "E-0328" in any letter case shows the server's own text, and
		// "ConnectionTimeOut", any other code or a null code all give the generic
		// http_500_exception_user_shown_msg.
		String errorMesssage = null;

		if (errorCode != null) {
			if (errorCode.equals("400")) {
				errorMesssage = mLoginActivity.getResources().getString(
						R.string.http_400_exception);
			} else if (errorCode.equals("403")) {
				errorMesssage = mLoginActivity.getResources().getString(
						R.string.http_403_exception);
			} else if (errorCode.equals("404")) {
				errorMesssage = mLoginActivity.getResources().getString(
						R.string.http_404_exception);
			} else if (errorCode.equals("408")) {
				errorMesssage = mLoginActivity.getResources().getString(
						R.string.http_408_exception);
			} else if (errorCode.equals("413")) {
				errorMesssage = mLoginActivity.getResources().getString(
						R.string.http_413_exception);
			} else if (errorCode.equals("500")) {
				errorMesssage = mLoginActivity.getResources().getString(
						R.string.http_500_exception);
			} else if (errorCode.equals("504")) {
				errorMesssage = mLoginActivity.getResources().getString(
						R.string.http_504_exception);
			} else if (errorCode.equalsIgnoreCase("E-0328")) {
				errorMesssage = errorMsg;
			} else if (errorCode.equalsIgnoreCase("ConnectionTimeOut")) {
				errorMesssage = mLoginActivity.getResources().getString(
						R.string.http_500_exception_user_shown_msg);
			} else {
				errorMesssage = mLoginActivity.getResources().getString(
						R.string.http_500_exception_user_shown_msg);
			}
		} else {
			errorMesssage = mLoginActivity.getResources().getString(
					R.string.http_500_exception_user_shown_msg);
		}
		this.showDialogBox(errorMesssage);
	}

	/**
	 * Built with no Looper argument, so it binds to the looper of the thread that creates the
	 * controller, and messages sent from the server thread are handled there.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mLoginActivity.progressDialog != null
						&& mLoginActivity.progressDialog.isShowing()) {
					mLoginActivity.progressDialog.dismiss();
				}
				Bundle bundle = msg.getData();
				if (bundle != null) {

					String errorMsg = bundle.getString("errorMsg");
					String errorCode = bundle.getString("errorCode");
					// A code starting with "I-" shows no dialog, but the login is still recorded
					// as failed and the button is enabled again below.
					if (errorCode == null || !errorCode.startsWith("I-")) {
						showErrorMessage(errorMsg, errorCode);
					}
				} else {
					showDialogBox(mLoginActivity.getResources().getString(
							R.string.login_failed));
				}
				UserSharedPreference.getInstance(mLoginActivity)
						.setLoginedSuccess(false); // Login Fails
				mLoginActivity.btnSignIn.setEnabled(true);
				break;

			// Server login succeeded: the credentials are read again from the text fields at this
			// point, the same way processLoginDetails read them, and stored as the new cached
			// pair.
			case 1:
				UserSharedPreference.getInstance(mLoginActivity).setUserName(
						mLoginActivity.userName_et.getText().toString().trim());
				UserSharedPreference.getInstance(mLoginActivity)
						.setUserPassword(
								mLoginActivity.password_et.getText().toString());
				UserSharedPreference.getInstance(mLoginActivity)
						.setLoginedSuccess(true);
				
				callHomeScreen();
				break;

			// Cached login matched: SDK content is set up from stored data before device
			// validation starts in callHomeScreen.
			case 2:
				UserSharedPreference.getInstance(mLoginActivity)
						.setLoginedSuccess(true);
				deleteDataFromSharedPreference();
				new Utility(mLoginActivity).setSDKContent();
					
				callHomeScreen();
				break;

			case 100:

				// The sync failure dialog delays dismissing the progress dialog and opening the
				// next screen until OK is pressed, while the success branch does both at once.
				if (syncFailed) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mLoginActivity);
					builder.setTitle(mLoginActivity.getResources().getString(
							R.string.sync_failed_title));
					builder.setMessage(mLoginActivity.getResources().getString(
							R.string.sync_failed_body));
					builder.setCancelable(true);
					builder.setPositiveButton(mLoginActivity.getResources()
							.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									if (progressDialogForSync != null
											&& progressDialogForSync
													.isShowing()) {
										// With the communicator connected the sync dialog is also
										// dropped; otherwise it is only dismissed and the object
										// is kept.
										if(CommunicatorInfo.getInstance().isCommunicatorConnected()){
										progressDialogForSync.dismiss();
										progressDialogForSync = null;
										} else {
										progressDialogForSync.dismiss();
										}
									}
									new Utility(mLoginActivity).setAlarmManager();
									mAuthenticationLogic.startPerticularActivity();
								}
							});

					AlertDialog alert = builder.create();
					alert.show();

				} else {
					if (progressDialogForSync != null
							&& progressDialogForSync.isShowing()){
						if(CommunicatorInfo.getInstance().isCommunicatorConnected()){
					progressDialogForSync.dismiss();
					progressDialogForSync = null;
						} else {
					progressDialogForSync.dismiss();
						}
					}
					// The last cache time is recorded for the stored user name only on a
					// successful sync.
					UserSharedPreference.getInstance(mLoginActivity)
							.setLastCacheTime(
									UserSharedPreference.getInstance(
											mLoginActivity).getUserName(),
									System.currentTimeMillis());
					new Utility(mLoginActivity).setAlarmManager();
					mAuthenticationLogic.startPerticularActivity();
				}
				break;

			case 99:
				syncFailed = true;
				if (progressDialogForSync != null) {
					// mark the step that was running when the sync failed
					switch (progressDialogForSync.getCurrentProcess()) {
	
					// These values match the loading codes 101, 103 and 105 handled below, so the
					// step that was loading is the one marked as failed.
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
	

				}

				break;

			// Codes 101 to 106 come in loading/done pairs for messages, groups and contacts; each
			// checks for null because the dialog may already have been released.
			case 101:
				if (progressDialogForSync != null)
					progressDialogForSync.setMessagesLoading();
				break;

			case 102:
				if (progressDialogForSync != null)
					progressDialogForSync.setMessagesSyncDone();
				break;

			case 103:
				if (progressDialogForSync != null)
					progressDialogForSync.setGroupsLoading();
				break;
			case 104:
				if (progressDialogForSync != null)
					progressDialogForSync.setGroupsSyncDone();
				break;
			case 105:
				if (progressDialogForSync != null)
					progressDialogForSync.setContactsLoading();
				break;
			case 106:
				if (progressDialogForSync != null)
					progressDialogForSync.setContactsSyncDone();
				break;

			// Device validation succeeded: the background Bluetooth service is started and the
			// communicator MAC address is saved as validated.
			case 1001: 
				
				new Utility(mLoginActivity).setSDKContent();
				if (mLoginActivity.progressDialog != null
						&& mLoginActivity.progressDialog.isShowing())
					mLoginActivity.progressDialog.dismiss();

				// The action intent names this app's package, since Android rejects implicit
				// intents for starting a service.
				mLoginActivity.startService(new Intent()
				.setAction(mLoginActivity
						.getResources()
						.getString(
								R.string.action_background_bluetooth_service)).setPackage(mLoginActivity.getPackageName()));
				
				UserSharedPreference.getInstance(mLoginActivity)
						.setCommunicatorValidatedMacID(
								CommunicatorInfo.getInstance()
										.getCommunicatorMACAddress());

				new Utility(mLoginActivity).setAlarmManager();
				// cache update
				if (utility.isInternetConnected() && CommunicatorInfo.getInstance().isCommunicatorConnected()) {
					// A sync runs only when both the internet and the communicator are connected;
					// otherwise the next screen opens at once.
					askForCacheUpdate(
							mLoginActivity.getResources().getString(
									R.string.cache_update_dialog_title),
							mLoginActivity
									.getResources()
									.getString(
											R.string.cache_update_dialog_message));
				} else {
					mAuthenticationLogic.startPerticularActivity();
				}


				break;
			// Device validation failed: the Bluetooth service is still started and the failure
			// flag is set for LauncherPairingActivity.
			case 1002:

			{
				if (mLoginActivity.progressDialog != null
						&& mLoginActivity.progressDialog.isShowing())
					mLoginActivity.progressDialog.dismiss();
				
				
				 mLoginActivity.startService(new Intent().setAction(mLoginActivity
					.getResources().getString(
							R.string.action_background_bluetooth_service)).setPackage(mLoginActivity.getPackageName()));
	            
				Bundle bundle1 = msg.getData();
				if (bundle1 != null) {
					LauncherPairingActivity.isDeviceValidationFailed = true;
				
					// A user not yet logged in with a connected communicator is sent to the SOS
					// screen without login and this activity is closed; otherwise an error dialog
					// shows the communicator ID.
					if (!UserSharedPreference.getInstance(mLoginActivity)
								.isAlreadyLoggedIn()&&CommunicatorInfo
										.getInstance().isCommunicatorConnected()) {
					
								Intent intent = new Intent();
								intent.setClass(mLoginActivity, SosActivity.class);
								intent.setAction(mLoginActivity
										.getResources()
										.getString(
												R.string.action_launch_sos_without_login));
								mLoginActivity.startActivity(intent);
								mLoginActivity.finish();
		
					} else {
						mAuthenticationLogic.showErrorValidationDialogBox(
								mLoginActivity
								.getResources()
								.getString(
										R.string.device_validation_failed)
										+ " "
										+ CommunicatorInfo.getInstance().getCommunicatorID());
						
					}
				}
			}

			break;

						
			}
		}
	};

	/**
	 * Dialogs are shown on SharedData.activity, not on mLoginActivity.
	 */
	public void showDialogBox(String message) {
		new ShowAlertDialog(SharedData.activity).showDialog(null, message);

	}

	public void showCancellableDialogBox(String message) {
		new ShowAlertDialog(SharedData.activity).showDialog(null, message,
				true);
	
	}

	/**
	 * The progress dialog is shown and the button disabled before processing, so a second tap
	 * cannot start a parallel login.
	 */
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btn_sign_in_login_screen:
			mLoginActivity.startProgressDialog();
			mLoginActivity.btnSignIn.setEnabled(false);
			processLoginDetails();
		
			break;
		default:
			break;

		}

	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Caps each forward move at a quarter of the thumb width. With a width of 80 the cap is
		// 20: going from 30 to 60 jumps 30, so progress is reset to 30, while going from 30 to 45
		// is accepted and stored. Backward moves give a negative difference and are always
		// accepted.
		if (((progress - mLoginActivity.seekbarProgress) > (width / 4))) {
			seekBar.setProgress(mLoginActivity.seekbarProgress);
		} else {
			seekBar.setProgress(progress);
			mLoginActivity.seekbarProgress = progress;
		}

	}

	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		// Releasing the slider short of 100 snaps it back to 1; reaching 100 opens the SOS screen
		// and leaves the login activity open.
		if (mLoginActivity.seekbarProgress != 100) {
			seekBar.setProgress(1);
		} else {
			if (mLoginActivity.seekbarProgress == 100) {
				Intent intent = new Intent();
				intent.setClass(mLoginActivity, SosActivity.class);
				intent.setAction(mLoginActivity
						.getResources()
						.getString(R.string.action_launch_sos_without_login));
				mLoginActivity.startActivity(intent);
			}
		}

	}
}
