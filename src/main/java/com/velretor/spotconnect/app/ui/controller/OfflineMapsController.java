package com.velretor.spotconnect.app.ui.controller;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.OfflineMapsActivity;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.app.util.OfflineMapModel;

/**
 * This class handles all the click events, which are trigger by user
 * on Offline Maps Screen.
 */
public class OfflineMapsController implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener{

	String TAG = OfflineMapsController.class.getSimpleName();
	private OfflineMapsActivity mOfflineMaps;
	
	public OfflineMapsController(OfflineMapsActivity offlineMaps) {
		super();
		this.mOfflineMaps = offlineMaps;
	}

	/**
	 * Handler use to change the adapter according to the current status of offline maps.
	 */
	private Handler mChangeAdapterHandler = new Handler(){
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			mOfflineMaps.setProgressMessage("Loading...");
			// Only arg1 == 0 reloads the cached map list; an empty list switches to the
			// empty-state UI. Any other value only dismisses the progress dialog.
			if (msg.arg1 == 0) {
				mOfflineMaps.mMapCacher.getMapCacheInfo(mOfflineMaps.mSavedMapData);
				if(mOfflineMaps.mSavedMapData.size() == 0){
					mOfflineMaps.changeUI(true);
				}else{
					mOfflineMaps.changeUI(false);
					mOfflineMaps.setAdapter();
				}
			}
			else{
				if (msg.arg1 == 2) {
				}
			}
			mOfflineMaps.dismissProgressDialog();
		};
	};

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		// When edit button is clicked, show the delete and select all buttons.
		case R.id.offline_maps_edit_btn:
			mOfflineMaps.isDeleteEnabled = true;
			mOfflineMaps.editButton.setVisibility(View.GONE);
			mOfflineMaps.deleteButton.setVisibility(View.VISIBLE);
			mOfflineMaps.selectAllButton.setVisibility(View.VISIBLE);
			mOfflineMaps.mOfflineMapsDataBinder.deselectAllItem();
			mOfflineMaps.setAdapter();
			break;

			// When delete button is clicked and maps are selected, delete the
			// selected offline maps.
		case R.id.offline_maps_delete_btn:
			// With nothing selected the delete button is disabled and the screen stays in delete
			// mode.
			if (mOfflineMaps.mOfflineMapsDataBinder.getSelectedItemCount() > 0) {
				 mOfflineMaps.editButton.setVisibility(View.VISIBLE);
				 mOfflineMaps.deleteButton.setVisibility(View.GONE);
				 mOfflineMaps.selectAllButton.setVisibility(View.GONE);
				 mOfflineMaps.isDeleteEnabled = false;
				 mOfflineMaps.mOfflineMapsDataBinder.deleteItems(mChangeAdapterHandler);
			 }else{
				 mOfflineMaps.deleteButton.setEnabled(false);
			 }
			 break;

			 // Select all the maps and deselect them if clicked again.
		case R.id.offline_maps_select_all_btn:
			// True means the next tap selects everything; the button then shows the deselect-all
			// image.
			if (mOfflineMaps.isSelectAllEnabled) {
				mOfflineMaps.isSelectAllEnabled = false;
				mOfflineMaps.selectAllButton
				.setBackgroundResource(R.drawable.selector_deselectall_btn);
				mOfflineMaps.mOfflineMapsDataBinder.selectAllItem();

			} else {
				mOfflineMaps.isSelectAllEnabled = true;
				mOfflineMaps.selectAllButton
				.setBackgroundResource(R.drawable.selector_selectall_btn);
				mOfflineMaps.mOfflineMapsDataBinder.deselectAllItem();
			}
			break;
		}
	}

	/**
	 * Click event for listview which are displayed on Maps Screen.
	 * On click of it, set the longitude/latitude and maximum zoom level to user's preferences.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view1, int position,
			long arg3) {
		OfflineMapModel obj = mOfflineMaps.mSavedMapData.get(position);
		int zoom = obj.getMaxZoom();
		// The centre is the average of the bounds in microdegrees, each truncated to int first.
		// For example, latitudes 10.0 and 12.5 give (10000000 + 12500000) / 2 = 11250000. Even at
		// ±180 degrees the sum stays within int range.
		int latE6 = ((int) (obj.getMinLat()*1E6) + (int) (obj.getMaxLat()*1E6))/2;
		int lonE6 = ((int) (obj.getMinLon()*1E6) + (int) (obj.getMaxLon()*1E6))/2;
		UserSharedPreference.getInstance(mOfflineMaps).setOfflineMapSelection(obj.getTime(),obj.getMapType(), zoom, latE6, lonE6);
		// Invalidating the list redraws it so the new selection shows.
		mOfflineMaps.mOfflineMapsDataBinder.notifyDataSetInvalidated();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Reports the long press as not consumed.
		return false;
	}
}
