/*
 * Handles button clicks, item clicks and long presses on a contact tab screen that shows either a
 * group list (CURRENT_LAYOUT 3) or a contact list (CURRENT_LAYOUT 4). It keeps the parallel
 * groupName, groupId and groupType vectors behind the group list, filled from the local database
 * or from the server on worker threads. Every worker reports back by posting a Message to
 * mHandler, which picks the next step from msg.what, msg.arg1 and the "FromWhichWebservice" bundle
 * code. Group create, delete, promote and demote, and contact deletes, reload their list through
 * the handler on success. Edit actions need both a network connection and
 * SharedData.isDeviceInTrackOrStandbyMode; otherwise a dialog explains which one is missing.
 */
package com.velretor.spotconnect.app.ui.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.ContactTabScreen;
import com.velretor.spotconnect.app.ui.activity.ContactsAddManually;
import com.velretor.spotconnect.app.ui.activity.GroupContactScreen;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.app.util.SyncManager;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceGroupEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.GroupEntity;

import java.util.HashMap;
import java.util.Vector;

/**
 * onClick tells buttons apart by reference equality against the activity's public view fields, so
 * it reacts only to those exact view instances.
 */
public class ContactTabScreenController implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener {
	/**
	 * The controller drives the activity directly through its public fields and methods: layout
	 * number, delete-mode flag, list binder, progress view and dialogs.
	 */
	private ContactTabScreen mContactActivity;

	/**
	 * Last device-group result fetched from the server; it is written from a worker thread and
	 * replaced on every fetch.
	 */
	public Vector<DeviceGroupEntity> mGroupEntitiesForDevice;
	/**
	 * Last user-group result fetched from the server; it is written from a worker thread and
	 * replaced on every fetch.
	 */
	public Vector<GroupEntity> mGroupEntitiesForUser;

	/**
	 * Keyed by group id as a string. Each server fetch adds false only for ids not yet present, so
	 * values already set survive later reloads; nothing here removes entries.
	 */
	public HashMap<String, Boolean> groupClicked;

	/**
	 * The three vectors are parallel: index i across all of them describes list row i. Each
	 * section starts with a header row whose id is "-100". Example: one device group "A" (id 7)
	 * and one user group "B" (id 9) from the DB give names [deviceHeader, A, userHeader, B], ids
	 * [-100, 7, -100, 9] and types [2, 2, 1, 1].
	 */
	public Vector<String> groupName;
	public Vector<String> groupId;
	public Vector<Integer> groupType;

	/**
	 * Codes stored in groupType; a long press on a device-type row offers demote and on a
	 * user-type row offers promote.
	 */
	public final int GROUP_TYPE_USER = 1;
	public final int GROUP_TYPE_DEVICE = 2;
	public int selectedGroupPosition = -1;
	/**
	 * Set true by the load methods. On the server path, handler codes 2 and 3 read it to fetch the
	 * other group kind exactly once, then clear it.
	 */
	boolean isLoadAllContactGroup = false;

	/**
	 * Only groupClicked is created here; the group vectors stay null until one of the load methods
	 * builds them.
	 */
	public ContactTabScreenController(ContactTabScreen contactActivity) {

		this.mContactActivity = contactActivity;

		this.groupClicked = new HashMap<String, Boolean>();
	}

