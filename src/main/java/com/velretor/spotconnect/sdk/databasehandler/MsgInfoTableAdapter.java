/*
 * Wraps each read and write on message-info records in its own short database session. Every
 * method builds a fresh DatabaseAdapter from DatabaseManager's caller context, opens it, makes one
 * or a batch of adapter calls, and closes it in a finally block, so the close runs even when a
 * call throws. No connection is shared between methods, so they can be called in any order, but
 * DatabaseManager.mCallerContext must be set before the first call. Batch overloads keep one
 * session open for a whole array or vector. Most retrieval methods select rows by a
 * CommunicatorMode constant.
 */
package com.velretor.spotconnect.sdk.databasehandler;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;
import com.velretor.spotconnect.sdk.utils.entities.request.MessageEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.MessageStatusEntity;

import java.util.Vector;

/**
 * This abstract class provides interface methods to provide CRUD operation for
 * messageInfo table
 */
public abstract class MsgInfoTableAdapter {

    private final String TAG = MsgInfoTableAdapter.class.getSimpleName();
    /**
     * Read once when the instance is built, so a later change to the shared debug flag does not
     * alter logging for an existing instance; every Log.d call here is guarded by it.
     */
    private final boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();

    /**
     * This will add a record into the messageInfo table. When a message index is
     * given without text, the text is taken from the predefined messages.
     * 
     * @throws SQLException
     */
    public long addMessageInfo(String msgText, int msgType, int msgIndex, long msgSentTime, long msgResponseTime,
            String lat, String lon, String alt, String groupId, int socialId, int deliveryStatus) throws SQLException,
            SpotException {
        long result = 0;
        // Open is called inside the try, so the finally block closes the adapter even if opening
        // throws.
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "addMessageInfo : DB OPEN");
            // The lookup runs only when the index is nonzero and the text is null. With index 3
            // and null text, the predefined text for index 3 is stored; index 3 with "" keeps "";
            // index 0 with null stores null as given.
            if (msgIndex != 0 && msgText == null) {
                try {
                    // The lookup goes through the DatabaseManager singleton while this method's
                    // adapter is still open.
                    msgText = DatabaseManager.getInstance(DatabaseManager.mCallerContext).m_PredefinedMessageAddedInDeviceTable
                            .getPredefinedMsgByMsgIndex(msgIndex);
                } catch (Exception e) {
                    if (DEBUG) Log.d("LOGIC TEST", "addMessageInfo CATCH e: " + e.getLocalizedMessage());
                    // Any exception from the lookup is caught and the text becomes an empty
                    // string, so the insert still goes ahead.
                    msgText = "";
                }
                if (DEBUG) Log.d("LOGIC TEST", "addMessageInfo msgText: " + msgText);
            }
            // The returned value is whatever insertMessageInfoRecord reports. An SQLException from
            // the insert reaches the caller after the finally block has closed the adapter.
            result = dbAdapter.insertMessageInfoRecord(msgText, msgIndex, msgType, msgSentTime, msgResponseTime, lat, lon,
                    alt, groupId, socialId, deliveryStatus);
        } finally {
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "addMessageInfo : DB CLOSE");
        }
        return result;
    }

    /**
     * This will update a record in the messageInfo table. The number of updated
     * rows is not reported; 0 is always returned.
     */
    public int updateMessageInfo(long sessionId, long msgTime, int deliveryStatus) {
        int totalRowsUpdated = 0;
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "updateMessageInfo : DB OPEN");
            // The row count from updateMessageInfoRecord is not kept.
            dbAdapter.updateMessageInfoRecord(sessionId, msgTime, deliveryStatus);
        } finally {
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "updateMessageInfo : DB CLOSE");
        }
        return totalRowsUpdated;
    }

    /**
     * Sets the cancel time on the records matched by send time. The adapter's row count goes only
     * to the debug log, and the method returns the untouched local value of 0.
     */
    public int updateCancelTime(long sendTime, long cancelTime) {
        int totalRowsUpdated = 0;
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "updateCancelTime : DB OPEN");
            int totoalrows = dbAdapter.updateMessageInfoCancelTime(sendTime, cancelTime);
            if (DEBUG) Log.d(TAG, "updateCancelTime : TotalRows Updated-->" + totoalrows);
        } finally {
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "updateCancelTime : DB CLOSE");
        }
        return totalRowsUpdated;
    }

    /**
     * msgTime and deliveryStatus must be at least as long as sessionId, or an
     * ArrayIndexOutOfBoundsException is thrown after the earlier updates have already been
     * applied. An empty sessionId array returns 0 without any update.
     */
    public int updateMessageInfo(long[] sessionId, long[] msgTime, int[] deliveryStatus) {
        int totalRowsUpdated = 0;
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "updateMessageInfo : DB OPEN");
            for (int i = 0; i < sessionId.length; i++) {
                // Sums the per-record counts. For example, counts of 1, 0 and 2 return 3.
                totalRowsUpdated = totalRowsUpdated
                        + dbAdapter.updateMessageInfoRecord(sessionId[i], msgTime[i], deliveryStatus[i]);
            }
        } finally {
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "updateMessageInfo : DB CLOSE");
        }
        return totalRowsUpdated;
    }

    /**
     * Updates latitude and longitude on the records matched by message time. The adapter's result
     * is not kept, so the caller always gets 0.
     */
    public int updateMessageInfoLocation(long msgTime, String lat, String lon) {
        int totoalrowsupdated = 0;
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "updateMessageInfo : DB OPEN");
            dbAdapter.updateMessageInfoLocation(msgTime, lat, lon);
        } finally {
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "updateMessageInfo : DB CLOSE");
        }
        return totoalrowsupdated;
    }

    /**
     * A null vector throws a NullPointerException when the loop starts. An empty vector returns 0
     * without touching any record.
     */
    public int updateMessageDeliveryStatus(Vector<MessageStatusEntity> msgStatus) {
        int totalRowsUpdated = 0;
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "updateMessageDeliveryStatus : DB OPEN");
            for (MessageStatusEntity entity : msgStatus) {
                totalRowsUpdated = totalRowsUpdated
                        + dbAdapter.updateMessageInfoRecord(-1, entity.getExternalId(), entity.getMessageDeliveryStatus());
            }
        } finally {
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "updateMessageDeliveryStatus : DB CLOSE");
        }
        return totalRowsUpdated;
    }

    /**
     * This will delete messageInfo from the messageInfo table based on session id
     */
    public int deleteMessageInfo(long sessionId) {
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        int totalRowsRemoved = 0;
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "deleteMessageInfo : DB OPEN");
            // Passes -1 in the message-time slot, where the two-argument overload passes a real
            // time. How -1 is handled is decided by the adapter.
            totalRowsRemoved = dbAdapter.removeMessageInfoRecord(sessionId, -1);
        } finally {
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "deleteMessageInfo : DB CLOSE");
        }
        return totalRowsRemoved;

    }

    /**
     * This will delete messageInfo from the messageInfo table based on session id
     * + message time
     */
    public int deleteMessageInfo(long sessionId, long msgTime) {
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        int totalRowsRemoved = 0;
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "deleteMessageInfo : DB OPEN");
            totalRowsRemoved = dbAdapter.removeMessageInfoRecord(sessionId, msgTime);
        } finally {
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "deleteMessageInfo : DB CLOSE");
        }
        return totalRowsRemoved;
    }

    /**
     * Same length rule as the array update: msgTime must be at least as long as sessionId.
     * Removals made before an exception stay in place.
     */
    public int deleteMessageInfo(long[] sessionId, long[] msgTime) {
        int totalRowsRemoved = 0;
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "deleteMessageInfo : DB OPEN");
            for (int i = 0; i < sessionId.length; i++) {
                totalRowsRemoved = totalRowsRemoved
                        + dbAdapter.removeMessageInfoRecord(sessionId[i], msgTime[i]);
            }
        } finally {
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "deleteMessageInfo : DB CLOSE");
        }
        return totalRowsRemoved;
    }

    /**
     * This will retrieve all records from the messageInfo table
     */
    public Cursor retrieveAllMessageInfo() {
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        Cursor allMessageInfoCursor = null;
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "retrieveAllMessageInfo : DB OPEN");
            // Uses OFF_MODE with 0 as the session argument. Apart from the mode, this is the same
            // adapter call the other retrieve methods make.
            allMessageInfoCursor = dbAdapter.getMessageInfoRecords(GlobalConstants.CommunicatorMode.OFF_MODE, 0);
        } finally {
            // The adapter is closed before the cursor is returned. The caller receives the cursor
            // and is responsible for closing it.
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "retrieveAllMessageInfo : DB CLOSE");
        }
        return allMessageInfoCursor;
    }

    public Cursor retrieveCheckInMessageInfo() {
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        Cursor cursor = null;
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "retrieveCheckInMessageInfo : DB OPEN");
            // Selects by OKORCHECK with 0 as the session argument.
            cursor = dbAdapter.getMessageInfoRecords(GlobalConstants.CommunicatorMode.OKORCHECK, 0);
        } finally {
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "retrieveCheckInMessageInfo : DB CLOSE");
        }
        return cursor;
    }

    public Cursor retrieveReferencePointMessageInfo() {
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        Cursor cursor = null;
        try {
            dbAdapter.open();
            // The debug lines for this method are labelled retrievePOIMessageInfo.
            if (DEBUG) Log.d(TAG, "retrievePOIMessageInfo : DB OPEN");
            cursor = dbAdapter.getMessageInfoRecords(GlobalConstants.CommunicatorMode.REFERENCEPOINT_MODE, 0);
        } finally {
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "retrievePOIMessageInfo : DB CLOSE");
        }
        return cursor;
    }

    public Cursor retrieveHelpMessageInfo() {
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        Cursor cursor = null;
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "retrieveHelpMessageInfo : DB OPEN");
            // Selects by HELP_MODE with 0 as the session argument.
            cursor = dbAdapter.getMessageInfoRecords(GlobalConstants.CommunicatorMode.HELP_MODE, 0);
        } finally {
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "retrieveHelpMessageInfo : DB CLOSE");
        }
        return cursor;
    }

    public Cursor retrieveSOSMessageInfo() {
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        Cursor cursor = null;
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "retrieveSOSMessageInfo : DB OPEN");
            // Selects by SOS_MODE with 0 as the session argument.
            cursor = dbAdapter.getMessageInfoRecords(GlobalConstants.CommunicatorMode.SOS_MODE, 0);
        } finally {
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "retrieveSOSMessageInfo : DB CLOSE");
        }
        return cursor;
    }

    public Cursor retrieveTrackInfo(long sessionId) {
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        Cursor cursor = null;
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "retrieveTrackInfo : DB OPEN");
            // TRACK_MODE is the only mode here that receives a real session id instead of 0.
            cursor = dbAdapter.getMessageInfoRecords(GlobalConstants.CommunicatorMode.TRACK_MODE, sessionId);
        } finally {
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "retrieveTrackInfo : DB CLOSE");
        }
        return cursor;
    }

    /**
     * Copies the track rows of several sessions into MessageEntity objects, so the caller gets no
     * cursor to close. The result is empty for an empty array.
     */
    public Vector<MessageEntity> retrieveTrackInfo(long sessionId[]) {
        Vector<MessageEntity> retrievedTrackEntities = new Vector<MessageEntity>();
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        Cursor cursor = null;
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "retrieveTrackInfo : DB OPEN");
            for (int i = 0; i < sessionId.length; i++) {
                // Runs one query per session id inside a single open session. Entities are
                // appended in array order, then in cursor order within each session.
                cursor = dbAdapter.getMessageInfoRecords(GlobalConstants.CommunicatorMode.TRACK_MODE, sessionId[i]);
                if (cursor != null) {
                    // A null or empty cursor adds nothing for that session id.
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            do {
                                MessageEntity entity = new MessageEntity();
                                // Only the message time, latitude, longitude and altitude columns
                                // are copied; other fields of the entity keep their defaults.
                                entity.setMsgSentTime(cursor.getLong(cursor
                                        .getColumnIndex("messageTime")));
                                entity.setLatitude(cursor.getString(cursor
                                        .getColumnIndex("latitude")));
                                entity.setLongitude(cursor.getString(cursor
                                        .getColumnIndex("longitude")));
                                entity.setAltitude(cursor.getString(cursor
                                        .getColumnIndex("altitude")));
                                retrievedTrackEntities.add(entity);
                            } while (cursor.moveToNext());
                        }
                    }
                    // Each cursor is closed as soon as its rows are copied.
                    cursor.close();
                    // Setting the cursor to null stops the finally block from closing it a second
                    // time.
                    cursor = null;
                }
            }
        } finally {
            // A cursor is still non-null here only if an exception was thrown while its rows were
            // being read, so this closes that one cursor.
            if (cursor != null) cursor.close();
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "retrieveTrackInfo : DB CLOSE");
        }
        return retrievedTrackEntities;
    }

    public long retrieveTrackSessionId(long msgSentTime) {
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        // This initial 0 is replaced whenever getTrackSession returns. If that call throws, the
        // exception reaches the caller instead.
        long trackingSessionId = 0l;
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "retrieveTrackSession : DB OPEN");
            trackingSessionId = dbAdapter.getTrackSession(msgSentTime);
            if (DEBUG) Log.d(TAG, "retrieveTrackSession : Session ID is: " + trackingSessionId);
        } finally {
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "retrieveTrackSession : DB CLOSE");
        }
        return trackingSessionId;
    }

    public Cursor retrieveAllMessagesForSync() {
        Cursor cursor = null;
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "retrieveAllMessagesForSync : DB OPEN");
            // Selects the rows the adapter marks for sync. As with the other cursor methods, the
            // caller owns and closes the returned cursor.
            cursor = dbAdapter.getSyncMessageInfoRecords();
        } finally {
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "retrieveAllMessagesForSync : DB CLOSE");
        }
        return cursor;
    }

}
