/*
 * Drives a Bluetooth device by building byte command frames and turning its replies into cached
 * state. Each request starts with 0xAA, a total-length byte and a command ID, and is handed to the
 * inherited enqueueCommand. The matching reply comes back through _handleDeviceResponse, which
 * dispatches on that ID byte. Requests that change settings or mode first copy their arguments
 * into the _tmp fields, and the reply handler copies them to the visible fields only when the
 * acknowledgement byte is 0. Status, location and reconnect queries overwrite cached fields
 * directly, and the getters and logAttributes only read that cached state.
 */
package com.dravatia.spot.device;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.dravatia.utils.Util;

/**
 * Relies on SPOTDevice for enqueueCommand, appendCRC, esn() and the firmware version accessors,
 * and for handling any response ID not matched in the switch below.
 */
public class Connect extends SPOTDevice {

    /**
     * Free text longer than this is cut to its first 45 characters before the frame is sized, so
     * with one-byte characters a text section is at most 46 bytes including its zero separator.
     */
    public static final int	FREEFORM_TEXT_MESSAGE_LIMIT = 45;

    /**
     * Bit flags combined in the social destination byte; both set gives 0x03, and the sendingTo
     * getters test these same bits against the committed _socialMask.
     */
    private static final int TWITTER_MASK	= 0x01;
    private static final int FACEBOOK_MASK	= 0x02;

    //============================================================
    // AUTO RECONNECT
    //------------------------------------------------------------
    private int _reconnectBehavior = 0;
    /**
     * Committed auto-reconnect settings, set directly from a 0x11 query reply or from the pending
     * _tmp values when a 0x10 set is acknowledged with zero.
     */
    private int _reconnectPeriod = 0;
    private int _reconnectDuration = 0;


    //============================================================
    // STATE
    //------------------------------------------------------------
    private double _currentLatitude = 0.0;
    /**
     * Filled only by a 0x25 location reply; both stay 0.0 until such a reply has been parsed.
     */
    private double _currentLongitude = 0.0;
    //------------------------------------------------------------
    private int _tmpReconnectBehavior = 0;
    /**
     * Pending values for a request in flight. Send and mode requests share the message, contact,
     * social and mode fields, so if a second request is queued before the first reply arrives, the
     * first zero acknowledgement commits the second request's values.
     */
    private int _tmpReconnectPeriod = 0;
    private int _tmpReconnectDuration = 0;
    private int _tmpContactGroup = 0;
    private int _tmpMessageIndex = 0;
    private int _tmpSocialMask = 0;
    private int _tmpMode = 0;


    //============================================================
    // SYSTEM STATE
    //------------------------------------------------------------
    private boolean _gpsActive = false;
    private boolean _inStandby = false;
    private boolean _autonomous = false;
    private boolean _gpsHasFix = false;
    private boolean _gpsOperational = false;
    private boolean _transmitterOperational = false;
    /**
     * True when status bit 0x40 is clear, the opposite sense from the other flags.
     */
    private boolean _battery = false;
    private boolean _supplyGps = false;
    private int _messagesInBuffer = 0;
    private int _secondsSinceTx = 0;
    private int _secondsUntilTx = 0;
    //------------------------------------------------------------
    // MODE
    private int _currentMode = 0;
    /**
     * Mode, message index, contact group and social mask are written both by status replies and by
     * acknowledged mode or send requests, so they hold whichever of these arrived last.
     */
    private int _modePriority = 0;
    private int _predefinedMessageIndex = 0;
    private int _contactGroupIndex = 0;
    private int _socialMask = 0;
    private int _packetSize = 0;
    /**
     * Burst index and count are stored from signed bytes, so a raw 0xFF reads as -1 rather than
     * 255.
     */
    private int _burstIndex = 0;
    private int _totalBurstCount = 0;
    private int _secondsUntilSecondBurstMessage = 0;
    private int _secondsUntilThirdBurstMessage = 0;
    private int _totalMessagesTransmitted = 0;
    //------------------------------------------------------------
    // GPS
    private int _currentGpsLevel = 0;
    private int _secondsSinceGpsFix = 0;
    private boolean _lastMessageHadGps = false;
    private int _spaceVehicleCount = 0;
    private int _gpsFailureCount = 0;
    private int _gpsFixCount = 0;
    private int _averageGpsFix = 0;
    private int _totalPacketCount = 0;
    private int _penaltyTime = 0;


