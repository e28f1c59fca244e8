/*
 * Shows the favourite messages stored for one mode, which is taken from the "CURRENTMODE" launch
 * extra. onCreate binds the views, loads the messages from the favourite message table into a
 * TreeMap, and shows either the list layout or the empty-state layout. It then attaches a fresh
 * databinder as the list adapter. List and button clicks all go to the controller, which is built
 * with this activity, and the public fields expose the screen's state to it. A back press first
 * leaves delete mode, and only a later one closes the screen. A modify request that returns
 * RESULT_OK reloads the list and binds it again.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.ui.controller.FavoriteActivityController;
import com.velretor.spotconnect.app.ui.databinder.FavoriteActivityDatabinder;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;

import java.util.TreeMap;

public class FavoriteScreen extends BaseActivity implements InterfaceFactory.UpdateApplicationUI {

	
	
	/**
	 * Message texts keyed by integer. getListItems replaces the whole map, so other objects must
	 * not keep the old reference, and it can become null if the table returns null.
	 */
	public TreeMap<Integer, String> messages = new TreeMap<Integer, String>();
	public ListView lvMessages;
	public Button btnEdit;
	public Button btnDelete;
	public Button btnSelectAll;
	
	public FavoriteActivityDatabinder mFavoriteActivityDatabinder;
	public FavoriteActivityController mFavoriteActivityController;
	
	public LinearLayout llLoadedDataLayout;
	public RelativeLayout rlNoDataFoundLayout;
	
	TextView tvTitle;
	
	/**
	 * Request code used when a child screen edits a message. onActivityResult reloads the list
	 * only for this code.
	 */
	public final int REQUEST_CODE_MODIFY_MESSAGE = 0;
	
	/**
	 * Passed to getAllMessages to choose which favourites load. It stays empty when the screen
	 * starts without extras.
	 */
	public String currentMode = "";
	
	private Context context;
	
	/**
	 * When true, the next back press only clears this flag and restores the normal buttons through
	 * taskPerformedOnBackPressed instead of closing the screen.
	 */
	public boolean isLayoutForDelete = false;
	public boolean isSelectAll = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.favorite_screen);
		// Set again in onResume and onActivityResult, so the shared reference points at this
		// screen whenever it comes to the front.
		SharedData.activity = this;
		// getExtras() returns null when the intent carries no extras, and the catch turns that
		// into an empty mode rather than a crash.
		try {
			currentMode = getIntent().getExtras().getString(
					"CURRENTMODE");
		} catch (Exception e) {
			currentMode = "";
			e.printStackTrace();
		}
		context = this;
		
		// Must run before getListItems and showProperLayout, because both use views and the binder
		// that init creates.
		init();
		
		// For example, a mode with no stored rows gives 0 here, so the no-data layout shows and
		// the list layout is hidden.
		if (getListItems() > 0) {
			showProperLayout(true);
		} else {
			showProperLayout(false);
		}
		
		setAdapterForMessage();
		registerReceiverForBroadCast();
		
	}

	/**
	 * Exactly one of the two layouts is visible at a time: true shows the list and false shows the
	 * empty state.
	 */
	public void showProperLayout(boolean isShow) {
		if (isShow) {
			llLoadedDataLayout.setVisibility(View.VISIBLE);
			rlNoDataFoundLayout.setVisibility(View.GONE);
		} else {
			llLoadedDataLayout.setVisibility(View.GONE);
			rlNoDataFoundLayout.setVisibility(View.VISIBLE);
		}
	}

	public void init() {
		lvMessages = (ListView) findViewById(R.id.favorite_message_lv);
		btnEdit = (Button) findViewById(R.id.favorite_edit_btn);
		btnDelete = (Button) findViewById(R.id.favorite_delete_btn);
		btnSelectAll = (Button) findViewById(R.id.favorite_select_all_btn);
		llLoadedDataLayout = (LinearLayout) findViewById(R.id.favorite_loaded_data_ll);
		rlNoDataFoundLayout = (RelativeLayout) findViewById(R.id.favorite_no_data_found_rl);

		// Starts out bound to the empty map. setAdapterForMessage replaces this binder once the
		// real map is loaded.
		mFavoriteActivityDatabinder = new FavoriteActivityDatabinder(this,messages);
		mFavoriteActivityController = new FavoriteActivityController(this);
		lvMessages.setOnItemClickListener(mFavoriteActivityController);

		btnEdit.setOnClickListener(mFavoriteActivityController);
		btnDelete.setOnClickListener(mFavoriteActivityController);
		btnSelectAll.setOnClickListener(mFavoriteActivityController);
		tvTitle = (TextView) findViewById(R.id.favourite_scrn_TitleTextView);
		// Delete starts disabled, and taskPerformedOnBackPressed disables it again when delete
		// mode ends.
		btnDelete.setEnabled(false);
	}

	/**
	 * Besides returning the count, this replaces the messages field. After a SpotException the
	 * previous map is kept and its size is returned.
	 */
	public int getListItems() {

		try {
			messages = DatabaseManager.getInstance(this).m_FavoriteMessageTable
					.getAllMessages(currentMode);
		} catch (SpotException se) {
			se.printStackTrace();
		}

		return messages == null ? 0 : messages.size();

	}

	/**
	 * A new binder is built each time because getListItems swaps in a new map object, and an old
	 * binder would keep showing the stale map.
	 */
	public void setAdapterForMessage() {

		if (messages == null) {
			messages = new TreeMap<Integer, String>();
		}
		mFavoriteActivityDatabinder = new FavoriteActivityDatabinder(this,messages);
		lvMessages.setAdapter(mFavoriteActivityDatabinder);
		mFavoriteActivityDatabinder.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedData.activity = this;
		// The title is set on every resume, not only on creation.
		tvTitle.setText(context.getResources().getString(R.string.screen_title_favorite));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SharedData.activity = this;
		if (resultCode == Activity.RESULT_OK) {

			// Any other request code is ignored even when the result is OK.
			if (requestCode == REQUEST_CODE_MODIFY_MESSAGE) {
				getListItems();
				setAdapterForMessage();
			}

		}

	}

	@Override
	public void UpdateApplication(Message msg) {
		// Either of these two message codes closes the screen, and any other code is ignored.
		if(msg.arg1 == 1542 || msg.arg1 == 1543){
			finish();
		}

	}

	/**
	 * Puts the buttons back in their normal state: edit shown, delete hidden and disabled,
	 * select-all hidden and reset. The list is then redrawn so any selection marks go away.
	 */
	void taskPerformedOnBackPressed(){
		btnEdit.setVisibility(View.VISIBLE);
		btnDelete.setVisibility(View.GONE);
		btnDelete.setEnabled(false);
		btnSelectAll.setVisibility(View.GONE);

		isSelectAll = false;
		btnSelectAll.setBackgroundResource(R.drawable.selector_selectall_btn);
		mFavoriteActivityDatabinder.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		if (isLayoutForDelete) {
			isLayoutForDelete = false;
			taskPerformedOnBackPressed();

		} else {

			super.onBackPressed();

		}
	}

}
