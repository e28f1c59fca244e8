package com.velretor.spotconnect.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import com.velretor.spotconnect.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

// Tracking from the dashboard's map: started, the device's sends drawn as the session's points, stopped.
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
        for (int sent = 1; sent <= 2; sent++) {
            phone.device.sendNow();
            phone.pass(10);
            int points = sent;
            phone.await(() -> map.mTrackPath.getNumberOfPoints() == points);
        }
        assertEquals("2" + map.getString(R.string.map_tracking_locations), map.tvTrackingInfoCapturedValue.getText().toString());

        // A check-in point sent on the way is marked on the map.
        map.findViewById(R.id.map_tracking_checkin_btn).performClick();
        ShadowActivity.IntentForResult checkin = shadowOf(map).getNextStartedActivityForResult();
        assertTrue(checkin.intent.getBooleanExtra("IS_CHECKIN_POINT", false));
        shadowOf(map).receiveResult(checkin.intent, Activity.RESULT_OK, new Intent().putExtra("CHECKIN_MESSAGE", "Camp reached"));
        assertEquals(1, map.mItemsOverlay.size());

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
