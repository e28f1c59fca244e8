/*
 * Drives HomeScreen's tabs, SettingsActivity, the polled device status and the cache-update alarm
 * after signedInHome, with up(1234567) before each test and down() after it. Activities are built
 * straight from Robolectric. Results are read from UserSharedPreference, started intents, alert
 * dialogs and notifications. Work on the app's own threads is waited for with until, and timed
 * work by idling the main looper for ten seconds.
 */
package com.velretor.spotconnect.app;

import static com.velretor.spotconnect.app.AccountStandIns.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.velretor.spotconnect.app.ui.activity.AskForCacheUpdate;
import com.velretor.spotconnect.app.ui.activity.ContactTabScreen;
import com.velretor.spotconnect.app.ui.activity.HistoryActivity;
import com.velretor.spotconnect.app.ui.activity.HomeScreen;
import com.velretor.spotconnect.app.ui.activity.InfoActivity;
import com.velretor.spotconnect.app.ui.activity.LauncherPairingActivity;
import com.velretor.spotconnect.app.ui.activity.LoginActivity;
import com.velretor.spotconnect.app.ui.activity.SPOTActivity;
import com.velretor.spotconnect.app.ui.activity.SettingsActivity;
import com.velretor.spotconnect.app.ui.activity.SocialActivity;
import com.velretor.spotconnect.app.ui.activity.SosActivity;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.app.util.SharedData;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebApiStandIn;

// HomeScreen's tabs, SettingsActivity's entries and the background jobs once signed in.
@RunWith(RobolectricTestRunner.class)
public class SignedInScreensTest {
    @Before
    public void setUp() throws Exception {
        up(1234567);
    }

    @After
    public void tearDown() {
        down();
    }

    @Test
    public void homeTabsTitlesAndLogOut() throws Exception {
        Intent opened = signedInHome();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, opened).setup().get();
        TabHost tabs = home.getTabHost();
        TextView title = home.findViewById(R.id.Homescreen_TitleTextView);
        assertEquals(5, tabs.getTabWidget().getTabCount());
        int[] titles = {R.string.screen_title_spot_screen, R.string.screen_title_contactsScreen,
                R.string.screen_title_history_Screen, R.string.screen_title_setting, R.string.title_helpinfo};
        Class<?>[] screens = {SPOTActivity.class, ContactTabScreen.class, HistoryActivity.class, SettingsActivity.class, InfoActivity.class};
        // Each tab from 4 down to 0 must show its title from titles and host its class from
        // screens in the LocalActivityManager; both arrays are in tab order.
        for (int tab = 4; tab >= 0; tab--) {
            tabs.setCurrentTab(tab);
            assertEquals(home.getString(titles[tab]), title.getText().toString());
            assertEquals(screens[tab], home.getLocalActivityManager().getCurrentActivity().getClass());
        }
        // A broadcast with the set-title action and a "Title" extra replaces the title text.
        home.sendBroadcast(new Intent(home.getString(R.string.action_set_title)).putExtra("Title", "Ana's SPOT"));
        until(() -> title.getText().toString().equals("Ana's SPOT"));

