/*
 * Bluetooth helpers for activities: check whether Bluetooth is usable, explain why it is not, ask
 * the user to turn it on, and turn it on behind a progress dialog. alertUserBluetoothOff picks
 * which message to show. promptUserForBluetooth skips a new prompt while the stored one belongs to
 * the same activity, and a yes answer calls turnOnBluetooth, which waits for a Bluetooth state
 * broadcast before closing its progress dialog.
 */
package com.dravatia.spotconnectapp.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dravatia.bluetooth.BluetoothManager;
import com.dravatia.spotconnectapp.BroadcastReceivers.BluetoothReceiver;
import com.dravatia.spotconnectapp.BroadcastReceivers.BluetoothStateListener;
import com.velretor.spotconnect.app.R;

public class BlueTutil {

    /**
     * Last prompt shown; it is non-cancelable, so pressing either button is its only close path
     * here, and that clears this field.
     */
    private static AlertDialog _btPromptDialog = null;

    /**
     * Calls made while a prompt is already open for the same activity do nothing.
     */
    public static void promptUserForBluetooth(final Activity activity) {
        // A prompt owned by another activity is not closed, only replaced, and its reference is
        // dropped.
        if (_btPromptDialog == null || _btPromptDialog.getOwnerActivity() != activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.prompt_for_blutooth_title);
            builder.setMessage(R.string.prompt_for_blutooth_message);
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cleared before acting on the answer, so the next call can show a fresh
                    // prompt.
                    _btPromptDialog = null;
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        turnOnBluetooth(activity);
                    }
                }
            };
            builder.setNegativeButton(R.string.no, clickListener);
            builder.setPositiveButton(R.string.yes, clickListener);

            builder.setCancelable(false);

            _btPromptDialog = builder.create();
            _btPromptDialog.setOwnerActivity(activity);
            _btPromptDialog.show();
        }
    }

    public static void turnOnBluetooth(Activity activity) {
        BluetoothManager btManager = BluetoothManager.sharedManager();
        // Nothing happens when Bluetooth is already on, so no listener or progress dialog is
        // added.
        if (!btManager.isBluetoothEnabled()) {
            // Registered before enableBluetooth so the state change cannot arrive unobserved; it
            // removes itself after its first callback, whether enabled is true or false.
            BluetoothReceiver.registerListener(new BluetoothStateListener() {
                @Override
                public void bluetoothStateChanged(boolean enabled) {
                    ProgressDialogManager.dismiss();
                    BluetoothReceiver.removeListener(this);
                }
            });
            BluetoothManager.sharedManager().enableBluetooth();
            ProgressDialogManager.show(activity, R.string.enabling_bt);
        }
    }

    public static boolean isBluetoothEnabled() {
        BluetoothManager btManager = BluetoothManager.sharedManager();
        return btManager.isBluetoothAvailable() && btManager.isBluetoothEnabled();
    }

    /**
     * No Bluetooth shows the unavailable alert; present but off shows the airplane-mode alert when
     * airplane mode is on, else the prompt; when it is on, nothing is shown.
     */
    public static void alertUserBluetoothOff(Activity activity) {
        BluetoothManager btManager = BluetoothManager.sharedManager();
        if (!btManager.isBluetoothAvailable()) {
            AlertDialogManager.displayBluetoothOffAlert(activity);
        } else if (!btManager.isBluetoothEnabled()) {
            if (SystemHelper.isAirplaneModeEnabled()) {
                AlertDialogManager.displayAirPlaneModeAlert(activity);
            } else {
                promptUserForBluetooth(activity);
            }
        }
    }
}
