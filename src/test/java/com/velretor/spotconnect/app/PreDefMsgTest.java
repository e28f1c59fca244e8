/*
 * Tests the predefined message screen, whose messageIds holds headers and message ids in shown
 * order. A test therefore checks where a message sits by its position relative to the -1 and -2
 * headers. Messages are written in TypeAndSendActivity, whose result is handed back to the screen,
 * and a long press moves a message from one list to the other.
 */
package com.velretor.spotconnect.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.velretor.spotconnect.app.ui.activity.PreDefMsgScreen;
import com.velretor.spotconnect.app.ui.activity.TypeAndSendActivity;

import java.util.Arrays;

import org.junit.Test;

// Predefined messages: the device's list (under header -1) and the user's (under header -2).
public class PreDefMsgTest extends SignedInTest {

    private PreDefMsgScreen screen;

    private void shows(Integer... ids) {
        // Passes only when messageIds equals ids in the same order, so where each header falls
        // matters.
        waitFor(() -> screen.messageIds.equals(Arrays.asList(ids)));
    }

    private void write(String text) {
        TypeAndSendActivity editor = next(screen, TypeAndSendActivity.class);
        editor.etMessage.setText(text);
        click(editor.doneBtn);
        waitFor(editor::isFinishing);
        // back hands the editor's result to the screen, which is how the written text reaches it.
        back(screen, editor);
    }

    @Test
    public void messageIsAddedToTheDeviceEditedAndSynced() throws Exception {
        screen = start(PreDefMsgScreen.class);
        shows(-1, -2);

        click(screen.btnAddPredefinedMessage);
        write("On my way");
        waitFor(() -> screen.messagesText.contains("On my way"));
        // Index 1, just after the -1 header, is where the new device message appears.
        int id = screen.messageIds.get(1);

        shadowOf((ListView) screen.findViewById(R.id.favorite_message_lv)).performItemClick(1);
        write("On my way home");
        waitFor(() -> screen.messagesText.contains("On my way home"));
        // Editing keeps the message under the same id.
        assertEquals(id, (int) screen.messageIds.get(1));

        // A message added through the API rather than the screen appears once the sync menu item
        // is clicked.
        api().addNewPredefinedMessageToDevice("Made elsewhere");
        shadowOf(screen).clickMenuItem(R.id.setting_screen_sync_predef_msgs);
        waitFor(() -> screen.messagesText.contains("Made elsewhere"));
    }

    @Test
    public void messageIsDemotedPromotedAndDeleted() throws Exception {
        api().addNewPredefinedMessageToDevice("On my way");
        screen = start(PreDefMsgScreen.class);
        waitFor(() -> screen.messageIds.size() == 3);
        int id = screen.messageIds.get(1);

        // Long-pressing row 1 and answering with the negative button moves the device message
        // below -2; doing the same on row 2 moves it back above.
        longPress(1);
        shows(-1, -2, id);
        longPress(2);
        shows(-1, id, -2);

        // deleting takes a device message off the device, and deletes a user message
        click(screen.btnEditPredefinedMessage);
        click(screen.btnSelectAllPredefinedMessage);
        click(screen.btnDeletePredefinedMessage);
        shows(-1, -2, id);
        click(screen.btnEditPredefinedMessage);
        click(((ListView) screen.findViewById(R.id.favorite_message_lv)).getChildAt(2));
        click(screen.btnDeletePredefinedMessage);
        shows(-1, -2);
    }

    private void longPress(int row) {
        ListView list = screen.findViewById(R.id.favorite_message_lv);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        press(AlertDialog.BUTTON_NEGATIVE);
    }
}
