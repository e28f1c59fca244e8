/*
 * Holds one address-book contact as a serializable bean: identity and name strings, the full lists
 * of phone numbers and email addresses, the single number and address picked from those lists,
 * carrier details and integer address ids. Every field is read and written only through plain
 * getter and setter pairs with no checks, so callers must keep each list and its selected value
 * consistent.
 */
package com.velretor.spotconnect.sdk.utils.entities;

import java.io.Serializable;
import java.util.Vector;

public class AddressBookContactEntity implements Serializable {
	/**
	 * Fixed at 1 so that serialized instances read back as this class. Changing it makes
	 * previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The int fields default to 0 until their setters are called.
	 */
	private int missingContactInfo;
	private String contactId=null;
	private String firstName=null;
	private String lastName=null;
	/**
	 * Reference fields start null. Each getter returns the stored Vector itself, so changes a
	 * caller makes to it are seen by this object.
	 */
	private Vector<String> phoneNumber=null;
	private Vector<String> emailAddresses=null;
	/**
	 * Nothing here ties the selected value to the lists. It may be null, or a value that is not in
	 * phoneNumber.
	 */
	private String selectedPhoneNumber=null;
	private String selectedEmailAddress=null;
	private int wirelessCarrierId;
	private String wirelessCarrier=null;
	private int fromEmailAddressId;
	private int fromPhoneAddressId;
	
	public int getMissingContactInfo() {
		return missingContactInfo;
	}
	public void setMissingContactInfo(int missingContactInfo) {
		this.missingContactInfo = missingContactInfo;
	}
	public String getSelectedPhoneNumber() {
		return selectedPhoneNumber;
	}
	public void setSelectedPhoneNumber(String selectedPhoneNumber) {
		this.selectedPhoneNumber = selectedPhoneNumber;
	}
	public String getSelectedEmailAddress() {
		return selectedEmailAddress;
	}
	public void setSelectedEmailAddress(String selectedEmailAddress) {
		this.selectedEmailAddress = selectedEmailAddress;
	}
	
	public Vector<String> getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(Vector<String> phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public Vector<String> getEmailAddresses() {
		return emailAddresses;
	}
	public void setEmailAddresses(Vector<String> emailAddresses) {
		this.emailAddresses = emailAddresses;
	}
	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public int getWirelessCarrierId() {
		return wirelessCarrierId;
	}
	public void setWirelessCarrierId(int wirelessCarrierId) {
		this.wirelessCarrierId = wirelessCarrierId;
	}
	public String getWirelessCarrier() {
		return wirelessCarrier;
	}
	public void setWirelessCarrier(String wirelessCarrier) {
		this.wirelessCarrier = wirelessCarrier;
	}
	public void setFromEmailAddressId(int fromEmailAddressId) {
		this.fromEmailAddressId = fromEmailAddressId;
	}
	public int getFromEmailAddressId() {
		return fromEmailAddressId;
	}
	public void setFromPhoneAddressId(int fromPhoneAddressId) {
		this.fromPhoneAddressId = fromPhoneAddressId;
	}
	public int getFromPhoneAddressId() {
		return fromPhoneAddressId;
	}
}
