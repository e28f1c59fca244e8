/*
 * Keeps SDK-wide session settings in one lazily created instance: user credentials, tracking
 * session ID, debug flag, server selection, business region, page length and timeout. SDKValidator
 * reads the business region from here when it checks contact details.
 */
package com.velretor.spotconnect.sdk.utils;

import com.velretor.spotconnect.sdk.errorhandler.SpotException;

public class SDKSharedData {

	private static SDKSharedData sSDKSharedData = null;
	private long lTrackingSessionId ;
	private boolean bDebuggerEnable = false;
	private String sUserId = "";
	private String sUserPassword = "";
	/**
	 * Defaults to 4. getServerSelection also turns a stored 0 into 4, so setServerSelection(0)
	 * followed by a get returns 4.
	 */
	private int serverSelection=4;
	/**
	 * Null until set. SDKValidator calls equals on it whenever a mobile number is checked, so it
	 * must be set before those checks run.
	 */
	private String sUserBussinessRegion = null;
	private int sTimeOut = 0;
	/**
	 * Public, so it can be changed directly as well as through setPageLength.
	 */
	public int m_PageLength = 25;
	
	private SDKSharedData (){

	}

	public static SDKSharedData getInstance () {
		if ( sSDKSharedData == null ) {
			sSDKSharedData  = new SDKSharedData();
		}
		return sSDKSharedData;
	}


	public int getServerSelection() {
		if(serverSelection==0)
			serverSelection=4;
		return serverSelection;
	}

	/**
	 * Rejects only values above 5, with error code 1025; every other value, 0 included, is stored
	 * as given.
	 */
	public void setServerSelection(int serverSelection) throws SpotException {
		if(serverSelection>5)
			throw new SpotException(1025,null,"Server Selection Should must be in between 1,2,3, 4 or 5",null);
		this.serverSelection = serverSelection;
	}


	public boolean isDebuggerEnable() {
		return bDebuggerEnable;
	}

	public void setDebuggerEnable(boolean bDebuggerEnable) {
		this.bDebuggerEnable = bDebuggerEnable;
	}

	public String getUserId() {
		return sUserId;
	}

	public void setUserId(String sUserId) {
		this.sUserId = sUserId;
	}

	public String getUserPassword() {
		return sUserPassword;
	}

	public void setUserPassword(String sUserPassword) {
		this.sUserPassword = sUserPassword;
	}
	public long getTrackingSessionId() {
		return lTrackingSessionId;
	}
	public void setTrackingSessionId(long trackingSessionId) {
		this.lTrackingSessionId = trackingSessionId;
	}

	public int getPageLength() {
		return m_PageLength;
	}


	public void setPageLength(int mPageLength) {
		this.m_PageLength = mPageLength;
	}


	public String getUserBussinessRegion() {
		return sUserBussinessRegion;
	}


	public void setUserBussinessRegion(String userBussinessRegion) {
		this.sUserBussinessRegion=userBussinessRegion;
	}


	public void setTimeOut(int sTimeOut) {
		this.sTimeOut = sTimeOut;
	}


	public int getTimeOut() {
		return sTimeOut;
	}
}
