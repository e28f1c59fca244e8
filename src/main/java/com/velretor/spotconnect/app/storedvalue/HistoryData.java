package com.velretor.spotconnect.app.storedvalue;

import java.io.Serializable;

/** To store history related values */
public class HistoryData implements Serializable{

	/**
	 * Serialization checks this value when reading saved objects; changing it makes objects
	 * written before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/* To store session Id */
	private long sessionId;
	/* To store message type related information */
	private int messageType;
	/* To store group sentTo value */
	private String groupSentTo = null;
	/* To store latitude value */
	private String latitude = null;
	/* To store longitude value */
	private String longitude = null;
	/* To store message text value */
	private String messageText = null;
	/* To store social cast information */
	private String socialSentTo = null;
	/* To store message sub type information */
	private String messageSubType = null;
	/* To store message unix time */
	private String unixTime = null;
	/* To store altitude value */
	private String altitude = null;
	/* To store status value */
	private int status;
	/**
	 * The tracking fields stay 0 unless their setters are called; they are separate from the
	 * string unixTime.
	 */
	private int trackingType = 0;
	private long startingUnixTime = 0;
	private long endingUnixTime = 0;

	/** Getting latitude */
	public String getLatitude() {
		return latitude;
	}

	/** setting latitude */
	public void setLatitude(String latitude) {
		// Latitude, longitude and altitude are stored exactly as the strings given; nothing is
		// parsed or range-checked here.
		this.latitude = latitude;
	}

	/** Getting longitude */
	public String getLongitude() {
		return longitude;
	}

	/** setting longitude */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/** Getting altitude */
	public String getAltitude() {
		return altitude;
	}

	/** setting altitude */
	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}
	/** Getting sesion Id */
	public long getSessionId() {
		return sessionId;
	}

	/** setting session Id */
	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	/** Getting message type */
	public int getMessageType() {
		return messageType;
	}

	/** setting message type */
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	/** Getting group sent to information */
	public String getGroupSentTo() {
		return groupSentTo;
	}

	/** setting group sent to information */
	public void setGroupSentTo(String groupSentTo) {
		this.groupSentTo = groupSentTo;
	}

	/** Getting message text */
	public String getMessageText() {
		return messageText;
	}

	/** setting message text */
	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	/** Getting social sent to information */
	public String getSocialSentTo() {
		return socialSentTo;
	}

	/** setting socialm sent to information */
	public void setSocialSentTo(String socialSentTo) {
		this.socialSentTo = socialSentTo;
	}

	/** Getting message sub type information */
	public String getMessageSubType() {
		return messageSubType;
	}

	/** setting message sub type information */
	public void setMessageSubType(String messageSubType) {
		this.messageSubType = messageSubType;
	}
	/** Getting status information */
	public int getStatus() {
		return status;
	}
	
	/** setting status information */
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * Unix time is kept as text here, while the tracking start and end times are longs.
	 */
	public String getUnixTime() {
		return unixTime;
	}

	public void setUnixTime(String unixTime) {
		this.unixTime = unixTime;
	}	
	
	/* To get starting unix time for tracking message */
	public long getStartingUnixTime() {
		return startingUnixTime;
	}

	/* To set starting unix time for tracking message */
	public void setStaringUnixTime(long startingUnixTime) {
		// Pairs with getStartingUnixTime; both work on the same startingUnixTime field despite the
		// method names differing.
		this.startingUnixTime = startingUnixTime;
	}

	/* To get ending unix time for tracking message */
	public long getEndingUnixTime() {
		return endingUnixTime;
	}

	/* To set ending unix time for tracking message */
	public void setEndingUnixTime(long endingUnixTime) {
		this.endingUnixTime = endingUnixTime;
	}
	
	/**
	 * To set tracking type.
	 * 
	 * @param trackingType
	 *            the trackingType to set
	 */
	public void setTrackingType(int trackingType) {
		this.trackingType = trackingType;
	}

	/**
	 * To get tracking type.
	 * 
	 * @return trackingType
	 */
	public int getTrackingType() {
		return trackingType;
	}
}
