/*
 * Shows the stored location points of one track session and lets the user step to the sessions
 * before and after it. onCreate reads the session list and the current index from the intent
 * extras. setDataToScreenAsPerPositionForTrack labels the previous and next controls with the
 * neighbouring sessions' start times and starts a background query for the current session. The
 * worker fills historyDataArrayList under trackDataLock and posts the result to
 * hifiMessageScreenHandler. The handler either shows the no-data layout or calls setListView,
 * which fills the list and the count and duration fields. trackQueryGeneration is shared by the
 * worker, the handler and cleanUp, so only the newest query's result reaches the views.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.broadcastreceivers.QueryStatusReceiver;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.storedvalue.HistoryData;
import com.velretor.spotconnect.app.ui.controller.HifiMessageController;
import com.velretor.spotconnect.app.ui.databinder.HifiMessageDataBinder;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Passed to QueryStatusReceiver both as its context and as the UpdateApplicationUI target; clicks
 * on the previous, next and map views go to a HifiMessageController built with this activity.
 */
public class HifiMessageScreen extends Activity implements GlobalConstants.ResponseConstant,
		InterfaceFactory.UpdateApplicationUI {
	ListView trackSession_lv;
	RelativeLayout trackStatusRL;
	public RelativeLayout trackPreviousRL, trackNextRL;
	TextView trackStatusDuration, trackStatusCaptured;
	public TextView previousCheckinMsgtv, nextCheckinMsgtv, trackPreviousTV, trackNextTV;
	ImageView rightArrowImage, leftArrowImage;
	public ImageView trackPreviousIM, trackNextIM;
	public Button trackMapBtn;
	public ProgressDialog dialog;
	int CHECKINRESULT = 4;
	public HifiMessageDataBinder mHifiMessageBinder = null;
	public HifiMessageController mHifiMessageController = null;
	public int totalItemsInList;
	/**
	 * Index into trackDataArrayList of the session on screen; it drives the neighbour labels, the
	 * enabled states and the duration shown.
	 */
	public int position;
	public int restoreCount;
	public String restoreTime;
	public long sessionId;

	public String m_sCallingClass;
	public int savedPositionObtFromBundle;
	public Button mapCheckinMsgBtn;
	public TextView titletv;
	public String myText;

	public TextView tvLabelMsg;

	public TextView tvCheckinModeStatus;
	public TextView tvSelectGroup, tvCheckinOkSent, tvLatitude;
	public TextView tvSelectedContactGroup;
	public TextView tvSelectedMessage, tvCheckinOkSentData;
	public TextView tvLatitiudeData, tvLongititude, tvLongititudeData;

	Activity context;
	public final int REQUEST_CODE_SELECT_GROUP = 0, REQUEST_CODE_SELECT_MESSAGE = 1;
	/**
	 * Rows of the session being shown, appended by the worker thread while it holds trackDataLock;
	 * the same object is handed to the handler as message.obj.
	 */
	public ArrayList<HistoryData> historyDataArrayList = null;
	/**
	 * The adapter's own copy of the rows, so that clearing historyDataArrayList for a later query
	 * does not directly change what the list view holds.
	 */
	public ArrayList<HistoryData> shownDataInList = null;

	/**
	 * Every session passed in through DATA_LIST, in the order the previous and next controls walk
	 * through.
	 */
	public ArrayList<HistoryData> trackDataArrayList = null;

	String TAG = HifiMessageScreen.class.getSimpleName();
	public boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_msg_screen_track);
		initButtonsForTrack();
		SharedData.activity = this;
		context = this;
		registerReceiverForBroadCast();
		// Without extras no session is loaded, and the layout stays as inflated.
		if (getIntent().getExtras() != null) {
			Bundle bndl = getIntent().getExtras();
			m_sCallingClass = bndl.getString("CALLING_CLASS");
			position = bndl.getInt("POSITION");
			savedPositionObtFromBundle = position;
			sessionId = bndl.getLong("SESSION_ID");
			totalItemsInList = bndl.getInt("TOTAL_ELEMENTS");

			trackDataArrayList = (ArrayList<HistoryData>) bndl.getSerializable("DATA_LIST");
			// position must already be a valid index here, because the session id is read from the
			// list before any range test.
			setDataToScreenAsPerPositionForTrack();
		}

	}

	/**
	 * Hides the list, the status block and the map button, and shows the empty-state layout
	 * instead.
	 */
	private void noDataLayoutForTrack() {
		trackSession_lv.setVisibility(View.GONE);
		trackStatusRL.setVisibility(View.GONE);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.history_track_msg_screen_noDataRL);
		rl.setVisibility(View.VISIBLE);
		trackMapBtn.setVisibility(View.GONE);
	}

	/**
	 * Must run while trackDataLock is held; it only appends, so the caller clears the list first.
	 * An empty cursor fails moveToFirst and adds nothing.
	 */
	private void populateDataForListView(Cursor cursor) {

		if (cursor.moveToFirst()) {

			// Column indexes are looked up once, before the loop, and reused for every row.
			int indxMsgTime = cursor.getColumnIndex("messageTime");
			int indxMsgText = cursor.getColumnIndex("messageText");

			int indxSocialId = cursor.getColumnIndex("socialId");
			int indxStatus = cursor.getColumnIndex("delivaryStatus");

			int indxSessionId = cursor.getColumnIndex("sessionId");
			int indxMsgType = cursor.getColumnIndex("messageType");

			int indxLat = cursor.getColumnIndex("latitude");
			int indxLong = cursor.getColumnIndex("longitude");

			do {

				HistoryData deviceMsgEntity = new HistoryData();

				deviceMsgEntity.setMessageText(cursor.getString(indxMsgText));
				// The time is stored as its decimal string, and the social id is converted the
				// same way.
				deviceMsgEntity.setUnixTime(Long.toString(cursor.getLong(indxMsgTime)));

				deviceMsgEntity.setSocialSentTo(Integer.toString(cursor.getInt(indxSocialId)));

				deviceMsgEntity.setStatus(cursor.getInt(indxStatus));

				deviceMsgEntity.setMessageType(cursor.getInt(indxMsgType));

				deviceMsgEntity.setLatitude(cursor.getString(indxLat));

				deviceMsgEntity.setLongitude(cursor.getString(indxLong));

				deviceMsgEntity.setSessionId(cursor.getLong(indxSessionId));

				historyDataArrayList.add(deviceMsgEntity);

			} while (cursor.moveToNext());
		}
	}

	public void sendDataToMap() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("DeviceMessageEntity", historyDataArrayList);
		bundle.putInt("Position", savedPositionObtFromBundle);
		Intent returnIntent = new Intent();
		returnIntent.putExtras(bundle);
	}

	void showProgressDialog(String msg) {
		dialog.setCancelable(true);
		dialog.setMessage(msg);
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * With isForTrack the position is fixed at 0, the first row of the session; otherwise it is
	 * the current session index.
	 */
	public Bundle getAllMessageDataForMap(boolean isForTrack) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("DeviceMessageEntity", historyDataArrayList);

		if (isForTrack) {
			bundle.putInt("Position", 0);
		} else {
			bundle.putInt("Position", position);
		}

		return bundle;
	}

	/**
	 * Number of rows in the last loaded session, set by setListView.
	 */
	private int trackCount;

	public int getTrackCount() {
		return trackCount;
	}

	private void setTrackCount(int trackCount) {
		this.trackCount = trackCount;
	}

	/**
	 * Holds this placeholder until setListView stores the duration computed for the loaded
	 * session.
	 */
	private String trackDuration = "0 h 00 min";

	public void setTrackDuration(String trackDuration) {
		this.trackDuration = trackDuration;
	}

	public String getTrackDuration() {
		return trackDuration;
	}

	public void setDataToScreenAsPerPositionForTrack() {
		// Starts the row query before the labels are set; its result arrives later through the
		// handler.
		getDataForTrackSessionInfo(trackDataArrayList.get(position).getSessionId());

		if (position >= 0 && position < trackDataArrayList.size()) {
			// The first session has no predecessor, so the no-message string is passed, and it
			// hides the previous control.
			if (position == 0) {
				setTextToPreviousButtonForTrack(getResources().getString(R.string.history_screen_no_msg), null);
			} else {
				// Example: with three sessions and position 1, the previous label shows session
				// 0's start time and the next label shows session 2's, each as a date line and a
				// time line in the formats from string resources.
				Long millSecs = trackDataArrayList.get(position - 1).getStartingUnixTime();
				Date dt = new Date();
				dt.setTime(millSecs);
				SimpleDateFormat monthDateFormat = new SimpleDateFormat(getResources().getString(R.string.history_screen_formatted_date));
				String formattedDate = monthDateFormat.format(dt);

				SimpleDateFormat timeFormat = new SimpleDateFormat(getResources().getString(R.string.history_screen_formatted_time));
				String formattedTime = timeFormat.format(dt);

				setTextToPreviousButtonForTrack(formattedDate, formattedTime);
			}

			// At the last index there is no successor, and the next control is hidden.
			if (position + 1 < trackDataArrayList.size()) {
				Long millSecs = trackDataArrayList.get(position + 1).getStartingUnixTime();
				Date dt = new Date();
				dt.setTime(millSecs);
				SimpleDateFormat monthDateFormat = new SimpleDateFormat(getResources().getString(R.string.history_screen_formatted_date));
				String formattedDate = monthDateFormat.format(dt);

				SimpleDateFormat timeFormat = new SimpleDateFormat(getResources().getString(R.string.history_screen_formatted_time));
				String formattedTime = timeFormat.format(dt);

				setTextToNextButtonForTrack(formattedDate, formattedTime);
			} else {
				setTextToNextButtonForTrack(getResources().getString(R.string.history_screen_no_msg), null);
			}

		}
		enableDisableNextPreviousButtonForTrack();
	}

	/** Guards historyDataArrayList while a track query fills it. */
	private final Object trackDataLock = new Object();

	/** Identifies the latest track query; older results are ignored. */
	private int trackQueryGeneration = 0;

	/**
	 * Clears the shared list on the main thread before the worker starts. The worker refills
	 * historyDataArrayList and reports back through hifiMessageScreenHandler: what 0 means no
	 * rows, and what 1 carries the row count in arg1 and the list in obj; arg2 names the query.
	 */
	private void getDataForTrackSessionInfo(final Long aSessionId) {
		// The number taken here tags this query's messages so that the handler and the worker can
		// tell whether a newer query or cleanUp has come since.
		final int generation;
		synchronized (trackDataLock) {
			generation = ++trackQueryGeneration;
			// The clear and the number bump happen together under the lock, so no worker for an
			// older number can still be appending to the list afterwards.
			historyDataArrayList.clear();
		}
		new Thread(new Runnable() {
			public void run() {
				// The database query runs off the main thread; only the handler touches the views.
				Cursor trackcursor = DatabaseManager.getInstance(HifiMessageScreen.this).m_MessageInfoTable.retrieveTrackInfo(aSessionId);
				try {
					if (trackcursor == null) {

						// The no-rows result carries 0 in arg1 and the query number in arg2. The
						// same message is sent for a null cursor, a closed cursor and an empty
						// cursor.
						hifiMessageScreenHandler.obtainMessage(0, 0, generation).sendToTarget();
					} else if (trackcursor.isClosed()) {
						hifiMessageScreenHandler.obtainMessage(0, 0, generation).sendToTarget();
					} else if (trackcursor.getCount() <= 0) {
						hifiMessageScreenHandler.obtainMessage(0, 0, generation).sendToTarget();
					} else {
						synchronized (trackDataLock) {
							// A newer query or cleanUp has changed the number, so the rows are not
							// read; the finally block still closes the cursor.
							if (generation != trackQueryGeneration) {
								return;
							}
							populateDataForListView(trackcursor);
						}
						Message message = new Message();
						message.what = 1;
						// The count is read before the finally block closes the cursor.
						message.arg1 = trackcursor.getCount();
						// This is the shared list itself, not a copy; setListView copies it on the
						// main thread.
						message.obj = historyDataArrayList;
						message.arg2 = generation;
						hifiMessageScreenHandler.sendMessage(message);
					}
				} finally {
					// The cursor is closed on every path out of run, including the early return.
					if (trackcursor != null) {
						trackcursor.close();
					}
				}
			}
		}).start();
	}

	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs there
	 * and may change views.
	 */
	Handler hifiMessageScreenHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// A result of an earlier session's query is dropped.
			if (message.arg2 != trackQueryGeneration) {
				return;
			}
			switch (message.what) {
			// no track data found
			case 0:
				noDataLayoutForTrack();
				break;
			// track data loaded
			case 1:
				// setListView reads trackDataArrayList at the current position, so nothing is
				// shown once that list has been released.
				if (trackDataArrayList == null) {
					break;
				}
				setListView(message.arg1, (ArrayList<HistoryData>) message.obj);
				break;

			default:
				break;
			}
		}
	};

	private void setTextToNextButtonForTrack(String date, String time) {
		// The no-message string acts as a marker for "no neighbour"; only in that case is time
		// null, and then it is never read.
		if (date.equals(getResources().getString(R.string.history_screen_no_msg))) {
			trackNextRL.setVisibility(View.GONE);
		} else {
			trackNextRL.setVisibility(View.VISIBLE);
			trackNextIM.setVisibility(View.VISIBLE);
			trackNextTV.setText(date + "\n" + time);
		}
	}

	private void setTextToPreviousButtonForTrack(String date, String time) {
		if (date.equals(getResources().getString(R.string.history_screen_no_msg))) {
			trackPreviousRL.setVisibility(View.GONE);
		} else {
			trackPreviousRL.setVisibility(View.VISIBLE);
			trackPreviousIM.setVisibility(View.VISIBLE);
			trackPreviousTV.setText(date + "\n" + time);
		}
	}

	private void enableDisableNextPreviousButtonForTrack() {
		// Everything is first enabled and then switched off by the rules below. Example: with
		// three sessions and position 2, only the next controls are disabled.
		trackPreviousTV.setEnabled(true);
		trackNextTV.setEnabled(true);
		trackPreviousRL.setEnabled(true);
		trackNextRL.setEnabled(true);

		// A single session has no neighbours either way, so both sides are disabled.
		if (position == 0 && trackDataArrayList.size() == 1) {
			trackPreviousTV.setEnabled(false);
			trackNextTV.setEnabled(false);
			trackPreviousRL.setEnabled(false);
			trackNextRL.setEnabled(false);
		}
		if (position == trackDataArrayList.size() - 1) {
			trackNextTV.setEnabled(false);
			trackNextRL.setEnabled(false);
		}
		if (position == 0) {
			trackPreviousTV.setEnabled(false);
			trackPreviousRL.setEnabled(false);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedData.activity = this;

		// The title is set again on every resume, not only at creation.
		titletv.setText(context.getResources().getString(R.string.history_message_screen_screen_title));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void setListView(int count, ArrayList<HistoryData> listDisplayingAL) {

		// The rows are copied into a list owned by the adapter and reused after the first load, so
		// the adapter's list object never changes.
		if (shownDataInList == null) {
			shownDataInList = new ArrayList<HistoryData>(listDisplayingAL);
		} else {
			shownDataInList.clear();
			shownDataInList.addAll(listDisplayingAL);
		}

		// The adapter is created on the first load; later loads only notify it that its copied
		// list has changed.
		if (mHifiMessageBinder == null) {
			mHifiMessageBinder = new HifiMessageDataBinder(this, shownDataInList);
			trackSession_lv.setAdapter(mHifiMessageBinder);
		} else {
			mHifiMessageBinder.notifyDataSetChanged();
		}

		trackMapBtn.setVisibility(View.VISIBLE);
		trackStatusRL.setVisibility(View.VISIBLE);

		setTrackCount(count);

		// A count of 1 takes the singular location string; every other count, 0 included, takes
		// the plural.
		if (count == 1) {
			trackStatusCaptured.setText(" " + count + getResources().getString(R.string.map_tracking_location));
		} else {
			trackStatusCaptured.setText(" " + count + getResources().getString(R.string.map_tracking_locations));
		}

		// set duration
		long startingTime = trackDataArrayList.get(position).getStartingUnixTime();
		long endingTime = trackDataArrayList.get(position).getEndingUnixTime();

		// The duration comes from the session's own start and end times, not from the rows loaded.
		String duration = new Utility(this).getDurationFromTime(startingTime, endingTime);
		setTrackDuration(duration);

		trackStatusDuration.setText(duration);
		trackSession_lv.setVisibility(View.VISIBLE);

		// Hides the empty state that an earlier no-data result may have shown.
		findViewById(R.id.history_track_msg_screen_noDataRL).setVisibility(View.GONE);

	}

	private void initButtonsForTrack() {
		titletv = (TextView) findViewById(R.id.history_track_msg_TitleTextView);
		trackSession_lv = (ListView) findViewById(R.id.history_track_lv);

		trackPreviousRL = (RelativeLayout) findViewById(R.id.history_track_msg_screen_left_date_rl);
		trackNextRL = (RelativeLayout) findViewById(R.id.history_track_msg_screen_right_date_rl);

		trackPreviousIM = (ImageView) findViewById(R.id.history_track_msg_screen_arrow_left);
		trackNextIM = (ImageView) findViewById(R.id.history_track_msg_screen_arrow_right);

		trackPreviousTV = (TextView) findViewById(R.id.history_track_msg_screen_left_date_tv);
		trackNextTV = (TextView) findViewById(R.id.history_track_msg_screen_right_date_tv);

		trackMapBtn = (Button) findViewById(R.id.history_track_msg_screen_map_btn);

		trackStatusRL = (RelativeLayout) findViewById(R.id.history_track_msg_screen_status_RL);
		trackStatusDuration = (TextView) findViewById(R.id.history_track_msg_screen_durationTvData);
		trackStatusCaptured = (TextView) findViewById(R.id.history_track_msg_screen_capturedTvData);

		mHifiMessageController = new HifiMessageController(this);
		trackPreviousRL.setOnClickListener(mHifiMessageController);
		trackNextRL.setOnClickListener(mHifiMessageController);
		trackMapBtn.setOnClickListener(mHifiMessageController);

		// Created here, before onCreate reads the extras, because getDataForTrackSessionInfo
		// clears this list before its first query.
		historyDataArrayList = new ArrayList<HistoryData>();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back brings HifiActivity forward, reordering a running instance to the front, and closes
		// this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, HifiActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.startActivity(intent);
			this.finish();
		}
		// false is returned for every key, the back key included.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanUp();
	}

	private void registerReceiverForBroadCast() {
		// The receiver is created at most once for each instance of this screen.
		if (queryStatusReceiver == null) {
			queryStatusReceiver = new QueryStatusReceiver(this, this);
		}
	}

	private void cleanUp() {
		if (shownDataInList != null) {
			shownDataInList.clear();
			shownDataInList = null;
		}
		synchronized (trackDataLock) {
			// Bumping the number under the lock makes any running worker skip its rows and makes
			// the handler drop any message already sent for an earlier query.
			trackQueryGeneration++;
			if (historyDataArrayList != null) {
				historyDataArrayList.clear();
				historyDataArrayList = null;
			}
		}

		if (trackDataArrayList != null) {
			trackDataArrayList.clear();
			trackDataArrayList = null;
		}
		if (queryStatusReceiver != null) {
			// Unregistered only if the receiver was created, which onCreate always does through
			// registerReceiverForBroadCast.
			queryStatusReceiver.unregisteredReceiver();
		}
	}

	private QueryStatusReceiver queryStatusReceiver = null;

	@Override
	public void UpdateApplication(Message message) {
		// these status codes close this screen
		if (message.arg1 == 1542 || message.arg1 == 1543) {
			finish();
		}

	}
}
