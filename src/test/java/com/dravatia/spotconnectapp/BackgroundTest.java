/*
 * Checks two background behaviours on tabs started through AppJobs: a sync set off only by the
 * connectivity broadcast, and the firmware check that follows selecting a device. Both tests poll
 * with waitFor, which idles the main looper while the app's threads work.
 */
package com.dravatia.spotconnectapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravatia.spotconnectapp.Activities.MainTabActivity;
import com.dravatia.spotconnectapp.Application.SessionManager;
import com.dravatia.spotconnectapp.Models.Country;
import com.dravatia.spotconnectapp.Models.User;
import com.velretor.spotconnect.app.R;

import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.DeviceStandIn;

/** Job 5: the silent sync when the network comes back, and the firmware check against the latest firmware. */
public class BackgroundTest extends AppJobs {

    @Test
    public void aConnectivityChangeSyncsANeverSyncedAccountSilently() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be put back after the tabs start with none; the
        // never-synced user's lastSync is then still null.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tabs(null);
        User user = SessionManager.defaultManager().authenticatedUser();
        assertNull(user.lastSync());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The broadcast is sent only after the network is restored, so the app sees a network when
        // it reacts.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the silent sync", () -> user.lastSync() != null);
        // The sync's results are checked: the country list and the account's last name, both read
        // back from the store.
        assertEquals(4, Country.all().size());
        assertEquals("Reyes", User.findByUsername("hiker").lastName());
    }

    @Test
    public void olderFirmwareThanTheLatestBringsTheOutdatedAlert() throws Exception {
        DeviceStandIn standIn = DeviceStandIn.install(1234567);
        // The device reports firmware 2.1, which this test expects to be older than the latest.
        standIn.setFirmware(2, 1);
        // A sync time of now means no sync runs, so the alert must come from the firmware check.
        ActivityController<MainTabActivity> tabs = tabs(new Date());

        select(standIn, tabs, tab(tabs, 0), R.id.select_device_button);
        String outdated = tabs.get().getString(R.string.outsdated_fw_message);
        // The message text is compared, not just whether an alert exists, so an unrelated alert
        // does not satisfy the wait.
        waitFor("the outdated-firmware alert", () -> alert() != null && outdated.equals(shadowOf(alert()).getMessage()));
    }
}
