/*
 * Hosts the five main tabs and ties them to the device connected through the shared communication
 * service. onCreate builds the tabs, starts a connectivity receiver that triggers a silent daily
 * account sync, and asks for firmware information. Device events arrive through a
 * DeviceListenerHandler registered in onResume. A state-1 connection, or a later message while no
 * check has finished, starts a one-time check that the authenticated user may use the device's
 * ESN. A valid device enables every tab, records the ESN and broadcasts a valid-device action; an
 * invalid device or a failed check leaves only the home and info tabs usable.
 */
package com.dravatia.spotconnectapp.Activities;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.brisalor.Web.BrisaLorResponse;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spot.device.SPOTDeviceListener;
import com.dravatia.spotconnectapp.Activities.ContactsTab.ContactsMainActivity;
import com.dravatia.spotconnectapp.Activities.HistoryTab.HistoryMainActivity;
import com.dravatia.spotconnectapp.Activities.HomeTab.HomeMainActivity;
import com.dravatia.spotconnectapp.Activities.InfoTab.InfoMainActivity;
import com.dravatia.spotconnectapp.Activities.SettingsTab.SettingsMainActivity;
import com.dravatia.spotconnectapp.Application.SessionManager;
import com.dravatia.spotconnectapp.Application.SpotApplication;
import com.dravatia.spotconnectapp.Models.User;
import com.dravatia.spotconnectapp.Runners.ApiManager;
import com.dravatia.spotconnectapp.Runners.SyncUserAccountRunner;
import com.dravatia.spotconnectapp.Runners.UserDeviceValidationListener;
import com.dravatia.spotconnectapp.Runners.UserDeviceValidator;
import com.dravatia.spotconnectapp.Services.ConnectCommunicationService;
import com.dravatia.spotconnectapp.Utils.AlertDialogManager;
import com.dravatia.spotconnectapp.Utils.DeviceListenerHandler;
import com.dravatia.spotconnectapp.Utils.FirmwareVersionHelper;
import com.velretor.spotconnect.app.R;

import java.util.Date;

public class MainTabActivity extends TabActivity implements SPOTDeviceListener, UserDeviceValidationListener {
    private static final String TAG = "MainTabActivity";
    /**
     * Set at the start of onCreate and returned by singleton().
     */
    private static MainTabActivity _mainActivity;

    protected ConnectCommunicationService _commService;
    boolean _isBoundToService;
    protected ServiceConnection _serviceConnection;

    /**
     * Built around this activity and registered with the communication service as its listener in
     * onResume.
     */
    private DeviceListenerHandler _handler = new DeviceListenerHandler(this);
    /**
     * _runningDeviceValidation blocks a second check while one is in flight; _hasRunValidations
     * blocks repeats until a state-2 event clears it; _connectedDeviceIsValid is the value
     * connectedDeviceIsValid() reports.
     */
    private boolean _runningDeviceValidation = false, _hasRunValidations = false, _connectedDeviceIsValid = false;



