/*
 * Stores the position fixes of a tracking session in the table `track_message`, each row tied to a
 * track_session row through session_pk. Every instance reports mode 13 and is always valid.
 * Finders look up by pk or by session, or take the messages of a device's latest session through a
 * subquery. All of them run through _messagesFromQuery, which hydrates one instance per row.
 * _messageFromQuery narrows that to a single message, or null unless exactly one row matched.
 */
package com.dravatia.spotconnectapp.Models.txmessage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravatia.spotconnectapp.Models.DatabaseManager;

import java.util.ArrayList;
import java.util.Date;

public class TrackMessage extends TxMessage {
    /**
     * Defaults to 0. Only -1 is skipped by attributesForDatabase, so a message whose session was
     * never set is stored with session_pk 0.
     */
    private int _sessionPk;

    public void setSessionPk(int pk) { _sessionPk = pk; }

    public int sessionPk() { return _sessionPk; }

    @Override
    public int mode() { return 13; }

    @Override
    protected ContentValues attributesForDatabase() {
        ContentValues cv = new ContentValues();
        int val = sessionPk();
        if (val != -1) {
            cv.put("session_pk", val);
        }
        // lat and lng are always written in their string form, and hydrateFromRow parses them back
        // with Double.parseDouble.
        cv.put("lat", "" + latitude());
        cv.put("lng", "" + longitude());

        if (_time != null) {
            String time = DatabaseManager.formatDateTime(_time);
            cv.put("time", time);
        }
        return cv;
    }

    @Override
    protected void hydrateFromRow(Cursor cursor) {
        int column_index;
        column_index = cursor.getColumnIndex("pk");
        if (column_index != -1) {
            setPk(cursor.getInt(column_index));
        }

        column_index = cursor.getColumnIndex("session_pk");
        if (column_index != -1) {
            setSessionPk(cursor.getInt(column_index));
        }

        column_index = cursor.getColumnIndex("time");
        if (column_index != -1) {
            String date_string = cursor.getString(column_index);
            // Any exception while parsing the time is swallowed, which leaves the time unchanged.
            try {
                Date d = DatabaseManager.dateFromDateTimeString(date_string);
                setTime(d);
            } catch (Exception e) {
            }
        }

        column_index = cursor.getColumnIndex("lat");
        if (column_index != -1) {
            String latString = cursor.getString(column_index);
            double num = Double.parseDouble(latString);
            setLatitude(num);
        }

        column_index = cursor.getColumnIndex("lng");
        if (column_index != -1) {
            String latString = cursor.getString(column_index);
            double num = Double.parseDouble(latString);
            setLongitude(num);
        }
    }

    @Override
    protected String tableName() {
        return "track_message";
    }

    @Override
    protected boolean instanceExistsInDatabase() {
        // Always returns false, without querying the table.
        return false;
    }

    private static TrackMessage _messageFromQuery(String query, String[] args) {
        ArrayList<TrackMessage> messages = _messagesFromQuery(query, args);
        return messages.size() == 1 ? messages.get(0) : null;
    }

    private static ArrayList<TrackMessage> _messagesFromQuery(String query, String[] args) {
        ArrayList<TrackMessage> messages = new ArrayList<TrackMessage>();
        SQLiteDatabase db = _readableDatabase();
        Cursor c = db.rawQuery(query, args);
        // One fresh TrackMessage per row, in query order; the cursor is closed after the loop.
        boolean reading = c.moveToFirst();
        while (reading) {
            TrackMessage message = new TrackMessage();
            message.hydrateFromRow(c);
            messages.add(message);
            reading = c.moveToNext();
        }
        c.close();
        return messages;
    }

    @Override
    public boolean valid() {
        return true;
    }

    public static TrackMessage findByPk(int pk) {
        String query = "SELECT * FROM track_message WHERE pk = ?";
        String[] args = { "" + pk };
        return _messageFromQuery(query, args);
    }

    public static int numberOfMessagesForSession(int sessionPk) {
        String query = "SELECT COUNT(*) FROM track_message WHERE session_pk = ?";
        String[] args = { "" + sessionPk };
        SQLiteDatabase db = _readableDatabase();
        Cursor c = db.rawQuery(query, args);
        // COUNT(*) always returns one row, so column 0 holds the count, which is 0 for a session
        // with no messages.
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    public static ArrayList<TrackMessage> messagesForSession(int sessionPk) {
        String query = "SELECT * FROM track_message WHERE session_pk = ? ORDER BY time DESC";
        String[] args = { "" + sessionPk };
        return _messagesFromQuery(query, args);
    }

    /** Retrieves all of the TrackMessages for the most recent session for the given Device. */
    public static ArrayList<TrackMessage> messagesForMostRecentSession(int devicePk) {
        // The subquery picks the pk of the device's session with the latest start_time. If the
        // device has no sessions, it yields NULL, the equality matches nothing and the list is
        // empty.
        String query = "SELECT * FROM track_message WHERE session_pk = (SELECT pk FROM track_session" +
                " WHERE device_pk = ? ORDER BY start_time DESC LIMIT 1) ORDER BY time DESC";
        String[] args = { "" + devicePk };
        return _messagesFromQuery(query, args);
    }

    public static TrackMessage lastMessageForSession(int sessionPk) {
        // With LIMIT 1, _messageFromQuery returns the newest message by time, or null when the
        // session has none.
        String query = "SELECT * FROM track_message WHERE session_pk = ? ORDER BY time DESC LIMIT 1";
        String[] args = { "" + sessionPk };
        return _messageFromQuery(query, args);
    }
}
