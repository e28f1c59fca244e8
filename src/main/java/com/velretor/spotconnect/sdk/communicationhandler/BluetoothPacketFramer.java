/*
 * Builds outgoing request frames as byte arrays, each laid out as a 0xAA header byte, a length
 * byte equal to the frame's total size, a command code, then any command fields. The class keeps
 * no fields, so the builders are independent and can be called in any order; the only shared state
 * they read is the SDKSharedData debug flag and the SpotSDKLogger singleton. The two message
 * builders write into an oversized scratch buffer, then trim it to the bytes actually written and
 * patch the length byte to match. The other builders fill a fixed-size array directly, and some
 * dump every byte always while others do so only in debug mode.
 */
package com.velretor.spotconnect.sdk.communicationhandler;

import com.velretor.spotconnect.sdk.logger.SpotSDKLogger;
import com.velretor.spotconnect.sdk.utils.GlobalConstants;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

import java.util.logging.Level;

/**
 * Used to format and prepare Bluetooth packets for sending.
 */
public class BluetoothPacketFramer implements GlobalConstants.CommandCode
{

    /**
     * 
     * @param  sMsgFreeText         As String
     * @param  messageType          As integer
     * @param  iPreDefinedMessageId As integer
     * @param  iGroupId             As integer
     * @param  iSocialDestination   As integer
     * @param  iPayloadType         As integer
     * 
     * @return packet   	 As byte[]
     * 
     * create the packet for SendThisMessage With GPS Command
     */
    protected byte[] createSendThisMessageWithGPSPacket(String sMsgFreeText, int messageType , int iPreDefinedMessageId, int iGroupId, int iSocialDestination, int iPayloadType) 
    {
        // pos is the write cursor: after each field it equals the number of bytes written so far,
        // and its final value becomes both the frame size and the length byte.
        int pos = 0;
        byte[] tempPacket = null;
        byte[] freeMsgBuffer = null;
        byte[] packet = null;
        // The base size is 8 bytes: header, length, command, message type, predefined id, group
        // id, destination id and the payload-type byte.
        int byteArrayLength = 8;
        int payloadType=0;

        // This packet type is for send this message packet with 
        // pre-defined message(P) or free text message(F).
        
        if (sMsgFreeText != null && sMsgFreeText.trim().length() > 0) {
            // String.getBytes() uses the platform default charset, so non-ASCII text can need more
            // bytes than it has characters. Whitespace-only text is rejected by the trim check
            // above, but accepted text is encoded untrimmed, leading and trailing spaces included.
            freeMsgBuffer =  sMsgFreeText.getBytes();
            byteArrayLength = byteArrayLength + freeMsgBuffer.length;                       
        }
        else
        {           
        	// Without text the payload-type byte is not written either, so the frame is 7 bytes:
        	// 0xAA, 7, 0x26, type, predefined id, group, destination.
        	byteArrayLength = 7;
        }
        
        // This size log runs whether or not debug mode is on, and it reports the scratch size,
        // which can exceed the final frame size.
        SpotSDKLogger.getInstance().logToConsole(Level.INFO,this.getClass().getSimpleName(), "LENGTH OF THE BYTES REQUESTED IN SEND THIS WITH GPS REQ : "+byteArrayLength);
        tempPacket = new byte[byteArrayLength];

        tempPacket[pos++] = (byte) 0xaa;                                                   // header
        // This value is provisional. The byte cast keeps only the low 8 bits, and the byte is
        // overwritten with pos once all fields are in place.
        tempPacket[pos++] =  (byte) byteArrayLength;   											// length
        tempPacket[pos++] = (byte) 0x26; 					                                // command code request (send message with GPS)
        tempPacket[pos++] = (byte) messageType;                                             // message type
        tempPacket[pos++] = (byte) iPreDefinedMessageId;                                    // For pre-defined message Id if it change otherwise its 0x00.
        tempPacket[pos++] = (byte) iGroupId;                                                // group id
        tempPacket[pos++] = (byte) iSocialDestination;                                      // SocialDestination id
        // The payload-type byte comes from the local payloadType, which is 0 here. It is written
        // whenever text is present, even when a predefined id is also given.
        if( (freeMsgBuffer != null)){
        	tempPacket[pos++] =  (byte) payloadType;  // payload type
        }
        // Text is copied only when the predefined id is 0, and it is capped at 45 bytes. For
        // example, 60 bytes of text give a 68-byte scratch buffer but pos = 8 + 45 = 53. With text
        // and a nonzero id, pos stops at 8 and the rest of the scratch buffer is dropped.
        if( (freeMsgBuffer != null) && ( iPreDefinedMessageId == 0) ){
            System.arraycopy(freeMsgBuffer , 0,tempPacket, pos, ( freeMsgBuffer.length < 45) ? freeMsgBuffer.length : 45 );
            pos = pos + (( freeMsgBuffer.length < 45) ? freeMsgBuffer.length : 45);
        }

        // packet length
        tempPacket[1] = (byte) pos;
        // Trimming to pos drops the unused tail, and the length byte was just set to pos, so the
        // two always agree. For example, "HELLO" with id 0 gives a 13-byte frame whose length byte
        // is 13.
        packet = new byte[pos];
        System.arraycopy(tempPacket, 0, packet, 0, pos);

        // The byte dump appears only in debug mode. Each byte is printed as signed decimal and,
        // through & 0xff, as unsigned hex, so the header shows as -86 and AA.
        if(SDKSharedData.getInstance().isDebuggerEnable())
        {
            SpotSDKLogger.getInstance().logToConsole(Level.INFO,BluetoothPacketFramer.class.getSimpleName(), "********Request Packets for SendThis Message With GPS Packet*************"); 
            SpotSDKLogger.getInstance().logToFile(Level.INFO,   "********** Request Packets for SendThis Message With GPS Packet **********");
            for (int i = 0; i < packet.length; i++) 
            {			
                SpotSDKLogger.getInstance().logToConsole(Level.INFO,BluetoothPacketFramer.class.getSimpleName(), "packet["+i+"] : "+packet[i]+"     Bit Values: "+Integer.toString(packet[i] & 0xff, 16).toUpperCase() );
                SpotSDKLogger.getInstance().logToFile(Level.INFO,   "packet["+i+"] : "+packet[i]+"     Bit Values: "+Integer.toString(packet[i] & 0xff, 16).toUpperCase() );
            }	
        }

        // Clearing these locals does not affect the result: packet is a separate array filled by
        // arraycopy.
        tempPacket = null;
        freeMsgBuffer =  null;
        return packet;  
    }

