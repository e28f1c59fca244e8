/*
 * Decodes response packets from the communicator, which start with byte 0xAA and carry their
 * command code in byte 2. BluetoothManager builds one parser per packet and calls parseResponse
 * for most codes and parseGetQueryStatusResponse for code 82. parseResponse returns a Bundle keyed
 * by "Command Code", with extra fields for some codes. Some codes also write into the shared
 * CommunicatorInfo and GPSLocationManager singletons. parseGetQueryStatusResponse fills a
 * QueryStatusEntity field by field as far as the packet length allows, then drops the packet, so
 * each parser yields at most one query-status result.
 */
package com.velretor.spotconnect.sdk.bluetoothhandler;

import android.content.Context;
import android.os.Bundle;

import com.velretor.spotconnect.sdk.locationhandler.GPSLocationManager;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.entities.response.QueryStatusEntity;

/**
 * This class will parse the response coming from the SPOT communicator.
 */
public class BluetoothPacketParser implements GlobalConstants.CommandCode {

	/**
	 * The packet being parsed, held as the caller's array rather than a copy; it is set to null
	 * when parseGetQueryStatusResponse ends, and after that both parse methods return null.
	 */
	byte[] mResponseByte;

	public BluetoothPacketParser(byte[] _response, Context _context) {
		mResponseByte = _response;
	}

	/**
	 * Returns null when the packet is null or byte 0 is not 0xAA, and also for code 82, which adds
	 * nothing here. Every other code gets a bundle. Bytes 0 and 2 are read without a length check,
	 * so the packet needs at least three bytes; BluetoothManager only passes packets longer than
	 * three.
	 */
	protected Bundle parseResponse() {
		Bundle _bundle = null;
		if (mResponseByte != null
				&& (mResponseByte[0] & 0xFF) == 0xAA) {
			// Byte 2 is read signed, so a code above 127 becomes negative (0xC8 gives -56) and
			// ends in the default case.
			int iCommandCode = mResponseByte[2];
			switch (iCommandCode) {
			case 84: {
				// Response return code: 84 (0x54)
				_bundle = new Bundle();
				_bundle.putInt("Command Code", iCommandCode);
			}
				break;
			case 86: {
				// Response return code: 86 (0x56), carries the number of
				// messages in buffer
				_bundle = new Bundle();
				_bundle.putInt("Command Code", iCommandCode);

				if (mResponseByte != null && mResponseByte.length >= 4) {
					// Byte 3 is read unsigned, from 0 to 255.
					_bundle.putInt("Msg In Buffer", mResponseByte[3] & 0xff);
				}
			}
				break;
			case 83: {
				// Response return code: 83 (0x53)
				_bundle = new Bundle();
				_bundle.putInt("Command Code", iCommandCode);
			}
				break;
			case 85: {
				// Response return code: 85 (0x55)
				_bundle = new Bundle();
				_bundle.putInt("Command Code", iCommandCode);
			}
				break;
			case 38: {
				// Handling of the SendThisWithGPS Response return code: 38
				// (0x26)
				_bundle = new Bundle();
				_bundle.putInt("Command Code", iCommandCode);

				if (mResponseByte != null && mResponseByte.length >= 6) {
					// Bytes 4 and 5 form a big-endian unsigned 16-bit value from 0 to 65535; for
					// example 0x01, 0x2C gives 256 + 44 = 300, stored under the key "CRC".
					final int mAvailablePackets = ((mResponseByte[4] & 0xff) << 8)
							| (mResponseByte[5] & 0xff);
					_bundle.putInt("CRC", mAvailablePackets);
				}
			}
				break;
			case 39: {
				_bundle = new Bundle();
				_bundle.putInt("Command Code", iCommandCode);
				if (mResponseByte != null && mResponseByte.length >= 6) {
					final int mAvailablePackets = ((mResponseByte[4] & 0xff) << 8)
							| (mResponseByte[5] & 0xff);
					_bundle.putInt("CRC", mAvailablePackets);
				}
			}
				break;
			case 1: {
				// Handling of the SpotGetID Response return code: 01 (0x01)
				_bundle = new Bundle();
				_bundle.putInt("Command Code", iCommandCode);
				// The ID is bytes 4 to 6 read as a 24-bit big-endian number with the prefix "0-";
				// for example 0x01, 0x00, 0x02 gives 65536 + 2, so "0-65538".
				if (mResponseByte.length >= 7) {
					for (int i = 0; i < mResponseByte.length; i++) {
					}
					int deviceId = ((mResponseByte[4] & 0xff) << 16)
							| ((mResponseByte[5] & 0xff) << 8)
							| (mResponseByte[6] & 0xff);
					CommunicatorInfo.getInstance().setCommunicatorID(
							"0-" + deviceId);
				}
				// The CRC needs bytes 7 and 8, so a 7- or 8-byte packet still sets the ID but puts
				// no CRC in the bundle.
				if (mResponseByte.length >= 9) {
					final int mCRC = ((mResponseByte[7] & 0xff) << 8)
							| (mResponseByte[8] & 0xff);
					_bundle.putInt("CRC", mCRC);
				}
			}
				break;
			case 81: {
				// Handling of the SpotEnterMode Response return code: 81
				// (0x51)
				_bundle = new Bundle();
				_bundle.putInt("Command Code", iCommandCode);
				if (mResponseByte != null && mResponseByte.length >= 6) {
					final int mAvailablePackets = ((mResponseByte[4] & 0xff) << 8)
							| (mResponseByte[5] & 0xff);
					_bundle.putInt("CRC", mAvailablePackets);
				}
			}
				break;
			// The bundle stays null for this code; BluetoothManager sends code 82 to
			// parseGetQueryStatusResponse and never here.
			case 82:
				// Query status is parsed in parseGetQueryStatusResponse()
				break;
			case 37: {
				// Handling of the SpotGPSLocationReturn Response return code:
				// 37 (0x25)
				_bundle = new Bundle();
				_bundle.putInt("Command Code", iCommandCode);
				// Latitude comes from bytes 3 to 5 and longitude from bytes 6 to 8, each an
				// unsigned 24-bit big-endian value; a short packet skips whichever part it does
				// not fully contain.
				if (mResponseByte != null) {
					if (mResponseByte.length >= 6) {
						int lat = ((mResponseByte[3] & 0xff) << 16)
								| ((mResponseByte[4] & 0xff) << 8)
								| (mResponseByte[5] & 0xff);

						GPSLocationManager.getInstance(null)
								.setLatitudeIn24bits(lat);
					}
					if (mResponseByte.length >= 9) {
						int longi = ((mResponseByte[6] & 0xff) << 16)
								| ((mResponseByte[7] & 0xff) << 8)
								| (mResponseByte[8] & 0xff);
						GPSLocationManager.getInstance(null)
								.setLongitudeIn24bits(longi);
					}
					// Runs whenever the packet is non-null, even when this packet set neither
					// 24-bit value.
					GPSLocationManager.getInstance(null).setLatLongFrom24bit();
					if (mResponseByte.length >= 10) {
						// Byte 9, read unsigned (0 to 255), is passed on only when the packet has
						// at least ten bytes.
						int msp2 = mResponseByte[9] & 0xff;
						GPSLocationManager.getInstance(null)
								.setLocationReceviedForMode(msp2);
					}
				}

			}
				break;
			// Any code with no case of its own, including negative codes, still yields a bundle,
			// marked with a "Response Msg" text.
			default:
				_bundle = new Bundle();
				_bundle.putInt("Command Code", iCommandCode);
				_bundle.putString("Response Msg", "Invalid Response From SPOT");
				break;
			}
		}

		return _bundle;
	}

