/*
 * Maps rows of the device_pdm join table onto DeviceMessage objects through the SpotModel hooks
 * for column values, cursor hydration, existence checks, updates and refreshes. Rows are
 * identified by the device_pk and pdm_pk pair rather than by the row pk, so existence, update,
 * refresh and pair deletes share one WHERE clause. Static helpers bulk-insert links from remote
 * predefined messages, purge links a device no longer reports, and hydrate one object per query
 * row.
 */
package com.dravatia.spotconnectapp.Models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/*~
 Join table between a PDM and a device. Records the ID of the device, the ID of the PDM, and the
 index of the PDM on the device.
 */
public class DeviceMessage extends SpotModel {

    public static final int DEVICE_MESSAGE_MAX = 15;

    /**
     * These have no initializers, so they start at 0; a column is left out of a write only when
     * its value was set to -1.
     */
    private int _devicePk, _messagePk, _index;

    public void setMessagePk(int pk) {
        _messagePk = pk;
    }
    public int messagePk() {
        return _messagePk;
    }

    public void setDevicePk(int pk) {
        _devicePk = pk;
    }
    public int devicePk() {
        return _devicePk;
    }

    public void setIndex(int index) {
        _index = index;
    }
    public  int index() {
        return _index;
    }

    /**
     * Builds the column map for a write, skipping device_pk, pdm_pk or d_index when the value is
     * -1; the row pk is not put in the map here.
     */
    @Override
    protected ContentValues attributesForDatabase() {
        ContentValues cv = new ContentValues();
        int fk = devicePk();
        if (fk != -1) {
            cv.put("device_pk", fk);
        }

        fk = messagePk();
        if (fk != -1) {
            cv.put("pdm_pk", fk);
        }

        fk = index();
        if (fk != -1) {
            cv.put("d_index", fk);
        }
        return cv;
    }

    @Override
    public String tableName() {
        return "device_pdm";
    }

    /**
     * Copies each known column of the cursor's current row into this object and skips any column
     * the query did not select, so a partial SELECT leaves the other fields as they were.
     */
    @Override
    protected void hydrateFromRow(Cursor c) {
        // pk
        int index = c.getColumnIndex("pk");
        if (index != -1) {
            setPk(c.getInt(index));

        }

        index = c.getColumnIndex("device_pk");
        if (index != -1) {
            setDevicePk(c.getInt(index));

        }

        index = c.getColumnIndex("pdm_pk");
        if (index != -1) {
            setMessagePk(c.getInt(index));

        }

        index = c.getColumnIndex("d_index");
        if (index != -1) {
            setIndex(c.getInt(index));
        }

    }

    /**
     * Any row with both keys counts, so two links for the same pair still report true.
     */
    @Override
    protected boolean instanceExistsInDatabase() {
        String query = "SELECT * FROM " + tableName() + " WHERE device_pk = ? AND pdm_pk = ?;";
        String[] args = new String[] { "" + devicePk(), "" + messagePk() };
        ArrayList<DeviceMessage> msgs = DeviceMessage.messagesFromQuery(query, args);
        return (msgs.size() > 0);

    }

    /**
     * Updates every row matching the pair; returns false without touching the database when no
     * column survives the -1 filter, otherwise true only if at least one row changed.
     */
    @Override
    protected boolean updateDatabase() {
        boolean changed;

        ContentValues cv = attributesForDatabase();
        if (cv.size() > 0) {
            SQLiteDatabase db = _writableDatabase();
            String whereClause = "device_pk = ? AND pdm_pk = ?";
            String[] args = { "" + devicePk(), "" + messagePk() };
            int affectedRows = db.update(tableName(), cv, whereClause, args);
            changed = (affectedRows > 0);
        } else {
            changed = false;
        }

        return changed;
    }

    /**
     * Re-reads this link through the inherited query-based refresh, keyed by the device and
     * message pair.
     */
    @Override
    protected boolean refreshFromDatabase() {
        String query = "SELECT * FROM " + tableName() + " WHERE device_pk = ? AND pdm_pk = ?";
        String[] args = new String[] { "" + devicePk(), "" + messagePk() };

        return refreshFromDatabase(query, args);
    }


    /**
     * The value named deviceEsn is bound to device_pk, and the argument order, device first, must
     * match the placeholders.
     */
    public static boolean delete(int messagePk, int deviceEsn) {
        String whereClause = "device_pk = ? AND pdm_pk = ?";
        String[] args = new String[] {
                "" + deviceEsn,
                "" + messagePk
        };

        int rows = _writableDatabase().delete("device_pdm", whereClause, args);

        return (rows > 0);
    }

