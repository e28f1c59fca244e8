/*
 * Routes clicks on the assist screen and receives device responses for it, working directly on the
 * fields of the AssistScreen passed to the constructor. Message and group selection open
 * AddMessageActivity and SelectGroupActivity for a result, with CALLING_CLASS set to AssistScreen,
 * which AddMessageActivity's controller checks to choose its assist branch. Send and cancel issue
 * device commands 12 and 14 and disable their own buttons. mHandler copies query-status responses
 * into SharedData before asking the screen to update.
 */
package com.velretor.spotconnect.app.ui.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.bluetoothadapter.BluetoothCommandSender;
import com.velretor.spotconnect.app.storedvalue.GSMessageDetails;
import com.velretor.spotconnect.app.ui.activity.AddMessageActivity;
import com.velretor.spotconnect.app.ui.activity.AssistScreen;
import com.velretor.spotconnect.app.ui.activity.SelectGroupActivity;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.entities.response.QueryStatusEntity;

public class AssistController implements View.OnClickListener, GlobalConstants.ResponseConstant {

	private AssistScreen mAssistScreen;
	
	public AssistController(AssistScreen assistScreen) {
		this.mAssistScreen = assistScreen;
	}

	/**
	 * Both click flags are cleared first, so after any click at most the flag of the send or
	 * cancel branch just taken is true.
	 */
	@Override
	public void onClick(View v) {
		/**
		 * To handle clickable events for all the UI components at different
		 * conditions
		 */
		mAssistScreen.sendAssistCancelbuttonClicked = false;
		mAssistScreen.sendAssistButtonClicked = false;

		if (v == mAssistScreen.rlMessageSelect) {
			//select message
			
			final int ASSIST_REQUEST_CODE=1;			
			Intent intent=new Intent();
			intent.putExtra("CALLING_CLASS", AssistScreen.class
					.getSimpleName());
			intent.setClass(mAssistScreen,AddMessageActivity.class);
			mAssistScreen.startActivityForResult(intent, ASSIST_REQUEST_CODE);
			
		} else if (v == mAssistScreen.rlSelectGroup) {

			final int SELECT_GROUP_REQUEST_CODE=0;
			Intent intent=new Intent();
			intent.putExtra("CALLING_CLASS", AssistScreen.class
					.getSimpleName());
			intent.setClass(mAssistScreen, SelectGroupActivity.class);
			mAssistScreen.startActivityForResult(intent, SELECT_GROUP_REQUEST_CODE);
		}

		else if (v == mAssistScreen.btnCancelAssist) {
			// Cancel Assist
			new BluetoothCommandSender(mAssistScreen,mAssistScreen).sendBluetoothCommand(14, null);			
			// Cancelling resets the label to the add-message title and clears the chosen message,
			// its group, message and social ids, and the stored message and social-network
			// preferences, so a later send starts from defaults.
			mAssistScreen.tvSelectedMessage.setText(mAssistScreen.getResources()
					.getString(R.string.screen_title_add_message_screen));
			mAssistScreen.sendAssistCancelbuttonClicked = true;
			mAssistScreen.btnCancelAssist.setEnabled(false);

			UserSharedPreference.getInstance(mAssistScreen)
					.setPredefineMsgForAssist(null);
			
			GSMessageDetails.getInstance().setMessage(null);
			mAssistScreen.messageType.setText(null);
		
			// set values to default
			GSMessageDetails.getInstance().setGroupId(0);
			GSMessageDetails.getInstance().setMessageId(0);
			GSMessageDetails.getInstance().setSocialId(0);
			UserSharedPreference.getInstance(mAssistScreen)
					.deleteMsgPreferences();
			    UserSharedPreference.getInstance(mAssistScreen)
					.deleteSocialNetworkSharedPreference();

		} else if (v == mAssistScreen.btnSendAssistMsg) {
			// Send Assist
			new BluetoothCommandSender(mAssistScreen,mAssistScreen).sendBluetoothCommand(12, null);
			mAssistScreen.sendAssistButtonClicked = true;
			mAssistScreen.btnSendAssistMsg.setEnabled(false);
		}

		
		else if(v==mAssistScreen.previousAssistMessageBtn)
		{
			mAssistScreen.showSendAssistPreviousDialog();
		}
		
		else if(v== mAssistScreen.nextMessageAssistBtn)
		{
			mAssistScreen.showSendAssistNextDialog();
		}
		
		else if(v==mAssistScreen.messageSentAssistBtn)
			
			mAssistScreen.showSendAssistSentDialog();
		}

	
	boolean cancelCheckin=false;
	
	
	
	public Handler mHandler = new Handler() {
		/**
		 * Handles the responses received from the device
		 */

		@Override
		public void handleMessage(Message msg) {
			// Only arg1 1553 is handled, and only when the bundle's Command Code equals the
			// query-status code; UpdateApplication runs even when msg.obj is null, in which case
			// the earlier SharedData response is kept.
			switch (msg.arg1) {
			case 1553:
								
				Bundle b = msg.getData();
				
					if (b != null && b.getInt("Command Code") == GlobalConstants.CommmanCodeDecimal.COMMANDCODE_QUERYSTATUS) 
					{
						
					
						if (msg.obj != null) {
							SharedData.QUERY_STATUS_ENTITY_RESPONSE = (QueryStatusEntity) msg.obj;
						}
						
								mAssistScreen.UpdateApplication(msg);
							
						
					}
				
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The screen must have created dialog beforehand; the same dialog is made cancelable and
	 * reused, so each call only replaces its message before showing it.
	 */
	public void showProgressDialog(String message) {
		mAssistScreen.dialog.setCancelable(true);
		mAssistScreen.dialog.setMessage(message);
		mAssistScreen.dialog.show();
	}

}
