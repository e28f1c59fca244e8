/*
 * Persists contact groups in contact_groups and mirrors remote ContactGroup objects into local
 * rows. Importing a remote group saves the group, then a GroupContact with its Address for each
 * address and a DeviceGroup for each device slot that has an index; the resync path then deletes
 * group contacts and device links the remote group no longer lists. Read queries return groups for
 * a user, for a device in slot order, for one device slot, or for a user minus those already on a
 * device.
 */
package com.dravatia.spotconnectapp.Models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brisalor.model.ContactGroup;

import java.util.ArrayList;

/**
 * DB object for contact_groups
 */
public class Group extends SpotModel {

    private String _name;
    public void setName(String name)  { _name = name; }
    public String name()             { return _name; }

    /**
     * No initializer, so it is 0 until set; the batch import sets it before the first save.
     */
    private int _userPk;
    public int userPk()                 { return _userPk; }
    public void setUserPk(int pk)       { _userPk = pk; }

    /**
     * pk is written when not -1, so a group imported with its remote id keeps that id as its local
     * key; a null name or -1 user key is left out.
     */
    protected ContentValues attributesForDatabase() {
        ContentValues cv = new ContentValues();

        String attr = name();
        if (attr != null) {
            cv.put("name", attr);
        }

        int fk = pk();
        if (fk != -1) {
            cv.put("pk", fk);
        }

        fk = userPk();
        if (fk != -1) {
            cv.put("user_pk", fk);
        }

        return cv;
    }

    protected String tableName() {
        return "contact_groups";
    }

    protected void hydrateFromRow(Cursor c) {

        // pk
        int index = c.getColumnIndex("pk");
        if (index != -1) {
            setPk(c.getInt(index));
        }

        index = c.getColumnIndex("name");
        if (index != -1) {
            setName(c.getString(index));
        }

        index = c.getColumnIndex("user_pk");
        if (index != -1) {
            setUserPk(c.getInt(index));
        }

    }

    /**
     * Saves before the loops so the group row is written before rows that point at it. A device is
     * linked only when both its id and its slot index differ from -1, e.g. a device whose
     * indexForDevice returns -1 gets no DeviceGroup.
     */
    public void hydrateFromBrisaLorContactGroup(ContactGroup brisaLorContactGroup) {

        String attr = brisaLorContactGroup.getName();
        if (attr != null) {
            setName(attr);
        }

        int pk = brisaLorContactGroup.getId();
        if (pk != -1) {
            setPk(pk);
        }

        save();

        for (com.brisalor.model.Address address : brisaLorContactGroup.getAddresses()) {
            GroupContact cg = GroupContact.fromAddress(address);
            cg.setGroupPk(this.pk());
            cg.save();
        }

        int [] deviceIds = brisaLorContactGroup.deviceIds();
        for (int deviceEsn : deviceIds) {
            int index = brisaLorContactGroup.indexForDevice(deviceEsn);
            if ((deviceEsn != -1) && (index != -1)) {
                DeviceGroup dgroup = new DeviceGroup();
                dgroup.setGroupPk(this.pk());
                dgroup.setDevicePk(deviceEsn);
                dgroup.setIndex(index);
                dgroup.save();
            }
        }
    }

    public void setAttributesFromBrisaLorContactGroup(ContactGroup group) {
        // hydrateFromBrisaLorContactGroup already saves the contacts. The loop below saves them
        // again only to collect the address ids to keep.
        hydrateFromBrisaLorContactGroup(group);

        // Clean up GroupContacts that belong to this group but no longer exist.
        ArrayList<String> foundIds = new ArrayList<String>();
        for (com.brisalor.model.Address address : group.getAddresses()) {
            GroupContact gc = GroupContact.fromAddress(address);
            gc.setGroupPk(this.pk());
            if (gc.save()) {
                foundIds.add(address.getId() + "");
            }
        }

        // Only addresses whose second save succeeded are kept; any group_contacts row of this
        // group with another address_pk is deleted.
        String ids = DatabaseManager.formatIdList(foundIds);
        GroupContact.purgeStaleGroupContactsByAddressePk(ids, this);

        // Clean up DeviceGroups that belong to this group but no longer exist
        int size = group.deviceCount();
        // Only the first deviceCount entries of deviceIds are kept; this group's device links
        // outside that set are removed.
        int [] deviceIds = group.deviceIds();
        foundIds = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            foundIds.add(deviceIds[i] + "");
        }

