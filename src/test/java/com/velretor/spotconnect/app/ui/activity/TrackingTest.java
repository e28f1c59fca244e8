package com.velretor.spotconnect.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;

import com.velretor.spotconnect.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// Tracking from the dashboard's map: started, the device's sends and a check-in point drawn, stopped; its tiles.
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

    private static String tiles(MapTrackingScreen map) {
        return map.mMapView.getTileProvider().getTileSource().name();
    }

    /** Taps the button and picks the item in the dialog it opens, confirming it if asked. */
    private void choose(Button button, int item) {
        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (dialog.isShowing() && ok != null && ok.isEnabled()) ok.performClick();
        phone.pump();
    }

    @Test
    public void startedTrackDrawsEachSentPositionUntilStopped() throws Exception {
        phone = new Phone();
        phone.device.setPosition(45.5, -122.6);
        MapTrackingScreen map = openMap();

        map.btnTrack.performClick();
        phone.await(() -> map.mIsTracking);
        // the first position goes out a few seconds after tracking starts, later ones each track interval
        phone.pass(20);
        phone.await(() -> map.mTrackPath.getNumberOfPoints() == 1);
        phone.device.sendNow();
        phone.pass(10);
        phone.await(() -> map.mTrackPath.getNumberOfPoints() == 2);
        assertEquals("2" + map.getString(R.string.map_tracking_locations), map.tvTrackingInfoCapturedValue.getText().toString());

        // A check-in point sent on the way: tracking goes on, the point is marked on the map.
        map.findViewById(R.id.map_tracking_checkin_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(map).getNextStartedActivityForResult();
        CheckinMainMenuActivity checkin = phone.open(CheckinMainMenuActivity.class, started.intent);
        phone.pickFirstMessageAndGroup(checkin);
        checkin.btnSendCheckIn.performClick();
        phone.await(() -> phone.mode() == 29);
        checkin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(map).receiveResult(started.intent, shadowOf(checkin).getResultCode(), shadowOf(checkin).getResultIntent());
        assertEquals(1, map.mItemsOverlay.size());
        assertTrue(map.mIsTracking);
        // once the point has gone out (drawn on the path, not counted: it went to a group) the device tracks
        // on in mode 13, and its next position is drawn and counted. The point's location, asked for once a
        // status shows it sent, is drawn before the clock moves on to the next status poll.
        phone.await(() -> {
            phone.pass(2);
            return phone.device.messagesSent() == 1;
        });
        phone.await(() -> map.mTrackPath.getNumberOfPoints() == 3);
        phone.await(() -> {
            phone.pass(2);
            return phone.mode() == 13;
        });
        phone.device.sendNow();
        phone.pass(10);
        phone.await(() -> map.mTrackPath.getNumberOfPoints() == 4);
        assertEquals("3" + map.getString(R.string.map_tracking_locations), map.tvTrackingInfoCapturedValue.getText().toString());

        map.btnTrack.performClick();
        phone.cancelled(208);
        phone.await(() -> !map.mIsTracking);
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
    public void tilesFollowTheViewModeAndTheMapSettings() throws Exception {
        phone = new Phone();
        SettingsActivity settings = phone.open(SettingsActivity.class, new Intent());
        choose(settings.viewModeBtn, 1);
        assertEquals("MapquestAerial", tiles(openMap()));
        choose(settings.viewModeBtn, 0);
        choose(settings.mapServerBtn, 3);
        // an area of that map cached from the tracking map's menu, then another map server chosen
        MapTrackingScreen map = openMap();
        map.mMapView.getController().setZoom(17);
        shadowOf(map).clickMenuItem(8);
        shadowOf(map).clickMenuItem(8);
        Dialog progress = ShadowDialog.getLatestDialog();
        phone.await(() -> !progress.isShowing());
        choose(settings.mapServerBtn, 1);
        assertEquals("CycleMap", tiles(openMap()));

        // Offline, on the offline map chosen: its tiles, none fetched.
        settings.offlineMapMode.performClick();
        settings.offlineMaps.performClick();
        OfflineMapsActivity saved = phone.open(OfflineMapsActivity.class, shadowOf(settings).getNextStartedActivity());
        phone.await(() -> saved.mOfflineMapsDataBinder != null && saved.mSavedMapData.size() == 1);
        shadowOf((ListView) saved.findViewById(R.id.offline_maps_lv)).performItemClick(0);
        MapTrackingScreen offline = openMap();
        assertEquals("OSMPublicTransport", tiles(offline));
        assertFalse(offline.mMapView.useDataConnection());
        // the area's tiles deleted, so that no other test finds them in the cache
        saved.editButton.performClick();
        saved.selectAllButton.performClick();
        saved.deleteButton.performClick();
        phone.await(() -> saved.mSavedMapData.isEmpty());
    }
}