    /**
     *  Default activity overrides
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {     	
    	// Assigned first, so singleton() already returns this instance when the tab activities are
    	// created below.
    	_mainActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);

        TabHost tabHost = getTabHost();
        // Order matters: indexes 0 to 4 are used directly by displayHomeTab, _enableAllTabs and
        // _disableUnauthorizedTabs, with home at 0 and info at 4.
        _createTab(tabHost, HomeMainActivity.class, R.drawable.selector_spot_tab, R.string.tab_home);
        _createTab(tabHost, ContactsMainActivity.class, R.drawable.selector_contact_tab, R.string.tab_contacts);
        _createTab(tabHost, HistoryMainActivity.class, R.drawable.selector_history_tab, R.string.tab_history);
        _createTab(tabHost, SettingsMainActivity.class, R.drawable.selector_settings_tab, R.string.tab_settings);
        _createTab(tabHost, InfoMainActivity.class, R.drawable.selector_info_tab, R.string.tab_info);

        // Unregistered again in onDestroy.
        _registerReceiver();
        _conditionallySyncUserAccount();
        _getLatestFirmwareInformation();
    }
 
    @Override
    protected void onResume()
    {
       super.onResume();
        // Fetched on every resume; if the service is not available yet, no listener is registered
        // and validation waits for a later resume.
        _commService = SpotApplication.sharedApplication().commService();
        if(_commService != null && _handler != null){
            _commService.registerListener(_handler);
            // Catches a device that was already connected before this activity started listening.
            if(!_hasRunValidations && _commService.connectedDevice() != null) {
                _validateUserAndDevice();
            }
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
            super.onDestroy();
            //Remove self as listener
        if(_commService != null) {
            _commService.removeListener(_handler);
        }

        // The helper swallows the IllegalArgumentException that unregisterReceiver throws for a
        // receiver that is not registered.
        _unregisterAccessReceiver();
        }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change pins the activity to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }





    /**
     *  Tab helper functions
     */
    private void _createTab(TabHost tabhost, Class<?> intentClass, int imageResource, int nameResource){
        Resources resources = getResources();
        // Each tab runs its own activity, launched from this intent.
        Intent intent = new Intent(this, intentClass);

        String tabname = resources.getString(nameResource);
        Drawable image = resources.getDrawable(imageResource);

        tabhost.newTabSpec(tabname);

        TabHost.TabSpec tabspec = tabhost.newTabSpec(tabname);
        tabspec.setIndicator(tabname, image);
        tabspec.setContent(intent);

        // addTab appends, so right after it the new tab's view is the last child, at getTabCount()
        // - 1.
        tabhost.addTab(tabspec);
        // The icon takes its tab's state, so that a disabled tab looks disabled; a tab passes its
        // state on only to children added with that flag.
        ViewGroup tab = (ViewGroup) tabhost.getTabWidget().getChildTabViewAt(tabhost.getTabWidget().getTabCount() - 1);
        View icon = tab.findViewById(android.R.id.icon);
        tab.removeView(icon);
        icon.setDuplicateParentStateEnabled(true);
        tab.addView(icon);
    }


    /**
     * Static, so it works on any TabHost passed in; each tab view gets the tabbar_gradient
     * background.
     */
    public static void setTabBackground(TabHost tabhost){
        TabWidget widget = tabhost.getTabWidget();
        for(int i = 0; i < widget.getChildCount(); ++i){
            View tabview = widget.getChildAt(i);
            tabview.setBackgroundResource(R.drawable.tabbar_gradient);
        }

        int currentTabIndex = tabhost.getCurrentTab();
        View tabview = widget.getChildAt(currentTabIndex);
        tabview.setBackgroundResource(R.drawable.tabbar_gradient);
    }

    public void logoutUser(){
        // The session is cleared before finishing, so nothing that reads it afterwards sees the
        // old user.
        SessionManager.defaultManager().logoutCurrentUser();
        finish();
    }




    /**
     *  Tab delegation methods
     */
    public static MainTabActivity singleton(){
        return _mainActivity;
    }

    public void displayHomeTab(){
        TabHost host = getTabHost();
        // Selects index 0, the home tab created first in onCreate, on both the host and its tab
        // widget.
        host.setCurrentTab(0);

        TabWidget widget = host.getTabWidget();
        widget.setCurrentTab(0);
    }

    private void _enableAllTabs(){
        TabWidget widget = getTabHost().getTabWidget();
        // Indexes follow the creation order in onCreate; adding or removing a tab there means
        // updating these lists and the ones below.
        widget.getChildTabViewAt(0).setEnabled(true);
        widget.getChildTabViewAt(1).setEnabled(true);
        widget.getChildTabViewAt(2).setEnabled(true);
        widget.getChildTabViewAt(3).setEnabled(true);
        widget.getChildTabViewAt(4).setEnabled(true);
    }

