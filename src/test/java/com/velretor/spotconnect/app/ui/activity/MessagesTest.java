/*
 * Robolectric tests of the message screens, each on a fresh Phone that the test assigns itself and
 * that close() shuts down after it. AddMessageActivity's type-and-send button is checked per
 * caller and per plan. TypeAndSendActivity's input limits are checked, along with its result
 * intent and its saving of favourites to the favourite message table. FavoriteScreen is then used
 * both to pick a saved favourite and to delete favourites in edit mode.
 */
package com.velretor.spotconnect.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Picking a message: free text (its subscription rule, 45 ASCII characters), favourites.
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private Phone phone;

    @After
    public void close() throws Exception {
        phone.close();
    }

    /**
     * Opens AddMessageActivity with the given intent, taps type-and-send and returns the simple
     * class name of the screen it started, or null if none started; the regex strips everything up
     * to the last dot, so ".ui.activity.TypeAndSendActivity" becomes "TypeAndSendActivity".
     */
    private String typeAndSendOpensFrom(Intent addMessage) throws Exception {
        AddMessageActivity add = phone.open(AddMessageActivity.class, addMessage);
        add.btnTypeAndSend.performClick();
        Intent next = shadowOf(add).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /**
     * Returns the screen after done is tapped, so callers can read its result or the database it
     * wrote through.
     */
    private TypeAndSendActivity saveFavourite(Intent from, String text) throws Exception {
        TypeAndSendActivity type = phone.open(TypeAndSendActivity.class, from);
        type.etMessage.setText(text);
        type.cbSaveToFavorite.setChecked(true);
        type.doneBtn.performClick();
        return type;
    }

    @Test
    public void freeTextNeedsItsSubscriptionExceptForSosAndTracking() throws Exception {
        phone = new Phone();
        Intent help = new Intent(phone.app.getString(R.string.action_addmessage_screen_from_help_activity_button_addmsg));
        // hiker's free text is included in the plan, not subscribed.
        assertNull(typeAndSendOpensFrom(help));
        // From the SOS screen and from the tracking map the screen opens regardless of the plan's
        // free text.
        assertEquals("TypeAndSendActivity", typeAndSendOpensFrom(new Intent("SosActivity BtnAddMsg").putExtra("number", 0)));
        assertEquals("TypeAndSendActivity", typeAndSendOpensFrom(new Intent().putExtra("CALLING_CLASS", "MapTrackingScreen")));
    }

    @Test
    public void subscribedFreeTextOpensTypeAndSend() throws Exception {
        // sailor's free text is subscribed.
        phone = Phone.sailor();
        Intent help = new Intent(phone.app.getString(R.string.action_addmessage_screen_from_help_activity_button_addmsg));
        assertEquals("TypeAndSendActivity", typeAndSendOpensFrom(help));
    }

    @Test
    public void typedTextIsAsciiUpTo45CharactersAndKeptAsFavourite() throws Exception {
        phone = new Phone();
        Intent fromHelp = new Intent(phone.app.getString(R.string.action_type_and_send_screen_from_help_activity)).putExtra("CURRENTMODE", "Help");
        TypeAndSendActivity type = phone.open(TypeAndSendActivity.class, fromHelp);
        type.etMessage.setText("Caf\u00e9");
        // The non-ASCII character is dropped rather than replaced, leaving three characters.
        assertEquals("Caf", type.etMessage.getText().toString());
        type.etMessage.setText("At the trailhead, all fine, back by nine tonight");
        String typed = type.etMessage.getText().toString();
        // The 48 typed characters are cut to their first 45, so the counter reads full at 45/45.
        assertEquals("At the trailhead, all fine, back by nine toni", typed);
        assertEquals("45/45", type.tvWatch.getText().toString());
        type.cbSaveToFavorite.setChecked(true);
        type.doneBtn.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(type).getResultCode());
        assertEquals(typed, shadowOf(type).getResultIntent().getStringExtra("Message"));
        // A typed message leaves the stored help message id at -1.
        assertEquals(-1, UserSharedPreference.getInstance(type).getMessageIdForHelp());

        // Next time the favourite is picked from the favourites screen.
        saveFavourite(fromHelp, "Running late");
        type = phone.open(TypeAndSendActivity.class, fromHelp);
        type.btnAddToFavorite.performClick();
        // Row 0 holds the first favourite saved, the typed text, not "Running late".
        FavoriteScreen favourites = (FavoriteScreen) phone.pick(type, 0);
        assertEquals(typed, shadowOf(type).getResultIntent().getStringExtra("Message"));

        // Both favourites deleted at once.
        favourites = phone.open(FavoriteScreen.class, new Intent().putExtra("CURRENTMODE", "Help"));
        favourites.btnEdit.performClick();
        // Lets edit mode redraw the list before its rows are tapped; in edit mode a row tap
        // selects it, so both rows are marked before delete.
        phone.pump();
        favourites.lvMessages.getChildAt(0).performClick();
        favourites.lvMessages.getChildAt(1).performClick();
        favourites.btnDelete.performClick();
        FavoriteScreen shown = favourites;
        // Deletion finishes asynchronously; the empty-list layout showing means both rows are
        // gone, and the screen stays open.
        phone.await(() -> shown.rlNoDataFoundLayout.getVisibility() == View.VISIBLE);
        assertFalse(shown.isFinishing());
    }

    @Test
    public void favouriteIsEdited() throws Exception {
        phone = new Phone();
        Intent fromHelp = new Intent(phone.app.getString(R.string.action_type_and_send_screen_from_help_activity)).putExtra("CURRENTMODE", "Help");
        TypeAndSendActivity type = saveFavourite(fromHelp, "Running late");
        // With a single favourite saved, the first key of the map getAllMessages returns is that
        // favourite's id.
        int id = DatabaseManager.getInstance(type).m_FavoriteMessageTable.getAllMessages("Help").firstKey();

        // Opened to edit it, as a tap on the favourites screen's row builds the intent.
        Intent edit = new Intent(phone.app.getString(R.string.action_modify_favorite_message))
                .putExtra("message", "Running late").putExtra("message_id", id).putExtra("CURRENTMODE", "Help");
        type = phone.open(TypeAndSendActivity.class, edit);
        type.etMessage.setText("Running an hour late");
        type.doneBtn.performClick();
        // Done in edit mode rewrites the row under the same id instead of adding one.
        assertEquals("Running an hour late", DatabaseManager.getInstance(type).m_FavoriteMessageTable.getAllMessages("Help").get(id));
    }
}
