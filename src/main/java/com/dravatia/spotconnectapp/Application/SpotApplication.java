/*
 * Application subclass that holds process-wide state reached through static accessors: the
 * instance itself, the visible activity, the database manager and a bound communication service.
 * onCreate stores the instance first, then starts and binds the service, initializes maps and
 * picks the database by the test flag. The same flag switches the user preferences file, which
 * also holds the last device identifier and the auto-reconnect switch. Callers get the service
 * through commService, which can be null until the asynchronous bind completes.
 */
package com.dravatia.spotconnectapp.Application;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.dravatia.spotconnectapp.Models.DatabaseManager;
import com.dravatia.spotconnectapp.Services.ConnectCommunicationService;
import com.google.android.gms.maps.MapsInitializer;

public class SpotApplication extends Application {
    private static final String USER_PREFERENCES = "USER_PREFERENCES";
    private static final String LAST_CONNECTED_DEVICE_IDENTIFIER = "LAST_CONNECTED_DEVICE_IDENTIFER";
    private static final String AUTO_RECONNECT_ENABLED = "AUTO_RECONNECT_ENABLED";

    private boolean _didInitMaps = false;
    /**
     * Static, so switchToTestSettings can set it before the instance exists. The database name is
     * chosen once in onCreate, while userPreferences checks the flag on every call.
     */
    private static boolean TESTING = false;

    private static SpotApplication _app = null;

    private static Activity _visibleActivity = null;

    private DatabaseManager _dbManager;

    protected ConnectCommunicationService _commService;
    protected ServiceConnection _serviceConnection;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so sharedApplication and the static helpers work for code that
        // runs during the rest of onCreate.
        _app = this;

        Intent intent = new Intent(this, ConnectCommunicationService.class);
        // Starting the service as well as binding it keeps it running on its own, not only while
        // something is bound to it.
        startService(intent);
        this._bindToService();

        initGoogleMaps();

        if (TESTING) {
            _dbManager = new DatabaseManager(_app, "test_connectApp");
        } else {
            _dbManager = new DatabaseManager(this, "spotconnectApp");
        }
    }

    /**
     * Returns true once maps initialization has succeeded, and later calls then skip the work.
     */
    public boolean initGoogleMaps() {
        if (!_didInitMaps) {
            //initialization may fail; it is retried on the next call
            try {
                MapsInitializer.initialize(this);
                _didInitMaps = true;
            } catch (Exception e) {

            }
        }

        return _didInitMaps;
    }

    public static void switchToTestSettings() {
        TESTING = true;
    }

    /**
     * Returns null before onCreate has stored the instance.
     */
    public static DatabaseManager getDatabaseManager() {
        return (_app == null ? null : _app._dbManager);
    }

    public static boolean isNetworkAvailable() {
        // Needs onCreate to have run, because _app is dereferenced here.
        ConnectivityManager connectivityManager = (ConnectivityManager) _app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void setVisibleActivity(Activity activity) {
        _visibleActivity = activity;
    }

    public static Activity visibleActivity() {
        return _visibleActivity;
    }

    public SharedPreferences userPreferences() {
        if (TESTING) {
            // Test mode uses the file named USER_PREFERENCES plus "TEST", so test runs leave the
            // normal settings untouched. Mode 0 keeps the file private to the app.
            return this.getSharedPreferences(USER_PREFERENCES + "TEST", 0);
        }

        return this.getSharedPreferences(USER_PREFERENCES, 0);
    }

    public SharedPreferences.Editor userPreferencesEditor() {
        return this.userPreferences().edit();
    }

    public String lastConnectedDeviceIdentifier() {
        SharedPreferences userPrefs = userPreferences();
        return userPrefs.getString(LAST_CONNECTED_DEVICE_IDENTIFIER, null);
    }

    public void setLastConnectedDeviceIdentifier(String identifier) {
        SharedPreferences.Editor editor = userPreferencesEditor();
        editor.putString(LAST_CONNECTED_DEVICE_IDENTIFIER, identifier);
        // commit writes synchronously and returns whether the write succeeded. That result is not
        // checked here.
        editor.commit();
    }

    public void enableAutoReconnect(boolean shouldEnable) {
        SharedPreferences.Editor editor = userPreferencesEditor();
        editor.putBoolean(AUTO_RECONNECT_ENABLED, shouldEnable);
        editor.commit();
    }

    public boolean isAutoReconnectEnabled() {
        // Defaults to true when the setting has never been written.
        return userPreferences().getBoolean(AUTO_RECONNECT_ENABLED, true);
    }

    public static SpotApplication sharedApplication() {
        return _app;
    }

    /**
     * The binder arrives later through onServiceConnected, so _commService stays null until then.
     * A second call before that reuses the pending connection instead of binding again.
     */
    private void _bindToService() {
        if (_commService == null && _serviceConnection == null) {
            _serviceConnection = new ServiceConnection() {

                public void onServiceConnected(ComponentName className, IBinder service) {
                    // This is called when the connection with the service has been
                    // established, giving us the service object we can use to
                    // interact with the service.

                    ConnectCommunicationService.CommunicationBinder binder = (ConnectCommunicationService.CommunicationBinder) service;
                    // The cast holds only when the bound service hands back a CommunicationBinder.
                    _commService = binder.getService();
                }

                public void onServiceDisconnected(ComponentName className) {
                    // This is called when the connection with the service has been
                    // unexpectedly disconnected.
                }
            };

            Intent intent = new Intent(this, ConnectCommunicationService.class);
            this.bindService(intent, _serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public ConnectCommunicationService commService() {
        if (_commService == null) {
            this._bindToService();
        }
        return _commService;
    }
}
