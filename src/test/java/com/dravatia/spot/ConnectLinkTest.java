/*
 * Drives the Bluetooth link to a device installed by DeviceStandIn with ESN 1234567, through the
 * library's Connect class under Robolectric. A listener copies connection states and device
 * messages into two blocking queues. Each test bonds the device, opens the link, sends queries and
 * waits for replies by command byte, then checks the values the Connect object parsed from them.
 * The link is closed after every test.
 */
package com.dravatia.spot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravatia.bluetooth.BluetoothManager;
import com.dravatia.spot.device.Connect;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spot.device.SPOTDeviceListener;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceStandIn;

/** The library's link to the stand-in device: connect, ESN, status and a send, as the app drives them. */
@RunWith(RobolectricTestRunner.class)
public class ConnectLinkTest {
    /**
     * Blocking queues let the test wait up to five seconds for a callback instead of checking
     * once.
     */
    private final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
    /**
     * Each entry is {message, errorState} as given to deviceReceivedMessage.
     */
    private final BlockingQueue<int[]> messages = new LinkedBlockingQueue<>();
    private Connect connect;

    private final SPOTDeviceListener listener = new SPOTDeviceListener() {
        @Override
        public void deviceConnectionStateChanged(SPOTDevice device, int connectionState) {
            states.add(connectionState);
        }

        @Override
        public void deviceReceivedMessage(SPOTDevice device, int deviceMessage, int errorState) {
            messages.add(new int[] {deviceMessage, errorState});
        }
    };

    /**
     * Fails the test unless the first state reported within five seconds is connected.
     */
    private void open(SPOTDevice device) throws InterruptedException {
        connect = (Connect) device;
        connect.registerListener(listener);
        connect.openBluetoothConnection();
        assertEquals(SPOTDevice.CONNECTION_STATE_CONNECTED, (int) states.poll(5, TimeUnit.SECONDS));
    }

    /** Waits for the reply with this command byte and gives its status. */
    private int reply(int command) throws InterruptedException {
        // Messages with other command bytes are dropped on the way, so waiting for 0x52 after 1
        // needs the replies to arrive in that order; five seconds without any message ends in an
        // AssertionError.
        for (int[] m; (m = messages.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (m[0] == command) return m[1];
        }
        throw new AssertionError("no reply " + command);
    }

    @After
    public void close() {
        if (connect != null) connect.closeBluetoothConnection();
    }

    @Test
    public void pairedDeviceGivesEsnAndStatus() throws Exception {
        DeviceStandIn standIn = DeviceStandIn.install(1234567);
        standIn.bond();
        // Battery low and GPS level 2 are set before connecting so the status reply can be checked
        // against them.
        standIn.setBatteryLow(true);
        standIn.setGpsLevel(2);
        open(new BluetoothManager().pairedSPOTDevices().get(0));

        connect.queryDeviceESN();
        connect.queryDeviceStatus();
        // Waits for the ESN reply and then the status reply, in the order the queries were sent.
        reply(1);
        reply(0x52);
        assertEquals(1234567, connect.esn());
        assertFalse(connect.isBatteryOk());
        assertEquals(2, connect.gpsLevel());
    }

    @Test
    public void commandAskedBeforeOpeningLeavesTheLinkWorking() throws Exception {
        DeviceStandIn.install(1234567).bond();
        // The device object is made from the address before the link is open, so the first query
        // is issued with no socket.
        connect = (Connect) SPOTDevice.deviceFromBluetoothIdentifier(DeviceStandIn.ADDRESS);
        connect.queryDeviceESN();
        open(connect);

        // the early command may be dropped while the socket opens; the queue still sends the next ones
        connect.queryDeviceESN();
        reply(1);
        assertEquals(1234567, connect.esn());
    }

    @Test
    public void sendIsAcknowledgedAndCounted() throws Exception {
        DeviceStandIn.install(1234567).bond();
        open(SPOTDevice.deviceFromBluetoothIdentifier(DeviceStandIn.ADDRESS));

        connect.sendMessage("On my way", 2, 1, false, false);
        // The 0x26 reply must carry status 0.
        assertEquals(0, reply(0x26));
        // the new mode shows first, the message goes out a few seconds later
        connect.queryDeviceStatus();
        reply(0x52);
        // Advances the main looper by ten seconds so the delayed send can run before the second
        // status query.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        connect.queryDeviceStatus();
        reply(0x52);
        // Mode 1 and group index 2 match the arguments given to sendMessage, and one message
        // counts as sent in that mode.
        assertEquals(1, connect.currentModeOfOperation());
        assertEquals(2, connect.contactGroupIndex());
        assertEquals(1, connect.messagesSentInMode());
    }
}
