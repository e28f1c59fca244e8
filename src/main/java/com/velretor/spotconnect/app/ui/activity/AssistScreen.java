/*
 * Drives an assist-messaging screen whose controls and counters follow the latest device status
 * held in SharedData.QUERY_STATUS_ENTITY_RESPONSE. On create, the screen binds its views, picks a
 * contact group from the stored roadside and boat subscription entries, and hands all clicks to an
 * AssistController. On resume, it loads the stored message choice into the GSMessageDetails
 * singleton and refreshes the controls. Each query-status message that arrives through
 * UpdateApplication replaces the shared status, after which updateUI sets which controls are
 * enabled and setValuesForTheScreen fills the progress bar, counters and times. A java.util.Timer
 * then counts down the seconds to the next transmission between status updates.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.bluetoothadapter.BluetoothCommandSender;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.storedvalue.GSMessageDetails;
import com.velretor.spotconnect.app.ui.controller.AssistController;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.entities.response.QueryStatusEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AssistScreen extends BaseActivity implements InterfaceFactory.UpdateApplicationUI,
		GlobalConstants.ResponseConstant {

	// declrations

	int CHECKINRESULT = 4;

	/**
	 * 1 when the matching subscription entries all check out in
	 * assistSubscriptionFeatureValidation, otherwise 0; setContactGroupForAssist reads both flags.
	 */
	int roadSideValidation = 0;
	int boatSideValidation = 0;

	/**
	 * Receives every click listener set in setControllerForWidgets, so click handling for these
	 * widgets lives in the controller.
	 */
	public AssistController mAssistController;

	public Button btnSendAssistMsg;
	public Button btnCancelAssist;
	public TextView tvCountForlastMessageSent;

	public RelativeLayout rlMessageSelect;
	public TextView rlSelectGroup;

	public TextView tvLabelMsg;
	public TextView tvNextSentTime;

	public TextView tvSelectedMessage;
	public TextView tvLastTime;
	public TextView messageLabel;

	// /-----------------------
	public TextView tvLastSentTime;
	public TextView tvAssistModeStatus;
	Activity context;
	public TextView titletv;

	/**
	 * Request code passed back to onActivityResult after a group is picked;
	 * REQUEST_CODE_SELECT_MESSAGE plays the same role for a message pick.
	 */
	public final int REQUEST_CODE_SELECT_GROUP = 0;
	public final int REQUEST_CODE_SELECT_MESSAGE = 1;
	public int lastMessageCount = 0;
	public String TAG = AssistScreen.class.getSimpleName();
	public ProgressDialog dialog;

	public Button previousAssistMessageBtn;
	public Button nextMessageAssistBtn;
	public Button messageSentAssistBtn;
	/**
	 * restoreTime and restoreCount are read from preferences in onResume and written back
	 * unchanged in onPause.
	 */
	public String restoreTime;
	public int restoreCount;
	public TextView messageType;

	public String myText;

	// /---------------------
	private int nextMessageCounter = 0;
	/**
	 * Guards against scheduling the countdown task twice on the same Timer; onDestroy keeps it
	 * true so no new task is scheduled after the timer is cancelled.
	 */
	private boolean counterRunning = false;
	/**
	 * The value the countdown shows, decremented once per timer tick and reset from
	 * nextMessageCounter on each status update.
	 */
	private int ticker = 0;
	Timer timer;
	public ProgressBar progressBar;
	/**
	 * Read by changeOtherButtonStatus to keep the send or cancel button disabled while its request
	 * is pending.
	 */
	public boolean sendAssistButtonClicked = false;
	public boolean sendAssistCancelbuttonClicked = false;

	/************************************************************************
	 * <b>Function</b>:onCreate() <b>Description</b>: This method will be called
	 * when the AssistScreen is created through the Intent.
	 * 
	 * @return void
	 ************************************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_screen);
		SharedData.activity = this;
		// When the last status reports mode 0, any stored assist choice is cleared before the
		// screen reads preferences, so the group and message start from their defaults.
		if (null != SharedData.QUERY_STATUS_ENTITY_RESPONSE) {
			if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getCurrentModeOfOperation() == 0)
				UserSharedPreference.getInstance(AssistScreen.this)
						.removeAssistPreferences();
		}
		// init must run first, because every later call here works on the views it finds.
		init();
		assistSettingsForLayout();
		context = this;

		tvCountForlastMessageSent.setText("0");
		titletv.setText(context.getResources().getString(
				R.string.screen_title_assist));
		// This text is replaced right away by assistSubscriptionFeatureValidation whenever either
		// subscription checks out.
		rlSelectGroup.setText(UserSharedPreference.getInstance(this)
				.getContactGroupForAssist());
		assistSubscriptionFeatureValidation();
		setControllerForWidgets();
		// Created before any status can reach setValuesForTheScreen, which schedules the countdown
		// on this timer.
		timer = new Timer();

		registerReceiverForBroadCast();

		UserSharedPreference.getInstance(AssistScreen.this)
				.getMessageIdForAssist();
	}

	private void setControllerForWidgets() {
		mAssistController = new AssistController(this);
		rlMessageSelect.setOnClickListener(mAssistController);
		rlSelectGroup.setOnClickListener(mAssistController);
		btnSendAssistMsg.setOnClickListener(mAssistController);
		btnCancelAssist.setOnClickListener(mAssistController);
		previousAssistMessageBtn.setOnClickListener(mAssistController);
		nextMessageAssistBtn.setOnClickListener(mAssistController);
		messageSentAssistBtn.setOnClickListener(mAssistController);
	}

	/**
	 * Resets the send and cancel button captions; onResume calls it too, so the captions are
	 * restored each time the screen comes back.
	 */
	private void assistSettingsForLayout() {
		btnSendAssistMsg.setText(getResources().getString(
				R.string.assist_send_assist_msg));
		btnCancelAssist.setText(getResources().getString(
				R.string.assist_cancel_assist_msg));
	}

	/*************************************************************************
	 * <b>Function</b>:init() <b>Description</b>: This method will initlize
	 * layout id's.
	 * 
	 * @return void
	 ************************************************************************/

	private void init() {

		// messageLabel and tvLabelMsg are both bound to the same view id, so they refer to the
		// same TextView.
		messageLabel = (TextView) findViewById(R.id.lable_message);
		messageLabel.setText(R.string.assist_msg_optional);
		tvSelectedMessage = (TextView) findViewById(R.id.help_screen_add_message);
		tvLastTime = (TextView) findViewById(R.id.timeMainLabel);
		tvLabelMsg = (TextView) findViewById(R.id.lable_message);
		rlMessageSelect = (RelativeLayout) findViewById(R.id.help_screen_message_rl);
		rlSelectGroup = (TextView) findViewById(R.id.help_screen_contact_group_rl);
		dialog = new ProgressDialog(this);

		btnSendAssistMsg = (Button) findViewById(R.id.sendhelpmsgbutton);
		btnCancelAssist = (Button) findViewById(R.id.help_main_menu_screen_cancel_help_btn);
		tvCountForlastMessageSent = (TextView) findViewById(R.id.countLabel);
		tvNextSentTime = (TextView) findViewById(R.id.help_main_menu_next_time_tv);
		tvLastSentTime = (TextView) findViewById(R.id.timeLabel);
		// The watchers are added before most other views are bound; their callbacks only run
		// later, once text changes.
		setAnonymousListeners();
		tvAssistModeStatus = (TextView) findViewById(R.id.help_screen_mode_status_tv);
		titletv = (TextView) findViewById(R.id.helpmainmenu_TitleTextView);
		messageType = (TextView) findViewById(R.id.messageType);
		previousAssistMessageBtn = (Button) findViewById(R.id.previousHelpMessageHelpBtn);
		nextMessageAssistBtn = (Button) findViewById(R.id.nextMessageHelpBtn);
		messageSentAssistBtn = (Button) findViewById(R.id.messageSentHelpBtn);
		// Clears the countdown state so that a fresh screen starts with no timer task running.
		nextMessageCounter = 0;
		ticker = 0;
		counterRunning = false;
		progressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);

		tvLastTime.setText(R.string.previousAssistMessageSentTime);
	}

	/**
	 * Each side counts as valid only when all four stored entries pass: the end date is present,
	 * the feature equals the expected name, the status is "VALID", and the type is "INCLUDED" or
	 * "SUBSCRIBED". For example, a roadside type of "EXPIRED" gives roadSideValidation 0, even
	 * when the other three entries pass. A null at any step stops the chain, so the later string
	 * checks never see a null.
	 */
	private void assistSubscriptionFeatureValidation() {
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

		// for ROADSIDE

		if (roadside_endEffDate == null || roadside_feture == null
				|| (!roadside_feture.equals("ROADSIDEASSIST"))) {
			roadSideValidation = 0;
		} else {

			if (roadside_status == null
					|| (!roadside_status
							.equals("VALID")))
				roadSideValidation = 0;
			else {

				if (roadside_type == null
						|| (!roadside_type.equals("INCLUDED")
								&& !roadside_type.equals("SUBSCRIBED")))
					roadSideValidation = 0;
				else
					roadSideValidation = 1;

			}

		}

		// for BOATSIDE

		if (boatSide_endEffDate == null || boatSide_feture == null
				|| (!boatSide_feture.equals("BOATASSIST"))) {
			boatSideValidation = 0;
		} else {

			if (boatSide_status == null
					|| (!boatSide_status.equals("VALID")))
				boatSideValidation = 0;
			else {

				if (boatSide_type == null
						|| (!boatSide_type.equals("INCLUDED")
								&& !boatSide_type.equals("SUBSCRIBED")))
					boatSideValidation = 0;
				else
					boatSideValidation = 1;

			}

		}

		// Runs only after both flags are settled, since the group choice depends on the pair.
		setContactGroupForAssist();

	}

	/**
	 * Roadside wins whenever it is valid, whether or not boat is valid as well; maritime is chosen
	 * only when boat alone is valid. When neither is valid, only the label changes and the stored
	 * group and index keep their previous values.
	 */
	private void setContactGroupForAssist() {
		if (roadSideValidation == 1 && boatSideValidation == 1) {
			rlSelectGroup.setText(getResources().getString(
					R.string.assist_roadside));
			UserSharedPreference
					.getInstance(this)
					.setContactGroupForAssist(
							getResources().getString(
									R.string.assist_roadside));
			UserSharedPreference.getInstance(this).setGroupIndexForAssist(
					getResources().getInteger(
							R.integer.assist_roadside_group_index));
		} else if (roadSideValidation == 1 && boatSideValidation == 0) {
			rlSelectGroup.setText(getResources().getString(
					R.string.assist_roadside));
			UserSharedPreference
					.getInstance(this)
					.setContactGroupForAssist(
							getResources().getString(
									R.string.assist_roadside));
			UserSharedPreference.getInstance(this).setGroupIndexForAssist(
					getResources().getInteger(
							R.integer.assist_roadside_group_index));
		} else if (roadSideValidation == 0 && boatSideValidation == 1) {
			rlSelectGroup.setText(getResources().getString(
					R.string.assist_maritime));
			UserSharedPreference
					.getInstance(this)
					.setContactGroupForAssist(
							getResources().getString(
									R.string.assist_maritime));
			UserSharedPreference.getInstance(this).setGroupIndexForAssist(
					getResources().getInteger(
							R.integer.assist_maritime_group_index));
		} else {
			rlSelectGroup.setText(getResources().getString(
					R.string.assist_no_assist));
		}
	}

	public void setAnonymousListeners() {
		// Updates the message-type label whenever the selected message text changes, except when
		// the text is the default placeholder label.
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
				if (!tvSelectedMessage
						.getText()
						.toString()
						.equals(getResources()
								.getString(
										R.string.help_checkin_sos_screen_default_lable_message))) {
					int messageId = UserSharedPreference.getInstance(
							AssistScreen.this).getMessageIdForAssist();
					// A stored id of -1 marks a free-text message and any id from 0 up marks a
					// predefined one; other negative ids leave the label as it was.
					if (messageId == -1) {
						messageType.setText(R.string.messageTypeFFT);
					} else if (messageId >= 0) {
						messageType.setText(R.string.messageTypePDM);
					}
				}
			}
		});

		rlSelectGroup.addTextChangedListener(new TextWatcher() {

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
				// The tag is set only in onActivityResult after the user picks a group, so text
				// changes made by code alone do not touch GSMessageDetails.
				if (null != rlSelectGroup.getTag()) {
					GSMessageDetails.getInstance().setGroupId(
							UserSharedPreference.getInstance(context)
									.getGroupIndexForAssist());
				}
			}
		});

	}

	public void assistChangeToEnableorDisable() {

	}

	/**
	 * Refreshes the title bar status first, then the enable and visibility state of the buttons;
	 * in mode 0 the status line is hidden.
	 */
	public void updateUI() {
		new Utility(this).updateTitlebar(tvAssistModeStatus);
		changeOtherButtonStatus();

		if (null != SharedData.QUERY_STATUS_ENTITY_RESPONSE) {
			if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getCurrentModeOfOperation() == 0) {
				tvAssistModeStatus.setVisibility(View.GONE);
			}
		}

	}

	public void changeTitleToTheCurrentMode() {

	}

	/**
	 * Sets enabled, clickable and visible states from the current mode of operation. Mode -1
	 * returns early and leaves every control as it is. Mode 6 changes nothing unless
	 * SharedData.isAssist is set. Every mode without its own case resets all controls to usable,
	 * with only the send button shown.
	 */
	public void changeOtherButtonStatus() {
		if (null != SharedData.QUERY_STATUS_ENTITY_RESPONSE) {
			if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getCurrentModeOfOperation() == -1)
				return;
			switch (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getCurrentModeOfOperation()) {
			case 3:
			case 5:
				rlSelectGroup.setEnabled(false);
				rlSelectGroup.setClickable(false);
				btnSendAssistMsg.setVisibility(View.VISIBLE);
				btnSendAssistMsg.setEnabled(false);
				btnCancelAssist.setVisibility(View.GONE);
				break;
			case 4:
				tvLastTime.setText(R.string.previousAssistMessageSentTime);
				// With three bursts in the current message the message picker is locked, and any
				// other burst count frees it.
				if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getTotalNumberOfBurstsForTheCurrentMessage() == 3) {
					rlMessageSelect.setClickable(false);
					rlMessageSelect.setEnabled(false);
				} else {
					rlMessageSelect.setClickable(true);
					rlMessageSelect.setEnabled(true);
				}
				rlSelectGroup.setEnabled(false);
				rlSelectGroup.setClickable(false);
				// Stays disabled after a cancel request, so the user cannot press cancel twice
				// while the device is still in this mode.
				if(sendAssistCancelbuttonClicked)
				{
					btnCancelAssist.setEnabled(false);
				}
				else
				{
					btnCancelAssist.setEnabled(true);
				}
				btnSendAssistMsg.setVisibility(View.GONE);
				btnCancelAssist.setVisibility(View.VISIBLE);
				break;
			case 6:
				if (SharedData.isAssist) {
					tvLastTime
							.setText(R.string.previousAssistMessageCancelSentTime);
					// While a send is pending, the group and message pickers and the send button
					// stay disabled, even though the send button stays visible.
					if (sendAssistButtonClicked) {
						rlMessageSelect.setClickable(false);
						rlMessageSelect.setEnabled(false);
						rlSelectGroup.setEnabled(false);
						rlSelectGroup.setClickable(false);
						btnSendAssistMsg.setEnabled(false);
					} else {
						rlMessageSelect.setClickable(true);
						rlMessageSelect.setEnabled(true);
						rlSelectGroup.setEnabled(true);
						rlSelectGroup.setClickable(true);
						btnSendAssistMsg.setEnabled(true);
					}
					btnSendAssistMsg.setVisibility(View.VISIBLE);
					btnCancelAssist.setVisibility(View.GONE);
				}
				break;

			default:
				rlSelectGroup.setEnabled(true);
				rlSelectGroup.setClickable(true);
				btnSendAssistMsg.setVisibility(View.VISIBLE);
				btnSendAssistMsg.setEnabled(true);
				rlMessageSelect.setClickable(true);
				rlMessageSelect.setEnabled(true);
				btnCancelAssist.setVisibility(View.GONE);
				break;
			}
		}

	}

	/*************************************************************************
	 * <b>Function</b>:showProgressDialog() <b>Description</b>: This method will
	 * show dialog with message.
	 * 
	 * @return void
	 ************************************************************************/

	void showProgressDialog(String message) {
		// The dialog is cancelable, and onStop dismisses it in any case, so it never outlives a
		// visible screen.
		dialog.setCancelable(true);
		dialog.setMessage(message);
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveDataInUserSharedPreference();
	}

	/**
	 * Writes back the values loaded in retrieveDataFromUserSharedPreference; this file has no
	 * other code that assigns them.
	 */
	private void saveDataInUserSharedPreference() {
		UserSharedPreference.getInstance(context).setAssistMessageACounter(
				restoreCount);
		UserSharedPreference.getInstance(context).setLastAssistTime(restoreTime);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen again as the current activity, since another screen may have
		// replaced it in SharedData while this one was paused.
		SharedData.activity = this;
		assistSettingsForLayout();
		titletv.setText(context.getResources().getString(
				R.string.screen_title_assist));

		retrieveDataFromUserSharedPreference();
		
		// "TEST" is only used when the view has no text; the literal "Add Message" compare then
		// clears any message held in GSMessageDetails.
		String messageId = "TEST";
		if (tvSelectedMessage.getText() != null) {
			messageId = tvSelectedMessage.getText().toString();
		}

		if (messageId.equals("Add Message")) {
			GSMessageDetails.getInstance().setMessage(null);
		} else {
			GSMessageDetails.getInstance().setMessage(
					tvSelectedMessage.getText().toString());
		}

		GSMessageDetails.getInstance().setGroupId(
				UserSharedPreference.getInstance(AssistScreen.this)
						.getGroupIndexForAssist());
		String messageNameForAssist = UserSharedPreference.getInstance(
				AssistScreen.this).getPredefineMsgForAssist();

		int messageIdForAssist = UserSharedPreference.getInstance(
				AssistScreen.this).getMessageIdForAssist();

		// The stored predefined message name overrides whatever the view showed before, and the
		// placeholder label is used when none is stored.
		if (messageNameForAssist == null) {
			tvSelectedMessage
					.setText(getResources()
							.getString(
									R.string.help_checkin_sos_screen_default_lable_message));
		} else {
			tvSelectedMessage.setText(messageNameForAssist);
		}
		// Free text (-1) is sent as its text with message id 0, and a predefined id (0 or more) is
		// sent with no text. Any other negative id is copied as is, and the message text from the
		// step above is left in place.
		if(messageIdForAssist == -1){
			GSMessageDetails.getInstance().setMessage(messageNameForAssist);
			GSMessageDetails.getInstance().setMessageId(0);
		}
		else if(messageIdForAssist >= 0){
			GSMessageDetails.getInstance().setMessage(null);
			GSMessageDetails.getInstance().setMessageId(messageIdForAssist);
		}
		else
		{
			GSMessageDetails.getInstance().setMessageId(messageIdForAssist);
		}
		GSMessageDetails.getInstance().setMessageType(4);
		// The group id is set a second time here with the same stored index, after the message
		// fields are filled.
		GSMessageDetails.getInstance().setGroupId(
				UserSharedPreference.getInstance(AssistScreen.this)
						.getGroupIndexForAssist());
		GSMessageDetails.getInstance().setUsePhoneGPS(false);

		updateUI();
		// Counters and times are only filled in for mode 4 with a group destination of 12 or 13,
		// or when SharedData.isAssist is set. Otherwise the views keep their last values until a
		// status message arrives.
		if ((null != SharedData.QUERY_STATUS_ENTITY_RESPONSE
				&& SharedData.QUERY_STATUS_ENTITY_RESPONSE
				.getCurrentModeOfOperation() == 4 && ((SharedData.QUERY_STATUS_ENTITY_RESPONSE
				.getLastOrCurrentGroupDestinationID() == 12) || (SharedData.QUERY_STATUS_ENTITY_RESPONSE
				.getLastOrCurrentGroupDestinationID() == 13)))
				|| SharedData.isAssist) {
			setValuesForTheScreen();
		}
	}

	private void retrieveDataFromUserSharedPreference() {
		restoreCount = UserSharedPreference.getInstance(context)
				.getAssistMessageACounter();
		restoreTime = UserSharedPreference.getInstance(context)
				.getLastAssistTime();

	}

	@Override
	protected void onStop() {
		super.onStop();
		dialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		// The countdown timer thread is released so it does not outlive this screen.
		if (timer != null) {
			timer.cancel();
		}
		// Kept raised, so a status that still reaches this screen schedules nothing on the
		// cancelled timer.
		counterRunning = true;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SharedData.activity = this;
		// Results other than RESULT_OK, or a missing intent or extras, change nothing.
		if (requestCode == REQUEST_CODE_SELECT_GROUP) {
			if (resultCode == RESULT_OK) {

				if (data != null) {
					Bundle b = data.getExtras();
					if (b != null) {

						String groupName = b.getString("GroupName");
						int groupId = b.getInt("GroupId");
						// Setting the tag before the text lets the group watcher react to this
						// change, and the watcher pushes the stored group index.
						rlSelectGroup.setTag(groupId);
						rlSelectGroup.setText(groupName);
						GSMessageDetails.getInstance().setGroupId(
								Integer.parseInt(rlSelectGroup.getTag()
										.toString()));

						// The group id left in GSMessageDetails after this step is the stored
						// assist group index, not the id returned in the result.
						GSMessageDetails.getInstance().setGroupId(
								UserSharedPreference
										.getInstance(AssistScreen.this)
										.getGroupIndexForAssist());
					}
					assistChangeToEnableorDisable();
				}
			}
		} else if (requestCode == REQUEST_CODE_SELECT_MESSAGE) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Bundle b = data.getExtras();
					// A "ListItemName" extra only sets the tag; a "Message" extra also sets the
					// text, where an empty string becomes tag -1 and the choose_messages label.
					if (b != null && b.getString("ListItemName") != null) {
						tvSelectedMessage.setTag(0);
					} else if (b != null && b.getString("Message") != null) {
						String message = b.getString("Message");

						if (message.equals("")) {
							tvSelectedMessage.setTag(-1);
							tvSelectedMessage
									.setText(getResources().getString(
											R.string.choose_messages));
						} else {
							tvSelectedMessage.setTag(0);
							tvSelectedMessage.setText(message);
						}
					}
					// When the device is in mode 4, the stored message choice is reloaded into the
					// view and into GSMessageDetails, then command 1 is sent over Bluetooth so
					// that the new message takes effect.
					if ((null != SharedData.QUERY_STATUS_ENTITY_RESPONSE && SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getCurrentModeOfOperation() == 4)) {
						int messageIdForAssist = UserSharedPreference
								.getInstance(AssistScreen.this)
								.getMessageIdForAssist();
						String messageNameForAssist = UserSharedPreference
								.getInstance(AssistScreen.this)
								.getPredefineMsgForAssist();
						tvSelectedMessage.setText(messageNameForAssist);
						GSMessageDetails.getInstance().setMessageId(
								messageIdForAssist);
						if(messageIdForAssist == -1){
							GSMessageDetails.getInstance().setMessage(messageNameForAssist);
							GSMessageDetails.getInstance().setMessageId(0);
						}
						else if(messageIdForAssist >= 0){
							GSMessageDetails.getInstance().setMessage(null);
							GSMessageDetails.getInstance().setMessageId(messageIdForAssist);
						}
						
						GSMessageDetails.getInstance().setMessageType(4);
						new BluetoothCommandSender(this, this)
								.sendBluetoothCommand(1, null);
					}
				}
			}
		}
	}

	/**
	 * Fills the progress bar, message count and times from the shared status, then starts or stops
	 * the countdown. The bar tracks a three-burst message: burst 1 shows 33, burst 2 shows 66, and
	 * any other state shows 0 or hides the bar. A null status, or mode -1, leaves everything
	 * untouched.
	 */
	public void setValuesForTheScreen() {

		if (null != SharedData.QUERY_STATUS_ENTITY_RESPONSE) {
			if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getCurrentModeOfOperation() == -1)
				return;
			switch (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getCurrentModeOfOperation()) {
			case 6:
				if (SharedData.isAssist) {
					if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getTotalNumberOfBurstsForTheCurrentMessage() == 3) {
						if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
								.getCurrentlyWaitingOnOrSendingBurstNumber() == 1) {
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setProgress(33);
						} else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
								.getCurrentlyWaitingOnOrSendingBurstNumber() == 2) {
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setProgress(66);
						} else {
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setProgress(0);
						}
					} else if ((SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getTotalNumberOfBurstsForTheCurrentMessage() == 3)
							&& (SharedData.QUERY_STATUS_ENTITY_RESPONSE
									.getCurrentlyWaitingOnOrSendingBurstNumber() == 0)) {
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(0);
					} else {
						progressBar.setVisibility(View.GONE);
						progressBar.setProgress(0);
					}

					// The count goes through string form so that -1, which marks no count, can be
					// skipped and the previous text kept; for example, a count of 5 is shown as
					// "5".
					String messageCount = SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getTotalMessagesTransmittedInCurrentMode() + "";
					setNextTimeSentValues();
					if (!messageCount.equals("-1")) {

						tvCountForlastMessageSent.setText(Html
								.fromHtml(messageCount));
					}
				}
				break;
			case 4:

				// In mode 4 the bar counts only while the seconds until burst 3 are nonzero; a
				// three-burst message waiting on burst 0 shows an empty bar.
				if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getCurrentlyWaitingOnOrSendingBurstNumber() == 1
						&& SharedData.QUERY_STATUS_ENTITY_RESPONSE
								.getNumberOfSecondsUntilBurstTransmissionNumber3() != 0) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(33);
				} else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getCurrentlyWaitingOnOrSendingBurstNumber() == 2
						&& SharedData.QUERY_STATUS_ENTITY_RESPONSE
								.getNumberOfSecondsUntilBurstTransmissionNumber3() != 0) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(66);
				} else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getTotalNumberOfBurstsForTheCurrentMessage() == 3
						&& SharedData.QUERY_STATUS_ENTITY_RESPONSE
								.getCurrentlyWaitingOnOrSendingBurstNumber() == 0) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(0);
				} else {
					progressBar.setVisibility(View.GONE);
					progressBar.setProgress(0);
				}
				String messageCount = SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getTotalMessagesTransmittedInCurrentMode() + "";
				if (!messageCount.equals("-1")) {

					tvCountForlastMessageSent.setText(Html
							.fromHtml(messageCount));
				}
				setNextTimeSentValues();
				break;
			default:
				// In any mode without its own case the screen shows placeholders and a zero count.
				tvLastSentTime.setText("N/A");
				tvNextSentTime.setText("X");
				tvCountForlastMessageSent.setText("0");
				progressBar.setVisibility(View.GONE);
				break;
			}

			// Both branches rely on nextMessageCounter having just been refreshed by
			// setNextTimeSentValues in the same call.
			if ((SharedData.QUERY_STATUS_ENTITY_RESPONSE.getIsSPOTConnectInStandByMode() != 0)) {

				// Each status restarts the count from the device value, so the shown seconds
				// cannot drift far from the device's own count.
				ticker = nextMessageCounter;
				if (!counterRunning) {
					counterRunning = true;
					updateMessageCounter();
				}
			} else {
				if (counterRunning) {
					// A cancelled java.util.Timer cannot schedule new tasks, so a fresh Timer is
					// made for the next start.
					timer.cancel();
					counterRunning = false;
					ticker = 0;
					timer = new Timer();
				}
			}
		}

	}

	/**
	 * The task first runs after 1000 ms and then every 1100 ms; each run moves to the UI thread,
	 * because views may only be touched there. For example, with nextMessageCounter 30 and ticker
	 * 30, the label shows 29, 28 and so on, and stops at 0. If a newer status lowers
	 * nextMessageCounter below ticker, ticker drops to the new value before the next decrement. A
	 * counter of 0 makes each tick do nothing.
	 */
	private void updateMessageCounter() {
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				if (nextMessageCounter > 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (nextMessageCounter <= ticker) {
								ticker = nextMessageCounter;
							}

							if (ticker > 0) {
								ticker--;
								tvNextSentTime.setText(ticker
										+ getString(R.string.seconds));
							}
						}
					});
				}
			}
		}, 1000, 1100);

	}

	/**
	 * Callers must make sure the shared status is non-null; setValuesForTheScreen checks this
	 * before calling.
	 */
	public void setNextTimeSentValues() {
		int numberOfSecondsSinceLastMsg = SharedData.QUERY_STATUS_ENTITY_RESPONSE
				.getNumOfSecSinceLastTransmission();
		Calendar c = Calendar.getInstance();
		Date curDate = c.getTime();

		int currentTimeInSecs = curDate.getSeconds();
		// Date setters accept out-of-range values and roll over into the minutes. For example, at
		// second 10 with 70 seconds since the last message, setSeconds(-60) gives second 0 of the
		// previous minute, 70 seconds back.
		int lastMessageSentTime = currentTimeInSecs
				- numberOfSecondsSinceLastMsg;
		curDate.setSeconds(lastMessageSentTime);

		// Standby 0 shows no last time and zeroes the counter the timer reads; a negative message
		// count leaves the last-time text unchanged.
		if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getIsSPOTConnectInStandByMode() == 0) {
			nextMessageCounter = 0;
			tvLastSentTime.setText("N/A");

		} else {

			int messageSentCount = SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getTotalMessagesTransmittedInCurrentMode();
			if (messageSentCount > 0) {
				SimpleDateFormat sdf_current_time = new SimpleDateFormat(
						getResources().getString(
								R.string.history_screen_formatted_time));
				tvLastSentTime.setText(sdf_current_time.format(curDate));
			} else if (messageSentCount == 0) {
				tvLastSentTime.setText("N/A");
			}
		}
		tvNextSentTime.setText(getNextBurstTime());
	}

	/**
	 * 0 seconds shows "N/A", and any other value, such as 45, shows 45 followed by the seconds
	 * string. Either way, the raw value is also stored in nextMessageCounter, which feeds the
	 * countdown timer.
	 */
	public String getNextBurstTime() {
		String nextBurstTime;
		if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
				.getNumOfSecUntilNextTransmission() == 0)
			nextBurstTime = "N/A";
		else
			nextBurstTime = SharedData.QUERY_STATUS_ENTITY_RESPONSE
					.getNumOfSecUntilNextTransmission()
					+ getString(R.string.seconds);
		nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE
				.getNumOfSecUntilNextTransmission();
		return nextBurstTime;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.velretor.spotconnect.app.interfaces.InterfaceFactory.UpdateApplicationUI#UpdateApplication
	 * (android.os.Message)
	 */
	@Override
	public void UpdateApplication(Message msg) {

		// Only a message with arg1 1553 and a query-status command code updates the screen; arg1
		// 1542 or 1543 closes it, and anything else is ignored.
		if (msg.arg1 == 1553) {
			Bundle bundle = msg.getData();

			if (bundle != null) {
				int commandCode = bundle.getInt("Command Code");
				switch (commandCode) {
				case GlobalConstants.CommmanCodeDecimal.COMMANDCODE_QUERYSTATUS:
					if (null != msg.obj) {
						// A message without an entity still refreshes the screen from the status
						// already stored.
						SharedData.QUERY_STATUS_ENTITY_RESPONSE = (QueryStatusEntity) msg.obj;
					}
					updateUI();
					setValuesForTheScreen();
					if (null != SharedData.QUERY_STATUS_ENTITY_RESPONSE) {
						// A packet count of -1 is stored as 0, so lastMessageCount is never
						// negative.
						if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
								.getTotalPacketTransmissionCountSinceHardPowerOn() == -1)
							lastMessageCount = 0;
						else
							lastMessageCount = SharedData.QUERY_STATUS_ENTITY_RESPONSE
									.getTotalPacketTransmissionCountSinceHardPowerOn();
					}
					break;

				default:
					break;
				}

			}
		} else if (msg.arg1 == 1542
				|| msg.arg1 == 1543) {
			finish();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back brings HomeScreen to the front, reusing an existing instance if there is one, and
		// closes this screen. The method returns false for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent backIntent = new Intent();
			backIntent.setClass(this, HomeScreen.class);
			backIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(backIntent);
			finish();
		}
		return false;
	}

	/**
	 * Shows a text-only help dialog using the general_help_dialog layout; the next and sent
	 * variants below work the same way with their own title and body strings.
	 */
	public void showSendAssistPreviousDialog() {

		ShowAlertDialog mDialog = new ShowAlertDialog(this);
		mDialog.showTextOnlyDialog(getString(R.string.previousAssistMessageSentTime),
				getString(R.string.help_screen_previous_message_help_text),
				R.layout.general_help_dialog, R.id.bodyTV);

	}
	
	public void showSendAssistNextDialog() {

		ShowAlertDialog mDialog = new ShowAlertDialog(this);
		mDialog.showTextOnlyDialog(
				getString(R.string.help_screen_next_message_help_text_title),
				getString(R.string.help_screen_next_message_help_text),
				R.layout.general_help_dialog, R.id.bodyTV);
	}
	
	public void showSendAssistSentDialog() {

		ShowAlertDialog mDialog = new ShowAlertDialog(this);
		mDialog.showTextOnlyDialog(
				getString(R.string.help_screen_messages_sent_help_text_title),
				getString(R.string.help_screen_messages_sent_help_text),
				R.layout.general_help_dialog, R.id.bodyTV);
	}

}
