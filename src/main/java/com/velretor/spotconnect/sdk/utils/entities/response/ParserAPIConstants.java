/*
 * Defines the string keys used to read fields from service responses and to name request
 * parameters. Every field of an interface is implicitly public, static and final, so these keys
 * can be used through the type name or by implementing the interface. The top-level keys cover
 * response wrappers, error fields and item tags, and each nested interface groups the keys for one
 * kind of record. Some values repeat across constants, for example "status", "deviceId" and
 * "password". Changing one constant's value leaves the others with the same text unchanged.
 */
package com.velretor.spotconnect.sdk.utils.entities.response;

/**
 * Constants use for tags.
 */
public interface ParserAPIConstants {

    // ===========================================================
    // Constants
    // ===========================================================

    String RESPONSES = "responses";
    /**
     * Keys often come in plural and singular pairs, such as responses and response, errors and
     * error, devices and device. Each constant in a pair holds a different string.
     */
    String RESPONSE = "response";
    String DEVICE_FIRMWARE_RESP = "deviceFirmwareResponse";
    String GROUP_RESP = "groupsResponse";
    String CONTACT_RESP = "contactsResponse";
    String DEVICE_GROUP_RESP = "deviceGroupsResponse";
    String USER_RESP = "userResponse";
    String WIRELESSCARRIER_RESP = "wirelessCarriersResponse";
    String DEVICE_RESP = "deviceResponse";
    String DEVICE_PREDEF_MSG_RESP = "devicePredefMessagesResponse";
    String CONTACTS_GROUP = "contactGroup";
    /**
     * ERROR_CODE, ERROR_TEXT and ERROR_DESC below are the field keys that go with these error
     * tags.
     */
    String ERRORS = "errors";
    String ERROR = "error";
    String ERROR_CODE = "code";
    String ERROR_TEXT = "text";
    String ERROR_DESC = "description";
    String USER = "user";
    String USERS = "users";
    String DEVICE = "device";
    String DEVICES = "devices";
    String GROUP = "group";
    String GROUPS = "groups";
    String LINK = "link";

    /**
     * WIRELESS_CARRIER has the same text as ContactAddressConstants.ADDRESS_WIRELESS_CARRIER, so
     * either constant gives "wirelessCarrier".
     */
    String WIRELESS_CARRIER = "wirelessCarrier";

    String WIRELESS_CARRIERS = "wirelessCarriers";
    String ADDRESS = "address";
    String ADDRESSES = "addresses";

    String ADDRESS_RESPONSE = "addressResponse";
    String CONTACT = "contact";
    String CONTACTS = "contacts";
    String CONTACTS_GROUPS = "contactGroups";
    String MESSAGE = "message";
    String MESSAGES = "messages";
    String MSG_TYPE = "messageType";
    String PREDEF_MSG = "predefinedMessage";
    String PREDEF_MSGS = "predefinedMessages";
    String DELIVARY_STATUS = "deliveryStatus";
    String FEED = "feed";
    String FEEDS = "feeds";
    String ALTITUDE = "altitude";
    String COUNT = "count";
    String UNIX_TIME = "unixTime";
    /**
     * TIME and MSG_TEXT begin with a capital letter, and MSG_TEXT contains a space, unlike the
     * camelCase keys around them. String.equals is case-sensitive, so they match only keys spelled
     * exactly this way.
     */
    String TIME = "Time";
    String MSG_TEXT = "Message Text";
    String FEED_RESP = "feedResponse";
    /**
     * This constant has a mixed-case name, unlike its neighbours, so code must refer to it by
     * exactly that name.
     */
    String MessageResponse = "messageResponse";
    /**
     * PARAM_USERNAME and PARAM_PASSWORD name request parameters rather than response tags.
     */
    String PARAM_USERNAME = "username";
    String PARAM_PASSWORD = "password";
    /**
     * LINK_ID has the same value as GetFeedInfoConstants.FEED_LINK_ID.
     */
    String LINK_ID="linkId";
    String GROUP_NUMBER="groupNumber";

    String MESSAGE_INFO = "messageInfo";

    /**
     * PASSWORD holds the same "password" text as PARAM_PASSWORD, so the two constants are
     * interchangeable wherever the string is compared.
     */
    String LINK_KEY="linkKey";
    String PASSWORD="password";

    /**
     * A nested interface is implicitly public and static, so its keys are reached as
     * ParserAPIConstants.GetDeviceInfoConstants.DEV_DEVICE_ID without any instance.
     */
    interface GetDeviceInfoConstants {
        String DEV_DEVICE_ID = "deviceId";
        String DEV_DEVICE_NAME = "deviceName";
        String DEV_DEVICE_TYPE = "deviceType";
        String DEV_ENABLE_FEATURE = "enabledFeatures";
        String DEV_ENABLE_SOCIAL_NETWORK = "enabledSocialNetworks";
        String DEV_PROF_IN_USE = "profileInUse";
        String DEV_GROUP_COUNT = "groupCount";
        /**
         * DEV_PREDEF_MSG_COUNT and DEV_COUNT_PREDEF_MSG hold different strings,
         * "predefinedMessageCount" and "predefinedMsgsCount", so they match different keys.
         */
        String DEV_PREDEF_MSG_COUNT = "predefinedMessageCount";
        String DEV_COUNT_PREDEF_MSG = "predefinedMsgsCount";

