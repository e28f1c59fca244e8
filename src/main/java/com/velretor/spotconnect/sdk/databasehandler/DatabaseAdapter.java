/*
 * Keeps the SDK's local data in one SQLite database: messages, tracking sessions, predefined
 * messages, groups, contacts, device records, lookup lists and map cache indexes. A caller builds
 * the adapter and calls open() before any other data method, so that the db handle is set. It
 * calls close() when finished. The nested DatabaseHelper creates the twenty tables the first time
 * the file is opened, and drops and recreates them when the stored schema version is older than
 * DATABASE_VERSION. Many methods limit rows to the current user id from SDKSharedData and, for
 * device-bound tables, to the communicator id from CommunicatorInfo, both read at call time. Query
 * methods hand back Cursors that the caller owns and must close; many are first moved to their
 * first row.
 */
package com.velretor.spotconnect.sdk.databasehandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;
import com.velretor.spotconnect.sdk.utils.entities.response.CountryISDCodeEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.WirelessCarrierEntity;

import java.util.ArrayList;
import java.util.Date;

/**
 * SDK database Adapter class : will be used to save the request/response persistently
 */
public class DatabaseAdapter {

    /**
     * TAG is the class's simple name and serves as the log tag for the row-count and query traces
     * below; a few log calls pass literal tags instead.
     */
    private final String TAG = DatabaseAdapter.class.getSimpleName();

    /**
     * DEBUG is read from SDKSharedData once, when the adapter is constructed, so changing the
     * debugger flag later has no effect on an adapter that already exists; it gates the row-count
     * and query logs.
     */
    private final boolean DEBUG = SDKSharedData.getInstance().isDebuggerEnable();

    /**
     * The context is used in the constructor to build the helper and is not read anywhere else in
     * this class.
     */
    private final Context context;

    /**
     * DBHelper owns the connection: open() asks it for the writable database and close() closes
     * through it.
     */
    private DatabaseHelper DBHelper;
    /**
     * db stays null until open() runs, and every data method below goes through it, so calling one
     * of them before open() fails with a NullPointerException.
     */
    private SQLiteDatabase db;

    ////////////////////////////////////////////////////////////////////////////////////
    //  SPOTSS SDK DATABASE INFORMATION
    ////////////////////////////////////////////////////////////////////////////////////

    // master Database name
    private static final String DATABASE_NAME = "spotDatabase";

    // master Database version
    private static final int DATABASE_VERSION = 4;

    ////////////////////////////////////////////////////////////////////////////////////
    //  SPOTSS SDK TABLE NAMES
    ////////////////////////////////////////////////////////////////////////////////////

    private static final String DEVICE_INFO_TABLE = "deviceInfo";
    /**
     * These table names are shared by the CREATE statements, the data methods and the DROP list in
     * onUpgrade, so one name is used in all three places; an existing database file keeps its old
     * tables until DATABASE_VERSION is raised and onUpgrade recreates them.
     */
    private static final String DEVICE_FEATURE_TABLE = "deviceFeature";
    private static final String DEVICE_SOCIAL_NW_TABLE = "deviceSocialNetwork";
    private static final String MESSAGE_INFO_TABLE = "messageInfo";

    /**
     * Predefined message data spans three tables: predefinedMessage rows keyed per user and
     * communicator and looked up by slot index, a per-user catalogue in predefinedMessageInfo, and
     * predefinedMessageAddedInDevice, which places catalogue ids at slot indexes on a
     * communicator.
     */
    private static final String PREDEFINED_MSG_TABLE = "predefinedMessage";
    private static final String PREDEFINED_MSG_INFO_TABLE = "predefinedMessageInfo";
    private static final String PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE = "predefinedMessageAddedInDevice";

    /**
     * userInfo holds the profile of the current user, userContact that user's contacts, and
     * contactToGroupRelation the pairs linking a contact to a group.
     */
    private static final String USER_INFO_TABLE = "userInfo";
    private static final String USER_CONTACT_TABLE = "userContact";
    private static final String CONTACT_TO_GROUP_TABLE = "contactToGroupRelation";

    /**
     * groupInfo holds group names per user, groupToDeviceRelation records group and device pairs,
     * groupAddedInDevice places a group at a groupIndex on a device, and groupAddress lists the
     * addresses stored under a group.
     */
    private static final String GROUP_INFO_TABLE = "groupInfo";
    private static final String GROUP_TO_DEVICE_TABLE = "groupToDeviceRelation";
    private static final String GROUP_ADDED_IN_DEVICE_TABLE = "groupAddedInDevice";
    private static final String GROUP_ADDRESS_TABLE = "groupAddress";

    /**
     * Favorite message rows get their _id from SQLite and are later updated or deleted by that id.
     */
    private static final String FAVOURITE_MESSAGES_TABLE = "favoriteMessage";

    /**
     * Tracking session rows use the session id as their key, the same value that messageInfo rows
     * carry in sessionId.
     */
    private static final String TRACKING_SESSION_INFO_TABLE = "trackingSessionInfo";

    /**
     * The country and carrier lookup tables have no user or device column, so their rows are
     * shared by every user of the database file.
     */
    private static final String COUNTRIES_ISD_CODE_TABLE = "countriesISDCode";
    private static final String WIRELESS_CARRIERS_TABLE = "wirelessCarriers";

    /**
     * mapCacheInfo describes a cached area by zoom range, bounds, title and timestamp; mapTileInfo
     * lists single tiles and stores the cache title in savedIn.
     */
    private static final String MAP_CACHE_INFO_TABLE = "mapCacheInfo";
    private static final String MAP_TILE_INFO_TABLE = "mapTileInfo";

    ////////////////////////////////////////////////////////////////////////////////////
    //  SPOTSS SDK DATABASE QUERY
    ////////////////////////////////////////////////////////////////////////////////////

    private static final String CREATE_DEVICE_INFO_TABLE = "create table " + DEVICE_INFO_TABLE + "("
            + "deviceId text default -1 not null, "
            + "deviceName text not null, "
            + "deviceType text not null, "
            + "currentProfileInUse text not null, "
            + "totalGroups integer default 0 not null, "
            + "totalPredefinedMsg integer default 0 not null, "
            + "userId text default -1 not null,"
            + "primary key (deviceId, userId)"
            + ");";

    /**
     * Feature rows have no primary key, so repeated inserts for the same device and feature
     * accumulate until removeDeviceFeatureRecord clears that device's rows for the current user.
     */
    private static final String CREATE_DEVICE_FEATURE_TABLE = "create table " + DEVICE_FEATURE_TABLE + "("
            + "endEffectiveDate date not null, "
            + "feature text not null, "
            + "status text not null, "
            + "type text not null, "
            + "deviceId text default -1 not null, "
            + "userId text default -1 not null"
            + ");";

    /**
     * Social network rows likewise have no primary key; getDeviceSocialInfoRecords reads them per
     * user and, optionally, per device.
     */
    private static final String CREATE_DEVICE_SOCIAL_NW_TABLE = "create table " + DEVICE_SOCIAL_NW_TABLE + "("
            + "lastAttemptDate date not null, "
            + "socialSite text not null, "
            + "status text not null, "
            + "deviceId text default -1 not null, "
            + "userId text default -1 not null"
            + ");";

    /**
     * messageInfo has no primary key. The update and delete methods find rows by sessionId
     * together with messageTime, and some by messageTime alone. latitude, longitude, altitude,
     * groupId, deviceId and userId are NOT NULL, so insertMessageInfoRecord throws when one of
     * them arrives as null, while messageText may be null.
     */
    private static final String CREATE_MESSAGE_INFO_TABLE = "create table " + MESSAGE_INFO_TABLE + "("
            + "sessionId integer not null, "
            + "messageText text, "
            + "messageIndex  integer not null, "
            + "messageType integer not null, "
            + "messageTime integer not null, "
            + "cancelTime integer, "
            + "latitude text not null, "
            + "longitude text not null, "
            + "altitude text not null, "
            + "groupId text not null, "
            + "socialId integer default 0 not null, "
            + "delivaryStatus integer default 0 not null, "
            + "deviceId text not null, "
            + "userId text not null"
            + ");";

    /**
     * The key (predefinedId, userId, deviceId) lets one predefined id exist once per user and
     * communicator; predefinedIndex, the slot number used for lookups and updates, carries no
     * uniqueness constraint.
     */
    private static final String CREATE_PREDEFINED_MSG_TABLE = "create table " + PREDEFINED_MSG_TABLE + "("
            + "predefinedId integer default -1 not null, "
            + "content text not null, "
            + "predefinedIndex integer not null, "
            + "userId text not null, "
            + "deviceId text not null, "
            + "primary key (predefinedId, userId, deviceId)"
            + ");";

    /**
     * The catalogue is keyed by (messageId, userId), so inserting the same id twice for one user
     * makes insertOrThrow throw.
     */
    private static final String CREATE_PREDEFINED_MSG_INFO_TABLE = "create table " + PREDEFINED_MSG_INFO_TABLE + "("
            + "messageId integer not null, "
            + "messageText text not null, "
            + "userId text not null, "
            + "primary key (messageId, userId)"
            + ");";

    /**
     * The key (messageId, deviceId, userId) stops one catalogue message from being placed twice on
     * one communicator, but messageIndex is not unique, so two messages can share a slot.
     */
    private static final String CREATE_PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE = "create table " + PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE + "("
            + "messageId integer not null, "
            + "deviceId text not null, "
            + "userId text not null, "
            + "messageIndex int not null,"
            + "primary key (messageId, deviceId, userId)"
            + ");";


    /**
     * userInfo has no primary key, so insertUserInfoRecord adds a new row on each call and
     * removeUserInfoRecord deletes every row of the current user.
     */
    private static final String CREATE_USER_INFO_TABLE = "create table " + USER_INFO_TABLE + "("
            + "userId text not null, "
            + "userName text, "
            + "firstName text not null, "
            + "lastName text not null, "
            + "email text not null, "
            + "language text, "
            + "businessUnit text, "
            + "businessRegion text, "
            + "timeZone text default \"\""
            + ");";

    /**
     * Contacts are keyed by (userId, contactId); userId is declared without NOT NULL, and
     * insertUserContactRecord fills it from SDKSharedData.
     */
    private static final String CREATE_USER_CONTACT_TABLE = "create table " + USER_CONTACT_TABLE + "("
            + "contactId integer not null, "
            + "firstName text not null, "
            + "lastName text not null, "
            + "emailaddressId integer, "
            + "email text, "
            + "phoneaddressId integer, "
            + "phoneNumber text, "
            + "phoneCarrierId integer, "
            + "phoneCarrier text, "
            + "missingContactInfo integer not null, "
            + "userId text,"
            + "primary key(userId, contactId)"
            + ");";


    /**
     * All three columns form the key, so linking the same contact to the same group twice for one
     * user throws in insertContactToGroupRelationRecord.
     */
    private static final String CREATE_CONTACT_TO_GROUP_RELATION_TABLE = "create table " + CONTACT_TO_GROUP_TABLE + "("
            + "contactId integer not null, "
            + "groupId integer not null, "
            + "userId integer not null, "
            + "primary key (contactId, groupId, userId)"
            + ");";

    /**
     * Group ids are unique per user through the (groupId, userId) key; group names carry no
     * constraint, so removeGroupInfoRecord(String) can match several groups.
     */
    private static final String CREATE_GROUP_INFO_TABLE = "create table " + GROUP_INFO_TABLE + "("
            + "groupId integer not null, "
            + "groupName text not null, "
            + "userId text not null, "
            + "primary key (groupId, userId)"
            + ");";

    /**
     * A group and device pair is stored at most once per user; unlike groupAddedInDevice, these
     * rows carry no index.
     */
    private static final String CREATE_GROUP_TO_DEVICE_RELATION_TABLE = "create table " + GROUP_TO_DEVICE_TABLE + "("
            + "groupId integer not null, "
            + "deviceId text not null, "
            + "userId text not null, "
            + "primary key (groupId, deviceId, userId)"
            + ");";

    /**
     * The key allows a group once per device and user; groupIndex is not constrained, so two
     * groups can end up at the same index after an update.
     */
    private static final String CREATE_GROUP_ADDED_IN_DEVICE_TABLE = "create table " + GROUP_ADDED_IN_DEVICE_TABLE + "("
            + "groupId integer not null, "
            + "deviceId text not null, "
            + "userId text not null, "
            + "groupIndex int not null,"
            + "primary key (groupId, deviceId, userId)"
            + ");";

    // Group Address Table
    private static final String CREATE_GROUP_ADDRESS_TABLE = "create table " + GROUP_ADDRESS_TABLE + "("
            + "groupId integer not null, "
            + "userId text not null, "
            + "addressId text not null,"
            + "addressType text,"
            + "addressText text,"
            + "addressLabel text,"
            + "contactId text,"
            + "primary key (groupId, userId, addressId)"
            + ");";


