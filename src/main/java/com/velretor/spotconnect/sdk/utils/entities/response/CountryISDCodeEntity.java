/*
 * Holds one country's dialing data: a code string, a short code string, a name and an integer
 * trunk code, with plain accessors.
 */
package com.velretor.spotconnect.sdk.utils.entities.response;

public class CountryISDCodeEntity {
	String countryCode=null;
	String countryCodeShort=null;
	String countryName=null;
	/**
	 * The trunk code defaults to 0. The fields are package-private, so same-package code can
	 * bypass the setters.
	 */
	int trunkCode=0;
	
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public String getCountryCodeShort() {
		return countryCodeShort;
	}
	public void setCountryCodeShort(String countryCodeShort) {
		this.countryCodeShort = countryCodeShort;
	}
	public String getCountryName() {
		return countryName;
	}
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	public int getTrunkCode() {
		return trunkCode;
	}
	public void setTrunkCode(int trunkCode) {
		this.trunkCode = trunkCode;
	}
}
