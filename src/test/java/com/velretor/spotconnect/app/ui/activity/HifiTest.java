/*
 * recordTrack sets passive tracking mode 2, records one point through the map screen, opens the
 * HiFi list and ticks that track; both upload tests start from it. A successful upload turns the
 * track's type from 2 to 3 and shows a dialog, then the details and map show the one point, and
 * delete leaves the no-data text. With the web API stopped, the upload shows the server-error
 * toast and no dialog, and the type stays 2. The settings test checks that slider values survive
 * reopening the screen.
 */
package com.velretor.spotconnect.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebApiStandIn;

// HiFi: a passive track listed, uploaded to the web API and deleted, or its failed upload shown; the GPS settings kept.
public class HifiTest extends SignedInPhone {
    /**
     * Edit mode must be on before the first row's checkbox is ticked, and phone.pump runs between
     * the two so the list reflects edit mode.
     */
    private void select(HifiActivity hifi) {
        hifi.editButton.performClick();
        phone.pump();
        ((CheckBox) hifi.passiveListView.getChildAt(0).findViewById(R.id.history_checkbox)).performClick();
    }

    /** Passive HiFi tracking chosen in the settings, then a track with one point, listed on the HiFi screen. */
    private HifiActivity recordTrack() throws Exception {
        UserSharedPreference.getInstance(phone.app).setTrackingMode(2);
        MapTrackingScreen map = phone.open(MapTrackingScreen.class, new Intent().putExtra("CALLING_CLASS", "SPOTActivity"));
        map.btnTrack.performClick();
        phone.await(() -> map.mIsTracking);
        // sendNow makes the device send a position at once, and pass moves time on so it arrives
        // as the track's only point.
        phone.device.sendNow();
        phone.pass(10);
        phone.await(() -> map.mTrackPath.getNumberOfPoints() == 1);
        map.btnTrack.performClick();
        phone.await(() -> !map.mIsTracking);

        HifiActivity hifi = phone.open(HifiActivity.class, new Intent());
        // The session is read back once the HiFi list has loaded it, as type 2, the passive mode
        // set above.
        phone.await(() -> hifi.dataArrayList.size() == 1);
        assertEquals(2, hifi.dataArrayList.get(0).getTrackingType());
        select(hifi);
        return hifi;
    }

    @Test
    public void passiveTrackIsUploadedThenDeleted() throws Exception {
        HifiActivity hifi = recordTrack();
        hifi.uploadButton.performClick();
        // Uploaded: the web API took the points, the session is marked so.
        phone.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && hifi.dataArrayList.size() == 1
                && hifi.dataArrayList.get(0).getTrackingType() == 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // Its details list the point and open it on the map.
        hifi.passiveListView.performItemClick(null, 0, 0);
        // The item click starts HifiMessageScreen, which is opened from the intent the shadow
        // recorded.
        HifiMessageScreen details = phone.open(HifiMessageScreen.class, shadowOf(hifi).getNextStartedActivity());
        phone.await(() -> details.getTrackCount() == 1);
        details.trackMapBtn.performClick();
        MapTrackingScreen track = phone.open(MapTrackingScreen.class, shadowOf(details).getNextStartedActivity());
        assertEquals(1, track.mTrackPath.getNumberOfPoints());

        // The track is ticked again for deletion after coming back from the details and map.
        select(hifi);
        hifi.deleteButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.await(() -> hifi.noDataTv.getVisibility() == View.VISIBLE);
    }

    @Test
    public void failedUploadIsShownAndOffersNoDelete() throws Exception {
        HifiActivity hifi = recordTrack();
        // Stopping the web API before the upload makes it fail with the server-error message.
        WebApiStandIn.stop();
        hifi.uploadButton.performClick();
        String unreachable = hifi.getString(R.string.http_500_exception_user_shown_msg);
        // The toast uses a custom view, so its text is read from that view's toast_msg field.
        phone.await(() -> ShadowToast.getLatestToast() != null && unreachable.equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The track keeps type 2, unlike the 3 a successful upload sets.
        assertEquals(2, hifi.dataArrayList.get(0).getTrackingType());
    }

    @Test
    public void gpsSettingsAreKept() throws Exception {
        HifiActivity hifi = phone.open(HifiActivity.class, new Intent());
        hifi.gpsSettngsButton.performClick();
        // The labels are not the raw progress: 50 shows as 60 seconds, buffer 4 as 5 positions,
        // and accuracy 9 as 10 ft.
        hifi.sendIntervalSB.setProgress(50);
        hifi.bufferSizeSB.setProgress(4);
        hifi.accuracySB.setProgress(9);
        assertEquals(" 60 seconds", hifi.sendIntervalTV.getText().toString());
        // A new HiFi screen is opened to prove the values were saved, not just held by the old
        // screen's sliders.
        hifi = phone.open(HifiActivity.class, new Intent());
        assertEquals(50, hifi.sendIntervalSB.getProgress());
        assertEquals(" 5 positions", hifi.bufferSizeTV.getText().toString());
        assertEquals(" 10 ft", hifi.accuracyTV.getText().toString());
    }
}