    // for favorite messages
    private static final String CREATE_FAVORITE_MSG = "create table " + FAVOURITE_MESSAGES_TABLE + "("
            + "_id integer primary key autoincrement, "
            + "message text not null, "
            + "mode_name text,"
            + "userId text not null"
            + ");";

    // Tracking Session info
    private static final String CREATE_TRACKING_SESSION_INFO_TABLE = "create table " + TRACKING_SESSION_INFO_TABLE + "("
            + "_id integer not null, "
            + "startTime integer not null, "
            + "endTime integer, "
            + "trackType integer not null, "
            + "deviceId text not null, "
            + "userId text not null, "
            + "primary key (_id)"
            + ");";

    // Countries ISD Code Table
    private static final String CREATE_COUNTRIES_ISD_CODE_TABLE = "create table " + COUNTRIES_ISD_CODE_TABLE + "("
            + "countryName text, "
            + "countryCode text, "
            + "countryCodeShort text, "
            + "trunkCode interger "
            + ");";

    // Wireless Carriers Table
    private static final String CREATE_WIRELESS_CARRIERS_TABLE = "create table " + WIRELESS_CARRIERS_TABLE + "("
            + "carrierId interger, "
            + "carrierName text, "
            + "countryCode text, "
            + "smsEmailDomain text "
            + ");";

    // Tables for map cache
    private static final String CREATE_MAP_CACHE_INFO_TABLE = "create table " + MAP_CACHE_INFO_TABLE + "("
            + "minZoom integer, "
            + "maxZoom integer, "
            + "minLatitude integer, "
            + "minLongitude integer, "
            + "maxLatitude integer, "
            + "maxLongitude integer, "
            + "title text not null, "
            + "desc text not null, "
            + "timestamp integer, "
            + "mapType integer" + ");";

    /**
     * Tile rows have no primary key. updateTileInfo and deleteTileInfo find a tile by mapType,
     * zoom, x and y, and insertTileInfo adds a new row even when those four values match an
     * existing one.
     */
    private static final String CREATE_MAP_CACHE_TABLE = "create table " + MAP_TILE_INFO_TABLE + "("
            + "mapType integer, "
            + "zoom integer, "
            + "x integer, "
            + "y integer, "
            + "savedIn text not null" + ");";

