/*
 * Holds the JSON key names and fixed value strings used to read server responses, plus one helper
 * for a field that may hold either a single object or an array. The model classes look up a
 * wrapper object such as addressResponse and pass it, with an element key, to getArray. They then
 * hydrate each object that comes back. Several constants share the same string, so renaming one
 * leaves the others, and the payloads they read, unchanged.
 */
package com.brisalor.Web;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static constants and a static helper and keeps no state, so it is never instantiated.
 */
public class Json
{
	// DEVICE RESPONSE
	public final static String DEVICE_RESPONSE = "deviceResponse";
	
	// GENERAL OBJECT
	public final static String DEVICE_OBJECT = "device";
	public final static String USER_OBJECT = "user";
	public final static String CONTACT_OBJECT = "contact";
	/**
	 * Has the same value as DEVICE_GROUP. ContactGroup uses this one inside groupsResponse and
	 * DEVICE_GROUP inside deviceGroupsResponse.
	 */
	public final static String CONTACT_GROUP_OBJECT = "group";
	public final static String PREDEFINED_MESSAGE_OBJECT = "predefinedMessage";
	public final static String COUNTRY_OBJECT = "country";
	public final static String WIRELESS_CARRIER_OBJECT = "wirelessCarrier";
	/**
	 * Shares the value address with CONTACT_ADDRESS. Address reads it inside the addressResponse
	 * wrapper, while ContactGroup reads it directly on a group object.
	 */
	public final static String ADDRESS_OBJECT = "address";
	
	public final static String ERROR_OBJECT = "error";
	public final static String ERROR_TEXT = "text";
	public final static String ERROR_CODE = "code";
	public final static String ERROR_DESCRIPTION = "description";
	
	public final static String ERRORS = "errors";
	// DEVICES
	public final static String DEVICE_NAME = "deviceName";
	
	/**
	 * DEVICE_TYPE and DEVICE_FIRMWARE_DEVICE both hold deviceType. The type names that follow are
	 * upper-case value strings, not camelCase keys.
	 */
	public final static String DEVICE_TYPE = "deviceType";
	public final static String DEVICE_TYPE_SPOT = "SPOT";
	public final static String DEVICE_TYPE_SPOT_2 = "SPOT2";
	public final static String DEVICE_TYPE_SPOT_3 = "SPOT3";
	
	public final static String DEVICE_TYPE_CONNECT = "SPOTCONNECT";
	public final static String DEVICE_TYPE_COMMUNICATOR = "SPOTDC";
	public final static String DEVICE_TYPE_HUG = "HUG";
	public final static String DEVICE_TYPE_TRACE = "SPOTTRACE";
	public final static String DEVICE_FIRMWARE_RESPONSE = "deviceFirmwareResponse";
	public final static String DEVICE_FIRMWARE_DEVICE = "deviceType";
	public final static String DEVICE_FIRMWARE_LOCATION = "location";
	public final static String DEVICE_FIRMWARE_MAJOR = "major";
	public final static String DEVICE_FIRMWARE_MINOR = "minor";
	
	public final static String DEVICE_PROFILE = "profileInUse";
	public final static String DEVICE_ENABLED_FEATURES = "enabledFeatures";
	public final static String DEVICE_FEATURE_TYPE = "type";
	public final static String DEVICE_FEATURE_END_EFFECTIVE_DATE = "endEffectiveDate";
	public final static String DEVICE_VALID_FEATURE = "VALID";
	/**
	 * Uses the same key, status, as DEVICE_SOCIAL_STATUS.
	 */
	public final static String DEVICE_FEAUTRE_STATUS = "status";
	public final static String DEVICE_FEAUTRE_NAME = "feature";
	
	public final static String DEVICE_PREDEFINED_MESSAGE_COUNT = "predefinedMessageCount";
	
	
	// DEVICE SOCIAL
	public final static String DEVICE_SOCIAL_URL ="socialURL";
	public final static String DEVICE_SOCIAL_SITE ="socialSite";
	public final static String DEVICE_SOCIAL_STATUS ="status";
	public final static String DEVICE_SOCIAL_NETWORKS = "enabledSocialNetworks";
	public final static String DEVICE_SOCIAL_ATTEMPT_DATE = "lastAttemptDate";
	public final static String DEVICE_ACTIVE_SOCIAL_SITE = "ACTIVE";
	
	// DEVICE MESSAGES
	
