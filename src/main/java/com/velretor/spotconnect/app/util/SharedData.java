/*
 * Keeps process-wide state in static fields that any class reads or overwrites directly: mode
 * flags, an Activity reference, a URL and the latest query status response. Nothing synchronizes
 * access to them.
 */
package com.velretor.spotconnect.app.util;

import android.app.Activity;

import com.velretor.spotconnect.sdk.utils.entities.response.QueryStatusEntity;

public class SharedData {
	
	public static boolean isDeviceInPenaltyBoxMode = false;
	public static boolean isAssist = false;
	public static boolean isQueryLocationCalled = false;
	public static boolean isDeviceInTrackOrStandbyMode;
	public static Activity activity;
	public static boolean isApplicationInSOSMode = false;
	public static String socialConnectionUrl;
	
	
	public static QueryStatusEntity QUERY_STATUS_ENTITY_RESPONSE;
}
