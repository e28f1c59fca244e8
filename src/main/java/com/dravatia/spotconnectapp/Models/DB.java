/*
 * Holds the SQL table and column names that DatabaseManager concatenates into its CREATE TABLE and
 * ALTER TABLE statements, grouped by table under the comment headers. Every table uses the shared
 * PRIMARY_KEY column, and constants ending in _PK name columns that hold the pk of a row in
 * another table. Several string values repeat across groups, such as "name", "user_pk", "text" and
 * "d_index", because each value names a column only within its own table. Some stored names differ
 * from their constant names, so SQL should be built from the constants, not retyped strings.
 */
package com.dravatia.spotconnectapp.Models;

public final class DB {

    /**
     * Name of the key column in every table DatabaseManager creates; it is an INTEGER PRIMARY KEY,
     * and the _PK columns of other tables reference it.
     */
    public static final String PRIMARY_KEY = "pk";


    /**
     * Used as the SQL DEFAULT for users.last_device and addresses.trunk, so rows inserted without
     * those values read back -1.
     */
    public static final int NO_COLUMN = -1;
    //COUNTRY TABLE
    public static final String COUNTRY_CODE_TABLE = "countries";
    /**
     * Declared UNIQUE NOT NULL in the countries table, so inserting the same code twice fails.
     */
    public static final String COUNTRY_CODE_CODE = "code";
    public static final String COUNTRY_CODE_SHORT = "short";
    public static final String COUNTRY_CODE_NAME = "name";
    public static final String COUNTRY_CODE_TRUNK = "trunk";

    //WIRELESSCARRIER TABLE
    public static final String CARRIER_TABLE = "carriers";
    public static final String CARRIER_NAME = "name";
    public static final String CARRIER_COUNTRY_CODE = "country_code";
    public static final String CARRIER_SMS_DOMAIN = "domain";

    //USER TABLE
    public static final String USER_TABLE = "users";
    /**
     * Created with UNIQUE and COLLATE NOCASE, so usernames that differ only in ASCII letter case
     * collide: "Ann" and "ann" cannot both be stored.
     */
    public static final String USER_USERNAME = "username";
    public static final String USER_PASSWORD = "password";
    public static final String USER_HISTORY_ALERT = "history_alert";
    public static final String USER_EMAIL = "email";
    public static final String USER_FIRSTNAME = "firstname";
    public static final String USER_LASTNAME = "lastname";
    public static final String USER_COUNTRY = "country";
    public static final String USER_LANGUAGE = "language";
    public static final String USER_TIMEZONE = "timezone";
    public static final String USER_BUSINESS_REGION = "business_region";
    public static final String USER_BUSINESS_UNIT = "business_unit";
    public static final String USER_TILES_AUTHORIZED = "tiles_authed";
    public static final String USER_LAST_SYNC = "last_sync";
    /**
     * Not in the users CREATE TABLE statement; migration three adds it as REAL with default 14.0,
     * for new and upgraded databases alike.
     */
    public static final String USER_MAP_ZOOM_LEVEL = "zoom";
    public static final String USER_GPS_FORMAT = "gps_format";
    public static final String USER_LAST_DEVICE = "last_device";
    /**
     * Added by migration four as INTEGER with default 1, not by the CREATE TABLE statement.
     */
    public static final String USER_MAP_DISPLAY_TYPE = "map_type";

    //DEVICE TABLE
    public static final String DEVICE_TABLE = "devices";
    public static final String DEVICE_NAME = "name";
    public static final String DEVICE_PROFILE = "profile";
    public static final String DEVICE_TYPE = "type";
    /**
     * References users.pk with ON DELETE CASCADE, so deleting a user removes its devices while
     * foreign keys are enabled.
     */
    public static final String DEVICE_USER_PK = "user_pk";
    public static final String DEVICE_TRACKING_ENABLED = "track";
    public static final String DEVICE_FREEFORM_TEXT_ENABLED = "fft";
    public static final String DEVICE_ASSIST_MODE = "assist";
    public static final String DEVICE_FACEBOOK_ENABLED = "facebook";
    public static final String DEVICE_TWITTER_ENABLED = "twitter";
    public static final String DEVICE_SOCIAL_URL = "social_url";
    public static final String DEVICE_FFT_TEXT = "fft_text";
    public static final String DEVICE_FFT_MODE = "fft_mode";
    public static final String DEVICE_FFT_TIME = "time";
    public static final String DEVICE_REFERENCE_LATITUDE = "latitude";
    public static final String DEVICE_REFERENCE_LONGITUDE = "longitude";


    //CONTACT TABLE
    public static final String CONTACT_TABLE = "contacts";
    public static final String CONTACT_FIRST_NAME = "firstname";
    public static final String CONTACT_LAST_NAME = "lastname";
    public static final String CONTACT_USER_PK = "user_pk";

