/*
 * Turns the web API's JSON reply strings into entity objects and Vectors. Every public parser
 * except parseGetContacts first passes the reply through response(), which unwraps the "response"
 * object and throws the server's error. Most then use items() to find the list under a key inside
 * whichever wrapper object holds it, and list() so that a single object reads as an array of one
 * and a missing key as an empty array. Fields read with optString(key, null) or optInt default to
 * null or 0 when absent, while getString, getLong, getBoolean and getJSONObject(0) raise
 * JSONException. The class has no fields, so one instance can parse any number of replies.
 */
package com.velretor.spotconnect.sdk.httphandler;

import com.velretor.spotconnect.sdk.errorhandler.SpotException;
import com.velretor.spotconnect.sdk.utils.SDKValidator;
import com.velretor.spotconnect.sdk.utils.entities.error.ErrorEntity;
import com.velretor.spotconnect.sdk.utils.entities.request.AddressEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.ContactAddresessEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.ContactEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.ContactResponseEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.CountryISDCodeEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceFirmwareResponseEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceGroupEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceInfoFeatureEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.DeviceInfoSocialNetworkEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.GetLocationEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.GroupEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.MessageStatusEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.ParserAPIConstants;
import com.velretor.spotconnect.sdk.utils.entities.response.PreDefMessageEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.UserInfoEntity;
import com.velretor.spotconnect.sdk.utils.entities.response.WirelessCarrierEntity;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the web API's replies into the SDK's entities. A reply is {"response": {wrapper: {item:
 * …}}}, where a list of one may come as the item itself. A reply holding errors.error raises
 * SpotException 1026 with the server's code, description and text.
 */