    /**
     * create the packet for SendThisMessage Command
     * @param latitude
     * @param longitude
     * @param sMsgFreeText
     * @param messageType
     * @return Packet as byte[]
     */
    protected byte[] createSendThisMessagePacket(long latitude,long longitude, String sMsgFreeText, int messageType,int iPreDefinedMessageId, int iGroupId, int iSocialDestination, long altitude, int iPayloadType) 
    {
        // pos works as the cursor and final length here too. The fixed fields end at offset 15,
        // and text, when sent, starts at offset 16.
        int pos = 0;
        byte[] tempPacket = null;
        byte[] freeMsgBuffer = null;
        byte[] packet = null;
        // The base size is 16 bytes: seven leading fields, 3 latitude bytes, 3 longitude bytes and
        // 2 altitude bytes make 15, plus one payload-type byte that is written only together with
        // text.
        int byteArrayLength = 16;
        int payloadType =0;
        // This packet type is for send this message packet with 
        // pre-defined message(P) or free text message(F).
        
        if (sMsgFreeText != null && sMsgFreeText.trim().length() > 0) {
            // As in the GPS variant, the text is encoded with the default charset and stays
            // untrimmed.
            freeMsgBuffer =  sMsgFreeText.getBytes();
            byteArrayLength = byteArrayLength + freeMsgBuffer.length;                       
        }
        
        // This log is unconditional, and the size it reports is the scratch size, not necessarily
        // the final frame size.
        SpotSDKLogger.getInstance().logToConsole(Level.INFO,BluetoothPacketFramer.class.getSimpleName(), "LENGTH OF THE BYTES REQUESTED IN SEND THIS REQ : "+byteArrayLength);
        
        tempPacket = new byte[byteArrayLength];

        tempPacket[pos++] = (byte) 0xaa;                                                 // header
        // This value is provisional and is replaced by pos after the fields are written.
        tempPacket[pos++] = (byte) byteArrayLength;  // length 
        tempPacket[pos++] = (byte) 0x27;                                                    // command code request (send message)
        tempPacket[pos++] = (byte) messageType;                                             // message type
        tempPacket[pos++] = (byte) iPreDefinedMessageId;                                    // For pre-defined message Id if it change otherwise its 0x00.
        tempPacket[pos++] = (byte) iGroupId;                                                // group id
        tempPacket[pos++] = (byte) iSocialDestination;                                      // SocialDestination id
        // Only the low 24 bits of latitude are sent, big-endian, and higher bits are lost in the
        // byte casts. For example, 0x123456 becomes 0x12, 0x34, 0x56. A negative value contributes
        // the low 24 bits of its two's complement form.
        tempPacket[pos++] = (byte) (latitude >> 16);
        tempPacket[pos++] = (byte) (latitude >>  8);
        tempPacket[pos++] = (byte) (latitude);
        // Longitude is packed the same way, as its low 24 bits in big-endian order.
        tempPacket[pos++] = (byte) (longitude >> 16);
        tempPacket[pos++] = (byte) (longitude >>  8);
        tempPacket[pos++] = (byte) (longitude);
        // Altitude is sent as its low 16 bits, big-endian. For example, 1000 becomes 0x03, 0xE8.
        tempPacket[pos++] = (byte) (altitude >>  8); // altitude
        tempPacket[pos++] = (byte) (altitude);
        
        // With text and predefined id 0, the payload-type byte (local value 0) goes at offset 15
        // and the text starts at 16, capped at 45 bytes. Otherwise pos stays at 15, and the
        // 16-byte scratch buffer is trimmed to a 15-byte frame.
        if( (freeMsgBuffer != null) && ( iPreDefinedMessageId == 0) ){
        	tempPacket[pos++] = (byte) payloadType;
        	 System.arraycopy(freeMsgBuffer , 0,tempPacket, pos, ( freeMsgBuffer.length < 45) ? freeMsgBuffer.length : 45 );
             // pos is recomputed from the fixed offset 16 rather than advanced. This matches the
             // cursor because the payload-type byte has just moved pos to 16. For example, 70
             // bytes of text give 16 + 45 = 61.
             pos = 16 + (( freeMsgBuffer.length < 45) ? freeMsgBuffer.length : 45);
        	
        }

        
     // packet length
        tempPacket[1] = (byte) pos;
        // The scratch buffer is trimmed to the bytes actually written, so the returned frame size
        // equals the length byte.
        packet = new byte[pos];
        System.arraycopy(tempPacket, 0, packet, 0, pos);

        // The per-byte dump is gated on debug mode, as in the GPS message builder.
        if(SDKSharedData.getInstance().isDebuggerEnable())
        {
            SpotSDKLogger.getInstance().logToConsole(Level.INFO,BluetoothPacketFramer.class.getSimpleName(), "********Request Packets for SendThis Message *************");
            SpotSDKLogger.getInstance().logToFile(Level.INFO,"********Request Packets for SendThis Message *************");

            for (int i = 0; i < packet.length; i++) 
            {			
                SpotSDKLogger.getInstance().logToConsole(Level.INFO,BluetoothPacketFramer.class.getSimpleName(), "packet["+i+"] : "+packet[i]+"     Bit Values: "+Integer.toString(packet[i] & 0xff, 16).toUpperCase() );
                SpotSDKLogger.getInstance().logToFile(Level.INFO, "packet["+i+"] : "+packet[i]+"     Bit Values: "+Integer.toString(packet[i] & 0xff, 16).toUpperCase() );
            }	
        }

        tempPacket = null;
        freeMsgBuffer =  null;
        return packet;  
    }

