package com.dravatia.spotconnectapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.brisalor.Web.BrisaLorListener;
import com.dravatia.bluetooth.BluetoothManager;
import com.dravatia.spot.device.Connect;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spotconnectapp.Activities.Device.DeviceSelectionActivity;
import com.dravatia.spotconnectapp.Activities.LoginActivity;
import com.dravatia.spotconnectapp.Activities.MainTabActivity;
import com.dravatia.spotconnectapp.Application.SessionManager;
import com.dravatia.spotconnectapp.Application.SpotApplication;
import com.dravatia.spotconnectapp.Models.User;
import com.dravatia.spotconnectapp.Services.ConnectCommunicationService;
import com.velretor.spotconnect.app.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.DeviceStandIn;
import standin.WebApiStandIn;

/** Shared setup of the app's jobs: the web API stand-in, signing in, waiting for the app's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppJobs {

    @Before
    public void start() throws Exception {
        WebApiStandIn.start();
        // As in a new process, the app's Bluetooth wrapper takes this test's adapter; Bluetooth is on.
        Field wrapper = BluetoothManager.class.getDeclaredField("_singleton");
        wrapper.setAccessible(true);
        wrapper.set(null, null);
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    @After
    public void stop() throws InterruptedException {
        endService();
        SessionManager.defaultManager().logoutCurrentUser();
        WebApiStandIn.stop();
    }

    /**
     * The service's timers and link would outlive the test's application: ends them as Android ends the service, and
     * waits until the link's threads have heard the close and told the app, so no event of this test reaches the next.
     */
    public static void endService() throws InterruptedException {
        ConnectCommunicationService service = SpotApplication.sharedApplication().commService();
        if (service == null) return;
        service.onDestroy();
        BooleanSupplier linked = () -> Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey() != Thread.currentThread()
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith("com.dravatia.spot.")
                || f.getClassName().startsWith("standin.DeviceStandIn")));
        // the stand-in's threads, the app's reader (it hears the close ~2 s later), those telling the listeners and the
        // queue's last writes: until none has run for 0.5 s, up to 30 s for loaded hosts. The main looper is not run, so
        // what they post for the screens stays unhandled.
        int quiet = 0;
        for (int wait = 0; wait < 3000 && quiet < 50; wait++) {
            quiet = linked.getAsBoolean() ? 0 : quiet + 1;
            Thread.sleep(10);
        }
        assertEquals("the link's threads ended", 50, quiet);
        // the disconnect the service hears after onDestroy restarts its reconnect timer
        service.stopAutoReconnectTimer();
    }

    /** Idles the main looper while the app's threads work, until done holds (at most 10 s). */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("waited for " + what, done.getAsBoolean());
    }

    /** The last alert shown, progress dialogs aside, or null. */
    static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof ProgressDialog)) return (AlertDialog) shown.get(i);
        }
        return null;
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** hiker signed in, last synced then (within a day: no sync runs), and the tabs started. */
    static ActivityController<MainTabActivity> tabs(Date lastSync) {
        User user = new User();
        user.setUserName("hiker");
        user.setPassword("trail-mix-42");
        user.setLastSync(lastSync);
        user.save();
        SessionManager.defaultManager().setAuthenticatedUser(user);
        shadowOf(Looper.getMainLooper()).idle(); // the app's binding to its service
        return Robolectric.buildActivity(MainTabActivity.class).setup();
    }

    /** The activity of tab index, shown. */
    static Activity tab(ActivityController<MainTabActivity> tabs, int index) {
        tabs.get().getTabHost().setCurrentTab(index);
        return tabs.get().getLocalActivityManager().getCurrentActivity();
    }

    /** Pairs the stand-in and picks it in DeviceSelectionActivity, opened by the screen's button; gives the device the service holds. */
    static Connect select(DeviceStandIn standIn, ActivityController<MainTabActivity> tabs, Activity screen, int button)
            throws Exception {
        standIn.bond();
        screen.findViewById(button).performClick();
        tabs.pause();
        ActivityController<DeviceSelectionActivity> selection =
                Robolectric.buildActivity(DeviceSelectionActivity.class, nextStarted()).setup();
        ListView list = selection.get().findViewById(R.id.deviceListView);
        assertEquals(DeviceStandIn.NAME, ((SPOTDevice) list.getAdapter().getItem(1)).getName());
        list.performItemClick(null, 1, 1);
        waitFor("the link and the ESN", selection.get()::isFinishing);
        selection.pause().stop().destroy();
        tabs.resume();
        return SpotApplication.sharedApplication().commService().connectedDevice();
    }

    /** From the start to LoginActivity; types the user and password and taps sign in. */
    protected static LoginActivity signIn(String user, String password) throws Exception {
        LoginActivity login = (LoginActivity) Start.launch(Start.launcherIntent());
        ((EditText) login.findViewById(R.id.edit_username)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Adds to the account on the server, as the web site would. */
    protected static void onServer(Function<BrisaLorListener, Integer> call) throws Exception {
        boolean[] done = new boolean[1];
        call.apply((response, id) -> done[0] = true);
        waitFor("the server", () -> done[0]);
    }
}
