/*
 * Shows stored message and tracking-session history in a list filtered by tab buttons, with a
 * delete mode and an upload of message status. One HistoryController receives every button and
 * list-item click. callDatabaseMethodAsPerCurrentButton picks a loader from currentButtonPressed
 * or lastMsgButtonPressed, depending on whether msgLL is visible. Each loader clears msgArrayList,
 * shows the inline progress layout, queries DatabaseManager on a new thread, fills msgArrayList
 * and posts a message to historyHandler. On the UI thread, historyHandler then hides the progress
 * layout, resets the tab buttons and binds the rows through HistoryDataBinder. A reload flag in
 * UserSharedPreference controls whether onResume loads again; onCreate and the sync thread set it,
 * and a reload clears it.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.storedvalue.HistoryData;
import com.velretor.spotconnect.app.ui.controller.HistoryController;
import com.velretor.spotconnect.app.ui.databinder.HistoryDataBinder;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;
import com.velretor.spotconnect.sdk.utils.entities.request.MessageEntity;

import java.util.ArrayList;
import java.util.Vector;

public class HistoryActivity extends Activity {

	public String TAG = HistoryActivity.class.getSimpleName();
	public boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();
	/**
	 * Holds one of the *_PRESSED codes; it is read only while msgLL is hidden, where just
	 * ALL_PRESSED and TRACKIN_PRESSED lead to a loader.
	 */
	public int currentButtonPressed;

	/**
	 * Written by the loader threads and handed to historyHandler as msg.obj; each loader clears it
	 * before querying, and cleanup sets it to null.
	 */
	public ArrayList<HistoryData> msgArrayList = null;

	/**
	 * The list the adapter actually shows, so clearing msgArrayList at the start of the next load
	 * does not empty the rows on screen.
	 */
	private ArrayList<HistoryData> listViewArrayList = null;

	private ListView historyListView;

	private Button trkSessButton;
	private Button sentMsgsButton;
	private Button checkinButton;
	private Button refPtButton;
	private Button helpButton;

	private Button SOSButton;
	private Button allButton;
	CustomProgressDialog progressDialog;
	public HistoryDataBinder mHistoryDataBinder;
	HistoryController mHistoryController;

	public Button editBtn;
	public Button selectAllBtn;
	public Button deleteBtn;
	/**
	 * Tracks whether the row checkboxes are showing; deletion success and the back key both reset
	 * it to false.
	 */
	public boolean isCheckBoxVisible = false;
	public boolean unSelectAll = false;
	public Boolean isLayoutForDelete = false;

	public LinearLayout msgLL;
	RelativeLayout noDataRL;
	/**
	 * Set to -1 in onCreate and passed as the page argument of getDataForALLButton.
	 */
	public int currentpage;

	public final int ALL_PRESSED = 1;
	public final int TRACKIN_PRESSED = 2;
	public final int SOS_PRESSED = 3;
	public final int HELP_PRESSED = 4;
	public final int CHECKIN_PRESSED = 5;
	public final int POI_PRESSED = 6;
	public final int SENTMSG_PRESSED = 7;
	public final int TRKSESS_PRESSED = 8;
	LinearLayout progressDialogLL;
	/**
	 * Read instead of currentButtonPressed while msgLL is visible; it picks among ALL, SOS, HELP,
	 * CHECKIN and POI.
	 */
	public int lastMsgButtonPressed;
	/**
	 * While false, onCreate builds the screen; nothing in this class sets it to true.
	 */
	boolean disableHistory = false;
	/**
	 * Set by isSyncDataAvailable and read right after by populateSyncData on the same sync thread.
	 */
	Cursor syncCursor = null;

	/**
	 * The HANDLER_MSG_* values must stay distinct, because historyHandler switches on msg.what.
	 */
	private final int HANDLER_MSG_NO_MSG = 0;
	private final int HANDLER_MSG_MSG_LOADED = 1;
	private final int HANDLER_MSG_BACK_KEY_PRESSED = 2;

	private final int HANDLER_MSG_SYN_SUCCESS = 5;
	private final int HANDLER_MSG_SYN_FAIL = 6;

	public final int HANDLER_MSG_DELETION_SUCCESS = 4;
	/**
	 * Created on the main thread when the field is initialised, so messages posted from the worker
	 * threads run here on the UI thread. Every message first hides the progress layout and
	 * re-applies the tab enable states, whatever its code.
	 */
	public Handler historyHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialogLL != null)
				progressDialogLL.setVisibility(View.GONE);
			enableAllTabButtonExceptCurrentButtonPressed();

			switch (msg.what) {
			case HANDLER_MSG_NO_MSG:
				showNoDataLayout();
				break;
			case HANDLER_MSG_MSG_LOADED:
				showDataLayout();
				// Every sender of this code in this class puts msgArrayList into msg.obj, so the
				// cast holds.
				setMessageAdapter((ArrayList<HistoryData>) msg.obj);
				break;

			case HANDLER_MSG_BACK_KEY_PRESSED:
				showEditButtonLayout();
				break;

			case HANDLER_MSG_DELETION_SUCCESS:
				dismissProgressDialog();
				isCheckBoxVisible = false;
				// The deletion emptied the selection, so Delete is off until a row is ticked again.
				deleteBtn.setEnabled(false);
				disableDeleteAndSelectAllButton();
				// Reloads the active tab so that the deleted rows disappear from the list.
				callDatabaseMethodAsPerCurrentButton();

				break;
			case HANDLER_MSG_SYN_SUCCESS:

				dismissProgressDialog();
				// Reloads only if the reload flag is true; the sync thread sets it before posting
				// success.
				reloadHistoryDataAndToggleSyncButton();
				break;

			case HANDLER_MSG_SYN_FAIL:
				dismissProgressDialog();
				new Utility(HistoryActivity.this).showToast(
						"HISTORY Syn Error!!", Toast.LENGTH_SHORT);

				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is inflated and the views are bound before the button codes are set, because
		// init() is where msgArrayList and the controller are created.
		if (!disableHistory) {
			setContentView(R.layout.history_screen);
			init();
			setController();
			currentButtonPressed = ALL_PRESSED;
			lastMsgButtonPressed = ALL_PRESSED;

			currentpage = -1;

			// Sets the page length to 50 entries in the SDK's shared data.
			SDKSharedData.getInstance().setPageLength(50);
            // onResume runs right after onCreate, so setting this flag makes the first onResume
            // perform the initial load and then clear it.
            UserSharedPreference.getInstance(this).setReloadHistoryData(true);
		}
	}

	/**
	 * One controller instance handles every tab, edit, delete and select-all click and every
	 * list-item click.
	 */
	private void setController() {

		sentMsgsButton.setOnClickListener(mHistoryController);
		trkSessButton.setOnClickListener(mHistoryController);
		checkinButton.setOnClickListener(mHistoryController);
		refPtButton.setOnClickListener(mHistoryController);

		helpButton.setOnClickListener(mHistoryController);
		SOSButton.setOnClickListener(mHistoryController);
		allButton.setOnClickListener(mHistoryController);

		editBtn.setOnClickListener(mHistoryController);
		deleteBtn.setOnClickListener(mHistoryController);
		selectAllBtn.setOnClickListener(mHistoryController);

		historyListView.setOnItemClickListener(mHistoryController);

	}

	/**
	 * Acts only when msgArrayList has rows. It copies listViewData into listViewArrayList, creates
	 * the binder on the first call and later just clears the selection and notifies. For example,
	 * a first load of 3 rows creates a binder over a 3-row list; a later load of 5 rows refills
	 * that same list to 5 rows and calls notifyDataSetChanged.
	 */
	public void setMessageAdapter(ArrayList<HistoryData> listViewData) {

		if (null != msgArrayList && msgArrayList.size() > 0) {

			if (null == listViewArrayList) {
				listViewArrayList = new ArrayList<HistoryData>();
			} else {
				listViewArrayList.clear();
			}
			listViewArrayList.addAll(listViewData);

			if (null == mHistoryDataBinder) {
				mHistoryDataBinder = new HistoryDataBinder(this,
						listViewArrayList);
				historyListView.setAdapter(mHistoryDataBinder);
			} else {
				mHistoryDataBinder.selectedPosition.removeAllElements();
				mHistoryDataBinder.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Creates a new non-cancelable dialog on each call; progressDialog then refers to the latest
	 * one, which dismissProgressDialog closes.
	 */
	public void showProgressDialog(String msg) {
		progressDialog = new CustomProgressDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.getWindow().setBackgroundDrawable(
				getResources().getDrawable(android.R.color.transparent));

		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (null != progressDialog) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The inline progress layout is looked up only while no dialog has ever been created; after
	 * that the view found earlier is reused. The list is hidden until the handler's response shows
	 * it again.
	 */
	public void showProgressLL() {

		historyListView.setVisibility(View.GONE);

		if (null == progressDialog) {
			progressDialogLL = (LinearLayout) findViewById(R.id.history_screen_progressbar_rl);
		}

		progressDialogLL.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the group name for the index, or null when the lookup throws SpotException.
	 */
	String callDatabaseForGroupName(int groupIndex) {

		Cursor cursor = null;

		String groupName = null;

		try {
			groupName = DatabaseManager.getInstance(this).m_GroupAddedInDeviceTable
					.getGroupNameByGroupIndex(groupIndex);

		} catch (SpotException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return groupName;
	}

	/**
	 * Runs on a loader thread. It reads every row into a HistoryData and appends it to
	 * msgArrayList. Column indices are looked up once, before the loop. An empty cursor adds
	 * nothing.
	 */
	public void populateDataToList(Cursor cursor) {

		String lat;
		String lng;

		int messageType;
		String groupName;

		if (cursor.moveToFirst()) {

			int messageTimeIndex = cursor.getColumnIndex("messageTime");
			int messageTextIndex = cursor.getColumnIndex("messageText");
			int groupIdIndex = cursor.getColumnIndex("groupId");
			int socialIdIndex = cursor.getColumnIndex("socialId");
			int deliveryStatusIndex = cursor.getColumnIndex("delivaryStatus");
			int sessionIdIndex = cursor.getColumnIndex("sessionId");
			int messageTypeIndex = cursor.getColumnIndex("messageType");
			int latitudeIndex = cursor.getColumnIndex("latitude");
			int longititudeIndex = cursor.getColumnIndex("longitude");
			do {

				lat = cursor.getString(latitudeIndex);
				lng = cursor.getString(longititudeIndex);

				messageType = cursor.getInt(messageTypeIndex);

				groupName = cursor.getString(groupIdIndex);

				HistoryData historyDataEntity = new HistoryData();
				historyDataEntity.setLatitude(lat);
				historyDataEntity.setLongitude(lng);

				String msgtext = cursor.getString(messageTextIndex);
				// A null or empty message text is replaced with the history_screen_no_msg string,
				// so every row shows some text.
				if (null != msgtext && msgtext.length() > 0)
					historyDataEntity
							.setMessageText(cursor.getString(messageTextIndex));
				else
					historyDataEntity
							.setMessageText(getResources()
									.getString(
											R.string.history_screen_no_msg));

				historyDataEntity.setUnixTime(Long.toString(cursor
						.getLong(messageTimeIndex)));

				historyDataEntity.setSocialSentTo(Integer.toString(cursor
						.getInt(socialIdIndex)));

				historyDataEntity.setStatus(cursor.getInt(deliveryStatusIndex));

				// SOS rows get the no_groups string as their group, and all other types get the
				// raw groupId column text; these two checks are mutually exclusive.
				if (messageType == GlobalConstants.CommunicatorMode.SOS_MODE
						.getCode()) {
					historyDataEntity.setGroupSentTo(getResources().getString(
							R.string.no_groups));

				}

				historyDataEntity.setMessageType(cursor
						.getInt(messageTypeIndex));

				if (messageType != GlobalConstants.CommunicatorMode.SOS_MODE
						.getCode())
					historyDataEntity.setGroupSentTo(groupName);
				historyDataEntity.setSessionId(cursor.getLong(sessionIdIndex));

				historyDataEntity.setSessionId(cursor.getLong(sessionIdIndex));

				// Takes a local reference and checks it, because cleanup sets msgArrayList to null
				// on destroy while a loader thread may still be running.
				ArrayList<HistoryData> list = msgArrayList;
				if (null != list)
					list.add(historyDataEntity);

			} while (cursor.moveToNext());
		}
	}

	/**
	 * Builds one entry per tracking session from its _id, start time and end time; it leaves
	 * message fields unset and adds nothing for an empty cursor.
	 */
	void populateTrackDataToList(Cursor cursor) {
		if (cursor.moveToFirst()) {

			int sessionIdIndex = cursor.getColumnIndex("_id");
			int startingTimeIndex = cursor.getColumnIndex("startTime");
			int endingTimeIndex = cursor.getColumnIndex("endTime");
			do {

				HistoryData historyDataEntity = new HistoryData();
				historyDataEntity.setSessionId(cursor.getLong(sessionIdIndex));
				historyDataEntity.setStaringUnixTime(cursor
						.getLong(startingTimeIndex));
				historyDataEntity.setEndingUnixTime(cursor
						.getLong(endingTimeIndex));
				ArrayList<HistoryData> list = msgArrayList;
				if (null != list)
					list.add(historyDataEntity);

			} while (cursor.moveToNext());
		}
	}

	private void init() {
		historyListView = (ListView) findViewById(R.id.history_screen_lv);
		sentMsgsButton = (Button) findViewById(R.id.history_screen_sentMsg_button);
		trkSessButton = (Button) findViewById(R.id.history_screen_trkSess_button);

		checkinButton = (Button) findViewById(R.id.history_screen_checkin_button);
		refPtButton = (Button) findViewById(R.id.history_screen_POI_button);
		helpButton = (Button) findViewById(R.id.history_screen_help_button);
		allButton = (Button) findViewById(R.id.history_screen_all_button);
		SOSButton = (Button) findViewById(R.id.history_screen_SOS_button);

		editBtn = (Button) findViewById(R.id.history_screen_edit_btn);
		deleteBtn = (Button) findViewById(R.id.history_screen_delete_btn);
		selectAllBtn = (Button) findViewById(R.id.history_screen_select_all_btn);

		noDataRL = (RelativeLayout) findViewById(R.id.history_screen_relative_no_data_rl);
		msgLL = (LinearLayout) findViewById(R.id.history_screen_msgLL);
		// Created here so that every loader can clear it without a null check.
		msgArrayList = new ArrayList<HistoryData>();

		mHistoryController = new HistoryController(HistoryActivity.this);
		// Delete starts disabled until rows are selected.
		deleteBtn.setEnabled(false);
	}

	/**
	 * Test-and-clear: clearing the flag before loading means a second onResume does not reload
	 * unless something sets the flag again.
	 */
	void reloadHistoryDataAndToggleSyncButton() {

		if (UserSharedPreference.getInstance(this).isReLoadHistoryData()) {

			UserSharedPreference.getInstance(this).setReloadHistoryData(false);


			callDatabaseMethodAsPerCurrentButton();

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Publishes this activity through SharedData before any reload starts.
		SharedData.activity = this;
		reloadHistoryDataAndToggleSyncButton();

	}

	/**
	 * pressed picks the sent-messages tab background: pressed when the request comes from the
	 * message tabs, normal otherwise. The tab is also re-enabled.
	 */
	public void getDataForALLButton(final int pageNo, final boolean pressed) {

		msgArrayList.clear();

		allButton.setBackgroundResource(R.drawable.tab_all_normal_pressed);
		if (pressed)
			sentMsgsButton.setBackgroundResource(R.drawable.graybtn_pressed);
		else
			sentMsgsButton.setBackgroundResource(R.drawable.graybtn_normal);
		trkSessButton.setBackgroundResource(R.drawable.graybtn_normal);
		sentMsgsButton.setEnabled(true);

		showProgressLL();
		// Queries all messages off the UI thread; a null, closed or empty cursor posts the no-data
		// message instead of rows, and the cursor is closed after either post.
		new Thread(new Runnable() {

			@Override
			public void run() {

				Cursor cursor = DatabaseManager.getInstance(HistoryActivity.this).m_MessageInfoTable
						.retrieveAllMessageInfo();
				if (null != cursor && !cursor.isClosed()
						&& cursor.getCount() > 0) {
					populateDataToList(cursor);

					Message msg = new Message();
					msg.what = HANDLER_MSG_MSG_LOADED;
					msg.obj = msgArrayList;
					historyHandler.sendMessage(msg);
				} else {
					historyHandler.sendEmptyMessage(HANDLER_MSG_NO_MSG);
				}
				if (null != cursor)
					cursor.close();
			}
		}).start();

	}

	/**
	 * Same flow as the ALL loader, but it queries only SOS messages and marks the SOS tab as
	 * selected.
	 */
	public void getDataForSOSButton() {
		msgArrayList.clear();
		sentMsgsButton.setBackgroundResource(R.drawable.graybtn_pressed);
		trkSessButton.setBackgroundResource(R.drawable.graybtn_normal);

		SOSButton.setBackgroundResource(R.drawable.btn_sos2_selected);

		showProgressLL();
		new Thread(new Runnable() {

			@Override
			public void run() {

				Cursor cursor = DatabaseManager.getInstance(HistoryActivity.this).m_MessageInfoTable
						.retrieveSOSMessageInfo();
				if (null != cursor && !cursor.isClosed()
						&& cursor.getCount() > 0) {
					populateDataToList(cursor);

					Message msg = new Message();
					msg.what = HANDLER_MSG_MSG_LOADED;
					msg.obj = msgArrayList;
					historyHandler.sendMessage(msg);
				} else {
					historyHandler.sendEmptyMessage(HANDLER_MSG_NO_MSG);
				}
				if (null != cursor)
					cursor.close();
			}
		}).start();

	}

	/**
	 * Same flow as the ALL loader, restricted to check-in messages.
	 */
	public void getDataForCheckinButton() {

		msgArrayList.clear();
		sentMsgsButton.setBackgroundResource(R.drawable.graybtn_pressed);
		trkSessButton.setBackgroundResource(R.drawable.graybtn_normal);
		checkinButton.setBackgroundResource(R.drawable.btn_checkin2_selected);

		showProgressLL();
		new Thread(new Runnable() {

			@Override
			public void run() {

				Cursor cursor = DatabaseManager.getInstance(HistoryActivity.this).m_MessageInfoTable
						.retrieveCheckInMessageInfo();
				if (null != cursor && !cursor.isClosed()
						&& cursor.getCount() > 0) {
					populateDataToList(cursor);

					Message msg = new Message();
					msg.what = HANDLER_MSG_MSG_LOADED;
					msg.obj = msgArrayList;
					historyHandler.sendMessage(msg);
				} else {
					historyHandler.sendEmptyMessage(HANDLER_MSG_NO_MSG);
				}
				if (null != cursor)
					cursor.close();
			}
		}).start();

	}

	/**
	 * Disables the tab matching the current selection so it cannot be pressed again. For example,
	 * with msgLL visible and lastMsgButtonPressed equal to SOS_PRESSED (3), only SOSButton is
	 * disabled; codes with no case, such as SENTMSG_PRESSED, disable nothing.
	 */
	void disableButtonBasedOnCurrentButtonAndLastMsgBtn() {
		if (msgLL.getVisibility() != View.VISIBLE) {

			switch (currentButtonPressed) {
			case ALL_PRESSED:
				allButton.setEnabled(false);
				break;
			case TRACKIN_PRESSED:
				trkSessButton.setEnabled(false);
				break;
			default:
				break;
			}

		} else if (msgLL.getVisibility() == View.VISIBLE) {
			switch (lastMsgButtonPressed) {
			case ALL_PRESSED:
				allButton.setEnabled(false);
				break;
			case SOS_PRESSED:
				SOSButton.setEnabled(false);
				break;
			case HELP_PRESSED:
				helpButton.setEnabled(false);
				break;
			case CHECKIN_PRESSED:
				checkinButton.setEnabled(false);
				break;
			case POI_PRESSED:
				refPtButton.setEnabled(false);
				break;
			default:
				break;
			}
		}
	}

	public void getDataForSentMsgsButton() {

		// Disabled first so it cannot be pressed again while the load runs; loaders other than the
		// track loader re-enable it only in the ALL case.
		sentMsgsButton.setEnabled(false);

		callDatabaseMethodAsPerCurrentButton();

	}

	// *****************For Selector Drawable**********************

	public void setBackGroundSelectorFileForButton() {
		// Puts the selector drawables back on the five message tabs, undoing the fixed selected
		// backgrounds the loaders set.
		helpButton.setBackgroundResource(R.drawable.selector_history_help);
		checkinButton.setBackgroundResource(R.drawable.selector_history_checkin);
		SOSButton.setBackgroundResource(R.drawable.selector_history_sos);
		allButton.setBackgroundResource(R.drawable.selector_history_allbutton);
		refPtButton.setBackgroundResource(R.drawable.selector_history_ref_pt);
	}

	/**
	 * Enables six tabs and then disables only the current one; sentMsgsButton is not touched here
	 * and keeps whatever state the loaders gave it.
	 */
	public void enableAllTabButtonExceptCurrentButtonPressed() {

		helpButton.setEnabled(true);
		checkinButton.setEnabled(true);
		SOSButton.setEnabled(true);
		allButton.setEnabled(true);
		refPtButton.setEnabled(true);
		trkSessButton.setEnabled(true);
		disableButtonBasedOnCurrentButtonAndLastMsgBtn();
	}

	/**
	 * Unlike the method above, this also covers sentMsgsButton, so all seven tabs are disabled.
	 */
	public void disableAllTabButton() {

		helpButton.setEnabled(false);
		checkinButton.setEnabled(false);
		SOSButton.setEnabled(false);
		allButton.setEnabled(false);
		refPtButton.setEnabled(false);
		trkSessButton.setEnabled(false);
		sentMsgsButton.setEnabled(false);
	}

	/**
	 * Loads tracking sessions rather than messages, using populateTrackDataToList, and switches
	 * the pressed background from the sent-messages tab to the track tab.
	 */
	public void getDataForTrackButton() {

		msgArrayList.clear();

		trkSessButton.setBackgroundResource(R.drawable.graybtn_pressed);
		sentMsgsButton.setBackgroundResource(R.drawable.graybtn_normal);
		sentMsgsButton.setEnabled(true);
		showProgressLL();

		new Thread(new Runnable() {

			@Override
			public void run() {

				Cursor cursor = DatabaseManager.getInstance(HistoryActivity.this).m_TrackingSessionInfoTable
						.retrieveAllTrackingSessionInfo();
				if (null != cursor && !cursor.isClosed()
						&& cursor.getCount() > 0) {

					populateTrackDataToList(cursor);

					Message msg = new Message();
					msg.what = HANDLER_MSG_MSG_LOADED;
					msg.obj = msgArrayList;
					historyHandler.sendMessage(msg);
				} else {
					historyHandler.sendEmptyMessage(HANDLER_MSG_NO_MSG);
				}
				if (null != cursor)
					cursor.close();
			}
		}).start();

	}

	/**
	 * Same flow as the ALL loader, restricted to help messages.
	 */
	public void getDataForHelpButton() {
		msgArrayList.clear();
		sentMsgsButton.setBackgroundResource(R.drawable.graybtn_pressed);
		trkSessButton.setBackgroundResource(R.drawable.graybtn_normal);

		helpButton.setBackgroundResource(R.drawable.btn_help2_selected);

		showProgressLL();
		new Thread(new Runnable() {

			@Override
			public void run() {

				Cursor cursor = DatabaseManager.getInstance(HistoryActivity.this).m_MessageInfoTable
						.retrieveHelpMessageInfo();
				if (null != cursor && !cursor.isClosed()
						&& cursor.getCount() > 0) {
					populateDataToList(cursor);

					Message msg = new Message();
					msg.what = HANDLER_MSG_MSG_LOADED;
					msg.obj = msgArrayList;
					historyHandler.sendMessage(msg);
				} else {
					historyHandler.sendEmptyMessage(HANDLER_MSG_NO_MSG);
				}
				if (null != cursor)
					cursor.close();
			}
		}).start();

	}

	/**
	 * Same flow as the ALL loader, restricted to reference-point messages.
	 */
	public void getDataForPOIButton() {
		msgArrayList.clear();
		sentMsgsButton.setBackgroundResource(R.drawable.graybtn_pressed);
		trkSessButton.setBackgroundResource(R.drawable.graybtn_normal);
		refPtButton.setBackgroundResource(R.drawable.tab_ref_pt_selected);

		showProgressLL();
		new Thread(new Runnable() {

			@Override
			public void run() {

				Cursor cursor = DatabaseManager.getInstance(HistoryActivity.this).m_MessageInfoTable
						.retrieveReferencePointMessageInfo();
				if (null != cursor && !cursor.isClosed()
						&& cursor.getCount() > 0) {
					populateDataToList(cursor);

					Message msg = new Message();
					msg.what = HANDLER_MSG_MSG_LOADED;
					msg.obj = msgArrayList;
					historyHandler.sendMessage(msg);
				} else {
					historyHandler.sendEmptyMessage(HANDLER_MSG_NO_MSG);
				}
				if (null != cursor)
					cursor.close();
			}
		}).start();

	}

	public void deleteDataFromDataBase(long[] sessionID, long[] msgTime) {

		// Runs on the caller's thread and passes both arrays unchanged to the message table.
		DatabaseManager.getInstance(this).m_MessageInfoTable
				.deleteMessageInfo(sessionID, msgTime);

	}

	public void disableDeleteAndSelectAllButton() {

		// Leaves delete mode: Delete and Select All are hidden and Edit is shown;
		// enableDeleteAndSelectAllButton does the reverse.
		deleteBtn.setVisibility(View.GONE);
		selectAllBtn.setVisibility(View.GONE);
		editBtn.setVisibility(View.VISIBLE);
	}

	public void enableDeleteAndSelectAllButton() {

		deleteBtn.setVisibility(View.VISIBLE);
		selectAllBtn.setVisibility(View.VISIBLE);
		editBtn.setVisibility(View.GONE);
	}

	/**
	 * Dispatches on msgLL visibility. For example, with msgLL hidden and currentButtonPressed
	 * equal to TRACKIN_PRESSED (2), it runs getDataForTrackButton; with msgLL visible and
	 * lastMsgButtonPressed equal to ALL_PRESSED, it runs getDataForALLButton with pressed set to
	 * true. Unknown codes load nothing.
	 */
	public void callDatabaseMethodAsPerCurrentButton() {

		if (msgLL.getVisibility() != View.VISIBLE) {
			switch (currentButtonPressed) {
			case ALL_PRESSED:

				getDataForALLButton(currentpage, false);
				break;
			case TRACKIN_PRESSED:

				getDataForTrackButton();
				break;

			default:
				break;
			}

		} else if (msgLL.getVisibility() == View.VISIBLE) {
			switch (lastMsgButtonPressed) {
			case ALL_PRESSED:
				getDataForALLButton(currentpage, true);
				break;
			case SOS_PRESSED:

				getDataForSOSButton();
				break;
			case HELP_PRESSED:
				getDataForHelpButton();
				break;
			case CHECKIN_PRESSED:
				getDataForCheckinButton();
				break;
			case POI_PRESSED:
				getDataForPOIButton();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows a blocking dialog, then works on a new thread. With rows to upload, it sets the reload
	 * flag, builds entities and sends them through CommunicationManager before posting success. A
	 * SpotException, or having no rows, posts the failure message instead.
	 */
	public void getDataForSyncHistory() {
		showProgressDialog(getString(R.string.syncing));
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (isSyncDataAvailable()) {
					UserSharedPreference.getInstance(HistoryActivity.this)
							.setReloadHistoryData(true);

					final Vector<MessageEntity> msgStatusEntities = populateSyncData(syncCursor);

					try {
						// A null vector means the cursor had no rows, so nothing is sent, yet
						// success is still posted.
						if (null != msgStatusEntities) {

							CommunicationManager.getInstance(
									HistoryActivity.this, historyHandler)
									.syncMessageStatusHistory(msgStatusEntities);

						}
						historyHandler.sendEmptyMessage(HANDLER_MSG_SYN_SUCCESS);
					} catch (SpotException e) {
						e.printStackTrace();
						historyHandler.sendEmptyMessage(HANDLER_MSG_SYN_FAIL);
					}
				} else {
					historyHandler.sendEmptyMessage(HANDLER_MSG_SYN_FAIL);

				}
			}
		}).start();

	}

	/**
	 * Stores the query result in syncCursor and hands it to startManagingCursor, so the activity
	 * lifecycle manages it instead of this method closing it.
	 */
	boolean isSyncDataAvailable() {
		boolean isSynDataAvalilable = false;
		syncCursor = DatabaseManager.getInstance(this).m_MessageInfoTable
				.retrieveAllMessagesForSync();

		if (null != syncCursor && syncCursor.getCount() > 0) {
			isSynDataAvalilable = true;
		}
		startManagingCursor(syncCursor);
		return isSynDataAvalilable;
	}

	/**
	 * Returns null for an empty cursor; otherwise it returns one MessageEntity per row, in cursor
	 * order.
	 */
	private Vector<MessageEntity> populateSyncData(Cursor cursor) {

		Vector<MessageEntity> msgEntities = null;

		if (cursor.moveToFirst()) {

			msgEntities = new Vector<MessageEntity>();
			int messageTimeIndex = cursor.getColumnIndex("messageTime");
			int messageTextIndex = cursor.getColumnIndex("messageText");
			int messageIndexIndex = cursor.getColumnIndex("messageIndex");
			int groupIdIndex = cursor.getColumnIndex("groupId");
			int socialIdIndex = cursor.getColumnIndex("socialId");

			int messageTypeIndex = cursor.getColumnIndex("messageType");
			int latitudeIndex = cursor.getColumnIndex("latitude");
			int longititudeIndex = cursor.getColumnIndex("longitude");

			int messageResponseTimeIndex = cursor.getColumnIndex("cancelTime");

			do {
				MessageEntity msgEntity = new MessageEntity();

				// A stored coordinate of "-" is sent as an empty string; for example, latitude "-"
				// becomes "" while "12.5" passes through unchanged.
				if (cursor.getString(latitudeIndex).equals("-")) {
					msgEntity.setLatitude("");
				} else {
					msgEntity.setLatitude(cursor.getString(latitudeIndex));
				}
				if (cursor.getString(longititudeIndex).equals("-")) {
					msgEntity.setLongitude("");
				} else {
					msgEntity.setLongitude(cursor.getString(longititudeIndex));
				}
				msgEntity.setMsgSentTime(cursor.getLong(messageTimeIndex));
				msgEntity.setMessageText(cursor.getString(messageTextIndex));
				msgEntity.setMessageType(cursor.getInt(messageTypeIndex));
				msgEntity.setToDestinationNo(cursor.getInt(groupIdIndex));
				msgEntity
						.setToSocialDestinationNo(cursor.getInt(socialIdIndex));
				msgEntity.setPredefinedMessageNo(cursor
						.getInt(messageIndexIndex));
				// The cancelTime column supplies the cancel time for check-in or reference-point
				// messages.
				msgEntity
						.setCancelCheckInOrRefPtTime(cursor
								.getLong(messageResponseTimeIndex));

				msgEntities.add(msgEntity);
			} while (cursor.moveToNext());
		}

		return msgEntities;

	}

	// **********************************UI Cases*********************************************
	private void showNoDataLayout() {
		// Hides the list and shows the no-data panel; the handler calls this for an empty result.
		historyListView.setVisibility(View.GONE);
		noDataRL.setVisibility(View.VISIBLE);
	}

	private void showDataLayout() {
		// Shows the list only if rows were actually loaded, and otherwise falls back to the
		// no-data panel.
		if (msgArrayList != null && msgArrayList.size() > 0) {
			noDataRL.setVisibility(View.GONE);
			historyListView.setVisibility(View.VISIBLE);
		} else {
			showNoDataLayout();
		}
	}

	private void showEditButtonLayout() {
		disableDeleteAndSelectAllButton();
		isCheckBoxVisible = false;
		// Clears every checked row and redraws; this needs the binder, so it must run after a load
		// has created it.
		mHistoryDataBinder.selectedPosition.removeAllElements();
		mHistoryDataBinder.notifyDataSetChanged();
	}

	// Back key leaves delete mode, otherwise goes to the home screen
	@Override
	public void onBackPressed() {
		// In delete mode, back is routed through the handler, which also hides the progress layout
		// and resets the tabs before leaving edit mode.
		if (isLayoutForDelete) {
			isLayoutForDelete = false;
			historyHandler.sendEmptyMessage(HANDLER_MSG_BACK_KEY_PRESSED);
		} else {
			// Otherwise it opens the home screen in a new task; this activity is not finished.
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);

		}
	}

	// ********************************OnDestroy methods********************************

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, dropping references to the list, the data and the
		// controller.
		cleanup();
	}

	/**
	 * Clearing and nulling msgArrayList is what makes running loader threads stop adding rows,
	 * since they check it for null.
	 */
	private void cleanup() {
		if (historyListView != null) {
			historyListView = null;
		}
		if (msgArrayList != null) {
			msgArrayList.clear();
			msgArrayList = null;
		}
		if (listViewArrayList != null) {
			listViewArrayList.clear();
			listViewArrayList = null;
		}
		if (mHistoryController != null) {
			mHistoryController = null;
		}
		if (mHistoryDataBinder != null) {
			mHistoryDataBinder = null;
		}
	}
}