    /**
     * Create Enter Mode Packet
     * @param newMode
     * @return Packet as byte[]
     */
    protected byte[] createEnterModePacket(GlobalConstants.CommunicatorMode newMode) 
    {
        // The frame is 4 bytes: header, length 4, command 0x51 and the mode code. getCode() is
        // truncated to its low 8 bits, and a null newMode throws NullPointerException at that
        // call.
        byte[] packet = new byte[4];
        int pos = 0;
        packet[pos++] = (byte) 0xaa;                 // header
        packet[pos++] = (byte) packet.length;
        packet[pos++] = (byte) 0x51;                 // enter mode request
        packet[pos++] = (byte) newMode.getCode();

        // This dump runs only in debug mode.
        if(SDKSharedData.getInstance().isDebuggerEnable())
        {
            SpotSDKLogger.getInstance().logToConsole(Level.INFO,BluetoothPacketFramer.class.getSimpleName(),"********EnterModePacket *************");
            SpotSDKLogger.getInstance().logToFile(Level.INFO,"********EnterModePacket *************");

            for (int i = 0; i < packet.length; i++) 
            {			
                SpotSDKLogger.getInstance().logToConsole(Level.INFO,BluetoothPacketFramer.class.getSimpleName(), "packet["+i+"] : "+packet[i]+"     Bit Values: "+Integer.toString(packet[i] & 0xff, 16).toUpperCase());
                SpotSDKLogger.getInstance().logToFile(Level.INFO, "packet["+i+"] : "+packet[i]+"     Bit Values: "+Integer.toString(packet[i] & 0xff, 16).toUpperCase());
            }
        }

        return packet;  
    }

