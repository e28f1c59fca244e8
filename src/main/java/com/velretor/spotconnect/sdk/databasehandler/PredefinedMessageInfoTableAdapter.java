/*
 * Wraps the predefined-message calls on DatabaseAdapter in short, self-contained operations:
 * adding, replacing, deleting and reading message rows. Apart from early exits on null or empty
 * input, every public method opens a fresh DatabaseAdapter on DatabaseManager.mCallerContext,
 * makes one call or a batch of calls, and closes the adapter in a finally block, so no connection
 * is shared between calls. Most methods turn an SQLException into SpotException 1029
 * "SQL-ERR-101". Constraint violations are swallowed by the single-row methods but rethrown by the
 * bulk inserts. Methods that return a Cursor hand it back open.
 */
package com.velretor.spotconnect.sdk.databasehandler;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;

import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;
import com.velretor.spotconnect.sdk.utils.entities.response.PreDefMessageEntity;

import java.util.Vector;

public class PredefinedMessageInfoTableAdapter {

	private final String TAG = PredefinedMessageInfoTableAdapter.class.getSimpleName();
	/**
	 * Read once per instance from the SDKSharedData singleton, so changing the debugger setting
	 * later does not affect an adapter that already exists.
	 */
	private final boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();

	/**
	 * Returns whatever insertPredefinedMessageInfoRecord returns. A constraint violation is
	 * swallowed and leaves the result at 0, so callers cannot tell it apart from a rejected insert
	 * by exception.
	 */
	public long addPredefinedMessage(int iMsgId, String iMsg) throws SpotException	{
		long rowsAffected = 0;
		DatabaseAdapter tAdapter = null;
		try {
			tAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			tAdapter.open();

			if(DEBUG) {
				Log.d(TAG, "addPredefinedMessage : DB OPEN");
			}

			try {
				rowsAffected = tAdapter.insertPredefinedMessageInfoRecord(iMsgId, iMsg);
			} catch (SQLiteConstraintException e) {
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
		} finally {
			if (tAdapter != null) {
				tAdapter.close();
				if(DEBUG) {
					Log.d(TAG, "addPredefinedMessage : DB CLOSE");
				}
			}
		}
		return rowsAffected;
	}

	/**
	 * Pairs iMsgId[i] with iMsg[i] by position, so iMsg must be at least as long as iMsgId.
	 */
	public void addPredefinedMessages(int[] iMsgId, String[] iMsg) throws SpotException {
		DatabaseAdapter tAdapter = null;
		try {
			tAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			tAdapter.open();
			
			if(DEBUG) {
				Log.d(TAG, "addPredefinedMessages : DB OPEN");
			}
			
			// The table is cleared only when ids are supplied: an empty array leaves existing rows
			// untouched, and the loop below then inserts nothing.
			if(iMsgId.length > 0) {
                int rowsAffected = tAdapter.removePredefinedMessageInfoRecord(-1);
                Log.i(TAG, ""+rowsAffected);
            }
			
			for (int i = 0; i < iMsgId.length; i++) {
				try {
					if(DEBUG) {
						Log.d(TAG, "addPredefinedMessages inserted items Id and Text are: " + iMsgId[i]+" "+iMsg[i]);
					}
                    long rowsInserted = tAdapter.insertPredefinedMessageInfoRecord(iMsgId[i], iMsg[i]);
                    Log.i(TAG, ""+rowsInserted);
                } catch (SQLiteConstraintException e) {
					e.printStackTrace();
					throw new SpotException(1029, "SQL-ERR-101", "Status : Failed Due to Duplicate Error or Invalid data", "Duplicate Error in DB");
				} catch (SQLException e) {
					e.printStackTrace();
					throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
				}
			}
		} finally {
			if (tAdapter != null) {
				tAdapter.close();
				if(DEBUG) {
					Log.d(TAG, "addPredefinedMessages : DB CLOSE");
				}
			}
		}
	}

	/**
	 * A null vector does nothing and opens no database; otherwise the rows for the first entry's
	 * id are removed and every entry is inserted.
	 */
	public void updatePredefinedMessageInfo(Vector<PreDefMessageEntity> tDisPreDevMessageBuffer) throws SpotException {
		if(tDisPreDevMessageBuffer != null) {
			DatabaseAdapter tAdapter = null;
			try {
				tAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
				tAdapter.open();

				if(DEBUG) {
					Log.d(TAG, "updatePredefinedMessageInfo : DB OPEN");
				}
				
				// Only the id of element 0 is passed to the removal, so entries whose ids differ
				// from the first entry's id are inserted without any prior removal.
				tAdapter.removePredefinedMessageInfoRecord(tDisPreDevMessageBuffer.get(0).getMsgId());

				int iSize = tDisPreDevMessageBuffer.size();
				PreDefMessageEntity tPreDefMessageEntity;
				for (int i = 0; i < iSize; i++) {
					tPreDefMessageEntity = tDisPreDevMessageBuffer.elementAt(i);
					tAdapter.insertPredefinedMessageInfoRecord(tPreDefMessageEntity.getMsgId(), tPreDefMessageEntity.getText());
				}
			} catch (SQLiteConstraintException e) {
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException Failed Due to Duplicate Error or Invalid data", "Duplicate Error in DB");
			} catch (SQLException e) {
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			} finally {
				if (tAdapter != null) {
					tAdapter.close();
				}
			}
		}
	}
	
	public void addPredefinedMessages(Vector<PreDefMessageEntity> iPreDefMessageEntities) throws SpotException {
		DatabaseAdapter tAdapter = null;
		try {
			tAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			tAdapter.open();
			
			if(DEBUG) {
				Log.d(TAG, "addPredefinedMessages : DB OPEN");
			}
			
			// Removal uses -1, the same argument deleteAllPredefinedMessages passes, and it runs
			// even when the vector is empty.
			tAdapter.removePredefinedMessageInfoRecord(-1);
			
			try {				
				for (PreDefMessageEntity iterator : iPreDefMessageEntities) {
					tAdapter.insertPredefinedMessageInfoRecord(iterator.getMsgId(), iterator.getText());
				}
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : Failed Due to Duplicate Error or Invalid data", "Duplicate Error in DB");
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
		} finally {
			if (tAdapter != null) {
				tAdapter.close();
				if(DEBUG) {
					Log.d(TAG, "addPredefinedMessages : DB CLOSE");
				}
			}
		}
	}

	/**
	 * Returns the count reported by the -1 removal, or 0 if a constraint exception was swallowed.
	 */
	public int deleteAllPredefinedMessages() throws SpotException {
		int rowsAffected = 0;
		DatabaseAdapter tAdapter = null;
		try {
			tAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			tAdapter.open();
			
			if(DEBUG) {
				Log.d(TAG, "deleteAllPredefinedMessages : DB OPEN");
			}
			
			try {				
				rowsAffected += tAdapter.removePredefinedMessageInfoRecord(-1);
			} catch (SQLiteConstraintException e) {
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
			
		} finally {
			if (tAdapter != null) {
				tAdapter.close();
				if(DEBUG) {
					Log.d(TAG, "deleteAllPredefinedMessages : DB CLOSE");
				}
			}
		}
		return rowsAffected;
	}

	/**
	 * Deletes by a single id and returns the affected-row count. A constraint exception yields 0,
	 * and an SQLException becomes a SpotException.
	 */
	public int deletePredefinedMessage(int iMsgId) throws SpotException {
		int rowsAffected = 0;
		DatabaseAdapter tAdapter = null;
		try {
			tAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			tAdapter.open();
			
			if(DEBUG) {
				Log.d(TAG, "deletePredefinedMessage : DB OPEN");
			}
			
			try {				
				rowsAffected = tAdapter.removePredefinedMessageInfoRecord(iMsgId);
			} catch (SQLiteConstraintException e) {
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
			
		} finally {
			if (tAdapter != null) {
				tAdapter.close();
				if(DEBUG) {
					Log.d(TAG, "deletePredefinedMessage : DB CLOSE");
				}
			}
		}
		return rowsAffected;
	}

	/**
	 * Sums the per-id removal counts; for ids {3, 7} that remove 1 and 0 rows, the result is 1.
	 */
	public int deletePredefinedMessages(int[] iMsgId) throws SpotException {
		int rowAffected = 0;
		DatabaseAdapter tAdapter = null;
		try {
			tAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			tAdapter.open();
			
			if(DEBUG) {
				Log.d(TAG, "deletePredefinedMessages : DB OPEN");
			}
			
			for (int i = 0; i < iMsgId.length; i++) {
				try {
					// Failures for one id are printed and skipped rather than thrown, so the
					// remaining ids are still processed and the total counts only the successes.
					rowAffected += tAdapter.removePredefinedMessageInfoRecord(iMsgId[i]);
				} catch (SQLiteConstraintException e) {
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} finally {
			if (tAdapter != null) {
				tAdapter.close();
				if(DEBUG) {
					Log.d(TAG, "deletePredefinedMessages : DB CLOSE");
				}
			}
		}
		return rowAffected;
	}

	/**
	 * Deletes by message text instead of id and returns the affected-row count.
	 */
	public int deletePredefinedMessages(String iMsg) throws SpotException {
		int rowAffected = 0;
		DatabaseAdapter tAdapter = null;
		try {
			tAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			tAdapter.open();
			
			if(DEBUG) {
				Log.d(TAG, "deletePredefinedMessages : DB OPEN");
			}
			
			try {
				rowAffected = tAdapter.removePredefinedMessageInfoRecord(iMsg);
			} catch (SQLiteConstraintException e) {
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
		} finally {
			if (tAdapter != null) {
				tAdapter.close();
				if(DEBUG) {
					Log.d(TAG, "deletePredefinedMessages : DB CLOSE");
				}
			}
		}
		return rowAffected;
	}

    /**
     * Returns true once the removal call completes, and false only when a constraint exception was
     * swallowed.
     */
    public boolean deletePredefinedMessagesInfoExcludingDeviceMessages() throws SpotException{
        DatabaseAdapter tAdapter = null;
        boolean bIsCursorOpened = false;
        Cursor tvCursor = null;
        try {
            tAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
            tAdapter.open();

            if(DEBUG) {
                Log.d(TAG, "deletePredefinedMessagesInfoExcludingDeviceMessages : DB OPEN");
            }

            try {
                tAdapter.removePredefinedMessageInfoRecordsThatAreNotInDevice();
                return true;
            } catch (SQLiteConstraintException e) {
            } catch (SQLException e) {
                e.printStackTrace();
                throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
            }
        } finally {
            if(bIsCursorOpened){
                tvCursor.close();
            }
            if (tAdapter != null) {
                tAdapter.close();
                if(DEBUG) {
                    Log.d(TAG, "deletePredefinedMessagesInfoExcludingDeviceMessages : DB CLOSE");
                }
            }
        }
        return false;
	}

	/**
	 * Queries with id -1 and returns the cursor without closing it, so closing it falls to the
	 * caller. The result is null if a constraint exception was swallowed.
	 */
	public Cursor retrieveAllPredefinedMessagesInfo() throws SpotException{
		Cursor cursor = null;

		DatabaseAdapter tAdapter = null;
		try {
			tAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			tAdapter.open();
			
			if(DEBUG) {
				Log.d(TAG, "retrieveAllPredefinedMessagesInfo : DB OPEN");
			}
			
			try {
				cursor = tAdapter.getPredefinedMessageInfoRecords(-1);
			} catch (SQLiteConstraintException e) {
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
			
		} finally {
			if (tAdapter != null) {
				tAdapter.close();
				if(DEBUG) {
					Log.d(TAG, "retrieveAllPredefinedMessagesInfo : DB CLOSE");
				}
			}
		}
		return cursor;
	}

    /**
     * Same contract as retrieveAllPredefinedMessagesInfo: the returned cursor is left open for the
     * caller, or is null after a swallowed constraint exception.
     */
    public Cursor retrieveAllPredefinedMsgsInfoExcludingDeviceMsgs() throws SpotException{
        Cursor cursor = null;

		DatabaseAdapter tAdapter = null;
		try {
			tAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			tAdapter.open();

			if(DEBUG) {
				Log.d(TAG, "retrieveAllPredefinedMsgsInfoExcludingDeviceMsgs : DB OPEN");
			}

			try {
				cursor = tAdapter.getPredefinedMessageInfoRecordsExcludingDeviceMsgs();
			} catch (SQLiteConstraintException e) {
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}

		} finally {
			if (tAdapter != null) {
				tAdapter.close();
				if(DEBUG) {
					Log.d(TAG, "retrieveAllPredefinedMsgsInfoExcludingDeviceMsgs : DB CLOSE");
				}
			}
		}
		return cursor;
    }

	/**
	 * Returns the "messageText" value of the first row for iId, or null when there is no row.
	 */
	public String getPredefinedMessage(int iId) throws SpotException {
		String predefinedMsg = null;

		Cursor cursor = null;

		DatabaseAdapter tAdapter = null;
		try {
			tAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			tAdapter.open();
			
			if(DEBUG) {
				Log.d(TAG, "getPredefinedMessage : DB OPEN");
			}
			
			try {
				cursor = tAdapter.getPredefinedMessageInfoRecords(iId);
			} catch (SQLiteConstraintException e) {
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
		
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// getColumnIndexOrThrow raises IllegalArgumentException if the cursor has no
				// "messageText" column.
				predefinedMsg = cursor.getString(cursor.getColumnIndexOrThrow("messageText"));
			}
			
		} finally {
			// The cursor is closed here before returning, because only the extracted string leaves
			// this method.
			if (cursor != null) {
				cursor.close();
			}
			if (tAdapter != null) {
				tAdapter.close();
				if(DEBUG) {
					Log.d(TAG, "getPredefinedMessage : DB CLOSE");
				}
			}
		}
		return predefinedMsg;
	}
	
	public String[] getPredefinedMessages(int[] iId) throws SpotException {
		// An empty array is rejected with code "SQL-ERR-501" before any database is opened.
		if (iId.length <= 0) {
			throw new SpotException(1029, "SQL-ERR-501", "Status : SQLException: Invalid data", "Invalid data");
		}

		// Result slots line up with iId; an id with no row leaves its slot null.
		String preDefinedMsgs[] = new String[iId.length];
		Cursor cursor = null;

		DatabaseAdapter tAdapter = null;
		try {
			tAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			tAdapter.open();
			
			if(DEBUG) {
				Log.d(TAG, "getPredefinedMessages : DB OPEN");
			}
			
			for (int i = 0; i < iId.length; i++) {
				try {
					cursor = tAdapter.getPredefinedMessageInfoRecords(iId[i]);
				} catch (SQLiteConstraintException e) {
				} catch (SQLException e) {
					e.printStackTrace();
					throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
				}
			
				if(cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					preDefinedMsgs[i] = cursor.getString(cursor.getColumnIndexOrThrow("messageText"));
				}
				
				// Each cursor is closed and nulled inside the loop, so the finally block only
				// closes one left open by an exception.
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (tAdapter != null) {
				tAdapter.close();
				if(DEBUG) {
					Log.d(TAG, "getPredefinedMessages : DB CLOSE");
				}
			}
		}
		return preDefinedMsgs;
	}
}
