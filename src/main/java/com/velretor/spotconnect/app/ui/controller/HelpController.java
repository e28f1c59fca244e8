package com.velretor.spotconnect.app.ui.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.bluetoothadapter.BluetoothCommandSender;
import com.velretor.spotconnect.app.ui.activity.AddMessageActivity;
import com.velretor.spotconnect.app.ui.activity.HelpActivity;
import com.velretor.spotconnect.app.ui.activity.SelectGroupActivity;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.entities.response.QueryStatusEntity;

/***
 * This Controller is responsible for any type of action performed on Help
 * Screen such as when Message Select Clicked, Select Group Clicked, 
 * Cancel Button Clicked etc..
 */
public class HelpController implements View.OnClickListener,GlobalConstants.ResponseConstant {

	/** Object of HelpActivity. */
	private HelpActivity mHelpActivity;
	boolean cancelCheckin = false;
	String TAG = HelpController.class.getSimpleName();
	/**
	 * Constructor for HelpController.
	 * 
	 * @param helpActivity
	 *            Object of HelpActivity.
	 */
	public HelpController(HelpActivity helpActivity) {
		this.mHelpActivity = helpActivity;
	}

	/**
	 * This method is responsiable for call the specific performing of view
	 * while onclick event occurs.
	 * 
	 * @param v
	 *            View for onClick event.
	 */
	@Override
	public void onClick(View v) {
		// Both flags are cleared on every click, so only the cancel or send branch below leaves
		// one of them set.
		mHelpActivity.sendHelpCancelbuttonClicked = false;
		mHelpActivity.sendHelpButtonClicked = false;

		if (v == mHelpActivity.rlMessageSelect) {
			Intent intent = new Intent();
			intent.setAction(mHelpActivity.getResources().getString(
					R.string.action_addmessage_screen_from_help_activity_button_addmsg));
			intent.putExtra("CURRENTMODE", "Help");
			intent.setClass(mHelpActivity, AddMessageActivity.class);
			// Request code 1 is for the message pick and request code 0 is for the group pick.
			// Both open in "Help" mode.
			mHelpActivity.startActivityForResult(intent, 1);
		} else if (v == mHelpActivity.tvSelectGroup) {
			Intent intent = new Intent();
			intent.setAction(mHelpActivity.getResources().getString(
					R.string.action_select_group_screen_from_help_activity_btn_contctgroup));
			intent.putExtra("CURRENTMODE", "Help");
			intent.setClass(mHelpActivity, SelectGroupActivity.class);
			mHelpActivity.startActivityForResult(intent, 0);
		} else if (v == mHelpActivity.btnCancelHelp) {
			// The group label is reset to the stored help group before the cancel command goes
			// out.
			mHelpActivity.tvSelectGroup.setText(UserSharedPreference
					.getInstance(mHelpActivity).getContactGroupForHelp());
			/** Command 5 cancels help on the device. */
			new BluetoothCommandSender(mHelpActivity,mHelpActivity)
					.sendBluetoothCommand(5,
							null);
			// The cancel button is disabled so a second tap cannot resend command 5 from this
			// button.
			mHelpActivity.sendHelpCancelbuttonClicked = true;
			mHelpActivity.btnCancelHelp.setEnabled(false);
			mHelpActivity.tvSelectedMessage.setText(mHelpActivity
					.getResources().getString(
							R.string.screen_title_add_message_screen));
			// The stored predefined help message is cleared, and the message label falls back to
			// the screen title text.
			UserSharedPreference.getInstance(mHelpActivity)
					.setPredefineMsgForHelp(null);
			mHelpActivity.messageType.setText(null);
		} else if (v == mHelpActivity.btnSendHelpMsg) {
			/** Command 4 sends help from the device. */
			new BluetoothCommandSender(mHelpActivity,mHelpActivity).sendBluetoothCommand(
					4, null);
			// After help is sent, the group and message pickers are usable again. Send is disabled
			// so command 4 cannot be sent twice by a double tap.
			mHelpActivity.tvSelectGroup.setEnabled(true);
			mHelpActivity.rlMessageSelect.setClickable(true);
			mHelpActivity.sendHelpButtonClicked =true;
			mHelpActivity.btnSendHelpMsg.setEnabled(false);
		} else if(v==mHelpActivity.previousHelpMessageHelpBtn){
			mHelpActivity.showSendHelpPreviousDialog();
		}else if(v == mHelpActivity.nextMessageHelpBtn){
			mHelpActivity.showSendHelpNextDialog();
		}else if(v == mHelpActivity.messageSentHelpBtn){
			mHelpActivity.showSendHelpSentDialog();	
		}
	}

	
	/**
	 * This method displays the progress dialog to the user.
	 */
	public void showProgressDialog(String message) {
		// This reuses the activity's single dialog, so a new message replaces the one shown.
		mHelpActivity.dialog.setCancelable(true);
		mHelpActivity.dialog.setMessage(message);
		mHelpActivity.dialog.show();
	}
	/**
	 * Handler used by others class to trigger the new event of Bluetooth.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only arg1 1553 is handled. Within it, only command code 52 updates the screen.
			if (msg.arg1 == 1553) {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					/** Update application on a query status response. */
					if (bundle
							.getInt("Command Code") == GlobalConstants.CommmanCodeDecimal.COMMANDCODE_QUERYSTATUS) {
						// A null obj keeps the previously stored status entity, but
						// UpdateApplication still runs.
						if (msg.obj != null)
							SharedData.QUERY_STATUS_ENTITY_RESPONSE = ((QueryStatusEntity) msg.obj);
						mHelpActivity.UpdateApplication(msg);
					}
				}
			}
		}
	};

}