    /**
     * Constructor
     * - takes the context to allow the database to be opened/created
     *
     * @param ctx the Context within which to work
     */
    public DatabaseAdapter(Context ctx) {
        // Building the helper does not touch the disk; the database file is opened or created only
        // when open() calls getWritableDatabase.
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    /**
     * This method will be used to open/create database
     *
     * @return instance of DatabaseAdapter
     * @throws SQLException
     */
    public DatabaseAdapter open() throws SQLException {
        // SQLiteOpenHelper runs DatabaseHelper.onCreate here when the file is new, and onUpgrade
        // when the stored version is below DATABASE_VERSION. Failures surface as SQLException.
        // Returning this lets a caller write new DatabaseAdapter(ctx).open() in one expression.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    /**
     * This method will be used to close database
     */
    public void close() {
        // Closing the helper closes the connection that db refers to; db still holds the closed
        // reference, so open() has to run again before further calls.
        DBHelper.close();
    }

    /**
     * These static accessors return the CREATE statements that DatabaseHelper.onCreate executes in
     * sequence. A new table needs its statement here, a call in onCreate and a DROP in onUpgrade.
     */
    protected static String getCreateDeviceInfoTableQuery() {
        return CREATE_DEVICE_INFO_TABLE;
    }

    protected static String getCreateDeviceFeatureTableQuery() {
        return CREATE_DEVICE_FEATURE_TABLE;
    }

    protected static String getCreateDeviceSocialNwTableQuery() {
        return CREATE_DEVICE_SOCIAL_NW_TABLE;
    }

    protected static String getCreateMessageInfoTableQuery() {
        return CREATE_MESSAGE_INFO_TABLE;
    }

    protected static String getCreatePredefinedMessageTableQuery() {
        return CREATE_PREDEFINED_MSG_TABLE;
    }

    protected static String getCreatePredefinedMessageInfoTableQuery() {
        return CREATE_PREDEFINED_MSG_INFO_TABLE;
    }

    protected static String getCreatePredefinedMessageAddedInDeviceTableQuery() {
        return CREATE_PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE;
    }

    protected static String getCreateUserInfoTableQuery() {
        return CREATE_USER_INFO_TABLE;
    }

    protected static String getCreateUserContactTableQuery() {
        return CREATE_USER_CONTACT_TABLE;
    }

    protected static String getCreateContactToGroupRelationTableQuery() {
        return CREATE_CONTACT_TO_GROUP_RELATION_TABLE;
    }

    protected static String getCreateGroupInfoTableQuery() {
        return CREATE_GROUP_INFO_TABLE;
    }

    protected static String getCreateGroupToDevcieRelationTableQuery() {
        return CREATE_GROUP_TO_DEVICE_RELATION_TABLE;
    }

    protected static String getCreateGroupAddedInDeviceTableQuery() {
        return CREATE_GROUP_ADDED_IN_DEVICE_TABLE;
    }

    protected static String getCreateTrackingSessionInfoTableQuery() {
        return CREATE_TRACKING_SESSION_INFO_TABLE;
    }

    protected static String getCountriesISDCodeTableQuery() {
        return CREATE_COUNTRIES_ISD_CODE_TABLE;
    }

    protected static String getWirelessCarriersTableQuery() {
        return CREATE_WIRELESS_CARRIERS_TABLE;
    }

    protected static String getMapCacheInfoTableQuery() {
        return CREATE_MAP_CACHE_INFO_TABLE;
    }

    protected static String getMapCachingTableQuery() {
        return CREATE_MAP_CACHE_TABLE;
    }

    protected static String getCreateGroupAddressTableQuery() {
        return CREATE_GROUP_ADDRESS_TABLE;
    }

    protected static String createFavoriteMessage() {
        return CREATE_FAVORITE_MSG;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // SPOTSS SDK DATABASE Adapter
    ////////////////////////////////////////////////////////////////////////////////////


    /**
     * This method will fetch Device Social Information against current loggedIn user
     *
     * @param deviceId
     * @return Cursor
     */
    protected Cursor getDeviceSocialInfoRecords(String deviceId) {
        // With a deviceId, the selection is userId="<current user>" AND deviceId=?, with the id
        // bound as an argument. With null, every social network row of the current user is
        // returned, whatever the device.
        String selection = null;
        String[] selectionArgs = null;
        if (deviceId != null) {
            selection = "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\"" + " AND " + "deviceId" + "=?";
            selectionArgs = new String[]{deviceId};
        } else {
            selection = "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\"";
        }

        Cursor mCur = db.query(DEVICE_SOCIAL_NW_TABLE, new String[]{
                        "deviceId",
                        "lastAttemptDate",
                        "socialSite",
                        "status",
                        "userId"

                },
                selection, //
                selectionArgs, //
                null, //
                null, //
                null);

        // moveToFirst places the cursor on the first row when one exists; its result is not
        // checked, so for an empty result the caller must test getCount before reading columns.
        if (mCur != null) {
            mCur.moveToFirst();
            if (DEBUG) Log.e(TAG, "getDeviceInfoRecords | TOTAL ROWS : " + mCur.getCount());
        }

        return mCur;
    }

    // ****************************************************************
    // SDK Database Tables Operations
    // ****************************************************************

    /*******************************************************************
     * This Message Info Table in database include all (in/ out) messages
     * Covered Operations are:
     *  1. Insert Message Record
     *  2. Update Message delivery status
     *  3. UpdateMessageCancelTime
     *  4. updateMessageInfoLocation (i.e. lat and Long)
     *  5. RemoveMessage
     *******************************************************************/

    /**
     * This method will be used to store incoming and outgoing messages into database
     *
     * @param msgText
     * @param msgIndex
     * @param msgType
     * @param msgTime
     * @param msgResponseTime
     * @param lat
     * @param lon
     * @param alt
     * @param groupId
     * @param socialId
     * @param deliveryStatus
     * @return rowId
     * @throws SQLException
     */
    protected long insertMessageInfoRecord(String msgText, int msgIndex, int msgType, long msgTime,
                                           long msgResponseTime, String lat, String lon, String alt,
                                           String groupId, int socialId, int deliveryStatus) throws SQLException {
        // The row combines the arguments with three values that are not passed in: the session id,
        // the communicator id and the user id.
        ContentValues initialValues = new ContentValues();

        // A tracking session id of 0 means no session is active, so the message gets the current
        // time in milliseconds as its own sessionId; otherwise it joins the active session set by
        // insertTrackingSessionInfoRecord. Messages inserted while no session is active therefore
        // usually get different sessionIds.
        if (SDKSharedData.getInstance().getTrackingSessionId() == 0) {
            initialValues.put("sessionId", new Date().getTime());
        } else {
            initialValues.put("sessionId", SDKSharedData.getInstance().getTrackingSessionId());
        }

        initialValues.put("messageText", msgText);
        initialValues.put("messageIndex", msgIndex);
        initialValues.put("messageType", msgType);
        initialValues.put("messageTime", msgTime);
        // msgResponseTime is stored in the cancelTime column, which updateMessageInfoCancelTime
        // can later overwrite.
        initialValues.put("cancelTime", msgResponseTime);
        initialValues.put("latitude", lat);
        initialValues.put("longitude", lon);
        initialValues.put("altitude", alt);
        initialValues.put("groupId", groupId);
        initialValues.put("socialId", socialId);
        initialValues.put("delivaryStatus", deliveryStatus);
        // Device and user come from the CommunicatorInfo and SDKSharedData singletons at the time
        // of the call, so the message is filed under whatever communicator and user are current
        // then.
        initialValues.put("deviceId", CommunicatorInfo.getInstance().getCommunicatorID());
        initialValues.put("userId", SDKSharedData.getInstance().getUserId());

        // insertOrThrow returns the new row id, and where a plain insert would return -1 it throws
        // SQLException, for example when latitude is null.
        return db.insertOrThrow(MESSAGE_INFO_TABLE, null, initialValues);
    }

    /**
     * This method will get all message records of specified type
     *
     * @param msgType
     * @param sessionId
     * @return Cursor
     */
    protected Cursor getMessageInfoRecords(GlobalConstants.CommunicatorMode msgType, long sessionId) {
        // Some modes also pull in a paired mode, so one cursor covers a request together with its
        // follow-up messages.
        String whereClause;

        // For SOS_MODE the clause is (messageType=<SOS code> OR messageType=<CANCELSOS code>); in
        // the same way HELP_MODE pairs with CANCELHELP_MODE, REFERENCEPOINT_MODE with
        // COMBINEDPOITRACK_MODE, and OKORCHECK with COMBINEDCHECKINTRACK_MODE.
        if (msgType == GlobalConstants.CommunicatorMode.SOS_MODE) {
            whereClause = "(" + "messageType" + "=" + msgType.getCode() + " OR "
                    + "messageType" + "=" + GlobalConstants.CommunicatorMode.CANCELSOS_MODE.getCode() + ")";

        } else if (msgType == GlobalConstants.CommunicatorMode.HELP_MODE) {
            whereClause = "(" + "messageType" + "=" + msgType.getCode() + " OR "
                    + "messageType" + "=" + GlobalConstants.CommunicatorMode.CANCELHELP_MODE.getCode() + ")";

        } else if (msgType == GlobalConstants.CommunicatorMode.REFERENCEPOINT_MODE) {
            whereClause = "(" + "messageType" + "=" + msgType.getCode() + " OR "
                    + "messageType" + "=" + GlobalConstants.CommunicatorMode.COMBINEDPOITRACK_MODE.getCode() + ")";

        } else if (msgType == GlobalConstants.CommunicatorMode.OKORCHECK) {
            whereClause = "(" + "messageType" + "=" + msgType.getCode() + " OR "
                    + "messageType" + "=" + GlobalConstants.CommunicatorMode.COMBINEDCHECKINTRACK_MODE.getCode() + ")";

        } else {
            // Modes without a pair match their own code alone.
            whereClause = "messageType" + "=" + msgType.getCode();
        }

        // Modes other than OFF_MODE keep the type clause and add the current communicator and
        // user.
        if (msgType != GlobalConstants.CommunicatorMode.OFF_MODE) {
            whereClause = whereClause + " AND "
                    + "deviceId" + "=\""
                    + CommunicatorInfo.getInstance().getCommunicatorID() + "\"" + " AND "
                    + "userId" + "= \""
                    + SDKSharedData.getInstance().getUserId() + "\"";
        } else {
            // OFF_MODE throws away the type clause built above and selects messageType !=
            // TRACK_MODE instead, so it returns messages of every type except tracking for the
            // current communicator and user.
            whereClause = "messageType" + "!="
                    + GlobalConstants.CommunicatorMode.TRACK_MODE.getCode() + " AND "
                    + "deviceId" + "=\""
                    + CommunicatorInfo.getInstance().getCommunicatorID() + "\" AND "
                    + "userId" + "= \""
                    + SDKSharedData.getInstance().getUserId() + "\"";
        }

        // Filter by session id when one is given
        if (sessionId > 0) {
            // A sessionId of 0 or less adds no filter, so messages from all sessions are returned;
            // for example, 42 appends " AND sessionId=42".
            whereClause += " AND " + "sessionId" + "=" + sessionId;
        }

        // Rows come back newest first through the messageTime DESC order; deviceId and userId are
        // not among the returned columns.
        Cursor mCur = db.query(MESSAGE_INFO_TABLE,
                new String[]{
                        "sessionId",
                        "messageText",
                        "messageIndex",
                        "messageType",
                        "messageTime",
                        "cancelTime",
                        "latitude",
                        "longitude",
                        "altitude",
                        "groupId",
                        "socialId",
                        "delivaryStatus"
                },
                whereClause, //
                null, //
                null, //
                null, //
                "messageTime" + " DESC ", //
                null);

        if (mCur != null) {
            mCur.moveToFirst();
            if (DEBUG) Log.e(TAG, "getAllMessageInfoRecords | TOTAL ROWS : " + mCur.getCount());
        }

        // This size log is written at info level whether or not DEBUG is set, in addition to the
        // DEBUG log just above.
        if (mCur != null)
            Log.i(TAG, "cursor size: " + mCur.getCount());
        else
            Log.i(TAG, "cursor IS NULL");

        return mCur;
    }

    /**
     * This method gets out going messages whose delivery status is "not synced" or "unknown"
     *
     * @return Cursor
     */
    protected Cursor getSyncMessageInfoRecords() {
        // The selection takes the current communicator and user's messages whose delivaryStatus
        // equals the NOTSYNCED or the UNKNOWN code; the parentheses keep the OR from escaping the
        // device and user conditions.
        String whereClause = "("
                + "delivaryStatus" + "="
                + GlobalConstants.MessageDeliveryStatusCode.NOTSYNCED.getCode() + " OR "
                + "delivaryStatus" + "="
                + GlobalConstants.MessageDeliveryStatusCode.UNKNOWN.getCode() + " ) AND "
                + "deviceId" + "=\""
                + CommunicatorInfo.getInstance().getCommunicatorID() + "\"" + " AND "
                + "userId" + "= \""
                + SDKSharedData.getInstance().getUserId() + "\"";

        // A null column list returns all columns, and the ascending messageTime order puts the
        // oldest pending messages first.
        Cursor mCur = db.query(MESSAGE_INFO_TABLE, null, whereClause, //
                null, //
                null, //
                null, //
                "messageTime");

        if (mCur != null) {
            mCur.moveToFirst();
            if (DEBUG)
                Log.e(TAG, "getSyncMessageInfoRecords | TOTAL ROWS : " + mCur.getCount());
        }
        return mCur;
    }

    /**
     * This method will update the delivery status of a message
     *
     * @param sessionId
     * @param msgTime
     * @param deliverStatus
     * @return number of rows affected
     */
    protected int updateMessageInfoRecord(long sessionId, long msgTime, int deliverStatus) {
        // Only delivaryStatus changes; the row is found by its timestamp and, optionally, by its
        // session.
        ContentValues args = new ContentValues();

        args.put("delivaryStatus", deliverStatus);

        String whereClause = "";
        // A sessionId of -1 matches on messageTime alone, with no user or device filter, so every
        // stored message with that exact time gets the new status. Any other sessionId narrows the
        // match; 42 and 1000 give "sessionId=42 AND messageTime=1000".
        if (sessionId == -1) {
            whereClause = "messageTime" + "=" + msgTime;

        } else {
            whereClause = "sessionId" + "=" + sessionId + " AND "
                    + "messageTime" + "=" + msgTime;
        }

        // The count of changed rows is logged at info level and returned; 0 means no message had
        // that time.
        int affectedRows = db.update(MESSAGE_INFO_TABLE, args, whereClause, null);

        Log.i("SPOTSS", "Rows affected: " + affectedRows);

        return affectedRows;
    }

    /**
     * This method will be use to update incoming and outgoing message's cancel time
     *
     * @param msgTime
     * @param msgResponseTime
     */
    protected int updateMessageInfoCancelTime(long msgTime, long msgResponseTime) {
        // Every row with the given messageTime is matched, across sessions, users and devices, and
        // the number of changed rows is returned.
        ContentValues args = new ContentValues();
        args.put("cancelTime", msgResponseTime);

        return db.update(MESSAGE_INFO_TABLE, args, "messageTime" + "=" + msgTime, null);
    }

    /**
     * This method will be use to update the location
     *
     * @param msgTime
     * @param lat
     * @param lon
     */
    protected int updateMessageInfoLocation(long msgTime, String lat, String lon) {
        // Latitude and longitude are rewritten on every row with that messageTime; altitude keeps
        // its stored value.
        ContentValues args = new ContentValues();
        args.put("latitude", lat);
        args.put("longitude", lon);

        return db.update(MESSAGE_INFO_TABLE, args, "messageTime" + "=" + msgTime, null);
    }

    /**
     * This method will delete the message via session id and message time
     *
     * @param sessionId
     * @param msgTime
     */
    protected int removeMessageInfoRecord(long sessionId, long msgTime) {
        // A msgTime of -1 deletes the whole session, so sessionId 42 gives "sessionId=42"; any
        // other time deletes only the matching message in that session. No user or device filter
        // is applied, and the deleted row count is returned.
        String whereClause = "";
        if (msgTime == -1) {
            whereClause = "sessionId" + "=" + sessionId;

        } else {
            whereClause = "sessionId" + "=" + sessionId + " AND "
                    + "messageTime" + "=" + msgTime;
        }

        return db.delete(MESSAGE_INFO_TABLE, whereClause, null);
    }

    /**
     * This method will be used to delete multiple records at once (using session id and time)
     *
     * @param sessionId
     * @param msgTime
     */
    protected void removeMessageInfoRecord(long[] sessionId, long[] msgTime) throws SpotException {
        // sessionId needs at least one entry, because entry 0 is read before the loop. Session ids
        // are written into the SQL text, while the pair values go through bind arguments.
        String msgIdList = "";
        // Values of the session and time pairs, bound in the order of their ? marks.
        ArrayList<Object> pairArgs = new ArrayList<Object>();
        String sessionIdList = "" + sessionId[0];

        if (msgTime != null) {
            // With times present, sessions {1, 2} and times {10, 20} produce "DELETE FROM
            // messageInfo WHERE sessionId IN (1,2) AND ((sessionId=? AND messageTime=?) OR
            // (sessionId=? AND messageTime=?))", bound to 1, 10, 2, 20.
            msgIdList = "(" + "sessionId" + "=?" + " AND " + "messageTime" + "=?" + ")";
            pairArgs.add(sessionId[0]);
            pairArgs.add(msgTime[0]);

            // The length check throws SpotException with code 1029 before any SQL runs, so
            // mismatched arrays delete nothing.
            if (sessionId.length != msgTime.length) {
                throw new SpotException(1029,
                        null, "SessionId and msgTime array are not of same length", null);
            }
        }

        // The session ids are joined with commas. For example, ids {5, 7, 9} give "5,7,9". The loop
        // starts at 1 because entry 0 is already in the string.
        for (int index = 1; index < sessionId.length; index++) {
            sessionIdList += "," + sessionId[index];

            if (msgTime != null) {
                msgIdList += " OR " + "(" + "sessionId" + "=?" + " AND " + "messageTime" + "=?" + ")";
                pairArgs.add(sessionId[index]);
                pairArgs.add(msgTime[index]);
            }
        }

        String deleteSql = "DELETE FROM " + MESSAGE_INFO_TABLE
                + " WHERE "
                + "sessionId" + " IN "
                + "(" + sessionIdList + ")";

        // When msgTime is null, whole sessions are removed. Otherwise each session is matched with
        // the time at the same position. For example, sessions {1, 2} and times {10, 20} delete
        // only the pairs (1,10) and (2,20).
        if (msgTime != null) {
            deleteSql += " " + "AND" + " " + "(" + msgIdList + ")";
        }

        // When msgTime is null, pairArgs is empty and the statement runs with no bound values.
        db.execSQL(deleteSql, pairArgs.toArray());
    }

    /*******************************************************************
     * This PredefineMessage Table in database include all
     * predefine messages
     * Covered Operations are:
     *  1. Insert Predefine Message Record
     *  2. update Predefined Message Record
     *  3. Remove Predefined Message
     *******************************************************************/

    /**
     * This method will get all predefined message records
     *
     * @param msgIndex
     */
    protected Cursor getPredefinedMessageRecords(int msgIndex) {
        String selection = null;
        // A msgIndex of -1 returns every predefined row of the current user and communicator; any
        // other value returns the rows in that slot, so 3 gives "predefinedIndex=3 AND userId=...
        // AND deviceId=...".
        if (msgIndex == -1) {
            selection = "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\" AND "
                    + "deviceId" + "=\""
                    + CommunicatorInfo.getInstance().getCommunicatorID() + "\"";

        } else {
            selection = "predefinedIndex" + "=" + msgIndex
                    + " AND "
                    + "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\" AND "
                    + "deviceId" + "=\""
                    + CommunicatorInfo.getInstance().getCommunicatorID() + "\"";
        }

        // Rows are ordered by slot index, and only id, content and index are returned.
        Cursor mCur = db.query(PREDEFINED_MSG_TABLE, //
                new String[]{
                        "predefinedId",
                        "content",
                        "predefinedIndex"
                },
                selection, //
                null, //
                null, //
                null, //
                "predefinedIndex");

        if (mCur != null) {
            mCur.moveToFirst();
            if (DEBUG) Log.e(TAG, "getPredefinedMessageRecords | TOTAL ROWS : " + mCur.getCount());
        }
        return mCur;
    }

    /**
     * This method will insert predefined message records
     *
     * @param msgId
     * @param msgText
     * @param alertKey
     */
    protected long insertPredefinedMessageRecord(int msgId, String msgText, int alertKey) {
        // alertKey is stored as predefinedIndex, the slot that getPredefinedMessageRecords and
        // updatePredefinedMessageRecord look up. A second insert with the same predefinedId for
        // the same user and communicator throws.
        ContentValues initialValues = new ContentValues();

        initialValues.put("predefinedId", msgId);
        initialValues.put("content", msgText);
        initialValues.put("predefinedIndex", alertKey);
        initialValues.put("userId", SDKSharedData.getInstance().getUserId());
        initialValues.put("deviceId", CommunicatorInfo.getInstance().getCommunicatorID());

        return db.insertOrThrow(PREDEFINED_MSG_TABLE, null, initialValues);
    }

    /**
     * This method will be used to update predefined message records
     *
     * @param msgId
     * @param msgText
     * @param msgIndex
     */
    protected int updatePredefinedMessageRecord(int msgId, String msgText, int msgIndex) {
        // The row is found by slot index rather than by id, and both predefinedId and content are
        // replaced, so one call can move a slot to a different message id.
        ContentValues args = new ContentValues();
        args.put("predefinedId", msgId);
        args.put("content", msgText);

        String whereClause = "predefinedIndex" + "=" + msgIndex
                + " AND "
                + "userId" + "=\""
                + SDKSharedData.getInstance().getUserId() + "\" AND "
                + "deviceId" + "=\""
                + CommunicatorInfo.getInstance().getCommunicatorID() + "\"";

        return db.update(PREDEFINED_MSG_TABLE, args, whereClause, null);
    }

    /**
     * This method will remove predefined message
     *
     * @param msgId
     */
    protected int removePredefinedMessageRecord(int msgId) {
        String whereClause = "";
        // A msgId of -1 clears every predefined row of the current user and communicator; any
        // other id removes only rows with that predefinedId.
        if (msgId == -1) {
            whereClause = "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\" AND "
                    + "deviceId" + "=\""
                    + CommunicatorInfo.getInstance().getCommunicatorID() + "\"";

        } else {
            whereClause = "predefinedId" + "=" + msgId
                    + " AND "
                    + "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\" AND "
                    + "deviceId" + "=\""
                    + CommunicatorInfo.getInstance().getCommunicatorID() + "\"";
        }

        return db.delete(PREDEFINED_MSG_TABLE, whereClause, null);
    }

    /*******************************************************************
     * This PredefineMessage Info Table in database include all
     * predefine messages info shown in predefined list
     * Covered Operations are:
     *  1. Insert Predefine Message info Record
     *  2. Remove Predefined Message info
     *******************************************************************/

    /**
     * This method will be used to saved predefined message against
     * loggedIn user.
     *
     * @param messageId
     * @param messageText
     */
    protected long insertPredefinedMessageInfoRecord(int messageId, String messageText) {
        // The catalogue entry is stored under the current user with no communicator recorded, so
        // it is visible whichever device is current.
        ContentValues initialValues = new ContentValues();

        initialValues.put("messageId", messageId);
        initialValues.put("messageText", messageText);
        initialValues.put("userId", SDKSharedData.getInstance().getUserId());

        return db.insertOrThrow(PREDEFINED_MSG_INFO_TABLE, null, initialValues);
    }


    /**
     * This method will remove predefined message info via messageId
     *
     * @param messageId
     */
    protected int removePredefinedMessageInfoRecord(int messageId) {
        String selection = null;
        // A messageId of -1 empties the current user's catalogue; other ids delete one entry. Link
        // rows in predefinedMessageAddedInDevice are not touched.
        if (messageId == -1) {
            selection = "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";

        } else {
            selection = "messageId" + "=" + messageId
                    + " AND "
                    + "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";
        }

        return db.delete(PREDEFINED_MSG_INFO_TABLE, selection, null);
    }

    /**
     * This method will remove predefined message info via messageText
     *
     * @param messageText
     */
    protected int removePredefinedMessageInfoRecord(String messageText) {
        String whereClause = "";
        String[] whereArgs = null;
        // Null and empty text both remove the user's whole catalogue; otherwise the bound text
        // must match exactly, including case, since SQLite compares text with binary collation
        // here.
        if (messageText == null || messageText.isEmpty()) {
            whereClause = "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";

        } else {
            whereClause = "messageText" + "=?"
                    + " AND "
                    + "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";
            whereArgs = new String[]{messageText};
        }

        return db.delete(PREDEFINED_MSG_INFO_TABLE, whereClause, whereArgs);
    }

    /**
     * This method will be used to return predefined message info result-cursor for
     * loggedIn user
     *
     * @return Cursor
     */
    protected Cursor getPredefinedMessageInfoRecords(int messageId) {
        String selection = null;
        // The -1 rule matches the remove method: -1 returns the whole catalogue of the current
        // user, and another id returns at most one row, given the (messageId, userId) key.
        if (messageId == -1) {
            selection = "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";

        } else {
            selection = "messageId" + "=" + messageId
                    + " AND "
                    + "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";
        }

        // No ordering is requested, so SQLite decides the row order.
        Cursor mCur = db.query(false, PREDEFINED_MSG_INFO_TABLE, new String[]{
                        "messageId",
                        "messageText"
                },
                selection, //
                null, //
                null, //
                null, //
                null, //
                null);

        if (mCur != null) {
            mCur.moveToFirst();
            if (DEBUG)
                Log.e(TAG, "getPredefinedMessageInfoRecords | TOTAL ROWS : " + mCur.getCount());
        }
        return mCur;
    }

    /**
     * This method will return the SQL query result cursor which contains the predefined messages
     * which are not added to the device
     */
    protected Cursor getPredefinedMessageInfoRecordsExcludingDeviceMsgs() {


        // If the catalogue holds ids 1, 2 and 3 and the current communicator holds only 2, rows 1
        // and 3 are returned, sorted by messageText. The bind order is user, communicator, user,
        // matching the three ? marks.
        String q = "SELECT * "
                + "FROM " + PREDEFINED_MSG_INFO_TABLE + " "
                + "WHERE " + "userId" + " = ? "
                + "AND " + "messageId" + " NOT IN "
                + "(SELECT " + "messageId" + " "
                + "FROM " + PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE + " "
                + "WHERE " + "deviceId" + " = ? "
                + "AND " + "userId" + " = ?) "
                + "ORDER BY " + "messageText" + "";


        Cursor mCur = db.rawQuery(q, new String[]{SDKSharedData.getInstance().getUserId(),
                CommunicatorInfo.getInstance().getCommunicatorID(),
                SDKSharedData.getInstance().getUserId()});

        if (mCur != null) {
            mCur.moveToFirst();
            if (DEBUG)
                Log.e(TAG, "getPredefinedMessageInfoRecordsExcludingDeviceMsgs | TOTAL ROWS : " + mCur.getCount());
        }
        return mCur;
    }


    /**
     * This method will remove predefined messages info against current user and device if the message
     * is not part of device
     */
    protected void removePredefinedMessageInfoRecordsThatAreNotInDevice() {

        // The inner select collects the current user's catalogue ids that are not attached to the
        // current communicator, and the outer delete removes the current user's rows whose
        // messageId is among them. The bind order is user, user, communicator, user.
        String q = "DELETE FROM " + PREDEFINED_MSG_INFO_TABLE + " "
                + "WHERE " + "userId" + " = ? "
                + "AND " + "messageId" + " In "
                + "(SELECT " + "messageId" + " "
                + "FROM " + PREDEFINED_MSG_INFO_TABLE + " "
                + "WHERE " + "userId" + " = ? "
                + "AND " + "messageId" + " NOT IN "
                + "(SELECT " + "messageId" + " "
                + "FROM " + PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE + " "
                + "WHERE " + "deviceId" + " = ? "
                + "AND " + "userId" + " = ?) "
                + "ORDER BY " + "messageText" + ")";

        // With the same data, catalogue ids 1, 2 and 3 with only 2 on the communicator, only row 2
        // is left; the ORDER BY inside the subquery does not change which rows are deleted.
        db.execSQL(q, new String[]{SDKSharedData.getInstance().getUserId(),
                SDKSharedData.getInstance().getUserId(),
                CommunicatorInfo.getInstance().getCommunicatorID(),
                SDKSharedData.getInstance().getUserId()});
    }

    /*******************************************************************
     * This Predefined Message Added In Device Table in database include
     * the predefined message information which is added to the current device
     * of user
     * Covered Operations are:
     *  1. Insert Predefine Message Added In Device Record
     *  2. Remove Predefined Message Added In Device Record
     *******************************************************************/
    protected long insertPredefinedMsgAddedInDeviceRecord(int messageId, int messageIndex) {
        // The message is placed at messageIndex on the current communicator. The index is not
        // checked for clashes, but adding the same messageId twice to one communicator throws.
        ContentValues initialValues = new ContentValues();

        initialValues.put("messageId", messageId);
        initialValues.put("deviceId", CommunicatorInfo.getInstance().getCommunicatorID());
        initialValues.put("messageIndex", messageIndex);
        initialValues.put("userId", SDKSharedData.getInstance().getUserId());

        return db.insertOrThrow(PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE, null, initialValues);
    }


    /**
     * This method will be used to remove the predefined added in device
     * records
     *
     * @param messageId
     */
    protected int removePredefinedMsgAddedInDeviceRecord(int messageId) {
        String whereClause = "";

        // A messageId of -1 removes all of the current communicator's links for the user; any
        // other id removes the link of that one message.
        if (messageId == -1) {
            whereClause = "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\""
                    + " AND "
                    + "deviceId" + "=\"" + CommunicatorInfo.getInstance().getCommunicatorID() + "\"";

        } else {
            whereClause = "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\""
                    + " AND "
                    + "messageId" + "=" + messageId
                    + " AND "
                    + "deviceId" + "=\"" + CommunicatorInfo.getInstance().getCommunicatorID() + "\"";
        }

        return db.delete(PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE, whereClause, null);
    }

    /**
     * This method will return result set of message id, index and text
     */
    protected Cursor getPredefinedMsgAddedInDevice() {
        // An inner join pairs each link with its catalogue text by messageId, so a link whose id
        // has no catalogue row is left out; the results are ordered by slot index.
        String q = "SELECT " + PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE + ".messageId" + ", "
                + PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE + ".messageIndex" + ", "
                + PREDEFINED_MSG_INFO_TABLE + ".messageText" + " "
                + "FROM " + PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE + ", "
                + PREDEFINED_MSG_INFO_TABLE + " "
                + "WHERE " + PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE + ".messageId" + " = " + PREDEFINED_MSG_INFO_TABLE + ".messageId" + " "
                + "AND " + PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE + ".deviceId" + " = ? "
                + "AND " + PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE + ".userId" + " = ? "
                + "ORDER BY " + PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE + ".messageIndex";

        // Unlike the query methods above, this rawQuery cursor is returned without moveToFirst, so
        // callers position it themselves.
        return db.rawQuery(q, new String[]{CommunicatorInfo.getInstance().getCommunicatorID(), SDKSharedData.getInstance().getUserId()});
    }


    protected Cursor getPredefinedMessageInfo(int messageIndex) {
        // Finds the message placed at one slot on the current communicator and returns its id and
        // catalogue text.
        String q = "SELECT " + PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE + ".messageId" + ", "
                + PREDEFINED_MSG_INFO_TABLE + ".messageText" + " "
                + "FROM " + PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE + ", "
                + PREDEFINED_MSG_INFO_TABLE + " "
                + "WHERE " + PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE + ".messageId" + " = " + PREDEFINED_MSG_INFO_TABLE + ".messageId" + " "
                + "AND " + PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE + ".deviceId" + " = ? "
                + "AND " + PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE + ".userId" + " = ? "
                + "AND " + PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE + ".messageIndex" + " = ?";

        // The slot is bound as text; because messageIndex has integer affinity, SQLite converts
        // "3" to 3 before comparing, so the lookup matches. The cursor is returned unpositioned.
        return db.rawQuery(q, new String[]{CommunicatorInfo.getInstance().getCommunicatorID(), SDKSharedData.getInstance().getUserId(), messageIndex + ""});
    }


    /**
     * Every argument goes straight to SQLiteDatabase.query, so no user or device scoping is added;
     * the caller supplies the table and the full selection.
     */
    protected Cursor getRecordFromTable(String tableName, String[] columns, String selection, //
                                        String[] selectionArgs, //
                                        String groupBy, //
                                        String having, //
                                        String orderBy) {
        Cursor mCur = db.query(tableName, columns, selection, //
                selectionArgs, //
                groupBy, //
                having, //
                orderBy);

        if (mCur != null) {
            mCur.moveToFirst();
            if (DEBUG) Log.e(TAG, "getRecordFromTable | TOTAL ROWS : " + mCur.getCount());
        }
        return mCur;
    }

    /**
     * userId comes from SDKSharedData rather than the arguments. The parameter order differs from
     * the column order: language and timeZone come between userBusinessUnit and
     * userBusinessRegion.
     */
    protected long insertUserInfoRecord(String userName, String firstName, String lastName, String email, String userBusinessUnit,
                                        String language, String timeZone, String userBusinessRegion) {
        ContentValues initialValues = new ContentValues();

        // default user id
        initialValues.put("userId", SDKSharedData.getInstance().getUserId());
        initialValues.put("userName", userName);
        initialValues.put("firstName", firstName);
        initialValues.put("lastName", lastName);
        initialValues.put("email", email);
        initialValues.put("businessUnit", userBusinessUnit);
        initialValues.put("businessRegion", userBusinessRegion);
        initialValues.put("language", language);
        initialValues.put("timeZone", timeZone);

        return db.insertOrThrow(USER_INFO_TABLE, null, initialValues);
    }


    /**
     * This method will remove user info against loggedIn user
     */
    protected int removeUserInfoRecord() {
        // Every userInfo row of the current user is deleted, which also covers extra rows left by
        // repeated inserts.
        String whereClause = "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\"";

        return db.delete(USER_INFO_TABLE, whereClause, null);
    }


    /**
     * This method will be used to return user info information against loggedIn user
     *
     * @return Cursor
     */
    protected Cursor getUserInfoRecords() {
        // Only the profile columns listed below are returned for the current user; userId and
        // businessRegion are not among them.
        String selection = "userId" + "=\""
                + SDKSharedData.getInstance().getUserId() + "\"";

        Cursor mCur = db.query(false, USER_INFO_TABLE, new String[]{
                        "userName",
                        "firstName",
                        "lastName",
                        "email",
                        "businessUnit",
                        "language",
                        "timeZone"
                },
                selection, //
                null, //
                null, //
                null, //
                null, //
                null);

        if (mCur != null) {
            mCur.moveToFirst();
            if (DEBUG) Log.e(TAG, "getUserInfoRecords | TOTAL ROWS : " + mCur.getCount());
        }
        return mCur;
    }


    /**
     * This method will be used to save user contact information against loggedIn user
     *
     * @param contactId
     * @param firstName
     * @param lastName
     * @param emailaddressId
     * @param email
     * @param phoneaddressId
     * @param phoneNumber
     * @param phoneCarrierId
     * @param phoneCarrier
     * @param missingInfo
     */
    protected long insertUserContactRecord(int contactId, String firstName, String lastName, int emailaddressId,
                                           String email, int phoneaddressId, String phoneNumber, int phoneCarrierId,
                                           String phoneCarrier, int missingInfo) {
        // Address ids and the carrier id are stored next to their text values. Because the row is
        // keyed by (userId, contactId), inserting the same contact again throws.
        ContentValues initialValues = new ContentValues();

        initialValues.put("contactId", contactId);
        initialValues.put("firstName", firstName);
        initialValues.put("lastName", lastName);
        initialValues.put("emailaddressId", emailaddressId);
        initialValues.put("email", email);
        initialValues.put("phoneaddressId", phoneaddressId);
        initialValues.put("phoneNumber", phoneNumber);
        initialValues.put("phoneCarrierId", phoneCarrierId);
        initialValues.put("phoneCarrier", phoneCarrier);
        initialValues.put("missingContactInfo", missingInfo);

        // default user id
        initialValues.put("userId", SDKSharedData.getInstance().getUserId());

        return db.insertOrThrow(USER_CONTACT_TABLE, null, initialValues);
    }

    /**
     * Names, email, phone and carrier fields are rewritten, while emailaddressId and
     * phoneaddressId keep their stored values; the return value is 0 when the contact id is
     * unknown for the current user.
     */
    protected int updateUserContactRecord(int contactId, String firstName, String lastName, String email,
                                          String phoneNumber, int phoneCarrierId, String phoneCarrier, int missingInfo) {
        ContentValues args = new ContentValues();

        args.put("firstName", firstName);
        args.put("lastName", lastName);
        args.put("email", email);
        args.put("phoneNumber", phoneNumber);
        args.put("phoneCarrierId", phoneCarrierId);
        args.put("phoneCarrier", phoneCarrier);
        args.put("missingContactInfo", missingInfo);

        String whereClause = "contactId" + "=" + contactId
                + " AND "
                + "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\"";

        return db.update(USER_CONTACT_TABLE, args, whereClause, null);
    }


    /**
     * This method will remove user contact information against contact id
     *
     * @param contactId
     */
    protected int removeUserContactRecord(int contactId) {
        String selection = null;
        // A contactId of -1 removes every contact of the current user; any other id removes that
        // one contact.
        if (contactId == -1) {
            selection = "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";

        } else {
            selection = "contactId" + "=" + contactId
                    + " AND "
                    + "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";
        }

        return db.delete(USER_CONTACT_TABLE, selection, null);
    }


    protected int removeUserContactRecord(int[] contactId) {
        int flag = 0;

        // Contacts {4, 8} for user u build "delete from userContact where contactId in (4,8) AND
        // userId IN ("u","u");", with the user id repeated once per contact.
        String selection = "(";
        String selectionIds = "(";

        for (int cid : contactId) {

            selection += cid + ",";
            selectionIds += "\"" + SDKSharedData.getInstance().getUserId() + "\",";
        }

        // The trailing comma is cut before the bracket is closed. An empty array skips this and
        // yields "()" lists, which SQLite accepts and which match no row.
        if (selection.length() > 1) {
            selection = selection.substring(0, selection.length() - 1);
            selection += ")";


            selectionIds = selectionIds.substring(0, selectionIds.length() - 1);
            selectionIds += ")";
        } else {
            selection += ")";
            selectionIds += ")";
        }


        String removeQuery = "delete from " + USER_CONTACT_TABLE + " where " +
                "contactId" + " in " + selection + " AND " + "userId" + " IN " + selectionIds + ";";

        db.execSQL(removeQuery);

        return flag;


    }

    /**
     * This method will be used to get user contact information against loggedIn user
     *
     * @return Cursor
     */
    protected Cursor getUserContactRecords(int contactId) {
        String selection = null;
        // A contactId of -1 selects all contacts of the current user, and any other id at most
        // one; results are sorted by first name, then by last name.
        if (contactId == -1) {
            selection = "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";

        } else {
            selection = "contactId" + "=" + contactId
                    + " AND "
                    + "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";
        }

        Cursor mCur = db.query(USER_CONTACT_TABLE, null, selection, //
                null,
                null,
                null,
                "firstName" +
                        ", " + "lastName");


        if (mCur != null) {
            mCur.moveToFirst();
            if (DEBUG) Log.e(TAG, "getUserContactRecords | TOTAL ROWS : " + mCur.getCount());
        }
        return mCur;
    }


    /**
     * The group is stored under the current user; reusing a groupId for the same user throws
     * because of the (groupId, userId) key.
     */
    protected long insertGroupInfoRecord(int groupId, String groupName) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("groupId", groupId);
        initialValues.put("groupName", groupName);

        // default user id
        initialValues.put("userId", SDKSharedData.getInstance().getUserId());

        return db.insertOrThrow(GROUP_INFO_TABLE, null, initialValues);
    }


    protected int removeGroupInfoRecord(int groupId) {
        String selection = null;

        // A groupId of -1 removes every group of the current user. Rows in the relation, placement
        // and address tables are not touched.
        if (groupId == -1) {
            selection = "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";

        } else {
            selection = "groupId" + "=" + groupId
                    + " AND "
                    + "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";
        }

        return db.delete(GROUP_INFO_TABLE, selection, null);
    }


    /**
     * This method will remove group info record via group name.
     *
     * @param groupName
     */
    protected int removeGroupInfoRecord(String groupName) {
        String whereClause = "";
        String[] whereArgs = null;
        // A null or empty name removes all of the user's groups; otherwise the bound name must
        // match exactly, and every group of the user with that name is deleted.
        if (groupName == null || groupName.isEmpty()) {
            whereClause = "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";

        } else {
            whereClause = "groupName" + "=?"
                    + " AND "
                    + "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";
            whereArgs = new String[]{groupName};
        }

        return db.delete(GROUP_INFO_TABLE, whereClause, whereArgs);
    }


    /**
     * This method will be used to get group info records (all, or by group id)
     * stored against loggedIn user
     */
    protected Cursor getGroupInfoRecords(int groupId) {
        String selection = null;
        // A groupId of -1 returns every group of the current user, and any other id at most one,
        // with id, name and user columns.
        if (groupId == -1) {
            selection = "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";

        } else {
            selection = "groupId" + "=" + groupId
                    + " AND "
                    + "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";
        }

        Cursor mCur = db.query(false, GROUP_INFO_TABLE, new String[]{
                        "groupId",
                        "groupName",
                        "userId"
                },
                selection, //
                null, //
                null, //
                null, //
                null, //
                null);

        if (mCur != null) {
            mCur.moveToFirst();
            if (DEBUG) Log.e(TAG, "getGroupInfoRecords | TOTAL ROWS : " + mCur.getCount());
        }
        return mCur;
    }


    /**
     * This method will return the SQL query result cursor which contains the groups
     * which are not added to the device
     */
    protected Cursor getGroupInfoRecordsExcludingDeviceGroups() {

        // This works like the predefined message variant: groups 10, 11 and 12 with only 11 placed
        // on the current communicator return 10 and 12, ordered by groupName.
        String q = "SELECT * "
                + "FROM " + GROUP_INFO_TABLE + " "
                + "WHERE " + "userId" + " = ? "
                + "AND " + "groupId" + " NOT IN "
                + "(SELECT " + "groupId" + " "
                + "FROM " + GROUP_ADDED_IN_DEVICE_TABLE + " "
                + "WHERE " + "deviceId" + " = ? "
                + "AND " + "userId" + " = ?) "
                + "ORDER BY " + "groupName" + "";


        Cursor mCur = db.rawQuery(
                q,
                new String[]{SDKSharedData.getInstance().getUserId(),
                        CommunicatorInfo.getInstance().getCommunicatorID(),
                        SDKSharedData.getInstance().getUserId()});

        if (mCur != null) {
            mCur.moveToFirst();
            if (DEBUG) Log.e(TAG, "getGroupInfoRecords | TOTAL ROWS : " + mCur.getCount());
        }
        return mCur;
    }


    /**
     * This method will remove groups info against current user and device if the group
     * is not part of device
     */
    protected Cursor removeGroupsInfoRecordsThatAreNotInDevice() {

        // The bind order is user, user, communicator, user, matching the four ? marks in the outer
        // delete and the nested selects.
        String q = "DELETE FROM " + GROUP_INFO_TABLE + " "
                + "WHERE " + "userId" + " = ? "
                + "AND " + "groupId" + " In "
                + "(SELECT " + "groupId" + " "
                + "FROM " + GROUP_INFO_TABLE + " "
                + "WHERE " + "userId" + " = ? "
                + "AND " + "groupId" + " NOT IN "
                + "(SELECT " + "groupId" + " "
                + "FROM " + GROUP_ADDED_IN_DEVICE_TABLE + " "
                + "WHERE " + "deviceId" + " = ? "
                + "AND " + "userId" + " = ?) "
                + "ORDER BY " + "groupName" + ")";

        // A DELETE returns no rows, so this cursor has none; the caller still closes it to release
        // the statement.
        Cursor mCur = db.rawQuery(q,
                new String[]{SDKSharedData.getInstance().getUserId(),
                        SDKSharedData.getInstance().getUserId(),
                        CommunicatorInfo.getInstance().getCommunicatorID(),
                        SDKSharedData.getInstance().getUserId()});

        // The statement runs only when the cursor is stepped, so it is moved to its first row here.
        if (mCur != null) {
            mCur.moveToFirst();
        }
        return mCur;
    }


    /**
     * The group is placed at groupIndex on the current communicator; placing the same group twice
     * on one communicator for one user throws.
     */
    protected long insertGroupAddedInDeviceRecord(int groupId, int groupIndex) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("groupId", groupId);
        initialValues.put("deviceId", CommunicatorInfo.getInstance().getCommunicatorID());
        initialValues.put("groupIndex", groupIndex);
        initialValues.put("userId", SDKSharedData.getInstance().getUserId());

        return db.insertOrThrow(GROUP_ADDED_IN_DEVICE_TABLE, null, initialValues);
    }


    /**
     * This method will update group added in device table
     * record where groupIndex is provided as argument
     *
     * @param old_groupIndex
     * @param old_deviceId
     * @param new_groupIndex
     */
    protected int updateGroupAddedInDeviceRecordWhereGroupIndex(int old_groupIndex, String old_deviceId, int new_groupIndex) {
        // The group at old_groupIndex on the given device moves to new_groupIndex; writing userId
        // repeats the value already matched. Nothing keeps groupIndex unique, so moving into an
        // occupied slot leaves two rows sharing it, and later updates or deletes by that index
        // affect both.
        ContentValues args = new ContentValues();
        args.put("groupIndex", new_groupIndex);
        args.put("userId", SDKSharedData.getInstance().getUserId());

        String whereClause = "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\"" + " AND "
                + "groupIndex" + "=" + old_groupIndex + " AND "
                + "deviceId" + "=?";

        return db.update(GROUP_ADDED_IN_DEVICE_TABLE, args, whereClause, new String[]{old_deviceId});
    }

    /**
     * Sets the slot of one group, found by id; because of the (groupId, deviceId, userId) key, at
     * most one row changes.
     */
    protected int updateGroupIndexWhereGroupId(int old_groupId, String old_deviceId, int new_groupIndex) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("groupIndex", new_groupIndex);
        String whereClause = "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\"" + " AND "
                + "groupId" + "=" + old_groupId + " AND "
                + "deviceId" + "=?";

        return db.update(GROUP_ADDED_IN_DEVICE_TABLE, initialValues, whereClause, new String[]{old_deviceId});
    }


