package com.velretor.spotconnect.sdk.databasehandler;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;

import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

import java.util.Vector;

/**
 * Each public method opens its own DatabaseAdapter and closes it in finally, so no connection
 * outlives a call. Any other SQLException becomes SpotException 1029 "SQL-ERR-101". Constraint
 * failures are mostly logged and swallowed.
 */
public class GroupAddedInDeviceAdapter implements DatabaseConstants.GroupAddedInDeviceFields {

	/**
	 * Store the class name in a variable
	 */
	private final String TAG = GroupAddedInDeviceAdapter.class.getSimpleName();

	/**
	 * debugger flag
	 */
	private final boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();

	/**
	 * Replaces the record of a group for the current device.
	 * 
	 * @param groupId
	 * @param groupIndex
	 * @return the row id of the inserted record
	 */
	public long addGroupAddedInDevice(int groupId, int groupIndex)
			throws SpotException {
		long lRowCreated = 0;
		DatabaseAdapter mDatabaseDriver = null;
		try {
			// ** open DB connection
			mDatabaseDriver = new DatabaseAdapter(
					DatabaseManager.mCallerContext);
			mDatabaseDriver.open();
			/** print data **/
			if (DEBUG) {
				Log.d(TAG, "addGroup : DB OPEN");
			}

			// Deleting first makes a repeat call replace this group's entry for the current
			// communicator. A constraint failure here is only logged, so the insert below still
			// runs.
			try {
				// Delete any old entry of this group for the device
				mDatabaseDriver.removeGroupAddedInDeviceRecordWhereGroupId(
						groupId,
						CommunicatorInfo.getInstance().getCommunicatorID());
			} catch (SQLiteConstraintException sqliteCException) {
				sqliteCException.printStackTrace();
			} catch (SQLException mSQLException) {
				mSQLException.printStackTrace();
				/** throw SpotException if SQL Exception Occurs **/
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Invalid data",
						"Invalid data");
			}

			// If the insert hits a constraint failure, lRowCreated stays 0 and 0 is returned.
			try {
				lRowCreated = mDatabaseDriver
						.insertGroupAddedInDeviceRecord(groupId,groupIndex);
			} catch (SQLiteConstraintException sqliteCException) {
				sqliteCException.printStackTrace();
			} catch (SQLException mSQLException) {
				mSQLException.printStackTrace();
				/** throw SpotException if SQL Exception Occurs **/
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Invalid data",
						"Invalid data");
			}
		} finally {
			/** close the dBase **/
			if (mDatabaseDriver != null) {
				/** close driver **/
				mDatabaseDriver.close();
				/** print data **/
				if (DEBUG) {
					Log.d(TAG, "addGroup : DB CLOSE");
				}
			}
		}
		return lRowCreated;
	}

	/**
	 * Replaces every group entry for the current communicator with the pairs groupId[i],
	 * groupIndex[i]. groupIndex must be at least as long as groupId. Otherwise the loop throws
	 * ArrayIndexOutOfBoundsException after earlier rows were already written. Returns the row id
	 * of the last insert, or 0 when groupId is empty.
	 */
	public long addGroupAddedInDevice(int[]groupId, int[]groupIndex)
			throws SpotException {
		long lRowCreated = 0;
		DatabaseAdapter mDatabaseDriver = null;
		try {
			// ** open DB connection
			mDatabaseDriver = new DatabaseAdapter(
					DatabaseManager.mCallerContext);
			mDatabaseDriver.open();
			/** print data **/
			if (DEBUG) {
				Log.d(TAG, "addGroup : DB OPEN");
			}

			// Clearing all of this device's entries first means groups absent from the new arrays
			// are dropped, not kept.
			try {
				// Delete Any Old Entries for Device ID
				mDatabaseDriver
						.removeGroupAddedInDeviceRecordWhereDeviceId(CommunicatorInfo
								.getInstance().getCommunicatorID());
			} catch (SQLiteConstraintException sqliteCException) {
				sqliteCException.printStackTrace();
			} catch (SQLException mSQLException) {
				mSQLException.printStackTrace();
				/** throw SpotException if SQL Exception Occurs **/
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Invalid data",
						"Invalid data");
			}

			// The try wraps the whole loop. A constraint failure on one pair stops the loop,
			// leaving later pairs unwritten, and the row id of the last successful insert is
			// returned.
			try {
				int count=0;
				for (int grId : groupId) {
					// count keeps groupIndex in step with the for-each over groupId.
					int grIndex=groupIndex[count];
					lRowCreated = mDatabaseDriver
							.insertGroupAddedInDeviceRecord(grId,grIndex);
					count++;
				}
			} catch (SQLiteConstraintException sqliteCException) {
				sqliteCException.printStackTrace();
			} catch (SQLException mSQLException) {
				mSQLException.printStackTrace();
				/** throw SpotException if SQL Exception Occurs **/
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Invalid data",
						"Invalid data");
			}
		} finally {
			/** close the dBase **/
			if (mDatabaseDriver != null) {
				/** close driver **/
				mDatabaseDriver.close();
				/** print data **/
				if (DEBUG) {
					Log.d(TAG, "addGroup : DB CLOSE");
				}
			}
		}
		return lRowCreated;
	}

	/**
	 * The returned cursor is not closed here; closing it is left to the caller. It is moved to the
	 * first row only when it has rows. It is null when the adapter returns null or a swallowed
	 * constraint failure occurs before assignment.
	 */
	public Cursor getDeviceGroups() throws SpotException {
		DatabaseAdapter mDatabaseDriver = null;
		Cursor mResultSet = null;
		try {
			// *** open DB Connection
			mDatabaseDriver = new DatabaseAdapter(
					DatabaseManager.mCallerContext);
			mDatabaseDriver.open();

			if (DEBUG) {
				Log.d(TAG, "getDeviceGroups : DB OPEN");
			}

			try {
				/** retrieve records **/
				mResultSet = mDatabaseDriver.getGroupAddedInDevice();
				/** move cursor to first element **/
				if (mResultSet != null && mResultSet.getCount() > 0)
					mResultSet.moveToFirst();
			} catch (SQLiteConstraintException sqliteCException) {
				sqliteCException.printStackTrace();
			} catch (SQLException mSQLException) {
				mSQLException.printStackTrace();
				/** throw SpotException if SQL Exception Occurs **/
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Invalid data",
						"Invalid data");
			}
		} finally {
			if (mDatabaseDriver != null) {
				/** close driver **/
				mDatabaseDriver.close();

				if (DEBUG) {
					Log.d(TAG, "getDeviceGroups : DB CLOSE");
				}
			}
		}

		return mResultSet;
	}

	/**
	 * Returns the groupName column of the first matching row, or null when no row matches.
	 */
	public String getGroupNameByGroupIndex(int groupIndex)
			throws SpotException {
		String result = null;
		DatabaseAdapter mDatabaseDriver = null;
		Cursor mResultSet = null;
		try {
			// *** open DB Connection
			mDatabaseDriver = new DatabaseAdapter(
					DatabaseManager.mCallerContext);
			mDatabaseDriver.open();

			if (DEBUG) {
				Log.d(TAG, "getGroupNameByGroupIndex : DB OPEN");
			}

			try {
				/** retrieve record for particular ID **/
				mResultSet = mDatabaseDriver.getGroupInfo(groupIndex);
				/** move cursor to first element of ID **/
				if (mResultSet != null && mResultSet.getCount() > 0) {
					mResultSet.moveToFirst();
					result = mResultSet.getString(mResultSet.getColumnIndex("groupName"));
				}
			} catch (SQLiteConstraintException sqliteCException) {
				sqliteCException.printStackTrace();
			} catch (SQLException mSQLException) {
				mSQLException.printStackTrace();
				/** throw SpotException if SQL Exception Occurs **/
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Invalid data",
						"Invalid data");
			}
		} finally {
			if (mResultSet != null) {
				mResultSet.close();
			}
			if (mDatabaseDriver != null) {
				/** close driver **/
				mDatabaseDriver.close();

				if (DEBUG) {
					Log.d(TAG, "getGroupNameByGroupIndex : DB CLOSE");
				}
			}
		}

		return result;
	}
	
	public int deleteGroupFromDevice(int groupId) throws SpotException {
		int iRowAffected = 0;
		DatabaseAdapter mDatabaseDriver = null;
		try {
			// ** open DB connection
			mDatabaseDriver = new DatabaseAdapter(
					DatabaseManager.mCallerContext);
			mDatabaseDriver.open();
			/** print data **/
			if (DEBUG) {
				Log.d(TAG, "addGroup : DB OPEN");
			}

			// Unlike the add methods, a constraint failure here is turned into a SpotException
			// instead of being swallowed.
			try {
				mDatabaseDriver
						.removeGroupAddedInDeviceRecordWhereGroupId(groupId,
								CommunicatorInfo.getInstance().getCommunicatorID());
			} catch (SQLiteConstraintException sqliteCException) {
				sqliteCException.printStackTrace();
				/** throw SpotException if Constraint Exception Occurs **/
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : Failed Due to Duplicate Error or Invalid data",
						"Duplicate Error in DB");
			} catch (SQLException mSQLException) {
				mSQLException.printStackTrace();
				/** throw SpotException if SQL Exception Occurs **/
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Invalid data",
						"Invalid data");
			}
		} finally {
			/** close the dBase **/
			if (mDatabaseDriver != null) {
				/** close driver **/
				mDatabaseDriver.close();
				/** print data **/
				if (DEBUG) {
					Log.d(TAG, "addGroup : DB CLOSE");
				}
			}
		}
		return iRowAffected;
	}

	
	/**
	 * Returns the groupId values for the current communicator as strings. The vector is empty,
	 * never null, when there are no rows. A constraint failure is swallowed without logging and
	 * yields whatever was collected so far.
	 */
	public Vector<String> getGroupForCurrentDevice() throws SpotException {
		DatabaseAdapter mDatabaseDriver = null;
		Cursor mResultSet = null;
		Vector<String> groupList=new Vector<String>();
		try {
			// *** open DB Connection
			mDatabaseDriver = new DatabaseAdapter(
					DatabaseManager.mCallerContext);
			mDatabaseDriver.open();

			if (DEBUG) {
				Log.d(TAG, "addGroup : DB OPEN");
			}

			try {
				/** retrieve record for particular ID **/
				mResultSet = mDatabaseDriver.getGroupIdsUsingDeviceId(CommunicatorInfo.getInstance().getCommunicatorID());
				/** move cursor to first element of ID **/
				if (mResultSet != null && mResultSet.getCount() > 0)
				{
					// The do-while is only reached after getCount() > 0, so the first getString
					// always reads a valid row.
					mResultSet.moveToFirst();
					do{
					String groupID =(mResultSet.getString(mResultSet.getColumnIndex("groupId")));
					// ** add values to vector 
					groupList.add(groupID);
					mResultSet.moveToNext();
				}while(!mResultSet.isAfterLast());
				}
			} catch (SQLiteConstraintException sqliteCException) {
			} catch (SQLException mSQLException) {
				mSQLException.printStackTrace();
				/** throw SpotException if SQL Exception Occurs **/
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Invalid data",
						"Invalid data");
			}
		} finally {
			// The cursor is closed in finally because only copied strings leave this method.
			if (mResultSet != null) {
				mResultSet.close();
				
			}
			if (mDatabaseDriver != null) {
				/** close driver **/
				mDatabaseDriver.close();

				if (DEBUG) {
					Log.d(TAG, "addGroup : DB CLOSE");
				}
			}
		}
		
		return groupList;
	}

	
	/**
	 * Runs the same query and builds the same list as getGroupForCurrentDevice.
	 */
	public Vector<String> getGroupIdsForCurrentDevice() throws SpotException {
		DatabaseAdapter mDatabaseDriver = null;
		Cursor mResultSet = null;
		Vector<String> groupIds=new Vector<String>();
		try {
			// *** open DB Connection
			mDatabaseDriver = new DatabaseAdapter(
					DatabaseManager.mCallerContext);
			mDatabaseDriver.open();

			if (DEBUG) {
				Log.d(TAG, "addGroup : DB OPEN");
			}

			try {
				/** retrieve record for particular ID **/
				mResultSet = mDatabaseDriver.getGroupIdsUsingDeviceId(CommunicatorInfo.getInstance().getCommunicatorID());
				/** move cursor to first element of ID **/
				if (mResultSet != null && mResultSet.getCount() > 0)
				{
					mResultSet.moveToFirst();
					do{
					String grID =(mResultSet.getString(mResultSet.getColumnIndex("groupId")));
					// ** add values to vector 
					groupIds.add(grID);
					mResultSet.moveToNext();
				}while(!mResultSet.isAfterLast());
				}
			} catch (SQLiteConstraintException sqliteCException) {
			} catch (SQLException mSQLException) {
				mSQLException.printStackTrace();
				/** throw SpotException if SQL Exception Occurs **/
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Invalid data",
						"Invalid data");
			}
		} finally {
			if (mResultSet != null) {
				mResultSet.close();
				
			}
			if (mDatabaseDriver != null) {
				/** close driver **/
				mDatabaseDriver.close();

				if (DEBUG) {
					Log.d(TAG, "addGroup : DB CLOSE");
				}
			}
		}
		
		return groupIds;
	}


}
