/*
 * Translates UI requests into device commands and turns device replies into UI updates. The
 * constructor builds a BluetoothHandler with this object as its listener, passes that handler to
 * the CommunicationManager singleton, and derives a command level from the query status already
 * stored in SharedData. sendBluetoothCommand checks each request against that level, then either
 * sends the message held in the GSMessageDetails singleton or asks CommunicationManager to change
 * the device mode. getBluetoothResponse recomputes the level on query-status replies, forwards a
 * reduced message to the UI listener and starts the background service. The stored status and the
 * assist flag live in SharedData statics that are shared with BluetoothHandler.
 */
package com.velretor.spotconnect.app.bluetoothadapter;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.os.Message;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.storedvalue.GSMessageDetails;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.app.util.AppConstants;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.locationhandler.GPSLocationManager;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;

/**
 * This Class is the Adapter Class between UI and SDK
 */
public class BluetoothCommandSender implements
        InterfaceFactory.UpdateBluetoothResponse, AppConstants.MODE_HEX_VALUE,
        GlobalConstants.ResponseConstant {

    /**
     * Context for the preference, GPS and CommunicationManager lookups and for starting the
     * background service; it is also copied into SharedData.activity when a query-status reply
     * arrives.
     */
    Activity mCallerActivity;

    /**
     * Its Handler is passed to every CommunicationManager.getInstance call in this class, and it
     * holds this object as its listener, so replies come back through getBluetoothResponse.
     */
    private BluetoothHandler mBluetoothHandler;
    /**
     * Command levels run from the most restricted (0) to the least restricted (3). Each alias
     * takes the level of its base mode, so MODE_CANCEL_TRACK_PROGRESS and MODE_REFERENCE_POINT,
     * for example, both equal 2.
     */
    private final int MODE_SOS = 0, MODE_CANCEL_SOS = MODE_SOS,
            MODE_HELP = 1, MODE_CANCEL_HELP = MODE_HELP, MODE_ASSIST = MODE_HELP,
            MODE_CHECK_IN = 2, MODE_TRACK_PROGRESS = MODE_CHECK_IN,
            MODE_CANCEL_TRACK_PROGRESS = MODE_CHECK_IN,
            MODE_COMBINED_TRACK_CHECKIN = MODE_CHECK_IN,
            MODE_REFERENCE_POINT = MODE_CHECK_IN,
            MODE_COMBINED_TRACK_REFERENCEPOINT = MODE_CHECK_IN,
            MODE_STAND_BY_MODE = 3;

    /**
     * Starts at standby (3), where every level passes isModeAvailable, and is changed only inside
     * initCurrentMode.
     */
    private int CURRENT_MODE = MODE_STAND_BY_MODE;

    // true only when the last callSendThis reached the device without an exception
    private boolean mLastSendSucceeded;

    /**
     * The UI listener and the handler are assigned first. The level then starts at standby and
     * moves only if SharedData already holds a query status whose mode is not -1.
     */
    public BluetoothCommandSender(Activity context,
                                  InterfaceFactory.UpdateApplicationUI updateApplicationInterface) {
        mCallerActivity = context;
        mUpdateApplicationInterface = updateApplicationInterface;
        mBluetoothHandler = new BluetoothHandler(this);
        CommunicationManager.getInstance(mCallerActivity,
                mBluetoothHandler.mHandler);
        initCurrentMode();
    }

    // maps the device's reported mode of operation to the command level that is available
    private void initCurrentMode() {
        // A missing status or a mode of -1 leaves CURRENT_MODE unchanged, so a later call keeps
        // the previous level instead of going back to standby.
        if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null
                && SharedData.QUERY_STATUS_ENTITY_RESPONSE
                .getCurrentModeOfOperation() != -1) {
            // Device mode codes 0x01, 0x0B, 0x1B and 0x1D give the check-in level, 0x03 and 0x05
            // give the SOS level, 0x04 and 0x06 give the help level, and any other code gives
            // standby.
            switch (SharedData.QUERY_STATUS_ENTITY_RESPONSE
                    .getCurrentModeOfOperation()) {
                case 0x01:
                    /* continue */
                case 0x0B:
                    /* continue */
                case 0x1B: /* continue */
                case 0x1D:
                    CURRENT_MODE = MODE_CHECK_IN;
                    break;
                case 0x03:
                    /* continue */
                case 0x05:
                    CURRENT_MODE = MODE_SOS;
                    break;
                case 0x04:
                    /* continue */
                case 0x06:
                    CURRENT_MODE = MODE_HELP;
                    break;
                default:
                    CURRENT_MODE = MODE_STAND_BY_MODE;
                    break;
            }
        }
    }

    /**
     * A mode is allowed when its level is at or below the current one. Example: with CURRENT_MODE
     * at MODE_HELP (1), SOS (0) and help (1) pass but check-in (2) fails; at standby (3) all of
     * them pass.
     */
    private boolean isModeAvailable(int mode_name) {
        return mode_name <= CURRENT_MODE;
    }

    public void getCommunicatorLocation() {
        CommunicationManager.getInstance(mCallerActivity,
                mBluetoothHandler.mHandler).getCommunicatorLocation();
    }

    /**
     * Sends whatever the GSMessageDetails singleton holds at that moment, so callers must fill it
     * first. It then stores the returned send time in preferences by message type: types 1 and 11
     * as the last check-in, 4 as help and 3 as SOS.
     */
    private void callSendThis() {
        GSMessageDetails msgObj = GSMessageDetails.getInstance();
        long sentCommandTime = 0;
        // Reset before the try, so a caught SQLException or SpotException leaves it false for the
        // COMMAND_SPOT_ASSIST result.
        mLastSendSucceeded = false;
        try {
            sentCommandTime = CommunicationManager.getInstance(mCallerActivity, mBluetoothHandler.mHandler)
                    .sendMessage(msgObj.getMessage(),
                            msgObj.getMessageType(), msgObj.getMessageId(),
                            msgObj.getGroupId(), msgObj.getSocialId(),
                            msgObj.isUsePhoneGPS(), msgObj.getPayloadType());
            // Set as soon as sendMessage returns, before the preference writes below.
            mLastSendSucceeded = true;

            if (msgObj.getMessageType() == 1) {
                UserSharedPreference.getInstance(mCallerActivity)
                        .setLastCheckInMessageTime(sentCommandTime);
            } else if (msgObj.getMessageType() == 4) {
                UserSharedPreference.getInstance(mCallerActivity)
                        .setLastHelpMessageTime(sentCommandTime);
            } else if (msgObj.getMessageType() == 3) {
                UserSharedPreference.getInstance(mCallerActivity)
                        .setLastSOSMessageTime(sentCommandTime);
            } else if (msgObj.getMessageType() == 11) {
                UserSharedPreference.getInstance(mCallerActivity)
                        .setLastCheckInMessageTime(sentCommandTime);
                // Type 11 also stores a reference point. Both coordinates stay "-" unless phone
                // GPS was requested, a GPRMC fix exists and both 24-bit values are nonzero.
                String sLatitude = "-", sLongitude = "-";
                if (msgObj.isUsePhoneGPS() && GPSLocationManager.getInstance(mCallerActivity).getGPRMCLocation() != null) {
                    long longitude = GPSLocationManager.getInstance(mCallerActivity).getLongitudeIn24bits();
                    if (GPSLocationManager.getInstance(mCallerActivity).getLatitudeIn24bits() != 0 && longitude != 0) {
                        sLatitude = "" + GPSLocationManager.getInstance(mCallerActivity).getLocation().getLatitude();
                        sLongitude = "" + GPSLocationManager.getInstance(mCallerActivity).getLocation().getLongitude();
                    }
                }
                UserSharedPreference.getInstance(mCallerActivity)
                        .setReferencePointLatitude(sLatitude);
                UserSharedPreference.getInstance(mCallerActivity)
                        .setReferencePointLongitude(sLongitude);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SpotException e) {
            e.printStackTrace();
        }
    }

    // **************************************Send Command to Bluetooth*************************************

    public interface BluetoothCommandCode {
        /**
         * These are the codes passed to sendBluetoothCommand. An unlisted code reaches the default
         * case, and only the reload flag takes effect.
         */
        int COMMAND_SEND_THIS = 1,// send current fields with current mode
        COMMAND_ENTER_MODE_SOS = 2, COMMAND_ENTER_MODE_CANCEL_SOS = 3,
                COMMAND_ENTER_MODE_HELP = 4,
                COMMAND_ENTER_MODE_CANCEL_HELP = 5,
                COMMAND_ENTEN_MODE_CHECK_IN = 6,
                COMMAND_ENTER_MODE_CANCEL_CHECK_IN = 7,
                COMMAND_ENTER_MODE_TRACK_PROGRESS = 8,
                COMMAND_ENTER_MODE_CANCEL_TRACK_PROGRESS = 9,
                COMMAND_QUERY_STATUS = 10,
                COMMAND_CLEAR_ALL_COMMAND = 11,
                COMMAND_SPOT_ASSIST = 12,
                COMMAND_ENTER_MODE_CANCEL_REFERENCE_POINT = 13,
                COMMAND_ENTER_MODE_CANCEL_ASSIST = 14;
    }

    /**
     * Returns true only for the SOS and cancel-SOS requests, the help mode change, cancel help,
     * cancel assist, and an assist send that reached the device. The check-in, track, clear-all
     * and help message-send paths return false even when they act, and so does a failed level
     * check.
     */
    public boolean sendBluetoothCommand(int bluetoothCommandCode,
                                        Object object) {
        boolean isCallable = false;
        // Set for every code, including rejected and no-op ones, before the switch runs.
        UserSharedPreference.getInstance(mCallerActivity).setReloadHistoryData(true);
        switch (bluetoothCommandCode) {
            case BluetoothCommandCode.COMMAND_SEND_THIS:
                callSendThis();
                break;
            case BluetoothCommandCode.COMMAND_ENTER_MODE_SOS:
                if (isModeAvailable(MODE_SOS)) {
                    // Removes the stored send time keyed by the SOS mode code before switching the
                    // device to SOS mode.
                    UserSharedPreference.getInstance(mCallerActivity).removeLastSentMessageTime(GlobalConstants.CommunicatorMode.SOS_MODE.getCode());
                    CommunicationManager.getInstance(mCallerActivity, mBluetoothHandler.mHandler).changeCommunicatorMode(
                            GlobalConstants.CommunicatorMode.SOS_MODE);
                    isCallable = true;
                }
                break;
            case BluetoothCommandCode.COMMAND_ENTER_MODE_CANCEL_SOS:
                // Cancel SOS has no level check and is sent at any level.
                CommunicationManager.getInstance(mCallerActivity, mBluetoothHandler.mHandler).changeCommunicatorMode(
                        GlobalConstants.CommunicatorMode.CANCELSOS_MODE);
                isCallable = true;
                break;

            case BluetoothCommandCode.COMMAND_ENTER_MODE_HELP:
                if (isModeAvailable(MODE_HELP)) {
                    // The help message is sent directly when it has a recipient (group or social
                    // id above 0) and content (message id above 0 or non-null text). Example:
                    // group 0, social 5, message id 0 with text set sends it; group 0 with social
                    // 0 falls through to the mode change.
                    if ((GSMessageDetails.getInstance().getGroupId() > 0 || GSMessageDetails.getInstance()
                            .getSocialId() > 0)
                            && (GSMessageDetails.getInstance().getMessageId() > 0 || GSMessageDetails.getInstance()
                            .getMessage() != null)) {
                        callSendThis();
                    } else {
                        // This point is reached only at levels 1 to 3, and level 1 is skipped, so
                        // the mode change fires only from the check-in or standby level.
                        if (CURRENT_MODE != MODE_HELP) {
                            CommunicationManager.getInstance(mCallerActivity,
                                    mBluetoothHandler.mHandler).changeCommunicatorMode(
                                    GlobalConstants.CommunicatorMode.HELP_MODE);
                            isCallable = true;
                        }
                    }
                    // Cleared on both help paths; COMMAND_SPOT_ASSIST sets it to true instead.
                    SharedData.isAssist = false;
                }
                break;
            case BluetoothCommandCode.COMMAND_ENTER_MODE_CANCEL_HELP:
                // Requires an exact match with the help level (1). Cancel assist checks the same
                // level and sends the same device mode, but sets isAssist to true.
                if (CURRENT_MODE == MODE_CANCEL_HELP) {
                    CommunicationManager.getInstance(mCallerActivity, mBluetoothHandler.mHandler).changeCommunicatorMode(
                            GlobalConstants.CommunicatorMode.CANCELHELP_MODE);
                    isCallable = true;
                    SharedData.isAssist = false;
                }
                break;

            case BluetoothCommandCode.COMMAND_ENTEN_MODE_CHECK_IN:
                if (isModeAvailable(MODE_CHECK_IN)) {
                    callSendThis();
                }
                break;
            case BluetoothCommandCode.COMMAND_ENTER_MODE_CANCEL_CHECK_IN:
                // Both constants equal 2, so this runs only at the check-in level. The clear-all
                // request carries the last check-in send time saved by callSendThis.
                if (CURRENT_MODE == MODE_COMBINED_TRACK_CHECKIN || CURRENT_MODE == MODE_TRACK_PROGRESS) {
                    CommunicationManager.getInstance(mCallerActivity, mBluetoothHandler.mHandler).changeCommunicatorMode(
                            GlobalConstants.CommunicatorMode.CLEARALL_MODE,
                            UserSharedPreference.getInstance(mCallerActivity)
                                    .getLastCheckInMessageTime());
                }
                break;
            case BluetoothCommandCode.COMMAND_ENTER_MODE_TRACK_PROGRESS:
                if (isModeAvailable(MODE_TRACK_PROGRESS)) {
                    CommunicationManager.getInstance(mCallerActivity,
                            mBluetoothHandler.mHandler).changeCommunicatorMode(
                            GlobalConstants.CommunicatorMode.TRACK_MODE);
                }
                break;
            case BluetoothCommandCode.COMMAND_ENTER_MODE_CANCEL_TRACK_PROGRESS:
                // track mode
                if (isModeAvailable(MODE_CANCEL_TRACK_PROGRESS)) {
                    CommunicationManager.getInstance(mCallerActivity,
                            mBluetoothHandler.mHandler).changeCommunicatorMode(
                            GlobalConstants.CommunicatorMode.CANCELTRACKPOSITION_MODE);
                }
                break;
            case BluetoothCommandCode.COMMAND_CLEAR_ALL_COMMAND:
                // Clear-all is sent with no level check and no timestamp.
                CommunicationManager.getInstance(mCallerActivity,
                        mBluetoothHandler.mHandler).changeCommunicatorMode(
                        GlobalConstants.CommunicatorMode.CLEARALL_MODE);
                break;
            // Makes no request: only the reload flag set above takes effect, and false is
            // returned.
            case BluetoothCommandCode.COMMAND_QUERY_STATUS:
                break;

            case BluetoothCommandCode.COMMAND_SPOT_ASSIST:
                if (isModeAvailable(MODE_ASSIST)) {
                    SharedData.isAssist = true;
                    // Resets the stored help group index to -1 before the send.
                    UserSharedPreference.getInstance(mCallerActivity).setGroupIndexForHelp(-1);
                    callSendThis();
                    // Unlike the other send paths, this result reports whether sendMessage
                    // returned without a caught exception.
                    isCallable = mLastSendSucceeded;
                }
                break;
            case BluetoothCommandCode.COMMAND_ENTER_MODE_CANCEL_ASSIST:
                if (CURRENT_MODE == MODE_ASSIST) {
                    SharedData.isAssist = true;
                    CommunicationManager.getInstance(mCallerActivity,
                            mBluetoothHandler.mHandler).changeCommunicatorMode(
                            GlobalConstants.CommunicatorMode.CANCELHELP_MODE);
                    isCallable = true;
                }
                break;
            case BluetoothCommandCode.COMMAND_ENTER_MODE_CANCEL_REFERENCE_POINT:
                if (CURRENT_MODE == MODE_REFERENCE_POINT || CURRENT_MODE == 0x1B) {
                    CommunicationManager.getInstance(mCallerActivity,
                            mBluetoothHandler.mHandler).changeCommunicatorMode(
                            GlobalConstants.CommunicatorMode.CANCELREFERENCEPOINT_MODE,
                            UserSharedPreference.getInstance(mCallerActivity)
                                    .getLastCheckInMessageTime());
                }
                break;

            default:
                break;
        }
        return isCallable;
    }
    // *------------------------------------Send Command to Bluetooth--------------------------------------

    // **************************************Get Response from Bluetooth*************************************

    InterfaceFactory.UpdateApplicationUI mUpdateApplicationInterface;

    /**
     * BluetoothHandler calls this only for query-status replies, with arg1 set to 1553. A fresh
     * Message is built: arg1 1542 and 1543 both become 1542, while 1541 and 1553 pass through with
     * their data. Any other value gives an empty Message with arg1 0. Whatever arg1 is, the UI
     * listener is always called and the background service is always started.
     */
    @Override
    public void getBluetoothResponse(Message msg) {
        Message sendMsg = new Message();
        if (msg.arg1 == 1543
                || msg.arg1 == 1542) {
            sendMsg.arg1 = 1542;
            sendMsg.setData(msg.getData());

        } else if (msg.arg1 == 1541) {
            sendMsg.arg1 = 1541;
            sendMsg.setData(msg.getData());

        } else if (msg.arg1 == 1553) {
            // process query status command
            SharedData.activity = mCallerActivity;
            // Recomputes the command level so that later sendBluetoothCommand checks use the
            // stored status. The activity saved just above lets BluetoothHandler broadcast through
            // it.
            initCurrentMode();
            sendMsg.arg1 = 1553;
            sendMsg.setData(msg.getData());
        }
        mUpdateApplicationInterface.UpdateApplication(sendMsg);
        // setPackage limits the action-based intent to this app's own package.
        mCallerActivity.startService(new Intent().setAction(mCallerActivity
                .getResources().getString(
                        R.string.action_background_bluetooth_service)).setPackage(mCallerActivity.getPackageName()));
    }
    // *------------------------------------Get Response from Bluetooth--------------------------------------
}