        DeviceGroup.purgeStaleDevices(foundIds, pk());
    }

    protected boolean instanceExistsInDatabase() {
        return (findByPk(_pk) != null);
    }

    /**
     * Returns an instance marked persisted when refreshing by this pk succeeds, or null.
     */
    public static Group findByPk(int pk) {
        Group group = new Group();
        group.setPk(pk);
        if (group.refreshFromDatabase()) {
            group._persisted = true;
        } else {
            group = null;
        }

        return group;
    }

    /* -------- Batch Operations -------- */


    public static ArrayList<Group> insertContactGroups(ArrayList<ContactGroup> groups, User user) {
        // The user key is set before hydrating because hydrating already saves, so the first write
        // carries user_pk; the group is then saved again and returned only if that save succeeds.
        ArrayList<Group> output = new ArrayList<Group>();

        for (ContactGroup group : groups) {
            Group newGroup = new Group();
            newGroup.setUserPk(user.pk());
            newGroup.hydrateFromBrisaLorContactGroup(group);
            if (newGroup.save()) {
                newGroup._persisted = true;
                output.add(newGroup);
            }
        }

        return output;
    }

    /**
     * Deletes this user's groups whose pk is not among the given groups and returns the number of
     * rows removed.
     */
    public static int purgeStaleGroups(ArrayList<Group> groups, User user) {
        String ids = SpotModel.formatListIds(groups);
        String whereClause = "user_pk = ? AND pk NOT IN (" + ids + ")";
        String[] args = new String[] {
                user.pk()+""
        };

        return _writableDatabase().delete("contact_groups", whereClause, args);
    }


    /* -------- Queries - don't forget _writableDatabase vs _readableDatabase -------- */
    protected static ArrayList<Group> groupsFromQuery(String query, String[] args) {
        // Hydrates one Group per row from the read-only database and closes the cursor; no rows
        // gives an empty list.
        ArrayList<Group> groups = new ArrayList<Group>();

        SQLiteDatabase db = _readableDatabase();
        Cursor c = db.rawQuery(query, args);

        if (c.moveToFirst()) {
            Group group = new Group();
            group.hydrateFromRow(c);
            groups.add(group);

            while (c.moveToNext()) {
                Group nextGroup = new Group();
                nextGroup.hydrateFromRow(c);
                groups.add(nextGroup);
            }
        }
        c.close();

        return groups;
    }

    public static ArrayList<Group> groupsForUser(User user) {
        String query = "SELECT * FROM contact_groups WHERE user_pk = ? ORDER BY name COLLATE NOCASE";
        String[] args = new String[] { user.pk() + "" };
        return groupsFromQuery(query, args);
    }

    public static ArrayList<Group> groupsForDevice(Device device) {
        // Joining through device_contact_groups makes the list follow the device's slot order,
        // d_index ascending, not name.
        String query = "SELECT A.* FROM contact_groups as A INNER JOIN device_contact_groups as B ON B.group_pk = A.pk WHERE B.device_pk = ? ORDER BY B.d_index ASC";
        String[] args = new String[] { device.pk() + "" };
        ArrayList<Group> groups = Group.groupsFromQuery(query, args);

        return groups;
    }

    public static Group groupForDeviceWithIndex(int devicePk, int index) {
        String query = "SELECT A.* FROM contact_groups as A INNER JOIN device_contact_groups as B ON B.group_pk = A.pk WHERE B.device_pk = ? AND B.d_index = ?";
        String[] args = new String[] { devicePk + "", index + "" };
        ArrayList<Group> groups = Group.groupsFromQuery(query, args);
        // Returns the first matching group, or null when the slot is empty.
        return (groups.size() > 0 ? groups.get(0) : null);
    }

    /**
     * Gets all of the Group objects belonging to the given User, but only if they don't already belong to the
     * given Device.
     */
    public static ArrayList<Group> groupsForUserExcludingDevice(User user, Device device) {
        // The subquery collects groups already linked to the device, so only the user's unlinked
        // groups remain, sorted by name ignoring case.
        String query = "SELECT * FROM contact_groups WHERE " +
                "user_pk = ? AND " +
                "pk NOT IN ( " +
                "SELECT group_pk FROM device_contact_groups WHERE " +
                "device_pk = ?) ORDER BY name COLLATE NOCASE";
        String[] args = new String[] { user.pk() + "", device.pk() + "" };
        return Group.groupsFromQuery(query, args);
    }



    public static ArrayList<Group> all() {
        return groupsFromQuery("SELECT * FROM contact_groups", null);
    }

}
