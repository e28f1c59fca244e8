/*
 * Plain holder for one enabled feature, filled by parseDeviceInfoEntity from each item of the
 * device's feature list; every field is a string and stays null when the reply lacks its key.
 */
package com.velretor.spotconnect.sdk.utils.entities.response;

/**
 * One enabledFeatures item of a device (table deviceFeature).
 */
public class DeviceInfoFeatureEntity {
	private String feature = null;
	private String endEffectiveDate = null;
	private String status = null;
	private String type = null;

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	/**
	 * The end date is kept as the text the server sent; nothing here parses it.
	 */
	public String getEndEffectiveDate() {
		return endEffectiveDate;
	}

	public void setEndEffectiveDate(String endEffectiveDate) {
		this.endEffectiveDate = endEffectiveDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
