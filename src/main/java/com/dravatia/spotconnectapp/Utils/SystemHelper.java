/*
 * Reports whether airplane mode is on by reading the system setting through the application's
 * ContentResolver.
 */
package com.dravatia.spotconnectapp.Utils;

import android.content.ContentResolver;
import android.provider.Settings;

import com.dravatia.spotconnectapp.Application.SpotApplication;

public class SystemHelper {
    public static boolean isAirplaneModeEnabled() {
        boolean isEnabled = false;

        SpotApplication app = SpotApplication.sharedApplication();
        ContentResolver cr = app.getContentResolver();

        int airplaneState = 0;
        // A missing setting leaves airplaneState at 0, so the method reports false; any nonzero
        // value counts as enabled.
        try {
            airplaneState = Settings.System.getInt(cr, Settings.System.AIRPLANE_MODE_ON);
        } catch (Settings.SettingNotFoundException e) { }

        if (airplaneState != 0) {
            isEnabled = true;
        }

        return isEnabled;
    }
}