    public Connect(BluetoothDevice btDevice) {
        super(btDevice);
    }


    //==========================================================================
    //
    //     GETTERS
    //
    //--------------------------------------------------------------------------
    //==========================================================================

    public int reconnectBehavior()			{ return _reconnectBehavior;				}
    public int reconnectPeriod()			{ return _reconnectPeriod;					}
    public int reconnectDuration()			{ return _reconnectDuration;				}

    public double latitude()	            { return _currentLatitude;					}
    public double longitude()	            { return _currentLongitude;					}

    public boolean isGPSActive()			{ return _gpsActive;						}
    public boolean isInStandbyMode()		{ return _inStandby;						}
    public boolean isOperatingAutonomously(){ return _autonomous;						}
    public boolean doesGpsHaveAFix()		{ return _gpsHasFix;						}
    public boolean isGpsOperational()		{ return _gpsOperational;					}
    public boolean isMessageTransmitterOperational() { return _transmitterOperational;	}
    public boolean isBatteryOk()			{ return _battery;		    				}
    public boolean shouldSupplyGps()	    { return _supplyGps;		   		   		}
    public int numberOfMessagesInBuffer()	{ return _messagesInBuffer;					}
    public int secondsSinceLastTransmission()	{ return _secondsSinceTx;				}
    public int secondsUntilNextTransmission()	{ return _secondsUntilTx;				}

    public int currentModeOfOperation()		{ return _currentMode;						}
    public int currentModePriorityLevel()	{ return _modePriority;						}
    public int predefinedMessageIndex()		{ return _predefinedMessageIndex;			}
    public int contactGroupIndex()			{ return _contactGroupIndex;				}
    /**
     * Each social getter tests one bit of the committed mask; a mask of 0x02 makes
     * sendingToFacebook true and sendingToTwitter false.
     */
    public boolean sendingToFacebook()      { return (_socialMask&FACEBOOK_MASK) > 0;	}
    public boolean sendingToTwitter()       { return (_socialMask&TWITTER_MASK) > 0;	}
    public int packetSize()					{ return _packetSize;						}
    public int burstNumber()				{ return _burstIndex;						}
    public int totalBurstCount()			{ return _totalBurstCount;					}
    public int secondsUntilSecondBurstIsSent()	{ return _secondsUntilSecondBurstMessage;}
    public int secondsUntilThirdBurstIsSent()	{ return _secondsUntilThirdBurstMessage; }
    public int messagesSentInMode()			{ return _totalMessagesTransmitted;			}

    public int gpsLevel()			        { return _currentGpsLevel;					}
    public int secondsSinceGpsFix()		    { return _secondsSinceGpsFix;	        	}
    public boolean lastTransmissionHadGps() { return _lastMessageHadGps;				}
    public int satellitesInView()			{ return _spaceVehicleCount;				}
    public int totalGpsFailures()			{ return _gpsFailureCount;					}
    public int totalGpsFixes()				{ return _gpsFixCount;						}
    public int averageGpsFixTime()			{ return _averageGpsFix;					}
    public int totalPacketsTransmitted()	{ return _totalPacketCount;					}
    public int penaltyTimeRemaining()		{ return _penaltyTime;						}

