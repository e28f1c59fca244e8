/*
 * Drives a screen that creates, shows or edits one contact. onCreate reads the intent extras,
 * wires the views to a ContactAddManuallyController and picks a mode from the contact id and
 * flags. Lookups of carriers, country codes, groups and contact details run inline or on worker
 * threads, and each result reaches mContactsAddManuallyHandler as a Message: arg1 is 0 for failure
 * and 1 for success, and a KEY_FROM bundle entry names the request that finished. The handler then
 * binds the data into views or finishes with RESULT_OK. Loaders write shared fields such as
 * mContactEntity, the carrier and country vectors and m_ISDCode, and the bind methods read them,
 * so a bind step only sees what an earlier step stored.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.broadcastreceivers.QueryStatusReceiver;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.ui.controller.ContactAddManuallyController;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.entities.AddressBookContactEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.ContactEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.CountryISDCodeEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.GroupEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.WirelessCarrierEntity;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The activity is the TextWatcher for the phone field alone, while the separate watcher field
 * covers every input field. It is also the UpdateApplicationUI callback given to
 * QueryStatusReceiver.
 */
public class ContactsAddManually extends Activity implements TextWatcher, InterfaceFactory.UpdateApplicationUI {
	
	String TAG = getClass().getSimpleName();
	public Button btnAddNewGroup, btnDone, btnUnlink;
	public TableRow firstnameTR, lastnameTR, phoneTR, emailTR, networkTR;
	public LinearLayout llContactGroups;
	public EditText etFirstName, etLastName, etPhone, etEmail;
	public TextView tvNetwork;
	private TextView tvScreenTitle, tvGroupTitle, tvNetworkFixed, tvFirstName;
	private RelativeLayout rlNewContactGroup;
	/**
	 * Created and refilled only when the group table returns rows, so an empty table on first load
	 * leaves it null and the handler reports that no group was found.
	 */
	private Vector<GroupEntity> groupEntities;
	/**
	 * Zero means a new contact; a positive id loads an existing contact and opens the info view.
	 */
	public int iContactId;
	/**
	 * The group whose checkbox bindDataToView pre-ticks; 0 when the groupId extra is absent.
	 */
	public int iGroupId;
	/**
	 * Built, not shown, by bindNetworkProviderToView or bindCountyCodeToView, so it stays null
	 * until one of the list lookups has reached the handler.
	 */
	public AlertDialog mDialogSelectNetwork;
	/**
	 * The selection dialog maps its item index straight into this vector, so the vector's order
	 * must match the name list sent to the handler.
	 */
	private Vector<WirelessCarrierEntity> wirelessCarrierEntities = null;
	private Vector<CountryISDCodeEntity> countryCodeEntities = null;
	public ContactAddManuallyController mContactAddManuallyController;
	public CustomProgressDialog mCustomProgressDialog;
	public ContactsAddManually mContactAddManually;
	/**
	 * True while Done acts as the edit button of the info view; it also stops afterTextChanged
	 * from rewriting the network hint.
	 */
	public boolean isEditButton;
	public boolean isDeleteEnabled;
	public boolean isDirectToEditScreen;
	/**
	 * Read from the intent only when ENABLE_DELETE is set.
	 */
	public int[] mAddressIds;
	public AddressBookContactEntity addressBookContactEntity;
	/**
	 * -1 means no code is known. bindContactToScreen sets it from a "+code-number" phone, and
	 * bindCountyCodeToView matches it against trunk codes.
	 */
	private int m_ISDCode;
	public ArrayList<String> countryNameList;
	public ArrayList<Integer> countryTrunkCodeList;
	private static final String KEY_TRUNK_CODES = "TrunkCodes";
	/**
	 * Set in cleanUp so that carrier or country results arriving after destroy are dropped by the
	 * handler.
	 */
	private boolean isCleanedUp = false;
	/**
	 * Bundle key whose int value, one of the VALUE_FROM_ constants below, tells the handler which
	 * request a message answers.
	 */
	public String KEY_FROM = "FromWhichWebservice";
	public final int VALUE_FROM_GET_GROUP = 0;
	public final int VALUE_FROM_CREATE_CONTACT = 1;
	public final int VALUE_FROM_GET_NETWORK_PROVIDERS = 2;
	public final int VALUE_FROM_ADD_CONTACT_TO_GROUP = 3;
	public final int VALUE_FROM_GET_CONTACT_DETAIL = 4;
	public final int VALUE_FROM_UPDATE_CONTACT_DETAIL = 5;
	public final int VALUE_FROM_CREATE_GROUP = 6;
	public final int VALUE_FROM_DELETE_CONTACT = 7;
	public final int VALUE_FROM_GET_COUNTRY_CODE = 8;
	public Vector<ContactEntity> mContactEntity;
	private QueryStatusReceiver queryStatusReceiver = null;
	/**
	 * Taken from the EmailAndPhone extra; Bundle.getInt gives 0 when the extra is absent.
	 */
	public int eMailAndPhoneLinked;

	/**
	 * Defaults for a new contact with no group, which onCreate overwrites from the intent.
	 */
	public ContactsAddManually() {
		iContactId = 0;
		iGroupId = 0;
		isEditButton = false;
		isDeleteEnabled = false;
		isDirectToEditScreen = false;
		addressBookContactEntity = null;
		m_ISDCode = -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_add_manually);
		SharedData.activity = this;
		registerReceiverForBroadCast();

		Intent receivedIntent = getIntent();

