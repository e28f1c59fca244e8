package com.velretor.spotconnect.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velretor.spotconnect.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Help and Assist: a message and a group picked, sent to the stand-in device, counted, cancelled.
@RunWith(RobolectricTestRunner.class)
public class HelpAssistTest {
    private Phone phone;

    @After
    public void close() throws Exception {
        phone.close();
    }

    @Test
    public void helpIsSentCountedAndCancelled() throws Exception {
        phone = new Phone();
        HelpActivity help = phone.open(HelpActivity.class,
                new Intent(phone.app.getString(R.string.action_help_screen_from_spotactivity_helpbutton)));
        help.rlMessageSelect.performClick();
        phone.pick(help, 1);
        assertEquals("Camp reached", help.tvSelectedMessage.getText().toString());
        help.tvSelectGroup.performClick();
        phone.pick(help, 1);
        assertEquals("Family", help.tvSelectGroup.getText().toString());

        help.btnSendHelpMsg.performClick();
        // the device shows help mode first, the message goes out a few seconds later
        phone.await(() -> phone.mode() == 4);
        phone.pass(20);
        phone.await(() -> "1".equals(help.tvCountForlastMessageSent.getText().toString()));
        assertEquals(4, phone.device.mode());
        assertNotEquals("N/A", help.tvLastSentTime.getText().toString());

        help.btnCancelHelp.performClick();
        phone.await(() -> help.getString(R.string.dashboard_time_last_help_cancel_sent).equals(help.tvLastTime.getText().toString()));
    }

    @Test
    public void assistGoesToTheSubscribedGroupAndIsCancelled() throws Exception {
        phone = Phone.sailor();
        UserSharedPreference.getInstance(phone.app).setHelpMessageACounter(7);
        SPOTActivity spot = phone.open(SPOTActivity.class, new Intent());
        spot.findViewById(R.id.btn_assist_spot_screen).performClick();
        AssistScreen assist = phone.open(AssistScreen.class, shadowOf(spot).getNextStartedActivity());

        // sailor has boat assist only: the roadside row is greyed and takes no tap.
        assist.rlSelectGroup.performClick();
        assertNull(shadowOf(phone.pick(assist, 0)).getResultIntent());
        assist.rlSelectGroup.performClick();
        phone.pick(assist, 1);
        assertEquals(assist.getString(R.string.assist_maritime), assist.rlSelectGroup.getText().toString());

        assist.btnSendAssistMsg.performClick();
        phone.await(() -> phone.mode() == 4);
        phone.pass(20);
        phone.await(() -> "1".equals(assist.tvCountForlastMessageSent.getText().toString()));
        assertEquals(4, phone.device.mode());
        assist.btnCancelAssist.performClick();
        phone.cancelled(6);
        // The screen keeps its counter under the Assist keys, apart from Help's.
        phone.leaveAndReturn(assist);
        assertNotEquals(7, UserSharedPreference.getInstance(phone.app).getAssistMessageACounter());
    }

    @Test
    public void roadsideOnlySubscriberPicksTheRoadsideGroup() throws Exception {
        phone = Phone.ranger();
        SPOTActivity spot = phone.open(SPOTActivity.class, new Intent());
        spot.findViewById(R.id.btn_assist_spot_screen).performClick();
        AssistScreen assist = phone.open(AssistScreen.class, shadowOf(spot).getNextStartedActivity());

        // ranger has roadside assist only: the greyed boat row below it leaves the roadside row pickable.
        assist.rlSelectGroup.performClick();
        assertTrue(phone.pick(assist, 0).isFinishing());
    }
}
