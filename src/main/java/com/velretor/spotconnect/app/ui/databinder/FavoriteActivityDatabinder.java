/*
 * Backs the favorite-messages list, binding a TreeMap of message id to text into rows whose layout
 * depends on the screen's delete mode. The keys are copied once, in ascending order, so a list
 * position maps to a message id. Each row checkbox carries its position as its tag, and the
 * checked-change listener turns that position into an id kept in selectedPosition. The same
 * listener drives the screen's delete and select-all buttons. deleteSelectedMessages later removes
 * the collected ids from the database on a worker thread and reports the outcome to a Handler.
 */
package com.velretor.spotconnect.app.ui.databinder;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.FavoriteScreen;
import com.velretor.spotconnect.app.ui.activity.TypeAndSendActivity;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;

import java.util.TreeMap;
import java.util.Vector;

public class FavoriteActivityDatabinder extends BaseAdapter {

	private FavoriteScreen mFavoriteActivity;

	TreeMap<Integer, String> Messages;

	/**
	 * Despite its name, this holds message ids (map keys), not list positions, and the listener
	 * adds each id at most once.
	 */
	private Vector<Integer> selectedPosition = new Vector<Integer>();

	/**
	 * Reads the clicked view's tag as a list position, looks up that row's id and text, and opens
	 * TypeAndSendActivity with the modify-favorite action and the screen's current mode; the
	 * result returns to the screen under request code 0.
	 */
	View.OnClickListener mItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Bundle bundle = new Bundle();
			bundle.putInt("message_id", Integer
					.parseInt(keys[Integer.parseInt(v.getTag().toString())]
							.toString()));
			bundle.putString("message",
					getItem(Integer.parseInt(v.getTag().toString())).toString());

