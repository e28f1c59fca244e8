package com.dravatia.spotconnectapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.brisalor.Web.BrisaLor;
import com.dravatia.spot.device.Connect;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spot.device.SPOTDeviceListener;
import com.dravatia.spotconnectapp.AppJobs;
import com.dravatia.spotconnectapp.Application.SessionManager;
import com.dravatia.spotconnectapp.Application.SpotApplication;
import com.dravatia.spotconnectapp.Models.User;
import com.dravatia.spotconnectapp.Models.txmessage.TxMessage;
import com.dravatia.spotconnectapp.Services.ConnectCommunicationService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.velretor.spotconnect.app.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.DeviceStandIn;

/**
 * Shared setup of the job tests: account ranger (device ESN 2345678 with free text, tracking and
 * roadside assist; group "Family" and message "All good" put on it at index 1 on the web), signed in
 * through LoginActivity and synced, the app started at its tabs, and the paired stand-in device connected.
 */
public abstract class JobTest extends AppJobs implements SPOTDeviceListener {
    protected static final int ESN = 2345678;
    protected DeviceStandIn standIn;
    protected User user;
    protected MainTabActivity tabs;
    protected ConnectCommunicationService service;
    protected Connect connect;
    /** Requests the device accepted, as "command:mode" (81 enter mode, 38 send, 39 send with a position). */
    protected final List<String> acks = new CopyOnWriteArrayList<>();
    private volatile boolean linked;

    @Before
    public void signInAndConnect() throws Exception {
        SpotApplication.setVisibleActivity(null);
        // On the web before: a group and a message put on ranger's device.
        BrisaLor web = new BrisaLor("ranger", "switchback-3");
        onServer(l -> web.createContactGroup("Family", "0-" + ESN, l));
        onServer(l -> web.createPredefinedMessage("All good", "0-" + ESN, l));
        standIn = DeviceStandIn.install(ESN);
        standIn.bond();
        standIn.setPosition(45.0, -122.5);
        LoginActivity login = signIn("ranger", "switchback-3");
        await(login::isFinishing);
        user = SessionManager.defaultManager().authenticatedUser();
        Robolectric.buildActivity(BootActivity.class).setup();
        tabs = open(MainTabActivity.class).get();
        // Connected as device selection does: the link is opened, then handed to the service.
        connect = (Connect) SPOTDevice.deviceFromBluetoothIdentifier(DeviceStandIn.ADDRESS);
        connect.registerListener(this);
        connect.openBluetoothConnection();
        await(() -> linked);
        service = SpotApplication.sharedApplication().commService();
        service.setConnectedDevice(connect);
        await(() -> tabs.connectedDeviceIsValid() && service.deviceWatcher().deviceHasInitialized());
    }

    @Override
    public void deviceConnectionStateChanged(SPOTDevice device, int state) {
        linked = state == SPOTDevice.CONNECTION_STATE_CONNECTED;
    }

    @Override
    public void deviceReceivedMessage(SPOTDevice device, int message, int status) {
        if ((message == 81 || message == 38 || message == 39) && status == 0) {
            acks.add(message + ":" + connect.currentModeOfOperation());
        }
    }

    /** Runs the main looper until done holds, while the device and the service work on their threads. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        assertTrue(view.isEnabled() && view.isShown());
        view.performClick();
        idle();
    }

    protected static void clickRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        shadowOf(list).performItemClick(position);
        idle();
    }

    /** Starts the activity the app asked for last, which must be of this type. */
    protected static <T extends Activity> ActivityController<T> open(Class<T> type) {
        Intent next = shadowOf(SpotApplication.sharedApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        idle();
        return controller;
    }

    /** Returns a finished activity's result to the one that started it for a result, as Android does. */
    protected static void back(ActivityController<? extends Activity> caller, ActivityController<? extends Activity> finished) {
        Activity done = finished.get();
        assertTrue(done.isFinishing());
        finished.pause();
        caller.pause();
        shadowOf(caller.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        caller.resume();
        idle();
    }

    /** Shows the tab and gives its activity. */
    protected Activity tab(int index) {
        tabs.getTabHost().setCurrentTab(index);
        idle();
        return tabs.getLocalActivityManager().getCurrentActivity();
    }

    protected static Marker markerFor(GSMapActivity screen, TxMessage message) {
        return screen._markerManager.markerForMessage(message);
    }

    /** Moves the map as a user's drag would. */
    protected static void pan(GSMapActivity screen, double latitude, double longitude) {
        screen._map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
    }

    /** Opens the chooser behind the button and takes its first row back to the send screen. */
    protected static void chooseFirst(ActivityController<? extends Activity> send, int button, Class<? extends Activity> type) {
        click(send.get(), button);
        ActivityController<? extends Activity> chooser = open(type);
        clickRow(chooser.get(), R.id.groups, 0);
        back(send, chooser);
    }
}
