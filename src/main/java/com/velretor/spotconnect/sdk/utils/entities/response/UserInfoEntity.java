/*
 * Carries a user's profile as plain String fields, each with a getter and setter and nothing else.
 * Every field starts null, so a getter returns null until its setter runs.
 */
package com.velretor.spotconnect.sdk.utils.entities.response;

public class UserInfoEntity {

	/**
	 * The fields have no access modifier, so other classes in the same package can read or write
	 * them directly without going through the setters.
	 */
	String userName;
	String firstName;
	String LastName;
	String timeZonePref;
	String langPref;
	String emailAddress;
	String bussinessUnit;
	String bussinessRegion;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return LastName;
	}

	public void setLastName(String lastName) {
		// No this. is needed because the field is LastName and the parameter is lastName, which
		// Java treats as different names.
		LastName = lastName;
	}

	public String getTimeZonePref() {
		return timeZonePref;
	}

	public void setTimeZonePref(String timeZonePref) {
		this.timeZonePref = timeZonePref;
	}

	public String getLangPref() {
		return langPref;
	}

	public void setLangPref(String langPref) {
		this.langPref = langPref;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getBussinessUnit() {
		return bussinessUnit;
	}

	public void setBussinessUnit(String bussinessUnit) {
		this.bussinessUnit = bussinessUnit;
	}

	public String getBussinessRegion() {
		return bussinessRegion;
	}

	public void setBussinessRegion(String bussinessRegion) {
		this.bussinessRegion = bussinessRegion;
	}

}