    /**
     * The device comes from the argument instead of CommunicatorInfo. A groupId of -1 removes
     * every placement on that device for the current user.
     */
    protected int removeGroupAddedInDeviceRecordWhereGroupId(int groupId, String deviceId) {
        String whereClause = "";
        if (groupId == -1) {
            whereClause = "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\""
                    + " AND "
                    + "deviceId" + "=?";
        } else {
            whereClause = "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\""
                    + " AND "
                    + "groupId" + "=" + groupId
                    + " AND "
                    + "deviceId" + "=?";
        }

        return db.delete(GROUP_ADDED_IN_DEVICE_TABLE, whereClause, new String[]{deviceId});
    }


    protected int removeGroupAddedInDeviceRecordWhereDeviceId(String deviceId) {

        // This gives the same result as removeGroupAddedInDeviceRecordWhereGroupId with -1: every
        // placement on the given device for the current user is removed.
        String whereClause = "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\""
                + " AND "
                + "deviceId" + "=?";

        return db.delete(GROUP_ADDED_IN_DEVICE_TABLE, whereClause, new String[]{deviceId});
    }

    protected int removeGroupAddedInDeviceRecordWhereGroupIndex(int groupIndex, String deviceid) {

        // Every placement at that slot on the given device is removed, including several rows if
        // they share the index.
        String whereClause = "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\""
                + " AND "
                + "groupIndex" + "=" + groupIndex + ""
                + " AND "
                + "deviceId" + "=?";

        return db.delete(GROUP_ADDED_IN_DEVICE_TABLE, whereClause, new String[]{deviceid});
    }


