/*
 * Holds the database name, table names and column names as string constants, grouped into one
 * nested interface per table. A table adapter implements its table's interface to use the names
 * without qualification; ContactToGroupRelationTableAdapter does this with
 * ContactToGroupRelationTableFields. Fields declared in an interface are implicitly public, static
 * and final, and these are compile-time constants, so users copy their values in at compile time.
 * Changing a value therefore needs those users recompiled too.
 */
package com.velretor.spotconnect.sdk.databasehandler;

public class DatabaseConstants {
	/**
	 * Schema version number kept beside the names; as a static final int it is also inlined into
	 * any class that reads it.
	 */
	public static final int DATABASE_VERSION = 4;

	/**
	 * Protected, so the names are visible only inside this package and to subclasses of
	 * DatabaseConstants.
	 */
	protected interface SPOTDBTableName {
		/**
		 * The database file name is kept in the same interface as the table names.
		 */
		String DATABASE_NAME = "spotDatabase";
		String PREDEFINED_MESSAGE_INFO_TABLE = "predefinedMessageInfo";
		String MESSAGE_INFO_TABLE = "messageInfo";
		String USER_CONTACT_TABLE = "userContact";
		String USER_INFO_TABLE = "userInfo";
		String GROUP_INFO_TABLE = "groupInfo";
		String GROUP_TO_DEVICE_RELATION_TABLE = "groupToDeviceRelation";
		String GROUP_ADDED_IN_DEVICE_TABLE = "groupAddedInDevice";
		String GROUP_ADDRESS_TABLE = "groupAddress";
		String DEVICE_INFO_TABLE = "deviceInfo";
		String CONTACT_TO_GROUP_RELATION_TABLE = "contactToGroupRelation";
		String PREDEFINED_MESSAGE_TABLE = "predefinedMessage";
		String PREDEFINED_MESSAGE_ADDED_IN_DEVICE_TABLE = "predefinedMessageAddedInDevice";

		String FAVORITE_MESSAGE_TABLE = "favoriteMessage";
		String TRACKING_SESSION_INFO_TABLE = "trackingSessionInfo";
		String COUNTRIES_ISD_CODE_TABLE = "countriesISDCode";
		String WIRELESS_CARRIERS_TABLE = "wirelessCarriers";
		String MAP_CACHE_INFO_TABLE = "mapCacheInfo";
		String MAP_TILE_INFO_TABLE = "mapTileInfo";
		String DEVICE_FEATURE_TABLE = "deviceFeature";
		String DEVICE_SOCIAL_NETWORK_TABLE = "deviceSocialNetwork";
	}

	/**
	 * USER_ID and PREDEFINED_MSG_ID have no table prefix and also appear in
	 * PredefinedMessageAddedInDeviceFields, so a class implementing both interfaces must qualify
	 * them, since Java treats such simple names as ambiguous.
	 */
	public interface PredefinedMessageInfoTableFields {

		public String PREDEFINED_MSG_ID = "messageId";

		public String PREDEFINED_MSG_TEXT = "messageText";

		public String USER_ID = "userId";

	}

	/**
	 * Each constant here is the column name used in messageInfo rows; queries must use the value,
	 * not the constant's name, when the two read differently.
	 */
	public interface MessageInfoTableFields {

		public String MESSAGEINFO_MSG_TYPE = "messageType";
		public String MESSAGEINFO_USER_ID = "userId";
		public String MESSAGEINFO_MSG_TEXT = "messageText";
		public String MESSAGEINFO_GROUP_NAME = "groupId";
		public String MESSAGEINFO_MSG_TIME = "messageTime";
		public String MESSAGEINFO_DEVICE_ID = "deviceId";
		public String MESSAGEINFO_LATITUDE = "latitude";
		public String MESSAGEINFO_LONGITUDE = "longitude";
		public String MESSAGEINFO_ALTITUDE = "altitude";
		public String MESSAGEINFO_SESSION_ID = "sessionId";
		public String MESSAGEINFO_DELIVERY_STATUS = "delivaryStatus";
		public String MESSAGEINFO_MSG_CANCEL_TIME = "cancelTime";
		public String MESSAGEINFO_SOCIAL_ID = "socialId";
		public String MESSAGEINFO_MSG_INDEX = "messageIndex";

	}

	/**
	 * Contact, user and address-id columns for the userContact table, matching the contactId key
	 * that the contact-to-group links use.
	 */
	public interface UserContactTableFields {

