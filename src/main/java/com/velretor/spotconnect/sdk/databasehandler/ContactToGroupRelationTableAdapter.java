/*
 * Reads and writes the rows that link contact ids to group ids, using DatabaseAdapter. Each public
 * method builds its own DatabaseAdapter from the context held in DatabaseManager.mCallerContext.
 * It opens that adapter, runs one or more insert, query or remove calls, and closes it in a
 * finally block, so no connection stays open between calls. Insert methods skip pairs that raise
 * SQLiteConstraintException and turn other SQLite errors into SpotException 1029. Delete methods
 * turn both kinds of error into SpotException. DatabaseManager.getInstance must have stored a
 * context before any method here is called.
 */
package com.velretor.spotconnect.sdk.databasehandler;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

/**
 * Implementing the fields interface lets CONTACTTOGROUPRELATION_GROUP_ID be used below without
 * qualification.
 */
public class ContactToGroupRelationTableAdapter implements DatabaseConstants.ContactToGroupRelationTableFields {
	private final String TAG = ContactToGroupRelationTableAdapter.class
			.getSimpleName();

	/**
	 * Read once when the object is created, so later changes to the shared debug setting do not
	 * change this instance's logging.
	 */
	private final boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();

	public long addContactToGroupRelationDetail(int contactId, int groupId)
			throws SpotException {
		// Stays 0 when the insert is skipped as a duplicate; otherwise it holds what
		// insertContactToGroupRelationRecord returned.
		long localresult = 0;
		DatabaseAdapter dbAdapter = null;
		try {
			dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			dbAdapter.open();
			if (DEBUG)
				Log.d(TAG, "addContactToGroupRelationDetail : DB OPEN");
			// SQLiteConstraintException extends SQLiteException, so its catch has to come first;
			// Java rejects a subclass catch placed after its parent as unreachable.
			try {
				localresult = dbAdapter.insertContactToGroupRelationRecord(
						contactId, groupId);
			} catch (SQLiteConstraintException e) {
				// relation already exists, ignored
			} catch (SQLiteException e) {
				e.printStackTrace();
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Invalid data",
						"Invalid data");
			}
		} finally {
			// dbAdapter is non-null as soon as the constructor returns, so close is attempted even
			// when open() threw; it is null only if the constructor itself failed.
			if (dbAdapter != null) {
				dbAdapter.close();
				if (DEBUG)
					Log.d(TAG, "addContactToGroupRelationDetail : DB CLOSE");
			}
		}
		return localresult;
	}

	/**
	 * Pairs contactId[i] with groupId[i]; groupId must be at least as long as contactId, or
	 * indexing throws ArrayIndexOutOfBoundsException after the earlier pairs were already passed
	 * to insert.
	 */
	public long addContactToGroupRelationDetail(int[] contactId, int[] groupId)
			throws SpotException {
		// Holds only the latest successful insert's result: with three pairs where the third is a
		// duplicate, the second pair's result is returned; empty arrays return 0.
		long localresult = 0;
		DatabaseAdapter dbAdapter = null;
		try {
			dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			dbAdapter.open();
			if (DEBUG)
				Log.d(TAG, "addContactToGroupRelationDetail : DB OPEN");

			// A duplicate skips only its own pair, but a SpotException ends the loop, so the pairs
			// after the failing one are not attempted.
			for (int i = 0; i < contactId.length; i++) {
				try {
					localresult = dbAdapter
							.insertContactToGroupRelationRecord(contactId[i],
									groupId[i]);
				} catch (SQLiteConstraintException e) {
					// relation already exists, ignored
				} catch (SQLiteException e) {
					e.printStackTrace();
					throw new SpotException(
							1029,
							"SQL-ERR-101",
							"Status : SQLException: Invalid data",
							"Invalid data");
				}

			}

		} finally {
			if (dbAdapter != null) {
				dbAdapter.close();
				if (DEBUG)
					Log.d(TAG, "addContactToGroupRelationDetail : DB CLOSE");
			}
		}
		return localresult;
	}

	/**
	 * Links one contact to each group in groupId, with the same return rule as the array version;
	 * an empty groupId returns 0 without any insert.
	 */
	public long addContactToGroupRelationDetail(int contactId, int[] groupId)
			throws SpotException {
		long localresult = 0;
		DatabaseAdapter dbAdapter = null;
		try {
			dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			dbAdapter.open();
			if (DEBUG)
				Log.d(TAG, "addContactToGroupRelationDetail : DB OPEN");

			for (int i = 0; i < groupId.length; i++) {
				try {
					localresult = dbAdapter
							.insertContactToGroupRelationRecord(contactId,
									groupId[i]);

				} catch (SQLiteConstraintException e) {
					// relation already exists, ignored
				} catch (SQLiteException e) {
					e.printStackTrace();
					throw new SpotException(
							1029,
							"SQL-ERR-101",
							"Status : SQLException: Invalid data",
							"Invalid data");
				}

			}

		} finally {
			if (dbAdapter != null) {
				dbAdapter.close();
				if (DEBUG)
					Log.d(TAG, "addContactToGroupRelationDetail : DB CLOSE");
			}
		}
		return localresult;
	}

	/**
	 * Returns null, not an empty array, when the cursor is null, has no rows, or the query raised
	 * SQLiteConstraintException, so callers must check for null.
	 */
	public String[] getGroupIdsOfContact(int contactId) throws SpotException {
		String[] contactGroupIds = null;
		DatabaseAdapter dbAdapter = null;
		Cursor cursor = null;
		try {
			dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			dbAdapter.open();
			if (DEBUG)
				Log.d(TAG, "getGroupIdsOfContact : DB OPEN");
			try {
				cursor = dbAdapter.getContactToGroupRelationRecords(contactId);
			} catch (SQLiteConstraintException e) {
				
			} catch (SQLiteException e) {
				e.printStackTrace();
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Retrieving data",
						"Retrieving data");
			}
			if (cursor != null) {
				// A count above zero means moveToFirst lands on a row, which the do-while needs
				// because it reads before it tests.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					// The array is sized from the row count so each row fills one slot: with 3
					// rows, indices 0, 1 and 2 are filled, and after the third moveToNext
					// isAfterLast ends the loop.
					contactGroupIds = new String[cursor.getCount()];
					int arrayIndex = 0;
					do {
						contactGroupIds[arrayIndex++] = cursor
								.getString(cursor
										.getColumnIndexOrThrow(CONTACTTOGROUPRELATION_GROUP_ID));
						cursor.moveToNext();
					} while (cursor.isAfterLast() == false);
				}
			}
		} finally {
			// The cursor is closed before the adapter, so it is released while its database is
			// still open.
			if (cursor != null) {
				cursor.close();
			}
			if (dbAdapter != null) {
				dbAdapter.close();
				if (DEBUG)
					Log.d(TAG, "getGroupIdsOfContact : DB CLOSE");
			}
		}
		return contactGroupIds;
	}

	/**
	 * Unlike the insert methods, a constraint failure here is not ignored but reported as
	 * SpotException; the return value is whatever removeContactToGroupRelationRecord gives.
	 */
	public int deleteContactToGroupRelationDetail(int contactId, int groupId)
			throws SpotException {
		int localresult = 0;
		DatabaseAdapter dbAdapter = null;

		try {
			dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			dbAdapter.open();
			if (DEBUG)
				Log.d(TAG, "deleteContactToGroupRelationDetail : DB OPEN");
			try {
				localresult = dbAdapter.removeContactToGroupRelationRecord(
						contactId, groupId);

			} catch (SQLiteConstraintException e) {
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : Failed Due to Duplicate Error or Invalid data",
						"Duplicate Error in DB");
			} catch (SQLException se) {

				// android.database.SQLException is the parent of SQLiteException, so any SQL error
				// other than a constraint failure ends up in this branch.
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Invalid data",
						"Invalid data");
			}

		} finally {
			if (dbAdapter != null) {
				dbAdapter.close();
				if (DEBUG)
					Log.d(TAG, "deleteContactToGroupRelationDetail : DB CLOSE");
			}
		}
		return localresult;
	}

	/**
	 * The loop is bounded by groupId.length, so contactId must be at least as long; the whole loop
	 * sits in one try, so the first failure stops the remaining pairs, and only the last call's
	 * count is returned.
	 */
	public int deleteContactToGroupRelationDetail(int[] contactId, int[] groupId)
			throws SpotException {
		int localresult = 0;
		DatabaseAdapter dbAdapter = null;
		try {
			dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			dbAdapter.open();
			if (DEBUG)
				Log.d(TAG, "deleteContactToGroupRelationDetail : DB OPEN");
			try {
				for (int i = 0; i < groupId.length; i++) {
					localresult = dbAdapter
							.removeContactToGroupRelationRecord(contactId[i],
									groupId[i]);
				}

			} catch (SQLiteConstraintException e) {
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : Failed Due to Duplicate Error or Invalid data",
						"Duplicate Error in DB");
			} catch (SQLException se) {
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Invalid data",
						"Invalid data");
			}
		} finally {
			if (dbAdapter != null) {
				dbAdapter.close();
				if (DEBUG)
					Log.d(TAG, "deleteContactToGroupRelationDetail : DB CLOSE");
			}
		}
		return localresult;
	}

	/**
	 * Same open, remove and close flow as the two-argument form, but with -1 passed in place of a
	 * group id.
	 */
	public int deleteContactToGroupRelationDetail(int contactId)
			throws SpotException {
		int localresult = 0;
		DatabaseAdapter dbAdapter = null;

		try {
			dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			dbAdapter.open();
			if (DEBUG)
				Log.d(TAG, "deleteContactToGroupRelationDetail : DB OPEN");
			try {
				localresult = dbAdapter.removeContactToGroupRelationRecord(
						contactId, -1);

			} catch (SQLiteConstraintException e) {
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : Failed Due to Duplicate Error or Invalid data",
						"Duplicate Error in DB");
			} catch (SQLException se) {
				throw new SpotException(
						1029,
						"SQL-ERR-101",
						"Status : SQLException: Invalid data",
						"Invalid data");
			}

		} finally {
			if (dbAdapter != null) {
				dbAdapter.close();
				if (DEBUG)
					Log.d(TAG, "deleteContactToGroupRelationDetail : DB CLOSE");
			}
		}
		return localresult;
	}
}
