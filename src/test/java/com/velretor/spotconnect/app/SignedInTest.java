package com.velretor.spotconnect.app;

import static com.velretor.spotconnect.app.AccountStandIns.pairedToSignIn;
import static com.velretor.spotconnect.app.AccountStandIns.started;
import static com.velretor.spotconnect.app.AccountStandIns.up;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velretor.spotconnect.app.ui.activity.HomeScreen;
import com.velretor.spotconnect.sdk.bluetoothhandler.BluetoothManager;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebApiStandIn;

// Base of the app's screen tests: the stand-ins, and hiker signed in with device 0-1234567 connected, through the pairing screen and LoginActivity.
@RunWith(RobolectricTestRunner.class)
public abstract class SignedInTest {
    protected Activity host;

    @Before
    public void signIn() throws Exception {
        signIn("hiker", "trail-mix-42", 1234567);
    }

    /** Signs the account in with its device (esn) paired, through the pairing screen and LoginActivity as far as the home screen. */
    protected void signIn(String user, String password, int esn) throws Exception {
        if (host != null) stopApi();
        up(esn);
        AccountStandIns.signIn(pairedToSignIn(), user, password);
        started(HomeScreen.class);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopApi() {
        // The disconnect goes to the handler of the link's last command, which a worker thread's
        // CommunicationManager.getInstance(…, null) may have left null in the SDK's shared field: a status query hands one on.
        CommunicationManager.getInstance(host, new Handler(Looper.getMainLooper())).getCommunicatorStatus();
        BluetoothManager.getInstance().disconnectCommunicator();
        // the app's worker threads finish first, so none falls back to the code's own host; the link's reader, stopped,
        // ends silently once the stand-in's end has gone
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey() != Thread.currentThread()
                && !t.getKey().getName().equals("BluetoothClientSocket")
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith("com.velretor."))));
        WebApiStandIn.stop();
    }

    /** Runs the main looper until the condition holds; the app's work runs on its own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The web calls as the app makes them, for data a test starts from. */
    protected CommunicationManager api() {
        return CommunicationManager.getInstance(host, null);
    }

    private static Intent started;

    /** Starts the screen that from asked for next, checking it is of that class. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Hands the result of the finished screen (started by next) back to from. */
    protected static void back(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown list row whose name_entry reads text. */
    protected static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name_entry);
            if (name != null && name.getText().toString().equals(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** Presses the latest alert's button (AlertDialog.BUTTON_…). */
    protected static void press(int button) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    protected static void assertAlert(String message) {
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
