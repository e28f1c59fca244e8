/*
 * Shows the signed-in user's contact groups and contacts in one pull-to-refresh list, switching
 * between them with two tab buttons, and lets the user add, delete and open entries and drag
 * groups into, out of or within the device's groups. Local data is read from the session's
 * authenticated user and last connected device into the adapter, and edits go to the BrisaLor web
 * API. Replies arrive in apiDidReceiveResponse, where the stored connection id picks the delete,
 * move or add handler. The entity being changed, its row and the pending request ids live in
 * fields between request and reply, and each handler clears them. Add and move replies are
 * processed on a new thread and then posted to a shared Handler that reloads the list and
 * refreshes the buttons.
 */
package com.dravatia.spotconnectapp.Activities.ContactsTab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brisalor.Web.BrisaLor;
import com.brisalor.Web.BrisaLorListener;
import com.brisalor.Web.BrisaLorResponse;
import com.brisalor.model.ContactGroup;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spotconnectapp.Application.SessionManager;
import com.dravatia.spotconnectapp.Application.SpotApplication;
import com.dravatia.spotconnectapp.ListAdapters.ContactsListAdapter;
import com.dravatia.spotconnectapp.ListAdapters.OnRowDeleteListener;
import com.dravatia.spotconnectapp.Models.Contact;
import com.dravatia.spotconnectapp.Models.Device;
import com.dravatia.spotconnectapp.Models.DeviceGroup;
import com.dravatia.spotconnectapp.Models.Group;
import com.dravatia.spotconnectapp.Models.SpotModel;
import com.dravatia.spotconnectapp.Models.User;
import com.dravatia.spotconnectapp.Runners.SyncUserAccountListener;
import com.dravatia.spotconnectapp.Runners.SyncUserAccountRunner;
import com.dravatia.spotconnectapp.Runners.SyncUserContactsRunner;
import com.dravatia.spotconnectapp.UIElements.PullToRefreshListView;
import com.dravatia.spotconnectapp.Utils.AlertDialogManager;
import com.dravatia.spotconnectapp.Utils.AsciiInputFilter;
import com.dravatia.spotconnectapp.Utils.ProgressDialogManager;
import com.dravatia.spotconnectapp.Utils.SyncUserAccountHandler;
import com.mobeta.android.dslv.DragSortListView;
import com.velretor.spotconnect.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own listener for list drops and index targets, button clicks, pull-to-refresh, row
 * deletes, item clicks, BrisaLor API replies and account sync progress.
 */
