/*
 * Shows the user's contacts in two switchable lists, groups and contacts, on one screen, with
 * add/edit buttons, a search box, a delete mode and a sync menu. Click events and the worker
 * threads' results both go to ContactTabScreenController: it is the listener for the lists and
 * buttons, and its mHandler receives the loader messages. The controller then calls back into
 * setAdapterForList, refreshListOnSearchContact and the no-data methods here. Contacts are read
 * from the database on a background thread into contactEntitiesVector. Search passes run one at a
 * time on a single-thread executor. Static flags set elsewhere, such as reloadGroups,
 * isContactUpdated and the settings sync flag, are read and cleared in onResume and
 * showContactListView.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.controller.ContactTabScreenController;
import com.velretor.spotconnect.app.ui.controller.SettingsActivityController;
import com.velretor.spotconnect.app.ui.databinder.ContactTabScreenbinder;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.app.util.SyncManager;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.entities.AddressBookContactEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.ContactEntity;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Main Activity of Contact Tab where the contact will be listed
 * 
 */
public class ContactTabScreen extends Activity {

    /* For add and edit/delete buttons */
    public Button btnSearch = null; 
    /**
     * Shows the edit drawable normally and the delete drawable in delete mode. Whether it is
     * enabled is decided by disableEditButtonWhenNOGroupsFounds, except in delete mode, where
     * setAdapterForList disables it.
     */
    public Button btnDoneAdd = null;

    /* For Groups and contact button */
    public ImageButton btnGroup = null;
    /**
     * After setAdapterForList or either show method runs, the button for the list on screen is
     * disabled and has its pressed drawable, and the other button is enabled.
     */
    public ImageButton btnContact = null;

    /* For Group list view */
    private ListView mGroupListView = null;
    /* Contact list view */
    public ListView mContactListView = null;

    /* No data found text */
    public TextView tvNoDataFound = null;

    /* For search contacts from list */
    public EditText etSearch = null;

    /* To set progress bar */
    public View progressbarView;

    /* Layout that show No group Found Layout */
    public RelativeLayout rlNoGroupFound;

    public LinearLayout llBottomButtonLayout;

    /* Different constants for different layout */
    public final int LAYOUT_GROUPS = 3;
    /**
     * These are final and initialized with literals, so they are compile-time constants, which
     * lets setAdapterForList use them as case labels.
     */
    public final int LAYOUT_CONTACTS = 4;
    /**
     * Only LAYOUT_GROUPS or LAYOUT_CONTACTS is ever assigned. It decides the menu text, which sync
     * runs, the edit-button rule and which list onResume reloads after a sync.
     */
    public int CURRENT_LAYOUT = LAYOUT_GROUPS;

    /**
     * Used as the contact id of the header entry that populateContactDataToList puts first in the
     * contact vector; -1 becomes the string "-1".
     */
    public int iListTitleId = -1;

    /* Activity context */
    private ContactTabScreen mContext;

    /* Reload groups on resume */
    public static boolean reloadGroups = false;

    /**
     * Static, so it is shared by every instance. showContactListView reads and clears it, then
     * empties the search box and reloads contacts if a load has not already started.
     */
    public static boolean isContactUpdated = false;

    /* Controller Classes of Contact Tab Screen */
    public ContactTabScreenController mContactScreenController;

    /**
     * One adapter serves both list views. It is created lazily in setAdapterForList or
     * showContactListView paths. onKeyDown's delete-mode branch and refreshListOnSearchContact
     * call it without a null check, so it must exist before they run.
     */
    public ContactTabScreenbinder mContactTabScreenbinder;

    /**
     * Bundle key for the messages sent to the controller's handler. Its value tells the handler
     * which step produced the message.
     */
    public final String KEY_LOAD_FROM = "FromWhichWebservice";
    public final int FROM_LOAD_SERVER_GROUPS_DEVICE = 2;
    public final int FROM_LOAD_SERVER_GROUPS_USER = 3;
    public final int FROM_GROUPID_DELETE = 4;
    public final int FROM_CREATE_GROUP = 5;
    public final int FROM_LOAD_DATABASE_GROUP = 6;
    /**
     * loadContactsFromDb sends SET_ADAPTER_FOR_CONTACT when the contact list has no rows yet.
     * Otherwise it sends SET_ADAPTER_FOR_CONTACT_NOTIFY with the loaded vector in msg.obj.
     */
    public final int SET_ADAPTER_FOR_CONTACT = 7;
    public final int SET_ADAPTER_FOR_CONTACT_NOTIFY = 8;
    public final int FROM_CONTACTID_DELETE = 9;

    /* Check layout is for Delete or normal */
    public boolean isLayoutForDelete = false;

    /**
     * Set to false by showNoInterntConnectionDialog when it shows the dialog; nothing in this
     * class sets it back to true.
     */
    public boolean isInternetAvailable = true;

    /* Whether the contact button is pressed */
    public boolean isContactBtnPressed = false;

