/*
 * Lists tracking-history sessions with optional checkboxes and acts on the checked ones.
 * selectedPosition holds list indexes into hifiDataArrayList. The checkbox listener fills it and
 * also toggles the activity's delete and upload buttons, while setSelectedAll and unSelectAll
 * replace it wholesale. deleteHifiData and uploadHifiData each show a progress dialog, do their
 * work on a new thread and report back by sending numbered messages to the caller's Handler.
 * Delete clears the selection afterwards, while upload keeps it.
 */
package com.velretor.spotconnect.app.ui.databinder;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.storedvalue.HistoryData;
import com.velretor.spotconnect.app.ui.activity.HifiActivity;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.entities.request.MessageEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class HifiDataBinder extends BaseAdapter {

	HifiActivity mHifiActivity;
	/**
	 * Records the last position bound in getView.
	 */
	int listViewPosition;
	String am_pm;

	/**
	 * Holds row indexes into hifiDataArrayList, not session ids, so the delete and upload threads
	 * look sessions up by these indexes.
	 */
	public Vector<Integer> selectedPosition;

	private ArrayList<HistoryData> hifiDataArrayList = new ArrayList<HistoryData>();
	public boolean isEndOfList;

	public HifiDataBinder(HifiActivity context,
			ArrayList<HistoryData> object) {

		mHifiActivity = context;
		hifiDataArrayList = object;
		isEndOfList = false;
		selectedPosition = new Vector<Integer>();
	}
	
	public int getNoOfSelectedElementsinList(){
		return selectedPosition.size();
	}

	public void setSelectedAll() {

		selectedPosition.removeAllElements();
		for (int i = 0; i < hifiDataArrayList.size(); i++) {
			selectedPosition.add(i);
		}
		this.notifyDataSetChanged();
	}

	public void unSelectAll() {
		selectedPosition.removeAllElements();
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row;
		ViewWrapperForHifi wrapper;

		// Recycled rows keep a ViewWrapperForHifi in their tag, so the view lookups and the
		// listener setup happen only when a row is first inflated.
		if (convertView == null) {

			row = mHifiActivity.getLayoutInflater().inflate(
					R.layout.history_list_row, null);
			wrapper = new ViewWrapperForHifi(row);
			row.setTag(wrapper);
			wrapper.getCheckbox().setOnCheckedChangeListener(
					mCheckChangeListener);

		} else {

			row = convertView;
			wrapper = (ViewWrapperForHifi) row
					.getTag();
		}

		// The activity flag switches each row between selection mode (checkbox shown and
		// focusable) and browse mode (arrow shown).
		if (mHifiActivity.isCheckBoxVisible) {
			wrapper.getCheckbox().setVisibility(View.VISIBLE);
			wrapper.getArrowImage().setVisibility(View.GONE);
			wrapper.getCheckbox().setFocusable(true);
		} else {
			wrapper.getCheckbox().setVisibility(View.GONE);
			wrapper.getArrowImage().setVisibility(View.VISIBLE);
			wrapper.getCheckbox().setFocusable(false);
		}

		// The tag must be set before setChecked below, because setChecked can fire
		// mCheckChangeListener, which reads this tag.
		wrapper.getCheckbox().setTag(position);

			listViewPosition = position;
		
		if (selectedPosition.contains(new Integer(position)))
			wrapper.getCheckbox().setChecked(true);
		else
			wrapper.getCheckbox().setChecked(false);

		// For displaying date
		long startTime = hifiDataArrayList.get(position).getStartingUnixTime();
		long endTime = hifiDataArrayList.get(position).getEndingUnixTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat(mHifiActivity
				.getResources().getString(
						R.string.history_screen_formatted_date));
		// One Date object is set to the start time for the date, time and range fields, and is
		// then moved to the end time if there is one.
		Date date = new Date();
		date.setTime(startTime);
		wrapper.getDateTv().setText(dateFormat.format(date));

		// For displaying time
		SimpleDateFormat dateFormat1 = new SimpleDateFormat(mHifiActivity.getResources().getString(R.string.history_screen_formatted_time));
		wrapper.getTimeTv().setText(dateFormat1.format(date));
		// For displaying time range
		String startingTime, endingTime, endingTimeFormat = "...";
		SimpleDateFormat dateFormatStarting = new SimpleDateFormat(
				mHifiActivity.getResources().getString(
						R.string.history_screen_formatted_time));

		startingTime = dateFormatStarting.format(date);
		// An end time of 0 leaves the range open: if the time format gives 10:05 and 10:40, the
		// text is "10:05 - 10:40", otherwise it is "10:05...".
		if (endTime != 0) {
			date.setTime(endTime);
			endingTime = dateFormat1.format(date);
			endingTimeFormat = " - " + endingTime;
		}

		wrapper.getMsgTv().setText(startingTime + endingTimeFormat);

		// Show the status icon according to the tracking type
		wrapper.getDateTimeRl().setGravity(Gravity.CENTER_VERTICAL);
		// The time text and status icon are hidden by default, and only tracking type 3 makes the
		// tick icon visible.
		wrapper.getTimeTv().setVisibility(View.GONE);
		wrapper.getMsgStatusIv().setVisibility(View.GONE);
		((ViewGroup.MarginLayoutParams) wrapper.getMsgStatusIv()
				.getLayoutParams()).topMargin = mHifiActivity
				.getResources().getDimensionPixelSize(
						R.dimen.tick_status_top_margin);

		if (hifiDataArrayList.get(position).getTrackingType() == 3) {
			wrapper.getMsgStatusIv().setVisibility(View.VISIBLE);
			wrapper.getMsgStatusIv()
					.setImageResource(R.drawable.tick_button_image);
		} else if (hifiDataArrayList.get(position).getTrackingType() == 2) {
			wrapper.getMsgStatusIv().setVisibility(View.GONE);
		}

		return row;
	}

	@Override
	public int getCount() {
		return hifiDataArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return hifiDataArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	CompoundButton.OnCheckedChangeListener mCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			if (isChecked) {
				// Tags hold the row position, and boxing it makes the contains and removeElement
				// calls compare Integer values.
				if (!selectedPosition.contains(new Integer(buttonView.getTag()
						.toString())))
					selectedPosition.add(Integer.parseInt(buttonView.getTag()
							.toString()));
			} else {
				if (selectedPosition
						.contains(new Integer(buttonView.getTag().toString())))
					selectedPosition.removeElement(Integer.parseInt(buttonView
							.getTag().toString()));
			}

			// Both buttons follow whether anything is selected; unSelectAll is reset to false in
			// either case.
			if (selectedPosition.size() > 0) {
				mHifiActivity.unSelectAll = false;
				mHifiActivity.deleteButton.setEnabled(true);
				mHifiActivity.uploadButton.setEnabled(true);

			} else {
				mHifiActivity.unSelectAll = false;
				mHifiActivity.deleteButton.setEnabled(false);
				mHifiActivity.uploadButton.setEnabled(false);
			}

		}
	};

	public void deleteHifiData(final Handler hifiHandler) {

		mHifiActivity.showProgressDialog(mHifiActivity
				.getString(R.string.deleting));
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Both arrays are sized to the whole selection and written at the selection index,
				// so slots for the other type stay zero.
				long[] session_id_uploaded_passive = new long[selectedPosition
						.size()];
				long[] session_id_passive = new long[selectedPosition.size()];

				int uploadedPassiveCount = 0;
				int passiveCount = 0;

				for (int position = 0; position < selectedPosition.size(); position++) {

					// Only tracking types 3 and 2 are collected; a selected session of any other
					// type is neither updated nor deleted.
					if (hifiDataArrayList.get(selectedPosition.get(position))
							.getTrackingType() == 3) {

						session_id_uploaded_passive[position] = hifiDataArrayList
								.get(selectedPosition.get(position))
								.getSessionId();
						uploadedPassiveCount++;
					} else if (hifiDataArrayList.get(
							selectedPosition.get(position)).getTrackingType() == 2) {

						session_id_passive[position] = hifiDataArrayList.get(
								selectedPosition.get(position))
								.getSessionId();
						passiveCount++;
					}
				}

				long[] temp_session_id_uploaded_passive = new long[uploadedPassiveCount];
				long[] temp_session_id_passive = new long[passiveCount];

				// Compacts by skipping zero slots; for example, with types 3, 2, 3 the first array
				// [a, 0, c] becomes [a, c] and [0, b, 0] becomes [b].
				for (int i = 0, j = 0; i < session_id_uploaded_passive.length; i++) {
					if (!(session_id_uploaded_passive[i] == 0)) {
						temp_session_id_uploaded_passive[j] = session_id_uploaded_passive[i];
						j++;
					}
				}
				for (int i = 0, j = 0; i < session_id_passive.length; i++) {
					if (!(session_id_passive[i] == 0)) {
						temp_session_id_passive[j] = session_id_passive[i];
						j++;
					}
				}

				try {
					if (temp_session_id_uploaded_passive.length > 0) {
						// Type 3 sessions are not deleted but rewritten to type 4; only type 2
						// sessions are removed from the table.
						DatabaseManager.getInstance(mHifiActivity).m_TrackingSessionInfoTable
								.updateTrackingSessionType(
										temp_session_id_uploaded_passive,
										4);
					}

					if (temp_session_id_passive.length > 0) {

						DatabaseManager.getInstance(mHifiActivity).m_TrackingSessionInfoTable
								.deleteTrackingSessionInfo(temp_session_id_passive);
					}

				} catch (SpotException e) {
					// A database failure is only logged, and the selection is still cleared and
					// message 3 still sent.
					e.printStackTrace();
				}

				selectedPosition.removeAllElements();
				hifiHandler
						.sendEmptyMessage(3);

			}
		}).start();
	}

	View.OnClickListener mClickListenerForCheckListItem = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	public void uploadHifiData(final Handler hifiHandler) {

		mHifiActivity.showProgressDialog("Uploading...");

		new Thread(new Runnable() {

			@Override
			public void run() {

				if (new Utility(mHifiActivity).isInternetConnected()) {
					// Sends each session's track points separately. A SpotException on one is
					// logged and the loop moves on; afterwards message 4 reports success, or
					// message 5 carries the last failure's text. The selection is kept.
					boolean failed = false;
					String failure = null;
					for (int i = 0; i < selectedPosition.size(); i++) {

						// Wraps the single session id in an array because retrieveTrackInfo takes
						// an array of ids.
						long[] sessionId = { hifiDataArrayList
								.get(selectedPosition.get(i)).getSessionId() };

						Vector<MessageEntity> msgEntity = DatabaseManager
								.getInstance(mHifiActivity).m_MessageInfoTable
								.retrieveTrackInfo(sessionId);

						try {

							CommunicationManager.getInstance(mHifiActivity,
									null)
									.uploadMessageHighFidelityTrackingPoints(
											msgEntity, true);

						} catch (SpotException e) {
							e.printStackTrace();
							failed = true;
							failure = new Utility(mHifiActivity).getMessageFromException(e);
						}
					}

					if (!failed) {
						hifiHandler
								.sendEmptyMessage(4);
					} else {
						hifiHandler.obtainMessage(5, failure).sendToTarget();
					}
				} else {
					// Message 5 without a text means no connection was found and nothing was uploaded.
					hifiHandler
							.sendEmptyMessage(5);
				}

			}
		}).start();

	}
}
