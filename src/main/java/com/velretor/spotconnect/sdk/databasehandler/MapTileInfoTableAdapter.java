/*
 * Gives the map tile table a per-call lifecycle in which each method creates a DatabaseAdapter
 * from DatabaseManager.mCallerContext, opens it, makes one adapter call and closes it in finally.
 * Delete takes map type, tile x, tile y and zoom. Reads filter by map type and zoom, and
 * retrieveMapTileData also passes a count and a start offset. SQLiteExceptions other than
 * constraint violations become SpotException code 1029, while constraint violations leave the
 * default result. Only retrieveMapTileCount closes the cursor it reads; the other read methods
 * return open cursors for the caller to close.
 */
package com.velretor.spotconnect.sdk.databasehandler;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

public class MapTileInfoTableAdapter implements DatabaseConstants.MapTileInfoFields{

	private final String TAG = MapTileInfoTableAdapter.class.getSimpleName();
	/**
	 * Read once when this object is created; changing the shared debug setting later does not
	 * affect this instance.
	 */
	private final boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();

	/**
	 * Stores a map tile entry and returns its row id
	 * @throws SpotException
	 */
	public long addTileInfo(int mapType, int tileX, int tileY, int zoom, String cacheTitle) throws SpotException{
		// Stays 0 if the insert is rejected by a constraint violation.
		long lRowId = 0;
		DatabaseAdapter databaseAdapter			   = null;
		try{
			databaseAdapter					       = new DatabaseAdapter(DatabaseManager.mCallerContext);
			databaseAdapter.open();
			if(DEBUG){
				Log.d(TAG, "addMapCacheInfo : DB OPEN");
			}
			try {
				lRowId=databaseAdapter.insertTileInfo(mapType, tileX, tileY, zoom, cacheTitle);
			} catch (SQLiteConstraintException e) {
				// constraint violations are ignored, the row id stays 0
			}catch (SQLiteException sqle) {
				sqle.printStackTrace();
				// Any other SQLite error is printed and rethrown as SpotException 1029, and the
				// finally block still closes the adapter.
				throw new SpotException(1029,
						"SQL-ERR-101",
						"Status : SQLException: Invalid data",
						"Invalid data");
			}

		}finally{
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
	 * Passes all five values to the adapter's updateTileInfo and returns the number it reports, or
	 * 0 when a constraint violation is caught.
	 */
	public int updateTileInfo(int mapType, int tileX, int tileY, int zoom, String cacheTitle) throws SpotException{
		int lRowId = 0;
		DatabaseAdapter databaseAdapter			   = null;
		try{
			databaseAdapter					       = new DatabaseAdapter(DatabaseManager.mCallerContext);
			databaseAdapter.open();
			if(DEBUG){
				Log.d(TAG, "updateTileInfo : DB OPEN");
			}
			try {
				lRowId=databaseAdapter.updateTileInfo(mapType, tileX, tileY, zoom, cacheTitle);
			} catch (SQLiteConstraintException e) {
				// constraint violations are ignored, no rows are reported as updated
			}catch (SQLiteException sqle) {
				sqle.printStackTrace();
				throw new SpotException(1029,
						"SQL-ERR-101",
						"Status : SQLException: Invalid data",
						"Invalid data");
			}

		}finally{
			if(null!=databaseAdapter){
				databaseAdapter.close();
				if(DEBUG){
					Log.d(TAG, "updateTileInfo : DB CLOSE");
				}
			}
		}
		return lRowId;
	}
	
	/**
	 * Returns the adapter's count of removed rows for the given map type, tile coordinates and
	 * zoom, or 0 on a constraint violation.
	 */
	public int deleteTileInfo(int mapType, int tileX, int tileY, int zoom) throws SpotException{

		int iRowAffected					       = 0;
		DatabaseAdapter databaseAdapter			   = null;
		try{
			databaseAdapter					       = new DatabaseAdapter(DatabaseManager.mCallerContext);
			databaseAdapter.open();
			if(DEBUG){
				Log.d(TAG, "deleteTileInfo : DB OPEN");
			}
			try {
				iRowAffected = databaseAdapter.deleteTileInfo(mapType, tileX, tileY, zoom);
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
					Log.d(TAG, "deleteTileInfo : DB CLOSE");
				}
			}
		}
		return iRowAffected;
	
	}
	

	/**
	 * Returns the cursor from getMapTileInfo unclosed, or null if a constraint violation was
	 * caught; the caller must close it.
	 */
	public Cursor retrieveMapTileInfo(int mapType , int zoom) throws SpotException{
		Cursor cursor = null;
		DatabaseAdapter databaseAdapter						   = null;
		try{
			databaseAdapter									   = new DatabaseAdapter(DatabaseManager.mCallerContext);
			databaseAdapter.open();
			if(DEBUG){
				Log.d(TAG, "retrieveMapCacheInfo : AFTER DB OPEN");
			}

			try {
				cursor = databaseAdapter.getMapTileInfo(mapType,zoom);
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
		return cursor;
	}

	
	/**
	 * Reads a single numeric value from the count query and releases that cursor itself, so the
	 * caller receives only a long.
	 */
	public long retrieveMapTileCount() throws SpotException{
		Cursor cursor = null;
		long count =0;
		DatabaseAdapter databaseAdapter						   = null;
		try{
			databaseAdapter									   = new DatabaseAdapter(DatabaseManager.mCallerContext);
			databaseAdapter.open();
			if(DEBUG){
				Log.d(TAG, "retrieveMapCacheInfo : AFTER DB OPEN");
			}

			try {
				cursor = databaseAdapter.getMapTileCount();
				// Guards against a null or empty result: with no rows the count stays 0 instead of
				// being read from an unpositioned cursor. For example, a one-row result holding 42
				// in its first column yields 42.
				if(cursor != null  && (cursor.getCount() > 0)){
					cursor.moveToFirst();
					count = cursor.getLong(0);
				}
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
			// The cursor is closed after the adapter because its value has already been copied
			// into count; the isClosed check skips a cursor that is already closed.
			if(null!= cursor && !cursor.isClosed()){
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * Passes count and startCount through to getMapTileData together with the map type and zoom
	 * filters. The resulting cursor is null on a constraint violation and is not closed here.
	 */
	public Cursor retrieveMapTileData(int count, int startCount, int mapType , int zoom) throws SpotException{
		Cursor cursor = null;
		DatabaseAdapter databaseAdapter						   = null;
		try{
			databaseAdapter									   = new DatabaseAdapter(DatabaseManager.mCallerContext);
			databaseAdapter.open();
			if(DEBUG){
				Log.d(TAG, "retrieveMapCacheInfo : AFTER DB OPEN");
			}

			try {
				cursor = databaseAdapter.getMapTileData(count,startCount,mapType,zoom);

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
		return cursor;
	}
	
}
