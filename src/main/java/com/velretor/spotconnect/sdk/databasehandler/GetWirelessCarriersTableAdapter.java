/*
 * Replaces and reads the locally stored list of wireless carriers: carrier id, name, country code
 * and SMS email domain. addWirelessCarriers wipes the table and then inserts the given entities
 * one at a time. retrieveAllWirelessCarriers rebuilds entity objects from the stored columns. Each
 * method opens a fresh DatabaseAdapter on DatabaseManager.mCallerContext and closes it in finally,
 * and SQL errors are either printed and skipped or passed on unwrapped.
 */
package com.velretor.spotconnect.sdk.databasehandler;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.velretor.spotconnect.sdk.utils.SDKSharedData;
import com.velretor.spotconnect.sdk.utils.entities.response.WirelessCarrierEntity;

import java.util.Vector;

public class GetWirelessCarriersTableAdapter {

    private final String TAG = GetWirelessCarriersTableAdapter.class.getSimpleName();

    private final boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();

    /**
     * Counts only the inserts that did not throw: with 5 entities where the third insert throws,
     * the result is 4 and the loop carries on with the rest. A failed clear is only printed, so
     * the new rows may sit alongside old ones. A null vector throws NullPointerException after the
     * table has been cleared.
     */
    public int addWirelessCarriers(Vector<WirelessCarrierEntity> wirelessCarrierEntities) {
        int totalRecordAdded = 0;
        DatabaseAdapter dbAdapter = null;
        try {
            dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "addWirelessCarriers : DB OPEN");
            try {
                dbAdapter.removeAllWirelessCarriersRecord();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            for (WirelessCarrierEntity wirelessCarrierEntity : wirelessCarrierEntities) {
                try {
                    dbAdapter.insertWirelessCarriersRecord(wirelessCarrierEntity);
                    totalRecordAdded++;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (dbAdapter != null) {
                dbAdapter.close();
                if (DEBUG) Log.d(TAG, "addWirelessCarriers : DB CLOSE");
            }
        }
        return totalRecordAdded;
    }

    /**
     * Returns the value from removeAllWirelessCarriersRecord. SQL exceptions are not caught here.
     */
    public int deleteAllWirelessCarriers() {
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        int iRowAffected;
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "deleteAllWirelessCarriers : DB OPEN");
            iRowAffected = dbAdapter.removeAllWirelessCarriersRecord();
        } finally {
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "deleteAllWirelessCarriers : DB CLOSE");
        }
        return iRowAffected;
    }

    /**
     * Returns null when the cursor is null or has no rows, and otherwise returns one entity per
     * row in cursor order. carrierId is read as an int, and the name, country code and domain as
     * strings.
     */
    public Vector<WirelessCarrierEntity> retrieveAllWirelessCarriers() {
        Vector<WirelessCarrierEntity> wirelessCarrierEntities = null;
        Cursor cursor = null;
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "retrieveAllWirelessCarriers : DB OPEN");
            cursor = dbAdapter.getAllWirelessCarriersRecords();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                wirelessCarrierEntities = new Vector<WirelessCarrierEntity>();
                while (!cursor.isAfterLast()) {
                    WirelessCarrierEntity wirelessCarrierEntity = new WirelessCarrierEntity();
                    wirelessCarrierEntity.setCarrierId(cursor.getInt(cursor.getColumnIndex("carrierId")));
                    wirelessCarrierEntity.setCarrierName(cursor.getString(cursor.getColumnIndex("carrierName")));
                    wirelessCarrierEntity.setCountryCode(cursor.getString(cursor.getColumnIndex("countryCode")));
                    wirelessCarrierEntity.setSmsEmailDomain(cursor.getString(cursor.getColumnIndex("smsEmailDomain")));
                    wirelessCarrierEntities.add(wirelessCarrierEntity);
                    cursor.moveToNext();
                }
            }
        } finally {
            // The cursor is closed before the adapter, whether the read finished or threw.
            if (cursor != null) {
                cursor.close();
            }
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "retrieveAllWirelessCarriers : DB CLOSE");
        }

        return wirelessCarrierEntities;
    }
}
