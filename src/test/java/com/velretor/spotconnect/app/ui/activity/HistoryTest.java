/*
 * Fills the message store in two ways: a check-in sent from its screen, or the device put in a
 * mode and made to send. Each time it waits until the stored row count rises. It then opens
 * HistoryActivity and reads back the message kinds its list shows. The filter buttons,
 * multi-select delete, paging in the details screen, picking a message on the map, coordinates
 * under a comma-decimal locale, and the track session list are each checked against those rows.
 * shown returns null while loading, so each await keeps polling until loading ends.
 */
package com.velretor.spotconnect.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.storedvalue.HistoryData;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.shadows.ShadowActivity;

// History: sent messages by kind, deleted, paged through and shown on the map; track sessions, deleted.
public class HistoryTest extends SignedInPhone {
    /** The messages the service has stored. */
    private int stored() {
        // Counts rows straight from the SDK's message table. A null cursor counts as no rows, and
        // the cursor is closed whenever there is one.
        Cursor rows = DatabaseManager.getInstance(phone.app).m_MessageInfoTable.retrieveAllMessageInfo();
        int count = rows == null ? 0 : rows.getCount();
        if (rows != null) rows.close();
        return count;
    }

    /** A check-in of "Camp reached" to Family from its screen, which the device sends from (latitude, -122.6). */
    private void checkIn(double latitude) throws Exception {
        CheckinMainMenuActivity checkin = phone.open(CheckinMainMenuActivity.class,
                new Intent(phone.app.getString(R.string.action_checkin_screen_from_spotactivity_checkinbutton)));
        phone.pickFirstMessageAndGroup(checkin);
        checkin.btnSendCheckIn.performClick();
        phone.await(() -> phone.mode() == 1);
        // The position is set after the device enters check-in mode and before sendNow, so the
        // sent message carries this latitude.
        phone.device.setPosition(latitude, -122.6);
        phone.device.sendNow();
        phone.pass(10);
        // Waits for exactly one stored row, so this must be the first message a test sends.
        phone.await(() -> stored() == 1);
    }

    /** The device, put in the mode by its own button, sends from (latitude, -122.6), and the service stores it. */
    private void deviceSends(int mode, double latitude) throws Exception {
        phone.device.setPosition(latitude, -122.6);
        phone.device.setMode(mode);
        phone.pass(10);
        phone.await(() -> phone.mode() == mode);
        // The count is taken after the mode change and before the send, so only the sent message
        // raises it.
        int before = stored();
        phone.device.sendNow();
        phone.pass(10);
        phone.await(() -> stored() == before + 1);
    }

    /** The kinds (modes) of the messages the list shows, none while it is hidden; null while loading. */
    private static List<Integer> shown(Activity screen) {
        // Returns null, not an empty list, while the progress bar shows, so an await against an
        // expected list keeps waiting.
        if (screen.findViewById(R.id.history_screen_progressbar_rl).isShown()) return null;
        ListView list = Phone.list(screen.getWindow().getDecorView());
        List<Integer> kinds = new ArrayList<Integer>();
        // Because list.isShown() is in the loop test, a hidden list gives no kinds even if its
        // adapter still holds rows.
        for (int i = 0; list.isShown() && i < list.getAdapter().getCount(); i++)
            kinds.add(((HistoryData) list.getAdapter().getItem(i)).getMessageType());
        return kinds;
    }

    /** The user taps a view, which shows and is enabled. */
    private void tap(View view) {
        // Fails at once if the view is hidden or disabled, so a test never presses a control the
        // user could not.
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        phone.pump();
    }

    private void showsAfterTap(HistoryActivity history, int button, Integer... kinds) throws Exception {
        tap(history.findViewById(button));
        // With no kinds given, the list must be empty or hidden, as for the POI button below.
        phone.await(() -> Arrays.asList(kinds).equals(shown(history)));
    }

    @Test
    public void sentMessagesAreFilteredByKindAndDeleted() throws Exception {
        checkIn(45.5);
        deviceSends(3, 45.6);
        deviceSends(4, 45.7);

        HistoryActivity history = phone.open(HistoryActivity.class, new Intent());
        // The list is newest first: mode 4 sent last, then 3, then the check-in's 1.
        phone.await(() -> Arrays.asList(4, 3, 1).equals(shown(history)));
        // Each filter shows only its kind: SOS gives 3, help 4, check-in 1, POI nothing, and All
        // gives all three again.
        showsAfterTap(history, R.id.history_screen_SOS_button, 3);
        showsAfterTap(history, R.id.history_screen_help_button, 4);
        showsAfterTap(history, R.id.history_screen_checkin_button, 1);
        showsAfterTap(history, R.id.history_screen_POI_button);
        showsAfterTap(history, R.id.history_screen_all_button, 4, 3, 1);

        tap(history.editBtn);
        ListView list = Phone.list(history.getWindow().getDecorView());
        // Ticks the first two rows, modes 4 and 3, so the check-in is the only row left after the
        // delete.
        for (int row = 0; row < 2; row++) tap(list.getChildAt(row).findViewById(R.id.history_checkbox));
        tap(history.deleteBtn);
        phone.await(() -> Arrays.asList(1).equals(shown(history)));
    }

