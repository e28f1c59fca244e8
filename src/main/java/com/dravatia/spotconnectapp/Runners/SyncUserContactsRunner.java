/*
 * Drives a contact sync as a chain of queries. sync sets the first query and loads the user's
 * devices, and _nextQuery picks each later step from the current one. The order is contacts,
 * addresses, groups, group details while _contactGroups is non-empty, then per-device contact
 * groups until _deviceIndex equals the device count.
 */
package com.dravatia.spotconnectapp.Runners;

import com.dravatia.spotconnectapp.Models.Device;
import com.dravatia.spotconnectapp.Models.User;

public class SyncUserContactsRunner extends SyncUserAccountRunner{
    public SyncUserContactsRunner(User user, SyncUserAccountListener listener){
        super(user, listener);
    }

    @Override
    public void sync(){
        _currentQuery = SyncQuery.CONTACTS;
        // The device list is loaded before any query runs, because the device step compares
        // _deviceIndex against its size.
        _devices = Device.devicesForUser(_user);
        _runCurrentQuery();
    }

    @Override
    protected SyncQuery _nextQuery(){
        SyncQuery next = SyncQuery.DONE;

        switch (_currentQuery){
            case CONTACTS:
                next = SyncQuery.ADDRESSES;
                break;
            case ADDRESSES:
                next = SyncQuery.GROUPS;
                break;
            case GROUPS:
                next = SyncQuery.GROUP_DETAILS;
                break;
            case GROUP_DETAILS:
                // A null group list and an empty one both end the group-details loop.
                if (_contactGroups == null || _contactGroups.size() == 0){
                    next = SyncQuery.DEVICE_CONTACT_GROUPS;
                } else {
                    next = SyncQuery.GROUP_DETAILS;
                }
                break;
            case DEVICE_CONTACT_GROUPS:
                // Example: with 3 devices this step repeats until _deviceIndex reaches 3, then the
                // chain ends with DONE.
                if (_devices.size() == _deviceIndex){
                    next = SyncQuery.DONE;
                } else {
                    next = SyncQuery.DEVICE_CONTACT_GROUPS;
                }
                break;
            default:
                next = SyncQuery.DONE;
                break;
        }

        return next;
    }
}