		// getExtras() returns null when the intent has no extras, so the catch resets the id and
		// flags to the new-contact defaults.
		try {
			iContactId = receivedIntent.getExtras().getInt("ContactId", 0);
			eMailAndPhoneLinked = receivedIntent.getExtras().getInt("EmailAndPhone");
			isDeleteEnabled = receivedIntent.getExtras().getBoolean("ENABLE_DELETE", false);
			isDirectToEditScreen = receivedIntent.getExtras().getBoolean("EditingContactScreen", false);
			Bundle addressbookBundle = receivedIntent.getBundleExtra("AddressBookBundle");
			if (addressbookBundle != null) {
				addressBookContactEntity = (AddressBookContactEntity) addressbookBundle.getSerializable("AddressEntity");
			}
		} catch (Exception e) {
			iContactId = 0;
			isDeleteEnabled = false;
			isDirectToEditScreen = false;
		}

		if (isDeleteEnabled) {
			mAddressIds = receivedIntent.getIntArrayExtra("ADDRESS_IDS");
		}

		// Kept in its own try so that a failure here does not reset the contact id and flags read
		// above.
		try {
			iGroupId = receivedIntent.getExtras().getInt("groupId", 0);
		} catch (Exception e) {
			iGroupId = 0;
		}

		llContactGroups = (LinearLayout) findViewById(R.id.contact_add_manually_ll_contact_groups);
		rlNewContactGroup = (RelativeLayout) findViewById(R.id.contact_add_manually_rl_add_new_group);

		btnDone = (Button) findViewById(R.id.contact_add_manually_btn_done);
		btnAddNewGroup = (Button) findViewById(R.id.contact_add_manually_btn_add_new_group);
		etFirstName = (EditText) findViewById(R.id.contact_add_manually_et_first_name);
		etLastName = (EditText) findViewById(R.id.contact_add_manually_et_last_name);
		etPhone = (EditText) findViewById(R.id.contact_add_manually_et_phone);
		etEmail = (EditText) findViewById(R.id.contact_add_manually_et_email);
		phoneTR = (TableRow) findViewById(R.id.contact_add_manually_tr_phone);
		emailTR = (TableRow) findViewById(R.id.contact_add_manually_tr_email);
		networkTR = (TableRow) findViewById(R.id.contact_add_manually_tr_network);
		firstnameTR = (TableRow) findViewById(R.id.contact_add_manually_tr_firstname);
		lastnameTR = (TableRow) findViewById(R.id.contact_add_manually_tr_lastname);
		// Only the phone field reports to this activity's afterTextChanged, which switches the
		// network hint between required and optional.
		etPhone.addTextChangedListener(this);
		tvNetwork = (TextView) findViewById(R.id.contact_add_manually_et_network);
		tvScreenTitle = (TextView) findViewById(R.id.contact_add_manually_tv_screen_title);
		tvGroupTitle = (TextView) findViewById(R.id.contact_add_manually_tv_title_group);
		tvNetworkFixed = (TextView) findViewById(R.id.contact_add_manually_tv_title_network);
		tvFirstName = (TextView) findViewById(R.id.contact_add_manually_tv_firstname);

		// One controller handles the clicks on the buttons and rows; it is given this activity and
		// works through its public fields.
		mContactAddManuallyController = new ContactAddManuallyController(this);
		btnAddNewGroup.setOnClickListener(mContactAddManuallyController);
		btnDone.setOnClickListener(mContactAddManuallyController);
		tvNetwork.setOnClickListener(mContactAddManuallyController);
		phoneTR.setOnClickListener(mContactAddManuallyController);
		emailTR.setOnClickListener(mContactAddManuallyController);
		networkTR.setOnClickListener(mContactAddManuallyController);

		if (LauncherPairingActivity.isDeviceValidationFailed) {
			btnAddNewGroup.setEnabled(false);
		}

		// Alias of this, used inside the anonymous runnables and the handler.
		mContactAddManually = this;
		initProgressDialog();

		// A new contact preloads the carrier or country list. An existing contact gets the info
		// view and its details. If isDirectToEditScreen is also set, the screen then turns
		// editable and loads the list. For example, id 5 with EditingContactScreen true runs the
		// info title, info mode and detail load, then edit mode and the list load, in that order.
		if (iContactId == 0) {
			toggleBetweenWirelessCarrierOrCountryCode();
		}

		if (iContactId > 0) {
			tvScreenTitle.setText(R.string.contact_add_manually_title_screen_info);
			updateUIForViewingorEditable(true);
			getContactDetails();
		}

