/*
 * Plain holder filled by parseDeviceContactGroup; groupId and groupIndex are 0 when the reply
 * lacks them, since the parser reads them with optInt, and groupName stays null.
 */
package com.velretor.spotconnect.sdk.utils.entities.response;

/**
 * A contact group with its index on the device.
 */
public class DeviceGroupEntity {
	private int groupId;
	private String groupName = null;
	private int groupIndex;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getGroupIndex() {
		return groupIndex;
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}
}
