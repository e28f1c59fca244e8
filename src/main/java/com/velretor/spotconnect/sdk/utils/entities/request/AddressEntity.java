package com.velretor.spotconnect.sdk.utils.entities.request;

/**
 * One address of a contact group (table groupAddress). addressType ends in "sms" for a phone and
 * "smtp" for an e-mail; primaryAddress is the address text.
 */
public class AddressEntity {
	private String addressId = null;
	private String addressType = null;
	private String primaryAddress = null;
	private String label = null;
	private String contactId = null;

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getAddressType() {
		return addressType;
	}

	public void setAddressType(String addressType) {
		this.addressType = addressType;
	}

	public String getPrimaryAddress() {
		return primaryAddress;
	}

	public void setPrimaryAddress(String primaryAddress) {
		this.primaryAddress = primaryAddress;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
}
