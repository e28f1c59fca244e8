package com.velretor.spotconnect.app.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.velretor.spotconnect.app.services.BackgroundBluetoothService;
import com.velretor.spotconnect.app.storedvalue.GSMessageDetails;
import com.velretor.spotconnect.app.util.AuthenticationLogic;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.SyncManager;
import com.velretor.spotconnect.sdk.bluetoothhandler.BluetoothManager;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import standin.DeviceStandIn;
import standin.WebApiStandIn;

/**
 * The phone as pairing and sign-in leave it: the stand-in device connected and its ESN read,
 * hiker signed in with the device validated and the account synced (one predefined message, one
 * contact group), the background service running. pump() lets device replies, the services the
 * app starts and its broadcasts go through.
 */
final class Phone {
    final DeviceStandIn device;
    final Activity app;
    private ServiceController<BackgroundBluetoothService> service;
    private final Map<Activity, ActivityController<?>> screens = new HashMap<Activity, ActivityController<?>>();
    private final Set<Integer> handled = new HashSet<Integer>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handled.add(msg.what == 1553 ? msg.getData().getInt("Command Code") : msg.what);
        }
    };

    /** hiker, whose plan has free text (included) and tracking but an expired roadside assist. */
    Phone() throws Exception {
        this("hiker", "trail-mix-42", 1234567, "REG_USA");
    }

    /** sailor, with boat assist and no free text. */
    static Phone sailor() throws Exception {
        return new Phone("sailor", "anchor-7", 7654321, "REG_EU");
    }

    private Phone(String user, String password, int esn, String region) throws Exception {
        device = DeviceStandIn.install(esn);
        // The app's singletons outlive a test; each test starts from a fresh phone.
        ReflectionHelpers.setStaticField(UserSharedPreference.class, "sSharedUserPreferenceObject", null);
        ReflectionHelpers.setStaticField(GSMessageDetails.class, "gsMessageDetails", null);
        SharedData.QUERY_STATUS_ENTITY_RESPONSE = null;
        SharedData.isAssist = SharedData.isDeviceInPenaltyBoxMode = false;
        WebApiStandIn.start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device.bond();
        app = Robolectric.buildActivity(Activity.class).setup().get();
        SharedData.activity = app;

        BluetoothManager.getInstance().connectWithCommunicator(DeviceStandIn.ADDRESS, handler);
        await(() -> handled.contains(1541));
        CommunicationManager.getInstance(app, handler).getCommunicatorId();
        await(() -> handled.contains(1));
        UserSharedPreference prefs = UserSharedPreference.getInstance(app);
        prefs.setUserName(user);
        prefs.setUserPassword(password);
        prefs.setUserBusinessRegion(region);
        prefs.setLoginedSuccess(true);
        prefs.setCommunicatorMacAddress(DeviceStandIn.ADDRESS);
        SDKSharedData.getInstance().setUserId(user);
        SDKSharedData.getInstance().setUserPassword(password);
        SDKSharedData.getInstance().setUserBussinessRegion(region);
        // What hiker set up on the web before: a message and a group on the device.
        CommunicationManager.getInstance(app, null).addNewPredefinedMessageToDevice("Camp reached");
        CommunicationManager.getInstance(app, null).addNewContactGroupToDevice(0, "Family");
        new AuthenticationLogic(app, handler).checkValidationProcess();
        await(() -> handled.contains(1001));
        prefs.setCommunicatorValidatedMacID(DeviceStandIn.ADDRESS);
        new SyncManager(app, handler).syncAll();
        await(() -> handled.contains(100));
        // The service starts once the device is validated, as the pairing screen starts it.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
        service = Robolectric.buildService(BackgroundBluetoothService.class).create();
        app.startService(new Intent(app, BackgroundBluetoothService.class));
        pump();
    }

    void close() throws InterruptedException {
        if (service != null) service.destroy();
        BluetoothManager.getInstance().disconnectCommunicator();
        await(() -> !CommunicatorInfo.getInstance().isCommunicatorConnected());
        WebApiStandIn.stop();
    }

    /** Runs the main looper, with the background service taking each start the app asks for, until the condition holds. */
    void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 30 s, for loaded hosts.
        for (int i = 0; i < 3000; i++) {
            pump();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        assertTrue("condition not met", condition.getAsBoolean());
    }

    /** Lets seconds pass on the phone's clock; the background service polls the device every 10 s. */
    void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        pump();
    }

    void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent start; service != null && (start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            service.withIntent(start).startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens a screen as the app would and lets it settle. */
    <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup();
        screens.put(controller.get(), controller);
        pump();
        return controller.get();
    }

    /** The user leaves the screen and comes back to it. */
    void leaveAndReturn(Activity screen) {
        screens.get(screen).pause().stop().restart().start().resume();
        pump();
    }

    /** Opens the picker screen `from` started for a result, taps row `row` of its list once filled, and hands the result back. */
    Activity pick(Activity from, int row) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Class<? extends Activity> screen = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity picker = open(screen, started.intent);
        ListView list = list(picker.getWindow().getDecorView());
        await(() -> list.getChildCount() > row);
        // A row the screen handles itself (a greyed assist group) takes the tap before the list.
        if (!list.getChildAt(row).performClick()) list.performItemClick(list.getChildAt(row), row, 0);
        pump();
        shadowOf(from).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        pump();
        return picker;
    }

    static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Drags the slider step by step to `to` and lets go. */
    void slide(SeekBar bar, int to) {
        while (bar.getProgress() != to) bar.setProgress(bar.getProgress() + (to > bar.getProgress() ? 1 : -1));
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        pump();
    }

    /** The device's status as the app last stored it. */
    int mode() {
        return SharedData.QUERY_STATUS_ENTITY_RESPONSE == null ? -1 : SharedData.QUERY_STATUS_ENTITY_RESPONSE.getCurrentModeOfOperation();
    }
}
