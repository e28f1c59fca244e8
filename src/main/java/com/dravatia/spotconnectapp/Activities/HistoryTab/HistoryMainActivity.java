/*
 * Shows the device's message history or its track sessions in one list, swapping the ListView's
 * adapter between two adapters that share one editing state. Every tab and filter button goes
 * through onClick to _changeHistoryAction, which either switches tab with _changeHistoryTab or
 * filters with _changeHistoryMode. Both paths then refresh the empty-list label and the edit
 * button. _showingHistory and _chosenHistoryButton are the shared state that deletes, row clicks,
 * counts and the details intent read back. onResume, row deletion and a matching device message
 * all reload the current list from the stored models instead of editing adapters in place.
 */
package com.dravatia.spotconnectapp.Activities.HistoryTab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.dravatia.spotconnectapp.ListAdapters.OnRowDeleteListener;
import com.dravatia.spotconnectapp.ListAdapters.TrackSessionListAdapter;
import com.dravatia.spotconnectapp.ListAdapters.TxMessageListAdapter;
import com.dravatia.spotconnectapp.Models.Device;
import com.dravatia.spotconnectapp.Models.SpotModel;
import com.dravatia.spotconnectapp.Models.User;
import com.dravatia.spotconnectapp.Models.txmessage.HistoryMessage;
import com.dravatia.spotconnectapp.Models.txmessage.TrackSession;
import com.dravatia.spotconnectapp.Models.txmessage.TxMessage;
import com.velretor.spotconnect.app.R;

import java.util.ArrayList;

