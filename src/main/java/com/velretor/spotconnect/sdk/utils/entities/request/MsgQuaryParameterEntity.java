/*
 * Extends DeviceMsgQuaryEntity with sorting and license fields for a message query, all held as
 * strings with plain accessors.
 */
package com.velretor.spotconnect.sdk.utils.entities.request;

public class MsgQuaryParameterEntity extends DeviceMsgQuaryEntity{
	/**
	 * The sort column starts as the string "0" rather than null, so an unset column still yields a
	 * value. The direction and license fields start null.
	 */
	private String sortColoumn="0";
	private String sortDirection=null;
	private String licenseCode=null;
	private String licenseExpireDate=null;
	public String getSortColoumn() {
		return sortColoumn;
	}
	public void setSortColoumn(String sortColoumn) {
		this.sortColoumn = sortColoumn;
	}
	public String getSortDirection() {
		return sortDirection;
	}
	public void setSortDirection(String sortDirection) {
		this.sortDirection = sortDirection;
	}
	public String getLicenseCode() {
		return licenseCode;
	}
	public void setLicenseCode(String licenseCode) {
		this.licenseCode = licenseCode;
	}
	public String getLicenseExpireDate() {
		return licenseExpireDate;
	}
	public void setLicenseExpireDate(String licenseExpireDate) {
		this.licenseExpireDate = licenseExpireDate;
	}
	
}