	/**
	 * Returns null when the packet is null (as on a second call) or byte 0 is not 0xAA. Otherwise
	 * each field is set only when the packet holds all of that field's bytes, so fields past the
	 * end keep whatever value a new QueryStatusEntity starts with. The finally block drops the
	 * packet even if a step throws.
	 */
	protected QueryStatusEntity parseGetQueryStatusResponse() {
		QueryStatusEntity _queryResponse = null;
		try {
			if (mResponseByte != null
					&& (mResponseByte[0] & 0xff) == 0xaa) {
				_queryResponse = new QueryStatusEntity();

				if (mResponseByte.length >= 2) {
					int mLength = mResponseByte[1] & 0xff;
					_queryResponse.setResponseLength(mLength);
				}
				if (mResponseByte.length >= 3) {
					// The code is turned into hex text and that text is parsed as decimal. For
					// example 82 is 0x52, which gives "52" and then 52. BluetoothManager then
					// reports 52 under "Command Code".
					final String strCmdCode = Integer
							.toHexString(mResponseByte[2]);
					final int mCommandCode = Integer.parseInt(strCmdCode);
					_queryResponse.setCommandCode(mCommandCode);
				}
				if (mResponseByte.length >= 6) {
					// The firmware numbers go both into the entity and, as text, into
					// CommunicatorInfo; for example a byte 0x0A gives 10 and "10".
					final int mFWVersionMajor = mResponseByte[5] & 0xff;
					_queryResponse
							.setFirmwareVersionMajorNumber(mFWVersionMajor);
					CommunicatorInfo.getInstance()
							.setCommunicatorFirmwareVersionMajor(
									"" + (mResponseByte[5] & 0xff));

				}

				if (mResponseByte.length >= 7) {
					final int mFWVersionMinor = mResponseByte[6] & 0xff;
					_queryResponse
							.setFirmwareVersionMinorNumber(mFWVersionMinor);
					CommunicatorInfo.getInstance()
							.setCommunicatorFirmwareVersionMinor(
									"" + (mResponseByte[6] & 0xff));
				}

				if (mResponseByte.length >= 8) {
					// Byte 7 is a set of status flags, with bit 0 the lowest. For example 0x49 is
					// 0100 1001, so bits 0, 3 and 6 are 1. That means GPS active, GPS fix, and
					// battery status 1, which also marks the battery low in CommunicatorInfo.
					final int bit0 = mResponseByte[7] & 0x01;
					final int bit1 = (mResponseByte[7] & 0x02) >> 1;
					final int bit2 = (mResponseByte[7] & 0x04) >> 2;
					final int bit3 = (mResponseByte[7] & 0x08) >> 3;
					final int bit4 = (mResponseByte[7] & 0x10) >> 4;
					final int bit5 = (mResponseByte[7] & 0x20) >> 5;
					final int bit6 = (mResponseByte[7] & 0x40) >> 6;
					final int bit7 = (mResponseByte[7] & 0x80) >> 7;
					_queryResponse.setIsGPSSubsystemActive(bit0);
					_queryResponse.setIsSPOTConnectInStandByMode(bit1);
					_queryResponse.setIsAutonomousMode(bit2);
					_queryResponse.setIsGPSSubsystemHavefix(bit3);
					_queryResponse.setIsGPSSubsystemOK(bit4);
					_queryResponse.setIsTransmitterOK(bit5);
					_queryResponse.setBatteryStatus(bit6);
					_queryResponse.setIsSupplyGPSRequest(bit7);
					CommunicatorInfo.getInstance().setBatteryLow(
							(bit6 != 0 ? true : false));
				}

				if (mResponseByte.length >= 9) {
					final int mNumOfMessagesStoredInBuffer = mResponseByte[8] & 0xff;
					_queryResponse
							.setNumberOfMessagesInBuffer(mNumOfMessagesStoredInBuffer);
				}

				if (mResponseByte.length >= 11) {
					// Two-byte counters here and below are big-endian unsigned; for example 0x00,
					// 0x3C gives 60 seconds, and 0xFF, 0xFF gives the maximum 65535.
					final int mNumOfSecondsSinceLastTransmission = ((mResponseByte[9] & 0xff) << 8)
							| (mResponseByte[10] & 0xff);
					_queryResponse
							.setNumOfSecSinceLastTransmission(mNumOfSecondsSinceLastTransmission);
				}

				if (mResponseByte.length >= 13) {
					final int mNumOfSecondsUntilNextTransmission = ((mResponseByte[11] & 0xff) << 8)
							| (mResponseByte[12] & 0xff);
					_queryResponse
							.setNumOfSecUntilNextTransmission(mNumOfSecondsUntilNextTransmission);
				}

				if (mResponseByte.length >= 14) {
					final int mCurrentMode = mResponseByte[13] & 0xff;
					_queryResponse.setCurrentModeOfOperation(mCurrentMode);
				}

				if (mResponseByte.length >= 15) {
					final int mPriorityLevel = mResponseByte[14] & 0xff;
					_queryResponse
							.setPriorityLevelOfCurrentModeOfOperation(mPriorityLevel);
				}
				if (mResponseByte.length >= 16) {
					final int mLastOrCurrentToPreConfigdMessageID = mResponseByte[15] & 0xff;
					_queryResponse
							.setLastOrCurrentPreDefinedMessageID(mLastOrCurrentToPreConfigdMessageID);
				}
				if (mResponseByte.length >= 17) {
					final int mLastOrCurrentGrpDestID = mResponseByte[16] & 0xff;
					_queryResponse
							.setLastOrCurrentGroupDestinationID(mLastOrCurrentGrpDestID);
				}
				if (mResponseByte.length >= 18) {
					final int mLastOrCurrentTPDestID = mResponseByte[17] & 0xff;
					_queryResponse
							.setLastOrCurrentSocialDestinationID(mLastOrCurrentTPDestID);
				}

				if (mResponseByte.length >= 19) {
					final int mLastOrCurrentPktNo = mResponseByte[18] & 0xff;
					_queryResponse
							.setPacketsOfLastOrCurrentMessage(mLastOrCurrentPktNo);
				}

				if (mResponseByte.length >= 20) {
					final int mLastOrCurrentBurstNo = mResponseByte[19] & 0xff;
					_queryResponse
							.setCurrentlyWaitingOnOrSendingBurstNumber(mLastOrCurrentBurstNo);
				}

				if (mResponseByte.length >= 21) {
					final int num_of_burst = mResponseByte[20] & 0xff;
					_queryResponse
							.setTotalNumberOfBurstsForTheCurrentMessage(num_of_burst);
				}

				// From here on, two-byte fields need the length to reach both bytes; a 22-byte
				// packet stops after the burst total and sets no burst timers.
				if (mResponseByte.length >= 23) {
					final int mNumOfSecBurstTransmission2 = ((mResponseByte[21] & 0xff) << 8)
							| (mResponseByte[22] & 0xff);
					_queryResponse
							.setNumberOfSecondsUntilBurstTransmissionNumber2(mNumOfSecBurstTransmission2);
				}
				if (mResponseByte.length >= 25) {
					final int mNumOfSecBurstTransmission3 = ((mResponseByte[23] & 0xff) << 8)
							| (mResponseByte[24] & 0xff);
					_queryResponse
							.setNumberOfSecondsUntilBurstTransmissionNumber3(mNumOfSecBurstTransmission3);
				}
				if (mResponseByte.length >= 27) {
					final int mCurrentMsgCount = ((mResponseByte[25] & 0xff) << 8)
							| (mResponseByte[26] & 0xff);
					_queryResponse
							.setTotalMessagesTransmittedInCurrentMode(mCurrentMsgCount);
				}
				if (mResponseByte.length >= 28) {
					final int mCurrentGPSLevel = mResponseByte[27] & 0xff;
					_queryResponse.setCurrentGPSLevel(mCurrentGPSLevel);
					// The GPS level from byte 27 is stored both in the entity and in the shared
					// CommunicatorInfo.
					CommunicatorInfo.getInstance().setCurrentGPSLevel(
							mResponseByte[27] & 0xff);

				}

				if (mResponseByte.length >= 30) {
					final int mGPSLastFixTime = ((mResponseByte[28] & 0xff) << 8)
							| (mResponseByte[29] & 0xff);
					_queryResponse
							.setNumberOfSecondsSinceLastGPSFix(mGPSLastFixTime);
				}

				if (mResponseByte.length >= 31) {
					final int mLastTransmissionGPSFix = mResponseByte[30] & 0xff;
					_queryResponse
							.setLastTransmissionHadAGPSFix(mLastTransmissionGPSFix);
				}

				if (mResponseByte.length >= 32) {
					final int mVehicleFixes = mResponseByte[31] & 0xff;
					_queryResponse.setSpaceVehiclesInTrack(mVehicleFixes);
				}

				if (mResponseByte.length >= 33) {
					final int mTotalGPSFails = mResponseByte[32] & 0xff;
					_queryResponse
							.setTotalGPSFailsSinceHardPowerON(mTotalGPSFails);
				}

				if (mResponseByte.length >= 35) {
					final int mTotalGPSFixes = ((mResponseByte[33] & 0xff) << 8)
							| (mResponseByte[34] & 0xff);
					_queryResponse
							.setTotalGPSFixesSinceHardPowerON(mTotalGPSFixes);
				}

				if (mResponseByte.length >= 37) {
					final int mTotalMeanGPSFix = ((mResponseByte[35] & 0xff) << 8)
							| (mResponseByte[36] & 0xff);
					_queryResponse.setMeanGPSFixTime(mTotalMeanGPSFix);
				}

				if (mResponseByte.length >= 39) {
					final int mTotalPktTransmissionCountSinceHardPowerOn = ((mResponseByte[37] & 0xff) << 8)
							| (mResponseByte[38] & 0xff);
					_queryResponse
							.setTotalPacketTransmissionCountSinceHardPowerOn(mTotalPktTransmissionCountSinceHardPowerOn);
				}

				// Bytes 39 and 40 are the last bytes read, so any bytes past index 40 are ignored.
				if (mResponseByte.length >= 41) {
					final int mPenaltyBoxTimeRemaining = ((mResponseByte[39] & 0xff) << 8)
							| (mResponseByte[40] & 0xff);
					_queryResponse
							.setPenaltyBoxTimeRemaining(mPenaltyBoxTimeRemaining);
				}
			}
		} finally {
			// Clearing the array here means a later parseResponse or parseGetQueryStatusResponse
			// call on this parser returns null.
			mResponseByte = null;
		}
		return _queryResponse;
	}
}
