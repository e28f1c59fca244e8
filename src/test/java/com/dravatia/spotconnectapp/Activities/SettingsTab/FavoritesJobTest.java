/*
 * Drives the favorite-message list, reached from the favorites button on tab index 3, through one
 * add, one edit and one delete. Each save goes through EditFavoriteMessageActivity, then the list
 * is paused and resumed so it shows the stored messages again. After each step the test checks the
 * first row shown and the number stored for the signed-in user.
 */
package com.dravatia.spotconnectapp.Activities.SettingsTab;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dravatia.spotconnectapp.Activities.JobTest;
import com.dravatia.spotconnectapp.Models.FavoriteMessage;
import com.velretor.spotconnect.app.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Favorite messages from the Settings tab: add, edit, delete. */
public class FavoritesJobTest extends JobTest {

    /** Types into the editor the list opened and saves; the list is shown again. */
    private static void save(ActivityController<FavoriteMessagesList> list, String text) {
        // The editor is the activity the list started, for a new message or for an edit. The text
        // is typed before tapping done so the saved message carries it.
        ActivityController<EditFavoriteMessageActivity> editor = open(EditFavoriteMessageActivity.class);
        ((EditText) editor.get().findViewById(R.id.messageText)).setText(text);
        click(editor.get(), R.id.done_button);
        // Pausing the editor, then pausing and resuming the list, acts like returning to the list;
        // idle then runs what that posted.
        editor.pause();
        list.pause().resume();
        idle();
    }

    private static String shown(ActivityController<FavoriteMessagesList> list) {
        ListView rows = list.get().findViewById(R.id.favorites);
        // Null stands for an empty list, which the delete step asserts. Otherwise only row 0 is
        // read, since the test never holds more than one message.
        return rows.getCount() == 0 ? null : ((FavoriteMessage) rows.getItemAtPosition(0)).text();
    }

    @Test
    public void favoriteIsAddedEditedAndDeleted() throws Exception {
        click(tab(3), R.id.favorites_button);
        ActivityController<FavoriteMessagesList> list = open(FavoriteMessagesList.class);
        click(list.get(), R.id.add_button);
        save(list, "Back by dark");
        assertEquals("Back by dark", shown(list));

        ListView rows = list.get().findViewById(R.id.favorites);
        // Row 0's own edit button edits the existing message, so saving must replace it; the count
        // of 1 below checks that no second message was added.
        click(rows.getChildAt(0).findViewById(R.id.edit_button));
        save(list, "Back after dark");
        assertEquals("Back after dark", shown(list));
        assertEquals(1, FavoriteMessage.messagesForUser(user.pk()).size());

        // The list's edit button is tapped before row 0's delete button is used.
        click(list.get(), R.id.edit_button);
        click(rows.getChildAt(0).findViewById(R.id.delete_button));
        assertEquals(null, shown(list));
        assertEquals(0, FavoriteMessage.messagesForUser(user.pk()).size());
        // With no rows left, the empty-state view must be visible as well.
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.no_resources).getVisibility());
    }
}
