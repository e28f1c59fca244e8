/*
 * Wraps each map cache table operation in its own open/close cycle of a new DatabaseAdapter built
 * from DatabaseManager.mCallerContext. The operations are insert, delete by timestamp, list all
 * entries and list titles. Each method opens the adapter and delegates to one adapter call. It
 * turns any SQLiteException other than a constraint violation into SpotException code 1029, then
 * closes the adapter in a finally block. Constraint violations are swallowed, so callers get the
 * default result of 0 or null instead of an error.
 */
package com.velretor.spotconnect.sdk.databasehandler;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

public class MapCacheInfoTableAdapter implements DatabaseConstants.MapCacheInfoFields{

	private final String TAG = MapCacheInfoTableAdapter.class.getSimpleName();
	/**
	 * Read once when this object is created, so later changes to the shared debug setting do not
	 * affect an existing instance.
	 */
	private final boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();

	/**
	 * Stores a map cache entry and returns its row id
	 * @throws SpotException
	 */
	public long addMapCacheInfo(int minZoom, int maxZoom, double minLat, double minLon, double maxLat, double maxLon, String cacheTitle, String cacheTitleDesc, int mapType, long timestamp) throws SpotException{
		// Stays 0 if the insert is rejected by a constraint violation.
		long lRowId = 0;
		DatabaseAdapter databaseAdapter			   = null;
		try{
			databaseAdapter					       = new DatabaseAdapter(DatabaseManager.mCallerContext);
			databaseAdapter.open();
			if(DEBUG){
				Log.d(TAG, "addMapCacheInfo : DB OPEN");
			}
			// The constraint catch must come before the general SQLiteException catch because
			// SQLiteConstraintException is its subclass; the reverse order would not compile.
			try {
				lRowId=databaseAdapter.insertMapCacheInfo(minZoom, maxZoom, minLat, minLon, maxLat, maxLon, cacheTitle, cacheTitleDesc, mapType, timestamp);
			} catch (SQLiteConstraintException e) {
				// constraint violations are ignored, the row id stays 0
			}catch (SQLiteException sqle) {
				sqle.printStackTrace();
				throw new SpotException(1029,
						"SQL-ERR-101",
						"Status : SQLException: Invalid data",
						"Invalid data");
			}

		}finally{
			// The adapter is null only if its constructor threw, leaving nothing to close;
			// otherwise it is closed even while a SpotException is propagating.
			if(null!=databaseAdapter){
				databaseAdapter.close();
				if(DEBUG){
					Log.d(TAG, "addMapCacheInfo : DB CLOSE");
				}
			}
		}
		return lRowId;
	}
	
	/**
	 * Deletes the map cache rows matching the given timestamp and returns how many rows the
	 * adapter reports as removed, or 0 on a constraint violation.
	 */
	public int deleteMapCacheInfo(long timestamp) throws SpotException{

		int iRowAffected					       = 0;
		DatabaseAdapter databaseAdapter			   = null;
		try{
			databaseAdapter					       = new DatabaseAdapter(DatabaseManager.mCallerContext);
			databaseAdapter.open();
			if(DEBUG){
				Log.d(TAG, "deleteAllUserContact : DB OPEN");
			}
			try {
				iRowAffected = databaseAdapter.deleteMapCacheInfo(timestamp);
			} catch (SQLiteConstraintException e) {
				// constraint violations are ignored, no rows are reported as affected
			}catch (SQLiteException e) {
				e.printStackTrace();
				throw new SpotException(1029,
						"SQL-ERR-101",
						"Status : SQLException: Deleting data",
						"Deleting data");
			}
		}finally{
			if(null!=databaseAdapter){
				databaseAdapter.close();
				if(DEBUG){
					Log.d(TAG, "deleteAllUserContact : DB CLOSE");
				}
			}
		}
		return iRowAffected;
	
	}
	

	/**
	 * Returns all map cache entries
	 * @return
	 * @throws SpotException
	 */
	public Cursor retrieveMapCacheInfo() throws SpotException{
		// Remains null if the query raises a constraint violation, so callers must null-check the
		// result.
		Cursor cursor = null;
		DatabaseAdapter databaseAdapter						   = null;
		try{
			databaseAdapter									   = new DatabaseAdapter(DatabaseManager.mCallerContext);
			databaseAdapter.open();
			if(DEBUG){
				Log.d(TAG, "retrieveMapCacheInfo : AFTER DB OPEN");
			}

			try {
				cursor = databaseAdapter.getAllMapCacheInfo(false);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			}catch (SQLiteException e) {
				e.printStackTrace();
				throw new SpotException(1029,
						"SQL-ERR-101",
						"Status : SQLException: Retrieving data",
						"Retrieving data");
			}
		}finally{
			if(null!=databaseAdapter){
				databaseAdapter.close();
				if(DEBUG){
					Log.d(TAG, "retrieveAllUserContact : DB CLOSE");
				}
			}
		}
		// The cursor is handed back unclosed, so closing it is the caller's job.
		return cursor;
	}
	
	/**
	 * Differs from retrieveMapCacheInfo only in passing true to getAllMapCacheInfo; the cursor is
	 * likewise null on a constraint violation and must be closed by the caller.
	 */
	public Cursor retrieveMapCacheTitles() throws SpotException {
		Cursor cursor = null;
		DatabaseAdapter databaseAdapter = null;
		try {
			databaseAdapter = new DatabaseAdapter(
					DatabaseManager.mCallerContext);
			databaseAdapter.open();
			if (DEBUG) {
				Log.d(TAG, "retrieveMapCacheTitles : AFTER DB OPEN");
			}
			try {
				cursor = databaseAdapter.getAllMapCacheInfo(true);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			} catch (SQLiteException e) {
				e.printStackTrace();
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Retrieving data", "Retrieving data");
			}
		} finally {
			if (null != databaseAdapter) {
				databaseAdapter.close();
				if (DEBUG) {
					Log.d(TAG, "retrieveAllUserContact : DB CLOSE");
				}
			}
		}
		return cursor;
	}
	
}
