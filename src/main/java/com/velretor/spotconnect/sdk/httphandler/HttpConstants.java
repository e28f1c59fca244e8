package com.velretor.spotconnect.sdk.httphandler;

/**
 * Constants of the HTTP layer.
 */
public interface HttpConstants {

	/**
	 * Request types taken by HttpManager.getServerData.
	 */
	interface HttpRequestType {
		int GET = 0;
		int POST = 1;
		int PUT = 2;
		int DELETE = 3;
	}
}