		public String USERCONTACT_CONTACT_ID = "contactId";

		public String USERCONTACT_USER_ID = "userId";

		public String USERCONTACT_FIRSTNAME = "firstName";

		public String USERCONTACT_LASTNAME = "lastName";

		public String USERCONTACT_MISSING_INFO = "missingContactInfo";

		public String USERCONTACT_PHONENUMBER = "phoneNumber";

		public String USERCONTACT_PHONECARRIER = "phoneCarrier";

		public String USERCONTACT_PHONECARRIERID = "phoneCarrierId";

		public String USERCONTACT_EMAIL = "email";

		public String USERCONTACT_EMAIL_ADDRESSID = "emailaddressId";

		public String USERCONTACT_PHONENUMBER_ADDRESSID = "phoneaddressId";
	}

	public interface UserInfoTableFields {

		public String USERINFO_USER_ID = "userId";

		public String USERINFO_USER_NAME = "userName";

		public String USERINFO_FIRST_NAME = "firstName";

		public String USERINFO_LAST_NAME = "lastName";

		public String USERINFO_EMAIL = "email";

		public String USERINFO_BUSINESS_UNIT = "businessUnit";

		public String USERINFO_BUSINESS_REGION = "businessRegion";

		public String USERINFO_TIME_ZONE = "timeZone";

		public String USERINFO_LANGUAGE = "language";

	}

	public interface GroupInfoTableFields {

		public String GROUPINFO_GROUP_ID = "groupId";

		public String GROUPINFO_GROUP_NAME = "groupName";

		public String GROUPINFO_USER_ID = "userId";
	}

	public interface GroupToDeviceRelationTableFields {

		public String GROUPTODEVCIERELATION_USER_ID = "userId";

		public String GROUPTODEVCIERELATION_DEVICE_ID = "deviceId";

		public String GROUPTODEVCIERELATION_GROUP_ID = "groupId";

	}

	public interface GroupAddedInDeviceFields {

		public String GroupAddedInDevice_USER_ID = "userId";

		public String GroupAddedInDevice_DEVICE_ID = "deviceId";

		public String GroupAddedInDevice_GROUP_INDEX = "groupIndex";

		public String GroupAddedInDevice_GROUP_ID = "groupId";

	}

	public interface GroupAddressFields {

		public String GroupAddress_USER_ID = "userId";

		public String GroupAddress_GROUP_ID = "groupId";

		public String GroupAddress_CONTACT_ID = "contactId";

		public String GroupAddress_ADDRESS_ID = "addressId";

		public String GroupAddress_ADDRESS_LABEL = "addressLabel";

		public String GroupAddress_ADDRESS_TYPE = "addressType";

		public String GroupAddress_ADDRESS_TEXT = "addressText";
	}

	public interface DeviceInfoTableFields {

		public String DeviceInfo_USER_ID = "userId";

		public String DeviceInfo_DEVICE_ID = "deviceId";

		public String DeviceInfo_DEVICE_NAME = "deviceName";

		public String DeviceInfo_DEVCIE_TYPE = "deviceType";

		public String DeviceInfo_TOTAL_GROUPS = "totalGroups";

		public String DeviceInfo_TOTAL_PREDEFINED_MSG = "totalPredefinedMsg";

		public String DeviceInfo_CURRENT_PROFILE = "currentProfileInUse";
	}

	/**
	 * The adapter in this package reads CONTACTTOGROUPRELATION_GROUP_ID from this interface to
	 * find the group column in its cursor.
	 */
	public interface ContactToGroupRelationTableFields {

		public String CONTACTTOGROUPRELATION_USER_ID = "userId";

		public String CONTACTTOGROUPRELATION_CONTACT_ID = "contactId";

		public String CONTACTTOGROUPRELATION_GROUP_ID = "groupId";

	}

	/**
	 * PREDEFINED_MSG_ID here has a different value from the same-named constant in the other two
	 * predefined-message interfaces, so the interface in scope decides which column name a query
	 * gets.
	 */
	public interface PredefinedMessageTableFields {

		public String PREDEFINED_INDEX = "predefinedIndex";

		public String PREDEFINED_USER_ID = "userId";

		public String PREDEFINED_DEVICE_ID = "deviceId";

		public String PREDEFINED_MSG_ID = "predefinedId";

