/*
 * Describes one device in a response: name, id, type, lists of enabled features and social
 * networks, group and predefined-message counts, profile and social URL strings, plus an error
 * flag and an error object. Unlike ContactEntity, the flag and the error can be set separately,
 * through the one-argument setHavingError and setErrorEntity, or together, through the
 * two-argument overload. Callers must therefore keep the two consistent themselves.
 */
package com.velretor.spotconnect.sdk.utils.entities.response;

import com.velretor.spotconnect.sdk.utils.entities.error.ErrorEntity;

import java.util.Vector;

public class DeviceEntity {
	private String deviceName=null;
	private String deviceId=null;
	private String deviceType=null;
	/**
	 * Vectors are stored and returned as the same reference. Null means the list was never set.
	 */
	private Vector<DeviceInfoFeatureEntity> enabledFetures=null;
	private Vector<DeviceInfoSocialNetworkEntity> enableSocialNetworks=null;
	/**
	 * Starts at -1 rather than 0, so a device whose group count was never set can be told apart
	 * from one with zero groups. countOfPredefMsg starts at 0 and has no such marker.
	 */
	private int countGroup=-1;
	private int countOfPredefMsg=0;
	private String profileInUse=null;
	private String socialURL=null;
	private ErrorEntity errorEntity=null;
	private boolean isHavingError=false;
	
	/**
	 * Changes only the flag and leaves any earlier error object in place, so setting false here
	 * does not clear getErrorEntity.
	 */
	public void setHavingError(boolean isHavingError) {
		this.isHavingError = isHavingError;
	}

	public void setErrorEntity(ErrorEntity errorEntity) {
		this.errorEntity = errorEntity;
	}

	public ErrorEntity getErrorEntity() {
		return errorEntity;
	}

	public boolean isHavingError() {
		return isHavingError;
	}

	/**
	 * An overload that replaces both the flag and the error object in one call.
	 */
	public void setHavingError(boolean isHavingError, ErrorEntity error) {
		this.isHavingError = isHavingError;
		this.errorEntity=error;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	
	public int getCountGroup() {
		return countGroup;
	}

	public void setCountGroup(int countGroup) {
		this.countGroup = countGroup;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public Vector<DeviceInfoFeatureEntity> getEnabledFetures() {
		return enabledFetures;
	}

	public void setEnabledFetures(Vector<DeviceInfoFeatureEntity> vector) {
		this.enabledFetures = vector;
	}

	public Vector<DeviceInfoSocialNetworkEntity> getEnableSocialNetworks() {
		return enableSocialNetworks;
	}

	public void setEnableSocialNetworks(
			Vector<DeviceInfoSocialNetworkEntity> enableSocialNetworks) {
		this.enableSocialNetworks = enableSocialNetworks;
	}

	public int getCountOfPredefMsg() {
		return countOfPredefMsg;
	}

	public void setCountOfPredefMsg(int countOfPredefMsg) {
		this.countOfPredefMsg = countOfPredefMsg;
	}

	public String getProfileInUse() {
		return profileInUse;
	}

	/**
	 * Stores the given string as the profile in use. getProfileInUse returns it unchanged.
	 */
	public void setProfileInUse(String profileIdInUse) {
		this.profileInUse = profileIdInUse;
	}

	public String getSocialURL() {
		return socialURL;
	}

	public void setSocialURL(String socialURL) {
		this.socialURL = socialURL;
	}
	
}
