package com.velretor.spotconnect.sdk.utils.entities.response;

/**
 * One address of the user's contacts.
 */
public class ContactAddresessEntity {
	private String contactId = null;

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
}