    //ADDRESS TABLE
    public static final String ADDRESS_TABLE = "addresses";
    public static final String ADDRESS_CONTACT_PK = "contact_pk";
    public static final String ADDRESS_EMAIL = "email";
    public static final String ADDRESS_PHONE_NUMBER = "phonenumber";
    public static final String ADDRESS_TRUNK_PREFIX = "trunk";
    public static final String ADDRESS_CARRIER_NAME = "carrirer";
    public static final String ADDRESS_LABEL = "label";
    public static final String ADDRESS_TEXT = "text";
    public static final String ADDRESS_TYPE = "type";
    /**
     * Created as plain INTEGER without a REFERENCES clause, so deleting a carrier leaves this
     * value untouched.
     */
    public static final String ADDRESS_CARRIER_PK = "carrier_id";

    //GROUP TABLE
    public static final String GROUP_TABLE = "contact_groups";
    public static final String GROUP_NAME = "name";
    public static final String GROUP_USER_PK = "user_pk";

    //GROUP CONTACT JOIN TABLE
    public static final String GROUP_CONTACT_TABLE = "group_contacts";
    /**
     * Group membership links a group to an address row, not to a contact, and both references
     * cascade on delete.
     */
    public static final String GROUP_CONTACT_ADDRESS_PK = "address_pk";
    public static final String GROUP_CONTACT_GROUP_PK = "group_pk";

    //DEVICE GROUP JOIN TABLE
    public static final String DEVICE_GROUP_TABLE = "device_contact_groups";
    /**
     * Plain INTEGER with no constraint; it shares the stored value "d_index" with
     * PREDEFINED_MESSAGE_DEVICE_INDEX, but the two live in different join tables.
     */
    public static final String DEVICE_GROUP_INDEX = "d_index";
    public static final String DEVICE_GROUP_DEVICE_PK = "device_pk";
    public static final String DEVICE_GROUP_GROUP_PK = "group_pk";

    //PREDEFINED MESSAGE TABLE
    public static final String PREDEFIEND_MESSAGE_TABLE = "predefined_messages";
    public static final String PREDEFINED_MESSAGE_TEXT = "text";
    public static final String PREDEFINED_MESSAGE_USER_PK = "user_pk";

    //PREDEFINED MESSAGE DEVICE JOIN TABLE
    public static final String PREDEFINED_MESSAGE_DEVICE_TABLE = "device_pdm";
    public static final String PREDEFINED_MESSAGE_DEVICE_INDEX = "d_index";
    public static final String PREDEFINED_MESSAGE_DEVICE_PK = "device_pk";
    /**
     * References predefined_messages.pk with ON DELETE CASCADE, so deleting a message removes its
     * device links.
     */
    public static final String PREDEFINED_MESSAGE_MESSAGE_PK = "pdm_pk";

    //FAVORITES TABLE
    public static final String FAVORITES_TABLE = "favorites";
    public static final String FAVORITES_TEXT = "text";
    public static final String FAVORITES_USER_PK = "user_pk";

    //HISTORY TABLE
    public static final String HISTORY_TABLE = "history";
    public static final String HISTORY_DEVICE_PK = "device_pk";
    public static final String HISTORY_VALID = "valid";
    /**
     * Shares the stored name "assist" with DEVICE_ASSIST_MODE, but here it is a SMALLINT in
     * history rather than an INTEGER in devices.
     */
    public static final String HISTORY_IS_ASSIST = "assist";
    public static final String HISTORY_TIME = "time";
    public static final String HISTORY_MODE = "mode";
    public static final String HISTORY_LATITUDE = "lat";
    public static final String HISTORY_LONGITUDE = "lng";
    public static final String HISTORY_GROUP_NAME = "group_name";
    /**
     * This and HISTORY_SENT_TO_TWITTER are absent from the history CREATE statement; migration two
     * adds both as SMALLINT.
     */
    public static final String HISTORY_SENT_TO_FACEBOOK = "facespace";
    public static final String HISTORY_SENT_TO_TWITTER = "twits";
    public static final String HISTORY_TEXT = "text";

    //TRACK SESSION TABLE
    public static final String TRACK_SESSION_TABLE = "track_session";
    /**
     * Cascades from devices, and track_message cascades from this table, so deleting a device
     * removes its sessions and their messages.
     */
    public static final String TRACK_SESSION_DEVICE_PK = "device_pk";
    public static final String TRACK_SESSION_START_TIME = "start_time";
    public static final String TRACK_SESSION_END_TIME = "end_time";

    //TRACK MESSAGE TABLE
    public static final String TRACK_MESSAGE_TABLE = "track_message";
    public static final String TRACK_MESSAGE_TIME = "time";
    public static final String TRACK_MESSAGE_LATITUDE = "lat";
    public static final String TRACK_MESSAGE_LONGITUDE = "lng";
    public static final String TRACK_MESSAGE_SESSION_PK = "session_pk";


}