    /**
     * Writes every cached value at error level under a fixed-width tag. It reads through the
     * getters, so it shows only committed state and never the pending _tmp values; values are
     * fresh only after a status or location reply has been handled.
     */
    public void logAttributes() {

        Log.e("Connect Attributes", "---------------------------------------------");

        Log.e("ESN....................", "" + esn());
        Log.e("FW MAJOR...............", "" + firmwareMajorVersion());
        Log.e("FW MINOR...............", "" + firmwareMinorVersion());

        Log.e("GPS ACTIVE.............", "" + (this.isGPSActive() ? "ACTIVE" : "INACTIVE"));
        Log.e("IN STANDBY.............", "" + (this.isInStandbyMode() ? "TRUE" : "FALSE"));
        Log.e("AUTONOMOUS.............", "" + (this.isOperatingAutonomously() ? "TRUE" : "FALSE"));
        Log.e("GPS HAS FIX............", "" + (this.doesGpsHaveAFix() ? "TRUE" : "FALSE"));
        Log.e("TRANSMITTER............", "" + (this.isMessageTransmitterOperational() ? "TRUE" : "FALSE"));
        Log.e("BATTERY................", "" + (this.isBatteryOk() ? "OK" : "DIEING"));
        Log.e("SUPPLY GPS.............", "" + (this.shouldSupplyGps() ? "TRUE" : "FALSE"));

        Log.e("MESSAGES BUFFER........", "" + this.numberOfMessagesInBuffer());
        Log.e("SEC SINCE TX...........", "" + this.secondsSinceLastTransmission());
        Log.e("SEC TIL TX.............", "" + this.secondsUntilNextTransmission());

        // Mode is narrowed to one byte before hex formatting, matching the single byte it was
        // parsed from.
        Log.e("MODE...................", "" + Util.Log.singleByteToHex((byte) this.currentModeOfOperation()));
        Log.e("MODE PRIORITY..........", "" + this.currentModePriorityLevel());
        Log.e("MESSAGE INDEX..........", "" + this.predefinedMessageIndex());
        Log.e("CONTACT INDEX..........", "" + this.contactGroupIndex());
        Log.e("FACEBOOK...............", "" + (this.sendingToFacebook() ? "TRUE" : "FALSE"));
        Log.e("TWITTER................", "" + (this.sendingToTwitter() ? "TRUE" : "FALSE"));
        Log.e("PACKET SIZE............", "" + this.packetSize());
        Log.e("SENDING BURST..........", "" + this.burstNumber());
        Log.e("TOTAL BURST............", "" + this.totalBurstCount());
        Log.e("SEC TO 2 BURST.........", "" + this.secondsUntilSecondBurstIsSent());
        Log.e("SEC TO 3 BURST.........", "" + this.secondsUntilThirdBurstIsSent());
        Log.e("TOTAL TX...............", "" + this.messagesSentInMode());

        Log.e("GPS LEVEL..............", "" + this.gpsLevel());
        Log.e("SEC SINCE FIX..........", "" + this.secondsSinceGpsFix());
        Log.e("LAST MSG HAD GPS.......", "" + this.lastTransmissionHadGps());
        Log.e("SPACE VEHICLES.........", "" + this.satellitesInView());
        Log.e("GPS FAILURES...........", "" + this.totalGpsFailures());
        Log.e("GPS FIXES..............", "" + this.totalGpsFixes());
        Log.e("AVG GPS FIX............", "" + this.averageGpsFixTime());
        Log.e("PACKET COUNT...........", "" + this.totalPacketsTransmitted());
        Log.e("PENALTY TIME...........", "" + this.penaltyTimeRemaining());

        Log.e("LATITUDE...............", "" + latitude());
        Log.e("LONGITUDE..............", "" + longitude());

        Log.e("RECONNECT BEHAVIOR.....", "" + reconnectBehavior());
        Log.e("RECONNECT PERIOD.......", "" + reconnectPeriod());
        Log.e("RECONNECT DURATION.....", "" + reconnectDuration());

        Log.e("/Connect Attributes", "---------------------------------------------");
    }

    //==========================================================================
    //
    //     REQUESTS
    //
    //--------------------------------------------------------------------------
    //==========================================================================


    private byte _byteForSocialDestination(boolean facebook, boolean twitter) {
        // Neither flag yields 0, and both yield 0x03; the same helper fills the pending mask and
        // the frame byte, so the two always agree.
        int social=0;
        if (facebook) social |= FACEBOOK_MASK;
        if (twitter) social |= TWITTER_MASK;
        return (byte) social;
    }


    //==========================================================================
    //     AUTO RECONNECT

