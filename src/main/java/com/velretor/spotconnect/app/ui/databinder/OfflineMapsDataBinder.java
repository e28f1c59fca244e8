/*
 * Adapter that shows offline map entries in a list and, while the owning activity is in delete
 * mode, tracks which rows are checked. getView reads the activity's isDeleteEnabled flag and
 * either shows a checkbox on each row or marks the row whose time matches the stored offline map
 * selection. Checkbox changes update selectedIndex and the activity's delete and select-all
 * buttons. deleteItems passes that index list and the data list to the activity's map cacher on a
 * background thread, and reports the result to a Handler through arg1.
 */
package com.velretor.spotconnect.app.ui.databinder;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.OfflineMapsActivity;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.app.util.OfflineMapModel;

import java.util.ArrayList;
import java.util.Collections;

public class OfflineMapsDataBinder extends BaseAdapter {

	private OfflineMapsActivity mOfflineMaps;
	/**
	 * Only the two-argument constructor sets this list, and getCount, getItem and getView all read
	 * it.
	 */
	ArrayList<OfflineMapModel> mOfflineMapData;

	public OfflineMapsDataBinder(OfflineMapsActivity _mOfflineMapActivity) {
		mOfflineMaps = _mOfflineMapActivity;
	}

	public OfflineMapsDataBinder(OfflineMapsActivity _mOfflineMapsActivity,
			ArrayList<OfflineMapModel> offlineMapData) {
		mOfflineMaps = _mOfflineMapsActivity;
		mOfflineMapData = offlineMapData;
	}

	@Override
	public int getCount() {
		return mOfflineMapData.size();
	}

	@Override
	public Object getItem(int position) {
		return mOfflineMapData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Positions of checked rows. The checked-change listener keeps it free of duplicates, and
	 * selectAllItem fills it with 0 to size minus 1.
	 */
	private ArrayList<Integer> selectedIndex = new ArrayList<Integer>();

	public void selectAllItem() {
		selectedIndex.clear();
		for (int i = 0; i < mOfflineMapData.size(); i++) {
			selectedIndex.add(i);
		}
		// Invalidating makes the list redraw its rows, so getView resets every checkbox from
		// selectedIndex.
		notifyDataSetInvalidated();
	}

	public void deselectAllItem() {
		selectedIndex.clear();
		notifyDataSetInvalidated();
	}

	public int getSelectedItemCount() {
		return selectedIndex.size();
	}

	/**
	 * With rows 1, 4 and 2 checked, the list becomes [4, 2, 1] before it reaches the cacher.
	 */
	public void deleteItems(Handler handler) {

		// delete from the highest index down so earlier removals don't shift later ones
		Collections.sort(selectedIndex, Collections.reverseOrder());
		deleteSelectedItems(handler);
	}

	private void deleteSelectedItems(final Handler mHandler) {

		// The delete button is disabled before the thread starts, and this method never re-enables
		// it.
		mOfflineMaps.deleteButton.setEnabled(false);
		mOfflineMaps.showProgressDialog("Deleting...");

		new Thread() {
			@Override
			public void run() {
				try {
					mOfflineMaps.mMapCacher.deleteMapCacheInfo(selectedIndex,
							mOfflineMapData);

					// arg1 is 0 when the cacher returns normally and 1 when it throws any
					// exception.
					Message msg = new Message();
					msg.arg1 = 0;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();

	}

	View.OnClickListener mItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	View.OnClickListener mClickListenerForCheckListItem = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Toast.makeText(mOfflineMaps, "clicked : " + v.getId(),
					Toast.LENGTH_SHORT).show();

			// v is the clicked row, so its checkbox is found inside it, and toggling it fires
			// mCheckChangeListener.
			CheckBox checkbox = (CheckBox) v
					.findViewById(R.id.listRowCheckbox);
			if (checkbox.isChecked()) {
				checkbox.setChecked(false);
			} else {
				checkbox.setChecked(true);
			}
		}
	};

	CompoundButton.OnCheckedChangeListener mCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// getView sets the tag to the row position before it calls setChecked.
			int pos = (Integer) buttonView.getTag();

			if (isChecked) {
				if (!selectedIndex.contains(pos)) {
					selectedIndex.add(pos);
				}

			} else {
				if (selectedIndex.contains(pos)) {
					// Boxing forces remove(Object), so position 3 is removed as a value rather
					// than the element at index 3.
					selectedIndex.remove(new Integer(pos));
				}
			}
			setButtonState();

		}

		// With 3 maps: 3 checked shows the deselect-all background; 2 checked shows select-all; 0
		// checked also disables delete.
		private void setButtonState() {
			if (selectedIndex.size() > 0) {
				mOfflineMaps.deleteButton.setEnabled(true);
				if (selectedIndex.size() == mOfflineMapData.size()) {
					mOfflineMaps.isSelectAllEnabled = false;

					mOfflineMaps.selectAllButton
							.setBackgroundResource(R.drawable.selector_deselectall_btn);
				} else {
					mOfflineMaps.isSelectAllEnabled = true;
					mOfflineMaps.selectAllButton
							.setBackgroundResource(R.drawable.selector_selectall_btn);
				}
			} else {
				mOfflineMaps.isSelectAllEnabled = true;
				mOfflineMaps.deleteButton.setEnabled(false);
				mOfflineMaps.selectAllButton
						.setBackgroundResource(R.drawable.selector_selectall_btn);
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each branch sets the checkbox and marker visibility again.
		if (convertView == null) {
			convertView = mOfflineMaps.getLayoutInflater().inflate(
					R.layout.offline_map_row, null);
		}
		ImageView selection = (ImageView) convertView
				.findViewById(R.id.listRowSelector);
		if (mOfflineMaps.isDeleteEnabled) {

			TextView titleTV = (TextView) convertView
					.findViewById(R.id.titleText);
			TextView descTV = (TextView) convertView.findViewById(R.id.descText);
			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.listRowCheckbox);
			OfflineMapModel current = mOfflineMapData.get(position);

			titleTV.setText(current.getTitle());
			descTV.setText(current.getDesc());
			checkBox.setVisibility(View.VISIBLE);
			selection.setVisibility(View.GONE);
			checkBox.setOnCheckedChangeListener(mCheckChangeListener);

			// The tag must be updated before setChecked, because a recycled checkbox changing
			// state fires the listener, which would otherwise read the previous row's position.
			checkBox.setTag(position);
			checkBox.setChecked(selectedIndex.contains(position));
		} else {
			TextView titleTV = (TextView) convertView
					.findViewById(R.id.titleText);
			TextView descTV = (TextView) convertView.findViewById(R.id.descText);
			OfflineMapModel current = mOfflineMapData.get(position);
			convertView.findViewById(R.id.listRowCheckbox).setVisibility(
					View.GONE);

			// mark the row matching the stored offline map selection
			if (current.getTime() == UserSharedPreference.getInstance(
					mOfflineMaps).getOfflineMapSelection()) {
				// INVISIBLE keeps the marker's space, so every row stays aligned whether or not it
				// is marked.
				selection.setVisibility(View.VISIBLE);
			} else {
				selection.setVisibility(View.INVISIBLE);
			}

			titleTV.setText(current.getTitle());
			descTV.setText(current.getDesc());

		}

		return convertView;
	}
}
