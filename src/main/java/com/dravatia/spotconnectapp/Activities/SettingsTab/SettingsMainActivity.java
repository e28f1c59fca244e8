/*
 * Settings screen that routes every button through onClick, which dispatches by view id to dialogs
 * or other activities. It keeps its labels in step with the paired device, the signed-in user and
 * network state. onCreate and onResume both refresh the device label and the sync button. onResume
 * also fills the battery and GPS status from the connected device, or shows not-applicable text.
 * Device callbacks from the base class and the sync-account listener methods update the same views
 * later. The _disconnecting flag links a confirmed disconnect to _handleDeviceDisconnect, so the
 * base-class handling is skipped once for that disconnect.
 */
package com.dravatia.spotconnectapp.Activities.SettingsTab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.brisalor.Web.BrisaLorResponse;
import com.dravatia.spot.device.Connect;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spotconnectapp.Activities.About.TextResourceActivity;
import com.dravatia.spotconnectapp.Activities.Device.DeviceSelectionActivity;
import com.dravatia.spotconnectapp.Activities.GSBaseActivity;
import com.dravatia.spotconnectapp.Activities.MainTabActivity;
import com.dravatia.spotconnectapp.Application.SpotApplication;
import com.dravatia.spotconnectapp.ListAdapters.GpsFormatAdapter;
import com.dravatia.spotconnectapp.Models.User;
import com.dravatia.spotconnectapp.Runners.SyncUserAccountListener;
import com.dravatia.spotconnectapp.Runners.SyncUserAccountRunner;
import com.dravatia.spotconnectapp.Utils.AlertDialogManager;
import com.dravatia.spotconnectapp.Utils.DeviceWatcher;
import com.dravatia.spotconnectapp.Utils.ProgressDialogManager;
import com.dravatia.spotconnectapp.Utils.SyncUserAccountDialogHandler;
import com.velretor.spotconnect.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SettingsMainActivity extends GSBaseActivity implements View.OnClickListener, SyncUserAccountListener
{
    private Button _disconnectButton;
    private Button _syncAccountButton;
    private ToggleButton _reconnectButton;
    private TextView _batteryStatusTextView;
    private TextView _gpsStatusTextView;
    /**
     * Set just before a confirmed disconnect is requested and cleared by the next
     * _handleDeviceDisconnect call, so only that one call skips the base-class handling.
     */
    private boolean _disconnecting = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_settings_main);
        
        _syncAccountButton = (Button)findViewById(R.id.sync_button);
        _syncAccountButton.setOnClickListener(this);
        
        _disconnectButton = (Button)findViewById(R.id.disconnect_button);
        _disconnectButton.setOnClickListener(this);
        
        Button predefinedMessagesButton = (Button)findViewById(R.id.predefined_messages_button);
        predefinedMessagesButton.setOnClickListener(this);
        
        Button pdmInfoButton = (Button)findViewById(R.id.pdm_info_button);
        pdmInfoButton.setOnClickListener(this);
        
        Button reconnectInfoButton = (Button)findViewById(R.id.reconnect_info_button);
        reconnectInfoButton.setOnClickListener(this);
        
        Button gpsFormatButton = (Button)findViewById(R.id.gps_format_button);
        gpsFormatButton.setOnClickListener(this);
        
        Button batteryButton = (Button)findViewById(R.id.battery_button);
        batteryButton.setOnClickListener(this);
        
        Button gpsButton = (Button)findViewById(R.id.gps_button);
        gpsButton.setOnClickListener(this);
        
        Button favoritesButton = (Button)findViewById(R.id.favorites_button);
        favoritesButton.setOnClickListener(this);
        
        Button socialConnectionButton = (Button)findViewById(R.id.social_connection);
        socialConnectionButton.setOnClickListener(this);
        
        Button logoutButton = (Button)findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(this);
        
        _reconnectButton = (ToggleButton)findViewById(R.id.reconnect_toggle_button);
        _reconnectButton.setOnClickListener(this);
        
        SpotApplication app = SpotApplication.sharedApplication();
        // The toggle starts from the app-wide auto-reconnect setting; later changes go through the
        // comm service in _toggleReconnect.
        _reconnectButton.setChecked(app.isAutoReconnectEnabled());
        
        // These two helpers look up their own views on each call, so they can run before the
        // status views below are assigned; the _updateUi methods need those fields and are first
        // called from onResume, after onCreate.
        _updateDeviceLabel();
        _updateGPSPreferenceLabel();
        
        _batteryStatusTextView = (TextView)findViewById(R.id.battery_status_label);
        _gpsStatusTextView = (TextView)findViewById(R.id.gps_status_label);
        
        // Must come after _syncAccountButton is assigned above.
        updateSyncButton();
    }

    /**
     * Enables sync only while some network reports CONNECTED; when a device is connected,
     * _updateUiForConnectedDevice also changes this button's enabled state.
     */
    private void updateSyncButton()
    {
        if (hasInternetConnectivity())
        {
            _syncAccountButton.setEnabled(true);
        }
        else
        {
            _syncAccountButton.setEnabled(false);
        }
    }

    /**
     * Scans every entry from getAllNetworkInfo and returns true if any is in state CONNECTED; a
     * null service or null array gives false. The loop does not stop at the first match, so the
     * result does not depend on which network matches.
     */
    public boolean hasInternetConnectivity()
    {        
        boolean connected = false;
        ConnectivityManager connectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
             NetworkInfo[] info = connectivity.getAllNetworkInfo();
             if (info != null)
             {
                 for (int i=0; i < info.length; i++)
                 {
                     if (info[i].getState() == NetworkInfo.State.CONNECTED)
                     {
                         connected = true;
                     }
                 }
             }
        }
        return connected;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        _updateDeviceLabel();
        
        // Whether a device is connected may have changed while another activity was in front, so
        // the status views and the disconnect button text are recomputed on each resume.
        Connect device = _connectedDevice();
        if (device != null)
            _updateUiForConnectedDevice(device);
        else
            _updateUiForDeviceNotConnected();
        
        _updateLastSyncLabel();
        
        // Runs after the device branch, so the sync button's final enabled state here depends only
        // on connectivity and replaces the sending-message state set by
        // _updateUiForConnectedDevice.
        updateSyncButton();
    }
    
    /**
     * Skips the base handling once when the disconnect came from this screen's dialog, then clears
     * the flag in every case so later disconnects get the base handling again.
     */
    @Override
    protected void _handleDeviceDisconnect()
    {
        if (!_disconnecting)
            super._handleDeviceDisconnect();
        _disconnecting = false;
    }
    
    /**
     * Shows the user's last sync time using the localized month-day-year-time pattern from
     * resources, or the no-sync text when no time is stored.
     */
    private void _updateLastSyncLabel()
    {
        Date lastSync = _user().lastSync();
        
        TextView tv = (TextView)findViewById(R.id.recent_sync_label);
        if (lastSync != null)
        {
            String format = getString(R.string.date_format_month_day_year_time);
            SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
            tv.setText(df.format(lastSync));
        }
        else
        {
            String noSync = this.getResources().getString(R.string.no_sync);
            tv.setText(noSync);
        }
    }
    
    /**
     * Maps the stored preference to a label text and size (decimal 16, seconds 14, in scaled
     * pixels). For any other value stringResource stays 0, and the label keeps its current text.
     */
    private void _updateGPSPreferenceLabel()
    {
        User user = _user();
        int stringResource = 0;
        int textSize = 0;
        User.GpsFormatPreference pref = user.gpsFormatPreference();
        if (pref == User.GpsFormatPreference.DECIMAL)
        {
            stringResource = R.string.settings_gps_format_decimal;
            textSize = 16;
        }
        else if (pref == User.GpsFormatPreference.SECONDS)
        {
            stringResource = R.string.settings_gps_format_seconds;
            textSize = 14;
        }
        
        if (stringResource != 0)
        {
            TextView tv = (TextView)findViewById(R.id.gps_format_label);
            tv.setText(stringResource);
            tv.setTextSize(textSize);
        }
    }
    
    /**
     * Shows the last paired device's ESN with a "0-" prefix, so 12345 becomes "0-12345"; zero or a
     * negative value shows the none text. The disconnect dialog uses the same prefix.
     */
    private void _updateDeviceLabel()
    {
        int lastEsn = _user().lastDeviceEsn();
        TextView tv = (TextView)findViewById(R.id.paired_device_label);
        if (lastEsn > 0)
        {
            tv.setText("0-" + lastEsn);
        }
        else
        {
            String noDevice = this.getResources().getString(R.string.paired_device_none);
            tv.setText(noDevice);
        }
    }
    
    /**
     * Shows not-applicable for both statuses and relabels the disconnect button as select-device,
     * which matches _disconnectButtonAction opening device selection when nothing is connected.
     */
    private void _updateUiForDeviceNotConnected()
    {
        int txtRes = R.string.settings_not_applicable;
        _batteryStatusTextView.setText(txtRes);
        _gpsStatusTextView.setText(txtRes);
        
        updateSyncButton();
        
        _disconnectButton.setText(R.string.select_device_button);
    }
    
    /**
     * The status text resource ids come from static helpers on the detail activities, so this
     * screen and those screens share one mapping. Sync is disabled while the device is sending a
     * message.
     */
    private void _updateUiForConnectedDevice(Connect device)
    {
        int txtRes = BatteryStatusTextActivity.textForDeviceStatus(device);
        _batteryStatusTextView.setText(txtRes);
        
        txtRes = GPSStatusTextActivity.textForDeviceStatus(device);
        _gpsStatusTextView.setText(txtRes);
        
        _syncAccountButton.setEnabled(!DeviceWatcher.deviceIsSendingMessage(device));
        
        _disconnectButton.setText(R.string.settings_disconnect_device_label);
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on view id; an id without a case does nothing.
        int id = v.getId();
        switch ( id )
        {
            case R.id.gps_format_button:
                _displayGpsFormatSelector();
                break;
            case R.id.sync_button:
                _syncUserAccount();
                break;
            case R.id.disconnect_button:
                _disconnectButtonAction();
                break;
            case R.id.logout_button:
                _logoutAction();
                break;
            case R.id.reconnect_info_button:
                _reconnectInfoButtonAction();
                break;
            case R.id.pdm_info_button:
                _pdmInfoButtonAction();
                break;
            case R.id.social_connection:
            	_openSocialConnectionActivity();
            	break;
            case R.id.reconnect_toggle_button:
                _toggleReconnect();
                break;
            case R.id.predefined_messages_button:
                _openPredefinedMessagesActivity();
                break;
            case R.id.favorites_button:
                _openFavoritesActivity();
                break;
            case R.id.battery_button:
                _batteryButtonAction();
                break;
            case R.id.gps_button:
                _gpsButtonAction();
                break;
        }
    }
    
    /**
     * One button serves two roles: it disconnects when a device is connected and otherwise opens
     * device selection, matching the text set by the _updateUi methods.
     */
    private void _disconnectButtonAction()
    {
        Connect device = _connectedDevice();
        if (device != null)
            _disconnectDevice(device);
        else
            _selectADevice();
    }
    
    /**
     * Asks for confirmation in a non-cancelable dialog; only the positive button acts, and only
     * when the comm service exists.
     */
    private void _disconnectDevice(Connect device)
    {
        String esn = "0-" + device.esn();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.disconnect_alert_title);
        
        String msg = getString(R.string.disconnect_alert_message, esn);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.disconnect_alert_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                if (_commService != null)
                {
                    // Set before disconnectDevice so that the _handleDeviceDisconnect call that
                    // follows sees it and skips the base handling.
                    _disconnecting = true;
                	
                    _commService.disconnectDevice();
                    
                    SpotApplication.sharedApplication().setLastConnectedDeviceIdentifier(null);
                    
                    // Switches the UI at once instead of waiting for a connection-state callback.
                    _updateUiForDeviceNotConnected();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_button, null);
        builder.setCancelable(false);
        
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    private void _selectADevice()
    {
        Intent intent = new Intent(this, DeviceSelectionActivity.class);
        startActivity(intent);
    }
    
    private void _openFavoritesActivity()
    {
		Intent intent = new Intent(this, FavoriteMessagesList.class);
        startActivity(intent);
    }
    
    private void _openSocialConnectionActivity()
    {
		Intent intent = new Intent(this, SocialSettingsActivity.class);
        startActivity(intent);
    }

    private void _batteryButtonAction()
    {
        Intent intent = new Intent(this, BatteryStatusTextActivity.class);
        startActivity(intent);
    }
    
    private void _gpsButtonAction()
    {
        Intent intent = new Intent(this, GPSStatusTextActivity.class);
        startActivity(intent);
    }
    
    private void _openPredefinedMessagesActivity()
    {
        Intent intent = new Intent(this, PredefinedMessageListActivity.class);
        startActivity(intent);
    }
    
    private void _syncUserAccount()
    {
        // This activity, which implements SyncUserAccountListener, is passed for both of the first
        // two arguments; sync results arrive in the listener methods below.
        SyncUserAccountDialogHandler dialogHandler = new SyncUserAccountDialogHandler(this, this, _user());
        dialogHandler.sync();
    }
    
    /**
     * Reads the toggle's checked state as it is after the click and passes it to the comm service.
     */
    private void _toggleReconnect()
    {
        boolean enabled = _reconnectButton.isChecked();
        _commService.enableAutoReconnect(enabled);
    }
    
    /**
     * Opens the shared text viewer with title and body passed as string resource ids under the
     * keys title_extra and string_resource_extra.
     */
    private void _openTextResource(int titleResource, int textResource)
    {
        Intent intent = new Intent(this, TextResourceActivity.class);
        intent.putExtra("title_extra", titleResource);
        
        intent.putExtra("string_resource_extra", textResource);
        startActivity(intent);
    }
    
    private void _pdmInfoButtonAction()
    {
        _openTextResource(R.string.pdm_help_tip_title, R.string.pdm_help_tip_text);
    }
    
    private void _reconnectInfoButtonAction()
    {
        _openTextResource(R.string.auto_reconnect_tip_title, R.string.auto_reconnect_tip_text);
    }
    
    private void _logoutAction()
    {
        MainTabActivity main = MainTabActivity.singleton();
        main.logoutUser();
    }
    
    /**
     * Shows a list dialog built from GpsFormatAdapter, marked with the current preference. A
     * selection is saved only when it differs from the stored value, and the dialog is dismissed
     * either way.
     */
    private void _displayGpsFormatSelector()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        final GpsFormatAdapter adapter = new GpsFormatAdapter(this, _user().gpsFormatPreference());
        // No click listener is given here, because the adapter reports the selection through its
        // own listener, set below.
        builder.setAdapter(adapter, null);
        
        // Set the dialog title
        builder.setTitle(R.string.gps_format_alert_title);
        
        // The dialog is created before the listener is set so that the listener can capture it and
        // dismiss it.
        final AlertDialog alert = builder.create();
        adapter.setListener(new GpsFormatAdapter.GpsFormatListener() {
            public void userSelectedFormat(com.dravatia.spotconnectapp.Models.User.GpsFormatPreference pref)
            {
                User user = _user();
                if (pref != user.gpsFormatPreference())
                {
                    user.setGpsFormatPreference(pref);
                    user.save();
                    
                    _updateGPSPreferenceLabel();
                }
                
                alert.dismiss();
            }
        });
        
        alert.show();
    }
    
    // ==========================================
    // SyncUserAccountListener methods
    
    @Override
    public void taskFinishedApiQuery(SyncUserAccountRunner.SyncQuery query, SyncUserAccountRunner.SyncQuery nextQuery)
    {
        // Each successful query stamps the last sync as now and saves it, so the label refreshed
        // in taskFinishedAllQueries shows the time of the latest successful query. A null user is
        // skipped.
        User user = _user();
        if ( user != null )
        {
            user.setLastSync(new Date());
            user.save();
            user.reloadLastConnectedDevice();
        }
    }
    
    @Override
    public void taskFailedOnApiQuery(SyncUserAccountRunner.SyncQuery query, BrisaLorResponse resp)
    {
        // Shows an error alert but still reloads the last connected device, as the success paths
        // do.
        AlertDialogManager.displayErrorAlert(this, R.string.sync_account_error_title, R.string.sync_account_error_message, R.string.error_button);
        _user().reloadLastConnectedDevice();
    }
    
    @Override
    public void taskFinishedAllQueries()
    {
        // The toast, the device reload, dismissing the progress dialog and the last-sync label
        // refresh happen once, after all queries end.
        Toast toast = Toast.makeText(this, R.string.sync_user_done, Toast.LENGTH_SHORT);
        toast.show();
        
        _user().reloadLastConnectedDevice();
        
        ProgressDialogManager.dismiss();
        
        _updateLastSyncLabel();
    }
    
    // ==========================================
    // Device callbacks
    
    @Override
    public void deviceReceivedMessage(SPOTDevice device, int messageState, int error)
    {
        // Base handling runs first; then the statuses and sync availability are refreshed, since a
        // received message can change the sending state.
        super.deviceReceivedMessage(device, messageState, error);
        _updateUiForConnectedDevice((Connect)device);
    }
    
    /**
     * Any state other than 1 counts as not connected and resets the status views and the
     * disconnect button text.
     */
    @Override
    public void deviceConnectionStateChanged(SPOTDevice device, int state)
    {
        super.deviceConnectionStateChanged(device, state);
        
        // state 1 means the device is connected
        if (state == 1)
            _updateUiForConnectedDevice((Connect)device);
        else
            _updateUiForDeviceNotConnected();
    }
}
