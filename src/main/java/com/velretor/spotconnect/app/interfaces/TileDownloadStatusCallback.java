package com.velretor.spotconnect.app.interfaces;

public interface TileDownloadStatusCallback {

	void downloadStarted(int numForZoom, String threadName);

	void downloadInProgress(boolean increment, String threadName);

	void downloadFinished(String threadName);

	void downloadStopped(String threadName);

	void downloadInterrupted(String errorMsg, String threadName);
}
