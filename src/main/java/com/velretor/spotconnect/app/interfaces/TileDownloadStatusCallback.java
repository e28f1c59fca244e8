/*
 * Callbacks for a tile download: start with a count for a zoom level, progress per tile, then
 * finish, stop or interruption.
 */
package com.velretor.spotconnect.app.interfaces;

public interface TileDownloadStatusCallback {

	void downloadStarted(int numForZoom, String message);

	void downloadInProgress(boolean increment, String tilePath);

	void downloadFinished(String message);

	void downloadStopped(String message);

	void downloadInterrupted(String message, String reason);
}
