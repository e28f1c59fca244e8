package com.velretor.spotconnect.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;

import com.velretor.spotconnect.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

// Tracking from the dashboard's map: started, the device's sends and a check-in point drawn, stopped.
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private Phone phone;

    @After
    public void close() throws Exception {
        phone.close();
    }

    private MapTrackingScreen openMap() throws Exception {
        SPOTActivity spot = phone.open(SPOTActivity.class, new Intent());
        spot.findViewById(R.id.btn_track_progress_spot_screen).performClick();
        return phone.open(MapTrackingScreen.class, shadowOf(spot).getNextStartedActivity());
    }

    @Test
    public void startedTrackDrawsEachSentPositionUntilStopped() throws Exception {
        phone = new Phone();
        phone.device.setPosition(45.5, -122.6);
        MapTrackingScreen map = openMap();

        map.btnTrack.performClick();
        phone.await(() -> map.mIsTracking);
        // the first position goes out a few seconds after tracking starts, later ones each track interval
        phone.pass(10);
        phone.await(() -> map.mTrackPath.getNumberOfPoints() == 1);
        phone.device.sendNow();
        phone.pass(10);
        phone.await(() -> map.mTrackPath.getNumberOfPoints() == 2);
        assertEquals("2" + map.getString(R.string.map_tracking_locations), map.tvTrackingInfoCapturedValue.getText().toString());

        // A check-in point sent on the way: tracking goes on, the point is marked on the map.
        map.findViewById(R.id.map_tracking_checkin_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(map).getNextStartedActivityForResult();
        CheckinMainMenuActivity checkin = phone.open(CheckinMainMenuActivity.class, started.intent);
        checkin.rlMessageSelect.performClick();
        phone.pick(checkin, 1);
        checkin.tvSelectGroup.performClick();
        phone.pick(checkin, 1);
        checkin.btnSendCheckIn.performClick();
        phone.await(() -> phone.mode() == 29);
        checkin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(map).receiveResult(started.intent, shadowOf(checkin).getResultCode(), shadowOf(checkin).getResultIntent());
        assertEquals(1, map.mItemsOverlay.size());
        assertTrue(map.mIsTracking);

        map.btnTrack.performClick();
        phone.await(() -> !map.mIsTracking && phone.device.mode() == 0);
    }

    @Test
    public void trackingNeedsItsSubscription() throws Exception {
        phone = Phone.sailor();
        MapTrackingScreen map = openMap();
        map.btnTrack.performClick();
        phone.pass(10);
        assertFalse(map.mIsTracking);
        assertEquals(0, phone.device.mode());
    }

    @Test
    public void musicMenuShufflesAndOpensTheLibrary() throws Exception {
        phone = new Phone();
        MapTrackingScreen map = openMap();
        Menu menu = new RoboMenu(map);
        map.onCreateOptionsMenu(menu);
        map.onOptionsItemSelected(menu.findItem(6));
        map.onPrepareOptionsMenu(menu);
        assertEquals(R.drawable.menu_shuffle_selected, shadowOf(menu.findItem(6).getIcon()).getCreatedFromResId());
        map.onOptionsItemSelected(menu.findItem(7));
        assertEquals(MusicLibraryScreen.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tilesFollowTheViewModeAndTheMapSettings() throws Exception {
        phone = new Phone();
        UserSharedPreference prefs = UserSharedPreference.getInstance(phone.app);
        prefs.setViewMode(phone.app.getString(R.string.viewmode_satellite_string));
        assertEquals("MapquestAerial", openMap().mMapView.getTileProvider().getTileSource().name());
        prefs.setViewMode(phone.app.getString(R.string.viewmode_map_string));
        prefs.setMapType(1);
        assertEquals("CycleMap", openMap().mMapView.getTileProvider().getTileSource().name());
        // Offline, on the offline map chosen: its tiles, none fetched.
        prefs.setOfflineMode(true);
        prefs.setOfflineMapSelection(1L, 3, 12, 45500000, -122600000);
        MapTrackingScreen offline = openMap();
        assertEquals("OSMPublicTransport", offline.mMapView.getTileProvider().getTileSource().name());
        assertFalse(offline.mMapView.useDataConnection());
    }
}
