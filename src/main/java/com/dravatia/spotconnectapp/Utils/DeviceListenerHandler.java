/*
 * Relays device callbacks to another listener on the thread whose looper this handler uses. Each
 * callback is wrapped in a Runnable and posted, so the receiver runs later, in posting order,
 * rather than on the caller's thread.
 */
package com.dravatia.spotconnectapp.Utils;

import android.os.Handler;

import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spot.device.SPOTDeviceListener;

/**
 *  A wrapper class that takes a SPOTDeviceListener and posts the calls to it through this handler.
 */
public class DeviceListenerHandler extends Handler implements SPOTDeviceListener {
    SPOTDeviceListener _receiver;

    /**
     * Android's no-argument Handler constructor binds to the constructing thread's Looper, so
     * build this on the thread that should receive the callbacks; a null receiver is rejected at
     * once.
     */
    public DeviceListenerHandler(SPOTDeviceListener receiver) {
        if (receiver == null) {
            throw new IllegalArgumentException("The receiver cannot be null");
        }

        _receiver = receiver;
    }

    @Override
    public void deviceConnectionStateChanged(final SPOTDevice spotDevice, final int newState) {
        final SPOTDevice tmpDevice = spotDevice;
        final int tmpState = newState;

        // Returns at once; device and state are captured as finals for the Runnable to use later.
        post(new Runnable() {
            @Override
            public void run() {
                _receiver.deviceConnectionStateChanged(tmpDevice, tmpState);
            }
        });
    }

    @Override
    public void deviceReceivedMessage(final SPOTDevice device, final int messageType, final int value) {
        final SPOTDevice tmpDevice = device;
        final int tmpMessage = messageType;
        final int stat = value;

        post(new Runnable() {
            @Override
            public void run() {
                _receiver.deviceReceivedMessage(tmpDevice, tmpMessage, stat);
            }
        });
    }
}
