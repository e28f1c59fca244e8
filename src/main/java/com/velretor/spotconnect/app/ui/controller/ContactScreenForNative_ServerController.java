/*
 * Drives a contact-picking screen: it answers taps on list rows and buttons, loads contacts from
 * the device address book or from a local table (falling back to a server fetch), and creates
 * selected contacts on the server before linking their address ids to a group. Work on the content
 * resolver, database or network runs on plain background threads. Those threads report back only
 * by posting Messages to mHandler, which dismisses the progress dialog, shows alerts, rebuilds the
 * list adapter or finishes the activity with RESULT_OK. The cursor field is written by the loader
 * threads and read by the handler after they post. Fields of the owning activity (dialog, data
 * binder, buttons, layouts) are read and changed directly.
 */
package com.velretor.spotconnect.app.ui.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.ContactScreenForNative_Server;
import com.velretor.spotconnect.app.ui.activity.ContactsAddManually;
import com.velretor.spotconnect.app.util.SyncManager;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.entities.AddressBookContactEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.ContactEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.ContactResponseEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceGroupEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.GroupEntity;

import java.util.HashMap;
import java.util.Vector;

public class ContactScreenForNative_ServerController implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private ContactScreenForNative_Server mContactActivity;

	/**
	 * Set by loadContactFromNative (address book rows sorted by display name) or by
	 * loadContactFromServer (local user contact table); the handler uses its row count to show or
	 * hide the search field.
	 */
	public Cursor cursor;
	/**
	 * Filled only by the server fetch in loadContactFromServer, when the local table gives no
	 * usable rows and the device is online.
	 */
	public Vector<ContactEntity> mContactEntities;
	public Vector<AddressBookContactEntity> mServerContactEntities;

	public Vector<GroupEntity> mGroupEntitiesForUser;
	public Vector<DeviceGroupEntity> mGroupEntitiesForDevice;

	public Vector<String> groupName;
	public Vector<String> groupId;
	public HashMap<String, Boolean> groupClicked;

	public ContactScreenForNative_ServerController(ContactScreenForNative_Server obj)
	{
		mContactActivity = obj;
		// Created empty; the object lives as long as this controller.
		groupClicked = new HashMap<String, Boolean>();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// position indexes filteredContactEntitiesForServer, so the adapter must be built over
		// that same filtered list. A row whose parsed id equals iListTitleId opens nothing, and a
		// non-numeric id throws NumberFormatException.
		if (Integer.parseInt(mContactActivity.mContactScreenDatabinder.filteredContactEntitiesForServer.get(position).getContactId()) != mContactActivity.mContactScreenDatabinder.iListTitleId)
		{
			Intent intent = new Intent(mContactActivity, ContactsAddManually.class);
			intent.putExtra("SettingSpotContact", true);
			intent.putExtra("ContactId", Integer.parseInt(mContactActivity.mContactScreenDatabinder.filteredContactEntitiesForServer.get(position).getContactId()));
			// Opens the edit screen for this contact id with request code 3 and the
			// SettingSpotContact flag set.
			mContactActivity.startActivityForResult(intent, 3);
		}
	}

	@Override
	public void onClick(View v)
	{

		if (v == mContactActivity.btnSearch)
		{

		}
		else if (v == mContactActivity.btnDoneAdd)
		{
			Utility utility = new Utility(mContactActivity);
			if (utility.isInternetConnected())
			{
				// Layout 1 goes to createServerContacts, which reads address ids already held by
				// the selected entities. Any other layout goes to createContacts, which first
				// creates the contacts on the server.
				if (mContactActivity.CURRENT_LAYOUT == 1)
				{
					createServerContacts();
				}
				else
				{
					// The missing-info flag only changes feedback: a warning toast is shown up
					// front and the later success toast is suppressed.
					boolean isMissingInfoPresent = false;
					if (mContactActivity.mContactScreenDatabinder.getSelectedMissingInfoContacts().size() > 0)
					{
						isMissingInfoPresent = true;
					}
					createContacts(isMissingInfoPresent);
				}
			}
			else
			{
				mContactActivity.showNoInterntConnectionDialog();
			}
		}
		else if (v == mContactActivity.btnAdd)
		{
			mContactActivity.createDialogForAddingContactsFrom();
		}
		else if (v == mContactActivity.btnSyn)
		{
			Utility utility = new Utility(mContactActivity);
			if (utility.isInternetConnected())
			{
				mContactActivity.showProgressDialog(mContactActivity.getResources().getString(R.string.contact_screen_sync_contacts));
				// The progress dialog shown here is closed only through mHandler, which
				// SyncManager is given to report back through.
				new SyncManager(mContactActivity, mHandler).syncAllSPOTContact();
			}
			else
			{
				mContactActivity.showNoInterntConnectionDialog();
			}
		}
	}

	// code added to create contacts on the server when contact select from the
	// native
	private void createContacts(final boolean isMissingInfoPresent)
	{
		// The dialog stays up until the handler either reports an error or finishes the activity.
		mContactActivity.initProgressDialog();
		mContactActivity.mCustomProgressDialog.setMessage(mContactActivity.getResources().getString(R.string.contact_screen_progress_adding_cotacts));
		mContactActivity.mCustomProgressDialog.show();
		if (isMissingInfoPresent)
		{
			new Utility(mContactActivity).showToast(mContactActivity.getString(R.string.contact_add_manually_missing_info_title), mContactActivity.getString(R.string.contact_add_manually_missing_info_message), 0);
		}
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				// Copies the selected map's values into a new Vector, so the worker iterates a
				// fixed snapshot.
				Vector<AddressBookContactEntity> nativeContactEntityForNatives = new Vector<AddressBookContactEntity>(mContactActivity.mContactScreenDatabinder.selectedContactEntities.values());
				// With nothing selected, the same finish message as a success is posted, so the
				// screen closes with RESULT_OK without any network call.
				if (nativeContactEntityForNatives.size() == 0)
				{
					try
					{
						Message msg = new Message();
						msg.arg1 = 1;
						Bundle bundle = new Bundle();
						bundle.putInt("FromWhichWebservice", 4);

						msg.setData(bundle);
						mHandler.sendMessage(msg);

					}
					catch (Exception e)
					{
						Message msg = new Message();
						msg.arg1 = 0;
						msg.obj = e.getMessage();
						mHandler.sendMessage(msg);
						e.printStackTrace();
					}
				}
				else
				{
					try
					{
						createContactFromSelectedContactEntity(nativeContactEntityForNatives, true);

						// The toast must run on the UI thread. It is queued after the finish
						// message that createContactFromSelectedContactEntity has already posted.
						mContactActivity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (!isMissingInfoPresent)
									new Utility(mContactActivity).showToast(mContactActivity.getString(R.string.contact_add_manually_successful), Gravity.CENTER);
							}

						});

					}
					catch (SpotException e)
					{
						// Turns the exception into user text; the handler's arg1 0 branch shows it
						// in an alert and closes the dialog.
						Message msg = new Message();
						msg.arg1 = 0;
						msg.obj = new Utility(mContactActivity).getMessageFromException(e);
						mHandler.sendMessage(msg);
						e.printStackTrace();
					}

				}

			}
		});

		thread.start();
	}

	/**
	 * Gathers up to two nonzero address ids per contact, email first and then phone, into an array
	 * of twice the contact count, then trims it to the filled length. For example, (email 5, phone
	 * 0) and (email 7, phone 9) fill 3 of 4 slots and give {5, 7, 9}. A zero id counts as no
	 * address.
	 */
	protected void createContactFromSelectedContactEntity(Vector<AddressBookContactEntity> contactEntity, boolean isNativeContact) throws SpotException
	{

		int[] tempArrayIds = null;
		int[] addressIds = null;
		if (!isNativeContact)
		{

			int count = 0;
			addressIds = new int[contactEntity.size() * 2];
			for (int i = 0; i < contactEntity.size(); i++)
			{
				int emailAddressId = contactEntity.get(i).getFromEmailAddressId();

				int phoneAddressId = contactEntity.get(i).getFromPhoneAddressId();

				if (emailAddressId != 0)
				{
					addressIds[count] = emailAddressId;
					count++;
				}

				if (phoneAddressId != 0)
				{
					addressIds[count] = phoneAddressId;
					count++;
				}

			}

			tempArrayIds = new int[count];
			System.arraycopy(addressIds, 0, tempArrayIds, 0, count);

		}
		else
		{
			Vector<ContactEntity> contactEntities = null;
			// In native mode the entities are created on the server first, and ids are read from
			// the returned ContactEntity list. If the request failed or returned no rows,
			// tempArrayIds stays null.
			ContactResponseEntity contactResponseEntity = CommunicationManager.getInstance(mContactActivity, null).createContact(contactEntity);
			if (!contactResponseEntity.isRequestFailed())
			{
				contactEntities = contactResponseEntity.getContactResponseVec();
			}
			if (contactEntities != null && contactEntities.size() > 0)
			{
				int count = 0;
				addressIds = new int[contactEntities.size() * 2];
				for (int i = 0; i < contactEntities.size(); i++)
				{
					int emailAddressId = contactEntities.get(i).getFromEmailAddressId();

					int phoneAddressId = contactEntities.get(i).getFromPhoneAddressId();

					if (emailAddressId != 0)
					{
						addressIds[count] = emailAddressId;
						count++;
					}

					if (phoneAddressId != 0)
					{
						addressIds[count] = phoneAddressId;
						count++;
					}

				}

				tempArrayIds = new int[count];
				System.arraycopy(addressIds, 0, tempArrayIds, 0, count);

			}

		}

		// With activity id 3 no group link is made. Otherwise the collected ids are added to the
		// activity's groupId.
		if (mContactActivity.id != 3)
		{
			CommunicationManager.getInstance(mContactActivity, null).addAddressToContactGroup(mContactActivity.groupId, tempArrayIds);

		}
		tempArrayIds = null;
		addressIds = null;

		// Clears the selected positions, then posts the finish message (arg1 1, key 4). An
		// exception thrown above skips this, and the caller reports the error instead.
		mContactActivity.mContactScreenDatabinder.selectedPosition.clear();
		Message msg = new Message();
		msg.arg1 = 1;
		Bundle bundle = new Bundle();
		bundle.putInt("FromWhichWebservice", 4);
		msg.setData(bundle);
		mHandler.sendMessage(msg);

	}

	/**
	 * Works like createContacts but passes isNativeContact false, so no server contact creation
	 * happens first and no success toast is shown.
	 */
	private void createServerContacts()
	{

		mContactActivity.initProgressDialog();
		mContactActivity.mCustomProgressDialog.setMessage(mContactActivity.getResources().getString(R.string.contact_screen_progress_adding_cotacts));
		mContactActivity.mCustomProgressDialog.show();
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				// An empty selection finishes the screen at once with RESULT_OK.
				if (mContactActivity.mContactScreenDatabinder.selectedContactEntities.size() != 0)
				{

					try
					{

						createContactFromSelectedContactEntity(new Vector<AddressBookContactEntity>(mContactActivity.mContactScreenDatabinder.selectedContactEntities.values()), false);

					}
					catch (SpotException e)
					{
						Message msg = new Message();
						msg.arg1 = 0;
						msg.obj = new Utility(mContactActivity).getMessageFromException(e);
						mHandler.sendMessage(msg);
						e.printStackTrace();
					}
				}
				else
				{
					Message msg = new Message();
					msg.arg1 = 1;
					Bundle bundle = new Bundle();
					bundle.putInt("FromWhichWebservice", 4);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}

			}
		});

		thread.start();

	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs this
	 * controller. The controller must therefore be created on the main thread for the UI calls
	 * below. what is checked first (100 and 99), then arg1. Messages built here with new Message()
	 * have what 0, so they fall through to the arg1 branches.
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 100)
			{
				if (mContactActivity.mCustomProgressDialog != null && mContactActivity.mCustomProgressDialog.isShowing())
				{
					mContactActivity.mCustomProgressDialog.dismiss();
				}

				// After what 100 the selection is cleared and the list is reloaded from the local
				// table, which opens a new progress dialog.
				if (mContactActivity.mContactScreenDatabinder != null && mContactActivity.mContactScreenDatabinder.selectedContactEntities != null && mContactActivity.mContactScreenDatabinder.selectedContactEntities.size() > 0)
				{
					mContactActivity.mContactScreenDatabinder.selectedContactEntities.clear();
				}
				loadContactFromServer();

			}
			else if (msg.what == 99)
			{
				if (mContactActivity.mCustomProgressDialog != null && mContactActivity.mCustomProgressDialog.isShowing())
				{
					mContactActivity.mCustomProgressDialog.dismiss();
				}
				createAlertDialog(mContactActivity.getResources().getString(R.string.contact_screen_syncing_failed), mContactActivity.getResources().getString(R.string.contact_screen_syncing_msg_fail));

			}
			else if (msg.arg1 == 0)
			{
				// arg1 0 is the error path. Text in obj is shown in an alert, and the no-data
				// layout appears only if the list never got an adapter. A null obj hides the
				// buttons and shows the no-data layout.
				mContactActivity.mCustomProgressDialog.dismiss();
				if (msg.obj != null)
				{
					createAlertDialog(mContactActivity.getResources().getString(R.string.alert_spot), msg.obj.toString());
					if (mContactActivity.mContactListView.getAdapter() == null)
						mContactActivity.noDataFoundLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					mContactActivity.buttonLayout.setVisibility(View.GONE);
					mContactActivity.noDataFoundLayout.setVisibility(View.VISIBLE);
				}

			}
			else if (msg.arg1 == 1)
			{
				Bundle mBundle = msg.getData();
				// Key 1 follows a local or server load and key 0 an address book load. Both toggle
				// search by cursor rows and pass the same code to setAdapterForList. Key 4 ends
				// the screen.
				if (mBundle.getInt("FromWhichWebservice") == 1)
				{

					if (cursor != null && cursor.getCount() != 0)
					{
						mContactActivity.etSearch.setVisibility(View.VISIBLE);

					}
					else
					{
						mContactActivity.etSearch.setVisibility(View.GONE);
					}
					mContactActivity.setAdapterForList(1);
				}
				else if (mBundle.getInt("FromWhichWebservice") == 4)
				{
					mContactActivity.setResult(Activity.RESULT_OK);
					mContactActivity.finish();
				}
				else if (mBundle.getInt("FromWhichWebservice") == 0)
				{

					if (cursor != null && cursor.getCount() != 0)
					{
						mContactActivity.etSearch.setVisibility(View.VISIBLE);

					}
					else
					{
						mContactActivity.etSearch.setVisibility(View.GONE);
					}
					mContactActivity.setAdapterForList(0);
				}
			}
			else if (msg.arg1 == 2)
			{

				if (mContactActivity.mCustomProgressDialog != null && mContactActivity.mCustomProgressDialog.isShowing())
				{
					mContactActivity.mCustomProgressDialog.dismiss();
				}
				// arg1 2 carries a lookup list in obj. The bundle's Key string chooses which
				// activity field receives it.
				if (msg.getData().getString("Key").equals("CountryCode"))
				{
					mContactActivity.countryCodeEntities = (Vector) msg.obj;

				}
				else if (msg.getData().getString("Key").equals("WirelessCarrier"))
				{
					mContactActivity.wirelessCarrierEntities = (Vector) msg.obj;

				}

			}

			else if (msg.arg1 == 3)
			{

				// arg1 3 only closes the dialog, as sent by the offline-with-no-local-data path.
				if (mContactActivity.mCustomProgressDialog != null && mContactActivity.mCustomProgressDialog.isShowing())
				{
					mContactActivity.mCustomProgressDialog.dismiss();
				}

			}
			else if (msg.arg1 == 4)
			{
				// arg1 4 only opens a loading dialog for the named lookup; a later arg1 2 or 3
				// closes it.
				if (msg.getData().getString("Key").equals("WirelessCarrier"))
				{
					mContactActivity.showProgressDialog(mContactActivity.getResources().getString(R.string.loading_wireless_contact_info));

				}
				else if (msg.getData().getString("Key").equals("CountryCode"))
				{
					mContactActivity.showProgressDialog(mContactActivity.getResources().getString(R.string.loading_country_contact_info));

				}
			}

		}
	};

	public void loadContactFromNative()
	{
		mContactActivity.initProgressDialog();
		mContactActivity.mCustomProgressDialog.setMessage(mContactActivity.getResources().getString(R.string.contact_screen_progress_text_loading_native));
		mContactActivity.mCustomProgressDialog.show();
		Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{

				// Queries every column of the contacts table, sorted by display name ascending.
				// startManagingCursor ties the cursor's lifecycle to the activity.
				cursor = mContactActivity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
				mContactActivity.startManagingCursor(cursor);
				Message msg = new Message();
				msg.arg1 = 1;
				Bundle bundle = new Bundle();
				bundle.putInt("FromWhichWebservice", 0);
				msg.setData(bundle);
				mHandler.sendMessage(msg);

			}
		});
		thread.start();

	}

	public void loadContactFromServer()
	{
		mContactActivity.initProgressDialog();
		mContactActivity.mCustomProgressDialog.setMessage(mContactActivity.getResources().getString(R.string.contact_screen_progress_text_loading));
		mContactActivity.mCustomProgressDialog.show();
		Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{

					// The local table is tried first. A null, empty or closed cursor triggers a
					// server fetch when online. After that fetch the cursor is unchanged, so the
					// handler still sees zero rows and hides search.
					cursor = DatabaseManager.getInstance(mContactActivity).m_UserContactTable.retrieveAllUserContact();
					if (cursor == null || cursor.getCount() <= 0 || cursor.isClosed())
					{
						Utility utility = new Utility(mContactActivity);
						if (utility.isInternetConnected())
							mContactEntities = CommunicationManager.getInstance(mContactActivity, mHandler).getContact(-1);
						else
						{
							mContactActivity.runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									mContactActivity.showNoInterntConnectionDialog();

								}
							});

							// Offline with no local data, this only closes the progress dialog.
							Message msg = new Message();
							msg.arg1 = 3;
							mHandler.sendMessage(msg);
							return;
						}
					}

					// Message 1 with key 1 is sent whether the rows came from the local table or
					// the fetch.
					if (cursor != null)
						mContactActivity.startManagingCursor(cursor);
					Message msg = new Message();
					msg.arg1 = 1;
					Bundle bundle = new Bundle();
					bundle.putInt("FromWhichWebservice", 1);
					msg.setData(bundle);
					mHandler.sendMessage(msg);

				}
				catch (SpotException e)
				{
					Message msg = new Message();
					msg.arg1 = 0;
					msg.obj = new Utility(mContactActivity).getMessageFromException(e);
					mHandler.sendMessage(msg);
					e.printStackTrace();

				}
			}
		});
		thread.start();

	}

	public void createAlertDialog(final String title, final String message)
	{
		// No dialog is built once the activity is finishing, since it would attach to a window
		// that is being torn down.
		if (!mContactActivity.isFinishing())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContactActivity);
			builder.setTitle(title);
			builder.setMessage(message).setCancelable(true);
			builder.setPositiveButton(mContactActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

}