        home.findViewById(R.id.Homescreen_logOut_btn).performClick();
        // Logging out starts LoginActivity with both NEW_TASK and CLEAR_TASK, clears the signed-in
        // flag and finishes HomeScreen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started(LoginActivity.class).getFlags());
        assertFalse(UserSharedPreference.getInstance(home).isAlreadyLoggedIn());
        assertTrue(home.isFinishing());
    }

    @Test
    public void settingsEntriesStoreTheirChoices() throws Exception {
        signedInHome();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        UserSharedPreference prefs = UserSharedPreference.getInstance(settings);
        // Each entry is answered by pick with an item index, and the stored values are checked
        // together afterwards. For example, pick(2) on the time-out stores 30000 ms, shown as "30
        // seconds", and pick(1) on the server stores server index 2.
        settings.viewModeBtn.performClick();
        pick(1);
        settings.debuggingBtn.performClick();
        pick(0);
        settings.serverBtn.performClick();
        pick(1);
        settings.mTimeout.performClick();
        pick(2);
        settings.coordinatesBtn.performClick();
        pick(1);
        settings.mapServerBtn.performClick();
        pick(1);
        settings.hifiTrackingModeBtn.performClick();
        pick(1);
        // offlineMapMode is answered by no pick; a single click turns it ON.
        settings.offlineMapMode.performClick();
        assertEquals(settings.getString(R.string.viewmode_satellite_string), prefs.getViewMode());
        assertTrue(prefs.getIsDebuggingModeEnable());
        assertEquals(2, prefs.getServerIndex());
        assertEquals(30000, prefs.getTimeOut());
        assertEquals(settings.getString(R.string.settings_time_out) + " : 30 seconds", settings.mTimeout.getText().toString());
        assertTrue(prefs.IsCoordinateInDegree());
        assertEquals(1, prefs.getMapType());
        assertEquals(1, prefs.getTrackingMode());
        assertTrue(prefs.getOfflineMode());
        assertEquals(settings.getString(R.string.settings_offline_map_mode) + " : ON", settings.offlineMapMode.getText().toString());
    }

    @Test
    public void settingsShowTheDeviceStatusOpenTheirScreensUnpairAndLogOut() throws Exception {
        signedInHome();
        // The battery and GPS states are set on the device before SettingsActivity opens. Ten
        // seconds of idling lets a status query reach the screen, where GPS level 2 reads as 3D
        // GPS and the battery entry ends in "low".
        device.setBatteryLow(true);
        device.setGpsLevel(2);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        until(() -> settings.batteryBtn.getText().toString().endsWith(settings.getString(R.string.settings_battery_low)));
        assertEquals(settings.getString(R.string.settings_gps) + " : " + settings.getString(R.string.settings_gps_3D_gps),
                settings.GPSBtn.getText().toString());
        settings.batteryBtn.performClick();
        TextView battery = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.batteryStatus_tv);
        assertEquals(settings.getString(R.string.settings_battery_low), battery.getText().toString());

        settings.socialConnectionBtn.performClick();
        started(SocialActivity.class);
        settings.pairedDeviceBtn.performClick();
        // Confirming the paired-device dialog makes the entry read as paired-to-device, and
        // clicking it again then opens the pairing screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> settings.pairedDeviceBtn.getText().toString().equals(settings.getString(R.string.settings_paired_to_device)));
        settings.pairedDeviceBtn.performClick();
        started(LauncherPairingActivity.class);
        settings.logoutBtn.performClick();
        started(LoginActivity.class);
        assertFalse(UserSharedPreference.getInstance(settings).isAlreadyLoggedIn());
    }

    @Test
    public void syncAllMarksTheFailingStepsFailed() throws Exception {
        signedInHome();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        long synced = UserSharedPreference.getInstance(settings).getLastCacheTime("hiker");
        // With the "1.0" base URL, all three sync steps fail, so the failed dialog shows "failed
        // failed failed" and the last cache time is left as it was.
        System.setProperty(WebApiStandIn.PROPERTY, WebApiStandIn.baseUrl().replace("2.0", "1.0"));
        settings.syncApplication.performClick();
        // The sync runs off the main thread, so the test waits for its result dialog to appear.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(settings.getString(R.string.sync_failed_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("failed failed failed", syncRows());
        assertEquals(synced, UserSharedPreference.getInstance(settings).getLastCacheTime("hiker"));
    }

    @Test
    public void polledStatusReachesHomeNotifiesAndSosOpensTheSosScreen() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, signedInHome()).setup().get();
        device.setBatteryLow(true);
        // With a low battery and mode 3 set, ten seconds of idling lets the polled status bring
        // SosActivity to the front, set the SOS flag and post notification 1 with the battery
        // text.
        device.setMode(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started(SosActivity.class).getFlags());
        assertTrue(SharedData.isApplicationInSOSMode);
        Notification status = shadowOf(home.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("SPOT Battery : low", shadowOf(status).getContentText());
    }

    @Test
    public void cacheUpdateAlarmAsksThenLaterOrSyncFromSettings() throws Exception {
        signedInHome();
        Application app = RuntimeEnvironment.getApplication();
        UserSharedPreference prefs = UserSharedPreference.getInstance(Robolectric.buildActivity(Activity.class).get());
        // The alarm fires 172800000 ms after the account's last cache time; its saved intent is
        // broadcast by hand to produce the asking notification.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(prefs.getLastCacheTime("hiker") + 172800000L, alarm.getTriggerAtMs());
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Notification asking = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        Intent ask = shadowOf(asking.contentIntent).getSavedIntent();

        // Setting the last cache time three days back lets the next check show that the negative
        // button moved it forward by more than a day.
        long threeDaysAgo = System.currentTimeMillis() - 3 * 86400000L;
        prefs.setLastCacheTime("hiker", threeDaysAgo);
        Robolectric.buildActivity(AskForCacheUpdate.class, ask).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getLastCacheTime("hiker") > threeDaysAgo + 86400000L);

        // Each AskForCacheUpdate is built from the notification's content intent, as tapping the
        // notification would build it.
        Robolectric.buildActivity(AskForCacheUpdate.class, ask).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens HomeScreen with the settings action. Its Settings tab is
        // shown, startSyncing is already cleared and all three sync rows reach done.
        Intent settingsTab = started(HomeScreen.class);
        assertEquals(app.getString(R.string.action_launch_home_with_settings), settingsTab.getAction());
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, settingsTab).setup().get();
        assertEquals(SettingsActivity.class, home.getLocalActivityManager().getCurrentActivity().getClass());
        assertFalse(HomeScreen.startSyncing);
        until(() -> "done done done".equals(syncRows()));
    }
}
