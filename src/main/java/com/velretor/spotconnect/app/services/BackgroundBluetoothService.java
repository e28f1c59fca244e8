/*
 * Runs a background polling loop that asks the connected communicator for its status. The first
 * poll comes one second after creation, later polls come every ten seconds, and another poll is
 * sent on each start command. Replies arrive in getBluetoothResponse, which stores the latest
 * status in shared state, broadcasts it, and lets callQueryLocation decide whether to request a
 * location. It also records mode transitions in preferences and the database. Location replies
 * become message-history rows whose text, group and time come from the preferences for the current
 * mode. The fields lastModeSaved and lastNumberOfMessagesSent carry the previous status between
 * replies so that new transmissions and mode changes can be detected.
 */
package com.velretor.spotconnect.app.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.bluetoothadapter.BluetoothHandler;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.locationhandler.GPSLocationManager;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;
import com.velretor.spotconnect.sdk.utils.entities.response.QueryStatusEntity;

import java.util.Date;

/**
 * Creates a BluetoothHandler with itself as argument and passes that handler's mHandler to
 * CommunicationManager with every query, so status and location replies are handled through
 * getBluetoothResponse.
 */
public class BackgroundBluetoothService extends Service implements GlobalConstants.ResponseConstant,
		InterfaceFactory.UpdateBluetoothResponse {
	/**
	 * When true, the polling handler stops rescheduling itself after its current run; onDestroy
	 * sets it, and both startService and onStartCommand clear it.
	 */
	private boolean isTimerStop = false;
	/**
	 * Mode code from the previous status reply whose mode was not -1; it starts at 0, so the first
	 * reply counts as the same mode only if its mode code is 0.
	 */
	private int lastModeSaved = 0;
	/**
	 * Static so that a later start can see whether a wake lock already exists; it is released and
	 * set to null in onDestroy.
	 */
	public static PowerManager.WakeLock wakeLock = null;
	/**
	 * Transmitted-message count from the previous status reply, kept when a reply reports -1; a
	 * rise above it within the same mode is what triggers a location query.
	 */
	private int lastNumberOfMessagesSent;
	BluetoothHandler bluetoothHandler;
	/**
	 * Cleared after a location reply in one of the four gated modes, so those modes get one
	 * location query until the mode changes.
	 */
	private boolean isNeedToCallQueryLocation = true;
	/**
	 * Holds the return value of getCommunicatorLocation; a location reply is broadcast only while
	 * it is true, and then it is reset.
	 */
	private boolean isQueryLocationIsCalled = false;

	@Override
	public void onCreate() {
		// Creates the BluetoothHandler and schedules the first poll before the superclass call;
		// the poll runs one second later on this handler's looper.
		startService();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Setting the flag only prevents the next reschedule; a message already queued still runs
		// once and then stops the chain.
		isTimerStop = true;
		wakeLock.release();
		// Clearing the static reference makes the next onStartCommand create and acquire a fresh
		// lock.
		wakeLock = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only; its results leave it as broadcasts,
		// preferences and database rows.
		return null;
	}

	@SuppressLint("Wakelock")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A partial wake lock is created and acquired when none exists or the existing one is no
		// longer held, so repeated starts do not acquire a lock that is already held again.
		if (wakeLock == null) {
			final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SPOT123");

			wakeLock.acquire();
		} else if (!wakeLock.isHeld()) {
			final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SPOT123");

			wakeLock.acquire();
		}
		// Re-enables rescheduling after an earlier stop; the query below gives an immediate status
		// poll on top of the timer.
		isTimerStop = false;
		try {
			callQueryStatusBluetoothCommand();
		} catch (SpotException se) {
			se.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void startService() {
		// Must exist before the first poll, because every status and location query passes its
		// mHandler to CommunicationManager.
		bluetoothHandler = new BluetoothHandler(this);
		isTimerStop = false;

		// What = 0 is the only message the polling handler posts; the first fires after 1000 ms
		// and each later one 10000 ms after the previous.
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}

	private void callQueryStatusBluetoothCommand() throws SpotException {
		// Sends the status request only while CommunicatorInfo reports a connection; otherwise the
		// poll does nothing and the timer tries again on the next tick.
		if (CommunicatorInfo.getInstance().isCommunicatorConnected()) {
			CommunicationManager.getInstance(SharedData.activity, bluetoothHandler.mHandler)
					.getCommunicatorStatus();

		}
	}

	/**
	 * Each message sends one status query and, unless stopped, posts the next message ten seconds
	 * later, so this loop keeps a single chain of pending polls.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			try {
				callQueryStatusBluetoothCommand();

			} catch (SpotException ex) {
				ex.printStackTrace();
			}
			if (!isTimerStop) {
				mHandler.sendEmptyMessageDelayed(0, 10000);
			}
		}
	};

	/**
	 * Decides after each status reply whether to request a location and returns true when it
	 * issued the request. A request needs the transmitted count to have risen since the previous
	 * reply while the mode stayed the same. For the reference-point, OK/check and two combined
	 * track modes, the burst number must also be 1. Off and the two cancel modes never request.
	 * Example: previous count 4 and current count 5 in the same help mode gives 5 - 4 = 1 > 0,
	 * which sends the request.
	 */
	public boolean callQueryLocation() {
		boolean result = false;
		int currentModeOfOperation = SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation();
		// After a location reply in one of the four gated modes, further queries return false
		// while the mode stays the same; a different mode re-arms the flag and falls through to
		// the normal checks.
		if (isNeedToCallQueryLocation == false) {
			if (lastModeSaved == currentModeOfOperation
					&& (currentModeOfOperation == GlobalConstants.CommunicatorMode.REFERENCEPOINT_MODE.getCode()
					|| currentModeOfOperation == GlobalConstants.CommunicatorMode.OKORCHECK.getCode()
					|| currentModeOfOperation == GlobalConstants.CommunicatorMode.COMBINEDCHECKINTRACK_MODE
					.getCode() || currentModeOfOperation == GlobalConstants.CommunicatorMode.COMBINEDPOITRACK_MODE
					.getCode())) {
				return false;
			}
			isNeedToCallQueryLocation = true;
		}
		if (currentModeOfOperation == GlobalConstants.CommunicatorMode.REFERENCEPOINT_MODE.getCode()
				|| currentModeOfOperation == GlobalConstants.CommunicatorMode.OKORCHECK.getCode()
				|| currentModeOfOperation == GlobalConstants.CommunicatorMode.COMBINEDCHECKINTRACK_MODE.getCode()
				|| currentModeOfOperation == GlobalConstants.CommunicatorMode.COMBINEDPOITRACK_MODE.getCode()) {
			// In these modes a location is requested only for burst 1 of a transmission.
			if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentlyWaitingOnOrSendingBurstNumber() == 1) {
				// lastNumberOfMessagesSent and lastModeSaved still hold the previous reply's
				// values here, because getBluetoothResponse updates them only after this method
				// returns.
				if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalMessagesTransmittedInCurrentMode()
						- lastNumberOfMessagesSent > 0 && lastModeSaved == currentModeOfOperation) {

					isQueryLocationIsCalled = CommunicationManager.getInstance(
							SharedData.activity, bluetoothHandler.mHandler).getCommunicatorLocation();
					result = true;
				}
			}
		} else if (currentModeOfOperation != GlobalConstants.CommunicatorMode.OFF_MODE.getCode()
				&& currentModeOfOperation != GlobalConstants.CommunicatorMode.CANCELHELP_MODE.getCode()
				&& currentModeOfOperation != GlobalConstants.CommunicatorMode.CANCELSOS_MODE.getCode()) {
			// Every other mode except off and the two cancel modes requests a location whenever
			// the count has grown within the same mode, with no burst check.
			if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getTotalMessagesTransmittedInCurrentMode()
					- lastNumberOfMessagesSent > 0 && lastModeSaved == currentModeOfOperation) {
				isQueryLocationIsCalled = CommunicationManager.getInstance(
						SharedData.activity, bluetoothHandler.mHandler).getCommunicatorLocation();
				result = true;
			}
		}
		return result;
	}

	@Override
	public void getBluetoothResponse(Message msg) {
		// Messages with any other arg1 are ignored.
		if (msg.arg1 == 1553) { // query status update
			Bundle bundleForQueryStatus = msg.getData();
			// When the reply carries a status object, it replaces the shared status and fills the
			// bundle; without one, the message's own bundle is used as is and the shared status
			// from an earlier reply stays in effect.
			if (msg.obj != null) {
				SharedData.QUERY_STATUS_ENTITY_RESPONSE = (QueryStatusEntity) msg.obj;

				bundleForQueryStatus.putInt("Command Code",
						SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCommandCode());
				bundleForQueryStatus.putInt("Current Query Mode",
						SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation());
				bundleForQueryStatus.putString("Response Msg", "");
			}
			// The command code in the bundle selects between handling a status reply and a
			// location reply.
			if (bundleForQueryStatus.getInt("Command Code") == GlobalConstants.CommmanCodeDecimal.COMMANDCODE_QUERYSTATUS) {
				// The bundle is broadcast before the location decision, so receivers get every
				// status reply.
				sendBroadcast(new Intent()
						.setAction(getResources().getString(
								R.string.action_query_status_command_mode_update))
						.putExtra("Update", bundleForQueryStatus));
				// Must run before the fields below are updated, since it compares against the
				// previous reply's count and mode.
				callQueryLocation();

				// A value of -1 is treated as unknown and leaves the previous count in place.
				if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getTotalMessagesTransmittedInCurrentMode() != -1) {
					lastNumberOfMessagesSent = SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getTotalMessagesTransmittedInCurrentMode();
				}
				if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() != -1) {
					lastModeSaved = SharedData.QUERY_STATUS_ENTITY_RESPONSE
							.getCurrentModeOfOperation();
					// Transition bookkeeping uses the activity for preferences and the database,
					// so it is skipped when none is set, although lastModeSaved has already been
					// updated.
					if (SharedData.activity != null) {
						int currentModeOfOperation = SharedData.QUERY_STATUS_ENTITY_RESPONSE
								.getCurrentModeOfOperation();
						int lastModeOfOperation = UserSharedPreference.getInstance(
								SharedData.activity).getCommunicatorLastModeOfOperation();
						// The comparison uses the mode read from preferences; the block ends by
						// writing the current mode back through setCommunicatorModeOfOperation.
						if (lastModeOfOperation != currentModeOfOperation) {
                            /*  TRACK_MODE IMPLEMENTATION */
							if (lastModeOfOperation != GlobalConstants.CommunicatorMode.TRACK_MODE
									.getCode()
									&& lastModeOfOperation != GlobalConstants.CommunicatorMode.COMBINEDCHECKINTRACK_MODE
									.getCode()
									&& lastModeOfOperation != GlobalConstants.CommunicatorMode.COMBINEDPOITRACK_MODE
									.getCode()
									&& (currentModeOfOperation == GlobalConstants.CommunicatorMode.TRACK_MODE
									.getCode()
									|| currentModeOfOperation == GlobalConstants.CommunicatorMode.COMBINEDCHECKINTRACK_MODE
									.getCode() || currentModeOfOperation == GlobalConstants.CommunicatorMode.COMBINEDPOITRACK_MODE
									.getCode())) {
								// Entering any of the three track modes from a non-track mode
								// starts a session whose id is the current time in milliseconds,
								// stored in SDK shared data, in preferences and in a new
								// session-info row.
								long trackingSessionStartDate = new Date()
										.getTime();
								SDKSharedData.getInstance().setTrackingSessionId(
										trackingSessionStartDate);
								UserSharedPreference.getInstance(SharedData.activity)
										.setTrackingSessionId(trackingSessionStartDate);
								try {
									DatabaseManager.getInstance(SharedData.activity).m_TrackingSessionInfoTable.addTrackingSessionInfo(
											trackingSessionStartDate, UserSharedPreference
													.getInstance(SharedData.activity)
													.getTrackingMode());
								} catch (SQLException e) {
									e.printStackTrace();
								} catch (SpotException e) {
									e.printStackTrace();
								}
							} else if (lastModeOfOperation == GlobalConstants.CommunicatorMode.TRACK_MODE
									.getCode()
									|| lastModeOfOperation == GlobalConstants.CommunicatorMode.COMBINEDCHECKINTRACK_MODE
									.getCode()
									|| lastModeOfOperation == GlobalConstants.CommunicatorMode.COMBINEDPOITRACK_MODE
									.getCode()) {
								// Moving between two track modes keeps the session open; leaving
								// them closes it with the stop time and resets the id to 0 in both
								// stores.
								if (currentModeOfOperation == GlobalConstants.CommunicatorMode.TRACK_MODE
										.getCode()
										|| currentModeOfOperation == GlobalConstants.CommunicatorMode.COMBINEDCHECKINTRACK_MODE
										.getCode()
										|| currentModeOfOperation == GlobalConstants.CommunicatorMode.COMBINEDPOITRACK_MODE
										.getCode()) {

								} else {
									try {
										long trackingSessionStopDate = new Date()
												.getTime();
										DatabaseManager.getInstance(SharedData.activity).m_TrackingSessionInfoTable.updateTrackingSessionInfo(trackingSessionStopDate);
										UserSharedPreference.getInstance(SharedData.activity)
												.setTrackingSessionId(0L);
										SDKSharedData.getInstance().setTrackingSessionId(0L);
									} catch (SpotException e) {
										e.printStackTrace();
									}
								}
							} else if ((lastModeOfOperation == GlobalConstants.CommunicatorMode.SOS_MODE
									.getCode() && currentModeOfOperation == GlobalConstants.CommunicatorMode.CANCELSOS_MODE
									.getCode())
									&& (SharedData.QUERY_STATUS_ENTITY_RESPONSE
									.getTotalMessagesTransmittedInCurrentMode() == 1)
									|| (lastModeOfOperation == GlobalConstants.CommunicatorMode.HELP_MODE
									.getCode()
									&& currentModeOfOperation == GlobalConstants.CommunicatorMode.CANCELHELP_MODE
									.getCode() && (SharedData.QUERY_STATUS_ENTITY_RESPONSE
									.getTotalMessagesTransmittedInCurrentMode() == 1))) {
								// Reached on a switch from SOS to cancel-SOS or from help to
								// cancel-help, and only when the count in the new mode is exactly
								// 1.
								try {
									// update this command mode to DB
									String groupName, freeMsg = null;
									groupName = "No Contact Group";
									if (currentModeOfOperation == GlobalConstants.CommunicatorMode.CANCELSOS_MODE
											.getCode()) {
										freeMsg = "Cancel SOS";
									} else if (currentModeOfOperation == GlobalConstants.CommunicatorMode.CANCELHELP_MODE
											.getCode()) {
										// Group destination 12 or 13, or the shared assist flag,
										// marks an assist cancel: the assist group name is read
										// first, and then the group preferences are deleted.
										if (SharedData.QUERY_STATUS_ENTITY_RESPONSE
												.getLastOrCurrentGroupDestinationID() == 12
												|| SharedData.QUERY_STATUS_ENTITY_RESPONSE
												.getLastOrCurrentGroupDestinationID() == 13
												|| SharedData.isAssist) {
											freeMsg = "Cancel Assist";
											groupName = UserSharedPreference.getInstance(
													SharedData.activity).getContactGroupForAssist();
											UserSharedPreference.getInstance(SharedData.activity)
													.deleteGroupsPreference();
										} else {
											freeMsg = "Cancel Help";
											groupName = UserSharedPreference.getInstance(
													SharedData.activity).getContactGroupForHelp();
										}
									}
									// The row has message id 0, dash placeholders for the
									// coordinates and status NOTSYNCED; the history reload flag is
									// set after the insert.
									DatabaseManager.getInstance(SharedData.activity).m_MessageInfoTable.addMessageInfo(freeMsg, currentModeOfOperation,
											0, new Date().getTime(), 0L, "-", "-", "-", groupName, 0, GlobalConstants.MessageDeliveryStatusCode.NOTSYNCED
											.getCode());
									UserSharedPreference.getInstance(SharedData.activity)
											.setReloadHistoryData(true);
								} catch (SQLException e) {
									e.printStackTrace();
								} catch (SpotException e) {
									e.printStackTrace();
								}
							} else if (lastModeOfOperation == GlobalConstants.CommunicatorMode.CANCELSOS_MODE
									.getCode()
									&& currentModeOfOperation == GlobalConstants.CommunicatorMode.OFF_MODE
									.getCode()) {
								// Leaving cancel-SOS for off clears the SOS preferences.
								UserSharedPreference.getInstance(SharedData.activity)
										.removeSOSPrefrences();
							}
							UserSharedPreference.getInstance(SharedData.activity)
									.setCommunicatorModeOfOperation(currentModeOfOperation);
						}
					}
				}
			} else if (bundleForQueryStatus.getInt("Command Code") == GlobalConstants.CommmanCodeDecimal.COMMANDCODE_QUERYLOCATION) {
				// Uses the mode from the last stored status reply, because a location reply does
				// not update it.
				int currentModeOfOperation = SharedData.QUERY_STATUS_ENTITY_RESPONSE
						.getCurrentModeOfOperation();

				if (currentModeOfOperation == GlobalConstants.CommunicatorMode.REFERENCEPOINT_MODE
						.getCode()
						|| currentModeOfOperation == GlobalConstants.CommunicatorMode.OKORCHECK
						.getCode()
						|| currentModeOfOperation == GlobalConstants.CommunicatorMode.COMBINEDCHECKINTRACK_MODE
						.getCode()
						|| currentModeOfOperation == GlobalConstants.CommunicatorMode.COMBINEDPOITRACK_MODE
						.getCode()) {
					// Suppresses further location queries for these modes until the mode changes,
					// which callQueryLocation checks.
					isNeedToCallQueryLocation = false;
				}
				SharedData.isQueryLocationCalled = true;

				// Broadcasts only when this service issued the request and the request call
				// returned true.
				if (isQueryLocationIsCalled) {
					sendBroadcast(new Intent().setAction(getResources().getString(
							R.string.action_query_location_command_mode_update)).putExtra("Update",
							bundleForQueryStatus));
					isQueryLocationIsCalled = false;
				}
				// These defaults remain when no branch below matches: message id 0, no text,
				// social id 0 and the no-group name.
				long sentMessageTime = 0;
				int msgId = 0;
				String freeMsg = null, latitude, longitude;
				int socialId = 0;
				boolean isAssist = false;
				String groupName = "No Contact Group";
				// Reference-point and combined POI-track modes take the track group, message id
				// and text but read the check-in send time; removeLastSentMessageTime is then
				// called for the current mode.
				if (currentModeOfOperation == GlobalConstants.CommunicatorMode.REFERENCEPOINT_MODE
						.getCode()
						|| currentModeOfOperation == GlobalConstants.CommunicatorMode.COMBINEDPOITRACK_MODE
						.getCode()) {
					sentMessageTime = UserSharedPreference.getInstance(SharedData.activity)
							.getLastCheckInMessageTime();
					UserSharedPreference.getInstance(SharedData.activity)
							.removeLastSentMessageTime(currentModeOfOperation);
					groupName = UserSharedPreference.getInstance(SharedData.activity)
							.getContactGroupForTracking();
					msgId = UserSharedPreference.getInstance(SharedData.activity)
							.getMessageIdForTrack();
					freeMsg = UserSharedPreference.getInstance(SharedData.activity)
							.getPredefineMsgForTrack();
					UserSharedPreference.getInstance(SharedData.activity)
							.setCurrentMessageId(msgId);
					UserSharedPreference.getInstance(SharedData.activity)
							.setCurrentPredefineMessage(freeMsg);
					// Social id comes from the two check-in flags: both set gives 3, only the
					// first gives 2, only the second gives 1, and neither leaves 0.
					if (UserSharedPreference.getInstance(SharedData.activity)
							.getisFacebookSelectedForCheckIn()
							&& UserSharedPreference.getInstance(SharedData.activity)
							.getisTwitterSelectedForCheckIn()) {

						socialId = 3;

					} else if (UserSharedPreference.getInstance(SharedData.activity)
							.getisFacebookSelectedForCheckIn()
							&& !UserSharedPreference.getInstance(SharedData.activity)
							.getisTwitterSelectedForCheckIn()) {
						socialId = 2;

					} else if (!UserSharedPreference.getInstance(SharedData.activity)
							.getisFacebookSelectedForCheckIn()
							&& UserSharedPreference.getInstance(SharedData.activity)
							.getisTwitterSelectedForCheckIn()) {
						socialId = 1;
					}
				}

				// Check modes use the check-in group, message id and text.
				if (currentModeOfOperation == GlobalConstants.CommunicatorMode.OKORCHECK.getCode()
						|| currentModeOfOperation == GlobalConstants.CommunicatorMode.COMBINEDCHECKINTRACK_MODE
						.getCode()) {
					sentMessageTime = UserSharedPreference.getInstance(SharedData.activity)
							.getLastCheckInMessageTime();
					UserSharedPreference.getInstance(SharedData.activity)
							.removeLastSentMessageTime(currentModeOfOperation);
					groupName = UserSharedPreference.getInstance(SharedData.activity)
							.getContactGroupForCheckIn();
					msgId = UserSharedPreference.getInstance(SharedData.activity)
							.getMessageIdForCheckIn();
					freeMsg = UserSharedPreference.getInstance(SharedData.activity)
							.getPredefineMsgForCheckIn();
					UserSharedPreference.getInstance(SharedData.activity)
							.setCurrentMessageId(msgId);
					UserSharedPreference.getInstance(SharedData.activity)
							.setCurrentPredefineMessage(freeMsg);
					// Same social-id mapping as for the track modes.
					if (UserSharedPreference.getInstance(SharedData.activity)
							.getisFacebookSelectedForCheckIn()
							&& UserSharedPreference.getInstance(SharedData.activity)
							.getisTwitterSelectedForCheckIn()) {

						socialId = 3;

					} else if (UserSharedPreference.getInstance(SharedData.activity)
							.getisFacebookSelectedForCheckIn()
							&& !UserSharedPreference.getInstance(SharedData.activity)
							.getisTwitterSelectedForCheckIn()) {
						socialId = 2;

					} else if (!UserSharedPreference.getInstance(SharedData.activity)
							.getisFacebookSelectedForCheckIn()
							&& UserSharedPreference.getInstance(SharedData.activity)
							.getisTwitterSelectedForCheckIn()) {
						socialId = 1;
					}
				} else if (currentModeOfOperation == GlobalConstants.CommunicatorMode.HELP_MODE
						.getCode()) {

					sentMessageTime = UserSharedPreference.getInstance(SharedData.activity)
							.getLastHelpMessageTime();
					UserSharedPreference.getInstance(SharedData.activity)
							.removeLastSentMessageTime(currentModeOfOperation);
					// A help group index of -1 selects the assist group, message id and text
					// instead of the help ones.
					if (UserSharedPreference.getInstance(SharedData.activity)
							.getGroupIndexForHelp() == -1) {
						isAssist = true;
						groupName = UserSharedPreference.getInstance(SharedData.activity)
								.getContactGroupForAssist();
					} else {
						groupName = UserSharedPreference.getInstance(SharedData.activity)
								.getContactGroupForHelp();
					}
					if (isAssist) {
						msgId = UserSharedPreference.getInstance(SharedData.activity)
								.getMessageIdForAssist();
						freeMsg = UserSharedPreference.getInstance(SharedData.activity)
								.getPredefineMsgForAssist();
					} else {
						msgId = UserSharedPreference.getInstance(SharedData.activity)
								.getMessageIdForHelp();
						freeMsg = UserSharedPreference.getInstance(SharedData.activity)
								.getPredefineMsgForHelp();
					}
					UserSharedPreference.getInstance(SharedData.activity)
							.setCurrentMessageId(msgId);
					UserSharedPreference.getInstance(SharedData.activity)
							.setCurrentPredefineMessage(freeMsg);

				} else if (currentModeOfOperation == GlobalConstants.CommunicatorMode.SOS_MODE
						.getCode()) {
					// SOS uses the SOS send time, message id and text with the fixed no-group
					// name.
					sentMessageTime = UserSharedPreference.getInstance(SharedData.activity)
							.getLastSOSMessageTime();
					UserSharedPreference.getInstance(SharedData.activity)
							.removeLastSentMessageTime(currentModeOfOperation);
					msgId = UserSharedPreference.getInstance(SharedData.activity)
							.getSosMessageId();
					freeMsg = UserSharedPreference.getInstance(SharedData.activity)
							.getPredefineMsgForSos();
					UserSharedPreference.getInstance(SharedData.activity)
							.setCurrentMessageId(msgId);
					UserSharedPreference.getInstance(SharedData.activity)
							.setCurrentPredefineMessage(freeMsg);
					groupName = "No Contact Group";
				}

				// Reference-point modes record the stored reference coordinates; every other mode
				// records the current GPSLocationManager fix, converted to strings.
				if (currentModeOfOperation == GlobalConstants.CommunicatorMode.REFERENCEPOINT_MODE
						.getCode()
						|| currentModeOfOperation == GlobalConstants.CommunicatorMode.COMBINEDPOITRACK_MODE
						.getCode()) {
					latitude = UserSharedPreference.getInstance(SharedData.activity)
							.getReferencePointLatitude();
					longitude = UserSharedPreference.getInstance(SharedData.activity)
							.getReferencePointLongitude();
				} else {
					Location location = GPSLocationManager.getInstance(SharedData.activity)
							.getLocation();
					latitude = String.valueOf(location.getLatitude());
					longitude = String.valueOf(location.getLongitude());
				}
				// A non-zero send time, read above for this mode, leads to a row with the prepared
				// fields. When the time is 0, SOS and help replies are still recorded and other
				// modes write nothing.
				if (sentMessageTime != 0) {
					try {
						DatabaseManager.getInstance(SharedData.activity).m_MessageInfoTable.addMessageInfo(freeMsg, currentModeOfOperation, msgId,
								new Date().getTime(), 0L, latitude, longitude, "-", groupName,
								socialId, GlobalConstants.MessageDeliveryStatusCode.NOTSYNCED.getCode());
					} catch (SQLException e) {
						e.printStackTrace();
					} catch (SpotException e) {
						e.printStackTrace();
					}
					UserSharedPreference.getInstance(SharedData.activity).setReloadHistoryData(true);
				} else if (currentModeOfOperation == GlobalConstants.CommunicatorMode.SOS_MODE
						.getCode()) {
					try {

						DatabaseManager.getInstance(SharedData.activity).m_MessageInfoTable.addMessageInfo(freeMsg, currentModeOfOperation, msgId,
								new Date().getTime(), 0L, latitude, longitude, "-",
								"No Contact Group", socialId,
								GlobalConstants.MessageDeliveryStatusCode.NOTSYNCED.getCode());
						UserSharedPreference.getInstance(SharedData.activity).setReloadHistoryData(true);

					} catch (SQLException e) {
						e.printStackTrace();
					} catch (SpotException e) {
						e.printStackTrace();
					}

				} else if (currentModeOfOperation == GlobalConstants.CommunicatorMode.HELP_MODE
						.getCode()) {
					try {
						// The help group is looked up again with the same -1 rule, giving the same
						// name as the branch above.
						if (UserSharedPreference.getInstance(SharedData.activity)
								.getGroupIndexForHelp() == -1) {
							groupName = UserSharedPreference.getInstance(SharedData.activity)
									.getContactGroupForAssist();
						} else {
							groupName = UserSharedPreference.getInstance(SharedData.activity)
									.getContactGroupForHelp();
						}
						DatabaseManager.getInstance(SharedData.activity).m_MessageInfoTable.addMessageInfo(freeMsg, currentModeOfOperation, msgId,
								new Date().getTime(), 0L, latitude, longitude, "-", groupName,
								socialId, GlobalConstants.MessageDeliveryStatusCode.NOTSYNCED.getCode());
						UserSharedPreference.getInstance(SharedData.activity).setReloadHistoryData(true);

					} catch (SQLException e) {
						e.printStackTrace();
					} catch (SpotException e) {
						e.printStackTrace();
					}

				}

			}

		}

	}
}
