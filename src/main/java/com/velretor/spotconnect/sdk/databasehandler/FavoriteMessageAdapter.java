/*
 * Keeps a local table of favorite messages: it adds one, edits one by id, deletes a batch by id,
 * and reads all messages for a mode name into a map sorted by id. Each call opens its own
 * DatabaseAdapter on DatabaseManager.mCallerContext and closes it in finally, so calls share no
 * open connection. Constraint errors and other SQL errors from the adapter become SpotException
 * code 1029 with SQL-ERR-101, differing only in their message text.
 */
package com.velretor.spotconnect.sdk.databasehandler;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;

import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

import java.util.TreeMap;

public class FavoriteMessageAdapter implements DatabaseConstants.FavoriteMessagesFields {

    private final String TAG = FavoriteMessageAdapter.class.getSimpleName();

    /**
     * Captured once at construction from the SDKSharedData singleton.
     */
    private final boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();


    public FavoriteMessageAdapter() {

    }

    /**
     * Returns the id from insertFavoritMessage. message_id is always set when the return is
     * reached, since any insert failure throws first.
     */
    public long insertFovoriteMessage(String message) throws SpotException {
        long message_id;
        DatabaseAdapter dbAdapter = null;
        try {
            dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "addDeviceInfoFields : DB OPEN");

            try {
                message_id = dbAdapter.insertFavoritMessage(message);
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
                throw new SpotException(1029, "SQL-ERR-101", "Status : Failed Due to Duplicate Error or Invalid data", "Duplicate Error in DB");
            } catch (SQLException e) {
                e.printStackTrace();
                throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
            }
        } finally {
            if (dbAdapter != null) {
                dbAdapter.close();
                if (DEBUG) Log.d(TAG, "addDeviceInfoFields : DB CLOSE");
            }
        }
        return message_id;
    }

    /**
     * Returns the int from updateMessage widened to long. The mode name is passed along with the
     * new text.
     */
    public long updateFavoriteMessage(int message_id, String message, String modeName) throws SpotException {
        int MsgUpdated;
        DatabaseAdapter dbAdapter = null;
        try {
            dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "addDeviceInfoFields : DB OPEN");

            try {
                MsgUpdated = dbAdapter.updateMessage(message_id, message, modeName);
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
                throw new SpotException(1029, "SQL-ERR-101", "Status : Failed Due to Duplicate Error or Invalid data", "Duplicate Error in DB");
            } catch (SQLException e) {
                e.printStackTrace();
                throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
            }
        } finally {
            if (dbAdapter != null) {
                dbAdapter.close();
                if (DEBUG) Log.d(TAG, "addDeviceInfoFields : DB CLOSE");
            }
        }
        return MsgUpdated;
    }

    /**
     * Makes one deleteMessage call per id and sums what they return. A null or empty array returns
     * 0 without touching the table. If the calls for ids {4, 7, 9} return 1, 1 and 0, the result
     * is 2. If a call throws, the deletions already made stay and the partial sum is lost.
     */
    public int deleteMessages(int[] message_ids) throws SpotException {
        int iRowAffected = 0;
        DatabaseAdapter dbAdapter = null;
        try {
            dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "addDeviceInfoFields : DB OPEN");

            try {
                if (message_ids != null && message_ids.length > 0) {
                    for (int _id : message_ids) {
                        iRowAffected += dbAdapter.deleteMessage(_id);
                    }
                }
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
                throw new SpotException(1029, "SQL-ERR-101", "Status : Failed Due to Duplicate Error or Invalid data", "Duplicate Error in DB");
            } catch (SQLException e) {
                e.printStackTrace();
                throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
            }
        } finally {
            if (dbAdapter != null) {
                dbAdapter.close();
                if (DEBUG) Log.d(TAG, "addDeviceInfoFields : DB CLOSE");
            }
        }
        return iRowAffected;
    }

    /**
     * Returns an empty map, never null, when the cursor is null or has no rows. Keys come from the
     * _id column and values from the message column. TreeMap keeps entries in ascending id order,
     * and a repeated id would keep the last message read.
     */
    public TreeMap<Integer, String> getAllMessages(String modeName) throws SpotException {
        TreeMap<Integer, String> messageDetails = new TreeMap<Integer, String>();
        DatabaseAdapter dbAdapter = null;
        Cursor cursor = null;
        try {
            dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "addDeviceInfoFields : DB OPEN");

            try {
                cursor = dbAdapter.getAllFavoriteMessages(modeName);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {
                        messageDetails.put(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("message")));
                        cursor.moveToNext();
                    }
                }
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
                throw new SpotException(1029, "SQL-ERR-101", "Status : Failed Due to Duplicate Error or Invalid data", "Duplicate Error in DB");
            } catch (SQLException e) {
                e.printStackTrace();
                throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
            }
        } finally {
            if (dbAdapter != null) {
                dbAdapter.close();
                if (DEBUG) Log.d(TAG, "addDeviceInfoFields : DB CLOSE");
            }
            // The cursor is closed here whether the query succeeded or threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageDetails;
    }
}
