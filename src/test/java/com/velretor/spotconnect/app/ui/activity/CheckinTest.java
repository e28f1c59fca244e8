/*
 * Runs the check-in screen against a signed-in phone and its device. One test sends a check-in
 * with Facebook ticked, waits for mode 1 and a sent count of 1, and reads the social destination
 * from the last status query before cancelling. The other opens the same screen the way the map
 * does, as a reference point, then feeds a GPS fix and checks mode 11 and the stored latitude. The
 * phone field and its open, pass, await, mode and cancelled helpers come from SignedInPhone.
 */
package com.velretor.spotconnect.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.util.SharedData;

import org.junit.Test;

// Check-in from the dashboard, and a reference point as the map opens the same screen.
public class CheckinTest extends SignedInPhone {
    @Test
    public void checkInGoesToTheGroupAndFacebookAndIsCancelled() throws Exception {
        CheckinMainMenuActivity checkin = phone.open(CheckinMainMenuActivity.class,
                new Intent(phone.app.getString(R.string.action_checkin_screen_from_spotactivity_checkinbutton)));
        // hiker's Facebook link is active, Twitter's is not.
        assertTrue(checkin.cbFacebook.isEnabled());
        // Only the account's active social links are enabled on this screen.
        assertFalse(checkin.cbTwitter.isEnabled());
        phone.pickFirstMessageAndGroup(checkin);
        checkin.cbFacebook.performClick();

        checkin.btnSendCheckIn.performClick();
        // the device shows check-in mode first, the message goes out a few seconds later
        phone.await(() -> phone.mode() == 1);
        phone.pass(20);
        phone.await(() -> "1".equals(checkin.tvCountForlastMessageSent.getText().toString()));
        assertEquals(1, phone.mode());
        // The last status response records which social destination the check-in went to.
        assertEquals(2, SharedData.QUERY_STATUS_ENTITY_RESPONSE.getLastOrCurrentSocialDestinationID());

        checkin.btnCancelCheckIn.performClick();
        phone.cancelled(16);
    }

    @Test
    public void referencePointFromTheMapSendsThePhonesPosition() throws Exception {
        LocationManager gps = (LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider must be on before the screen opens, or the simulated fix below would
        // have no enabled provider to arrive on.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // These extras mark the caller as MapTrackingScreen with IS_CHECKIN_POINT false, which
        // makes the screen send a reference point instead of a check-in.
        CheckinMainMenuActivity point = phone.open(CheckinMainMenuActivity.class, new Intent()
                .putExtra("CALLING_CLASS", "MapTrackingScreen").putExtra("IS_CHECKIN_POINT", false));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.5);
        here.setLongitude(-122.6);
        here.setAltitude(30);
        here.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(here);
        phone.pickFirstMessageAndGroup(point);

        point.btnSendCheckIn.performClick();
        // The device enters mode 11 for a reference point, where a check-in gives mode 1.
        phone.await(() -> phone.mode() == 11);
        // The latitude is kept as a string in the preferences, so it is parsed and then compared
        // within 0.001.
        assertEquals(45.5, Double.parseDouble(UserSharedPreference.getInstance(point).getReferencePointLatitude()), 0.001);
        point.btnCancelCheckIn.performClick();
        phone.cancelled(176);
    }
}
