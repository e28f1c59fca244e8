/*
 * Maps group_contacts rows, which link a contact group key to an address key, onto GroupContact
 * objects. A GroupContact is built from a remote address, which also saves a matching Address, and
 * the caller then sets the group key before saving. Static helpers purge a group's links to
 * addresses no longer present and run read queries by group, address or contact.
 */
package com.dravatia.spotconnectapp.Models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * DB Object for group_contacts
 */
public class GroupContact extends SpotModel {

    private int _groupPk;
    public void setGroupPk(int pk) {
        _groupPk = pk;
    }
    public int groupPk() {
        return _groupPk;
    }

    private int _addressPk;
    public void setAddressPk(int pk)    { _addressPk = pk; }
    public int addressPk()              { return _addressPk; }


    /**
     * Both keys start at 0 with no initializer and are skipped only when set to -1; the row pk is
     * not written.
     */
    @Override
    protected ContentValues attributesForDatabase() {
        ContentValues cv = new ContentValues();

        int fk = groupPk();
        if (fk != -1) {
            cv.put("group_pk", fk);
        }

        fk = addressPk();
        if (fk != -1) {
            cv.put("address_pk", fk);
        }

        return cv;
    }

    @Override
    protected String tableName() {
        return "group_contacts";
    }

    @Override
    protected void hydrateFromRow(Cursor c) {

        // pk
        int index = c.getColumnIndex("pk");
        if (index != -1) {
            setPk(c.getInt(index));
        }

        index = c.getColumnIndex("group_pk");
        if (index != -1) {
            setGroupPk(c.getInt(index));

        }

        index = c.getColumnIndex("address_pk");
        if (index != -1) {
            setAddressPk(c.getInt(index));

        }

    }

    /**
     * Takes the address key from the remote id unless it is -1, and saves an Address built from
     * the same remote object, so building a GroupContact writes to addresses even if this link is
     * never saved.
     */
    public void hydrateFromBrisaLorAddress(com.brisalor.model.Address address) {

        int fk = address.getId();
        if (fk != -1) {
            this.setAddressPk(fk);
        }

        // Create the Address instance and save it.
        Address newAddr = new Address();
        newAddr.hydrateFromBrisaLorAddress(address);
        newAddr.save();
    }

    /**
     * Existence is whatever the inherited query-based refresh reports for the row with the same
     * address and group keys.
     */
    @Override
    protected boolean instanceExistsInDatabase() {
        String query = "SELECT * FROM " + tableName() + " WHERE address_pk = ? AND group_pk = ?;";
        String[] args = new String[] { "" + addressPk(), "" + groupPk() };
        return refreshFromDatabase(query, args);
    }

    /**
     * The group key stays unset here; callers set it before saving.
     */
    public static GroupContact fromAddress(com.brisalor.model.Address address) {
        GroupContact gc = new GroupContact();
        gc.hydrateFromBrisaLorAddress(address);

        return gc;
    }

    /* ------------ Batch Operations ------------ */

    protected static int purgeStaleGroupContactsByAddressePk(String ids, Group group) {
        // ids is a preformatted list placed into the SQL; every link of this group whose
        // address_pk is outside it is deleted and the count returned.
        String whereClause = "group_pk = ? AND address_pk NOT IN (" + ids + ")";
        String[] args = new String[] {
                group.pk() + ""
        };
        return _writableDatabase().delete("group_contacts", whereClause, args);
    }

    /* ------------ Queries -------------- */

    private static ArrayList<GroupContact> objectsFromQuery(String query, String[] args) {
        // Hydrates one GroupContact per row from the read-only database and closes the cursor; no
        // rows gives an empty list.
        ArrayList<GroupContact> contacts = new ArrayList<GroupContact>();

        SQLiteDatabase db = _readableDatabase();
        Cursor c = db.rawQuery(query, args);
        for (boolean hasRow = c.moveToFirst(); hasRow; hasRow = c.moveToNext()) {
            GroupContact contact = new GroupContact();
            contact.hydrateFromRow(c);
            contacts.add(contact);
        }
        c.close();

        return contacts;
    }


    public static ArrayList<GroupContact> all() {
        return objectsFromQuery("SELECT * FROM group_contacts", null);
    }

    public static ArrayList<GroupContact> objectsInGroupForContact(int groupPk, int contactPk) {
        // Selects this group's links whose address belongs to the given contact, through a
        // subquery on addresses.contact_pk.
        String query = "SELECT * FROM " +
                "group_contacts WHERE " +
                "group_pk = ? AND " +
                "address_pk IN " +
                "(SELECT pk" +
                " FROM addresses" +
                " WHERE contact_pk = ?)";
        String[] args = new String[] { groupPk+"", contactPk+"" };
        return objectsFromQuery(query, args);
    }

    public static GroupContact findByGroupAndAddress(int groupPk, int addressPk) {
        String query = "SELECT * FROM group_contacts" +
                " WHERE group_pk = ? AND " +
                "address_pk = ? ";
        String[] args = { groupPk + "", addressPk + "" };
        ArrayList<GroupContact> contactGroups = objectsFromQuery(query, args);
        // Returns the first matching link, or null when none exists.
        return (!contactGroups.isEmpty()) ? contactGroups.get(0) : null;
    }
}
