package com.dravatia.spotconnectapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dravatia.spot.device.Connect;
import com.dravatia.spot.device.SPOTDevice;
import com.dravatia.spot.device.SPOTDeviceListener;
import com.dravatia.spotconnectapp.AppJobs;
import com.dravatia.spotconnectapp.Application.SessionManager;
import com.dravatia.spotconnectapp.Application.SpotApplication;
import com.dravatia.spotconnectapp.Models.Device;
import com.dravatia.spotconnectapp.Models.DeviceGroup;
import com.dravatia.spotconnectapp.Models.DeviceMessage;
import com.dravatia.spotconnectapp.Models.Group;
import com.dravatia.spotconnectapp.Models.PredefinedMessage;
import com.dravatia.spotconnectapp.Models.User;
import com.dravatia.spotconnectapp.Models.txmessage.TxMessage;
import com.dravatia.spotconnectapp.Services.ConnectCommunicationService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.velretor.spotconnect.app.R;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.DeviceStandIn;
import standin.WebApiStandIn;

/**
 * Shared setup of the job tests: the stored state of a signed-in user (account hiker, device ESN
 * 1234567 with group "Family" and message "All good" at index 1), the app started at its tabs, and
 * the paired stand-in device connected.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest implements SPOTDeviceListener {
    protected static final int ESN = 1234567;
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
        WebApiStandIn.start();
        SpotApplication.setVisibleActivity(null);
        user = new User();
        user.setUserName("hiker");
        user.setPassword("trail-mix-42");
        user.setLastSync(new Date());
        user.save();
        Device device = new Device();
        device.setEsn(ESN);
        device.setUserPk(user.pk());
        device.setSocialUrl("social-settings");
        device.setTrackEnabled(true);
        device.setFreeFormTextEnabled(true);
        device.setAssistMode(Device.AssistMode.ROADSIDE_ASSIST);
        device.save();
        Group group = new Group();
        group.setPk(7);
        group.setName("Family");
        group.setUserPk(user.pk());
        group.save();
        DeviceGroup deviceGroup = new DeviceGroup();
        deviceGroup.setDevicePk(ESN);
        deviceGroup.setGroupPk(7);
        deviceGroup.setIndex(1);
        deviceGroup.save();
        PredefinedMessage message = new PredefinedMessage();
        message.setPk(9);
        message.setText("All good");
        message.setUserPk(user.pk());
        message.save();
        DeviceMessage deviceMessage = new DeviceMessage();
        deviceMessage.setDevicePk(ESN);
        deviceMessage.setMessagePk(9);
        deviceMessage.setIndex(1);
        deviceMessage.save();
        SessionManager.defaultManager().setAuthenticatedUser(user);

        standIn = DeviceStandIn.install(ESN);
        standIn.bond();
        BluetoothAdapter.getDefaultAdapter().enable();
        standIn.setPosition(45.0, -122.5);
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

    /** Ends the link and the service, so nothing of this test reaches the next one. */
    @After
    public void disconnect() throws Exception {
        AppJobs.endService();
        SessionManager.defaultManager().logoutCurrentUser();
        WebApiStandIn.stop();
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
