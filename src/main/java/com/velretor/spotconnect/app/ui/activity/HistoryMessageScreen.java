/*
 * Shows the details of one history entry, either a sent message or a recorded track session, and
 * lets the user step to neighbouring entries or open the map. The CALLING_CLASS extra picks the
 * mode: from HistoryActivity the message layout is filled from the list and position passed in the
 * intent, and "HistoryTrackDetails" swaps in the track layout. In track mode the session's points
 * are read from the database on a worker thread and posted to historyMessageScreenHandler, which
 * fills the list view. A generation counter guarded by trackDataLock lets only the newest query's
 * result reach the screen, and cleanUp bumps it as well. HistoryMessageController receives all
 * navigation and map clicks, and the broadcast receiver can close the screen through
 * UpdateApplication.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.broadcastreceivers.QueryStatusReceiver;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.storedvalue.HistoryData;
import com.velretor.spotconnect.app.ui.controller.HistoryMessageController;
import com.velretor.spotconnect.app.ui.databinder.HistoryDataBinderForTrack;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * This class used to create HistoryMessageScreen.
 * 
 * 
 */
public class HistoryMessageScreen extends Activity implements GlobalConstants.ResponseConstant, 
InterfaceFactory.UpdateApplicationUI {
	
	int CHECKINRESULT = 4;
	public TextView historyTrackTitle;
	/**
	 * Adapter for the track list. setListView creates it once over shownDataInList and afterwards
	 * only calls notifyDataSetChanged, so it depends on shownDataInList staying the same instance.
	 */
	public HistoryDataBinderForTrack mHifiMessageBinder = null;
	/**
	 * One click listener shared by the previous, next and map buttons of both layouts. It is
	 * created in onCreate before initButtonsForTrack runs, because that method registers it on the
	 * track buttons.
	 */
	public HistoryMessageController mCheckinMessageController = null;

	/** Facebook and Twitter check boxes. */
	CheckBox twittercb;
	CheckBox facebookcb;

	// Constants
	/** The request code_ select_ group. */
	public final int REQUEST_CODE_SELECT_GROUP = 0;

	/** The request code_ select_ message. */
	public final int REQUEST_CODE_SELECT_MESSAGE = 1;

	/**
	 * Set to this in onCreate. setHistoryDetailMessageTypeTitle reads its strings through this
	 * field, so it must be assigned before that method runs.
	 */
	Activity context;

	/** The tv long. */
	public TextView tvLatitude, tvCheckinOkSent, tvLongititude, tvLabelMsg;

	public TextView tvLatitiudeData, titletv, tvCheckinModeStatus;

	public RelativeLayout mapLinearLayout;

	/** The tv long data. */
	public TextView tvLongititudeData, tvCheckinOkSentData;

	/** The tv selected contact group. */
	public TextView tvSelectGroup, tvSelectedContactGroup, tvSelectedMessage;

	/** The rl message select. */
	public RelativeLayout rlMessageSelect, previousCheckinMsgRl, nextCheckinMsgRl;

	public Button mapCheckinMsgBtn;

	public LinearLayout socialMediaLayout;

	public TextView previousCheckinMsgtv, nextCheckinMsgtv;

	/** The dialog. */
	public ProgressDialog dialog;

	/** The device message entity arraylist. */
	public ArrayList<HistoryData> historyDataArrayList;
	
	/**
	 * The adapter's own copy of the track points. historyDataArrayList is cleared by the next
	 * query, so the adapter cannot hold that list directly.
	 */
	public ArrayList<HistoryData> shownDataInList = null;

	/** The m_s calling class. */
	public String m_sCallingClass;

	/** The position of item clicked in listview. */
	public int position;

	/** The restore count. */
	public int restoreCount;

	/** The my text. */
	public String myText;

	/** The restore time. */
	public String restoreTime;

	/**
	 * The position received from the intent. It keeps that value while position changes during
	 * navigation, and sendDataToMap uses it.
	 */
	public int savedPositionObtFromBundle;

	/** Log tag. **/
	String TAG = HistoryMessageScreen.class.getSimpleName();

	/** Debug flag. */
	public boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();

	/** The requestcode_ launc h_ maptracking. */
	public final int REQUESTCODE_LAUNCH_MAPTRACKING = 200;
	
	/**
	 * Count taken from the "TotalElements" extra in track mode and stored as given.
	 */
	public int totalItemsInList;
	
	/**
	 * Created once in registerReceiverForBroadCast and unregistered in cleanUp.
	 */
	private QueryStatusReceiver queryStatusReceiver = null;

	/** Guards historyDataArrayList while a track query fills it. */
	private final Object trackDataLock = new Object();

	/** Identifies the latest track query; older results are ignored. */
	private int trackQueryGeneration = 0;

	public HistoryMessageScreen() {
	}

	/**
	 * Activity getting started from here. Initializes all views and shows the
	 * message or track data passed in the intent.
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_msg_screen);
		// init must run straight after the first setContentView, because it looks up views of the
		// message layout.
		init();
		// Stored again in onResume, so it points back to this screen after another activity has
		// taken it.
		SharedData.activity = this;
		context = this;
		
		// Register Broadcast Receiver here
		registerReceiverForBroadCast();
	
		// Placeholder value until intent data replaces it.
		tvLongititudeData.setText("0");
		tvCheckinOkSent.setText(getResources().getString(R.string.history_message_screen_Check_in_OK_sent));
		tvLatitude.setText(getResources().getString(R.string.history_message_screen_latitude));
		tvLongititude.setText(getResources().getString(R.string.history_message_screen_Longitude));
		tvLabelMsg.setText(getResources().getString(R.string.checkin_screen_lable_message));
		mapLinearLayout.setVisibility(View.VISIBLE);
		rlMessageSelect.setEnabled(false);
		tvCheckinModeStatus.setVisibility(View.GONE);
		// The controller must exist before initButtonsForTrack runs further down, or the track
		// buttons would get a null listener.
		mCheckinMessageController = new HistoryMessageController(this);
		nextCheckinMsgRl.setOnClickListener(mCheckinMessageController);
		previousCheckinMsgRl.setOnClickListener(mCheckinMessageController);
		mapCheckinMsgBtn.setOnClickListener(mCheckinMessageController);

		// Without extras only the static labels set above are shown.
		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			m_sCallingClass = bundle.getString("CALLING_CLASS");
			// Message mode. The whole list is passed so that neighbours can be labelled, and
			// position indexes into it.
			if(m_sCallingClass!=null && m_sCallingClass.equals(HistoryActivity.class.getSimpleName())){
				// get values from intent
				final String msgText = bundle.getString("MSGTEXT");
				final String unixTime = bundle.getString("UNIXTIME");
				String latitude = bundle.getString("LATITUDE");
				String longtitude = bundle.getString("LONGITITUDE");
				String groupSendTo = bundle.getString("GROUPSENTTO");
				int msgType = bundle.getInt("MSGTYPE");
				changeTextViewAsPerMsgType(msgType, groupSendTo);
				position = bundle.getInt("POSITION");
				savedPositionObtFromBundle = position;
				// Replaces the empty list made by init. Every later read at position depends on
				// this list.
				historyDataArrayList = (ArrayList<HistoryData>) bundle.getSerializable("DeviceMessageEntity");
				
				// The value is later given to Date.setTime, so it is treated as milliseconds.
				Long unixTimeLong = Long.parseLong(unixTime);
				// A "-" on either coordinate of the stored entry means no fix. The coordinates
				// shown come from the separate LATITUDE and LONGITITUDE extras.
				if (historyDataArrayList.get(position).getLatitude().equals("-") || historyDataArrayList.get(position).getLongitude().equals("-")) {				
					tvLatitiudeData.setText(R.string.GPS_data_unavailable);
					tvLongititudeData.setText(R.string.GPS_data_unavailable);
				} else {
					Utility utility = new Utility(this);
					// The user preference picks decimal output or degree notation.
					if(!UserSharedPreference.getInstance(this).IsCoordinateInDegree()){
						tvLatitiudeData.setText(""+utility.convertStringToDoubleInDecimalFormat(latitude));
						tvLongititudeData.setText(""+utility.convertStringToDoubleInDecimalFormat(longtitude));
					} else {
						// Convert to degree coordinate
						tvLatitiudeData.setText(utility.convertDecimalStringToDegreeCoordinate(latitude));
						tvLongititudeData.setText(utility.convertDecimalStringToDegreeCoordinate(longtitude));
					}
					
					// Only when both coordinates are exactly "0.0" is the formatted text replaced.
					// For example, lat "0.0" with lon "12.5" still shows both numbers.
					if (historyDataArrayList.get(position).getLatitude().equals("0.0") && historyDataArrayList.get(position).getLongitude().equals("0.0")) {				
						tvLatitiudeData.setText(R.string.GPS_data_unavailable);
						tvLongititudeData.setText(R.string.GPS_data_unavailable);
					}
				}
				
				// A null or empty text shows the no-message string instead.
				if ((msgText != null) && !(msgText.equals(""))) {
					tvSelectedMessage.setText(msgText);
				} else {
					tvSelectedMessage.setText(R.string.history_screen_no_msg);
				}

				tvSelectedContactGroup.setText(groupSendTo);

				// Both calls read historyDataArrayList at position, so they must follow the
				// assignment of the list above.
				toggleCheckinMapButton();

				setSocialSettings();

				// The date and time use two separate pattern strings and are joined with a space.
				Date date = new Date();
				date.setTime(unixTimeLong);
				SimpleDateFormat dateFormat = new SimpleDateFormat(getResources()
						.getString(R.string.history_screen_formatted_date));
	
				String formattedDate = dateFormat.format(date);
				
				SimpleDateFormat sdfLocal = new SimpleDateFormat(getResources()
						.getString(R.string.history_screen_formatted_time));
				
				String formattedTime = new SimpleDateFormat(getResources().getString(
						R.string.history_screen_formatted_time)).format(date);
				
				tvCheckinOkSentData.setText(formattedDate + " " + formattedTime);
								
				// The no-message string works as a sentinel: setTextToPreviousButton compares
				// against it and hides the button. At position 0 of 3 entries, previous is hidden
				// and next is labelled with entry 1's time.
				if (position == 0) {
					setTextToPreviousButton(getResources().getString(R.string.history_screen_no_msg), null);
				} else {
					unixTimeLong = Long.parseLong(historyDataArrayList.get(position - 1).getUnixTime());
					date = new Date();
					date.setTime(unixTimeLong);
					dateFormat = new SimpleDateFormat(getResources().getString(
							R.string.history_screen_formatted_date));
					formattedDate = dateFormat.format(date);
					sdfLocal = new SimpleDateFormat(getResources().getString(
							R.string.history_screen_formatted_time));
					formattedTime = new SimpleDateFormat(getResources().getString(
							R.string.history_screen_formatted_time)).format(date);
					setTextToPreviousButton(formattedDate, formattedTime);
				}
				// A next neighbour exists only while position + 1 is below the list size.
				if (position + 1 < historyDataArrayList.size()) {
					unixTimeLong = Long.parseLong(historyDataArrayList.get(position + 1).getUnixTime());
					date = new Date();
					date.setTime(unixTimeLong);
					dateFormat = new SimpleDateFormat(getResources().getString(
							R.string.history_screen_formatted_date));
					formattedDate = dateFormat.format(date);
					sdfLocal = new SimpleDateFormat(getResources().getString(
							R.string.history_screen_formatted_time));
					formattedTime = new SimpleDateFormat(getResources().getString(
							R.string.history_screen_formatted_time)).format(date);
					setTextToNextButton(formattedDate, formattedTime);
				} else {
					setTextToNextButton(getResources().getString(R.string.history_screen_no_msg), null);
				}
			} else if(m_sCallingClass != null && m_sCallingClass.equals("HistoryTrackDetails")){
				/** initialise buttons for track **/
				setContentView(R.layout.history_msg_screen_track);
				initButtonsForTrack();
				position = bundle.getInt("POSITION");
				savedPositionObtFromBundle = position;
				totalItemsInList = bundle.getInt("TotalElements");
				trackDataArrayList = (ArrayList<HistoryData>) bundle.getSerializable("DeviceMessageEntity");
				// Track entries carry a starting time as a long, and the title uses the track date
				// pattern.
				Long unixTimeLong = trackDataArrayList.get(position).getStartingUnixTime();
				Date date = new Date();
				date.setTime(unixTimeLong);
				SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(
						R.string.history_trackScreenTitle_formatted_date));
				String formattedDate = dateFormat.format(date);
				historyTrackTitle = (TextView)findViewById(R.id.history_track_msg_TitleTextView);
				/** Set title of Track message screen **/
				historyTrackTitle.setText(formattedDate);
				/** Set data to screen as per position and total items in list **/
				setDataToScreenAsPerPositionForTrack();
			}
		}
	}

	/**
	 * NoDataLayoutForTrack in case of no data found into database.
	 */
	private void noDataLayoutForTrack() {
		// Undoes what setListView shows: the list, status row and map button are hidden and the
		// no-data panel appears.
		trackSession_lv.setVisibility(View.GONE);
		trackStatusRL.setVisibility(View.GONE);
		findViewById(R.id.history_track_msg_screen_noDataRL).setVisibility(
				View.VISIBLE);
		trackMapBtn.setVisibility(View.GONE);
	}

	/**
	 * Change TextView as per MessageType. Used to show correct string in
	 * message detail view
	 * 
	 * @param msgType
	 * @param groupName 
	 */
	private void changeTextViewAsPerMsgType(int msgType, String groupName) {
		// Codes are compared as raw ints. Both callers run setSocialSettings afterwards, and that
		// method sets socialMediaLayout's visibility again.
		switch (msgType) {
		// Code 1 falls through and shares the labels of code 29.
		case 1:

		case 29:
			tvCheckinOkSent.setText(getResources().getString(R.string.history_message_screen_Check_in_OK_sent));
			tvLabelMsg.setText(getResources().getString(R.string.history_message_screen_Check_in_OK_msg));
			break;

		// Code 4 reads as assist when the group name equals either assist string, otherwise as
		// help. A null group always reads as help.
		case 4:
			if (groupName != null && (groupName.equals(getResources().getString(R.string.assist_roadside)) || groupName
					.equals(getResources().getString(R.string.assist_maritime)))) {
				tvCheckinOkSent.setText(getResources().getString(R.string.history_message_screen_assist_sent));
			} else {
				tvCheckinOkSent.setText(R.string.history_message_screen_Help_sent);
			}
			tvLabelMsg.setText(getResources().getString(R.string.history_message_screen_default_msg));
			socialMediaLayout.setVisibility(View.GONE);
			break;

		// Code 6 uses the same group test as code 4, with the cancel labels.
		case 6:
			if (groupName != null && (groupName.equals(getResources().getString(R.string.assist_roadside)) || groupName
					.equals(getResources().getString(R.string.assist_maritime))) ) {
				tvCheckinOkSent.setText(getResources().getString(R.string.history_message_screen_assist_cancel_sent));
			} else {
				tvCheckinOkSent.setText(getResources().getString(R.string.history_message_screen_help_cancel_sent));
			}
			tvLabelMsg.setText(getResources().getString(R.string.history_message_screen_help_cancel_msg));
			socialMediaLayout.setVisibility(View.GONE);
			break;

		case 3:
			tvCheckinOkSent.setText(getResources().getString(R.string.history_message_screen_Sos_sent));
			tvLabelMsg.setText(getResources().getString(R.string.history_message_screen_default_msg));
			socialMediaLayout.setVisibility(View.GONE);
			break;

		case 5:
			tvCheckinOkSent.setText(getResources().getString(R.string.history_screen_sos_cancelled));
			tvLabelMsg.setText(getResources().getString(R.string.history_message_screen_default_msg));
			socialMediaLayout.setVisibility(View.GONE);
			break;

		// Code 11 falls through and shares the labels of code 27.
		case 11:

		case 27:
			tvCheckinOkSent.setText(getResources().getString(R.string.history_message_screen_Reference_Pt_sent));
			tvLabelMsg.setText(getResources().getString(R.string.history_message_screen_Reference_Pt_msg));
			break;
			
		case 1235:
			tvCheckinOkSent.setText(getResources().getString(R.string.history_message_screen_assist_sent));
			tvLabelMsg.setText(getResources().getString(R.string.history_message_screen_assist_msg));
			socialMediaLayout.setVisibility(View.GONE);
			break;

		// Any code not listed gets the generic sent and message labels.
		default:
			tvCheckinOkSent.setText(getResources().getString(R.string.history_message_screen_default_msg_sent));
			tvLabelMsg.setText(getResources().getString(R.string.history_message_screen_default_msg));
			break;
		}
	}

	/**
	 * Appends one HistoryData per cursor row to historyDataArrayList without clearing it first, so
	 * the caller clears the list. It must be called while holding trackDataLock. An empty cursor
	 * fails moveToFirst and adds nothing.
	 */
	private void populateDataForListView(Cursor cursor) {
		int messageTime, messageText, socialId,status,messageType,latt,longt,sessiontt;
		// Column indexes are looked up once by name before the row loop.
		if (cursor.moveToFirst()) {
			messageTime = cursor
					.getColumnIndex("messageTime");
			messageText = cursor.getColumnIndex("messageText");
			socialId = cursor.getColumnIndex("socialId");
			status = cursor.getColumnIndex("delivaryStatus");
			sessiontt = cursor.getColumnIndex("sessionId");
			/** Getting Message Type. **/
			messageType = cursor.getColumnIndex("messageType");
			/** Getting latitude. **/
			latt = cursor.getColumnIndex("latitude");
			/** Getting Longitude. **/
			longt = cursor.getColumnIndex("longitude"); 
			do {
				HistoryData deviceMessageEntity = new HistoryData();
				deviceMessageEntity.setMessageText(cursor.getString(messageText));
				// The time is stored as the decimal string of the long, which later code turns
				// back into a number with Long.parseLong.
				deviceMessageEntity.setUnixTime(Long.toString(cursor.getLong(messageTime)));
				// The social flag is stored as a string, and setSocialSettings parses it back to
				// an int.
				deviceMessageEntity.setSocialSentTo(Integer.toString(cursor.getInt(socialId)));
				deviceMessageEntity.setStatus(cursor.getInt(status));
				deviceMessageEntity.setMessageType(cursor.getInt(messageType));
				deviceMessageEntity.setLatitude(cursor.getString(latt));
				deviceMessageEntity.setLongitude(cursor.getString(longt));
				deviceMessageEntity.setSessionId(cursor.getLong(sessiontt));
				historyDataArrayList.add(deviceMessageEntity);
			} while (cursor.moveToNext());
		}
	}

	/**
	 * Send data to map. Used to send all data which required to fetch in HIfi
	 * map.
	 */
	public void sendDataToMap() {
		// Packs the full list and the position from the intent, not the current position, into a
		// new Intent's extras.
		Bundle bundle = new Bundle();
		bundle.putSerializable("DeviceMessageEntity", historyDataArrayList);
		bundle.putInt("Position", savedPositionObtFromBundle);
		Intent intent = new Intent();
		intent.putExtras(bundle);
	}

	/**
	 * Toggle checkin map button. Used to enable or disable map button in case
	 * of Invalid latitude or longtitude
	 */
	private void toggleCheckinMapButton() {
		// The button is hidden when both coordinates are "0.0" or both are "-". Because && binds
		// tighter than ||, lat "-" with lon "5.0" leaves it visible.
		if ((historyDataArrayList.get(position).getLatitude().equals("0.0") 
				&& historyDataArrayList.get(position).getLongitude().equals("0.0")) 
				|| historyDataArrayList.get(position).getLatitude().equals("-") 
				&& historyDataArrayList.get(position).getLongitude().equals("-")) {
			mapCheckinMsgBtn.setVisibility(View.GONE);
		} else {
			mapCheckinMsgBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the social settings. Used to update message detail as per facebook
	 * and Twitter the message was sent to
	 */
	private void setSocialSettings() {
		// Everything is first reset to hidden, disabled and unclickable, so the checkboxes only
		// display state. A value other than 0 to 3 leaves the section hidden.
		facebookcb.setEnabled(false);
		twittercb.setEnabled(false);
		socialMediaLayout.setVisibility(View.GONE);
		twittercb.setVisibility(View.GONE);
		facebookcb.setVisibility(View.GONE);

		facebookcb.setClickable(false);
		twittercb.setClickable(false);
		
		// Integer.parseInt throws NumberFormatException if the stored flag is not numeric.
		switch (Integer.parseInt(historyDataArrayList.get(position).getSocialSentTo())) {
		case 0:
			facebookcb.setChecked(false);
			twittercb.setChecked(false);
			twittercb.setVisibility(View.GONE);
			facebookcb.setVisibility(View.GONE);
			socialMediaLayout.setVisibility(View.GONE);

			break;
		// 1 shows only the Twitter box.
		case 1:

			facebookcb.setVisibility(View.GONE);
			twittercb.setVisibility(View.VISIBLE);
			twittercb.setChecked(true);
			socialMediaLayout.setVisibility(View.VISIBLE);
			break;
		// 2 shows only the Facebook box.
		case 2:
			facebookcb.setChecked(true);
			twittercb.setVisibility(View.GONE);
			facebookcb.setVisibility(View.VISIBLE);
			socialMediaLayout.setVisibility(View.VISIBLE);
			break;
		// 3 shows and checks both boxes.
		case 3:
			facebookcb.setChecked(true);
			twittercb.setChecked(true);
			twittercb.setVisibility(View.VISIBLE);
			facebookcb.setVisibility(View.VISIBLE);
			socialMediaLayout.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * Inits the. Used to initialize all layout,labeling,Textview, arraylist
	 * variables
	 */
	private void init() {
		tvSelectedMessage = (TextView) findViewById(R.id.checkin_screen_add_message);
		tvCheckinOkSent = (TextView) findViewById(R.id.timeMainLabel);
		tvLatitude = (TextView) findViewById(R.id.nextTimeLabel);
		tvLongititude = (TextView) findViewById(R.id.countMainLabel);
		tvLabelMsg = (TextView) findViewById(R.id.lable_message);
		// tvSelectedContactGroup and tvSelectGroup are bound to the same view id.
		tvSelectedContactGroup = (TextView) findViewById(R.id.checkin_screen_contact_group_rl);
		rlMessageSelect = (RelativeLayout) findViewById(R.id.checkin_screen_message_rl);
		tvSelectGroup = (TextView) findViewById(R.id.checkin_screen_contact_group_rl);
		facebookcb = (CheckBox) findViewById(R.id.checkin_screen_facebook_cb);
		twittercb = (CheckBox) findViewById(R.id.checkin_screen_twitter_cb);
		dialog = new ProgressDialog(this);
		tvLongititudeData = (TextView) findViewById(R.id.countLabel);
		tvLatitiudeData = (TextView) findViewById(R.id.checkin_screen_next_time_tv);
		tvCheckinOkSentData = (TextView) findViewById(R.id.timeLabel);
		tvCheckinModeStatus = (TextView) findViewById(R.id.checkin_mode_status_tv);
		titletv = (TextView) findViewById(R.id.checkin_TitleTextView);
		mapLinearLayout = (RelativeLayout) findViewById(R.id.checkin_msg_screen__buttons_ll);
		socialMediaLayout = (LinearLayout) findViewById(R.id.checkin_screen_facebookTwitter_LL);
		previousCheckinMsgtv = (TextView) findViewById(R.id.checkin_msg_screen_left_date_tv);
		nextCheckinMsgtv = (TextView) findViewById(R.id.checkin_msg_screen_right_date_tv);
		previousCheckinMsgRl = (RelativeLayout) findViewById(R.id.checkin_msg_screen_left_date_rl);
		nextCheckinMsgRl = (RelativeLayout) findViewById(R.id.checkin_msg_screen_right_date_rl);
		mapCheckinMsgBtn = (Button) findViewById(R.id.checkin_msg_screen_map_btn);
		leftArrowImage = (ImageView) findViewById(R.id.checkin_msg_screen_arrow_left);
		rightArrowImage = (ImageView) findViewById(R.id.checkin_msg_screen_arrow_right);
		// Starts as an empty list so the isEmpty check in onResume and the clear in
		// getDataForTrackSessionInfo have a list to work on. Message mode replaces it in onCreate.
		historyDataArrayList = new ArrayList<HistoryData>();
	}

	

	/**
	 * Show progress dialog.
	 *
	 * @param message            the message to show
	 */
	void showProgressDialog(String message) {
		// The user can cancel the dialog, and onStop dismisses it.
		dialog.setCancelable(true);
		dialog.setMessage(message);
		dialog.show();

	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Gets the all message data for map. It Fetches Data from
	 * historyDataArrayList And send to CheckinMapView. isAll == checks for
	 * particular track or all track.
	 *
	 * @param isAll == false for particular track true for all track.
	 *
	 * @return the all message data for map
	 */
	public Bundle getAllMessageDataForMap(boolean isAll) {
		// With isAll false, the map gets only entries that are neither cancel-help nor cancel-SOS
		// and have a usable GPS fix, plus the position of the current entry within that filtered
		// list. With isAll true, it gets the full list starting at 0.
		Bundle bundle = new Bundle();
		if (!isAll) {
			HistoryData data = historyDataArrayList.get(position);
			// The current entry is found again by its time string. If several entries share it,
			// the last match in the filtered list wins.
			String key = data.getUnixTime();
			int finalPosition = 0, count = 0;
			ArrayList<HistoryData> finalHistoryDataList = new ArrayList<HistoryData>();
			// For example [A valid, B cancel-SOS, C valid], position 2 becomes the filtered list
			// [A, C] with finalPosition 1. If the current entry is filtered out, finalPosition
			// stays 0 unless another kept entry has the same time.
			for (HistoryData currentData : historyDataArrayList) {
				if (currentData.getMessageType() != GlobalConstants.CommunicatorMode.CANCELHELP_MODE.getCode() && currentData.getMessageType() != GlobalConstants.CommunicatorMode.CANCELSOS_MODE.getCode() && isGPSValid(currentData)) {
					finalHistoryDataList.add(currentData);
					if (currentData.getUnixTime().equals(key)) {
						finalPosition = count;
					}
					count++;
				}

			}
			/** Put array list into bundle. **/
			bundle.putSerializable("DeviceMessageEntity", finalHistoryDataList);
			/** Put position of data. **/
			bundle.putInt("Position", finalPosition);
			// The unfiltered list is also passed under its own key.
			bundle.putSerializable("HistoryListItems", historyDataArrayList);
			return bundle;
		}
		/** Put position of data. **/
		bundle.putInt("Position", 0);
		/** Put array list into bundle. **/
		bundle.putSerializable("DeviceMessageEntity", historyDataArrayList);
		return bundle;
	}

	private int trackCount = 0;
	/**
	 * Shown as the duration until setListView computes the real one.
	 */
	private String trackDuration = "0 h 00 min";

	/**
	 * @return the trackCount
	 */
	public int getTrackCount() {
		return trackCount;
	}

	/**
	 * @param trackCount
	 *            the trackCount to set
	 */
	private void setTrackCount(int trackCount) {
		this.trackCount = trackCount;
	}

	/**
	 * @param trackDuration
	 *            the trackDuration to set
	 */
	public void setTrackDuration(String trackDuration) {
		this.trackDuration = trackDuration;
	}

	/**
	 * @return the trackDuration
	 */
	public String getTrackDuration() {
		return trackDuration;
	}

	/**
	 * Sets the data to screen as per position.
	 */
	public void setDataToScreenAsPerPosition() {
		
		// A position outside the list leaves every field as it was, but the buttons below are
		// still re-enabled or disabled.
		if (position >= 0 && position < historyDataArrayList.size()) {
			
			String lat = historyDataArrayList.get(position).getLatitude();
			String lon = historyDataArrayList.get(position).getLongitude();
			final int messageType = historyDataArrayList.get(position).getMessageType();
			String groupName = historyDataArrayList.get(position).getGroupSentTo();
			
			// The title is set first from the entry's type and group.
			setHistoryDetailMessageTypeTitle(messageType, groupName);
			
			// Here a "-" or "0.0" on either coordinate counts as unavailable. For example, lat
			// "0.0" with lon "12.5" shows the unavailable text.
			if (lat.equals("-") || lon.equals("-") || lat.equals("0.0") || lon.equals("0.0")) {
				tvLatitiudeData.setText(R.string.GPS_data_unavailable);
				tvLongititudeData.setText(R.string.GPS_data_unavailable);
			} else {
				Utility utility = new Utility(this);
				if (!UserSharedPreference.getInstance(this).IsCoordinateInDegree()) {
					tvLatitiudeData.setText("" + utility.convertStringToDoubleInDecimalFormat(historyDataArrayList.get(position).getLatitude()));
					tvLongititudeData.setText(""
							+ utility.convertStringToDoubleInDecimalFormat(historyDataArrayList.get(position).getLongitude()));
				} else {
					// Convert to degree coordinate
					tvLatitiudeData.setText(utility.convertDecimalStringToDegreeCoordinate(historyDataArrayList.get(position).getLatitude()));
					tvLongititudeData.setText(utility.convertDecimalStringToDegreeCoordinate(historyDataArrayList.get(position).getLongitude()));
				}
				
			}
			
			// The text is set as stored, with no fallback for an empty message.
			tvSelectedMessage.setText(historyDataArrayList.get(position).getMessageText());
			tvSelectedContactGroup.setText(historyDataArrayList.get(position).getGroupSentTo());			
			changeTextViewAsPerMsgType(historyDataArrayList.get(position).getMessageType(), historyDataArrayList.get(position).getGroupSentTo());
			setSocialSettings();
			toggleCheckinMapButton();

			Long unixTimeLong = Long.parseLong(historyDataArrayList.get(position).getUnixTime());
			Date date = new Date();
			date.setTime(unixTimeLong);
			SimpleDateFormat dateFormat = new SimpleDateFormat(getResources()
					.getString(R.string.history_screen_formatted_date));

			String formattedDate = dateFormat.format(date);
			SimpleDateFormat sdfLocal = new SimpleDateFormat(getResources()
					.getString(R.string.history_screen_formatted_time));
			String formattedTime = new SimpleDateFormat(getResources().getString(
					R.string.history_screen_formatted_time)).format(date);
			tvCheckinOkSentData.setText(formattedDate + " " + formattedTime);

			// Neighbour labels follow the same sentinel rule as in onCreate.
			if (position == 0) {
				setTextToPreviousButton(getResources().getString(R.string.history_screen_no_msg), null);
			} else {
				unixTimeLong = Long.parseLong(historyDataArrayList.get(position - 1).getUnixTime());
				date = new Date();
				date.setTime(unixTimeLong);
				dateFormat = new SimpleDateFormat(getResources().getString(
						R.string.history_screen_formatted_date));
				formattedDate = dateFormat.format(date);
				sdfLocal = new SimpleDateFormat(getResources().getString(
						R.string.history_screen_formatted_time));
				formattedTime = new SimpleDateFormat(getResources().getString(
						R.string.history_screen_formatted_time)).format(date);
				setTextToPreviousButton(formattedDate, formattedTime);
			}
			if (position + 1 < historyDataArrayList.size()) {
				unixTimeLong = Long.parseLong(historyDataArrayList.get(position + 1).getUnixTime());
				date = new Date();
				date.setTime(unixTimeLong);
				dateFormat = new SimpleDateFormat(getResources().getString(
						R.string.history_screen_formatted_date));
				formattedDate = dateFormat.format(date);
				sdfLocal = new SimpleDateFormat(getResources().getString(
						R.string.history_screen_formatted_time));
				formattedTime = new SimpleDateFormat(getResources().getString(
						R.string.history_screen_formatted_time)).format(date);
				setTextToNextButton(formattedDate, formattedTime);
			} else {
				setTextToNextButton(getResources().getString(R.string.history_screen_no_msg), null);
			}
		}

		// Runs even when position is out of range.
		enableDisableNextPreviousButton();
	}
	
	/**
	 * Sets the data to screen as per position for track.
	 */
	public void setDataToScreenAsPerPositionForTrack() {
		
		// Starts the asynchronous load of this session's points. The list view is filled later by
		// the handler, while the neighbour labels below are set at once.
		getDataForTrackSessionInfo(trackDataArrayList.get(position).getSessionId());
		
		if (position >= 0 && position < trackDataArrayList.size()) {
			
			// Neighbours are labelled by their starting time with the ordinary message date and
			// time patterns.
			if (position == 0) {
				setTextToPreviousButtonForTrack(getResources().getString(R.string.history_screen_no_msg), null);
			} else {
				Long unixTimeLong = trackDataArrayList.get(position-1).getStartingUnixTime();
				Date date = new Date();
				date.setTime(unixTimeLong);
				SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(
						R.string.history_screen_formatted_date));
	
				String formattedDate = dateFormat.format(date);
				SimpleDateFormat sdfLocal = new SimpleDateFormat(getResources().getString(
						R.string.history_screen_formatted_time));
				String formattedTime = new SimpleDateFormat(getResources().getString(
						R.string.history_screen_formatted_time)).format(date);
				setTextToPreviousButtonForTrack(formattedDate, formattedTime);
			}
			if (position + 1 < trackDataArrayList.size()) {
				Long unixTimeLong = trackDataArrayList.get(position+1).getStartingUnixTime();
				Date date = new Date();
				date.setTime(unixTimeLong);
				SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(
						R.string.history_screen_formatted_date));
				String formattedDate = dateFormat.format(date);
				SimpleDateFormat sdfLocal = new SimpleDateFormat(getResources().getString(
						R.string.history_screen_formatted_time));
				String formattedTime = new SimpleDateFormat(getResources().getString(
						R.string.history_screen_formatted_time)).format(date);
				setTextToNextButtonForTrack(formattedDate, formattedTime);
			} else {
				setTextToNextButtonForTrack(getResources().getString(R.string.history_screen_no_msg), null);
			}
		}

		// Enables or disables the track neighbour buttons to match the new position.
		enableDisableNextPreviousButtonForTrack();
	}
	
	/**
	 * Loads the points of a track session on a background thread and posts the
	 * result to {@link #historyMessageScreenHandler}.
	 */
	private void getDataForTrackSessionInfo(final Long sessionId){
		// Bumping the generation and clearing the list together under the lock makes any query
		// still running for an earlier position drop its rows.
		final int generation;
		synchronized (trackDataLock) {
			generation = ++trackQueryGeneration;
			historyDataArrayList.clear();
		}
		// The database query runs off the UI thread. Results come back only through the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Cursor  trackcursor = DatabaseManager.getInstance(HistoryMessageScreen.this).m_MessageInfoTable.retrieveTrackInfo(sessionId);
				try {
					/** populate data for listview. **/
					if(trackcursor!=null && !trackcursor.isClosed() && trackcursor.getCount() > 0) {
						synchronized (trackDataLock) {
							// Checked again under the lock before writing, so a newer query, or
							// cleanUp which bumps the generation and nulls the list, wins. For
							// example, tapping next twice gives generations 5 and 6, and thread 5
							// returns here without posting.
							if (generation != trackQueryGeneration) {
								return;
							}
							populateDataForListView(trackcursor);
						}
						// what 1 carries the rows, arg1 the row count and arg2 the generation. The
						// handler compares arg2 to drop results that arrive after a newer request
						// has started.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = historyDataArrayList;
						msg.arg1 = trackcursor.getCount();
						msg.arg2 = generation;
						historyMessageScreenHandler.sendMessage(msg);
					} else {
						// obtainMessage sets what to 0, arg1 to 0 and arg2 to the generation.
						historyMessageScreenHandler.obtainMessage(0, 0, generation).sendToTarget();
					}
				} finally {
					// The finally block closes the cursor also on the early return above.
					if(trackcursor != null) {
						trackcursor.close();
					}
				}
			}
		}).start();
	}
	
	
	
	/**
	 * Updates UI and changes the "Next" button visibility, text according to databse records
	 */
	private void setTextToNextButton(String date,String time) {
		// The no-message string is the sentinel that hides the button. time is null only in that
		// case, and otherwise the label shows the date and time on two lines.
		if (date.equals(getResources().getString(R.string.history_screen_no_msg))) {
			nextCheckinMsgRl.setVisibility(View.GONE);
		} else {
			nextCheckinMsgRl.setVisibility(View.VISIBLE);
			rightArrowImage.setVisibility(View.VISIBLE);
			nextCheckinMsgtv.setText(date + "\n" + time);
		}
	}

	/**
	 * 
	 * Updates UI and changes the "Previous" button visibility, text according
	 * to database records
	 */
	private void setTextToPreviousButton(String date,String time) {
		// Same sentinel rule as setTextToNextButton, applied to the previous button.
		if (date.equals(getResources().getString(R.string.history_screen_no_msg))) {
			previousCheckinMsgRl.setVisibility(View.GONE);
		} else {
			previousCheckinMsgRl.setVisibility(View.VISIBLE);
			leftArrowImage.setVisibility(View.VISIBLE);
			previousCheckinMsgtv.setText(date + "\n" + time);
		}
	}
	
	/**
	 * 
	 * Updates UI and changes the "Next" button visibility, text according to
	 * databse records
	 */
	private void setTextToNextButtonForTrack(String date,String time) {
		// Same sentinel rule, applied to the track layout's next controls.
		if (date.equals(getResources().getString(R.string.history_screen_no_msg))) {
			trackNextRL.setVisibility(View.GONE);
		} else {
			trackNextRL.setVisibility(View.VISIBLE);
			trackNextIM.setVisibility(View.VISIBLE);
			trackNextTV.setText(date + "\n" + time);
		}
	}

	/**
	 * Updates UI and changes the "Previous" button visibility, text according
	 * to database records
	 */
	private void setTextToPreviousButtonForTrack(String date,String time) {
		// Same sentinel rule, applied to the track layout's previous controls.
		if (date.equals(getResources().getString(R.string.history_screen_no_msg))) {
			trackPreviousRL.setVisibility(View.GONE);
		} else {
			trackPreviousRL.setVisibility(View.VISIBLE);
			trackPreviousIM.setVisibility(View.VISIBLE);
			trackPreviousTV.setText(date + "\n" + time);
		}
	}

	/**
	 * 
	 * Update UI and Enable and Disable Next/Previous button according to
	 * database records
	 */
	private void enableDisableNextPreviousButton() {
		// Everything is enabled first, then disabled by position. With 3 entries, position 0
		// disables previous and position 2 disables next. A single entry disables both.
		previousCheckinMsgtv.setEnabled(true);
		nextCheckinMsgtv.setEnabled(true);
		previousCheckinMsgRl.setEnabled(true);
		nextCheckinMsgRl.setEnabled(true);

		if (position == 0 && historyDataArrayList.size() == 1) {
			previousCheckinMsgtv.setEnabled(false);
			nextCheckinMsgtv.setEnabled(false);
			previousCheckinMsgRl.setEnabled(false);
			nextCheckinMsgRl.setEnabled(false);
		}
		if (position == historyDataArrayList.size() - 1) {
			nextCheckinMsgtv.setEnabled(false);
			nextCheckinMsgRl.setEnabled(false);
		}
		if (position == 0) {
			previousCheckinMsgtv.setEnabled(false);
			previousCheckinMsgRl.setEnabled(false);
		}

	}
	
	/**
	 * Update UI and Enable and Disable Next/Previous button according to database records
	 */
	private void enableDisableNextPreviousButtonForTrack() {
		// Same rules as enableDisableNextPreviousButton, measured against the track session list.
		trackPreviousTV.setEnabled(true);
		trackNextTV.setEnabled(true);
		trackPreviousRL.setEnabled(true);
		trackNextRL.setEnabled(true);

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
	

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the title for the current mode, skipping it when that mode's list is empty.
		// Track mode passes no group name.
		if(m_sCallingClass!=null && m_sCallingClass.equals(HistoryActivity.class.getSimpleName())){
			if(!historyDataArrayList.isEmpty())setHistoryDetailMessageTypeTitle(historyDataArrayList.get(position).getMessageType(), historyDataArrayList.get(position).getGroupSentTo());
		} else if(m_sCallingClass!=null && m_sCallingClass.equals("HistoryTrackDetails")){
			if(!trackDataArrayList.isEmpty())setHistoryDetailMessageTypeTitle(trackDataArrayList.get(position).getMessageType(), null);
		}
		SharedData.activity = this;
	}

	/**
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Dismissed here so the dialog does not stay up after the screen is no longer visible.
		dialog.dismiss();
	}
	
	

	/** Initialises track screen listview with the loaded track points **/
	public void setListView(int countOfItems, ArrayList<HistoryData> populateDataArrayList) {
		// After the first call the same list instance is refilled in place, because the adapter
		// was built over it.
		if(shownDataInList == null) {
			shownDataInList = new ArrayList<HistoryData>(populateDataArrayList);
		} else {
			shownDataInList.clear();
			shownDataInList.addAll(populateDataArrayList);
		}
		// The adapter is created and attached only once. Later loads just notify it.
		if(mHifiMessageBinder == null) {
			mHifiMessageBinder = new HistoryDataBinderForTrack(this, shownDataInList);
			trackSession_lv.setAdapter(mHifiMessageBinder);
		} else {
			mHifiMessageBinder.notifyDataSetChanged();
		}

		// Enable map button
		trackMapBtn.setVisibility(View.VISIBLE);
		trackStatusRL.setVisibility(View.VISIBLE);
		this.setTrackCount(countOfItems);
		// The count picks the singular or plural label, for example " 1" followed by the singular
		// location string.
		if (countOfItems == 1) {
			trackStatusCaptured.setText(" " + countOfItems
					+ getResources().getString(R.string.map_tracking_location));
		} else {
			trackStatusCaptured.setText(" " + countOfItems
					+ getResources().getString(R.string.map_tracking_locations));
		}
		
		// The duration comes from the session's own start and end times, not from the loaded
		// points, and getTrackDuration returns it afterwards.
		final long startTime = trackDataArrayList.get(position).getStartingUnixTime();
		final long endTime = trackDataArrayList.get(position).getEndingUnixTime();
		String duratn = new Utility(this).getDurationFromTime(startTime, endTime);
		this.setTrackDuration(duratn);
		trackStatusDuration.setText(duratn);
		trackSession_lv.setVisibility(View.VISIBLE);
		findViewById(R.id.history_track_msg_screen_noDataRL).setVisibility(View.GONE);
	}
	
	/**
	 * The views below belong to the track layout. They are set only by initButtonsForTrack and
	 * stay null in message mode.
	 */
	ListView trackSession_lv;
	
	public ImageView trackPreviousIM, trackNextIM;
	
	public TextView trackPreviousTV, trackNextTV;
	
	public RelativeLayout trackPreviousRL, trackNextRL;
	
	public Button trackMapBtn;
	
	/**
	 * Arrows of the message layout, found in init.
	 */
	ImageView leftArrowImage, rightArrowImage;
	
	TextView trackStatusCaptured, trackStatusDuration; 
	
	RelativeLayout trackStatusRL;
	
	/**
	 * Track sessions passed in the intent. In track mode position indexes this list.
	 */
	public ArrayList<HistoryData> trackDataArrayList;	
	
	/** 
	 * Initialises all buttons for track feature 
	 * **/
	private void initButtonsForTrack(){
		// Must run after the track layout has been set as content, or these lookups do not find
		// the track views.
		trackSession_lv = (ListView)findViewById(R.id.history_track_lv);
		trackPreviousRL = (RelativeLayout)findViewById(R.id.history_track_msg_screen_left_date_rl);
		trackNextRL = (RelativeLayout)findViewById(R.id.history_track_msg_screen_right_date_rl);
		trackPreviousIM = (ImageView)findViewById(R.id.history_track_msg_screen_arrow_left);
		trackNextIM = (ImageView)findViewById(R.id.history_track_msg_screen_arrow_right);
		trackPreviousTV = (TextView)findViewById(R.id.history_track_msg_screen_left_date_tv);
		trackNextTV = (TextView)findViewById(R.id.history_track_msg_screen_right_date_tv);
		trackMapBtn = (Button)findViewById(R.id.history_track_msg_screen_map_btn);
		trackStatusRL = (RelativeLayout)findViewById(R.id.history_track_msg_screen_status_RL);
		trackStatusDuration = (TextView)findViewById(R.id.history_track_msg_screen_durationTvData);
		trackStatusCaptured = (TextView)findViewById(R.id.history_track_msg_screen_capturedTvData);
		// Uses the controller created earlier in onCreate.
		trackPreviousRL.setOnClickListener(mCheckinMessageController);
		trackNextRL.setOnClickListener(mCheckinMessageController);
		trackMapBtn.setOnClickListener(mCheckinMessageController);
	}

	/**
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back brings HomeScreen forward with FLAG_ACTIVITY_REORDER_TO_FRONT, reusing an existing
		// instance, and finishes this screen. Every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = new Intent();
			mIntent.setClass(HistoryMessageScreen.this, HomeScreen.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(mIntent);
			finish();
		}
		return false;
	}

	/**
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The map screen returns the selected entry under "Position", defaulting to 0, and the
		// message view is redrawn for it.
		if (requestCode == REQUESTCODE_LAUNCH_MAPTRACKING
				&& resultCode == RESULT_OK) {
			position = data.getExtras().getInt("Position", 0);
			setDataToScreenAsPerPosition();
		}
	}
	
	/**
	 * Register Receiver.
	 */
	private void registerReceiverForBroadCast() {
		// Created only once. This activity is passed twice because it is both the Activity and the
		// UpdateApplicationUI callback.
		if(queryStatusReceiver == null) {
			queryStatusReceiver = new QueryStatusReceiver(this,this);
		}
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases lists and the receiver once the activity is gone.
		cleanUp();
	}

	/**
     * Cleaned up all allocation here.
     */
    private void cleanUp(){
    	// The adapter's list is emptied and released.
    	if(shownDataInList != null) {
			shownDataInList.clear();
			shownDataInList = null;
		}
    	
    	// Under the lock, the generation bump makes a running query return before touching the
    	// list, and makes the handler drop any message already posted. The list is nulled only
    	// after that.
    	synchronized (trackDataLock) {
    		trackQueryGeneration++;
    		if(historyDataArrayList != null) {
				historyDataArrayList.clear();
				historyDataArrayList = null;
			}
    	}
    	
    	if(trackDataArrayList != null) {
			trackDataArrayList.clear();
			trackDataArrayList = null;
		}
		
    	// Unregisters the receiver created in registerReceiverForBroadCast.
    	if(queryStatusReceiver != null){
    		queryStatusReceiver.unregisteredReceiver();
    	}
    }

	@Override
	public void UpdateApplication(Message msg) {
		// Codes 1542 and 1543 in arg1 close the screen, and all other codes are ignored.
		switch (msg.arg1) {
		case 1542:
		case 1543:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
     * Set History detail screen message type title in Green bar.
     *
     */
    private void setHistoryDetailMessageTypeTitle(int MessageType, String groupName){
    		
    	
    		// Uses the same type codes as changeTextViewAsPerMsgType, plus 13 for the track title.
    		switch (MessageType) {
            case 3:
            	titletv.setText(context.getResources().getString(R.string.message_history_Title_sos));
                break;
            case 1:
            case 29:
            	titletv.setText(context.getResources().getString(R.string.message_history_Title_ok));
                break;
            case 11:
            case 27:
				 titletv.setText(context.getResources().getString(R.string.message_history_Title_reference));
                break;
            case 13:
            	titletv.setText(context.getResources().getString(R.string.message_history_Title_track));
            	break;
            // Code 4 picks assist or help by group name and hides the map button when both
            // coordinates of the entry at position are "0.0".
            case 4:
            	if (groupName != null && (groupName.equals(getResources().getString(R.string.assist_roadside)) || groupName
    					.equals(getResources().getString(R.string.assist_maritime)))) {
            		titletv.setText(context.getResources().getString(R.string.message_history_Title_assist));
    			} else {
    				titletv.setText(context.getResources().getString(R.string.message_history_Title_help));
    	    	}
    	    	// checking if the value is 0.0, then remove the map button so as to prevent user from seeing the map
    			if (historyDataArrayList.get(position).getLatitude().equals("0.0") && historyDataArrayList.get(position).getLongitude().equals("0.0")) {
    				mapCheckinMsgBtn.setVisibility(View.GONE);
    			}
                break;
            case 6:
            	if (groupName != null && (groupName.equals(getResources().getString(R.string.assist_roadside)) || groupName
    					.equals(getResources().getString(R.string.assist_maritime))) ) {
            		titletv.setText(context.getResources().getString(R.string.message_history_Title_cancel_assist));
    			} else {
    				titletv.setText(context.getResources().getString(R.string.message_history_Title_cancel_help));
    	    	}
    	    	
                break;
            case 5:
            	titletv.setText(context.getResources().getString(R.string.message_history_Title_cancel_sos));
                break;
            case 1235:
            	titletv.setText(context.getResources().getString(R.string.message_history_Title_assist));
            	break;
            default:
            	// Any other code gets the generic screen title.
            	titletv.setText(context.getResources().getString(R.string.history_message_screen_screen_title));
                break;
            }
    }

	/**
	 * HistoryMessageScreenHandler.
	 */
	Handler historyMessageScreenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Created on the main thread, so this runs there and can touch views. Messages from a
			// superseded query carry an old generation in arg2 and are dropped.
			if (msg.arg2 != trackQueryGeneration) {
				return;
			}
			// what 1 fills the list, and what 0 shows the no-data panel.
			switch (msg.what) {
			case 1:
				setListView(msg.arg1, (ArrayList<HistoryData>) msg.obj);
				break;
			case 0:
				noDataLayoutForTrack();
				break;
			}
		}
	};
	
	/**
	 * Checks whether the entry has a usable GPS position.
	 */
	private boolean isGPSValid(HistoryData currentData) {
		// A fix counts as missing only when both coordinates are "0.0" or both are "-". Mixed
		// values such as "0.0" with "7.2" are valid, the same rule toggleCheckinMapButton uses.
		if(currentData.getLatitude().equals("0.0") && currentData.getLongitude().equals("0.0")) return false;
		if(currentData.getLatitude().equals("-") && currentData.getLongitude().equals("-")) return false;
		return true;
	}
}
