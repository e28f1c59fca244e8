/*
 * Carries one contact as returned in a response: a single email and phone number, carrier, group
 * memberships and address ids, plus an error flag and an error object. The flag and the error
 * object are written together by setHavingError, which is the only way to set either one. Their
 * getters read them back independently.
 */
package com.velretor.spotconnect.sdk.utils.entities.response;

import com.velretor.spotconnect.sdk.utils.entities.error.ErrorEntity;

import java.util.Vector;

public class ContactEntity {
	private int missingContactInfo;
	private ErrorEntity errorEntity=null;
	private String contactId=null;
	private String fName=null;
	private String lName=null;
	private String email=null;
	private String phoneNum=null;
	private String phoneCarrier=null;
	/**
	 * Groups are held as the caller's Vector reference. Null means none were set, which is
	 * distinct from an empty Vector.
	 */
	private Vector<GroupEntity> groupContacts=null;
	/**
	 * The int ids and carrier id default to 0 until set.
	 */
	private int phoneCarrierId;
	/**
	 * False until setHavingError is called. Check isHavingError before relying on getErrorEntity,
	 * which stays null unless an error object was passed in.
	 */
	private boolean isHavingError=false;
	private int fromEmailAddressId;
	private int fromPhoneAddressId;
	
	public int getMissingContactInfo() {
		return missingContactInfo;
	}
	public void setMissingContactInfo(int missingContactInfo) {
		this.missingContactInfo = missingContactInfo;
	}
	public ErrorEntity getErrorEntity() {
		return errorEntity;
	}
	public boolean isHavingError() {
		return isHavingError;
	}
	/**
	 * Sets both values in one call, so the flag and the error object cannot be updated separately.
	 * Passing true with a null error is accepted and leaves getErrorEntity returning null.
	 */
	public void setHavingError(boolean isHavingError, ErrorEntity error) {
		this.isHavingError = isHavingError;
		this.errorEntity=error;
	}
	public int getFromEmailAddressId() {
		return fromEmailAddressId;
	}
	public void setFromEmailAddressId(int fromEmailAddressId) {
		this.fromEmailAddressId = fromEmailAddressId;
	}
	public int getFromPhoneAddressId() {
		return fromPhoneAddressId;
	}
	public void setFromPhoneAddressId(int fromPhoneAddressId) {
		this.fromPhoneAddressId = fromPhoneAddressId;
	}
	public Vector<GroupEntity> getGroupContacts() {
		return groupContacts;
	}
	public void setGroupContacts(Vector<GroupEntity> groupContacts) {
		this.groupContacts = groupContacts;
	}
	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public int getPhoneCarrierId() {
		return phoneCarrierId;
	}
	public void setPhoneCarrierId(int phoneCarrierId) {
		this.phoneCarrierId = phoneCarrierId;
	}
	public String getPhoneCarrier() {
		return phoneCarrier;
	}
	public void setPhoneCarrier(String phoneCarrier) {
		this.phoneCarrier = phoneCarrier;
	}
	public String getfName() {
		return fName;
	}
	public void setfName(String fName) {
		this.fName = fName;
	}
	public String getlName() {
		return lName;
	}
	public void setlName(String lName) {
		this.lName = lName;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