    public void queryReconnectSettings() {
        // Query frames have no payload: start byte, total length 3 and the ID; this reply is
        // handled under ID 0x11.
        byte[] data = new byte[3];
        data[0] = (byte) 0xAA;
        data[1] = (byte) data.length;
        data[2] = (byte) 0x11; //ID

        this.enqueueCommand(data);
    }

    /**
     * These pending values are captured after the period and duration are adjusted below. An
     * acknowledged set therefore records the adjusted values that were sent.
     */
    public void setReconnectSettings(int behavior, int period, int duration) {

        //-------------------------------------------------------
        // Validate Period

        if (period < 20) period = 20;

        //-------------------------------------------------------
        // Validate Duration
        if (((duration % 30) != 0) || (duration < 30)) {
            // Rounds up to the next multiple of 30, with 30 as the floor. For 45, div is 1 and the
            // result is 60; for 0 the result is 30, while 30 and 60 pass unchanged. A negative
            // value such as -10 also becomes 30 because integer division truncates toward zero.
            int div = duration/30;
            duration = (div+1)*30;
        }

        _tmpReconnectBehavior = behavior;
        _tmpReconnectPeriod = period;
        _tmpReconnectDuration = duration;

        byte[] data = new byte[6];
        data[0] = (byte) 0xAA;
        data[1] = (byte) data.length;
        data[2] = (byte) 0x10;	//ID

        // Each setting is sent as a single byte, so only its low 8 bits go out; a period of 300 is
        // sent as 44, while the pending value keeps 300.
        data[3] = (byte) behavior;
        data[4] = (byte) period;
        data[5] = (byte) duration;

        this.enqueueCommand(data);
    }

    /**
     * Requests a mode change under ID 0x51. The message index, contact group and social mask are
     * reset to 0 in the pending values, so an acknowledged mode change clears those committed
     * fields as well as setting the mode.
     */
    public void enterMode(int mode) {

        _tmpMode = mode;
        _tmpMessageIndex = 0;
        _tmpContactGroup = 0;
        _tmpSocialMask = 0;

        byte[] data = new byte[4];
        data[0] = (byte) 0xAA;
        data[1] = (byte) data.length;
        data[2] = (byte) 0x51;	//ID

        data[3] = (byte) mode;

        this.enqueueCommand(data);
    }

    /**
     * Shared builder for both location-bearing sends under ID 0x27. It records the pending values,
     * then lays out mode, message index, contact group, social byte, 24-bit latitude, 24-bit
     * longitude and a 16-bit event code, followed by optional free text.
     */
    private void _sendMessageWithLocationData(int mode, int messageIndx, int contactIndex, boolean facebook, boolean twitter, double latitude, double longitude, int eventCode, String freetext) {

        _tmpMessageIndex = messageIndx;
        _tmpContactGroup = contactIndex;
        _tmpMode = mode;
        _tmpSocialMask = _byteForSocialDestination(facebook, twitter);


        int freeFormSize = 0;
        if (freetext != null) {
            //ensure max size
            if (freetext.length() > FREEFORM_TEXT_MESSAGE_LIMIT) freetext = freetext.substring(0,FREEFORM_TEXT_MESSAGE_LIMIT);

            // The extra byte makes room for the zero byte written ahead of the text; with null
            // text the frame is exactly 15 bytes.
            freeFormSize = freetext.getBytes().length + 1;
        }

        byte[] data = new byte[15 + freeFormSize];
        data[0] = (byte) 0xAA;
        // The length byte holds the whole frame size, header included; with 45 one-byte characters
        // that is 15 + 46 = 61.
        data[1] = (byte) data.length;
        data[2] = (byte) 0x27;	//ID


        data[3] = (byte) mode;                  //encode application mode
        data[4] = (byte) messageIndx;           //index of sent message
        data[5] = (byte) contactIndex;          //group index to use
        data[6] = _byteForSocialDestination(facebook, twitter);

        // The 24-bit coordinate goes out most significant byte first, so 0x123456 becomes 0x12,
        // 0x34, 0x56; any bits above 23 are dropped by the byte casts.
        long longVal = Util.latitudeTo24Bits(latitude);
        byte b2 = (byte)(longVal >> 16);
        byte b1 = (byte)(longVal >> 8);
        data[7] = b2;
        data[8] = b1;
        data[9] = (byte)(longVal);

        longVal = Util.longitudeTo24Bits(longitude);
        b2 = (byte)(longVal >> 16);
        b1 = (byte)(longVal >> 8);
        data[10] = b2;
        data[11] = b1;
        data[12] = (byte)(longVal);


        // Event code is sent as two bytes, high byte first, so only its low 16 bits are kept.
        data[13] = (byte)(eventCode >> 8);
        data[14] = (byte)eventCode;

        if (freetext != null) {
            // A zero byte separates the fixed fields from the text, and each character is stored
            // as its low 8 bits.
            data[15] = (byte)0;
            int textLength = freetext.length();
            for (int i = 0; i < textLength; i++)
                data[16+i] = (byte)freetext.charAt(i);
        }

        this.enqueueCommand(data);
    }

