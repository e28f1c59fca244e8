package com.velretor.spotconnect.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velretor.spotconnect.app.R;

import org.junit.Before;
import org.junit.Test;

// SOS: the countdown of the CountdownTimer setting, then SOS mode or the chosen message; slid back to cancel.
public class SosTest extends SignedInPhone {
    private SosActivity sos;

    @Before
    public void open() throws Exception {
        sos = phone.open(SosActivity.class, new Intent());
    }

    @Test
    public void countdownEntersSosModeAndSlidingBackCancelsIt() throws Exception {
        assertEquals(sos.getString(R.string.sos_will_be_sent_in, 10), sos.sosDisplayLabel.getText().toString());
        phone.pass(22);
        phone.await(() -> phone.mode() == 3);
        // opened again while SOS runs, the screen shows SOS mode at once instead of a countdown
        SosActivity again = phone.open(SosActivity.class, new Intent());
        assertEquals(again.getString(R.string.sos_in_sosmode), again.sosDisplayLabel.getText().toString());
        phone.slide(sos.seekBarSos, 0);
        phone.cancelled(5);
    }

    @Test
    public void slidingBackDuringTheCountdownSendsNothing() throws Exception {
        phone.slide(sos.seekBarSos, 0);
        assertTrue(sos.isFinishing());
        phone.pass(30);
        assertEquals(0, phone.device.mode());
    }

    @Test
    public void chosenMessageGoesOutOnceWhenTheCountdownEnds() throws Exception {
        sos.addmsgbtn_rl.performClick();
        phone.pick(sos, 1);
        assertEquals("Camp reached", sos.addmsgLabel.getText().toString());
        phone.pass(22);
        // SOS shows first, the message goes out a few seconds later
        phone.await(() -> phone.mode() == 3);
        phone.pass(20);
        phone.await(() -> phone.device.messagesSent() == 1);

        // Cancelled, then slid on again: SOS mode with the message sent once.
        phone.slide(sos.seekBarSos, 0);
        phone.cancelled(5);
        phone.slide(sos.btnforwardSos, 100);
        phone.await(() -> phone.mode() == 3);
        phone.pass(20);
        phone.await(() -> phone.device.messagesSent() == 1);
    }
}
