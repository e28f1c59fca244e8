/*
 * Handles the touch input of the add-message screen: two seek bars that work as slide-to-act
 * controls, a button that opens the free-form text screen, and taps on the predefined message
 * list. The handlers read and write fields of the AddMessageActivity passed to the constructor.
 * That activity's mode flags (throughSosMain, throughHelpMain, throughTracking,
 * throughCheckinMain, throughAssistMainSendTobtn) and its CALLING_CLASS extra choose which branch
 * runs. They are tested in a fixed order, so the first true flag wins. List taps store the chosen
 * message id and text in UserSharedPreference, put the text in a result intent and finish the
 * activity. Slider releases send device commands through the BluetoothCommandSender built here.
 */
package com.velretor.spotconnect.app.ui.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.bluetoothadapter.BluetoothCommandSender;
import com.velretor.spotconnect.app.ui.activity.AddMessageActivity;
import com.velretor.spotconnect.app.ui.activity.AssistScreen;
import com.velretor.spotconnect.app.ui.activity.MapTrackingScreen;
import com.velretor.spotconnect.app.ui.activity.SosActivity;
import com.velretor.spotconnect.app.ui.activity.TypeAndSendActivity;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.app.util.AppConstants;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;

public class AddMessageActivityController implements
		 SeekBar.OnSeekBarChangeListener, View.OnClickListener, AdapterView.OnItemClickListener,
		 GlobalConstants.ResponseConstant, AppConstants.RESULT_CODE_ACTIVITY_RESULT {

	private AddMessageActivity mAddMessageActivity;
	/**
	 * Pixel width of the backward slider thumb image, decoded once in the constructor;
	 * onProgressChanged uses a quarter of it, by integer division, as the largest jump it allows.
	 */
	int width;
	/**
	 * Built with the activity as both constructor arguments; the slider handlers send commands 2
	 * and 3 through it.
	 */
	public BluetoothCommandSender uiLogic;

	public AddMessageActivityController(AddMessageActivity addMessageActivity) {
		this.mAddMessageActivity = addMessageActivity;
		// The bitmap is decoded only to read its width; if decoding returned null, getWidth would
		// throw and the controller could not be built.
		Bitmap bitmapOrg = BitmapFactory.decodeResource(this.mAddMessageActivity.getResources(),
				R.drawable.backward_slider_thumb);
		uiLogic= new BluetoothCommandSender(mAddMessageActivity, mAddMessageActivity);
		width = bitmapOrg.getWidth();
	}
	
	
	String TAG=AddMessageActivityController.class.getSimpleName();
	/**
	 * Returns null for null, empty or whitespace-only input, the text unchanged when it has at
	 * most noOfChars characters, and otherwise the first noOfChars characters followed by "...".
	 * For example ("Hello world", 5) gives "Hello...", which is 8 characters long. The length test
	 * uses the untrimmed text.
	 */
	public String getTruncateString(String string, int noOfChars) {
		String txtValue = string;
		if (txtValue == null || txtValue.trim().equals("")) {
			txtValue = null;
		} else if (txtValue.length() > noOfChars) {
			txtValue = txtValue.substring(0, noOfChars);
			txtValue += "...";
		}
		return txtValue;
	}
	
	/**
	 * Result code returned to the caller when a message is picked in tracking mode.
	 */
	int TRACKRESULT=5;
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// the thumb may only move a quarter of its width per step
		if (seekBar.getId() == R.id.backward_seekbar) {
			// Only a leftward move larger than the limit is undone on the backward bar. With a
			// 40-pixel thumb the limit is 10, so from myProgress 60 a jump to 45 (difference 15)
			// is reset to 60, while 52 (difference 8) is accepted and stored. Rightward moves give
			// a negative difference and always pass.
			if (mAddMessageActivity.myProgress - progress > width / 4) {
				// Calling setProgress with a new value runs this method again with myProgress as
				// progress; the difference is then 0, so the nested call just stores the same
				// value.
				seekBar.setProgress(mAddMessageActivity.myProgress);
			} else {
				seekBar.setProgress(progress);
				mAddMessageActivity.myProgress = progress;
			}

		} else if (seekBar.getId() == R.id.forward_seekbar) {
			// The forward bar mirrors this: only a rightward jump larger than the limit is
			// refused.
			if (progress - mAddMessageActivity.myProgress > width / 4) {
				seekBar.setProgress(mAddMessageActivity.myProgress);
			} else {
				seekBar.setProgress(progress);
				mAddMessageActivity.myProgress = progress;
			}

		}
	}

	
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.backward_seekbar) {

		} else if (seekBar.getId() == R.id.forward_seekbar) {
		}

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.backward_seekbar) {
			// If released anywhere short of 0, the backward bar springs back to 99 instead of
			// acting.
			if (mAddMessageActivity.myProgress != 0) {
				seekBar.setProgress(99);
			} else if (mAddMessageActivity.myProgress == 0) {
				
				// At 0 the outcome depends on the activity's counter i. When i is 0, command 3 is
				// sent and result 32 is set, but the activity stays open. Otherwise the pending
				// timer task is removed, i is reset, both static back flags are raised and the
				// activity closes with result 22.
				if (mAddMessageActivity.i == 0) {
					uiLogic.sendBluetoothCommand(3, null);
					mAddMessageActivity.setResult(32);
				} else {
					AddMessageActivity.isBackSeekBar=true;
					AddMessageActivity.isback = true;
					// stop timer
					mAddMessageActivity.mTimerDelayHandler.removeCallbacks(mAddMessageActivity.mUpdateTimeTask);
					mAddMessageActivity.i = 0;
					mAddMessageActivity.setResult(22);
				    mAddMessageActivity.finish();
				}
			}
		} else if (seekBar.getId() == R.id.forward_seekbar) {
			// If released short of 100, the forward bar drops back to 1; only a full slide acts.
			if (mAddMessageActivity.myProgress != 100) {
				seekBar.setProgress(1);
			}

			else if (mAddMessageActivity.myProgress == 100) {
				// A full slide shows the backward button, sends command 2 and leaves the label on
				// the cancel text; the first setText is replaced within the same call.
				mAddMessageActivity.btnbackwardSos.setVisibility(View.VISIBLE);				
				mAddMessageActivity.sosDisplayLabel.setText(mAddMessageActivity.getResources().getString(R.string.mode_sos));
				uiLogic.sendBluetoothCommand(2, null);
				mAddMessageActivity.sosDisplayLabel.setText(mAddMessageActivity.getResources().getString(R.string.mode_sos_cancel));
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		// The clicked view is not examined; the activity's mode flags pick the branch in this
		// order, and every branch that opens TypeAndSendActivity uses request code 1.
		if (mAddMessageActivity.throughSosMain) {

			Intent intent = new Intent();
			intent.setClass(mAddMessageActivity, TypeAndSendActivity.class);
			intent.setAction(mAddMessageActivity.getResources()
					.getString(R.string.action_type_and_send_screen_from_sos_activity));
			intent.putExtra("CURRENTMODE", mAddMessageActivity.current_mode);
			mAddMessageActivity.startActivityForResult(intent, 1);
			
			
		} else if (mAddMessageActivity.throughHelpMain) {

			// Free-form text is gated on four stored feature values. A missing end date, or a
			// feature value other than FREEFORMTEXT, shows alert 0. A status other than VALID
			// shows alert 1, and a type other than SUBSCRIBED shows alert 2. Only when all three
			// checks pass is the typing screen opened. The check-in and assist branches repeat the
			// same test.
			String freeFormEndDate = UserSharedPreference
					.getInstance(mAddMessageActivity).getFetureInfo(
							"FREEFORM_END_DATE");
			String freeFormFetureText = UserSharedPreference
					.getInstance(mAddMessageActivity).getFetureInfo(
							"FREEFORM_FETURE");
			String freeFormStatus = UserSharedPreference.getInstance(
					mAddMessageActivity).getFetureInfo(
					"FREEFORM_STATUS");
			String freeFormType = UserSharedPreference.getInstance(
					mAddMessageActivity).getFetureInfo(
					"FREEFORM_TYPE");

			if (freeFormEndDate == null || freeFormFetureText == null
					|| !freeFormFetureText.equals("FREEFORMTEXT")) {
				// Not Subscribed

				showAlertForFreeFormText(0);
			} else {
				if (freeFormStatus == null || !freeFormStatus.equals("VALID")) {
					// Temporary suspended
					showAlertForFreeFormText(1);
				} 
			else { 
					if (freeFormType == null || !freeFormType.equals("SUBSCRIBED")) {
					// ordered - not activated
							showAlertForFreeFormText(2);
				} else {
					
					Intent intent = new Intent();
					intent.setClass(mAddMessageActivity,
							TypeAndSendActivity.class);
					intent.setAction(mAddMessageActivity.getResources()
							.getString(R.string.action_type_and_send_screen_from_help_activity));
					
					intent.putExtra("CURRENTMODE",
							mAddMessageActivity.current_mode);
					mAddMessageActivity.startActivityForResult(intent, 1);
				}
			}

		}
		} // end if help main
		else if (mAddMessageActivity.throughTracking) {
			
			// Tracking mode skips the subscription test and names its caller through the
			// CALLING_CLASS extra instead of an action string.
			Intent intent = new Intent();
			intent.setClass(mAddMessageActivity,TypeAndSendActivity.class);
			intent.putExtra("CALLING_CLASS", MapTrackingScreen.class
					.getSimpleName());
			mAddMessageActivity.startActivityForResult(intent, 1);
		} 
		
		else if (mAddMessageActivity.throughCheckinMain) {

			String freeFormEndDate = UserSharedPreference
					.getInstance(mAddMessageActivity).getFetureInfo(
							"FREEFORM_END_DATE");
			String freeFormFetureText = UserSharedPreference
					.getInstance(mAddMessageActivity).getFetureInfo(
							"FREEFORM_FETURE");
			String freeFormStatus = UserSharedPreference.getInstance(
					mAddMessageActivity).getFetureInfo(
					"FREEFORM_STATUS");
			String freeFormType = UserSharedPreference.getInstance(
					mAddMessageActivity).getFetureInfo(
					"FREEFORM_TYPE");

			if (freeFormEndDate == null || freeFormFetureText == null
					|| !freeFormFetureText.equals("FREEFORMTEXT")) {
				// Not Subscribed
				showAlertForFreeFormText(0);
			} else {
				if (freeFormStatus == null || !freeFormStatus.equals("VALID")) {
					// Temporary suspended
					showAlertForFreeFormText(1);
				} 
            else { 
					if (freeFormType == null || !freeFormType.equals("SUBSCRIBED")) {
					// order - not activated
							showAlertForFreeFormText(2);
				} else {
					
					Intent intent = new Intent();
					intent.setClass(mAddMessageActivity,
							TypeAndSendActivity.class);
					intent.setAction(mAddMessageActivity.getResources()
							.getString(R.string.action_type_and_send_screen_from_checkin_activity));
					
					intent.putExtra("CURRENTMODE",
							mAddMessageActivity.current_mode);
					mAddMessageActivity.startActivityForResult(intent, 1);
				}
			}

		}
		} // end if checkin main
		else if ((mAddMessageActivity.getIntent().getStringExtra("CALLING_CLASS") != null && mAddMessageActivity
				.getIntent().getStringExtra("CALLING_CLASS")
				.equals(MapTrackingScreen.class.getSimpleName()))) {
			// nothing to do when called from the tracking screen
		} // end if Map Tracking Screen
		else if ((mAddMessageActivity.getIntent().getStringExtra("CALLING_CLASS") != null && mAddMessageActivity
				.getIntent().getStringExtra("CALLING_CLASS")
				.equals(AssistScreen.class.getSimpleName()))) {
			// For Send message

			String freeFormEndDate = UserSharedPreference
					.getInstance(mAddMessageActivity).getFetureInfo(
							"FREEFORM_END_DATE");
			String freeFormFetureText = UserSharedPreference
					.getInstance(mAddMessageActivity).getFetureInfo(
							"FREEFORM_FETURE");
			String freeFormStatus = UserSharedPreference.getInstance(
					mAddMessageActivity).getFetureInfo(
					"FREEFORM_STATUS");
			String freeFormType = UserSharedPreference.getInstance(
					mAddMessageActivity).getFetureInfo(
					"FREEFORM_TYPE");

			if (freeFormEndDate == null || freeFormFetureText == null
					|| !freeFormFetureText.equals("FREEFORMTEXT")) {
				// Not Subscribed
				showAlertForFreeFormText(0);
			} else {
				if (freeFormStatus == null || !freeFormStatus.equals("VALID")) {
					// Temporary suspended
					showAlertForFreeFormText(1);
				} 
				
            else { 
					if (freeFormType == null || !freeFormType.equals("SUBSCRIBED")) {
					// order - not activated
							showAlertForFreeFormText(2);
				} else {
					
					Intent intent = new Intent();
					intent.setClass(mAddMessageActivity,
							TypeAndSendActivity.class);
					// Unlike the help and check-in branches, this intent carries no action, only
					// the CALLING_CLASS extra naming AssistScreen.
					intent.putExtra("CALLING_CLASS",
							AssistScreen.class.getSimpleName());					
					mAddMessageActivity.startActivityForResult(intent, 1);
				}
			}

		}
		} // end if Assist Main

	}
	/**
	 * Shows a subscription alert whose text depends on action: 0 and 2 both give the
	 * not-subscribed text, 1 the suspended text and 3 the expired text, while any other value
	 * shows nothing. onClick passes only 0, 1 or 2.
	 */
	public void showAlertForFreeFormText(int action) {
		// The dialog is created on the activity held in SharedData, while its title and text come
		// from this controller's activity.
		ShowAlertDialog showalert = new ShowAlertDialog(SharedData.activity);
		switch (action) {
		case 0:
		case 2:
			showalert.showDialog(mAddMessageActivity.getResources()
					.getString(R.string.subscription_details), mAddMessageActivity
							.getResources().getString(
									R.string.fft_not_subscribed));
			break;
		case 1:
			showalert.showDialog(mAddMessageActivity.getResources()
					.getString(R.string.subscription_details), mAddMessageActivity
							.getResources().getString(
									R.string.fft_temp_suspended));
			break;
		case 3:
			showalert.showDialog(mAddMessageActivity.getResources()
					.getString(R.string.subscription_details), mAddMessageActivity
							.getResources().getString(R.string.fft_expired));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles a tap on a predefined message. The same position indexes both predefineMsgId and the
	 * list view, so the two must stay aligned. Each mode stores the id and text under its own
	 * preference setters, refreshes the adapter, marks the tapped row's check image, returns the
	 * choice to the caller and finishes. The assist send-to mode is the exception, and when no
	 * branch matches nothing happens. Row 0 is stored as the add-message title string rather than
	 * its list text.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// for sos screen
		if (mAddMessageActivity.throughSosMain) {
			
			UserSharedPreference.getInstance(mAddMessageActivity).setSosMessageId(
			mAddMessageActivity.predefineMsgId
							.get(position));

			if (position == 0) {

				UserSharedPreference.getInstance(mAddMessageActivity).setPredefineMsgForSos(
						mAddMessageActivity.getResources().getString(
								R.string.screen_title_add_message_screen));
			} else {
				UserSharedPreference.getInstance(mAddMessageActivity).setPredefineMsgForSos(
						mAddMessageActivity.lvMessageListView.getItemAtPosition(position).toString());
			}

			mAddMessageActivity.mAddMessageForHelpDatabinder
					.notifyDataSetChanged();			

			ImageView imageview = (ImageView) v.findViewById(R.id.check);

			imageview
					.setBackgroundResource(R.drawable.selector_radio_button_on);

			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			Bundle bundle = new Bundle();

			intent.setClass(mAddMessageActivity, SosActivity.class);

			bundle.putInt("PredefinedID",
			mAddMessageActivity.predefineMsgId.get(position));

			// The SOS result also uses the title for row 0; other rows use their list text, where
			// a null item would become the text "null" through concatenation.
			if (position == 0) {
				bundle.putString(
						"ListItemName",
						mAddMessageActivity.getResources().getString(
								R.string.screen_title_add_message_screen));
			} else {
				String ListItemName = ""
						+ mAddMessageActivity.lvMessageListView.getItemAtPosition(position);
				bundle.putString("ListItemName", ListItemName);
			}

			// Besides the name and id, the SOS result carries the static back flag and the
			// activity's bIsMessageAvailable value under IsSOSModeOn, and it returns result code
			// 11 instead of RESULT_OK.
			bundle.putBoolean("IsBack",AddMessageActivity.isback);
			bundle.putBoolean("IsSOSModeOn",mAddMessageActivity.bIsMessageAvailable);
			
			intent.putExtras(bundle);
			intent.setAction("AddMessageActivity listview");
			mAddMessageActivity.setResult(11, intent);

			mAddMessageActivity.finish();
		} // for sos screen ends
		// for Help Screen
		else if (mAddMessageActivity.throughHelpMain) {

			
			UserSharedPreference.getInstance(mAddMessageActivity).setMessageIdForHelp(
					mAddMessageActivity.predefineMsgId.get(position));

			if (mAddMessageActivity.mAddMessageForHelpDatabinder != null) {
				mAddMessageActivity.mAddMessageForHelpDatabinder.notifyDataSetChanged();
			}

			ImageView imageview = (ImageView) v.findViewById(R.id.check);
			imageview
					.setBackgroundResource(R.drawable.selector_radio_button_on);

			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			Bundle bundle = new Bundle();

			// Unlike the SOS branch, the bundle here always gets the list text, even for row 0,
			// whose preference holds the title string.
			String ListItemName = ""
					+ mAddMessageActivity.lvMessageListView.getItemAtPosition(position);

			if (position == 0) {
				UserSharedPreference.getInstance(mAddMessageActivity).setPredefineMsgForHelp(
						mAddMessageActivity.getResources().getString(R.string.screen_title_add_message_screen));
			} 
			else {
				UserSharedPreference.getInstance(mAddMessageActivity).setPredefineMsgForHelp(ListItemName);
			}
			bundle.putString("ListItemName", ListItemName);

			intent.putExtras(bundle);

			mAddMessageActivity.setResult(Activity.RESULT_OK, intent);
			mAddMessageActivity.finish();
		} // end if HelpMain
		else if 
		(mAddMessageActivity.throughAssistMainSendTobtn) {

			// In send-to mode a tap only shows the row's check image and replaces the activity's
			// timer handler; nothing is stored and the activity stays open.
			ImageView imageview = (ImageView) v.findViewById(R.id.check);
			mAddMessageActivity.mTimerDelayHandler = new Handler();
			imageview.setVisibility(View.VISIBLE);
		} // end
		else if (mAddMessageActivity.throughCheckinMain) {

			UserSharedPreference.getInstance(mAddMessageActivity).setMessageIdForCheckIn(
			mAddMessageActivity.predefineMsgId.get(position));
		
			mAddMessageActivity.mAddMessageForHelpDatabinder
			.notifyDataSetChanged();

		ImageView imageview = (ImageView) v.findViewById(R.id.check);
		imageview
				.setBackgroundResource(R.drawable.selector_radio_button_on);
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Bundle bundle = new Bundle();

		String ListItemName = ""
				+ mAddMessageActivity.lvMessageListView.getItemAtPosition(position);
		if (position == 0) {
			UserSharedPreference.getInstance(mAddMessageActivity).setPredefineMsgForCheckIn(
					mAddMessageActivity.getResources().getString(com.velretor.spotconnect.app.R.string.screen_title_add_message_screen));
		} else {
			UserSharedPreference.getInstance(mAddMessageActivity).setPredefineMsgForCheckIn(ListItemName);
		}
		bundle.putString("ListItemName", ListItemName);

		intent.putExtras(bundle);

		mAddMessageActivity.setResult(Activity.RESULT_OK, intent);
		mAddMessageActivity.finish();
		
			}
		else if (mAddMessageActivity.throughTracking) {

			UserSharedPreference.getInstance(mAddMessageActivity).setMessageIdForTrack(mAddMessageActivity.predefineMsgId.get(position));
			mAddMessageActivity.mAddMessageForHelpDatabinder.notifyDataSetChanged();
		
			ImageView imageview = (ImageView) v.findViewById(R.id.check);
		
			imageview.setBackgroundResource(R.drawable.selector_radio_button_on);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			Bundle bundle = new Bundle();

			String ListItemName = ""+ mAddMessageActivity.lvMessageListView.getItemAtPosition(position);
			
			if (position == 0) {				
				UserSharedPreference.getInstance(mAddMessageActivity).setPredefineMsgForTrack(
						mAddMessageActivity.getResources().getString(R.string.screen_title_add_message_screen));
			} else {
				UserSharedPreference.getInstance(mAddMessageActivity).setPredefineMsgForTrack(ListItemName);
			}
			bundle.putString("ListItemName", ListItemName);

			intent.putExtras(bundle);

			// Tracking returns TRACKRESULT (5) rather than RESULT_OK, so the caller can tell this
			// mode apart from the others.
			mAddMessageActivity.setResult(TRACKRESULT, intent);
			mAddMessageActivity.finish();
			
		} else if ((mAddMessageActivity.getIntent().getStringExtra("CALLING_CLASS") != null && mAddMessageActivity
				.getIntent().getStringExtra("CALLING_CLASS")
				.equals(AssistScreen.class.getSimpleName()))) {

			
			// This branch is reached only when no mode flag is set and the caller passed
			// AssistScreen as CALLING_CLASS; the choice is stored under the assist preferences.
			UserSharedPreference.getInstance(mAddMessageActivity)
					.setMessageIdForAssist(
							mAddMessageActivity.predefineMsgId.get(position));

			
			  if (mAddMessageActivity.mAddMessageForHelpDatabinder != null) {
			  mAddMessageActivity.mAddMessageForHelpDatabinder.notifyDataSetChanged(); }

			ImageView imageview = (ImageView) v.findViewById(R.id.check);

			imageview
					.setBackgroundResource(R.drawable.selector_radio_button_on);

			Intent intent = new Intent();
			
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			Bundle bundle = new Bundle();

			String ListItemName = ""
					+ mAddMessageActivity.lvMessageListView.getItemAtPosition(position);

			if (position == 0) {
				UserSharedPreference.getInstance(mAddMessageActivity).setPredefineMsgForAssist(
						mAddMessageActivity.getResources().getString(com.velretor.spotconnect.app.R.string.screen_title_add_message_screen));
			} else {
				UserSharedPreference.getInstance(mAddMessageActivity).setPredefineMsgForAssist(ListItemName);
			}
			bundle.putString("ListItemName", ListItemName);

			intent.putExtras(bundle);
			

			mAddMessageActivity.setResult(Activity.RESULT_OK, intent);
			mAddMessageActivity.finish();
		} // end if Assist Screen
		
	}

}