    /**
     * Create Query status Packet
     * @return Packet as byte[]
     */
    protected byte[] createQueryStatusPacket() 
    {
        // The frame is a fixed 3 bytes: header, length 3 and command 0x52, with no payload.
        byte[] packet = new byte[3];
        int pos = 0;
        packet[pos++] = (byte) 0xaa;                 // header
        packet[pos++] = (byte) packet.length;
        packet[pos++] = (byte) 0x52;                 // query communicator status request
        
        // This dump runs only in debug mode.
        if(SDKSharedData.getInstance().isDebuggerEnable())
        {
            SpotSDKLogger.getInstance().logToConsole(Level.INFO,BluetoothPacketFramer.class.getSimpleName(), "********QueryStatusPacket *************");
            SpotSDKLogger.getInstance().logToFile(Level.INFO, "********QueryStatusPacket *************");

            for (int i = 0; i < packet.length; i++) 
            {			
                SpotSDKLogger.getInstance().logToConsole(Level.INFO,BluetoothPacketFramer.class.getSimpleName(), 
                        "packet["+i+"] : "+packet[i]+"     Bit Values: "+Integer.toString(packet[i] & 0xff, 16).toUpperCase() );
                SpotSDKLogger.getInstance().logToFile(Level.INFO,    
                        "packet["+i+"] : "+packet[i]+"     Bit Values: "+Integer.toString(packet[i] & 0xff, 16).toUpperCase() );
            }	
        }

        return packet;  
    }