		if (isDirectToEditScreen) {
			updateUIForViewingorEditable(false);
			toggleBetweenWirelessCarrierOrCountryCode();
		}

	}

	public void toggleBetweenWirelessCarrierOrCountryCode() {
		// Only the region value REG_USA uses wireless carriers; any other region uses country
		// codes. Both paths put their label and result into tvNetwork.
		if (UserSharedPreference.getInstance(this).getUserBusinessRegion().equals("REG_USA")) {
			getWirelessCarriers();
		} else {
			getCountryCodes();
		}
	}

	public void initProgressDialog() {
		// A fresh dialog with a transparent window background; showProgressDialog rebuilds it each
		// time.
		mCustomProgressDialog = new CustomProgressDialog(this);
		mCustomProgressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
	}

	public void showProgressDialog(String msg) {
		// Skipped while the activity is finishing. Otherwise the old dialog is dismissed and a new
		// one built, so no earlier dialog from this method stays on screen.
		if (!isFinishing()) {
			dismissProgressDialog();
			initProgressDialog();
			mCustomProgressDialog.setMessage(msg);
			mCustomProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (mCustomProgressDialog != null && mCustomProgressDialog.isShowing()) {
			mCustomProgressDialog.dismiss();
		}
	}

	/**
	 * Returns true when the device is offline, after showing an OK dialog whose result goes to the
	 * controller's alertResult; callers skip their request in that case.
	 */
	public boolean showNoInterntConnectionDialog() {

		boolean isNoInternetConnectionFlag = false;
		Utility utility = new Utility(mContactAddManually);
		if (!utility.isInternetConnected()) {

			// Show No internet connection dialog.

			isNoInternetConnectionFlag = true;

			ShowAlertDialog showalert = new ShowAlertDialog(SharedData.activity);

			showalert.showDialog(null, getResources().getString(R.string.contact_add_manually_no_internet_msg_new),
					getResources().getString(R.string.ok), null, mContactAddManuallyController.alertResult);


		}

		return isNoInternetConnectionFlag;
	}

	/**
	 * Runs on a worker thread. It reads the local carrier table first. Only when that returns null
	 * and the device is online does it ask the server through the handler and read the table
	 * again. Offline with nothing stored, it throws SpotException, which becomes an arg1 0 message
	 * carrying a toast text.
	 */
	public void getWirelessCarriers() {
		tvNetworkFixed.setText(getResources().getString(R.string.contact_add_manually_network));

		// The optional hint is set only for new contacts, because an existing contact shows its
		// own carrier.
		if (iContactId <= 0)
			tvNetwork.setHint(getResources().getString(R.string.contact_add_manually_optional));

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					wirelessCarrierEntities = DatabaseManager.getInstance(ContactsAddManually.this).m_WirelessCarrierTable
							.retrieveAllWirelessCarriers();

					// If not found in the database then ask for the server
					// response
					if (wirelessCarrierEntities == null) {
						if (new Utility(ContactsAddManually.this).isInternetConnected()) {
							// The progress dialog has to be shown on the UI thread, since this
							// code runs on the worker.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showProgressDialog(getResources().getString(R.string.loading_wireless_contact_info));
								}
							});
							CommunicationManager.getInstance(ContactsAddManually.this, mContactsAddManuallyHandler).getWirelessCarrierResponse();
							wirelessCarrierEntities = DatabaseManager.getInstance(ContactsAddManually.this).m_WirelessCarrierTable
									.retrieveAllWirelessCarriers();
						} else {
							throw new SpotException();
						}
					}
					// If the table is still null after the server call, an empty list is sent and
					// the handler builds a dialog with no items.
					ArrayList<String> carrierNames = new ArrayList<String>();
					if (wirelessCarrierEntities != null) {
						for (WirelessCarrierEntity wirelessCarrierEntity : wirelessCarrierEntities) {
							carrierNames.add(wirelessCarrierEntity.getCarrierName());
						}
					}
					// The names travel in obj and are cast back to ArrayList<String> in the
					// handler.
					Message msgForCarrier = new Message();
					msgForCarrier.arg1 = 1;
					Bundle bundle = new Bundle();
					bundle.putInt(KEY_FROM, VALUE_FROM_GET_NETWORK_PROVIDERS);
					msgForCarrier.setData(bundle);
					msgForCarrier.obj = carrierNames;
					mContactsAddManuallyHandler.sendMessage(msgForCarrier);
				} catch (SpotException e) {
					// Send a message to the thread handler to alert the
					// problem

					Message msg = new Message();
					msg.arg1 = 0;
					msg.obj = new Utility(ContactsAddManually.this.mContactAddManually).getMessageFromException(e);
					mContactsAddManuallyHandler.sendMessage(msg);
					e.printStackTrace();
					return;
				}
			}

		}).start();

	}

	/**
	 * Same flow as getWirelessCarriers, but for the country table, and it also collects each
	 * country's trunk code.
	 */
	public void getCountryCodes() {
		tvNetworkFixed.setText(getResources().getString(R.string.contact_add_manually_country));

		if (iContactId <= 0)
			tvNetwork.setHint(getResources().getString(R.string.contact_add_manually_optional));

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					countryCodeEntities = DatabaseManager.getInstance(ContactsAddManually.this.mContactAddManually).m_CountriesISDCodeTable
							.retrieveAllCountriesISDCode();

					Utility util = new Utility(ContactsAddManually.this.mContactAddManually);
					// If not found in the database then fetch it from the
					// server
					if (countryCodeEntities == null) {
						if (util.isInternetConnected()) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showProgressDialog(getResources().getString(R.string.loading_country_contact_info));
								}
							});
							CommunicationManager
									.getInstance(ContactsAddManually.this.mContactAddManually, ContactsAddManually.this.mContactsAddManuallyHandler)
									.getCountries();
							countryCodeEntities = DatabaseManager.getInstance(ContactsAddManually.this.mContactAddManually)
									.m_CountriesISDCodeTable.retrieveAllCountriesISDCode();
						} else {
							throw new SpotException();
						}
					}
					ArrayList<String> names = new ArrayList<String>();
					// Kept parallel to names: entry i of both lists comes from the same entity,
					// and bindCountyCodeToView relies on that when it joins them.
					ArrayList<Integer> trunkCodes = new ArrayList<Integer>();
					if (countryCodeEntities != null) {
						for (CountryISDCodeEntity countryCodeEntity : countryCodeEntities) {
							names.add(countryCodeEntity.getCountryName());
							trunkCodes.add(countryCodeEntity.getTrunkCode());
						}
					}
					Message msgForCarrier = new Message();
					msgForCarrier.arg1 = 1;
					Bundle bundle = new Bundle();
					bundle.putInt(KEY_FROM, VALUE_FROM_GET_COUNTRY_CODE);
					// The codes go in the bundle because obj already carries the names.
					bundle.putIntegerArrayList(KEY_TRUNK_CODES, trunkCodes);
					msgForCarrier.setData(bundle);
					msgForCarrier.obj = names;
					mContactsAddManuallyHandler.sendMessage(msgForCarrier);
				} catch (SpotException e) {
					// Send a message to the thread handler to alert the
					// problem

					Message msg = new Message();
					msg.arg1 = 0;
					msg.obj = new Utility(ContactsAddManually.this.mContactAddManually).getMessageFromException(e);
					mContactsAddManuallyHandler.sendMessage(msg);
					e.printStackTrace();
					return;
				}
			}

		}).start();

	}

	/**
	 * Reads all groups from the local table on a worker thread. The success message is sent even
	 * when no rows come back, and the handler then checks groupEntities.
	 */
	public void getContactGroups() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Cursor cursor = null;
				try {
					// Get the all group entities
					cursor = DatabaseManager.getInstance(mContactAddManually).m_GroupInfoTable.retrieveAllGroupInfo();

					if (cursor != null && cursor.getCount() > 0) {
						if (groupEntities == null)
							groupEntities = new Vector<GroupEntity>();

						// Cleared before refilling so that a reload after a group is created does
						// not duplicate entries.
						groupEntities.clear();
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							GroupEntity groupEntity = new GroupEntity();
							groupEntity.setGroupId(cursor.getInt(cursor.getColumnIndex("groupId")));
							groupEntity.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
							groupEntities.add(groupEntity);
							cursor.moveToNext();
						}

					}
					Message msg = new Message();
					msg.arg1 = 1;
					Bundle bundle = new Bundle();
					bundle.putInt(KEY_FROM, VALUE_FROM_GET_GROUP);
					msg.setData(bundle);
					mContactsAddManuallyHandler.sendMessage(msg);
				} catch (SpotException e) {

					Message msg = new Message();
					msg.arg1 = 0;
					msg.obj = new Utility(ContactsAddManually.this.mContactAddManually).getMessageFromException(e);
					mContactsAddManuallyHandler.sendMessage(msg);
					e.printStackTrace();
					return;
				}finally{
					if(cursor != null)
						cursor.close();
				}
			}
		}).start();
	}

	/**
	 * Fills mContactEntity from one of three sources, tried in order: the address-book entry
	 * passed in the intent, the local contact table, or the server. Each success posts
	 * VALUE_FROM_GET_CONTACT_DETAIL, so bindContactToScreen runs from the handler.
	 */
	public void getContactDetails() {
		if (addressBookContactEntity != null) {
			mContactEntity = new Vector<ContactEntity>();
			ContactEntity entity = new ContactEntity();
			entity.setfName(addressBookContactEntity.getFirstName());
			entity.setlName(addressBookContactEntity.getLastName());
			// Only the first phone number and first email of the address-book entry are kept; an
			// empty list gives null, which the bind step shows as empty text.
			if (addressBookContactEntity.getPhoneNumber().size() == 0) {
				entity.setPhoneNum(null);
			} else {
				entity.setPhoneNum(addressBookContactEntity.getPhoneNumber().get(0));
			}
			if (addressBookContactEntity.getEmailAddresses().size() == 0) {
				entity.setEmail(null);
			} else {
				entity.setEmail(addressBookContactEntity.getEmailAddresses().get(0));
			}

			mContactEntity.add(entity);
			Message msg = new Message();
			msg.arg1 = 1;
			Bundle bundle = new Bundle();
			bundle.putInt(KEY_FROM, VALUE_FROM_GET_CONTACT_DETAIL);
			msg.setData(bundle);
			mContactsAddManuallyHandler.sendMessage(msg);
		} else {
			if (getContactDetailsFromDB()) {
				Message msg = new Message();
				msg.arg1 = 1;
				Bundle bundle = new Bundle();
				bundle.putInt(KEY_FROM, VALUE_FROM_GET_CONTACT_DETAIL);
				msg.setData(bundle);
				mContactsAddManuallyHandler.sendMessage(msg);
			} else {
				// When offline, only the no-internet dialog appears and nothing is loaded.
				// Otherwise the progress dialog shown here is dismissed by the handler when the
				// server reply arrives.
				if (!showNoInterntConnectionDialog()) {
					initProgressDialog();
					mCustomProgressDialog.setMessage(getResources().getString(R.string.loading));
					mCustomProgressDialog.show();
					getContactDetailsFromServer();
				}
			}

		}

	}

	/**
	 * Copies the row for iContactId into a one-element mContactEntity and returns true. It returns
	 * false when there is no row, when the cursor is already closed, or on SpotException, and in
	 * every case the finally block closes the cursor. The numeric contactId is stored as a string.
	 */
	public boolean getContactDetailsFromDB() {
		boolean status = false;
		Cursor cursor = null;
		try {
			cursor = DatabaseManager.getInstance(mContactAddManually).m_UserContactTable.retrieveUserContact(iContactId);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.isClosed()) {
					return false;
				}
				cursor.moveToFirst();
				ContactEntity tempContactEntity = new ContactEntity();
				tempContactEntity.setContactId("" + cursor.getInt(cursor.getColumnIndex("contactId")));
				tempContactEntity.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				tempContactEntity.setfName(cursor.getString(cursor.getColumnIndex("firstName")));
				tempContactEntity.setFromEmailAddressId(cursor.getInt(cursor.getColumnIndex("emailaddressId")));
				tempContactEntity.setFromPhoneAddressId(cursor.getInt(cursor.getColumnIndex("phoneaddressId")));
				tempContactEntity.setlName(cursor.getString(cursor.getColumnIndex("lastName")));
				tempContactEntity.setPhoneCarrierId(cursor.getInt(cursor.getColumnIndex("phoneCarrierId")));
				tempContactEntity.setPhoneCarrier(cursor.getString(cursor.getColumnIndex("phoneCarrier")));
				tempContactEntity.setPhoneNum(cursor.getString(cursor.getColumnIndex("phoneNumber")));
				tempContactEntity.setMissingContactInfo(cursor.getInt(cursor.getColumnIndex("missingContactInfo")));
				mContactEntity = new Vector<ContactEntity>();
				mContactEntity.add(tempContactEntity);
				status = true;
			}

		} catch (SpotException e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return status;

	}

	/**
	 * Passes a null handler to CommunicationManager and posts the result itself when getContact
	 * returns.
	 */
	public void getContactDetailsFromServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mContactEntity = CommunicationManager.getInstance(mContactAddManually, null).getContact(iContactId);
					Message msg = new Message();
					msg.arg1 = 1;
					Bundle bundle = new Bundle();
					bundle.putInt(KEY_FROM, VALUE_FROM_GET_CONTACT_DETAIL);
					msg.setData(bundle);
					mContactsAddManuallyHandler.sendMessage(msg);
				} catch (SpotException e) {
					Message msg = new Message();
					msg.arg1 = 0;
					msg.obj = new Utility(ContactsAddManually.this.mContactAddManually).getMessageFromException(e);
					mContactsAddManuallyHandler.sendMessage(msg);
					e.printStackTrace();
					return;
				}
			}
		}).start();
	}



	/**
	 * Used in the info view: empty read-only fields lose their optional or required hint and show
	 * blank.
	 */
	void clearHintForPhoneAndEMail() {

		if (etEmail.getText().toString().equals("")) {
			etEmail.setHint(null);
		}
		if (etPhone.getText().toString().equals("")) {
			etPhone.setHint(null);
		}
		if (tvNetwork.getText().toString().equals("")) {
			tvNetwork.setHint(null);
		}
	}

	/**
	 * Restores the edit-mode hints on empty fields. The network field says required when the phone
	 * has text; for example, phone "555" with no network gives required.
	 */
	void setHintForPhoneAndEMail() {

		if (etEmail.getText().toString().equals("")) {
			etEmail.setHint(getResources().getString(R.string.contact_add_manually_optional));
		}
		if (etPhone.getText().toString().equals("")) {
			etPhone.setHint(getResources().getString(R.string.contact_add_manually_optional));
		}
		if (tvNetwork.getText().toString().equals("")) {
			if (etPhone.getText().toString().length() > 0) {
				tvNetwork.setHint(R.string.contact_add_manually_required);
			} else {
				tvNetwork.setHint(R.string.contact_add_manually_optional);
			}

		}
	}

	/**
	 * The watchers are removed first, so filling the fields here does not count as a user edit
	 * that enables Done; setWatcher adds them back after a delay.
	 */
	private void bindContactToScreen(Vector<ContactEntity> mContactEntity) {
		String s, firstName, lastName, email, phone;

		removeWatcher();

		if (mContactEntity != null && mContactEntity.size() > 0) {
			if (mContactEntity.get(0).getfName() == null) {
				firstName = "";
			} else {
				firstName = mContactEntity.get(0).getfName();
			}

			if (mContactEntity.get(0).getlName() == null) {
				lastName = "";
			} else {
				lastName = mContactEntity.get(0).getlName();
			}

			if (mContactEntity.get(0).getEmail() == null) {
				email = "";
			} else {
				email = mContactEntity.get(0).getEmail();
			}

			if (mContactEntity.get(0).getPhoneNum() == null) {
				phone = "";
			} else {
				phone = mContactEntity.get(0).getPhoneNum();
			}

			// USA region: shows the carrier name and keeps its id in the view tag for later use.
			if (UserSharedPreference.getInstance(this).getUserBusinessRegion().equals("REG_USA")) {
				if (mContactEntity.get(0).getPhoneCarrier() == null) {
					s = "";
				} else {
					s = mContactEntity.get(0).getPhoneCarrier();
				}
				tvNetwork.setText(s);
				tvNetwork.setTag(mContactEntity.get(0).getPhoneCarrierId());
			} else {
				// Split "+<ISD code>-<number>" into the ISD code and the number
				if (phone.startsWith("+")) {
					int index = phone.indexOf("-");
					if (index > -1) {
						try {
							m_ISDCode = Integer.parseInt(phone.substring(1, index));
						} catch (NumberFormatException ex) {
							m_ISDCode = -1;
						}
						phone = phone.substring(index + 1, phone.length());
					}

				}
				// Starts the country lookup when the list is missing. m_ISDCode is already set at
				// this point, so bindCountyCodeToView can match it once the list arrives through
				// the handler.
				if (countryCodeEntities == null || countryCodeEntities.size() == 0) {
					toggleBetweenWirelessCarrierOrCountryCode();
				}

			}
			// In the info view the last-name field is gone, so the full name goes into the
			// first-name field.
			if (etLastName.getVisibility() == View.GONE) {
				etFirstName.setText(firstName + " " + lastName);
			} else
				etFirstName.setText(firstName);
			etEmail.setText(email);
			etPhone.setText(phone);

		}

		setWatcher();
	}

	private void setWatcher() {
		// A Handler on the calling thread's looper attaches the listeners one second later, and
		// until then edits do not enable Done.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				etFirstName.addTextChangedListener(watcher);
				etLastName.addTextChangedListener(watcher);
				etPhone.addTextChangedListener(watcher);
				tvNetwork.addTextChangedListener(watcher);
				etEmail.addTextChangedListener(watcher);

			}
		}, 1000);

	}

	private void removeWatcher() {
		// removeTextChangedListener does nothing for a listener that was never added, so this is
		// harmless before the first setWatcher.
		etFirstName.removeTextChangedListener(watcher);
		etLastName.removeTextChangedListener(watcher);
		etPhone.removeTextChangedListener(watcher);
		tvNetwork.removeTextChangedListener(watcher);
		etEmail.removeTextChangedListener(watcher);
	}

	/**
	 * isInfo true gives the read-only view: fields are not focusable, the full name sits in the
	 * first-name field, groups are hidden, and Done works as the edit button (isEditButton).
	 * isInfo false restores editing. That branch fills the name fields only when mContactEntity
	 * holds a contact.
	 */
	public void updateUIForViewingorEditable(boolean isInfo) {
		if (isInfo) {
			tvNetwork.setEnabled(false);
			etFirstName.setFocusable(false);
			etPhone.setFocusable(false);
			etEmail.setFocusable(false);
			phoneTR.setEnabled(false);
			emailTR.setEnabled(false);
			networkTR.setEnabled(false);

			// On the first call from onCreate mContactEntity is still null, so the name is filled
			// in later by bindContactToScreen.
			if (mContactEntity != null) {
				etFirstName.setText(mContactEntity.get(0).getfName() + " " + mContactEntity.get(0).getlName());
			}

			tvFirstName.setVisibility(View.GONE);
			etFirstName.setGravity(Gravity.CENTER_HORIZONTAL);
			btnUnlink = (Button) findViewById(R.id.contact_add_manually_unlink_btn);
			btnUnlink.setOnClickListener(mContactAddManuallyController);
			btnUnlink.setVisibility(View.VISIBLE);
			// Direct edit hides the unlink button; in delete mode it is relabelled as delete
			// instead.
			if (isDirectToEditScreen) {
				btnUnlink.setVisibility(View.GONE);
			} else {
				if (isDeleteEnabled) {
					btnUnlink.setText(R.string.contact_add_manually_delete_contact);
				}
			}

			isEditButton = true;
			btnDone.setBackgroundResource(R.drawable.selector_editgray_btn);

			String email, phone;

			if (mContactEntity != null && mContactEntity.size() != 0) {

				if (mContactEntity.get(0).getEmail() == null) {
					email = "";
				} else {
					email = mContactEntity.get(0).getEmail();
				}
				if (UserSharedPreference.getInstance(mContactAddManually).getUserBusinessRegion().equals("REG_USA")) {
					if (mContactEntity.get(0).getPhoneNum() == null) {
						phone = "";
					} else {
						phone = mContactEntity.get(0).getPhoneNum();
					}
				} else {
					// Outside the USA region the "+code-" prefix is dropped from the display:
					// "+44-5551234" shows as "5551234". A "+" phone without "-" gives index -1, so
					// substring(0) keeps it whole.
					phone = mContactEntity.get(0).getPhoneNum();
					if (phone != null && phone.startsWith("+")) {
						int index = phone.indexOf("-");
						phone = phone.substring(index + 1, phone.length());
					}
				}
			} else {
				email = "";
				phone = "";
			}
			etEmail.setText(email);
			etPhone.setText(phone);
			// With no phone there is no network to show, so the network text is cleared.
			if (phone == null || phone.equals("")) {
				tvNetwork.setText(null);
			}

			clearHintForPhoneAndEMail();

			etLastName.setVisibility(View.GONE);
			lastnameTR.setVisibility(View.GONE);
			llContactGroups.setVisibility(View.GONE);
			rlNewContactGroup.setVisibility(View.GONE);
			tvGroupTitle.setVisibility(View.GONE);

		} else {
			// Watchers are removed before the switch and re-added by setWatcher, so Done starts
			// disabled and is enabled by the first edit after the delay.
			removeWatcher();
			tvNetwork.setEnabled(true);
			etFirstName.setFocusable(true);
			etFirstName.setGravity(Gravity.NO_GRAVITY);
			etFirstName.setFocusableInTouchMode(true);
			tvFirstName.setVisibility(View.VISIBLE);
			
			etPhone.setFocusable(true);
			etPhone.setFocusableInTouchMode(true);
			
			phoneTR.setEnabled(true);
			emailTR.setEnabled(true);
			networkTR.setEnabled(true);
			etEmail.setFocusable(true);
			etEmail.setFocusableInTouchMode(true);
			etLastName.setVisibility(View.VISIBLE);
			lastnameTR.setVisibility(View.VISIBLE);
			isEditButton = false;
			btnDone.setBackgroundResource(R.drawable.selector_done_btn);
			btnDone.setEnabled(false);
			if (mContactEntity != null && mContactEntity.size() > 0) {
				etFirstName.setText(mContactEntity.get(0).getfName());
				etLastName.setText(mContactEntity.get(0).getlName());
			}

			setHintForPhoneAndEMail();
			setWatcher();

		}
	}

	/**
	 * Rebuilds the group list from scratch. Each checkbox carries its group id as its tag and
	 * reports check changes to the controller.
	 */
	private void bindDataToView(Vector<GroupEntity> groupEntityList) {

		llContactGroups.removeAllViews();

		// Display the all Contact Groups

		for (GroupEntity tempGroupEntity : groupEntityList) {
			View view = mContactAddManually.getLayoutInflater().inflate(R.layout.contact_list_entry, null);
			view.setBackgroundResource(android.R.drawable.editbox_background);
			view.setPadding(5, 10, 10, 10);
			TextView tvTitle = (TextView) view.findViewById(R.id.name_entry);
			CheckBox cbGroup = (CheckBox) view.findViewById(R.id.ContactCheckBox);

			tvTitle.setText(tempGroupEntity.getGroupName());
			cbGroup.setTag(tempGroupEntity.getGroupId());
			cbGroup.setOnCheckedChangeListener(mContactAddManuallyController);

			llContactGroups.addView(view);

			// Checked after the listener is set, so the controller also receives the change for
			// the preselected group.
			if (iGroupId == tempGroupEntity.getGroupId()) {
				cbGroup.setChecked(true);
			}

		}

		llContactGroups.setVisibility(View.VISIBLE);

	}

	/**
	 * Bind the network carriers to dialog and allow user chose one option.
	 * 
	 * @param carrierNames
	 */
	private void bindNetworkProviderToView(ArrayList<String> carrierNames) {

		// The existing contact's carrier is shown once mContactEntity holds the contact.
		if (iContactId > 0 && mContactEntity != null && mContactEntity.size() > 0) {
			tvNetwork.setText(mContactEntity.get(0).getPhoneCarrier());
			tvNetwork.setTag(mContactEntity.get(0).getPhoneCarrierId());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(ContactsAddManually.this);
		builder.setTitle(getResources().getString(R.string.contact_add_manually_select_network));
		// The chosen item index is used directly on wirelessCarrierEntities, which assumes that
		// vector has the same order as carrierNames.
		builder.setItems(carrierNames.toArray(new String[] {}), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Do something with the selection
				tvNetwork.setText(wirelessCarrierEntities.get(item).getCarrierName());
				tvNetwork.setTag(wirelessCarrierEntities.get(item).getCarrierId());
			}
		});
		mDialogSelectNetwork = builder.create();
	}

	/**
	 * For an existing contact, finds the country whose trunk code equals m_ISDCode and shows it as
	 * "Name (+code)". The trunk code goes in the default tag and the short country code under the
	 * COUNTRY_CODE_TAG_ID key. Then it builds the selection dialog.
	 */
	private void bindCountyCodeToView(ArrayList<String> countyNames) {

		if (iContactId > 0) {
			// countryCodeEntities must be non-null here; the worker fills it before it sends the
			// message that leads to this call.
			for (CountryISDCodeEntity countryEntity : countryCodeEntities) {
				if (m_ISDCode != -1 && countryEntity.getTrunkCode() == m_ISDCode) {
					tvNetwork.setText(countryEntity.getCountryName() + " (+" + countryEntity.getTrunkCode() + ")");
					tvNetwork.setTag(countryEntity.getTrunkCode());
					tvNetwork.setTag(R.string.COUNTRY_CODE_TAG_ID, countryEntity.getCountryCodeShort());
					break;
				}
			}

		}

		String[] countryNameArray = countyNames.toArray(new String[] {});
		Integer[] countryTrunkCodeArray = countryTrunkCodeList.toArray(new Integer[] {});
		// Joins the parallel lists by index: name "Name" with trunk code 44 becomes "Name (+44)".
		for (int i = 0; i < countryNameArray.length; i++) {
			countryNameArray[i] = countryNameArray[i] + " (+" + countryTrunkCodeArray[i] + ")";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(ContactsAddManually.this);
		builder.setTitle(getResources().getString(R.string.contact_add_manually_select_country_code));
		builder.setItems(countryNameArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Do something with the selection
				tvNetwork.setText(countryCodeEntities.get(item).getCountryName() + " (+" + countryCodeEntities.get(item).getTrunkCode() + ")");
				tvNetwork.setTag(countryCodeEntities.get(item).getTrunkCode());
				tvNetwork.setTag(R.string.COUNTRY_CODE_TAG_ID, countryCodeEntities.get(item).getCountryCodeShort());
			}
		});
		mDialogSelectNetwork = builder.create();
	}

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the thread that
	 * constructs the activity; messages from worker threads are handled there.
	 */
	public Handler mContactsAddManuallyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Failure: the dialog is dismissed and the error text, if any, appears as a toast.
			if (msg.arg1 == 0) {
				dismissProgressDialog();
				if (msg.obj != null)
					new Utility(mContactAddManually).showToast(msg.obj.toString(), Gravity.CENTER);
			} else if (msg.arg1 == 1) {
				Bundle bundle = msg.getData();
				if (bundle.getInt(KEY_FROM) == VALUE_FROM_GET_GROUP) {
					if (groupEntities != null) {
						bindDataToView(groupEntities);
					} else {
						new Utility(mContactAddManually).showToast("No group found", Gravity.BOTTOM);
					}
					dismissProgressDialog();
				} else if (bundle.getInt(KEY_FROM) == VALUE_FROM_CREATE_CONTACT) {
					dismissProgressDialog();
					// arg2 0 adds a success toast; with any other value the screen finishes
					// without one.
					if (msg.arg2 == 0) {
						new Utility(mContactAddManually).showToast(getString(R.string.contact_add_manually_successful), Gravity.CENTER);
					}
					setResult(Activity.RESULT_OK);
					finish();
				} else if (bundle.getInt(KEY_FROM) == VALUE_FROM_GET_NETWORK_PROVIDERS) {
					// Results that arrive after cleanUp are dropped, since the lists they would
					// bind have been cleared.
					if (isCleanedUp) {
						return;
					}
					if (mContactAddManually.mCustomProgressDialog != null && mContactAddManually.mCustomProgressDialog.isShowing()) {
						mContactAddManually.mCustomProgressDialog.dismiss();
					}

					bindNetworkProviderToView((ArrayList<String>) msg.obj);
				} else if (bundle.getInt(KEY_FROM) == VALUE_FROM_GET_COUNTRY_CODE) {
					if (isCleanedUp) {
						return;
					}
					if (mContactAddManually.mCustomProgressDialog != null && mContactAddManually.mCustomProgressDialog.isShowing()) {
						mContactAddManually.mCustomProgressDialog.dismiss();
					}
					countryNameList = (ArrayList<String>) msg.obj;
					countryTrunkCodeList = bundle.getIntegerArrayList(KEY_TRUNK_CODES);
					bindCountyCodeToView(countryNameList);
				} else if (bundle.getInt(KEY_FROM) == VALUE_FROM_ADD_CONTACT_TO_GROUP) {

					// Unlike the other branches this calls dismiss directly, without the showing
					// check.
					mCustomProgressDialog.dismiss();
					setResult(Activity.RESULT_OK);
					finish();
				} else if (bundle.getInt(KEY_FROM) == VALUE_FROM_GET_CONTACT_DETAIL) {
					dismissProgressDialog();
					bindContactToScreen(mContactEntity);
				} else if (bundle.getInt(KEY_FROM) == VALUE_FROM_UPDATE_CONTACT_DETAIL) {
					// Flags the contact tab for a refresh, re-reads the stored contact, and
					// returns RESULT_OK.
					ContactTabScreen.isContactUpdated = true;
					dismissProgressDialog();
					getContactDetailsFromDB();
					setResult(Activity.RESULT_OK);
					finish();
				} else if (bundle.getInt(KEY_FROM) == VALUE_FROM_CREATE_GROUP) {
					// After a group is created, the tab is flagged to reload its groups and this
					// screen reloads its group list unless the device is offline.
					ContactTabScreen.reloadGroups = true;
					if (!showNoInterntConnectionDialog()) {
						mCustomProgressDialog.setMessage(mContactAddManually.getResources().getString(R.string.loading));
						mCustomProgressDialog.show();

						getContactGroups();
					}
				} else if (bundle.getInt(KEY_FROM) == VALUE_FROM_DELETE_CONTACT) {
					dismissProgressDialog();
					setResult(Activity.RESULT_OK);
					mContactAddManually.finish();
				}
			}
		}
	};

	/**
	 * Unlike showNoInterntConnectionDialog, this one has a title, takes no callback and returns
	 * nothing.
	 */
	public void showNoInternetConnectionDialog() {
		ShowAlertDialog showalert = new ShowAlertDialog(SharedData.activity);

		showalert.showDialog(getResources().getString(R.string.sorry_no_internet),
				getResources().getString(R.string.contact_add_manually_no_internet_msg_new));
	}

	public void showNoOperationAllowedDialog() {
		ShowAlertDialog alert = new ShowAlertDialog(SharedData.activity);
		alert.showDialog(null, getResources().getString(R.string.operation_not_allowed));
	}

	void hideGrouplayout() {
		tvGroupTitle.setVisibility(View.GONE);
		llContactGroups.setVisibility(View.GONE);
		rlNewContactGroup.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		// Makes this the shared current activity again and hides the group section each time the
		// screen resumes.
		super.onResume();
		SharedData.activity = this;
		hideGrouplayout();
	
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanUp();
	}

	/**
	 * Runs from onDestroy. It empties and nulls the shared lists, sets isCleanedUp for late
	 * handler messages, and unregisters the broadcast receiver when one was created.
	 */
	private void cleanUp() {
		isCleanedUp = true;
		addressBookContactEntity = null;

		if (groupEntities != null) {
			groupEntities.clear();
			groupEntities = null;
		}
		if (mContactEntity != null) {
			mContactEntity.clear();
			mContactEntity = null;
		}
		if (wirelessCarrierEntities != null) {
			wirelessCarrierEntities.clear();
			wirelessCarrierEntities = null;
		}
		if (countryCodeEntities != null) {
			countryCodeEntities.clear();
			countryCodeEntities = null;
		}
		if (countryNameList != null) {
			countryNameList.clear();
			countryNameList = null;
		}
		if (countryTrunkCodeList != null) {
			countryTrunkCodeList.clear();
			countryTrunkCodeList = null;
		}

		if (queryStatusReceiver != null) {
			queryStatusReceiver.unregisteredReceiver();
		}

	}

	/**
	 * Once attached by setWatcher, any text change in a watched field enables Done.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			btnDone.setEnabled(true);

		}
	};

	@Override
	public void afterTextChanged(Editable s) {
		// Applies only in edit mode: a phone with non-blank text, such as " 5 ", makes the network
		// required, while blank or spaces-only input makes it optional.
		if (!isEditButton) {
			if (etPhone.getText().toString().trim().length() > 0) {
				tvNetwork.setHint(R.string.contact_add_manually_required);
			} else {
				tvNetwork.setHint(R.string.contact_add_manually_optional);
			}
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Creates the receiver once, with this activity as both its context and its UI callback.
	 */
	private void registerReceiverForBroadCast() {
		if (queryStatusReceiver == null) {
			queryStatusReceiver = new QueryStatusReceiver(this, this);
		}

	}

	@Override
	public void UpdateApplication(Message msg) {
		// These two status codes from the receiver close the screen; any other code is ignored.
		if (msg.arg1 == 1542 || msg.arg1 == 1543) {
			finish();
		}

	}

	
}