		public String PREDEFINED_MSG_TEXT = "content";
	}

	/**
	 * Shares USER_ID and PREDEFINED_MSG_ID names with PredefinedMessageInfoTableFields; both hold
	 * the same values there, yet an unqualified use is still ambiguous when both are implemented.
	 */
	public interface PredefinedMessageAddedInDeviceFields {

		public String USER_ID = "userId";

		public String DEVICE_ID = "deviceId";

		public String PREDEFINED_MSG_INDEX = "messageIndex";

		public String PREDEFINED_MSG_ID = "messageId";
	}

	/**
	 * Uses _id as the key column name, the name Android's CursorAdapter requires when rows are
	 * bound through one.
	 */
	public interface FavoriteMessagesFields {
		public String FAVORITE_MESSAGE_ID = "_id";

		public String FAVORITE_MESSAGE_TEXT = "message";

		public String FAVORITE_MESSAGE_USER_ID = "userId";

		public String FAVORITE_MESSAGE_FROM_WHERE = "mode_name";
	}

	/**
	 * SESSION_ID is also the _id column, while USER_ID and DEVICE_ID repeat names used by other
	 * interfaces.
	 */
	public interface TrackingSessionInfoFields {

		public String SESSION_ID = "_id";

		public String USER_ID = "userId";

		public String DEVICE_ID = "deviceId";

		public String TRACKING_TYPE = "trackType";

		public String START_TIME = "startTime";

		public String END_TIME = "endTime";
	}

	/**
	 * MAP_TYPE appears in both map interfaces with the same value; a class implementing both must
	 * still qualify it, because equal values do not remove the ambiguity.
	 */
	public interface MapCacheInfoFields {
		public String MAP_TYPE = "mapType";

		public String MAP_DESC = "desc";

		public String MAP_TITLE = "title";

		public String MAP_MIN_ZOOM = "minZoom";

		public String MAP_MAX_ZOOM = "maxZoom";

		public String MAP_TIMESTAMP = "timestamp";

		public String MAP_MIN_LON = "minLongitude";

		public String MAP_MAX_LON = "maxLongitude";

		public String MAP_MAX_LAT = "maxLatitude";

		public String MAP_MIN_LAT = "minLatitude";

	}

	/**
	 * Tile rows are identified by x, y, zoom and mapType, the last matching the column of the same
	 * name in MapCacheInfoFields.
	 */
	public interface MapTileInfoFields {

		public String MAP_X = "x";

		public String MAP_Y = "y";

		public String MAP_TYPE = "mapType";

		public String MAP_ZOOM = "zoom";

		public String MAP_SAVED_IN = "savedIn";
	}

	/**
	 * Has no access modifier, so unlike most interfaces here it is usable only from this package.
	 */
	interface CountriesISDCodeFields {
		public String ISD_COUNTRY_CODE = "countryCode";
		public String ISD_COUNTRY_CODE_SHORT = "countryCodeShort";
		public String ISD_COUNTRY_NAME = "countryName";
		public String ISD_TRUNK_CODE = "trunkCode";

	}

	/**
	 * Also package-private; its COUNTRY_CODE holds the same column name as ISD_COUNTRY_CODE in
	 * CountriesISDCodeFields.
	 */
	interface WirelessCarriersFields {
		public String COUNTRY_CODE = "countryCode";
		public String WIRELESS_CARRIER_ID = "carrierId";
		public String WIRELESS_CARRIER_NAME = "carrierName";
		public String SMS_EMAIL_DOMAIN = "smsEmailDomain";
	}
	
	/**
	 * Holds the feature, type, status and end-date column names for the deviceFeature table.
	 */
	public interface DeviceFeatureTableFields {
		public String DeviceFeature_FEATURE = "feature";

		public String DeviceFeature_TYPE = "type";

		public String DeviceFeature_STATUS = "status";

		public String DeviceFeature_END_EFF_DATE = "endEffectiveDate";

	}
	
	/**
	 * DeviceSocialNw_STATUS has the same value as DeviceFeature_STATUS, but their differing
	 * prefixes keep them distinct when both interfaces are implemented.
	 */
	public interface DeviceSocialNwFields {
		public String DeviceSocialNw_SOCIAL_SITE = "socialSite";

		public String DeviceSocialNw_LAST_ATEMPT_DATE = "lastAttemptDate";

		public String DeviceSocialNw_STATUS = "status";

	}

}
