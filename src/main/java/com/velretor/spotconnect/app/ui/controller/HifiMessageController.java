package com.velretor.spotconnect.app.ui.controller;

import android.content.Intent;
import android.view.View;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.HifiMessageScreen;
import com.velretor.spotconnect.app.ui.activity.MapTrackingScreen;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;

/***
 * This Controller is responsible for any type of action performed on Hifi
 * Message Screen such as moving to the previous or next track and
 * opening the track on the map.
 */
public class HifiMessageController implements View.OnClickListener,GlobalConstants.ResponseConstant {

	/** Object of HifiMessageScreen. */
	private HifiMessageScreen mHifiMessageActivity;
	boolean cancelCheckin = false;
	String TAG = HifiMessageController.class.getSimpleName();
	/**
	 * Constructor for HifiMessageController.
	 * 
	 * @param hifiMessageScreen
	 *            Object of HifiMessageScreen.
	 */
	public HifiMessageController(HifiMessageScreen hifiMessageScreen) {
		this.mHifiMessageActivity = hifiMessageScreen;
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
		switch (v.getId()) {
		case R.id.history_track_msg_screen_left_date_rl:
			// Position is clamped at 0. On the first track, tapping still redraws the same entry.
			if(mHifiMessageActivity.position-1 >= 0){
				mHifiMessageActivity.position--;
			}
			mHifiMessageActivity.setDataToScreenAsPerPositionForTrack();
			break;
		case R.id.history_track_msg_screen_map_btn:
			Intent trackIntent = new Intent(mHifiMessageActivity, MapTrackingScreen.class);
			trackIntent.putExtra("CALLING_CLASS", HifiMessageScreen.class.getSimpleName());
			// The map data extras are merged after CALLING_CLASS, and the three puts below
			// override any matching keys.
			trackIntent.putExtras(mHifiMessageActivity.getAllMessageDataForMap(true));
			trackIntent.putExtra("FOR_TRACK", true);
			trackIntent.putExtra("TRACK_COUNT", mHifiMessageActivity.getTrackCount());
			trackIntent.putExtra("TRACK_DURATION", mHifiMessageActivity.getTrackDuration());
			// An existing MapTrackingScreen in the task is brought to the front instead of a new
			// one being started.
			trackIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mHifiMessageActivity.startActivity(trackIntent);
			break;
		case R.id.history_track_msg_screen_right_date_rl:
			// Position is clamped at size minus 1, so it never indexes past the end of
			// trackDataArrayList.
			if(mHifiMessageActivity.position + 1 < mHifiMessageActivity.trackDataArrayList.size()){
				mHifiMessageActivity.position++;
			}
			mHifiMessageActivity.setDataToScreenAsPerPositionForTrack();
			break;
		default:
			break;
		}
	}

	/**
	 * This method displays the progress dialog to the user.
	 */
	public void showProgressDialog(String message) {
		// This reuses the screen's single dialog, so a new message replaces the one shown.
		mHifiMessageActivity.dialog.setCancelable(true);
		mHifiMessageActivity.dialog.setMessage(message);
		mHifiMessageActivity.dialog.show();
	}
}