	public final static String DEVICE_ID = "deviceId";
	/**
	 * ContactGroup.groupsFromDeviceGroupResponse uses this as the element key inside
	 * deviceGroupsResponse.
	 */
	public final static String DEVICE_GROUP = "group";
	
	public final static String DEVICE_MESSAGES_RESPONSE = "devicePredefMessagesResponse";
	public final static String DEVICE_MESSAGE_RESPONSE = "messageResponse";
	public final static String DEVICE_MESSAGE_OBJECT = "message";
	/**
	 * The key text is also held by ERROR_TEXT and PREDEFINED_MESSAGE_TEXT.
	 */
	public final static String DEVICE_MESSAGE_TEXT = "text";
	public final static String DEVICE_MESSAGE_LATITUDE= "latitude";
	public final static String DEVICE_MESSAGE_LONGITUDE= "longitude";
	public final static String DEVICE_MESSAGE_ALTITUDE = "altitude";
	public final static String DEVICE_MESSAGE_TYPE= "messageType";
	public final static String DEVICE_MESSAGE_UNIXTIME= "unixTime";
	
	
	public final static String DEVICE_MESSAGE_PUBLIC_KEY = "publicKey";
	public final static String DEVICE_MESSAGE_GROUPSENTTO = "groupSentTo";
	public final static String DEVICE_MESSAGE_SOCIALSENTTO = "socialSentTo";
	/**
	 * Has the same value, index, as DEVICE_GROUP_INDEX.
	 */
	public final static String DEVICE_MESSAGE_INDEX = "index";

	public final static String DEVICE_MESSAGE_TWITTER = "TWITTER";
	public  final static String DEVICE_MESSAGE_FACEBOOK = "FACEBOOK";
	
	public final static String DEVICE_MESSAGE_TYPE_CANCEL_SOS = "911-CANCEL";
	public final static String DEVICE_MESSAGE_TYPE_CANCEL_HELP = "HELP-CANCEL";
	public final static String DEVICE_MESSAGE_TYPE_POWER_OFF = "POWER-OFF";
	
	public final static String DEVICE_MESSAGE_TYPE_CHECKIN = "OK";
	public final static String DEVICE_MESSAGE_TYPE_CUSTOM = "CUSTOM";
	public final static String DEVICE_MESSAGE_TYPE_DAILY_STATUS = "STATUS";
	public final static String DEVICE_MESSAGE_TYPE_EXTREME_TRACK = "EXTREME-TRACK";
	
	public final static String DEVICE_MESSAGE_TYPE_HELP = "HELP";
	public final static String DEVICE_MESSAGE_TYPE_NEW_MOVEMENT = "NEWMOVEMENT";
	public final static String DEVICE_MESSAGE_TYPE_POINT_OF_INTEREST = "POI";
	public final static String DEVICE_MESSAGE_TYPE_SOS = "911";
	public final static String DEVICE_MESSAGE_TYPE_STOP = "STOP";
	public final static String DEVICE_MESSAGE_TYPE_TRACK = "TRACK";
	public final static String DEVICE_MESSAGE_TYPE_UNLIMITED_TRACK = "UNLIMITED-TRACK";	
	
	public final static String DEVICE_GROUPS_RESPONSE = "deviceGroupsResponse";
	public final static String DEVICE_GROUP_COUNT = "groupCount";
	/**
	 * ContactGroup.groupsFromDeviceGroupResponse keeps a group only when its entry has this key,
	 * and passes its integer to addDevice along with the requested device.
	 */
	public final static String DEVICE_GROUP_INDEX = "index";
	
	// COUNTRY 
	public final static String COUNTRY_RESPONSE = "countryRepsonse";
	/**
	 * Shares countryCode with WIRELESS_CARRIER_COUNTRYCODE.
	 */
	public final static String COUNTRY_CODE = "countryCode";
	public final static String COUNTRY_CODE_SHORT = "countryCodeShort";
	public final static String COUNTRY_NAME = "countryName";
	public final static String COUNTRY_TRUNK_CODE = "trunkCode";
	
	// USER
	public final static String USER_RESPONSE = "userResponse";
	/**
	 * The email, firstName and lastName values are also held by the ADDRESS and CONTACT constants.
	 */
	public final static String USER_EMAIL = "email";
    public final static String USER_LASTNAME = "lastName";
    public final static String USER_FIRSTNAME = "firstName";
    public final static String USER_USERNAME = "userName";
   