    String TAG = ContactTabScreen.class.getSimpleName();

    /**
     * Full contact list read from the database, with a header entry at index 0. It is filled on
     * the loader thread and set to null in onDestroy, which the loader checks before using it.
     */
    public Vector<AddressBookContactEntity> contactEntitiesVector = null;

    /**
     * What the contact list and the edit-button rule work from. It is seeded as a copy of the full
     * list only when null, its contents are replaced by refreshListOnSearchContact, and it is set
     * to null when showNoContactFoundLayout detaches the adapter.
     */
    public Vector<AddressBookContactEntity> filteredContactEntitiesVector = null;

    /**
     * Intent extra key; createDialogForAddingContactsFrom passes it as true to
     * ContactsAddManually.
     */
    public static final String FROM_CONTACTS = "FROM_CONTACTS";

    /* Constants for opening different activity for result */
    public final int REQUEST_CODE_ADD_MANUALLY = 1;
    /**
     * onActivityResult reloads contacts for each of these four request codes, but only when the
     * result is RESULT_OK.
     */
    public final int REQUEST_CODE_ADD_FROM_ADDRESSBOOK = 2;
    public final int REQUEST_CODE_EDIT_CONTACT = 3;
    public final int REQUEST_CODE_ADD_CONTACT_THROUGH_GROUPCONTACT_SCREEN = 4;

    /**
     * Sent as the "ID" extra when the address-book screen is opened from the add-contact dialog.
     */
    public final int ID_THROUGH_SETTING_SPOT_NATIVE_CONTACT = 3;

    /**
     * Reset to false each time a filter pass is queued.
     */
    public boolean loadFilterList = false;

    /**
     * Each flag is false until its list has been reloaded from the database since the last sync
     * from settings. onResume clears both, so each list reloads once, either at once if it is on
     * screen or when it is next shown.
     */
    private boolean isGroupLoadedAftSync = false;
    private boolean isContactLoadedAftSync = false;

    /**
     * True from onCreate until the first onResume. While it is true, showNoInterntConnectionDialog
     * does nothing, so a load started during creation cannot raise the dialog before the screen is
     * up.
     */
    private boolean isOnCreateExecuting = false;
    
    /**
     * Kept current by the contact list's scroll listener: true in any non-idle state, whether
     * touch scrolling or flinging.
     */
    public boolean bIsListScrolling = false;
    /**
     * Set true when a child screen returns RESULT_OK for one of the contact request codes, and
     * reset in onCreate. Fields and methods have separate namespaces, so this does not clash with
     * the method of the same name.
     */
    boolean onActivityResult ;

