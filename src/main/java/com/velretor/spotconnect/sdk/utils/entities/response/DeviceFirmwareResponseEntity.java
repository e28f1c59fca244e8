package com.velretor.spotconnect.sdk.utils.entities.response;

/**
 * One firmware entry of a firmware response.
 */
public class DeviceFirmwareResponseEntity {
	private int major;

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}
}
