/*
 * Represents one link row in device_contact_groups between a device, identified by its ESN/pk, and
 * a contact group; d_index holds the group's position on that device. Existence checks, updates
 * and refreshes find the row by the device_pk and group_pk pair. insertGroupsFromBrisaLorGroups
 * creates links from external ContactGroup objects. The purge methods delete the links of one
 * device, or of one group, whose other side is missing from a given id list.
 */
package com.dravatia.spotconnectapp.Models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brisalor.model.ContactGroup;

import java.util.ArrayList;

public class DeviceGroup extends SpotModel {

    public static final int DEVICE_GROUP_MAX = 11;

    /**
     * These int fields start at 0, not -1, so attributesForDatabase omits a column only after a
     * caller has set it to -1.
     */
    private int _groupPk, _devicePk;
    public void setGroupPk(int pk) { _groupPk = pk; }
    public int groupPk() { return _groupPk; }

    public void setDevicePk(int pk) { _devicePk = pk; }
    public int devicePk() { return _devicePk; }

    private int _index;
    public void setIndex(int index) { _index = index; }
    public int index() { return _index; }

    protected ContentValues attributesForDatabase() {

        ContentValues cv = new ContentValues();

        int key = devicePk();
        if (key != -1) cv.put("device_pk", key);

        key = groupPk();
        if (key != -1) cv.put("group_pk", key);

        key = index();
        if (key != -1) cv.put("d_index", key);

        return cv;
    }

    protected String tableName() { return "device_contact_groups"; }

    /**
     * Reading pk here lets a refresh that follows a save fill the inherited pk of the new row.
     */
    protected void hydrateFromRow(Cursor c) {

        int index = c.getColumnIndex("pk");
        if (index != -1) setPk(c.getInt(index));

        index = c.getColumnIndex("device_pk");
        if (index != -1) setDevicePk(c.getInt(index));

        index = c.getColumnIndex("group_pk");
        if (index != -1) setGroupPk(c.getInt(index));

        index = c.getColumnIndex("d_index");
        if (index != -1) setIndex(c.getInt(index));
    }

    protected boolean instanceExistsInDatabase() {
        String query = "SELECT * FROM " + tableName() + " WHERE device_pk = ? AND group_pk = ?;";
        String[] args = new String[2];
        args[0] = "" + devicePk();
        args[1] = "" + groupPk();

        ArrayList<DeviceGroup> groups = groupsFromQuery(query, args);
        return groups.size() > 0;
    }

    /**
     * Updates every row that matches the device/group pair with the current values. An instance
     * with no columns to write makes no call and returns false, and so does a pair with no
     * matching row.
     */
    protected boolean updateDatabase() {

        boolean updated = false;

        ContentValues cv = attributesForDatabase();
        if (cv.size() > 0) {

            SQLiteDatabase db = _writableDatabase();
            String whereClause = "device_pk = ? AND group_pk = ?";
            String[] args = new String[2];
            args[0] = "" + devicePk();
            args[1] = "" + groupPk();

            int affectedRows = db.update(tableName(), cv, whereClause, args);
            if (affectedRows > 0) updated = true;
        }
        return updated;
    }

    protected boolean refreshFromDatabase() {

        String query = "SELECT * FROM " + tableName() + " WHERE device_pk = ? AND group_pk = ?;";
        String[] args = new String[2];
        args[0] = "" + devicePk();
        args[1] = "" + groupPk();

        return refreshFromDatabase(query, args);
    }


    /**
     * Deletes the device's links whose group pk does not appear in formattedIds and returns the
     * number of rows deleted. formattedIds goes into the SQL text as it is, while the device ESN
     * is bound as a parameter.
     */
    protected static int purgeStaleGroups(String formattedIds, int deviceEsn) {
        String whereClause = "device_pk = ? AND group_pk NOT IN (" + formattedIds + ")";
        String[] args = new String[1];
        args[0] = "" + deviceEsn;
        SQLiteDatabase db = _writableDatabase();
        return db.delete("device_contact_groups", whereClause, args);
    }

    public static int purgeStaleGroups(ArrayList<DeviceGroup> foundGroups, Device device) {
        String idString = formatGroupIds(foundGroups);
        return purgeStaleGroups(idString, device.esn());
    }

