/*
 * Checks what follows signing in or starting already signed in. The device validation answer is
 * stored as feature flags and social picks, and it decides the next screen. A device missing from
 * the account gives a failure dialog and a limited home screen. A cache older than two days is
 * rebuilt on start. The helpers up, down, device, pairedToSignIn, signIn, started, until and
 * syncRows come from the static import of AccountStandIns. up runs before each test with device
 * 1234567, and down runs after it.
 */
package com.velretor.spotconnect.app;

import static com.velretor.spotconnect.app.AccountStandIns.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.TabHost;

import com.velretor.spotconnect.app.ui.activity.CheckinMainMenuActivity;
import com.velretor.spotconnect.app.ui.activity.HomeScreen;
import com.velretor.spotconnect.app.ui.activity.LauncherPairingActivity;
import com.velretor.spotconnect.app.ui.activity.LoginActivity;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.DeviceStandIn;

// Device validation and the cache sync after signing in or starting signed in.
@RunWith(RobolectricTestRunner.class)
public class ValidationSyncTest {
    @Before
    public void setUp() throws Exception {
        up(1234567);
    }

    @After
    public void tearDown() {
        down();
    }

    @Test
    public void validationStoresFeaturesAndRoutesByTheDeviceMode() throws Exception {
        // Mode 1 is set before sign-in, so the route taken after validation is the check-in
        // screen's action asserted below.
        device.setMode(1);
        LoginActivity login = pairedToSignIn();
        signIn(login, "hiker", "trail-mix-42");
        assertEquals(login.getString(R.string.action_checkin_screen_from_spotactivity_checkinbutton),
                started(CheckinMainMenuActivity.class).getAction());
        UserSharedPreference prefs = UserSharedPreference.getInstance(login);
        assertEquals("VALID", prefs.getFetureInfo("FREEFORM_STATUS"));
        assertEquals("SUBSCRIBED", prefs.getFetureInfo("ALARMTRACK_TYPE"));
        assertEquals("EXPIRED", prefs.getFetureInfo("ROADSIDE_ASSIST_STATUS"));
        // A feature the account does not report comes back as an empty string, not null.
        assertEquals("", prefs.getFetureInfo("BOAT_ASSIST_STATUS"));
        assertTrue(prefs.getisFacebookSelected());
        assertFalse(prefs.getisTwitterSelected());
    }

    @Test
    public void deviceNotInTheAccountFailsValidationThenHomeIsLimited() throws Exception {
        // Calls up again with a device number the account does not hold, on top of the one setUp
        // already used.
        up(7777777);
        LoginActivity login = pairedToSignIn();
        signIn(login, "hiker", "trail-mix-42");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        // The failure message ends with the rejected device id in the same 0-NNNNNNN form.
        assertEquals(login.getString(R.string.device_validation_failed) + " 0-7777777", shadowOf(failed).getMessage().toString());
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TabHost tabs = Robolectric.buildActivity(HomeScreen.class, started(HomeScreen.class)).setup().get().getTabHost();
        // Asking for tab 1 ends on tab 3, so the home screen does not let that tab be chosen once
        // validation has failed.
        tabs.setCurrentTab(1);
        assertEquals(3, tabs.getCurrentTab());
        // The failed state is a static flag on LauncherPairingActivity, so it outlives the
        // activity that set it.
        assertTrue(LauncherPairingActivity.isDeviceValidationFailed);
    }

    @Test
    public void signedInStartSyncsTheCacheWhenOverTwoDaysOld() throws Exception {
        // The SDK calls below run with these credentials and this communicator. The contact, group
        // and message they create are what the later sync is expected to bring back.
        SDKSharedData.getInstance().setUserId("hiker");
        SDKSharedData.getInstance().setUserPassword("trail-mix-42");
        SDKSharedData.getInstance().setUserBussinessRegion("REG_USA");
        CommunicatorInfo.getInstance().setCommunicatorID("0-1234567");
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        CommunicationManager api = CommunicationManager.getInstance(activity, new Handler(Looper.getMainLooper()));
        api.createContact("Lee", "Park", "lee@example.com", "3035550142", 1);
        api.addNewContactGroupToDevice(-1, "Family");
        api.addNewPredefinedMessageToDevice("On my way");
        // Deleting spotDatabase empties the local cache, so any rows found after the launcher
        // starts can only come from the sync.
        activity.deleteDatabase("spotDatabase");
        UserSharedPreference prefs = UserSharedPreference.getInstance(activity);
        prefs.setUserName("hiker");
        prefs.setUserPassword("trail-mix-42");
        prefs.setLoginedSuccess(true);
        prefs.setCommunicatorMacAddress(DeviceStandIn.ADDRESS);
        // Three days back (259,200,000 ms) is past the two-day limit the test name gives, so a
        // signed-in start must sync. The trailing L makes the last multiplication long.
        prefs.setLastCacheTime("hiker", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);

        // Built with no intent. With a successful login and a paired address in the preferences,
        // the launcher is expected to go straight to HomeScreen.
        Robolectric.buildActivity(LauncherPairingActivity.class).setup();
        started(HomeScreen.class);
        assertEquals("done done done", syncRows());
        DatabaseManager db = DatabaseManager.getInstance(activity);
        Cursor contacts = db.m_UserContactTable.retrieveAllUserContact();
        assertEquals(1, contacts.getCount());
        contacts.close();
        // Although the group was added with index -1, its synced copy is found at index 1.
        assertEquals("Family", db.m_GroupAddedInDeviceTable.getGroupNameByGroupIndex(1));
        assertEquals("On my way", db.m_PredefinedMessageAddedInDeviceTable.getPredefinedMsgByMsgIndex(1));
        // The sync must have reset the cache time to within the last minute.
        assertTrue(prefs.getLastCacheTime("hiker") > System.currentTimeMillis() - 60000);
    }
}
