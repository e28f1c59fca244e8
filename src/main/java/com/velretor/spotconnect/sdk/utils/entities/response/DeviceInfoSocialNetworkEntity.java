/*
 * Records the state of one social network link for a device: the site, a status, and attempt,
 * update and failure-count values, all kept as strings with no parsing.
 */
package com.velretor.spotconnect.sdk.utils.entities.response;

public class DeviceInfoSocialNetworkEntity {
	private String socialSite = null;
	private String status = null;
	private String lastAttemptDate = null;
	/**
	 * The failure count is a String, so callers must parse it themselves before comparing numbers.
	 * A null or non-numeric value is not rejected here.
	 */
	private String failureCount = null;
	private String lastUpdatedDate = null;

	/**
	 * An explicit no-argument constructor. Every field starts null until its setter is called.
	 */
	public DeviceInfoSocialNetworkEntity() {
		
	}

	public String getSocialSite() {
		return socialSite;
	}

	public void setSocialSite(String socialSite) {
		this.socialSite = socialSite;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLastAttemptDate() {
		return lastAttemptDate;
	}

	public void setLastAttemptDate(String lastAttemptDate) {
		this.lastAttemptDate = lastAttemptDate;
	}

	public String getFailureCount() {
		return failureCount;
	}

	public void setFailureCount(String failureCount) {
		this.failureCount = failureCount;
	}

	public String getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(String lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}
}
