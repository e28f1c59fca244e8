/*
 * Stores and reads the signed-in user's profile record through DatabaseAdapter. Every method opens
 * a fresh adapter inside try and closes it in finally. A SQLiteConstraintException from a record
 * call is either printed or dropped without throwing, and any other SQLiteException becomes
 * SpotException code 1029 with "SQL-ERR-101". addUserInfomation clears the stored user info and
 * then inserts the new record on the same open adapter. The four name and email getters each query
 * getUserInfoRecords, move to the first row, read one named column, then close the cursor and the
 * adapter.
 */
package com.velretor.spotconnect.sdk.databasehandler;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

public abstract class UserInfoTableAdapter implements DatabaseConstants.UserInfoTableFields {
	private final String TAG = UserInfoTableAdapter.class.getSimpleName();
	/**
	 * Fixed when the instance is built, so later changes to the SDKSharedData flag do not reach an
	 * existing instance.
	 */
	private final boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();

	/**
	 * Returns the row number from insertUserInfoRecord, or 0 when the insert hits a constraint
	 * violation.
	 */
	public long addUserInfomation(String userName, String fName,
			String lName, String email, String bu, String language,
			String timeZone, String businessRegion) throws SpotException {
		DatabaseAdapter mDbAdapter = null;
		long rowNum = 0;
		try {
			mDbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			mDbAdapter.open();
			if (DEBUG) 
				Log.d(TAG, "addUserInfomation : DB OPEN");

			// Removal runs before the insert on the same adapter. A constraint failure here is
			// only printed, so the insert below is still attempted.
			try {
				mDbAdapter.removeUserInfoRecord();
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			} catch (SQLiteException sqlException) {
				sqlException.printStackTrace();
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Invalid data",
						"Invalid data");
			}

			// This is reached only if the removal did not throw a general SQLiteException, because
			// that case leaves the method before inserting.
			try {
				rowNum = mDbAdapter.insertUserInfoRecord(userName, fName, lName,
						email, bu, language, timeZone, businessRegion);
			} catch (SQLiteConstraintException e) {

			} catch (SQLiteException sqlException) {
				sqlException.printStackTrace();
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Invalid data",
						"Invalid data");
			}
		} finally {
			if (mDbAdapter != null) {
				mDbAdapter.close();
				if (DEBUG) 
					Log.d(TAG, "addGroup : DB CLOSE");
			}
		}

		return rowNum;
	}

	/**
	 * rowNum starts at 0 and gets one removal count added, so it equals that count, or 0 on a
	 * constraint violation.
	 */
	public int deleteUserInfo() throws SpotException {
		DatabaseAdapter mDbAdapter = null;
		int rowNum = 0;
		try {
			mDbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			mDbAdapter.open();
			if (DEBUG) 
				Log.d(TAG, "deleteUserInfo : DB OPEN");
			try {
				rowNum += mDbAdapter.removeUserInfoRecord();
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			} catch (SQLiteException sqlException) {
				sqlException.printStackTrace();
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Invalid data",
						"Invalid data");
			}
		} finally {
			if (mDbAdapter != null) {
				mDbAdapter.close();
				if (DEBUG) 
					Log.d(TAG, "deleteUserInfo : DB CLOSE");
			}
		}
		return rowNum;
	}

	/**
	 * Returns the raw cursor from getUserInfoRecords, taken while the adapter was open. It stays
	 * null if a constraint exception was swallowed.
	 */
	public Cursor retrieveUserInfo() throws SpotException {
		Cursor cursor = null;
		DatabaseAdapter mDbAdapter = null;

		try {
			mDbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			mDbAdapter.open();
			if (DEBUG) 
				Log.d(TAG, "retrieveUserInfo : DB OPEN");
			try {
				cursor = mDbAdapter.getUserInfoRecords();
			} catch (SQLiteConstraintException e) {

			} catch (SQLiteException sqlException) {
				sqlException.printStackTrace();
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Retrieve data",
						"Retrieve data");
			}
		} finally {
			if (mDbAdapter != null) {
				mDbAdapter.close();
				if (DEBUG) 
					Log.d(TAG, "retrieveUserInfo : DB CLOSE");
			}
		}
		return cursor;
	}

	/**
	 * Reads the "userName" column of the first row. If the query returned more than one row, only
	 * the first is read.
	 */
	public String getUserName() throws SpotException {
		String userName = null;
		Cursor cursor = null;
		DatabaseAdapter mDbAdapter = null;

		try {
			mDbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			mDbAdapter.open();
			if (DEBUG) 
				Log.d(TAG, "getUserName : DB OPEN");
			try {
				cursor = mDbAdapter.getUserInfoRecords();
			} catch (SQLiteConstraintException e) {

			} catch (SQLiteException sqlException) {
				sqlException.printStackTrace();
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Retrieve data",
						"Retrieve data");
			}
			// The cursor stays null only when a constraint exception was swallowed, and then null
			// is returned.
			if (cursor != null) {
				cursor.moveToFirst();
				// getColumnIndexOrThrow raises IllegalArgumentException if the query has no column
				// with this name. The String is read out here, before the cursor is closed in
				// finally.
				userName = cursor.getString(cursor
						.getColumnIndexOrThrow("userName"));
			}
		} finally {
			// The cursor is closed before the adapter that produced it, and both closes run even
			// when reading the column throws.
			if (cursor != null)
				cursor.close();
			if (mDbAdapter != null) {
				mDbAdapter.close();
				if (DEBUG) 
					Log.d(TAG, "getUserName : DB CLOSE");
			}
		}
		return userName;
	}

	/**
	 * Same query and steps as getUserName, but it reads the "firstName" column of the first row.
	 */
	public String getUserFisrtName() throws SpotException {
		String fName = null;
		Cursor cursor = null;
		DatabaseAdapter mDbAdapter = null;
		try {
			mDbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			mDbAdapter.open();
			if (DEBUG) 
				Log.d(TAG, "getUserFisrtName : DB OPEN");
			try {
				cursor = mDbAdapter.getUserInfoRecords();
			} catch (SQLiteConstraintException e) {

			} catch (SQLiteException sqlException) {
				sqlException.printStackTrace();
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Retrieve data",
						"Retrieve data");
			}
			if (cursor != null) {
				cursor.moveToFirst();
				fName = cursor.getString(cursor
						.getColumnIndexOrThrow("firstName"));
			}
		} finally {
			if (cursor != null)
				cursor.close();
			if (mDbAdapter != null) {
				mDbAdapter.close();
				if (DEBUG) 
					Log.d(TAG, "getUserFisrtName : DB CLOSE");
			}
		}
		return fName;
	}

	/**
	 * Same steps again, reading the "lastName" column of the first row.
	 */
	public String getUserLastName() throws SpotException {
		String lName = null;
		Cursor cursor = null;
		DatabaseAdapter mDbAdapter = null;
		try {
			mDbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			mDbAdapter.open();
			if (DEBUG) 
				Log.d(TAG, "getUserLastName : DB OPEN");
			try {
				cursor = mDbAdapter.getUserInfoRecords();
			} catch (SQLiteConstraintException e) {

			} catch (SQLiteException sqlException) {
				sqlException.printStackTrace();
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Retrieve data",
						"Retrieve data");
			}
			if (cursor != null) {
				cursor.moveToFirst();
				lName = cursor.getString(cursor
						.getColumnIndexOrThrow("lastName"));
			}
		} finally {
			if (cursor != null)
				cursor.close();
			if (mDbAdapter != null) {
				mDbAdapter.close();
				if (DEBUG) 
					Log.d(TAG, "getUserLastName : DB CLOSE");
			}
		}
		return lName;
	}

	/**
	 * Same steps again, reading the "email" column. It returns null only when no cursor was
	 * obtained.
	 */
	public String getUserEmail() throws SpotException {
		String email = null;
		Cursor cursor = null;
		DatabaseAdapter mDbAdapter = null;
		try {
			mDbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			mDbAdapter.open();
			if (DEBUG) 
				Log.d(TAG, "getUserEmail : DB OPEN");
			try {
				cursor = mDbAdapter.getUserInfoRecords();
			} catch (SQLiteConstraintException e) {

			} catch (SQLiteException sqlException) {
				sqlException.printStackTrace();
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Retrieve data",
						"Retrieve data");
			}
			if (cursor != null) {
				cursor.moveToFirst();
				email = cursor.getString(cursor
						.getColumnIndexOrThrow("email"));
			}
		} finally {
			if (cursor != null)
				cursor.close();
			if (mDbAdapter != null) {
				mDbAdapter.close();
				if (DEBUG) 
					Log.d(TAG, "getUserEmail : DB CLOSE");
			}
		}
		return email;
	}

}
