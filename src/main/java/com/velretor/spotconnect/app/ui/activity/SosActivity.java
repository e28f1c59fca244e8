/*
 * Runs the SOS screen. On creation it starts the background Bluetooth service, binds the views and
 * wires the seek bars and buttons to a SosActivityController. It then either runs a countdown
 * (mUpdateTimeTask, stepping field i every two seconds) that ends by sending a command through
 * BluetoothCommandSender, or, when the shared query status already reports mode 3, marks SOS as on
 * and refreshes at once. Query status replies reach UpdateApplication, which stores the entity in
 * SharedData and goes through updateUI and changeOtherButtonStatus to setValuesForTheScreen, which
 * fills in the last-sent time, next burst time, count and progress bar. Results from the message
 * screen update the GSMessageDetails singleton and may resend command 1, while a Timer counts the
 * next-message label down on the UI thread.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.bluetoothadapter.BluetoothCommandSender;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.storedvalue.GSMessageDetails;
import com.velretor.spotconnect.app.ui.controller.SosActivityController;
import com.velretor.spotconnect.app.util.AppConstants;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.logger.SpotSDKLogger;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.entities.response.QueryStatusEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * Implements UpdateApplicationUI, so status messages arrive through UpdateApplication; onCreate
 * also calls that method directly with a message it builds itself.
 */
