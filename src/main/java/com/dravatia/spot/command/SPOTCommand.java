package com.dravatia.spot.command;

/**
 * Command identifiers, each sent as one byte. A value must stay within -128..127 or carry an
 * explicit (byte) cast, as CLEAR_BUFFER does.
 */
public interface SPOTCommand {
    /**
     * Enter Mode. Use this command to enter specific modes such as GPS update, GPS track.
     */
    public static final byte ENTER_MODE = 81;
    /**
     * Clear Buffer.
     */
    public static final byte CLEAR_BUFFER = (byte)86;
    /**
     * Query Device ESN.
     */
    public static final byte QUERY_DEVICE_ESN = 1;
    /**
     * Query ReconnectSettings. Queries the reconnect settings.
     */
    public static final byte QUERY_RECONNECT_SETTINGS = 17;
    /**
     * Query Firmware Version.
     */
    public static final byte QUERY_FIRMWARE = 5;
    /**
     * Query Status.
     */
    public static final byte QUERY_STATUS = 82;
    /**
     * Set ReconnectSettings. Sets reconnect settings (see {@link SPOTReconnect}).
     */
    public static final byte SET_RECONNECT_SETTINGS = 16;
    /**
     * Query Location.
     */
    public static final byte QUERY_LOCATION = 37;
    /**
     * Send GPS Message. Send a message with the current GPS coordinates.
     */
    public static final byte SEND_MESSAGE_WITH_GPS = 38;
    /**
     * Send Message. Send a generic message to a destination.
     */
    public static final byte SEND_MESSAGE = 39;
}
