/*
 * Holds one message record read back from a device's message history: where it was sent, position,
 * type and sub-type, text, status and a time value. Every field is a String with a plain getter
 * and setter, so this class does no numeric, coordinate or time conversion.
 */
package com.velretor.spotconnect.sdk.utils.entities.response;

public class DeviceMsgEntity {
	/**
	 * All fields start null, so any getter returns null for data that was never supplied.
	 */
	private String groupSentTo=null;
	private String latitude=null;
	private String longitude=null;
	/**
	 * The type here is a free string set directly, unlike MessageEntity, which derives its label
	 * from an int code. Nothing ties this value to those labels.
	 */
	private String messageType=null;
	private String messageText=null;
	private String socialSentTo=null;
	private String messageSubType=null;
	private String status=null;
	/**
	 * The time is stored as text exactly as given. Turning it into a number or date is up to the
	 * caller, and a malformed value is not detected here.
	 */
	private String unixTime=null;
	private String altitude=null;
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getAltitude() {
		return altitude;
	}
	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}
	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	public String getGroupSentTo() {
		return groupSentTo;
	}
	public void setGroupSentTo(String groupSentTo) {
		this.groupSentTo = groupSentTo;
	}
	public String getMessageText() {
		return messageText;
	}
	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}
	public String getSocialSentTo() {
		return socialSentTo;
	}
	public void setSocialSentTo(String socialSentTo) {
		this.socialSentTo = socialSentTo;
	}
	public String getMessageSubType() {
		return messageSubType;
	}
	public void setMessageSubType(String messageSubType) {
		this.messageSubType = messageSubType;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getUnixTime() {
		return unixTime;
	}
	public void setUnixTime(String unixTime) {
		this.unixTime = unixTime;
	}
}
