/*
 * Starts DebugActivity directly for a signed-in user and checks three of its controls: the
 * Bluetooth toggle, the connected-device button and the test sign-in call. Most resource ids come
 * from the SDK's R; only the sign-in call's button is in the app's R.
 */
package com.dravatia.spotconnectapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.Button;
import android.widget.ToggleButton;

import com.dravatia.spotconnectapp.Activities.DebugActivity;
import com.dravatia.spotconnectapp.Activities.Device.DeviceSelectionActivity;
import com.dravatia.spotsdk.R;

import org.junit.Test;

/** DebugActivity, started directly (BootActivity reaches it only with _launchDebug set): Bluetooth toggle, device list, test sign-in call. */
public class DebugActivityTest extends SignedIn {

    @Test
    public void toggleTurnsBluetoothOffAndAsksToTurnItOn() throws Exception {
        DebugActivity debug = show(DebugActivity.class, null);
        ToggleButton toggle = debug.findViewById(R.id.bt_state);
        // The toggle starts checked, matching the enabled default adapter.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The second tap does not enable the adapter itself; it starts the system's request to
        // enable Bluetooth, for a result.
        toggle.performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(debug).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void deviceButtonOpensTheDeviceList() throws Exception {
        DebugActivity debug = show(DebugActivity.class, null);
        Button device = debug.findViewById(R.id.connected_device);
        // With no device selected, the button shows the no-device text.
        assertEquals(debug.getString(R.string.debug_no_device), device.getText().toString());
        device.performClick();
        assertEquals(DeviceSelectionActivity.class.getName(), shadowOf(debug).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void testSignInCallShowsTheServersRefusal() throws Exception {
        DebugActivity debug = show(DebugActivity.class, null);
        // The web API refuses the call, and its refusal message reaches the user as an alert.
        debug.findViewById(com.velretor.spotconnect.app.R.id.testWrite).performClick();
        // its built-in demo account is not one of the web API's
        alertWith("Invalid user name or password");
    }
}
