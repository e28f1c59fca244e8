/*
 * Replaces and reads the locally stored list of countries with their names, codes and trunk codes.
 * addCountryISDCodes wipes the table and then inserts the given entities one at a time.
 * retrieveAllCountriesISDCode rebuilds entity objects from the stored columns. Every method opens
 * a fresh DatabaseAdapter on DatabaseManager.mCallerContext and closes it in finally, and no SQL
 * error here is turned into a SpotException.
 */
package com.velretor.spotconnect.sdk.databasehandler;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.velretor.spotconnect.sdk.utils.SDKSharedData;
import com.velretor.spotconnect.sdk.utils.entities.response.CountryISDCodeEntity;

import java.util.Vector;

public class GetCountriesTableAdapter {

    private final String TAG = GetCountriesTableAdapter.class.getSimpleName();

    private final boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();

    /**
     * Returns how many inserts finished without throwing: with 10 entities where 2 inserts throw,
     * the result is 8. A failed clear is only printed, so the new rows go on top of whatever
     * remained. A null vector throws NullPointerException at the loop, after the table has already
     * been cleared, and the adapter is still closed.
     */
    public int addCountryISDCodes(Vector<CountryISDCodeEntity> countryISDCodeEntities) {
        int totalRecordAdded = 0;
        DatabaseAdapter dbAdapter = null;
        try {
            dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "addCountryISDCodes : DB OPEN");
            try {
                dbAdapter.removeAllCountriesISDCodeRecord();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            for (CountryISDCodeEntity countryISDCodeEntity : countryISDCodeEntities) {
                try {
                    dbAdapter.insertCountriesISDCodeRecord(countryISDCodeEntity);
                    totalRecordAdded++;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (dbAdapter != null) {
                dbAdapter.close();
                if (DEBUG) Log.d(TAG, "addCountryISDCodes : DB CLOSE");
            }
        }
        return totalRecordAdded;
    }

    /**
     * Returns the value from removeAllCountriesISDCodeRecord. SQL exceptions are not caught and
     * pass to the caller.
     */
    public int deleteAllCountriesISDCode() {
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        int iRowAffected;
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "deleteAllCountriesISDCode : DB OPEN");
            iRowAffected = dbAdapter.removeAllCountriesISDCodeRecord();
        } finally {
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "deleteAllCountriesISDCode : DB CLOSE");
        }
        return iRowAffected;
    }

    /**
     * Returns null, not an empty vector, when the cursor is null or empty, so a caller has to
     * check for null. trunkCode is read as an int and the other three columns as strings.
     */
    public Vector<CountryISDCodeEntity> retrieveAllCountriesISDCode() {
        Vector<CountryISDCodeEntity> countryISDCodeEntities = null;
        Cursor cursor = null;
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "retrieveAllCountriesISDCode : DB OPEN");
            cursor = dbAdapter.getAllCountriesISDCodeRecords();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                countryISDCodeEntities = new Vector<CountryISDCodeEntity>();
                while (!cursor.isAfterLast()) {
                    CountryISDCodeEntity countryISDCodeEntity = new CountryISDCodeEntity();
                    countryISDCodeEntity.setCountryCode(cursor.getString(cursor.getColumnIndex("countryCode")));
                    countryISDCodeEntity.setCountryCodeShort(cursor.getString(cursor.getColumnIndex("countryCodeShort")));
                    countryISDCodeEntity.setCountryName(cursor.getString(cursor.getColumnIndex("countryName")));
                    countryISDCodeEntity.setTrunkCode(cursor.getInt(cursor.getColumnIndex("trunkCode")));
                    countryISDCodeEntities.add(countryISDCodeEntity);
                    cursor.moveToNext();
                }
            }
        } finally {
            // The cursor is closed before the adapter, and both run even when reading throws.
            if (cursor != null) {
                cursor.close();
            }
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "retrieveAllCountriesISDCode : DB CLOSE");
        }

        return countryISDCodeEntities;
    }
}