    /**
     * 
     * create Turn ON GPS Packet
     */
    protected byte[] createTurnOnGPSPacket(){
        // The frame is a fixed 3 bytes with command 0x53 and no payload.
        byte[] packet = new byte[3];
        int pos = 0;
        packet[pos++] = (byte) 0xaa;                 // header
        packet[pos++] = (byte) packet.length;
        packet[pos++] = (byte) 0x53;                 // turn GPS on request

        // Unlike the status and mode builders, this builder logs its header and every byte each
        // time it is called, regardless of the debug flag. The builders below behave the same way.
        SpotSDKLogger.getInstance().logToConsole(Level.INFO,BluetoothPacketFramer.class.getSimpleName() ,"********Request Packets for Turn ON GPS mode Packet*************");
        SpotSDKLogger.getInstance().logToFile(Level.INFO,    "********Request Packets for Turn ON GPS mode *************");

        for (int i = 0; i < packet.length; i++) 
        {			
            SpotSDKLogger.getInstance().logToConsole(Level.INFO,BluetoothPacketFramer.class.getSimpleName(), "packet["+i+"] : "+packet[i]+"     Bit Values: "+Integer.toString(packet[i] & 0xff, 16).toUpperCase() );
            SpotSDKLogger.getInstance().logToFile(Level.INFO,    "packet["+i+"] : "+packet[i]+"     Bit Values: "+Integer.toString(packet[i] & 0xff, 16).toUpperCase() );
        }
        return packet;
    }

    /**
     * Builds the 3-byte turn-off request: header, length 3 and command 0x55. Its byte dump is
     * written unconditionally.
     */
    protected byte[] createTurnOffGPSPacket(){
        byte[] packet = new byte[3];

        int pos = 0;
        packet[pos++] = (byte) 0xaa;                 // header
        packet[pos++] = (byte) packet.length;
        packet[pos++] = (byte) 0x55;                 // turn GPS off request

        SpotSDKLogger.getInstance().logToConsole(Level.INFO,BluetoothPacketFramer.class.getSimpleName(), "********Request Packets for Turn OFF GPS mode *************");
        SpotSDKLogger.getInstance().logToFile(Level.INFO, "********Request Packets for Turn OFF GPS mode *************");

        for (int i = 0; i < packet.length; i++) 
        {			
            SpotSDKLogger.getInstance().logToConsole(Level.INFO, BluetoothPacketFramer.class.getSimpleName(),"packet["+i+"] : "+packet[i]+"     Bit Values: "+Integer.toString(packet[i] & 0xff, 16).toUpperCase() );
            SpotSDKLogger.getInstance().logToFile(Level.INFO,"packet["+i+"] : "+packet[i]+"     Bit Values: "+Integer.toString(packet[i] & 0xff, 16).toUpperCase() );
        }
        return packet;
    }

    /**
     * Builds a 4-byte request with command 0x54 followed by one argument byte. secondsToLeaveOn
     * keeps only its low 8 bits, so 300 is sent as 44, and values 128 to 255 print as negative in
     * the decimal dump while the hex column shows them unsigned.
     */
    protected byte[] createQueryGPSPacket(int secondsToLeaveOn)
    {
        byte[] packet = new byte[4];
        int pos = 0;
        packet[pos++] = (byte) 0xaa;                 // header
        packet[pos++] = (byte) packet.length;
        packet[pos++] = (byte) 0x54;                 // query GPS request
        packet[pos++] = (byte) secondsToLeaveOn;	

        SpotSDKLogger.getInstance().logToConsole(Level.INFO,BluetoothPacketFramer.class.getSimpleName() , "********Request Packets for Query GPS mode *************");
        SpotSDKLogger.getInstance().logToFile(Level.INFO, "********Request Packets for  Query GPS mode *************");

        for (int i = 0; i < packet.length; i++) 
        {			
            SpotSDKLogger.getInstance().logToConsole(Level.INFO,BluetoothPacketFramer.class.getSimpleName(), "packet["+i+"] : "+packet[i]+"     Bit Values: "+Integer.toString(packet[i] & 0xff, 16).toUpperCase() );
            SpotSDKLogger.getInstance().logToFile(Level.INFO,    "packet["+i+"] : "+packet[i]+"     Bit Values: "+Integer.toString(packet[i] & 0xff, 16).toUpperCase() );
        }
        return packet;
    }



