/*
 * Stores each device's messages in the table `history` and runs the queries over them.
 * attributesForDatabase maps the extra fields, beyond the time and position from TxMessage, to
 * columns, and hydrateFromRow maps them back. Booleans are written as "1" or "0", and coordinates
 * as decimal strings. Every finder runs its SQL through _messagesFromQuery, which hydrates one
 * instance per row. Finders that want a single result go through _messageFromQuery, which returns
 * null unless exactly one row came back. When asked, a valid flag narrows the queries, and
 * purgeInvalidMessages deletes the rows whose valid is 0.
 */
package com.dravatia.spotconnectapp.Models.txmessage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravatia.spotconnectapp.Models.DatabaseManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Message belonging to a device, stored in table `history`.
 */
public class HistoryMessage extends TxMessage {
    /**
     * -1 means no device; attributesForDatabase then leaves device_pk out.
     */
    private int _devicePk = -1;
    private String _groupName;
    private String _text;
    /**
     * Defaults to 0, not -1, so mode is stored unless it is set to -1.
     */
    private int _mode;
    private boolean _valid = false;
    private boolean _isAssist = false;
    private boolean _facebook = false;
    private boolean _twitter = false;

    public int devicePk() { return _devicePk; }

    public void setDevicePk(int devicePk) { _devicePk = devicePk; }

    public String groupName() { return _groupName; }

    public void setGroupName(String name) { _groupName = name; }

    public String text() { return _text; }

    public void setText(String text) { _text = text; }

    @Override
    public int mode() { return _mode; }

    public void setMode(int mode) { _mode = mode; }

    public void setValid(boolean valid) { _valid = valid; }

    @Override
    public boolean valid() { return _valid; }

    public void setIsAssist(boolean assist) { _isAssist = assist; }

    public boolean isAssist() { return _isAssist; }

    public void setSentToFacebook(boolean sent) { _facebook = sent; }

    public boolean sentToFacebook() { return _facebook; }

    public void setSentToTwitter(boolean sent) { _twitter = sent; }

    public boolean sentToTwitter() { return _twitter; }

    @Override
    protected ContentValues attributesForDatabase() {
        ContentValues cv = new ContentValues();
        int val = devicePk();
        if (val != -1) {
            cv.put("device_pk", val);
        }
        val = mode();
        if (val != -1) {
            cv.put("mode", val);
        }
        if (_time != null) {
            String time = DatabaseManager.formatDateTime(_time);
            cv.put("time", time);
        }
        String attr = text();
        if (attr != null) {
            cv.put("text", attr);
        }
        attr = groupName();
        if (attr != null) {
            cv.put("group_name", attr);
        }
        // Coordinates and flags are always written, as strings. Doubles go through string
        // concatenation, so 12.5 becomes "12.5". Booleans become "1" or "0", with the Facebook
        // flag in facespace and the Twitter flag in twits.
        cv.put("lat", "" + _latitude);
        cv.put("lng", "" + _longitude);
        cv.put("valid", "" + (_valid ? 1 : 0));
        cv.put("assist", "" + (_isAssist ? 1 : 0));
        cv.put("facespace", "" + (_facebook ? 1 : 0));
        cv.put("twits", "" + (_twitter ? 1 : 0));
        return cv;
    }

    @Override
    protected void hydrateFromRow(Cursor cursor) {
        int column_index;
        int val;

        column_index = cursor.getColumnIndex("pk");
        if (column_index != -1) {
            setPk(cursor.getInt(column_index));
        }

        column_index = cursor.getColumnIndex("device_pk");
        if (column_index != -1) {
            setDevicePk(cursor.getInt(column_index));
        }

        column_index = cursor.getColumnIndex("mode");
        if (column_index != -1) {
            setMode(cursor.getInt(column_index));
        }

        // lat and lng are read as strings and parsed with Double.parseDouble, mirroring how
        // attributesForDatabase writes them.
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


        column_index = cursor.getColumnIndex("group_name");
        if (column_index != -1) {
            setGroupName(cursor.getString(column_index));
        }

        column_index = cursor.getColumnIndex("text");
        if (column_index != -1) {
            setText(cursor.getString(column_index));
        }

        column_index = cursor.getColumnIndex("time");
        if (column_index != -1) {
            String date_string = cursor.getString(column_index);
            if (date_string == null) {
                setTime(null);
            }
            // A time string that fails to parse is ignored, so the message keeps its previous
            // time, which is null for a fresh instance.
            try {
                Date d = DatabaseManager.dateFromDateTimeString(date_string);
                setTime(d);
            } catch (ParseException e) {
            }
        }

        // Flags are read as integers, and any value above 0 counts as true. This matches the "1"
        // and "0" that attributesForDatabase writes.
        column_index = cursor.getColumnIndex("assist");
        if (column_index != -1) {
            val = cursor.getInt(column_index);
            setIsAssist(val > 0);
        }

        column_index = cursor.getColumnIndex("valid");
        if (column_index != -1) {
            val = cursor.getInt(column_index);
            setValid(val > 0);
        }

        column_index = cursor.getColumnIndex("facespace");
        if (column_index != -1) {
            val = cursor.getInt(column_index);
            setSentToFacebook(val > 0);
        }

        column_index = cursor.getColumnIndex("twits");
        if (column_index != -1) {
            val = cursor.getInt(column_index);
            setSentToTwitter(val > 0);
        }
    }

