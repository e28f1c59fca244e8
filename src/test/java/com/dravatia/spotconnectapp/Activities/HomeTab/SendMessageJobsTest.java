package com.dravatia.spotconnectapp.Activities.HomeTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.ChooseFavoriteActivity;
import com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.ChooseGroupActivity;
import com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.ChoosePredefinedMessageActivity;
import com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.ReviseFavoriteMessageActivity;
import com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.SendAssistMessageActivity;
import com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.SendCheckinMessageActivity;
import com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.SendHelpMessageActivity;
import com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.TypeAndSendActivity;
import com.dravatia.spotconnectapp.Activities.JobTest;
import com.dravatia.spotconnectapp.Models.DeviceGroup;
import com.dravatia.spotconnectapp.Models.FavoriteMessage;
import com.dravatia.spotconnectapp.Models.Group;
import com.dravatia.spotconnectapp.Models.txmessage.HistoryMessage;
import com.velretor.spotconnect.app.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Sending from Home: check-in, help, assist through their choosers; the history rows the sends leave. */
public class SendMessageJobsTest extends JobTest {

    private static List<HistoryMessage> rows(int... modes) {
        // Every lookup in these tests uses ESN as the device and passes true to messagesInModes.
        return HistoryMessage.messagesInModes(ESN, modes, true);
    }

    /** The colour of the view's background in the given state. */
    private static int colour(View view, int... state) {
        // newDrawable gives a separate drawable, so setting its state below leaves the view's own
        // background untouched.
        Drawable look = view.getBackground().getConstantState().newDrawable();
        look.setState(state);
        // getCurrent yields the layer that the given state selects; the default value of that
        // layer's colour list is returned.
        return ((GradientDrawable) look.getCurrent()).getColor().getDefaultColor();
    }

    /** From the send screen's message button to the composer, for free text. */
    private static ActivityController<ChoosePredefinedMessageActivity> composeFrom(ActivityController<? extends Activity> send) {
        click(send.get(), R.id.choose_message_button);
        ActivityController<ChoosePredefinedMessageActivity> messages = open(ChoosePredefinedMessageActivity.class);
        // The free-text button leads on to the composer, which each caller opens next with
        // open(TypeAndSendActivity.class).
        click(messages.get(), R.id.fft_button);
        return messages;
    }