    /**
     * Joins group pks with commas, e.g. groups with pks 3, 5 and 8 give "3,5,8", and an empty list
     * gives an empty string. The trailing comma is skipped by comparing each element with the last
     * one by reference.
     */
    public static String formatGroupIds(ArrayList<DeviceGroup> objs) {
        String ids = "";
        int lastIndex = objs.size() - 1;
        if (lastIndex >= 0) {
            DeviceGroup lastObj = objs.get(lastIndex);
            for (DeviceGroup obj : objs) {

                ids += obj.groupPk();
                if (obj != lastObj) ids += ",";
                } return ids;
            }
        return ids;
    }

    public static boolean delete(Group group, Device device) {

        String whereClause = "device_pk = ? AND group_pk = ?";
        String[] args = new String[2];
        args[0] = "" + device.esn();
        args[1] = "" + group.pk();
        SQLiteDatabase db = _writableDatabase();
        int rows = db.delete("device_contact_groups", whereClause, args);
        return rows > 0;
    }

    /**
     * Same purge, with the id list formatted by DatabaseManager.formatIdList.
     */
    protected static int purgeStaleGroups(ArrayList<String> foundGroupIds, int deviceEsn) {

        String idString = DatabaseManager.formatIdList(foundGroupIds);
        return purgeStaleGroups(idString, deviceEsn);
    }

    // returns the number of rows deleted (can be zero)
    protected static int purgeStaleDevices(ArrayList<String> foundDeviceIds, int groupPk) {

        String idString = DatabaseManager.formatIdList(foundDeviceIds);
        String whereClause = "group_pk = ? AND device_pk NOT IN (" + idString + ")";
        String[] args = new String[1];
        args[0] = "" + groupPk;
        SQLiteDatabase db = _writableDatabase();
        return db.delete("device_contact_groups", whereClause, args);
    }

    /**
     * device.pk() is the ESN here. A group whose indexForDevice returns -1 for this device gets no
     * link. Each saved link is refreshed, which loads its row pk and stored columns before it is
     * returned.
     */
    public static ArrayList<DeviceGroup> insertGroupsFromBrisaLorGroups(ArrayList<ContactGroup> groups, Device device) {

        int size = groups.size();
        ArrayList<DeviceGroup> newGroups = new ArrayList<DeviceGroup>(size);

        int devicePk = device.pk();

        for (ContactGroup group : groups) {

            DeviceGroup dGroup = new DeviceGroup();
            dGroup.setDevicePk(devicePk);
            dGroup.setGroupPk(group.getId());

            int newIndex = group.indexForDevice(devicePk);
            if (newIndex != -1) {
                dGroup.setIndex(newIndex);
                boolean inserted = dGroup.save();
                if (inserted) {
                    dGroup.refreshFromDatabase();
                    newGroups.add(dGroup);
                }
            }
        }
        return newGroups;
    }

    protected static ArrayList<DeviceGroup> groupsFromQuery(String query, String[] args) {

        ArrayList<DeviceGroup> groups = new ArrayList<DeviceGroup>();

        SQLiteDatabase db = _readableDatabase();
        Cursor c = db.rawQuery(query, args);
        if (c.moveToFirst()) {
            DeviceGroup group = new DeviceGroup();
            group.hydrateFromRow(c);
            groups.add(group);

            while (c.moveToNext()) {
                DeviceGroup nextGroup = new DeviceGroup();
                nextGroup.hydrateFromRow(c);
                groups.add(nextGroup);
            }
        }
        c.close();
        return groups;
    }

    public static ArrayList<DeviceGroup> groupsForDevice(Device device) {

        String query = "SELECT * FROM device_contact_groups WHERE device_pk = ?";
        String[] args = new String[1];
        args[0] = "" + device.pk();

        return groupsFromQuery(query, args);
    }

    /**
     * Returns the stored d_index only when exactly one row matches; no row, or more than one,
     * gives -1.
     */
    public static int indexForGroupOnDevice(int groupPk, int devicePk) {

        String query = "SELECT * FROM device_contact_groups WHERE device_pk = ? AND group_pk = ?";
        String[] args = new String[2];
        args[0] = "" + devicePk;
        args[1] = "" + groupPk;

        ArrayList<DeviceGroup> groups = groupsFromQuery(query, args);
        int index = -1;
        if (groups.size() == 1) {
            DeviceGroup group = groups.get(0);
            index = group.index();
        }
        return index;
    }
}
