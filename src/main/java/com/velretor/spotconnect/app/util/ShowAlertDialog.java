/*
 * Builds and shows AlertDialog variants for one Activity: plain notices, yes/no prompts,
 * single-choice lists, checkbox and button-panel dialogs, and battery/GPS status readouts. Each
 * show method creates a fresh builder, wires click listeners, then shows the dialog. Results go
 * back through the AlertResult interface as an android.os.Message. Depending on the method, the
 * choice is carried in what, arg1, arg2, obj or Bundle data, so callers must read the field their
 * method fills. The settings list dialog also writes UserSharedPreference and SDKSharedData
 * itself, and the unpair dialog disconnects through BluetoothManager. A few instance fields hold
 * state between a show call and its later click callbacks, so overlapping dialogs of the same kind
 * on one instance share that state.
 */
package com.velretor.spotconnect.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.ui.activity.LauncherPairingActivity;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.sdk.bluetoothhandler.BluetoothManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

public class ShowAlertDialog {

    /**
     * Owning Activity. It supplies the builder context, string and dimension resources, the layout
     * inflater, and the preference singleton; in the timer case of the settings dialog it is also
     * cast to AlertResult.
     */
    private Activity activity;
    /**
     * Current choice in the history dialog. It is set to true when that dialog opens, so it
     * matches item 0, which the dialog preselects. Radio clicks update it, and the positive button
     * reports it.
     */
    private boolean IsDeleteDbLocallyClicked;

    /**
     * Callback for the countdown-timer settings dialog. It is set only when that title is shown,
     * by casting the Activity, so that Activity must implement AlertResult.
     */
    private AlertResult callActivityBack;
    /**
     * Result of the checkbox scan in showCustomizedDialogForCheckBox. It is true when at least one
     * box is checked, and it drives whether the positive button is enabled.
     */
    private boolean isItemSelected;
    /**
     * Dialog built by showDialogWithRadioButton. It is kept in a field so the radio click
     * listener, which runs after creation, can reach the positive button. Each call replaces it.
     */
    private AlertDialog alertRadio;

