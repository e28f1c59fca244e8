/*
 * Selects a paired DeviceStandIn from the Home tab through AppJobs.select and checks how
 * MainTabActivity judges it against the signed-in account. A device whose ESN the account owns
 * ends up polled and valid, with all five tabs enabled. A device outside the account brings the
 * invalid-device alert and leaves only Home and Info enabled. The tabs start with a sync time of
 * now, so no sync runs during selection.
 */
package com.dravatia.spotconnectapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;

import com.dravatia.spot.device.Connect;
import com.dravatia.spotconnectapp.Activities.MainTabActivity;
import com.dravatia.spotconnectapp.Application.SessionManager;
import com.velretor.spotconnect.app.R;

import java.util.Date;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import standin.DeviceStandIn;

/** Jobs 2 and 3: picking the paired device from Home, and MainTabActivity validating it against the account. */
public class DeviceTest extends AppJobs {

    private static int iconColour(TabWidget widget, int tab) {
        // The icon's current drawable state is a gradient; its default colour lets enabled and
        // disabled tabs be told apart.
        ImageView icon = widget.getChildTabViewAt(tab).findViewById(android.R.id.icon);
        return ((GradientDrawable) icon.getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void theAccountsDeviceFromHomeIsHeldPolledAndValid() throws Exception {
        DeviceStandIn standIn = DeviceStandIn.install(1234567);
        // Mode 1 is set on the device so that a completed status poll shows up as
        // currentModeOfOperation returning 1.
        standIn.setMode(1);
        ActivityController<MainTabActivity> tabs = tabs(new Date());
        Activity home = tab(tabs, 0);

        Connect device = select(standIn, tabs, home, R.id.select_device_button);
        assertEquals(1234567, device.esn());
        // Both the polled mode and the validation must hold; waitFor idles the main looper between
        // checks until they do.
        waitFor("a status poll and the validation", () -> device.currentModeOfOperation() == 1
                && tabs.get().connectedDeviceIsValid());
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_view).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.mode_bar).getVisibility());
        TabWidget widget = tabs.get().getTabWidget();
        for (int i = 0; i < 5; i++) assertTrue(widget.getChildTabViewAt(i).isEnabled());
        // The account holding this ESN is what makes the device valid.
        assertTrue(SessionManager.defaultManager().authenticatedUser().ownsDevice(1234567));
    }

    @Test
    public void aDeviceOutsideTheAccountLeavesHomeAndInfoOnly() throws Exception {
        ActivityController<MainTabActivity> tabs = tabs(new Date());
        Activity home = tab(tabs, 0);

        // ESN 7654321 is not in the account, so validation is expected to fail and raise the
        // alert.
        select(DeviceStandIn.install(7654321), tabs, home, R.id.select_device_button);
        waitFor("the invalid-device alert", () -> alert() != null
                && tabs.get().getString(R.string.invalid_device_title).equals(shadowOf(alert()).getTitle()));
        TabWidget widget = tabs.get().getTabWidget();
        boolean[] enabled = new boolean[5];
        for (int i = 0; i < 5; i++) enabled[i] = widget.getChildTabViewAt(i).isEnabled();
        // Tabs 0 and 4, Home and Info, stay enabled; tabs 1 to 3 are disabled.
        assertTrue(enabled[0] && enabled[4]);
        assertFalse(enabled[1] || enabled[2] || enabled[3]);
        // and the disabled tabs look so: their icons differ from the enabled Info tab's
        for (int i = 1; i < 4; i++) assertNotEquals(iconColour(widget, 4), iconColour(widget, i));
        assertFalse(tabs.get().connectedDeviceIsValid());
    }
}
