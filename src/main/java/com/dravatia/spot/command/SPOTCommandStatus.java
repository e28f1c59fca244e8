/*
 * Integer result codes for device commands, grouped by command. Zero is the shared success code,
 * and values such as 1 recur across groups with different meanings, so a code is only meaningful
 * alongside the command that produced it.
 */
package com.dravatia.spot.command;

public interface SPOTCommandStatus {

    public static final int COMMAND_WAS_SUCCESSFUL = 0;

    /**
     * Unlike the other groups, the ENTER_MODE error codes sit at 135 to 138.
     */
    public static final int ENTER_MODE_WILL_ENTER = 1;
    public static final int ENTER_MODE_ALREADY_IN_MODE_ERROR = 135;
    public static final int ENTER_MODE_PRIORITY_ERROR = 136;
    public static final int ENTER_MODE_ERROR = 137;
    public static final int ENTER_MODE_DURATION_ERROR = 138;

    public static final int SEND_MESSAGE_IDENTICAL_MESSAGE_ERROR = 1;
    public static final int SEND_MESSAGE_INVALID_RECIPIENT_ERROR = 2;
    public static final int SEND_MESSAGE_BUFFER_FULL_ERROR = 3;
    public static final int SEND_MESSAGE_MESSAGE_PRIORITY_ERROR = 4;
    public static final int SEND_MESSAGE_INCORRECT_PARAMETERS = 88;

    public static final int SET_RECONNECT_SETTINGS_FAILED_ERROR = 17;

    public static final int TURN_ON_GPS_ALREADY_ON_PREVIOUS_COMMAND = 1;
    public static final int TURN_ON_GPS_ALREADY_ON_FIX = 2;

    public static final int TURN_OFF_GPS_ALREADY_OFF_ERROR = 1;
    public static final int TURN_OFF_GPS_AUTONOMOUS_ERROR = 2;

}
