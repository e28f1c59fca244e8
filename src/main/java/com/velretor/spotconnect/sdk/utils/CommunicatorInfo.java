/*
 * Holds one shared, mutable snapshot of a communicator device: its identity strings (ID, name, MAC
 * address, firmware major and minor versions), status flags and a GPS level. Callers get the
 * single instance through getInstance and read or overwrite fields through plain getters and
 * setters. Nothing is validated or derived.
 */
package com.velretor.spotconnect.sdk.utils;

public class CommunicatorInfo {
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static CommunicatorInfo COMMUNICATORINFO = null;
	/**
	 * Only the ID starts as an empty string. The other String fields start null, the booleans
	 * false and the GPS level 0, and they keep those values until a setter runs.
	 */
	private String sCommunicatorId ="";
	private String sCommunicatorName;
	private String sCommunicatorMACAddress;
	private String sCommunicatorFirmwareVersionMajor;
	private String sCommunicatorFirmwareVersionMinor;
	private boolean bIsCommunicatorActive;
	private boolean bIsBatteryLow;
	private boolean bIsCommunicatorGPSActive;
	private boolean bIsCommunicatorConnected;
	private int iCurrentGPSLevel;


	private CommunicatorInfo() {

	}

	/**
	 * Returns the same object on every call, so a setter called through one reference is seen by
	 * every other holder of the instance.
	 */
	public static CommunicatorInfo getInstance() {
		if ( COMMUNICATORINFO == null ) {
			COMMUNICATORINFO = new CommunicatorInfo();
		}
		return COMMUNICATORINFO;
	}

	

	public String getCommunicatorID() {
		return sCommunicatorId;
	}

	public void setCommunicatorID( String communicatorID ) {
		this.sCommunicatorId = communicatorID;
	}

	public String getCommunicatorName() {
		return sCommunicatorName;
	}

	public void setCommunicatorName( String communicatorName ) {
		this.sCommunicatorName = communicatorName;
	}

	public String getCommunicatorMACAddress() {
		return sCommunicatorMACAddress;
	}
	public void setCommunicatorMACAddress( String communicatorMACAddress ) {
		this.sCommunicatorMACAddress = communicatorMACAddress;
	}

	public String getCommunicatorFirmwareVersionMajor() {
		return sCommunicatorFirmwareVersionMajor;
	}

	public void setCommunicatorFirmwareVersionMajor( String communicatorFirmwareVersionMajor ) {
		this.sCommunicatorFirmwareVersionMajor = communicatorFirmwareVersionMajor;
	}

	public String getCommunicatorFirmwareVersionMinor() {
		return sCommunicatorFirmwareVersionMinor;
	}

	public void setCommunicatorFirmwareVersionMinor( String communicatorFirmwareVersionMinor ) {
		this.sCommunicatorFirmwareVersionMinor = communicatorFirmwareVersionMinor;
	}

	public boolean isCommunicatorActive() {
		return bIsCommunicatorActive;
	}

	public void setCommunicatorActive( boolean communicatorActive ) {
		this.bIsCommunicatorActive = communicatorActive;
	}

	public boolean isBatteryLow() {
		return bIsBatteryLow;
	}

	public void setBatteryLow( boolean batteryLow ) {
		this.bIsBatteryLow = batteryLow;
	}

	public boolean isCommunicatorGPSActive() {
		return bIsCommunicatorGPSActive;
	}

	/**
	 * Writes the same flag that isCommunicatorGPSActive reads, even though the names differ.
	 */
	public void setbIsGPSActive( boolean communicatorGPSActive ) {
		this.bIsCommunicatorGPSActive = communicatorGPSActive;
	}

	public boolean isCommunicatorConnected() {
		return bIsCommunicatorConnected;
	}

	public void setCommunicatorConnected( boolean isCommunicatorConnected ) {
		this.bIsCommunicatorConnected = isCommunicatorConnected;
	}

	public int getCurrentGPSLevel() {
		return iCurrentGPSLevel;
	}

	/**
	 * Stores the level exactly as given; no range is enforced here.
	 */
	public void setCurrentGPSLevel( int currentGPSLevel ) {
		this.iCurrentGPSLevel = currentGPSLevel;
	}
}