	/**
	 * Contact.contactsFromContactResponse requires this wrapper object and reads CONTACT_OBJECT
	 * elements from it.
	 */
	public final static String CONTACTS_REPONSE = "contactsResponse";

	public final static String USER_TILES_AUTHORIZED = "tilesAuthorized";
	public final static String USER_COUNTRY = "country";
	public final static String USER_BUSINESS_UNIT = "businessUnit";
	public final static String USER_BUSINESS_REGION = "businessRegion";
	public final static String USER_TIMEZONE = "timeZone";
	public final static String USER_LANGUAGE = "language";
	
	// CONTACT
	public final static String CONTACT_ID = "contactId";
	/**
	 * Contact reads these names together with contactId. Address also reads contactId to link an
	 * address to its contact.
	 */
	public final static String CONTACT_FIRSTNAME = "firstName";
	public final static String CONTACT_LASTNAME = "lastName";
	public final static String CONTACT_ADDRESS = "address";
	
	// CONTACT GROUP
	public final static String CONTACT_GROUP_ID = "groupId";
	public final static String CONTACT_GROUP_NAME = "groupName";
	
	/**
	 * ContactGroup.groupFromContactGroupDetail expects exactly one group object under this
	 * wrapper, while groupsFromContactGroupResponse accepts one or many.
	 */
	public final static String CONTACT_GROUPS_RESPONSE = "groupsResponse";
	/**
	 * Each device entry inside a group is used by ContactGroup only when it has both deviceId and
	 * groupIndex.
	 */
	public final static String CONTACT_GROUP_DEVICES = "device";
	public final static String CONTACT_GROUP_DEVICE_ID = "deviceId";
	public final static String CONTACT_GROUP_DEVICE_INDEX = "groupIndex";
	
	// PREDEFINED MESSAES
	public final static String PREDEFINED_MESSAGES_REPONSE = "PredefMessagesResponse";
	public final static String PREDEFINED_MESSSAGE_ID = "id";
	public final static String PREDEFINED_MESSAGE_TEXT = "text";
	
	// WIRELESS CARRIER
	public final static String WIRELESS_CARRIERS_RESPONSE = "wirelessCarriersResponse";
	
	public final static String WIRELESS_CARRIERS = "wirelessCarriers";
	public final static String WIRELESS_CARRIER_ID = "carrierId";
	public final static String WIRELESS_CARRIER_NAME = "carrierName";
	public final static String WIRELESS_CARRIER_COUNTRYCODE = "countryCode";
	public final static String WIRELESS_CARRIER_SMS_DOMAIN = "smsEmailDomain";

	// ADDRESS
	public final static String ADDRESS_RESPONSE = "addressResponse";
	public final static String ADDRESS_EMAIL = "email";
	public final static String ADDRESS_LABEL = "label";
	public final static String ADDRESS_TYPE = "type";
	public final static String ADDRESS_WIRELESS_CARRIER = "wirelessCarrier";
	public final static String ADDRESS_WIRELESS_CARRIER_ID = "wirelessCarrierId";
	/**
	 * The value may be a string, which Address splits into trunk prefix and number, or a plain
	 * number, which is stored with no prefix.
	 */
	public final static String ADDRESS_PHONENUMBER = "phoneNumber";
	public final static String ADDRESS_PHONE_CARRIER_ID = "phoneCarrierId";
	public final static String ADDRESS_TEXT = "addressText";
	/**
	 * Address reads this as its model id, so it decides equality between addresses.
	 */
	public final static String ADDRESS_ID = "addressId";
	
	
	



	
	
	// Returns the value under str as an array; a single object is wrapped in a one-element array
	public static JSONArray getArray(JSONObject obj, String str)
	{
		// Stays null when the key is missing or its value is neither an array nor an object (a
		// string or number, say), so callers must check for null.
		JSONArray array = null;
		
		// obj itself must not be null, since has is called on it directly.
		if(obj.has(str))
    	{
			try
			{
				// getJSONArray throws JSONException when the value is not an array, which sends a
				// lone object to the fallback below.
				array = (JSONArray)obj.getJSONArray(str);
			}catch(JSONException exc)
			{
				
				try
				{
					JSONObject test = (JSONObject)obj.getJSONObject(str);
					 array = new JSONArray();
					 // For example, {"address":{"addressId":5}} yields an array of length 1
					 // holding that object, so callers loop the same way for one item or many.
					 array.put(0, test);
					 
				}catch(JSONException exc2)
				{
				
				}
				
			}
    		
    	}
		
		return array;
	}
	
}