public class SosActivity extends BaseActivity implements InterfaceFactory.UpdateApplicationUI,
		GlobalConstants.ResponseConstant, AppConstants.RESULT_CODE_ACTIVITY_RESULT {

	public BluetoothCommandSender bluetoothCommandSender;
	public SosActivityController sosActivityController;
	public SeekBar btnforwardSos;
	public SeekBar seekBarSos;
	public TextView countLabel;
	public TextView sosDisplayLabel;
	public RelativeLayout addmsgbtn_rl;
	public TextView isBacktv;

	public TextView sosscreen_nextsos_tv;
	public TextView sosscreen_time_last_tv;
	public TextView sosscreen_totalcount_tv;

	/**
	 * Stays -1 until a result with code 11 supplies an id; a positive value means a predefined
	 * message was picked.
	 */
	int predefinedMsgID = -1;
	public TextView addmsgLabel;
	public int lastMessageCount = 0;

	String TAG = "SOSACTIVITY";
	Boolean isBack = false;
	public boolean throughSOS = false;
	/**
	 * Decides whether the countdown still sends command 2 and whether a newly chosen message is
	 * sent at once with command 1. It is set in onCreate for mode 3, at the end of the countdown
	 * and in mode 3 handling, and cleared for mode 5.
	 */
	public boolean bIsSOSModeIsON = false;
	/**
	 * True when GSMessageDetails holds a usable message; the countdown then sends command 1
	 * instead of command 2.
	 */
	public boolean bIsMessageAvailable = false;
	/**
	 * onActivityResult acts only on results that carry this request code.
	 */
	private static final int REQUEST_CODE_TYPEANDSEND_MSG = 1;
	int count;

	public Button messageSentSOSBtn;
	public Button previousSOSMessageBtn;
	public Button nextMessageSOSBtn;
	Context context;
	
	/**
	 * A cancelled java.util.Timer cannot schedule again, so each time this one is cancelled in
	 * setValuesForTheScreen it is replaced with a new instance.
	 */
	Timer nextMessageTimer;

	private Utility utility = null;

	/**
	 * Seconds until the next transmission as last reported; set by getNextBurstTime and
	 * setValuesForTheScreen. The tick task only decrements the label while this is above zero.
	 */
	private int nextMessageCounter = 0;
	
	/**
	 * Value shown in the next-message label; the tick task decrements it and pulls it down to
	 * nextMessageCounter when that is lower.
	 */
	private int ticker = 0;

	private TextView totalCountLableTextView;
	/**
	 * Ensures updateMessageCounter schedules a single tick task; it is cleared when the timer is
	 * cancelled for standby 0.
	 */
	private boolean counterRunning = false;
	/**
	 * Set once mode 3 or mode 5 has been handled; a later mode 0 reply with the countdown finished
	 * then leaves this screen.
	 */
	private boolean cancelClicked = false;
	
	/**
	 * Together with screenModeChange, picks which branch changeOtherButtonStatus takes for modes 3
	 * and 5.
	 */
	public boolean sosModeClicked = true;
	public boolean screenModeChange = false;
	/**
	 * Lets mode 5 handling reset the selected message a single time; mode 3 handling sets it back
	 * to true.
	 */
	public boolean resetMessageField = true;

        public TextView messageType;
        public TextView sosscreen_time_last_sos_tv;
        public ProgressBar progressBar;
        public TextView tvSelectedMessage;

        @Override
        public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so it is already true while BaseActivity.onCreate runs;
		// onDestroy clears it.
		SharedData.isApplicationInSOSMode = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sosscreen);
		context = this;
		SharedData.activity = SosActivity.this;

		// For mode 0, saved SOS preferences are removed here, as onDestroy also does, so onResume
		// does not restore values from an earlier session.
		if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null
				&& SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getCurrentModeOfOperation() == 0) {
			UserSharedPreference.getInstance(SosActivity.this)
					.removeSOSPrefrences();
		}

		// Start Control service.
		SpotSDKLogger.getInstance().logToFile(Level.INFO,
				"SosActivity STARTING SERVICE");
		// The package is set on the action intent because an implicit service intent is rejected
		// by Android 5.0 and later.
		context.startService((new Intent())
				.setAction(context.getResources().getString(
						R.string.action_background_bluetooth_service)).setPackage(context.getPackageName()));

		// init must run first: it creates mHandler and addmsgbtn_rl, which
		// OptimizeLayoutForMobileResolution and the countdown post below use.
		// setValueForCountDownTimer then sets i, the countdown start.
		init();
		OptimizeLayoutForMobileResolution();
		setValueForCountDownTimer();
		nextMessageTimer = new Timer();

		// For mode 3 it builds a message with the same arg1 and command code as a real status
		// reply but no obj. UpdateApplication then keeps the current SharedData entity and
		// refreshes the UI, and no countdown is started.
		if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null
				&& SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getCurrentModeOfOperation() == 3) {
			bIsSOSModeIsON = true;
			Message msg = new Message();
			msg.arg1 = 1553;
			Bundle statusData = new Bundle();
			statusData.putInt("Command Code", GlobalConstants.CommmanCodeDecimal.COMMANDCODE_QUERYSTATUS);
			msg.setData(statusData);
			UpdateApplication(msg);
		} else {
			// Otherwise the countdown's first run happens after 10 ms.
			mHandler.postDelayed(mUpdateTimeTask, 10);
		}
		registerReceiverForBroadCast();
	}

	// Shrinks the add message button on 480 pixel high screens.
	private void OptimizeLayoutForMobileResolution() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		if (height == 480) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 100);
			addmsgbtn_rl.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Matching uses contains and tests 10, then 20, then 30, so a preference such as "20 sec"
	 * gives i = 20. If none match, i keeps its value (0 on a fresh instance), and the first
	 * countdown run goes straight to sending.
	 */
	private void setValueForCountDownTimer() {
		String counterInSeconds = UserSharedPreference.getInstance(
				SosActivity.this).getCountdownTimer();

		if (counterInSeconds.contains("10")) {
			i = 10;
		} else if (counterInSeconds.contains("20")) {
			i = 20;
		} else if (counterInSeconds.contains("30")) {
			i = 30;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Writes back restoreTime and restoreCount; in this class both are loaded from the same
		// preferences in onResume.
		saveDataInPreferences();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// dialog is created in init, so onStop relies on init having run in onCreate.
		dialog.dismiss();
	}

	String restoreTime;
	public int restoreCount;

	private void saveDataInPreferences() {
		// Save time
		UserSharedPreference.getInstance(SosActivity.this).setLastSOSTime(
				restoreTime);
		// Save total count
		UserSharedPreference.getInstance(SosActivity.this)
				.setSOSMessageACounter(restoreCount);
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedData.activity = SosActivity.this;

		// Loads last time and count before the mode switch, so setValuesForTheScreen can overwrite
		// them with live status values.
		retrieveDataFromPreferences();

		if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null) {
			switch (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getCurrentModeOfOperation()) {
			case 3:
				setValuesForTheScreen();
				break;

			// Mode 5 clears the SOS flag before refreshing, so a message chosen afterwards is not
			// sent at once.
			case 5:
				bIsSOSModeIsON = false;
				setValuesForTheScreen();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Shows the stored last SOS time and message count in the two labels, keeping the fields for
	 * onPause to save.
	 */
	private void retrieveDataFromPreferences() {
		// retrieve time from shared preferences
		restoreTime = UserSharedPreference.getInstance(SosActivity.this)
				.getLastSOSTime();

		// retrieve message count from shared preferences
		restoreCount = UserSharedPreference.getInstance(SosActivity.this)
				.getSOSMessageACounter();

		sosscreen_time_last_tv.setText(restoreTime);
		countLabel.setText(restoreCount + "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown and both timers so no queued task touches views after destruction;
		// timer is null unless setValuesForTheScreen has created it.
		mHandler.removeCallbacks(mUpdateTimeTask);
		nextMessageTimer.cancel();
		if (timer != null)
			timer.cancel();

		SharedData.isApplicationInSOSMode = false;

		if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null
				&& SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getCurrentModeOfOperation() == 0) {
			UserSharedPreference.getInstance(SosActivity.this)
					.removeSOSPrefrences();
		}
	}

	/**
	 * Initialize SOS screen.
	 */
	void init() {
		// The controller is built first because it is the listener for both seek bars, the
		// add-message area and the three buttons.
		sosActivityController = new SosActivityController(SosActivity.this);
		bluetoothCommandSender = new BluetoothCommandSender(SosActivity.this,
				this);
		isBacktv = (TextView) findViewById(R.id.isbacktv);
		addmsgLabel = (TextView) findViewById(R.id.sosscreen_addmsg_tv);
		sosDisplayLabel = (TextView) findViewById(R.id.sosscreen_sosdisplay_tv);

		sosscreen_time_last_tv = (TextView) findViewById(R.id.sosscreen_time_last_tv);
		sosscreen_totalcount_tv = (TextView) findViewById(R.id.sosscreen_totalcount_tv);
		sosscreen_nextsos_tv = (TextView) findViewById(R.id.sosscreen_nextsos_tv);
		totalCountLableTextView = (TextView) findViewById(R.id.SS_TotalCountLableTextView);
		sosscreen_time_last_sos_tv = (TextView) findViewById(R.id.sosscreen_time_last_sos_tv);

		// countLabel and sosscreen_totalcount_tv point to the same TextView, so writes through
		// either field replace each other.
		countLabel = (TextView) findViewById(R.id.sosscreen_totalcount_tv);
		countLabel.setText(count + "");
		seekBarSos = (SeekBar) findViewById(R.id.backward_seekbar);
		seekBarSos.setOnSeekBarChangeListener(sosActivityController);
		btnforwardSos = (SeekBar) findViewById(R.id.forward_seekbar);
		btnforwardSos.setOnSeekBarChangeListener(sosActivityController);
		// Only one seek bar is shown at a time; changeOtherButtonStatus and the code 32 result
		// swap which one is visible.
		btnforwardSos.setVisibility(View.GONE);
		addmsgbtn_rl = (RelativeLayout) findViewById(R.id.sosscreen_addmsgbtn_rl);
		addmsgbtn_rl.setOnClickListener(sosActivityController);
		
		previousSOSMessageBtn = (Button) findViewById(R.id.previousSOSMessageBtn);
		nextMessageSOSBtn = (Button) findViewById(R.id.nextMessageSOSBtn);
		messageSentSOSBtn = (Button) findViewById(R.id.messageSentSOSBtn);
		
		previousSOSMessageBtn.setOnClickListener(sosActivityController);
		nextMessageSOSBtn.setOnClickListener(sosActivityController);
		messageSentSOSBtn.setOnClickListener(sosActivityController);

		messageType = (TextView) findViewById(R.id.messageType);
		// tvSelectedMessage is the same view as addmsgLabel, so every addmsgLabel.setText fires
		// the TextWatcher from setAnonymousListeners.
		tvSelectedMessage = (TextView) findViewById(R.id.sosscreen_addmsg_tv);
		// handler used for the countdown before SOS Mode is requested
		mHandler = new Handler();
		// Shared progress dialog used by showProgressDialog and dismissed in onStop.
		dialog = new ProgressDialog(this);

		nextMessageCounter = 0;
		ticker = 0;
		counterRunning = false;
		sosscreen_time_last_sos_tv = (TextView) findViewById(R.id.sosscreen_time_last_sos_tv);

		// Launching with this action clears the saved SOS preferences and creates utility. utility
		// is only non-null on this path, and updateUI and UpdateApplication use it only under the
		// same action check.
		if ((getIntent().getAction() != null)
				&& (getIntent().getAction().equals(
						getResources().getString(
								R.string.action_launch_sos_without_login)))) {
			UserSharedPreference.getInstance(SosActivity.this)
					.removeSOSPrefrences();
			utility = new Utility(SosActivity.this);
			utility.startBatteryGpsIcon();
		}

		// The saved id chooses how the message is stored. For -1 the text is kept with id 0; for a
		// positive id only the id is kept. Any other id, such as 0, stores nothing usable and
		// leaves bIsMessageAvailable false, so the countdown sends command 2. Every branch sets
		// message type 3.
		String predefinedMsg = UserSharedPreference.getInstance(
				SosActivity.this).getPredefineMsgForSos();
		int predefinedMessageID = UserSharedPreference.getInstance(
				SosActivity.this).getSosMessageId();

		// set predefined message
		if (predefinedMsg == null) {
			addmsgLabel.setText(getResources().getString(
					R.string.help_checkin_sos_screen_default_lable_message));
		} else {
			addmsgLabel.setText(predefinedMsg);
		}

		// save message type(FFT or PDM) and message details for SOS command
		if (predefinedMsg != null) {
			if (predefinedMessageID == -1) { // FFT
				GSMessageDetails.getInstance().setMessage(predefinedMsg);
				GSMessageDetails.getInstance().setMessageId(0);
				GSMessageDetails.getInstance().setMessageType(3);
				bIsMessageAvailable = true;
			} else if (predefinedMessageID > 0) { // PDM
				GSMessageDetails.getInstance().setMessage(null);
				GSMessageDetails.getInstance().setMessageId(
						predefinedMessageID);
				GSMessageDetails.getInstance().setMessageType(3);
				bIsMessageAvailable = true;
			} else { // no usable message id
				GSMessageDetails.getInstance().setMessage(null);
				GSMessageDetails.getInstance().setMessageId(0);
				GSMessageDetails.getInstance().setMessageType(3);
			}
		}

		// save group Id
		GSMessageDetails.getInstance().setGroupId(0);

		// save social activity Id
		GSMessageDetails.getInstance().setSocialId(0);

		// save location (Standby or lat/long)
		GSMessageDetails.getInstance().setUsePhoneGPS(false);

		// Added after addmsgLabel gets its first text, so that initial setText does not update
		// messageType.
		setAnonymousListeners();
		progressBar = (ProgressBar) findViewById(R.id.sos_progressbar_Horizontal);
	}

	/**
	 * Show progress dialog with message
	 */
	public void showProgressDialog(String msg) {
		// Cancelable, so the user can dismiss it with back; onKeyDown consumes key events before
		// that.
		dialog.setCancelable(true);
		dialog.setMessage(msg);
		dialog.show();
	}

	ProgressDialog dialog;

	// All keys, including back, are consumed on this screen.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	public Handler mHandler;
	/**
	 * Countdown steps left; 0 means no countdown is running. Other paths set it to 0 to stop a
	 * countdown early.
	 */
	public int i;
	public int seekBarProgress;

	/**
	 * Countdown before SOS Mode is requested; when it ends, sends either the
	 * new SOS message or the SOS Mode command.
	 */
	public Runnable mUpdateTimeTask = new Runnable() {
		// Shows the value before decrementing. With i = 10 the label reads 10 down to 2, then the
		// requesting text appears and i reaches 0, after ten runs 2 s apart. The eleventh run,
		// about 20 s after the start, sends the command.
		public void run() {
			if (i != 0) {
				if (i == 1) {

					sosDisplayLabel.setText(getResources().getString(
							R.string.sos_requesting_sos));
					btnforwardSos.setEnabled(false);
					// Both seek bars are disabled for the final step so the user cannot change
					// mode while the command is going out; the else branch enables them again.
					seekBarSos.setEnabled(false);
					i--;
				} else if (i > 1) {

					sosDisplayLabel
							.setText(String.format(
									getResources().getString(
											R.string.sos_will_be_sent_in), i--));
				}
				mHandler.postDelayed(mUpdateTimeTask, 2000);

			} else {
				btnforwardSos.setEnabled(true);
				seekBarSos.setEnabled(true);
				// Removes any extra posts of this task still queued, so the send branch runs only
				// once.
				mHandler.removeCallbacks(mUpdateTimeTask);


				if (bIsMessageAvailable) {
					bluetoothCommandSender
							.sendBluetoothCommand(1, null);
				} else {
					// Command 2 is sent only if SOS is not already on. The label is then set from
					// the mode stored in SharedData, which still holds the last reply received.
					if (!bIsSOSModeIsON) {
						bluetoothCommandSender
								.sendBluetoothCommand(2, null);

						if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null) {
							switch (SharedData.QUERY_STATUS_ENTITY_RESPONSE
									.getCurrentModeOfOperation()) {

							case 3:
								sosDisplayLabel.setText(R.string.sos_in_sosmode);
								break;

							case 5:
								sosDisplayLabel.setText(R.string.sos_in_cancelsosmode);
								break;

							default:
								break;
							}
						}
					}
				}

				// Set in every branch, so a message chosen afterwards is sent at once with command
				// 1.
				bIsSOSModeIsON = true;
			}

		}
	};

	int myCount;

	/**
	 * Only request code 1 is handled. Result 0 (Activity.RESULT_CANCELED) does nothing, while 22,
	 * 32, 11 and -1 (Activity.RESULT_OK) each change the screen as below. SharedData.activity is
	 * reset first because another screen may have replaced it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		SharedData.activity = SosActivity.this;
		if ((requestCode == REQUEST_CODE_TYPEANDSEND_MSG)
				&& (resultCode == 0)) {
			// cancelled: nothing to do
		} else if ((requestCode == REQUEST_CODE_TYPEANDSEND_MSG)
				&& (resultCode == 22)) {
			// Code 22 without login goes to LoginActivity after stopping the countdown. With no
			// action, it finishes only if AddMessageActivity reports its back slider and SOS is
			// not on. A different non-null action does nothing.
			if (getIntent().getAction() != null) {
				if (getIntent()
						.getAction()
						.equals(getResources()
								.getString(
										R.string.action_launch_sos_without_login))) {
					mHandler.removeCallbacks(mUpdateTimeTask);
					i = 0;
					Intent intent = new Intent();
					intent.setClass(SosActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			} else if (AddMessageActivity.isFromSliderBackSeekBar()) {

				if (!bIsSOSModeIsON) {
					mHandler.removeCallbacks(mUpdateTimeTask);
					AddMessageActivity.isBackSeekBar = false;
					finish();
				}

			}
		} else if ((requestCode == REQUEST_CODE_TYPEANDSEND_MSG)
				&& (resultCode == 32)) {

			// Code 32 stops the countdown, shows the requesting cancel text, swaps in the forward
			// seek bar and locks the add-message area.
			sosDisplayLabel.setText(getResources().getString(
					R.string.sos_requesting_cancel_sos));
			btnforwardSos.setVisibility(View.VISIBLE);
			seekBarSos.setVisibility(View.GONE);
			mHandler.removeCallbacks(mUpdateTimeTask);
			addmsgbtn_rl.setClickable(false);
			addmsgbtn_rl.setEnabled(false);
			i = 0;
		} else if ((requestCode == REQUEST_CODE_TYPEANDSEND_MSG)
				&& (resultCode == 11)) {
			// Code 11 gives an id and a name. A positive id stores only the id and marks a message
			// available. Any other id stores the name as text and leaves bIsMessageAvailable
			// false. Only the positive-id case is sent at once, and only while SOS is on.
			Bundle bundle = data.getExtras();
			final int id = bundle.getInt("PredefinedID");
			predefinedMsgID = id;
			String msg = bundle.getString("ListItemName");
			addmsgLabel.setText(msg);
			GSMessageDetails.getInstance().setMessageId(predefinedMsgID);
			GSMessageDetails.getInstance().setMessageType(3);
			if (predefinedMsgID > 0) {
				bIsMessageAvailable = true;
				GSMessageDetails.getInstance().setMessage(null);
			} else {
				bIsMessageAvailable = false;
				GSMessageDetails.getInstance().setMessage(msg);
			}

			if (bIsSOSModeIsON) {
				if (predefinedMsgID > 0) {
					bluetoothCommandSender
							.sendBluetoothCommand(1, null);
				}

			}

		} else if ((requestCode == REQUEST_CODE_TYPEANDSEND_MSG)
				&& (resultCode == -1)) {
			// Code -1 returns typed text. Empty text resets the label to the add-message title and
			// clears the stored message. Other text is read back from the label and stored with id
			// 0.
			Bundle extras = data.getExtras();
			String message = extras.getString("Message");
			if (message.equals("")) {
				addmsgLabel.setText(R.string.screen_title_add_message_screen);
				GSMessageDetails.getInstance().setMessageId(0);
				GSMessageDetails.getInstance().setMessage(null);
				GSMessageDetails.getInstance().setMessageType(3);
			} else {
				addmsgLabel.setText(message);

				String predefinedMessage = addmsgLabel.getText().toString();
				GSMessageDetails.getInstance().setMessageId(0);
				GSMessageDetails.getInstance().setMessage(predefinedMessage);
				GSMessageDetails.getInstance().setMessageType(3);
			}
			// While SOS is on, command 1 is sent even when the message is empty.
			bIsMessageAvailable = !message.equals("");
			if (bIsSOSModeIsON) {
				bluetoothCommandSender
						.sendBluetoothCommand(1, null);
			}

			// Unless the reported mode is 5, the add-message area is locked after a typed message;
			// nothing is locked when no status entity exists.
			if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null
					&& SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getCurrentModeOfOperation() != 5) {
				addmsgbtn_rl.setClickable(false);
				addmsgbtn_rl.setEnabled(false);
			}
		}

	}

	public void setValuesForTheScreen() {

		// Reads the status entity before the null check below, so callers must only call this when
		// SharedData.QUERY_STATUS_ENTITY_RESPONSE is set.
		int numberOfSeconds = SharedData.QUERY_STATUS_ENTITY_RESPONSE
				.getNumOfSecSinceLastTransmission();

		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		int seconds = date.getSeconds();
		// Date.setSeconds accepts out-of-range values and adjusts the minute. At 12:00:10 with 70
		// seconds since the last transmission, setSeconds(-60) gives 11:59:00.
		date.setSeconds(seconds - numberOfSeconds);

		if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null
				&& SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getCurrentModeOfOperation() != -1) {
			// Standby value 0 shows N/A and zeroes the counter, which also stops the tick task
			// below from counting. Otherwise a time appears only after at least one transmission
			// in the current mode.
			if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getIsSPOTConnectInStandByMode() == 0) {
				nextMessageCounter = 0;
				sosscreen_time_last_tv.setText("N/A");
			} else {
				int totalMessageCount = SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getTotalMessagesTransmittedInCurrentMode();

				if (totalMessageCount > 0) {
					SimpleDateFormat df = new SimpleDateFormat(getResources()
							.getString(R.string.history_screen_formatted_time));
					sosscreen_time_last_tv.setText(df.format(date));
				} else if (totalMessageCount == 0) {
					sosscreen_time_last_tv.setText("N/A");
				}
			}

			switch (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getCurrentModeOfOperation()) {
			case 3:
				sosscreen_time_last_sos_tv
						.setText(R.string.dashboard_time_last_sos_sent);
				// With three bursts, the bar shows 33 while waiting on burst 1 and 66 on burst 2,
				// both only if burst 3 is still timed. It shows 0 at burst 0 and is hidden in all
				// other cases.
				if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getTotalNumberOfBurstsForTheCurrentMessage() == 3) {
					String next = getNextBurstTime();
					// getNextBurstTime can build its text from an unset -1 value; such text is
					// skipped so the label keeps its last value.
					if (!next.contains("-1")) {
						sosscreen_nextsos_tv.setText(next);
					}

					if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getCurrentlyWaitingOnOrSendingBurstNumber() == 1
							&& SharedData.QUERY_STATUS_ENTITY_RESPONSE
									.getNumberOfSecondsUntilBurstTransmissionNumber3() != 0) {

						progressBar.setVisibility(ProgressBar.VISIBLE);
						progressBar.setProgress(33);

					} else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getCurrentlyWaitingOnOrSendingBurstNumber() == 2
							&& SharedData.QUERY_STATUS_ENTITY_RESPONSE
									.getNumberOfSecondsUntilBurstTransmissionNumber3() != 0) {

						progressBar.setVisibility(ProgressBar.VISIBLE);
						progressBar.setProgress(66);

					} else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getTotalNumberOfBurstsForTheCurrentMessage() == 3
							&& SharedData.QUERY_STATUS_ENTITY_RESPONSE
									.getCurrentlyWaitingOnOrSendingBurstNumber() == 0) {

						progressBar.setVisibility(ProgressBar.VISIBLE);
						progressBar.setProgress(0);

					} else {

						progressBar.setVisibility(ProgressBar.GONE);
						progressBar.setProgress(0);
					}
					String countStr = String
							.valueOf(SharedData.QUERY_STATUS_ENTITY_RESPONSE
									.getTotalMessagesTransmittedInCurrentMode());
					if (!countStr.equalsIgnoreCase("-1")) {
						sosscreen_totalcount_tv.setText(Html.fromHtml(countStr));
					}
				} else {
					// With a single burst the bar is hidden and the seconds until the next
					// transmission are shown, unless they are -1.
					if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getTotalNumberOfBurstsForTheCurrentMessage() != -1) {

						progressBar.setVisibility(ProgressBar.GONE);

						int numOfSecUntilNextTr = SharedData.QUERY_STATUS_ENTITY_RESPONSE
								.getNumOfSecUntilNextTransmission();
						if (numOfSecUntilNextTr != -1) {
							sosscreen_nextsos_tv.setText(numOfSecUntilNextTr
									+ getString(R.string.seconds));
							nextMessageCounter = numOfSecUntilNextTr;
						}
						

						String countStr = String
								.valueOf(SharedData.QUERY_STATUS_ENTITY_RESPONSE
										.getTotalMessagesTransmittedInCurrentMode());
						if (!countStr.equalsIgnoreCase("-1")) {
							sosscreen_totalcount_tv.setText(Html
									.fromHtml(countStr));
						}
					}
				}

				break;

			// Mode 5 follows the mode 3 layout, but with three bursts the bar stays visible in
			// every sub-case and the count label text changes.
			case 5:
				sosscreen_time_last_sos_tv
						.setText(R.string.dashboard_time_last_sos_cancel_sent);
				if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getTotalNumberOfBurstsForTheCurrentMessage() == 3) {
					String next = getNextBurstTime();
					if (!next.contains("-1")) {
						sosscreen_nextsos_tv.setText(next);
					}

					totalCountLableTextView
							.setText(R.string.dashboard_sos_messages_sent);

					if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getCurrentlyWaitingOnOrSendingBurstNumber() == 1) {

						progressBar.setVisibility(ProgressBar.VISIBLE);
						progressBar.setProgress(33);
					} else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getCurrentlyWaitingOnOrSendingBurstNumber() == 2) {

						progressBar.setVisibility(ProgressBar.VISIBLE);
						progressBar.setProgress(66);

					} else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getTotalNumberOfBurstsForTheCurrentMessage() == 3
							&& SharedData.QUERY_STATUS_ENTITY_RESPONSE
									.getCurrentlyWaitingOnOrSendingBurstNumber() == 0) {
						progressBar.setVisibility(ProgressBar.VISIBLE);
						progressBar.setProgress(0);
					} else {
						progressBar.setVisibility(ProgressBar.VISIBLE);
						progressBar.setProgress(0);
					}
					String countStr = String
							.valueOf(SharedData.QUERY_STATUS_ENTITY_RESPONSE
									.getTotalMessagesTransmittedInCurrentMode());
					if (!countStr.equalsIgnoreCase("-1")) {
						sosscreen_totalcount_tv.setText(Html.fromHtml(countStr));
					}
				} else {
					if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getTotalNumberOfBurstsForTheCurrentMessage() != -1) {
						// Outside the three-burst case, mode 5 always shows a count of 0.
						progressBar.setVisibility(ProgressBar.GONE);
						String next = getNextBurstTime();
						if (!next.contains("-1")) {
							sosscreen_nextsos_tv.setText(next);
						}
						sosscreen_totalcount_tv.setText("0");
					}
				}
				break;

			default:
				// Any other known mode shows placeholders and hides the bar.
				if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getCurrentModeOfOperation() != -1) {
					sosscreen_time_last_tv.setText("N/A");
					
					sosscreen_nextsos_tv.setText("X");
					
					sosscreen_totalcount_tv.setText("0");
					progressBar.setVisibility(ProgressBar.GONE);
				}
				break;
			}

			if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getIsSPOTConnectInStandByMode() != 0) {
				
				// The ticker is reset to the latest reported seconds on each refresh, and the tick
				// task is started only once.
				ticker = nextMessageCounter;
				if (!counterRunning) {
					counterRunning = true;
					updateMessageCounter();
				}
				
			} else {
				// In standby 0 the running tick task is stopped by cancelling its Timer. A fresh
				// Timer replaces it so updateMessageCounter can schedule again, and ticker is
				// zeroed.
				if (counterRunning) {
					nextMessageTimer.cancel();
					nextMessageTimer = new Timer();
					counterRunning = false;
					ticker = 0;
					timer = new Timer();
				}
			}
		}
	}

	Timer timer;

	/**
	 * Count down timer for Next Message
	 */
	private void updateMessageCounter() {
		
		// Ticks every 1100 ms after a 1 s delay, so the label runs a little slower than real
		// seconds. The Timer thread only checks the counter; view updates are posted with
		// runOnUiThread because views may only be changed on the UI thread.
		nextMessageTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				
				if (nextMessageCounter > 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
						
							// Keeps the shown value at or below the last reported one. At ticker
							// 28 with a new report of 10, the label jumps to 9. It stops at 0 and
							// never goes negative.
							if (nextMessageCounter <= ticker) {
								ticker = nextMessageCounter;
							}
							if (ticker > 0) {
								ticker--;
								sosscreen_nextsos_tv.setText(ticker
										+ getString(R.string.seconds));
							
							}
						}
					});
				}
			}
		}, 1000, 1100);
	}

	/**
	 * Starts from the current label text, so it returns that unchanged when no branch applies. It
	 * also sets nextMessageCounter to the chosen seconds as a side effect.
	 */
	public String getNextBurstTime() {

		String time = sosscreen_nextsos_tv.getText().toString();

		if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
				.getTotalNumberOfBurstsForTheCurrentMessage() == 1) {

			if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getNumOfSecUntilNextTransmission() != -1) {
				time = SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getNumOfSecUntilNextTransmission()
						+ getString(R.string.seconds);
				nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getNumOfSecUntilNextTransmission();
			}

		} else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
				.getTotalNumberOfBurstsForTheCurrentMessage() == 3) {

			// While waiting on burst 1 it uses the burst 2 delay, or the next-transmission delay
			// when that is 0. Burst 2 uses the burst 3 delay; burst 3 and other values except -1
			// use the next-transmission delay.
			if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getCurrentlyWaitingOnOrSendingBurstNumber() == 1) {

				if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getNumberOfSecondsUntilBurstTransmissionNumber2() == 0) {
					time = SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getNumOfSecUntilNextTransmission()
							+ getString(R.string.seconds);
					nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getNumOfSecUntilNextTransmission();
				} else {
					time = SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getNumberOfSecondsUntilBurstTransmissionNumber2()
							+ getString(R.string.seconds);
					nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getNumberOfSecondsUntilBurstTransmissionNumber2();
				}

			} else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getCurrentlyWaitingOnOrSendingBurstNumber() == 2) {

				time = SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getNumberOfSecondsUntilBurstTransmissionNumber3()
						+ getString(R.string.seconds);
				nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getNumberOfSecondsUntilBurstTransmissionNumber3();

			} else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getCurrentlyWaitingOnOrSendingBurstNumber() == 3) {

				time = SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getNumOfSecUntilNextTransmission()
						+ getString(R.string.seconds);
				nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getNumOfSecUntilNextTransmission();

			} else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getCurrentlyWaitingOnOrSendingBurstNumber() != -1) {
				time = SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getNumOfSecUntilNextTransmission()
						+ getString(R.string.seconds);
				nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getNumOfSecUntilNextTransmission();
			}
		} else {

			// When the burst count is not 1 or 3, 0 seconds shows N/A. The counter is still set,
			// even to 0 or -1, either of which stops the tick task from decrementing.
			if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getNumOfSecUntilNextTransmission() == 0) {
				time = "N/A";
			} else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getNumOfSecUntilNextTransmission() != -1) {
				time = SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getNumOfSecUntilNextTransmission()
						+ getString(R.string.seconds);
			}
			nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getNumOfSecUntilNextTransmission();
		}
		return time;
	}

	/**
	 * Update UI on Query status response.
	 */
	public void updateUI() {
		// utility exists only when the screen was launched with this action, so the status icon is
		// updated only then.
		if ((getIntent().getAction() != null)
				&& (getIntent().getAction().equals(
						getResources().getString(
								R.string.action_launch_sos_without_login)))) {

			utility.setStatusIcon();
		}
		changeOtherButtonStatus();
	}

	public void changeOtherButtonStatus() {

		if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null
				&& SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getCurrentModeOfOperation() != -1) {
			switch (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getCurrentModeOfOperation()) {
			// Mode 0 leaves the screen only after the countdown has finished and cancelClicked was
			// set by earlier mode 3 or 5 handling. It goes to login when not logged in, otherwise
			// home; FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward.
			case 0:
				if (i == 0 && cancelClicked) {
					Intent intent = new Intent();
					if (!UserSharedPreference
							.getInstance(SosActivity.this).isAlreadyLoggedIn()) {
						mHandler.removeCallbacks(mUpdateTimeTask);
						intent.setClass(SosActivity.this, LoginActivity.class);
					} else {

						intent.setClass(SosActivity.this, HomeScreen.class);
						intent.setAction(getResources().getString(
								R.string.action_launch_home_with_spot));
					}
					
					cancelClicked = false;
					
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();
				}
				break;
			case 3:

				resetMessageField = true;
				
				// Taken unless both a screen mode change is pending and SOS was not clicked. It
				// stops any countdown, shows the backward bar, marks SOS on, and locks add-message
				// only for three-burst messages.
				if (sosModeClicked || !screenModeChange) {

					cancelClicked = true;
					screenModeChange = false;

					if (i != 0) {
						mHandler.removeCallbacks(mUpdateTimeTask);
						i = 0;
					}
					sosDisplayLabel.setText(getResources().getString(
							R.string.sos_in_sosmode));
					if (btnforwardSos.isShown()) {
						btnforwardSos.setVisibility(View.GONE);
						seekBarSos.setVisibility(View.VISIBLE);
						btnforwardSos.setProgress(1);
					}
					bIsSOSModeIsON = true;

					if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getTotalNumberOfBurstsForTheCurrentMessage() == 3) {
						addmsgbtn_rl.setClickable(false);
						addmsgbtn_rl.setEnabled(false);
					} else {
						addmsgbtn_rl.setClickable(true);
						addmsgbtn_rl.setEnabled(true);
					}

					setValuesForTheScreen();

				} else {
					// The other branch only swaps in the forward bar and shows the cancel-mode
					// label, leaving flags unchanged.
					if (seekBarSos.isShown()) {
						btnforwardSos.setVisibility(View.VISIBLE);
						seekBarSos.setVisibility(View.GONE);
						btnforwardSos.setProgress(1);
					}
					sosDisplayLabel.setText(getResources().getString(
							R.string.sos_in_cancelsosmode));
				}

				break;

			case 5:

				// Taken unless both a screen mode change is pending and SOS was clicked. The
				// stored message and label are cleared once, until mode 3 sets resetMessageField
				// again, and SOS is marked off.
				if (!sosModeClicked || !screenModeChange) {
					cancelClicked = true;
					screenModeChange = false;
					addmsgbtn_rl.setClickable(true);
					addmsgbtn_rl.setEnabled(true);

					if (resetMessageField) {
						UserSharedPreference.getInstance(SosActivity.this)
								.setPredefineMsgForSos(null);

						addmsgLabel
								.setText(getResources()
										.getString(
												R.string.help_checkin_sos_screen_default_lable_message));

						GSMessageDetails.getInstance().setMessage(null);
						GSMessageDetails.getInstance().setMessageId(0);
						GSMessageDetails.getInstance().setMessageType(3);
						
						resetMessageField = false;
					}

					sosDisplayLabel.setText(getResources().getString(
							R.string.sos_in_sosmode));

					if (i != 0) {
						mHandler.removeCallbacks(mUpdateTimeTask);
						i = 0;
					}

					if (seekBarSos.isShown()) {
						btnforwardSos.setVisibility(View.VISIBLE);
						seekBarSos.setVisibility(View.GONE);
						btnforwardSos.setProgress(1);
					}

					bIsSOSModeIsON = false;
					sosDisplayLabel.setText(getResources().getString(
							R.string.sos_in_cancelsosmode));
					setValuesForTheScreen();
				} else {

					// The other branch only brings the backward bar back, if the forward bar was
					// showing.
					if (btnforwardSos.isShown()) {
						btnforwardSos.setVisibility(View.GONE);
						seekBarSos.setVisibility(View.VISIBLE);
						btnforwardSos.setProgress(1);
					}
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Finishes the screen when SOS Mode is cancelled or its transmission is
	 * complete; refreshes the UI on query status responses.
	 */
	@Override
	public void UpdateApplication(Message msg) {
		if ((msg.arg1 == 1542)
				|| (msg.arg1 == 1543)) {
			if ((getIntent().getAction() != null)
					&& (getIntent().getAction().equals(
							getResources().getString(
									R.string.action_launch_sos_without_login)))) {
				utility.removeStatusIcon();
			}
			mHandler.removeCallbacks(mUpdateTimeTask);
			finish();
		} else if (msg.arg1 == 1553) {

			Bundle data = msg.getData();
			// A missing obj keeps the previous SharedData entity, which the message built in
			// onCreate depends on.
			if (data != null) {
				int commandCode = data
						.getInt("Command Code");

				if (commandCode == GlobalConstants.CommmanCodeDecimal.COMMANDCODE_QUERYSTATUS) {

					if (msg.obj != null) {
						SharedData.QUERY_STATUS_ENTITY_RESPONSE = (QueryStatusEntity) msg.obj;

					}
					SpotSDKLogger.getInstance().logToFile(
							Level.INFO,
							"SosActivity.updateApplication() ACTIVITY STILL GETTING UPDATED");
					updateUI();
				}
			}

		}
	}

	/**
	 * Add listener to add message text view to change message type.
	 */
	public void setAnonymousListeners() {
		tvSelectedMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The add-message title is ignored. The type is read from the saved preference id,
				// not from GSMessageDetails: -1 gives the FFT label, 0 or above the PDM label, and
				// other negative ids leave the label as it was.
				if (!tvSelectedMessage
						.getText()
						.toString()
						.equals(getResources().getString(
								R.string.screen_title_add_message_screen))) {
					int predefinedMessageID = UserSharedPreference
							.getInstance(SosActivity.this).getSosMessageId();

					if (predefinedMessageID == -1) {
						messageType.setText(R.string.messageTypeFFT);
					} else if (predefinedMessageID >= 0) {
						messageType.setText(R.string.messageTypePDM);
					}
				}
			}
		});
	}

	/**
	 * To show previous message alert dialog.
	 */
	public void showSOSPreviousDialog() {

		// The three help dialogs each build a new ShowAlertDialog with the same general help
		// layout and body view, differing only in title and text.
		ShowAlertDialog alert = new ShowAlertDialog(SosActivity.this);
		alert.showTextOnlyDialog(getString(R.string.dashboard_time_last_sos_sent),
				getString(R.string.help_screen_previous_message_help_text),
				R.layout.general_help_dialog, R.id.bodyTV);
	}
	
	/**
	 * To show next message dialog.
	 */
	public void showSOSNextDialog() {

		ShowAlertDialog alert = new ShowAlertDialog(SosActivity.this);
		alert.showTextOnlyDialog(getString(R.string.help_screen_next_message_help_text_title),
				getString(R.string.help_screen_next_message_help_text),
				R.layout.general_help_dialog, R.id.bodyTV);
	}
	
	/**
	 * To show message sent dialog.
	 */
	public void showSOSSentDialog() {

		ShowAlertDialog alert = new ShowAlertDialog(SosActivity.this);
		alert.showTextOnlyDialog(getString(R.string.help_screen_messages_sent_help_text_title),
				getString(R.string.help_screen_messages_sent_help_text),
				R.layout.general_help_dialog, R.id.bodyTV);
	}
}
