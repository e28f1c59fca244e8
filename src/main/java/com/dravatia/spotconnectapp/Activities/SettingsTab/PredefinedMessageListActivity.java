/*
 * Shows the account's predefined messages in two groups, those assigned to the user's last
 * connected device and the rest, and lets the user open one in the composer, delete it, drag it
 * between or within the groups, or pull to refresh. Lists are reloaded from local models on resume
 * and after every server reply, and _refreshUi then enables controls based on network
 * availability, whether the device is transmitting and whether a refresh is running. Drops and
 * deletions send BrisaLor requests whose connection ids are stored so apiDidReceiveResponse can
 * route each reply, with _messageBeingModified holding the affected message meanwhile.
 * Pull-to-refresh starts a sync runner whose callbacks end in taskFinishedAllQueries, which clears
 * the refresh flag.
 */
package com.dravatia.spotconnectapp.Activities.SettingsTab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.brisalor.Web.BrisaLor;
import com.brisalor.Web.BrisaLorListener;
import com.brisalor.Web.BrisaLorResponse;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.dravatia.spotconnectapp.Application.SessionManager;
import com.dravatia.spotconnectapp.Application.SpotApplication;
import com.dravatia.spotconnectapp.ListAdapters.OnRowDeleteListener;
import com.dravatia.spotconnectapp.ListAdapters.PredefinedMessageListAdapter;
import com.dravatia.spotconnectapp.Models.Device;
import com.dravatia.spotconnectapp.Models.DeviceMessage;
import com.dravatia.spotconnectapp.Models.PredefinedMessage;
import com.dravatia.spotconnectapp.Models.User;
import com.dravatia.spotconnectapp.Runners.SyncUserAccountListener;
import com.dravatia.spotconnectapp.Runners.SyncUserAccountRunner;
import com.dravatia.spotconnectapp.Runners.SyncUserPredefinedMessagesRunner;
import com.dravatia.spotconnectapp.UIElements.PullToRefreshListView;
import com.dravatia.spotconnectapp.Utils.AlertDialogManager;
import com.dravatia.spotconnectapp.Utils.ProgressDialogManager;
import com.dravatia.spotconnectapp.Utils.SyncUserAccountHandler;
import com.mobeta.android.dslv.DragSortListView;
import com.velretor.spotconnect.app.R;

import java.util.ArrayList;

