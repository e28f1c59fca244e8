/*
 * Maps a wireless carrier between three forms: a row of the SQLite table `carriers`, a brisalor
 * carrier object, and this model's fields. attributesForDatabase and hydrateFromRow convert
 * between fields and rows, and both skip null values or absent columns. hydrateFromBrisaLorCarrier
 * copies a brisalor carrier into this model and saves it. insertCarriers does that for a whole
 * list. purgeStaleCarriers then deletes every row whose pk is not in a given list, so passing it
 * the result of insertCarriers leaves only those carriers in the table.
 */
package com.dravatia.spotconnectapp.Models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Carrier stored in table `carriers`, keyed by the id taken from the brisalor carrier it was
 * built from.
 */
public class WirelessCarrier extends SpotModel {
    private String _name;
    /** Domain used to send SMS messages by e-mail through this carrier. */
    private String _domain;
    private String _countryCode;

    public void setName(String name) { _name = name; }
    public String name() { return _name; }
    public String domain() { return _domain; }
    public void setDomain(String domain) { _domain = domain; }
    public String countryCode() { return _countryCode; }
    public void setCountryCode(String code) { _countryCode = code; }

    @Override
    protected ContentValues attributesForDatabase() {
        // Only non-null fields are put, so the values never carry a column for an unset field. The
        // pk goes in only when it is not the -1 sentinel.
        ContentValues cv = new ContentValues();
        String attr = name();
        if (attr != null) {
            cv.put("name", attr);
        }
        attr = domain();
        if (attr != null) {
            cv.put("domain", attr);
        }
        attr = countryCode();
        if (attr != null) {
            cv.put("country_code", attr);
        }
        int fk = pk();
        if (fk != -1) {
            cv.put("pk", fk);
        }
        return cv;
    }

    @Override
    protected void hydrateFromRow(Cursor cursor) {
        int column_index;
        // getColumnIndex gives -1 for a column the cursor lacks, so a query that selects fewer
        // columns leaves those fields as they were.
        column_index = cursor.getColumnIndex("pk");
        if (column_index != -1) {
            setPk(cursor.getInt(column_index));
        }

        column_index = cursor.getColumnIndex("name");
        if (column_index != -1) {
            setName(cursor.getString(column_index));
        }

        column_index = cursor.getColumnIndex("domain");
        if (column_index != -1) {
            setDomain(cursor.getString(column_index));
        }

        column_index = cursor.getColumnIndex("country_code");
        if (column_index != -1) {
            setCountryCode(cursor.getString(column_index));
        }
    }

    @Override
    protected String tableName() {
        return "carriers";
    }

    @Override
    protected boolean instanceExistsInDatabase() {
        // Costs one lookup: findByPk loads a fresh instance by the current pk and yields null when
        // no row matches.
        return WirelessCarrier.findByPk(_pk) != null;
    }

    /** Queries the database for the given primary key. */
    public static WirelessCarrier findByPk(int pk) {
        WirelessCarrier carrier = new WirelessCarrier();
        carrier.setPk(pk);
        // The carrier is returned only if refreshFromDatabase reports a matching row. _persisted
        // then marks it as loaded from the table.
        if (carrier.refreshFromDatabase()) {
            carrier._persisted = true;
        } else {
            carrier = null;
        }
        return carrier;
    }

    /**
     * Copies each non-null attribute of the source onto this carrier and then saves, so a null
     * source field keeps the value this instance already held. Example: a source with name "X", a
     * null domain and id 7 gives pk 7, name "X" and the old domain; an id of -1 leaves the pk
     * untouched.
     */
    public void hydrateFromBrisaLorCarrier(com.brisalor.model.WirelessCarrier carrier) {
        String attr = carrier.getName();
        if (attr != null) {
            this.setName(attr);
        }
        attr = carrier.getSmsEmailDomain();
        if (attr != null) {
            this.setDomain(attr);
        }
        attr = carrier.getCountryCode();
        if (attr != null) {
            this.setCountryCode(attr);
        }
        int pk = carrier.getId();
        if (pk != -1) {
            this.setPk(pk);
        }
        this.save();
    }

    /**
     * Builds and saves one local carrier per input. The output keeps only those whose _persisted
     * flag is set after the save, so it can be shorter than the input.
     */
    public static ArrayList<WirelessCarrier> insertCarriers(ArrayList<com.brisalor.model.WirelessCarrier> carriers) {
        ArrayList<WirelessCarrier> output = new ArrayList<WirelessCarrier>(carriers.size());
        for (com.brisalor.model.WirelessCarrier carr : carriers) {
            WirelessCarrier carrier = new WirelessCarrier();
            carrier.hydrateFromBrisaLorCarrier(carr);
            if (carrier._persisted) {
                output.add(carrier);
            }
        }
        return output;
    }

    public static int purgeStaleCarriers(ArrayList<WirelessCarrier> foundCarriers) {
        // The ids of the given carriers are spliced into the NOT IN list. The return value is the
        // number of rows deleted.
        String ids = SpotModel.formatListIds(foundCarriers);
        String where = "pk NOT IN (" + ids + ")";
        return _writableDatabase().delete("carriers", where, null);
    }

    /** Queries the database for all of the WirelessCarriers. */
    public static ArrayList<WirelessCarrier> all() {
        ArrayList<WirelessCarrier> carriers = new ArrayList<WirelessCarrier>();
        SQLiteDatabase db = _readableDatabase();

        // Rows come back sorted by name, each hydrated into a fresh instance. Unlike findByPk,
        // this does not set _persisted.
        String query = "SELECT * FROM carriers ORDER BY name";
        Cursor c = db.rawQuery(query, null);
        boolean hasCarrier = c.moveToFirst();
        while (hasCarrier) {
            WirelessCarrier carrier = new WirelessCarrier();
            carrier.hydrateFromRow(c);
            carriers.add(carrier);
            hasCarrier = c.moveToNext();
        }
        c.close();
        return carriers;
    }
}
