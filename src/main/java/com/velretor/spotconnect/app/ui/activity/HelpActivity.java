/*
 * Drives a screen for choosing a contact group and a message for a help transmission, and for
 * following that transmission from the device status held in
 * SharedData.QUERY_STATUS_ENTITY_RESPONSE. Choices are kept in UserSharedPreference and copied
 * into the GSMessageDetails singleton, which helpChangeToEnableorDisable reads to enable or
 * disable sending. Clicks go to a HelpController, and picker results return through
 * onActivityResult. Each query-status message that reaches UpdateApplication replaces the shared
 * status. updateUI then sets the controls for the current mode, and setValuesForTheScreen fills in
 * times, counts and burst progress. getNextBurstTime also stores the seconds it shows in
 * nextMessageCounter, and a Timer task counts that value down on the UI thread.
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
import android.util.Log;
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
import com.velretor.spotconnect.app.ui.controller.HelpController;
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

/**
 * Implements UpdateApplicationUI, so status results arrive in UpdateApplication, which is the only
 * place here that replaces the shared status.
 */
public class HelpActivity extends BaseActivity implements InterfaceFactory.UpdateApplicationUI,GlobalConstants.ResponseConstant {
	 /**
	  * Used only by the message-count log line in setValuesForTheScreen.
	  */
	 public  String TAG=HelpActivity.class.getSimpleName();
	 /**
	  * Assigned in onCreate after init. The group text watcher and onResume's title lookup read
	  * it.
	  */
	 Activity context;
	 int CHECKINRESULT=4;
	
	 /**
	  * Built in onCreate once the views exist. It is the click listener for the message row, the
	  * group field and the five buttons.
	  */
	 public  HelpController mHelpActivityController;
	private TextView tvTotalHelpSendLabel;
	/**
	 * Created in init, shown by showProgressDialog and dismissed in onStop.
	 */
	public ProgressDialog dialog;
	public Button btnSendHelpMsg,btnCancelHelp,previousHelpMessageHelpBtn,nextMessageHelpBtn;

