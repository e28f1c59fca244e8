/*
 * Drives the pairing and sign-in screens through AccountStandIns, calling up(1234567) before each
 * test and down() after it. The tests cover connecting to a stored device on start and listing,
 * refreshing and helping with found devices. They also cover signing in online with the region
 * stored and later signing in from what that sign-in cached, refused sign-ins with their dialog
 * messages, and the SOS slider used before signing in.
 */
package com.velretor.spotconnect.app;

import static com.velretor.spotconnect.app.AccountStandIns.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.SeekBar;

import com.velretor.spotconnect.app.ui.activity.DeviceNotConnectedActivity;
import com.velretor.spotconnect.app.ui.activity.HomeScreen;
import com.velretor.spotconnect.app.ui.activity.LauncherPairingActivity;
import com.velretor.spotconnect.app.ui.activity.LoginActivity;
import com.velretor.spotconnect.app.ui.activity.SosActivity;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.app.ui.databinder.BlueToothDeviceDataBinder;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebApiStandIn;

// Pairing and sign-in from LauncherPairingActivity, against the stand-ins.
@RunWith(RobolectricTestRunner.class)
public class PairingSignInTest {
    @Before
    public void setUp() throws Exception {
        up(1234567);
    }

    @After
    public void tearDown() {
        down();
    }

    @Test
    public void storedDeviceConnectsOnStartAndLeadsToSignIn() throws Exception {
        LoginActivity login = pairedToSignIn();
        assertEquals("0-1234567", CommunicatorInfo.getInstance().getCommunicatorID());
        assertFalse(login.isFinishing());
    }

    @Test
    public void pairingListsFoundDevicesRefreshesAndHelpsWhenNoneIsFound() throws Exception {
        LauncherPairingActivity pairing = Robolectric.buildActivity(LauncherPairingActivity.class).setup().get();
        BlueToothDeviceDataBinder devices = pairing.getExpandableListAdapter();
        // The adapter holds two groups: group 0 for the bonded device and group 1 for devices
        // reported by discovery.
        until(() -> devices.getGroupCount() == 2);
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("02:00:00:00:00:02");
        shadowOf(found).setName("Trail_Beacon");
        // Discovery reports a device as an ACTION_FOUND broadcast carrying it in EXTRA_DEVICE; its
        // row text is the name and the address on two lines.
        pairing.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        until(() -> devices.getChildrenCount(1) > 0);
        assertEquals(1, devices.getChildrenCount(1));
        assertEquals("Trail_Beacon\n02:00:00:00:00:02", devices.getChild(1, 0));

        pairing.findViewById(R.id.btnRefresh_devicepairing).performClick();
        // Refresh rebuilds the groups, leaving the bonded device in group 0 and nothing in the
        // found group.
        until(() -> pairing.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals(1, pairing.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(0, pairing.getExpandableListAdapter().getChildrenCount(1));
        pairing.findViewById(R.id.noDeviceFound).performClick();
        started(DeviceNotConnectedActivity.class);
    }

    @Test
    public void signInStoresTheRegionAndLaterWorksOfflineFromTheCache() throws Exception {
        // This test runs with ESN 7654321 instead of the one setUp chose before sailor signs in.
        up(7654321);
        LoginActivity login = pairedToSignIn();
        signIn(login, "sailor", "anchor-7");
        started(HomeScreen.class);
        assertEquals("REG_EU", UserSharedPreference.getInstance(login).getUserBusinessRegion());
        assertTrue(UserSharedPreference.getInstance(login).isAlreadyLoggedIn());

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // After offline(login), a wrong password gets the invalid-credentials message while the
        // password used online still reaches HomeScreen, so this sign-in relies on what the first
        // one stored.
        offline(login);
        signIn(login, "sailor", "anchor-8");
        assertEquals(login.getString(R.string.login_invalid_username_password), dialogText());
        signIn(login, "sailor", "anchor-7");
        started(HomeScreen.class);
    }

    @Test
    public void refusedSignInsShowTheirMessages() throws Exception {
        LoginActivity login = pairedToSignIn();
        signIn(login, "hiker", "trail-mix-41");
        // Waiting until btnSignIn is enabled again lets the refused attempt finish before its
        // dialog is read.
        until(() -> login.btnSignIn.isEnabled());
        assertEquals("Invalid user name or password", dialogText());
        assertFalse(UserSharedPreference.getInstance(login).isAlreadyLoggedIn());

        // Changing "2.0" to "1.0" in the WebApiStandIn property's base URL sends the calls to a
        // path that answers with HTTP 404, which the app shows as its 404 message.
        System.setProperty(WebApiStandIn.PROPERTY, WebApiStandIn.baseUrl().replace("2.0", "1.0"));
        signIn(login, "hiker", "trail-mix-42");
        until(() -> login.btnSignIn.isEnabled());
        assertEquals(login.getString(R.string.http_404_exception), dialogText());

        // A blank user name is refused with the validation message, here reached through the
        // keyboard's Done action rather than the button.
        login.userName_et.setText(" ");
        login.password_et.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(login.getString(R.string.user_validation), dialogText());
    }

    @Test
    public void sosSliderOpensSosWithoutSigningIn() throws Exception {
        LoginActivity login = pairedToSignIn();
        SeekBar.OnSeekBarChangeListener slider = shadowOf(login.btnSos).getOnSeekBarChangeListener();
        // Stepping the slider from 2 to 100 and then ending the touch imitates a full slide;
        // onStopTrackingTouch is called directly because setProgress does not deliver it.
        for (int p = 2; p <= 100; p++) {
            login.btnSos.setProgress(p);
        }
        slider.onStopTrackingTouch(login.btnSos);
        assertEquals(login.getString(R.string.action_launch_sos_without_login), started(SosActivity.class).getAction());
    }

    private String dialogText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
