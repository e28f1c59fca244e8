/*
 * Wraps the result of a contact request: a failure flag, a list of errors and a list of
 * ContactEntity results, each stored without checks.
 */
package com.velretor.spotconnect.sdk.utils.entities.response;

import com.velretor.spotconnect.sdk.utils.entities.error.ErrorEntity;

import java.util.Vector;

public class ContactResponseEntity {
	/**
	 * The fields are package-private, so classes in this package can read and write them without
	 * going through the accessors.
	 */
	boolean isRequestFailed=false;
	Vector<ErrorEntity> errorVec=null;
	Vector<ContactEntity> contactResponseVec=null;
	
	public boolean isRequestFailed() {
		return isRequestFailed;
	}
	/**
	 * Writes the same flag that isRequestFailed reads, and leaves errorVec untouched.
	 */
	public void setHavingError(boolean isRequestFailed) {
		this.isRequestFailed = isRequestFailed;
	}
	public Vector<ErrorEntity> getErrorVec() {
		return errorVec;
	}
	public void setErrorVec(Vector<ErrorEntity> errorVec) {
		this.errorVec = errorVec;
	}
	public Vector<ContactEntity> getContactResponseVec() {
		return contactResponseVec;
	}
	public void setContactResponseVec(Vector<ContactEntity> contactResponseVec) {
		this.contactResponseVec = contactResponseVec;
	}
	
}
