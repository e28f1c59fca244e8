/*
 * Stores, replaces, deletes and reads rows of the group info table, each row pairing an integer
 * group id with a group name. Every public method builds its own DatabaseAdapter from
 * DatabaseManager.mCallerContext, opens it, runs one or more DatabaseAdapter calls, and closes it
 * in a finally block, so no connection is shared between calls and the methods can be called in
 * any order. Constraint violations are caught first and leave the default result. Other SQL errors
 * are printed and, in every method except the id-array delete, rethrown as SpotException code
 * 1029.
 */
package com.velretor.spotconnect.sdk.databasehandler;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;

import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceGroupEntity;

import java.util.Vector;

/**
 * 
 * GroupInfoTableAdapter is a class for inserting group details (group Id, group name), 
 * retrieving details of group information for all groups and specific group, 
 * deleting group information for all groups and for specific group.
 *
 */
public class GroupInfoTableAdapter implements DatabaseConstants.GroupInfoTableFields {
	private final String TAG = GroupInfoTableAdapter.class.getSimpleName();
	/**
	 * Read once when the adapter is constructed, so a later change to the shared debug setting
	 * does not change the open/close logging of an existing instance.
	 */
	private final boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();
	
	/**
	 * Inserts one group row and returns the value that insertGroupInfoRecord reports, or 0 if the
	 * insert raises a constraint violation.
	 */
	@SuppressWarnings("resource")
	public long addGroup(int groupId, final String groupName) throws SpotException {
		long status = 0;
		DatabaseAdapter squLiteTableOperationAdapter= null;
		try {
			squLiteTableOperationAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			squLiteTableOperationAdapter.open();
			if(DEBUG){Log.d(TAG, "addGroup : DB OPEN");}
			try{
				// SQLiteConstraintException is a subclass of SQLException and is caught first, so
				// a constraint failure never reaches the SpotException path.
				status = squLiteTableOperationAdapter.insertGroupInfoRecord(groupId, groupName);
			} catch (SQLiteConstraintException e){
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
		} finally{
			// The null check covers a failure in the DatabaseAdapter constructor, where there is
			// nothing to close.
			if(squLiteTableOperationAdapter != null ){
				squLiteTableOperationAdapter.close();
				if(DEBUG){Log.d(TAG, "addGroup : DB CLOSE");}
			}
		}
		return status;
	}
	
	/**
	 * Inserts groupId[i] with groupName[i] for each index of groupId, so groupName must be at
	 * least as long. Each pair has its own try, so a constraint violation skips only that pair.
	 * status is assigned only when an insert succeeds, so ids {4,5} where 5 violates a constraint
	 * return the value from inserting 4.
	 */
	@SuppressWarnings("resource")
	public long addGroup(final int[] groupId, final String[] groupName) throws SpotException {
		long status = 0;
		DatabaseAdapter squLiteTableOperationAdapter= null;
		try {
			squLiteTableOperationAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			squLiteTableOperationAdapter.open();
			if(DEBUG){Log.d(TAG, "addGroup : DB OPEN");}
			for(int counter = 0; counter < groupId.length; counter++){
				try{
					status = squLiteTableOperationAdapter.insertGroupInfoRecord(groupId[counter], groupName[counter]);
				} catch (SQLiteConstraintException e){
				} catch (SQLException e) {
					e.printStackTrace();
					throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
				}
			}
		} finally{
			if(squLiteTableOperationAdapter != null ){
				squLiteTableOperationAdapter.close();
				if(DEBUG){Log.d(TAG, "addGroup : DB CLOSE");}
			}
		}
		return status;
	}
	
	@SuppressWarnings("resource")
	public long addGroup(final Vector<DeviceGroupEntity> deviceGroupEntities) throws SpotException {
		long status = 0;
		DatabaseAdapter squLiteTableOperationAdapter= null;
		try {
			squLiteTableOperationAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			squLiteTableOperationAdapter.open();
			if(DEBUG){Log.d(TAG, "addGroup : DB OPEN");}
			// One try wraps the whole loop, so a constraint violation on any entity ends it:
			// earlier entities stay written, later ones are not touched, and the result is that of
			// the last successful insert. An empty vector returns 0.
			try{
				for(DeviceGroupEntity grp : deviceGroupEntities){
					/**
					 * Remove the existing group details before inserting them again
					 */
					squLiteTableOperationAdapter.removeGroupInfoRecord(grp.getGroupId());
					status = squLiteTableOperationAdapter.insertGroupInfoRecord(grp.getGroupId(), grp.getGroupName());
				}
			} catch (SQLiteConstraintException e){
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
		} finally{
			if(squLiteTableOperationAdapter != null ){
				squLiteTableOperationAdapter.close();
				if(DEBUG){Log.d(TAG, "addGroup : DB CLOSE");}
			}
		}
		return status;
	}
	
	/**
	 * Calls removeGroupInfoRecord with -1, the same value retrieveAllGroupInfo passes to
	 * getGroupInfoRecords, and returns its int result, or 0 on a constraint violation.
	 */
	@SuppressWarnings("resource")
	public int deleteAllGroups() throws SpotException {
		int status = 0;
		DatabaseAdapter squLiteTableOperationAdapter = null;
		try {
			squLiteTableOperationAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			squLiteTableOperationAdapter.open();
			if(DEBUG){Log.d(TAG, "deleteAllGroups : DB OPEN");}
			try{
				status = squLiteTableOperationAdapter.removeGroupInfoRecord(-1);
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
	 * Removes the group info row, then calls removeContactToGroupRelationRecord with -1 and the
	 * id, then removeGroupAddressRecords with the id. Only the count from the first call is
	 * returned.
	 */
	@SuppressWarnings("resource")
	public int deleteGroup(final int groupId) throws SpotException {
		int status = 0;
		DatabaseAdapter squLiteTableOperationAdapter = null;
		try {
			squLiteTableOperationAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			squLiteTableOperationAdapter.open();
			if(DEBUG){Log.d(TAG, "deleteGroup : DB OPEN");}
			try{
				// The three calls share one try, so a constraint violation in an earlier call
				// skips the later removals.
				status = squLiteTableOperationAdapter.removeGroupInfoRecord(groupId);
				squLiteTableOperationAdapter.removeContactToGroupRelationRecord(-1, groupId);
				squLiteTableOperationAdapter.removeGroupAddressRecords(groupId);
			} catch (SQLiteConstraintException e){
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
		} finally{
			if(squLiteTableOperationAdapter != null ){
				squLiteTableOperationAdapter.close();
				if(DEBUG){Log.d(TAG, "deleteGroup : DB CLOSE");}
			}
		}
		return status;
	}
	
	/**
	 * Removes only group info rows, without the two extra removal calls made by the single-id
	 * overload. Other SQL errors are printed and the loop goes on instead of throwing, so the
	 * method returns normally even when some ids fail. The result is the count from the last
	 * successful removal.
	 */
	@SuppressWarnings("resource")
	public int deleteGroup(final int[] groupId) throws SpotException {
		int status = 0;
		DatabaseAdapter squLiteTableOperationAdapter= null;
		try {
			squLiteTableOperationAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			squLiteTableOperationAdapter.open();
			if(DEBUG){Log.d(TAG, "deleteGroup : DB OPEN");}
			for(int counter = 0; counter < groupId.length; counter++){
				try{
					status = squLiteTableOperationAdapter.removeGroupInfoRecord(groupId[counter]);
				} catch (SQLiteConstraintException e){
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} finally{
			if(squLiteTableOperationAdapter != null ){
				squLiteTableOperationAdapter.close();
				if(DEBUG){Log.d(TAG, "deleteGroup : DB CLOSE");}
			}
		}
		return status;
	}
	
	/**
	 * Matches rows by group name rather than id, through the String overload of
	 * removeGroupInfoRecord.
	 */
	@SuppressWarnings("resource")
	public int deleteGroup(final String groupName) throws SpotException {
		int status = 0;
		DatabaseAdapter squLiteTableOperationAdapter= null;
		try {
			squLiteTableOperationAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			squLiteTableOperationAdapter.open();
			if(DEBUG){Log.d(TAG, "deleteGroup : DB OPEN");}
			try{
				status = squLiteTableOperationAdapter.removeGroupInfoRecord(groupName);
			} catch (SQLiteConstraintException e){
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
		} finally{
			if(squLiteTableOperationAdapter != null ){
				squLiteTableOperationAdapter.close();
				if(DEBUG){Log.d(TAG, "deleteGroup : DB CLOSE");}
			}
		}
		return status;
	}
	
	/**
	 * This method deletes the group info records that are not in the device
	 * 
	 * @return false if a constraint violation occurred, true otherwise
	 * @throws SpotException
	 */
	public boolean deleteGroupInfoExcludingDeviceGroups() throws SpotException{
		boolean status = true;
		Cursor _cur = null;
		DatabaseAdapter squLiteTableOperationAdapter= null;
		try {
			squLiteTableOperationAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			squLiteTableOperationAdapter.open();
			if(DEBUG){Log.d(TAG, "deleteGroup : DB OPEN");}
			try{
				// The Cursor returned by this removal is kept only so the finally block can close
				// it. Its rows are never read.
				_cur = squLiteTableOperationAdapter.removeGroupsInfoRecordsThatAreNotInDevice();
				status = true;
			} catch (SQLiteConstraintException e){
				status = false;
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
		} finally{
			if(_cur != null){
				_cur.close();
			}
			if(squLiteTableOperationAdapter != null ){
				squLiteTableOperationAdapter.close();
				if(DEBUG){Log.d(TAG, "deleteGroup : DB CLOSE");}
			}
		}
		
		return status;
	}
	
	/**
	 * 
	 * The caller should close the cursor explicitly by calling cursor.close method
	 * 
	 * @throws SpotException
	 */
	@SuppressWarnings("resource")
	public Cursor retrieveAllGroupInfo() throws SpotException {
		Cursor cur = null;
		DatabaseAdapter squLiteTableOperationAdapter = null;
		try {
			squLiteTableOperationAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			squLiteTableOperationAdapter.open();
			if(DEBUG){Log.d(TAG, "retrieveAllGroupInfo : DB OPEN");}
			try{
				// Passes -1 where getGroupName passes a real id. A constraint violation leaves cur
				// null, so callers must check for null before using or closing it.
				cur = squLiteTableOperationAdapter.getGroupInfoRecords(-1);
			} catch (SQLiteConstraintException e){
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
		} finally{
			if(squLiteTableOperationAdapter != null ){
				squLiteTableOperationAdapter.close();
				if(DEBUG){Log.d(TAG, "retrieveAllGroupInfo : DB CLOSE");}
			}
		}
		return cur;
	}
	
	/**
	 * This method provides the group info records excluding the device groups
	 * 
	 * 
	 * The caller should close the cursor explicitly by calling cursor.close method
	 * 
	 * @throws SpotException
	 */
	@SuppressWarnings("resource")
	public Cursor retrieveAllGroupInfoExcludingDeviceGroups() throws SpotException{
		Cursor cur = null;
		DatabaseAdapter squLiteTableOperationAdapter = null;
		try {
			squLiteTableOperationAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			squLiteTableOperationAdapter.open();
			if(DEBUG){Log.d(TAG, "retrieveAllGroupInfo : DB OPEN");}
			try{
				// Returns null instead of a Cursor if a constraint violation is raised.
				cur = squLiteTableOperationAdapter.getGroupInfoRecordsExcludingDeviceGroups();
			} catch (SQLiteConstraintException e){
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
		} finally{
			if(squLiteTableOperationAdapter != null ){
				squLiteTableOperationAdapter.close();
				if(DEBUG){Log.d(TAG, "retrieveAllGroupInfo : DB CLOSE");}
			}
		}
		return cur;
	}
	
	/**
	 * Returns the groupName column of the first row found for the id. It returns null when no row
	 * exists or the query raises a constraint violation. getColumnIndexOrThrow throws
	 * IllegalArgumentException if the cursor has no groupName column.
	 */
	@SuppressWarnings("resource")
	public String getGroupName(final int groupId) throws SpotException{
		String msgText = null;
		DatabaseAdapter squLiteTableOperationAdapter= null;
		Cursor _cur = null;
		try {
			squLiteTableOperationAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			squLiteTableOperationAdapter.open();
			if(DEBUG){Log.d(TAG, "getGroupName : DB OPEN");}
			try{
				_cur = squLiteTableOperationAdapter.getGroupInfoRecords(groupId);
			} catch (SQLiteConstraintException e){
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
			// Checking getCount before moveToFirst means an empty result leaves msgText null
			// instead of reading an empty cursor.
			if(_cur != null && _cur.getCount() > 0){
				_cur.moveToFirst();
				msgText = _cur.getString(_cur.getColumnIndexOrThrow("groupName"));
			}
		} finally{
			if(_cur != null){
				_cur.close();
			}
			if(squLiteTableOperationAdapter != null ){
				squLiteTableOperationAdapter.close();
				if(DEBUG){Log.d(TAG, "getGroupName : DB CLOSE");}
			}
		}
		return msgText;
	}
	
	/**
	 * An empty id array is rejected with SQL-ERR-501 before the database is opened.
	 */
	@SuppressWarnings("resource")
	public String[] getGroupName(final int[] groupId) throws SpotException{
		if(groupId.length <= 0){
			throw new SpotException(1029, "SQL-ERR-501", "Status : SQLException: Invalid data", "Invalid data");
		}
		// The result keeps the order of groupId, and entries for ids with no row stay null; for
		// example, ids {3,7} with only 7 stored give {null, name of 7}.
		String[] msgText = new String[groupId.length];
		DatabaseAdapter squLiteTableOperationAdapter= null;
		Cursor _cur = null;
		try {
			squLiteTableOperationAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			squLiteTableOperationAdapter.open();
			if(DEBUG){Log.d(TAG, "getGroupName : DB OPEN");}
			for(int counter = 0; counter < groupId.length; counter++){
				try{
					_cur = squLiteTableOperationAdapter.getGroupInfoRecords(groupId[counter]);
				} catch (SQLiteConstraintException e){
				} catch (SQLException e) {
					e.printStackTrace();
					throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
				}
				if(_cur != null && _cur.getCount() > 0){
					_cur.moveToFirst();
					msgText[counter] = _cur.getString(_cur.getColumnIndexOrThrow("groupName"));
				}
				// Each cursor is closed before the next query replaces _cur. The finally block
				// handles a cursor left open when an exception leaves the loop.
				if(_cur != null){
					_cur.close();
				}
			}
		} finally{
			if(_cur != null){
				_cur.close();
			}
			if(squLiteTableOperationAdapter != null ){
				squLiteTableOperationAdapter.close();
				if(DEBUG){Log.d(TAG, "getGroupName : DB CLOSE");}
			}
		}
		return msgText;
	}
}
