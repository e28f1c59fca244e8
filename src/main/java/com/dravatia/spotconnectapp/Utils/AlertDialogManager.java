/*
 * Static helpers that build and show dialogs on a given activity: error alerts from resource ids
 * or strings, fixed alerts for server, network, airplane mode, Bluetooth, battery and firmware
 * problems, an info tip, a Google Play services install prompt, and a device-disconnect alert.
 * Resource-id overloads resolve strings from the activity's resources and funnel into the
 * four-string displayErrorAlert, which sets cancelability from whether button text is given. Only
 * the disconnect alert is kept, in shared static state, so dismissDeviceDisconnectAlert can close
 * it from elsewhere. Each method shows a new dialog without checking for one already open.
 */
package com.dravatia.spotconnectapp.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.velretor.spotconnect.app.R;

/**
 * Static helpers that build and show dialogs on the given activity. Error alerts with a button
 * are non-cancelable, so back press does not close them.
 */
public class AlertDialogManager {
    /**
     * Holds the last device-disconnect alert so other code can dismiss it. It is cleared when that
     * alert's button is pressed or when it is dismissed through this class.
     */
    private static AlertDialog _deviceDisconnectAlert = null;

    /**
     * Title only, so the dialog has no message and no button and back press closes it.
     */
    public static void displayErrorAlert(final Activity activity, int titleRes) {
        String title = activity.getResources().getString(titleRes);
        displayErrorAlert(activity, title);
    }

    /**
     * Title and message with no button, so back press closes it.
     */
    public static void displayErrorAlert(final Activity activity, int titleRes, int messageRes) {
        Resources res = activity.getResources();

        String title = res.getString(titleRes);
        String message = res.getString(messageRes);
        displayErrorAlert(activity, title, message);
    }

    /**
     * All three ids resolve to strings, so the alert has a button and back press cannot cancel it.
     */
    public static void displayErrorAlert(final Activity activity, int titleRes, int messageRes, int buttonRes) {
        Resources res = activity.getResources();

        String title = res.getString(titleRes);
        String message = res.getString(messageRes);
        String button = res.getString(buttonRes);

        displayErrorAlert(activity, title, message, button);
    }

    public static void displayErrorAlert(final Activity activity, String error) {
        displayErrorAlert(activity, error, null, null);
    }


    public static void displayErrorAlert(final Activity activity, String error, String message) {
         displayErrorAlert(activity, error, message, null);
    }

    /**
     * Each null part is left out. The one- and two-argument overloads pass no button text, so that
     * dialog has no button, and back press closes it.
     */
    public static void displayErrorAlert(final Activity activity, String error, String message, String negativeButtonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (error != null) {
            builder.setTitle(error);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        // The button gets a null listener, so pressing it just closes the dialog.
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, null);
        }

        // Cancelable exactly when there is no button, so a buttonless dialog can still be closed.
        builder.setCancelable(negativeButtonText == null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Passes a button text, so this alert stays open until its button is pressed.
     */
    public static void displayServerConnectionError(Activity activity) {
        Resources res = activity.getResources();
        String title = res.getString(R.string.brisalor_server_error_title);
        String message = res.getString(R.string.brisalor_server_error_message);
        String button = res.getString(R.string.brisalor_server_error_button);

        displayErrorAlert(activity,title, message, button);
    }

    /**
     * Fixed title, message and error_button text; the airplane-mode and Bluetooth alerts below
     * follow the same pattern.
     */
    public static void displayIncompleteRequestError(Activity activity) {
        displayErrorAlert(activity, R.string.network_request_failed_title, R.string.network_request_failed_msg, R.string.error_button);
    }

    public static void displayAirPlaneModeAlert(Activity activity) {
        displayErrorAlert(activity, R.string.airplane_mode_alert_title, R.string.airplane_mode_alert_message, R.string.error_button);
    }

    public static void displayBluetoothOffAlert(Activity activity) {
        displayErrorAlert(activity, R.string.bluetooth_unavailable_alert_title, R.string.bluetooth_unavailable, R.string.error_button);
    }

    /**
     * Does nothing when no disconnect alert is stored; otherwise closes it and clears the field,
     * so a repeat call is a no-op.
     */
    public static void dismissDeviceDisconnectAlert() {
        if (_deviceDisconnectAlert != null) {
            _deviceDisconnectAlert.dismiss();
            _deviceDisconnectAlert = null;
        }
    }

    /**
     * With finish true, pressing OK also finishes the activity. Each call replaces the stored
     * reference, so dismissDeviceDisconnectAlert reaches only the latest one.
     */
    public static void displayDeviceDisconnectAlert(final Activity activity, final boolean finish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.device_disconnect_title);
        builder.setMessage(R.string.device_disconnect_message);

        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (finish) {
                    activity.finish();
                }
                // Clears the shared reference so a later dismiss call does not touch a closed
                // dialog.
                _deviceDisconnectAlert = null;
            }
        });
        // Only the OK button or dismissDeviceDisconnectAlert can close it, and both clear the
        // stored reference.
        builder.setCancelable(false);

        _deviceDisconnectAlert = builder.create();
        _deviceDisconnectAlert.show();
    }

    public static void displayBatteryLowAlert(Activity activity) {
        displayErrorAlert(activity, R.string.batteries_low_alert_title, R.string.batteries_low_alert, R.string.ok);
    }

    /**
     * Unlike the error alerts, back press closes this one even though it has an OK button.
     */
    public static void displayInfoAlert(Activity activity, int textResource) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setIcon(R.drawable.info_normal);
        builder.setMessage(textResource);
        builder.setTitle(R.string.info_tip_title);
        builder.setPositiveButton(R.string.ok, null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The positive button opens the Google Play services store page; the negative one just closes
     * the dialog.
     */
    public static void displayGoogleServiceNeededAlert(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setMessage(R.string.play_store_required_message);
        builder.setTitle(R.string.play_store_required_title);
        builder.setNegativeButton(R.string.no, null);
        builder.setPositiveButton(R.string.play_store_install,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final String appName = "com.google.android.gms";
                    // The market link needs an app that handles it; when none does,
                    // ActivityNotFoundException sends the user to the web store page instead, and
                    // that second start is not wrapped in a try.
                    try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + appName)));
                            } catch (ActivityNotFoundException anfe) {
                                activity.startActivity(
                                        new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
                            }
                        }
                }
        );

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Has an OK button, so like the other error alerts back press cannot close it.
     */
    public static void displayFirmwareOutOfDateAlert(Activity activity) {
        displayErrorAlert(activity, R.string.outdated_fw_title, R.string.outsdated_fw_message, R.string.ok);
    }
}