    /**
     * Builds the 3-byte request with command 0x56, no payload, and an unconditional byte dump.
     */
    protected byte[] createClearBufferPacket() 
    {
        byte[] packet = new byte[3];
        int pos = 0;
        packet[pos++] = (byte) 0xaa;                 // header
        packet[pos++] = (byte) packet.length;
        packet[pos++] = (byte) 0x56;                 // clear buffer request

        SpotSDKLogger.getInstance().logToConsole(Level.INFO,BluetoothPacketFramer.class.getSimpleName() , "********Request Packets for  Clear buffer mode *************");
        SpotSDKLogger.getInstance().logToFile(Level.INFO, "********Request Packets for Clear buffer mode *************");

        for (int i = 0; i < packet.length; i++) 
        {			
            SpotSDKLogger.getInstance().logToConsole(Level.INFO,BluetoothPacketFramer.class.getSimpleName(), "packet["+i+"] : "+packet[i]+"     Bit Values: "+Integer.toString(packet[i] & 0xff, 16).toUpperCase() );
            SpotSDKLogger.getInstance().logToFile(Level.INFO,    "packet["+i+"] : "+packet[i]+"     Bit Values: "+Integer.toString(packet[i] & 0xff, 16).toUpperCase() );
        }
        return packet;


    }

    /**
     * Builds the 3-byte request with command 0x25, no payload, and an unconditional byte dump.
     */
    protected byte[] createQueryLocationPacket() 
    {
        byte[] packet = new byte[3];
        int pos = 0;
        packet[pos++] = (byte) 0xaa;                 // header
        packet[pos++] = (byte) packet.length;
        packet[pos++] = (byte) 0x25;                 // query current location request


        SpotSDKLogger.getInstance().logToConsole(Level.INFO,BluetoothPacketFramer.class.getSimpleName() , "********Request Packets for  Query Location mode *************");
        SpotSDKLogger.getInstance().logToFile(Level.INFO, "********Request Packets for Query Location mode *************");

        for (int i = 0; i < packet.length; i++) 
        {			
            SpotSDKLogger.getInstance().logToConsole(Level.INFO,BluetoothPacketFramer.class.getSimpleName(), "packet["+i+"] : "+packet[i]+"     Bit Values: "+Integer.toString(packet[i] & 0xff, 16).toUpperCase() );
            SpotSDKLogger.getInstance().logToFile(Level.INFO,    "packet["+i+"] : "+packet[i]+"     Bit Values: "+Integer.toString(packet[i] & 0xff, 16).toUpperCase() );
        }
        return packet;

    }

    /**
     * Builds the 3-byte request with command 0x01, no payload. As with the other fixed frames, the
     * length byte is taken from packet.length, so it always equals the array size.
     */
    protected byte[] createQueryEsnPacket() 
    {
        byte[] packet = new byte[3];

        int pos = 0;
        packet[pos++] = (byte) 0xaa;                 // header
        packet[pos++] = (byte) packet.length;
        packet[pos++] = (byte) 0x01;                 // query ESN request

        SpotSDKLogger.getInstance().logToConsole(Level.INFO,BluetoothPacketFramer.class.getSimpleName(), "********Request Packets for   Query ESN mode *************");
        SpotSDKLogger.getInstance().logToFile(Level.INFO, "********Request Packets for Query ESN mode *************");

        for (int i = 0; i < packet.length; i++) 
        {			
            SpotSDKLogger.getInstance().logToConsole(Level.INFO, BluetoothPacketFramer.class.getSimpleName(),"packet["+i+"] : "+packet[i]+"     Bit Values: "+Integer.toString(packet[i] & 0xff, 16).toUpperCase() );
            SpotSDKLogger.getInstance().logToFile(Level.INFO,"packet["+i+"] : "+packet[i]+"     Bit Values: "+Integer.toString(packet[i] & 0xff, 16).toUpperCase() );
        }
        return packet;

    }

}
