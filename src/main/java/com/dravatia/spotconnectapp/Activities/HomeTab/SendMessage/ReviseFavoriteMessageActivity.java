/*
 * Edits a favorite message exactly as its parent does, but returns true from the device-disconnect
 * finish hook.
 */
package com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage;

import com.dravatia.spotconnectapp.Activities.SettingsTab.EditFavoriteMessageActivity;

public class ReviseFavoriteMessageActivity extends EditFavoriteMessageActivity {

    @Override
    protected boolean _shouldFinishOnDeviceDisconnect() {
        return true;
    }
}
