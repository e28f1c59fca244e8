/*
 * Collects the fields of an outgoing message request: position as latitude, longitude and altitude
 * strings, a message type label, destination and predefined-message numbers, free text and two
 * long timestamps. Most members are plain accessors. setMessageType is the one that converts: it
 * maps a numeric code to a fixed label string, which getMessageType later returns.
 */
package com.velretor.spotconnect.sdk.utils.entities.request;

public class MessageEntity {
	/**
	 * Coordinates are kept as strings, so no range or format is checked here.
	 */
	private String latitudeString=null;
	private String longitudeString=null;
	private String altitudeString=null;
	private String messageType=null;
	private int predefinedMessageNo;
	private int toDestinationNo;
	private int toSocialDestinationNo;
	private long cancelCheckInorRefPtTime;
	private String messageText=null;
	/**
	 * The long timestamps default to 0 until set, and no conversion is applied to them.
	 */
	private long msgSentTime;
	
	public String getLatitude() {
		return latitudeString;
	}
	public void setLatitude(String latitudeString) {
		this.latitudeString = latitudeString;
	}
	public String getLongitude() {
		return longitudeString;
	}
	public void setLongitude(String longitudeString) {
		this.longitudeString = longitudeString;
	}
	public String getAltitude() {
		return altitudeString;
	}
	public void setAltitude(String altitudeString) {
		this.altitudeString = altitudeString;
	}
	public String getMessageType() {
		return messageType;
	}
	/**
	 * Takes an int code but stores a String label: for example, 3 stores "SOS" and 13 stores
	 * "TRACK". Only codes 1, 3, 4, 5, 6, 11 and 13 are mapped. Any other code, such as 2, reaches
	 * the default branch and leaves the previous label unchanged, which is null if no mapped code
	 * was ever set.
	 */
	public void setMessageType(int messageType) {
		switch (messageType) {
		case 1:
			this.messageType = "CHECKIN-OK";
			break;
		case 3:
			this.messageType = "SOS";
			break;
		case 4:
			this.messageType = "HELP";
			break;
		case 5:
			this.messageType = "SOS-CANCEL";
			break;
		case 6:
			this.messageType = "HELP-CANCEL";
			break;
		case 11:
			this.messageType = "REFPOINT";
			break;
		case 13:
			this.messageType = "TRACK";
			break;

		default:
			break;
		}
		
	}
	public int getPredefinedMessageNo() {
		return predefinedMessageNo;
	}
	public void setPredefinedMessageNo(int predefinedMessageNo) {
		this.predefinedMessageNo = predefinedMessageNo;
	}
	public int getToDestinationNo() {
		return toDestinationNo;
	}
	public void setToDestinationNo(int toDestinationNo) {
		this.toDestinationNo = toDestinationNo;
	}
	public int getToSocialDestinationNo() {
		return toSocialDestinationNo;
	}
	public void setToSocialDestinationNo(int toSocialDestinationNo) {
		this.toSocialDestinationNo = toSocialDestinationNo;
	}
	public String getMessageText() {
		return messageText;
	}
	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}
	public long getMsgSentTime() {
		return msgSentTime;
	}
	public void setMsgSentTime(long msgSentTime) {
		this.msgSentTime = msgSentTime;
	}
	public long getCancelCheckInOrRefPtTime() {
		return cancelCheckInorRefPtTime;
	}
	public void setCancelCheckInOrRefPtTime(long cancelCheckInOrRefPtTime) {
		this.cancelCheckInorRefPtTime = cancelCheckInOrRefPtTime;
	}
}
