/*
 * Handles clicks, seek bar moves and list taps on a HifiActivity, driving its layouts, buttons and
 * data binder through its public fields. The passive and GPS settings buttons switch between two
 * panels, and while a panel is shown its own button cannot be clicked. In the passive panel, edit
 * turns on selection mode; delete then asks for confirmation, and upload hands the selection to
 * the binder with the activity's handler. Seek bar positions are turned into setting values and
 * saved to UserSharedPreference as they change. Tapping a track opens HifiMessageScreen with the
 * whole track list.
 */
package com.velretor.spotconnect.app.ui.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.HifiActivity;
import com.velretor.spotconnect.app.ui.activity.HifiMessageScreen;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;

/***
 * This controller is responsible for any type of action 
 * performed on HifiActivity class like when Edit button 
 * clicked, delete button clicked etc.to perform a
 * specific action.
 *
 */
public class HifiActivityController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener {
	
	/**
	 * Set once, in the constructor; every handler below reads and writes this activity's fields.
	 */
	HifiActivity hifiactivity;
	
	/**
	 * Constructor for HifiActivityController.
	 * object of HifiActivity class.
	 */
	public HifiActivityController(HifiActivity hifiactivity){
		this.hifiactivity = hifiactivity;
	}

	@Override
	public void onClick(View v) {
		// Views are matched by resource id rather than by reference, so this works with any view
		// carrying these ids.
		if(v.getId() == R.id.passiveBtn){
			hifiactivity.passiveLayout.setVisibility(View.VISIBLE);
			hifiactivity.gpsSettingsLayout.setVisibility(View.GONE);
			hifiactivity.passiveButton.setBackgroundResource(R.drawable.btn_small_pressed);
			hifiactivity.gpsSettngsButton.setBackgroundResource(R.drawable.btn_small_normal);
			// Opening the passive panel resets the edit button state and reloads its data before
			// the two buttons swap clickability.
			hifiactivity.resetToEditButton();
			hifiactivity.getDataForPassive();
			hifiactivity.passiveButton.setClickable(false);
			hifiactivity.gpsSettngsButton.setClickable(true);
		}else if(v.getId() == R.id.hifiscreen_edit_btn){
			/** It is for starting the data selection. */
			hifiactivity.isLayoutForDelete = true;
			// Both flags are set before notifyDataSetChanged, so the rows are redrawn after the
			// flags change.
			hifiactivity.isCheckBoxVisible = true;
			hifiactivity.editButton.setVisibility(View.GONE);
			hifiactivity.uploadButton.setVisibility(View.VISIBLE);
			hifiactivity.deleteButton.setVisibility(View.VISIBLE);
			hifiactivity.mHifiDataBinder.notifyDataSetChanged();
		}else if(v.getId() == R.id.hifiscreen_delete_btn){
			/** It is for delete the selected items. */
			hifiactivity.showDialogForDeleteTrack(hifiactivity.getString(R.string.delete), hifiactivity.getString(R.string.delete_sure_track_msg));
		}else if(v.getId() == R.id.hifiscreen_upload_btn){
			/** It is for uploading the selected items. */
			hifiactivity.mHifiDataBinder.uploadHifiData(hifiactivity.hifiHandler);
		}else if(v.getId() == R.id.gpsSettingsBtn){
			// Opening the GPS panel clears isLayoutForDelete. Its button images and clickability
			// are the mirror of the passive branch.
			hifiactivity.isLayoutForDelete = false;
			hifiactivity.passiveLayout.setVisibility(View.GONE);
			hifiactivity.gpsSettingsLayout.setVisibility(View.VISIBLE);
			hifiactivity.passiveButton.setBackgroundResource(R.drawable.btn_small_normal);
			hifiactivity.gpsSettngsButton.setBackgroundResource(R.drawable.btn_small_pressed);
			hifiactivity.passiveButton.setClickable(true);
			hifiactivity.gpsSettngsButton.setClickable(false);
		}else if (v.getId() == R.id.hifiscreen_ft_radiobtn) {
			/*Selecting dimension in Feet*/
			hifiactivity.ftRadioBtn.setChecked(true);
			// Both radio buttons are set explicitly so only one shows as checked; dimension 0
			// stores feet.
			hifiactivity.kmRadioBtn.setChecked(false);
			UserSharedPreference.getInstance(hifiactivity).setDimension(0);
		}else if(v.getId() == R.id.hifiscreen_km_radiobtn) {
			/*Selecting dimension in Kilometer*/
			hifiactivity.ftRadioBtn.setChecked(false);
			hifiactivity.kmRadioBtn.setChecked(true);
			// Dimension 1 stores kilometers, the counterpart of the feet branch.
			UserSharedPreference.getInstance(hifiactivity).setDimension(1);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Seek bar progress starts at 0, so each bar adds a fixed offset: the send interval adds
		// 10 (progress 20 shows and saves 30 seconds), while buffer size and accuracy add 1
		// (progress 0 gives 1 position or 1 ft). The value is saved on every change, including
		// changes not made by the user.
		switch (seekBar.getId()) {
		case R.id.sendIntervalSeekbar:
			/** Showing tracking interval to the text view. */
			hifiactivity.sendIntervalTV.setText(" "+(progress+10)+" seconds");
			UserSharedPreference.getInstance(hifiactivity).setHiFiTrakingIntervel(progress+10);
			break;
		case R.id.bufferSizeSeekbar:
			/** Showing buffer size to the text view. */
			hifiactivity.bufferSizeTV.setText(" "+(progress+1)+" positions");
			UserSharedPreference.getInstance(hifiactivity).setBufferSize(progress+1);
			break;
		case R.id.accuracySeekbar:
			/** Showing accuracy to the text view. */
			hifiactivity.accuracyTV.setText(" "+(progress+1)+" ft");
			UserSharedPreference.getInstance(hifiactivity).setAccuracy(progress+1);
			break;
		}
	}

	/**
	 * Only progress changes matter, so touch start and stop do nothing.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("CALLING_CLASS", "HifiTrackDetails");
		// position indexes dataArrayList, so that list must follow the adapter's row order. The
		// whole list, the position and the size go in the bundle, so the message screen can page
		// through the tracks.
		bundle.putLong("SESSION_ID", hifiactivity.dataArrayList.get(position).getSessionId());	
		bundle.putInt("POSITION", position);
		bundle.putSerializable("DATA_LIST", hifiactivity.dataArrayList);
		bundle.putInt("TOTAL_ELEMENTS", hifiactivity.dataArrayList.size());
		intent.putExtras(bundle);
		// setClass makes the intent explicit, so it always opens HifiMessageScreen with the extras
		// added above.
		intent.setClass(hifiactivity, HifiMessageScreen.class);
		hifiactivity.startActivity(intent);
	}

}
