package com.velretor.spotconnect.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.velretor.spotconnect.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The SPOT dashboard with hiker signed in and the stand-in device connected.
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private Phone phone;
    private SPOTActivity spot;

    @Before
    public void open() throws Exception {
        phone = new Phone();
        spot = phone.open(SPOTActivity.class, new Intent());
    }

    @After
    public void close() throws Exception {
        phone.close();
    }

    private String next() {
        Intent next = shadowOf(spot).getNextStartedActivity();
        return next.getComponent().getShortClassName().replaceAll(".*\\.", "");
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
        phone.slide(spot.btnSos, 100);
        assertEquals("SosActivity", next());
    }

    @Test
    public void modeButtonOpensTheScreenOfTheDevicesMode() throws Exception {
        phone.device.setMode(4);
        phone.pass(10);
        phone.await(() -> phone.mode() == 4);
        spot.tvmodeStatus.performClick();
        assertEquals("HelpActivity", next());
    }
}
