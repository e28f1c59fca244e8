package com.velretor.spotconnect.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.brisalor.Web.BrisaLor;
import com.brisalor.Web.BrisaLorResponse;
import com.velretor.spotconnect.app.services.BackgroundBluetoothService;
import com.velretor.spotconnect.app.storedvalue.GSMessageDetails;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.sdk.bluetoothhandler.BluetoothManager;
import com.velretor.spotconnect.sdk.communicationhandler.CommunicationManager;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;

import java.time.Duration;
import java.util.Collections;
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
 * The phone as pairing and sign-in leave it, gone through on the pairing screen and LoginActivity:
 * the stand-in device connected, hiker signed in with the device validated and the account synced
 * (one predefined message, one contact group, set up on the web before), the background service
 * running. pump() lets device replies, the services the app starts and its broadcasts go through.
 */
final class Phone {
    final DeviceStandIn device;
    final Activity app;
    private ServiceController<BackgroundBluetoothService> service;
    private final Map<Activity, ActivityController<?>> screens = new HashMap<Activity, ActivityController<?>>();
    private final Set<Integer> handled = Collections.synchronizedSet(new HashSet<Integer>());

    /** hiker, whose plan has free text (included) and tracking but an expired roadside assist. */
    Phone() throws Exception {
        this("hiker", "trail-mix-42", 1234567);
    }

    /** sailor, with boat assist and subscribed free text. */
    static Phone sailor() throws Exception {
        return new Phone("sailor", "anchor-7", 7654321);
    }

    /** ranger, with roadside assist only. */
    static Phone ranger() throws Exception {
        return new Phone("ranger", "switchback-3", 2345678);
    }

    private Phone(String user, String password, int esn) throws Exception {
        device = DeviceStandIn.install(esn);
        // The app's singletons outlive a test; each test starts from a fresh phone.
        ReflectionHelpers.setStaticField(UserSharedPreference.class, "sSharedUserPreferenceObject", null);
        ReflectionHelpers.setStaticField(GSMessageDetails.class, "gsMessageDetails", null);
        ReflectionHelpers.setStaticField(CommunicatorInfo.class, "COMMUNICATORINFO", null);
        SharedData.QUERY_STATUS_ENTITY_RESPONSE = null;
        SharedData.isAssist = SharedData.isDeviceInPenaltyBoxMode = false;
        WebApiStandIn.start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device.bond();
        // What the user set up on the web before: a message and a group on the device.
        BrisaLor web = new BrisaLor(user, password);
        await(web.createPredefinedMessage("Camp reached", "0-" + esn, this::answered));
        await(web.addNewContactGroupToDevice("0-" + esn, "Family", this::answered));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
        app = Robolectric.buildActivity(Activity.class).setup().get();

        // Pairing and sign-in as the user goes through them: the device tapped on the pairing screen, the account typed in.
        ListView devices = open(LauncherPairingActivity.class, new Intent()).getExpandableListView();
        devices.performItemClick(devices.getChildAt(1), 1, devices.getItemIdAtPosition(1));
        LoginActivity login = open(LoginActivity.class, started(LoginActivity.class));
        // The pairing screen has started the background service.
        service = Robolectric.buildService(BackgroundBluetoothService.class).create();
        login.userName_et.setText(user);
        login.password_et.setText(password);
        login.btnSignIn.performClick();
        started(HomeScreen.class);
    }

    private void answered(BrisaLorResponse response, int id) {
        handled.add(id);
    }

    private void await(int call) throws InterruptedException {
        await(() -> handled.contains(call));
    }

    /** Waits for the next screen the app starts, which must be of this class. */
    private Intent started(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] next = {null};
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    void close() throws InterruptedException {
        if (service != null) service.destroy();
        // the disconnect goes to the last command's handler, which the SDK's shared field may hold as null (see SignedInTest)
        CommunicationManager.getInstance(null, new Handler(Looper.getMainLooper())).getCommunicatorStatus();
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

    /** Waits for the app to see the device in this cancel mode, which lasts while the cancel goes out, then for mode 0. */
    void cancelled(int mode) throws InterruptedException {
        await(() -> mode() == mode);
        // two polls, the later one past the cancel's 5 s
        pass(20);
        await(() -> device.mode() == 0);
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

    /** Picks the first message and the first group on a check-in or reference point screen. */
    void pickFirstMessageAndGroup(CheckinMainMenuActivity screen) throws Exception {
        screen.rlMessageSelect.performClick();
        pick(screen, 1);
        screen.tvSelectGroup.performClick();
        pick(screen, 1);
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