    public ShowAlertDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Simple notice with a single OK button. It cannot be dismissed with back or an outside tap,
     * so OK is the only way out. A null title shows no title bar.
     */
    public void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(false);
        // OK only closes the dialog. No listener or callback is informed.
        builder.setPositiveButton(activity.getResources().getString(R.string.ok),
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int id) {
                                          dialog.cancel();
                                      }
                                  });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Displaying alert dialog to user.
     *
     * @param title         title of the alert dialog
     * @param message       String message to display.
     * @param isCancelable  Flag to determine if the user can close the dialog without pressing "OK"
     */
    public void showDialog(String title, String message, boolean isCancelable) {
        // Same as the two-argument notice, except the caller chooses whether back or an outside
        // tap can close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(isCancelable);
        builder.setPositiveButton(activity.getResources().getString(R.string.ok),
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int id) {
                                          dialog.cancel();
                                      }
                                  });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Displaying yes/no alert dialog to user.
     *
     * @param title                title of the alert dialog
     * @param message              String message to display.
     * @param negativeButtonString String Cancel/No String for the 1st Button.
     * @param positiveButtonString String Done/Yes String for the 2nd Button.
     * @param alertResult          Interface callback method for the Button Result events.
     */
    public void showDialog(String title, String message, String negativeButtonString, String positiveButtonString,
                           final AlertResult alertResult) {
        // Yes/no prompt. A null title, message or button label leaves that part out, so passing
        // both labels as null gives a dialog with no buttons. Because it is not cancelable, that
        // dialog could not be closed.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        builder.setCancelable(false);
        builder.setIcon(R.drawable.icon);
        if (negativeButtonString != null) {
            builder.setNegativeButton(negativeButtonString, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {


                    // The result is reported in Message.what (NEGATIVE_BUTTON = 1). Other methods
                    // here use arg1 instead, so consumers of this dialog must check what.
                    Message msg = new Message();
                    msg.what = AlertResult.NEGATIVE_BUTTON;
                    // The callback runs before the dialog closes. Any new dialog it opens will
                    // therefore appear on top of this one while it is still going away.
                    alertResult.calledOnAlertDialogResponse(msg);


                    dialog.dismiss();
                }
            });
        }
        if (positiveButtonString != null) {
            builder.setPositiveButton(positiveButtonString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {


                    Message msg = new Message();
                    // Positive choice reported as what = POSITIVE_BUTTON (2). The callback is
                    // invoked before cancel() closes the dialog.
                    msg.what = AlertResult.POSITIVE_BUTTON;
                    alertResult.calledOnAlertDialogResponse(msg);

                    dialog.cancel();

                }
            });
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Result callback shared by every dialog here. The two constants tell the buttons apart.
     * Depending on the method they appear in what or arg1, and some methods put 2 directly in
     * arg1.
     */
    public interface AlertResult {
        public static final int NEGATIVE_BUTTON = 1;
        public static final int POSITIVE_BUTTON = 2;

        public void calledOnAlertDialogResponse(Message msg);

    }


    /**
     * Single-choice settings dialog whose behaviour is picked by comparing title with localized
     * resource strings. Supported titles are view mode, debugging, countdown timer,
     * Android-over-spot and server link. The current stored setting is preselected, and tapping an
     * item saves it immediately and closes the dialog. A title that matches none of these shows
     * the list with nothing preselected, and tapping an item only closes it.
     */
    public void showCustomizeDialogforSettings(String title, String[] myitems) {
        final CharSequence[] items = myitems;
        int pos;
        String mode;
        mode = null;
        // -1 means no item is preselected, which is what happens when the stored value matches
        // none of the items.
        pos = -1;

        if (title.equals(activity.getResources().getString(R.string.screen_title_view))) {
            mode = UserSharedPreference.getInstance(activity).getViewMode();
        } else if (title.equals(activity.getResources().getString(R.string.screen_title_debugging))) {
            mode = UserSharedPreference.getInstance(activity).getDebuggingMode();
        } else if (title.equals(activity.getResources().getString(R.string.screendialog_title_timer))) {
            mode = UserSharedPreference.getInstance(activity).getCountdownTimer();
            callActivityBack = (AlertResult) activity;
        } else if (title.equals(activity.getResources().getString(R.string.screen_title_android_over_spot))) {
            // This setting is stored as a boolean. It is turned into the Yes/No resource text so
            // it can be matched against the item labels.
            if (UserSharedPreference.getInstance(activity).IsAndroidOverSpotEnabled()) {
                mode = activity.getResources().getString(R.string.yes_string);
            } else {
                mode = activity.getResources().getString(R.string.no_string);
            }
        }

        // The loop does not break, so if labels repeat, the last match wins. Example: items
        // {"On","Off"} with mode "Off" gives pos 1.
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(mode)) {
                pos = i;
            }
        }

        // The server setting is matched by index rather than text. Stored index 1, 2 and 3 map to
        // list positions 0, 1 and 2. Any other index (for example 0 when nothing is set) leaves
        // nothing selected.
        if (title.equals(activity.getResources().getString(R.string.settings_server_link_btn))) {
            if (UserSharedPreference.getInstance(activity).getServerIndex() == 1) {
                pos = 0;
            } else if (UserSharedPreference.getInstance(activity).getServerIndex() == 2) {
                pos = 1;
            } else if (UserSharedPreference.getInstance(activity).getServerIndex() == 3) {
                pos = 2;
            } else {
                pos = -1;
            }

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        // Item clicks are handled on the spot. There are no OK or Cancel buttons, so a tap is the
        // commit.
        builder.setSingleChoiceItems(items, pos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                if (title.equals(activity.getResources().getString(R.string.screen_title_view))) {

                    // View mode stores the tapped item's label text as-is, which is why the
                    // preselection above can compare labels.
                    UserSharedPreference.getInstance(activity).setViewMode(items[item].toString());

                } else if (title.equals(activity.getResources().getString(R.string.screen_title_debugging))) {
                    // Debugging treats position 0 as "enabled". The flag is written to both the
                    // app preferences and the SDK's shared data, so the SDK picks it up without a
                    // restart. The label is also stored for preselection.
                    if (item == 0) {
                        UserSharedPreference.getInstance(activity).setIsDebuggingModeEnable(true);
                        SDKSharedData.getInstance().setDebuggerEnable(true);
                    } else {
                        UserSharedPreference.getInstance(activity).setIsDebuggingModeEnable(false);
                        SDKSharedData.getInstance().setDebuggerEnable(false);
                    }
                    UserSharedPreference.getInstance(activity).setDebuggingMode(items[item].toString());

                } else if (title.equals(activity.getResources().getString(R.string.screen_title_android_over_spot))) {
                    // Position 0 means enabled. Only the boolean is stored; preselection rebuilds
                    // the Yes/No text from it.
                    if (item == 0) {
                        UserSharedPreference.getInstance(activity).setAndroidOverSpot(true);

                    } else {
                        UserSharedPreference.getInstance(activity).setAndroidOverSpot(false);
                    }
                } else if (title.equals(activity.getResources().getString(R.string.screendialog_title_timer))) {
                    UserSharedPreference.getInstance(activity).setCountdownTimer(items[item].toString());

                    // The chosen timer label is sent to the Activity in Bundle key "ButtonText".
                    // what and arg1 are left at 0, so the receiver tells this message apart by its
                    // data.
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("ButtonText", items[item].toString());
                    msg.setData(data);
                    callActivityBack.calledOnAlertDialogResponse(msg);
                } else if (title.equals(activity.getResources().getString(R.string.settings_server_link_btn))) {
                    try {

                        // List position 0, 1 or 2 becomes server index 1, 2 or 3, the inverse of
                        // the preselection mapping. It is saved to preferences first and then
                        // pushed to the SDK.
                        if (item == 0) {
                            UserSharedPreference.getInstance(activity).setServerIndex(1);
                            SDKSharedData.getInstance().setServerSelection(1);
                        } else if (item == 1) {

                            UserSharedPreference.getInstance(activity).setServerIndex(2);
                            SDKSharedData.getInstance().setServerSelection(2);
                        } else if (item == 2) {

                            UserSharedPreference.getInstance(activity).setServerIndex(3);
                            SDKSharedData.getInstance().setServerSelection(3);
                        }
                    } catch (SpotException e) {
                        e.printStackTrace();
                    }
                }

                dialog.cancel();

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Display alert with items listed .....
     *
     * @param title                title of the alert dialog
     * @param msg                  String message to display.
     * @param myitems              String Array of the items listed between the msg and the 2 buttons
     * @param negativeButtonString String Cancel/No String for the 1st Button.
     * @param positiveButtonString String Done/Yes String for the 2nd Button.
     * @param alertResult          Interface callback method for the Button Result events.
     */
    public void showDialogWithRadioButtonUnderHistory(String title, String msg, String[] myitems, String negativeButtonString, String positiveButtonString,
                                                      final AlertResult alertResult) {

        // History dialog. It offers a radio list where position 0 means the database is deleted
        // locally, plus confirm and cancel buttons. msg is accepted but not displayed.
        int position = 0;
        IsDeleteDbLocallyClicked = true;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setTitle(title);

        final CharSequence[] items = myitems;
        // Radio taps only record the choice. Nothing is reported until the positive button is
        // pressed.
        alertBuilder.setSingleChoiceItems(items, position, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // Only position 0 counts as "delete locally". Every other position sets false.
                if (which == 0) {

                    IsDeleteDbLocallyClicked = true;

                } else {

                    IsDeleteDbLocallyClicked = false;

                }

            }
        });

        alertBuilder.setPositiveButton(positiveButtonString, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // The confirm result goes in arg1 = 2 (the POSITIVE_BUTTON value), with the choice
                // under Bundle key "IsDeleteDbLocallyClicked".
                Bundle bundle = new Bundle();
                bundle.putBoolean("IsDeleteDbLocallyClicked", IsDeleteDbLocallyClicked);

                Message message = new Message();
                message.arg1 = 2;
                message.setData(bundle);
                alertResult.calledOnAlertDialogResponse(message);

                dialog.dismiss();
            }
        });

        // Cancel closes without any callback, so the caller gets no message for a cancelled
        // choice.
        alertBuilder.setNegativeButton(negativeButtonString, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        AlertDialog alert = alertBuilder.create();
        alert.show();

    }

    /**
     * Displaying alert dialogWithRadioButton to user.
     *
     * @param title                title of the alert dialog
     * @param msg                  String message to display.
     * @param myitems              String array of items to display in the middle of the msg and the 2 buttons
     * @param negativeButtonString String Cancel/No String for the 1st Button.
     * @param positiveButtonString String Done/Yes String for the 2nd Button.
     * @param alertResult          Interface callback method for the Button Result events.
     */
    public void showDialogWithRadioButton(String title, String msg, String[] myitems, String negativeButtonString, String positiveButtonString, int selectedPosition,
                                          final AlertResult alertResult) {

        // Radio dialog whose confirm button stays disabled until the user taps an item. One
        // Message object is shared by the radio and confirm listeners, so it gathers the choice
        // and then the button.
        alertRadio = null;
        final CharSequence[] items = myitems;
        final Message message = new Message();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setTitle(title);


        // selectedPosition only sets which radio is checked at first. The confirm button still
        // waits for an actual tap.
        alertBuilder.setSingleChoiceItems(items, selectedPosition, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // The last tapped position is stored in arg2, and confirming reports it.
                message.arg2 = which;
                // Uses the field rather than a local. The builder needs this listener before the
                // dialog exists, and taps can only happen after show(), when the field is already
                // set.
                alertRadio.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);

            }
        });

        if (positiveButtonString != null) {
            alertBuilder.setPositiveButton(positiveButtonString, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    // arg1 = 2 marks confirmation; the chosen index is already in arg2. Cancel
                    // sends nothing.
                    message.arg1 = 2;
                    alertResult.calledOnAlertDialogResponse(message);

                    dialog.dismiss();
                }
            });
        }

        if (negativeButtonString != null) {
            alertBuilder.setNegativeButton(negativeButtonString, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
        }

        alertRadio = alertBuilder.create();
        alertRadio.show();
        // getButton returns a button only once the dialog has been shown, so disabling must come
        // after show(). Done earlier, there would be no button to disable.
        alertRadio.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

    }

    /**
     * Display alert with RadioButton items listed .....
     *
     * @param title                  title of the alert dialog
     * @param msg                    String message to display.
     * @param myitems                CharSequence Array of the items listed between the msg and the 2 buttons
     * @param defaultSelectedPosition The default position selected fomr the Dialog
     * @param negativeButtonString   String Cancel/No String for the 1st Button.
     * @param positiveButtonString   String Done/Yes String for the 2nd Button.
     * @param alertResult            Interface callback method for the Button Result events.
     */
    public void showDialogWithRadioButtonGeneral(String title, String msg, CharSequence[] myitems, int defaultSelectedPosition, String negativeButtonString, String positiveButtonString,
                                                 final AlertResult alertResult) {

        // Radio list where one tap both reports and closes. positiveButtonString and msg are not
        // used for display; only the optional negative button is added.
        final CharSequence[] items = myitems;
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setTitle(title);
        alertBuilder.setIcon(R.drawable.icon);


        alertBuilder.setSingleChoiceItems(items, defaultSelectedPosition, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // A fresh Message per tap: arg1 = 2, and obj holds the tapped index as a boxed
                // Integer. Example: tapping the third item gives obj = 2.
                Message message = new Message();
                message.arg1 = 2;
                message.obj = which;
                alertResult.calledOnAlertDialogResponse(message);

                dialog.dismiss();

            }
        });

        // Without a negative label the dialog has no buttons. It can still be closed with back,
        // because cancelable is left at the builder default.
        if (negativeButtonString != null) {

            alertBuilder.setNegativeButton(negativeButtonString, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
        }

        AlertDialog alert = alertBuilder.create();
        alert.show();

    }

    /**
     * Displaying battery status dialog to user.
     *
     * @param title String title to display as window title
     */
    public void showBatteryDialog(String title) {
        // Inflates a status layout and fills it with a battery message from the CommunicatorInfo
        // singleton.
        View layoutView = activity.getLayoutInflater().inflate(R.layout.battery_status, null);
        TextView batteryStatusTV = (TextView) layoutView.findViewById(R.id.batteryStatus_tv);

        CommunicatorInfo communicatorInfo = CommunicatorInfo.getInstance();


        // If there is no CommunicatorInfo instance, the dialog shows "battery OK".
        if (communicatorInfo != null && communicatorInfo.isBatteryLow()) {
            batteryStatusTV.setText(R.string.settings_battery_low);
        } else {
            batteryStatusTV.setText(R.string.settings_battery_ok);
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setIcon(R.drawable.icon);
        builder.setView(layoutView);
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Displaying gps status dialog to user.
     *
     * @param title String title to display as window title
     */
    public void showGPSDialog(String title) {
        // Same pattern as the battery dialog, but it reports the GPS fix level.
        View layoutView = activity.getLayoutInflater().inflate(R.layout.gps_status, null);
        TextView gpsStatusTV = (TextView) layoutView.findViewById(R.id.gpsStatus_tv);

        CommunicatorInfo communicatorInfo = CommunicatorInfo.getInstance();
        // GPS level: 0 = none, 1 = 2D, 2 = 3D
        if (communicatorInfo != null && (communicatorInfo.getCurrentGPSLevel() != 0)) {
            // Levels 1 and 2 have texts. Any other nonzero level sets no text, so the view keeps
            // whatever the layout defines.
            if (communicatorInfo.getCurrentGPSLevel() == 1) {
                gpsStatusTV.setText(R.string.settings_gps_2D_gps);
            } else if (communicatorInfo.getCurrentGPSLevel() == 2) {
                gpsStatusTV.setText(R.string.settings_gps_3D_gps);
            }
        } else {
            gpsStatusTV.setText(R.string.settings_gps_no_gps);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setIcon(R.drawable.icon);
        builder.setView(layoutView);
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Shows body in a caller-chosen layout. viewToLoad must be the id of a TextView inside
     * layoutToLoad, because the result is cast before setText.
     */
    public void showTextOnlyDialog(String title, String body, int layoutToLoad, int viewToLoad) {
        View layoutView = activity.getLayoutInflater().inflate(layoutToLoad, null);

        TextView sendHelpAlertTextView = (TextView) layoutView.findViewById(viewToLoad);

        sendHelpAlertTextView.setText(body);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setIcon(R.drawable.icon);
        builder.setView(layoutView);
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Same steps as showTextOnlyDialog: the caller supplies the layout and the TextView id that
     * receives body.
     */
    public void showDeviceNotPairedDialog(String title, String body, int layoutToLoad, int viewToLoad) {
        View layoutView = activity.getLayoutInflater().inflate(layoutToLoad, null);

        TextView sendHelpAlertTextView = (TextView) layoutView.findViewById(viewToLoad);

        sendHelpAlertTextView.setText(body);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setIcon(R.drawable.icon);
        builder.setView(layoutView);
        AlertDialog alert = builder.create();
        alert.show();

    }
	
	
	/**
     * Displaying alert dialog to user.
     *
     * @param title title of the alert dialog
     * @param msg  String message to display.
     * @param checkBoxString  String Array of the items listed between the msg and the 2 buttons
     * @param negativeButtonString String Cancel/No String for the 1st Button.
     * @param positiveButtonString String Done/Yes String for the 2nd Button.
     * @param alertResult Interface callback method for the Button Result events.
     */
    public void showCustomizedDialogForCheckBox(String title, String msg, String[] checkBoxString, String negativeButtonString, String positiveButtonString,
                                                final AlertResult alertResult) {

        // Dialog with one or two labelled checkboxes. All start checked, and OK is disabled
        // whenever all are unchecked. checkBoxString needs at least one entry; two or more use
        // only the first two.
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View layoutView = layoutInflater.inflate(R.layout.alert_checkbox, null);
        TextView msgTv = (TextView) layoutView.findViewById(R.id.alert_checkbox_msg);
        TextView firstMsgTv = (TextView) layoutView.findViewById(R.id.alert_checkbox_firstmsg);
        TextView secondMsgTv = (TextView) layoutView.findViewById(R.id.alert_checkbox_secondmsg);

        final CheckBox firstCb = (CheckBox) layoutView.findViewById(R.id.alert_checkbox_cb_first);
        final CheckBox secondCb = (CheckBox) layoutView.findViewById(R.id.alert_checkbox_cb_second);

        TableRow secondTR = (TableRow) layoutView.findViewById(R.id.alert_checkbox_secondcbTR);

        // Holds the checked state per label. Its length follows checkBoxString, and the OK button
        // returns it as the result.
        final boolean[] selectedItemArray = new boolean[checkBoxString.length];

        for (int i = 0; i < selectedItemArray.length; i++) {
            selectedItemArray[i] = true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setView(layoutView);


        builder.setTitle(title);
        builder.setCancelable(false);

        // OK returns arg1 = POSITIVE_BUTTON with the whole state array under
        // "SelectedCheckedItem". Example: first box cleared, second kept gives {false, true}.
        builder.setPositiveButton(positiveButtonString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putBooleanArray("SelectedCheckedItem", selectedItemArray);

                Message message = new Message();
                message.arg1 = AlertResult.POSITIVE_BUTTON;
                message.setData(bundle);
                alertResult.calledOnAlertDialogResponse(message);
                dialog.dismiss();
            }
        });


        // The negative button sends arg1 = NEGATIVE_BUTTON with no data.
        builder.setNegativeButton(negativeButtonString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Message message = new Message();
                message.arg1 = AlertResult.NEGATIVE_BUTTON;
                alertResult.calledOnAlertDialogResponse(message);
                dialog.dismiss();
            }
        });

        msgTv.setText(msg);
        // With exactly two labels both rows are filled. Otherwise the second row is hidden, which
        // also means the index-1 slot is never written for a one-item array.
        if (checkBoxString.length == 2) {
            firstMsgTv.setText(checkBoxString[0]);
            secondMsgTv.setText(checkBoxString[1]);

            // Initial check states are set before the change listener is attached. These
            // setChecked calls therefore do not run the enable check.
            firstCb.setChecked(selectedItemArray[0]);
            secondCb.setChecked(selectedItemArray[1]);
        } else {
            firstMsgTv.setText(checkBoxString[0]);
            secondTR.setVisibility(View.GONE);

            firstCb.setChecked(selectedItemArray[0]);
        }


        final AlertDialog dialog = builder.create();

        // The listener below needs dialog.getButton, which only works after show(). That is why it
        // is installed after showing.
        dialog.show();

        CompoundButton.OnCheckedChangeListener onCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (buttonView == firstCb) {
                    selectedItemArray[0] = isChecked;
                } else if (buttonView == secondCb) {
                    selectedItemArray[1] = isChecked;
                }

                // Scans for any true entry. The first true sets the flag and stops; if none are
                // true it ends false. Example: {false, true} leaves it true, and {false, false}
                // leaves it false.
                for (boolean itemSelected : selectedItemArray) {
                    if (!itemSelected) {
                        isItemSelected = false;
                    } else if (itemSelected) {
                        isItemSelected = true;
                        break;
                    }

                }

                if (!isItemSelected) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }

            }
        };

        firstCb.setOnCheckedChangeListener(onCheckChangeListener);
        secondCb.setOnCheckedChangeListener(onCheckChangeListener);
    }

	
	
	/**
     * Displaying alert dialog to user, where user has to select cancel or to perform the action handled in given button text.
     *
     * @param title title of the alert dialog
     * @param msg  String message to display.
     * @param checkBoxString  String Array of the items listed between the msg and the 2 buttons
     * @param negativeButtonString String Cancel/No String for the 1st Button.
     * @param positiveButtonString String Done/Yes String for the 2nd Button.
     * @param alertResult Interface callback method for the Button Result events.
     */
    public void showDialogForLinkingorUnlinkingAddress(String title, String msg, String[] checkBoxString, String negativeButtonString, String positiveButtonString,
                                                       final AlertResult alertResult) {

        // Dialog that offers one to three choice buttons (first item, second item, or both) in
        // place of a standard positive button. Any of them reports POSITIVE_BUTTON with flags
        // showing which one was picked.
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View layoutView = layoutInflater.inflate(R.layout.alert_linking_address, null);
        TextView msgTv = (TextView) layoutView.findViewById(R.id.alert_linking_address_msg);
        final Button emailBtn = (Button) layoutView.findViewById(R.id.alert_linking_address_first_btn);
        final Button phoneBtn = (Button) layoutView.findViewById(R.id.alert_linking_address_second_btn);
        final Button bothBtn = (Button) layoutView.findViewById(R.id.alert_linking_address_third_btn);

        // Flags start false, and a button click sets its own entries. Its length follows
        // checkBoxString, so the "both" and second buttons need a two-item array.
        boolean[] itemArray = new boolean[checkBoxString.length];
        final boolean[] selectedItemArray = itemArray;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setView(layoutView);

        builder.setTitle(title);
        builder.setIcon(R.drawable.icon);
        builder.setCancelable(true);

        builder.setNegativeButton(negativeButtonString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Message message = new Message();
                message.arg1 = AlertResult.NEGATIVE_BUTTON;
                alertResult.calledOnAlertDialogResponse(message);
                dialog.dismiss();
            }
        });

        // Back or an outside tap also reports NEGATIVE_BUTTON, so the caller gets one negative
        // result whichever way the dialog is abandoned.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Message message = new Message();
                message.arg1 = AlertResult.NEGATIVE_BUTTON;
                alertResult.calledOnAlertDialogResponse(message);
                dialog.dismiss();

            }
        });

        msgTv.setText(msg);
        // The "both" label depends on whether the title is the unlink or the add-contact resource
        // string. Other titles keep the layout's own text.
        if (title.equals(activity.getResources().getString(R.string.contact_add_manually_unlink_contact))) {
            bothBtn.setText(R.string.unlink_both);
        } else if (title.equals(activity.getResources().getString(R.string.add_contact))) {
            bothBtn.setText(R.string.link_both);
        }

        // The second and "both" buttons are made visible only for a two-item list. A single item
        // shows just the first button.
        if (checkBoxString.length == 2) {

            emailBtn.setVisibility(View.VISIBLE);
            emailBtn.setText(checkBoxString[0]);

            phoneBtn.setVisibility(View.VISIBLE);
            phoneBtn.setText(checkBoxString[1]);

            bothBtn.setVisibility(View.VISIBLE);
        } else {
            emailBtn.setVisibility(View.VISIBLE);
            emailBtn.setText(checkBoxString[0]);

        }


        final AlertDialog dialogforLinkingAddrs = builder.create();

        dialogforLinkingAddrs.show();

        // The Cancel button exists only after show(). Its layout params are then widened to full
        // width with side margins from dimension resources.
        Button btn = dialogforLinkingAddrs.getButton(DialogInterface.BUTTON_NEGATIVE);
        LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) btn.getLayoutParams();

        lay.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.cancel_dialog_margin), 0,
                       activity.getResources().getDimensionPixelSize(R.dimen.cancel_dialog_margin), 0);

        lay.width = LinearLayout.LayoutParams.MATCH_PARENT;

        android.view.View.OnClickListener onButtonClickedListener = new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Email or phone sets only its own flag, and "both" sets the first two. Example:
                // tapping the phone button with two items gives {false, true}.
                if (v == emailBtn || v == phoneBtn) {
                    if (v == emailBtn) {
                        selectedItemArray[0] = true;
                    } else if (v == phoneBtn) {
                        selectedItemArray[1] = true;
                    }
                } else if (v == bothBtn) {
                    selectedItemArray[0] = true;
                    selectedItemArray[1] = true;
                }

                Bundle bundle = new Bundle();
                bundle.putBooleanArray("SelectedCheckedItem", selectedItemArray);

                Message message = new Message();
                message.arg1 = AlertResult.POSITIVE_BUTTON;
                message.setData(bundle);
                alertResult.calledOnAlertDialogResponse(message);
                // dismiss() rather than cancel(), so the cancel listener does not also fire a
                // NEGATIVE_BUTTON result after this positive one.
                dialogforLinkingAddrs.dismiss();

            }
        };

        emailBtn.setOnClickListener(onButtonClickedListener);
        phoneBtn.setOnClickListener(onButtonClickedListener);
        bothBtn.setOnClickListener(onButtonClickedListener);

    }
	
	
	/**
     * Displaying alert dialog to user for adding new contact .
     *
     * @param title title of the alert dialog
     * @param message  String message to display.
     * @param myItems  String Array of the items listed between the msg and the 2 buttons
     * @param negativeButtonString String Cancel/No String for the 1st Button.
     * @param positiveButtonString String Done/Yes String for the 2nd Button.
     * @param alertResult Interface callback method for the Button Result events.
     */
    public void showCustomizedDialogForAddingNewContact(String title, String message, String[] myItems, String negativeButtonString, String positiveButtonString, final AlertResult alertResult) {

        // Reuses the linking layout with its first two buttons as "from address book" and "add
        // manually". myItems must hold at least two labels.
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View layoutView = layoutInflater.inflate(R.layout.alert_linking_address, null);

        // One Message is shared by all listeners of this dialog. Each handler sets arg1, and the
        // choice handler also sets arg2, before the callback.
        final Message msg = new Message();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setView(layoutView);
        builder.setIcon(R.drawable.icon);
        builder.setCancelable(true);

        if (title != null) {
            builder.setTitle(title);
        }

        builder.setNegativeButton(negativeButtonString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                msg.arg1 = AlertResult.NEGATIVE_BUTTON;
                alertResult.calledOnAlertDialogResponse(msg);
                dialog.dismiss();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                msg.arg1 = AlertResult.NEGATIVE_BUTTON;
                alertResult.calledOnAlertDialogResponse(msg);
                dialog.dismiss();

            }
        });

        TextView msgTv = (TextView) layoutView.findViewById(R.id.alert_linking_address_msg);
        // A null message hides the text view entirely instead of leaving an empty line.
        if (message != null) {
            msgTv.setText(message);
        } else {
            msgTv.setVisibility(View.GONE);
        }


        final Button addressbookBtn = (Button) layoutView.findViewById(R.id.alert_linking_address_first_btn);
        final Button addManuallyBtn = (Button) layoutView.findViewById(R.id.alert_linking_address_second_btn);

        addressbookBtn.setVisibility(View.VISIBLE);
        addressbookBtn.setText(myItems[0]);

        addManuallyBtn.setVisibility(View.VISIBLE);
        addManuallyBtn.setText(myItems[1]);

        final AlertDialog dialogforLinkingAddrs = builder.create();
        dialogforLinkingAddrs.show();

        // Same post-show change as the linking dialog: the Cancel button is stretched to full
        // width with dimension-based side margins.
        Button btn = dialogforLinkingAddrs.getButton(DialogInterface.BUTTON_NEGATIVE);
        LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) btn.getLayoutParams();

        lay.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.cancel_dialog_margin), 0,
                       activity.getResources().getDimensionPixelSize(R.dimen.cancel_dialog_margin), 0);

        lay.width = LinearLayout.LayoutParams.MATCH_PARENT;

        android.view.View.OnClickListener onButtonClickedListener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // arg2 tells the choice apart: 0 means address book, 1 means add manually. arg1 =
                // POSITIVE_BUTTON marks it as a selection.
                if (v == addressbookBtn) {
                    msg.arg2 = 0;
                } else if (v == addManuallyBtn) {
                    msg.arg2 = 1;
                }

                msg.arg1 = AlertResult.POSITIVE_BUTTON;
                alertResult.calledOnAlertDialogResponse(msg);
                dialogforLinkingAddrs.dismiss();

            }
        };

        addressbookBtn.setOnClickListener(onButtonClickedListener);
        addManuallyBtn.setOnClickListener(onButtonClickedListener);

    }
	
	
	/**
     * Displaying alert dialog for unpairing user device.
     *
     * @param title title of the alert dialog
     * @param message  String message to display.
     */
    public void showDialogForUnpairDevice(String title, String message) {
        // Confirms unpairing. OK disconnects the communicator if it is connected, clears the
        // validation-failed flag and removes the stored communicator MAC address. No callback is
        // made.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.drawable.icon);
        builder.setCancelable(false);

        // The OK listener does not close the dialog itself; AlertDialog's standard buttons dismiss
        // the dialog after their listener runs.
        builder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Disconnect communicator
                if (CommunicatorInfo.getInstance().isCommunicatorConnected()) {
                    BluetoothManager.getInstance().disconnectCommunicator();
                }

                // Set device validation state
                LauncherPairingActivity.isDeviceValidationFailed = false;


                // Set selected mac address as null
                UserSharedPreference.getInstance(activity).setCommunicatorMacAddress(null);
            }
        });

        builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        // Showing a dialog for an Activity that is finishing can fail because its window is going
        // away, so in that case the dialog is created but never shown.
        if (!activity.isFinishing()) {
            alert.show();
        }
    }
}
