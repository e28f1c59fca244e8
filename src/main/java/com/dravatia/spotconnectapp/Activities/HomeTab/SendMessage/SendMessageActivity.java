package com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravatia.spot.device.Connect;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spot.device.SPOTDeviceListener;
import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.dravatia.spotconnectapp.Models.Device;
import com.dravatia.spotconnectapp.Models.DeviceGroup;
import com.dravatia.spotconnectapp.Models.DeviceMessage;
import com.dravatia.spotconnectapp.Models.Group;
import com.dravatia.spotconnectapp.Models.PredefinedMessage;
import com.dravatia.spotconnectapp.UIElements.ModeBar;
import com.dravatia.spotconnectapp.UIElements.TitleBar;
import com.dravatia.spotconnectapp.Utils.AlertDialogManager;
import com.dravatia.spotconnectapp.Utils.DeviceWatcher;
import com.velretor.spotconnect.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public abstract class SendMessageActivity extends GSBaseActivity implements SPOTDeviceListener, View.OnClickListener {
	protected Button _sendMessageButton;
	protected ProgressBar _progressBar;
	//Button that shows/hides various 'info' text
	protected Button _previousMessageInfoButton, _nextMessageSentInfoButton, _messagesSentInfoButton;
	//The main activity title mode bar TextView
	protected ModeBar _modeBar;
	protected Button _chooseContactButton, _chooseMessageButton;
	protected TextView _sentMessagesCountTextView;
	
	protected TextView _chooseMessageTextView, _previousSentTimeLabel, _previousSentTimeValueTextView, _nextMessageCountDownTextView;
	
	protected MessageComponents _message = new MessageComponents();
	
	private int _chosenGroupPk, _chosenPdmPk; 
	private Timer _countdownTimer; //Timer object used to update time between messages
	
	class MessageComponents {
		
		public int contactIndex;
		public int messageIndex;
		public boolean facebook;
		public boolean twitter;
		public String text;
		
		public MessageComponents () {
			contactIndex = -1;
			messageIndex = -1;
			facebook = false;
			twitter = false;
			text = null;
		}
		
		public boolean hasValidMessage() {
			// A message counts when it has a predefined index above zero or any free-form text;
			// the constructor's -1 and an index of 0 both mean no predefined message.
			return (messageIndex > 0 || text != null);
		}
		
		public boolean hasValidContact() {
			// Index 0 and the constructor's -1 both mean no contact, so a send cannot be enabled
			// until a positive index is stored.
			return (contactIndex > 0);
		}
	}
	
	public enum MessageType {
		CHECKIN,
		REFERENCE,
		ASSIST,
		HELP,
		SOS
	}
	
	public static final int CHOOSE_GROUP_REQUEST_CODE = 1;
	public static final int CHOOSE_MESSAGE_REQUEST_CODE = 2;
	
	Group _txGroup = null;
	PredefinedMessage _txMsg = null;
	
	private int _requestCode = -1;
	private Intent _requestData = null;
	
	DeviceWatcher _watcher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_message);
		
		_modeBar = (ModeBar)findViewById(R.id.mode_bar);
		
		_chooseMessageTextView = (TextView)findViewById(R.id.choose_message_label); 
		_previousSentTimeLabel = (TextView)findViewById(R.id.previous_message_label);
		_previousSentTimeValueTextView = (TextView)findViewById(R.id.previous_message_time_value_label);
		_nextMessageCountDownTextView = (TextView)findViewById(R.id.next_message_countdown);
		
		_sentMessagesCountTextView = (TextView)findViewById(R.id.message_count);

		_chooseContactButton = (Button)findViewById(R.id.choose_contact_button);
		_chooseContactButton.setOnClickListener(this);
		_chooseMessageButton = (Button)findViewById(R.id.choose_message_button);
		_chooseMessageButton.setOnClickListener(this);
		_sendMessageButton = (Button)findViewById(R.id.send_button);
		_sendMessageButton.setOnClickListener(this);
		
		_previousMessageInfoButton = (Button)findViewById(R.id.previous_info_button);
		_previousMessageInfoButton.setOnClickListener(this);
		_nextMessageSentInfoButton = (Button)findViewById(R.id.next_info_button);
		_nextMessageSentInfoButton.setOnClickListener(this);
		_messagesSentInfoButton = (Button)findViewById(R.id.sent_info_button);
		_messagesSentInfoButton.setOnClickListener(this);
		
		_progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		_progressBar.setMax(100); //100 percent

		_setUiForType();
		String title = getString(R.string.activity_send_message, _textForMode());
		TitleBar bar = (TitleBar)findViewById(R.id.titlebar);
		bar.setTitle(title);
	}
	
	/**
	 * Only accepted results are stored; a cancelled chooser leaves the current choice untouched.
	 */
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data){
		if (resultCode == RESULT_OK) {
			_requestCode = requestCode;
			_requestData = data;
			_handleRequestResults();
		}
	}
	
	private void _handleRequestResults() {
		switch (_requestCode) {
		case CHOOSE_GROUP_REQUEST_CODE:
			_userChoseGroup(_requestData);
			break;
		case CHOOSE_MESSAGE_REQUEST_CODE:
			_userChoseMessage(_requestData);
			break;
		}
	}
	
	/**
	 * The extras keys must match the ones _chooseContact puts on the intent.
	 */
	private void _userChoseGroup(Intent data) {
		Bundle b = data.getExtras();
		_chosenGroupPk = b.getInt("com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.CHOSEN_GROUP_PK");
		String chosenGroupName = b.getString("com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.CHOSEN_GROUP_NAME");
		_chooseContactButton.setText(chosenGroupName);
		
		int index = DeviceGroup.indexForGroupOnDevice(_chosenGroupPk, _userDevice().pk());
		
		// A group with no positive index on this device clears contactIndex, so no send can use
		// the previous group.
		if (index > 0) {
			//Store the index to use when sending the message
			_message.contactIndex = index;
		} else {
			_message.contactIndex = -1;
		}
	}
	
	/**
	 * setBackgroundResource replaces the padding with the drawable's own, so the current padding
	 * is saved and restored around it.
	 */
	private void _setMessageButtonBackground(int resourceId) {
		int paddingBottom = _chooseMessageButton.getPaddingBottom();
		int paddingTop = _chooseMessageButton.getPaddingTop();
		int paddingRight = _chooseMessageButton.getPaddingRight();
		int paddingLeft = _chooseMessageButton.getPaddingLeft();
		_chooseMessageButton.setBackgroundResource(resourceId);
		_chooseMessageButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
	
	private void _userChoseMessage(Intent data) {
		Bundle b = data.getExtras();
		String chosenPdmText = b.getString("com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.CHOSEN_PDM_TEXT");
		boolean chosenPdmIsPdm = b.getBoolean("com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.CHOSEN_PDM_IS_PDM", false);
		
		_chooseMessageButton.setText(chosenPdmText);
		_setMessageButtonBackground(R.drawable.choose_message_button_states);
		
		// A predefined message clears any free-form text, and free-form text clears the predefined
		// index, so _sendMessage picks exactly one path.
		if (chosenPdmIsPdm) {
			_chosenPdmPk = b.getInt("com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.CHOSEN_PDM_PK");
			
			int index = DeviceMessage.indexForMessageOnDevice(_chosenPdmPk, _userDevice().pk());
			
			if (index > 0) {
				//Store the index to use when sending the message
				_message.messageIndex = index;
				_message.text = null;
			} else {
				_message.messageIndex = -1;
				_message.text = null;
			}
		} else {
			//The text was a FFT, we havn't chosen a PDM, store the FFT text to use later....
			_message.messageIndex = -1;
			_chosenPdmPk = -1;
			_message.text = chosenPdmText;
		}
		
		// If the device is already transmitting in this mode, a valid new message is sent at once
		// instead of waiting for the send button.
		if (_deviceIsInMode(_connectedDevice()) && _message.hasValidMessage()) {
			//We're in this mode, lets send the message...
			_sendMessage();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//Stop the countdown, we don't need to use unecessary processing when paused
		stopCountdownTimer();
	}
	
	/**
	 * A chooser result was applied in onActivityResult, before this refresh; it is cleared here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		//Watcher service
		if (_commService != null) {
			_watcher = _commService.deviceWatcher();
		}
		
		//Restart the UI
		Connect connect = _connectedDevice();
		_refreshUi(connect);
		
		//Reset some variables
		_requestCode = -1;
		_requestData = null;
	}
	
	//Starts the countdown timer and continuously runs an update method.  If the countdown timer
	//has not been instantiated, this just calls restartCountdownTimer().
	protected void runCountdownTimer () {
		if (_countdownTimer == null) {
			restartCountdownTimer();
		}
	}
	
	/**
	 * A cancelled Timer cannot be scheduled again, so a fresh one is always created.
	 */
	protected void restartCountdownTimer () {
		//Stop any existing countdown
		stopCountdownTimer();
		
		//Instatiate the timer and start it up...
		_countdownTimer = new Timer();
		// TimerTask runs on the timer's own thread; the update is posted through _handler so views
		// are touched only on the UI thread.
		TimerTask countdownTask = new TimerTask() {
			@Override
			public void run() {
				_handler.post(new Runnable () {
					@Override
					public void run() {
						_updateMessageCountDown();
					}
				});
			}
		};
		
		//start after 0 milliseconds, repeat every 1000 ms (1 second)
		_countdownTimer.scheduleAtFixedRate(countdownTask, 0, 1000);
	}
	
	//Terminate the countdown timer thread and release the object.
	protected void stopCountdownTimer () {
		// Nulling the field lets runCountdownTimer see that no timer is running.
		if (_countdownTimer != null) {
			_countdownTimer.cancel();
			_countdownTimer.purge();
			_countdownTimer = null;
		}
	}
	
	private void _updatePreviousMessageTime() {
		Date date = _watcher.dateForLastTransmission();
		String dateString;
		// Shows N/A until the watcher reports a first transmission, even if it holds a date.
		if (date == null || !_watcher.deviceHasTransmittedFirstMessage()) {
			Resources resources = getResources();
			dateString = resources.getString(R.string.information_unapplicable);
		} else {
			String dateFormat = getString(R.string.date_format_time);
			SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
			dateString = formatter.format(date);
		}
		//Set the date text in the UI
		_previousSentTimeValueTextView.setText(dateString);
	}
	
	private void _updateMessageCountDown() {
		//Calculate time remaining in current transmission
		int seconds = _watcher.secondsToNextTransmission();
		
		Resources resources = getResources();
		String text;
		// Zero or negative seconds means the countdown has run out, so the transmitting text is
		// shown instead of a count.
		if (seconds <= 0 || _watcher.deviceIsTransmitting()) {
			text = resources.getString(R.string.transmitting_message);
		} else {
			text = resources.getString(R.string.next_message_countdown_count, seconds);
		}
		_nextMessageCountDownTextView.setText(text);
	}
	
	private void _updateMessagesSent() {
		Connect connect = _connectedDevice();
		int visibility = View.VISIBLE;
		int messageCount = 0;
		if (_watcher.deviceIsSendingBurst() && !_watcher.deviceHasPendingBurst()) {
			//Hide the message count when bursts are being incremented
			//This avoids the count to become progressively incorrect when
			//burst messages are launched...
			visibility = View.GONE;
		} else {
			//Show the message count correctly
			if (_watcher.deviceHasTransmittedFirstMessage()) {
				//We've transmitted at least one message
				messageCount = connect.messagesSentInMode();
			}
			_sentMessagesCountTextView.setText("" + messageCount);
		}
		_sentMessagesCountTextView.setVisibility(visibility);
	}
	
	private void _updateProgressBar() {
		Connect connect = _connectedDevice();
		if (connect != null) {
			if (_watcher.deviceIsSendingBurst() && !_watcher.deviceHasPendingBurst()) {
				_progressBar.setVisibility(View.VISIBLE);
				int count = 0;
				// Progress is the burst number out of 3, kept at 0 until a message has been sent
				// in this mode; e.g. burst 2 gives 0.666, shown as 66 after truncation.
				if (connect.messagesSentInMode() != 0) {
					count = connect.burstNumber();
				}
				float percentage = (((float)count) / ((float)3));
				_progressBar.setProgress((int)(percentage * 100));
			} else {
				_progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	protected void _updateContactButton(Connect connect) {
		boolean sameMode = (_deviceIsInMode(connect));
		boolean sameModeAsLastSend = _deviceIsCancelingMode(connect);
		// Outside both the mode and its cancel mode, the cached group is dropped so the device's
		// group is read again next time the mode is entered.
		if (!sameMode &&  !sameModeAsLastSend) {
			//Either set a new hint text, or just enable the control
			_txGroup = null; //Reset the TX group
			_chooseContactButton.setEnabled(true); //Allow selecting a new group
		} else {
			//Disable this button if same mode, enable if different mode but same mode as last send attepmt (canceling)
			_chooseContactButton.setEnabled(!sameMode);

			//Get the active contact index, unless we already have one...
			if (_txGroup == null) {
				//The tx group wasn't set manually by user, so read from the device
				int index = connect.contactGroupIndex();
				
				// An index of 0 means the device holds no contact group.
				if (index == 0) {
					//No contact group index on the device, show the hint text
					int order = R.string.contact_button_hint_text;
					_chooseContactButton.setText(order); //Set the hint text on the button
				} else {
					_txGroup = Group.groupForDeviceWithIndex(connect.esn(), index);
					String groupText = (_txGroup != null) ? _txGroup.name() : getString(R.string.unfound_contact_group);
					_message.contactIndex = connect.contactGroupIndex();
					_chooseContactButton.setText(groupText);
				}
			}
		}
	}
	
	private void _updatePredefinedMessage(Connect connect) {
		if (!_deviceIsInMode(connect)) {
			_chooseMessageButton.setEnabled(true);
		} else {
			// While in this mode a new message can be chosen only between transmissions: no burst
			// running or pending, at least one message sent, and a burst count of at most 1.
			if (!_watcher.deviceIsSendingBurst() && _watcher.deviceHasTransmittedFirstMessage() && !_watcher.deviceHasPendingBurst() && connect.totalBurstCount() <= 1) {
				_chooseMessageButton.setEnabled(true);
			} else {
				_chooseMessageButton.setEnabled(false);
			}
			
			String order = null;
			int index = connect.predefinedMessageIndex();

			// Indices 0 and 15 are treated as having no predefined message; the stored free-form
			// text is shown only if it was saved for this mode.
			if (index == 0 || index == 15) {
				if (_deviceLastFFTWasInMode()) {
					order = _userDevice().lastFreeformText();
				}
			} else {
				//The index points to a predefined message (neither 0 nor 15)
				_txMsg = PredefinedMessage.messageForDeviceWithIndex(connect.esn(), index);
				order = (_txMsg != null) ? _txMsg.text() : null;
				_message.messageIndex = index;
			}
			
			// Neither path found text, so a placeholder is shown rather than an empty button.
			if (order == null) {
				order = getString(R.string.unfound_predefined_message);
			}
			_chooseMessageButton.setText(order);
		}
	}
	
	private void _updateChooseMessageLabel () {
		int order;
		// A predefined index wins over free-form text, matching the order in _sendMessage.
		if (_message.messageIndex > 0) {
			order = R.string.message_required_pdm;
		} else if (_message.text != null) {
			order = R.string.message_required_fft;
		} else {
			order = com.dravatia.spotsdk.R.string.message_label;
		}
		_chooseMessageTextView.setText(order);
	}
	
	//Derived classes return enable send message buttons based on mode specific criteria
	protected boolean _shouldEnableSendMessageButton(Connect connect) {
		boolean enable = false;
		if (connect != null) {
			// In the cancel mode no contact is required, only a message.
			if (_deviceIsCancelingMode(connect)) {
				//The device was in this mode previously.  Lets enable this button if it can cancel a message
				enable = _message.hasValidMessage();
			} else {
				if (_message.hasValidContact() && _message.hasValidMessage() && !_deviceIsInMode(connect))
				{
					enable = true;
				}
			}
		}
		return enable;
	}
	
	private boolean _shouldEnableCancelMessageButton(Connect connect) {
		if (connect == null) {
			return false;
		} else {
				return _deviceIsInMode(connect);
		}
	}

	private void _updateSendMessageButton (Connect connect) {
		boolean enable;
		String text;
		if (connect == null || !_deviceIsInMode(connect)) {
			enable = _shouldEnableSendMessageButton(connect);
			text = getString(R.string.send_mode_button, _textForMode());
		} else {
			enable = _shouldEnableCancelMessageButton(connect);
			int mode = _mode();
			// Modes 1 and 11 only offer cancel while active; the others use a send/cancel text.
			if (mode == 1 || mode == 11) {
				text = getString(R.string.cancel_mode_button);
			} else {
				text = getString(R.string.send_cancel_mode_button);
			}
		}
		_sendMessageButton.setEnabled(enable);
		_sendMessageButton.setText(text);  
	}
	
	//Derived classes report whether the device is currently in their mode
	protected abstract boolean _deviceIsInMode (Connect connect);
	//Derived classes report whether the device is currently in their cancel mode
	protected abstract boolean _deviceIsCancelingMode (Connect connect);
	//Derived classes set the title for their UI
	protected abstract void _setUiForType ();
	//Derived classes return a string value for the modeBar title
	protected abstract String _textForMode ();
	//Derived classes return their MODE constant
	protected abstract int _mode ();
	//Derived classes return their cancel mode constant
	protected abstract int _cancelMode();
	
	protected void _refreshUi(Connect connect) {
		if (connect == null || (!_deviceIsInMode(connect) && !_deviceIsCancelingMode(connect))) {
			_modeBar.hide(false);
			stopCountdownTimer();
			Resources resources = getResources();
			String na = resources.getString(R.string.information_unapplicable);
			_sentMessagesCountTextView.setVisibility(View.VISIBLE);
			_sentMessagesCountTextView.setText(na);
			_nextMessageCountDownTextView.setText(na);
			_previousSentTimeValueTextView.setText(na);
			_progressBar.setVisibility(View.INVISIBLE);
		} else {
			_modeBar.setTextForConnect(connect);
			_modeBar.show(false);
			restartCountdownTimer();
			_updatePreviousMessageTime();
			_updateMessageCountDown();
			_updateMessagesSent();
			_updateProgressBar();
		}
		// These run in both branches, including when there is no connected device.
		_updateSendMessageButton(connect);
		_updateContactButton(connect);
		_updatePredefinedMessage(connect);
		_updateChooseMessageLabel();
	}
	/**
	 * SPOTDeviceListener methods
	 * 
	 * These implementations should be good for most subclasses
	 */
	
	@Override
	public void deviceConnectionStateChanged(SPOTDevice device, int connectionState) {
		//reinstantiate UI
		_refreshUi((Connect)device);
		super.deviceConnectionStateChanged(device, connectionState);
	}
	
	@Override
	public void deviceReceivedMessage(SPOTDevice device, int messageID, int messageReturnCode) {
		//Allow super to do it's thing
		super.deviceReceivedMessage(device, messageID, messageReturnCode);
		
		Connect connect = (Connect)device;
		// Only message ID 82 triggers a full refresh; other messages are left to the base class.
		if (messageID == 82) {
			_refreshUi(connect);
		}
	}
	
	private void _chooseContact() {
		Intent intent = new Intent(this, ChooseGroupActivity.class);
		// Passes the current group key so the chooser receives the present selection.
		intent.putExtra("com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.CHOSEN_GROUP_PK", _chosenGroupPk);
		startActivityForResult(intent, CHOOSE_GROUP_REQUEST_CODE);
	}
	
	private void _chooseMessage() {
		Intent intent = new Intent(this, ChoosePredefinedMessageActivity.class);
		intent.putExtra("com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.CHOSEN_PDM_PK", _chosenPdmPk);
		intent.putExtra("com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.CHOSEN_PDM_TEXT", _message.text);
		intent.putExtra("com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.MODE_TITLE", _textForMode());
		startActivityForResult(intent, CHOOSE_MESSAGE_REQUEST_CODE);
	}
	
	private void _sendAction() {
		Connect connect = _connectedDevice();
		
		// Pressing send while in this mode cancels; the contact is kept and only the message is
		// reset.
		if (_deviceIsInMode(connect)) {
			//Cancel the current transmission
			_cancelCurrentTransmission();
			//Reset message only
			_message.messageIndex = -1;
			_message.text = null;
			_chooseMessageButton.setText(R.string.message_button_hint_text);
			_setMessageButtonBackground(R.drawable.button_yellow_state);
			_chooseMessageButton.setEnabled(false);
		} else {
			//Send the current message...
			_sendMessage();
		}
	}
	
	private void _cancelCurrentTransmission() {
		Connect connect = _connectedDevice();
		connect.enterMode(_cancelMode());
	}
	
	void _sendMessage() {
		Connect connect = _connectedDevice();
		
		// An index below 1 takes the free-form path, which also saves the text so it can be shown
		// again later.
		if (_message.messageIndex < 1) {
			//This is a FFT, there's no PDM
			connect.sendMessage(_message.text, _message.contactIndex, _mode(), _message.facebook, _message.twitter);
			//Save the current FFT data to be retrieved later
			_commitCurrentFreeFormText();
		} else {
			//This is a PDM, there's no need for FFT text
			connect.sendMessage(_message.messageIndex, _message.contactIndex, _mode(), _message.facebook, _message.twitter);
		}
	}
	
	//Mode stored for free-form text sent in mode 4 to a contact index above 11
	public static final int ASSIST_MODE_ID = 65535;
	
	//Save the current FFT text
	void _commitCurrentFreeFormText () {
		Device device = _userDevice();
		device.setLastFreeformText(_message.text);
		device.setLastFreeformTime(new Date());
		// This condition must stay the same as the one in _deviceLastFFTWasInMode, or saved text
		// will not match its mode.
		if (_mode() == 4 && _message.contactIndex > 11) {
			device.setModeOfLastFrreeForm(ASSIST_MODE_ID);
		} else {
			device.setModeOfLastFrreeForm(_mode());
		}
		device.save();
	}
	
	//Determines if the current device contains the proper data for our current mode, whith regards to fft 
	private boolean _deviceLastFFTWasInMode () {
		boolean wasInMode = true;
		Device device = _userDevice();
		if (_mode() == 4 && _message.contactIndex > 11) {
			if (device.modeForLastFreeForm() != ASSIST_MODE_ID) {
				wasInMode = false;
			}
		} else {
			if (_mode() != device.modeForLastFreeForm()) {
				wasInMode = false;
			}
		}
		return wasInMode;
	}
	
	private void _previousInfo() {
		AlertDialogManager.displayInfoAlert(this, R.string.previous_info_tip);
	}
	
	private void _nextInfo() {
		AlertDialogManager.displayInfoAlert(this, R.string.next_info_tip);
	}
	
	private void _sentInfo() {
		AlertDialogManager.displayInfoAlert(this, R.string.sent_info_tip);
	}
	
	@Override
	protected boolean _shouldFinishOnDeviceDisconnect () {
		return true;
	}
	
	@Override
	public void onClick (View view) {
		switch (view.getId()) {
		case R.id.choose_contact_button:
			_chooseContact();
			break;
		case R.id.choose_message_button:
			_chooseMessage();
			break;
		case R.id.send_button:
			_sendAction();
			break;
		case R.id.previous_info_button:
			_previousInfo();
			break;
		case R.id.next_info_button:
			_nextInfo();
			break;
		case R.id.sent_info_button:
			_sentInfo();
			break;
		default:
			break;
		}
	}

}
