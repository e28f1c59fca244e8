/*
 * Subclasses Connect so the frames it queues land in a list and bytes can be pushed into its read
 * listener without a socket. The tests then check request frames byte for byte and the state
 * parsed from replies. In this data every frame starts with 0xAA, and its second byte is the
 * frame's total length. The ESN query is 5 bytes and carries 0x05; the status reply is 41 bytes,
 * carries 0x29, and arrives split 14 and 27 across two reads.
 */
package com.dravatia.spot.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.bluetooth.BluetoothAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Request frames that Connect builds and replies that it reads, as the device protocol has them. */
@RunWith(RobolectricTestRunner.class)
public class ConnectFramesTest {

    /** Keeps the frames that Connect queues for the socket. */
    static class Recording extends Connect {
        /**
         * Frames are kept in the order enqueueCommand received them, so index 0 is the first
         * request made.
         */
        final List<byte[]> sent = new ArrayList<>();

        Recording() {
            // Robolectric's default adapter hands out a device for this fixed address; no link is
            // opened here.
            super(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        }

        @Override
        void enqueueCommand(byte[] command) {
            sent.add(command);
        }

        void read(int... bytes) {
            byte[] data = bytes(bytes);
            // Passes a null socket and the whole array length, as one socket read would.
            _bluetoothConnectionListener.socketDidReadFromDevice(null, data, data.length);
        }
    }

    static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        // Only the low 8 bits are kept, so 0xAA becomes the signed byte -86.
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    @Test
    public void buildsRequestFrames() {
        Recording connect = new Recording();
        connect.queryDeviceESN();
        connect.enterMode(208);
        connect.sendMessage("Hi", 2, 1, false, false);

        assertArrayEquals(bytes(0xAA, 0x05, 0x01, 0x50, 0xD5), connect.sent.get(0));
        // enterMode(208) ends its 4-byte frame with 0xD0, which is 208.
        assertArrayEquals(bytes(0xAA, 0x04, 0x51, 0xD0), connect.sent.get(1));
        // "Hi" travels as its ASCII bytes 0x48 0x69 at the end of a 10-byte frame.
        assertArrayEquals(bytes(0xAA, 0x0A, 0x26, 0x01, 0x00, 0x02, 0x00, 0x00, 0x48, 0x69), connect.sent.get(2));
    }

    @Test
    public void readsEsnAndStatusAcrossReads() {
        Recording connect = new Recording();
        // One read holds the ESN reply and the start of a status reply; the next read ends it.
        connect.read(0xAA, 0x07, 0x01, 0x00, 0x12, 0xD6, 0x87,
                0xAA, 0x29, 0x52, 0x00, 0x00, 0x02, 0x07, 0x79, 0x00, 0x00, 0x1E, 0x01, 0x2C, 0x0D);
        connect.read(0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x01,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x03, 0x02, 0x00, 0x05, 0x01, 0x08, 0x00, 0x00, 0x0A,
                0x00, 0x14, 0x00, 0x09, 0x00, 0x00);

        assertEquals(1234567, connect.esn());
        assertEquals(13, connect.currentModeOfOperation());
        assertFalse(connect.isBatteryOk());
        assertEquals(2, connect.gpsLevel());
        assertEquals(3, connect.messagesSentInMode());
    }

    @Test
    public void modeIsCommittedOnlyOnZeroAck() {
        Recording connect = new Recording();
        connect.enterMode(13);
        // A non-zero status byte leaves the mode at 0; only the 0x00 reply that follows commits
        // 13.
        connect.read(0xAA, 0x04, 0x51, 0x87);
        assertEquals(0, connect.currentModeOfOperation());
        connect.read(0xAA, 0x04, 0x51, 0x00);
        assertEquals(13, connect.currentModeOfOperation());
    }
}
