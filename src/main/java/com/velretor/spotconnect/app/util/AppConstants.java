/*
 * Holds the app's shared compile-time constants: string keys and labels, numeric handler, request
 * and result codes, map and tracking limits, and server error codes, grouped into nested
 * interfaces. Nothing here keeps state or runs logic. Every field is a primitive or String set
 * from a constant expression, so the compiler copies each value into the classes that use it.
 * Those classes must be recompiled when a value changes. Numbers are unique within most groups but
 * repeat across groups, so a code only has meaning together with the group it came from.
 */
package com.velretor.spotconnect.app.util;

/**
 * Nested interfaces are implicitly static and their fields implicitly public static final, so a
 * value is reached by qualified name, e.g. AppConstants.MapConstants.MAX_ZOOM_LEVEL, with no
 * instance of anything.
 */
public class AppConstants {

	public static final String KEY_CALLING_CLASS = "CALLING_CLASS";

	/** The app's own broadcast actions are taken only from senders that hold this signature permission. */
	public static final String BROADCAST_PERMISSION = "com.velretor.spotconnect.app.permission.APP_BROADCAST";

	public static final String KEY_CURRENT_MODE = "CURRENTMODE";

	/**
	 * Text names of the modes; their int codes live in MODE_HEX_VALUE, which reuses the names
	 * MODE_HELP and MODE_SOS, so an unqualified MODE_HELP inside this class is the String while
	 * MODE_HEX_VALUE.MODE_HELP is the int.
	 */
	public static final String MODE_HELP = "Help";

	public static final String MODE_ASSIST = "Assist";

	public static final String MODE_CHECKIN = "Checkin";

	public static final String MODE_SOS = "SOS";

	public static final String ADD_MESSAGE = "Add Message";

	public static final String ASSIST_ROADSIDE = "Roadside Assist";

	public static final String ASSIST_MARITIME = "Maritime Assist";

	/**
	 * A string, not a number: a coordinate matches it only by exact text, so "0" or "0.00" would
	 * not equal it.
	 */
	public static final String INVALID_GPS = "0.0";

	public static final String VERSION_3 = "1.3.0";

	public static final int SOCIAL_REQUEST_CODE = 2;

	/**
	 * 0x00080000 = 524288 is a single bit, matching the platform's InputType flag of the same
	 * name, so it can be OR'd into a text input type without clearing other bits.
	 */
	public static final int TYPE_TEXT_FLAG_NO_SUGGESTIONS = 0x00080000;

	/**
	 * 60 * 1000 = 60000, one minute in milliseconds.
	 */
	public static final int DURATION_ONE_MIN = 60 * 1000;

	/**
	 * The product is computed in int before widening to long: 2 * 24 * 60 * 60000 = 172800000
	 * fits, and up to 24 days still fits, but 25 days would exceed Integer.MAX_VALUE and wrap
	 * negative unless a long factor is used.
	 */
	public static final long CACHE_UPDATE_DURATION = 2 * 24 * 60 * DURATION_ONE_MIN;//CACHE_UPDATE_DURATION 2 days

	/**
	 * Interface for maintaining the global values in the system
	 */
	public interface CommonHandlerConstants {
		/** Validation process has been successfully completed */
		public static final int VALIDATION_PROCESS_SUCCESSFUL = 1001;
		/** Validation process has been failed */
		public static final int VALIDATION_PROCESS_FAILED = 1002;
		/** Search process has been successfully completed */
		public static final int SEARCH_PROCESS_COMPLETED = 1003;
	}

	public interface CommonObjects {
		public static final String SPRING_SECURITY_APPLICATION = "Spring Security Application";
	}

	/**
	 * The item ids 5, 6 and 7 differ from each other and from the group id 4, and request code 1
	 * differs from SOCIAL_REQUEST_CODE = 2.
	 */
	public interface MusicPlayerConstant {
		public static final int GROUP_ID_FOR_MUSIC = 4;
		public static final int ITEM_ID_FOR_REPEAT = 5;
		public static final int ITEM_ID_FOR_SHUFFLE = 6;
		public static final int ITEM_ID_FOR_MUSIC_LIBRARY = 7;
		public static final int MUSIC_LIBRARY_REQUEST_CODE = 1;
	}

