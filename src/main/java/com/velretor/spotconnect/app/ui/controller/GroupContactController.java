/*
 * Handles the groups and add buttons and the row taps of a GroupContactScreen, opening contact
 * screens for the group whose id is parsed from the screen's sGroupId string. Adding contacts
 * needs both an internet connection and SharedData.isDeviceInTrackOrStandbyMode; otherwise an
 * alert says which condition failed. Contact screens are started for a result with request code 3
 * for the server screen and for editing a contact, and 1 for manual entry, so the screen's result
 * handling must match these codes. A radio-button dialog sends its choice to the same launch
 * methods.
 */
package com.velretor.spotconnect.app.ui.controller;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.ContactScreenForNative_Server;
import com.velretor.spotconnect.app.ui.activity.ContactsAddManually;
import com.velretor.spotconnect.app.ui.activity.GroupContactScreen;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.app.util.Utility;

public class GroupContactController implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Set once, in the constructor; every view comparison and launch goes through this screen.
	 */
	private GroupContactScreen mGroupContactScreen;

	/**
	 * Constructor for GroupContactController.
	 * 
	 * @param groupContactScreen
	 *            of GroupContactScreen Activity.
	 */
	public GroupContactController(GroupContactScreen groupContactScreen) {
		this.mGroupContactScreen = groupContactScreen;
	}

	@Override
	public void onClick(View v) {
		// A new Utility is built on every click and is used here only for the connectivity check.
		Utility util = new Utility(mGroupContactScreen);
		if (v == mGroupContactScreen.btnGroups) {
			mGroupContactScreen.finish();
		} else if (v == mGroupContactScreen.btnAdd) {
			// Mode on with a connection opens the server contact screen, mode on without one shows
			// the no-internet alert, and mode off shows the operation-not-allowed alert whatever
			// the connectivity.
			if(util.isInternetConnected() && SharedData.isDeviceInTrackOrStandbyMode){
				launchSpotContactScreen();
			}else if(SharedData.isDeviceInTrackOrStandbyMode){
				showNoInternetConnectionDialog();
			}else{
				showNoOperationAllowedDialog();
			}
		}
	}

	/******
	 * This method displays dialog for no-internet connection.
	 */
	private void showNoInternetConnectionDialog() {
		// The alert is built on SharedData.activity rather than this screen, so it appears on
		// whichever activity that shared field holds.
		ShowAlertDialog showalert = new ShowAlertDialog(SharedData.activity);
		showalert.showDialog(null, mGroupContactScreen.getResources().getString(R.string.contact_add_manually_no_internet_msg));
	}
	/**
	 * This method displays dialog which does not permit the 
	 * operation allowed.
	 */
	public void showNoOperationAllowedDialog() {
		ShowAlertDialog alert = new ShowAlertDialog(SharedData.activity);
		alert.showDialog(null, mGroupContactScreen.getResources()
				.getString(R.string.operation_not_allowed));
	}

	/**************
	 * This method shows a alert dialog to select either to add contacts from spot server else from mobile contact manually
	 */
	public void createDialogForAddingContactsFrom() {
		// The array holds a single entry, the server option, at index 0, which is also the
		// preselected index passed below.
		final String[] items = {
				mGroupContactScreen.getResources().getString(R.string.contact_screen_dialog_select_contact_from_server),
				 };

		ShowAlertDialog alert = new ShowAlertDialog(mGroupContactScreen);
		alert.showDialogWithRadioButtonGeneral(mGroupContactScreen.getResources().getString(R.string.contact_screen_dialog_select_contact_title), null,
				items, 0, mGroupContactScreen.getResources().getString(R.string.cancel), null,
				new ShowAlertDialog.AlertResult() {
					@Override
					public void calledOnAlertDialogResponse(Message msg) {
						// arg1 equal to 2 is treated as a selection, with msg.obj holding the
						// chosen index as an Integer: 0 or 2 opens the server contact screen and 1
						// opens manual entry.
						if (msg.arg1 == 2) {
							Integer objectValue = (Integer) msg.obj;
							if (objectValue == 0) {
								launchSpotContactScreen();
							} else if (objectValue == 1) {
								launchAddManuallyContactScreen();
							}else if (objectValue == 2) {
								launchSpotContactScreen();
							}
						}
					}
				});
	}
	
	public void launchSpotContactScreen() {
		Intent intent = new Intent(mGroupContactScreen,
				ContactScreenForNative_Server.class);
		// parseInt needs sGroupId to be a decimal integer: "12" becomes 12, while anything else
		// throws NumberFormatException.
		intent.putExtra("groupId", Integer.parseInt(mGroupContactScreen.sGroupId));
		intent.putExtra("ID", 1);
		mGroupContactScreen.startActivityForResult(intent,
				3);
	}

	private void launchAddManuallyContactScreen() {
		Intent intent = new Intent(mGroupContactScreen, ContactsAddManually.class);
		intent.putExtra("groupId", Integer.parseInt(mGroupContactScreen.sGroupId));
		mGroupContactScreen.startActivityForResult(intent, 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows without a tag are ignored. The tag holds the contact id as text and is parsed to an
		// int below.
		if (view.getTag() != null) {
			Intent intent = new Intent(mGroupContactScreen, ContactsAddManually.class);
			// The address type's ending sets EmailAndPhone: "sms" gives 2, "smtp" gives 1, and any
			// other type adds no extra. position indexes mAddressEntitiesShowInList, so that list
			// must follow the adapter's row order.
			if(mGroupContactScreen.mAddressEntitiesShowInList.get(position).getAddressType().endsWith("sms")){
				intent.putExtra("EmailAndPhone", 2);
			}else if(mGroupContactScreen.mAddressEntitiesShowInList.get(position).getAddressType().endsWith("smtp")){
				intent.putExtra("EmailAndPhone", 1);
			}
			intent.putExtra("ContactId", Integer.parseInt(view.getTag().toString()));
			intent.putExtra("groupId", Integer.parseInt(mGroupContactScreen.sGroupId));
			mGroupContactScreen.startActivityForResult(intent, 3);
		}
	}
}
