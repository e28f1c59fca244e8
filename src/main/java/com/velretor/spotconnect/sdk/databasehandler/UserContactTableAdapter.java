/*
 * Adds, updates, deletes and reads user contact records through DatabaseAdapter. Each method
 * builds and opens a fresh adapter inside try, makes its record call and closes the adapter in
 * finally. A SQLiteConstraintException from a record call is swallowed, leaving the result at its
 * starting 0 or null. Any other SQLiteException is printed and rethrown as SpotException code 1029
 * with "SQL-ERR-101". The single add and the update compute the missing-contact flag with
 * SDKValidator, while the bulk add takes it from each ContactEntity. The id -1 is used to reach
 * all contacts at once.
 */
package com.velretor.spotconnect.sdk.databasehandler;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;
import com.velretor.spotconnect.sdk.utils.SDKValidator;
import com.velretor.spotconnect.sdk.utils.entities.response.ContactEntity;

import java.util.Vector;

public abstract class UserContactTableAdapter implements DatabaseConstants.UserContactTableFields {
	private final String TAG = UserContactTableAdapter.class.getSimpleName();
	/**
	 * Captured when the instance is built; later changes to the SDKSharedData flag do not reach an
	 * existing instance.
	 */
	private final boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();

	/**
	 * Returns the row number from insertUserContactRecord, or 0 when the insert violates a
	 * constraint.
	 */
	public long addUserContact(int contactId, String firstName,
			String lastName, int fromMailAddressId, String email,
			int fromPhoneAddressId, String phoneNum, int phoneCarrierId,
			String phoneCarrier) throws SpotException {
		long contactRowNum = 0;
		DatabaseAdapter mDbAdapter = null;
		try {
			mDbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			mDbAdapter.open();
			if (DEBUG) 
				Log.d(TAG, "addUserContact : DB OPEN");
			// The flag is stored as 1 when SDKValidator reports the contact info as missing and 0
			// otherwise, and it is computed from the same values that are inserted.
			int missingContactInfo = new SDKValidator().isContactInfoMissing(firstName, lastName, email, phoneNum, phoneCarrierId) ? 1 : 0;
			// The constraint catch has to come before the SQLiteException catch, because
			// SQLiteConstraintException is a subclass of it. A constraint violation is dropped,
			// and the method returns 0 without throwing.
			try {
				contactRowNum = mDbAdapter.insertUserContactRecord(contactId,
						firstName, lastName, fromMailAddressId, email,
						fromPhoneAddressId, phoneNum, phoneCarrierId,
						phoneCarrier, missingContactInfo);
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
			// mDbAdapter stays null if the constructor itself throws, since construction happens
			// inside the try, so close is guarded.
			if (mDbAdapter != null) {
				mDbAdapter.close();
				if (DEBUG) 
					Log.d(TAG, "addUserContact : DB CLOSE");
			}
		}
		return contactRowNum;
	}
	
	/**
	 * Returns the row number of the last insert that succeeded, because contactRowNum is
	 * overwritten on each pass. For example, three contacts inserted as rows 7, 8 and 9 give 9; if
	 * the third hits a constraint, the result is 8. An empty vector gives 0.
	 */
	public long addUserContact(Vector<ContactEntity> contacts, boolean flushOldData) throws SpotException {
		
		long contactRowNum = 0;
		DatabaseAdapter mDbAdapter = null;
		
		try {
			mDbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			mDbAdapter.open();
			if (DEBUG) 
				Log.d(TAG, "addUserContact : DB OPEN");
			
			// The flush runs on the same open adapter before any insert, so the new contacts are
			// written after the old records are removed.
			if (flushOldData){
				try {
					// -1 removes all contact records
					mDbAdapter.removeUserContactRecord(-1);
				} catch (SQLiteConstraintException e) {
					
				} catch (SQLiteException sqlException) {
					sqlException.printStackTrace();
					throw new SpotException(
							1029,
							"SQL-ERR-101",
							"Status : SQLException: Invalid data",
							"Invalid data");
				}
			}
			for (ContactEntity contactItem : contacts) {
				try {
					// Integer.parseInt throws NumberFormatException for a non-numeric contact id.
					// Neither catch handles it, so it ends the loop and propagates after finally
					// closes the adapter.
					contactRowNum = mDbAdapter.insertUserContactRecord(Integer.parseInt(contactItem.getContactId()),
							contactItem.getfName(), contactItem.getlName(), contactItem.getFromEmailAddressId(),
							contactItem.getEmail(), contactItem.getFromPhoneAddressId(), contactItem.getPhoneNum(), 
							contactItem.getPhoneCarrierId(), contactItem.getPhoneCarrier(), contactItem.getMissingContactInfo());
				} catch (SQLiteConstraintException e) {

				} catch (SQLiteException sqlException) {
					sqlException.printStackTrace();
					
					// Unlike the other methods, this one puts the SQLite message itself in the
					// SpotException instead of fixed status text.
					throw new SpotException(
							1029,
							"SQL-ERR-101",
							sqlException.getMessage(),
							"Invalid data");
				}
			}
		} finally {
			if (mDbAdapter != null) {
				mDbAdapter.close();
				if (DEBUG) 
					Log.d(TAG, "addUserContact : DB CLOSE");
			}
		}
		return contactRowNum;
	}

	/**
	 * Returns the count from updateUserContactRecord, or 0 on a constraint violation. The
	 * missing-info flag is recomputed from the new values, so it can change from 1 to 0 when the
	 * gaps are filled.
	 */
	public int updateUserContact(int contactId, String firstName,
			String lastName, String email, String phoneNum, int phoneCarrierId,
			String phoneCarrier) throws SpotException {
		int contactRowNum = 0;
		DatabaseAdapter mDbAdapter = null;
		try {
			mDbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			mDbAdapter.open();
			if (DEBUG) 
				Log.d(TAG, "updateUserContactInfo : DB OPEN");
			int missingContactInfo = new SDKValidator().isContactInfoMissing(firstName, lastName, email, phoneNum, phoneCarrierId) ? 1 : 0;
			try {
				contactRowNum = mDbAdapter.updateUserContactRecord(contactId, firstName,
						lastName, email, phoneNum, phoneCarrierId,
						phoneCarrier, missingContactInfo);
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
					Log.d(TAG, "updateUserContactInfo : DB CLOSE");
			}
		}
		return contactRowNum;
	}

	/**
	 * Passes -1 to removeUserContactRecord and returns the count it reports. The error text says
	 * "Deleting data" instead of "Invalid data".
	 */
	public int deleteAllUserContact() throws SpotException {
		int contactRowNum = 0;
		DatabaseAdapter mDbAdapter = null;
		try {
			mDbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			mDbAdapter.open();
			if (DEBUG) 
				Log.d(TAG, "deleteAllUserContact : DB OPEN");
			try {
				contactRowNum = mDbAdapter
						.removeUserContactRecord(-1);
			} catch (SQLiteConstraintException e) {

			} catch (SQLiteException sqlException) {
				sqlException.printStackTrace();
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Deleting data",
						"Deleting data");
			}
		} finally {
			if (mDbAdapter != null) {
				mDbAdapter.close();
				if (DEBUG) 
					Log.d(TAG, "deleteAllUserContact : DB CLOSE");
			}
		}
		return contactRowNum;
	}

