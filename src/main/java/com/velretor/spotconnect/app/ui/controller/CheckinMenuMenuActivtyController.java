/*
 * Handles clicks on the check-in screen and the replies that reach its handler. Each click is
 * routed to another screen, a Bluetooth command, or a dialog on the owning activity. A click is
 * matched by comparing the view against the activity's public view fields. The matching branch
 * then either starts a screen for a result or builds a BluetoothCommandSender and sends a numeric
 * command. Replies arrive on mHandler as Messages: status replies are stored in SharedData and
 * passed to the activity, while some other replies change the activity's mode or finish it with
 * the check-in message. The activity, SharedData and the GSMessageDetails singleton are state that
 * both the click and reply paths read and write.
 */
package com.velretor.spotconnect.app.ui.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.bluetoothadapter.BluetoothCommandSender;
import com.velretor.spotconnect.app.storedvalue.GSMessageDetails;
import com.velretor.spotconnect.app.ui.activity.AddMessageActivity;
import com.velretor.spotconnect.app.ui.activity.CheckinMainMenuActivity;
import com.velretor.spotconnect.app.ui.activity.MapTrackingScreen;
import com.velretor.spotconnect.app.ui.activity.SelectGroupActivity;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.entities.response.QueryStatusEntity;

public class CheckinMenuMenuActivtyController implements View.OnClickListener,
		GlobalConstants.ResponseConstant {

	private CheckinMainMenuActivity mCheckinMainMenuActivity;
	boolean cancelCheckin = false;
	public CheckinMenuMenuActivtyController(
			CheckinMainMenuActivity checkinMainMenuActivity) {
		this.mCheckinMainMenuActivity = checkinMainMenuActivity;

	}

	@Override
	public void onClick(View v) {

		// The calling class is read from the launching intent on each click, while the send and
		// cancel branches use the activity's m_sCallingClass field instead.
		String strCallingClassInIntent = mCheckinMainMenuActivity.getIntent()
				.getStringExtra("CALLING_CLASS");

		if (v == mCheckinMainMenuActivity.rlMessageSelect) {
			Intent intent = new Intent();
			// When opened from the map screen, only the calling class is forwarded and no action
			// or mode is set; otherwise the intent carries the check-in action string and mode
			// "Checkin". setClass runs in both cases, so the target screen is always explicit.
			if (strCallingClassInIntent != null
					&& strCallingClassInIntent.equals(MapTrackingScreen.class
							.getSimpleName())) {
				intent.putExtra("CALLING_CLASS",
						MapTrackingScreen.class.getSimpleName());
			} else {
				intent.setAction(mCheckinMainMenuActivity
						.getResources()
						.getString(
								R.string.action_addmessage_screen_from_checkin_activity_button_addmsg));
				intent.putExtra("CURRENTMODE", "Checkin");
			}
			intent.setClass(mCheckinMainMenuActivity,
					AddMessageActivity.class);
			// Request code 1 marks the message screen's result and 0 the group screen's, so the
			// activity's result handling can tell the two apart.
			mCheckinMainMenuActivity.startActivityForResult(intent, 1);
		} else if (v == mCheckinMainMenuActivity.tvSelectGroup) {
			Intent intent = new Intent();
			if (strCallingClassInIntent != null
					&& strCallingClassInIntent.equals(MapTrackingScreen.class
							.getSimpleName())) {
				intent.putExtra("CALLING_CLASS",
						MapTrackingScreen.class.getSimpleName());
			} else {
				intent.setAction(mCheckinMainMenuActivity.getResources()
						.getString(
								R.string.action_select_group_screen_from_checkin_activity_btn_contctgroup));
				intent.putExtra("CURRENTMODE", "Checkin");
			}
			intent.setClass(mCheckinMainMenuActivity,
					SelectGroupActivity.class);
			mCheckinMainMenuActivity.startActivityForResult(intent, 0);
		}
		else if (v == mCheckinMainMenuActivity.btnSendCheckIn) {
			// The tag is reset to -1 on every send attempt, including when the toast branch below
			// blocks the send.
			mCheckinMainMenuActivity.btnSendCheckIn.setTag(-1);
			
			Utility util = new Utility(mCheckinMainMenuActivity);
			if (SharedData.isDeviceInPenaltyBoxMode) {
				String penaltyMsg;
				// Above 9 seconds the plural string is used, otherwise the singular one; for
				// example 12 gives the secs string and 9 the sec string, and both are formatted
				// with the same remaining value.
				if(SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getPenaltyBoxTimeRemaining() > 9)
				{
					penaltyMsg = String.format(mCheckinMainMenuActivity.getResources().getString(R.string.penalty_msg_secs), SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getPenaltyBoxTimeRemaining());
				}
				else
				{
					
					penaltyMsg = String.format(mCheckinMainMenuActivity.getResources().getString(R.string.penalty_msg_sec), SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getPenaltyBoxTimeRemaining());	
					
				}
				util.showToast(penaltyMsg,
						Gravity.BOTTOM);

			} else {
				BluetoothCommandSender uiLogic = new BluetoothCommandSender(
						mCheckinMainMenuActivity, mCheckinMainMenuActivity);
				// From the map screen the GSMessageDetails singleton is set up first: message type
				// 1 at a check-in point, or type 11 with phone GPS enabled otherwise. Command 6 is
				// sent either way; from any other caller it is sent with the singleton left as it
				// was.
				if (mCheckinMainMenuActivity.m_sCallingClass != null
						&& mCheckinMainMenuActivity.m_sCallingClass.equals(MapTrackingScreen.class
								.getSimpleName())) {

					if (mCheckinMainMenuActivity.m_bIsCheckInPoint) {
						GSMessageDetails.getInstance().setMessageType(1);

					} else {
						GSMessageDetails.getInstance().setUsePhoneGPS(true);
  					    GSMessageDetails.getInstance().setMessageType(11);	
					}
					uiLogic.sendBluetoothCommand(6, null);
				} else {
					uiLogic.sendBluetoothCommand(6, null);
				}

			}
		} else if (v == mCheckinMainMenuActivity.btnCancelCheckIn) {
			// Cancelling sends command 7, except from the map screen when the activity is not at a
			// check-in point, where command 13 is sent instead.
			if (mCheckinMainMenuActivity.m_sCallingClass != null
					&& mCheckinMainMenuActivity.m_sCallingClass.equals(MapTrackingScreen.class
							.getSimpleName())) {

				if (mCheckinMainMenuActivity.m_bIsCheckInPoint) {
					BluetoothCommandSender uiLogic = new BluetoothCommandSender(
							mCheckinMainMenuActivity, mCheckinMainMenuActivity);
					uiLogic.sendBluetoothCommand(7, null);
				} else {
					BluetoothCommandSender uiLogic = new BluetoothCommandSender(
							mCheckinMainMenuActivity, mCheckinMainMenuActivity);
					uiLogic.sendBluetoothCommand(13, null);
				}
			} else {
				BluetoothCommandSender uiLogic = new BluetoothCommandSender(
						mCheckinMainMenuActivity, mCheckinMainMenuActivity);
				uiLogic.sendBluetoothCommand(7, null);
			}
		} 	
		else if(v==mCheckinMainMenuActivity.previousMessageOKBtn){
			mCheckinMainMenuActivity.showSendOkPreviousDialog();
		}
		else if(v==mCheckinMainMenuActivity.nextMessageOkBtn){
			mCheckinMainMenuActivity.showSendOkNextDialog();
		}
		else if(v==mCheckinMainMenuActivity.messageSentOkBtn){
			mCheckinMainMenuActivity.showSendOkSentDialog();
		}
	}
	
	/**
	 * Reuses the activity's dialog object, so the activity must have created it before this is
	 * called; setCancelable(true) lets the user dismiss it.
	 */
	public void showProgressDialog(String msg) {
		
		mCheckinMainMenuActivity.dialog.setCancelable(true);
		mCheckinMainMenuActivity.dialog.setMessage(msg);
		mCheckinMainMenuActivity.dialog.show();
	}

	 
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			// Only messages whose arg1 is 1553 are acted on; the command code is read from the
			// bundle key "Command Code".
			if (msg.arg1 == 1553) {

				Bundle b = msg.getData();
				
				if (b != null) {
					int nCommandCode = b.getInt("Command Code");
					if (nCommandCode == GlobalConstants.CommmanCodeDecimal.COMMANDCODE_QUERYSTATUS) {
						// A status reply with no object keeps the previously stored entity, but
						// the activity is still updated with the message.
						if(msg.obj!=null)
							SharedData.QUERY_STATUS_ENTITY_RESPONSE = (QueryStatusEntity)msg.obj;
						
						mCheckinMainMenuActivity.UpdateApplication(msg);
					}
					else if (nCommandCode == 81
							&& mCheckinMainMenuActivity.m_sCallingClass.equals(MapTrackingScreen.class.getSimpleName())) {
						// A code-81 reply in clear-all mode sends command 8 and switches to track
						// mode. The next code-81 reply in track mode then returns RESULT_OK with
						// the GSMessageDetails message under "CHECKIN_MESSAGE" and closes the
						// activity. Cancel-track mode ignores the reply.
						if (mCheckinMainMenuActivity.m_iCurrentMode != GlobalConstants.CommunicatorMode.CANCELTRACKPOSITION_MODE
								.getCode()) 
						{
							 if (mCheckinMainMenuActivity.m_iCurrentMode == GlobalConstants.CommunicatorMode.CLEARALL_MODE
									.getCode()) 
							{
								BluetoothCommandSender uiLogic = new BluetoothCommandSender(
										mCheckinMainMenuActivity, mCheckinMainMenuActivity);
								uiLogic.sendBluetoothCommand(8, null);
								mCheckinMainMenuActivity.m_iCurrentMode = GlobalConstants.CommunicatorMode.TRACK_MODE
										.getCode();
							} else if (mCheckinMainMenuActivity.m_iCurrentMode == GlobalConstants.CommunicatorMode.TRACK_MODE
									.getCode()) 
							{
								Intent intent = new Intent();
								intent.putExtra("CHECKIN_MESSAGE",
										GSMessageDetails.getInstance()
												.getMessage());
								mCheckinMainMenuActivity.setResult(Activity.RESULT_OK,
										intent);
								mCheckinMainMenuActivity.finish();

							}
						}
					}
					else if (nCommandCode == 38
							&& mCheckinMainMenuActivity.m_sCallingClass.equals(MapTrackingScreen.class.getSimpleName())) {
						if (mCheckinMainMenuActivity.m_iCurrentMode == GlobalConstants.CommunicatorMode.OKORCHECK
								.getCode()) 
						{
							
						} 
					}
				}
			} else {
				int iSelectionType = msg.arg1;
			}
		}
	};
}
