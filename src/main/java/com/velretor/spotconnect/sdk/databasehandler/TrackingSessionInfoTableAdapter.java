/*
 * Stores, updates, deletes and reads tracking session records through DatabaseAdapter. Each public
 * method builds a fresh adapter from DatabaseManager.mCallerContext, opens it, makes one or more
 * record calls and closes it in a finally block, so the connection is released even when a call
 * throws. A zero start time, end time or single session id is rejected with SpotException code
 * 1029 before any adapter is built, while zeros inside a session id array are skipped one by one.
 * Retrieval methods return the Cursor obtained while the adapter was open.
 */
package com.velretor.spotconnect.sdk.databasehandler;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

public abstract class TrackingSessionInfoTableAdapter {
	private final String TAG = TrackingSessionInfoTableAdapter.class
			.getSimpleName();
	/**
	 * Read once when the instance is built, so changing the debugger flag in SDKSharedData later
	 * does not affect logging on an existing instance.
	 */
	private final boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();

	/**
	 * Returns the id produced by insertTrackingSessionInfoRecord. A startTime of 0 throws before
	 * the database is touched.
	 */
	public long addTrackingSessionInfo(long startTime, int trackingType) throws SQLException, SpotException {
		if (startTime == 0)
			throw new SpotException(1029, null, "Start Time should not be equal to zero", null);
		DatabaseAdapter mDbAdapter = new DatabaseAdapter(
				DatabaseManager.mCallerContext);
		long sessionID;

		try {
			mDbAdapter.open();
			if (DEBUG)
				Log.d(TAG, "addTrackingSessionInfo : DB OPEN");
			// sessionID is only assigned here; if the insert throws, the finally block closes the
			// adapter and the exception propagates, so the return below never sees an unassigned
			// value.
			sessionID = mDbAdapter.insertTrackingSessionInfoRecord(startTime, trackingType);
		} finally {
			mDbAdapter.close();
			if (DEBUG)
				Log.d(TAG, "addTrackingSessionInfo : DB CLOSE");
		}
		return sessionID;
	}

	/**
	 * No session id is passed, so which record receives the end time is decided inside
	 * updateTrackingSessionInfoRecord. status is never changed, so 0 is returned whenever the
	 * method returns normally.
	 */
	public int updateTrackingSessionInfo(long endTime) throws SpotException {
		int status = 0;
		if (endTime == 0)
			throw new SpotException(1029, null, "End Time should not be equal to zero", null);
		DatabaseAdapter mDbAdapter = new DatabaseAdapter(
				DatabaseManager.mCallerContext);
		try {
			mDbAdapter.open();
			if (DEBUG) 
				Log.d(TAG, "updateTrackingSessionInfo : DB OPEN");
			mDbAdapter.updateTrackingSessionInfoRecord(endTime);
		} finally {
			mDbAdapter.close();
			if (DEBUG) 
				Log.d(TAG, "updateTrackingSessionInfo : DB CLOSE");
		}
		return status;
		
	}

	/**
	 * Changes the type of one session; an id of 0 throws code 1029 and nothing is opened.
	 */
	public int updateTrackingSessionType(long sessionId, int trackingType) throws SpotException {
		int status = 0;
		if (sessionId == 0)
			throw new SpotException(1029, null, "Invalid sessionId", null);
		DatabaseAdapter mDbAdapter = new DatabaseAdapter(
				DatabaseManager.mCallerContext);
		try {
			mDbAdapter.open();
			if (DEBUG) 
				Log.d(TAG, "updateTrackingSessionType : DB OPEN");
			mDbAdapter.changeTrackingSessionType(sessionId, trackingType);
		} finally {
			mDbAdapter.close();
			if (DEBUG) 
				Log.d(TAG, "updateTrackingSessionType : DB CLOSE");
		}
		return status;
	}
	
	/**
	 * Array form: every non-zero id is changed on the same open adapter, and zeros are skipped
	 * without error. An empty array opens and closes the adapter with no changes and still returns
	 * 0.
	 */
	public int updateTrackingSessionType(long[] sessionId, int trackingType) throws SpotException {
		int status = 0;
		DatabaseAdapter mDbAdapter = new DatabaseAdapter(
				DatabaseManager.mCallerContext);
		try {
			mDbAdapter.open();
			if (DEBUG) 
				Log.d(TAG, "updateTrackingSessionType : DB OPEN");
			for (long sessionID : sessionId) {
				if(sessionID == 0)
					continue;
				mDbAdapter.changeTrackingSessionType(sessionID, trackingType);
			}
		} finally {
			mDbAdapter.close();
			if (DEBUG) 
				Log.d(TAG, "updateTrackingSessionType : DB CLOSE");
		}
		return status;
	}
	public boolean deleteTrackingSessionInfo(long[] sessionId)
			throws SpotException {
		DatabaseAdapter mDbAdapter = new DatabaseAdapter(
				DatabaseManager.mCallerContext);
		try {
			mDbAdapter.open();
			if (DEBUG) 
				Log.d(TAG, "deleteTrackingSessionInfo : DB OPEN");
			// Session rows are removed before the message rows for the same ids; if this call
			// throws, the message removal below is not reached.
			mDbAdapter.removeTrackingSessionInfoRecord(sessionId);
			mDbAdapter.removeMessageInfoRecord(sessionId, null);
		} finally {
			mDbAdapter.close();
			if (DEBUG) 
				Log.d(TAG, "deleteTrackingSessionInfo : DB CLOSE");
		}
		// true is returned whenever neither removal throws.
		return true;
	}

	public Cursor retrieveAllTrackingSessionInfo() {
		Cursor cursor = null;
		DatabaseAdapter mDbAdapter = new DatabaseAdapter(
				DatabaseManager.mCallerContext);
		try {
			mDbAdapter.open();
			if (DEBUG) 
				Log.d(TAG, "retrieveAllMessageInfo : DB OPEN");
			// The cursor is taken while the adapter is open and returned after the finally block
			// has closed the adapter.
			cursor = mDbAdapter.getTrackingSessionInfoRecords();
		} finally {
			mDbAdapter.close();
			if (DEBUG) 
				Log.d(TAG, "retrieveAllMessageInfo : DB CLOSE");
		}
		return cursor;
	}

	public Cursor retrieveAllPassiveTrackingSessionInfo() {
		Cursor cursor = null;
		DatabaseAdapter mDbAdapter = new DatabaseAdapter(
				DatabaseManager.mCallerContext);
		try {
			mDbAdapter.open();
			if (DEBUG) 
				Log.d(TAG, "retrieveAllPassiveTrackingSessionInfo : DB OPEN");
			cursor = mDbAdapter.getPassiveTrackingSessionInfoRecords();
		} finally {
			mDbAdapter.close();
			if (DEBUG) 
				Log.d(TAG, "retrieveAllPassiveTrackingSessionInfo : DB CLOSE");
		}
		return cursor;
	}
	
}
