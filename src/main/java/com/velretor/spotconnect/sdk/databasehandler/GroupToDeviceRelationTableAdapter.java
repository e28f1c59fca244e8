/*
 * Adds, removes and reads rows of the group-to-device relation table, each linking an integer
 * group id with a device id string. Each method creates and opens its own DatabaseAdapter from
 * DatabaseManager.mCallerContext, calls insertGroupToDeviceRelationRecord,
 * removeGroupToDeviceRelationRecord or getGroupToDeviceRelationRecords, and closes the adapter in
 * finally, so calls share no state and can come in any order. The insert and delete methods ignore
 * constraint violations and keep the default result. Other caught SQL errors are printed and
 * rethrown as SpotException code 1029.
 */
package com.velretor.spotconnect.sdk.databasehandler;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

public class GroupToDeviceRelationTableAdapter implements DatabaseConstants.GroupToDeviceRelationTableFields {
	private final String TAG = GroupToDeviceRelationTableAdapter.class.getSimpleName();
	/**
	 * Read once at construction, so later changes to the shared debug setting do not affect this
	 * instance's logging.
	 */
	private final boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();
	/**
	 * Catches SQLiteException rather than SQLException, so a plain SQLException from the insert
	 * reaches the caller unwrapped. A constraint violation returns 0.
	 */
	@SuppressWarnings("resource")
	public long addGroupToDeviceRelationDetail(int groupId, String deviceId) throws SpotException {
		long status = 0;
		DatabaseAdapter squLiteTableOperationAdapter= null;
		try {
			squLiteTableOperationAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			squLiteTableOperationAdapter.open();
			if(DEBUG){Log.d(TAG, "addGroupToDeviceRelationDetail : DB OPEN");}
			try{
				status = squLiteTableOperationAdapter.insertGroupToDeviceRelationRecord(groupId, deviceId);
			} catch (SQLiteConstraintException e){
			} catch (SQLiteException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
		} finally{
			if(squLiteTableOperationAdapter != null ){
				squLiteTableOperationAdapter.close();
				if(DEBUG){Log.d(TAG, "addGroupToDeviceRelationDetail : DB CLOSE");}
			}
		}
		return status;
	}
	
	/**
	 * Pairs groupId[i] with deviceId[i] for each index of groupId, so deviceId must be at least as
	 * long. Each pair has its own try, so a constraint violation skips only that pair. The result
	 * is the value of the last successful insert.
	 */
	@SuppressWarnings("resource")
	public long addGroupToDeviceRelationDetail(int[] groupId, String[] deviceId) throws SpotException {
		long status = 0;
		DatabaseAdapter squLiteTableOperationAdapter= null;
		try {
			squLiteTableOperationAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			squLiteTableOperationAdapter.open();
			if(DEBUG){Log.d(TAG, "addGroupToDeviceRelationDetail : DB OPEN");}
			for(int counter=0; counter < groupId.length; counter++){
				try{
					status = squLiteTableOperationAdapter.insertGroupToDeviceRelationRecord(groupId[counter], deviceId[counter]);
				} catch (SQLiteConstraintException e){
				} catch (SQLiteException e) {
					e.printStackTrace();
					throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
				}
			}
		} finally{
			if(squLiteTableOperationAdapter != null ){
				squLiteTableOperationAdapter.close();
				if(DEBUG){Log.d(TAG, "addGroupToDeviceRelationDetail : DB CLOSE");}
			}
		}
		return status;
	}
	
	/**
	 * Links groupId[i] with every address in row deviceId[i] and skips null rows. For example,
	 * groupId {1,2} with deviceId {{"a","b"}, null} inserts (1,"a") and (1,"b") and nothing for
	 * group 2.
	 */
	@SuppressWarnings({ "resource" })
	public long addGroupToDeviceRelationDetail(int[] groupId, String[][] deviceId) throws SpotException {
		long status = 0;
		DatabaseAdapter squLiteTableOperationAdapter= null;
		try {
			squLiteTableOperationAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			squLiteTableOperationAdapter.open();
			if(DEBUG){Log.d(TAG, "addGroupToDeviceRelationDetail : DB OPEN");}
			for(int deviceGroupEntityCount=0; deviceGroupEntityCount < groupId.length; deviceGroupEntityCount++){
				if(deviceId[deviceGroupEntityCount] != null){
					for(String address: deviceId[deviceGroupEntityCount]){
						try{
							status = squLiteTableOperationAdapter.insertGroupToDeviceRelationRecord(groupId[deviceGroupEntityCount], address);
						} catch (SQLiteConstraintException e){
						} catch (SQLiteException e) {
							e.printStackTrace();
							throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
						}
					}
				}
			}
		} finally{
			if(squLiteTableOperationAdapter != null ){
				squLiteTableOperationAdapter.close();
				if(DEBUG){Log.d(TAG, "addGroupToDeviceRelationDetail : DB CLOSE");}
			}
		}
		return status;
	}
	
	/**
	 * Calls removeGroupToDeviceRelationRecord with a null address for each id, the same call
	 * deleteGroupToDeviceRelationDetail(int) makes for a single id. An empty array still opens and
	 * closes the database and returns 0. Otherwise the result is the count of the last successful
	 * removal.
	 */
	@SuppressWarnings("resource")
	public int deleteDeviceIdsWhereGroupIdIs(final int[] groupIds) throws SpotException {
		int status = 0;
		DatabaseAdapter squLiteTableOperationAdapter = null;
		try {
			squLiteTableOperationAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			squLiteTableOperationAdapter.open();
			if(DEBUG){Log.d(TAG, "deleteAllGroups : DB OPEN");}
			for(int groupId : groupIds){
				try{
					status = squLiteTableOperationAdapter.removeGroupToDeviceRelationRecord(groupId, null);
				} catch (SQLiteConstraintException e){
				} catch (SQLException e) {
					e.printStackTrace();
					throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
				}
			}
		} finally{
			if(squLiteTableOperationAdapter != null ){
				squLiteTableOperationAdapter.close();
				if(DEBUG){Log.d(TAG, "deleteAllGroups : DB CLOSE");}
			}
		}
		return status;
	}
	
	/**
	 * Passes -1 and null, where the other deletes pass a real group id.
	 */
	@SuppressWarnings("resource")
	public int deleteAllDeviceIds() throws SpotException {
		int status = 0;
		DatabaseAdapter squLiteTableOperationAdapter = null;
		try {
			squLiteTableOperationAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			squLiteTableOperationAdapter.open();
			if(DEBUG){Log.d(TAG, "deleteAllGroups : DB OPEN");}
			try{
				status = squLiteTableOperationAdapter.removeGroupToDeviceRelationRecord(-1, null);
			} catch (SQLiteConstraintException e){
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
		} finally{
			if(squLiteTableOperationAdapter != null ){
				squLiteTableOperationAdapter.close();
				if(DEBUG){Log.d(TAG, "deleteAllGroups : DB CLOSE");}
			}
		}
		return status;
	}
	
	/**
	 * Returns null, not an empty array, when the query has no rows. Only SQLiteException is caught
	 * here, so unlike the insert and delete methods a constraint violation is rethrown as
	 * SpotException.
	 */
	@SuppressWarnings("resource")
	public String[] getDeviceIdsInGroup(int groupId) throws SpotException {
		String[] deviceIds = null;
		DatabaseAdapter squLiteTableOperationAdapter= null;
		Cursor _cur = null;
		try {
			squLiteTableOperationAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			squLiteTableOperationAdapter.open();
			if(DEBUG){Log.d(TAG, "getDevicesInGroup : DB OPEN");}
			try{
				_cur = squLiteTableOperationAdapter.getGroupToDeviceRelationRecords(groupId);
			} catch (SQLiteException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
			if(_cur != null && _cur.getCount() > 0){
				_cur.moveToFirst();
				// The array is sized from getCount. The loop reads one row, advances, and stops
				// once past the last row, so it fills exactly getCount entries in cursor order;
				// for example, 3 rows give a length-3 array.
				deviceIds = new String[_cur.getCount()];
				int i = 0;
				do{
					deviceIds[i++] = _cur.getString(_cur.getColumnIndexOrThrow("deviceId"));
					_cur.moveToNext();
					if (_cur.isAfterLast()){
						break;
					}
				} while(true);
			}
		} finally{
			if(_cur != null){
				_cur.close();
			}
			if(squLiteTableOperationAdapter != null ){
				squLiteTableOperationAdapter.close();
				if(DEBUG){Log.d(TAG, "getDevicesInGroup : DB CLOSE");}
			}
		}
		return deviceIds;
	}
	/**
	 * Passes both the group id and the address to removeGroupToDeviceRelationRecord, where the
	 * other overloads pass null for the address.
	 */
	@SuppressWarnings("resource")
	public int deleteGroupToDeviceRelationDetail(int groupId, String address) throws SpotException {
		int status = 0;
		DatabaseAdapter squLiteTableOperationAdapter = null;
		try {
			squLiteTableOperationAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			squLiteTableOperationAdapter.open();
			if(DEBUG){Log.d(TAG, "deleteGroupToDeviceRelationDetail : DB OPEN");}
			try{
				status = squLiteTableOperationAdapter.removeGroupToDeviceRelationRecord(groupId, address);
			} catch (SQLiteConstraintException e){
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
		} finally{
			if(squLiteTableOperationAdapter != null ){
				squLiteTableOperationAdapter.close();
				if(DEBUG){Log.d(TAG, "deleteGroupToDeviceRelationDetail : DB CLOSE");}
			}
		}
		return status;
	}
	
	/**
	 * One try wraps the loop, so a constraint violation on one pair ends it and later pairs are
	 * not removed. address must be at least as long as groupId, and the result is the count of the
	 * last successful removal.
	 */
	@SuppressWarnings("resource")
	public int deleteGroupToDeviceRelationDetail(int[] groupId, String[] address) throws SpotException {
		int status = 0;
		DatabaseAdapter squLiteTableOperationAdapter= null;
		try {
			squLiteTableOperationAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			squLiteTableOperationAdapter.open();
			if(DEBUG){Log.d(TAG, "deleteGroupToDeviceRelationDetail : DB OPEN");}
			try{
				for(int counter =0; counter < groupId.length; counter++){
					status = squLiteTableOperationAdapter.removeGroupToDeviceRelationRecord(groupId[counter], address[counter]);
				}
			} catch (SQLiteConstraintException e){
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
		} finally{
			if(squLiteTableOperationAdapter != null ){
				squLiteTableOperationAdapter.close();
				if(DEBUG){Log.d(TAG, "deleteGroupToDeviceRelationDetail : DB CLOSE");}
			}
		}
		return status;
	}
	
	/**
	 * Single-id form of deleteDeviceIdsWhereGroupIdIs, using the same null address.
	 */
	@SuppressWarnings("resource")
	public int deleteGroupToDeviceRelationDetail(int groupId) throws SpotException {
		int status = 0;
		DatabaseAdapter squLiteTableOperationAdapter= null;
		try {
			squLiteTableOperationAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			squLiteTableOperationAdapter.open();
			if(DEBUG){Log.d(TAG, "deleteGroupToDeviceRelationDetail : DB OPEN");}
			try{
				status = squLiteTableOperationAdapter.removeGroupToDeviceRelationRecord(groupId, null);
			} catch (SQLiteConstraintException e){
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
		} finally{
			if(squLiteTableOperationAdapter != null ){
				squLiteTableOperationAdapter.close();
				if(DEBUG){Log.d(TAG, "deleteGroupToDeviceRelationDetail : DB CLOSE");}
			}
		}
		return status;
	}
}