			Intent intent = new Intent(mFavoriteActivity,
					TypeAndSendActivity.class);
			intent.setAction(mFavoriteActivity.getResources().getString(
					R.string.action_modify_favorite_message));
			intent.putExtras(bundle);
			intent.putExtra("CURRENTMODE",
					mFavoriteActivity.currentMode);
			mFavoriteActivity.startActivityForResult(intent, 0);
		}
	};

	/**
	 * Filled in the constructor in the TreeMap's ascending key order, so keys[i] is the message id
	 * of row i for getItem, getView and the listeners.
	 */
	Object[] keys;

	public FavoriteActivityDatabinder(FavoriteScreen _mFavoriteActivity,
			TreeMap<Integer, String> messages) {

		mFavoriteActivity = _mFavoriteActivity;
		Messages = messages;
		keys = Messages.keySet().toArray();

	}

	@Override
	public int getCount() {
		return Messages.size();
	}

	@Override
	public Object getItem(int position) {
		return Messages.get(keys[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	View.OnClickListener mClickListenerForCheckListItem = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Clicking anywhere on a delete-mode row flips its checkbox, and the checkbox's own
			// change listener then updates the selection.
			CheckBox cbItem = (CheckBox) v.findViewById(R.id.checke_list_items_checkbox);
			if (cbItem.isChecked()) {
				cbItem.setChecked(false);
			} else {
				cbItem.setChecked(true);
			}
		}
	};


	CompoundButton.OnCheckedChangeListener mCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (isChecked) {
				// The tag is the row position, so keys[tag] is the message id; the contains check
				// keeps ids unique when a recycled row is re-checked.
				if (!selectedPosition.contains(keys[Integer.parseInt(buttonView
						.getTag().toString())]))
					selectedPosition.add(Integer.parseInt(keys[Integer
							.parseInt(buttonView.getTag().toString())]
							.toString()));
			} else {
				if (selectedPosition.contains(keys[Integer.parseInt(buttonView
						.getTag().toString())]))
					selectedPosition.removeElement(keys[Integer
							.parseInt(buttonView.getTag().toString())]);
			}

			// Button state is recomputed after every change: delete is enabled while at least one
			// id is selected.
			if (selectedPosition.size() > 0) {

				mFavoriteActivity.btnDelete.setEnabled(true);
				// Select-all flips to its deselect-all drawable only when every key is selected,
				// e.g. 3 keys and 3 ids; with 2 of 3 it shows select-all again.
				if (keys.length == selectedPosition.size()) {
					mFavoriteActivity.isSelectAll = true;
					mFavoriteActivity.btnSelectAll
							.setBackgroundResource(R.drawable.selector_deselectall_btn);
				} else {
					mFavoriteActivity.isSelectAll = false;
					mFavoriteActivity.btnSelectAll
							.setBackgroundResource(R.drawable.selector_selectall_btn);
				}
			} else {
				mFavoriteActivity.btnDelete.setEnabled(false);
				mFavoriteActivity.isSelectAll = false;
				mFavoriteActivity.btnSelectAll
						.setBackgroundResource(R.drawable.selector_selectall_btn);
			}
		}
	};

	public void setSelectedAll(boolean isSelected) {

		selectedPosition.removeAllElements();
		for (int i = 0; i < keys.length; i++) {
			selectedPosition.add(Integer.parseInt(keys[i].toString()));
		}
		// Invalidating makes the list rebind its rows; rows whose checkbox state changes then fire
		// the listener, which refreshes the screen's buttons.
		this.notifyDataSetInvalidated()		;
	}

	public void deSelectAll() {

		selectedPosition.removeAllElements();
		this.notifyDataSetInvalidated();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		CheckBox cbItem;

		// Delete mode reuses recycled rows and attaches both listeners only when a row is first
		// inflated.
		if (mFavoriteActivity.isLayoutForDelete) {
			if (convertView == null) {

				view = mFavoriteActivity.getLayoutInflater().inflate(
						R.layout.checked_list_items, null);

				cbItem = (CheckBox) view
						.findViewById(R.id.checke_list_items_checkbox);
				view.setBackgroundColor(Color.parseColor("#e9f8fb"));

				view.setOnClickListener(mClickListenerForCheckListItem);
				cbItem.setOnCheckedChangeListener(mCheckChangeListener);
			} else {

				view = convertView;
				cbItem = (CheckBox) view
						.findViewById(R.id.checke_list_items_checkbox);
			}

			cbItem.setFocusable(true);
			// The tag must be set before setChecked, because setChecked can fire
			// mCheckChangeListener, which reads the tag to find the message id.
			cbItem.setTag(position);
			if (selectedPosition.contains(keys[position]))
				cbItem.setChecked(true);
			else
				cbItem.setChecked(false);
		} else {

			// The normal mode inflates a fresh row on every call instead of reusing convertView.
			view = mFavoriteActivity.getLayoutInflater().inflate(
					R.layout.assist_list, null);
			ImageView ivNextIcon = (ImageView) view.findViewById(R.id.check);
			view.setBackgroundColor(Color.parseColor("#e9f8fb"));

			ivNextIcon.setTag(position);
		}

		TextView tvTitle = (TextView) view.findViewById(R.id.listLabel);

		tvTitle.setText(getItem(position).toString());

		// The row itself is tagged with the message id, while the delete-mode checkbox is tagged
		// with the position.
		view.setTag(keys[position]);
		return view;
	}

	public void deleteSelectedMessages(final Handler mHandler) {

		new Thread() {
			public void run() {
				// Copies the selected ids into an int array on the worker thread; the selection
				// itself is left unchanged.
				int[] message_id = new int[selectedPosition.size()];
				for (int position = 0; position < message_id.length; position++) {
					message_id[position] = Integer.parseInt(selectedPosition
							.get(position).toString());
				}
				try {

					DatabaseManager.getInstance(mFavoriteActivity).m_FavoriteMessageTable
							.deleteMessages(message_id);
					Message msg = new Message();
					// arg1 tells the handler the outcome: 0 after a successful delete, 1 when the
					// database threw a SpotException.
					msg.arg1 = 0;
					mHandler.sendMessage(msg);

				} catch (SpotException e) {

					Message msg = new Message();
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}
}
