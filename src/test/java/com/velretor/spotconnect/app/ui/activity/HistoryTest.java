package com.velretor.spotconnect.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.storedvalue.HistoryData;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.robolectric.shadows.ShadowActivity;

// History: sent messages by kind, deleted, paged through and shown on the map; track sessions.
public class HistoryTest extends SignedInPhone {
    /** A message as the background service stores it when the device has sent it. */
    private void sent(int mode, String text, long time, String latitude) throws Exception {
        DatabaseManager.getInstance(phone.app).m_MessageInfoTable.addMessageInfo(text, mode, 0, time, 0, latitude,
                latitude.equals("-") ? "-" : "-122.6", "0", "Family", 0, 0);
    }

    private static List<String> shown(Activity screen) {
        ListView list = Phone.list(screen.getWindow().getDecorView());
        List<String> texts = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            texts.add(((HistoryData) list.getAdapter().getItem(i)).getMessageText());
        return texts;
    }

    private void showsAfterTap(HistoryActivity history, int button, String... texts) throws Exception {
        history.findViewById(button).performClick();
        phone.await(() -> shown(history).equals(java.util.Arrays.asList(texts)));
    }

    @Test
    public void sentMessagesAreFilteredByKindAndDeleted() throws Exception {
        // A check-in the device sent and located, as the service records it.
        CheckinMainMenuActivity checkin = phone.open(CheckinMainMenuActivity.class,
                new Intent(phone.app.getString(R.string.action_checkin_screen_from_spotactivity_checkinbutton)));
        checkin.rlMessageSelect.performClick();
        phone.pick(checkin, 1);
        checkin.tvSelectGroup.performClick();
        phone.pick(checkin, 1);
        checkin.btnSendCheckIn.performClick();
        phone.await(() -> phone.mode() == 1);
        phone.device.setPosition(45.5, -122.6);
        phone.device.sendNow();
        phone.pass(10);
        phone.await(() -> DatabaseManager.getInstance(phone.app).m_MessageInfoTable.retrieveCheckInMessageInfo().getCount() == 1);
        sent(3, "SOS", 1000, "45.1");
        sent(4, "Stuck", 2000, "45.2");
        sent(11, "Camp", 3000, "45.3");

        HistoryActivity history = phone.open(HistoryActivity.class, new Intent());
        phone.await(() -> shown(history).size() == 4 && "Camp reached".equals(shown(history).get(0)));
        showsAfterTap(history, R.id.history_screen_SOS_button, "SOS");
        showsAfterTap(history, R.id.history_screen_help_button, "Stuck");
        showsAfterTap(history, R.id.history_screen_checkin_button, "Camp reached");
        showsAfterTap(history, R.id.history_screen_POI_button, "Camp");
        showsAfterTap(history, R.id.history_screen_all_button, "Camp reached", "Camp", "Stuck", "SOS");

        history.editBtn.performClick();
        phone.pump();
        ListView list = Phone.list(history.getWindow().getDecorView());
        for (int row = 0; row < 2; row++) ((CheckBox) list.getChildAt(row).findViewById(R.id.history_checkbox)).performClick();
        history.deleteBtn.performClick();
        phone.await(() -> shown(history).equals(java.util.Arrays.asList("Stuck", "SOS")));
    }

    @Test
    public void detailsPageThroughAndTheMapReturnsTheTappedMessage() throws Exception {
        sent(1, "Start", 1000, "45.1");
        sent(6, "Cancel Help", 2000, "-");
        sent(1, "Summit", 3000, "45.3");
        HistoryActivity history = phone.open(HistoryActivity.class, new Intent());
        phone.await(() -> shown(history).size() == 3);
        Phone.list(history.getWindow().getDecorView()).performItemClick(null, 2, 0);
        HistoryMessageScreen details = phone.open(HistoryMessageScreen.class, shadowOf(history).getNextStartedActivity());
        assertEquals("Start", details.tvSelectedMessage.getText().toString());
        details.previousCheckinMsgRl.performClick();
        assertEquals("Cancel Help", details.tvSelectedMessage.getText().toString());
        details.nextCheckinMsgRl.performClick();

        // On the map, the shown message is in the middle; tapped, the details come back to it.
        details.mapCheckinMsgBtn.performClick();
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        MapTrackingScreen map = phone.open(MapTrackingScreen.class, started.intent);
        MapView view = map.mMapView;
        view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        map.mItemsOverlay.onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() / 2,
                view.getHeight() / 2 - 10, 0), view);
        details.position = 0;
        shadowOf(details).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("Start", details.tvSelectedMessage.getText().toString());
    }

    @Test
    public void trackSessionIsListedWithItsPointsAndShownOnTheMap() throws Exception {
        MapTrackingScreen tracking = phone.open(MapTrackingScreen.class, new Intent().putExtra("CALLING_CLASS", "SPOTActivity"));
        tracking.btnTrack.performClick();
        phone.await(() -> tracking.mIsTracking);
        phone.device.sendNow();
        phone.pass(10);
        phone.await(() -> tracking.mTrackPath.getNumberOfPoints() == 1);
        tracking.btnTrack.performClick();
        phone.await(() -> !tracking.mIsTracking);

        HistoryActivity history = phone.open(HistoryActivity.class, new Intent());
        history.findViewById(R.id.history_screen_trkSess_button).performClick();
        ListView sessions = Phone.list(history.getWindow().getDecorView());
        phone.await(() -> sessions.getAdapter() != null && sessions.getAdapter().getCount() == 1);
        sessions.performItemClick(null, 0, 0);
        HistoryMessageScreen track = phone.open(HistoryMessageScreen.class, shadowOf(history).getNextStartedActivity());
        phone.await(() -> track.getTrackCount() == 1);
        track.trackMapBtn.performClick();
        MapTrackingScreen map = phone.open(MapTrackingScreen.class, shadowOf(track).getNextStartedActivity());
        assertEquals(1, map.mTrackPath.getNumberOfPoints());
    }
}
