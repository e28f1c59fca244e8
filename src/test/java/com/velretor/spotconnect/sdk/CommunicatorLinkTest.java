/*
 * Drives the device link end to end under Robolectric: setup installs a fresh DeviceStandIn with
 * ESN 1234567, bonds it, connects through BluetoothManager and waits for message 1541 before any
 * test calls CommunicationManager. Every reply reaches the one main-looper handler as a Message,
 * and await idles that looper until a matching copy shows up. The tests need that order: install,
 * bond, connect, then commands, with disconnect in teardown.
 */
package com.velretor.spotconnect.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velretor.spotconnect.sdk.bluetoothhandler.BluetoothManager;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.entities.response.QueryStatusEntity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceStandIn;

// BluetoothManager and CommunicationManager on the link to the stand-in device, as the app's pairing screen and services drive them.
@RunWith(RobolectricTestRunner.class)
public class CommunicatorLinkTest {
    private final List<Message> received = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles msg once handleMessage returns, so a copy is kept.
            received.add(Message.obtain(msg));
        }
    };
    private DeviceStandIn device;
    private CommunicationManager communicator;

    @Before
    public void connect() throws Exception {
        // Installing a new device ends the links of the previous test's device, whose serving loop
        // runs only while it is the current one.
        device = DeviceStandIn.install(1234567);
        device.bond();
        communicator = CommunicationManager.getInstance(Robolectric.buildActivity(Activity.class).setup().get(), handler);
        BluetoothManager.getInstance().connectWithCommunicator(DeviceStandIn.ADDRESS, handler);
        // Any command code will do here; if 1541 never comes, setup fails with the AssertionError
        // from await.
        await(1541, -1);
    }

    @After
    public void disconnect() {
        BluetoothManager.getInstance().disconnectCommunicator();
    }

    /** Idles the main looper until the handler gets what (with this "Command Code" for 1553). */
    private Message await(int what, int commandCode) throws InterruptedException {
        // 500 rounds of idling plus a 10 ms sleep give the device thread at least five seconds of
        // real time to write its replies.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : received) {
                if (m.what == what && (commandCode < 0 || m.getData().getInt("Command Code") == commandCode)) {
                    // Clearing on a match also drops older unmatched messages, so a later await
                    // cannot pick up a stale reply.
                    received.clear();
                    return m;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + what + " " + commandCode);
    }

    @Test
    public void esnLandsInCommunicatorInfo() throws Exception {
        assertEquals(DeviceStandIn.ADDRESS, CommunicatorInfo.getInstance().getCommunicatorMACAddress());
        communicator.getCommunicatorId();
        await(1553, 1);
        // The ESN 1234567 given at install comes back as the ID "0-1234567".
        assertEquals("0-1234567", CommunicatorInfo.getInstance().getCommunicatorID());
    }

    @Test
    public void statusArrivesAsQueryStatusEntity() throws Exception {
        communicator.getCommunicatorStatus();
        QueryStatusEntity status = (QueryStatusEntity) await(1553, 52).obj;
        assertEquals(DeviceStandIn.FIRMWARE_MAJOR, status.getFirmwareVersionMajorNumber());
        // Nothing has been transmitted since install, so the count starts at 0.
        assertEquals(0, status.getTotalMessagesTransmittedInCurrentMode());
    }

    @Test
    public void sentMessageIsAcknowledgedAndCounted() throws Exception {
        communicator.sendMessage("Hi", 1, 0, 2, 0, false, 0);
        // Command code 38 is the acknowledgement of the send.
        assertNotNull(await(1553, 38));
        // the new mode shows first, the message goes out a few seconds later
        communicator.getCommunicatorStatus();
        // This first status only moves the waiting message on; it counts nothing yet.
        await(1553, 52);
        // Ten seconds on the looper's clock pass the five seconds after which the device sends the
        // waiting message, so the next status counts it as 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        communicator.getCommunicatorStatus();
        assertEquals(1, ((QueryStatusEntity) await(1553, 52).obj).getTotalMessagesTransmittedInCurrentMode());
        assertEquals("Hi", device.lastText());
    }

    @Test
    public void disconnectedCommunicatorTakesNoCommands() throws Exception {
        BluetoothManager.getInstance().disconnectCommunicator();
        // The test expects 1543 both after the disconnect and as the only answer to a status
        // request while disconnected.
        await(1543, -1);
        assertFalse(CommunicatorInfo.getInstance().isCommunicatorConnected());
        communicator.getCommunicatorStatus();
        await(1543, -1);
    }
}