public class HttpResponseHandler implements ParserAPIConstants,
		ParserAPIConstants.GetDeviceInfoConstants,
		ParserAPIConstants.GetUserInformationConstants,
		ParserAPIConstants.AddContactGroupConstants,
		ParserAPIConstants.ContactDetailConstants,
		ParserAPIConstants.ContactAddressConstants,
		ParserAPIConstants.DevicePredefinedMessageConstants,
		ParserAPIConstants.DeviceContactGroupsConstant,
		ParserAPIConstants.DeviceFirwareConstants,
		ParserAPIConstants.WirelessCarrierConstants {

	/**
	 * Only checks the reply for a server error; the returned entity is new and empty, and nothing
	 * from the reply is copied into it.
	 */
	public GetLocationEntity parseLocInfoPageContent(String reply) throws JSONException, SpotException {
		response(reply);
		return new GetLocationEntity();
	}

	public DeviceEntity parseDeviceInfoEntity(String reply) throws JSONException, SpotException {
		// Reads the first device item only; getJSONObject(0) throws JSONException when no wrapper
		// holds a device, so a reply without one fails instead of returning null.
		JSONObject item = items(response(reply), DEVICE).getJSONObject(0);
		DeviceEntity device = new DeviceEntity();
		device.setDeviceId(item.optString(DEV_DEVICE_ID, null));
		device.setDeviceName(item.optString(DEV_DEVICE_NAME, null));
		device.setDeviceType(item.optString(DEV_DEVICE_TYPE, null));
		device.setProfileInUse(item.optString(DEV_PROF_IN_USE, null));
		device.setSocialURL(item.optString("socialURL", null));
		// The default of -1 lets callers tell an absent count from a real 0.
		device.setCountGroup(item.optInt(DEV_GROUP_COUNT, -1));
		// The first key wins and the second is the fallback, with 0 when neither is present; a
		// reply holding only DEV_COUNT_PREDEF_MSG = 4 gives 4.
		device.setCountOfPredefMsg(item.optInt(DEV_PREDEF_MSG_COUNT, item.optInt(DEV_COUNT_PREDEF_MSG)));
		Vector<DeviceInfoFeatureEntity> features = new Vector<DeviceInfoFeatureEntity>();
		// list() accepts one feature object as well as an array, so a device with a single feature
		// still yields one entity.
		JSONArray list = list(item, DEV_ENABLE_FEATURE);
		for (int i = 0; i < list.length(); i++) {
			JSONObject feature = list.getJSONObject(i);
			DeviceInfoFeatureEntity entity = new DeviceInfoFeatureEntity();
			entity.setFeature(feature.optString(FEATURE_LIST_FEATURE, null));
			entity.setEndEffectiveDate(feature.optString(FEATURE_LIST_END_EFF_DATE, null));
			entity.setType(feature.optString(FEATURE_LIST_TYPE, null));
			entity.setStatus(feature.optString(FEATURE_LIST_STATUS, null));
			features.add(entity);
		}
		device.setEnabledFetures(features);
		Vector<DeviceInfoSocialNetworkEntity> networks = new Vector<DeviceInfoSocialNetworkEntity>();
		list = list(item, DEV_ENABLE_SOCIAL_NETWORK);
		for (int i = 0; i < list.length(); i++) {
			JSONObject network = list.getJSONObject(i);
			DeviceInfoSocialNetworkEntity entity = new DeviceInfoSocialNetworkEntity();
			entity.setSocialSite(network.optString(SOC_SOCIAL_SITE, null));
			entity.setStatus(network.optString(SOC_STATUS, null));
			entity.setLastAttemptDate(network.optString(SOC_LAST_ATEMPT_DATE, null));
			networks.add(entity);
		}
		device.setEnableSocialNetworks(networks);
		return device;
	}

	public void parseMsgDelivaryStatus(String reply) throws JSONException, SpotException {
		// Returns nothing; its only effect is that an error reply raises SpotException 1026.
		response(reply);
	}

	public Vector<DeviceGroupEntity> parseDeviceContactGroup(String reply) throws JSONException, SpotException {
		Vector<DeviceGroupEntity> groups = new Vector<DeviceGroupEntity>();
		// A group without a name keeps null, and a missing id or index becomes 0 through optInt.
		JSONArray list = items(response(reply), GROUP);
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			DeviceGroupEntity group = new DeviceGroupEntity();
			group.setGroupId(item.optInt(CONTACT_GROUP_ID));
			group.setGroupName(item.optString(CONTACT_GROUP_NAME, null));
			group.setGroupIndex(item.optInt(CONTACT_INDEX));
			groups.add(group);
		}
		return groups;
	}

	public GroupEntity parseContactGroupToDeviceResponse(String reply) throws JSONException, SpotException {
		// Parses the full group, addresses and devices included, and keeps only the first; an
		// empty reply gives null rather than an exception.
		Vector<GroupEntity> groups = parseGetContactGroups(reply);
		return groups.isEmpty() ? null : groups.get(0);
	}

	public Vector<PreDefMessageEntity> parsePreDefMsgs(String reply) throws JSONException, SpotException {
		Vector<PreDefMessageEntity> messages = new Vector<PreDefMessageEntity>();
		JSONArray list = items(response(reply), PREDEF_MSG);
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			PreDefMessageEntity message = new PreDefMessageEntity();
			message.setMsgId(item.optInt(PREDEF_ID));
			message.setText(item.optString(PREDEF_TEXT, null));
			message.setIndex(item.optInt(PREDEF_INDEX));
			messages.add(message);
		}
		return messages;
	}

	public Vector<UserInfoEntity> parseGetUserInfoData(String reply) throws JSONException, SpotException {
		Vector<UserInfoEntity> users = new Vector<UserInfoEntity>();
		JSONArray list = items(response(reply), USER);
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			UserInfoEntity user = new UserInfoEntity();
			user.setUserName(item.optString(USER_INFO_USER_NAME, null));
			user.setFirstName(item.optString(USER_INFO_FIRST_NAME, null));
			user.setLastName(item.optString(USER_INFO_LAST_NAME, null));
			user.setEmailAddress(item.optString(USER_INFO_EMAIL, null));
			user.setBussinessUnit(item.optString(USER_INFO_BUSSINESS_UNIT, null));
			// The only key in this method written as a literal rather than a constant.
			user.setBussinessRegion(item.optString("businessRegion", null));
			user.setTimeZonePref(item.optString(USER_INFO_TIME_ZONE_PREF, null));
			user.setLangPref(item.optString(USER_INFO_LANG_PREF, null));
			users.add(user);
		}
		return users;
	}

	/**
	 * An error reply does not raise here: it marks the result failed with the server's error.
	 */
	public ContactResponseEntity parseGetContacts(String reply) throws JSONException {
		// Unlike the other parsers this does not call response(), so a server error comes back
		// inside the result, and only malformed JSON or a missing response object throws.
		JSONObject response = new JSONObject(reply).getJSONObject(RESPONSE);
		ContactResponseEntity result = new ContactResponseEntity();
		ErrorEntity error = error(response);
		// Only the first error item is kept, wrapped in a one-item Vector, and contacts are not
		// read from an error reply.
		if (error != null) {
			Vector<ErrorEntity> errors = new Vector<ErrorEntity>();
			errors.add(error);
			result.setHavingError(true);
			result.setErrorVec(errors);
		} else {
			result.setContactResponseVec(contacts(response));
		}
		return result;
	}

	public Vector<ContactEntity> parseGetSingleContact(String reply) throws JSONException, SpotException {
		// Same contact parsing as parseGetContacts, but here an error reply throws SpotException
		// 1026.
		return contacts(response(reply));
	}

	public Vector<GroupEntity> parseAddressToContactGroupResponse(String reply) throws JSONException, SpotException {
		// Delegates unchanged, since the reply has the same group layout.
		return parseGetContactGroups(reply);
	}

	public Vector<GroupEntity> parseGetContactGroups(String reply) throws JSONException, SpotException {
		Vector<GroupEntity> groups = new Vector<GroupEntity>();
		JSONArray list = items(response(reply), GROUP);
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			GroupEntity group = new GroupEntity();
			group.setGroupId(item.optInt(CONTACT_GROUP_ID));
			group.setGroupName(item.optString(CONTACT_GROUP_NAME, null));
			group.setGroupIndex(item.optInt(CONTACT_INDEX));
			Vector<AddressEntity> addresses = new Vector<AddressEntity>();
			// Addresses and device ids are nested in each group item; list() turns a single nested
			// object into one entry and a missing key into none.
			JSONArray addressList = list(item, ADDRESS);
			for (int j = 0; j < addressList.length(); j++) {
				JSONObject address = addressList.getJSONObject(j);
				AddressEntity entity = new AddressEntity();
				entity.setAddressId(address.optString(CONTACT_ADDRESS_ID, null));
				entity.setAddressType(address.optString(CONTACT_TYPE, null));
				entity.setPrimaryAddress(address.optString(CONTACT_ADDRESS_TEXT, null));
				entity.setLabel(address.optString(CONTACT_LABEL, null));
				entity.setContactId(address.optString(CONTACT_ID, null));
				addresses.add(entity);
			}
			group.setAddress(addresses);
			Vector<String> devices = new Vector<String>();
			JSONArray deviceList = list(item, DEVICE);
			for (int j = 0; j < deviceList.length(); j++) {
				// getString makes a device entry without its id fail the whole parse with
				// JSONException, unlike the optional fields around it.
				devices.add(deviceList.getJSONObject(j).getString(CONTACT_DEVICE_ID));
			}
			group.setGroupDevices(devices);
			groups.add(group);
		}
		return groups;
	}

	public Vector<ContactAddresessEntity> parseGetContactAddressResponse(String reply) throws JSONException, SpotException {
		Vector<ContactAddresessEntity> addresses = new Vector<ContactAddresessEntity>();
		JSONArray list = items(response(reply), ADDRESS);
		for (int i = 0; i < list.length(); i++) {
			ContactAddresessEntity address = new ContactAddresessEntity();
			// Only the contact id of each address is kept.
			address.setContactId(list.getJSONObject(i).optString(CONTACT_ID, null));
			addresses.add(address);
		}
		return addresses;
	}

	public Vector<WirelessCarrierEntity> parseGetWirelessCarrierResponse(String reply) throws JSONException, SpotException {
		Vector<WirelessCarrierEntity> carriers = new Vector<WirelessCarrierEntity>();
		// Carriers sit one level deeper: the first WIRELESS_CARRIERS item holds the
		// WIRELESS_CARRIER list. When there is no such item, optJSONObject(0) gives null and
		// list(null, …) an empty array, so the result is empty.
		JSONArray list = list(items(response(reply), WIRELESS_CARRIERS).optJSONObject(0), WIRELESS_CARRIER);
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			WirelessCarrierEntity carrier = new WirelessCarrierEntity();
			carrier.setCarrierId(item.optInt(WIRELESS_CARRIER_ID));
			carrier.setCarrierName(item.optString(WIRELESS_CARRIER_NAME, null));
			carrier.setCountryCode(item.optString(WIRELESS_COUNTRY_CODE, null));
			carrier.setSmsEmailDomain(item.optString(WIRELESS_SMS_EMAIL_DOMAIN, null));
			carriers.add(carrier);
		}
		return carriers;
	}

	public Vector<DeviceFirmwareResponseEntity> parseGetCurrentDeviceFirmwareResponse(String reply) throws JSONException, SpotException {
		Vector<DeviceFirmwareResponseEntity> firmwares = new Vector<DeviceFirmwareResponseEntity>();
		// Firmware entries are read straight from the response object rather than from a wrapper
		// through items(), and only the major number is kept.
		JSONArray list = list(response(reply), DEVICE_FIRMWARE_RESP);
		for (int i = 0; i < list.length(); i++) {
			DeviceFirmwareResponseEntity firmware = new DeviceFirmwareResponseEntity();
			firmware.setMajor(list.getJSONObject(i).optInt(DEV_FIRM_MAJOR));
			firmwares.add(firmware);
		}
		return firmwares;
	}

	/**
	 * The country keys have no constants; they are the entity's field names.
	 */
	public Vector<CountryISDCodeEntity> parseGetCountriesResponse(String reply) throws JSONException, SpotException {
		Vector<CountryISDCodeEntity> countries = new Vector<CountryISDCodeEntity>();
		JSONArray list = items(response(reply), "country");
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			CountryISDCodeEntity country = new CountryISDCodeEntity();
			country.setCountryCode(item.optString("countryCode", null));
			country.setCountryCodeShort(item.optString("countryCodeShort", null));
			country.setCountryName(item.optString("countryName", null));
			// trunkCode is 0 when absent.
			country.setTrunkCode(item.optInt("trunkCode"));
			countries.add(country);
		}
		return countries;
	}

	/**
	 * Null when the reply holds no message.
	 */
	public Vector<MessageStatusEntity> parseSyncMessageStatusHistoryResponse(String reply) throws JSONException, SpotException {
		Vector<MessageStatusEntity> statuses = new Vector<MessageStatusEntity>();
		// items() returns an empty array when no wrapper holds messages, which ends in the null
		// below.
		JSONArray list = items(response(reply), MESSAGE);
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			MessageStatusEntity status = new MessageStatusEntity();
			// getLong throws JSONException for an item without externalId, failing the whole
			// reply.
			status.setExternalId(item.getLong("externalId"));
			// optString without a default yields an empty string, not null, when the status is
			// absent.
			status.setMessageDeliveryStatus(item.optString(DELIVARY_STATUS));
			statuses.add(status);
		}
		// Callers get null, never an empty Vector, for a reply with no messages.
		return statuses.isEmpty() ? null : statuses;
	}

	public boolean parseMessageTilesAuthorizedResponse(String reply) throws JSONException, SpotException {
		// getBoolean reads the flag straight from the response object and throws JSONException
		// when it is missing.
		return response(reply).getBoolean("tilesAuthorized");
	}

	/**
	 * Builds one ContactEntity per contact item for parseGetContacts and parseGetSingleContact; it
	 * does no error check of its own, so each caller decides how a server error is reported.
	 */
	private Vector<ContactEntity> contacts(JSONObject response) throws JSONException {
		Vector<ContactEntity> contacts = new Vector<ContactEntity>();
		JSONArray list = items(response, CONTACT);
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			ContactEntity contact = new ContactEntity();
			contact.setContactId(item.optString(CONTACT_ID, null));
			contact.setfName(item.optString(FIRST_NAME, null));
			contact.setlName(item.optString(LAST_NAME, null));
			contact.setEmail(item.optString(EMAIL, null));
			contact.setPhoneNum(item.optString(PHONE_NUM, null));
			contact.setPhoneCarrier(item.optString(PHONE_CARRIER, null));
			// An absent carrier id becomes 0.
			contact.setPhoneCarrierId(item.optInt(PHONE_CARRIER_ID));
			// the ids of the addresses that hold the e-mail and the phone number
			JSONArray addresses = list(item, ADDRESS);
			for (int j = 0; j < addresses.length(); j++) {
				JSONObject address = addresses.getJSONObject(j);
				// An address counts as the e-mail address when its EMAIL value equals the
				// contact's; a null contact e-mail never matches, because equals(null) is false.
				// Because of the else-if, an address matching the e-mail is not also tested for
				// the phone, and a later match overwrites an earlier one. Example: [{EMAIL a@x, id
				// 7}, {PHONE_NUM 555, id 9}] with e-mail a@x and phone 555 sets ids 7 and 9.
				if (address.has(EMAIL) && address.optString(EMAIL).equals(contact.getEmail())) {
					contact.setFromEmailAddressId(address.optInt(CONTACT_ADDRESS_ID));
				} else if (address.has(PHONE_NUM) && address.optString(PHONE_NUM).equals(contact.getPhoneNum())) {
					contact.setFromPhoneAddressId(address.optInt(CONTACT_ADDRESS_ID));
				}
			}
			// The flag is 1 when SDKValidator reports info missing from the names, e-mail, phone
			// and carrier id, else 0.
			contact.setMissingContactInfo(new SDKValidator().isContactInfoMissing(contact.getfName(), contact.getlName(),
					contact.getEmail(), contact.getPhoneNum(), contact.getPhoneCarrierId()) ? 1 : 0);
			contacts.add(contact);
		}
		return contacts;
	}

	/**
	 * The response object of a reply, raising the server's error as SpotException 1026.
	 */
	private JSONObject response(String reply) throws JSONException, SpotException {
		// getJSONObject throws JSONException when the reply has no response object, before any
		// error check.
		JSONObject response = new JSONObject(reply).getJSONObject(RESPONSE);
		ErrorEntity error = error(response);
		if (error != null) {
			// The constructor takes type, code, message and text in that order, so the server's
			// description becomes getMessage().
			throw new SpotException(1026, error.getCode(), error.getErrorDesc(), error.getErrorText());
		}
		return response;
	}

	private ErrorEntity error(JSONObject response) throws JSONException {
		// optJSONObject ignores an errors value that is not an object, which then counts as no
		// error.
		JSONObject errors = response.optJSONObject(ERRORS);
		if (errors == null) {
			return null;
		}
		// Only the first error is kept; an errors object with no error item throws JSONException
		// here.
		JSONObject item = list(errors, ERROR).getJSONObject(0);
		ErrorEntity error = new ErrorEntity();
		error.setCode(item.optString(ERROR_CODE, null));
		error.setErrorText(item.optString(ERROR_TEXT, null));
		error.setErrorDesc(item.optString(ERROR_DESC, null));
		return error;
	}

	/**
	 * The items under key in the response's wrapper object (userResponse, groupsResponse, …).
	 */
	private JSONArray items(JSONObject response, String key) {
		// Scans every top-level value of the response and returns the list from the first object
		// that has key; the wrapper's own name is never checked. When several wrappers have the
		// key, which one wins depends on the JSONObject's key iteration order.
		Iterator<String> names = response.keys();
		while (names.hasNext()) {
			JSONObject wrapper = response.optJSONObject(names.next());
			if (wrapper != null && wrapper.has(key)) {
				return list(wrapper, key);
			}
		}
		// When no wrapper holds key the result is an empty array, so the callers' loops produce
		// empty results.
		return new JSONArray();
	}

	/**
	 * The array under key, a single object counting as an array of one and nothing as empty.
	 */
	private JSONArray list(JSONObject object, String key) {
		// A null object gives an empty array, which lets callers pass optJSONObject results
		// straight in.
		JSONArray array = object == null ? null : object.optJSONArray(key);
		if (array == null) {
			array = new JSONArray();
			// A single object under key becomes an array of one; any other value, such as a
			// string, gives an empty array.
			if (object != null && object.optJSONObject(key) != null) {
				array.put(object.optJSONObject(key));
			}
		}
		return array;
	}
}
