package com.dravatia.spotconnectapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravatia.spotconnectapp.Activities.SettingsTab.PredefinedMessageComposerActivity;
import com.dravatia.spotconnectapp.Activities.SettingsTab.PredefinedMessageListActivity;
import com.dravatia.spotconnectapp.Models.PredefinedMessage;
import com.velretor.spotconnect.app.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebApiStandIn;

/** Predefined messages (PredefinedMessageListActivity, PredefinedMessageComposerActivity): sections, add, edit, delete, drags, pull to refresh. */
public class PredefinedMessagesTest extends SignedIn {
    PredefinedMessageListActivity screen;
    ListView list;

    /** The account's messages made on the web, then signed in and the list shown. */
    private void open(boolean withDevice, String... accountMessages) throws Exception {
        for (String text : accountMessages) {
            api(api -> l -> api.createPredefinedMessage(text, l));
        }
        hiker(withDevice);
        screen = show(PredefinedMessageListActivity.class, null);
        list = screen.findViewById(R.id.list);
    }

    /** The texts in the list, headers included, the pull-to-refresh row aside. */
    private List<String> rows() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            rows.add(text.isShown() ? text.getText().toString() : ((TextView) list.getChildAt(i).findViewById(R.id.headertext)).getText().toString());
        }
        return rows;
    }

    private static List<String> texts(List<PredefinedMessage> messages) {
        List<String> texts = new ArrayList<>();
        messages.forEach(m -> texts.add(m.text()));
        return texts;
    }

    private List<String> onDevice() {
        return texts(PredefinedMessage.messagesForDevice(user().lastConnectedDevice()));
    }

    /** The composer opened by the add button or a row, its text replaced and saved. */
    private PredefinedMessageComposerActivity compose(Runnable open, String text) throws Exception {
        open.run();
        PredefinedMessageComposerActivity composer = next(screen);
        ((EditText) composer.findViewById(R.id.messageText)).setText(text);
        composer.findViewById(R.id.titlebar_action_button).performClick();
        return composer;
    }

    @Test
    public void messageAddedWithADeviceGoesOntoItAsAsciiUpTo110Characters() throws Exception {
        open(true, "All well");
        screen.findViewById(R.id.add_button).performClick();
        PredefinedMessageComposerActivity composer = next(screen);
        EditText text = composer.findViewById(R.id.messageText);
        text.setText("x".repeat(120));
        assertEquals(110, text.length());
        text.setText("Caf\u00e9 at the pass");
        composer.findViewById(R.id.titlebar_action_button).performClick();
        waitFor("the composer to close", composer::isFinishing);
        assertEquals(List.of("Caf at the pass"), onDevice());
        screen = show(PredefinedMessageListActivity.class, null);
        list = screen.findViewById(R.id.list);
        assertEquals(List.of("On Device", "Caf at the pass", "Other Messages", "All well"), rows());
    }

    @Test
    public void messageEditedFromItsRowIsUpdated() throws Exception {
        open(false, "Camp at the lake");
        PredefinedMessageComposerActivity composer = compose(() -> list.performItemClick(list.getChildAt(3), 3, 0), "Camp at the river");
        waitFor("the composer to close", composer::isFinishing);
        assertEquals(List.of("Camp at the river"), texts(PredefinedMessage.messagesForUser(user())));
    }

    @Test
    public void messageThatCannotBeSavedBringsTheNetworkAlert() throws Exception {
        open(false);
        WebApiStandIn.stop();
        PredefinedMessageComposerActivity composer = compose(() -> screen.findViewById(R.id.add_button).performClick(), "Late");
        alertWith(composer.getString(R.string.network_request_failed_msg));
        assertFalse(composer.isFinishing());
    }

    @Test
    public void deletedMessageIsGone() throws Exception {
        open(false, "Camp at the lake", "All well");
        screen.findViewById(R.id.titlebar_action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(3).findViewById(R.id.delete_row).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settled();
        assertEquals(List.of("On Device", "Other Messages", "All well"), rows());
        assertEquals(List.of("All well"), texts(PredefinedMessage.messagesForUser(user())));
    }

    @Test
    public void dragsMoveMessagesOntoWithinAndOffTheDevice() throws Exception {
        open(true, "Camp at the lake", "All well");
        screen.findViewById(R.id.titlebar_action_button).performClick();
        // list rows: refresh header, device header, other header, the two messages
        drag(list, 3, 1);
        settled();
        assertEquals(List.of("Camp at the lake"), onDevice());
        drag(list, 4, 1);
        settled();
        assertEquals(List.of("All well", "Camp at the lake"), onDevice());
        drag(list, 2, 3);
        settled();
        assertEquals(List.of("Camp at the lake", "All well"), onDevice());
        drag(list, 3, 4);
        settled();
        assertEquals(List.of("Camp at the lake"), onDevice());
        assertEquals(List.of("On Device", "Camp at the lake", "Other Messages", "All well"), rows());
    }

    @Test
    public void pullToRefreshShowsMessagesMadeElsewhere() throws Exception {
        open(false);
        api(api -> l -> api.createPredefinedMessage("Made on the web", l));
        pull(list);
        waitFor("the list refreshed", () -> rows().contains("Made on the web"));
    }
}
