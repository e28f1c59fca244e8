/*
 * Maps one row of the addresses table to an object and back, as either an SMS (phone number) or an
 * email destination belonging to a contact. Values arrive from a database cursor through
 * hydrateFromRow or from a com.brisalor.model.Address through hydrateFromBrisaLorAddress. They
 * leave through attributesForDatabase, which SpotModel uses together with tableName. Integer
 * fields use -1 to mean unset, so they are left out of writes. Static helpers load lists by
 * contact or group and delete rows missing from a freshly synced list.
 */
package com.dravatia.spotconnectapp.Models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Address extends SpotModel {

    private String  _email;
    private String  _phoneNumber;
    private String  _wirelessCarrier;
    /**
     * -1 marks an unset id; attributesForDatabase skips such values, so the column is not put into
     * the ContentValues.
     */
    private int     _carrierId = -1;
    private int     _contactId = -1;
    private String  _label;
    private String  _text;
    private AddressType  _type;
    private int     _trunk = -1;

    public void setEmail(String email) {
        this._email = email;
    }

    public String email() {
        return this._email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this._phoneNumber = phoneNumber;
    }

    public String phoneNumber() {
        return this._phoneNumber;
    }

    public void setTrunkPrefix(int trunk) {
        this._trunk = trunk;
    }

    public int trunkPrefix() {
        return this._trunk;
    }

    public void setWirelessCarrier(String wirelessCarrier) {
        this._wirelessCarrier = wirelessCarrier;
    }

    public String wirelessCarrier() {
        return this._wirelessCarrier;
    }

    public void setWirelessCarrierId(int carrierId) {
        this._carrierId = carrierId;
    }

    public int wirelessCarrierId() {
        return this._carrierId;
    }

    public void setContactPk(int contactId) {
        this._contactId = contactId;
    }

    public int contactPk() {
        return this._contactId;
    }

    public void setLabel(String label) {
        this._label = label;
    }

    public String label() {
        return this._label;
    }

    public void setText(String text) {
        this._text = text;
    }

    public String text() {
        return this._text;
    }

    /**
     * Matches "sms" ignoring case, and any other string gives EMAIL; type must not be null because
     * equalsIgnoreCase is called on it.
     */
    public void setType(String type) {
        if (type.equalsIgnoreCase("sms")) {
            this._type = AddressType.SMS;
        } else {
            this._type = AddressType.EMAIL;
        }
    }

    public void setType(AddressType type) {
        this._type = type;
    }

    /**
     * Inverse of AddressType.val(): 0 gives SMS and every other value gives EMAIL, so a stored 1
     * reads back as EMAIL.
     */
    public void setType(int type) {
        if (type == 0) {
            this._type = AddressType.SMS;
        } else {
            this._type = AddressType.EMAIL;
        }
    }

    public AddressType type() {
        return this._type;
    }

    /**
     * Builds the column values for a write, leaving out any int that is still -1 and any null
     * string. The carrier name goes to the column "carrirer", the same name hydrateFromRow reads.
     */
    @Override
    protected ContentValues attributesForDatabase() {
        ContentValues cv = new ContentValues();
        int val = this.pk();

        if (val != -1) {
            cv.put("pk", val);
        }

        val = contactPk();
        if (val != -1) {
            cv.put("contact_pk", val);
        }

        val = trunkPrefix();
        if (val != -1) {
            cv.put("trunk", val);
        }

        // The type is stored as its numeric val(): 0 for SMS, 1 for EMAIL.
        if (type() != null) {
            cv.put("type", type().val());
        }

        val = wirelessCarrierId();
        if (val != -1) {
            cv.put("carrier_id", val);
        }

        String attr = email();
        if (attr != null) {
            cv.put("email", attr);
        }

        attr = phoneNumber();
        if (attr != null) {
            cv.put("phonenumber", attr);
        }

        attr = wirelessCarrier();
        if (attr != null) {
            cv.put("carrirer", attr);
        }

        attr = email();
        if (attr != null) {
            cv.put("email", attr);
        }

        attr = label();
        if (attr != null) {
            cv.put("label", attr);
        }

        attr = text();
        if (attr != null) {
            cv.put("text", attr);
        }

        return cv;
    }

    @Override
    protected String tableName() {
        return "addresses";
    }

    /**
     * Copies each column the cursor has, because getColumnIndex returns -1 for an absent column
     * and a partial SELECT then leaves those fields untouched. pk is read without that check, so
     * every query used here must select it.
     */
    @Override
    protected void hydrateFromRow(Cursor cursor) {
        int index = cursor.getColumnIndex("pk");
        setPk(cursor.getInt(index));

        index = cursor.getColumnIndex("type");
        if (index != -1) {
            setType(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("carrier_id");
        if (index != -1) {
            setWirelessCarrierId(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("contact_pk");
        if (index != -1) {
            setContactPk(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("email");
        if (index != -1) {
            setEmail(cursor.getString(index));
        }

        index = cursor.getColumnIndex("phonenumber");
        if (index != -1) {
            setPhoneNumber(cursor.getString(index));
        }

        index = cursor.getColumnIndex("label");
        if (index != -1) {
            setLabel(cursor.getString(index));
        }

        index = cursor.getColumnIndex("text");
        if (index != -1) {
            setText(cursor.getString(index));
        }

        index = cursor.getColumnIndex("carrirer");
        if (index != -1) {
            setWirelessCarrier(cursor.getString(index));
        }

        index = cursor.getColumnIndex("trunk");
        if (index != -1) {
            setTrunkPrefix(cursor.getInt(index));
        }
    }

    /**
     * Copies a synced address, taking only non-null strings and ints other than -1. Email and
     * phone each set the type, and the phone block runs last, so an address carrying both ends up
     * as SMS. The long phone number becomes a string, so 5551234L gives "5551234". The trunk
     * prefix is copied only when a phone number is present.
     */
    public void hydrateFromBrisaLorAddress(com.brisalor.model.Address address) {

        String attr = address.getEmail();
        if (attr != null) {
            this.setEmail(attr);
            this.setType(AddressType.EMAIL);
        }

        attr = address.getWirelessCarrier();
        if (attr != null) {
            this.setWirelessCarrier(attr);
        }

        attr = address.getLabel();
        if (attr != null) {
            this.setLabel(attr);
        }

        attr = address.getAddressText();
        if (attr != null) {
            this.setText(attr);
        }

        int val = address.getContactId();
        if (val != -1) {
            this.setContactPk(val);
        }

        val = address.getWirelessCarrierId();
        if (val != -1) {
            this.setWirelessCarrierId(val);
        }

        val = address.getId();
        if (val != -1) {
            this.setPk(val);
        }

        if (address.getPhoneNumber() != -1L) {
            this.setPhoneNumber("" + address.getPhoneNumber());
            this.setType(AddressType.SMS);
            if (address.getTrunkPrefix() != -1) {
                setTrunkPrefix(address.getTrunkPrefix());
            }
        }

    }

    /**
     * Existence is checked by loading by pk; findByPk returns null when refreshFromDatabase finds
     * no row.
     */
    @Override
    protected boolean instanceExistsInDatabase() {
        return Address.findByPk(this.pk()) != null;
    }

    /**
     * Returns a loaded address marked as persisted, or null when no row has this pk.
     */
    static public Address findByPk(int pk) {
        Address address = new Address();
        address.setPk(pk);
        if (address.refreshFromDatabase()) {
            address._persisted = true;
        } else {
            address = null;
        }
        return address;
    }

    /**
     * Hydrates and saves each incoming address. Any address whose save returns false is left out,
     * so the result can be shorter than the input.
     */
    static public ArrayList<Address> insertFromFindMeSpoAddresses(ArrayList<com.brisalor.model.Address> addresses) {
        ArrayList<Address> newAddresses = new ArrayList<Address>();
        for (com.brisalor.model.Address spotAddress: addresses) {
            Address address = new Address();
            address.hydrateFromBrisaLorAddress(spotAddress);
            if (address.save()) {
                newAddresses.add(address);
            }
        }
        return newAddresses;
    }

    /**
     * Deletes this user's addresses that are not in foundAddresses, reaching the user through the
     * contacts subquery, and returns the number of rows deleted. The id text from formatListIds
     * goes straight into the SQL, and only the user pk is bound.
     */
    static public int purgeStaleAddresses(ArrayList<Address> foundAddresses, User user) {
        String ids = SpotModel.formatListIds(foundAddresses);
        String where = "pk NOT IN (" + ids + ") AND contact_pk IN (SELECT pk FROM contacts WHERE user_pk = ?)";
        String[] whereArgs = { "" + user.pk() };
        return _writableDatabase().delete("addresses", where, whereArgs);
    }

    /**
     * The same purge, limited to one contact's addresses. Contact.hydrateFromBrisaLorContact calls
     * it after saving the incoming addresses.
     */
    static public int purgeStaleAddresses(ArrayList<Address> foundAddresses, Contact contact) {
        String ids = SpotModel.formatListIds(foundAddresses);
        String where = "pk NOT IN (" + ids + ") AND contact_pk = ?";
        String[] whereArgs = { "" + contact.pk() };
        return _writableDatabase().delete("addresses", where, whereArgs);
    }

    /**
     * Builds one Address per result row. An empty result yields an empty list, and the cursor is
     * closed in both cases.
     */
    protected static ArrayList<Address> addressesFromQuery(String query, String[] params) {
        ArrayList<Address> results = new ArrayList<Address>();

        SQLiteDatabase db = _readableDatabase();
        Cursor cursor = db.rawQuery(query, params);
        if (cursor.moveToFirst()) {
            Address address = new Address();
            address.hydrateFromRow(cursor);
            results.add(address);

            while (cursor.moveToNext()) {
                address = new Address();
                address.hydrateFromRow(cursor);
                results.add(address);
            }
        }
        cursor.close();
        return results;
    }

    static public ArrayList<Address> addressesForContact(Contact contact) {
        String query = "SELECT * FROM addresses WHERE contact_pk = ?";
        String[] params = { "" + contact.pk() };
        return addressesFromQuery(query, params);
    }

    static public ArrayList<Address> addressesForGroup(Group group) {
        return addressesForGroup(group.pk());
    }

    static public ArrayList<Address> addressesForGroup(int groupPk) {
        // Addresses reach a group through group_contacts.address_pk and are sorted by label,
        // ignoring case.
        String query = "SELECT A.* FROM addresses as A INNER JOIN group_contacts as B ON B.address_pk = A.pk WHERE B.group_pk = ? ORDER BY A.label COLLATE NOCASE";
        String[] params = { "" + groupPk };
        return addressesFromQuery(query, params);
    }

    /**
     * val() is the integer stored in the type column, and setType(int) maps it back.
     */
    public enum AddressType{

        SMS(0),
        EMAIL(1);

        private int _val;

        AddressType(int val) {
            this._val = val;
        }

        public int val() { return _val; }

    }

}
