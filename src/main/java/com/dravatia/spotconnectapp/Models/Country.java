/*
 * Maps the countries table, which holds a country's name, code, short code and trunk prefix, and
 * syncs it from com.brisalor.model.Country lists. Unlike the other models, a country is looked up
 * by its code. refreshFromDatabase is overridden to query by code, and instanceExistsInDatabase
 * relies on it, so existence is judged by code rather than by pk. attributesForDatabase never
 * writes pk. The query helpers build lists one row at a time.
 */
package com.dravatia.spotconnectapp.Models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Country extends SpotModel {

    private String _name;
    private String _code;
    private String _shortCode;
    /**
     * No -1 default is assigned here, so this starts at 0, and attributesForDatabase writes that 0
     * because it skips only -1.
     */
    private int _trunk;

    public void setName(String name) {
        this._name = name;
    }

    public String name() {
        return this._name;
    }

    public void setCode(String code) {
        this._code = code;
    }

    public String code() {
        return this._code;
    }

    public void setShortCode(String shortCode) {
        this._shortCode = shortCode;
    }

    public String shortCode() {
        return this._shortCode;
    }

    public void setTrunkPrefix(int trunkPrefix) {
        this._trunk = trunkPrefix;
    }

    public int trunkPrefix() {
        return this._trunk;
    }

    /**
     * For example, trunk 33 and name "France" give "(+33) France".
     */
    public String namePrefixed() {
        return "(+" + trunkPrefix() + ") " + name();
    }

    /**
     * Existence means a row with this code, found through the overridden refreshFromDatabase.
     */
    @Override
    public boolean instanceExistsInDatabase() {
        return this.refreshFromDatabase();
    }

    @Override
    protected String tableName() {
        return "countries";
    }

    /**
     * pk is never written, so rows are matched by code. Null strings and a trunk of -1 are
     * skipped.
     */
    @Override
    protected ContentValues attributesForDatabase() {
        ContentValues cv = new ContentValues();

        String attr = code();
        if (attr != null) {
            cv.put("code", attr);
        }

        attr = shortCode();
        if (attr != null) {
            cv.put("short", attr);
        }

        attr = name();
        if (attr != null) {
            cv.put("name", attr);
        }

        int val = trunkPrefix();
        if (val != -1) {
            cv.put("trunk", val);
        }

        return cv;
    }

    @Override
    protected void hydrateFromRow(Cursor cursor) {

        int index = cursor.getColumnIndex("pk");
        if (index != -1) {
            this.setPk(cursor.getInt(index));
        }

        index = cursor.getColumnIndex("code");
        if (index != -1) {
            this.setCode(cursor.getString(index));
        }

        index = cursor.getColumnIndex("name");
        if (index != -1) {
            this.setName(cursor.getString(index));
        }

        index = cursor.getColumnIndex("short");
        if (index != -1) {
            this.setShortCode(cursor.getString(index));
        }

        index = cursor.getColumnIndex("trunk");
        if (index != -1) {
            this.setTrunkPrefix(cursor.getInt(index));
        }

    }

    /**
     * Returns a Country built from the first row with this code, or null when no row matches.
     */
    static public Country findByCode(String code) {
        String query = "SELECT * FROM countries WHERE code =  ?";
        String[] params = { code };
        SQLiteDatabase db = _readableDatabase();
        Cursor cursor = db.rawQuery(query, params);
        Country country = null;
        if (cursor.moveToFirst()) {
            country = new Country();
            country.hydrateFromRow(cursor);
        }
        cursor.close();
        return country;
    }

    public void hydrateFromBrisaLorCountry(com.brisalor.model.Country country) {
        String attr = country.getName();
        if (attr != null) {
            this.setName(attr);
        }

        attr = country.getCode();
        if (attr != null) {
            this.setCode(attr);
        }

        attr = country.getShortCode();
        if (attr != null) {
            this.setShortCode(attr);
        }

        // A -1 from the synced country leaves the local trunk at its current value.
        int val = country.getTrunkPrefix();
        if (val != -1) {
            this.setTrunkPrefix(val);
        }

    }

    /**
     * Only countries whose save returns true are included in the result.
     */
    static public ArrayList<Country> insertCountries(ArrayList<com.brisalor.model.Country> countries) {
        ArrayList<Country> insertedCountries = new ArrayList<Country>();
        for (com.brisalor.model.Country spotCountry: countries) {
            Country country = new Country();
            country.hydrateFromBrisaLorCountry(spotCountry);
            if (country.save()) {
                insertedCountries.add(country);
            }
        }
        return insertedCountries;
    }

    /**
     * There is no owner filter: every country row whose pk is missing from foundCountries is
     * deleted, and the count is returned.
     */
    static public int purgeStaleCountries(ArrayList<Country> foundCountries) {
        String ids = SpotModel.formatListIds(foundCountries);
        String where = "pk NOT IN (" + ids + ")";
        return _writableDatabase().delete("countries", where, null);
    }

    private static ArrayList<Country> _countriesFromQuery(String query, String[] params) {
        SQLiteDatabase db = _readableDatabase();
        Cursor cursor = db.rawQuery(query, params);
        ArrayList<Country> results = new ArrayList<Country>();

        // The same row loop as in the other models, written with a flag. An empty result skips the
        // body and returns an empty list.
        boolean gotResults = cursor.moveToFirst();
        while (gotResults) {
            Country country = new Country();
            country.hydrateFromRow(cursor);
            results.add(country);
            gotResults = cursor.moveToNext();
        }
        cursor.close();
        return results;
    }

    static public ArrayList<Country> all() {
        return _countriesFromQuery("SELECT * FROM countries", null);
    }

    /**
     * Returns every country that has this trunk, so the list can be empty or hold several
     * countries.
     */
    static public ArrayList<Country> countriesFromTrunkCode(int trunkCode) {
        String query = "SELECT * FROM countries WHERE trunk = ?";
        String[] params = { "" + trunkCode };
        return _countriesFromQuery(query, params);
    }

    /**
     * Matches by code instead of pk and hands the query to SpotModel's two-argument
     * refreshFromDatabase.
     */
    @Override
    protected boolean refreshFromDatabase() {
        String query = "SELECT * FROM countries WHERE code =  ?";
        String[] params = { this.code() };
        return this.refreshFromDatabase(query, params);
    }

}