    @Test
    public void detailsPageThroughAndTheMapReturnsTheTappedMessage() throws Exception {
        checkIn(45.5);
        // The SOS is only 0.001 degrees north of the check-in, so the check-in's point lies close
        // to the centre of the map that centres on the SOS.
        deviceSends(3, 45.501);
        HistoryActivity history = phone.open(HistoryActivity.class, new Intent());
        phone.await(() -> Arrays.asList(3, 1).equals(shown(history)));
        ListView list = Phone.list(history.getWindow().getDecorView());
        // Row 1 is the older check-in, below the newer SOS at row 0.
        list.performItemClick(list.getChildAt(1), 1, 0);
        HistoryMessageScreen details = phone.open(HistoryMessageScreen.class, shadowOf(history).getNextStartedActivity());
        assertEquals("Camp reached", details.tvSelectedMessage.getText().toString());
        // Previous from the oldest message finds none and shows the no-message text.
        tap(details.previousCheckinMsgRl);
        assertEquals(details.getString(R.string.history_screen_no_msg), details.tvSelectedMessage.getText().toString());

        // The map is centred on the SOS shown; the check-in's marker tapped, the details come to it.
        tap(details.mapCheckinMsgBtn);
        // The map is started for a result, so its answer is fed back below with receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        MapTrackingScreen map = phone.open(MapTrackingScreen.class, started.intent);
        MapView view = map.mMapView;
        // Drawing once onto a 1x1 bitmap lays out the map before its projection is asked for pixel
        // positions.
        view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        Point camp = view.getProjection().toPixels(new GeoPoint(45.5, -122.6), null);
        long now = SystemClock.uptimeMillis();
        // The tap lands 10 pixels above the check-in's point, and the overlay must still take it
        // as a tap on that marker.
        map.mItemsOverlay.onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, camp.x, camp.y - 10, 0), view);
        // Passes the map's result code and intent back to the details screen, as Android does when
        // the map returns.
        shadowOf(details).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("Camp reached", details.tvSelectedMessage.getText().toString());
    }

    @Test
    public void detailsShowThePositionOnAPhoneWithCommaDecimals() throws Exception {
        checkIn(45.5);
        HistoryActivity history = phone.open(HistoryActivity.class, new Intent());
        phone.await(() -> Arrays.asList(1).equals(shown(history)));
        ListView list = Phone.list(history.getWindow().getDecorView());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Locale before = Locale.getDefault();
        // German uses a comma for decimals, yet the details must still show 45.5 with a dot. The
        // old locale is put back in finally so later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            HistoryMessageScreen details = phone.open(HistoryMessageScreen.class, shadowOf(history).getNextStartedActivity());
            assertEquals("45.5", details.tvLatitiudeData.getText().toString());
            assertEquals("-122.6", details.tvLongititudeData.getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void trackSessionIsListedShownOnTheMapAndDeleted() throws Exception {
        MapTrackingScreen tracking = phone.open(MapTrackingScreen.class, new Intent().putExtra("CALLING_CLASS", "SPOTActivity"));
        tracking.btnTrack.performClick();
        phone.await(() -> tracking.mIsTracking);
        phone.device.sendNow();
        phone.pass(10);
        phone.await(() -> tracking.mTrackPath.getNumberOfPoints() == 1);
        tracking.btnTrack.performClick();
        phone.await(() -> !tracking.mIsTracking);

        HistoryActivity history = phone.open(HistoryActivity.class, new Intent());
        tap(history.findViewById(R.id.history_screen_trkSess_button));
        ListView sessions = Phone.list(history.getWindow().getDecorView());
        // Phone.list finds the list under the decor view; after the sessions button it lists track
        // sessions, one for the track just recorded.
        phone.await(() -> sessions.isShown() && sessions.getChildCount() == 1);
        sessions.performItemClick(sessions.getChildAt(0), 0, 0);
        HistoryMessageScreen track = phone.open(HistoryMessageScreen.class, shadowOf(history).getNextStartedActivity());
        phone.await(() -> track.getTrackCount() == 1);
        tap(track.trackMapBtn);
        MapTrackingScreen map = phone.open(MapTrackingScreen.class, shadowOf(track).getNextStartedActivity());
        assertEquals(1, map.mTrackPath.getNumberOfPoints());

        // Ticked and deleted, the session is gone; with nothing ticked, Delete is off.
        tap(history.editBtn);
        tap(sessions.getChildAt(0).findViewById(R.id.history_checkbox));
        tap(history.deleteBtn);
        // With its only session gone, the list hides and the no-data panel shows.
        phone.await(() -> !sessions.isShown() && history.findViewById(R.id.history_screen_relative_no_data_rl).isShown());
        tap(history.editBtn);
        assertTrue(history.deleteBtn.isShown());
        assertFalse(history.deleteBtn.isEnabled());
    }
}
