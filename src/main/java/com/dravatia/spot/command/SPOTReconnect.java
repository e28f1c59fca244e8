package com.dravatia.spot.command;

/**
 * Modes 0 to 2 select one reconnect policy. A period must be at least RECONNECT_PERIOD_MINIMUM and
 * move in steps of RECONNECT_DURATION_INCREMENT.
 */
public interface SPOTReconnect {
    /**
     * Reconnect never.
     */
    public static final int RECONNECT_NEVER = 0;
    /**
     * Reconnect after first connection.
     */
    public static final int RECONNECT_AFTER_FIRST_CONNECTION = 1;
    /**
     * Always reconnect.
     */
    public static final int RECONNECT_ALWAYS = 2;
    /**
     * The minimum period between reconnections.
     */
    public static final int RECONNECT_PERIOD_MINIMUM = 20;
    /**
     * Restrict reconnect period increment to multiples of this value.
     */
    public static final int RECONNECT_DURATION_INCREMENT = 30;
}
