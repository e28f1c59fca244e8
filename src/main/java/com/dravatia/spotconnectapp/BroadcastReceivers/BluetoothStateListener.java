/*
 * Callback for Bluetooth turning on or off, fed by BluetoothReceiver.
 */
package com.dravatia.spotconnectapp.BroadcastReceivers;

public interface BluetoothStateListener {
    public void bluetoothStateChanged(boolean isOn);
}
