package com.dravatia.spotconnectapp.Activities.HomeTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.ChooseGroupActivity;
import com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.ChoosePredefinedMessageActivity;
import com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.SendReferenceMessageActivity;
import com.dravatia.spotconnectapp.Activities.JobTest;
import com.dravatia.spotconnectapp.Models.txmessage.HistoryMessage;
import com.dravatia.spotconnectapp.Models.txmessage.TrackMessage;
import com.dravatia.spotconnectapp.Models.txmessage.TrackSession;
import com.velretor.spotconnect.app.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Track from Home: a session of the device's positions on the map, and a reference point dropped on the map. */
public class TrackJobTest extends JobTest {

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Once the device took the acks-th request, lets 10 s pass and asks its status, as the service's next poll does. */
    private void nextStatus(int acked) throws InterruptedException {
        await(() -> acks.size() == acked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        connect.queryDeviceStatus();
    }

    @Test
    public void trackSessionHoldsThePositionsSentUntilEnded() throws Exception {
        click(tab(0), R.id.track_button);
        TrackActivity track = open(TrackActivity.class).get();
        click(track, R.id.start_track_button);
        // the device shows track mode first, its first position goes out a few seconds later
        nextStatus(1);
        await(() -> TrackMessage.messagesForMostRecentSession(ESN).size() == 1);
        TrackMessage position = TrackMessage.messagesForMostRecentSession(ESN).get(0);
        assertEquals(-122.5, position.longitude(), 0.001);
        await(() -> markerFor(track, position) != null);
        // the map, shown, stands over the list and its "No track points" text
        View map = track.findViewById(R.id.map_wrapper);
        ViewGroup frame = (ViewGroup) map.getParent();
        assertTrue(map.isShown());
        assertSame(frame, track.findViewById(R.id.no_resources).getParent());
        assertTrue(frame.indexOfChild(map) > frame.indexOfChild(track.findViewById(R.id.no_resources)));

        click(track, R.id.start_track_button);
        await(() -> TrackSession.lastSessionForDevice(ESN).endTime() != null);
        assertEquals(List.of("81:13", "81:208"), acks);
    }

    @Test
    public void pointDroppedOnTheMapIsSentAsTheReference() throws Exception {
        click(tab(0), R.id.track_button);
        TrackActivity track = open(TrackActivity.class).get();
        pan(track, 46.5, 7.25);
        click(track, R.id.reference_button);
        confirm();
        track.onInfoWindowClick(track._referenceMarker);
        confirm();
        ActivityController<SendReferenceMessageActivity> send = open(SendReferenceMessageActivity.class);
        assertEquals(46.5, send.get().getIntent().getDoubleExtra(SendReferenceMessageActivity.LATITUDE_EXTRA, 0), 0.001);
        chooseFirst(send, R.id.choose_contact_button, ChooseGroupActivity.class);
        chooseFirst(send, R.id.choose_message_button, ChoosePredefinedMessageActivity.class);
        click(send.get(), R.id.send_button);

        // entering the mode leaves a temporary row, made the valid one when the point goes out
        await(() -> HistoryMessage.messagesInModes(ESN, new int[] {11}, false).size() > 0);
        nextStatus(1);
        await(() -> HistoryMessage.messagesInModes(ESN, new int[] {11}, true).size() > 0);
        Thread.sleep(500);
        List<HistoryMessage> rows = HistoryMessage.messagesInModes(ESN, new int[] {11}, false);
        assertEquals("one valid row for one send", 1, rows.size());
        HistoryMessage row = rows.get(0);
        assertEquals(7.25, row.longitude(), 0.001);
        assertEquals("All good", row.text());
        assertEquals(List.of("39:11"), acks);
    }
}
