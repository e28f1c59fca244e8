/*
 * Maintains the records that pair a predefined message id with an index, and reads message text
 * back by that index. Each public method opens its own DatabaseAdapter on
 * DatabaseManager.mCallerContext and closes it in a finally block. An SQLException is always
 * rethrown as SpotException 1029 "SQL-ERR-101". Constraint exceptions are printed and swallowed
 * everywhere except deletePredefinedMsgFromDevice, which rethrows them.
 */
package com.velretor.spotconnect.sdk.databasehandler;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;

import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

public class PredefinedMsgAddedInDeviceAdapter {

    private final String TAG = PredefinedMsgAddedInDeviceAdapter.class.getSimpleName();
    private final boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();

    /**
     * Removes the records for messageId before inserting the new pair, and returns the insert's
     * row id. The result stays 0 if the insert hit a constraint exception.
     */
    public long addPredefinedMsgInDevice(int messageId, int messageIndex) throws SpotException {
        long rowId = 0;
        DatabaseAdapter tAdapter = null;
        try {
			tAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
			tAdapter.open();

            if(DEBUG) {
                Log.d(TAG, "addPredefinedMsgInDevice : DB OPEN");
            }

			try {
				tAdapter.removePredefinedMsgAddedInDeviceRecord(messageId);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
			
			try {				
                rowId = tAdapter.insertPredefinedMsgAddedInDeviceRecord(messageId, messageIndex);
			} catch (SQLiteConstraintException e) {
                e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
			}
			
		} finally {
			if (tAdapter != null) {
				tAdapter.close();
				if(DEBUG) {
                    Log.d(TAG, "addPredefinedMsgInDevice : DB CLOSE");
                }
			}
		}
        return rowId;
    }

    /**
     * Clears with -1 and then inserts the pairs by position. For messageId {4, 9} and messageIndex
     * {0, 1}, it inserts (4, 0) and (9, 1) and returns the row id of the second insert.
     */
    public long addPredefinedMsgInDevice(int[] messageId, int[] messageIndex) throws SpotException {
        long rowId = 0;
        DatabaseAdapter tAdapter = null;
        try {
            tAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
            tAdapter.open();

            if(DEBUG) {
                Log.d(TAG, "addPredefinedMsgInDevice : DB OPEN");
            }

            try {
                tAdapter.removePredefinedMsgAddedInDeviceRecord(-1);
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
            }

            try {
                int i = 0;
                // messageIndex must be at least as long as messageId, or the indexing throws
                // ArrayIndexOutOfBoundsException.
                for (int iMsgId : messageId) {
                    rowId = tAdapter.insertPredefinedMsgAddedInDeviceRecord(iMsgId, messageIndex[i++]);
                }
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
            }

        } finally {
            if (tAdapter != null) {
                tAdapter.close();
                if(DEBUG) {
                    Log.d(TAG, "addPredefinedMsgInDevice : DB CLOSE");
                }
            }
        }
        return rowId;
    }

    /**
     * Returns the cursor open and, when non-empty, already on its first row, so the caller can
     * read immediately and must close it.
     */
    public Cursor getDevicePredefinedMessages() throws SpotException{
        Cursor cursor = null;

        DatabaseAdapter tAdapter = null;
        try {
            tAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
            tAdapter.open();

            if(DEBUG) {
                Log.d(TAG, "getDevicePredefinedMessages : DB OPEN");
            }

            try {
                cursor = tAdapter.getPredefinedMsgAddedInDevice();
                if(cursor != null && cursor.getCount() > 0){
                    cursor.moveToFirst();
                }
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
            }

        } finally {
            if (tAdapter != null) {
                tAdapter.close();
                if(DEBUG) {
                    Log.d(TAG, "getDevicePredefinedMessages : DB CLOSE");
                }
            }
        }
        return cursor;
    }

    /**
     * Returns the "messageText" value of the first row found for iMsgIndex, or null when there is
     * none.
     */
    public String getPredefinedMsgByMsgIndex(int iMsgIndex) throws SpotException{
        String sPredefinedMessage = null;

        DatabaseAdapter tAdapter = null;
        try {
            tAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
            tAdapter.open();

            if(DEBUG) {
                Log.d(TAG, "getPredefinedMsgByMsgIndex : DB OPEN");
            }

            try {
                Cursor cursor = tAdapter.getPredefinedMessageInfo(iMsgIndex);
                try {
                    if(cursor != null && cursor.getCount() > 0){
                        cursor.moveToFirst();
                        sPredefinedMessage = cursor.getString(cursor.getColumnIndex("messageText"));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
            }

        } finally {
            if (tAdapter != null) {
                tAdapter.close();
                if(DEBUG) {
                    Log.d(TAG, "getPredefinedMsgByMsgIndex : DB CLOSE");
                }
            }
        }
        return sPredefinedMessage;
    }

    /**
     * This is the one method here that surfaces a constraint exception, as the "Duplicate Error in
     * DB" SpotException. Otherwise it returns the removal count.
     */
    public int deletePredefinedMsgFromDevice(int iMsgId) throws SpotException{
        int rowsAffected = 0;
        DatabaseAdapter tAdapter = null;
        try {
            tAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
            tAdapter.open();

            if(DEBUG) {
                Log.d(TAG, "deletePredefinedMsgFromDevice : DB OPEN");
            }

            try {
                rowsAffected = tAdapter.removePredefinedMsgAddedInDeviceRecord(iMsgId);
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
                    Log.d(TAG, "deletePredefinedMsgFromDevice : DB CLOSE");
                }
            }
        }
        return rowsAffected;
    }
}