	/**
	 * Interface for maintaining the values related to Maps in the system
	 */
	public interface MapConstants {
		/** Default maximum zoom level for the map view */
		public static final int MAX_DEFAULT_ZOOM_LEVEL = 17;
		/** Default minimum zoom level for the map view */
		public static final int MIN_DEFAULT_ZOOM_LEVEL = 1;
		/** Maximum zoom level for the Map view */
		public static final int MAX_ZOOM_LEVEL = 17;
		/** Minimum zoom level for the Map view */
		public static final int MIN_ZOOM_LEVEL = 1;
		/**
		 * 15 * 1024 = 15360 and 10 * 1024 * 1024 = 10485760, so the download limit equals about
		 * 682 tiles of average size.
		 */
		public static final int AVG_TILE_SIZE = 15 * 1024;
		/** Defines Maximum tile download size */
		public static final int TILE_DOWNLOAD_MAX_LIMIT = 10 * 1024 * 1024;
		/** Defines Maximum zoom level of cycle map */
		public static final int MAX_CYCLE_ZOOM_LEVEL = 15;
		/** Used to start the location listener */
		public static final int START_LOCATION_LISTNER = 0x500;
		/** Used to set location listener for distinct request from checkin */
		public static final int TRACKING_CHECKIN_REQUEST_CODE = 0x501;
		/** Used to set location listener for distinct request from ref_point */
		public static final int TRACKING_POI_REQUEST_CODE = 0x502;
		/** Defines Maximum zoom level of mapnik map */
		public static final int MAPNIK_MAX_ZOOM_LEVEL = 18;

		/**
		 * Map source ids run 0 to 4 with no gaps or repeats, so each id names one source.
		 */
		public static final int MAPNIK_MAP = 0;

		public static final int CYCLE_MAP = 1;

		public static final int OSMREDNERER = 2;
		public static final int PUBLICTRANSPORT = 3;
		public static final int MAPQUEST = 4;

	}

	public interface TrackingConstant {
		public static final int LOCATION_READY_FOR_TRACK_POINT = 0x100;
	}

	public interface FREE_FORM_TEXT_LENGTH {
		public static final int TYPE_AND_SEND_LENGTH = 45;
		public static final int PREDEFINE_EDIT_LENGTH = 110;
	}

	public interface USER_INFO_CONSTANT {
		public static final String BUSINESS_REGION_USA = "REG_USA";
	}

	/**
	 * BOTH_SELECTED = 3 equals TWITTER_SELECTED | FACEBOOK_SELECTED (1 | 2), so the values work as
	 * bit flags and NONE_SELECTED = 0 is the empty set.
	 */
	public interface SocialConnected {
		public static final int NONE_SELECTED = 0;
		public static final int TWITTER_SELECTED = 1;
		public static final int FACEBOOK_SELECTED = 2;
		public static final int BOTH_SELECTED = 3;
	}

	/**
	 * As with SocialConnected, emailAndPhoneLinked = 3 is emailLinked | phoneLinked (1 | 2).
	 */
	public interface EmailAndPhoneLinked {
		public static final int emailLinked = 1;
		public static final int phoneLinked = 2;
		public static final int emailAndPhoneLinked = 3;
	}

	/**
	 * Server error codes compared as exact strings, prefix included.
	 */
	public interface ErrorConstants {
		public static final String ERRORCODE_DUPLICATE_GROUP_ENTRY = "E-0336";
		public static final String ERRORCODE_USERCONTACTNOTFOUND = "E-0302";
		public static final String ERRORCODE_USERGROUPNOTFOUND = "E-0304";
		public static final String ERRORCODE_DEVICEGROUPNOTFOUND = "E-0308";
		public static final String ERRORCODE_MESSAGENOTFOUND = "E-0309";
		public static final String ERRORCODE_GROUPADDRESS_NOTFOUND = "E-0317";
	}

	/**
	 * Each informational code begins with IERRORCODE_PREFIX. Contact, device group and message
	 * share their digits with the E- codes (0302, 0308, 0309), but the user group code is 0310
	 * here against 0304 there, so switching prefixes does not map one family onto the other.
	 */
	public interface InformationErrorConstants {
		public static final String IERRORCODE_PREFIX = "I-";
		public static final String IERRORCODE_USERCONTACTNOTFOUND = "I-0302";
		public static final String IERRORCODE_USERGROUPNOTFOUND = "I-0310";
		public static final String IERRORCODE_DEVICEGROUPNOTFOUND = "I-0308";
		public static final String IERRORCODE_MESSAGENOTFOUND = "I-0309";
	}

