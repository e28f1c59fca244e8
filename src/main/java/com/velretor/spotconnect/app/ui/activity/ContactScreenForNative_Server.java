/*
 * Shows a selectable list of contacts taken either from the device address book or from the
 * server, chosen by the integer "ID" intent extra. onCreate wires the buttons to a controller and
 * asks it to load native or server contacts. setAdapterForList builds a new databinder on a worker
 * thread, and contactScreenNativeServerHandler then attaches it as the list adapter on the UI
 * thread. Each edit of the search field queues a filter pass on a single-thread executor; the
 * filtered vector comes back through the same handler into refreshListOnSearchContact. The
 * activity, its controller and its databinder share mContactScreenDatabinder, CURRENT_LAYOUT and
 * the selection state, and cleanUp empties and nulls all of them on destroy.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.broadcastreceivers.QueryStatusReceiver;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.ui.controller.ContactScreenForNative_ServerController;
import com.velretor.spotconnect.app.ui.databinder.ContactScreenForNative_ServerDatabinder;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.utils.entities.AddressBookContactEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.CountryISDCodeEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.WirelessCarrierEntity;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements UpdateApplicationUI so that the QueryStatusReceiver built in
 * registerReceiverForBroadCast can call UpdateApplication on this activity.
 */
public class ContactScreenForNative_Server extends ListActivity implements
		InterfaceFactory.UpdateApplicationUI {

	/**
	 * Read from the "groupId" extra; set to -100 when reading the extras throws, for example when
	 * the intent carries no extras bundle.
	 */
	public int groupId;
	public EditText etSearch;
	public Button btnSearch = null;
	public Button btnAdd = null;
	public Button btnDoneAdd = null;
	public Button btnSyn = null;
	public ListView mContactListView = null;
	public LinearLayout buttonLayout = null;
	public RelativeLayout noDataFoundLayout = null;
	public CustomProgressDialog mCustomProgressDialog;
	/**
	 * Makes the carrier or country code load happen only once, on the first message the handler
	 * receives.
	 */
	public boolean isWirelessOrCountryLoaded;
	/**
	 * The same instance as this, kept so the anonymous handler, watcher and runnables can reach
	 * the activity.
	 */
	private ContactScreenForNative_Server mContext;

	public final int LAYOUT_NATIVE_CONTACTS = 0;
	public final int LAYOUT_SERVER_CONTACTS = 1;
	/**
	 * Stays -1 until setAdapterForList runs; while it is -1, refreshListOnSearchContact matches
	 * neither branch and drops search results.
	 */
	public int CURRENT_LAYOUT = -1;
	public final String KEY_LOAD_FROM = "FromWhichWebservice";

	public final int FROM_LOAD_NATIVE_CONTACTS = 0;
	public final int FROM_LOAD_SERVER_CONTACTS = 1;
	public final int FROM_LOAD_SERVER_GROUPS_DEVICE = 2;
	public final int FROM_LOAD_SERVER_GROUPS_USER = 3;
	public final int FROM_CREATE_CONTACT = 4;

	private ContactScreenForNative_ServerController mContactScreenController;
	/**
	 * Replaced by a whole new object on each setAdapterForList call and nulled in cleanUp, so any
	 * code on another thread should read it once into a local.
	 */
	public ContactScreenForNative_ServerDatabinder mContactScreenDatabinder;
	/* Runs search filter passes one at a time, in the order they were requested */
	private final ExecutorService mFilterExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Chooses the mode from the "ID" extra. Bundle.getInt returns 0 for a missing key, so a bundle
	 * without "ID" gives native contact mode, while a value outside 0 to 3 loads nothing and
	 * ignores typing.
	 */
	public int id = -1;
	public final int HANDLER_MSG_FOR_NATIVE = 1;
	public final int HANDLER_MSG_FOR_SERVER = 2;
	public final int HANDLER_MSG_FOR_SEARCH_CONTACTS = 3;
	public final int ID_THROUGH_CONTACT_SPOT_NATIVE_CONTACT = 0;
	public final int ID_THROUGH_CONTACT_SPOT_SERVER_CONTACT = 1;
	public final int ID_THROUGH_SETTING_SPOT_SERVER_CONTACT = 2;
	public final int ID_THROUGH_SETTING_SPOT_NATIVE_CONTACT = 3;

	/**
	 * createDialogForAddingContactsFrom passes the literals 2 and 1 to startActivityForResult,
	 * which match REQUEST_CODE_ADD_FROM_ADDRESSBOOK and REQUEST_CODE_ADD_MANUALLY.
	 */
	public final int REQUEST_CODE_ADD_MANUALLY = 1;
	public final int REQUEST_CODE_ADD_FROM_ADDRESSBOOK = 2;
	public final int REQUEST_CODE_EDIT_CONTACT = 3;
	public final int REQUEST_CODE_EDIT_ADDRESSBOOK_CONTACT = 4;
	public boolean bResetList = false;
	/**
	 * Stores the list of available Countries' ISD Codes.
	 */
	public Vector<CountryISDCodeEntity> countryCodeEntities = null;
	/**
	 * Stores the list of Wireless Carriers Information.
	 */
	public Vector<WirelessCarrierEntity> wirelessCarrierEntities = null;
	private QueryStatusReceiver queryStatusReceiver = null;
	
	/**
	 * Set to true in cleanUp as the first step of teardown.
	 */
	public boolean stopThread;
	/**
	 * Shows the loaded or filtered contacts and loads the carrier or country
	 * code data once.
	 */
	public Handler contactScreenNativeServerHandler = new Handler() {
		// Runs on the UI thread, so it is where adapters are attached and views changed after work
		// done on other threads.
		public void handleMessage(Message msg) {
			// Both list branches require a databinder; a null or empty filtered vector shows the
			// no-data layout and leaves the search field's visibility as it was.
			if (msg.what == HANDLER_MSG_FOR_NATIVE && mContactScreenDatabinder != null) {

				if (mContactScreenDatabinder.filteredContactEntitiesForNative == null
						|| mContactScreenDatabinder.filteredContactEntitiesForNative
								.size() <= 0) {
					noDataFoundLayout.setVisibility(View.VISIBLE);
				} else {
					noDataFoundLayout.setVisibility(View.GONE);
					etSearch.setVisibility(View.VISIBLE);
				}

				// The adapter is attached here, not in setAdapterForList, because the databinder
				// is constructed on a worker thread.
				mContext.setListAdapter(mContactScreenDatabinder);
				btnSearch.setText(mContext.getResources().getString(
						R.string.contact_screen_btn_search));
				btnDoneAdd
						.setBackgroundResource(R.drawable.selector_done_green_btn);
				// Dismisses the dialog most recently made by initProgressDialog, because
				// showProgressDialog replaces the field each time.
				mCustomProgressDialog.dismiss();
			} else if (msg.what == HANDLER_MSG_FOR_SERVER && mContactScreenDatabinder != null) {
				if (mContactScreenDatabinder.filteredContactEntitiesForServer == null
						|| mContactScreenDatabinder.filteredContactEntitiesForServer
								.size() <= 0) {
					noDataFoundLayout.setVisibility(View.VISIBLE);
				} else {
					noDataFoundLayout.setVisibility(View.GONE);
					etSearch.setVisibility(View.VISIBLE);
				}
				mContext.setListAdapter(mContactScreenDatabinder);
				btnDoneAdd
						.setBackgroundResource(R.drawable.selector_done_green_btn);
				mCustomProgressDialog.dismiss();
			} else if (msg.what == 1003) {
				// Search results sent by the databinder's filter
				if (msg.obj != null && mContactScreenDatabinder != null) {
					refreshListOnSearchContact((Vector<AddressBookContactEntity>) msg.obj);
				}
			}
			// Runs after every message, including search results and messages that arrive while
			// the databinder is null, so whichever message comes first triggers the load.
			if (!isWirelessOrCountryLoaded) {
				loadWirelessOrCountryCodeData();
				isWirelessOrCountryLoaded = true;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens; onResume later switches the mode
		// to adjust-pan.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.contact_native_server);
		// showNoInterntConnectionDialog builds its dialog on SharedData.activity, so that field is
		// pointed at this screen here, in onResume and in onActivityResult.
		SharedData.activity = this;
		mContext = this;
		isWirelessOrCountryLoaded = false;
		
		// If getExtras() returns null, the exception is caught, groupId becomes -100 and id keeps
		// its default of -1, so no contacts are loaded.
		try {
			// Setting the Id as per the screen load type: Native or Server
			Intent currentIntent = getIntent();
			if (currentIntent != null) {
				groupId = currentIntent.getExtras().getInt("groupId");
				id = currentIntent.getExtras().getInt("ID");
			}
		} catch (Exception e) {
			groupId = -100;
		}

		// set Title As Per Contact List Screen called from SpotServer Contact
		// or From Native Contacts
		TextView title = (TextView) findViewById(R.id.contact_native_server_tv_screen_title);
		// Only the two server modes change the title; the native modes keep the title set in the
		// layout.
		if (id == ID_THROUGH_CONTACT_SPOT_SERVER_CONTACT
				|| id == ID_THROUGH_SETTING_SPOT_SERVER_CONTACT)
			title.setText(getString(R.string.contact_server_title_screen));

		btnAdd = (Button) findViewById(R.id.contact_native_server_btn_add);
		btnSearch = (Button) findViewById(R.id.contact_native_server_search_btn);
		btnDoneAdd = (Button) findViewById(R.id.contact_native_server_done_btn);
		btnSyn = (Button) findViewById(R.id.contact_native_server_syn_btn);
		buttonLayout = (LinearLayout) findViewById(R.id.contact_native_server_ll_bottom_buttons);
		noDataFoundLayout = (RelativeLayout) findViewById(R.id.contacts_no_data_found_rl);
		etSearch = (EditText) findViewById(R.id.contact_native_server_et_search);
		mContactListView = (ListView) findViewById(android.R.id.list);
		mContactListView.setCacheColorHint(Color.TRANSPARENT);
		initProgressDialog();
		mContactScreenController = new ContactScreenForNative_ServerController(
				this);

		// In settings server mode the controller handles item clicks and the bottom button bar is
		// hidden. The list gets a zero bottom margin so it can fill the space the bar would take.
		if (id == ID_THROUGH_SETTING_SPOT_SERVER_CONTACT) {

			mContactListView
					.setOnItemClickListener(mContactScreenController);
			buttonLayout.setVisibility(View.GONE);
			btnAdd.setVisibility(View.VISIBLE);
			btnAdd.setOnClickListener(mContactScreenController);
			FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			fp.bottomMargin = 0;
			mContactListView.setLayoutParams(fp);
		} else if (id == ID_THROUGH_CONTACT_SPOT_SERVER_CONTACT) {
			btnAdd.setVisibility(View.VISIBLE);
			btnAdd.setOnClickListener(mContactScreenController);
			btnSyn.setVisibility(View.VISIBLE);
			btnSyn.setOnClickListener(mContactScreenController);
		}
		// When clicked on search button
		btnSearch.setOnClickListener(mContactScreenController);
		// When clicked on Done button
		btnDoneAdd.setOnClickListener(mContactScreenController);
		// Done starts disabled; onActivityResult and the databinder's disableDoneButton change it
		// as contacts are selected or deselected.
		btnDoneAdd.setEnabled(false);
		
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every known mode filters the same way; any other id ignores text changes.
				switch (id) {
				case ID_THROUGH_CONTACT_SPOT_NATIVE_CONTACT:
					setFilteredList();
					break;
				case ID_THROUGH_CONTACT_SPOT_SERVER_CONTACT:
					setFilteredList();
					break;
				case ID_THROUGH_SETTING_SPOT_SERVER_CONTACT:
					setFilteredList();
					break;
				case ID_THROUGH_SETTING_SPOT_NATIVE_CONTACT:
					setFilteredList();
					break;
				default:
					break;
				}
			}
			// The executor has one thread, so passes run one at a time in the order typed. The
			// databinder is copied into a local because the field can be replaced or nulled
			// between the check and the call.
			private void setFilteredList() {
				// Queues a filtering pass on the filter thread for each text change so filtering
				// stays off the UI thread. Results return through contactScreenNativeServerHandler.
				mFilterExecutor.execute(
						new Runnable() {
							public void run() {
								ContactScreenForNative_ServerDatabinder databinder = mContactScreenDatabinder;
								if (databinder != null) {
									databinder.fliterList(mContext, etSearch.getText().toString(), contactScreenNativeServerHandler);

								}
							}
						});
			}
		});
				

			// Picks the controller's loader for the mode; both server modes use
			// loadContactFromServer and both native modes use loadContactFromNative.
			switch (id) {
			case ID_THROUGH_CONTACT_SPOT_NATIVE_CONTACT:
				mContactScreenController.loadContactFromNative();
				break;
			case ID_THROUGH_CONTACT_SPOT_SERVER_CONTACT:
				mContactScreenController.loadContactFromServer();
				break;
			case ID_THROUGH_SETTING_SPOT_SERVER_CONTACT:
				mContactScreenController.loadContactFromServer();
				break;
			case ID_THROUGH_SETTING_SPOT_NATIVE_CONTACT:
				mContactScreenController.loadContactFromNative();
				break;
			default:
				break;
			}
		// Registers last, after the views and controller exist.
		registerReceiverForBroadCast();
	}

	/**
	 * This method will load the wireless carrier names for Contact Address Book
	 * addition and/or Country ISD Code data.
	 */
	private void loadWirelessOrCountryCodeData() {
		// The controller is nulled in cleanUp, so a message handled after teardown skips the load.
		if (null != mContactScreenController) {
			// A business region of "REG_USA" loads wireless carriers, and any other region loads
			// country ISD codes; either result is sent to the controller's handler.
			if (UserSharedPreference.getInstance(mContext)
					.getUserBusinessRegion().equals("REG_USA")) {
				new Utility(mContext)
						.getWirelessCarriers(mContactScreenController.mHandler);
			} else {
				new Utility(mContext)
						.getCountryCodes(mContactScreenController.mHandler);
			}
		}
	}

	/**
	 * Show user no internet connection alert dialog.
	 ******/
	public void showNoInterntConnectionDialog() {
		// Builds the dialog on SharedData.activity, not on this, so it appears on whichever screen
		// last claimed that field.
		ShowAlertDialog showalert = new ShowAlertDialog(SharedData.activity);
		showalert.showDialog(getResources().getString(R.string.internet),
				getResources().getString(R.string.no_internet_connection));
	}

	/**
	 * This Method is Used to Initialize the Progress Dialog
	 ***/
	public void initProgressDialog() {
		// Makes a fresh dialog with a transparent window background; each call replaces the
		// earlier instance held in mCustomProgressDialog.
		mCustomProgressDialog = new CustomProgressDialog(this);
		mCustomProgressDialog.getWindow().setBackgroundDrawable(
				getResources().getDrawable(android.R.color.transparent));

	}

	/**
	 * Used To show the ProgressDialog
	 * 
	 * @param msg
	 */
	public void showProgressDialog(String msg) {
		// Creates a new dialog before each show, so only the latest instance is tracked for
		// dismissal.
		initProgressDialog();
		mCustomProgressDialog.setMessage(msg);
		mCustomProgressDialog.show();
	}

	/**
	 * This method gets the addressbook contact vector and sets it to the
	 * matching filtered list available in our databinder class.
	 * 
	 */
	@SuppressWarnings("unchecked")
	void refreshListOnSearchContact(Vector<AddressBookContactEntity> tempContact) {

		// Results land in the vector of the layout the current databinder was built for. That
		// vector is cleared and refilled in place, or created if null, and notifyDataSetChanged
		// redraws the list.
		if (CURRENT_LAYOUT == LAYOUT_SERVER_CONTACTS) {
			if (mContactScreenDatabinder.filteredContactEntitiesForServer != null) {
				mContactScreenDatabinder.filteredContactEntitiesForServer
						.clear();
			} else {
				mContactScreenDatabinder.filteredContactEntitiesForServer = new Vector<AddressBookContactEntity>();
			}
			mContactScreenDatabinder.filteredContactEntitiesForServer
					.addAll(tempContact);
			mContactScreenDatabinder.notifyDataSetChanged();
			// If a query matches nothing, the size is 0 and the no-data layout appears, but the
			// search field stays visible so the text can still be edited.
			if (mContactScreenDatabinder.filteredContactEntitiesForServer.size() > 0){
				noDataFoundLayout.setVisibility(View.GONE);
				etSearch.setVisibility(View.VISIBLE);
			}
			else
				noDataFoundLayout.setVisibility(View.VISIBLE);
		} else if (CURRENT_LAYOUT == LAYOUT_NATIVE_CONTACTS) {
			if (mContactScreenDatabinder.filteredContactEntitiesForNative != null) {
				mContactScreenDatabinder.filteredContactEntitiesForNative
						.clear();
			} else {
				mContactScreenDatabinder.filteredContactEntitiesForNative = new Vector<AddressBookContactEntity>();
			}
			mContactScreenDatabinder.filteredContactEntitiesForNative
					.addAll(tempContact);
			mContactScreenDatabinder.notifyDataSetChanged();
			if (mContactScreenDatabinder.filteredContactEntitiesForNative.size() > 0){
				noDataFoundLayout.setVisibility(View.GONE);
				etSearch.setVisibility(View.VISIBLE);
			}
			else
				noDataFoundLayout.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("unchecked")
	public void setAdapterForList(int layoutType) {
		// CURRENT_LAYOUT is set before the worker thread starts so that search results arriving
		// afterwards are routed to the matching vector.
		switch (layoutType) {
		case LAYOUT_NATIVE_CONTACTS:
			CURRENT_LAYOUT = LAYOUT_NATIVE_CONTACTS;
			bResetList = false;
			new Thread(
					new Runnable() {
						@SuppressWarnings("deprecation")
						public void run() {
							// The databinder gets the controller's cursor, the current search text
							// and the handler; the adapter itself is attached later in the
							// handler.
							mContactScreenDatabinder = new ContactScreenForNative_ServerDatabinder(
									mContext, mContactScreenController.cursor,
									etSearch.getText().toString(), contactScreenNativeServerHandler);
						}
					}).start();
			break;

		case LAYOUT_SERVER_CONTACTS:
			CURRENT_LAYOUT = LAYOUT_SERVER_CONTACTS;
			bResetList = false;
			new Thread(new Runnable() {
				public void run() {
					// Selections and the current contact are read from the old databinder before
					// it is replaced, so a server list reload keeps what the user had checked.
					Hashtable<String, AddressBookContactEntity> selectedContactEntities = null;
					int currentContactId = 0;
					if (mContactScreenDatabinder != null	&& mContactScreenDatabinder.selectedContactEntities != null) {
						selectedContactEntities = mContactScreenDatabinder.selectedContactEntities;
						// The contact id is parsed as an int; a non-numeric id throws
						// NumberFormatException on this thread before the new databinder is built.
						if (mContactScreenDatabinder.currentContactEntity != null) {
							currentContactId = Integer
									.parseInt(mContactScreenDatabinder.currentContactEntity
											.getContactId());
						}
					}

					mContactScreenDatabinder = new ContactScreenForNative_ServerDatabinder(
							mContext,
							mContactScreenController.cursor,
							mContactScreenController.mContactEntities, true,
							etSearch.getText().toString(), contactScreenNativeServerHandler);

					// Selections are restored only when at least one existed; otherwise the new
					// databinder starts with its own defaults.
					if (selectedContactEntities != null
							&& selectedContactEntities.size() > 0) {
						mContactScreenDatabinder.setSelectedItems(
								selectedContactEntities, currentContactId);
					}

				}
			}).start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets filter passes already queued finish but refuses new ones; cleanUp then
		// nulls the databinder, which those passes check through their local copy.
		mFilterExecutor.shutdown();
		cleanUp();
	}

	/**
	 * Release memory used by this object.
	 */
	private void cleanUp() {
		// Set first, before the data structures below are emptied.
		stopThread = true;
		// Only a dialog that is still showing is dismissed.
		if (mCustomProgressDialog.isShowing())
			mCustomProgressDialog.dismiss();
		if (wirelessCarrierEntities != null) {
			wirelessCarrierEntities.clear();
			wirelessCarrierEntities = null;
		}
		if (countryCodeEntities != null) {
			countryCodeEntities.clear();
			countryCodeEntities = null;
		}

		// Each vector is cleared before the reference is dropped, so any other holder of the same
		// vector also sees it empty.
		if (mContactScreenDatabinder != null) {

			if (mContactScreenDatabinder.contactEntitiesForServer != null) {
				mContactScreenDatabinder.contactEntitiesForServer.clear();
				mContactScreenDatabinder.contactEntitiesForServer = null;
			}
			if (mContactScreenDatabinder.contactEntitiesForNative != null) {
				mContactScreenDatabinder.contactEntitiesForNative.clear();
				mContactScreenDatabinder.contactEntitiesForNative = null;
			}
			if (mContactScreenDatabinder.filteredContactEntitiesForServer != null) {
				mContactScreenDatabinder.filteredContactEntitiesForServer
						.clear();
				mContactScreenDatabinder.filteredContactEntitiesForServer = null;
			}
			if (mContactScreenDatabinder.filteredContactEntitiesForNative != null) {
				mContactScreenDatabinder.filteredContactEntitiesForNative
						.clear();
				mContactScreenDatabinder.filteredContactEntitiesForNative = null;
			}
			mContactScreenDatabinder = null;
		}
		// The controller's cached contacts, groups and group names and ids are emptied the same
		// way before the controller is dropped.
		if (mContactScreenController != null) {
			if (mContactScreenController.mContactEntities != null) {
				mContactScreenController.mContactEntities.clear();
				mContactScreenController.mContactEntities = null;
			}
			if (mContactScreenController.mGroupEntitiesForDevice != null) {
				mContactScreenController.mGroupEntitiesForDevice.clear();
				mContactScreenController.mGroupEntitiesForDevice = null;
			}
			if (mContactScreenController.mGroupEntitiesForUser != null) {
				mContactScreenController.mGroupEntitiesForUser.clear();
				mContactScreenController.mGroupEntitiesForUser = null;
			}
			if (mContactScreenController.mServerContactEntities != null) {
				mContactScreenController.mServerContactEntities.clear();
				mContactScreenController.mServerContactEntities = null;
			}
			if (mContactScreenController.groupName != null) {
				mContactScreenController.groupName.clear();
				mContactScreenController.groupName = null;
			}
			if (mContactScreenController.groupId != null) {
				mContactScreenController.groupId.clear();
				mContactScreenController.groupId = null;
			}
			mContactScreenController = null;
		}
		
		// The receiver is unregistered only if registerReceiverForBroadCast created it.
		if (queryStatusReceiver != null) {
			queryStatusReceiver.unregisteredReceiver();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedData.activity = this;
		// From here on the window pans to keep the focused field visible instead of keeping the
		// keyboard hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SharedData.activity = this;
		// A confirmed address book edit overwrites the entry at the databinder's current checked
		// position in the native filtered vector.
		if (requestCode == REQUEST_CODE_EDIT_ADDRESSBOOK_CONTACT
				&& resultCode == Activity.RESULT_OK) {
			AddressBookContactEntity addressbookContactEntity = (AddressBookContactEntity) data
					.getBundleExtra("AddressBookBundle")
					.getSerializable("AddressEntity");
			mContactScreenDatabinder.notifyDataSetInvalidated();
			mContactScreenDatabinder.filteredContactEntitiesForNative
					.setElementAt(addressbookContactEntity,
							mContactScreenDatabinder.getCurrentCheckedposition());

			// The grouping is (first email non-blank OR first phone non-blank) AND the contact is
			// listed as missing information. For example, an email list of one blank string and a
			// phone list of one non-blank number passes, so the contact leaves
			// selectedMissingInfoPosition.
			if ((addressbookContactEntity.getEmailAddresses().size() > 0
					&& ((String) addressbookContactEntity.getEmailAddresses().get(0))
							.trim().length() > 0 || addressbookContactEntity
					.getPhoneNumber().size() > 0
					&& ((String) addressbookContactEntity.getPhoneNumber().get(0)).trim()
							.length() > 0)
					&& mContactScreenDatabinder.selectedMissingInfoPosition
							.contains(mContactScreenDatabinder.currentContactEntity
									.getContactId())) {
				mContactScreenDatabinder.selectedMissingInfoPosition
						.remove(mContactScreenDatabinder.currentContactEntity
								.getContactId());
			}

		} else if (requestCode == REQUEST_CODE_EDIT_ADDRESSBOOK_CONTACT
				&& resultCode == Activity.RESULT_CANCELED) {
			// A cancelled address book edit deselects the current contact; Done stays enabled only
			// while at least one selection remains.
			mContactScreenDatabinder.selectedContactEntities
					.remove(mContactScreenDatabinder.currentContactEntity
							.getContactId());
			if (mContactScreenDatabinder.selectedContactEntities.size() > 0)
				btnDoneAdd.setEnabled(true);
			else
				btnDoneAdd.setEnabled(false);
			mContactScreenDatabinder.notifyDataSetChanged();

		}

		else if ((requestCode == REQUEST_CODE_EDIT_CONTACT || requestCode == REQUEST_CODE_ADD_MANUALLY || requestCode == REQUEST_CODE_ADD_FROM_ADDRESSBOOK)
				&& resultCode == Activity.RESULT_OK) {
			// Clearing the text fires afterTextChanged, which queues a filter pass with empty text
			// before the server list is reloaded.
			etSearch.setText(null);
			mContactScreenController.loadContactFromServer();

		} else if (requestCode == REQUEST_CODE_EDIT_CONTACT
				&& resultCode == Activity.RESULT_CANCELED) {
			// A cancelled server contact edit deselects the current contact and lets the
			// databinder decide whether to disable Done.
			mContactScreenDatabinder.selectedContactEntities
					.remove(mContactScreenDatabinder.currentContactEntity
							.getContactId());
			mContactScreenDatabinder.notifyDataSetChanged();
			mContactScreenDatabinder.disableDoneButton();
		}

	}

	/**
	 * This method creates an alert dialog which asks the user whether to add
	 * the contact from the address book or manually, and opens an activity
	 * accordingly.
	 */
	public void createDialogForAddingContactsFrom() {
		// The order matters: the response's arg2 is compared with 0 for the address book entry and
		// 1 for the manual entry.
		String[] items = {
				getResources()
						.getString(
								R.string.contact_screen_dialog_select_contact_from_addressbook),
				getResources()
						.getString(
								R.string.contact_screen_dialog_select_contact_manually) };
		ShowAlertDialog alert = new ShowAlertDialog(this);
		alert.showCustomizedDialogForAddingNewContact(
				getResources().getString(
						R.string.contact_screen_dialog_select_contact_title),
				null, items,
				getResources().getString(R.string.cancel), null,
				new ShowAlertDialog.AlertResult() {
					public void calledOnAlertDialogResponse(Message msg) {
						// Only responses with arg1 equal to 2 are acted on; any other response,
						// such as the cancel button, does nothing here.
						if (msg.arg1 == 2) {
							int objectValue = msg.arg2;
							if (objectValue == 0) {
								// Reopens this same activity with ID 3, which is settings native
								// contact mode, under request code 2; a RESULT_OK return reloads
								// the server contacts.
								Intent intent = new Intent(
										ContactScreenForNative_Server.this,
										ContactScreenForNative_Server.class);
								intent.putExtra("ID", 3);
								startActivityForResult(intent, 2);
							} else if (objectValue == 1) {
								Intent intent = new Intent(
										ContactScreenForNative_Server.this,
										ContactsAddManually.class);
								// Request code 1 is REQUEST_CODE_ADD_MANUALLY, so a successful
								// manual add also clears the search and reloads the server list.
								startActivityForResult(intent, 1);
							}
						}
					}
				});
	}

	private void registerReceiverForBroadCast() {

		// The receiver is created only once, with this activity as both its context and its
		// UpdateApplicationUI callback.
		if (queryStatusReceiver == null) {
			queryStatusReceiver = new QueryStatusReceiver(this, this);
		}
	}

	@Override
	public void UpdateApplication(Message msg) {
		// Either of these two arg1 codes closes the screen; every other message is ignored.
		if (msg.arg1 == 1542
				|| msg.arg1 == 1543) {
			finish();
		}
	}
}