    protected Cursor getGroupIndexUsingGroupId(int groupId, String deviceid) {
        // Because of the table key, the cursor holds at most one groupIndex value; it is returned
        // unpositioned.
        String whereClause = "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\""
                + " AND "
                + "groupId" + "=" + groupId + ""
                + " AND "
                + "deviceId" + "=?";

        Cursor mCursor = db.query(GROUP_ADDED_IN_DEVICE_TABLE, //
                new String[]{
                        "groupIndex"
                }, //
                whereClause, //
                new String[]{deviceid}, //
                null, //
                null, //
                null, //
                null);

        return mCursor;
    }

    protected Cursor getGroupIdsUsingDeviceId(String deviceid) {

        // Group ids on the given device come back in slot order, and the cursor is unpositioned.
        String whereClause = "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\""
                + " AND "
                + "deviceId" + "=?";

        Cursor mCursor = db.query(GROUP_ADDED_IN_DEVICE_TABLE, //
                new String[]{
                        "groupId"
                }, //
                whereClause, //
                new String[]{deviceid}, //
                null, //
                null, //
                "groupIndex", //
                null);

        return mCursor;
    }


    /**
     * This method will return result set of group id, index and name
     */
    protected Cursor getGroupAddedInDevice() {
        // An inner join pairs each placement on the current communicator with its group name, so a
        // placement whose group has no groupInfo row is left out; rows are ordered by groupIndex
        // and the cursor is unpositioned.
        String q = "SELECT " + GROUP_ADDED_IN_DEVICE_TABLE + ".groupId" + ", "
                + GROUP_ADDED_IN_DEVICE_TABLE + ".groupIndex" + ", "
                + GROUP_INFO_TABLE + ".groupName" + " "
                + "FROM " + GROUP_ADDED_IN_DEVICE_TABLE + ", "
                + GROUP_INFO_TABLE + " "
                + "WHERE " + GROUP_ADDED_IN_DEVICE_TABLE + ".groupId" + " = " + GROUP_INFO_TABLE + ".groupId" + " "
                + "AND " + GROUP_ADDED_IN_DEVICE_TABLE + ".deviceId" + " = ? "
                + "AND " + GROUP_ADDED_IN_DEVICE_TABLE + ".userId" + " = ? "
                + "ORDER BY " + GROUP_ADDED_IN_DEVICE_TABLE + ".groupIndex";

        return db.rawQuery(q, new String[]{CommunicatorInfo.getInstance().getCommunicatorID(), SDKSharedData.getInstance().getUserId()});
    }