public class HistoryMainActivity extends GSBaseActivity implements
		View.OnClickListener, OnRowDeleteListener, AdapterView.OnItemClickListener {

	/**
	 * Its editing flag is toggled together with _sessionsAdapter's, so _updateEditButton reads
	 * only this adapter to label the button for either tab.
	 */
	private TxMessageListAdapter _historyAdapter;

	private TrackSessionListAdapter _sessionsAdapter;

	/**
	 * True while the history tab is shown and false on the track tab. Deletes, row clicks, counts
	 * and refreshes use it to pick which adapter to talk to.
	 */
	private boolean _showingHistory = true;

	private ListView _historyList;

	private RelativeLayout _historyModeBar;

	private TextView _noResources;

	Button _editButton;

	/**
	 * Kept unchanged while the track tab is shown, so returning to history restores the same
	 * filter. It also picks the modes passed to the details screen.
	 */
	private int _chosenHistoryButton = R.id.all_button;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_history_main);

		_noResources = (TextView) findViewById(R.id.no_resources);

		_historyModeBar = (RelativeLayout) findViewById(R.id.history_mode_bar);

		// Both adapters start with editing off, and _editAction toggles them together, so their
		// flags stay equal.
		_historyAdapter = new TxMessageListAdapter(this);
		_historyAdapter.setRowsClickable(true);
		_historyAdapter.setEditing(false);
		_historyAdapter.setOnDeleteListener(this);

		_sessionsAdapter = new TrackSessionListAdapter(this);
		_sessionsAdapter.setRowsClickable(true);
		_sessionsAdapter.setEditing(false);
		_sessionsAdapter.setOnDeleteListener(this);

		_historyList = (ListView) findViewById(R.id.history_list);
		_historyList.setAdapter(_historyAdapter);
		_historyList.setOnItemClickListener(this);

		_editButton = (Button) findViewById(R.id.edit_button);
		_editButton.setOnClickListener(this);

		Button infoButton = (Button) findViewById(R.id.info_button);
		infoButton.setOnClickListener(this);

		// Listeners are attached first. _initHistoryList then selects the history tab and the all
		// filter, and that selection is what first fills the list.
		_initHistoryButtons();
		_initHistoryList();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads from storage on every return to this screen, so messages or sessions changed
		// elsewhere show up.
		_refreshCurrentHistoryList();
	}

	// / PRIVATE METHODS /////////////////////////////////////////////////////

	private void _initHistoryButtons() {
		int[] buttons = new int[] { R.id.history_button, R.id.track_button,
				R.id.all_button, R.id.checkin_button, R.id.help_button,
				R.id.ref_button, R.id.sos_button };

		for (int i = 0; i < buttons.length; i++) {
			Button button = (Button) findViewById(buttons[i]);
			button.setOnClickListener(this);
		}

		_displayInitialInfoAlert();
	}

	/**
	 * _chosenHistoryButton already equals all_button here, so _changeHistoryMode deselects and
	 * reselects the same button before loading the all filter's messages.
	 */
	private void _initHistoryList() {
		Button button = (Button) findViewById(R.id.history_button);
		button.setSelected(true);
		button.setEnabled(false);

		_changeHistoryAction(R.id.all_button);
	}

	@Override
	public void onDeleteRowClick(int position) {
		SpotModel item;
		if (_showingHistory) {
			item = (SpotModel) _historyAdapter.getItem(position);
		} else {
			item = (SpotModel) _sessionsAdapter.getItem(position);
		}

		item.delete();

		_refreshCurrentHistoryList();
	}

	// / CLICK ACTIONS ///////////////////////////////////////////////////////

	@Override
	public void onClick(View view) {
		int id = view.getId();

		switch (id) {
		case R.id.edit_button:
			_editAction();
			break;
		case R.id.info_button:
			_infoAction();
			break;
		default:
			// Every other id here is one of the seven tab or filter buttons registered in
			// _initHistoryButtons.
			_changeHistoryAction(id);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		if (_showingHistory) {
			HistoryMessage message = (HistoryMessage) _historyAdapter
					.getItem(position);
			_showHistoryDetails(message);
		} else {
			TrackSession session = (TrackSession) _sessionsAdapter
					.getItem(position);
			_showTrackSessionDetails(session);
		}
	}

	private void _showHistoryDetails(HistoryMessage message) {
		Intent intent = new Intent(this, HistoryDetailsActivity.class);

		intent.putExtra(
				"com.dravatia.spotconnectapp.Activities.HistoryTab.HistoryDetailsActivity.CHOSEN_MESSAGE_PK_EXTRA",
				message.pk());

		// Besides the message key, the details screen receives the current filter's modes, for
		// example {4, 6} when help_button is chosen.
		int[] modes = _modesForButtonId(_chosenHistoryButton);
		intent.putExtra(
				"com.dravatia.spotconnectapp.Activities.HistoryTab.HistoryDetailsActivity.CHOSEN_MODES_EXTRA",
				modes);

		startActivity(intent);
	}

	private void _showTrackSessionDetails(TrackSession session) {
		Intent intent = new Intent(this, TrackSessionDetailsActivity.class);
		intent.putExtra(
				TrackSessionDetailsActivity.CHOSEN_SESSION_PK_EXTRA,
				session.pk());

		startActivity(intent);
	}

	/**
	 * Both adapters are toggled, so edit mode carries over when the user switches tabs.
	 */
	private void _editAction() {
		_historyAdapter.toggleEditing();
		_historyAdapter.notifyDataSetChanged();

		_sessionsAdapter.toggleEditing();
		_sessionsAdapter.notifyDataSetChanged();

		_updateEditButton();
	}

	private void _displayInitialInfoAlert() {
		User user = _user();
		// The info dialog opens automatically on creation until the user has tapped its dont-show
		// button.
		if (!user.hasSeenHistoryAlert()) {
			_infoAction();
		}
	}

	private void _infoAction() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.info_normal);
		builder.setMessage(R.string.history_information_message);
		builder.setTitle(R.string.history_information_title);
		builder.setPositiveButton(R.string.ok, null);

		User user = _user();
		// The dont-show button is added only while the flag is unset. Tapping it, as the negative
		// button, saves the flag, so later dialogs opened from the info button offer only OK.
		if (!user.hasSeenHistoryAlert()) {
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_NEGATIVE) {
						User user = _user();
						user.setHasSeenHistoryAlert(true);
						user.save();
					}
				}
			};
			builder.setNegativeButton(R.string.history_information_dont_show_button,
					clickListener);
		}

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * On the history tab, re-running the chosen filter reloads the messages. On the track tab,
	 * only the sessions are reloaded and the tab state is left as is.
	 */
	private void _refreshCurrentHistoryList() {
		if (_showingHistory) {
			_changeHistoryAction(_chosenHistoryButton);
		} else {
			_refreshListWithTrackSessions();
		}

		_updateNoResourceView();
		_updateEditButton();
	}

	/**
	 * history_button and track_button switch tabs. Any other id is treated as a filter button, so
	 * it must be one that _modesForButtonId knows.
	 */
	private void _changeHistoryAction(int action) {
		if (action == R.id.history_button) {
			_changeHistoryTab(true);
		} else if (action == R.id.track_button) {
			_changeHistoryTab(false);
		} else {
			_changeHistoryMode(action);
		}

		_updateNoResourceView();
		_updateEditButton();
	}

	private int _numberOfMessagesDisplayed() {
		if (_showingHistory) {
			return _historyAdapter.getCount();
		} else {
			return _sessionsAdapter.getCount();
		}
	}

	private void _updateNoResourceView() {
		int count = _numberOfMessagesDisplayed();
		int resource;
		if (_showingHistory) {
			resource = R.string.no_history_resource;
		} else {
			resource = R.string.no_sessions_resource;
		}

		// The label is visible only for an empty list. Its text is set even when hidden so it
		// always matches the current tab.
		int visibility = count == 0 ? View.VISIBLE : View.GONE;
		_noResources.setVisibility(visibility);
		_noResources.setText(resource);
	}
	
	private void _updateEditButton() {
		// only have the edit button active if there are messages to edit
		int count = _numberOfMessagesDisplayed();
		
		if (count > 0) {
			_editButton.setEnabled(true);
			// Reading only _historyAdapter is enough because _editAction keeps both adapters'
			// editing flags equal.
			int res = _historyAdapter.editing() ? R.string.done_button
					: R.string.edit_button;
			_editButton.setText(res);
		} else {
			// With nothing to edit, the button is disabled and shows the edit label. The adapters'
			// editing flag itself is left unchanged.
			_editButton.setEnabled(false);
			_editButton.setText(R.string.edit_button);
		}
	}

	private void _changeHistoryMode(int action) {
		// The previously chosen filter is re-enabled before the new one is selected and disabled,
		// so only the current filter is locked.
		Button button = (Button) findViewById(_chosenHistoryButton);
		button.setSelected(false);
		button.setEnabled(true);

		button = (Button) findViewById(action);
		button.setSelected(true);
		button.setEnabled(false);

		_chosenHistoryButton = action;

		int[] modes = _modesForButtonId(_chosenHistoryButton);
		_refreshListWithModes(modes);
	}

	/**
	 * Maps a filter button to the mode values it lists. The all_button list is the union of the
	 * others: {1} + {3, 5} + {4, 6} + {11}. Tab button ids and unknown ids give null.
	 */
	private static int[] _modesForButtonId(int buttonId) {
		int[] modes;

		switch (buttonId) {
		case R.id.all_button:
			modes = new int[] { 1, 11, 3, 5, 4, 6 };
			break;
		case R.id.checkin_button:
			modes = new int[] { 1 };
			break;
		case R.id.sos_button:
			modes = new int[] { 3, 5 };
			break;
		case R.id.help_button:
			modes = new int[] { 4, 6 };
			break;
		case R.id.ref_button:
			modes = new int[] { 11 };
			break;
		default:
			modes = null;
			break;
		}

		return modes;
	}

	private void _changeHistoryTab(boolean showHistory) {
		Button trackButton = (Button) findViewById(R.id.track_button);
		Button historyButton = (Button) findViewById(R.id.history_button);

		// Set first so that the label and edit-button updates run afterwards by
		// _changeHistoryAction count the newly chosen list.
		_showingHistory = showHistory;

		if (_showingHistory) {
			_changeHistoryMode(_chosenHistoryButton);

			trackButton.setEnabled(true);
			trackButton.setSelected(false);

			historyButton.setEnabled(false);
			historyButton.setSelected(true);

			_historyModeBar.setVisibility(View.VISIBLE);

			// The same ListView gets a different adapter, so the item click listener attached in
			// onCreate keeps working on both tabs.
			_historyList.setAdapter(_historyAdapter);
		} else {
			_refreshListWithTrackSessions();

			trackButton.setEnabled(false);
			trackButton.setSelected(true);

			historyButton.setEnabled(true);
			historyButton.setSelected(false);

			_historyModeBar.setVisibility(View.GONE);

			_historyList.setAdapter(_sessionsAdapter);
		}
	}

	private void _refreshListWithModes(int[] modes) {
		Device device = _userDevice();

		// Without a device, the adapter keeps whatever messages it last had.
		if (device != null) {
			ArrayList<? extends TxMessage> messages = HistoryMessage
					.messagesInModes(device.esn(), modes, false);
			_historyAdapter.setMessages((ArrayList<TxMessage>) messages);

			_historyAdapter.notifyDataSetChanged();
		}

	}

	private void _refreshListWithTrackSessions() {
		Device device = _userDevice();

		if (device != null) {
			ArrayList<TrackSession> sessions = TrackSession
					.sessionsForDevice(device.esn());
			_sessionsAdapter.setSessions(sessions);

			_sessionsAdapter.notifyDataSetChanged();
		}
	}

	// / OVERRIDES ///////////////////////////////////////////////////////////

	@Override
	public void deviceReceivedMessage(SPOTDevice device, int message, int status) {
		super.deviceReceivedMessage(device, message, status);

		// The list is reloaded only for message 37 when the device watcher reports a sent message.
		// All other device messages leave it alone.
		if (message == 37 && _commService.deviceWatcher().messageWasSent()) {
			_refreshCurrentHistoryList();
		}
	}
}
