package com.velretor.spotconnect.app.ui.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.PreDefMsgScreen;
import com.velretor.spotconnect.app.ui.activity.TypeAndSendActivity;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.app.util.Utility;

/**
 * This class contains the actions which are been performed by the PreDefinedMessage Screen on click of anthe item.
 * This class is refereneced in PreDefinedMesssage Screen controller variable.
 */
public class PreDefMsgScreenController implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

	// Tag for this class.
	String TAG = PreDefMsgScreenController.class.getSimpleName();
	private PreDefMsgScreen mPreDefScreen;


	/**
	 * Constructor of the PreDefinedMessageScreenController
	 * 
	 * @param favoriteScreen
	 *            instance of the PreDefinedMessage Screen
	 */
	public PreDefMsgScreenController(PreDefMsgScreen favoriteScreen) {
		super();
		this.mPreDefScreen = favoriteScreen;
	}

	/**
	 * implements the onItemClick to the list items in the PreDefMsgScreen
	 * 
	 * @param arg0
	 * @param v
	 * @param position
	 * @param arg3
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position,
			long arg3) {

		Utility utility = new Utility(mPreDefScreen);
		// Actions need both a connection and track or standby mode. With the mode but no
		// connection, a toast is shown; outside the mode, the no-operation dialog is shown.
		if (utility.isInternetConnected() && SharedData.isDeviceInTrackOrStandbyMode) {

			// if the current list item is PreDefined Message.
			if (mPreDefScreen.messageIds.get(position) >= 0) {
				Bundle bundle = new Bundle();
				bundle.putInt("message_id", mPreDefScreen.messageIds.get(position));
				// messageIds and messagesText must be parallel lists indexed by list position;
				// getItem only converts the position back to an int index.
				bundle.putString("message", getItem(position));
				Intent tnsActivity = new Intent(mPreDefScreen,
						TypeAndSendActivity.class);
				tnsActivity.putExtra("CALLING_CLASS", PreDefMsgScreen.class.getSimpleName());
				tnsActivity.putExtras(bundle);
				mPreDefScreen.startActivityForResult(tnsActivity, 0);

			}
		} else if(SharedData.isDeviceInTrackOrStandbyMode) {
			new Utility(mPreDefScreen).showToast(mPreDefScreen.getResources().getString(R.string.predefined_msg_screen_no_internet_msg), Gravity.BOTTOM);
		}else{
			mPreDefScreen.showNoOperationAllowedDialog();
		}
	}

	/**
	 * returns the item present in the ListView
	 * 
	 * @param key
	 * @return String value associated with the key.
	 */
	private String getItem(Object key) {
		return mPreDefScreen.messagesText.get(Integer.parseInt(String.valueOf(key))).toString();
	}

	@Override
	public void onClick(View view) {

		Utility utility = new Utility(mPreDefScreen);
		// When edit button is clicked, show the delete and select all buttons.
		if (view ==  mPreDefScreen.btnEditPredefinedMessage) {
			if((utility.isInternetConnected()) && SharedData.isDeviceInTrackOrStandbyMode ){
				mPreDefScreen.btnAddPredefinedMessage.setVisibility(View.GONE);
				mPreDefScreen.btnEditPredefinedMessage.setVisibility(View.GONE);
				mPreDefScreen.btnDeletePredefinedMessage.setVisibility(View.VISIBLE);
				mPreDefScreen.btnSelectAllPredefinedMessage.setVisibility(View.VISIBLE);
				mPreDefScreen.isLayoutForDelete = true;
				mPreDefScreen.setAdapterForMessage();
			}else if(SharedData.isDeviceInTrackOrStandbyMode) {
				// If there is no internet connection then display the no
				// connection dialog.
				mPreDefScreen.showNoInterntConnectionDialog();
			}else{
				mPreDefScreen.showNoOperationAllowedDialog();
			}

		} 
		// When add button is clicked..
		else if (view == mPreDefScreen.btnAddPredefinedMessage) {
			if(utility.isInternetConnected() && SharedData.isDeviceInTrackOrStandbyMode){

				Intent tnsActivity = new Intent(mPreDefScreen, TypeAndSendActivity.class);
				tnsActivity.putExtra("CALLING_CLASS", PreDefMsgScreen.class.getSimpleName());
				tnsActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mPreDefScreen.startActivityForResult(tnsActivity, 0);
			}else if(SharedData.isDeviceInTrackOrStandbyMode) {
				mPreDefScreen.showNoInterntConnectionDialog();
			}else {
				mPreDefScreen.showNoOperationAllowedDialog();
			}
		} 
		// When delete button is clicked and messages are selected, delete them
		// and change the layout.
		else if (view ==  mPreDefScreen.btnDeletePredefinedMessage) {

			int count = mPreDefScreen.mPreDefMsgScreenDatabinder.getSelectedMsgCount();
			// A delete tap with no selection does nothing, and the screen stays in delete mode.
			if (count != 0) {
				if(utility.isInternetConnected() && SharedData.isDeviceInTrackOrStandbyMode){
					mPreDefScreen.btnAddPredefinedMessage.setVisibility(View.VISIBLE);
					mPreDefScreen.btnEditPredefinedMessage.setVisibility(View.VISIBLE);
					mPreDefScreen.btnDeletePredefinedMessage.setVisibility(View.GONE);
					mPreDefScreen.btnSelectAllPredefinedMessage.setVisibility(View.GONE);
					mPreDefScreen.isLayoutForDelete = false;
					deleteFavoritesFromTheTable();

				}else if(SharedData.isDeviceInTrackOrStandbyMode){
					mPreDefScreen.showNoInterntConnectionDialog();
				}else{
					mPreDefScreen.showNoOperationAllowedDialog();
				}

			}
		} else if (view == mPreDefScreen.btnSelectAllPredefinedMessage) {

			// True means the next tap selects all messages and switches the button to the
			// deselect-all image.
			if (mPreDefScreen.isSelectAllDisplayed) {

				mPreDefScreen.isSelectAllDisplayed = false;
				mPreDefScreen.btnSelectAllPredefinedMessage
				.setBackgroundResource(R.drawable.selector_deselectall_btn);
				mPreDefScreen.mPreDefMsgScreenDatabinder.setSelectedAll(true);
			} else {

				mPreDefScreen.isSelectAllDisplayed = true;
				mPreDefScreen.btnSelectAllPredefinedMessage
				.setBackgroundResource(R.drawable.selector_selectall_btn);
				mPreDefScreen.mPreDefMsgScreenDatabinder.deSelectAll();
			} 
		}
	}

	/**
	 * Deletes the selected messages.
	 */
	public void deleteFavoritesFromTheTable() {

		mPreDefScreen.mPreDefMsgScreenDatabinder.deleteSelectedMessages(mHandlerChangeAdapter);

	}

	/**
	 * Handler for the refreshing the ListView data on DeleteFavorite.
	 */
	private Handler mHandlerChangeAdapter = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (mPreDefScreen.progressDialog != null)
				mPreDefScreen.progressDialog.setMessage(mPreDefScreen.getResources().getString(R.string.loading));
			// Only arg1 == 0 refreshes data. With two or fewer list items the list is not rebound
			// and showProperLayout(false) is used instead.
			if (msg.arg1 == 0) {

				mPreDefScreen.deleteSharedPrefrenceForMsgs();
				if (mPreDefScreen.getListItems() > 2) {
					mPreDefScreen.setAdapterForMessage();
				} else {
					mPreDefScreen.showProperLayout(false);
				}
			} else if (msg.arg1 == 2) {
			}

			// The progress dialog is dismissed for every result code.
			if (mPreDefScreen.progressDialog != null && mPreDefScreen.progressDialog.isShowing()) {
				mPreDefScreen.progressDialog.dismiss();
			}
		};
	};

	/**
	 * When the user Long Click on the message item coming in the List.
	 * 
	 * @param arg0
	 * @param arg1
	 * @param arg2
	 * @param arg3
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {

		Utility util = new Utility(mPreDefScreen);
		if(util.isInternetConnected() && SharedData.isDeviceInTrackOrStandbyMode) {
			// Negative ids never get a promote or demote dialog.
			if (mPreDefScreen.messageIds.get(arg2) >= 0) {

				// When user tries to demote the message.
				if (mPreDefScreen.messagesType.get(arg2).equals("Device")) {

					showDialogForPromoteorDemoteGroup(mPreDefScreen.getResources().getString(
							R.string.predefined_msg_screen_demote_msg_title),
							mPreDefScreen.getResources().getString(
									R.string.predefined_msg_screen_demote_msg),
									mPreDefScreen.getResources().getString(
											R.string.contact_screen_demote),
											mPreDefScreen.getResources().getString(R.string.cancel),mPreDefScreen.messageIds.get(arg2));
				}
				// When the user tries to promote the message.
				else if (mPreDefScreen.messagesType.get(arg2).equals("User")) {

					showDialogForPromoteorDemoteGroup(mPreDefScreen.getResources().getString(
							R.string.predefined_msg_screen_promote_msg_title),
							mPreDefScreen.getResources().getString(
									R.string.predefined_msg_screen_promote_msg),
									mPreDefScreen.getResources().getString(
											R.string.contact_screen_promote),
											mPreDefScreen.getResources().getString(R.string.cancel),mPreDefScreen.messageIds.get(arg2));
				}
			}
		}else if(SharedData.isDeviceInTrackOrStandbyMode) {
			new Utility(mPreDefScreen).showToast(mPreDefScreen.getResources().getString(R.string.predefined_msg_screen_no_internet_msg), Gravity.BOTTOM);
		}else {
			mPreDefScreen.showNoOperationAllowedDialog();
		}
		// The long press is reported as consumed.
		return true;
	}

	/**
	 * Implements the AlertResult interface for initializing the methods.
	 * 
	 * @param title
	 *            Title of the dialog box.
	 * @param message
	 *            Message which is been displayed in Alert Dialog.
	 * @param postiveButtonText
	 *            Text which is displayed in postive button.
	 * @param negativeButtonText
	 *            Text which is displayed in negative button.
	 * @param msgId
	 *            Id of the message to demote or promote.
	 */
	public void showDialogForPromoteorDemoteGroup(final String title,
			String message, String postiveButtonText, String negativeButtonText, final int msgId) {

		// The dialog is built on SharedData.activity, not on mPreDefScreen.
		ShowAlertDialog showAlertDialog = new ShowAlertDialog(SharedData.activity);
		showAlertDialog.showDialog(title, message, postiveButtonText,
				negativeButtonText, new ShowAlertDialog.AlertResult() {

			@Override
			public void calledOnAlertDialogResponse(Message msg) {
				// Only what == 1 triggers an action; any other response closes the dialog without
				// changes.
				if (msg.what == 1) {
					Utility util = new Utility(mPreDefScreen);
					// Connectivity and mode are checked again at confirm time, so losing either
					// while the dialog is open makes the confirmation do nothing. This unbraced if
					// governs the whole demote/promote branch.
					if(util.isInternetConnected() && SharedData.isDeviceInTrackOrStandbyMode)
						// When user tries to demote the message.
						if (title.equals(mPreDefScreen.getResources().getString(
								R.string.predefined_msg_screen_demote_msg_title))) {

							mPreDefScreen.mPreDefMsgScreenDatabinder.deleteMessageBasedOnMsgId(mHandlerChangeAdapter, msgId);
						}
						// When the user tries to promote the message.
						else if (title.equals(mPreDefScreen.getResources()
								.getString(
										R.string.predefined_msg_screen_promote_msg_title))) {

							mPreDefScreen.mPreDefMsgScreenDatabinder.moveMessageBasedOnMsgId(mHandlerChangeAdapter, msgId);		

						}
				}
			}
		});

	}

}
