package com.dravatia.spot.mode;

/**
 * Describes the priority of modes so that modes can be compared against each other.
 */
public class SPOTModePriority {
	/**
	 * Corresponds to all non-emergency messages such as check-in, etc.
	 */
	public static final int CASUAL = 0;
	
	/**
	 * This will be the priority assigned to messages where help is needed.
	 */
	public static final int URGENT = 1;
	
	/**
	 * The message priority assigned to critical cases when a user asks for an SOS.
	 */
	public static final int CRITICAL = 2;
	
	/**
	 * This method returns the priority associated with the message mode it was called with.
	 * @param messageMode The message format associated with the message a user is sending.
	 * @return A priority number.
	 */
	public static int priorityForMode(int messageMode) {
		// Any mode not listed below, including unknown values, is CASUAL.
		int priority = CASUAL;
		
		switch (messageMode) {
			// Cancelling an SOS or a help request keeps the priority of the request it cancels.
			case SPOTMode.SOS:
			case SPOTMode.CANCEL_SOS:
				priority = CRITICAL;
				break;
			case SPOTMode.HELP:
			case SPOTMode.CANCEL_HELP:
				priority = URGENT;
				break;
		}
		
		return priority;
	}
	
	/**
	 * Compares message priority and answers whether one priority is more important than the other.  If it's less than, then -1 is returned.  If it's equal to it, then 0 is returned.
	 * If it's > than it, then 1 is returned.
	 * @param messageMode1 A message that needs a priority ranking.
	 * @param messageMode2 A message that needs a priority ranking.
	 * @return -1, 0, or 1 depending on what the message modes prioritize to.
	 */
	public static int compareModePriorities(int messageMode1, int messageMode2) {
		int modePri1 = priorityForMode(messageMode1);
		int modePri2 = priorityForMode(messageMode2);
		// Only the priority order counts: SOS against HELP gives 1, and CHECKIN against TRACK
		// gives 0 because both are CASUAL.
		return (modePri1 != modePri2) ? ((modePri1 > modePri2) ? 1 : -1) : 0;
	}
}