    protected Cursor getGroupInfo(int groupIndex) {
        // The slot is bound as text and converted through integer affinity as in
        // getPredefinedMessageInfo; if several groups share the slot, all of them are returned.
        String q = "SELECT " + GROUP_ADDED_IN_DEVICE_TABLE + ".groupId" + ", "
                + GROUP_INFO_TABLE + ".groupName" + " "
                + "FROM " + GROUP_ADDED_IN_DEVICE_TABLE + ", "
                + GROUP_INFO_TABLE + " "
                + "WHERE " + GROUP_ADDED_IN_DEVICE_TABLE + ".groupId" + " = " + GROUP_INFO_TABLE + ".groupId" + " "
                + "AND " + GROUP_ADDED_IN_DEVICE_TABLE + ".deviceId" + " = ? "
                + "AND " + GROUP_ADDED_IN_DEVICE_TABLE + ".userId" + " = ? "
                + "AND " + GROUP_ADDED_IN_DEVICE_TABLE + ".groupIndex" + " = ?";

        return db.rawQuery(q, new String[]{CommunicatorInfo.getInstance().getCommunicatorID(), SDKSharedData.getInstance().getUserId(), groupIndex + ""});
    }

    /**
     * The device id comes from the argument, not from CommunicatorInfo, so a group can be related
     * to a device other than the current one.
     */
    protected long insertGroupToDeviceRelationRecord(int groupId, String deviceID) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("groupId", groupId);
        initialValues.put("deviceId", deviceID);

        // default user id
        initialValues.put("userId", SDKSharedData.getInstance().getUserId());

