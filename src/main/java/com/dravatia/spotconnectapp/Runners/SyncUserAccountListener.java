/*
 * Callbacks for sync progress: a finished query together with the next one, completion of all
 * queries, and a failed query with its response.
 */
package com.dravatia.spotconnectapp.Runners;

import com.brisalor.Web.BrisaLorResponse;

public interface SyncUserAccountListener {
    public void taskFinishedApiQuery(SyncUserAccountRunner.SyncQuery syncQuery, SyncUserAccountRunner.SyncQuery nextSyncQuery);
    public void taskFinishedAllQueries();
    public void taskFailedOnApiQuery(SyncUserAccountRunner.SyncQuery syncQuery, BrisaLorResponse response);
}
