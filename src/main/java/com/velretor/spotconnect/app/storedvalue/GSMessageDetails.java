package com.velretor.spotconnect.app.storedvalue;

/* To store message details entered by the user on GUI */
public class GSMessageDetails {
	/**
	 * All fields stay package-visible with no copy taken, so any class in this package can read or
	 * change them directly.
	 */
	int messageType;
	int messageId;
	int groupId;
	int socialId;
	String messageText = null;
	public static GSMessageDetails gsMessageDetails; 
	boolean usePhoneGPS = false;
	int payloadType = 0;
	/*
	 * To return single instance of GSMessageDetails
	 * @return GSMessageDetails
	 * 
	 */
	public static GSMessageDetails getInstance() {
		// Built on first request; after that every caller shares this one object, so values set on
		// one screen remain for the next until they are overwritten.
		if (gsMessageDetails == null) {
			gsMessageDetails = new GSMessageDetails();
		}
		return gsMessageDetails;
	}
	/*
	 * we can use this method to set a message
	 * 
	 * @param String
	 * 
	 */
	public void setMessage(String message) {
		messageText = message;
	}
	/*
	 * we can use this method to get a message
	 * 
	 * @return String
	 * 
	 */
	public String getMessage() {
		return messageText;
	}
	/*
	 * we can use this method to set a message type
	 * 
	 * @param Integer
	 * 
	 */
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	/*
	 * we can use this method to get a message type
	 * 
	 * @return Integer
	 * 
	 */
	public int getMessageType() {
		return messageType;
	}
	/*
	 * we can use this method to set a message id
	 * 
	 * @param Integer
	 * 
	 */
	public void setMessageId(int messageId) {
		// Zero and negative ids are both stored as 0; for example -5 is kept as 0.
		if (messageId > 0) {
			this.messageId = messageId;
		} else {
			this.messageId = 0;
		}
	}
	/*
	 * we can use this method to get a message id
	 * 
	 * @return Integer
	 * 
	 */
	public int getMessageId() {
		return messageId;
	}
	/*
	 * we can use this method to get a group id
	 * 
	 * @return Integer
	 * 
	 */
	public int getGroupId() {
		return groupId;
	}
	/*
	 * we can use this method to set a group id
	 * 
	 * @param Integer
	 * 
	 */
	public void setGroupId(int groupId) {
		// Same rule as the message id: any value below 1 is stored as 0.
		if (groupId > 0) {
			this.groupId = groupId;
		} else {
			this.groupId = 0;
		}
	}
	/*
	 * we can use this method to get a social id
	 * 
	 * @return Integer
	 * 
	 */
	public int getSocialId() {
		return socialId;
	}
	/*
	 * we can use this method to set a social id
	 * 
	 * @param Integer
	 * 
	 */
	public void setSocialId(int socialId) {
		// Unlike the message and group ids, the social id is stored unchecked, so negatives are
		// kept.
		this.socialId = socialId;
	}
	/*
	 * To get the status of phone's GPS configuration selected by user
	 * 
	 * @return true if phone's GPS configuration is selected, otherwise false
	 *         will be returned
	 */
	public boolean isUsePhoneGPS() {
		return usePhoneGPS;
	}
	/*
	 * To set the status of phone's GPS configuration
	 * 
	 * @param usePhoneGPS
	 *            true or false whether to use phone's gps.
	 */
	public void setUsePhoneGPS(boolean usePhoneGPS) {
		this.usePhoneGPS = usePhoneGPS;
	}
	public int getPayloadType() {
		return payloadType;
	}
	public void setPayloadType(int payloadType) {
		this.payloadType = payloadType;
	}
}