    /**
     * Predefined-message form: free text is null, so the frame ends after the event code.
     */
    public void sendLocationMessage(double latitude, double longitude, int eventCode, int messageMode, int messageIndx, int contactGroupIndex, boolean facebook, boolean twitter) {

        _sendMessageWithLocationData(
                messageMode, messageIndx, contactGroupIndex,
                facebook, twitter,
                latitude, longitude, eventCode,
                null);
    }

    public void sendLocationMessage(double latitude, double longitude, int eventCode, int messageMode, String freetext, int contactGroupIndex, boolean facebook, boolean twitter) {

        // Free-text form forces message index 0, so an acknowledgement also commits 0 as the
        // predefined message index.
        _sendMessageWithLocationData(
                messageMode, 0, contactGroupIndex,
                facebook, twitter,
                latitude, longitude, eventCode,
                freetext);
    }

    /**
     * Same layout as the location builder without the coordinate and event fields, under ID 0x26.
     * The frame is 7 bytes without text; with text, the zero separator sits at index 7 and the
     * characters start at index 8.
     */
    private void _sendMessageWithGPS(int messageIndx, int contactGroupIndex, int messageMode, boolean facebook, boolean twitter, String freetext) {

        _tmpMessageIndex = messageIndx;
        _tmpContactGroup = contactGroupIndex;
        _tmpMode = messageMode;
        _tmpSocialMask = _byteForSocialDestination(facebook, twitter);

        int freeFormSize = 0;
        if (freetext != null) {
            //ensure max size
            if (freetext.length() > FREEFORM_TEXT_MESSAGE_LIMIT) freetext = freetext.substring(0,FREEFORM_TEXT_MESSAGE_LIMIT);
            freeFormSize = freetext.getBytes().length + 1;
        }

        byte[] data = new byte[7 + freeFormSize];
        data[0] = (byte) 0xAA;
        data[1] = (byte) data.length;
        data[2] = (byte) 0x26;	//ID

        data[3] = (byte) messageMode; 			//encode application mode
        data[4] = (byte) messageIndx; 			//index of sent message
        data[5] = (byte) contactGroupIndex; 	//group index to use

        data[6] = _byteForSocialDestination(facebook, twitter);

        if (freetext != null) {
            data[7] = (byte)0;
            int textLength = freetext.length();
            for (int i = 0; i < textLength; i++)
                data[8+i] = (byte)freetext.charAt(i);
        }

        this.enqueueCommand(data);
    }


    public void sendMessage(int messageIndx, int contactGroupIndex, int messageMode, boolean facebook, boolean twitter) {

        _sendMessageWithGPS(messageIndx, contactGroupIndex, messageMode, facebook, twitter, null);
    }


    /**
     * Like the location variant, the free-text form sends index 0 and commits it on
     * acknowledgement.
     */
    public void sendMessage(String freetext, int contactGroupIndex, int messageMode, boolean facebook, boolean twitter) {

        _sendMessageWithGPS(0, contactGroupIndex, messageMode, facebook, twitter, freetext);
    }


