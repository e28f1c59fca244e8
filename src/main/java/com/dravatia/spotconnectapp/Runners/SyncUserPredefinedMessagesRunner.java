/*
 * Runs a predefined-message sync as a short query chain: the user's messages first, then
 * DEVICE_PREDEFINED_MESSAGES repeated until _deviceIndex equals the size of the device list loaded
 * in sync.
 */
package com.dravatia.spotconnectapp.Runners;

import com.dravatia.spotconnectapp.Models.Device;
import com.dravatia.spotconnectapp.Models.User;

public class SyncUserPredefinedMessagesRunner extends SyncUserAccountRunner{
    public SyncUserPredefinedMessagesRunner(User user, SyncUserAccountListener listener){
        super(user, listener);
    }

    @Override
    public void sync(){
        _currentQuery = SyncQuery.USER_PREDEFINED_MESSAGES;
        _devices = Device.devicesForUser(_user);
        _runCurrentQuery();
    }

    @Override
    protected SyncQuery _nextQuery(){
        SyncQuery next = SyncQuery.DONE;

        switch (_currentQuery){
            case USER_PREDEFINED_MESSAGES:
                next = SyncQuery.DEVICE_PREDEFINED_MESSAGES;
                break;
            case DEVICE_PREDEFINED_MESSAGES:
                // Example: with 2 devices the device step recurs until _deviceIndex is 2, and any
                // query not handled here ends the chain.
                if (_devices.size() == _deviceIndex){
                    next = SyncQuery.DONE;
                } else {
                    next = SyncQuery.DEVICE_PREDEFINED_MESSAGES;
                }
                break;
            default:
                next = SyncQuery.DONE;
                break;
        }

        return next;
    }
}