	@Override
	public void onClick(View v) {
		// In both layouts btnSearch doubles as "add" in normal mode and "select all" in delete
		// mode.
		Utility util = new Utility(mContactActivity);
		if (v == mContactActivity.btnSearch) {

			// layout 3: all groups
			if (mContactActivity.CURRENT_LAYOUT == 3) {

				// While delete mode is on, the same button selects every group instead of adding
				// one.
				if (mContactActivity.isLayoutForDelete) {
					// select all here
					mContactActivity.mContactTabScreenbinder.selectAll();
				} else if (util.isInternetConnected() && SharedData.isDeviceInTrackOrStandbyMode) {
					// add button clicked
					mContactActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					// The orientation unlock just above is undone to portrait by the dialog's
					// cancel and OK handlers in createContactGroup.
					createContactGroup();
				} else if(SharedData.isDeviceInTrackOrStandbyMode) {
					// Mode allowed but no connection gives the no-internet dialog; a wrong device
					// mode gives the not-allowed dialog, whatever the connection state.
					mContactActivity.showNoInterntConnectionDialog();
				}
				else {
					mContactActivity.showNoOperationAllowedDialog();
				}

			// layout 4: contacts
			} else if (mContactActivity.CURRENT_LAYOUT == 4) {
				
				if(mContactActivity.isLayoutForDelete){
					// select all here
					mContactActivity.mContactTabScreenbinder.selectAllContacts();
				}
				else if (util.isInternetConnected() && SharedData.isDeviceInTrackOrStandbyMode) {

					// The first-time explanation is shown once: the flag is cleared at once, so
					// the next press goes straight to the add-from dialog.
					if (UserSharedPreference.getInstance(mContactActivity)
							.getIsFirstTimeForContact()) {
						mContactActivity.showFirstTimeDialogForContacts();
						UserSharedPreference.getInstance(mContactActivity)
								.setIsFirstTimeForContact(false);
					} else {
						mContactActivity.createDialogForAddingContactsFrom();
					}
				} else  if(SharedData.isDeviceInTrackOrStandbyMode){
					mContactActivity.showNoInterntConnectionDialog();
				}
				else{
					mContactActivity.showNoOperationAllowedDialog();
				}
			}

		} else if (v == mContactActivity.btnDoneAdd) {
			// btnDoneAdd toggles: the first press enters delete mode and shows the delete icon,
			// the second deletes the selections and leaves delete mode. isLayoutForDelete is
			// cleared as soon as the worker starts, not when the server answers.
			if (mContactActivity.CURRENT_LAYOUT == 3) {
				if (util.isInternetConnected() && SharedData.isDeviceInTrackOrStandbyMode) {
					// In delete mode the press sends the selected groups for deletion; otherwise
					// it switches into delete mode and clears earlier selections.
					if (mContactActivity.isLayoutForDelete) {
						deleteGroups();
						mContactActivity.isLayoutForDelete = false;
					} else {
						mContactActivity.btnDoneAdd
								.setBackgroundResource(R.drawable.selector_delete_btn);
						mContactActivity.btnSearch.setEnabled(true);
						mContactActivity.isLayoutForDelete = true;
						if(mContactActivity.mContactTabScreenbinder == null) {
							// this situation should not occur
						} else{
							mContactActivity.mContactTabScreenbinder.resetSelectedEntityForGroup();
						}
					}
	
					if(mContactActivity.mContactTabScreenbinder == null) {
						// this situation should not occur
					} else{
						mContactActivity.mContactTabScreenbinder.notifyDataSetChanged();
					}
				}
				else if (SharedData.isDeviceInTrackOrStandbyMode) {
					mContactActivity.showNoInterntConnectionDialog();
				} else {
					mContactActivity.showNoOperationAllowedDialog();
				}
			} else if (mContactActivity.CURRENT_LAYOUT == 4) {
				if (util.isInternetConnected() && SharedData.isDeviceInTrackOrStandbyMode) {
					if (mContactActivity.isLayoutForDelete) {
						deleteContacts();
						mContactActivity.isLayoutForDelete = false;
					} else {
						// Contact delete mode hides the search box and turns the add button into
						// select-all; handler code 9 puts both back after a successful delete.
						mContactActivity.etSearch.setVisibility(View.GONE);
						mContactActivity.btnDoneAdd
								.setBackgroundResource(R.drawable.selector_delete_btn);
						mContactActivity.btnSearch
								.setBackgroundResource(R.drawable.selector_selectall_btn);
						mContactActivity.btnSearch.setEnabled(true);
						mContactActivity.isLayoutForDelete = true;
						mContactActivity.mContactTabScreenbinder.resetSelectedEntityForContact();

					}
					mContactActivity.mContactTabScreenbinder.notifyDataSetChanged();
				} else if (SharedData.isDeviceInTrackOrStandbyMode) {
					mContactActivity.showNoInterntConnectionDialog();
				} else {
					mContactActivity.showNoOperationAllowedDialog();
				}
			}
		} else if (v == mContactActivity.btnGroup) {
			// While the contact list is still scrolling, its adapter is detached before the group
			// list is shown.
			if (mContactActivity.bIsListScrolling) {
				mContactActivity.mContactListView.setAdapter(null);
				mContactActivity.bIsListScrolling = false;
			}
			mContactActivity.showGroupListView();
		} else if (v == mContactActivity.btnContact) {
			// isContactBtnPressed is set only after the contact list view has been shown.
			mContactActivity.showContactListView();
			mContactActivity.isContactBtnPressed = true;
		}
	}

	/**
	 * This method calls loadGroups method and sets the boolean
	 * isLoadAllContactGroup=true. According to the value of the boolean
	 * variable, the setAdapterForList method will be called, when groups are
	 * fetched from the server.
	 */
	public void loadAllContactGroups() {
		// Empties the existing vectors in place, then loadGroups either rebuilds them from the DB
		// or starts a server sync.
		isLoadAllContactGroup = true;
		// The three vectors are always created together in this class, so checking groupId alone
		// covers all three.
		if(groupId!=null){
			groupId.removeAllElements();
			groupName.removeAllElements();
			groupType.removeAllElements();
		}
		loadGroups();
	}

