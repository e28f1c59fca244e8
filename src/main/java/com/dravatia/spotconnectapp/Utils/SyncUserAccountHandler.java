/*
 * Relays each SyncUserAccountListener callback unchanged to _receiver, posting it so it runs on
 * the thread whose Looper this Handler was created on. Unlike SyncUserAccountDialogHandler, it
 * touches no dialog and treats unauthorized responses like any other failure.
 */
package com.dravatia.spotconnectapp.Utils;

import android.os.Handler;

import com.brisalor.Web.BrisaLorResponse;
import com.dravatia.spotconnectapp.Runners.SyncUserAccountListener;
import com.dravatia.spotconnectapp.Runners.SyncUserAccountRunner;

public class SyncUserAccountHandler
        extends Handler
        implements SyncUserAccountListener {

    SyncUserAccountListener _receiver;

    /**
     * No null check is made, so a null receiver fails only when a posted callback runs.
     */
    public SyncUserAccountHandler(SyncUserAccountListener receiver) {
        _receiver = receiver;
    }

    @Override
    public void taskFinishedApiQuery(final SyncUserAccountRunner.SyncQuery finishedQuery, final SyncUserAccountRunner.SyncQuery nextQuery) {
        post(new Runnable() {
            @Override
            public void run() {
                _receiver.taskFinishedApiQuery(finishedQuery, nextQuery);
            }
        });
    }

    @Override
    public void taskFailedOnApiQuery(final SyncUserAccountRunner.SyncQuery failedQuery, final BrisaLorResponse resp) {
        post(new Runnable() {
            @Override
            public void run() {
                _receiver.taskFailedOnApiQuery(failedQuery, resp);
            }
        });
    }

    @Override
    public void taskFinishedAllQueries() {
        post(new Runnable() {
            @Override
            public void run() {
                _receiver.taskFinishedAllQueries();
            }
        });
    }
}