public class PredefinedMessageListActivity extends GSBaseActivity implements AdapterView.OnItemClickListener,
		DragSortListView.DropListener, View.OnClickListener, PullToRefreshListView.OnRefreshListener,
		DragSortListView.IndexManager, OnRowDeleteListener, BrisaLorListener, SyncUserAccountListener {

	private PullToRefreshListView _listView;
	private PredefinedMessageListAdapter _messageAdapter;
	private Button _editButton;
	private Button _addButton;
	private TextView _noMessagesTextView;
	private ArrayList<PredefinedMessage> _accountMessages;
	private ArrayList<PredefinedMessage> _deviceMessages;
	private User _user;
	private Device _device;
	/**
	 * Connection ids of the last delete and move requests, -1 until one is sent;
	 * apiDidReceiveResponse compares incoming ids against them to pick a handler.
	 */
	private int _deletePDMConnectionId = -1;
    private int _moveMessageConnectionId = -1;
    /**
     * Guards onRefresh against starting a second sync before taskFinishedAllQueries clears it.
     */
    private boolean _refreshingInProgress;
    /**
     * Set in drop and onDeleteRowClick, read by the response handlers, and cleared after delete
     * handling or an incomplete response.
     */
    private PredefinedMessage _messageBeingModified = null;

    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings_predefined_message_list);

		_noMessagesTextView = (TextView) findViewById(com.velretor.spotconnect.app.R.id.no_resources);

		_messageAdapter = new PredefinedMessageListAdapter(this);
		_messageAdapter.setClickEnabled(true);
		// Delete taps on a row come back through onDeleteRowClick.
		_messageAdapter.setOnDeleteRowListener(this);

		_listView = (PullToRefreshListView)findViewById(R.id.list);
		_listView.setOnRefreshListener(this);
		_listView.setDropListener(this);
		_listView.setAdapter(_messageAdapter);
		// Makes the list ask targetIndex where a dragged row may land.
		_listView.indexManager = this;
		_listView.setOnItemClickListener(this);

		_editButton = (Button)findViewById(R.id.titlebar_action_button);
		_editButton.setOnClickListener(this);

		_addButton = (Button)findViewById(R.id.add_button);
		_addButton.setOnClickListener(this);
	}

	@Override
    public void onResume() {
	    super.onResume();

	    // Reloading on every resume picks up messages created or edited in the composer.
	    _reloadListFromLocalData();

	    _refreshUi();
    }

	@Override
	protected void _networkStateChanged() {

		_handler.post(new Runnable() {

			@Override
			public void run () {

				_refreshUi();
			}
		});
	}

	private void _refreshUi() {

		// Row taps stay disabled while a pull-to-refresh is running.
		_messageAdapter.setClickEnabled(_listView.isRefreshing() == false);
		_messageAdapter.notifyDataSetChanged();

		final boolean displayingResources = _messageAdapter.isDisplayingResources();
        boolean networkIsAvailable = SpotApplication.isNetworkAvailable();
        // Adding, editing, refreshing and sorting all need network and a device that is not
        // transmitting.
        final boolean appReady = networkIsAvailable && _deviceIsTransmitting() == false;
        if (displayingResources == true) {

			_noMessagesTextView.setVisibility(View.GONE);
			_editButton.setEnabled(appReady && _listView.isRefreshing() == false);
		}
		else {

			_noMessagesTextView.setVisibility(View.VISIBLE);
			_editButton.setEnabled(false);
			// With no rows, sort mode is forced off, so the following text update shows the edit
			// label rather than done.
			_messageAdapter.setSortEnabled(false);
		}

		_updateEditButtonText();

		_addButton.setEnabled(appReady && _listView.isRefreshing() == false);

		_listView.setCanrefresh(appReady);

		// Leaving sort mode when the app is not ready stops drags or deletions from sending
		// requests.
		if (appReady != true) {

			_messageAdapter.setSortEnabled(false);
		}
	}

	private void _reloadListFromLocalData() {

		// With no authenticated user the adapter keeps whatever lists it already had.
		_user = SessionManager.defaultManager().authenticatedUser();
		if (_user != null) {
			_device = _user.lastConnectedDevice();
			if (_device != null) {
                // Account messages exclude the device's ones so no message shows in both groups.
                _accountMessages = PredefinedMessage.messagesForUserExcludingDevice(_user, _device);
				_messageAdapter.setOtherMessages(_accountMessages);

				_deviceMessages = PredefinedMessage.messagesForDevice(_device);
				_messageAdapter.setDeviceMessages(_deviceMessages);
			} else {
				_accountMessages = PredefinedMessage.messagesForUser(_user);
				_messageAdapter.setOtherMessages(_accountMessages);
			}

			_messageAdapter.notifyDataSetChanged();
		}
	}

	private void _toggleEditing() {

		boolean edit = _messageAdapter.sortEnabled();
		_messageAdapter.setSortEnabled(edit == false);
		_messageAdapter.notifyDataSetChanged();

		_updateEditButtonText();
	}

	private void _updateEditButtonText() {

		boolean edit = _messageAdapter.sortEnabled();
		// The button reads done while sorting is on and edit otherwise.
		final int res = (edit == true) ? R.string.done_button : R.string.edit_button;
		_editButton.setText(res);
	}

	private void _editMessage(final PredefinedMessage message) {

		Intent intent = new Intent(this, PredefinedMessageComposerActivity.class);

		// A null message, as sent by the add button, opens the composer with no extras.
		if (message != null) {

			intent.putExtra("com.dravatia.spotconnectapp.Activities.SettingsTab.PredefinedMessageComposerActivity.PREDEFINED_MESSAGE_ID_EXTRA", message.pk());
			intent.putExtra("com.dravatia.spotconnectapp.Activities.SettingsTab.PredefinedMessageComposerActivity.PREDEFINED_MESSAGE_TEXT_EXTRA", message.text());
		}

		startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		final int id = v.getId();
		switch(id) {

		case R.id.titlebar_action_button:

			_toggleEditing();
			break;

		case R.id.add_button:

			_editMessage(null);
			break;

		default:
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> l, View arg1, int position, long id) {

		// The adapter maps the row position to a message across both groups.
		final PredefinedMessage message = _messageAdapter.getItem(position);
        _editMessage(message);
	}

	/*
	 * DropListener Methods
	 */
	@Override
	public void drop(int from, int to) {

		// A target equal to from means the move is not allowed, so nothing is changed or sent.
		final int target = _dropTarget(from, to);
		if (target != from) {

			ProgressDialogManager.show(this, getResources().getString(R.string.updating_message_progress));

            // The message is captured before the swap, since the row at from changes once indexes
            // are swapped.
            _messageBeingModified = _messageAdapter.getItem(from);
            _messageAdapter.swapMessageIndex(from, target);
            _messageAdapter.notifyDataSetChanged();

			BrisaLor spot = new BrisaLor();
            spot.setUserCredentials(_user.userName(), _user.password());
            String esn = _device.esnString();
            int id = _messageBeingModified.pk();
            // With 3 device messages: from 6 to 2 adds the message to the device at 2; from 2 with
            // to 4 or more removes it, because to exceeds 3; from 2 to 3 sets its index to 3. The
            // list is swapped before the reply arrives and is reloaded from local data when the
            // reply is handled.
            if (from > _deviceMessages.size() + 1) {
                _moveMessageConnectionId = spot.addPredefinedMessageToDevice(esn, id, target, this);
            } else if (to > _deviceMessages.size()) {
                _moveMessageConnectionId = spot.removePredefinedMessageFromDevice(esn, id, this);
            } else {
                _moveMessageConnectionId = spot.setPredefinedMessageIndexForDevice(esn, id, target, this);
            }
		}
	}

	// Returns the original position when the move is not allowed
	private int _dropTarget(int from, int to) {

		// Starting from from means a move stays rejected unless a rule below allows it.
		int target = from;

		if (_deviceMessages != null) {

			// A drop on position 0 is moved to 1.
			if (to == 0) {

				target = 1;
			}
			else if (from <= (_deviceMessages.size() + 1) || to <= (_deviceMessages.size() + 1)) {

				// A target past that range is clamped to size+1, so with 3 device messages from 2
				// to 7 gives 4.
				if (to > (_deviceMessages.size() + 1)) {

					target = (_deviceMessages.size() + 1);
				}
				else {

					target = to;
				}
			}
		}

		return target;
	}

	@Override
	public int targetIndex(int from, int to) {

		// Same scheme as _dropTarget for drags in progress but offset by one more, so with 3
		// device messages from 2 to 9 gives 5 and from 7 to 1 gives 2.
		int target = from;

		if (_deviceMessages != null) {

			if (to <= 1) {

				target = 2;
			}
			else if (from <= (_deviceMessages.size() + 2) || to <= (_deviceMessages.size() + 2)) {

				if (to > (_deviceMessages.size() + 2)) {

					target = (_deviceMessages.size() + 2);
				}
				else if (from > (_deviceMessages.size() + 2) && to >= 16) {

					target = 15;
				}
				else {

					target = to;
				}
			}
		}

		return target;
	}

	@Override
	public void onDeleteRowClick(int position) {

		// The message is fixed when the dialog opens; cancelling sends nothing and leaves it set.
		_messageBeingModified = _messageAdapter.getItem(position);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final Resources res = getResources();

		final String title = res.getString(R.string.confirm_pdm_delete_title);
		builder.setTitle(title);

		final String message = res.getString(R.string.confirm_pdm_delete_message, _messageBeingModified.text());
		builder.setMessage(message);

		final String cancel = res.getString(R.string.cancel);
		builder.setNegativeButton(cancel, null);

		final String progressText = res.getString(R.string.deleting_entity_progress_dialog, _messageBeingModified.text());

		// The id is read now so the confirm button deletes the message shown in the dialog.
		final int pdmId = _messageBeingModified.pk();

		final DialogInterface.OnClickListener positiveButtonClicked = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				ProgressDialogManager.show(PredefinedMessageListActivity.this, progressText);

				BrisaLor brisaLor = new BrisaLor();
				brisaLor.setUserCredentials(_user.userName(), _user.password());
				_deletePDMConnectionId = brisaLor.deletePredefinedMessage(pdmId, PredefinedMessageListActivity.this);
			}
		};

		final String delete = res.getString(R.string.delete);
		builder.setPositiveButton(delete, positiveButtonClicked);

		builder.show();
	}

	@Override
	public void onRefresh() {

        // Every control that could start another request is disabled until the sync finishes.
        if (_refreshingInProgress == false) {

            _refreshingInProgress = true;
            _messageAdapter.setClickEnabled(false);
            _messageAdapter.setSortEnabled(false);
            _messageAdapter.notifyDataSetChanged();

            _editButton.setEnabled(false);
            _addButton.setEnabled(false);

            _updateEditButtonText();

            // The handler passes the runner's callbacks back to this activity as its
            // SyncUserAccountListener.
            SyncUserAccountHandler handler = new SyncUserAccountHandler(this);
            SyncUserPredefinedMessagesRunner runner = new SyncUserPredefinedMessagesRunner(_user(), handler);
            runner.sync();
        }
	}

	@Override
	public void taskFinishedApiQuery(SyncUserAccountRunner.SyncQuery finishedQuery, SyncUserAccountRunner.SyncQuery nextQuery) {
        // Noop
	}

	@Override
	public void taskFailedOnApiQuery(SyncUserAccountRunner.SyncQuery query, BrisaLorResponse response) {

		// The error dialog appears only while this screen is the visible one.
		if (SpotApplication.visibleActivity() == this) {

			final Resources res = getResources();
			final String title = res.getString(R.string.sync_account_error_title);
			final String msg = res.getString(R.string.sync_predefined_messages_error);
			final String button = res.getString(R.string.error_button);
			_handleBrisaLorError(response, title, msg, button);
		}

		// A failure ends the refresh as if all queries finished, so the list and refresh flag are
		// reset.
		taskFinishedAllQueries();
	}

	@Override
	public void taskFinishedAllQueries() {

		_reloadListFromLocalData();

	    _refreshUi();

	    // The flag is cleared last, after the list has stopped its refresh indicator.
	    _listView.onRefreshComplete();
        _refreshingInProgress = false;
	}

	@Override
	public void apiDidReceiveResponse(BrisaLorResponse response, int connectionId) {

	    // An incomplete reply is handled the same way for every request: a generic error, then a
	    // reload that undoes any swap made in drop.
	    if (response.didComplete() == false) {

			ProgressDialogManager.dismiss();
            AlertDialogManager.displayIncompleteRequestError(this);
            _reloadListFromLocalData();
            _refreshUi();
            _messageBeingModified = null;
	    }
		else if (connectionId == _deletePDMConnectionId) {

			_handleDeletePdmResponse(response);
		}
        else if (connectionId == _moveMessageConnectionId) {

            _handleMoveMessageCall(response);
        }
	}

	private void _handleDeletePdmResponse(BrisaLorResponse response) {

		ProgressDialogManager.dismiss();

		// Only status 204 removes the local record; any other status shows an error and leaves it.
		if (response.statusCode() == 204) {

			_messageBeingModified.delete();
		}
		else {

			final Resources res = getResources();
			final String title = res.getString(R.string.delete_message_error_title);
			final String msg = res.getString(R.string.delete_entity_error_title, _messageBeingModified.text());
			final String button = res.getString(R.string.error_button);

			_handleBrisaLorError(response, title, msg, button);
		}

		// Reloading either drops the deleted row or keeps the list as the local data has it.
		_reloadListFromLocalData();
		_refreshUi();
		_messageBeingModified = null;
	}

    private void _handleMoveMessageCall(BrisaLorResponse response) {

        final BrisaLorResponse resp = response;
        // Storing the reply runs on a new thread; UI work is posted back through _handler.
        Runnable runner = new Runnable() {

            @Override
            public void run() {

                boolean responseHandled = false;
                // Status 204 answers a removal, so only the local link between message and device
                // is deleted.
                if (resp.statusCode() == 204) {

                    responseHandled = DeviceMessage.delete(_messageBeingModified, _device);
                }
                else {

                    // Other successful replies carry the device's message data, which is written
                    // into local models.
                    if (resp.wasSuccessful()) {

                        responseHandled = SyncUserAccountRunner.handleDevicePredefMessageResponse(resp, _user, _device.esn());
                    }
                }

                final boolean handled = responseHandled;
                Runnable innerRun = new Runnable() {

                    @Override
                    public void run() {

                        // On failure an error is shown; in every case the list is reloaded, so an
                        // optimistic swap that was not stored is undone.
                        if(handled == false) {

                            final Resources res = getResources();
                            final String title = res.getString(R.string.swap_group_error_title);
                            final String msg = res.getString(R.string.swap_error_message, _messageBeingModified.text());
                            final String button = res.getString(R.string.error_button);
                            _handleBrisaLorError(resp, title, msg, button);
                        }

                        _reloadListFromLocalData();
                        _refreshUi();
                        ProgressDialogManager.dismiss();
                    }
                };

                // A looper is prepared on this worker thread before posting the UI update.
                Looper.prepare();
                _handler.post(innerRun);
            }

        };

        new Thread(runner).start();
    }


    @Override
    public void deviceConnectionStateChanged(SPOTDevice device, int connectionState) {

        // Connection changes can alter whether the device is transmitting, which feeds appReady.
        super.deviceConnectionStateChanged(device, connectionState);

        _refreshUi();
    }

    @Override
    public void deviceReceivedMessage(SPOTDevice device, int message, int status) {

        // A device message can also change the transmitting state, so the controls are refreshed
        // again.
        super.deviceReceivedMessage(device, message, status);

        _refreshUi();
    }

}
