/*
 * Groups the SDK's fixed numbers and strings: tracking and message types, delivery-status and
 * device-mode enums that each carry a numeric code, command bytes for the device, response keys,
 * location placeholders and log-file settings. Fields declared in the nested interfaces are
 * implicitly public, static and final, so they cannot be reassigned.
 */
package com.velretor.spotconnect.sdk.utils;

import android.os.Environment;

public class GlobalConstants {
	
	public static interface TrackingType {
		//Default Type Is 0 
		public int DEFAULT_TRACKING=0;
		public int ACTIVE_TRACKING=1;
		public int PASSIVE_TRACKING=2;
		public int UPLOADED_PASSIVE_TRACKING=3;
		public int DELETED_PASSIVE_TRACKING=4;
	}

	/**
	 * getCode returns the number given to the constructor, which here equals the ordinal, 0
	 * through 7.
	 */
	public enum MessageDeliveryStatusCode {	
		NOTSYNCED(0),
		SYNCED(1),
		UNKNOWN(2),
		NOTDELIVERED(3),
		DELIVERED(4),
		UPLOADED(5),
		HIFINOTSYNCED(6),
		HIFISYNCED(7)
		;
		private int mode = 0;
		MessageDeliveryStatusCode(int mode) {this.mode = mode;}
		public int getCode() { return mode;}
	}

	/**
	 * Codes are not contiguous, so getCode and ordinal differ from REFERENCEPOINT_MODE onward. For
	 * example, REFERENCEPOINT_MODE has ordinal 10 but code 11, and CANCELTRACKPOSITION_MODE has
	 * ordinal 17 but code 208.
	 */
	public enum CommunicatorMode {
		OFF_MODE(0),
		OKORCHECK(1),
		RESERVED1(2),
		SOS_MODE(3),
		HELP_MODE(4),
		CANCELSOS_MODE(5),
		CANCELHELP_MODE(6),
		COMBINEDHELPSOS_MODE(7),
		COMBINEDHELPCANCELSOS_MODE(8),
		COMBINEDSOSCANCELHELP_MODE(9),
		REFERENCEPOINT_MODE(11),
		RESERVED2(12),
		TRACK_MODE(13),
		CLEARALL_MODE(16),
		COMBINEDPOITRACK_MODE(27),
		COMBINEDCHECKINTRACK_MODE(29),
		CANCELREFERENCEPOINT_MODE(176),
		CANCELTRACKPOSITION_MODE(208)
		;
		private int mode = 0;
		CommunicatorMode(int mode) {this.mode = mode;}
		public int getCode() { return mode;}
	}

	public static interface LocationConstant{
		public static String KEY_LATITUDE_DEFALUT_VALUE = "-";
		public static String KEY_LONGITUDE_DEFALUT_VALUE = "-";
		public static String KEY_ALTITUDE_DEFALUT_VALUE = "-";
	}

	public static interface ResponseConstant{
		public static String KEY_RESPONSE_MSG = "Response Msg";
		public static String KEY_MSG_IN_BUFFER = "Msg In Buffer";
		public static String KEY_CRC = "CRC";
		public static String KEY_CURRENT_QUERY_MODE = "Current Query Mode";
		public static String KEY_COMMAND_CODE = "Command Code";
	}

	/**
	 * Plain int values; COMMANDCODE_QUERYLOCATION here, 37, is the same number as 0x25 in
	 * CommandCode.
	 */
	public static interface CommmanCodeDecimal {
		public static int COMMANDCODE_QUERYLOCATION = 37;
		public static int COMMANDCODE_QUERYSTATUS = 52;
	}

	public static interface CommandCode {
		/**
		 * Held as char; 170 is 0xAA.
		 */
		public static char PACKETLEADERBYTE = 170;			
		public static char COMMANDCODE_ENTERMODE = 0x51;
		public static char COMMANDCODE_TURNONGPS = 0x53;
		public static char COMMANDCODE_QUERYGPS = 0x54;
		public static char COMMANDCODE_TURNOFFGPS = 0x55;
		public static char COMMANDCODE_CLEARBUFFER = 0x56;
		public static char COMMANDCODE_QUERYSTATUS = 0x52;
		public static char COMMANDCODE_QUERYLOCATION = 0x25;
		public static char COMMANDCODE_QUERYESN = 0x01;
		public static char COMMANDCODE_SENDTHIS = 0x27;
		public static char COMMANDCODE_SENDTHISWITHGPS = 0x26;

	}

	public interface PayloadType {
		public static int BINARYTYPE = 1;
		public static int TEXTTYPE = 0;
	}

	/**
	 * Where names overlap, the numbers match the CommunicatorMode codes, for example SOS_MODE 3,
	 * and POINTOFINTEREST 11 matches REFERENCEPOINT_MODE. The RESERVED entries fill the remaining
	 * slots from 0 to 15.
	 */
	public interface MessageType {
		public static int OKORCHECK = 1;
		public static int SOS_MODE = 3;
		public static int HELP_MODE = 4;
		public static int CANCELSOS_MODE = 5;
		public static int CANCELHELP_MODE = 6;
		public static int POINTOFINTEREST = 11;
		public static int CURRENTTRACKPOSITION = 13;		
		public static int RESERVED0 = 0;
		public static int RESERVED2 = 2;
		public static int RESERVED7 = 7;
		public static int RESERVED8 = 8;
		public static int RESERVED9 = 9;
		public static int RESERVED10 = 10;
		public static int RESERVED12 = 12;
		public static int RESERVED14 = 14;
		public static int RESERVED15 = 15;		
		
	}

	public interface LoggerConstants {
		public static String SPOT_LOG_FILE = "/SPOTLogFile";
		public static int SPOT_LOG_FILE_SIZE = 50000;
		public static int MAX_NO_OF_ALLOWED_LOG_FILE = 10;
		public static String SPOT_LOG_FILE_NAME = "SPOTLogFile";
		/**
		 * Computed once, when LoggerConstants is first initialized, from the external storage
		 * directory Android reports at that moment.
		 */
		public static String SPOT_LOG_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SPOTLogFile.txt";
		public static String SD_CARD_LOCATION= Environment.getExternalStorageDirectory().getAbsolutePath(); 
	}
	
	/**
	 * SDKValidator treats this carrier ID like 0, as no carrier chosen, for the REG_USA region.
	 */
	public static int WIRELESS_CARRIER_ID_NOT_LISTED = 2304;
}
