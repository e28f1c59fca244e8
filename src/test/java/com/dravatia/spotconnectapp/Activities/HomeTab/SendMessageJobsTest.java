package com.dravatia.spotconnectapp.Activities.HomeTab;

import static org.junit.Assert.assertEquals;

import com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.ChooseGroupActivity;
import com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.ChoosePredefinedMessageActivity;
import com.dravatia.spotconnectapp.Activities.HomeTab.SendMessage.SendCheckinMessageActivity;
import com.dravatia.spotconnectapp.Activities.JobTest;
import com.dravatia.spotconnectapp.Models.txmessage.HistoryMessage;
import com.velretor.spotconnect.app.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Sending from Home: check-in, help, assist; the choosers; the history rows the sends leave. */
public class SendMessageJobsTest extends JobTest {

    @Test
    public void checkInToAGroupIsRecordedAndPressingAgainCancelsIt() throws Exception {
        click(home(), R.id.checkin_button);
        ActivityController<SendCheckinMessageActivity> send = open(SendCheckinMessageActivity.class);
        click(send.get(), R.id.choose_contact_button);
        ChooseGroupActivity groups = open(ChooseGroupActivity.class).get();
        clickRow(groups, R.id.groups, 0);
        back(send, groups);
        click(send.get(), R.id.choose_message_button);
        ChoosePredefinedMessageActivity messages = open(ChoosePredefinedMessageActivity.class).get();
        clickRow(messages, R.id.groups, 0);
        back(send, messages);

        click(send.get(), R.id.send_button);
        await(() -> HistoryMessage.messagesInModes(ESN, new int[] {1}, true).size() == 1);
        HistoryMessage row = HistoryMessage.messagesInModes(ESN, new int[] {1}, true).get(0);
        assertEquals("All good", row.text());
        assertEquals("Family", row.groupName());
        assertEquals(45.0, row.latitude(), 0.001);

        await(() -> send.get().findViewById(R.id.send_button).isEnabled());
        click(send.get(), R.id.send_button);
        await(() -> acks.contains("81:16"));
        assertEquals(List.of("38:1", "81:16"), acks);
    }
}
