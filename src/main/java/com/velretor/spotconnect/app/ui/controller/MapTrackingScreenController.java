package com.velretor.spotconnect.app.ui.controller;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.location.Location;
import android.os.Handler;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.storedvalue.HistoryData;
import com.velretor.spotconnect.app.ui.activity.HifiMessageScreen;
import com.velretor.spotconnect.app.ui.activity.HistoryMessageScreen;
import com.velretor.spotconnect.app.ui.activity.SPOTActivity;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.Utility;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.locationhandler.GPSLocationManager;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.entities.request.MessageEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * This class contains all the implementations of the controllers which is used
 * for MapTrackingScreen.
 */
public class MapTrackingScreenController {

	// Instance of the Activity on which it is performing operations.
	Activity mActivity = null;

	/**
	 * Class constructor.
	 * 
	 * @param context
	 *            Activity on which this controller operates.
	 * 
	 */
	public MapTrackingScreenController(Activity context) {
		super();
		this.mActivity = context;
	}

	/**
	 * Adds the music related items to the menu.
	 * 
	 * @param menu
	 *            Menu which is being added.
	 */
	public void setMenuForMusic(Menu menu) {
		menu.add(4, 6, 0, "Shuffle").setIcon(
		    R.drawable.menu_shuffle);
		menu.add(4, 7, 0, "Music Library").setIcon(
		    R.drawable.menu_music_lib);
		menu.add(4, 5, 0, "Repeat").setIcon(
		    R.drawable.menu_repeat);
	}

