/*
 * Plain holder for one carrier, filled by parseGetWirelessCarrierResponse; carrierId is 0 when the
 * reply lacks it, and the three strings stay null.
 */
package com.velretor.spotconnect.sdk.utils.entities.response;

/**
 * One wireless carrier (table wirelessCarriers).
 */
public class WirelessCarrierEntity {
	private int carrierId;
	private String carrierName = null;
	private String countryCode = null;
	/**
	 * Read from the carrier item's own key next to the name and country code, with no check on its
	 * form.
	 */
	private String smsEmailDomain = null;

	public int getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(int carrierId) {
		this.carrierId = carrierId;
	}

	public String getCarrierName() {
		return carrierName;
	}

	public void setCarrierName(String carrierName) {
		this.carrierName = carrierName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getSmsEmailDomain() {
		return smsEmailDomain;
	}

	public void setSmsEmailDomain(String smsEmailDomain) {
		this.smsEmailDomain = smsEmailDomain;
	}
}