    /** Once the device took the acks-th request, lets 10 s pass and asks its status, as the service's next poll does. */
    private void nextStatus(int acked) throws InterruptedException {
        // Waits for the acked-th entry in acks before advancing the clock, so the status query
        // comes after the device accepted that request.
        await(() -> acks.size() == acked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The tests await the new history row only after this query.
        connect.queryDeviceStatus();
    }

    @Test
    public void checkInToAGroupIsRecordedAMessageChosenInTheModeGoesOnceAndPressingAgainCancels() throws Exception {
        click(tab(0), R.id.checkin_button);
        ActivityController<SendCheckinMessageActivity> send = open(SendCheckinMessageActivity.class);
        chooseFirst(send, R.id.choose_contact_button, ChooseGroupActivity.class);
        chooseFirst(send, R.id.choose_message_button, ChoosePredefinedMessageActivity.class);
        click(send.get(), R.id.send_button);
        // the device shows the new mode first, the message goes out a few seconds later
        nextStatus(1);
        await(() -> rows(1).size() == 1);
        assertEquals("All good", rows(1).get(0).text());
        assertEquals("Family", rows(1).get(0).groupName());
        assertEquals(45.0, rows(1).get(0).latitude(), 0.001);

        // in the mode, a newly chosen message is sent at once, and once
        chooseFirst(send, R.id.choose_message_button, ChoosePredefinedMessageActivity.class);
        nextStatus(2);
        await(() -> rows(1).size() == 2);
        // Home's mode bar leads back to the mode's screen, where pressing again cancels
        send.pause();
        click(tab(0), R.id.mode_bar);
        ActivityController<SendCheckinMessageActivity> again = open(SendCheckinMessageActivity.class);
        // click() asserts the view is enabled and shown, so the test waits for the new screen's
        // send button to turn on first.
        await(() -> again.get().findViewById(R.id.send_button).isEnabled());
        click(again.get(), R.id.send_button);
        // cancelled: the message button is off, and looks so
        View choose = again.get().findViewById(R.id.choose_message_button);
        assertFalse(choose.isEnabled());
        // The colour drawn for the enabled state must differ from the colour for the button's
        // current state, so the disabled look is checked, not only the flag.
        assertNotEquals(colour(choose, android.R.attr.state_enabled), colour(choose, choose.getDrawableState()));
        await(() -> acks.contains("81:16"));
        // Two sends in mode 1, then one enter-mode ack in mode 16 from the cancel, and nothing
        // else.
        assertEquals(List.of("38:1", "38:1", "81:16"), acks);
    }

    @Test
    public void choosingAGroupWithoutASlotOnTheDeviceTurnsSendOff() throws Exception {
        Group camp = new Group();
        camp.setUserPk(user.pk());
        camp.setName("Camp");
        camp.save();
        DeviceGroup listed = new DeviceGroup();
        listed.setGroupPk(camp.pk());
        listed.setDevicePk(ESN);
        listed.setIndex(0);
        listed.save();
        click(tab(0), R.id.checkin_button);
        ActivityController<SendCheckinMessageActivity> send = open(SendCheckinMessageActivity.class);
        // rows in slot order: Camp (no slot), then Family (slot 1)
        click(send.get(), R.id.choose_contact_button);
        ActivityController<ChooseGroupActivity> groups = open(ChooseGroupActivity.class);
        // Row 1 is Family, the group with slot 1, so send turns on once a message is chosen.
        clickRow(groups.get(), R.id.groups, 1);
        back(send, groups);
        chooseFirst(send, R.id.choose_message_button, ChoosePredefinedMessageActivity.class);
        assertTrue(send.get().findViewById(R.id.send_button).isEnabled());

        // chooseFirst takes row 0, which is Camp, and send goes off.
        chooseFirst(send, R.id.choose_contact_button, ChooseGroupActivity.class);
        assertFalse(send.get().findViewById(R.id.send_button).isEnabled());
    }

    @Test
    public void helpWithTypedTextKeepsTheFieldsLimitsSavesAFavoriteAndCancels() throws Exception {
        click(tab(0), R.id.help_button);
        ActivityController<SendHelpMessageActivity> send = open(SendHelpMessageActivity.class);
        chooseFirst(send, R.id.choose_contact_button, ChooseGroupActivity.class);
        ActivityController<ChoosePredefinedMessageActivity> messages = composeFrom(send);
        ActivityController<TypeAndSendActivity> composer = open(TypeAndSendActivity.class);
        EditText field = composer.get().findViewById(R.id.messageText);
        String typed = "Twisted my ankle at the café, need a hand to get down";
        field.setText(typed);
        // typed is 54 characters long. Cutting it at 45 and then dropping é leaves 44 characters
        // ending in "to ", which the field must already hold.
        String kept = typed.substring(0, 45).replace("é", "");
        assertEquals(kept, field.getText().toString());
        click(composer.get(), R.id.save_to_fav_whole_button);
        click(composer.get(), R.id.done_button);
        back(messages, composer);
        back(send, messages);

        click(send.get(), R.id.send_button);
        nextStatus(1);
        await(() -> rows(4).size() == 1);
        // The same 44 characters reach the device, the mode-4 history row and the saved favourite.
        assertEquals(kept, standIn.lastText());
        assertEquals(kept, rows(4).get(0).text());
        assertEquals(kept, FavoriteMessage.messagesForUser(user.pk()).get(0).text());
        await(() -> send.get().findViewById(R.id.send_button).isEnabled());
        // Pressing send again in the mode cancels it, leaving a mode-6 row and the "81:6" ack.
        click(send.get(), R.id.send_button);
        await(() -> rows(6).size() == 1);
        assertEquals(List.of("38:4", "81:6"), acks);
    }

    @Test
    public void assistGoesToTheRoadsideGroupWithARevisedFavorite() throws Exception {
        FavoriteMessage favorite = new FavoriteMessage();
        favorite.setUserPk(user.pk());
        favorite.setText("Flat tire on the forest road");
        favorite.save();
        click(tab(0), R.id.assist_button);
        ActivityController<SendAssistMessageActivity> send = open(SendAssistMessageActivity.class);
        ActivityController<ChoosePredefinedMessageActivity> messages = composeFrom(send);
        ActivityController<TypeAndSendActivity> composer = open(TypeAndSendActivity.class);
        click(composer.get(), R.id.favorites_button);
        ActivityController<ChooseFavoriteActivity> favorites = open(ChooseFavoriteActivity.class);
        ListView list = favorites.get().findViewById(R.id.favorites);
        click(list.getChildAt(0).findViewById(R.id.edit_button));
        ActivityController<ReviseFavoriteMessageActivity> revise = open(ReviseFavoriteMessageActivity.class);
        ((EditText) revise.get().findViewById(R.id.messageText)).setText("Flat tire on the forest road, km 12");
        click(revise.get(), R.id.done_button);
        // After done, the revise screen is paused and favorites goes through pause and resume,
        // with the looper run, before row 0 is taken.
        revise.pause();
        favorites.pause().resume();
        idle();
        clickRow(favorites.get(), R.id.favorites, 0);
        // Results go back one screen at a time, innermost first: favourites to composer, composer
        // to message chooser, chooser to send screen.
        back(composer, favorites);
        back(messages, composer);
        back(send, messages);

        click(send.get(), R.id.send_button);
        nextStatus(1);
        await(() -> rows(4).size() == 1);
        // The assist send is stored as a mode-4 row with its assist flag set, and its only ack is
        // the mode-4 send.
        assertTrue(rows(4).get(0).isAssist());
        assertEquals("Flat tire on the forest road, km 12", rows(4).get(0).text());
        assertEquals("Flat tire on the forest road, km 12", standIn.lastText());
        assertEquals(List.of("38:4"), acks);
        // Checks the contact group index that the Connect holds after the send.
        assertEquals(12, connect.contactGroupIndex());
    }
}
