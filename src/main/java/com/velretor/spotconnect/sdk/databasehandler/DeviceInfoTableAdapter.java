/*
 * Stores and removes a device's data in local tables: one device-info row plus its enabled-feature
 * and social-network rows, all keyed by the device id. Each method builds its own DatabaseAdapter
 * on DatabaseManager.mCallerContext, opens it, does its work and closes it in a finally block, so
 * no connection is held between calls. addDeviceInfoFields replaces rather than merges: it first
 * clears the three kinds of rows for that id, then writes the new ones. SQL failures on the writes
 * and the read become SpotException code 1029 with SQL-ERR-101, and only the message text tells a
 * constraint failure from any other SQL error.
 */
package com.velretor.spotconnect.sdk.databasehandler;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;

import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceInfoFeatureEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceInfoSocialNetworkEntity;

import java.util.Vector;

public class DeviceInfoTableAdapter implements DatabaseConstants.DeviceInfoTableFields {

    private final String TAG = DeviceInfoTableAdapter.class.getSimpleName();

    /**
     * Read once when the adapter is constructed, so switching debug logging in SDKSharedData later
     * does not change what an existing instance logs.
     */
    private final boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();

    public DeviceInfoTableAdapter() {

    }

    /**
     * Returns the row id from inserting the device-info row; the feature and social inserts do not
     * change it. Every failed insert throws, so rowId is always assigned by the time the return is
     * reached.
     */
    public long addDeviceInfoFields(DeviceEntity devEntity) throws SpotException {
        long rowId;
        DatabaseAdapter dbAdapter = null;
        try {
            dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "addDeviceInfoFields : DB OPEN");
            // Failures while clearing old rows are only printed, and the method goes on to the
            // inserts anyway.
            try {
                dbAdapter.removeDeviceInfoRecord(devEntity.getDeviceId());
                dbAdapter.removeDeviceFeatureRecord(devEntity.getDeviceId());
                dbAdapter.removeDeviceSocialNtwkRecord(devEntity.getDeviceId());
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                rowId = dbAdapter.insertDeviceInfoRecord(devEntity.getDeviceId(), devEntity.getDeviceName(),
                        devEntity.getDeviceType(), devEntity.getProfileInUse(), devEntity.getCountGroup(), devEntity.getCountOfPredefMsg());
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
                throw new SpotException(1029, "SQL-ERR-101", "Status : Failed Due to Duplicate Error or Invalid data", "Duplicate Error in DB");
            } catch (SQLException e) {
                e.printStackTrace();
                throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
            }
            try {
                dbAdapter.removeDeviceFeatureRecord(devEntity.getDeviceId());
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                // A null vector skips the feature inserts, and an empty one inserts nothing. Each
                // feature row is stored with the device id, the same key the removal calls use. If
                // one insert throws, the rows already written, including the device-info row, stay
                // in place because nothing here rolls them back.
                Vector<DeviceInfoFeatureEntity> featureVec = devEntity.getEnabledFetures();
                if(featureVec != null) {
                    for (int i = 0; i < featureVec.size(); i++) {
                        DeviceInfoFeatureEntity fetureEntity = featureVec.elementAt(i);
                        dbAdapter.insertDeviceFeatureRecord(fetureEntity.getEndEffectiveDate(),
                                fetureEntity.getFeature(), fetureEntity.getStatus(), fetureEntity.getType(), devEntity.getDeviceId());
                    }
                }
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
                throw new SpotException(1029, "SQL-ERR-101", "Status : Failed Due to Duplicate Error or Invalid data", "Duplicate Error in DB");
            } catch (SQLException e) {
                e.printStackTrace();
                throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
            }
            try {
                // Follows the feature loop: a null vector is skipped, and a failure part way
                // through leaves the earlier social rows written.
                Vector<DeviceInfoSocialNetworkEntity> socialNwVec = devEntity.getEnableSocialNetworks();
                if(socialNwVec != null) {
                    for (int i = 0; i < socialNwVec.size(); i++) {
                        DeviceInfoSocialNetworkEntity socialEntity = socialNwVec.elementAt(i);
                        dbAdapter.insertDeviceSocialNwRecord(socialEntity.getLastAttemptDate(),
                                socialEntity.getSocialSite(), socialEntity.getStatus(), devEntity.getDeviceId());
                    }
                }
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
                throw new SpotException(1029, "SQL-ERR-101", "Status : Failed Due to Duplicate Error or Invalid data", "Duplicate Error in DB");
            } catch (SQLException e) {
                e.printStackTrace();
                throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Invalid data", "Invalid data");
            }
        } finally {
            if (dbAdapter != null) {
                dbAdapter.close();
                if (DEBUG) Log.d(TAG, "addDeviceInfoFields : DB CLOSE");
            }
        }
        return rowId;
    }


    /**
     * The result reflects only removeDeviceInfoRecord. The values from the feature and social
     * removals are discarded even though those rows are deleted too. SQL exceptions are not
     * wrapped here and reach the caller unchecked.
     */
    public int deleteDeviceInfo(String deviceID) {
        // Created outside the try, so the finally block can call close without a null check.
        DatabaseAdapter dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
        int iRowAffected = 0;
        try {
            dbAdapter.open();
            if (DEBUG) Log.d(TAG, "deleteDeviceInfo : DB OPEN");
            iRowAffected += dbAdapter.removeDeviceInfoRecord(deviceID);
            dbAdapter.removeDeviceFeatureRecord(deviceID);
            dbAdapter.removeDeviceSocialNtwkRecord(deviceID);
        } finally {
            dbAdapter.close();
            if (DEBUG) Log.d(TAG, "deleteDeviceInfo : DB CLOSE");
        }

        return iRowAffected;
    }


    /**
     * Returns the cursor from getDeviceSocialInfoRecords as it is, or throws SpotException if
     * opening or querying raises an SQL error. This method never closes the cursor.
     */
    public Cursor retrieveDeviceSocialNtwkInfo(String deviceId) throws SpotException {

        Cursor cursor = null;
        DatabaseAdapter dbAdapter = null;

        try {
            try {
                dbAdapter = new DatabaseAdapter(DatabaseManager.mCallerContext);
                dbAdapter.open();
                if (DEBUG) Log.d(TAG, "retrieveDeviceSocialNwInfo : DB OPEN");
                cursor = dbAdapter.getDeviceSocialInfoRecords(deviceId);
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
                throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException Failed to Retrive All retrieveDeviceSocialNwInfo  or Invalid data", "Invalid DeviceID");
            } catch (SQLException e) {
                e.printStackTrace();
                throw new SpotException(1029, "SQL-ERR-101", "Status : SQLException: Retrive All retrieveDeviceSocialNwInfo || Invalid MsgIDs", "Invalid DeviceID");
            }
        } finally {
            if (dbAdapter != null) {
                dbAdapter.close();
                if (DEBUG) Log.d(TAG, "addDeviceInfoFields : DB CLOSE");
            }
        }
        return cursor;
    }

}
