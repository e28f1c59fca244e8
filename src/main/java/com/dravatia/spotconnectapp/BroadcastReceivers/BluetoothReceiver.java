/*
 * Receives the system broadcasts for Bluetooth adapter state changes and passes the final on or
 * off state to listeners. The listeners are kept in a static list, so a registration outlives any
 * one receiver instance. In-between states and other actions are ignored.
 */
package com.dravatia.spotconnectapp.BroadcastReceivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public class BluetoothReceiver extends BroadcastReceiver {

    private static final String TAG = "BlueoothReceiver";
    /**
     * Shared by every instance. registerListener skips a listener that is already present, so each
     * listener is notified at most once per change.
     */
    private static ArrayList<BluetoothStateListener> _listeners = new ArrayList<BluetoothStateListener>();


    public static void registerListener(BluetoothStateListener listener) {
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    public static void removeListener(BluetoothStateListener listener) {
        if (_listeners.contains(listener)) {
            _listeners.remove(listener);
        }
    }

    private static void _notifyListenersBluetoothStateChanged(boolean enabled) {
        for (BluetoothStateListener br : _listeners) {
            br.bluetoothStateChanged(enabled);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A missing extra reads as BluetoothAdapter.ERROR, which falls through to the default
            // branch.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

            switch (state) {
                // Only the final off and on states notify listeners. The turning-on and
                // turning-off states go to the default branch.
                case BluetoothAdapter.STATE_OFF:
                    Log.e(TAG, "TURNED OFF BLUETOOTH");
                    _notifyListenersBluetoothStateChanged(false);
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.e(TAG, "TURNED ON BLUETOOTH");
                    _notifyListenersBluetoothStateChanged(true);
                    break;
                default:
                    //do nothing
                    break;
            }

        }
    }

}
