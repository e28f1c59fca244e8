package com.velretor.spotconnect.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.velretor.spotconnect.app.services.BackgroundBluetoothService;
import com.velretor.spotconnect.app.ui.activity.CustomProgressDialogForSync;
import com.velretor.spotconnect.app.ui.activity.HomeScreen;
import com.velretor.spotconnect.app.ui.activity.LauncherPairingActivity;
import com.velretor.spotconnect.app.ui.activity.LoginActivity;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.sdk.bluetoothhandler.BluetoothManager;
import com.velretor.spotconnect.sdk.utils.CommunicatorInfo;
import com.velretor.spotconnect.sdk.utils.SDKSharedData;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.DeviceStandIn;
import standin.WebApiStandIn;

/** Stand-ins up and the app's shared state cleared, for the tests of the velretor app's jobs. */
final class AccountStandIns {
    static DeviceStandIn device;

    static void up(int esn) throws Exception {
        WebApiStandIn.start();
        device = DeviceStandIn.install(esn);
        device.bond();
        BluetoothAdapter.getDefaultAdapter().enable();
        CommunicatorInfo.getInstance().setCommunicatorConnected(false);
        SDKSharedData.getInstance().setDebuggerEnable(false);
        SharedData.activity = null;
        SharedData.QUERY_STATUS_ENTITY_RESPONSE = null;
        SharedData.isApplicationInSOSMode = false;
        LauncherPairingActivity.isDeviceValidationFailed = false;
        UserSharedPreference.getInstance(Robolectric.buildActivity(Activity.class).get()).deleteDataFromSharedPreference();
    }

    static void down() {
        BluetoothManager.getInstance().disconnectCommunicator();
        WebApiStandIn.stop();
    }

    /** Idles the main looper until the condition holds (background threads post to it). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition never held");
    }

    /**
     * Starts the app from LauncherPairingActivity with the device's address stored, as after an
     * earlier pairing: it connects, reads the ESN and, nobody being signed in, opens LoginActivity
     * and starts the background service, which is run here until it has the device's status.
     */
    static LoginActivity pairedToSignIn() throws InterruptedException {
        Activity first = Robolectric.buildActivity(Activity.class).get();
        UserSharedPreference.getInstance(first).setCommunicatorMacAddress(DeviceStandIn.ADDRESS);
        Robolectric.buildActivity(LauncherPairingActivity.class).setup();
        Intent login = started(LoginActivity.class);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(BackgroundBluetoothService.class, service).create().startCommand(0, 1);
        until(() -> SharedData.QUERY_STATUS_ENTITY_RESPONSE != null);
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    /** Signs hiker in from the start, as far as the HomeScreen that validation and the sync open. */
    static Intent signedInHome() throws InterruptedException {
        signIn(pairedToSignIn(), "hiker", "trail-mix-42");
        return started(HomeScreen.class);
    }

    /** Picks an item of the latest dialog, then presses its OK when it has one that is enabled. */
    static void pick(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (dialog.isShowing() && ok != null && ok.isEnabled()) {
            ok.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the activity's Wi-Fi and mobile networks down. */
    static void offline(Activity activity) {
        ShadowConnectivityManager networks = shadowOf(activity.getSystemService(ConnectivityManager.class));
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            networks.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, false));
        }
    }

    static void signIn(LoginActivity login, String user, String password) {
        login.userName_et.setText(user);
        login.password_et.setText(password);
        login.btnSignIn.performClick();
    }

    /** The last sync dialog's rows (messages, groups, contacts): "done", "failed" or "-" for a step not ended. */
    static String syncRows() {
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            dialog = shown instanceof CustomProgressDialogForSync ? shown : dialog;
        }
        StringBuilder rows = new StringBuilder();
        for (int id : new int[] {R.id.sync_messages_tick_iv, R.id.sync_groups_tick_iv, R.id.sync_contacts_tick_iv}) {
            View tick = dialog.findViewById(id);
            rows.append(tick.getVisibility() != View.VISIBLE ? "-"
                    : shadowOf(tick.getBackground()).getCreatedFromResId() == R.drawable.failed_icon ? "failed" : "done");
            rows.append(id == R.id.sync_contacts_tick_iv ? "" : " ");
        }
        return rows.toString();
    }

    /** Waits for the next activity started anywhere in the app and checks its class. */
    static Intent started(Class<? extends Activity> expected) throws InterruptedException {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }
}
