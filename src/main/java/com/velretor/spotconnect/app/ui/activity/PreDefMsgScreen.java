/*
 * Shows the predefined messages as one list with a device section followed by a user section, each
 * starting with a header row. On create and after each sync, loadListView runs getListItems on a
 * background thread. getListItems fills three parallel vectors from the local database, or from
 * the server when a table is empty, and then posts a result to preDefMsgScreenHandler. That
 * handler runs on the UI thread, where it switches between the list and the empty layout, rebuilds
 * the adapter or shows an error toast. Syncs started from the menu or after an edit report back
 * through mPreDefMsgScreenActivityHandler, which reloads the list.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.controller.PreDefMsgScreenController;
import com.velretor.spotconnect.app.ui.databinder.PreDefMsgScreenDataBinder;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.app.util.SyncManager;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.entities.response.PreDefMessageEntity;

import java.util.TreeMap;
import java.util.Vector;

public class PreDefMsgScreen extends Activity{
	public ListView lvMessages;
	public Button btnAddPredefinedMessage,btnEditPredefinedMessage,btnDeletePredefinedMessage,btnSelectAllPredefinedMessage;
	public TreeMap<Integer, String> messages = new TreeMap<Integer, String>();
	/**
	 * messageIds, messagesText and messagesType are parallel: index i in each describes the same
	 * row. Header rows use the ids -1 (device) and -2 (user), so every list holds at least two
	 * rows.
	 */
	public Vector<Integer> messageIds = new Vector<Integer>();
	public Vector<String> messagesText = new Vector<String>();
	public Vector<String> messagesType = new Vector<String>();
	public PreDefMsgScreenDataBinder mPreDefMsgScreenDatabinder;
	public PreDefMsgScreenController mPreDefMsgScreenController;
	public CustomProgressDialog progressDialog;
	Handler handler = null;
	/**
	 * Checked in onActivityResult; a RESULT_OK for this code triggers a fresh sync.
	 */
	public final int REQUEST_CODE_MODIFY_MESSAGE = 0;
	public String currentMode ="";
	public RelativeLayout rlNoDataFoundLayout;
	/**
	 * While true, the back key leaves the delete layout instead of running the default back
	 * handling.
	 */
	public boolean isLayoutForDelete = false;
	TextView tvTitle;
	String DEVICE_MSGS = "Device", USER_MSGS = "User";
	public boolean isSelectAllDisplayed = true;
	private Context context;
	/**
	 * The two header rows; getListItems returning more than this means at least one real message
	 * exists.
	 */
	public final int FIXED_ITEM_IN_LIST = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be set before showProgressDialog, because that dialog and the alert dialogs are
		// built with SharedData.activity as their context.
		SharedData.activity = this;

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.pre_def_msg_screen);

		context = this;

		showProgressDialog();

		init();
		// Built before the background load starts, which changes the vectors that the adapter
		// copies; the load sets a new adapter on the UI thread when it has finished.
		setAdapterForMessage();
		loadListView();
	}

	
	// Code for showing No Internet Alert
	public void showNoInterntConnectionDialog() {
		ShowAlertDialog showalert= new ShowAlertDialog(SharedData.activity);
		showalert.showDialog(getResources().getString(R.string.sorry_no_internet), getResources().getString(R.string.predefined_msg_screen_no_internet_msg));	
	}

	// Reloads the list once predefined messages have been synced
	private Handler mPreDefMsgScreenActivityHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// Both codes come from SyncManager after getPredefinedMessage and are handled the same
			// way: rebind the adapter, then reload from the database in the background.
			switch(msg.what) {

			case 99:
			{
			setAdapterForMessage();
			loadListView();
			}
			break;

			case 100:
			{
				setAdapterForMessage();
				loadListView();
			}
			break;

			}
		}
	};

	public void showNoOperationAllowedDialog() {
		ShowAlertDialog alert = new ShowAlertDialog(SharedData.activity);
		alert.showDialog(null, getResources().getString(R.string.operation_not_allowed));
	}

	/**
	 * Loads the message list on a background thread and shows the list or
	 * the empty layout depending on the result.
	 */
	public void loadListView() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The count includes the headers. For example, 3 device messages and no user
				// messages give 1 + 3 + 1 = 5 > 2, so the list is shown; two headers alone give 2,
				// so the empty layout is shown. The result goes through the handler because views
				// may only change on the UI thread.
				if (getListItems() > FIXED_ITEM_IN_LIST) {
					Message msg = new Message();
					msg.arg1 = 1;
					preDefMsgScreenHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 0;
					preDefMsgScreenHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	public void showProperLayout(boolean isShow) {
		// The dialog is dismissed only if it is still showing. Setting it to null makes the next
		// showProgressDialog build a new one.
		if (progressDialog != null)
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		if (isShow) {
			lvMessages.setVisibility(View.VISIBLE);
			rlNoDataFoundLayout.setVisibility(View.GONE);
			btnEditPredefinedMessage.setEnabled(true);
			// Rebinding here, on the UI thread, makes the list reflect the vectors that the
			// background load has just filled.
			setAdapterForMessage();
		} else {
			lvMessages.setVisibility(View.GONE);
			rlNoDataFoundLayout.setVisibility(View.VISIBLE);
			btnEditPredefinedMessage.setEnabled(false);
		}
	}

	// arg1: 1 shows the list, 0 shows the empty layout, 2 shows an error toast
	private Handler preDefMsgScreenHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// The default dispatch runs first; the arg1 checks below then pick the UI action.
			super.dispatchMessage(msg);

			if (msg.arg1 == 1)
				showProperLayout(true);
			else if(msg.arg1 == 0)
				showProperLayout(false);

			else if(msg.arg1 == 2) {
				if (msg.obj != null) {
					Utility util = new Utility(PreDefMsgScreen.this);
					util.showToast((String) msg.obj, Gravity.BOTTOM);
				}
			}

		}
	};


	public void init() {
		// create DataBinder object for binding with ListView
		mPreDefMsgScreenDatabinder = new PreDefMsgScreenDataBinder(PreDefMsgScreen.this, messageIds, messagesText);
		mPreDefMsgScreenController = new PreDefMsgScreenController(PreDefMsgScreen.this);

		lvMessages = (ListView) findViewById(R.id.favorite_message_lv);
		btnEditPredefinedMessage = (Button) findViewById(R.id.PreDefMsgScreen_EditPredefinedMessageButton);
		btnDeletePredefinedMessage = (Button) findViewById(R.id.PreDefMsgScreen_DeletePredefinedMessageButton);
		btnSelectAllPredefinedMessage = (Button) findViewById(R.id.PreDefMsgScreen_SelectAllPredefinedMessageButton);
		rlNoDataFoundLayout = (RelativeLayout) findViewById(R.id.favorite_no_data_found_rl);
		tvTitle = (TextView) findViewById(R.id.predef_msg_scrn_TitleTextView);

		lvMessages.setOnItemClickListener(mPreDefMsgScreenController);
		lvMessages.setOnItemLongClickListener(mPreDefMsgScreenController);
		btnEditPredefinedMessage.setOnClickListener(mPreDefMsgScreenController);
		btnDeletePredefinedMessage.setOnClickListener(mPreDefMsgScreenController);
		btnSelectAllPredefinedMessage.setOnClickListener(mPreDefMsgScreenController);
		btnAddPredefinedMessage = (Button) findViewById(R.id.PreDefMsgScreen_AddPredefinedMessageButton);
		btnAddPredefinedMessage.setOnClickListener(mPreDefMsgScreenController);

		// After a failed device validation, adding messages and long-clicking list items are both
		// disabled.
		if(LauncherPairingActivity.isDeviceValidationFailed) {
			btnAddPredefinedMessage.setEnabled(false);
			lvMessages.setOnItemLongClickListener(null);
		}
	}

	@SuppressWarnings("static-access")
	public int getListItems() {
		try {
			Cursor cur = DatabaseManager
					.getInstance(this).m_PredefinedMessageAddedInDeviceTable
					.getDevicePredefinedMessages();

			// A non-empty table is used as is; an empty or null cursor falls back to a server
			// fetch, which also writes the section header.
			if (cur!=null && cur.getCount() > 0) {

				getData(cur, DEVICE_MSGS);
				cur.close();
				// Nulling the cursor keeps the check at 221 from closing it a second time.
				cur = null;

			} else {
				getPredefinedDeviceMessagesFromServer();				
			}

			if (cur != null) {
				cur.close();
			}
			// The user section must be built second, because only the device step clears the
			// vectors and the user step only appends to them.
			cur = DatabaseManager.getInstance(this).m_PredefinedMessageInfoTable.retrieveAllPredefinedMsgsInfoExcludingDeviceMsgs();

			if (cur!=null && cur.getCount() > 0) {

				getData(cur, USER_MSGS);
				cur.close();
				cur = null;

			} else {
				getPreDefinedUserMessagesFromServer();
			}

			if (cur != null) {
				cur.close();
			}
		} 
		catch (SpotException se) {
			se.printStackTrace();
		}
		// The return value counts the header rows too, and the vectors are shared fields read
		// later by the adapter.
		return (messagesText == null) ? 0 : messagesText.size();
	}

	private void getPredefinedDeviceMessagesFromServer() {

		// The device section always starts a fresh list, whether it comes from the database or the
		// server.
		messagesText.clear();
		messageIds.clear();
		messagesType.clear();

		messageIds.add(-1);
		messagesText.add(getResources().getString(R.string.predefined_msg_screen_device_message_list_title));
		messagesType.add(DEVICE_MSGS);

		try {
			// If validation failed or the device is offline, no server call is made, so the
			// section holds only its header row.
			if (!LauncherPairingActivity.isDeviceValidationFailed && new Utility(PreDefMsgScreen.this).isInternetConnected() ) {
					Vector<PreDefMessageEntity> predefVec = CommunicationManager.getInstance(PreDefMsgScreen.this, null).getDevicePredefinedMessages();
				
					if(predefVec != null) {
						for (int i = 0; i < predefVec.size(); i++) {
							PreDefMessageEntity predefEntity = predefVec.elementAt(i);
							messageIds.add(predefEntity.getMsgId());
							messagesText.add(predefEntity.getText());
							messagesType.add(DEVICE_MSGS);
						}
					}
			}
		} catch (SpotException e) {
			// This runs on the background thread, so the error text is posted with arg1 = 2 for
			// the handler to show as a toast on the UI thread.
			Message msg = new Message();
			msg.arg1 = 2;
			msg.obj = new Utility(PreDefMsgScreen.this).getMessageFromException(e);
			preDefMsgScreenHandler.sendMessage(msg);
			e.printStackTrace();
		}
	}

	private void getPreDefinedUserMessagesFromServer() {

		// Appends without clearing, so the device section built just before stays in place.
		messageIds.add(-2);
		messagesText.add(getResources().getString(R.string.predefined_msg_screen_user_message_list_title));
		messagesType.add(USER_MSGS);

		try {
			if (new Utility(PreDefMsgScreen.this).isInternetConnected() ) {
				Vector<PreDefMessageEntity> predefVec = CommunicationManager.getInstance(PreDefMsgScreen.this, handler).getPredefinedMessagesExcludingDevice();
				
				if(predefVec != null) {
					for (int i = 0; i < predefVec.size(); i++) {
						PreDefMessageEntity predefEntity = predefVec.elementAt(i);
						
						Integer intVal = new Integer(predefEntity.getMsgId()+"");

						// An id already present is skipped. If device message 5 was loaded, a
						// server user message with id 5 is not added again; the header ids -1 and
						// -2 are already in the list as well.
						if(messageIds.indexOf(intVal) < 0) {
							messageIds.add(predefEntity.getMsgId());
							messagesText.add(predefEntity.getText());
							messagesType.add(USER_MSGS);
						}
					}	
				}
			}
		} 
		catch (SpotException e) {
			Message msg = new Message();
			msg.arg1 = 2;
			msg.obj = new Utility(PreDefMsgScreen.this).getMessageFromException(e);
			preDefMsgScreenHandler.sendMessage(msg);
			e.printStackTrace();
		}
	}

	/**
	 * Adds the section header and the messages read from the cursor to the
	 * message vectors.
	 *
	 * @param cur
	 *            cursor with messageText and messageId columns
	 * @param identifier
	 *            DEVICE_MSGS or USER_MSGS
	 */
	public void getData(Cursor cur, String identifier) {

		// For DEVICE_MSGS the vectors are reset and rebuilt from the header onward; for USER_MSGS
		// rows are appended after the current contents.
		if(identifier.equals(DEVICE_MSGS)){
			messageIds.clear();
			messagesText.clear();
			messagesType.clear();
			messageIds.add(-1);
			messagesText.add(getResources().getString(R.string.predefined_msg_screen_device_message_list_title));
			messagesType.add(DEVICE_MSGS);
			if (cur.moveToFirst()) {
				int messageTextColumn = cur.getColumnIndex("messageText");
				int messageIdColumn = cur.getColumnIndex("messageId");

				do {
					String messageData = cur.getString(messageTextColumn);
					// messageId is read as text and parsed, so that column must hold numeric text.
					int messageId = Integer.parseInt(cur.getString(messageIdColumn));
					messagesText.add(messageData);
					messageIds.add(messageId);
					messagesType.add(DEVICE_MSGS);
				} while (cur.moveToNext());
			}
		}else if(identifier.equals(USER_MSGS)){

			// Same row layout as the device branch, but under the -2 header and with no clearing.
			messageIds.add(-2);
			messagesText.add(getResources().getString(R.string.predefined_msg_screen_user_message_list_title));
			messagesType.add(USER_MSGS);

			if (cur.moveToFirst()) {
				int messageTextColumn = cur.getColumnIndex("messageText");
				int messageIdColumn = cur.getColumnIndex("messageId");

				do {
					String messageData = cur.getString(messageTextColumn);
					int messageId = Integer.parseInt(cur.getString(messageIdColumn));
					messagesText.add(messageData);
					messageIds.add(messageId);
					messagesType.add(USER_MSGS);
				} while (cur.moveToNext());
			}
		}
	}

	// On menu item selection
	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		boolean result = true;

		switch(item.getItemId())
		{
		case R.id.setting_screen_sync_predef_msgs: 
		{

			// An existing dialog is reused, otherwise a new one is created before it is shown.
			if(progressDialog == null)
				progressDialog = new CustomProgressDialog(PreDefMsgScreen.this);
			progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.show();
			// SyncManager reports completion to mPreDefMsgScreenActivityHandler, which reloads the
			// list.
			new SyncManager(this, mPreDefMsgScreenActivityHandler).getPredefinedMessage();
		}
		break;	
		default: 
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.predef_msg_menu, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The sync item is the first menu item and is enabled only while an internet connection is
		// available; this check runs every time the menu is prepared.
		if(new Utility(PreDefMsgScreen.this).isInternetConnected()) {
			menu.getItem(0).setEnabled(true);
		} else {
			menu.getItem(0).setEnabled(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// In delete mode the back key skips the default handling, so the activity stays open and
		// only the layout changes.
		if (!(keyCode == KeyEvent.KEYCODE_BACK && isLayoutForDelete))
			super.onKeyDown(keyCode, event);

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// Restores the normal buttons, hides the delete and select-all buttons, and resets the
			// select-all state for the next time delete mode is entered.
			if(isLayoutForDelete){
				isLayoutForDelete = false;
				btnAddPredefinedMessage.setVisibility(View.VISIBLE);
				btnEditPredefinedMessage.setVisibility(View.VISIBLE);
				btnDeletePredefinedMessage.setEnabled(false);
				btnDeletePredefinedMessage.setVisibility(View.GONE);
				isSelectAllDisplayed = true;
				btnSelectAllPredefinedMessage.setBackgroundResource(R.drawable.selector_selectall_btn);
				btnSelectAllPredefinedMessage.setVisibility(View.GONE);
				Message msg = new Message();
				msg.arg1 = 1;
				// Posting arg1 = 1 makes the handler call showProperLayout(true), which rebinds
				// the list in its normal layout.
				preDefMsgScreenHandler.sendMessage(msg);
			}else
				result = true;
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	public void setAdapterForMessage( ){

		// If messagesText is null, all three vectors are recreated together so the adapter never
		// gets a null source.
		if(messagesText == null){
			messagesText = new Vector<String>();
			messageIds = new Vector<Integer>();
			messagesType = new Vector<String>();
		}
		mPreDefMsgScreenDatabinder = new PreDefMsgScreenDataBinder(PreDefMsgScreen.this, messageIds, messagesText);
		lvMessages.setAdapter(mPreDefMsgScreenDatabinder);
		mPreDefMsgScreenDatabinder.notifyDataSetChanged();
	}

	
	/** show progress dialog while the messages are loading. */
	void showProgressDialog() {
		if(progressDialog == null)
			progressDialog = new CustomProgressDialog(SharedData.activity);
		progressDialog.getWindow()
		.setBackgroundDrawable(getResources().
				getDrawable(android.R.color.transparent));
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.show();
	}


	@Override
	protected void onResume() {
		super.onResume();
		SharedData.activity = this;
	
		tvTitle.setText(context.getResources().getString(R.string.screen_title_predefine_msg_screen));
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SharedData.activity = this;
		// Only successful results are acted on; a cancelled edit leaves the list unchanged.
		if(resultCode ==  Activity.RESULT_OK){
			switch(requestCode) {
			case REQUEST_CODE_MODIFY_MESSAGE :
			{
				showProgressDialog();
			
				// After an edit the list is resynced and reloaded through the same handler as a
				// menu sync.
				new SyncManager(this, mPreDefMsgScreenActivityHandler).getPredefinedMessage();
			}
			break;
			}
		}
	}

	
	// Clears the stored message preferences
  	public void deleteSharedPrefrenceForMsgs() {
   		  UserSharedPreference.getInstance(this).deleteMsgPreferences();	
   	  }

}
