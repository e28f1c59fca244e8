/*
 * Maps a row of the contacts table, which ties a first and last name to a user, and syncs contacts
 * and their addresses from com.brisalor.model objects. hydrateFromBrisaLorContact copies the
 * synced fields and saves the contact if it is not yet persisted. It then saves each address under
 * the contact's pk and purges that contact's addresses that were not in the sync. insertContacts
 * next sets the user pk and saves again, and purgeNotFoundContacts removes the user's contacts
 * missing from that result. Query helpers rebuild contacts from cursors and mark them persisted.
 */
package com.dravatia.spotconnectapp.Models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Contact extends SpotModel {

    private String _firstname;
    private String _lastname;
    private int _userPk;

    /**
     * -1 means no owning user, so attributesForDatabase leaves user_pk out until setUserPk is
     * called.
     */
    public Contact() {
        _userPk = -1;
    }

    public void setFirstname(String firstname) {
        this._firstname = firstname;
    }

    public String firstname() {
        return this._firstname;
    }

    public void setLastname(String lastname) {
        this._lastname = lastname;
    }

    public String lastname() {
        return this._lastname;
    }

    /**
     * Joins the names with one space and then trims, so "Ana" and "" give "Ana".
     */
    public String fullName() {
        return new String(_firstname + " " + _lastname).trim();
    }

    public void setUserPk(int userPk) {
        this._userPk = userPk;
    }

    public int userPk() {
        return this._userPk;
    }

    public void hydrateFromBrisaLorContact(com.brisalor.model.Contact contact) {
        String attr = contact.getFirstname();
        if (attr != null) {
            this.setFirstname(attr);
        }

        attr = contact.getLastname();
        if (attr != null) {
            this.setLastname(attr);
        }

        int val = contact.getId();
        if (val != -1) {
            this.setPk(val);
        }

        ArrayList<com.brisalor.model.Address> addresses = contact.getAddresses();

        // Saved here so that this.pk() below refers to a stored contact before the addresses are
        // written with it as contact_pk.
        if (!this._persisted) {
            save();
        }

        ArrayList<Address> found = new ArrayList<Address>();

        // Every address is added to found whether or not its save succeeds, so the purge below
        // keeps all of them.
        for (com.brisalor.model.Address address: addresses) {
            Address addr = new Address();
            addr.hydrateFromBrisaLorAddress(address);
            addr.setContactPk(this.pk());
            addr.save();
            found.add(addr);
        }

        // Deletes this contact's stored addresses that were not in the incoming list.
        Address.purgeStaleAddresses(found, this);
    }

    @Override
    protected ContentValues attributesForDatabase() {

        ContentValues cv = new ContentValues();

        String attr = firstname();
        if (attr != null) {
            cv.put("firstname", attr);
        }

        attr = lastname();
        if (attr != null) {
            cv.put("lastname", attr);
        }

        int val = userPk();
        if (val != -1) {
            cv.put("user_pk", val);
        }

        if (this.pk() != -1) {
            cv.put("pk", this.pk());
        }

        return cv;
    }

    @Override
    protected String tableName() {
        return "contacts";
    }

    /**
     * Unlike Address, this marks the instance as persisted, since it was built from a stored row.
     */
    @Override
    protected void hydrateFromRow(Cursor cursor) {

        int index = cursor.getColumnIndex("pk");
        if (index != -1) {
            this.setPk(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("firstname");
        if (index != -1) {
            this.setFirstname(cursor.getString(index));
        }

        index = cursor.getColumnIndex("lastname");
        if (index != -1) {
            this.setLastname(cursor.getString(index));
        }

        index = cursor.getColumnIndex("user_pk");
        if (index != -1) {
            this.setUserPk(cursor.getInt(index));
        }

        this._persisted = true;
    }

    @Override
    protected boolean instanceExistsInDatabase() {
        return Contact.findByPk(this.pk()) != null;
    }

    static public Contact findByPk(int pk) {
        Contact contact = new Contact();
        contact.setPk(pk);
        if (contact.refreshFromDatabase()) {
            contact._persisted = true;
        } else {
            contact = null;
        }
        return contact;
    }

    /**
     * The user pk is set after hydration, so the save inside hydrateFromBrisaLorContact runs
     * without it and this second save writes user_pk. Only contacts whose save returns true are
     * marked persisted and returned.
     */
    static public ArrayList<Contact> insertContacts(ArrayList<com.brisalor.model.Contact> contacts, int userPk) {
        ArrayList<Contact> output = new ArrayList<Contact>();
        for (com.brisalor.model.Contact spotContact: contacts) {
            Contact contact = new Contact();
            contact.hydrateFromBrisaLorContact(spotContact);
            contact.setUserPk(userPk);
            if (contact.save()) {
                contact._persisted = true;
                output.add(contact);
            }
        }
        return output;
    }

    static public ArrayList<Contact> insertContacts(ArrayList<com.brisalor.model.Contact> contacts, User user) {
        return Contact.insertContacts(contacts, user.pk());
    }

    /**
     * Deletes the user's contacts whose pk is not in foundContacts and returns the count. The ids
     * go straight into the SQL, and the user pk is bound.
     */
    static public int purgeNotFoundContacts(ArrayList<Contact> foundContacts, int userPk) {
        String ids = SpotModel.formatListIds(foundContacts);
        String where = "user_pk = ? AND pk NOT IN (" + ids + ")";
        String[] whereArgs = { "" + userPk };
        return _writableDatabase().delete("contacts", where, whereArgs);
    }

    static public int purgeNotFoundContacts(ArrayList<Contact> foundContacts, User user) {
        return Contact.purgeNotFoundContacts(foundContacts, user.pk());
    }

    protected static ArrayList<Contact> contactsFromQuery(String query, String[] params) {
        ArrayList<Contact> results = new ArrayList<Contact>();

        SQLiteDatabase db = _readableDatabase();
        Cursor cursor = db.rawQuery(query, params);
        if (cursor.moveToFirst()) {
            Contact contact = new Contact();
            contact.hydrateFromRow(cursor);
            results.add(contact);

            while (cursor.moveToNext()) {
                contact = new Contact();
                contact.hydrateFromRow(cursor);
                results.add(contact);
            }
        }
        cursor.close();
        return results;
    }

    static public ArrayList<Contact> contactsForUser(User user) {
        // Sorted by first name, then last name, ignoring case.
        String query = "SELECT * FROM contacts WHERE user_pk = ? ORDER BY firstname COLLATE NOCASE, lastname COLLATE NOCASE";
        String[] params = { "" + user.pk() };
        return Contact.contactsFromQuery(query, params);
    }

    static public ArrayList<Contact> all() {
        String query = "SELECT * FROM contacts";
        return Contact.contactsFromQuery(query, null);
    }

}
