package com.velretor.spotconnect.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velretor.spotconnect.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Tracking from the dashboard's map: started, the device's sends drawn as the session's points, stopped.
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private Phone phone;

    @Before
    public void signIn() throws Exception {
        phone = new Phone();
    }

    @After
    public void close() throws Exception {
        phone.close();
    }

    @Test
    public void startedTrackDrawsEachSentPositionUntilStopped() throws Exception {
        phone.device.setPosition(45.5, -122.6);
        SPOTActivity spot = phone.open(SPOTActivity.class, new Intent());
        spot.findViewById(R.id.btn_track_progress_spot_screen).performClick();
        MapTrackingScreen map = phone.open(MapTrackingScreen.class, shadowOf(spot).getNextStartedActivity());

        map.btnTrack.performClick();
        phone.await(() -> map.mIsTracking);
        for (int sent = 1; sent <= 2; sent++) {
            phone.device.sendNow();
            phone.pass(10);
            int points = sent;
            phone.await(() -> map.mTrackPath.getNumberOfPoints() == points);
        }
        assertEquals("2" + map.getString(R.string.map_tracking_locations), map.tvTrackingInfoCapturedValue.getText().toString());

        map.btnTrack.performClick();
        phone.await(() -> !map.mIsTracking && phone.device.mode() == 0);
    }
}
