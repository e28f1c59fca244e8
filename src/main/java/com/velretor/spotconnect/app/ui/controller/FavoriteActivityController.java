/*
 * Handles row taps and the edit, delete and select-all buttons of a FavoriteScreen, reading and
 * writing that screen's public fields directly. A tapped row's view tag is used as a key into the
 * screen's messages map, and that text goes back to the calling activity as the "message" extra
 * before the screen finishes. Edit puts the screen into delete mode and rebuilds its adapter.
 * Delete leaves that mode and asks the data binder to remove the selected messages; the binder
 * reports back through a handler that either rebuilds the list or switches the layout.
 */
package com.velretor.spotconnect.app.ui.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.FavoriteScreen;

/**
 * Activity Controller Class.
 */
public class FavoriteActivityController implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * The screen whose views, flags and data binder this controller drives; it is set once, in the
	 * constructor.
	 */
	private FavoriteScreen mFavoriteScreen;

	/***
	 * FavoriteScreenController constructor.
	 * 
	 * @param favoriteScreen
	 *            refrence of FavoriteScreen Activity.
	 */
	public FavoriteActivityController(FavoriteScreen favoriteScreen) {
		mFavoriteScreen = favoriteScreen;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Bundle bundle = new Bundle();
		// The row's view tag, not its position, picks the message, so each row view must carry its
		// message key as its tag.
		bundle.putString("message", getItem(v.getTag()));
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// RESULT_OK plus the bundle hand the chosen text to the activity that started this screen
		// for a result, and finish then closes the screen so that result is delivered.
		mFavoriteScreen.setResult(Activity.RESULT_OK, intent);
		mFavoriteScreen.finish();

	}

	/**
	 * This method gets the predefine message stored under the given key.
	 * 
	 * @return the message text.
	 */
	private String getItem(Object key) {
		return mFavoriteScreen.messages.get(key).toString();
	}

	@Override
	public void onClick(View v) {
		if (v == mFavoriteScreen.btnEdit) {
			mFavoriteScreen.btnEdit.setVisibility(View.GONE);
			mFavoriteScreen.btnDelete.setVisibility(View.VISIBLE);
			mFavoriteScreen.btnSelectAll.setVisibility(View.VISIBLE);
			// The flag is set before the adapter is rebuilt, so the new adapter is created while
			// delete mode is on.
			mFavoriteScreen.isLayoutForDelete = true;
			mFavoriteScreen.setAdapterForMessage();
		} else if (v == mFavoriteScreen.btnDelete) {
			mFavoriteScreen.btnEdit.setVisibility(View.VISIBLE);
			mFavoriteScreen.btnDelete.setVisibility(View.GONE);
			mFavoriteScreen.btnSelectAll.setVisibility(View.GONE);
			mFavoriteScreen.isLayoutForDelete = false;
			// The buttons return to edit mode first; the deletion runs through the data binder,
			// which reports completion on mHandlerChangeAdapter.
			deleteFavoritesFromTheTable();
		} else if (v == mFavoriteScreen.btnSelectAll) {
			// isSelectAll toggles. The first tap selects every row and shows the deselect image;
			// the next tap clears the selection and restores the select image.
			if (!mFavoriteScreen.isSelectAll) {
				mFavoriteScreen.isSelectAll = true;
				mFavoriteScreen.mFavoriteActivityDatabinder.setSelectedAll(true);
				mFavoriteScreen.btnSelectAll
						.setBackgroundResource(R.drawable.selector_deselectall_btn);
			} else {
				mFavoriteScreen.isSelectAll = false;
				mFavoriteScreen.mFavoriteActivityDatabinder.deSelectAll();
				mFavoriteScreen.btnSelectAll
						.setBackgroundResource(R.drawable.selector_selectall_btn);
			}
		}
	}

	/**
	 * This method deletes the selected messages.
	 */
	public void deleteFavoritesFromTheTable() {
		mFavoriteScreen.mFavoriteActivityDatabinder.deleteSelectedMessages(mHandlerChangeAdapter);
	}
	
	/**
	 * Receives the result of deleteSelectedMessages. Only arg1 equal to 0 triggers a refresh. If
	 * any rows remain, the adapter is rebuilt; with none left, showProperLayout(false) is called
	 * instead.
	 */
	private Handler mHandlerChangeAdapter = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				if (mFavoriteScreen.getListItems() > 0) {
					mFavoriteScreen.setAdapterForMessage();
				} else {
					mFavoriteScreen.showProperLayout(false);
				}
			}
		}

	};

}