    public static boolean delete(PredefinedMessage message, Device device) {
        return DeviceMessage.delete(message.pk(), device.pk());
    }

    /*~
     Removes any DeviceMessages for the given Device that are not in the provided list of
     DeviceMessages.
     */
    public static int purgeStaleMessages(ArrayList<DeviceMessage> foundMessages, int deviceEsn) {
        // Matches on the join row's own pk, so foundMessages must hold rows read back from this
        // table; every other row for the device is deleted and the count returned.
        String ids = SpotModel.formatListIds(foundMessages);
        String whereClause = "device_pk = ? AND pk NOT IN (" + ids + ")";
        String[] args = new String[] {
                deviceEsn + ""
        };
        return _writableDatabase().delete("device_pdm", whereClause, args);
    }

    public static int purgeStaleMessages(ArrayList<DeviceMessage> foundMessages, Device device) {
        return purgeStaleMessages(foundMessages, device.pk()) ;
    }

    /*~
     Removes any DeviceMessages for the given Device that are not in the provided list of
     PredefinedMessages.
     */
    public static int purgeStalePredefinedMessages(ArrayList<PredefinedMessage> foundMessages, int deviceEsn) {
        // Unlike purgeStaleMessages, rows are kept by pdm_pk, so the list holds message objects
        // whose pk values are message keys.
        String ids = SpotModel.formatListIds(foundMessages);
        String whereClause = "device_pk = ? AND pdm_pk NOT IN (" + ids + ")";
        String[] args = { deviceEsn + "" };
        return _writableDatabase().delete("device_pdm", whereClause, args);
    }



    /**
     * A message whose indexForDevice is -1 is skipped, and only links whose save succeeds are
     * refreshed and returned; e.g. indices 2, -1 and 5 yield at most two links.
     */
    public static ArrayList<DeviceMessage> insertMessagesFromBrisaLorMessages(ArrayList<com.brisalor.model.PredefinedMessage> messages, int deviceEsn) {
        ArrayList<DeviceMessage> newMessages = new ArrayList<DeviceMessage>();
        for (com.brisalor.model.PredefinedMessage message : messages) {
            DeviceMessage newMessage = new DeviceMessage();
            newMessage.setDevicePk(deviceEsn);
            newMessage.setMessagePk(message.getId());
            int newIndex = message.indexForDevice(deviceEsn);
            if (newIndex != -1) {
                newMessage.setIndex(newIndex);

                if (newMessage.save()) {
                    newMessage.refreshFromDatabase();
                    newMessages.add(newMessage);
                }
            }
        }

        return newMessages;
    }

    public static ArrayList<DeviceMessage> insertMessagesFromBrisaLorMessages(ArrayList<com.brisalor.model.PredefinedMessage> messages, Device device) {
        return insertMessagesFromBrisaLorMessages(messages, device.pk());
    }

    /**
     * Hydrates one DeviceMessage per row in cursor order from the read-only database and closes
     * the cursor; no rows gives an empty list.
     */
    private static ArrayList<DeviceMessage> messagesFromQuery(String query, String[] args) {
        ArrayList<DeviceMessage> messages = new ArrayList<DeviceMessage>();

        SQLiteDatabase db = _readableDatabase();
        Cursor c = db.rawQuery(query, args);

        if (c.moveToFirst()) {
            DeviceMessage message = new DeviceMessage();
            message.hydrateFromRow(c);
            messages.add(message);

            while (c.moveToNext()) {
                DeviceMessage nextMessage = new DeviceMessage();
                nextMessage.hydrateFromRow(c);
                messages.add(nextMessage);
            }
        }
        c.close();

        return messages;
    }

    public static ArrayList<DeviceMessage> messagesForDevice(Device device) {
        String q = "Select * FROM device_pdm WHERE device_pk = ?";
        String[] args = new String[] {
                device.pk() + ""
        };

        return messagesFromQuery(q, args);
    }

    public static ArrayList<DeviceMessage> all() {
        return messagesFromQuery("SELECT * FROM device_pdm", null);
    }



    /**
     * Returns the stored index only when exactly one row links the pair; zero rows or two
     * duplicate rows both give -1.
     */
    public static int indexForMessageOnDevice(int pdmPk, int devicePk) {
        String q = "SELECT * FROM device_pdm WHERE device_pk = ?  AND pdm_pk = ?";
        String[] args = new String[]{
                devicePk + "",
                pdmPk + ""
        };
        ArrayList<DeviceMessage> messages = messagesFromQuery(q, args);
        return (messages.size() == 1 ? messages.get(0).index() : -1);
    }



}
