/*
 * Shows one track session's messages as a list or on a map, with previous and next buttons
 * stepping through all sessions of the user's device. onCreate loads the sessions and finds the
 * one whose key came in the intent. onResume then loads that session's messages into the adapter
 * and map markers, moves the map and redraws through _updateDisplay. _sessions, _displayedSession
 * and _currentSessionMessages are the shared state: navigation moves _displayedSession by index
 * within _sessions. A matching device message in track mode, while the first session is shown,
 * reloads the sessions and messages. The map is shown only when _displayMap is set and
 * _canDisplayMap holds.
 */
package com.dravatia.spotconnectapp.Activities.HistoryTab;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravatia.spot.device.Connect;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spotconnectapp.Activities.GSMapActivity;
import com.dravatia.spotconnectapp.Application.SpotApplication;
import com.dravatia.spotconnectapp.ListAdapters.TxMessageListAdapter;
import com.dravatia.spotconnectapp.Models.txmessage.TrackMessage;
import com.dravatia.spotconnectapp.Models.txmessage.TrackSession;
import com.dravatia.spotconnectapp.Models.txmessage.TxMessage;
import com.dravatia.spotconnectapp.UIElements.TitleBar;
import com.dravatia.spotconnectapp.UIElements.TrackSessionDetailsBar;
import com.dravatia.spotconnectapp.Utils.AlertDialogManager;
import com.dravatia.spotconnectapp.Utils.DeviceWatcher;
import com.google.android.gms.maps.GoogleMap;
import com.velretor.spotconnect.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TrackSessionDetailsActivity extends GSMapActivity implements
		View.OnClickListener {

	/**
	 * Intent key for the int primary key of the session to open. HistoryMainActivity puts
	 * session.pk() under it.
	 */
	public static final String CHOSEN_SESSION_PK_EXTRA = "com.dravatia.spotconnectapp.Activities.HistoryTab.TrackSessionDetailsActivity.CHOSEN_SESSION_PK_EXTRA";

	private TitleBar _titleBar;

	private TrackSessionDetailsBar _trackBar;

	private TextView _noResourcesTextView;

	private TxMessageListAdapter _sessionAdapter;

	/**
	 * The user's choice to see the map. _updateMapForSession shows the map only when this is true
	 * and _canDisplayMap also holds.
	 */
	private boolean _displayMap = false;

	private ArrayList<TrackSession> _sessions;

	/**
	 * Null until _reloadCurrentSessionMessages first runs in onResume. _updateDisplay treats null
	 * as having messages, so the empty label stays hidden.
	 */
	private ArrayList<TrackMessage> _currentSessionMessages;

	private TrackSession _displayedSession;

	/**
	 * Key read from the intent. It is used only to find the matching instance in _sessions.
	 */
	private int _displayedSessionPk;

	private Button _previousSessionButton;

	private TextView _nextSessionTimeText;

	private TextView _nextSessionDateText;

	private Button _nextSessionButton;

	private TextView _prevSessionTimeText;

	private TextView _prevSessionDateText;

	private LinearLayout _mapWrapper;

	private Button _toggleMapButton;

	private Button _mapTypeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_session_detail);

		_titleBar = (TitleBar) findViewById(R.id.titlebar);

		_trackBar = (TrackSessionDetailsBar) findViewById(R.id.track_session_detail_bar);

		_nextSessionDateText = (TextView) findViewById(R.id.next_message_date_text);
		_nextSessionTimeText = (TextView) findViewById(R.id.next_message_time_text);
		_prevSessionDateText = (TextView) findViewById(R.id.prev_message_date_text);
		_prevSessionTimeText = (TextView) findViewById(R.id.prev_message_time_text);

		_previousSessionButton = (Button) findViewById(R.id.prev_message_button);
		_previousSessionButton.setOnClickListener(this);
		_nextSessionButton = (Button) findViewById(R.id.next_message_button);
		_nextSessionButton.setOnClickListener(this);

		_mapTypeButton = (Button) findViewById(R.id.map_type_button);
		_mapTypeButton.setOnClickListener(this);

		_toggleMapButton = (Button) findViewById(R.id.toggle_map_button);
		_toggleMapButton.setOnClickListener(this);

		_noResourcesTextView = (TextView) findViewById(R.id.no_resources);

		_mapWrapper = (LinearLayout) findViewById(R.id.map_wrapper);

		_sessionAdapter = new TxMessageListAdapter(this);

		ListView list = (ListView) findViewById(R.id.message_list);
		list.setAdapter(_sessionAdapter);

		Bundle extras = getIntent().getExtras();
		// getInt returns 0 when the key is absent. If no loaded session has the key,
		// _displayedSession stays null.
		_displayedSessionPk = extras
				.getInt(TrackSessionDetailsActivity.CHOSEN_SESSION_PK_EXTRA);

		_initMapReference();

		// Sessions must be loaded before the lookup. _displayedSession is still null here, so
		// _refreshSessions skips its re-matching loop.
		_refreshSessions();
		_findAndSetDisplayedSessionInstance();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The map may not be ready in onCreate, so fetching the reference is retried on each
		// resume before markers are set.
		if (_map == null) {
			_initMapReference();
		}

		// Messages are loaded before _updateDisplay, so the empty label reflects them, and before
		// the map move, which reads their size.
		_reloadCurrentSessionMessages();

		_updateDisplay();

		if (_map != null) {
			_setMapZoom(_user().zoomLevel(), false);

			_updateMapTypeButton();

			_moveMapToSession(_displayedSession);
		}
	}

	// / PRIVATE METHODS /////////////////////////////////////////////////////

	private void _refreshSessions() {
		// Reloading yields new session objects, so _displayedSession is re-pointed to the one with
		// the same key. This keeps it an element of the list that _currentIndex searches with
		// indexOf.
		_sessions = TrackSession.sessionsForDevice(_userDevice().pk());

		if (_displayedSession != null) {
			for (TrackSession session : _sessions) {
				if (session.pk() == _displayedSession.pk()) {
					_displayedSession = session;
					break;
				}
			}
		}
	}

	private void _reloadCurrentSessionMessages() {
		// Needs _displayedSession to be set. The typed list is cast through a raw ArrayList
		// because the adapter and marker manager take ArrayList<TxMessage>.
		int pk = _displayedSession.pk();
		_currentSessionMessages = TrackMessage.messagesForSession(pk);

		_sessionAdapter
				.setMessages((ArrayList<TxMessage>) ((ArrayList) _currentSessionMessages));
		_sessionAdapter.notifyDataSetChanged();

		// Markers are set only once the map exists. onResume obtains the map before calling this,
		// so markers are filled on resume.
		if (_map != null) {
			_markerManager
					.setOrderedMessages((ArrayList<TxMessage>) ((ArrayList) _currentSessionMessages));
		}
	}

	private void _findAndSetDisplayedSessionInstance() {
		for (TrackSession session : _sessions) {
			if (session.pk() == _displayedSessionPk) {
				_displayedSession = session;
				break;
			}
		}
	}

	private void _updateDisplay() {
		_updateTitleForSession(_displayedSession);
		_updateMapForSession(_displayedSession);

		_updateMessageNavigationButtons();

		// The toggle stays enabled without play services, so a tap can still show the alert saying
		// they are needed.
		_toggleMapButton.setEnabled(_canDisplayMap() || !_playServicesAvailable());

		_updateTrackBarForSession();

		// messages not loaded yet count as present
		boolean messagesPresent = _currentSessionMessages == null
				|| _currentSessionMessages.size() > 0;
		int visibility = messagesPresent ? View.GONE : View.VISIBLE;
		_noResourcesTextView.setVisibility(visibility);
	}

	private void _updateTitleForSession(TrackSession session) {
		String format = getString(R.string.date_format_month_day_year);
		SimpleDateFormat dateFormatter = new SimpleDateFormat(format);
		String text = dateFormatter.format(session.startTime());

		_titleBar.setTitle(text);
	}

	private void _updateMapForSession(TrackSession session) {
		int vis;
		int res;

		if (_displayMap && _canDisplayMap()) {
			vis = View.VISIBLE;
			res = R.string.show_details_button;
		} else {
			vis = View.GONE;
			res = R.string.show_map_button;
		}

		_mapWrapper.setVisibility(vis);
		_mapTypeButton.setVisibility(vis);

		_toggleMapButton.setText(res);
	}

	private void _updateTrackBarForSession() {
		_trackBar.setSessionStart(_displayedSession.startTime());
		_trackBar.setSessionEnd(_displayedSession.endTime());

		int pk = _displayedSession.pk();
		// The count comes from a separate query by session key, not from the size of the loaded
		// list.
		int count = TrackMessage.numberOfMessagesForSession(pk);
		_trackBar.setSessionMessageCount(count);

		_trackBar.refresh();
	}

	private void _moveMapToSession(TrackSession session) {
		// Centres on the last loaded message. An empty session leaves the map where it was.
		int size = _currentSessionMessages.size();
		if (size == 0) {
			return;
		}

		TxMessage msg = _currentSessionMessages.get(size - 1);

		_moveMapToMessage(msg);
	}

	private void _updateMessageNavigationButtons() {
		int currentIndex = _currentIndex();

		String format = getString(R.string.date_format_month_day);
		SimpleDateFormat dateFormatter = new SimpleDateFormat(format);
		format = getString(R.string.date_format_time);
		SimpleDateFormat timeFormatter = new SimpleDateFormat(format);

		// Index 0 has no previous session and the last index has no next one, so a single session
		// disables both buttons. With 3 sessions at index 1, previous shows session 0's start time
		// and next shows session 2's.
		if (currentIndex == 0) {
			_previousSessionButton.setEnabled(false);
			_prevSessionDateText.setText("");
			_prevSessionTimeText.setText("");
		} else {
			_previousSessionButton.setEnabled(true);
			TrackSession session = _sessions.get(currentIndex - 1);
			Date time = session.startTime();
			_prevSessionDateText.setText(dateFormatter.format(time));
			_prevSessionTimeText.setText(timeFormatter.format(time));
		}

		if (currentIndex >= _sessions.size() - 1) {
			_nextSessionButton.setEnabled(false);
			_nextSessionDateText.setText("");
			_nextSessionTimeText.setText("");
		} else {
			_nextSessionButton.setEnabled(true);
			TrackSession session = _sessions.get(currentIndex + 1);
			Date time = session.startTime();
			_nextSessionDateText.setText(dateFormatter.format(time));
			_nextSessionTimeText.setText(timeFormatter.format(time));
		}
	}

	private boolean _canDisplayMap() {
		return SpotApplication.isNetworkAvailable() && _map != null;
	}

	// / CLICK ACTIONS ///////////////////////////////////////////////////////

	@Override
	public void onClick(View view) {
		int id = view.getId();

		switch (id) {
		case R.id.next_message_button:
			_nextMessageButtonTapped();
			break;
		case R.id.prev_message_button:
			_previousMessageButtonTapped();
			break;
		case R.id.toggle_map_button:
			_toggleMapButtonTapped();
			break;
		case R.id.map_type_button:
			_mapTypeButtonTapped();
			break;
		default:
			break;
		}
	}

	/**
	 * The index stays within _sessions because the buttons that call this are disabled at both
	 * ends by _updateMessageNavigationButtons.
	 */
	private void _updateCurrentMessageToIndex(int index) {
		_displayedSession = _sessions.get(index);

		_reloadCurrentSessionMessages();
		_moveMapToSession(_displayedSession);

		_updateDisplay();
	}

	private void _nextMessageButtonTapped() {
		_updateCurrentMessageToIndex(_currentIndex() + 1);
	}

	private void _previousMessageButtonTapped() {
		_updateCurrentMessageToIndex(_currentIndex() - 1);
	}

	private void _mapTypeButtonTapped() {
		int newType;

		// Only two types alternate: satellite goes to normal, and any other type goes to
		// satellite.
		if (_map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
			newType = GoogleMap.MAP_TYPE_NORMAL;
		} else {
			newType = GoogleMap.MAP_TYPE_SATELLITE;
		}

		_map.setMapType(newType);

		_updateMapTypeButton();
	}

	private void _updateMapTypeButton() {
		if (_map != null) {
			int res;

			// The label names the type that a tap would switch to.
			if (_map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
				res = R.string.show_satellite_button;
			} else {
				res = R.string.show_map_button;
			}

			_mapTypeButton.setText(res);
		}
	}

	private void _toggleMapButtonTapped() {
		// Without play services, the alert is shown and _displayMap is set to true, but the views
		// are not touched here. _updateDisplay keeps the map hidden while _canDisplayMap is false.
		if (!_playServicesAvailable()) {
			AlertDialogManager.displayGoogleServiceNeededAlert(this);

			_displayMap = true;
		} else {
			_displayMap = !_displayMap;

			int vis;
			int res;

			if (_displayMap) {
				vis = View.VISIBLE;
				res = R.string.show_details_button;
			} else {
				vis = View.GONE;
				res = R.string.show_map_button;
			}

			_mapWrapper.setVisibility(vis);
			_mapTypeButton.setVisibility(vis);
			_toggleMapButton.setText(res);
		}
	}

	/**
	 * Returns -1 when _displayedSession is not found in _sessions.
	 */
	private int _currentIndex() {
		return _sessions.indexOf(_displayedSession);
	}

	@Override
	protected void _networkStateChanged() {
		_updateDisplay();
	}

	@Override
	public void deviceReceivedMessage(SPOTDevice device, int message, int status) {
		super.deviceReceivedMessage(device, message, status);

		// The cast requires the device to be a Connect, and it throws ClassCastException for any
		// other SPOTDevice.
		Connect connect = (Connect) device;

		if (!DeviceWatcher.deviceIsInTrackMode(connect)) {
			return;
		}

		// Live updates apply only while the first session in _sessions is shown. Other sessions
		// return here without a redraw.
		if (_currentIndex() != 0) {
			return;
		}

		int mode = connect.currentModeOfOperation();
		mode = DeviceWatcher.isolateModeFromTrack(mode);

		// After isolateModeFromTrack, mode 13 with message 37 and status 0 reloads the sessions
		// and the shown messages. In every other case this branch is skipped, and the display is
		// only redrawn.
		if (mode == 13) {
			boolean trackMsg = (message == 37) && (status == 0);

			if (trackMsg) {
				_refreshSessions();
				_reloadCurrentSessionMessages();
			}
		}

		_updateDisplay();
	}

}
