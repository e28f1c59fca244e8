/*
 * Tracks the delivery state of one message, along with its internal, external and short internal
 * ids.
 */
package com.velretor.spotconnect.sdk.utils.entities.response;

import com.velretor.spotconnect.sdk.utils.GlobalConstants;

public class MessageStatusEntity {
	/**
	 * Stored as the numeric code, not the name. It is 0 until setMessageDeliveryStatus is called.
	 */
	private int deliveryStatus;


	private long internalId;
	private long externalId;
	private String shortInternalId=null;

	public int getMessageDeliveryStatus() {
		return deliveryStatus;
	}

	/**
	 * Converts a status name to its numeric code by looking up the MessageDeliveryStatusCode
	 * constant with valueOf and taking its getCode value. If the lookup throws for any reason,
	 * including a null name or one that matches no constant, the NOTSYNCED code is stored instead,
	 * so this setter never leaves the field unassigned.
	 */
	public void setMessageDeliveryStatus(String deliveryStatusCode) {
		try {
			this.deliveryStatus = GlobalConstants.MessageDeliveryStatusCode.valueOf(deliveryStatusCode).getCode();
		} catch (Exception e) {
			this.deliveryStatus = GlobalConstants.MessageDeliveryStatusCode.NOTSYNCED.getCode();
		}
	}

	public long getInternalId() {
		return internalId;
	}

	public void setInternalId(long internalId) {
		this.internalId = internalId;
	}

	public long getExternalId() {
		return externalId;
	}

	public void setExternalId(long externalId) {
		this.externalId = externalId;
	}

	public String getShortInternalId() {
		return shortInternalId;
	}

	public void setShortInternalId(String shortInternalId) {
		this.shortInternalId = shortInternalId;
	}

}