        return db.insertOrThrow(GROUP_TO_DEVICE_TABLE, null, initialValues);
    }


    protected Cursor getGroupToDeviceRelationRecords(int groupId) {

        // Returns every device related to the group for the current user, with device, group and
        // user columns.
        String selection = "groupId" + "=" + groupId + " AND "
                + "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\"";

        Cursor mCur = db.query(false, GROUP_TO_DEVICE_TABLE, new String[]{
                        "deviceId",
                        "groupId",
                        "userId"
                },
                selection, //
                null, //
                null, //
                null, //
                null, //
                null);

        if (mCur != null) {
            mCur.moveToFirst();
            if (DEBUG)
                Log.e(TAG, "getGroupToDeviceRelationRecords | TOTAL ROWS : " + mCur.getCount());
        }

        return mCur;
    }

    protected int removeGroupToDeviceRelationRecord(int groupId, String deviceId) {
        String selection = null;
        String[] selectionArgs = null;
        // A groupId of -1 removes all of the user's relations and ignores deviceId; a null
        // deviceId removes the group from all devices; with both given, one pair is removed.
        if (groupId == -1) {
            selection = "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";

        } else if (deviceId == null) {
            selection = "groupId" + "=" + groupId + " AND "
                    + "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\"";

        } else {
            selection = "groupId" + "=" + groupId + " AND "
                    + "deviceId" + "=? AND "
                    + "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\"";
            selectionArgs = new String[]{deviceId};
        }

        return db.delete(GROUP_TO_DEVICE_TABLE, selection, selectionArgs);
    }


    /**
     * This method would save all the address associated with specific group
     *
     * @param groupId
     * @param addressId
     * @param addressType
     * @param addressText
     * @param addressLabel
     * @param contactId
     */
    protected long insertGroupAddressRecord(int groupId, String addressId, String addressType, //
                                            String addressText, String addressLabel, String contactId) {
        // The row is keyed by (groupId, userId, addressId), so the same address id can appear in
        // several groups but only once in one group.
        ContentValues initialValues = new ContentValues();

        initialValues.put("groupId", groupId);
        initialValues.put("addressId", addressId);
        initialValues.put("addressType", addressType);
        initialValues.put("addressText", addressText);
        initialValues.put("addressLabel", addressLabel);
        initialValues.put("userId", SDKSharedData.getInstance().getUserId());
        initialValues.put("contactId", contactId);

        return db.insertOrThrow(GROUP_ADDRESS_TABLE, null, initialValues);
    }


    protected int removeGroupAddressRecords(int groupId) {
        // Every address stored under the group for the current user is removed.
        String selection = "groupId" + "=" + groupId + " AND "
                + "userId" + "=\""
                + SDKSharedData.getInstance().getUserId() + "\"";

        return db.delete(GROUP_ADDRESS_TABLE, selection, null);
    }

    protected int removeGroupAddressRecordsUsingId(int groupId, String addressId) {
        String selection = null;
        // A groupId of -1 removes the address from every group of the current user; any other id
        // removes it from that group alone.
        if (groupId == -1) {
            selection = "addressId" + "=?"
                    + " AND "
                    + "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";
        } else {
            selection = "addressId" + "=?" + " AND "
                    + "groupId" + "=" + groupId + " AND "
                    + "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";
        }

        return db.delete(GROUP_ADDRESS_TABLE, selection, new String[]{addressId});
    }

    protected Cursor getGroupAddresses(int groupId) {
        String selection = "groupId" + "=" + groupId + " AND "
                + "userId" + "=\""
                + SDKSharedData.getInstance().getUserId() + "\"";

        // All columns are returned, sorted by addressLabel, and the cursor is unpositioned.
        return db.query(GROUP_ADDRESS_TABLE, null, selection, //
                null,
                null,
                null,
                "addressLabel");
    }


    /**
     * The contact joins the group under the current user; a repeated pair throws.
     */
    protected long insertContactToGroupRelationRecord(int contactId, int groupId) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("contactId", contactId);
        initialValues.put("groupId", groupId);

        // default user id
        initialValues.put("userId", SDKSharedData.getInstance().getUserId());

        return db.insertOrThrow(CONTACT_TO_GROUP_TABLE, null, initialValues);
    }


    protected Cursor getContactToGroupRelationRecords(int contactId) {

        // Lists the groups a contact belongs to for the current user.
        String selection = "contactId" + "=" + contactId + " AND "
                + "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\"";

        Cursor mCur = db.query(false, CONTACT_TO_GROUP_TABLE, new String[]{
                        "contactId",
                        "groupId",
                        "userId"
                },
                selection, //
                null, //
                null, //
                null, //
                null, //
                null);

        if (mCur != null) {
            mCur.moveToFirst();
            if (DEBUG)
                Log.e(TAG, "getDeviceToGroupRelationRecords | TOTAL ROWS : " + mCur.getCount());
        }

        return mCur;
    }

    protected int removeContactToGroupRelationRecord(int contactId, int groupId) {
        String selection = null;

        // groupId is tested first, so (5, -1) removes contact 5 from all groups, (-1, 7) clears
        // group 7, and (-1, -1) deletes only rows whose contactId is -1.
        if (groupId == -1) {
            selection = "contactId" + "=" + contactId
                    + " AND "
                    + "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";

        } else if (contactId == -1) {
            selection = "groupId" + "=" + groupId
                    + " AND "
                    + "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";

        } else {
            selection = "contactId" + "=" + contactId + " AND "
                    + "groupId" + "=" + groupId + " AND "
                    + "userId" + "=\""
                    + SDKSharedData.getInstance().getUserId() + "\"";
        }

        return db.delete(CONTACT_TO_GROUP_TABLE, selection, null);
    }


    /**
     * This method will add new favorite message for current user
     *
     * @param message
     */
    protected long insertFavoritMessage(String message) {
        // mode_name is left null. Because _id is an INTEGER PRIMARY KEY, the returned row id
        // equals _id, the value updateMessage and deleteMessage take.
        ContentValues initialValues = new ContentValues();
        initialValues.put("message", message);

        // default user id
        initialValues.put("userId", SDKSharedData.getInstance().getUserId());

        return db.insertOrThrow(FAVOURITE_MESSAGES_TABLE, null, initialValues);
    }

    protected Cursor getAllFavoriteMessages(String modeName) {
        // modeName is not used; all favorite messages of the current user are returned
        String selection = "userId"
                + "=\"" + SDKSharedData.getInstance().getUserId() + "\" ";

        // All columns, including _id and mode_name, are returned for the current user, and the
        // cursor is unpositioned.
        return db.query(FAVOURITE_MESSAGES_TABLE, null, selection, null, null, null, null);

    }

    /**
     * this method will update the existing favorite message
     *
     * @param id
     * @param message
     * @param modeName
     */
    protected int updateMessage(int id, String message, String modeName) {
        // The row must match on id, current user and mode_name together. A row without a
        // mode_name, as insertFavoritMessage stores it, matches any mode; a row with another
        // mode_name is not changed.
        ContentValues args = new ContentValues();
        // modeName is bound as a string argument, and Android rejects a null bind string, so
        // callers pass a non-null mode.
        args.put("message", message);

        String whereClause = "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\"" + " AND " +
                "(mode_name IS NULL OR mode_name" + "=?)" + " AND " +
                "_id" + "=" + id;

        return db.update(FAVOURITE_MESSAGES_TABLE, args, whereClause, new String[]{modeName});
    }

    /**
     * this method will delete the favorite Message
     *
     * @param message_id
     */
    protected int deleteMessage(int message_id) {

        // The row is deleted only when the id belongs to the current user; the deleted count, 0 or
        // 1, is returned.
        String whereClause = "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\"" + "  AND " +
                "_id" + "=" + message_id;

        return db.delete(FAVOURITE_MESSAGES_TABLE, whereClause, null);
    }


    // ************************************************************************
    // Device Info / Features / Social Integration Information DB Operations
    // ************************************************************************

    protected long insertDeviceInfoRecord(String deviceID, String deviceName,
                                          String deviceType, String profileInUse, int groupCount, int predefinedMsgCount) {
        // The row is keyed by (deviceId, userId), so a second insert for the same pair throws
        // SQLException; an existing row has to be removed with removeDeviceInfoRecord before it is
        // stored again.
        ContentValues initialValues = new ContentValues();

        initialValues.put("deviceId", deviceID);
        initialValues.put("deviceName", deviceName);
        initialValues.put("deviceType", deviceType);
        initialValues.put("currentProfileInUse", profileInUse);
        initialValues.put("totalGroups", groupCount);
        initialValues.put("totalPredefinedMsg", predefinedMsgCount);

        // default user id
        initialValues.put("userId", SDKSharedData.getInstance().getUserId());

        return db.insertOrThrow(DEVICE_INFO_TABLE, null, initialValues);
    }

    /**
     * endEffectiveDate is stored exactly as given, a string in a column declared date; no
     * conversion happens here.
     */
    protected long insertDeviceFeatureRecord(String endEffectiveDate, String feature,
                                             String status, String type, String deviceID) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("endEffectiveDate", endEffectiveDate);
        initialValues.put("feature", feature);
        initialValues.put("status", status);
        initialValues.put("type", type);
        initialValues.put("deviceId", deviceID);

        // default user id
        initialValues.put("userId", SDKSharedData.getInstance().getUserId());

        return db.insertOrThrow(DEVICE_FEATURE_TABLE, null, initialValues);
    }

    /**
     * lastAttemptDate is stored as given; rows accumulate, since the table has no key.
     */
    protected long insertDeviceSocialNwRecord(String lastAttemptDate, String socialSite, String status, String deviceID) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("lastAttemptDate", lastAttemptDate);
        initialValues.put("socialSite", socialSite);
        initialValues.put("status", status);
        initialValues.put("deviceId", deviceID);

        // default user id
        initialValues.put("userId", SDKSharedData.getInstance().getUserId());

        return db.insertOrThrow(DEVICE_SOCIAL_NW_TABLE, null, initialValues);
    }

    /**
     * This method will remove device info from the database via current user and deviceId
     *
     * @param deviceID
     * @return rows affected, or 0 if deviceID is null
     */
    protected int removeDeviceInfoRecord(String deviceID) {
        int rowAffected = 0;

        // A null deviceID returns 0 without touching the database; otherwise the current user's
        // row for that device is deleted.
        if (deviceID != null) {
            String whereClause = "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\"" +
                    " AND " + "deviceId" + "=?";

            rowAffected = db.delete(DEVICE_INFO_TABLE, whereClause, new String[]{deviceID});
        }

        return rowAffected;
    }


    /**
     * This method will remove device feature info from the database via deviceId
     *
     * @param deviceID
     */
    protected int removeDeviceFeatureRecord(String deviceID) {
        int rowAffected = 0;

        // A null deviceID returns 0; otherwise all feature rows of that device for the current
        // user are deleted.
        if (deviceID != null) {
            String whereClause = "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\"" +
                    " AND " + "deviceId" + "=?";
            rowAffected = db.delete(DEVICE_FEATURE_TABLE, whereClause, new String[]{deviceID});
        }

        return rowAffected;
    }


    /**
     * This method will remove device social network list via deviceId
     *
     * @param deviceID
     */
    protected int removeDeviceSocialNtwkRecord(String deviceID) {
        int rowAffected = 0;

        // A null deviceID returns 0; otherwise all social network rows of that device for the
        // current user are deleted.
        if (deviceID != null) {
            String whereClause = "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\"" +
                    " AND " + "deviceId" + "=?";

            rowAffected = db.delete(DEVICE_SOCIAL_NW_TABLE, whereClause, new String[]{deviceID});
        }

        return rowAffected;
    }


    /**
     * This method will fetch the Device Information against current loggedIn user
     *
     * @param deviceId
     * @return Cursor
     */
    protected Cursor getDeviceInfoRecords(String deviceId) {
        String selection = null;
        String[] selectionArgs = null;
        // A null deviceId returns every device of the current user. deviceName and userId are not
        // among the returned columns.
        if (deviceId != null) {
            selection = "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\"" +
                    " AND " + "deviceId" + "=?";
            selectionArgs = new String[]{deviceId};
        } else {
            selection = "userId" + "=\"" + SDKSharedData.getInstance().getUserId() + "\"";
        }

        Cursor mCur = db.query(DEVICE_INFO_TABLE, new String[]{
                        "deviceId",
                        "deviceType",
                        "currentProfileInUse",
                        "totalGroups",
                        "totalPredefinedMsg"
                },
                selection, //
                selectionArgs, //
                null, //
                null, //
                null);

        if (mCur != null) {
            mCur.moveToFirst();
            if (DEBUG) Log.e(TAG, "getDeviceInfoRecords | TOTAL ROWS : " + mCur.getCount());
        }

        return mCur;
    }


    // ****************************************************************
    // Tracking session operations
    // ****************************************************************

    /**
     * This method will insert a tracking session, starting a new session id if none is active
     *
     * @param startTime
     * @param trackingType
     */
    protected long insertTrackingSessionInfoRecord(long startTime, int trackingType) {
        // The session row gets its _id from the active session or from a newly created one, and
        // records the communicator and user current at the time.
        ContentValues initialValues = new ContentValues();

        // With no active session, the current time in milliseconds becomes the new session id and
        // is stored in SDKSharedData. insertMessageInfoRecord calls that follow then share it, so
        // the session should be started before the messages it covers.
        if (SDKSharedData.getInstance().getTrackingSessionId() == 0) {
            long sessionId = new Date().getTime();

            SDKSharedData.getInstance().setTrackingSessionId(sessionId);
            initialValues.put("_id", sessionId);
        } else {
            initialValues.put("_id", SDKSharedData.getInstance().getTrackingSessionId());
        }

        initialValues.put("startTime", startTime);
        // An endTime of 0 marks the session as open until updateTrackingSessionInfoRecord writes
        // the real end.
        initialValues.put("endTime", 0);
        initialValues.put("trackType", trackingType);
        initialValues.put("deviceId", CommunicatorInfo.getInstance().getCommunicatorID());
        initialValues.put("userId", SDKSharedData.getInstance().getUserId());

        // _id is the primary key, so inserting while the active id already has a row throws
        // SQLException.
        return db.insertOrThrow(TRACKING_SESSION_INFO_TABLE, null, initialValues);
    }


    /**
     * This method will update the end time for the current tracking session
     *
     * @param endTime
     */
    protected int updateTrackingSessionInfoRecord(long endTime) {
        // The end time is written to the row of the active session id for the current communicator
        // and user. The id in SDKSharedData is not reset here; with id 0 and no row whose _id is
        // 0, nothing changes.
        ContentValues args;

        args = new ContentValues();
        args.put("endTime", endTime);

        return db.update(TRACKING_SESSION_INFO_TABLE, args,
                "_id" + "=" + SDKSharedData.getInstance().getTrackingSessionId() + " AND " +
                        "deviceId" + " = ? AND " + "userId" + " = ?",
                new String[]{CommunicatorInfo.getInstance().getCommunicatorID(), SDKSharedData.getInstance().getUserId()});
    }

    /**
     * This method will use to update the type of tracking session
     *
     * @param sessionId
     * @param trackType
     */
    protected int changeTrackingSessionType(long sessionId, int trackType) {
        // The session is named explicitly, and it must belong to the current communicator and user
        // for the row to change.
        ContentValues args = new ContentValues();
        args.put("trackType", trackType);

        return db.update(TRACKING_SESSION_INFO_TABLE, args,
                "_id" + "=" + sessionId + " AND " +
                        "deviceId" + " = ? AND " + "userId" + " = ?",
                new String[]{CommunicatorInfo.getInstance().getCommunicatorID(), SDKSharedData.getInstance().getUserId()});
    }

    /**
     * This method will delete tracking session
     *
     * @param sessionId
     */
    protected int removeTrackingSessionInfoRecord(long sessionId) {
        // The session row is deleted by id alone, without user or device filter; its messages stay
        // in messageInfo.
        String whereClause = "_id" + "=" + sessionId;

        return db.delete(TRACKING_SESSION_INFO_TABLE, whereClause, null);
    }

    /**
     * This method will be used to delete multiple records at once
     *
     * @param sessionId
     */
    protected void removeTrackingSessionInfoRecord(long[] sessionId) {
        // At least one id is needed, because entry 0 is read first; ids {5, 7, 9} build "DELETE
        // FROM trackingSessionInfo WHERE _id IN (5,7,9)".
        String sessionIdList = "" + sessionId[0];

        for (int index = 1; index < sessionId.length; index++) {
            sessionIdList += "," + sessionId[index];
        }

        String deleteSql = "DELETE FROM " + TRACKING_SESSION_INFO_TABLE
                + " WHERE "
                + "_id" + " IN "
                + "(" + sessionIdList + ")";

        Log.i(TAG, "removeTrackingSessionInfoRecord sqlQuery: " + deleteSql);
        db.execSQL(deleteSql);
    }


    /**
     * This method will fetch all the tracking sessions (without passive sessions)
     * which are recorded by the current device
     * - sorted with reverse ids
     *
     * @return Cursor
     */
    protected Cursor getTrackingSessionInfoRecords() {
        // trackType 2 and 3 are excluded here, and getPassiveTrackingSessionInfoRecords selects
        // exactly those, so the two queries split a communicator's sessions between them. Ids made
        // by insertTrackingSessionInfoRecord are creation times in milliseconds, so _id DESC puts
        // newer sessions first.
        String selection = "trackType" + "!=\"" + "2" + "\" AND " +
                "trackType" + "!=\"" + "3" + "\" AND " +
                "deviceId" + "=\""
                + CommunicatorInfo.getInstance().getCommunicatorID() + "\"" + " AND "
                + "userId" + "= \""
                + SDKSharedData.getInstance().getUserId() + "\"";

        Cursor mCur = db.query(false, TRACKING_SESSION_INFO_TABLE, new String[]{
                        "_id",
                        "startTime",
                        "endTime",
                        "trackType"
                },
                selection, //
                null, //
                null, //
                null, //
                "_id" + " DESC", //
                null);

        if (mCur != null) {
            mCur.moveToFirst();
            if (DEBUG) Log.e(TAG, "getTrackingSessionInfoRecords | TOTAL ROWS : " + mCur.getCount());
        }

        return mCur;
    }

    /**
     * This method will fetch all the passive tracking sessions
     * which are recorded by the current device
     * - sorted with reverse ids
     *
     * @return Cursor
     */
    protected Cursor getPassiveTrackingSessionInfoRecords() {
        // The parenthesised OR keeps the two type values grouped, so both must still match the
        // current communicator and user.
        String selection = "(" + "trackType" + "=\"" + "2" + "\" OR " +
                "trackType" + "=\"" + "3" + "\") AND " +
                "deviceId" + "=\""
                + CommunicatorInfo.getInstance().getCommunicatorID() + "\"" + " AND "
                + "userId" + "= \""
                + SDKSharedData.getInstance().getUserId() + "\"";

        Cursor mCur = db.query(false, TRACKING_SESSION_INFO_TABLE, new String[]{
                        "_id",
                        "startTime",
                        "endTime",
                        "trackType"
                },
                selection, //
                null, //
                null, //
                null, //
                "_id" + " DESC", //
                null);

        if (mCur != null) {
            mCur.moveToFirst();
            if (DEBUG) Log.e(TAG, "getTrackingSessionInfoRecords | TOTAL ROWS : " + mCur.getCount());
        }

        return mCur;
    }


    /**
     * The table has no key, so loading the list again without removeAllCountriesISDCodeRecord
     * first stores duplicate rows.
     */
    protected long insertCountriesISDCodeRecord(CountryISDCodeEntity countryISDCodeEntity) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("countryName", countryISDCodeEntity.getCountryName());
        initialValues.put("countryCode", countryISDCodeEntity.getCountryCode());
        initialValues.put("countryCodeShort", countryISDCodeEntity.getCountryCodeShort());
        initialValues.put("trunkCode", countryISDCodeEntity.getTrunkCode());

        return db.insertOrThrow(COUNTRIES_ISD_CODE_TABLE, null, initialValues);
    }

    protected int removeAllCountriesISDCodeRecord() {
        // A null where clause deletes every row, and the number removed is returned.
        return db.delete(COUNTRIES_ISD_CODE_TABLE, null, null);
    }

    protected Cursor getAllCountriesISDCodeRecords() {
        // All columns of every row are returned with no ordering and no user filter.
        Cursor mCur = db.query(false, COUNTRIES_ISD_CODE_TABLE, null,
                null,
                null,
                null,
                null,
                null,
                null);

        if (mCur != null) {
            mCur.moveToFirst();
            if (DEBUG)
                Log.e(TAG, "getAllCountriesISDCodeRecords | TOTAL ROWS : " + mCur.getCount());
        }
        return mCur;
    }

    /**
     * Like the country list, carriers have no key, so a reload without
     * removeAllWirelessCarriersRecord first duplicates rows.
     */
    protected long insertWirelessCarriersRecord(WirelessCarrierEntity wirelessCarrierEntity) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("carrierId", wirelessCarrierEntity.getCarrierId());
        initialValues.put("carrierName", wirelessCarrierEntity.getCarrierName());
        initialValues.put("countryCode", wirelessCarrierEntity.getCountryCode());
        initialValues.put("smsEmailDomain", wirelessCarrierEntity.getSmsEmailDomain());


        return db.insertOrThrow(WIRELESS_CARRIERS_TABLE, null, initialValues);
    }

    protected int removeAllWirelessCarriersRecord() {
        // A null where clause deletes every carrier row and returns the count.
        return db.delete(WIRELESS_CARRIERS_TABLE, null, null);
    }

    protected Cursor getAllWirelessCarriersRecords() {
        // All columns of every carrier are returned with no ordering.
        Cursor mCur = db.query(false, WIRELESS_CARRIERS_TABLE, null,
                null,
                null,
                null,
                null,
                null,
                null);

        if (mCur != null) {
            mCur.moveToFirst();
            if (DEBUG)
                Log.e(TAG, "getAllWirelessCarriersRecords | TOTAL ROWS : " + mCur.getCount());
        }
        return mCur;
    }


    ////////////////////////////////////////////////////////////////////////////////////////
    //  Map cache operations
    ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * this method will add information to MapCacheInfo Table (Cache overlays Data)
     *
     * @param minZoom
     * @param maxZoom
     * @param minLat
     * @param minLon
     * @param maxLat
     * @param maxLon
     * @param title
     * @param desc
     * @param mapType
     * @param timestamp
     */
    protected long insertMapCacheInfo(int minZoom, int maxZoom, double minLat, double minLon, double maxLat, double maxLon,
                                      String title, String desc, int mapType, long timestamp) {
        // The bounds are doubles stored in columns declared integer; under SQLite's affinity rules
        // a value with a fraction is kept as REAL, so it is not truncated. The timestamp serves as
        // the key for deleteMapCacheInfo.
        if (DEBUG) Log.d(TAG, "insertMapCacheInfo : Prepare COntentValues");
        ContentValues initialValues = new ContentValues();

        initialValues.put("minZoom", minZoom);
        initialValues.put("maxZoom", maxZoom);
        initialValues.put("minLatitude", minLat);
        initialValues.put("minLongitude", minLon);
        initialValues.put("maxLatitude", maxLat);
        initialValues.put("maxLongitude", maxLon);
        initialValues.put("title", title);
        initialValues.put("desc", desc);
        initialValues.put("timestamp", timestamp);
        initialValues.put("mapType", mapType);

        if (DEBUG) Log.d(TAG, "insertMapCacheInfo : insert into DB");
        return db.insertOrThrow(MAP_CACHE_INFO_TABLE, null, initialValues);
    }

    /**
     * This method will be used to fetch all CachedData Information
     *
     * @param fetchTitleOnly
     * @return complete cursor if fetchTitleOnly is false, else only fetch title column
     */
    protected Cursor getAllMapCacheInfo(boolean fetchTitleOnly) {
        Cursor mCur = null;

        // With fetchTitleOnly false the full rows are returned, otherwise a single title column;
        // neither query filters or sorts.
        if (!fetchTitleOnly) {
            mCur = db.query(MAP_CACHE_INFO_TABLE, null, null, //
                    null,
                    null,
                    null,
                    null);
        } else {
            mCur = db.query(MAP_CACHE_INFO_TABLE,
                    new String[]{"title"}, null, //
                    null,
                    null,
                    null,
                    null);
        }

        if (mCur != null) {
            mCur.moveToFirst();
            if (DEBUG) Log.e(TAG, "getAllMapCacheInfo | TOTAL ROWS : " + mCur.getCount());
        }

        return mCur;
    }

    protected int deleteMapCacheInfo(long timestamp) {
        // The timestamp is written as a quoted string, but integer affinity on the column converts
        // it before comparing, so 1234 matches a stored 1234; every entry with that timestamp is
        // deleted.
        String whereClause = "timestamp" + "=\"" + timestamp + "\"";

        return db.delete(MAP_CACHE_INFO_TABLE, whereClause, null);
    }

    /**
     * this method will add information to MapTileInfo Table (Cache overlays Data)
     *
     * @param mapType
     * @param zoom
     * @param x
     * @param y
     * @param title
     */
    protected long insertTileInfo(int mapType, int zoom, int x, int y, String title) {
        // The title argument is stored in savedIn, which ties the tile to a cache entry with the
        // same title.
        if (DEBUG) Log.d(TAG, "insertTileInfo : Prepare COntentValues");
        ContentValues initialValues = new ContentValues();

        initialValues.put("mapType", mapType);
        initialValues.put("zoom", zoom);
        initialValues.put("x", x);
        initialValues.put("y", y);
        initialValues.put("savedIn", title);

        if (DEBUG) Log.d(TAG, "insertTileInfo : insert into DB");
        return db.insertOrThrow(MAP_TILE_INFO_TABLE, null, initialValues);
    }


    /**
     * Only savedIn changes. The result is 0 when no tile has those coordinates, and no row is
     * inserted in that case.
     */
    protected int updateTileInfo(int mapType, int zoom, int x, int y, String title) {
        if (DEBUG) Log.d(TAG, "updateTileInfo : Prepare COntentValues");
        ContentValues initialValues = new ContentValues();

        initialValues.put("savedIn", title);

        if (DEBUG) Log.d(TAG, "updateTileInfo : insert into DB");
        return db.update(MAP_TILE_INFO_TABLE, initialValues,
                "mapType" + " = ? AND "
                        + "zoom" + " = ? AND "
                        + "x" + " = ? AND "
                        + "y" + " = ?",
                new String[]{mapType + "", zoom + "", x + "", y + ""});
    }

    protected int deleteTileInfo(int mapType, int zoom, int x, int y) {
        if (DEBUG) Log.d(TAG, "deleteTileInfo : delete from DB");
        // Coordinates are bound as text and converted through integer affinity, so a tile inserted
        // as numbers is matched.
        return db.delete(MAP_TILE_INFO_TABLE,
                "mapType" + " = ? AND "
                        + "zoom" + " = ? AND "
                        + "x" + " = ? AND "
                        + "y" + " = ?",
                new String[]{mapType + "", zoom + "", x + "", y + ""});
    }

    /**
     * This method returns list of tiles
     *
     * @param mapType
     * @param z
     */
    protected Cursor getMapTileInfo(int mapType, int z) {
        // Returns all tiles of one map type at one zoom level, with every column.
        Cursor mCur = db.query(MAP_TILE_INFO_TABLE, null,
                "mapType" + " = ? AND "
                        + "zoom" + " = ?",
                new String[]{mapType + "", z + ""}, null, null, null);

        if (mCur != null) {
            mCur.moveToFirst();
            if (DEBUG) Log.e(TAG, "getMapTileInfo | TOTAL ROWS : " + mCur.getCount());
        }

        return mCur;
    }

    protected Cursor getMapTileCount() {
        // The cursor holds one row with one column, the total tile count, and is unpositioned, so
        // the caller calls moveToFirst before getInt(0).
        String q = "SELECT COUNT(*) FROM " + MAP_TILE_INFO_TABLE;

        return db.rawQuery(q, null);
    }

    protected Cursor getMapTileData(int level, int mapType, int zoom, int x) {
        String col = "";
        String where = "";

        // Each level lists one coordinate under the ones fixed above it: 0 gives mapType, 1 zoom
        // for a mapType, 2 x for a mapType and zoom, 3 y for all three. Level 2 with mapType 1 and
        // zoom 12 runs "SELECT x FROM mapTileInfo WHERE mapType = 1 AND zoom = 12". A level
        // outside 0 to 3 leaves col empty and SQLite rejects the statement.
        switch (level) {
            case 0:
                col = "mapType" + " FROM " + MAP_TILE_INFO_TABLE;
                break;
            case 1:
                col = "zoom" + " FROM " + MAP_TILE_INFO_TABLE;
                where = " WHERE mapType = " + mapType;
                break;
            case 2:
                col = "x" + " FROM " + MAP_TILE_INFO_TABLE;
                where = " WHERE mapType = " + mapType + " AND " + "zoom = " + zoom;
                break;
            case 3:
                col = "y" + " FROM " + MAP_TILE_INFO_TABLE;
                where = " WHERE mapType = " + mapType + " AND " + "zoom = " + zoom
                        + " AND " + "x = " + x;
                break;
        }

        if (DEBUG) Log.e(TAG, "QUERY : Select " + col + where);
        // The query has no DISTINCT, so a value appears once per tile row that has it.
        Cursor mCur = db.rawQuery("SELECT " + col + where, null);

        if (mCur != null) {
            mCur.moveToFirst();
            if (DEBUG) Log.e(TAG, "getMapTileInfo | TOTAL ROWS : " + mCur.getCount());
        }

        return mCur;
    }

    /**
     * This method returns the session id of the message sent at the given time
     *
     * @param messsageTime
     */
    public long getTrackSession(long messsageTime) {
        long id = 0;

        // The current communicator and user's message with that exact messageTime is selected; a
        // time of 1000 is written as messageTime= "1000" and converted through integer affinity.
        String selection = "deviceId" + "= \"" + CommunicatorInfo.getInstance().getCommunicatorID() + "\" AND " +
                "userId" + "= \"" + SDKSharedData.getInstance().getUserId() + "\" AND " +
                "messageTime" + "= \"" + messsageTime + "\"";

        Cursor mCur = db.query(MESSAGE_INFO_TABLE, new String[]{
                        "sessionId"

                }, selection, //
                null, //
                null, //
                null, //
                null, //
                null);

        if (mCur != null) {
            // The result is 0 when no message matches; with several matches the first row's
            // sessionId is used. This method closes its own cursor, unlike the query methods
            // above.
            if (mCur.moveToFirst()) {
                id = mCur.getLong(mCur.getColumnIndex("sessionId"));
            }

            mCur.close();
        }

        return id;
    }

    // ****************************************************************
    // End of SDK Database Adapter
    // ****************************************************************


    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // The helper ties the database file name to DATABASE_VERSION, which decides whether
            // onCreate or onUpgrade runs on open.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The CREATE statements declare no foreign keys, so the tables do not depend on one
            // another and the order of these calls does not matter.
            db.execSQL(DatabaseAdapter.getCreateDeviceInfoTableQuery());
            db.execSQL(DatabaseAdapter.getCreateDeviceFeatureTableQuery());
            db.execSQL(DatabaseAdapter.getCreateDeviceSocialNwTableQuery());
            db.execSQL(DatabaseAdapter.getCreateMessageInfoTableQuery());
            db.execSQL(DatabaseAdapter.getCreatePredefinedMessageTableQuery());
            db.execSQL(DatabaseAdapter.getCreatePredefinedMessageInfoTableQuery());
            db.execSQL(DatabaseAdapter.getCreatePredefinedMessageAddedInDeviceTableQuery());
            db.execSQL(DatabaseAdapter.getCreateUserInfoTableQuery());
            db.execSQL(DatabaseAdapter.getCreateUserContactTableQuery());
            db.execSQL(DatabaseAdapter.getCreateGroupInfoTableQuery());
            db.execSQL(DatabaseAdapter.getCreateContactToGroupRelationTableQuery());
            db.execSQL(DatabaseAdapter.getCreateGroupToDevcieRelationTableQuery());
            db.execSQL(DatabaseAdapter.getCreateGroupAddedInDeviceTableQuery());
            db.execSQL(DatabaseAdapter.getCreateGroupAddressTableQuery());
            db.execSQL(DatabaseAdapter.createFavoriteMessage());
            db.execSQL(DatabaseAdapter.getCreateTrackingSessionInfoTableQuery());
            db.execSQL(DatabaseAdapter.getCountriesISDCodeTableQuery());
            db.execSQL(DatabaseAdapter.getWirelessCarriersTableQuery());
            db.execSQL(DatabaseAdapter.getMapCacheInfoTableQuery());
            db.execSQL(DatabaseAdapter.getMapCachingTableQuery());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every upgrade drops all twenty tables and recreates them, so moving from version 3
            // to 4 loses all stored messages, sessions, groups and caches.
            Log.w("DatabaseAdapter", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");

            // IF EXISTS lets the drops succeed even when an older file lacks some of these tables.
            db.execSQL("DROP TABLE IF EXISTS " + DEVICE_INFO_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + DEVICE_FEATURE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + DEVICE_SOCIAL_NW_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_INFO_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + PREDEFINED_MSG_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + PREDEFINED_MSG_INFO_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + PREDEFINED_MSG_ADDED_IN_DEVICE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + USER_INFO_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + USER_CONTACT_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + GROUP_INFO_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + CONTACT_TO_GROUP_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + GROUP_TO_DEVICE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + GROUP_ADDED_IN_DEVICE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + GROUP_ADDRESS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + FAVOURITE_MESSAGES_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + TRACKING_SESSION_INFO_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + COUNTRIES_ISD_CODE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + WIRELESS_CARRIERS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + MAP_CACHE_INFO_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + MAP_TILE_INFO_TABLE);

            // Recreating through onCreate leaves the upgraded file with the same empty schema as a
            // new install.
            onCreate(db);
        }
    }
}
