/*
 * Runs the user-account sync and relays the runner's callbacks onto the thread that created this
 * Handler, keeping the shared progress dialog up to date. sync() starts a SyncUserAccountRunner
 * with this object as its listener and shows the dialog. Each finished step changes the dialog
 * text to the next step's resource and forwards the callback to _receiver. A failure dismisses the
 * dialog and sends unauthorized responses to SessionManager instead of the receiver.
 */
package com.dravatia.spotconnectapp.Utils;

import android.app.Activity;
import android.os.Handler;

import com.brisalor.Web.BrisaLorResponse;
import com.dravatia.spotconnectapp.Application.SessionManager;
import com.dravatia.spotconnectapp.Models.User;
import com.dravatia.spotconnectapp.Runners.SyncUserAccountListener;
import com.dravatia.spotconnectapp.Runners.SyncUserAccountRunner;
import com.velretor.spotconnect.app.R;

public class SyncUserAccountDialogHandler
        extends Handler
        implements SyncUserAccountListener {

    Activity _activity;
    User _user;
    SyncUserAccountListener _receiver;

    public SyncUserAccountDialogHandler(Activity activity, SyncUserAccountListener receiver, User user) {
        // All three are required, so a null argument fails here at construction rather than later
        // inside a posted callback.
        if (activity == null || receiver == null || user == null) {
            throw new IllegalArgumentException("Null parameters are not valid");
        }

        _receiver = receiver;
        _activity = activity;
        _user = user;

    }

    public void sync() {
        SyncUserAccountRunner runner = new SyncUserAccountRunner(_user, this);
        runner.sync();

        ProgressDialogManager.show(_activity, R.string.sync_user_profile);
    }

    /**
     * Changes the dialog text for the step about to run and forwards the callback to _receiver.
     */
    @Override
    public void taskFinishedApiQuery(final SyncUserAccountRunner.SyncQuery finishedQuery, final SyncUserAccountRunner.SyncQuery nextQuery) {
        int messageResId = 0;

        // Groups the next query into one of six dialog texts. A nextQuery value not listed leaves
        // messageResId at 0, and then neither the dialog nor _receiver hears of this step.
        switch(nextQuery) {
            case COUNTRIES:
            case CARRIERS:
            case PROFILE:
            case DEVICES:
                messageResId = R.string.sync_user_profile;
                break;
            case CONTACTS:
            case ADDRESSES:
            case GROUPS:
                messageResId = R.string.sync_user_contacts;
                break;
            case USER_PREDEFINED_MESSAGES:
                messageResId = R.string.sync_user_messages;
                break;
            case GROUP_DETAILS:
                messageResId = R.string.sync_user_groups;
                break;
            case DEVICE_INFORMATION:
            case DEVICE_CONTACT_GROUPS:
            case DEVICE_PREDEFINED_MESSAGES:
                messageResId = R.string.sync_user_devices;
                break;
            case DONE:
                messageResId = R.string.sync_user_done;
                break;
        }

        if (messageResId != 0) {
            final int resId = messageResId;
            // The dialog update and the forward both run on this Handler's Looper thread, in that
            // order.
            post(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogManager.show(_activity, resId);
                    _receiver.taskFinishedApiQuery(finishedQuery, nextQuery);
                }
            });
        }
    }

    @Override
    public void taskFailedOnApiQuery(final SyncUserAccountRunner.SyncQuery failedQuery, final BrisaLorResponse resp) {
        post(new Runnable() {
            @Override
            public void run() {
                ProgressDialogManager.dismiss();

                // An unauthorized response goes only to SessionManager; _receiver is not told of
                // that failure.
                if (resp.isUnauthorized()) {
                    SessionManager.apiReceveivedUnauthorizedAccessError();
                } else {
                    _receiver.taskFailedOnApiQuery(failedQuery, resp);
                }
            }
        });
    }

    @Override
    public void taskFinishedAllQueries() {
        // Forwarded as-is; the progress dialog is not dismissed here.
        post(new Runnable() {
            @Override
            public void run() {
                _receiver.taskFinishedAllQueries();
            }
        });
    }
}
