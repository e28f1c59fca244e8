package com.dravatia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.dravatia.spot.device.Connect;
import com.dravatia.spot.device.SPOTDevice;

import java.util.ArrayList;
import java.util.Set;

/**
 * Wraps the default adapter. Every method except sharedManager checks
 * isBluetoothAvailable before touching it.
 */
public class BluetoothManager
{
    private static BluetoothManager _singleton = null;

    private BluetoothAdapter _btAdapter;

    public BluetoothManager() {
        // getDefaultAdapter returns null on hardware without Bluetooth, and isBluetoothAvailable
        // reports exactly that.
        _btAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static Intent enableBluetoothIntent() {
        return new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    }

    public boolean isBluetoothAvailable() {
        return (_btAdapter != null);
    }

    public boolean isBluetoothEnabled() {
        return isBluetoothAvailable() ? _btAdapter.isEnabled() : false;
    }

    public void disableBluetooth() {
        if (isBluetoothAvailable()) {
            _btAdapter.disable();
        }
    }

    public void enableBluetooth() {
        if (isBluetoothAvailable()) {
            _btAdapter.enable();
        }
    }

    public ArrayList<SPOTDevice> pairedSPOTDevices() {
        if (!isBluetoothAvailable()) {
            return new ArrayList<SPOTDevice>();
        }
        Set<BluetoothDevice> pairedDevices = _btAdapter.getBondedDevices();
        ArrayList<SPOTDevice> spotDevices = new ArrayList<SPOTDevice>();
        // If there are paired devices
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                // Only bonded devices whose name contains "Connect_" are wrapped as Connect. If
                // nothing is bonded or nothing matches, the list is empty, never null.
                if (device.getName() != null && device.getName().contains("Connect_")) {
                    SPOTDevice spotDevice = new Connect(device);
                    spotDevices.add(spotDevice);
                }
            }
            return spotDevices;
        }
        return spotDevices;
    }

    /**
     * Retrieve a remote Bluetooth device by hardware address.
     * @see BluetoothAdapter#getRemoteDevice(String)
     * @param hardwareAddress A valid Bluetooth hardware address, otherwise null is returned.
     * @return The remote device, or null if Bluetooth is unavailable or the address is invalid.
     */
    public BluetoothDevice deviceByHardwareAddress(String hardwareAddress) {
        if (isBluetoothAvailable() && BluetoothAdapter.checkBluetoothAddress(hardwareAddress)) {
            return _btAdapter.getRemoteDevice(hardwareAddress);
        }
        return null;
    }

    /**
     * @return A shared instance of BluetoothManager, created on first use.
     */
    public static BluetoothManager sharedManager() {
        // Created lazily on the first call. The public constructor still allows separate instances
        // beside this one.
        if (_singleton == null) {
            _singleton = new BluetoothManager();
        }
        return _singleton;
    }
}
