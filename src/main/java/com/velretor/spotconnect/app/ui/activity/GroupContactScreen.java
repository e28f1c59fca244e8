/*
 * Shows the contacts of one group, named by the "GroupId" and "GroupName" launch extras. Contacts
 * are read first from the local group address table, and when none are found the screen loads from
 * the server if the device is online or shows an alert if not. Server loads and search filtering
 * run on worker threads and post Messages to mHandler. mHandler is created with the activity on
 * the main thread, so it updates the list there and then dismisses the progress dialog. A
 * generation counter makes sure only the newest search result is applied. When a child screen adds
 * or updates a contact, the screen reloads from the server and passes RESULT_OK back to its
 * caller.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.broadcastreceivers.QueryStatusReceiver;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.ui.controller.GroupContactController;
import com.velretor.spotconnect.app.ui.databinder.GroupContactsDatabinder;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.entities.request.AddressEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.GroupEntity;

import java.util.Vector;

public class GroupContactScreen extends Activity implements
		InterfaceFactory.UpdateApplicationUI {

	ListView lvContactList;
	EditText etSearch;
	public Button btnAdd, btnGroups;
	public GroupContactsDatabinder mGroupContactDatabinder;
	public GroupContactController mGroupContactController;

	/**
	 * mAddressEntitiesShowInList is refilled by refreshListOnSearch. mfilteredGroupContactEntities
	 * is what gets copied when the search text is blank.
	 */
	public Vector<AddressEntity> mAddressEntitiesShowInList,
			mfilteredGroupContactEntities;
	/**
	 * An OK result for any of these three request codes triggers a server reload in
	 * onActivityResult.
	 */
	public final int REQUEST_CODE_ADD_MANUALLY = 1,
			REQUEST_CODE_ADD_FROM_ADDRESSBOOK = 2,
			REQUEST_CODE_UPDATE_CONTACT = 3;
	TextView tvScreenTitle, tvNoContactFound;
	public String sScreenTitle, sGroupId;

	/**
	 * Static, so its value carries over to later instances of the screen. Either button of the
	 * first-time dialog clears it.
	 */
	public static boolean isLoadedFirstTime = false;
	GroupContactScreen mContext;
	public CustomProgressDialog mCustomProgressDialog;

	Vector<GroupEntity> groupEntity;
	/**
	 * Holds the full contact list from the database or the server. filterList searches it, and
	 * setDatabinder hides the search box when it is null or empty.
	 */
	public Vector<AddressEntity> addressEntities;
	RelativeLayout rlNoContactFound;

	private QueryStatusReceiver queryStatusReceiver = null;
	/**
	 * Only changed on the main thread, by filterList, and compared in mHandler.
	 */
	private int mFilterGeneration = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.group_contacts);
		SharedData.activity = this;

		mContext = this;
		// If the extras are missing, the title becomes "" and the id becomes "-100". That id still
		// parses as an integer, so loadContacts queries the table with -100.
		try {
			sScreenTitle = getIntent()
					.getExtras()
					.getString("GroupName");
			sGroupId = getIntent().getExtras().getString(
					"GroupId");
		} catch (Exception e) {
			sScreenTitle = "";
			sGroupId = "-100";
		}

		rlNoContactFound = (RelativeLayout) findViewById(R.id.group_contacts_no_data_found_rl);
		tvNoContactFound = (TextView) findViewById(R.id.group_contacts_no_data_found_tv);
		tvScreenTitle = (TextView) findViewById(R.id.group_contacts_tv_title);
		lvContactList = (ListView) findViewById(R.id.group_contacts_lv_contact_list);
		btnAdd = (Button) findViewById(R.id.group_contacts_btn_add);
		btnGroups = (Button) findViewById(R.id.group_contacts_btn_groups);

		etSearch = (EditText) findViewById(R.id.group_contacts_et_search);

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field's current text rather than s, and starts a new filter on every
				// change.
				filterList(etSearch.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mGroupContactController = new GroupContactController(this);
		btnAdd.setOnClickListener(mGroupContactController);
		btnGroups.setOnClickListener(mGroupContactController);
		lvContactList.setOnItemClickListener(mGroupContactController);

		tvScreenTitle.setText(sScreenTitle);

		loadContacts();

		// Checked after loadContacts, so the first-time dialog appears on top of whatever that
		// load showed.
		if (isLoadedFirstTime) {
			showFirstTimeDialog();
		}
		registerReceiverForBroadCast();

	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedData.activity = this;
	}

	public void filterList(final String pattern) {
		// Each call takes the next number. For example, typing "a" then "ab" gives generations 1
		// and 2. If the thread for 1 finishes last, its message carries arg2 1, which no longer
		// matches 2, so it is dropped.
		final int generation = ++mFilterGeneration;
		new Thread(new Runnable() {

			@Override
			public void run() {
				Vector<AddressEntity> tempAddressEntities = new Vector<AddressEntity>();

				// While no contacts are loaded, no message is posted and the list stays as it is.
				if (addressEntities != null) {

					// A pattern of only whitespace counts as blank, so the unfiltered copy is used
					// instead of matching.
					if (pattern != null && !pattern.trim().equals("")) {
						tempAddressEntities.removeAllElements();
						for (AddressEntity entity : addressEntities) {
							// A contact matches when its address id parses to a positive number
							// and its label contains the pattern, ignoring case. For example, "an"
							// matches "Hannah". Ids of 0 or below are always left out of the
							// results.
							if (Integer.parseInt(entity.getAddressId()) > 0 && entity.getLabel()
									.toUpperCase()
									.contains(pattern.toUpperCase())) {
								tempAddressEntities.add(entity);
							}
						}
					} else {

						tempAddressEntities
								.addAll(mfilteredGroupContactEntities);
					}

					Message msg = new Message();
					// what 1003 marks search results. Server-load messages leave what at 0 and use
					// arg1 instead.
					msg.what = 1003;
					msg.arg2 = generation;
					msg.obj = tempAddressEntities;
					mHandler.sendMessage(msg);

				}
			}
		}).start();
	}

	public void initProgressDialog() {
		mCustomProgressDialog = new CustomProgressDialog(this);
		mCustomProgressDialog.getWindow().setBackgroundDrawable(
				getResources().getDrawable(android.R.color.transparent));

	}

	/**
	 * The table path fails when it returns null or an empty vector, or when the id cannot be
	 * parsed or the query throws. Any of these leads to a server load if the device is online, or
	 * a no-internet alert if not.
	 */
	public void loadContacts() {
		boolean isDatabaseAvailable = false;
		try {
			addressEntities = DatabaseManager.getInstance(mContext)
					.m_GroupAddressTable
					.getGroupAddresses(Integer.parseInt(sGroupId));
			if (addressEntities != null && addressEntities.size() > 0) {
				isDatabaseAvailable = true;
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SpotException e) {
			e.printStackTrace();
		}

		if (!isDatabaseAvailable) {
			Utility utility = new Utility(this);
			if (utility.isInternetConnected()) {
				loadContactsFromServer();
			} else {
				showNoInterntConnectionDialog();
			}
		} else {
			setDatabinder(addressEntities);
		}
	}

	public void showNoInterntConnectionDialog() {
		ShowAlertDialog showalert = new ShowAlertDialog(SharedData.activity);
		showalert.showDialog(null, getResources().getString(
				R.string.contact_add_manually_no_internet_msg));
	}

	public void loadContactsFromServer() {
		// The empty-state view is hidden while the progress dialog is showing.
		rlNoContactFound.setVisibility(View.GONE);
		initProgressDialog();
		mCustomProgressDialog.setMessage(getResources().getString(
				R.string.group_contacts_progress_text_loading_contact));
		mCustomProgressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// groupEntity is written on this worker thread, and mHandler reads it only
					// after receiving the arg1 1 message.
					groupEntity = CommunicationManager.getInstance(mContext,
							null).getContactGroup(
							Integer.parseInt(sGroupId));
					Message msg = new Message();
					msg.arg1 = 1;
					mHandler.sendMessage(msg);

				} catch (NumberFormatException e) {
					// An id that cannot be parsed is reported the same way as a server error, with
					// arg1 0.
					Message msg = new Message();
					msg.arg1 = 0;
					msg.obj = "GroupId is not proper";
					mHandler.sendMessage(msg);
					e.printStackTrace();
				} catch (SpotException e) {
					Message msg = new Message();
					msg.arg1 = 0;
					Utility utility = new Utility(mContext);
					msg.obj = utility.getMessageFromException(e);
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SharedData.activity = this;
		// The reload always comes from the server, not the table, so the new contact shows up.
		// setResult lets the screen that opened this one know that something changed.
		if (resultCode == Activity.RESULT_OK
				&& (requestCode == REQUEST_CODE_ADD_FROM_ADDRESSBOOK
						|| requestCode == REQUEST_CODE_ADD_MANUALLY || requestCode == REQUEST_CODE_UPDATE_CONTACT)) {
			loadContactsFromServer();
			setResult(Activity.RESULT_OK);
		}
	}

	// what 1003: search results; arg1 1: group loaded from server, arg1 0: loading failed
	public Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 1003) {
				if (msg.arg2 == mFilterGeneration) {
					refreshListOnSearch((Vector<AddressEntity>) msg.obj);
				}
			} else if (msg.arg1 == 0) {
				setDatabinder(new Vector<AddressEntity>());

			} else if (msg.arg1 == 1) {
				// Only the first group's addresses are used. addressEntities is updated only when
				// that list is not empty, so a failed or empty reload keeps the earlier full list
				// available for search.
				if (groupEntity != null
						&& groupEntity.get(0).getAddress() != null
						&& groupEntity.get(0).getAddress().size() > 0) {
					addressEntities = groupEntity.get(0).getAddress();
					setDatabinder(groupEntity.get(0).getAddress());
				} else {
					setDatabinder(new Vector<AddressEntity>());
				}

			}

			// This runs for every message, including search results, so it checks that the dialog
			// exists and is showing before dismissing it.
			if (mCustomProgressDialog != null
					&& mCustomProgressDialog.isShowing()) {
				mCustomProgressDialog.dismiss();
			}

		}
	};

	void showDialogForNoSpotContactAvailable() {

		Resources res = getResources();
		// No alert is built once the activity is finishing.
		if (!isFinishing()) {
			ShowAlertDialog alert = new ShowAlertDialog(this);
			alert.showDialog(
					res.getString(R.string.contact_needs_attention),
					res.getString(R.string.contact_attention_msg),
					res.getString(R.string.cancel),
					res.getString(R.string.ok),
					new ShowAlertDialog.AlertResult() {

						@Override
						public void calledOnAlertDialogResponse(Message msg) {
							// Only a response whose what is 2 opens the contact screen. Any other
							// response just closes the alert.
							if (msg.what == 2) {
								mGroupContactController
										.launchSpotContactScreen();
							}
						}
					});
		}

	}

	/**
	 * Search box visibility and the attention alert depend on the addressEntities field, while the
	 * empty-state view depends on the argument. For example, a server failure on first load passes
	 * an empty vector while addressEntities is still null: the search box is hidden, the alert
	 * appears, and the empty-state view shows.
	 */
	public void setDatabinder(Vector<AddressEntity> addressEntity) {
		mGroupContactDatabinder = new GroupContactsDatabinder(mContext,
				addressEntity);
		lvContactList.setAdapter(mGroupContactDatabinder);
		if (addressEntities == null || addressEntities.size() < 1) {
			etSearch.setVisibility(View.GONE);

			showDialogForNoSpotContactAvailable();
		} else {
			etSearch.setVisibility(View.VISIBLE);
		}

		if (addressEntity != null && addressEntity.size() > 0) {
			rlNoContactFound.setVisibility(View.GONE);
		} else {
			rlNoContactFound.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Copies the results into mAddressEntitiesShowInList and redraws the list. An empty result
	 * shows the "no contact found" text.
	 */
	void refreshListOnSearch(Vector<AddressEntity> addressEntity) {
		if (mAddressEntitiesShowInList != null) {
			mAddressEntitiesShowInList.clear();
		} else {
			mAddressEntitiesShowInList = new Vector<AddressEntity>();
		}
		mAddressEntitiesShowInList.addAll(addressEntity);

		if (mGroupContactDatabinder != null) {
			mGroupContactDatabinder.notifyDataSetChanged();
		}

		if (mAddressEntitiesShowInList == null
				|| mAddressEntitiesShowInList.size() < 1) {

			rlNoContactFound.setVisibility(View.VISIBLE);
			tvNoContactFound
					.setText(R.string.group_contacts_no_contact_found);
		} else {
			rlNoContactFound.setVisibility(View.GONE);
		}

	}

	public void showFirstTimeDialog() {
		GroupContactScreen.DialogFirstTime dialog = new DialogFirstTime(
				SharedData.activity);
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * Works in two steps. The first OK press swaps in a second message and relabels the button as
	 * OK. The second press opens the native/server contact screen with the group id as an int.
	 */
	private class DialogFirstTime extends Dialog implements View.OnClickListener {

		Button btnDialogCancel, btnDialogOkLink;
		TextView tvDialogTitle, tvDialogMessage;
		boolean isLinkClicked = false;

		public DialogFirstTime(Context context) {
			super(context);

			getWindow().requestFeature(1);
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setContentView(R.layout.dialog_contact_first_time);

			tvDialogTitle = (TextView) findViewById(R.id.dia_contact_first_time_title);
			tvDialogTitle
					.setText(mContext
							.getResources()
							.getString(
									R.string.contact_screen_dialog_first_time_title));

			tvDialogMessage = (TextView) findViewById(R.id.dia_contact_first_time_tv_message);
			tvDialogMessage
					.setText(mContext
							.getResources()
							.getString(
									R.string.contact_screen_dialog_first_time_message1));

			btnDialogCancel = (Button) findViewById(R.id.dia_contact_first_time_btn_cancel);
			btnDialogOkLink = (Button) findViewById(R.id.dia_contact_first_time_btn_oklink);

			btnDialogCancel.setOnClickListener(this);
			btnDialogOkLink.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {

			if (v == btnDialogCancel) {
				// Clearing the static flag stops later instances from showing this dialog again.
				isLoadedFirstTime = false;
				dismiss();
			} else if (v == btnDialogOkLink) {
				if (isLinkClicked) {

					Intent intent = new Intent(mContext,
							ContactScreenForNative_Server.class);
					intent.putExtra(
							"groupId",
							Integer.parseInt(sGroupId));
					startActivityForResult(intent,
							REQUEST_CODE_ADD_FROM_ADDRESSBOOK);

					isLoadedFirstTime = false;
					dismiss();
				} else {

					isLinkClicked = true;
					tvDialogMessage
							.setText(mContext
									.getResources()
									.getString(
											R.string.contact_screen_dialog_first_time_message2));
					btnDialogOkLink.setText(mContext.getResources().getString(
							R.string.ok));
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanUp();
	}

	/**
	 * Empties and drops the contact lists and unregisters the receiver once the activity is
	 * destroyed.
	 */
	private void cleanUp() {
		if (addressEntities != null) {
			addressEntities.clear();
			addressEntities = null;
		}

		if (mAddressEntitiesShowInList != null) {
			mAddressEntitiesShowInList.clear();
			mAddressEntitiesShowInList = null;
		}

		if (mfilteredGroupContactEntities != null) {
			mfilteredGroupContactEntities.clear();
			mfilteredGroupContactEntities = null;
		}
		if (queryStatusReceiver != null) {
			queryStatusReceiver.unregisteredReceiver();
		}

	}

	private void registerReceiverForBroadCast() {
		// Creates the receiver only once, so repeated calls reuse the same instance.
		if (queryStatusReceiver == null) {
			queryStatusReceiver = new QueryStatusReceiver(this, this);
		}
	}

	@Override
	public void UpdateApplication(Message msg) {
		// Either of these two message codes closes the screen.
		if (msg.arg1 == 1542
				|| msg.arg1 == 1543) {
			finish();
		}
	}
}