	/**
	 * Each of the twelve codes is distinct, which a switch over them requires; keep it so when
	 * adding one.
	 */
	public interface MODE_HEX_VALUE {

		public static final int MODE_HELP = 0x4;
		public static final int MODE_ASSIST = 0x4D3;
		public static final int MODE_CHECK_IN = 0x1;
		public static final int MODE_SOS = 0x3;
		public static final int MODE_UNUSED = 0x0;
		public static final int MODE_CANCEL_SOS = 0x5;
		public static final int MODE_CANCEL_HELP = 0x6;
		public static final int MODE_TRACK_PROGRESS = 0xD;
		public static final int MODE_COMBINED_CHECKIN_TRACK_PROGRESS = 0x1D;
		public static final int MODE_COMBINED_REFERENCE_TRACK_PROGRESS = 0x1B;

		public static final int MODE_REFERENCE_POINT = 0xB;
		public static final int MODE_CANCEL_ASSIST = 0x4D4;

	}

	/**
	 * Interface for maintaining device features
	 */
	public interface DeviceFetureConstants {
		// Alarm String indicating Available/Unavailable state
		public static final String ACTIVE = "ACTIVE";
		public static final String INACTIVE = "INACTIVE";
		// Alarm String indicating Valid/Expired state
		public static final String VALID = "VALID";
		// Alarm String indicating included/excluded state
		public static final String INCLUDED = "INCLUDED";
		// Alarm String indicating subscribed/unsubscribed state
		public static final String SUBSCRIBED = "SUBSCRIBED";

		public static final String FACEBOOK = "FACEBOOK";

		public static final String TWITTER = "TWITTER";

		/**
		 * Five of these features (ROADSIDE_ASSIST, BOAT_ASSIST, ALARM_TRACK, ALARM_POI,
		 * FREE_FORM_TEXT) each get four keys below.
		 */
		public static final String ALARM_SEARCH = "ALARMSEARCH";
		public static final String ALARM_WARRENTY = "ALARMWARRENTY";
		public static final String ALARM_HELP = "ALARMHELP";
		public static final String ALARM_TRACK = "ALARMTRACK";
		public static final String ALARM_POI = "ALARMPOI";
		public static final String ALARM_911 = "ALARM911";
		public static final String ALARM_TEST = "ALARMTEST";
		public static final String BOAT_ASSIST = "BOATASSIST";
		public static final String ROADSIDE_ASSIST = "ROADSIDEASSIST";
		public static final String FREE_FORM_TEXT = "FREEFORMTEXT";

		/**
		 * Keys are a feature stem plus _TYPE, _FETURE, _STATUS or _END_DATE, but the stems differ
		 * from the feature names above (ROADSIDE_ASSIST_ against ROADSIDEASSIST, FREEFORM_ against
		 * FREEFORMTEXT), so a key cannot be built by appending a suffix to a feature name.
		 */
		public static final String ROADSIDE_ASSIST_TEXT_TYPE = "ROADSIDE_ASSIST_TYPE";
		public static final String BOATASSIST_TEXT_TYPE = "BOAT_ASSIST_TYPE";
		public static final String ALARMTRACK_TEXT_TYPE = "ALARMTRACK_TYPE";
		public static final String ALARMPOI_TEXT_TYPE = "ALARMPOI_TYPE";
		public static final String FREE_FORM_TEXT_TYPE = "FREEFORM_TYPE";

		public static final String ROADSIDE_ASSIST_TEXT_FETURE = "ROADSIDE_ASSIST_FETURE";
		public static final String BOATASSIST_TEXT_FETURE = "BOAT_ASSIST_FETURE";
		public static final String ALARMTRACK_TEXT_FETURE = "ALARMTRACK_FETURE";
		public static final String ALARMPOI_TEXT_FETURE = "ALARMPOI_FETURE";
		public static final String FREE_FORM_TEXT_FETURE = "FREEFORM_FETURE";

		public static final String ROADSIDE_ASSIST_TEXT_STATUS = "ROADSIDE_ASSIST_STATUS";
		public static final String BOATASSIST_TEXT_STATUS = "BOAT_ASSIST_STATUS";
		public static final String ALARMTRACK_TEXT_STATUS = "ALARMTRACK_STATUS";
		public static final String ALARMPOI_TEXT_STATUS = "ALARMPOI_STATUS";
		public static final String FREE_FORM_TEXT_STATUS = "FREEFORM_STATUS";