	/**
	 * Rebuilds the list from the DB, device section first, then user section, then posts arg1 = 1
	 * with code 6. The adapter is set by the handler on its next dispatch, not inside this call.
	 */
	public void loadAllContactGroupsFromDB() {
		isLoadAllContactGroup = true;
		// The old vector instances are emptied before being replaced, so anything still holding
		// them sees an empty list rather than stale rows.
		if(groupId!=null){
			groupId.removeAllElements();
			groupName.removeAllElements();
			groupType.removeAllElements();
		}
		groupName = new Vector<String>();
		groupId = new Vector<String>();
		groupType = new Vector<Integer>();
		loadDeviceGroupsFromDB();
		loadUserGroupsFromDB();

		// Code 6 makes the handler call setAdapterForList(3), the same finish step the server path
		// reaches.
		Message msg = new Message();
		msg.arg1 = 1;
		Bundle bundle = new Bundle();
		bundle.putInt("FromWhichWebservice", 6);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Starts the server chain. The device fetch posts code 2, the handler sees the flag, clears it
	 * and fetches user groups. That fetch posts code 3 with the flag now false, so the adapter is
	 * set. The flag has to be true before the device fetch starts.
	 */
	public void loadAllContactGroupFromServer() {
		isLoadAllContactGroup = true;

		Utility utility = new Utility(mContactActivity);
		
		if (utility.isInternetConnected()) {
		// Fresh vectors are needed because both server workers append to the existing vectors
		// without clearing them.
		groupName = new Vector<String>();
		groupId = new Vector<String>();
		groupType = new Vector<Integer>();

		// load device group
		loadGroupsForDeviceFromServer();
		} else {
			mContactActivity.progressbarView.setVisibility(View.GONE);
			mContactActivity.rlNoGroupFound.setVisibility(View.VISIBLE);
			mContactActivity.showNoInterntConnectionDialog();
		}
	}

	public void syncGroups() {
		
	}

	/**
	 * A non-empty device table or user-group table counts as "saved", and then both sections are
	 * rebuilt from the DB. Otherwise a group-and-contact sync is started, and an offline device
	 * gets the no-group view plus a dialog.
	 */
	public void loadGroups() {
		if (isGroupsSavedToDB()) {
			groupName = new Vector<String>();
			groupId = new Vector<String>();
			groupType = new Vector<Integer>();
			loadDeviceGroupsFromDB();
			loadUserGroupsFromDB();

			Message msg = new Message();
			msg.arg1 = 1;
			Bundle bundle = new Bundle();
			bundle.putInt("FromWhichWebservice", 6);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} else {

			Utility utility = new Utility(mContactActivity);
		
			if (utility.isInternetConnected()) {
				// need to sync groups from server
				new Utility(mContactActivity).setProgressMessage(
						mContactActivity.progressbarView,
						mContactActivity
								.getResources()
								.getString(
										R.string.contact_screen_progress_text_load_groups));
				// The sync is handed mHandler, so its outcome comes back through the handler
				// rather than through a return value.
				new SyncManager(mContactActivity, mHandler).syncGroupAndContacts(false);
			} else {
				mContactActivity.progressbarView.setVisibility(View.GONE);
				mContactActivity.rlNoGroupFound.setVisibility(View.VISIBLE);
				mContactActivity.showNoInterntConnectionDialog();
			}
		}
	}

	/**
	 * Returns true if device groups or user groups are stored in the DB.
	 */
	private boolean isGroupsSavedToDB() {
		// Returns true on the first non-empty cursor, device table first. The finally block closes
		// whichever cursor is open on every return path, the early return included.
		Cursor m_cursor = null;
		try {
			m_cursor = DatabaseManager.getInstance(mContactActivity).
					m_GroupAddedInDeviceTable.getDeviceGroups();

			if (m_cursor != null && m_cursor.getCount() > 0) {
				return true;
			}

			// The first cursor is closed and nulled before the variable is reused, so the finally
			// block closes only the second cursor.
			if (m_cursor != null) {
				m_cursor.close();
				m_cursor = null;
			}
			m_cursor = DatabaseManager.getInstance(mContactActivity).
					m_GroupInfoTable.retrieveAllGroupInfoExcludingDeviceGroups();
			if (m_cursor != null && m_cursor.getCount() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (SpotException e) {
			// A SpotException from either query falls through to false, the same answer as two
			// empty tables.
			e.printStackTrace();
		} finally {
			if (m_cursor != null) {
				m_cursor.close();
			}

		}
		return false;
	}

	/**
	 * Appends a device header row even when the table is empty, so the list always shows that
	 * heading. Returns true only when at least one group row was read.
	 */
	private boolean loadDeviceGroupsFromDB() {
		Cursor m_cursor = null;
		try {
			m_cursor =  DatabaseManager.getInstance(mContactActivity).
					m_GroupAddedInDeviceTable.getDeviceGroups();
			

			// The header text comes from resources and is added before the cursor rows so it sits
			// first in its section.
			groupName.add(mContactActivity
					.getResources()
					.getString(
							R.string.contact_screen_group_list_available_for_device));
			// "-100" marks a header; onItemClick and onItemLongClick skip rows whose id parses
			// below zero.
			groupId.add("-100");
			groupType.add(GROUP_TYPE_DEVICE);

			// Columns are read by name ("groupName", "groupId"), so the column order of the query
			// does not matter.
			if (m_cursor != null && m_cursor.getCount() > 0) {

				m_cursor.moveToFirst();
				while (m_cursor.isAfterLast() == false) {

					groupName.add(m_cursor.getString(m_cursor
							.getColumnIndex("groupName")));
					groupId.add(m_cursor.getString(m_cursor
							.getColumnIndex("groupId")));
					groupType.add(GROUP_TYPE_DEVICE);

					int totalColumn = m_cursor.getColumnCount();
					for (int i = 0; i < totalColumn; i++) {

					}
					m_cursor.moveToNext();
				}
			} else {
				return false;
			}
			return true;
		} catch (SpotException e) {
			e.printStackTrace();
		} finally {
			if (m_cursor != null) {
				m_cursor.close();
			}
			
		}
		return false;
	}

	/**
	 * Same shape as the device loader but for user groups; callers run it after the device loader,
	 * so its header starts the second section.
	 */
	private boolean loadUserGroupsFromDB() {
		Cursor m_cursor = null;
		try {
			m_cursor =  DatabaseManager.getInstance(mContactActivity).
					m_GroupInfoTable.retrieveAllGroupInfoExcludingDeviceGroups();

			// The user header is appended behind whatever is already in the vectors; it is not
			// placed at index 0.
			groupName.add(mContactActivity.getResources().getString(
					R.string.contact_screen_group_list_available_for_user));
			groupId.add("-100");
			groupType.add(GROUP_TYPE_USER);

			if (m_cursor != null && m_cursor.getCount() > 0) {

				m_cursor.moveToFirst();
				while (m_cursor.isAfterLast() == false) {

					groupName.add(m_cursor.getString(m_cursor
							.getColumnIndex("groupName")));
					groupId.add(m_cursor.getString(m_cursor
							.getColumnIndex("groupId")));

					groupType.add(GROUP_TYPE_USER);

					int totalColumn = m_cursor.getColumnCount();
					for (int i = 0; i < totalColumn; i++) {

					}
					m_cursor.moveToNext();
				}
			} else {
				return false;
			}
			return true;
		} catch (SpotException e) {
			e.printStackTrace();
		} finally {
			if (m_cursor != null) {
				m_cursor.close();
			}
			
		}
		return false;
	}

	// This method loads Groups for UserDefinedGroup from the Server
	private void loadGroupsForUserFromServer() {

		// Shows the progress text and hides the no-group view before the worker thread starts, so
		// both changes run on the calling thread.
		new Utility(mContactActivity).setProgressMessage(mContactActivity.progressbarView,
				mContactActivity.getResources().getString(R.string.contact_screen_progress_text_load_groups));
		mContactActivity.rlNoGroupFound.setVisibility(View.GONE);
		// The fetch and the vector appends run on this worker thread; the adapter is only set
		// later from the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Getting Groups from Server for User
					mGroupEntitiesForUser = CommunicationManager.getInstance(
							mContactActivity, null).getContactGroupExcludingDevice();

					// No header row is added when the server returns no user groups, so that
					// section then has no heading.
					if (mGroupEntitiesForUser != null
							&& mGroupEntitiesForUser.size() > 0) {
						// Creates the vectors if no load has run yet; otherwise the rows are
						// appended to the current contents.
						if (groupName == null) {
							groupName = new Vector<String>();
							groupId = new Vector<String>();
							groupType = new Vector<Integer>();
						}

						groupName.add(mContactActivity
								.getResources()
								.getString(
										R.string.contact_screen_group_list_available_for_user));
						groupId.add("-100");
						groupType.add(GROUP_TYPE_USER);
						for (GroupEntity groupEntity : mGroupEntitiesForUser) {
							groupName.add(groupEntity.getGroupName());
							groupId.add(String.valueOf(groupEntity
									.getGroupId()));
							groupType.add(GROUP_TYPE_USER);

							if (groupClicked.containsKey(String.valueOf(groupEntity
									.getGroupId())) == false) {
								groupClicked.put(
										String.valueOf(groupEntity.getGroupId()),
										false);
							}
						}
					}
				} catch (SpotException e) {
					// A failure posts an error (arg1 = 0) with the exception text, then execution
					// continues past the catch.
					Message msg = new Message();
					msg.arg1 = 0;
					msg.obj = e.getMessage();
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
				// Posted after both success and failure, so the handler still advances the chain
				// (code 3) after an error toast.
				Message msg = new Message();
				msg.arg1 = 1;
				Bundle bundle = new Bundle();
				bundle.putInt("FromWhichWebservice", 3);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	// This method loads Groups for Device from the Server
	private void loadGroupsForDeviceFromServer() {
		// Device-group counterpart of the user loader; unlike it, this passes mHandler to
		// CommunicationManager.getInstance.
		new Utility(mContactActivity).setProgressMessage(
				mContactActivity.progressbarView,
				mContactActivity
						.getResources()
						.getString(
								R.string.contact_screen_progress_text_load_groups));
		mContactActivity.rlNoGroupFound.setVisibility(View.GONE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// The result replaces mGroupEntitiesForDevice; rows built from it are appended
					// to the shared vectors below.
					mGroupEntitiesForDevice = CommunicationManager.getInstance(
							mContactActivity, mHandler)
							.getDeviceContactGroups();

					// As with user groups, an empty result adds no header row for the device
					// section.
					if (mGroupEntitiesForDevice != null
							&& mGroupEntitiesForDevice.size() > 0) {

						if (groupName == null) {
							groupName = new Vector<String>();
							groupId = new Vector<String>();
							groupType = new Vector<Integer>();
						}

						groupName
								.add(mContactActivity
										.getResources()
										.getString(
												R.string.contact_screen_group_list_available_for_device));
						groupId.add("-100");
						groupType.add(GROUP_TYPE_DEVICE);

						for (DeviceGroupEntity groupEntity : mGroupEntitiesForDevice) {
							groupName.add(groupEntity.getGroupName());
							groupId.add(String.valueOf(groupEntity
									.getGroupId()));
							groupType.add(GROUP_TYPE_DEVICE);

							if (groupClicked.containsKey(String.valueOf(groupEntity
									.getGroupId())) == false) {
								groupClicked.put(
										String.valueOf(groupEntity.getGroupId()),
										false);
							}

						}

					}
				} catch (SpotException e) {
					Message msg = new Message();
					msg.arg1 = 0;
					msg.obj = e.getMessage();
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
				// Code 2 is posted after success or failure alike, so with the flag set the
				// handler still goes on to fetch user groups.
				Message msg = new Message();
				msg.arg1 = 1;
				Bundle bundle = new Bundle();
				bundle.putInt("FromWhichWebservice", 2);
				msg.setData(bundle);
				mHandler.sendMessage(msg);

			}
		}).start();
	}

	// deletes the selected user and device groups on the server
	public void deleteGroups() {
		
		// The progress text is set on the calling thread; the selected ids are read and the
		// deletes run on the worker.
		new Utility(mContactActivity).
		setProgressMessage(mContactActivity.progressbarView, mContactActivity.getResources().getString(R.string.contact_screen_progress_text_deleting_groups));

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Selected ids come back as strings and are parsed to int for each server
					// call.
					Vector<String> groupIds = mContactActivity.mContactTabScreenbinder
							.getSelectedUserGroupIds();

					// User groups are deleted one call per id; the first SpotException stops the
					// loop, and deletes already done are not undone.
					for (String str : groupIds) {
				
						CommunicationManager.getInstance(mContactActivity, null)
								.deleteContactGroup(Integer.parseInt(str));
					}

					// Device groups go through removeDeviceContactGroup instead, after all
					// user-group deletes.
					groupIds = mContactActivity.mContactTabScreenbinder
							.getSelectedDeviceGroupIds();

					for (String str : groupIds) {
					
						CommunicationManager
								.getInstance(mContactActivity, null)
								.removeDeviceContactGroup(Integer.parseInt(str));

					}

					// Code 4 makes the handler clear the groups' shared preferences and reload the
					// list from the DB.
					Message msg = new Message();
					msg.arg1 = 1;
					Bundle bundle = new Bundle();
					bundle.putInt("FromWhichWebservice", 4);
					msg.setData(bundle);
					mHandler.sendMessage(msg);

				} catch (SpotException e) {
					// On failure the text comes from Utility.getMessageFromException rather than
					// the raw exception message.
					Message msg = new Message();
					msg.arg1 = 0;
					msg.obj = new Utility(mContactActivity).getMessageFromException(e);
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}

			}

		}).start();

	}

	/**
	 * Demotes one device group: one removeDeviceContactGroup call with the server group id, not a
	 * list position. Success uses code 4, the same reload path as a bulk delete.
	 */
	public void deleteSingleGroupBasedonGroupId(final int groupId) {
		
		new Utility(mContactActivity).
		setProgressMessage(mContactActivity.progressbarView, mContactActivity.getResources().getString(R.string.demoting));

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// Runs on the worker thread; a SpotException posts the exception text as an
					// error instead.
					CommunicationManager.getInstance(mContactActivity, null)
							.removeDeviceContactGroup(groupId);

					Message msg = new Message();
					msg.arg1 = 1;
					Bundle bundle = new Bundle();
					bundle.putInt("FromWhichWebservice", 4);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				} catch (SpotException e) {
					Message msg = new Message();
					msg.arg1 = 0;
					msg.obj = e.getMessage();
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();

	}

	// deletes the selected contacts on the server
	public void deleteContacts() {
		// Deletes every selected contact on a worker, then posts code 9 so the handler restores
		// normal mode and reloads contacts from the DB.
		new Utility(mContactActivity).setProgressMessage(
				mContactActivity.progressbarView,
				mContactActivity
						.getResources()
						.getString(
								R.string.contact_screen_progress_text_deleting_contact));

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The selections are positions in filteredContactEntitiesVector, the filtered
					// list on screen, so they must match the filter that was active when they were
					// picked.
					Vector<Integer> selectedEntity = mContactActivity.mContactTabScreenbinder
							.getSelectedContactEntity();
					for (Integer index : selectedEntity) {
						// The contact id is stored as a string and parsed to int for the server
						// call.
						String conactId = mContactActivity.filteredContactEntitiesVector
								.get(index).getContactId();
						
						int emailAddressId = mContactActivity.filteredContactEntitiesVector.get(index).getFromEmailAddressId();
						int phoneAddressId = mContactActivity.filteredContactEntitiesVector.get(index).getFromPhoneAddressId();
						
						// The address ids always go as a two-element array in the order {email,
						// phone}.
						int []addressIds = {emailAddressId, phoneAddressId};
						CommunicationManager.getInstance(mContactActivity, null)
								.removeContact(Integer.parseInt(conactId), addressIds);
		
					}

					// Reached only after every selected contact was removed; one failure jumps to
					// the catch and skips the rest.
					Message msg = new Message();
					msg.arg1 = 1;
					Bundle bundle = new Bundle();
					bundle.putInt("FromWhichWebservice", 9);
					msg.setData(bundle);
					mHandler.sendMessage(msg);

				} catch (SpotException e) {
					Message msg = new Message();
					msg.arg1 = 0;
					msg.obj = new Utility(mContactActivity).getMessageFromException(e);
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}

			}

		}).start();

	}

	// Alert Dialog for creating a contact group
	public void createContactGroup() {
		// Builds the group-name input in code and places it in the dialog as its only view.
		final EditText etGroupName = new EditText(mContactActivity);
		etGroupName.setHint(mContactActivity
				.getResources().getString(
						R.string.contact_screen_group_name));
		etGroupName.setSingleLine(true);
		etGroupName.setLayoutParams(new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
		etGroupName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		// The dialog is built on SharedData.activity, while its texts and the orientation change
		// go through mContactActivity.
		AlertDialog.Builder builder = new AlertDialog.Builder(SharedData.activity);
		builder.setTitle(mContactActivity
				.getResources().getString(
						R.string.contact_screen_group_name));

		builder.setView(etGroupName);
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mContactActivity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});

		AlertDialog alert = builder.create();
		// The keyboard is forced open when the dialog appears; the OK handler hides it again.
		alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// The positive slot carries the Cancel label and only cancels. The negative slot carries
		// OK and is the one that creates the group.
		alert.setButton(AlertDialog.BUTTON_POSITIVE,
				mContactActivity.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alert.setButton(AlertDialog.BUTTON_NEGATIVE,
				mContactActivity.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Blank or whitespace-only names create nothing, but the dialog still
						// closes. A non-blank name is sent untrimmed, e.g. " Team " stays " Team
						// ".
						if (etGroupName.getText().toString().trim().length() > 0) {
							createGroup(etGroupName.getText().toString());
						}
						// The keyboard is hidden through the input field's window token before the
						// dialog is dismissed.
						closeSoftKeyboard();
						mContactActivity
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						dialog.dismiss();
					}

					private void closeSoftKeyboard() {
						InputMethodManager imm = (InputMethodManager) mContactActivity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(etGroupName.getWindowToken(), 0);
					}
				});

		alert.show();
	}

	/**
	 * Creates a new group on the device through addNewContactGroupToDevice with -1 as the first
	 * argument. Success posts code 5, which clears group shared preferences and reloads from the
	 * DB.
	 */
	private void createGroup(final String groupName) {

		new Utility(mContactActivity).setProgressMessage(
				mContactActivity.progressbarView,
				mContactActivity
						.getResources()
						.getString(
								R.string.contact_screen_progress_text_creating_group));
		// The no-group placeholder is hidden so the progress view is not shown on top of it.
		if (mContactActivity.rlNoGroupFound.getVisibility() == View.VISIBLE) {
			mContactActivity.rlNoGroupFound.setVisibility(View.GONE);
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// Runs on the worker thread; a SpotException is turned into an error message
					// for the handler.
					CommunicationManager.getInstance(mContactActivity, null)
							.addNewContactGroupToDevice(-1, groupName);

					Message msg = new Message();
					msg.arg1 = 1;
					Bundle bundle = new Bundle();
					bundle.putInt("FromWhichWebservice", 5);
					msg.setData(bundle);
					mHandler.sendMessage(msg);

				} catch (SpotException e) {
					Message msg = new Message();
					msg.arg1 = 0;
					msg.obj = new Utility(mContactActivity).getMessageFromException(e);
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}

			}
		}).start();
	}

	// Promotes an existing user group to the device
	private void moveGroupToDevice(final int groupId, final int groupIndex) {

		// Promotes an existing group with addExistingContactGroupToDevice(groupId, groupIndex);
		// the only caller passes -1 as groupIndex. Success shares code 5 with group creation.
		new Utility(mContactActivity).setProgressMessage(
				mContactActivity.progressbarView,
				mContactActivity.getResources().getString(
						R.string.promoting));

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// Server id and index are passed through unchanged from the caller.
					CommunicationManager.getInstance(mContactActivity, null)
							.addExistingContactGroupToDevice(groupId, groupIndex);

					Message msg = new Message();
					msg.arg1 = 1;
					Bundle bundle = new Bundle();
					bundle.putInt("FromWhichWebservice", 5);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				} catch (SpotException e) {
					Message msg = new Message();
					msg.arg1 = 0;
					msg.obj = e.getMessage();
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Shows nothing when SharedData.activity is null.
	 */
	public void createAlertDialog(String title, String bodyText) {
		if (SharedData.activity != null) {
			new ShowAlertDialog(SharedData.activity)
					.showDialog(title, bodyText, true);
		}
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that constructs the controller.
	 * msg.what 100, 99 and 1003 are checked first. Worker messages leave what at 0, so they land
	 * in the arg1 branch: 0 for error, 1 for success plus a code. Example: a successful device
	 * fetch arrives as what 0, arg1 1, code 2.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 100: sync finished
			if (msg.what == 100) {
				// After a sync, the visible layout is rebuilt from the DB; any text in msg.obj is
				// shown as a centred toast.
				mContactActivity.progressbarView.setVisibility(View.GONE);
				if (mContactActivity.CURRENT_LAYOUT == 3) {
					loadAllContactGroupsFromDB();
				} else if (mContactActivity.CURRENT_LAYOUT == 4) {
					mContactActivity.loadContactsFromDb();
				}

				if (msg.obj != null) {
					String errorMsg = (String) msg.obj;
					new Utility(mContactActivity).showToast(errorMsg,
							Gravity.CENTER);
				}

			} 
			// 99: sync failed
			else if (msg.what == 99) {

				// On sync failure the adapter is set from whatever data is loaded. A null msg.obj
				// gets the generic failure dialog instead of a toast.
				if (mContactActivity.CURRENT_LAYOUT == 3) {
					mContactActivity.setAdapterForList(3);
				} else if (mContactActivity.CURRENT_LAYOUT == 4) {
					mContactActivity.setAdapterForList(4);
				}

				if (msg.obj != null) {
					String errorMsg = (String) msg.obj;
					new Utility(mContactActivity).showToast(errorMsg,
							Gravity.CENTER);

				} else {
					createAlertDialog(
							mContactActivity.getResources().getString(
									R.string.contact_screen_syncing_failed),
							mContactActivity
									.getResources()
									.getString(
											R.string.contact_screen_syncing_msg_fail));
				}
			}
			// 1003: contact search done
			else if (msg.what == 1003) {
				mContactActivity
						.refreshListOnSearchContact((Vector) msg.obj);
			} else {

				// Errors still reset the adapter for the visible layout, so the list does not stay
				// under the progress view, and the text is toasted at the bottom.
				if (msg.arg1 == 0) {

					// Nothing is set for any layout other than 3 or 4.
					if (mContactActivity.CURRENT_LAYOUT == 3) {
						mContactActivity.setAdapterForList(3);
					} else if (mContactActivity.CURRENT_LAYOUT == 4) {
						mContactActivity.setAdapterForList(4);
					}

					if (msg.obj != null) {
						Utility utility = new Utility(mContactActivity);
						utility.showToast(msg.obj.toString(), Gravity.BOTTOM);
					}

				} else if (msg.arg1 == 1) {
					// The code is read from the message bundle; a missing key reads as 0 and
					// matches no branch.
					Bundle bundle = msg.getData();
					// all groups loaded from DB
					if (bundle.getInt("FromWhichWebservice") == 6) {
						mContactActivity.setAdapterForList(3);
					// device groups loaded from server
					} else if (bundle.getInt("FromWhichWebservice") == 2) {
						// The flag is cleared before the second fetch, so that fetch's own message
						// finishes the chain instead of starting another.
						if (isLoadAllContactGroup) {
							// reset the flag so the other group type is loaded only once
							isLoadAllContactGroup = false;
							loadGroupsForUserFromServer();

						} else {
							mContactActivity.setAdapterForList(3);
						}
					// user groups loaded from server
					} else if (bundle.getInt("FromWhichWebservice") == 3) {
						if (isLoadAllContactGroup) {
							// reset the flag so the other group type is loaded only once
							isLoadAllContactGroup = false;

							loadGroupsForDeviceFromServer();
						} else {
							mContactActivity.setAdapterForList(3);
						}
					// groups deleted
					} else if (bundle.getInt("FromWhichWebservice") == 4) {
						// Groups deleted or demoted; cached group preferences are cleared before
						// reloading from the DB.
						mContactActivity.deleteSharedPrefForGroups();

						loadAllContactGroupsFromDB();
					// contacts deleted
					} else if (bundle.getInt("FromWhichWebservice") == 9) {

						// Code 9 leaves delete mode on screen: search text cleared and visible
						// again, edit and add icons restored.
						if(mContactActivity.etSearch.getText().toString().length() > 0){
							mContactActivity.etSearch.setText(null);
						}
						mContactActivity.etSearch.setVisibility(View.VISIBLE);

						mContactActivity.btnDoneAdd
								.setBackgroundResource(R.drawable.selector_edit_btn);
						mContactActivity.btnSearch
								.setBackgroundResource(R.drawable.selector_add_green_btn);
						
						// disable add button here for to device validation failed
						mContactActivity.disableAddButtonOnDeviceValidationFail();
						
						// Contacts are reloaded from the DB after the add button's state is
						// rechecked.
						mContactActivity.loadContactsFromDb();
					// group created or promoted
					} else if (bundle.getInt("FromWhichWebservice") == 5) {
						// Group created or promoted: the same clear-then-reload as a delete.
						mContactActivity.deleteSharedPrefForGroups();
						loadAllContactGroupsFromDB();
					// all contacts loaded
					} else if (bundle.getInt("FromWhichWebservice") == 7) {

						// Codes 7 and 8 are not posted by this class; they only set the contact
						// adapter or refresh the search result from msg.obj.
						mContactActivity.setAdapterForList(4);
					// contact search
					} else if (bundle.getInt("FromWhichWebservice") == 8) {
						mContactActivity
								.refreshListOnSearchContact((Vector) msg.obj);
					}

				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		if (mContactActivity.CURRENT_LAYOUT == 3) {
			// Header rows (id "-100") do nothing. Other groups open GroupContactScreen with the
			// name cut to 14 characters and the id as a string, using request code 4.
			if (Integer.parseInt(groupId.get(position)) >= 0) {
				Intent intent = new Intent(mContactActivity,
						GroupContactScreen.class);
				intent.putExtra("GroupName", new Utility(mContactActivity).getTruncateString((groupName.get(position)), 14));
				intent.putExtra("GroupId", groupId.get(position));
				mContactActivity.startActivityForResult(intent, 4);
			}
			return;
		} else if (mContactActivity.CURRENT_LAYOUT == 4) {

			// Contact rows are looked up in the filtered vector by list position, the same source
			// the delete path uses.
			int contactId = Integer
					.parseInt(mContactActivity.filteredContactEntitiesVector
							.get(position).getContactId());

			int []addressIds = {mContactActivity.filteredContactEntitiesVector.get(position).getFromEmailAddressId(),
								mContactActivity.filteredContactEntitiesVector.get(position).getFromPhoneAddressId()};
			// Only rows whose contact id is above iListTitleId open the editor (request code 3),
			// with delete enabled and the {email, phone} address ids.
			if (contactId > mContactActivity.iListTitleId) {
				Intent intent = new Intent(mContactActivity,
						ContactsAddManually.class);
				intent.putExtra("ENABLE_DELETE", true);
				intent.putExtra("ContactId", contactId);
				intent.putExtra("ADDRESS_IDS", addressIds);
				mContactActivity.startActivityForResult(intent, 3);
			}

			return;
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {

		// Long presses act only on the group list and only with a connection and the allowed
		// device mode; otherwise the matching dialog is shown.
		Utility util = new Utility(mContactActivity);
		if (util.isInternetConnected() && SharedData.isDeviceInTrackOrStandbyMode) {
			if (mContactActivity.CURRENT_LAYOUT == 3) {

				// Choose by row type: device rows offer demote, user rows offer promote.
				if (groupType.get(arg2).equals(GROUP_TYPE_DEVICE)) {
					// Header rows (negative id) are skipped; the list position, not the group id,
					// goes to the dialog.
					if (Integer.parseInt(groupId.get(arg2)) >= 0) {
						showDialogForPromoteorDemoteGroup(
								mContactActivity
										.getResources()
										.getString(
												R.string.contact_screen_demote_group_title),
								mContactActivity
										.getResources()
										.getString(
												R.string.contact_screen_demote_msg),
								mContactActivity
										.getResources()
										.getString(
												R.string.contact_screen_demote),
								mContactActivity.getResources().getString(
										R.string.cancel), arg2);
					}
				} else if (groupType.get(arg2).equals(GROUP_TYPE_USER)) {
					if (Integer.parseInt(groupId.get(arg2)) >= 0) {
						showDialogForPromoteorDemoteGroup(
								mContactActivity
										.getResources()
										.getString(
												R.string.contact_screen_promote_group_title),
								mContactActivity
										.getResources()
										.getString(
												R.string.contact_screen_promote_msg),
								mContactActivity
										.getResources()
										.getString(
												R.string.contact_screen_promote),
								mContactActivity.getResources().getString(
										R.string.cancel), arg2);
					}
				}
			}

		} else if(SharedData.isDeviceInTrackOrStandbyMode) {
			mContactActivity.showNoInterntConnectionDialog();
		}
		else{
			mContactActivity.showNoOperationAllowedDialog();
		}

		// On the group list the long press is reported as consumed, so no item click follows.
		return mContactActivity.CURRENT_LAYOUT == 3;
	}

	/**
	 * The groupId parameter is a list position. The group id is read from the groupId field only
	 * when the user answers, and the action is picked by matching the title against the two
	 * resource strings.
	 */
	public void showDialogForPromoteorDemoteGroup(final String title,
			String message, String postiveButtonText,
			String negativeButtonText, final int groupId) {
		ShowAlertDialog dialog = new ShowAlertDialog(SharedData.activity);
		
		dialog.showDialog(title, message, postiveButtonText, negativeButtonText,
				new ShowAlertDialog.AlertResult() {

					@Override
					public void calledOnAlertDialogResponse(Message msg) {
						// Acts only on a response whose what is 1; any other value does nothing.
						if (msg.what == 1) {
							// Only the demote title leads to deleteSingleGroupBasedonGroupId, so a
							// title matching neither string has no effect.
							if (title
									.equals(mContactActivity
											.getResources()
											.getString(
													R.string.contact_screen_demote_group_title))) {

								deleteSingleGroupBasedonGroupId(Integer
										.parseInt(ContactTabScreenController.this.groupId.get(groupId)));

							} else if (title
									.equals(mContactActivity
											.getResources()
											.getString(
													R.string.contact_screen_promote_group_title))) {

								// Promotion passes -1 as the group index to moveGroupToDevice.
								moveGroupToDevice(
										Integer.parseInt(ContactTabScreenController.this.groupId.get(groupId)),
										-1);

							}

						}
					}
				});
	}

}