    // Only the home and info tabs stay usable
    private void _disableUnauthorizedTabs(){
        TabHost host = getTabHost();
        int tab = host.getCurrentTab();
        // A tab about to be disabled must not stay showing. E.g. on tab 2 the host moves to 0; on
        // tab 4 it stays where it is.
        if(tab != 0 && tab != 4){
            host.setCurrentTab(0);
        }
        TabWidget widget = host.getTabWidget();
        widget.getChildTabViewAt(0).setEnabled(true);
        widget.getChildTabViewAt(1).setEnabled(false);
        widget.getChildTabViewAt(2).setEnabled(false);
        widget.getChildTabViewAt(3).setEnabled(false);
        widget.getChildTabViewAt(4).setEnabled(true);
    }

    private void _registerReceiver(){
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Every connectivity change, including a lost connection, runs the sync check through
        // _accessReceiver.
        registerReceiver(_accessReceiver, filter);
    }

    private void _unregisterAccessReceiver(){
        try {
            unregisterReceiver(_accessReceiver);
        } catch (IllegalArgumentException e){
        }
    }

    protected BroadcastReceiver _accessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                _conditionallySyncUserAccount();
            }
        }
    };

    private void _conditionallySyncUserAccount() {
        //return if user does not have running internet connection, or if a sync request is already running
        if(!SpotApplication.isNetworkAvailable() || SyncUserAccountRunner.syncInProgress()){
            return;
        }

        //skip the sync if the user was synchronized within the last day
        User user = SessionManager.defaultManager().authenticatedUser();
        // With no authenticated user, nothing happens.
        if(user != null){
            boolean shouldSync = false;
            Date lastSyncDate = user.lastSync();
            if(lastSyncDate != null){
                long currTime = new Date().getTime();
                // Same one-day rule as the login screen but without needing a server login. E.g. a
                // last sync 24 h 1 min ago puts nextSyncTime before now, so a silent sync starts.
                long nextSyncTime = lastSyncDate.getTime() + 86400000l;
                shouldSync = nextSyncTime < currTime;
            } else {
                shouldSync = true; //sync if user has never been synchronized
            }
            if(shouldSync){ //send API request to sync if it has been long enough since the last synchronization
                ApiManager manager = ApiManager.defaultManager();
                // Runs without showing any UI from this activity.
                manager.syncUserAccountSilently(user);
            }
        }

    }

    private void _getLatestFirmwareInformation() {
        // The result is not read here.
        FirmwareVersionHelper fwHelper = new FirmwareVersionHelper(this);
        fwHelper.fetchMostRecentFirmwareVersion();
    }



    /*************************
     *  User checks          *
     ***********************/

    private void _validateUserAndDevice(){
        final SPOTDevice device = _commService.connectedDevice();

        if(device != null)
        {
            // An ESN of zero or less is not ready yet, so the device is asked for it and the
            // method returns. The check is retried on the next device message while
            // _hasRunValidations is still false.
            if(device.esn() <= 0){
                Log.e(TAG, "Device is not ready to be validated");
                device.queryDeviceESN();
                return;
            }
            User authenticatedUser = SessionManager.defaultManager().authenticatedUser();

            // Skips the check while one is running or after one has finished for this connection.
            if(!_runningDeviceValidation && !_hasRunValidations) {
                Log.e(TAG, "Running validations");
                _runningDeviceValidation = true;
                UserDeviceValidator validator = new UserDeviceValidator(authenticatedUser, device.esn(), this);
                // The validator first decides without the network; only otherwise does it go to
                // the API. The API answer returns through didCheckValidationsOnDevice or
                // failedToGetValidationInformation.
                if (validator.deviceIsValid()) {
                    Log.e(TAG, "device validated withou api call");
                    didCheckValidationsOnDevice(true);
                } else {
                    Log.e(TAG, "device will be validated over the api");
                    validator.validateWithApi();
                }
            }
        }
    }

    @Override
    public void didCheckValidationsOnDevice(boolean isValid) {
        // Both flags change before any alert is shown, so a new event arriving meanwhile won't
        // start another check.
        _hasRunValidations = true;
        _runningDeviceValidation = false;
        if(isValid) {
            _deviceIsValid();
        } else {
            _deviceIsInvalid();
        }
    }

    @Override
    public void failedToGetValidationInformation(BrisaLorResponse responseData) {
        _runningDeviceValidation = false;
        _hasRunValidations = true;

        // A 401 goes to the SessionManager, and any other failure shows a generic alert; either
        // way the restricted tab set is applied below.
        if(responseData.statusCode() == 401){
            SessionManager.apiReceveivedUnauthorizedAccessError();
        }
        else
        {
            AlertDialogManager.displayErrorAlert(this, R.string.could_not_validate_device_title,
                    R.string.could_not_validate_device_message,
                    R.string.error_button);
        }
        _disableUnauthorizedTabs();
    }

    private void _deviceIsValid() {
        _connectedDeviceIsValid = true;
        if(_commService != null && _commService.connectedDevice() != null) {
            int esn = _commService.connectedDevice().esn();
            User user = SessionManager.defaultManager().authenticatedUser();
            // The ESN is stored and the user saved only when it differs from the last one, so
            // reconnecting the same device skips the save.
            if(esn != user.lastDeviceEsn()) {
                user.setLastDeviceEsn(esn);
                user.reloadLastConnectedDevice();
                user.save();
            }
            // Runs only while the service still reports a device; _connectedDeviceIsValid above is
            // set even when it does not.
            _commService.saveConnectedDeviceForAutoConnect();
            _enableAllTabs();

            Intent intent = new Intent();
            intent.setAction("com.dravatia.spotconnectapp.Runners.UserDeviceValidator.VALID_DEVICE_ACTION");
            // Sent through the application context with this action once the device passes the
            // check.
            SpotApplication.sharedApplication().sendBroadcast(intent);
        }
    }

    private void _deviceIsInvalid() {
        _connectedDeviceIsValid = false;
        _disableUnauthorizedTabs();

        SPOTDevice device = _commService != null ? _commService.connectedDevice() : null;
        if(device != null) {
            Resources res = getResources();
            int esn = device.esn();
            // Shown with a "0-" prefix, e.g. ESN 1234567 appears as "0-1234567" in the message.
            String ensStr = "0-"+esn;

            String message = res.getString(R.string.invalid_device_message, ensStr);
            String title = res.getString(R.string.invalid_device_title);
            String button = res.getString(R.string.error_button);

            AlertDialogManager.displayErrorAlert(this, title, message, button);
        }

        // The invalid-device broadcast is sent even when no device remains to name in the alert.
        Intent intent = new Intent();
        intent.setAction("com.dravatia.spotconnectapp.Runners.UserDeviceValidator.INVALID_DEVICE_ACTION");
        SpotApplication.sharedApplication().sendBroadcast(intent);
    }

    public boolean connectedDeviceIsValid() {
        // Reflects the last check: false until a device passes, and false again after a state-2
        // event or a failed check.
        return _connectedDeviceIsValid;
    }

    public void deviceConnectionStateChanged(SPOTDevice device, int state) {
        switch(state){
            // State 1 starts the check; state 2 re-enables every tab and clears the flags, so the
            // next connection is checked again; other states are ignored.
            case 1:
                _validateUserAndDevice();
                break;
            case 2:
                _enableAllTabs();
                _connectedDeviceIsValid = false;
                _hasRunValidations = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void deviceReceivedMessage(SPOTDevice device, int stdFwMessageID, int modemStatusByte) {
        // Retries a check that was postponed, e.g. for a missing ESN; this relies on onResume
        // having already set _commService.
        if(!_hasRunValidations && _commService.connectedDevice() != null) {
            _validateUserAndDevice();
        }
    }

}
