/*
 * Extends DeviceGroupEntity with a group index, an address list, a list of device strings, and an
 * error flag with its error object. The index accessors override the parent's, so code that reads
 * or writes the index through a DeviceGroupEntity reference uses this class's own field.
 */
package com.velretor.spotconnect.sdk.utils.entities.response;

import com.velretor.spotconnect.sdk.utils.entities.error.ErrorEntity;
import com.velretor.spotconnect.sdk.utils.entities.request.AddressEntity;

import java.util.Vector;

public class GroupEntity extends DeviceGroupEntity{

	/**
	 * The index starts at 0 and is kept in this subclass's own field.
	 */
	private int groupIndex=0;
	private Vector<AddressEntity> addressVec=null;
	private Vector<String> groupDevicesVec=null;
	/**
	 * The error flag and object are package-private and are set together only through
	 * setHavingError.
	 */
	boolean isHavingError=false;
	ErrorEntity errorEntity=null;
	
	public boolean isHavingError() {
		return isHavingError;
	}
	public void setHavingError(boolean isHavingError, ErrorEntity error) {
		this.isHavingError = isHavingError;
		this.errorEntity=error;
	}
	public ErrorEntity getErrorEntity() {
		return errorEntity;
	}
	
	@Override
	public int getGroupIndex() {
		return groupIndex;
	}
	@Override
	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}
	public Vector<AddressEntity> getAddress() {
		return addressVec;
	}
	public void setAddress(Vector<AddressEntity> address) {
		this.addressVec = address;
	}
	public Vector<String> getGroupDevices() {
		return groupDevicesVec;
	}
	public void setGroupDevices(Vector<String> groupDevicesVec) {
		this.groupDevicesVec = groupDevicesVec;
	}
}