    @Override
    public String tableName() {
        return "history";
    }

    @Override
    protected boolean instanceExistsInDatabase() {
        return findByPk(pk()) != null;
    }

    /**
     * Runs the raw query and hydrates one new HistoryMessage per row, in cursor order. The finally
     * block closes the cursor even when hydration throws, for example on a lat value that is not a
     * number.
     */
    private static ArrayList<HistoryMessage> _messagesFromQuery(String query, String[] args) {
        ArrayList<HistoryMessage> messages = new ArrayList<HistoryMessage>();
        SQLiteDatabase db = _readableDatabase();
        Cursor c = db.rawQuery(query, args);
        try {
            boolean reading = c.moveToFirst();
            while (reading) {
                HistoryMessage message = new HistoryMessage();
                message.hydrateFromRow(c);
                messages.add(message);
                reading = c.moveToNext();
            }
        } finally {
            c.close();
        }
        return messages;
    }

    private static HistoryMessage _messageFromQuery(String query, String[] args) {
        ArrayList<HistoryMessage> msgs = _messagesFromQuery(query, args);
        // Yields null both for no rows and for more than one. So a pk lookup or a LIMIT 1 query
        // gets either its row or null.
        return msgs.size() == 1 ? msgs.get(0) : null;
    }

    /** Queries the database for the model with the given primary key. */
    public static HistoryMessage findByPk(int pk) {
        String query = "SELECT * FROM history WHERE pk = ?;";
        String[] args = {"" + pk};
        return _messageFromQuery(query, args);
    }

    /** Finds the most recent message of the given mode for the given device. */
    public static HistoryMessage lastMessageForDeviceInMode(int devicePk, int mode, boolean valid) {
        // Device and mode are bound as arguments. When valid is true, a condition on valid is
        // appended before the ordering, and LIMIT 1 keeps only the first row by time descending.
        String query = "SELECT * FROM history WHERE device_pk = ? AND mode = ?";
        if (valid) {
            query += "AND valid > 0";
        }
        query += " ORDER BY time DESC LIMIT 1";
        String[] args = {"" + devicePk, "" + mode};
        return _messageFromQuery(query, args);
    }

    public static ArrayList<HistoryMessage> messagesInModesBetweenDates(
            int devicePk, int[] modes, Date beginDate, Date endDate, boolean valid) {
        String begin = DatabaseManager.formatDateTime(beginDate);
        String end = DatabaseManager.formatDateTime(endDate);
        // The modes are inlined through formatIntArray instead of being bound; only the device and
        // the two formatted dates are arguments. The dates go through the same formatDateTime used
        // when storing time, and BETWEEN includes both ends.
        String query = "SELECT * FROM history WHERE device_pk = ? AND mode IN (" +
                DatabaseManager.formatIntArray(modes) + ") AND time BETWEEN ? AND ?";
        if (valid) {
            query += "AND valid > 0";
        }
        query += " ORDER BY time DESC";

        String[] args = {"" + devicePk, begin, end};
        return _messagesFromQuery(query, args);
    }

    public static ArrayList<HistoryMessage> messagesInModes(int devicePk, int[] modes, boolean valid) {
        // Same filter as messagesInModesBetweenDates but with no time range: every matching
        // message of the device, ordered by time descending.
        String query = "SELECT * FROM history WHERE device_pk = ? AND mode IN (" +
                DatabaseManager.formatIntArray(modes) + ")";
        if (valid) {
            query += "AND valid > 0";
        }
        query += " ORDER BY time DESC";
        String[] args = {"" + devicePk};
        return _messagesFromQuery(query, args);
    }

    public static int purgeInvalidMessages() {
        // Deletes every row whose valid equals 0 and returns how many were removed.
        String where = "valid = ?";
        String[] args = {"0"};
        return _writableDatabase().delete("history", where, args);
    }
}