	/**
	 * contactId is passed on unchecked, so -1 reaches the same call that deleteAllUserContact
	 * makes.
	 */
	public int deleteUserContact(int contactId) throws SpotException {
		int contactRowNum = 0;
		DatabaseAdapter mDbAdapter = null;
		try {
			mDbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			mDbAdapter.open();
			if (DEBUG) 
				Log.d(TAG, "deleteUserContact : DB OPEN");
			try {
				contactRowNum = mDbAdapter.removeUserContactRecord(contactId);
			} catch (SQLiteConstraintException e) {

			} catch (SQLiteException sqlException) {
				sqlException.printStackTrace();
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Deleting data",
						"Deleting data");
			}
		} finally {
			if (mDbAdapter != null) {
				mDbAdapter.close();
				if (DEBUG) 
					Log.d(TAG, "deleteUserContact : DB CLOSE");
			}
		}
		return contactRowNum;
	}
	
	/**
	 * The whole id array goes to removeUserContactRecord in one call on one open adapter, and its
	 * returned count is passed back.
	 */
	public int deleteUserContact(int[] contactIds) throws SpotException {
		int contactRowNum = 0;
		DatabaseAdapter mDbAdapter = null;
		try {
			mDbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			mDbAdapter.open();
			if (DEBUG) 
				Log.d(TAG, "deleteUserContact : DB OPEN");
			try {
				contactRowNum = mDbAdapter.removeUserContactRecord(contactIds);
			} catch (SQLiteConstraintException e) {

			} catch (SQLiteException sqlException) {
				sqlException.printStackTrace();
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Deleting data",
						"Deleting data");
			}
		} finally {
			if (mDbAdapter != null) {
				mDbAdapter.close();
				if (DEBUG) 
					Log.d(TAG, "deleteUserContact : DB CLOSE");
			}
		}
		return contactRowNum;
	}

	/**
	 * Queries with -1, the same id deleteAllUserContact uses. The cursor is returned after the
	 * adapter has been closed in finally.
	 */
	public Cursor retrieveAllUserContact() throws SpotException {
		Cursor cursor = null;
		DatabaseAdapter mDbAdapter = null;
		try {
			mDbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			mDbAdapter.open();
			if (DEBUG) 
				Log.d(TAG, "retrieveAllUserContact : DB OPEN");
			try {
				cursor = mDbAdapter
						.getUserContactRecords(-1);
			} catch (SQLiteConstraintException e) {

			} catch (SQLiteException sqlException) {
				sqlException.printStackTrace();
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Retrieving data",
						"Retrieving data");
			}
		} finally {
			if (mDbAdapter != null) {
				mDbAdapter.close();
				if (DEBUG) 
					Log.d(TAG, "retrieveAllUserContact : DB CLOSE");
			}
		}
		return cursor;
	}

	/**
	 * Reads the records for one contactId; a constraint exception leaves the returned cursor null.
	 */
	public Cursor retrieveUserContact(int contactId) throws SpotException {
		Cursor cursor = null;
		DatabaseAdapter mDbAdapter = null;
		try {
			mDbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			mDbAdapter.open();
			if (DEBUG) 
				Log.d(TAG, "retrieveUserContact : DB OPEN");
			try {
				cursor = mDbAdapter.getUserContactRecords(contactId);
			} catch (SQLiteConstraintException e) {

			} catch (SQLiteException sqlException) {
				sqlException.printStackTrace();
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Retrieving data",
						"Retrieving data");
			}
		} finally {
			if (mDbAdapter != null) {
				mDbAdapter.close();
				if (DEBUG) 
					Log.d(TAG, "retrieveUserContact : DB CLOSE");
			}
		}
		return cursor;
	}

}
