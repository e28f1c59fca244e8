/*
 * Starts LauncherPairingActivity with Bluetooth enabled and a DeviceStandIn of ESN 1234567 bonded,
 * taps the device's row and checks that the app connects, records communicator ID "0-1234567" and
 * moves on to LoginActivity.
 */
package com.velretor.spotconnect.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.velretor.spotconnect.app.ui.activity.LauncherPairingActivity;
import com.velretor.spotconnect.app.ui.activity.LoginActivity;
import com.velretor.spotconnect.sdk.bluetoothhandler.BluetoothManager;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceStandIn;

// The pairing screen with the stand-in device paired and nobody signed in.
@RunWith(RobolectricTestRunner.class)
public class LauncherPairingActivityTest {
    private LauncherPairingActivity activity;

    @Before
    public void open() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The device is installed and bonded before the activity is built, so it is already
        // present when the screen first fills its list.
        DeviceStandIn.install(1234567).bond();
        activity = Robolectric.buildActivity(LauncherPairingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        // The link opened by the tap is closed after each test, so it is not carried over into the
        // next one.
        BluetoothManager.getInstance().disconnectCommunicator();
    }

    @Test
    public void tappingItConnectsReadsTheEsnAndLeadsToLogin() throws Exception {
        ExpandableListView list = (ExpandableListView) activity.getExpandableListView();
        // Position 1 is the row just after the first group header at position 0, where the bonded
        // device is shown.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent next = null;
        // Connecting and reading the ESN happen off the main thread, so the loop sleeps and drains
        // the main looper up to 500 times, roughly five seconds, until a started activity is
        // recorded.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0-1234567", CommunicatorInfo.getInstance().getCommunicatorID());
    }
}