    public void queryDeviceStatus() {

        // Unlike the other requests, this frame is sized two bytes beyond the ID and passed
        // through appendCRC before queuing; its reply is decoded by _receivedQueryStatusResponse.
        byte[] data = new byte[5];
        data[0] = (byte) 0xAA;
        data[1] = (byte) data.length;
        data[2] = (byte) 0x52;	//ID

        //-------------------------------------------------------
        appendCRC(data);

        this.enqueueCommand(data);
    }

    /**
     * Reply under ID 0x25 fills latitude and longitude through _receivedQueryLocationResponse.
     */
    public void queryLocation() {

        byte[] data = new byte[3];
        data[0] = (byte) 0xAA;
        data[1] = (byte) data.length;
        data[2] = (byte) 0x25;	//ID

        this.enqueueCommand(data);
    }

    /**
     * The 0x56 reply is matched in the response switch but changes no state and returns 0.
     */
    public void clearDeviceBuffer() {

        byte[] data = new byte[3];
        data[0] = (byte) 0xAA;
        data[1] = (byte) data.length;
        data[2] = (byte) 0x56;	//ID

        this.enqueueCommand(data);
    }

    //==========================================================================
    //
    //     RESPONSES
    //
    //--------------------------------------------------------------------------
    //==========================================================================


    @Override
    int _handleDeviceResponse(byte[] response) {

        int retValue = 0;

        // Dispatches on the ID byte at index 2. The result is the acknowledgement byte for set,
        // mode and send replies, 0 for query replies, and otherwise whatever the superclass
        // returns.
        switch (response[2]) {

            //--------------------------------------------------------
            case (byte)0x11:
                retValue = _receivedAutoReconnectSettings(response);
                break;

            case (byte)0x10:
                retValue = _receivedSetReconnectSettingsResponse(response);
                break;

            case (byte)0x56:
                break;


            case (byte)0x51:
                retValue = _receivedEnterModeResponse(response);
                break;

            // Both send variants share one handler because they commit the same pending fields.
            case (byte)0x26:
            case (byte)0x27:
                retValue = _receivedSendMessageResponse(response);
                break;

            case (byte)0x52:
                retValue = _receivedQueryStatusResponse(response);
                break;

            case (byte)0x25:
                retValue = _receivedQueryLocationResponse(response);
                break;

            // IDs not listed go to the superclass handler, whose result is returned unchanged.
            default:
                retValue = super._handleDeviceResponse(response);
                break;
        }

        return retValue;
    }


    private int _receivedQueryLocationResponse(byte[]response) {
        // Reassembles a 24-bit big-endian value. Masking after each shift removes sign extension,
        // so bytes 0x80, 0x00, 0x01 give 0x800001 rather than a negative number.
        long longVal = (response[3] << 16) & 0xFF0000;
        longVal |= (response[4] << 8) & 0xFF00;
        longVal |= (response[5]) & 0xFF;
        _currentLatitude = Util.latitudeFrom24Bits(longVal);

        longVal = (response[6] << 16) & 0xFF0000;
        longVal |= (response[7] << 8) & 0xFF00;
        longVal |= response[8] & 0xFF;
        _currentLongitude = Util.longitudeFrom24Bits(longVal);


        return 0;
    }


    /**
     * Commits the pending reconnect settings only when byte 3 is 0; any other value leaves the
     * committed settings as they were and is returned to the caller.
     */
    private int _receivedSetReconnectSettingsResponse(byte[] response) {

        int ack = response[3] & 0xFF;

        if (ack == 0) {
            _reconnectBehavior = _tmpReconnectBehavior;
            _reconnectPeriod = _tmpReconnectPeriod;
            _reconnectDuration = _tmpReconnectDuration;
        }

        return ack;
    }


