/*
 * Main screen that wires its buttons, SOS seek bar and mode-status view to one
 * SPOTActivityController and enables or hides them by the assist subscription and the
 * communicator's current mode. Subscription flags come from UserSharedPreference feature strings.
 * Mode data comes from the shared SharedData.QUERY_STATUS_ENTITY_RESPONSE, which UpdateApplication
 * refreshes from status messages before calling updateUI and changeOtherButtonStatus. A
 * device-validation failure flag in LauncherPairingActivity overrides the mode-based button
 * states. On creation a background thread makes sure predefined messages exist, requesting them
 * from the device when the database has none.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.broadcastreceivers.QueryStatusReceiver;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.ui.controller.SPOTActivityController;
import com.velretor.spotconnect.app.ui.customcomponent.CustomSeekBar;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.entities.response.QueryStatusEntity;

/**
 * SPOTActivity is main Activity of the application which have multiple option
 * like assist,track,CheckIn etc
 */
public class SPOTActivity extends Activity implements
		InterfaceFactory.UpdateApplicationUI,
		GlobalConstants.ResponseConstant {

	public CustomSeekBar btnSos;
	public int seekbarProgress = 0;
	private Button btnTrackProgress;
	private Button btnCheckIn;
	private Button btnSpotAssist;
	private Button btnHelp;
	public RelativeLayout rlClearAllModes;
	public TextView tvTitleAdvertisingArea;
	public Button tvmodeStatus;
	public TextView tvSeekbarInsideText;
	private SPOTActivityController mSpotActivityController;
	public String current_mode = "";

	Utility utility;
	Context context;
	String TAG = SPOTActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initControllers, whose findViewById calls would otherwise
		// return null.
		setContentView(R.layout.spot_screen);
		utility = new Utility(this);

		// Views are looked up here, so this must run before changeGuiBasedonUserSubscription,
		// which dereferences btnHelp and btnSpotAssist.
		initControllers();
		context = this;
		changeGuiBasedonUserSubscription();
		registerReceiverForBroadCast();
		// msgThread is a field created with the instance, so it can be started only once per
		// activity instance.
		msgThread.start();

		if (!CommunicatorInfo.getInstance().isCommunicatorConnected()) {
			Intent launchHome = new Intent(this, HomeScreen.class);
			launchHome.setAction(getResources().getString(
					R.string.action_launch_home_with_settings));
			// REORDER_TO_FRONT brings an existing HomeScreen forward instead of stacking a new one
			// when the communicator is not connected.
			launchHome.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(launchHome);
		}
	}

	private void registerReceiverForBroadCast() {

		// The receiver is not kept in a field; it is given this activity for both arguments, as
		// the Context and as the object whose UpdateApplication handles the results.
		new QueryStatusReceiver(this, this);
	}

	/**
	 * This method initialize the controllers to fetch instances and Fetching
	 * the resource IDs of Layout components of the screen
	 */
	private void initControllers() {
		// One controller instance handles clicks and seek bar changes for every wired view below.
		mSpotActivityController = new SPOTActivityController(this);

		btnHelp = (Button) findViewById(R.id.btn_help_spot_screen);
		btnSpotAssist = (Button) findViewById(R.id.btn_assist_spot_screen);

		btnCheckIn = (Button) findViewById(R.id.btn_check_in_spot_screen);
		btnTrackProgress = (Button) findViewById(R.id.btn_track_progress_spot_screen);
		btnSos = (CustomSeekBar) findViewById(R.id.forward_seekbar);
		rlClearAllModes = (RelativeLayout) findViewById(R.id.rl_for_advertisng_area_spot_screen);
		tvTitleAdvertisingArea = (TextView) findViewById(R.id.tv_title_advertising_area_spot_screen);
		tvmodeStatus = (Button) findViewById(R.id.spot_screen_mode_status_tv);
		// setting event listeners on the buttons, the SOS seekbar and the
		// clear all modes area
		btnHelp.setOnClickListener(mSpotActivityController);
		btnSpotAssist.setOnClickListener(mSpotActivityController);
		btnTrackProgress.setOnClickListener(mSpotActivityController);
		btnCheckIn.setOnClickListener(mSpotActivityController);
		btnSos.setOnSeekBarChangeListener(mSpotActivityController);
		rlClearAllModes.setOnClickListener(mSpotActivityController);
		tvmodeStatus.setOnClickListener(mSpotActivityController);

	}

	/**
	 * Acts only when no assist subscription is found: help then fills the space with a full-size
	 * background and its icon is padded in, while the assist button is removed from layout. In the
	 * subscribed case the layout's own settings stand.
	 */
	void changeGuiBasedonUserSubscription() {

		if (!isAssistSubscribed()) {

			
			btnHelp.setBackgroundResource(R.drawable.help_image_fullsize_selector);
			
			//setting padding to the icon inside button
			 btnHelp.setGravity(Gravity.CENTER_VERTICAL);
			 int dpintToPixel = convertDipToPixel(60);
			 btnHelp.setPadding(dpintToPixel, 0, 0, 0);
			
			
			btnSpotAssist.setVisibility(View.GONE);
		}

	}
	/**
	 * Scales by densityDpi relative to the 160 dpi baseline, truncating to int; for example 60 dp
	 * at densityDpi 320 gives 60 * 2.0 = 120 px, and at 240 gives 90 px.
	 */
	private int convertDipToPixel(int dpi){
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		
		int xdpi = (int) displayMetrics.densityDpi;
		
		return (int) (dpi * ((xdpi / 160.0f)));
		
	}
	/**
	 * True when either the roadside or the boat record passes all four checks: an end date is
	 * present (its value is not compared), the feature name matches, the status is VALID, and the
	 * type is INCLUDED or SUBSCRIBED. Roadside is tested first; a missing key fails its check.
	 */
	public boolean isAssistSubscribed(){
		
		String roadside_endEffDate = UserSharedPreference.getInstance(this)
				.getFetureInfo("ROADSIDE_ASSIST_END_DATE");

		String roadside_feture = UserSharedPreference.getInstance(this)
				.getFetureInfo("ROADSIDE_ASSIST_FETURE");

		String roadside_status = UserSharedPreference.getInstance(this)
				.getFetureInfo("ROADSIDE_ASSIST_STATUS");

		String roadside_type = UserSharedPreference.getInstance(this)
				.getFetureInfo("ROADSIDE_ASSIST_TYPE");

		String boatSide_endEffDate = UserSharedPreference.getInstance(this)
				.getFetureInfo("BOAT_ASSIST_END_DATE");

		String boatSide_feture = UserSharedPreference.getInstance(this)
				.getFetureInfo("BOAT_ASSIST_FETURE");

		String boatSide_status = UserSharedPreference.getInstance(this)
				.getFetureInfo("BOAT_ASSIST_STATUS");

		String boatSide_type = UserSharedPreference.getInstance(this)
				.getFetureInfo("BOAT_ASSIST_TYPE");

		if (roadside_endEffDate != null) {
			if (roadside_feture != null
					&& roadside_feture
							.equals("ROADSIDEASSIST")) {

				if (roadside_status != null
						&& roadside_status
								.equals("VALID")) {

					if (roadside_type != null
							&& (roadside_type
									.equals("INCLUDED") || roadside_type
									.equals("SUBSCRIBED"))) {

						return true;
					}

				}
			}
		}
		// a valid boat assist subscription also counts
		if (boatSide_endEffDate != null) {
			if (boatSide_feture != null
					&& boatSide_feture
							.equals("BOATASSIST")) {

				if (boatSide_status != null
						&& boatSide_status.equals("VALID")) {

					if (boatSide_type != null
							&& (boatSide_type
									.equals("INCLUDED") || boatSide_type
									.equals("SUBSCRIBED"))) {

						return true;
					}

				}
			}
		}

		return false;
	}
	

	/*
	 * The back key sends the user to the home screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The home intent is sent, and the key is consumed, so the default back handling does not
		// finish the tabs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// ACTION_MAIN with CATEGORY_HOME opens the device launcher, sending the app to the
			// background instead of finishing this activity.
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Publishes this instance through SharedData each time the screen returns to the
		// foreground.
		SharedData.activity = this;
		// Resets the SOS seek bar to position 1 on every resume.
		btnSos.setProgress(1);

		changeOtherButtonStatus();

	}

	@Override
	public void UpdateApplication(Message message) {

		// arg1 of 1542 or 1543 only marks the communicator disconnected; the buttons are not
		// refreshed here.
		if (message.arg1 == 1542
				|| message.arg1 == 1543) {

			CommunicatorInfo.getInstance().setCommunicatorConnected(false);
		} else if (message.arg1 == 1553) {
			Bundle responseKey = message.getData();
			if (responseKey != null) {
				int responseForCommandCode = responseKey
						.getInt("Command Code");
				if (responseForCommandCode == GlobalConstants.CommmanCodeDecimal.COMMANDCODE_QUERYSTATUS) {

					if (message.obj != null) {
						// A message without obj keeps the previously stored response, so the check
						// below can still refresh the screen from older data.
						SharedData.QUERY_STATUS_ENTITY_RESPONSE = (QueryStatusEntity) message.obj;

					}
					if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null) {

						if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
								.getCurrentModeOfOperation() != -1) {
							// updateUI dereferences the shared response, so it is called only
							// after the null check; a mode of -1 leaves the screen unchanged.
							updateUI();
						}
					}
				}

			}
		}
	}

	public void updateUI() {

		// A new Utility is created for this call instead of reusing the utility field.
		new Utility(this).updateTitlebar(tvmodeStatus);

		changeOtherButtonStatus();
		
		if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
				.getCurrentModeOfOperation() == 0) {
			// Mode 0 hides the status view; nothing here makes it visible again for other modes.
			tvmodeStatus.setVisibility(View.GONE);
		}

	}

	/**
	 * Does nothing when validation has not failed and the shared response is null or its mode is
	 * -1. Modes 3 and 5 leave only track enabled; 6, 11, 27 and 1235 enable all but check-in; any
	 * other mode enables help, assist and check-in but leaves track as it was.
	 */
	public void changeOtherButtonStatus() {
		if (LauncherPairingActivity.isDeviceValidationFailed) {
			disableButtonOnDeviceValidationFail();
		} 
		else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null
					&&SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getCurrentModeOfOperation() != -1) {
				switch (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation()) {
				
				case 3:
				case 5: {
					btnHelp.setEnabled(false);
					btnSpotAssist.setEnabled(false);
					btnCheckIn.setEnabled(false);
					btnTrackProgress.setEnabled(true);
					btnTrackProgress.setClickable(true);
				}
					break;
				case 4: {
					// for group destinations 12 and 13, or while assist is
					// active, only the assist button stays enabled
					if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getLastOrCurrentGroupDestinationID() == 12
							|| SharedData.QUERY_STATUS_ENTITY_RESPONSE
									.getLastOrCurrentGroupDestinationID() == 13
							||SharedData.isAssist) {
						btnHelp.setEnabled(false);
						btnSpotAssist.setEnabled(true);
					}

					// otherwise only the help button stays enabled
					else {

						btnHelp.setEnabled(true);
						btnSpotAssist.setEnabled(false);
					}
					btnCheckIn.setEnabled(false);
					btnTrackProgress.setEnabled(true);
					btnTrackProgress.setClickable(true);

					break;
				}
				
				case 6:
				case 1235:{
					
					btnHelp.setEnabled(true);
					btnSpotAssist.setEnabled(true);
					btnCheckIn.setEnabled(false);
					btnTrackProgress.setEnabled(true);
					btnTrackProgress.setClickable(true);
				}
					break;
					
				case 11:
				case 27:{
					btnHelp.setEnabled(true);
					btnSpotAssist.setEnabled(true);
					btnCheckIn.setEnabled(false);
					btnTrackProgress.setEnabled(true);
					btnTrackProgress.setClickable(true);
				}		
					break;
				default: {
					btnHelp.setEnabled(true);
					btnSpotAssist.setEnabled(true);
					btnCheckIn.setEnabled(true);

				}
					break;

				}
				
				// Rerun after the switch so an unsubscribed user keeps the assist button hidden
				// and the help layout, whatever the switch enabled.
				changeGuiBasedonUserSubscription();
				// Only the track button's text depends on whether the mode equals the TRACK_MODE
				// code.
				if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == GlobalConstants.CommunicatorMode.TRACK_MODE.getCode()) {
					btnTrackProgress.setText(getResources().getString(
							R.string.btn_title_tracking_progress));

				} else {
					btnTrackProgress.setText(getResources().getString(
							R.string.btn_title_track_progress));
				}

			
		}
	}

	/**
	 * Track progress stays usable while the other three are disabled and also removed from focus.
	 */
	private void disableButtonOnDeviceValidationFail() {

		btnHelp.setEnabled(false);
		btnHelp.setFocusable(false);

		btnSpotAssist.setEnabled(false);
		btnSpotAssist.setFocusable(false);

		btnCheckIn.setEnabled(false);
		btnCheckIn.setFocusable(false);

		btnTrackProgress.setEnabled(true);
		btnTrackProgress.setFocusable(true);
	}

	Thread msgThread = new Thread(new Runnable() {

		@Override
		public void run() {
			// get the predefined message from the database, or request it
			// from the device when none is stored

			Cursor cur = null;

			try {
				// The cursor serves only as a check for stored messages; its rows are not read.
				cur = DatabaseManager.getInstance(
						SPOTActivity.this).m_PredefinedMessageAddedInDeviceTable
						.getDevicePredefinedMessages();

				// Only a null cursor triggers a device request; the request is made with a null
				// second argument to getInstance.
				if (cur == null) {
					try {
						CommunicationManager.getInstance(
								SPOTActivity.this, null)
								.getDevicePredefinedMessages();
					} catch (SpotException e) {

						e.printStackTrace();
					}
				}
			} catch (SpotException e) {

				e.printStackTrace();
			} finally {
				// Closed in finally so the cursor is released even when the query or the request
				// throws.
				if (cur != null)
					cur.close();
			}
		}
	});

	public Handler spotActivityHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		};

	};

	/**
	 * Only the button's enabled state changes here, not its visibility. The roadside record
	 * decides whenever its end date is present, even if the boat record would pass.
	 */
	public void checkTheAssistSubcription(){
		
		String roadside_endEffDate = UserSharedPreference.getInstance(this)
				.getFetureInfo("ROADSIDE_ASSIST_END_DATE");

		String roadside_feture = UserSharedPreference.getInstance(this)
				.getFetureInfo("ROADSIDE_ASSIST_FETURE");

		String roadside_status = UserSharedPreference.getInstance(this)
				.getFetureInfo("ROADSIDE_ASSIST_STATUS");

		String roadside_type = UserSharedPreference.getInstance(this)
				.getFetureInfo("ROADSIDE_ASSIST_TYPE");

		String boatSide_endEffDate = UserSharedPreference.getInstance(this)
				.getFetureInfo("BOAT_ASSIST_END_DATE");

		String boatSide_feture = UserSharedPreference.getInstance(this)
				.getFetureInfo("BOAT_ASSIST_FETURE");

		String boatSide_status = UserSharedPreference.getInstance(this)
				.getFetureInfo("BOAT_ASSIST_STATUS");

		String boatSide_type = UserSharedPreference.getInstance(this)
				.getFetureInfo("BOAT_ASSIST_TYPE");

		if (roadside_endEffDate != null) {
			if (roadside_feture != null
					&& roadside_feture
					.equals("ROADSIDEASSIST")) {

				if (roadside_status != null
						&& roadside_status
						.equals("VALID")) {

					if (roadside_type != null
							&& (roadside_type
							.equals("INCLUDED") || roadside_type
							.equals("SUBSCRIBED"))) {

						btnSpotAssist.setEnabled(true);
					} else {

						btnSpotAssist.setEnabled(false);
					}

				} else {
					btnSpotAssist.setEnabled(false);
				}
			} else {
				btnSpotAssist.setEnabled(false);
			}
		} else if (roadside_endEffDate == null) {
			// Boat fields are consulted only without a roadside end date; a missing boat end date
			// or non-matching boat feature leaves the button's state unchanged.
			if (boatSide_endEffDate != null) {
				if (boatSide_feture != null
						&& boatSide_feture
						.equals("BOATASSIST")) {

					if (boatSide_status != null
							&& boatSide_status.equals("VALID")) {

						if (boatSide_type != null
								&& (boatSide_type
								.equals("INCLUDED") || boatSide_type
								.equals("SUBSCRIBED"))) {

							btnSpotAssist.setEnabled(true);
						} else {

							btnSpotAssist.setEnabled(false);
						}

					} else {
						btnSpotAssist.setEnabled(false);
					}
				}
			}
		} else {
			btnSpotAssist.setEnabled(false);
		}


	}
}
