/*
 * Shows one stored history message with its group, text, send time, coordinates, social-network
 * flags and an optional map marker, and lets the user step to the previous or next message. The
 * list comes from HistoryMessage.messagesInModes for the user's device ESN and the modes passed in
 * the intent, and the key passed in the intent selects the first message shown. _updateDisplay
 * redraws every part from _displayedMessage. It runs on resume, on navigation, on network changes,
 * and after device message 37 reloads the list.
 */
package com.dravatia.spotconnectapp.Activities.HistoryTab;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spotconnectapp.Activities.GSMapActivity;
import com.dravatia.spotconnectapp.Application.SpotApplication;
import com.dravatia.spotconnectapp.Models.Device;
import com.dravatia.spotconnectapp.Models.User;
import com.dravatia.spotconnectapp.Models.txmessage.HistoryMessage;
import com.dravatia.spotconnectapp.UIElements.TitleBar;
import com.dravatia.spotconnectapp.Utils.AlertDialogManager;
import com.dravatia.spotconnectapp.Utils.MessageMarkerManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velretor.spotconnect.app.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HistoryDetailsActivity extends GSMapActivity implements View.OnClickListener {

	/**
	 * Primary key of the message to open first; it must match a message in the loaded list.
	 */
	public static final String CHOSEN_MESSAGE_PK_EXTRA = "com.dravatia.spotconnectapp.Activities.HistoryTab.HistoryDetailsActivity.CHOSEN_MESSAGE_PK_EXTRA";
	/**
	 * int array of modes; it filters which messages are loaded and can be navigated.
	 */
	public static final String CHOSEN_MODES_EXTRA = "com.dravatia.spotconnectapp.Activities.HistoryTab.HistoryDetailsActivity.CHOSEN_MODES_EXTRA";

	private TextView _sentToView;
	private TextView _messageTextView;
	private TitleBar _titleBar;
	private TextView _sentTimeView;
	private TextView _latitudeView;
	private TextView _longitudeView;
	private TextView _nextMessageDateText;
	private TextView _nextMessageTimeText;
	private TextView _prevMessageDateText;
	private TextView _prevMessageTimeText;
	private Button _previousMessageButton;
	private Button _nextMessageButton;
	private Button _toggleMapButton;
	private Button _mapTypeButton;
	private LinearLayout _mapWrapper;
	private CheckBox _fbCheckMark;
	private CheckBox _twitCheckMark;
	private LinearLayout _socialNetworkWrapper;
	private Marker _messageMarker;
	private HistoryMessage _displayedMessage;
	private ArrayList<HistoryMessage> _messages;
	private int _displayedMessagePk;
	private int _modes[];
	/**
	 * The user's map toggle; the map is shown only when this flag and
	 * _canDisplayMapForCurrentMessage are both true.
	 */
	private boolean _displayMap = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_history_detail);

		_titleBar = (TitleBar) findViewById(R.id.titlebar);
		_sentToView = (TextView) findViewById(R.id.sent_to);
		_messageTextView = (TextView) findViewById(R.id.message_text);
		_sentTimeView = (TextView) findViewById(R.id.sent_at_text_view);
		_latitudeView = (TextView) findViewById(R.id.latitude_text_view);
		_longitudeView = (TextView) findViewById(R.id.longtitude_text_view);
		_nextMessageDateText = (TextView) findViewById(R.id.next_message_date_text);
		_nextMessageTimeText = (TextView) findViewById(R.id.next_message_time_text);
		_prevMessageDateText = (TextView) findViewById(R.id.prev_message_date_text);
		_prevMessageTimeText = (TextView) findViewById(R.id.prev_message_time_text);
        _previousMessageButton = (Button) findViewById(R.id.prev_message_button);
        _previousMessageButton.setOnClickListener(this);

        _nextMessageButton = (Button) findViewById(R.id.next_message_button);
        _nextMessageButton.setOnClickListener(this);
        _mapTypeButton = (Button) findViewById(R.id.map_type_button);
        _mapTypeButton.setOnClickListener(this);

        _toggleMapButton = (Button) findViewById(R.id.toggle_map_button);
        _toggleMapButton.setOnClickListener(this);

        _fbCheckMark = (CheckBox) findViewById(R.id.facebook_button);
        _twitCheckMark = (CheckBox) findViewById(R.id.twitter_button);

		_socialNetworkWrapper = (LinearLayout) findViewById(R.id.social_networks);
		_mapWrapper = (LinearLayout) findViewById(R.id.map_wrapper);
		Bundle extras = getIntent().getExtras();
		_displayedMessagePk = extras.getInt(CHOSEN_MESSAGE_PK_EXTRA);
		_modes = extras.getIntArray(CHOSEN_MODES_EXTRA);

		// The list must be loaded before the key can be matched to an instance in it.
		_refreshMessages();
		_findAndSetDisplayedMessageInstance();
    }

	@Override
	public void onResume() {
		super.onResume();
		// The map is set up only once; later resumes only redraw the screen.
		if (_map == null) {
			_initMapReference();
			_setMapZoom(_user().zoomLevel(), false);
			_updateMapTypeButton();
		}
		_updateDisplay();
    }

	/**
	 * After a reload, _displayedMessage is replaced by the entry in the new list with the same
	 * key, so indexOf in _indexOfCurrentMessage finds it. On the first call it is still null and
	 * the loop is skipped.
	 */
	private void _refreshMessages() {
		Device device = _userDevice();
		_messages = HistoryMessage.messagesInModes(device.esn(), _modes, false);
		if (_displayedMessage != null){
			for (HistoryMessage msg : _messages){
				if (msg.pk() == _displayedMessage.pk()){
					_displayedMessage = msg;
					break;
				}
			}
		}
	}

	/**
	 * Matches by key; if no message matches, _displayedMessage keeps its previous value.
	 */
	private void _findAndSetDisplayedMessageInstance(){
		for (HistoryMessage msg : _messages){
			if (msg.pk() == _displayedMessagePk){
				_displayedMessage = msg;
				break;
			}
		}
	}

	private void _updateDisplay(){
		_displayDetailsForMessage(_displayedMessage);
		_updateTitleForMessage(_displayedMessage);
		_updateMessageNavigationButtons();
		boolean display = _canDisplayMapForCurrentMessage();
		_updateMapForMessage(_displayedMessage);
		// The toggle is enabled when a map can be shown, and also when Play services are missing
		// so that a tap can show the services-needed alert.
		_toggleMapButton.setEnabled(display || !_playServicesAvailable());
	}

	/**
	 * Modes 4 and 6 choose assist or help wording through isAssist; any mode not listed returns
	 * early and leaves the current title unchanged.
	 */
	private void _updateTitleForMessage(HistoryMessage message){
		int resource;
		switch(message.mode()){
			case 1:
				resource = R.string.checkin_ok_mode;
				break;
			case 3:
				resource = R.string.sos_mode;
				break;
			case 4:
				if (message.isAssist()) {
					resource = R.string.assist_mode;
				}
				else {
					resource = R.string.help_mode;
				}
				break;
			case 5:
                resource = R.string.cancel_sos;
                break;
            case 6:
                if (message.isAssist()){
                    resource = R.string.cancel_assist;
                }else {
                    resource = R.string.cancel_help_mode;
                }
                break;
			case 11:
				resource = R.string.reference_mode;
				break;
            default:
                return;
		}

		_titleBar.setTitle(getString(resource));
	}

	private void _updateMapForMessage(HistoryMessage message){
		int visibility = _displayMap && _canDisplayMapForCurrentMessage() ? View.VISIBLE : View.GONE;
		_mapWrapper.setVisibility(visibility);
		_mapTypeButton.setVisibility(visibility);
		// The old marker is removed before the new one is added, so the map holds at most one
		// marker. The marker is placed and the camera moved even while the map is hidden.
		if (_messageMarker != null) {
			_messageMarker.remove();
		}

		if (_map != null) {
            MarkerOptions opts = MessageMarkerManager.markerOptionsForMessage(this, message);
            _messageMarker = _map.addMarker(opts);
            _messageMarker.showInfoWindow();

            _moveMapToMessage(message, false);
        }
	}

	private void _displayDetailsForMessage(HistoryMessage message) {
		int mode = message.mode();

		_sentToView.setText(message.groupName());

		String text = message.text();
		// Null, empty or whitespace-only text shows a placeholder.
		if (text == null || text.trim().length() == 0){
			text = getString(R.string.sos_no_message_text);
		}

		_messageTextView.setText(text);
		User user = _user();

		// Modes 5 and 6 show no coordinates. A zero latitude or longitude counts as missing:
		// latitude 0.0 with longitude 12.5 shows the no-data text for both.
		boolean cancel = (mode == 6 || mode == 5);
		boolean valid = (message.latitude() != 0.0 && message.longitude() != 0.0);

		String latString;
		String lngString;

		if (!cancel && valid) {

			if (user.gpsFormatPreference() == User.GpsFormatPreference.DECIMAL) {
				// Up to six decimals with trailing zeros dropped: 47.1234567 becomes 47.123457 and
				// 12.5 stays 12.5.
				DecimalFormat df = new DecimalFormat("#.######");

				latString = df.format(message.latitude());
				lngString = df.format(message.longitude());

			} else {

				// The second argument is true for latitude and false for longitude.
				latString = formatGpsToSeconds(message.latitude(), true);
				lngString = formatGpsToSeconds(message.longitude(), false);
			}

		}else {
			latString = getString(R.string.no_gps_data);
			lngString = getString(R.string.no_gps_data);
		}

		String format = getString(R.string.date_format_full);
		SimpleDateFormat dateFormatter = new SimpleDateFormat(format);

		_sentTimeView.setText(dateFormatter.format(message.time()));

		_latitudeView.setText(latString);
		_longitudeView.setText(lngString);

		boolean fb = message.sentToFacebook();
		boolean twit = message.sentToTwitter();

		// The wrapper is shown if either network was used, and each check mark only for its own
		// network.
		if (fb || twit) {
			_socialNetworkWrapper.setVisibility(View.VISIBLE);
			_fbCheckMark.setVisibility(fb ? View.VISIBLE : View.GONE);
			_twitCheckMark.setVisibility(twit ? View.VISIBLE : View.GONE);
		} else {
			_socialNetworkWrapper.setVisibility(View.GONE);
		}
	}

	private void _updateMessageNavigationButtons(){
		int currentIndex = _indexOfCurrentMessage();
		String format = getString(R.string.date_format_month_day);
		SimpleDateFormat dateFormatter = new SimpleDateFormat(format);
		format = getString(R.string.date_format_time);
		SimpleDateFormat timeFormatter = new SimpleDateFormat(format);

		// At each end of the list the matching button is disabled and its labels are blanked. With
		// three messages at index 2, previous shows message 1's date and time, and next is
		// disabled because 2 >= 3 - 1; a single message disables both buttons.
		if (currentIndex == 0){
			_previousMessageButton.setEnabled(false);
			_prevMessageDateText.setText("");
			_prevMessageTimeText.setText("");
		}
		else{
			_previousMessageButton.setEnabled(true);
			HistoryMessage message = _messages.get(currentIndex - 1);
			_prevMessageDateText.setText(dateFormatter.format(message.time()));
			_prevMessageTimeText.setText(timeFormatter.format(message.time()));
		}

		if (currentIndex >= _messages.size() - 1){
			_nextMessageButton.setEnabled(false);
			_nextMessageDateText.setText("");
			_nextMessageTimeText.setText("");
		}
		else{
			_nextMessageButton.setEnabled(true);
			HistoryMessage message = _messages.get(currentIndex + 1);
			_nextMessageDateText.setText(dateFormatter.format(message.time()));
			_nextMessageTimeText.setText(timeFormatter.format(message.time()));
		}
	}

	/**
	 * Requires network and Play services, then applies the same rules as the details view: the
	 * mode is not 5 or 6 and both coordinates are nonzero.
	 */
	private boolean _canDisplayMapForCurrentMessage() {
		boolean displayable = false;
		if (SpotApplication.isNetworkAvailable() && _playServicesAvailable()) {
			int mode = _displayedMessage.mode();
			displayable = (mode != 5 && mode != 6 &&
					(_displayedMessage.latitude() != 0.0 && _displayedMessage.longitude() != 0.0));
		}
		return displayable;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		switch(id){
		case R.id.toggle_map_button:
			_toggleMapButtonTapped();
			break;
		case R.id.prev_message_button:
			_previousMessageButtonTapped();
			break;
		case R.id.map_type_button:
			_mapTypeButtonTapped();
			break;
		case R.id.next_message_button:
			_nextMessageButtonTapped();
			break;
		default:
			break;
		}
	}

	/**
	 * Without Play services it only shows the alert and sets _displayMap, changing no views.
	 * Otherwise the flag flips and the button label names the opposite view.
	 */
	private void _toggleMapButtonTapped(){
        if(!_playServicesAvailable()) {
            AlertDialogManager.displayGoogleServiceNeededAlert(this);
			_displayMap = true;
        }
        else {
            _displayMap = !_displayMap;

            int vis;
            int res;
            if (_displayMap) {
                vis = View.VISIBLE;
                res = R.string.show_details_button;
            }
            else {
                vis = View.GONE;
                res = R.string.show_map_button;
            }

            _mapWrapper.setVisibility(vis);
			_mapTypeButton.setVisibility(vis);
            _toggleMapButton.setText(res);
        }
	}

	/**
	 * Any type other than satellite switches to satellite; satellite switches to normal.
	 */
	private void _mapTypeButtonTapped(){
		if (_map != null) {
			int newType;
			if (_map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE){
				newType = GoogleMap.MAP_TYPE_NORMAL;
			}
			else {
				newType = GoogleMap.MAP_TYPE_SATELLITE;
			}

			_map.setMapType(newType);
			_updateMapTypeButton();
		}
	}

	/**
	 * The label names the type that a tap switches to.
	 */
	private void _updateMapTypeButton(){
		if (_map != null) {
			int res;
			if (_map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE){
				res = R.string.show_map_button;
			}
			else{
				res = R.string.show_satellite_button;
			}

			_mapTypeButton.setText(res);
		}
	}

	/**
	 * Callers rely on the end buttons being disabled, which keeps index within the list.
	 */
	private void _updateCurrentMessageToIndex(int index){
		_displayedMessage = _messages.get(index);
		_updateDisplay();
	}

	private void _nextMessageButtonTapped(){
		_updateCurrentMessageToIndex(_indexOfCurrentMessage() + 1);
	}

	private void _previousMessageButtonTapped(){
		_updateCurrentMessageToIndex(_indexOfCurrentMessage() - 1);
	}

	private int _indexOfCurrentMessage(){
		return _messages.indexOf(_displayedMessage);
	}

	@Override
	protected void _networkStateChanged(){
		_updateDisplay();
	}

	@Override
	public void deviceReceivedMessage(SPOTDevice device, int message, int status) {
		super.deviceReceivedMessage(device, message, status);
		// Message 37 reloads the list, keeping the same message shown, then redraws the display.
		if (message == 37) {
			_refreshMessages();
			_updateDisplay();
		}
	}
}