        /**
         * The FEATURE_LIST_ and SOC_ prefixes group keys for entries in the enabled-feature and
         * social-network lists. FEATURE_LIST_STATUS and SOC_STATUS are both "status".
         */
        String FEATURE_LIST_FEATURE = "feature";
        String FEATURE_LIST_END_EFF_DATE = "endEffectiveDate";
        String FEATURE_LIST_TYPE = "type";
        String FEATURE_LIST_STATUS = "status";

        String SOC_SOCIAL_SITE = "socialSite";
        String SOC_STATUS = "status";
        String SOC_LAST_ATEMPT_DATE = "lastAttemptDate";
    }

    interface GetUserInformationConstants {
        String USER_INFO_USER_ID = "userId";
        String USER_INFO_CONTACT_ID = "contactId";
        String USER_INFO_USER_NAME = "userName";
        String USER_INFO_FIRST_NAME = "firstName";
        String USER_INFO_LAST_NAME = "lastName";
        String USER_INFO_EMAIL = "email";
        String USER_INFO_BUSSINESS_UNIT = "businessUnit";
        String USER_INFO_TIME_ZONE_PREF = "timeZone";
        String USER_INFO_LANG_PREF = "language";
    }

    /**
     * contact adderss constants
     */
    interface ContactAddressConstants {
        /**
         * ADDRESS_ID is "addressID" with an upper-case ID, while
         * AddContactGroupConstants.CONTACT_ADDRESS_ID is "addressId". Because the comparison is
         * case-sensitive, these are different keys.
         */
        String ADDRESS_ID = "addressID";
        String ADDRESS_EMAIL = "email";
        String ADDRESS_TYPE = "type";
        String ADDRESS_CARRIER_ID = "carrierId"; // for type numeric
        String ADDRESS_WIRELESS_CARRIER = "wirelessCarrier"; // for type text
        String ADDRESS_PHONE_NUM = "phoneNumber";
    }

    /**
     * add contact in group constant
     */
    interface AddContactGroupConstants {
        /**
         * CONTACT_INDEX has the same "index" value as
         * DevicePredefinedMessageConstants.PREDEF_INDEX.
         */
        String CONTACT_INDEX = "index";
        String CONTACT_ADDRESS_ID = "addressId";
        String CONTACT_ADDRESS_TEXT = "addressText";
        String CONTACT_ALERT_ID = "alertId"; // location, start tracking,stop
                                             // tracking
        String CONTACT_TYPE = "type";
        String CONTACT_ESN = "esn"; // for cellular device
        String CONTACT_DEVICE_ID = "deviceId";
        String CONTACT_LABEL = "label";
        String CONTACT_CREDIT_CARD_REQ = "creditCardRequired";
    }

    /**
     * Contact Details constants.
     */

    interface ContactDetailConstants {
        /**
         * These keys repeat values from GetUserInformationConstants, such as contactId, firstName,
         * lastName and email, under shorter names.
         */
        String CONTACT_ID = "contactId";
        String FIRST_NAME = "firstName";
        String LAST_NAME = "lastName";
        String EMAIL = "email";
        String PHONE_NUM = "phoneNumber";
        String PHONE_CARRIER = "phoneCarrier";
        String PHONE_CARRIER_ID = "phoneCarrierId";

    }

    /**
     * Predefined message constants
     */

    interface DevicePredefinedMessageConstants {
        /**
         * PREDEFINED_ID ("predefinedId") and PREDEF_ID ("id") are separate keys. PREDEF_DEVICES
         * has the same value as the top-level DEVICES.
         */
        String PREDEFINED_ID = "predefinedId";
        String PREDEF_ID = "id";
        String PREDEF_TEXT = "text";
        String PREDEF_INDEX = "index";
        String DEVICE_PREDEFINED = "devicePredefined";
        String PREDEF_DEVICES = "devices";
        String PREDEF_DEVICE_ID = "deviceId";
        String PREDEF_ALERT_KEY = "alertKey";
        String PREDEF_CONTENT = "content";

    }

    /**
     * Contact Groups Constants
     */
    interface DeviceContactGroupsConstant {
        /**
         * CONTACT_GROUP_NAME and CONTACT_GROUP_ID are "groupName" and "groupId", which differ from
         * the top-level GROUP_NUMBER key.
         */
        String CONTACT_GROUP_NAME = "groupName";
        String CONTACT_GROUP_ID = "groupId";

    }
    /**
     * Device firmware constants
     */

    interface DeviceFirwareConstants {
        /**
         * DEV_FIRM_MINOR and DEV_FIRM_MAJOR are separate keys, so a firmware version is read as
         * two values.
         */
        String DEV_FIRM_DEV_TYPE = "deviceType";
        String DEV_FIRM_DEVICE_ID = "deviceId";
        String DEV_FIRM_FIRMWARE = "firmware";
        String DEV_FIRM_STATUS = "status";
        String DEV_FIRM_ATTEMPT_DATE = "attemptedDate";
        String DEV_FIRM_LOCATION = "location";
        String DEV_FIRM_MINOR = "minor";
        String DEV_FIRM_MAJOR = "major";
    }