		public static final String ROADSIDE_ASSIST_TEXT_END_DATE = "ROADSIDE_ASSIST_END_DATE";
		public static final String BOATASSIST_TEXT_END_DATE = "BOAT_ASSIST_END_DATE";
		public static final String ALARMTRACK_TEXT_END_DATE = "ALARMTRACK_END_DATE";
		public static final String ALARMPOI_TEXT_END_DATE = "ALARMPOI_END_DATE";
		public static final String FREE_FORM_TEXT_END_DATE = "FREEFORM_END_DATE";

	}

	/**
	 * Failure is 99 and success 100, and the sync phases follow in start/end pairs from 101 to
	 * 106, odd for start and even for end, so no two codes here collide.
	 */
	public interface SyncHandlerConstants {
		public static final int SUCESS_MSG_HANDLER = 100;
		public static final int FAILURE_MSG_HANDLER = 99;

		public static final int SYNC_PREDEFINED_MESSAGES_START = 101;
		public static final int SYNC_PREDEFINED_MESSAGES_END = 102;
		public static final int SYNC_GROUPS_START = 103;
		public static final int SYNC_GROUPS_END = 104;
		public static final int SYNC_CONTACTS_START = 105;
		public static final int SYNC_CONTACTS_END = 106;
	}

	/**
	 * Three distinct ids, 0 to 2.
	 */
	public interface ScreenType {
		public static final int SPOT_ACTIVITY = 0;
		public static final int BACKGROUND_SERVICE_BLUETOOTH = 1;
		public static final int LAUNCH_PAIRING_ACTIVITY = 2;
	}

	/**
	 * None of 11, 22 or 32 equals the platform's RESULT_OK (-1) or RESULT_CANCELED (0), so these
	 * results cannot be mistaken for a plain OK or cancel.
	 */
	public interface RESULT_CODE_ACTIVITY_RESULT {

		public static final int MESSAGE_SELECTED = 11;
		public static final int CANCELSOS_BEFORE_ACTIVATION = 22;
		public static final int CANCELSOS_AFTER_ACTIVATION = 32;
	}

	public interface HelpInfoConstants {

		/**
		 * TITLE, URL, CONTENT and STATUS are key names; the strings after them are readable
		 * section titles, and SOS here has the same text as the outer MODE_SOS.
		 */
		public static final String TITLE = "TITLE";
		public static final String URL = "URL";
		public static final String CONTENT = "CONTENT";
		public static final String STATUS = "STATUS";
		public static final String DEFAULT = "Spot Connect";
		public static final String HELP_SPOT_ASSIST = "Help/SPOT Assist";
		public static final String USAGE_GUIDELINES = "Usage Guidelines";
		public static final String LEDS = "LEDs";
		public static final String FAQ = "FAQs";
		public static final String TRACK_PROGRESS = "Track Progress";
		public static final String CHECK_IN_OK = "Check-in/OK";
		public static final String BETTERIES = "Batteries";
		public static final String SOS_BUTTON = "SOS Button";
		public static final String SOS = "SOS";
		public static final String URL_PRIVACY_POLICY = "http://www.vendor.example/en/index.php?cid=1700&action=showEntry&data=386";
		public static final String URL_TERMS_CONDITIONS = "http://www.vendor.example/en/index.php?cid=1700&action=showEntry&data=391";
		public static final String URL_BRISALOR = "http://www.vendor.example/app";

	}

	public interface DemoWalkThroughConstant {
		public static final String SCREEN_LEARN_CONNECT = "LearnConnectScreen";

		public static final String SCREEN_LEARN_MORE = "LearnMoreScreen";

	}

	/**
	 * TRACKING_DEFAULT = 0 is also the value an unset int field holds in Java.
	 */
	public interface HiFiTrackingConstant {
		public static final int TRACKING_DEFAULT = 0;
		public static final int TRACKING_LIVE = 1;
		public static final int TRACKING_PASSIVE = 2;

		public static final int TRACKING_INTERVAL_OFFSET = 10;
		public static final int TRACKING_BUFFER_OFFSET = 1;
		public static final int TRACKING_ACCURACY_OFFSET = 1;

	}

}
