/*
 * Downloads the newest firmware version for a Connect device, caches it in shared preferences, and
 * compares a connected device's version against it. The fetch runs through a listener callback, so
 * a comparison made before a response has been saved uses the cached or default values. When the
 * device is older, broadcastOutdatedFirmware sends OUTDATED_FIRMWARE_ACTION for receivers to act
 * on.
 */
package com.dravatia.spotconnectapp.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brisalor.Web.BrisaLor;
import com.brisalor.Web.BrisaLorListener;
import com.brisalor.Web.BrisaLorResponse;
import com.brisalor.model.Firmware;
import com.dravatia.spot.device.Connect;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Compares a Connect's firmware with the newest version reported by the BrisaLor service. The
 * newest version is cached in shared preferences, with 1.5 as the default until a fetch succeeds.
 */
public class FirmwareVersionHelper {
    private static final String SHARED_PREFERENCES = "com.dravatia.spotconnectapp.Utils.FirmwareVersionHelper.SHARED_PREFERENCES";
    private static final String MINOR_FIRMWARE_PREFERENCE = "MINOR_FIRMWARE_PREFERENCE";
    private static final String MAJOR_FIRMWARE_PREFERENCE = "MAJOR_FIRMWARE_PREFERENCE";
    private static final int DEFAULT_MINOR_VERSION = 5;
    private static final int DEFAULT_MAJOR_VERSION = 1;

    public static final String OUTDATED_FIRMWARE_ACTION = "com.dravatia.spotconnectapp.Utils.FirmwareVersionHelper.OUTDATED_FIRMWARE_ACTION";

    Context _context;

    public FirmwareVersionHelper(Context ctx) {
        _context = ctx;
    }

    public void fetchMostRecentFirmwareVersion() {
        BrisaLor api = new BrisaLor(null, null);
        api.getFirmwareVersionInformation(new BrisaLorListener() {
            @Override
            public void apiDidReceiveResponse(BrisaLorResponse r, int connectionId) {
                JSONObject json = r.toJson();
                ArrayList<Firmware> fws = Firmware.firmwareFromFirmwareResponse(json);

                // Only the first entry whose device name matches "SPOTCONNECT" (ignoring case) is
                // used, and the loop returns after it even when its version is not saved.
                if (fws != null) {
                    for (Firmware fw : fws) {
                        if (fw.getDevice().equalsIgnoreCase("SPOTCONNECT")) {
                            int major = fw.getMajor();
                            int minor = fw.getMinor();

                            // If either part is -1, nothing is written, so the last cached version
                            // or the default of 1.5 stays in use.
                            if (major != -1 && minor != -1) {
                                _saveVersionInformation(minor, major);
                            }

                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Major versions are compared first, and minor versions only when the majors are equal. With
     * 1.5 cached: 1.4 is outdated, 1.5 is not, 2.0 is not (higher major), and 0.9 stays outdated
     * because of the initial true.
     */
    public boolean connectFirmwareOutDated(Connect connect) {
        boolean outdated = true;
        int major = prefs().getInt(MAJOR_FIRMWARE_PREFERENCE, DEFAULT_MAJOR_VERSION);
        int connectMajor = connect.firmwareMajorVersion();

        if (connectMajor == major) {
            int minor = prefs().getInt(MINOR_FIRMWARE_PREFERENCE, DEFAULT_MINOR_VERSION);
            int connectMinor = connect.firmwareMinorVersion();
            outdated = (connectMinor < minor);
        } else if (connectMajor >= major) {
            outdated = false;
        }

        return outdated;
    }

    public void broadcastOutdatedFirmware() {
        _context.sendBroadcast(new Intent(OUTDATED_FIRMWARE_ACTION));
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the cached version.
        return _context.getSharedPreferences(SHARED_PREFERENCES, 0);
    }

    private void _saveVersionInformation(int minor, int major) {
        SharedPreferences.Editor editor = prefs().edit();

        editor.putInt(MINOR_FIRMWARE_PREFERENCE, minor);
        editor.putInt(MAJOR_FIRMWARE_PREFERENCE, major);
        // commit() writes to storage synchronously before it returns, so a later comparison sees
        // the new version.
        editor.commit();
    }
}
