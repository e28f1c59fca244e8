/*
 * Opens SPOTActivity before each test and checks where its controls lead by reading the next
 * activity the shadow saw started. It covers the help, check-in and track buttons, a full SOS
 * slide, and the mode label once the device is in mode 4. In that mode check-in is disabled and
 * drawn in another colour, and the assist button is hidden for this account.
 */
package com.velretor.spotconnect.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.velretor.spotconnect.app.R;

import org.junit.Before;
import org.junit.Test;

// The SPOT dashboard with hiker signed in and the stand-in device connected.
public class DashboardTest extends SignedInPhone {
    private SPOTActivity spot;

    @Before
    public void open() throws Exception {
        spot = phone.open(SPOTActivity.class, new Intent());
    }

    private String next() {
        Intent next = shadowOf(spot).getNextStartedActivity();
        // The greedy regex strips everything up to the last dot, so .ui.activity.HelpActivity
        // gives HelpActivity.
        return next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** The colour of the view's background in the given state. */
    private static int colour(View view, int... state) {
        // A fresh drawable from the constant state is used, so setting its state leaves the view's
        // own background untouched.
        Drawable look = view.getBackground().getConstantState().newDrawable();
        look.setState(state);
        // getCurrent picks the child that a state-list drawable shows for that state, which is
        // expected to be a GradientDrawable with one colour.
        return ((GradientDrawable) look.getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        spot.findViewById(R.id.btn_help_spot_screen).performClick();
        assertEquals("HelpActivity", next());
        spot.findViewById(R.id.btn_check_in_spot_screen).performClick();
        assertEquals("CheckinMainMenuActivity", next());
        spot.findViewById(R.id.btn_track_progress_spot_screen).performClick();
        assertEquals("MapTrackingScreen", next());
        // hiker's roadside assist has expired.
        assertEquals(View.GONE, spot.findViewById(R.id.btn_assist_spot_screen).getVisibility());
    }

    @Test
    public void sosSlideToTheEndOpensSos() {
        // Slides the SOS control to 100, which the test name calls the end of the slide.
        phone.slide(spot.btnSos, 100);
        assertEquals("SosActivity", next());
    }

    @Test
    public void modeButtonOpensTheScreenOfTheDevicesMode() throws Exception {
        phone.device.setMode(4);
        // Time is passed so the device reports its new mode before the wait for it.
        phone.pass(10);
        phone.await(() -> phone.mode() == 4);
        // Check-in is off in help mode, and looks so.
        View checkIn = spot.findViewById(R.id.btn_check_in_spot_screen);
        phone.await(() -> !checkIn.isEnabled());
        // The colour for the enabled state must differ from the colour for the button's current,
        // disabled state.
        assertNotEquals(colour(checkIn, android.R.attr.state_enabled), colour(checkIn, checkIn.getDrawableState()));
        spot.tvmodeStatus.performClick();
        assertEquals("HelpActivity", next());
    }
}
