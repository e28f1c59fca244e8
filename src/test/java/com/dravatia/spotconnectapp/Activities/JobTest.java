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
import com.dravatia.spotconnectapp.Application.SessionManager;
import com.dravatia.spotconnectapp.Application.SpotApplication;
import com.dravatia.spotconnectapp.Models.Device;
import com.dravatia.spotconnectapp.Models.DeviceGroup;
import com.dravatia.spotconnectapp.Models.DeviceMessage;
import com.dravatia.spotconnectapp.Models.Group;
import com.dravatia.spotconnectapp.Models.PredefinedMessage;
import com.dravatia.spotconnectapp.Models.User;
import com.dravatia.spotconnectapp.Services.ConnectCommunicationService;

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
        await(connect::isConnected);
        service = SpotApplication.sharedApplication().commService();
        service.setConnectedDevice(connect);
        await(() -> tabs.connectedDeviceIsValid() && service.deviceWatcher().deviceHasInitialized());
    }

    @After
    public void disconnect() throws Exception {
        service.disconnectDevice();
        SessionManager.defaultManager().logoutCurrentUser();
        WebApiStandIn.stop();
    }

    @Override
    public void deviceConnectionStateChanged(SPOTDevice device, int state) {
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
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void clickRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the app asked for last, which must be of this type. */
    protected static <T extends Activity> ActivityController<T> open(Class<T> type) {
        Intent next = shadowOf(SpotApplication.sharedApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Returns a finished activity's result to the one that started it for a result. */
    protected static void back(ActivityController<? extends Activity> caller, Activity finished) {
        assertTrue(finished.isFinishing());
        caller.pause();
        shadowOf(caller.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        caller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Activity home() {
        return tabs.getLocalActivityManager().getCurrentActivity();
    }
}