    /**
     * Feed Info Constants
     */

    interface GetFeedInfoConstants {
        /**
         * FEED_ID is the bare "id" key, the same text as PREDEF_ID. FEED_EFF_DATE equals
         * FEATURE_LIST_END_EFF_DATE.
         */
        String FEED_ID = "id";
        String FEED_NAME = "name";
        String FEED_USAGE = "usage";
        String FEED_STATUS = "status";
        String FEED_USAGE_START_DATE = "usageStartDate";
        String FEED_CREATION_DATE = "creationDate";
        String FEED_EFF_DATE = "endEffectiveDate";
        String FEED_LAST_UPDATED_BY = "lastUpdatedBy";
        String FEED_LAST_UPDATED_DATE = "lastUpdatedDate";
        String FEED_DESC = "description";
        String FEED_DETAIL_MSG_SHOWN = "detailedMessageShown";
        String FEED_CUSTOMER_ID = "customerId";
        String FEED_LINK_ID = "linkId";
        String FEED_LINK_NAME = "linkName";
        String FEED_LINK_DESC = "linkDesc";
        String FEED_PASSWORD = "password";
        String FEED_DAYS_RANGE = "daysRange";
        String FEED_COUNT = "count";
        String FEED_EMAIL_MSG = "emailMsg";
        String FEED_EMAIL_SUBJ = "emailSubject";
        String FEED_SHOW_CUSTOM_MSG = "showCustomMsg";
        /**
         * FEED_LINK_MODE and FEED_LINK_KEY sit beside the top-level LINK_KEY, which holds the same
         * "linkKey" value.
         */
        String FEED_LINK_MODE = "linkMode";
        String FEED_LINK_KEY = "linkKey";
        String FEED_FEEDS_TEXT = "feeds";
        String FEED_LINK = "link";
        String FEED_TEXT = "feed";
    }

    /**
     * Get Location Info constant
     */
    interface GetLocationInfoConstants {

        /**
         * The latitude, longitude, messageType and unixTime values here also appear in
         * GetDeviceMsgInfoConstants and uploadLoactaionConstants.
         */
        String LOC_DEVICE_ID = "deviceId";
        String LOC_DEVICE_NAME = "deviceName";
        String LOC_MODEL_ID = "modelId";
        String LOC_MESSAGE_TYPE = "messageType";
        String LOC_TO_SOCIAL_DEST = "toSocialDestination";
        String LOC_MESSAGE_KEY = "messageKey";
        String LOC_LATITUDE = "latitude";
        String LOC_LONGITUDE = "longitude";
        String LOC_MESSAGE_TIME = "messageTime";
        String LOC_UNIX_TIME = "unixTime";
        String LOC_TEXT = "text";

    }

    /**
     * Get Device Message info constants
     */

    interface GetDeviceMsgInfoConstants {

        String DEV_MSG_MESSAGE_TYPE = "messageType";
        String DEV_MSG_LONGITUDE = "longitude";
        String DEV_MSG_LATITUDE = "latitude";
        String DEV_MSG_ALTITUDE = "altitude";
        String DEV_MSG_UNIX_TIME = "unixTime";
        String DEV_MSG_TEXT = "text";
        /**
         * DEV_MSG_SUB_TYPE ("messageSubType") is distinct from DEV_MSG_MESSAGE_TYPE
         * ("messageType").
         */
        String DEV_MSG_SUB_TYPE = "messageSubType";
        String DEV_MSG_STATUS = "status";
        String DEV_MSG_SOCIAL_SENT_TO = "socialSentTo";
        String DEV_MSG_GROUP_SENT_T0 = "groupSentTo";

    }

    /**
     * Upload Location constants
     */
    interface uploadLoactaionConstants {
        /**
         * CURRENT_UNIX_TIME is a separate key from UNIX_TIME, so an upload carries two distinct
         * time fields.
         */
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String ALITUDE = "altitude";
        String UNIX_TIME = "unixTime";
        String MESSAGE_TYPE = "messageType";
        String CURRENT_UNIX_TIME = "currentUnixTime";
    }

    /**
     * Wireless Carrier Info constants
     */
    interface WirelessCarrierConstants {

        /**
         * WIRELESS_CARRIER_ID is "carrierId", the same as
         * ContactAddressConstants.ADDRESS_CARRIER_ID.
         */
        String WIRELESS_CARRIER_ID = "carrierId";
        String WIRELESS_CARRIER_NAME = "carrierName";
        String WIRELESS_SMS_EMAIL_DOMAIN = "smsEmailDomain";
        String WIRELESS_CREATION_DATE = "creationDate";
        String WIRELESS_LAST_UPDATED_DATE = "lastUpdatedDate";
        String WIRELESS_LAST_UPDATED_BY = "lastUpdatedBy";
        String WIRELESS_CARRIER_DESC = "carrierDesc";
        String WIRELESS_COUNTRY_CODE = "countryCode";

    }

}
