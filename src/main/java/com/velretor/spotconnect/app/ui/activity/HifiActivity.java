/*
 * Lists stored passive tracking sessions and shows the GPS settings for hi-fi tracking on one
 * screen. onCreate finds the views and hands every click, item click and seek bar change to a
 * HifiActivityController, registers a QueryStatusReceiver, then starts a background load from
 * DatabaseManager. The loader fills dataArrayList and posts a message to hifiHandler, which always
 * dismisses the progress dialog first and then switches between the track list, shown through a
 * HifiDataBinder, and the no-data text. Handler cases for deletion and upload outcomes reset the
 * buttons to edit mode and reload the list.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.broadcastreceivers.QueryStatusReceiver;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.storedvalue.HistoryData;
import com.velretor.spotconnect.app.ui.controller.HifiActivityController;
import com.velretor.spotconnect.app.ui.databinder.HifiDataBinder;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.ShowAlertDialog;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;

import java.util.ArrayList;

public class HifiActivity extends Activity implements InterfaceFactory.UpdateApplicationUI {

	private HifiActivityController hifiController;
	private CustomProgressDialog progressDialog;
	
	Context context;
	public TextView tvTitle;
	public LinearLayout passiveLayout;
	public ScrollView gpsSettingsLayout;
	public LinearLayout editButtonLayout;
	public Button passiveButton;
	public Button gpsSettngsButton;
	public ListView passiveListView;
	public TextView noDataTv;
	public Button editButton;
	public Button uploadButton;
	public Button deleteButton;
	public SeekBar sendIntervalSB;
	public SeekBar bufferSizeSB;
	public SeekBar accuracySB;
	public TextView sendIntervalTV;
	public TextView bufferSizeTV;
	public TextView accuracyTV;
	
	public RadioButton ftRadioBtn;
	public RadioButton kmRadioBtn;
	
	/**
	 * dataArrayList is filled by the loading thread; listViewArrayList is the copy shown in the
	 * list view.
	 */
	public ArrayList<HistoryData> dataArrayList;
	public ArrayList<HistoryData> listViewArrayList;
	public RelativeLayout livePassive_rl;
	
	public HifiDataBinder mHifiDataBinder;
	
	/**
	 * Public edit-mode flags; resetToEditButton sets isCheckBoxVisible and isLayoutForDelete back
	 * to false.
	 */
	public boolean isCheckBoxVisible = false;
	public boolean unSelectAll = false;
	public Boolean isLayoutForDelete = false;
	
	private final int HANDLER_MSG_NO_MSG = 0;
	private final int HANDLER_MSG_MSG_LOADED = 1;
	private final int HANDLER_MSG_BACK_KEY_PRESSED = 2;
	/**
	 * These three message codes are public so code outside this class can post deletion and upload
	 * outcomes to hifiHandler.
	 */
	public final int HANDLER_MSG_DELETION_SUCCESS = 3;
	public final int HANDLER_MSG_UPLOADING_SUCCESS = 4;
	public final int HANDLER_MSG_UPLOADING_FAIL = 5;
	
	private QueryStatusReceiver queryStatusReceiver = null;
	
	public Handler hifiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message, even an unknown one, first closes the loading dialog.
			dismissProgressDialog();
			switch (msg.what) {
			case HANDLER_MSG_NO_MSG:
				showNoDataLayout(true);
				break;
				
			case HANDLER_MSG_MSG_LOADED:
				showDataLayout();
				setMessageAdapter((ArrayList<HistoryData>)msg.obj);
				break;
				
			case HANDLER_MSG_BACK_KEY_PRESSED:
				showEditButtonLayout(); 
				break;
				
			case HANDLER_MSG_DELETION_SUCCESS:
				new Utility(HifiActivity.this).showToast("Track details deleted successfully.", Gravity.BOTTOM);
				// Removed all data from Vector so that it may help to identify which is selected 
				mHifiDataBinder.selectedPosition.removeAllElements();
				resetToEditButton();
				getDataForPassive();
				break;

			case HANDLER_MSG_UPLOADING_SUCCESS:
				
				// After an upload the user is asked whether to delete the track, while the screen
				// already returns to edit mode and reloads.
				showDialogForDeleteTrack(getString(R.string.upload_success), getString(R.string.delete_track_msg));
				resetToEditButton();
				getDataForPassive();
				break;
			
			case HANDLER_MSG_UPLOADING_FAIL:
				// An upload failure shows the text carried in msg.obj, or the no-connection string
				// when obj is null.
				new Utility(HifiActivity.this).showToast(msg.obj != null ? (String) msg.obj : getString(R.string.no_internet_connection), Toast.LENGTH_SHORT); 
				break;
				
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hifi_screen);
		SharedData.activity = this;

		// init must run first because the loader and the handler use the views and the two lists
		// it creates.
		init();
		registerReceiverForBroadCast();
		getDataForPassive();
	}
	
	/*
	 * Initialize all variables
	 * 
	 * */
	private void init(){
		context = this;
		tvTitle = (TextView) findViewById(R.id.hifi_TitleTextView);
		passiveLayout = (LinearLayout) findViewById(R.id.hifiscreen_passive_layout);
		gpsSettingsLayout = (ScrollView) findViewById(R.id.hifiscreen_gps_settings_layout);
		editButtonLayout = (LinearLayout) findViewById(R.id.hifiscreen_editButtonLayout);
		passiveButton = (Button) findViewById(R.id.passiveBtn);
		gpsSettngsButton = (Button) findViewById(R.id.gpsSettingsBtn);
		passiveListView = (ListView) findViewById(R.id.hifiscreen_passive_LV);
		noDataTv = (TextView) findViewById(R.id.hifiscreen_no_data_tv);
		editButton = (Button) findViewById(R.id.hifiscreen_edit_btn);
		uploadButton = (Button) findViewById(R.id.hifiscreen_upload_btn);
		deleteButton = (Button) findViewById(R.id.hifiscreen_delete_btn);
		ftRadioBtn = (RadioButton) findViewById(R.id.hifiscreen_ft_radiobtn);
		kmRadioBtn = (RadioButton) findViewById(R.id.hifiscreen_km_radiobtn);
		
		sendIntervalSB = (SeekBar) findViewById(R.id.sendIntervalSeekbar);
		bufferSizeSB = (SeekBar) findViewById(R.id.bufferSizeSeekbar);
		accuracySB = (SeekBar) findViewById(R.id.accuracySeekbar);
		
		sendIntervalTV = (TextView) findViewById(R.id.sendIntervalValue);
		bufferSizeTV = (TextView) findViewById(R.id.bufferSizeValue);
		accuracyTV = (TextView) findViewById(R.id.accuracyValue);
		
		hifiController = new HifiActivityController(this);
		
		passiveButton.setOnClickListener(hifiController);
		gpsSettngsButton.setOnClickListener(hifiController);
		// The passive tab starts shown as pressed and unclickable, so tapping it again does
		// nothing until the controller changes it.
		passiveButton.setBackgroundResource(R.drawable.btn_small_pressed);
		passiveButton.setClickable(false);
		gpsSettngsButton.setBackgroundResource(R.drawable.btn_small_normal);
		// Item click listener of all list
		passiveListView.setOnItemClickListener(hifiController);
		editButton.setOnClickListener(hifiController);
		uploadButton.setOnClickListener(hifiController);
		// Upload and delete start disabled.
		uploadButton.setEnabled(false);
		deleteButton.setOnClickListener(hifiController);
		deleteButton.setEnabled(false);
		
		sendIntervalSB.setOnSeekBarChangeListener(hifiController);
		bufferSizeSB.setOnSeekBarChangeListener(hifiController);
		accuracySB.setOnSeekBarChangeListener(hifiController);
		
		ftRadioBtn.setOnClickListener(hifiController);
		kmRadioBtn.setOnClickListener(hifiController);
		
		// Lists holding the loaded tracks and the tracks shown in the list view
		dataArrayList = new ArrayList<HistoryData>();
		listViewArrayList = new ArrayList<HistoryData>();
	}
	
	/**
	 * Seek bars are zero-based, so stored values are shifted to progress: a send interval of 30
	 * seconds sets progress 20, and a buffer size of 5 sets progress 4. Dimension 0 checks the ft
	 * button; any other value checks km.
	 */
	private void setDefaultValuesForGPSSettings() {
		int sendInterval = UserSharedPreference.getInstance(this).getHiFiTrakingIntervel();
		int bufferSize = UserSharedPreference.getInstance(this).getBufferSize();
		int accuracy = UserSharedPreference.getInstance(this).getAccuracy();
		int dimension = UserSharedPreference.getInstance(this).getDimension();
		sendIntervalSB.setProgress(sendInterval - 10);
		bufferSizeSB.setProgress(bufferSize - 1);
		accuracySB.setProgress(accuracy - 1);
		sendIntervalTV.setText(" " + sendInterval + " seconds");
		bufferSizeTV.setText(" " + bufferSize + " positions");
		accuracyTV.setText(" " + accuracy + " ft");
		if (dimension == 0) {
			ftRadioBtn.setChecked(true);
			kmRadioBtn.setChecked(false);
		} else {
			ftRadioBtn.setChecked(false);
			kmRadioBtn.setChecked(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each screen here sets SharedData.activity on resume, so it refers to the screen most
		// recently brought to the front.
		SharedData.activity = this;
		
		tvTitle.setText(context.getResources().getString(R.string.hifi_tracking));
		// Settings are reloaded on every resume, so values saved while the screen was away are
		// shown.
		setDefaultValuesForGPSSettings();
	}	
	
	/*
	 * Show loading dialog message
	 * */
	public void showProgressDialog(String msg)
	{
		// The dialog is created once and reused by later calls.
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this);
		}
		progressDialog.setMessage(msg);
		progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/**
	 * Helps in dismissing the progress dialog view
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	/**
	 * Get all previous data stored in local db for History Data
	 * 
	 * 
	 */
	public void getDataForPassive(){
		// Clearing before the load drops rows from an earlier load; showNoDataLayout(false) hides
		// the list, edit buttons and no-data text while loading.
		dataArrayList.clear();
		showNoDataLayout(false);
		showProgressDialog("Loading data...");
		new Thread(new Runnable() {
			public void run() {
				Cursor cursor = null;
				try {
					cursor = DatabaseManager.getInstance(HifiActivity.this).m_TrackingSessionInfoTable
							.retrieveAllPassiveTrackingSessionInfo();
					// /!\ Note: Even if the query returns zero record still it's not null (test cursor!= null),
					// just empty
					if ((cursor != null) && (!cursor.isClosed())
							&& (cursor.getCount() > 0)) {
						populatePassiveTrackDataToList(cursor);
						
						Message msg = new Message();
						msg.what = HANDLER_MSG_MSG_LOADED;
						// The message carries dataArrayList itself, and setMessageAdapter copies
						// it into listViewArrayList on the UI thread.
						msg.obj = dataArrayList;
						hifiHandler.sendMessage(msg);
					} else {
						hifiHandler.sendEmptyMessage(HANDLER_MSG_NO_MSG);
					}
				} catch (Exception e) {
					// The dialog is closed on the UI thread before the error is rethrown as an
					// SQLiteException; the finally block still closes the cursor.
					runOnUiThread(new Runnable() {
						public void run() {
							dismissProgressDialog();
						}
					});
					throw new SQLiteException(e.getMessage());
				}finally{
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}).start();
	}
	
	
	/*
	 * Populates the passive tracking session rows into a list used as the data
	 * source for filling the track list with adapter
	 */
	private void populatePassiveTrackDataToList(Cursor cursor) {
		// Column indexes are looked up once before the loop; an empty cursor makes moveToFirst
		// false, so nothing is added.
		if (cursor.moveToFirst()) {
			final int sessionIdIndex = cursor
					.getColumnIndex("_id");
			final int startingTimeIndex = cursor
					.getColumnIndex("startTime");
			final int endingTimeIndex = cursor
					.getColumnIndex("endTime");
			final int trackingTypeIndex = cursor
					.getColumnIndex("trackType");
			
			do {
				final HistoryData historyDataEntity = new HistoryData();
				historyDataEntity.setSessionId(cursor.getLong(sessionIdIndex));
				historyDataEntity.setStaringUnixTime(cursor
						.getLong(startingTimeIndex));
				historyDataEntity.setEndingUnixTime(cursor
						.getLong(endingTimeIndex));
				historyDataEntity.setTrackingType(cursor
						.getInt(trackingTypeIndex));
				
				dataArrayList.add(historyDataEntity);
			} while (cursor.moveToNext());
		}
	}
	
	/*
	 * Sets the track items as data source for the passive track List View
	 */
	public void setMessageAdapter(ArrayList<HistoryData> listViewData) {
		// Acts only when rows were loaded. listViewArrayList is refilled in place rather than
		// replaced, so the list object first handed to the binder carries the new rows and
		// notifyDataSetChanged is enough on later loads.
		if (dataArrayList != null && dataArrayList.size() > 0) {
			if (listViewArrayList == null) {
				listViewArrayList = new ArrayList<HistoryData>();
			} else {
				listViewArrayList.clear();
			}
			listViewArrayList.addAll(listViewData);
			// Make a new instance of Hifi Data Binder
			if (mHifiDataBinder == null) {
				mHifiDataBinder = new HifiDataBinder(this, listViewArrayList);
				passiveListView.setAdapter(mHifiDataBinder);
			} else {
				mHifiDataBinder.notifyDataSetChanged();
			}
		}
	}
	
	/*
	 * Delete confirmation dialog box for track 
	 * */
	public void showDialogForDeleteTrack(String title,String msg){
		new ShowAlertDialog(this).showDialog(title, msg, getString(R.string.cancel), getString(R.string.delete), new ShowAlertDialog.AlertResult() {
			@Override
			public void calledOnAlertDialogResponse(Message msg) {
				// A response with what 2 asks the binder to delete the selected tracks, passing
				// hifiHandler; what 1 clears the selection and redraws; any other value does
				// nothing.
				if (msg.what == 2) {

					mHifiDataBinder.deleteHifiData(hifiHandler);
				}else if(msg.what == 1){
					mHifiDataBinder.selectedPosition.removeAllElements();
					mHifiDataBinder.notifyDataSetChanged();
				}
			}
		});
	}
	
	private void showNoDataLayout(boolean toShownoDataTv)
	{
		// The list and the edit buttons are always hidden; the flag only decides whether the
		// no-data text appears.
		passiveListView.setVisibility(View.GONE);
		editButtonLayout.setVisibility(View.GONE);
		if (toShownoDataTv) {
			
			noDataTv.setVisibility(View.VISIBLE);
		} else {
			noDataTv.setVisibility(View.GONE);
		}
	}
	
	private void showDataLayout()
	{
		// Falls back to the no-data text when the load produced no rows.
		if (dataArrayList != null && dataArrayList.size() > 0) {
			noDataTv.setVisibility(View.GONE);
			passiveListView.setVisibility(View.VISIBLE);
			editButtonLayout.setVisibility(View.VISIBLE);
		} else {
			showNoDataLayout(true);
		}
	}
	
	private void showEditButtonLayout()
	{
		// Leaving edit mode also empties the binder's selection, so no row stays marked.
		resetToEditButton();
		// Removed all data from Vector so that it may help to identify which is selected 
		mHifiDataBinder.selectedPosition.removeAllElements();
		mHifiDataBinder.notifyDataSetChanged();
	}
	
	public void resetToEditButton()
	{
		isCheckBoxVisible = false;
		isLayoutForDelete = false;
		editButton.setVisibility(View.VISIBLE);
		uploadButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
	}
	
	/*
	 *  Back button functionality
	 * 
	 *  If user click back button-UI also go back to EditButton state
	 * 
	 */
	
	@Override
	public void onBackPressed() {
		// In delete mode the first back press only leaves that mode through the handler; a back
		// press outside it closes the screen.
		if(isLayoutForDelete){
			isLayoutForDelete = false;
			hifiHandler.sendEmptyMessage(HANDLER_MSG_BACK_KEY_PRESSED);
		}else{
			super.onBackPressed();
		}		
	}
	
	private void registerReceiverForBroadCast()
	{
		// The receiver is created only once and gets this activity as its UpdateApplicationUI
		// listener; onDestroy unregisters it.
		if (queryStatusReceiver == null) {
			queryStatusReceiver = new QueryStatusReceiver(this, this);
		}
	}
	
	@Override
	public void UpdateApplication(Message msg) {
		// Both arg1 values 1542 and 1543 close the screen; every other value is ignored.
		switch (msg.arg1) 
		{
			case 1542: 
			{
				finish();
				break;
			}
			case 1543: 
			{
				finish();
				break;
			}
			default:
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (queryStatusReceiver != null ) 
		{
			queryStatusReceiver.unregisteredReceiver();
		}
	}
	
}
