/*
 * Holds one connected device for the app as an Android service and keeps that link alive. Once a
 * device is set, a timer queries its status every 10 seconds and disconnects it when three queries
 * go unanswered. With no connected device, a second timer tries every 20 seconds to reopen the
 * last saved device. As the device listener, the service runs each connection and message callback
 * through its own bookkeeping, then passes it to the DeviceWatcher and then to each registered
 * DeviceListenerHandler. Bluetooth on/off events from BluetoothReceiver start or stop the timers,
 * and onDestroy stops everything.
 */
package com.dravatia.spotconnectapp.Services;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.dravatia.bluetooth.BluetoothManager;
import com.dravatia.spot.device.Connect;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spot.device.SPOTDeviceListener;
import com.dravatia.spotconnectapp.Application.SpotApplication;
import com.dravatia.spotconnectapp.BroadcastReceivers.BluetoothReceiver;
import com.dravatia.spotconnectapp.BroadcastReceivers.BluetoothStateListener;
import com.dravatia.spotconnectapp.Utils.DeviceListenerHandler;
import com.dravatia.spotconnectapp.Utils.DeviceWatcher;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectCommunicationService extends Service implements SPOTDeviceListener, BluetoothStateListener {
    private static final String TAG = ConnectCommunicationService.class.getName();

    public static final String DEVICE_DISCONNECT_ACTION = "device_disconencted";
    public static final int NEW_DEVICE_CONNECTION = 1;
    public static final int DEVICE_DISCONENCTED = 2;
    /**
     * Period in milliseconds between status queries; the first query is sent as soon as the timer
     * is restarted.
     */
    private static final int QUERY_STATUS_TIMER_INTERVAL = 10000;

    //1000ms  * 20 = 20 Seconds
    private static final int AUTO_RECONNECT_TIMER_DEFAULT_INTERVAL = 1000*20;
    private Timer _queryStatusTimer;
    private Connect _connectedDevice;
    private DeviceWatcher _theWatcher;

    /**
     * Status queries sent since the last message from the device. Any received message or a new
     * connection resets it, and a tick that finds it at 3 disconnects instead of sending. Example:
     * a reply resets it to 0, the next three ticks raise it to 1, 2 and 3, and the fourth silent
     * tick, about 30 seconds after the first, calls disconnectDevice.
     */
    private int _outBoundStatusQueries = 0;
    /**
     * True from the moment an auto-reconnect opens a connection until the next connection state
     * callback, so reconnect ticks in between do not start a second attempt.
     */
    public boolean _attemptingAutoReconnect = false;

    private Timer _autoReconnectTimer;
    /**
     * Volatile because it is set in onDestroy and read from timer threads through
     * _restartAutoReconnectTimer.
     */
    private volatile boolean _destroyed = false;
    /**
     * Ignores a listener that is already registered, so each listener is told of an event once, in
     * registration order.
     */
    public void registerListener(DeviceListenerHandler listener) {

        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    /**
     * Does nothing if the listener was never registered.
     */
    public void removeListener(DeviceListenerHandler listener) {

        if (_listeners.contains(listener)) {
            _listeners.remove(listener);
        }
    }

    /*
     *   This list will provide a centralized place to manage our listeners
    *    Any class that has to be registered with a device may be registered with this
    *    instance instead.
    */
    ArrayList<DeviceListenerHandler> _listeners = new ArrayList<DeviceListenerHandler>();

    /**
     * Passes the current _connectedDevice, not the device that raised the event, so listeners told
     * of a disconnect receive null.
     */
    private void _notifyListenersOfDeviceStateChange(int connectionState) {
        for(DeviceListenerHandler l : _listeners) {
            l.deviceConnectionStateChanged(_connectedDevice, connectionState);
        }
    }

    private void _notifyListenersOfMessage(int messagType, int messageStatus) {
        for (DeviceListenerHandler l : _listeners) {
            l.deviceReceivedMessage(_connectedDevice, messagType, messageStatus);
        }
    }
    /**
     * Clears the field before closing, so if closing re-enters this service through a callback, a
     * nested disconnectDevice finds nothing to close; does nothing when no device is held.
     */
    public void disconnectDevice() {

        if (_connectedDevice != null) {

            //Prevent Deadly Loop
            SPOTDevice tmp = _connectedDevice;
            _connectedDevice = null;

            tmp.closeBluetoothConnection();
        }
    }

    /**
     * Stores the setting in SpotApplication. Enabling starts the reconnect timer at once only when
     * no device is held, and disabling cancels any pending reconnect timer.
     */
    public void enableAutoReconnect(boolean enable) {

        SpotApplication.sharedApplication().enableAutoReconnect(enable);

        if(enable) {

            if (_connectedDevice == null) {
                _restartAutoReconnectTimer();
            }
        }
        else {
            _stopAutoReconnectTimer();
        }
    }

    public boolean autoReconnectEnabled() {
        return SpotApplication.sharedApplication().isAutoReconnectEnabled();
    }

    /**
     * Adopts a device unless it has the same Bluetooth identifier as the one already held, in
     * which case nothing happens and no listener is told. The device must be a Connect, since it
     * is cast. The old device is disconnected first and the new one is registered with this
     * service. Its ESN is requested when esn() is 0 or less. Status polling then restarts,
     * reconnect polling stops, and listeners get NEW_DEVICE_CONNECTION.
     */
    public void setConnectedDevice(SPOTDevice device) {

        boolean isEqual = (_connectedDevice == null) ? false :
                TextUtils.equals(_connectedDevice.getBluetoothIdentifier(), device.getBluetoothIdentifier());

        if(!isEqual) {
            disconnectDevice();
            _connectedDevice = (Connect)device;
            _connectedDevice.registerListener(this);

            if (_connectedDevice.esn() <= 0) {
                _connectedDevice.queryDeviceESN();
            }
            Log.e("Service","SetDeviec RestartTimer");
            _restartQueryStatusTimer();
            _connectedDevice.setReconnectSettings(0,0,0);
            _stopAutoReconnectTimer();
            _notifyListenersOfDeviceStateChange(NEW_DEVICE_CONNECTION);
        }
    }

    /**
     * Records the held device's identifier as the one _attemptAutoReconnect will reopen; a device
     * must be held, as its identifier is read unchecked.
     */
    public void saveConnectedDeviceForAutoConnect() {

        SpotApplication  app = SpotApplication.sharedApplication();
        String deviceId = _connectedDevice.getBluetoothIdentifier();
        app.setLastConnectedDeviceIdentifier(deviceId);
    }

    public Connect connectedDevice() {
        return  _connectedDevice;
    }

    public DeviceWatcher deviceWatcher() {
        return _theWatcher;
    }

    /**
     * Lets clients bound through onBind reach this service instance directly and call its public
     * methods.
     */
    public class CommunicationBinder extends Binder {
        public ConnectCommunicationService getService()
        {
            return ConnectCommunicationService.this;
        }
    }

    private final IBinder _binder = new CommunicationBinder();
    @Override
    public IBinder onBind(Intent intent) {
        return  _binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks Android to recreate the service if its process is killed while
        // started.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers for Bluetooth on/off callbacks and starts reconnect polling with no delay;
        // polling only starts if auto-reconnect is enabled and Bluetooth is on.
        BluetoothReceiver.registerListener(this);
        _restartAutoReconnectTimer();
        _theWatcher = new DeviceWatcher();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e(TAG, "OnDestroy ------------------------------------------------");
        Log.e(TAG, "OnDestroy ------------------------------------------------");
        Log.e(TAG, "OnDestroy ------------------------------------------------");
        Log.e(TAG, "OnDestroy ------------------------------------------------");

        // Set before the timers are stopped so that a restart reached from a timer task still
        // running will not schedule a new reconnect timer.
        _destroyed = true;
        BluetoothReceiver.removeListener(this);
        _stopQueryStatusTimer();
        _stopAutoReconnectTimer();
        disconnectDevice();
    }

    /**
     * Replaces any existing status timer with one that queries immediately and then every
     * QUERY_STATUS_TIMER_INTERVAL ms on the timer's own thread.
     */
    private void _restartQueryStatusTimer() {

        _stopQueryStatusTimer();
        _queryStatusTimer = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                _queryDeviceStatus();
            }
        };
        _queryStatusTimer.schedule(task, 0, QUERY_STATUS_TIMER_INTERVAL);
    }


    /**
     * Detaches the field before cancelling so later calls see no timer; cancel stops future runs
     * and purge drops the cancelled tasks.
     */
    private synchronized void _stopQueryStatusTimer() {

        if (_queryStatusTimer != null) {

            Timer tmp = _queryStatusTimer;
            _queryStatusTimer = null;
            tmp.cancel();
            tmp.purge();
        }
    }

    /**
     * Always cancels the old reconnect timer. It then schedules a new one only when the service is
     * alive, auto-reconnect is enabled and Bluetooth is on; otherwise reconnect polling stays off.
     * The first tick comes after delay ms, then one every 20 seconds.
     */
    private void _restartAutoReconnectTimer(long delay) {

        _stopAutoReconnectTimer();

        if (!_destroyed && autoReconnectEnabled() && BluetoothManager.sharedManager().isBluetoothEnabled()) {

            _autoReconnectTimer = new Timer();

            TimerTask task = new TimerTask() {
                @Override
                public void run() {

                    // A tick does nothing while an attempt is pending or while the held device is
                    // still connected.
                    if (!_attemptingAutoReconnect) {

                        // Read once into a local so the null check and isConnected use the same
                        // device even if another thread changes the field.
                        Connect held = _connectedDevice;
                        if (held != null) {
                            if (!held.isConnected()) {
                                _attemptAutoReconnect();
                            }
                        }
                        else {
                            _attemptAutoReconnect();
                        }
                    }
                }
            };

            _autoReconnectTimer.schedule(task, delay, AUTO_RECONNECT_TIMER_DEFAULT_INTERVAL);
        }
    }

    private void _restartAutoReconnectTimer() {
        _restartAutoReconnectTimer(0);
    }

    public void stopAutoReconnectTimer() {
        _stopAutoReconnectTimer();
    }

    /**
     * Starts reconnect polling only if no reconnect timer exists and the held device is missing or
     * not connected; an existing timer is left running.
     */
    public void startAutoReconnectTimer() {

        if (_autoReconnectTimer == null) {

            if (_connectedDevice == null) {
                _restartAutoReconnectTimer();
            } else {

                if (!_connectedDevice.isConnected()) {
                    _restartAutoReconnectTimer();
                }
            }
        }
    }

    private void _stopAutoReconnectTimer() {

        if(_autoReconnectTimer != null) {
            _autoReconnectTimer.cancel();
            _autoReconnectTimer.purge();
            _autoReconnectTimer = null;
        }
    }

    /**
     * Runs on the status timer's thread. With no device held it stops polling and switches to
     * reconnect polling with no delay.
     */
    private void _queryDeviceStatus() {

        Connect device = _connectedDevice;
        if (device != null) {
            // Three queries already sent without a reply, so the device is treated as lost.
            if (_outBoundStatusQueries >= 3) {
                Log.e("OutboundStatusQueries","Exceeded Maximum number");
                disconnectDevice();
            }
            else {
                _outBoundStatusQueries++;
                device.queryDeviceStatus();
            }
        }
        else {

            _stopQueryStatusTimer();
            _restartAutoReconnectTimer();
        }
    }

    /**
     * Looks up the saved identifier and opens a connection only to a device the system reports as
     * bonded; the result comes back later through deviceConnectionStateChanged.
     */
    private void _attemptAutoReconnect() {

        SpotApplication app = SpotApplication.sharedApplication();
        String deviceId = app.lastConnectedDeviceIdentifier();
        if (deviceId != null) {
            SPOTDevice device = SPOTDevice.deviceFromBluetoothIdentifier(deviceId);
            if (device != null && device.bondState() == BluetoothDevice.BOND_BONDED) {
                Log.e(TAG, "ATTEMP TO CONNECT TO " + deviceId);
                // Set before opening so a tick arriving while the connection opens skips its
                // attempt.
                _attemptingAutoReconnect = true;
                device.registerListener(ConnectCommunicationService.this);
                device.openBluetoothConnection();
            } else {
                Log.e(TAG, "AUTORECONNECT " + deviceId + " cannot be connected to.");
                // Clearing the saved identifier stops later ticks from retrying a device that
                // cannot be reopened, until a new identifier is saved.
                _stopAutoReconnectTimer();
                app.setLastConnectedDeviceIdentifier(null);
            }
        } else {
            Log.e(TAG, "DEVICE ID WAS NULL");
            _stopAutoReconnectTimer();
        }
    }

    /**
     * Resets the query counter so the new connection starts with no unanswered queries.
     */
    private void _deviceEstablishedBluetoothConnection(final SPOTDevice device) {
        Log.e(TAG, "Device Establish Connection");

        _outBoundStatusQueries = 0;
        setConnectedDevice(device);
    }

    /**
     * Handles connectionState 2. It drops the device reference without closing it, broadcasts
     * DEVICE_DISCONNECT_ACTION through the application, and stops status polling. It then
     * schedules reconnect with its first try 20 seconds out instead of at once.
     */
    private void _deviceDisconnected(final SPOTDevice device) {
        Log.e(TAG,"DEVICE DISCONNECTED");
        _connectedDevice = null;

        Intent intent = new Intent();
        intent.setAction(DEVICE_DISCONNECT_ACTION);
        (SpotApplication.sharedApplication()).sendBroadcast(intent);
        _stopQueryStatusTimer();
        _restartAutoReconnectTimer(AUTO_RECONNECT_TIMER_DEFAULT_INTERVAL);
    }

    private void _deviceFailedToEstablishBluetoothConnection(final SPOTDevice device) {
        Log.e(TAG,"Device Failed to Establish Connection");
    }

    /**
     * Handles connectionState 1 as connected, 2 as disconnected and 3 as failed; any other value
     * only reaches the watcher and listeners. Example: with no device held, state 1 for device A
     * makes setConnectedDevice take A and notify NEW_DEVICE_CONNECTION, so notified is true and
     * listeners are not told twice. If A's identifier was already held, the field is unchanged and
     * listeners get state 1 from below.
     */
    @Override
    public void deviceConnectionStateChanged(final SPOTDevice device, int connectionState) {

        boolean notified = false;
        switch(connectionState) {

            case 1:
                Connect before = _connectedDevice;
                _deviceEstablishedBluetoothConnection(device);
                // setConnectedDevice has already told the listeners if it took the device.
                notified = (_connectedDevice != before);
                break;

            case 2:
                _deviceDisconnected(device);
                break;

            case 3:
               _deviceFailedToEstablishBluetoothConnection(device);
                break;
        }

        _theWatcher.deviceConnectionStateChanged(device, connectionState);
        if (!notified) {
            _notifyListenersOfDeviceStateChange(connectionState);
        }
        // Cleared after every state callback, success or failure, so the next reconnect tick may
        // try again.
        _attemptingAutoReconnect = false;
    }

    /**
     * Any message counts as a reply to the status queries. Type 1 goes to the ESN handler, and
     * every message then reaches the watcher and the listeners, in that order.
     */
    @Override
    public void deviceReceivedMessage(SPOTDevice device, int messageType, int messageStatus) {

        _outBoundStatusQueries = 0;
        switch (messageType) {

            case 1:
                    _handleEsnCommandResponse(messageStatus);
                break;
        }

        _theWatcher.deviceReceivedMessage(device, messageType, messageStatus);
        _notifyListenersOfMessage(messageType, messageStatus);
    }

    /**
     * A non-zero status requests the ESN again from the held device; status 0 restarts status
     * polling, which sends a status query at once.
     */
    private void _handleEsnCommandResponse(int messageStatus) {

        if (messageStatus != 0) {
            Connect device = _connectedDevice;
            if (device != null) {
                device.queryDeviceESN();
            }
        }
        else {
            Log.e("Service","HandleEsnResponse");
            _restartQueryStatusTimer();
        }
    }

    /**
     * Turning on restarts reconnect polling, which makes its own checks; turning off stops both
     * timers but leaves any held device reference in place.
     */
    @Override
    public void bluetoothStateChanged(boolean turnedOn) {
        if(turnedOn) {
            _restartAutoReconnectTimer();
        }
        else {
            _stopAutoReconnectTimer();
            _stopQueryStatusTimer();
        }
    }
}