public class ContactsMainActivity extends CreateContactLaunchActivity
        implements DragSortListView.DropListener, DragSortListView.IndexManager, View.OnClickListener,
                   PullToRefreshListView.OnRefreshListener,
                   OnRowDeleteListener, BrisaLorListener, AdapterView.OnItemClickListener,
                   SyncUserAccountListener {

    /**
     * Maximum group name length, applied as a LengthFilter on the add-group input so longer names
     * cannot be typed.
     */
    public static final int GROUP_NAME_LIMIT = 30;

    /**
     * Static, so it is shared by all instances; the no-argument constructor ties it to the looper
     * of the thread that first loads this class, and everything posted to it runs there.
     */
    private static Handler _apiHandler = new Handler();

    /* views */
    private PullToRefreshListView _listView;
    ContactsListAdapter _adapter;
    Button _showGroupsButton;
    Button _showContactsButton;
    Button _addResourceButton;
    Button _editButton;
    private TextView _noResourceTextView;

    /* properties */
    private User _user;
    private Device _device;
    private List<Group> _deviceGroups, _otherGroups;
    private List<Contact> _contacts;
    /**
     * True while the groups tab is shown; decides whether add, delete and item clicks act on
     * groups or on contacts.
     */
    boolean _showingGroups;
    /**
     * Kept so _refreshUi can close an open add-group dialog when the device starts transmitting;
     * cleared when OK is pressed or when _refreshUi dismisses it.
     */
    private AlertDialog _addGroupAlert;
    /**
     * Guards onRefresh so only one sync runs at a time; reset in taskFinishedAllQueries.
     */
    boolean _refreshingInProgress = false;

    /* FMS API variables */
    private int _deleteEntityApiId = -1;
    private int _addEntityApiId = -1;
    private int _moveEntityApiId = -1;

    /**
     * Group or contact that the current delete, add or move request concerns; set before the
     * request and read by the matching reply handler, which clears it, so only one such request is
     * tracked at a time.
     */
    private SpotModel _entityBeingModified;
    /**
     * Adapter row of the entity being deleted; _handleDeleteResponse removes this row on success.
     */
    private int _positionOfItemBeingModified = -1;

    /**
     * The list that got the optimistically added group, either the device groups or the other
     * groups; on a failed create its first element is removed again.
     */
    private List<Group> _tmpGroupList;

    /**
     * Set once the device-transmitting alert has been shown; it is only ever set, so _refreshUi
     * shows that alert at most once per activity instance.
     */
    private boolean _displayedTransmitAlert;

    /* UI Setup */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contacts_main);

        _showGroupsButton = (Button)findViewById(R.id.groups_button);
        // The groups tab starts selected to match the groups view chosen below.
        _showGroupsButton.setSelected(true);
        _showGroupsButton.setOnClickListener(this);
        _showContactsButton = (Button)findViewById(R.id.contacts_button);
        _showContactsButton.setOnClickListener(this);
        _editButton = (Button)findViewById(R.id.edit_button);
        _editButton.setOnClickListener(this);
        _addResourceButton = (Button)findViewById(R.id.add_button);
        _addResourceButton.setOnClickListener(this);

        _noResourceTextView = (TextView)findViewById(R.id.no_resources);

        // The adapter reports row deletes to onDeleteRowClick; the list reports drops, refresh and
        // item clicks to this activity.
        _adapter = new ContactsListAdapter(this);
        _adapter.setOnDeleteLIstener(this);
        _listView = (PullToRefreshListView)findViewById(R.id.list);
        _listView.setOnRefreshListener(this);
        _listView.setDropListener(this);
        _listView.setAdapter(_adapter);
        // The list calls back into targetIndex through this field.
        _listView.indexManager = this;
        _listView.setOnItemClickListener(this);

        // _showingGroups is still false here, so _showGroups runs its body: the adapter switches
        // to groups, the flag becomes true and _refreshUi runs.
        _showGroups();

        _showingGroups = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the user, device, groups and contacts on every resume, then updates the buttons
        // to the current network and device state.
        _reloadListFromLocalData();
        _refreshUi();
    }

    @Override
    protected void _networkStateChanged() {
        // Posted through _apiHandler so _refreshUi runs on that handler's thread instead of the
        // caller's.
        _apiHandler.post(new Runnable() {
            public void run() {
                _refreshUi();
            }
        });
    }

    /**
     * Editing and adding need network, a device that is not transmitting, and no refresh in
     * progress; e.g. online, device idle, not refreshing and rows present enables both Edit and
     * Add, while a transmitting device disables both and turns sorting off.
     */
    private void _refreshUi() {
        // Rows stay unclickable while a pull-to-refresh is running.
        _adapter.setClickEnabled(!_listView.isRefreshing());
        _adapter.notifyDataSetChanged();

        boolean displayingResources = _adapter.isDisplayingResources();
        boolean internetAvailable = SpotApplication.isNetworkAvailable();
        boolean deviceTransmitting = _deviceIsTransmitting();
        boolean enable = internetAvailable && !deviceTransmitting;

        // With no rows, the empty-state text names the current tab, and Edit is disabled with
        // sorting off since there is nothing to reorder or delete.
        if (displayingResources) {
            _noResourceTextView.setVisibility(View.GONE);
            _editButton.setEnabled(enable && !_listView.isRefreshing());
        } else {
            int titleId = _showingGroups ? R.string.no_groups : R.string.no_contacts;
            String noResourceText = getResources().getString(titleId);
            _noResourceTextView.setText(noResourceText);
            _noResourceTextView.setVisibility(View.VISIBLE);
            _editButton.setEnabled(false);
            _adapter.enableSort(false);
        }

        _updateEditButtonText();
        _addResourceButton.setEnabled(enable && !_listView.isRefreshing());
        // Pull-to-refresh is allowed only when online and the device is not transmitting.
        _listView.setCanrefresh(enable);

        // Sorting is turned off whenever enable is false, even when rows are shown.
        if(!enable) {
            _adapter.enableSort(false);
        }

        // An open add-group dialog is closed as soon as the device is transmitting, and the user
        // is told why.
        if(deviceTransmitting && _addGroupAlert != null) {
            _addGroupAlert.dismiss();
            _addGroupAlert = null;

            // Show transmit alert
            if(!_displayedTransmitAlert) {
                AlertDialogManager.displayErrorAlert(
                        this,
                        R.string.device_transmitting_error_title,
                        R.string.device_transmitting_lock_group_add,
                        R.string.error_button);
                _displayedTransmitAlert = true;
            }
        }
    }

    /* Refresh */

    @Override
    public void onRefresh() {
        // Ignore further refresh requests while one is already running.
        if(!_refreshingInProgress) {
            _refreshingInProgress = true;
            // Clicks, sorting and both buttons stay locked until the sync ends;
            // taskFinishedAllQueries then restores them through _refreshUi.
            _adapter.setClickEnabled(false);
            _adapter.enableSort(false);
            _adapter.notifyDataSetChanged();
            _editButton.setEnabled(false);
            _addResourceButton.setEnabled(false);
            _updateEditButtonText();

            // The handler is given this activity, whose taskFailedOnApiQuery and
            // taskFinishedAllQueries end the refresh.
            SyncUserAccountHandler handler = new SyncUserAccountHandler(this);
            SyncUserContactsRunner runner = new SyncUserContactsRunner(_user(), handler);
            runner.sync();
        }
    }

    /**
     * Per-query progress needs no UI change; only failure and completion are handled.
     */
    @Override
    public void taskFinishedApiQuery(SyncUserAccountRunner.SyncQuery query, SyncUserAccountRunner.SyncQuery nextQuery) {
    }

    @Override
    public void taskFailedOnApiQuery(SyncUserAccountRunner.SyncQuery query, BrisaLorResponse response) {
        // A failed query reports its error and then runs the same completion path, so the spinner
        // stops and _refreshingInProgress is cleared.
        _adapter.setClickEnabled(true);

        Resources res = getResources();

        String title = res.getString(R.string.sync_account_error_title);
        String msg = res.getString(R.string.sync_contacts_error);
        String button = res.getString(R.string.error_button);

        _handleBrisaLorError(response, title, msg, button);

        taskFinishedAllQueries();
    }

    @Override
    public void taskFinishedAllQueries() {
        _reloadListFromLocalData();
        _listView.onRefreshComplete();
        _refreshUi();

        // Cleared last, after the list and buttons are restored, so the next pull can start a new
        // sync.
        _refreshingInProgress = false;
    }

    /* Data */

    private void _reloadListFromLocalData() {
        // Each call re-reads the user from the session; if it is null, the fields and adapter keep
        // their previous values.
        _user = SessionManager.defaultManager().authenticatedUser();

        // Only load local data once a user has logged in.
        if(_user != null) {
            _device = _user.lastConnectedDevice();

            // Without a connected device there is no device section: _deviceGroups is null, which
            // makes _dropTarget and targetIndex return the source index, so a drag changes
            // nothing.
            if (_device != null) {
                // Device groups and the user's other groups are loaded separately so no group
                // appears in both lists.
                _deviceGroups = Group.groupsForDevice(_device);
                // Exclude any groups owned by the user that are on the device
                _otherGroups = Group.groupsForUserExcludingDevice(_user, _device);
            } else {
                _deviceGroups = null;
                // Get all groups.
                _otherGroups = Group.groupsForUser(_user);
            }

            _contacts = Contact.contactsForUser(_user);

            _adapter.setDeviceGroups(_deviceGroups);
            _adapter.setAccountGroups(_otherGroups);
            _adapter.setContacts(_contacts);
        }
    }

    /* DragSortListView.DropListener */

    @Override
    public void drop(int from, int to) {

        // Positions 1 to n are taken as the n device groups, and anything past n + 1 as other
        // groups. With n = 3: row 6 dropped on 2 adds the group to the device at 2; row 2 on 7
        // gives target 4 and removes it from the device; row 2 on 3 sets its device index to 3.
        int target = _dropTarget(from, to);

        // Don't do anything if the user doesn't swap position.
        // This can happen when the first non-selected group is
        // dropped on the selected groups header.
        if(target == from) return;

        // Read from the adapter before the swap below, which happens right after the request is
        // sent, ahead of the reply.
        _entityBeingModified = _adapter.groupAtIndex(from);
        String name = ((Group)_entityBeingModified).name();
        Resources res = getResources();
        ProgressDialogManager.show(this, res.getString(R.string.updating_entity, name));

        BrisaLor spot = new BrisaLor();
        spot.setUserCredentials(_user.userName(), _user.password());

        // Reached only when _deviceGroups is set, which reload does only when a device is
        // connected, so _device is not null here.
        String esn = _device.esnString();

        int id = _entityBeingModified.pk();
        int deviceGroupSize = _deviceGroups.size();

        // Dragged from "Other groups"
        if(from > deviceGroupSize + 1) {
            // A group dragged from the other groups into the device section is added to the device
            // at the target index.
            _moveEntityApiId = spot.addGroupToDevice(esn, id, target, this);
        } else if(to > deviceGroupSize) {
            // A device group dropped past the last device group row is removed from the device.
            _moveEntityApiId = spot.removeContactGroupFromDevice(esn, id, this);
        } else {
            // Otherwise the move stays within the device groups and only its index changes.
            _moveEntityApiId = spot.setGroupIndexForDevice(esn, id, target, this);
        }

        // The adapter is updated at once; _handleMoveResponse later reloads from local data, which
        // keeps or replaces this swap with what the reply stored.
        _adapter.swapGroupIndex(from, target);
    }

    /**
     * Maps a raw drop onto an allowed position. A drop on row 0 goes to 1; when either end lies
     * within rows up to n + 1, a drop beyond n + 1 clamps to n + 1. With n = 3: (2, 9) gives 4,
     * (6, 0) gives 1, and (7, 9) stays 7, so drop does nothing.
     */
    private int _dropTarget(int from, int to) {
        int target = from;

        if (_deviceGroups != null) {
            if(to == 0) {
                target = 1;
            } else {
                int headerPos = _deviceGroups.size() + 1;

                if(from <= headerPos || to <= headerPos) {
                    if(to > headerPos) {
                        target = headerPos;
                    } else {
                        target = to;
                    }
                }
            }
        }

        return target;
    }

    /* DragSortListView.IndexManager */

    @Override
    public int targetIndex(int from, int to) {
        // Same clamping as _dropTarget with positions one higher: rows up to 1 map to 2 and the
        // boundary is n + 2. A row from beyond the boundary dropped at 12 or later inside it goes
        // to 11; with n = 10, row 14 to 12 yields 11, while row 14 to 15 returns 14 unchanged.
        int target = from;

        if (_deviceGroups != null) {
            if(to <= 1) {
                target = 2;
            } else {
                int headerPos = _deviceGroups.size() + 2;

                if(from <= headerPos || to <= headerPos) {
                    if(to > headerPos) {
                        target = headerPos;
                    } else if (from > headerPos && to >= 12) {
                        target = 11;
                    } else {
                        target = to;
                    }
                }
            }
        }
        return target;
    }

    /* OnRowDeleteListener */

    @Override
    public void onDeleteRowClick(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int entityId;
        Resources res = getResources();
        String title;
        String name;
        String message;

        // The entity and its row are recorded before asking, since the reply handler needs both
        // after the dialog is gone.
        if(_showingGroups) {

            title = res.getString(R.string.confirm_contact_group_delete_title);
            Group group = _adapter.groupAtIndex(position);
            _entityBeingModified = group;
            name = group.name();
            message = res.getString(R.string.confirm_contact_delete_message, name);
            entityId = group.pk();
        } else {
            title = res.getString(R.string.confirm_contact_delete_title);
            Contact contact = _adapter.contactAtIndex(position);
            _entityBeingModified = contact;

            // Contacts are named as first and last name joined by a space, both in this prompt and
            // in any delete error.
            name = contact.firstname() + " " + contact.lastname();

            message = res.getString(R.string.confirm_contact_delete_message, name);
            entityId = contact.pk();
        }

        _positionOfItemBeingModified = position;

        builder.setTitle(title);
        builder.setMessage(message);

        String cancelText = res.getString(R.string.cancel);
        // Cancel just closes the dialog and sends no request.
        builder.setNegativeButton(cancelText, null);

        final String progressText = res.getString(
                R.string.deleting_entity_progress_dialog, name);

        String deleteText = res.getString(R.string.delete);
        // Copied to a final local so the anonymous listener can capture it.
        final int finalEntityId = entityId;
        builder.setPositiveButton(deleteText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ProgressDialogManager.show(ContactsMainActivity.this, progressText);
                BrisaLor brisaLor = new BrisaLor();
                brisaLor.setUserCredentials(_user.userName(), _user.password());
                // _showingGroups is read again when Delete is pressed, not when the dialog was
                // built.
                if(_showingGroups) {
                    // The returned connection id is stored so apiDidReceiveResponse routes the
                    // reply to _handleDeleteResponse.
                    _deleteEntityApiId = brisaLor.deleteContactGroup(
                            finalEntityId, ContactsMainActivity.this);
                } else {
                    _deleteEntityApiId = brisaLor.deleteContact(
                            finalEntityId, ContactsMainActivity.this);
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /* APIs */

    private void _addGroup() {
        // Shows a name prompt; on OK the group is created on the server and inserted at the top of
        // a local list before the reply arrives.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final Resources res = getResources();
        alert.setTitle(res.getString(R.string.add_a_group_title));

        final EditText input = new EditText(this);

        // Names are capped at GROUP_NAME_LIMIT characters and pass through AsciiInputFilter as
        // they are typed.
        InputFilter[] filter = new InputFilter[] {
                new InputFilter.LengthFilter(GROUP_NAME_LIMIT),
                new AsciiInputFilter()
        };

        input.setFilters(filter);

        alert.setView(input);

        alert.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newGroupName = input.getText().toString();

                String progress = res.getString(R.string.creating_entity, newGroupName);
                ProgressDialogManager.show(ContactsMainActivity.this, progress);
                BrisaLor spot = new BrisaLor();
                spot.setUserCredentials(_user.userName(), _user.password());
                Group group = new Group();
                group.setName(newGroupName);
                group.setUserPk(_user.pk());

                _entityBeingModified = group;

                // With a connected device the group is created for that device and shown first
                // among the device groups; otherwise it goes first among the other groups.
                if(_device != null) {
                    _tmpGroupList = _deviceGroups;
                    _addEntityApiId = spot.createContactGroup(
                            newGroupName, _device.esnString(), ContactsMainActivity.this);
                } else {
                    _tmpGroupList = _otherGroups;
                    _addEntityApiId = spot.createContactGroup(
                            newGroupName, ContactsMainActivity.this);
                }

                // Optimistic insert at index 0; _handleEntityAddResponse removes index 0 of this
                // same list if creation fails.
                _tmpGroupList.add(0, group);
                _adapter.notifyDataSetChanged();
                // Cleared because OK closes the dialog, so _refreshUi has nothing to dismiss.
                _addGroupAlert = null;
            }
        });

        alert.setNegativeButton(res.getString(R.string.cancel), null);

        _addGroupAlert = alert.create();
        // Requests the soft keyboard to be shown together with the dialog.
        _addGroupAlert.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        _addGroupAlert.show();
    }

    /**
     * The add button creates a group on the groups tab and calls _addContact on the contacts tab.
     */
    private void _addEntity() {
        if(_showingGroups) {
            _addGroup();
        } else {
            _addContact();
        }
    }

    /* Button Click Handlers */

    private void _toggleEditMode() {

        // Edit toggles sort mode, and the button then reads Done while sorting and Edit otherwise.
        boolean sort = _adapter.sortEnabled();
        _adapter.enableSort(!sort);
        _adapter.notifyDataSetChanged();
        _updateEditButtonText();
    }

    private void _updateEditButtonText() {
        boolean sort = _adapter.sortEnabled();
        int res;
        if(sort) {
            res = R.string.done_button;
        } else {
            res = R.string.edit_button;
        }
        _editButton.setText(res);
    }

    /**
     * Does nothing if contacts are already shown; otherwise switches adapter, tab selection and
     * flag, then re-evaluates buttons for the new tab's rows.
     */
    private void _showContacts() {
        if(_showingGroups) {
            _adapter.showContacts();
            _adapter.notifyDataSetChanged();

            _showContactsButton.setSelected(true);
            _showGroupsButton.setSelected(false);
            _showingGroups = false;
            _refreshUi();
        }
    }

    /**
     * Mirrors _showContacts for the groups tab.
     */
    private void _showGroups() {
        if(!_showingGroups) {
            _adapter.showGroups();
            _adapter.notifyDataSetChanged();

            _showContactsButton.setSelected(false);
            _showGroupsButton.setSelected(true);
            _showingGroups = true;
            _refreshUi();
        }
    }

    /* Click Listeners */

    @Override
    public void onClick(View view) {
        // Dispatches by view id; any other view is ignored.
        switch (view.getId()) {
            case R.id.edit_button:
                _toggleEditMode();
                break;
            case R.id.add_button:
                _addEntity();
                break;
            case R.id.groups_button:
                _showGroups();
                break;
            case R.id.contacts_button:
                _showContacts();
                break;
        }
    }

    /* OnItemClickListener */

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        Intent intent;
        // Groups open GroupContactsActivity with the group's id and name as extras; contacts open
        // DeleteAddressActivity with the contact's primary key.
        if(_showingGroups) {
            intent = new Intent(this, GroupContactsActivity.class);
            Group group = _adapter.groupAtIndex(position);
            intent.putExtra("com.dravatia.spotconnectapp.Activities.ContactsTab.GroupContactsActivity.GROUP_ID_EXTRA",
                    group.pk());
            intent.putExtra("com.dravatia.spotconnectapp.Activities.ContactsTab.GroupContactsActivity.GROUP_NAME_EXTRA",
                    group.name());
        } else {
            Contact contact = _adapter.contactAtIndex(position);
            intent = new Intent(this, DeleteAddressActivity.class);
            intent.putExtra(
                    "com.dravatia.spotconnectapp.Activities.ContactsTab.AddressDetailActivity.CONTACT_PRIMARY_KEY_EXTRA",
                    contact.pk());
        }

        startActivity(intent);
    }

    /* BrisaLor API Listener */

    @Override
    public void apiDidReceiveResponse(BrisaLorResponse response, int connectionId) {

        // An incomplete request is handled the same for every call: the progress dialog closes, an
        // error is shown and the adapter gets freshly loaded lists, which drops any optimistic add
        // or swap.
        if(!response.didComplete()) {
            ProgressDialogManager.dismiss();
            AlertDialogManager.displayIncompleteRequestError(this);
            _entityBeingModified = null;
            _reloadListFromLocalData();
            _refreshUi();
        } else if(connectionId == _deleteEntityApiId) {
            _handleDeleteResponse(response);
        } else if(connectionId == _moveEntityApiId)  {
            _handleMoveResponse(response);
        } else if(connectionId == _addEntityApiId) {
            _handleEntityAddResponse(response);
        }
    }

    /**
     * Stores the server's answer to a move on a worker thread, then posts the UI update to
     * _apiHandler. A 204 reply deletes the device-group link locally, as for a removal; any other
     * clean success is parsed as the device's group list.
     */
    public void _handleMoveResponse(BrisaLorResponse response) {
        final BrisaLorResponse resp = response;

        Runnable run = new Runnable() {
            @Override
            public void run() {
                boolean responseHandled = false;
                Group group = (Group)_entityBeingModified;

                if(resp.statusCode() == 204) {
                    responseHandled = DeviceGroup.delete(group, _device);
                } else if(resp.wasSuccessful() && !resp.hasErrors()) {
                    responseHandled = SyncUserAccountRunner.handleDeviceGroupsResponse(resp, _device, _user);
                }

                // Copied to a final local for capture by the posted runnable.
                final boolean handle = responseHandled;

                Runnable innerRun = new Runnable() {
                    @Override
                    public void run() {
                        // Reloading from local data replaces the swap made in drop with what was
                        // stored.
                        _reloadListFromLocalData();
                        _refreshUi();

                        ProgressDialogManager.dismiss();

                        if (!handle) {
                            Resources res = getResources();

                            // The group name is read here, before _entityBeingModified is cleared
                            // at the end of this runnable.
                            String title = res.getString(R.string.swap_group_error_title);
                            String msg = res.getString(R.string.swap_error_message,
                                    ((Group) _entityBeingModified).name());
                            String button = res.getString(R.string.error_button);

                            _handleBrisaLorError(resp, title, msg, button);
                        }

                        // Resetting the id and entity marks the move as finished.
                        _moveEntityApiId = -1;
                        _entityBeingModified = null;
                    }
                };

                // Need to prepare the looper, because we're now in another thread.
                Looper.prepare();

                // Runs innerRun on _apiHandler's thread, not on this worker thread.
                _apiHandler.post(innerRun);
            }
        };

        new Thread(run).start();
    }

    /**
     * Runs on the thread that delivered the reply. On 204 the entity is deleted locally and its
     * row removed by the position saved in onDeleteRowClick; otherwise an error naming the group
     * or contact is shown, chosen by the current tab.
     */
    public void _handleDeleteResponse(BrisaLorResponse response) {

        if(response.statusCode() == 204) {
            _entityBeingModified.delete();
            _entityBeingModified = null;
            _adapter.removeItem(_positionOfItemBeingModified);
            _refreshUi();
        } else {
            Resources res = getResources();
            final String name;
            String title;
            if(_showingGroups) {
                Group group = (Group) _entityBeingModified;
                name = group.name();
                title = res.getString(R.string.delete_group_error_title);
            } else{
                Contact contact = (Contact) _entityBeingModified;
                name = contact.firstname() + " " + contact.lastname();
                title = res.getString(R.string.delete_contact_error_title);
            }
            String msg = res.getString(R.string.delete_entity_error_title, name);
            String button = res.getString(R.string.error_button);
            AlertDialogManager.displayErrorAlert(this, title, msg, button);

        }
        // The progress dialog closes and state is reset on both paths.
        ProgressDialogManager.dismiss();

        _entityBeingModified = null;
        _deleteEntityApiId = -1;

    }

    /**
     * Builds the local group from the reply on a worker thread. With a device, the reply is
     * treated as the device's group list; without one, the first parsed contact group fills the
     * optimistic Group, which is then saved. A null parse leaves the reply unhandled.
     */
    public void _handleEntityAddResponse(BrisaLorResponse response) {
        final BrisaLorResponse resp = response;

        Runnable runner = new Runnable() {
            @Override
            public void run() {
                boolean didHandleResponse = false;

                if(resp.wasSuccessful() && !resp.hasErrors()) {
                    if (_device != null) {
                        didHandleResponse = SyncUserAccountRunner.handleDeviceGroupsResponse(resp, _device, _user);
                    } else {
                        JSONObject json = resp.toJson();
                        ArrayList<ContactGroup> contactGroups = ContactGroup.groupsFromContactGroupResponse(json);

                        if (contactGroups != null) {
                            // Only the first element of the parsed list is used.
                            ContactGroup contactGroup = contactGroups.get(0);
                            Group newGroup = (Group) _entityBeingModified;
                            newGroup.hydrateFromBrisaLorContactGroup(contactGroup);
                            didHandleResponse = newGroup.save();
                        }
                    }
                }

                final boolean handle = didHandleResponse;

                Runnable innerRun = new Runnable() {
                    @Override
                    public void run() {
                        Resources res = getResources();

                        Group group = (Group) _entityBeingModified;

                        // On failure the optimistic row is taken out of the list it was added to,
                        // then the error is shown.
                        if (!handle) {
                            _tmpGroupList.remove(0);
                            _adapter.notifyDataSetChanged();
                            String title = res.getString(R.string.create_group_error_title);
                            String msg = res.getString(R.string.create_entity_error_message, group.name());
                            String button = res.getString(R.string.error_button);

                            _handleBrisaLorError(resp, title, msg, button);
                        }
                        // The reload runs on success and failure alike, replacing the adapter's
                        // lists with stored data.
                        _reloadListFromLocalData();
                        _refreshUi();

                        ProgressDialogManager.dismiss();

                        _addEntityApiId = -1;
                        _entityBeingModified = null;
                    }
                };

                // Need to prepare the looper, because we're now in another thread.
                Looper.prepare();

                _apiHandler.post(innerRun);
            }
        };

        new Thread(runner).start();
    }

    @Override
    public void deviceConnectionStateChanged(SPOTDevice device, int state) {
        super.deviceConnectionStateChanged(device, state);
        // Buttons are re-evaluated after every device connection change, as it may affect the
        // transmitting check and which actions are enabled.
        _refreshUi();
    }

    @Override
    public void deviceReceivedMessage(SPOTDevice spotDevice, int messageID, int statusCode) {
        super.deviceReceivedMessage(spotDevice, messageID, statusCode);
        // Buttons are re-evaluated after each device message as well.
        _refreshUi();
    }
}
