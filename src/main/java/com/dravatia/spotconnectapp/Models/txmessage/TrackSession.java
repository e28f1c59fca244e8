/*
 * Stores each device's tracking sessions in the table `track_session`, each with a start time, an
 * end time and a device pk. A time is written through DatabaseManager.formatDateTime only when it
 * is non-null. On reading, a time that fails to parse is ignored. Every finder goes through
 * _sessionsFromQuery, which hydrates one session per row. The per-device finders order by
 * start_time descending, so the first result is the session that started last.
 */
package com.dravatia.spotconnectapp.Models.txmessage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravatia.spotconnectapp.Models.DatabaseManager;
import com.dravatia.spotconnectapp.Models.SpotModel;

import java.util.ArrayList;
import java.util.Date;

/**
 * Models a track session.  Stored in the table `track_session`.  One to many relationship with
 * TrackMessage where the model references the TrackSession it belongs with the model's `session_pk`
 * field.
 */
public class TrackSession extends SpotModel {
    private Date _startTime;
    private Date _endTime;
    /**
     * Defaults to 0; attributesForDatabase leaves device_pk out only when this is -1.
     */
    private int _devicePk;

    public void setStartTime(Date time) {
        _startTime = time;
    }

    public Date startTime() {
        return _startTime;
    }

    public void setEndTime(Date time) {
        _endTime = time;
    }

    public Date endTime() {
        return _endTime;
    }

    public void setDevicePk(int pk) {
        _devicePk = pk;
    }

    public int devicePk() {
        return _devicePk;
    }

    @Override
    protected ContentValues attributesForDatabase() {
        ContentValues cv = new ContentValues();
        int val = devicePk();
        if (val != -1) {
            cv.put("device_pk", val);
        }

        // Null times are left out, so a session with no end time writes no end_time.
        if (_startTime != null) {
            String time = DatabaseManager.formatDateTime(_startTime);
            cv.put("start_time", time);
        }

        if (_endTime != null) {
            String time = DatabaseManager.formatDateTime(_endTime);
            cv.put("end_time", time);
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

        column_index = cursor.getColumnIndex("start_time");
        if (column_index != -1) {
            String dateString = cursor.getString(column_index);
            // Parse failures are swallowed and leave the field as it was, so a malformed
            // start_time gives a null start on a fresh instance.
            try {
                Date d = DatabaseManager.dateFromDateTimeString(dateString);
                setStartTime(d);
            } catch (Exception e) {
            }
        }

        column_index = cursor.getColumnIndex("end_time");
        if (column_index != -1) {
            String dateString = cursor.getString(column_index);
            try {
                Date d = DatabaseManager.dateFromDateTimeString(dateString);
                setEndTime(d);
            } catch (Exception e) {
            }
        }

        column_index = cursor.getColumnIndex("device_pk");
        if (column_index != -1) {
            setDevicePk(cursor.getInt(column_index));
        }
    }

    @Override
    protected String tableName() {
        return "track_session";
    }

    @Override
    protected boolean instanceExistsInDatabase() {
        // The session counts as existing only when findByPk, looking up its current pk, finds
        // exactly one row.
        return TrackSession.findByPk(pk()) != null;
    }

    /**
     * Hydrates one new session per row. The finally block closes the cursor even when hydration
     * throws.
     */
    private static ArrayList<TrackSession> _sessionsFromQuery(String query, String[] args) {
        ArrayList<TrackSession> sessions = new ArrayList<TrackSession>();
        SQLiteDatabase db = _readableDatabase();
        Cursor c = db.rawQuery(query, args);
        try {
            boolean reading = c.moveToFirst();
            while (reading) {
                TrackSession session = new TrackSession();
                session.hydrateFromRow(c);
                sessions.add(session);
                reading = c.moveToNext();
            }
        } finally {
            c.close();
        }
        return sessions;
    }

    public static ArrayList<TrackSession> sessionsForDevice(int devicePk) {
        String query = "SELECT * FROM track_session" +
                " WHERE device_pk = ?" +
                " ORDER BY start_time DESC";
        String[] args = { "" + devicePk };
        return _sessionsFromQuery(query, args);
    }

    public static TrackSession lastSessionForDevice(int devicePk) {
        String query = "SELECT * FROM track_session" +
                        " WHERE device_pk = ?" +
                        " ORDER BY start_time DESC LIMIT 1";
        String[] args = {"" + devicePk};
        ArrayList<TrackSession> sessions = _sessionsFromQuery(query, args);
        // LIMIT 1 leaves at most one row, and an empty result gives null.
        return sessions.size() > 0 ? sessions.get(0) : null;
    }

    public static TrackSession findByPk(int pk) {
        String query = "SELECT * FROM track_session" +
                " WHERE pk = ?";
        String[] args = { "" + pk };
        ArrayList<TrackSession> sessions = _sessionsFromQuery(query, args);
        // Returns null unless exactly one row has this pk.
        return sessions.size() == 1 ? sessions.get(0) : null;
    }
}
