package com.dravatia.spotconnectapp.Activities.SOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravatia.spotconnectapp.Activities.JobTest;
import com.dravatia.spotconnectapp.Application.SpotApplication;
import com.dravatia.spotconnectapp.Models.txmessage.HistoryMessage;
import com.dravatia.spotconnectapp.UIElements.SosSlider;
import com.dravatia.spotconnectapp.Utils.SosCountdown;
import com.velretor.spotconnect.app.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** SOS: the slider, the 10 s countdown, the chosen message, cancelling, and the device's own SOS. */
public class SosJobsTest extends JobTest {

    /** Drags the screen's slider to the end (true) or back to the start, and lets go. */
    private static void slide(Activity screen, boolean on) {
        move(screen, on);
        idle();
    }

    /** Slides and lets go, without letting the app's looper run, so no device status comes in. */
    private static void move(Activity screen, boolean on) {
        SosSlider slider = screen.findViewById(R.id.sosSlider);
        SeekBar bar = slider.findViewById(R.id.seek_bar);
        bar.setProgress(on ? 100 : 0);
        slider.onStopTrackingTouch(bar);
    }

    private static void countDown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
    }

    @Test
    public void countdownEntersSosOnceAndSlidingBackCancels() throws Exception {
        slide(tab(0), true);
        SosActivity sos = open(SosActivity.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of(), acks);
        countDown();
        await(() -> acks.contains("81:3"));
        slide(sos, false);
        await(() -> HistoryMessage.messagesInModes(ESN, new int[] {5}, true).size() == 1);
        assertEquals(List.of("81:3", "81:5"), acks);
    }

    @Test
    public void slidingOnAgainRestartsTheCountdownAtOneSecondATick() throws Exception {
        Activity home = tab(0);
        slide(home, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Home ignores sliding back, so on again 5 s in restarts the running countdown from 10. Back and on
        // again in one go, so no device status (which puts the slider back on while the countdown runs) comes between.
        move(home, false);
        move(home, true);
        idle();
        SosActivity sos = open(SosActivity.class).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("SOS starts in 7 seconds", ((TextView) sos.findViewById(R.id.sos_countdown_bar)).getText().toString());
        countDown();
        await(() -> acks.contains("81:3"));
    }

    @Test
    public void typedMessageIsSentOnceWhenTheCountdownEnds() throws Exception {
        slide(tab(0), true);
        ActivityController<SosActivity> sos = open(SosActivity.class);
        click(sos.get(), R.id.choose_message_button);
        sos.pause();
        ActivityController<SosChooseMessageActivity> choose = open(SosChooseMessageActivity.class);
        click(choose.get(), R.id.fft_button);
        ActivityController<SosTypeAndSendActivity> composer = open(SosTypeAndSendActivity.class);
        ((EditText) composer.get().findViewById(R.id.messageText)).setText("Fell into a ravine");
        click(composer.get(), R.id.done_button);
        back(choose, composer);
        choose.pause();
        sos.resume();

        countDown();
        // the device shows SOS first, the message goes out a few seconds later, at the service's next poll
        await(() -> acks.size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        connect.queryDeviceStatus();
        await(() -> HistoryMessage.messagesInModes(ESN, new int[] {3}, true).size() == 1);
        assertEquals("Fell into a ravine", standIn.lastText());
        slide(sos.get(), false);
        await(() -> acks.contains("81:5"));
        assertEquals(List.of("38:3", "81:5"), acks);
    }

    @Test
    public void deviceInSosOpensTheSosScreenWithoutACountdown() throws Exception {
        tab(0);
        standIn.setMode(3);
        await(() -> shadowOf(SpotApplication.sharedApplication()).peekNextStartedActivity() != null);
        open(SosActivity.class);
        assertFalse(SosCountdown.isTimerRunning());
    }
}
