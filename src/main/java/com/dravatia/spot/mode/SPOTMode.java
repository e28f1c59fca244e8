package com.dravatia.spot.mode;

/**
 * Keeps a list of the mode values used for SPOT devices.
 */
public class SPOTMode {
	/**
	 * The device is presently off.
	 */
	public static final int OFF = 0;
	
	/**
	 * Check-in mode.
	 */
	public static final int CHECKIN = 1;
	
	/**
	 * SOS mode.
	 */
	public static final int SOS = 3;
	
	/**
	 * Help mode.
	 */
	public static final int HELP = 4;
	
	/**
	 * Cancels an SOS.
	 */
	public static final int CANCEL_SOS = 5;
		
	/**
	 * Cancels a help request.
	 */
	public static final int CANCEL_HELP = 6;
	
	/**
	 * Reference mode.
	 */
	public static final int REFERENCE = 11;
	
	/**
	 * Cancels check-in.
	 */
	public static final int CANCEL_CHECKIN = 16;
	
	/**
	 * Check-in track mode.
	 */
	public static final int CHECKIN_TRACK = 29;
	
	/**
	 * Cancels reference mode.
	 */
	public static final int CANCEL_REFERENCE = 176;
	
	/**
	 * Track mode.
	 */
	public static final int TRACK = 13;
	
	/**
	 * Reference track mode.
	 */
	public static final int REFERENCE_TRACK = 27;
	
	/**
	 * Cancels tracking.
	 */
	public static final int CANCEL_TRACK = 208;
}