	/**
	 * onActivityResult compares incoming request codes against these two values to tell a group
	 * result from a message result.
	 */
	public final int REQUEST_CODE_SELECT_GROUP = 0,REQUEST_CODE_SELECT_MESSAGE = 1;
	public TextView tvSelectGroup,tvCountForlastMessageSent,tvHelpModeStatus;
	public TextView tvSelectedMessage;
	public TextView tvLabelMsg ;
	public TextView titletv;
	public RelativeLayout rlMessageSelect;
	public TextView tvLastTime ;
	public TextView tvNextTime ;
	public TextView tvCountText;
	public TextView tvLastSentTime;
	public TextView tvNextSentTime;
	public Button messageSentHelpBtn;
	/**
	 * Copy of the total packet count since hard power-on from the latest status, with -1 stored as
	 * 0.
	 */
	public int lastMessageCount=0;
	/**
	 * restoreTime and restoreCount are loaded from preferences in onResume and written back in
	 * onPause. Nothing else in this class assigns them.
	 */
	public String restoreTime;
	public int restoreCount;
	public TextView messageType;
	public ProgressBar progressBar;
	/**
	 * Seconds until the next transmission. getNextBurstTime and setNextTimeSentValues write it,
	 * and it is zeroed in standby and in the default mode case. The timer task uses it as an upper
	 * bound for ticker.
	 */
	private int nextMessageCounter = 0;
	public String myText;
	/**
	 * Prevents a second repeating task from being scheduled on the same Timer. It is cleared only
	 * when the timer is cancelled for standby.
	 */
	private boolean counterRunning = false;
	/**
	 * The seconds value shown by the countdown. It is decremented on the UI thread once per timer
	 * tick.
	 */
	private int ticker = 0;
	/**
	 * This flag and the cancel flag below are only read here, in changeOtherButtonStatus. They are
	 * not assigned within this class.
	 */
	public boolean sendHelpButtonClicked=false;
	public boolean sendHelpCancelbuttonClicked=false;
	/**
	 * Replaced with a new Timer after every cancel, because a cancelled java.util.Timer cannot
	 * schedule tasks again.
	 */
	Timer timer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_screen);
		// Records this screen in SharedData as the current activity. onResume and onActivityResult
		// set it again.
		SharedData.activity=HelpActivity.this;

		// Clearing the help preferences before the views are filled means that, in mode 0, the
		// group name restored below comes from the cleared preferences.
		if ((SharedData.QUERY_STATUS_ENTITY_RESPONSE != null) && (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == 0)) {
			// if help mode complete remove values from shared preferences
			UserSharedPreference.getInstance(this).removeHelpPreferences();
		}

		// Must run before anything touches the views: the count label just below and the listener
		// setup all dereference fields that init assigns.
		init();

		context=this;
		tvCountForlastMessageSent.setText("0");
		// The saved group name is restored only when the screen was opened with the help-button
		// action. Setting the text fires the group text watcher.
		if(getIntent().getAction()!=null){
			if(getIntent().getAction().equals(getResources().getString(R.string.action_help_screen_from_spotactivity_helpbutton))){
				tvSelectGroup.setText((UserSharedPreference.getInstance(HelpActivity.this).getContactGroupForHelp()));
			}
		}
		mHelpActivityController = new HelpController(this);
		rlMessageSelect.setOnClickListener(mHelpActivityController);
		tvSelectGroup.setOnClickListener(mHelpActivityController);
		btnSendHelpMsg.setOnClickListener(mHelpActivityController);
		btnCancelHelp.setOnClickListener(mHelpActivityController);
		previousHelpMessageHelpBtn.setOnClickListener(mHelpActivityController);
		nextMessageHelpBtn.setOnClickListener(mHelpActivityController);
		messageSentHelpBtn.setOnClickListener(mHelpActivityController);

		// Created before any status arrives. updateMessageCounter schedules its repeating task on
		// this instance.
		timer = new Timer();
		//registering the BroadCast receiver class
		registerReceiverForBroadCast();
		// Send Help button Init.
		helpChangeToEnableorDisable();
	}
	//initialise Controls
	private void init() {
		tvSelectedMessage=(TextView)findViewById(R.id.help_screen_add_message);
		tvLastTime=(TextView)findViewById(R.id.timeMainLabel);
		tvNextTime=(TextView)findViewById(R.id.nextTimeLabel);
		tvCountText=(TextView)findViewById(R.id.countMainLabel);
		tvLabelMsg=(TextView)findViewById(R.id.lable_message);
		rlMessageSelect=(RelativeLayout)findViewById(R.id.help_screen_message_rl);
		tvSelectGroup=(TextView)findViewById(R.id.help_screen_contact_group_rl);
		dialog = new ProgressDialog(this);
		btnSendHelpMsg=(Button)findViewById(R.id.sendhelpmsgbutton);
		btnCancelHelp=(Button)findViewById(R.id.help_main_menu_screen_cancel_help_btn);
		previousHelpMessageHelpBtn=(Button)findViewById(R.id.previousHelpMessageHelpBtn);
		nextMessageHelpBtn=(Button)findViewById(R.id.nextMessageHelpBtn);
		messageSentHelpBtn=(Button)findViewById(R.id.messageSentHelpBtn);
		tvCountForlastMessageSent=(TextView)findViewById(R.id.countLabel);
		tvNextSentTime=(TextView)findViewById(R.id.help_main_menu_next_time_tv);
		tvLastSentTime=(TextView)findViewById(R.id.timeLabel);
		// Runs after the message label, group field and send button have been found. The watchers
		// call helpChangeToEnableorDisable, which reads all three.
		setAnonymousListeners();

		tvHelpModeStatus=(TextView)findViewById(R.id.help_screen_mode_status_tv);
		titletv=(TextView)findViewById(R.id.helpmainmenu_TitleTextView);
		tvTotalHelpSendLabel=(TextView)findViewById(R.id.HelpScreen_TotalHelpSendLabelTextView);
		messageType=(TextView)findViewById(R.id.messageType);
		// Resets the countdown state, so a recreated screen starts with no counter running.
		nextMessageCounter = 0;
		ticker = 0;
		counterRunning = false;
		progressBar=(ProgressBar)findViewById(R.id.progressbar_Horizontal);
	}

	/**
	 * Registers two text watchers. Each one re-evaluates the send button whenever the message
	 * label or the group label changes text.
	 */
	public void setAnonymousListeners() {

		tvSelectedMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The message-kind label follows the saved message id only while the default label
				// is not shown. For example, an id of -100 matches neither branch, so the label
				// keeps its previous text.
				if (!tvSelectedMessage.getText().toString().equals(getResources().getString(R.string.help_checkin_sos_screen_default_lable_message))) {
					int msgId=UserSharedPreference.getInstance(HelpActivity.this).getMessageIdForHelp();
					if (msgId==-1) {
						// it is FFT Message
						messageType.setText(R.string.messageTypeFFT);
					} else if (msgId>=0){
						// it is PDM Message
						messageType.setText(R.string.messageTypePDM);
					} 
				} 
				// Runs even when the default label is shown, so resetting the message text also
				// disables sending.
				helpChangeToEnableorDisable();
			}
		});

		tvSelectGroup.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The tag is set only by the group result in onActivityResult. Even then, the
				// group id is taken from preferences, not from the tag.
				if (tvSelectGroup.getTag() != null ) {
					GSMessageDetails.getInstance().setGroupId(UserSharedPreference.getInstance(context).getGroupIndexForHelp());
				} 
				helpChangeToEnableorDisable();
			}
		});

	}

	// SendHelpButton: enabled only when a message and a group are chosen
	public void helpChangeToEnableorDisable() {

		// For example, free text "Need help" with id 0 and group 2 leaves every clause false, so
		// sending is enabled. A saved id of 5 with a null message also passes. Group 0, or the
		// add-message title still showing, disables sending.
		if ((GSMessageDetails.getInstance().getMessage()==null && GSMessageDetails.getInstance().getMessageId()<=0) || (GSMessageDetails.getInstance().getGroupId()<=0) || (tvSelectedMessage.getText().toString().equals(getString(R.string.screen_title_add_message_screen)))) {
			btnSendHelpMsg.setEnabled(false);
		} else {
			btnSendHelpMsg.setEnabled(true);
		}
	}

	/**
	 * Runs the selection check before changeOtherButtonStatus, so the mode-based rules can still
	 * override the send button's enabled state and visibility.
	 */
	public void updateUI(){
		new Utility(this).updateTitlebar(tvHelpModeStatus);
		helpChangeToEnableorDisable();
		changeOtherButtonStatus();
		if ((SharedData.QUERY_STATUS_ENTITY_RESPONSE != null)) {
			if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == 0) {
				tvHelpModeStatus.setVisibility(View.GONE);
			} 
		}
	}
	public void changeOtherButtonStatus(){
		// With no status, or mode -1, the controls keep whatever state they already have.
		if ((SharedData.QUERY_STATUS_ENTITY_RESPONSE != null && SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() != -1 )) {

			switch (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation()) {
			// In modes 3 and 5, the send button stays visible but disabled, and cancel is hidden.
			case 3:
			case 5:
				btnSendHelpMsg.setVisibility(View.VISIBLE);
				btnSendHelpMsg.setEnabled(false);
				btnCancelHelp.setVisibility(View.GONE);
				break;
			// In mode 4, the group is locked, send is replaced by cancel, and the message row is
			// locked only for three-burst messages. Cancel stays disabled once its click flag is
			// set.
			case 4:
				if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalNumberOfBurstsForTheCurrentMessage()==3){
					rlMessageSelect.setClickable(false);
					rlMessageSelect.setEnabled(false);
				}
				else {
					rlMessageSelect.setClickable(true);
					rlMessageSelect.setEnabled(true);
				}
				tvSelectGroup.setEnabled(false);
				tvSelectGroup.setClickable(false);
				if (sendHelpCancelbuttonClicked==true){
					btnCancelHelp.setEnabled(false);
				}
				else {
					btnCancelHelp.setEnabled(true);
				}

				btnSendHelpMsg.setVisibility(View.GONE);
				btnCancelHelp.setVisibility(View.VISIBLE);
				break;
			// Mode 6 changes nothing while SharedData.isAssist is true.
			case 6:
				if (SharedData.isAssist==false){
					if (sendHelpButtonClicked==true){
						btnSendHelpMsg.setEnabled(false);
						tvSelectGroup.setEnabled(false);
						tvSelectGroup.setClickable(false);
						rlMessageSelect.setEnabled(false);
						rlMessageSelect.setClickable(false);
					}
					else {
						// This only disables the button. If the label is not the add-message
						// title, the result of helpChangeToEnableorDisable stands.
						if(tvSelectedMessage.getText().toString().equals(getString(R.string.screen_title_add_message_screen))){
							btnSendHelpMsg.setEnabled(false);
						}
						tvSelectGroup.setEnabled(true);
						tvSelectGroup.setClickable(true);
						rlMessageSelect.setEnabled(true);
						rlMessageSelect.setClickable(true);
					}
					btnSendHelpMsg.setVisibility(View.VISIBLE);
					btnCancelHelp.setVisibility(View.GONE);
				}
				break;
			// Every other mode unlocks the group field and shows send instead of cancel. The
			// message row is left as it is.
			default:
				tvSelectGroup.setEnabled(true);
				tvSelectGroup.setClickable(true);
				btnSendHelpMsg.setVisibility(View.VISIBLE);
				btnCancelHelp.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * The dialog can be cancelled by the user, and onStop dismisses it in any case.
	 */
	void showProgressDialog(String dialogMessage) {
		dialog.setCancelable(true);
		dialog.setMessage(dialogMessage);
		dialog.show();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Writes back the last-help time and counter loaded in onResume.
		saveDataInUserSharedPreference();
	} 

	private void saveDataInUserSharedPreference() {
		UserSharedPreference.getInstance(this).setHelpMessageACounter(restoreCount);
		UserSharedPreference.getInstance(this).setLastHelpTime(restoreTime);

	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedData.activity=this;

		// Restores these values first, so onPause always has something to write back.
		retrieveDataFromUserSharedPreference();
		String messageText = null;
		int msgId=-1;
		//set the message Add Screen and Add Screen Message to the Send Help message Text Message and ID.
		GSMessageDetails.getInstance().setMessage(UserSharedPreference.getInstance(this).getPredefineMsgForHelp());
		GSMessageDetails.getInstance().setGroupId(UserSharedPreference.getInstance(this).getGroupIndexForHelp());
		// A saved id of -100 while the add-message title is shown clears the message. That keeps
		// the first clause of the send check true, so sending stays disabled.
		if (tvSelectedMessage!=null && tvSelectedMessage.getText().toString().equals(getResources().getString(R.string.screen_title_add_message_screen)) && (UserSharedPreference.getInstance(this).getMessageIdForHelp()==-100)) {
			GSMessageDetails.getInstance().setMessage(null);
		}

		// If the action is not the help-button action, msgId stays -1 and messageText stays null.
		// The FFT branch then stores a null message with id 0.
		if(getIntent().getAction()!=null){
			if(getIntent().getAction().equals(getResources().getString(R.string.action_help_screen_from_spotactivity_helpbutton))){
				titletv.setText(context.getResources().getString(R.string.screen_title_help));
				messageText = UserSharedPreference.getInstance(this).getPredefineMsgForHelp();
				msgId = UserSharedPreference.getInstance(this).getMessageIdForHelp();
				// With no saved text, the default label is shown, and the message watcher skips
				// its kind-label update.
				if(messageText == null){
					tvSelectedMessage.setText(getResources().getString(R.string.help_checkin_sos_screen_default_lable_message));}
				else{tvSelectedMessage.setText(messageText);}
				tvSelectGroup.setText((UserSharedPreference.getInstance(this).getContactGroupForHelp()));
			}
			if (msgId == -1) {
				// it is FFT
				GSMessageDetails.getInstance().setMessage(messageText);
				GSMessageDetails.getInstance().setMessageId(0);
			} else if (msgId >= 0) {
				// it is PDM.
				GSMessageDetails.getInstance().setMessage(null);
				GSMessageDetails.getInstance().setMessageId(msgId);
			}
			else{
				// Just Choose Messages
				GSMessageDetails.getInstance().setMessageId(msgId);
			}
			// Help messages always use type 4, no phone GPS and social id 0.
			GSMessageDetails.getInstance().setMessageType(4);
			GSMessageDetails.getInstance().setGroupId(UserSharedPreference.getInstance(this).getGroupIndexForHelp());
			GSMessageDetails.getInstance().setUsePhoneGPS(false);
			int socialId=0;
			GSMessageDetails.getInstance().setSocialId(socialId);
		} 

		// Runs after GSMessageDetails is filled, since the enable check reads it.
		updateUI();

		if ((SharedData.QUERY_STATUS_ENTITY_RESPONSE != null)) {
			// Times, counts and progress are filled only in modes 4 and 6. Other modes keep the
			// labels as they stand until a status message arrives.
			if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == 4
					|| SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == 6) {
				setValuesForTheScreen();
			}
		} 

	}

	private void retrieveDataFromUserSharedPreference() {
		restoreCount = UserSharedPreference.getInstance(this).getHelpMessageACounter();
		restoreTime = UserSharedPreference.getInstance(this).getLastHelpTime();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses the progress dialog so it does not stay attached to a stopped screen.
		dialog.dismiss();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SharedData.activity=this;
		// Group result: the tag holds the id and the label holds the name. Id 0 swaps the name for
		// the choose-group label. Each setText fires the group watcher.
		if (requestCode == REQUEST_CODE_SELECT_GROUP && resultCode == RESULT_OK) {
			if (data != null) {
				Bundle bdle = data.getExtras();
				if (bdle != null) {
					String selectedGroupName = bdle.getString("GroupName");
					int selectedGroupTag = bdle.getInt("GroupId");
					tvSelectGroup.setTag(selectedGroupTag);
					tvSelectGroup.setText(selectedGroupName);
					if (selectedGroupTag==0){
						tvSelectGroup.setText(getResources().getString(R.string.help_checkin_screen_choose_contact_group_btn));
					}

					// The second call runs last, so GSMessageDetails keeps the group index stored
					// in preferences, not the value from the tag.
					GSMessageDetails.getInstance().setGroupId(Integer.parseInt(tvSelectGroup.getTag().toString()));
					GSMessageDetails.getInstance().setGroupId(UserSharedPreference.getInstance(this).getGroupIndexForHelp());
				}  
				helpChangeToEnableorDisable();
			}          
		} 
		// message selection result
		else if (requestCode == REQUEST_CODE_SELECT_MESSAGE && resultCode == RESULT_OK) {
			if (data != null) {
				Bundle bdle = data.getExtras();
				// List picks and typed text only set the tag and, for typed text, a provisional
				// label. The label text is replaced just below.
				if (bdle != null && bdle.getString("ListItemName")!=null) {
					// it is a Message to be selected From the list.
					tvSelectedMessage.setTag(0);
				} else if (bdle != null && bdle.getString("Message")!=null){
					// it is a New Message which is string typed to be inserted as FFT Message.
					String selectedMessage = bdle.getString("Message");

					if (selectedMessage.equals("")) {
						tvSelectedMessage.setTag(-1);
						tvSelectedMessage.setText(getResources().getString(R.string.choose_messages));
					} else {

						tvSelectedMessage.setTag(0);
						tvSelectedMessage.setText(selectedMessage);
					}
				}

				// The label shows the saved message whatever the branches above wrote. Ids map as
				// in onResume: -1 becomes FFT text with id 0, ids of 0 or more become PDM ids with
				// a null message, and other negative ids are kept as they are.
				int msgId=UserSharedPreference.getInstance(this).getMessageIdForHelp();
				String messageText = UserSharedPreference.getInstance(this).getPredefineMsgForHelp();
				tvSelectedMessage.setText(messageText);
				GSMessageDetails.getInstance().setMessageId(msgId);
				if (msgId==-1) {
					// it is FFT
					GSMessageDetails.getInstance().setMessage(messageText);
					GSMessageDetails.getInstance().setMessageId(0);
				} else if (msgId>=0){
					// it is PDM.
					GSMessageDetails.getInstance().setMessage(null);
					GSMessageDetails.getInstance().setMessageId(msgId);
				} 
				GSMessageDetails.getInstance().setMessageType(4);

				// In mode 4, with a group or social id above 0 and a message id or text present,
				// Integer.parseInt("01") gives 1, and that command is sent at once.
				if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null) {
					if ((SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == 4)
							&& (GSMessageDetails.getInstance().getGroupId() > 0 || GSMessageDetails.getInstance().getSocialId() > 0) 
							&& (( GSMessageDetails.getInstance().getMessageId() > 0) || (GSMessageDetails.getInstance().getMessage() != null))){
						// help is already being sent: send the newly selected message
						String messageType = "01".toUpperCase();
						new BluetoothCommandSender(this,this).sendBluetoothCommand(Integer.parseInt(messageType), null);
					}
				}
			}
			// Runs even when the result carries no data, so the send button always reflects the
			// current selection.
			helpChangeToEnableorDisable();
		}

	}

	public void setValuesForTheScreen() {

		if (SharedData.QUERY_STATUS_ENTITY_RESPONSE == null) {
			return;
		}
		// Works out the last transmission time by subtracting seconds from now. Date.setSeconds
		// normalises a negative value, so with now at 10:00:20 and 50 seconds elapsed, -30 gives
		// 09:59:30.
		int lastTransmission = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecSinceLastTransmission();		
		Calendar calendar =Calendar.getInstance();
		Date date=calendar.getTime();
		int currentSec=date.getSeconds();
		currentSec-=lastTransmission;
		date.setSeconds(currentSec);

		if ((SharedData.QUERY_STATUS_ENTITY_RESPONSE != null) && (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() != -1 )) { 
			int totalMsg =SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalMessagesTransmittedInCurrentMode();
			Log.i(TAG, "total number of messages sent: " + totalMsg);
			// In standby (flag 0), the counter is zeroed and the time shows N/A. Otherwise the
			// time is shown only when messages were sent and assist is off. A total of 0 shows
			// N/A.
			if(SharedData.QUERY_STATUS_ENTITY_RESPONSE.getIsSPOTConnectInStandByMode() == 0){
				nextMessageCounter = 0;
				tvLastSentTime.setText("N/A");
			}else if(totalMsg > 0){
				if( SharedData.isAssist==false ){
					String timeFormat = new SimpleDateFormat(getResources().getString(R.string.history_screen_formatted_time)).format(date);
					tvLastSentTime.setText(timeFormat);
				}

			}else if(totalMsg == 0){
				tvLastSentTime.setText("N/A");
			}
			// A count of -1 is never written, so the label keeps its previous value.
			String countValue = "";
			switch (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation()) {
			case 4:
				// HERE SET THE votes sent and time left and last time in this case
				tvLastTime.setText(R.string.dashboard_time_last_help_sent);

				// For three-burst messages, the bar shows 33 or 66 for bursts 1 or 2 only while
				// the seconds until burst 3 are nonzero. Burst 0 shows an empty bar, and any other
				// case hides it.
				if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalNumberOfBurstsForTheCurrentMessage()==3){
					tvNextSentTime.setText(getNextBurstTime());
					tvTotalHelpSendLabel.setText(R.string.dashboard_sent_help_status);

					if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentlyWaitingOnOrSendingBurstNumber()==1 && SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumberOfSecondsUntilBurstTransmissionNumber3()!=0){
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(33);
					}
					else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentlyWaitingOnOrSendingBurstNumber()==2 && SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumberOfSecondsUntilBurstTransmissionNumber3()!=0){
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(66);
					}
					else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalNumberOfBurstsForTheCurrentMessage()==3 && SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentlyWaitingOnOrSendingBurstNumber()==0){
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(0);
					}
					else{
						progressBar.setVisibility(View.GONE);
						progressBar.setProgress(0);
					}
					countValue = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalMessagesTransmittedInCurrentMode()+"";
					if(!countValue.equalsIgnoreCase("-1")){
						tvCountForlastMessageSent.setText(Html.fromHtml(countValue+""));
					}
				} else 	if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalNumberOfBurstsForTheCurrentMessage() != -1) {				
					// Burst Transmission values.
					int transmissionSec = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission();
					tvNextSentTime.setText(getNextBurstTime());
					progressBar.setVisibility(View.GONE);
					countValue = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalMessagesTransmittedInCurrentMode()+"";
					if(!countValue.equalsIgnoreCase("-1") ){
						tvCountForlastMessageSent.setText(Html.fromHtml(countValue+""));
					}
				}
				break;	
			case 6:
				// Mode 6 fills values only when assist is off. Its three-burst branch always
				// leaves the bar visible, at 0 for anything other than burst 1 or 2.
				if(SharedData.isAssist==false){
					tvLastTime.setText(R.string.dashboard_time_last_help_cancel_sent);
					if(SharedData.isAssist==false){
						if(SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalNumberOfBurstsForTheCurrentMessage()==3){
							countValue = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalMessagesTransmittedInCurrentMode()+"";
							if(!countValue.equalsIgnoreCase("-1")){
								tvCountForlastMessageSent.setText(Html.fromHtml(countValue+""));
							}
							String BurstValue=getNextBurstTime();
							// A next-time string containing "-1" is not shown, so the label keeps
							// its previous text.
							if(!BurstValue.contains("-1")){
								tvNextSentTime.setText(BurstValue+"");
							}
							tvTotalHelpSendLabel.setText(R.string.dashboard_sent_help_status);
							if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentlyWaitingOnOrSendingBurstNumber()==1){
								progressBar.setVisibility(View.VISIBLE);
								progressBar.setProgress(33);
							}
							else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentlyWaitingOnOrSendingBurstNumber()==2){
								progressBar.setVisibility(View.VISIBLE);
								progressBar.setProgress(66);
							}
							else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalNumberOfBurstsForTheCurrentMessage()==3 && SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentlyWaitingOnOrSendingBurstNumber()==0){
								progressBar.setVisibility(View.VISIBLE);
								progressBar.setProgress(0);
							}
							else {
								progressBar.setVisibility(View.VISIBLE);
								progressBar.setProgress(0);
							}
						}
						else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalNumberOfBurstsForTheCurrentMessage()!=-1){
							tvTotalHelpSendLabel.setText(R.string.dashboard_sent_help_status);
							String BurstValue=getNextBurstTime();
							if(!BurstValue.contains("-1")){
								tvNextSentTime.setText(BurstValue+ "");
							}
							countValue = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalMessagesTransmittedInCurrentMode()+"";
							if(!countValue.equalsIgnoreCase("-1")){
								tvCountForlastMessageSent.setText(Html.fromHtml(countValue+""));
							}
						}
					}
				}
				break;
			// Other modes unlock the pickers and reset the time, next-time, count and progress
			// displays.
			default:
				rlMessageSelect.setEnabled(true);
				rlMessageSelect.setClickable(true);
				tvSelectGroup.setEnabled(true);
				tvSelectGroup.setClickable(true);
				tvLastTime.setText(R.string.dashboard_time_last_help_sent);
				tvLastSentTime.setText("N/A");
				tvNextSentTime.setText("X");
				nextMessageCounter = 0;
				tvCountForlastMessageSent.setText("0");
				progressBar.setVisibility(View.GONE);
				break;
			}

			// keep the countdown running while not in standby, stop it otherwise
			if(SharedData.QUERY_STATUS_ENTITY_RESPONSE.getIsSPOTConnectInStandByMode() != 0){
				ticker = nextMessageCounter;
				if (counterRunning == false) {
					counterRunning = true;
					updateMessageCounter();
				}
			}else {
				if (counterRunning) {
					timer.cancel();
					counterRunning = false;
					ticker = 0;
					timer = new Timer();
				}
			}
		}
	}
	private void updateMessageCounter(){

		// The task runs on the Timer thread, first after 1000 ms and then every 1100 ms. Views are
		// touched only through runOnUiThread.
		timer.scheduleAtFixedRate(new TimerTask(){
			public void run(){ 
				if (nextMessageCounter > 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// A lower value from a newer status pulls ticker down. For example,
							// ticker 40 and a new value of 30 give 30 and then show 29. Higher
							// values arrive only through setValuesForTheScreen.
							if (nextMessageCounter <= ticker){
								ticker = nextMessageCounter;
							}
							// The countdown stops at 0 and does not go negative, while the task
							// keeps running.
							if (ticker > 0) {
								ticker --;
								tvNextSentTime.setText(ticker+getString(R.string.seconds));
							}

						}
					});
				}
			} 
		},
		1000, 1100);

	}

	/**
	 * Method to be invoked for setting Next time remaining 
	 */
	public void setNextTimeSentValues(){
		// Reads the shared status without a null check, so callers must have one in place. The
		// last-time calculation is the same as in setValuesForTheScreen.
		int lastTransmission = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecSinceLastTransmission();		
		Calendar calendar =Calendar.getInstance();
		Date date=calendar.getTime();
		int currentSec=date.getSeconds();
		currentSec-=lastTransmission;
		date.setSeconds(currentSec);

		String timeFormat = new SimpleDateFormat(getResources().getString(R.string.history_screen_formatted_time)).format(date);
		tvLastSentTime.setText(timeFormat);

		// getNextBurstTime already sets nextMessageCounter, and a shown value then resets it to
		// the seconds until the next transmission.
		String messageBeingSentValue=getNextBurstTime();

		if(!messageBeingSentValue.contains("-1")){
			tvNextSentTime.setText(messageBeingSentValue+"");
			nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission();
		}
	}

	/**
	 * Method to be invoked to get next burst time
	 */

	public String getNextBurstTime(){

		// Besides returning the label, this method stores the same number in nextMessageCounter,
		// so it must run before the countdown is resynchronised. The shared status must not be
		// null.
		String timeBeforeNextTransmission="";
		if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalNumberOfBurstsForTheCurrentMessage()==1){
			timeBeforeNextTransmission=SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission()+getString(R.string.seconds);
			nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission();
		}
		else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalNumberOfBurstsForTheCurrentMessage()==3){
			// Example: with three bursts, waiting on burst 1 and 25 seconds until burst 2, the
			// result is 25 followed by the seconds string, and the counter is set to 25. If burst
			// 2 shows 0, the next-transmission seconds are used instead.
			if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentlyWaitingOnOrSendingBurstNumber()==1){
				if(SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumberOfSecondsUntilBurstTransmissionNumber2()==0){
					timeBeforeNextTransmission=SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission()+getString(R.string.seconds);
					nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission();
				}
				else{
					timeBeforeNextTransmission=SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumberOfSecondsUntilBurstTransmissionNumber2()+getString(R.string.seconds);
					nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumberOfSecondsUntilBurstTransmissionNumber2();
				}
			}
			else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentlyWaitingOnOrSendingBurstNumber()==2){

				timeBeforeNextTransmission=SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumberOfSecondsUntilBurstTransmissionNumber3()+getString(R.string.seconds);
				nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumberOfSecondsUntilBurstTransmissionNumber3();
			}
			else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentlyWaitingOnOrSendingBurstNumber()==3){

				timeBeforeNextTransmission=SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission()+getString(R.string.seconds);
				nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission();
			}
			else{
				timeBeforeNextTransmission=SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission()+getString(R.string.seconds);
				nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission();
			}
		}
		else {
			// Totals other than 1 or 3 show N/A for zero seconds, but the counter is still set,
			// which stops the countdown.
			if(SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission() == 0){
				timeBeforeNextTransmission="N/A";
			}else{
				timeBeforeNextTransmission=SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission()+getString(R.string.seconds);
			}
			nextMessageCounter = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getNumOfSecUntilNextTransmission();
		}
		return timeBeforeNextTransmission;
	}

	/**
	 * Method Overriden for Query status call, and update UI
	 */
	@Override
	public void UpdateApplication(Message msg) {
		// Handles only query-status replies carrying a bundle. A null msg.obj keeps the previous
		// status, but the screen is still refreshed.
		if(msg.arg1 == 1553){
			Bundle bundle = msg.getData();
			if(bundle != null){
				int cmdCode = bundle.getInt("Command Code");
				if(cmdCode == GlobalConstants.CommmanCodeDecimal.COMMANDCODE_QUERYSTATUS){
					if(msg.obj != null ){
						SharedData.QUERY_STATUS_ENTITY_RESPONSE = (QueryStatusEntity) msg.obj;
					}
					// updateUI runs before setValuesForTheScreen, so control states are set before
					// values are filled and the countdown is resynchronised.
					updateUI();
					setValuesForTheScreen();

					if(SharedData.QUERY_STATUS_ENTITY_RESPONSE != null){
						if(SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalPacketTransmissionCountSinceHardPowerOn() == -1){
							lastMessageCount=0;
						}
						else{
							lastMessageCount=SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalPacketTransmissionCountSinceHardPowerOn();
						}}
				}
			}
		}else if(msg.arg1 == 1542 || msg.arg1 == 1543){
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back brings the existing HomeScreen to the front instead of starting a new one, then
		// closes this screen. The method returns false for every key without calling the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent bkintent = new Intent();
			bkintent.setClass(HelpActivity.this, HomeScreen.class);
			bkintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(bkintent);
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Stops the countdown task so it no longer posts updates to views of a destroyed screen.
		timer.cancel();
		// Kept raised, so a status that still reaches this screen schedules nothing on the
		// cancelled timer.
		counterRunning = true;

		// The same mode-0 cleanup as in onCreate runs here, so finished help values do not carry
		// over to the next visit.
		if ((SharedData.QUERY_STATUS_ENTITY_RESPONSE != null) && (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == 0)) {
			// if help mode complete remove values from shared preferences
			UserSharedPreference.getInstance(this).removeHelpPreferences();
		}
	}
	/**
	 * This dialog and the two below each build a new ShowAlertDialog and show a title and body in
	 * general_help_dialog, with the body placed in bodyTV.
	 */
	public void showSendHelpPreviousDialog() {
		ShowAlertDialog dialog=new ShowAlertDialog(HelpActivity.this);
		dialog.showTextOnlyDialog(getString(R.string.help_screen_previous_message_help_text_title), getString(R.string.help_screen_previous_message_help_text), R.layout.general_help_dialog, R.id.bodyTV);
	}

	public void showSendHelpNextDialog() {
		ShowAlertDialog dialog=new ShowAlertDialog(HelpActivity.this);
		dialog.showTextOnlyDialog(getString(R.string.help_screen_next_message_help_text_title), getString(R.string.help_screen_next_message_help_text), R.layout.general_help_dialog, R.id.bodyTV);
	}

	public void showSendHelpSentDialog() {
		ShowAlertDialog dialog=new ShowAlertDialog(HelpActivity.this);
		dialog.showTextOnlyDialog(getString(R.string.help_screen_messages_sent_help_text_title), getString(R.string.help_screen_messages_sent_help_text), R.layout.general_help_dialog, R.id.bodyTV);
	}
}
