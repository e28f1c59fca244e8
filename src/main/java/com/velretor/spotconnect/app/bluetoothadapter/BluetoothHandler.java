/*
 * Receives device replies through a Handler and either broadcasts them or records query status in
 * SharedData. Replies whose what is 1542 or 1543 get their code stored under "Command Code" and
 * are broadcast to the query-status update action through SharedData.activity; 1542 also discards
 * the stored status. Replies with what 1553 go first to the constructor's listener, and then the
 * carried QueryStatusEntity and the track/standby and penalty-box flags are stored. Any other what
 * value is ignored.
 */
package com.velretor.spotconnect.app.bluetoothadapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.util.AppConstants;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.entities.response.QueryStatusEntity;

/**
 * This Class is the bluetooth Handler for communication
 */
public class BluetoothHandler implements AppConstants.ScreenType,
        GlobalConstants.ResponseConstant {

    /**
     * Listener supplied by the constructor; only the 1553 case calls it.
     */
    InterfaceFactory.UpdateBluetoothResponse updateBluetoothResponse;

    public BluetoothHandler(InterfaceFactory.UpdateBluetoothResponse object) {
        this.updateBluetoothResponse = object;
    }

    // based on the operational mode of data set
    public Handler mHandler = new Handler() {
        // A Handler built with no Looper argument binds to the Looper of the thread that
        // constructs this object.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1542:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        // With the stored status dropped, a later initCurrentMode keeps its
                        // current level until a new 1553 reply is stored.
                        SharedData.QUERY_STATUS_ENTITY_RESPONSE = null;
                        bundle.putInt("Command Code", msg.what);
                        // If no activity has been recorded, the tagged bundle is not sent
                        // anywhere.
                        if (SharedData.activity != null) {
                            //Call broadcast to update Query status values in command fragment
                            SharedData.activity.sendBroadcast(new Intent().setAction(SharedData.activity.getResources().getString(R.string.action_query_status_command_mode_update)).putExtra("Update", bundle));
                        }
                    }
                    break;
                case 1543:
                    Bundle bundleQueryInfo = msg.getData();
                    if (bundleQueryInfo != null) {
                        bundleQueryInfo.putInt("Command Code", msg.what);
                        if (SharedData.activity != null) {
                            //Call broadcast to update Query status values in command fragment
                            SharedData.activity.sendBroadcast(new Intent().setAction(SharedData.activity.getResources().getString(R.string.action_query_status_command_mode_update)).putExtra("Update", bundleQueryInfo));
                        }
                    }
                    break;
                case 1553:
                    // arg1 is set so that getBluetoothResponse takes its query-status branch. The
                    // listener runs before msg.obj is stored below.
                    msg.arg1 = 1553;
                    updateBluetoothResponse.getBluetoothResponse(msg);
                    if (msg.obj != null) {
                        SharedData.QUERY_STATUS_ENTITY_RESPONSE = (QueryStatusEntity) msg.obj;
                    }
                    if (SharedData.QUERY_STATUS_ENTITY_RESPONSE != null) {
                        // Mode 0x0D or 0 sets the flag, any other value except -1 clears it, and
                        // -1 leaves it as it was.
                        if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == 0x0D
                                || SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() == 0x0) {
                            SharedData.isDeviceInTrackOrStandbyMode = true;
                        } else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation() != -1) {
                            SharedData.isDeviceInTrackOrStandbyMode = false;
                        }
                        // Remaining penalty-box time above 0 sets the flag, exactly 0 clears it,
                        // and a negative value leaves it unchanged.
                        if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getPenaltyBoxTimeRemaining() > 0) {
                            SharedData.isDeviceInPenaltyBoxMode = true;
                        } else if (SharedData.QUERY_STATUS_ENTITY_RESPONSE.getPenaltyBoxTimeRemaining() == 0) {
                            SharedData.isDeviceInPenaltyBoxMode = false;
                        }
                    }
                    break;
            }
        }
    };


}