    private int _receivedQueryStatusResponse(byte[] response) {

        // Bytes 3 and 4 are not read here: firmware versions come from bytes 5 and 6 and the flag
        // byte from 7. A reply shorter than 41 bytes throws ArrayIndexOutOfBoundsException on the
        // later reads.
        setFirmwareMajorVersion(response[5]);
        setFirmwareMinorVersion(response[6]);

        // SYSTEM
        _gpsActive 					= (response[7]&0x01)==0x01;
        _inStandby 					= (response[7]&0x02)!=0x00;
        _autonomous 				= (response[7]&0x04)!=0x00;
        _gpsHasFix 					= (response[7]&0x08)!=0x00;
        _gpsOperational 			= (response[7]&0x10)!=0x00;
        _transmitterOperational 	= (response[7]&0x20)!=0x00;
        // Battery reads inverted, so a flag byte of 0x09 gives GPS active, fix present and battery
        // OK, with all other flags false.
        _battery 					= (response[7]&0x40)==0x00;
        _supplyGps 					= (response[7]&0x80)!=0x00;


        _messagesInBuffer 		= response[8] & 0xff;
        // Two-byte counters are big-endian and masked, giving 0 to 65535; bytes 0x01, 0x2C give
        // 300 seconds.
        _secondsSinceTx 		= ((response[9]&0xFF) << 8) | (response[10]&0xFF);
        _secondsUntilTx 		= ((response[11]&0xFF) << 8) | (response[12]&0xFF);

        // MODE
        _currentMode 				= response[13] & 0xff;
        _modePriority 				= response[14] & 0xff;
        _predefinedMessageIndex 	= response[15] & 0xff;
        _contactGroupIndex 			= response[16] & 0xff;
        _socialMask 				= response[17] & 0xff;
        _packetSize 				= response[18] & 0xff;
        _burstIndex 				= response[19];			//signed
        _totalBurstCount 			= response[20]; 		//signed
        _secondsUntilSecondBurstMessage 	= ((response[21]&0xFF) << 8) | (response[22]&0xFF);
        _secondsUntilThirdBurstMessage 		= ((response[23]&0xFF) << 8) | (response[24]&0xFF);
        _totalMessagesTransmitted 			= ((response[25]&0xFF) << 8) | (response[26]&0xFF);

        // GPS
        _currentGpsLevel 		= response[27];
        _secondsSinceGpsFix 	= ((response[28]&0xFF) << 8) | (response[29]&0xFF);
        _lastMessageHadGps 		= (response[30]&0x01)==0x01;
        _spaceVehicleCount 		= response[31];
        _gpsFailureCount 		= response[32];
        _gpsFixCount 			= ((response[33]&0xFF) << 8) | (response[34]&0xFF);
        _averageGpsFix	 		= ((response[35]&0xFF) << 8) | (response[36]&0xFF);
        _totalPacketCount 		= ((response[37]&0xFF) << 8) | (response[38]&0xFF);
        _penaltyTime 			= ((response[39]&0xFF) << 8) | (response[40]&0xFF);

        return 0;
    }


    /**
     * Overwrites the committed settings directly with no acknowledgement check, unlike the 0x10
     * set reply.
     */
    private int _receivedAutoReconnectSettings(byte[] response) {
        // These bytes are read as unsigned values, range 0..255.
        _reconnectBehavior = response[3] & 0xFF;
        _reconnectPeriod = response[4] & 0xFF;
        _reconnectDuration = response[5] & 0xFF;
        return 0;
    }


    private int _receivedEnterModeResponse(byte[] response) {

        int ack = response[3] & 0xFF;

        // A non-zero acknowledgement leaves mode state untouched; the pending values stay until
        // the next request overwrites them.
        if (ack == 0) {
            _predefinedMessageIndex = _tmpMessageIndex;
            _contactGroupIndex = _tmpContactGroup;
            _currentMode = _tmpMode;
            _socialMask = _tmpSocialMask;
        }

        return ack;
    }

    /**
     * Same commit rule as the mode reply, applied to replies for both 0x26 and 0x27 sends.
     */
    private int _receivedSendMessageResponse(byte[] response) {

        int ack = response[3] & 0xFF;
        if (ack == 0) {
            _predefinedMessageIndex = _tmpMessageIndex;
            _contactGroupIndex = _tmpContactGroup;
            _currentMode = _tmpMode;
            _socialMask = _tmpSocialMask;
        }

        return ack;
    }

}
