/*
 * Seeds the store with history rows and track sessions for the shared test device, then drives the
 * History tab (index 2). It uses JobTest's click, clickRow and open helpers for the filter
 * buttons, row clicks, detail screens and delete in edit mode. Lists and detail screens run newest
 * first. For messages made 40, 30, 20 and 10 minutes ago, row 0 is the 10-minute one ("Camp").
 * Next steps to older rows and previous to newer ones, and each button is off at its end.
 */
package com.dravatia.spotconnectapp.Activities.HistoryTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dravatia.spotconnectapp.Activities.JobTest;
import com.dravatia.spotconnectapp.Models.User;
import com.dravatia.spotconnectapp.Models.txmessage.HistoryMessage;
import com.dravatia.spotconnectapp.Models.txmessage.TrackMessage;
import com.dravatia.spotconnectapp.Models.txmessage.TrackSession;
import com.velretor.spotconnect.app.R;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The History tab over stored messages and track sessions: filters, delete, details with previous and next. */
public class HistoryJobsTest extends JobTest {

    private static Date minutesAgo(int minutes) {
        // The 60000L literal keeps minutes times 60000 in long arithmetic.
        return new Date(System.currentTimeMillis() - minutes * 60000L);
    }

    /**
     * Each call saves one valid message for ESN at the same position, so rows differ only in mode,
     * text and age.
     */
    private static void message(int mode, String text, int minutes) {
        HistoryMessage row = new HistoryMessage();
        row.setDevicePk(ESN);
        row.setMode(mode);
        row.setText(text);
        row.setLatitude(45.5);
        row.setLongitude(-122.25);
        row.setTime(minutesAgo(minutes));
        row.setValid(true);
        row.save();
    }

    private static void session(int minutes, int positions) {
        TrackSession session = new TrackSession();
        session.setDevicePk(ESN);
        session.setStartTime(minutesAgo(minutes));
        // For session(300, 2), the session starts 300 minutes ago and ends 298 minutes ago. Its
        // positions fall at 300 and 299 minutes ago, one per minute from the start.
        session.setEndTime(minutesAgo(minutes - positions));
        session.save();
        for (int i = 0; i < positions; i++) {
            TrackMessage position = new TrackMessage();
            // session.pk() is read after save(), so each position points at the stored session.
            position.setSessionPk(session.pk());
            position.setTime(minutesAgo(minutes - i));
            position.setLatitude(45.5);
            position.setLongitude(-122.25);
            position.save();
        }
    }

    private static int rows(Activity screen, int list) {
        return ((ListView) screen.findViewById(list)).getAdapter().getCount();
    }

    private static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    @Test
    public void messagesAreFilteredSteppedThroughAndDeleted() throws Exception {
        message(1, "All good", 40);
        message(3, "Fell", 30);
        message(4, "Need a hand", 20);
        message(11, "Camp", 10);
        user.setGpsFormatPreference(User.GpsFormatPreference.SECONDS);
        Activity history = tab(2);
        String alert = history.getString(R.string.history_information_message);
        assertEquals("the first-start alert shows once", 1, ShadowDialog.getShownDialogs().stream()
                .filter(shown -> alert.equals(shadowOf((AlertDialog) shown).getMessage().toString())).count());
        // Each pair is a filter button and its expected row count. Each single-mode filter matches
        // one of the four messages. The all filter comes last, so the list holds all four rows
        // before the row click below.
        int[][] filters = {{R.id.checkin_button, 1}, {R.id.sos_button, 1}, {R.id.help_button, 1}, {R.id.ref_button, 1}, {R.id.all_button, 4}};
        for (int[] filter : filters) {
            click(history, filter[0]);
            assertEquals(filter[1], rows(history, R.id.history_list));
        }

        // Row 1 is "Need a hand", the second newest message.
        clickRow(history, R.id.history_list, 1);
        HistoryDetailsActivity details = open(HistoryDetailsActivity.class).get();
        assertEquals("Need a hand", text(details, R.id.message_text));
        // 45.5 degrees in the seconds format is 45° 30' 0".
        assertEquals("45\u00b0 30' 0\" N", text(details, R.id.latitude_text_view));
        click(details, R.id.next_message_button);
        assertEquals("Fell", text(details, R.id.message_text));
        click(details, R.id.prev_message_button);
        // Two steps back from "Fell" pass "Need a hand" and reach "Camp", the newest, where
        // previous is off.
        click(details, R.id.prev_message_button);
        assertEquals("Camp", text(details, R.id.message_text));
        assertFalse(details.findViewById(R.id.prev_message_button).isEnabled());

        click(history, R.id.edit_button);
        ListView list = history.findViewById(R.id.history_list);
        // Deletes the newest row; the count then drops to 3 both in the list and in the store.
        click(list.getChildAt(0).findViewById(R.id.delete_row));
        assertEquals(3, rows(history, R.id.history_list));
        assertEquals(3, HistoryMessage.messagesInModes(ESN, new int[] {1, 3, 4, 11}, false).size());
    }

    @Test
    public void trackSessionsShowTheirPositionsAndStepToTheNextSession() throws Exception {
        session(300, 2);
        session(100, 3);
        Activity history = tab(2);
        click(history, R.id.track_button);
        assertEquals(2, rows(history, R.id.history_list));
        // Row 0 is the newer session, started 100 minutes ago with three positions. Next moves to
        // the older one with two positions, the last session, so next turns off.
        clickRow(history, R.id.history_list, 0);
        TrackSessionDetailsActivity details = open(TrackSessionDetailsActivity.class).get();
        assertEquals(3, rows(details, R.id.message_list));
        assertFalse(details.findViewById(R.id.prev_message_button).isEnabled());
        click(details, R.id.next_message_button);
        assertEquals(2, rows(details, R.id.message_list));
        assertFalse(details.findViewById(R.id.next_message_button).isEnabled());
    }
}
