package com.dravatia.spotconnectapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dravatia.spotconnectapp.Activities.LoginActivity;
import com.dravatia.spotconnectapp.Activities.MainTabActivity;
import com.dravatia.spotconnectapp.Activities.SettingsTab.BatteryStatusTextActivity;
import com.dravatia.spotconnectapp.Activities.SettingsTab.GPSStatusTextActivity;
import com.dravatia.spotconnectapp.Application.SpotApplication;
import com.dravatia.spotconnectapp.Models.User;
import com.dravatia.spotconnectapp.Services.ConnectCommunicationService;
import com.velretor.spotconnect.app.R;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.DeviceStandIn;

/** Job 4: the settings tab. */
public class SettingsTest extends AppJobs {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void syncNowGpsFormatAndLogOut() throws Exception {
        ActivityController<MainTabActivity> tabs = tabs(new Date(System.currentTimeMillis() - 3600000));
        Activity settings = tab(tabs, 3);

        String before = text(settings, R.id.recent_sync_label);
        settings.findViewById(R.id.sync_button).performClick();
        waitFor("the sync", () -> !before.equals(text(settings, R.id.recent_sync_label)));
        assertEquals(settings.getString(R.string.sync_user_done), ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.gps_format_button).performClick();
        ListView formats = alert().getListView();
        formats.getAdapter().getView(1, null, formats).performClick();
        assertEquals(settings.getString(R.string.settings_gps_format_seconds), text(settings, R.id.gps_format_label));
        assertEquals(User.GpsFormatPreference.SECONDS, User.findByUsername("hiker").gpsFormatPreference());

        settings.findViewById(R.id.logout_button).performClick();
        assertTrue(tabs.get().isFinishing());
        assertEquals(LoginActivity.class, Start.launch(Start.launcherIntent()).getClass());
    }

    @Test
    public void syncOfAnAccountWithoutDevicesIsDoneOnce() throws Exception {
        waitFor("sign-in and sync", signIn("walker", "long-walk-9")::isFinishing);
        Activity settings = tab(Robolectric.buildActivity(MainTabActivity.class).setup(), 3);

        settings.findViewById(R.id.sync_button).performClick();
        waitFor("the sync", () -> ShadowToast.shownToastCount() > 0);
        assertEquals(settings.getString(R.string.sync_user_done), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void deviceStatusScreensAndDisconnect() throws Exception {
        DeviceStandIn standIn = DeviceStandIn.install(1234567);
        standIn.setGpsLevel(1);
        ActivityController<MainTabActivity> tabs = tabs(new Date());
        Activity settings = tab(tabs, 3);

        select(standIn, tabs, settings, R.id.disconnect_button);
        String fix = settings.getString(R.string.gps_2d), ok = settings.getString(R.string.battery_ok);
        waitFor("the status", () -> fix.equals(text(settings, R.id.gps_status_label)));
        assertEquals(ok, text(settings, R.id.battery_status_label));
        settings.findViewById(R.id.battery_button).performClick();
        assertEquals(ok, text(Robolectric.buildActivity(BatteryStatusTextActivity.class, nextStarted()).setup().get(), R.id.right_text));
        settings.findViewById(R.id.gps_button).performClick();
        assertEquals(fix, text(Robolectric.buildActivity(GPSStatusTextActivity.class, nextStarted()).setup().get(), R.id.right_text));

        settings.findViewById(R.id.disconnect_button).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SpotApplication app = SpotApplication.sharedApplication();
        assertNull(app.commService().connectedDevice());
        assertNull(app.lastConnectedDeviceIdentifier());
        assertEquals(settings.getString(R.string.settings_not_applicable), text(settings, R.id.battery_status_label));
        assertEquals(settings.getString(R.string.select_device_button), text(settings, R.id.disconnect_button));
    }

    @Test
    public void autoReconnectOnReconnectsToTheSavedDevice() throws Exception {
        DeviceStandIn.install(1234567).bond();
        SpotApplication app = SpotApplication.sharedApplication();
        app.setLastConnectedDeviceIdentifier(DeviceStandIn.ADDRESS);
        Activity settings = tab(tabs(new Date()), 3);
        ConnectCommunicationService service = app.commService();

        settings.findViewById(R.id.reconnect_toggle_button).performClick();
        assertFalse(service.autoReconnectEnabled());
        settings.findViewById(R.id.reconnect_toggle_button).performClick();
        assertTrue(service.autoReconnectEnabled());
        waitFor("the reconnection", () -> service.connectedDevice() != null);
        assertEquals(DeviceStandIn.ADDRESS, service.connectedDevice().getBluetoothIdentifier());
    }
}