    /* Runs search filter passes one at a time, in the order they were requested */
    private final ExecutorService mFilterExecutor = Executors.newSingleThreadExecutor();

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list);
        mContext = this;
        isOnCreateExecuting = true;
        // Static flags outlive the activity instance, so a new instance clears reloadGroups rather
        // than reloading because of a flag left by an earlier one.
        reloadGroups = false;
        isContactBtnPressed = false;
        onActivityResult = false;
        btnSearch = (Button) findViewById(R.id.contact_list_add_new_group_btn);
        btnDoneAdd = (Button) findViewById(R.id.contact_list_done_btn);
        btnGroup = (ImageButton) findViewById(R.id.contact_list_group_btn);
        btnContact = (ImageButton) findViewById(R.id.contact_list_contact_btn);
        mGroupListView = (ListView) findViewById(android.R.id.list);
        // A zero (transparent) cache color hint keeps the list background from being painted over
        // with a solid color while scrolling; the same is done for the contact list.
        mGroupListView.setCacheColorHint(0);
        mContactListView = (ListView) findViewById(R.id.contact_list_contact_listView);
        mContactListView.setCacheColorHint(0);
        mContactListView
                .setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                            int scrollState) {
                        if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
                            bIsListScrolling = false;
                        }
                        else {
                            bIsListScrolling = true;
                        }

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {

                    }
                }); 
        /* Show no group found data */
        rlNoGroupFound = (RelativeLayout) findViewById(R.id.contact_list_no_data_found_rl);
        tvNoDataFound = (TextView) findViewById(R.id.contact_list_no_data_found_tv);
        llBottomButtonLayout = (LinearLayout) findViewById(R.id.contact_list_bottom_button_ll);

        /* For Progress bar */
        ViewStub stub = (ViewStub) findViewById(R.id.contact_list_progress_layout);
        // A ViewStub can be inflated only once and is replaced by the inflated view, so the
        // returned view is kept for later show/hide calls.
        progressbarView = stub.inflate();

        etSearch = (EditText) findViewById(R.id.contact_list_et_search);
        // Consume touch on progress view
        progressbarView.setOnClickListener(new View.OnClickListener() {

            // Having any click listener makes the view clickable, which is what stops touches on
            // the overlay from reaching the lists underneath.
            @Override
            public void onClick(View v) {
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {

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

                // Every edit queues a filtering pass on the filter thread. The binder is handed the controller's
                // handler, and results come back through refreshListOnSearchContact.
                setFilterListForContacts();
            }
        });

        // Must be created before the listeners below are attached, because the controller itself
        // is the item-click, long-click and button-click listener.
        mContactScreenController = new ContactTabScreenController(this);
        mGroupListView.setOnItemClickListener(mContactScreenController);
        mGroupListView.setOnItemLongClickListener(mContactScreenController);

        /* Set on Item click listener on adapter */
        mContactListView.setOnItemClickListener(mContactScreenController);

        /* Add button to set on ContactTabScreenController */
        btnSearch.setOnClickListener(mContactScreenController);

        /* Delete button to set on ContactTabScreenController */
        btnDoneAdd.setOnClickListener(mContactScreenController);

        /* Groups button to set on ContactTabScreenController */
        btnGroup.setOnClickListener(mContactScreenController);

        /* Contacts button to set on ContactTabScreenController */
        btnContact.setOnClickListener(mContactScreenController);

        // A group load starts only with a connected communicator. Otherwise the progress overlay
        // is hidden at once so the screen is not left blocked.
        if (CommunicatorInfo.getInstance().isCommunicatorConnected()) {
            mContactScreenController.loadAllContactGroups();
        }
        else {
            progressbarView.setVisibility(View.GONE);
        }

        // Groups is the starting layout, so its button starts with the pressed look.
        btnGroup.setBackgroundResource(R.drawable.groupscontact_pressed);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The dialogs in showNoInterntConnectionDialog and showNoOperationAllowedDialog are built
        // on SharedData.activity, so it has to point at this screen while it is in front.
        SharedData.activity = this;
        // From here on, the no-internet dialog may be shown.
        isOnCreateExecuting = false;
        Utility utility = new Utility(this);

        // Reload groups if the no-data layout is shown and internet is
        // available
        if (rlNoGroupFound.getVisibility() == View.VISIBLE && utility.isInternetConnected()
                && CURRENT_LAYOUT == LAYOUT_GROUPS) {
            reloadGroups = true;
        }

        if (reloadGroups) {
            reloadGroups = false;
            updateContactGroup();
        }

        // The settings flag is consumed once here. Only the list on screen reloads now, and the
        // other list reloads when it is next shown.
        if (SettingsActivityController.syncingDoneFromSettings) {
            isContactLoadedAftSync = false;
            isGroupLoadedAftSync = false;
            SettingsActivityController.syncingDoneFromSettings = false;
            updateContactGroupForSyn();
        }

    }

    /**
     * Load the contact groups for this Screen
     */
    private void updateContactGroup() {
        Utility utility = new Utility(this);
        // Offline, the dialog is shown instead of a load, and the existing list stays as it is.
        if (utility.isInternetConnected()) {
            mContactScreenController.loadAllContactGroups();
        }
        else {
            showNoInterntConnectionDialog();
        }
    }

    private void updateContactGroupForSyn() {

        // Each flag is set right after its load starts, so repeated onResume calls reload a list
        // at most once per sync.
        if (CURRENT_LAYOUT == LAYOUT_GROUPS && !isGroupLoadedAftSync) {

            mContactScreenController.loadAllContactGroupsFromDB();
            isGroupLoadedAftSync = true;

        }
        else if (CURRENT_LAYOUT == LAYOUT_CONTACTS && !isContactLoadedAftSync) {

            loadContactsFromDb();
            isContactLoadedAftSync = true;
        }
    }

    /**
     * Show Internet Connectivity alert dialog
     */
    public void showNoInterntConnectionDialog() {
        // Skipped while the activity is finishing, because a dialog on a finishing activity cannot
        // be shown.
        if (!isFinishing() && !isOnCreateExecuting) {
            isInternetAvailable = false;
            ShowAlertDialog showalert = new ShowAlertDialog(SharedData.activity);
            showalert.showDialog(null, getResources()
                    .getString(R.string.contact_add_manually_no_internet_msg));
        }
    }

    /**
     * No Group found layout show
     */
    public void showNoGroupFoundLayout() {
        rlNoGroupFound.setVisibility(View.VISIBLE);
        tvNoDataFound.setText(getResources().getString(R.string.contact_screen_no_group_found));
    }

    /**
     * With isNoContactFound true, the message is shown, and any rows on screen are removed by
     * detaching the adapter and discarding the filtered vector. disableSearch also hides the
     * search box: setAdapterForList passes true for an empty contact list, and
     * refreshListOnSearchContact passes false so the user can still change a query that matched
     * nothing.
     */
    public void showNoContactFoundLayout(boolean isNoContactFound, boolean disableSearch) {
        if (isNoContactFound) {
            rlNoGroupFound.setVisibility(View.VISIBLE);
            tvNoDataFound.setText(getResources().getString(R.string.group_contacts_no_contact_found));
            if (mContactListView.getCount() > 0) {
                mContactListView.setAdapter(null);
                filteredContactEntitiesVector.clear();
                filteredContactEntitiesVector = null;
            }
            if (disableSearch) {
                etSearch.setVisibility(View.GONE);
            }

        }
        else {
            rlNoGroupFound.setVisibility(View.GONE);
        }
    }

    /**
     * Set Adapter For List_VIEW
     * 
     * @param layoutType
     */
    public void setAdapterForList(int layoutType) {
        // Each case sets CURRENT_LAYOUT and the toggle buttons, binds the adapter or shows the
        // no-data layout, and then styles the add and edit buttons for delete or normal mode.
        switch (layoutType) {
            case LAYOUT_GROUPS:
                CURRENT_LAYOUT = LAYOUT_GROUPS;
                etSearch.setVisibility(View.GONE);
                btnContact.setBackgroundResource(R.drawable.selector_contact_btn);
                btnContact.setEnabled(true);
                btnGroup.setBackgroundResource(R.drawable.groupscontact_pressed);
                btnGroup.setEnabled(false);

                // A null groupName means no groups were loaded. Otherwise the controller's name,
                // id and type collections are handed to the shared binder before it is attached to
                // the group list.
                if (mContactScreenController.groupName != null) {
                    rlNoGroupFound.setVisibility(View.GONE);

                    if (mContactTabScreenbinder == null) {
                        mContactTabScreenbinder = new ContactTabScreenbinder(
                                mContext);
                    }
                    mContactTabScreenbinder
                            .setGroupListData(
                                    mContactScreenController.groupName,
                                    mContactScreenController.groupId,
                                    mContactScreenController.groupType);

                    mGroupListView.setAdapter(mContactTabScreenbinder);
                    // notifyDataSetInvalidated makes the list rebuild every row from the newly set
                    // data.
                    mContactTabScreenbinder.notifyDataSetInvalidated();
                }
                else {
                    showNoGroupFoundLayout();
                }
                // In delete mode the add button becomes select-all, and the delete button starts
                // disabled; nothing in this method enables it.
                if (isLayoutForDelete) {
                    btnSearch.setBackgroundResource(R.drawable.selector_selectall_btn);
                    btnDoneAdd.setBackgroundResource(R.drawable.selector_delete_btn);
                    btnDoneAdd.setEnabled(false);
                }
                else {
                    btnSearch.setBackgroundResource(R.drawable.selector_add_green_btn);
                    btnDoneAdd.setBackgroundResource(R.drawable.selector_edit_btn);
                    disableEditButtonWhenNOGroupsFounds();
                    disableAddButtonOnDeviceValidationFail();
                }

                // The group load path ends here, so the progress overlay is hidden in both the
                // data and the no-data case.
                progressbarView.setVisibility(View.GONE);
                break;
            case LAYOUT_CONTACTS:
                CURRENT_LAYOUT = LAYOUT_CONTACTS;
                progressbarView.setVisibility(View.GONE);
                etSearch.setVisibility(View.VISIBLE);
                btnContact.setBackgroundResource(R.drawable.contacts_pressed);
                btnContact.setEnabled(false);
                btnGroup.setBackgroundResource(R.drawable.selector_group_btn);
                btnGroup.setEnabled(true);

                // After a load, the vector holds the header entry plus at least one row, so it is
                // only empty or null when nothing has been loaded.
                if (contactEntitiesVector != null 
                        && !contactEntitiesVector.isEmpty()) {
                    showNoContactFoundLayout(false, false);
                    if (mContactTabScreenbinder == null) {
                        mContactTabScreenbinder = new ContactTabScreenbinder(
                                mContext);
                    }

                    mContactListView.setAdapter(mContactTabScreenbinder);
                    mContactTabScreenbinder.notifyDataSetInvalidated();
                }
                else {
                    showNoContactFoundLayout(true, true);
                }

                if (isLayoutForDelete) {
                    btnSearch.setBackgroundResource(R.drawable.selector_selectall_btn);
                    btnDoneAdd.setBackgroundResource(R.drawable.selector_delete_btn);
                    btnDoneAdd.setEnabled(false);
                }
                else {
                    btnSearch.setBackgroundResource(R.drawable.selector_add_green_btn);
                    // The add button is enabled first and then disabled again by the next call if
                    // device validation failed.
                    btnSearch.setEnabled(true);
                    btnDoneAdd.setBackgroundResource(R.drawable.selector_edit_btn);
                    disableEditButtonWhenNOGroupsFounds();
                    disableAddButtonOnDeviceValidationFail();
                }
                break;
        }
    }

    /**
     * If Device Validation Failed or not
     */
    public void disableAddButtonOnDeviceValidationFail() {
        // A failed device validation disables adding and removes the long-click listener from the
        // group list.
        if (LauncherPairingActivity.isDeviceValidationFailed) {
            btnSearch.setEnabled(false);
            mGroupListView.setOnItemLongClickListener(null);
        }
        else {
            btnSearch.setEnabled(true);
        }
    }

    /**
     * disable edit button when no groups found
     */
    public void disableEditButtonWhenNOGroupsFounds() {
        // On the groups layout, edit is disabled for a null id list or one with exactly two
        // entries; any other size, such as 0, 1 or 3, enables it.
        if (CURRENT_LAYOUT == LAYOUT_GROUPS) {
            if (mContactScreenController.groupId != null) {
                if (mContactScreenController.groupId.size() == 2) {
                    btnDoneAdd.setEnabled(false);
                }
                else {
                    btnDoneAdd.setEnabled(true);
                }
            }
            else {
                btnDoneAdd.setEnabled(false);
            }
        }
        else if (CURRENT_LAYOUT == LAYOUT_CONTACTS) {
            // On the contacts layout, edit depends on the filtered list: null or empty disables
            // it, so a search with no matches also disables edit.
            if (filteredContactEntitiesVector == null || filteredContactEntitiesVector.size() == 0) {
                btnDoneAdd.setEnabled(false);
            } else {
                btnDoneAdd.setEnabled(true);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In delete mode, Back only leaves delete mode and consumes the key. Outside it, the
            // home screen is brought up and the key is consumed as well.
            if (isLayoutForDelete) {
                isLayoutForDelete = false;
                // Redraws the visible rows after delete mode is switched off.
                mContactTabScreenbinder.notifyDataSetChanged();
                if (CURRENT_LAYOUT == LAYOUT_CONTACTS)
                    etSearch.setVisibility(View.VISIBLE);

                btnSearch.setBackgroundResource(R.drawable.selector_add_green_btn);
                disableAddButtonOnDeviceValidationFail();
                btnDoneAdd.setBackgroundResource(R.drawable.selector_edit_btn);
                disableEditButtonWhenNOGroupsFounds();
                return true;
            }

            // Bringing up the home screen sends this task to the background instead of finishing
            // the activity, so the lists and state are still there when the user comes back.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /* Creates the menu items */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu runs before each display, so the menu is rebuilt each time. It
        // stays empty while device validation has failed or the progress overlay is visible.
        menu.clear();

        if((!LauncherPairingActivity.isDeviceValidationFailed) && (!progressbarView.isShown())) {
            if(CURRENT_LAYOUT == LAYOUT_CONTACTS)
            {
                // Both layouts use item id 2; onOptionsItemSelected tells them apart through
                // CURRENT_LAYOUT.
                menu.add(0, 2, 0, getResources().getString(R.string.sync_contacts));
            }
            else if(CURRENT_LAYOUT == LAYOUT_GROUPS)     
            {
                menu.add(0, 2, 0, getResources().getString(R.string.sync_groups));
            }
        }
        
        return super.onCreateOptionsMenu(menu);
        
    }

    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 2:
            Utility utility = new Utility(this);
            if (utility.isInternetConnected()) {
                if (CURRENT_LAYOUT == LAYOUT_CONTACTS) {

                    // The progress overlay gets its sync message before the sync starts. The
                    // SyncManager reports to the controller's handler, the same place the loader's
                    // messages go.
                    new Utility(mContext).setProgressMessage(mContext.progressbarView,mContext.getResources()
                                    .getString(R.string.contact_screen_sync_contacts));

                    new SyncManager(mContext, mContactScreenController.mHandler)
                            .syncAllSPOTContact();

                } else if (CURRENT_LAYOUT == LAYOUT_GROUPS) {

                    new Utility(mContext).setProgressMessage(mContext.progressbarView, mContext.getResources()
                                    .getString(R.string.contact_screen_sync_groups));

                    new SyncManager(mContext, mContactScreenController.mHandler)
                            .syncGroupAndContacts(true);
                }

            } else {
                showNoInterntConnectionDialog();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Show alert that the operation is not allowed
     */
    public void showNoOperationAllowedDialog() {
        if (!isFinishing()) {
            ShowAlertDialog alert = new ShowAlertDialog(SharedData.activity);
            alert.showDialog(null, getResources().getString(R.string.operation_not_allowed));
        }
    }

    /**
     * To delete the required data for group
     */
    public void deleteSharedPrefForGroups() {
        UserSharedPreference.getInstance(this).deleteGroupsPreference();
    }

    /**
     * To show Contacts List View
     */
    public void showContactListView() {

        // Delete mode is cancelled on each switch to contacts, and the list visibility and
        // CURRENT_LAYOUT are set before any load so the results land on the contacts layout.
        isLayoutForDelete = false;
        btnContact.setBackgroundResource(R.drawable.contacts_pressed);
        btnContact.setEnabled(false);
        btnGroup.setBackgroundResource(R.drawable.selector_group_btn);
        btnGroup.setEnabled(true);
        etSearch.setVisibility(View.VISIBLE);
        btnDoneAdd.setBackgroundResource(R.drawable.selector_edit_btn);
        btnSearch.setBackgroundResource(R.drawable.selector_add_green_btn);
        mContactListView.setVisibility(View.VISIBLE);
        mGroupListView.setVisibility(View.GONE);
        CURRENT_LAYOUT = LAYOUT_CONTACTS;

        boolean isLoadStarted = false;
        // Loads when no adapter is attached yet, or when a sync from settings has cleared the
        // loaded flag. Otherwise the existing rows are only redrawn.
        if (mContactListView.getAdapter() == null) {

            loadContactsFromDb();
            isContactLoadedAftSync = true;
            isLoadStarted = true;
        }
        else if (!isContactLoadedAftSync) {

            loadContactsFromDb();
            isContactLoadedAftSync = true;
            isLoadStarted = true;
        }
        else {
            if (mContactTabScreenbinder != null) {
                mContactTabScreenbinder.notifyDataSetChanged();
            }
        }

        // A pending update clears the search text and loads again, unless one of the branches
        // above already started a load on this call.
        if (isContactUpdated) {
            isContactUpdated = false;
            // Clearing the text fires the TextWatcher, so an empty-query filter pass is queued as
            // well.
            if (etSearch.getText().toString().length() > 0) {
                etSearch.setText(null);
            }

            // Example: the first switch after a sync with isContactUpdated set starts one load in
            // the branch above, and none here.
            if (!isLoadStarted) {
                loadContactsFromDb();
            }
        }
    }

    /**
     * To show Group List View
     */
    public void showGroupListView() {
        showNoContactFoundLayout(false, false);
        // Hides the soft keyboard, which may still be open from the search box that is hidden
        // below.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        isLayoutForDelete = false;
        btnContact.setBackgroundResource(R.drawable.selector_contact_btn);
        btnContact.setEnabled(true);
        btnGroup.setBackgroundResource(R.drawable.groupscontact_pressed);
        btnGroup.setEnabled(false);
        etSearch.setVisibility(View.GONE);
        btnDoneAdd.setBackgroundResource(R.drawable.selector_edit_btn);
        btnSearch.setBackgroundResource(R.drawable.selector_add_green_btn);
        mContactListView.setVisibility(View.GONE);
        mGroupListView.setVisibility(View.VISIBLE);
        CURRENT_LAYOUT = LAYOUT_GROUPS;

        // The group list is reloaded from the database once after a sync; later switches just
        // redraw the existing rows.
        if (!isGroupLoadedAftSync) {

            mContactScreenController.loadAllContactGroupsFromDB();
            isGroupLoadedAftSync = true;
        }
        else {

            if (mContactTabScreenbinder != null) {
                mContactTabScreenbinder.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches Contact from database
     */
    public void loadContactsFromDb() {

        // Posted to the UI thread because this method is also reached from a worker thread,
        // through loadContactsFromServer.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                new Utility(mContext).setProgressMessage(mContext.progressbarView, mContext
                        .getResources().getString(R.string.group_contacts_progress_text_loading_contact));
            }
        });

        // The vector is created on the calling thread before the worker starts, so
        // populateContactDataToList normally finds it set.
        if (contactEntitiesVector == null) {
            // The vector is created only when it is null; an existing one is reused and cleared by
            // populateContactDataToList.
            contactEntitiesVector = new Vector<AddressBookContactEntity>();
        }

        new Thread(new Runnable() {

            // Held on the runnable so the finally block can close whatever cursor was opened.
            Cursor cursor;

            @Override
            public void run() {
                try {
                    cursor = DatabaseManager.getInstance(ContactTabScreen.this).m_UserContactTable
                            .retrieveAllUserContact();

                    // No rows, no cursor, or a closed one: offline, an arg1 0 message with no obj
                    // is sent and the thread ends; online, contacts are fetched from the server.
                    if (cursor == null || cursor.getCount() <= 0 || cursor.isClosed()) {

                        if (!new Utility(ContactTabScreen.this).isInternetConnected()) {
                            Message msg = new Message();
                            msg.arg1 = 0;
                            mContactScreenController.mHandler.sendMessage(msg);
                            return;
                        }
                        loadContactsFromServer();
                    }

                    else {
                        populateContactDataToList(cursor);
                    }

                    // The screen was destroyed during the load, so there is nothing to show.
                    Vector<AddressBookContactEntity> loadedVector = contactEntitiesVector;
                    if (loadedVector == null) {
                        return;
                    }
                    Message msg = new Message();
                    msg.arg1 = 1;
                    Bundle bundle = new Bundle();

                    // An empty list view still needs its adapter, so no vector is sent. A
                    // populated one only needs the new data, which is passed in obj.
                    if (mContactListView.getCount() == 0) {
                        bundle.putInt(KEY_LOAD_FROM, SET_ADAPTER_FOR_CONTACT);
                    }
                    else {
                        msg.obj = loadedVector;
                        bundle.putInt(KEY_LOAD_FROM, SET_ADAPTER_FOR_CONTACT_NOTIFY);
                    }

                    msg.setData(bundle);
                    mContactScreenController.mHandler.sendMessage(msg);

                } catch (SpotException e) {
                    // Failures reach the handler as arg1 0 with the text from
                    // getMessageFromException in obj. They differ from the offline-empty case only
                    // by having obj set.
                    Message msg = new Message();
                    msg.arg1 = 0;
                    msg.obj = new Utility(ContactTabScreen.this).getMessageFromException(e);
                    mContactScreenController.mHandler.sendMessage(msg);
                    e.printStackTrace();
                } finally {
                    // The finally block also runs after the early returns, so the cursor is closed
                    // on every path that opened it.
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
            }
        }).start();
    }

    /**
     * To fetch contacts from server
     */
    public void loadContactsFromServer() throws SpotException {

        // A SpotException thrown here propagates to the loader thread's catch block.
        Vector<ContactEntity> mContactEntities = CommunicationManager.getInstance(this, null)
                .getContact(-1);
        // A non-null result triggers loadContactsFromDb again, which starts a fresh loader thread;
        // a null result loads nothing more.
        if (mContactEntities != null) {
            loadContactsFromDb();
        }
    }

    /**
     * Used for populating contact data to ContactEntity list.
     * 
     * @param cursor
     */
    public void populateContactDataToList(Cursor cursor) {
        // Works on a local copy of the field. A null means onDestroy has already run, and the rows
        // are dropped.
        Vector<AddressBookContactEntity> contactEntitiesVector = this.contactEntitiesVector;
        if (contactEntitiesVector == null) {
            return;
        }
        contactEntitiesVector.clear();
        AddressBookContactEntity contactEntity = new AddressBookContactEntity();
        // The header entry always comes first. Example: a cursor with 3 rows gives a vector of 4
        // entries, with the header at index 0.
        contactEntity.setContactId(Integer.toString(iListTitleId));
        contactEntity.setFirstName(getResources()
                .getString(R.string.all_available_spot_contacts));
        contactEntity.setLastName("");

        contactEntitiesVector.add(contactEntity);

        // The do-while reads the current row before checking isAfterLast, so the cursor must hold
        // at least one row; the loader only calls this when getCount() is positive.
        cursor.moveToFirst();

        do {
            AddressBookContactEntity contactEntity1 = new AddressBookContactEntity();
            String firstName = cursor.getString(cursor
                    .getColumnIndex("firstName"));
            String lastName = cursor.getString(cursor
                    .getColumnIndex("lastName"));
            String contactId = cursor.getString(cursor
                    .getColumnIndex("contactId"));

            String emailAddr = cursor.getString(cursor
                    .getColumnIndex("email"));
            String phoneNumber = cursor.getString(cursor
                    .getColumnIndex("phoneNumber"));
            int phoneCarrierId = cursor.getInt(cursor
                    .getColumnIndex("phoneCarrierId"));

            int emailAddrId = cursor.getInt(cursor
                    .getColumnIndex("emailaddressId"));
            int phoneAddrId = cursor.getInt(cursor
                    .getColumnIndex("phoneaddressId"));

            contactEntity1.setFirstName(firstName);
            contactEntity1.setLastName(lastName);
            contactEntity1.setContactId(contactId);
            contactEntity1.setMissingContactInfo(cursor.getInt(cursor
                    .getColumnIndex("missingContactInfo")));

            // Null strings and zero ids leave their setters uncalled, so those fields keep the
            // entity's own defaults.
            if (emailAddr != null) {
                contactEntity1.setSelectedEmailAddress(emailAddr);
            }
            if (phoneNumber != null) {
                contactEntity1.setSelectedPhoneNumber(phoneNumber);
            }
            if (emailAddrId != 0) {
                contactEntity1.setFromEmailAddressId(emailAddrId);
            }
            if (phoneAddrId != 0) {
                contactEntity1.setFromPhoneAddressId(phoneAddrId);
            }

            contactEntity1.setWirelessCarrierId(phoneCarrierId);
            contactEntitiesVector.add(contactEntity1);
            cursor.moveToNext();
        } while (!cursor.isAfterLast());

        // The filtered vector is seeded only when it is null, so an existing filtered vector is
        // not refreshed by a reload here.
        if (filteredContactEntitiesVector == null) {
            filteredContactEntitiesVector = new Vector<AddressBookContactEntity>(contactEntitiesVector);
        }
    }

    /**
     * Used to show dialog for adding contacts from addressbook and add manually
     */
    public void createDialogForAddingContactsFrom() {

        // The order of the items matters: the callback maps index 0 to the address book and index
        // 1 to manual entry through msg.arg2.
        String[] items = { getResources().getString(
                R.string.contact_screen_dialog_select_contact_from_addressbook),
                getResources().getString(R.string.contact_screen_dialog_select_contact_manually), };

        ShowAlertDialog alert = new ShowAlertDialog(this);
        alert.showCustomizedDialogForAddingNewContact(getResources().getString(
                R.string.contact_screen_dialog_select_contact_title), null, items, getResources()
                .getString(R.string.cancel), getResources().getString(R.string.ok),
                new ShowAlertDialog.AlertResult() {
                    @Override
                    public void calledOnAlertDialogResponse(Message msg) {
                        // Only responses with arg1 equal to 2 act; any other response does
                        // nothing.
                        if (msg.arg1 == 2) {
                            int itemValue = msg.arg2;
                            if (itemValue == 0) {
                                Intent intent = new Intent(ContactTabScreen.this,
                                        ContactScreenForNative_Server.class);
                                intent.putExtra("ID",
                                        ID_THROUGH_SETTING_SPOT_NATIVE_CONTACT);
                                startActivityForResult(intent, REQUEST_CODE_ADD_FROM_ADDRESSBOOK);

                            }
                            else if (itemValue == 1) {
                                Intent intent = new Intent(ContactTabScreen.this,
                                        ContactsAddManually.class);
                                intent.putExtra(FROM_CONTACTS, true);
                                startActivityForResult(intent, REQUEST_CODE_ADD_MANUALLY);
                            }
                        }
                    }
                });
    }

    /**
     * Show First Time Dialog For Contacts
     */
    public void showFirstTimeDialogForContacts() {

        // Show message according to region.
        int message = R.string.contact_screen_dialog_first_time_message_for_intl;
        // The USA text is used only for the exact value "REG_USA"; any other region gets the
        // international text.
        if (UserSharedPreference.getInstance(this).getUserBusinessRegion()
                .equals("REG_USA")) {
            message = R.string.contact_screen_dialog_first_time_message_for_usa;
        }

        ShowAlertDialog alert = new ShowAlertDialog(this);
        alert.showDialog(getString(R.string.contact_screen_dialog_first_time_title),
                getString(message), null, "OK", new ShowAlertDialog.AlertResult() {

                    @Override
                    public void calledOnAlertDialogResponse(Message msg) {
                        // This callback tests msg.what, while the add-contact dialog's callback
                        // tests arg1.
                        if (msg.what == 2) {
                            createDialogForAddingContactsFrom();
                        }
                    }
                });
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results, or request codes outside these four, leave the list as it is.
        if ((requestCode == REQUEST_CODE_EDIT_CONTACT
                || requestCode == REQUEST_CODE_ADD_FROM_ADDRESSBOOK
                || requestCode == REQUEST_CODE_ADD_MANUALLY || requestCode == REQUEST_CODE_ADD_CONTACT_THROUGH_GROUPCONTACT_SCREEN)
                && resultCode == RESULT_OK) {
            onActivityResult = true;
            // Clearing the search text first means the reloaded list is shown unfiltered; it also
            // queues an empty-query filter pass.
            if (etSearch.getText().toString().length() > 0) {
                etSearch.setText(null);
            }
            if (rlNoGroupFound.getVisibility() == View.VISIBLE) {
                rlNoGroupFound.setVisibility(View.GONE);
            }
            loadContactsFromDb();
        }

    }

    /**
     * The single-thread executor runs passes one after another in queue order. Each pass reads the
     * search text when it runs, not when it was queued, so two quick edits to "ab" can both filter
     * on "ab". If no binder exists yet, the pass is skipped.
     */
    private void setFilterListForContacts() {

        loadFilterList = false;
        mFilterExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (mContactTabScreenbinder != null) {
                    mContactTabScreenbinder
                            .setDataForFilteredContactlist(ContactTabScreen.this, etSearch.getText()
                                    .toString(), mContactScreenController.mHandler);
                }
            }
        });

    }

    /**
     * Called with the result of a filter pass. The filtered vector's contents are replaced in
     * place, using the same Vector object rather than a new one.
     */
    public void refreshListOnSearchContact(Vector<AddressBookContactEntity> tempSearchContactVector) {

        if (progressbarView.isShown()) {
            progressbarView.setVisibility(View.GONE);

        }
        if (filteredContactEntitiesVector != null) {
            filteredContactEntitiesVector.clear();

        }
        else {
            filteredContactEntitiesVector = new Vector<AddressBookContactEntity>();
        }
        filteredContactEntitiesVector.addAll(tempSearchContactVector);
        mContactTabScreenbinder.notifyDataSetChanged();

        if (filteredContactEntitiesVector.isEmpty()) {
            showNoContactFoundLayout(true, false);
        }
        else {
            // The adapter can be missing here if an earlier empty result made
            // showNoContactFoundLayout detach it. A non-empty result attaches it again.
            if (mContactListView.getAdapter() == null) {
                mContactListView.setAdapter(mContactTabScreenbinder);
            }
            showNoContactFoundLayout(false, false);
        }

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets queued passes finish but accepts no new ones. Nulling the vectors below
        // makes a running loader thread drop its result at its null checks.
        mFilterExecutor.shutdown();
        if (filteredContactEntitiesVector != null) {
            filteredContactEntitiesVector.clear();
            filteredContactEntitiesVector = null;
        }

        if (contactEntitiesVector != null) {
            contactEntitiesVector.clear();
            contactEntitiesVector = null;
        }
    }

}
