/*
 * Starts a sync of a user's account and handles the outcome: when every query finishes it records
 * the sync time, saves the user and reloads the last connected device. When a query fails it
 * reloads the device and reports an unauthorized response to SessionManager. One shared instance
 * is created lazily.
 */
package com.dravatia.spotconnectapp.Runners;

import com.brisalor.Web.BrisaLorResponse;
import com.dravatia.spotconnectapp.Application.SessionManager;
import com.dravatia.spotconnectapp.Models.User;

import java.util.Date;

public class ApiManager {

    private static ApiManager _singleton;

    public void syncUserAccountSilently(final User user) {

        final SyncUserAccountRunner syncTask = new SyncUserAccountRunner(user, new SyncUserAccountListener() {
            @Override
            public void taskFinishedApiQuery(SyncUserAccountRunner.SyncQuery syncQuery, SyncUserAccountRunner.SyncQuery nextSyncQuery) {}

            @Override
            public void taskFinishedAllQueries() {

                // The date is set before save() so the stored record carries the new sync time.
                user.setLastSync(new Date());
                user.save();
                user.reloadLastConnectedDevice();
            }

            @Override
            public void taskFailedOnApiQuery(SyncUserAccountRunner.SyncQuery syncQuery, BrisaLorResponse response) {
                user.reloadLastConnectedDevice();
                if (response.isUnauthorized()) {
                    SessionManager.apiReceveivedUnauthorizedAccessError();
                }
            }
        });
        syncTask.sync();
    }

    public static synchronized ApiManager defaultManager()
    {
        if (_singleton == null) {
            _singleton = new ApiManager();
        }
        return _singleton;
    }
}