	/**
	 * Finds the position of the selected map item in the history list, sets
	 * it as the result and launches the calling screen.
	 * 
	 * @param mapItem
	 *            Map item which refers to triggered Overlay event of map.
	 * @param historyDataArrayList
	 *            List containing stored message values.
	 * @param m_sCallingClass
	 *            Tells whether the Maps screen is called from Track history
	 *            screen or Hifi.
	 */
	public void operationOnBtnListView(OverlayItem mapItem,
	    ArrayList<HistoryData> historyDataArrayList, String m_sCallingClass) {
		// Stays 0 when nothing matches, so an empty list or an unmatched item returns position 0
		// to the caller.
		int positionToSend = 0;
		// The snippet must have been formatted with this same pattern and the default time zone,
		// or no entry will match.
		SimpleDateFormat simpleDateFormate = new SimpleDateFormat(
		    "MM/dd/yyyy hh:mm");
		for (int i = 0; i < historyDataArrayList.size(); i++) {
			// The stored Unix time is read as milliseconds since the epoch; a value that isn't
			// numeric throws NumberFormatException.
			Date date = new Date(Long.parseLong(historyDataArrayList.get(i)
			    .getUnixTime()));
			String formattedTime = simpleDateFormate.format(date);
			// Both checks ignore case, and the first match wins, so two points with the same text
			// in the same minute always resolve to the earlier one.
			if (mapItem.getSnippet().equalsIgnoreCase(formattedTime)
			    && mapItem.getTitle().equalsIgnoreCase(
			        historyDataArrayList.get(i).getMessageText())) {
				positionToSend = i;
				break;
			}
		}
		// The result is set before any finish() so the calling screen still receives the position.
		mActivity.setResult(Activity.RESULT_OK, new Intent().putExtra(
		    "Position", positionToSend));

		if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null) {
			// The map screen closes only when the current mode is none of the four tracking modes;
			// in those modes, or with no status response, it stays open behind the launched
			// screen.
			if ((SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() != GlobalConstants.CommunicatorMode.TRACK_MODE
			    .getCode())
			    && (SharedData.QUERY_STATUS_ENTITY_RESPONSE
			        .getCurrentModeOfOperation() != GlobalConstants.CommunicatorMode.COMBINEDCHECKINTRACK_MODE
			        .getCode())
			    && (SharedData.QUERY_STATUS_ENTITY_RESPONSE
			        .getCurrentModeOfOperation() != GlobalConstants.CommunicatorMode.COMBINEDPOITRACK_MODE
			        .getCode())
			    && (SharedData.QUERY_STATUS_ENTITY_RESPONSE
			        .getCurrentModeOfOperation() != GlobalConstants.CommunicatorMode.REFERENCEPOINT_MODE
			        .getCode())) {
				mActivity.finish();
			}
		}
		// A null or unrecognised calling class launches no screen.
		if (m_sCallingClass != null
		    && m_sCallingClass.equals(HistoryMessageScreen.class
		        .getSimpleName())) {
			launchHistoryMessageScreen();
		} else if (m_sCallingClass != null
		    && m_sCallingClass.equals(HifiMessageScreen.class.getSimpleName())) {
			launchHifiMessageScreen();
		}
	}

	/**
	 * Shows the HiFi message screen.
	 */
	public void launchHifiMessageScreen() {
		Intent intent = new Intent(mActivity, HifiMessageScreen.class);
		// Brings an existing instance of the screen forward instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		mActivity.startActivity(intent);
	}

	/**
	 * Shows the Track history screen.
	 */
	public void launchHistoryMessageScreen() {
		Intent intent = new Intent(mActivity, HistoryMessageScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		mActivity.startActivity(intent);
	}

	/**
	 * Checks whether the Track Subscription is available or not. Keys for
	 * validating it are "ALARMTRACK_END_DATE", "ALARMTRACK_FETURE",
	 * "ALARMTRACK_STATUS", "ALARMTRACK_TYPE".
	 * 
	 * @return boolean value for whether track mode is subscribed or not.
	 */
	public boolean isTrackSubscribed() {
		String strEndDate = UserSharedPreference.getInstance(mActivity)
		    .getFetureInfo("ALARMTRACK_END_DATE");
		String strFeture = UserSharedPreference.getInstance(mActivity)
		    .getFetureInfo("ALARMTRACK_FETURE");
		String strStatus = UserSharedPreference.getInstance(mActivity)
		    .getFetureInfo("ALARMTRACK_STATUS");
		String strType = UserSharedPreference.getInstance(mActivity)
		    .getFetureInfo("ALARMTRACK_TYPE");
		// All four keys must be present, but the end date is only checked for presence; its value
		// is not compared here.
		return (strEndDate != null && strFeture != null
		    && strFeture.equals("ALARMTRACK") && strStatus != null
		    && strStatus.equals("VALID") && strType != null && strType
		    .equals("SUBSCRIBED"));
	}

	/**
	 * Updates the Tracking messages count in the information bar when no
	 * contact group is selected, uploads the current location when Hifi
	 * tracking is on and connected, and stores the location in the local DB
	 * when no contact group is selected.
	 * 
	 * @param m_sCallingClass
	 *            The calling class name for differentiating whether it is
	 *            called from SPOTActivity.
	 * @param tvTrackingInfoCapturedValue
	 *            TextView which is updated to display no. of locations that has
	 *            been captured while tracking.
	 * @param mapTrackingScreenHandler
	 *            Handler for handling Messages that is being received when the
	 *            upload is done when in Track mode.
	 */
	public void updateTrackingProcess(String m_sCallingClass,
	    TextView tvTrackingInfoCapturedValue, Handler mapTrackingScreenHandler) {
		int locationCounter = UserSharedPreference.getInstance(mActivity)
		    .getTrackingLocationCounter();
		// The counter only grows while no contact group is selected, but it is written back on
		// every call.
		if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
		    .getLastOrCurrentGroupDestinationID() == 0) {
			locationCounter++;
		}
		UserSharedPreference.getInstance(mActivity).setTrackingLocationCounter(
		    locationCounter);
		if (m_sCallingClass != null
		    && m_sCallingClass.equals(SPOTActivity.class.getSimpleName())) {
			// Picks the singular string for exactly one location and the plural one otherwise,
			// including zero.
			if (locationCounter == 1) {
				tvTrackingInfoCapturedValue.setText(locationCounter
				    + mActivity.getResources().getString(
				        R.string.map_tracking_location));
			} else {
				tvTrackingInfoCapturedValue.setText(locationCounter
				    + mActivity.getResources().getString(
				        R.string.map_tracking_locations));
			}
		}
		// The GPS read, the upload and the database insert run off the UI thread; upload results
		// reach the caller through the given Handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Location location = GPSLocationManager.getInstance(mActivity)
				    .getLocation();
				// Taken once, so the uploaded point and the stored row carry the same time.
				long trackLocationReceivedTime = new Date().getTime();
				int deliveryStatus = GlobalConstants.MessageDeliveryStatusCode.NOTSYNCED
				    .getCode();
				// Any non-zero tracking mode marks the row HIFINOTSYNCED, but only mode 1 with a
				// connection uploads immediately.
				if (UserSharedPreference.getInstance(mActivity)
				    .getTrackingMode() != 0) {
					deliveryStatus = GlobalConstants.MessageDeliveryStatusCode.HIFINOTSYNCED
					    .getCode();
				}
				// If Hifi tracking is on and connected to the network then
				// upload the points at that point of time.
				if ((UserSharedPreference.getInstance(mActivity)
				    .getTrackingMode() == 1)
				    && (new Utility(mActivity).isInternetConnected())) {
					Vector<MessageEntity> messages = new Vector<MessageEntity>();
					MessageEntity messageEntity = new MessageEntity();
					messageEntity.setLatitude(location.getLatitude() + "");
					messageEntity.setLongitude(location.getLongitude() + "");
					messageEntity.setAltitude(location.getAltitude() + "");
					messageEntity.setMsgSentTime(trackLocationReceivedTime);
					messages.add(messageEntity);
					try {
						CommunicationManager.getInstance(mActivity,
						    mapTrackingScreenHandler)
						    .uploadMessageHighFidelityTrackingPoints(messages,
						        false);
					} catch (SpotException spotException) {
						spotException.printStackTrace();
					} finally {
						// Runs whether or not the upload throws, so the one-element list is always
						// emptied.
						if (messages != null)
							messages.clear();
					}
				}
				// The row is stored only when no contact group is selected, and it keeps the
				// not-synced status even when the upload above was attempted.
				try {
					// If no contact group is selected..
					if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
					    .getLastOrCurrentGroupDestinationID() == 0) {
						// Add the information about the last location info to
						// the DB.
						DatabaseManager
						    .getInstance(mActivity)
						    .m_MessageInfoTable
						    .addMessageInfo(
						        null,
						        GlobalConstants.CommunicatorMode.TRACK_MODE
						            .getCode(),
						        0,
						        trackLocationReceivedTime,
						        0,
						        location.getLatitude() + "",
						        location.getLongitude() + "",
						        location.getAltitude() + "",
						        "No Contact Group",
						        0,
						        deliveryStatus);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (SpotException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
