package com.dravatia.spotconnectapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brisalor.Web.BrisaLor;
import com.brisalor.Web.BrisaLorListener;
import com.brisalor.Web.BrisaLorResponse;
import com.dravatia.spotconnectapp.Activities.LoginActivity;
import com.dravatia.spotconnectapp.Application.SessionManager;
import com.dravatia.spotconnectapp.Application.SpotApplication;
import com.dravatia.spotconnectapp.Models.User;
import com.dravatia.spotconnectapp.Utils.ProgressDialogManager;
import com.velretor.spotconnect.app.R;

import java.util.function.Function;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs of a signed-in user: signing in through LoginActivity, which sets the session and syncs the account, and the screens' gestures. */
public abstract class SignedIn extends AppJobs {

    @After
    public void closeScreens() {
        // The app keeps one progress dialog and the visible activity for all its activities: the test's screens close.
        ProgressDialogManager.dismiss();
        SpotApplication.setVisibleActivity(null);
    }

    /** withDevice: the device 0-1234567 validated as the user's last one, as MainTabActivity records it. */
    static User hiker(boolean withDevice) throws Exception {
        return signIn("hiker", "trail-mix-42", withDevice ? 1234567 : -1);
    }

    /** A user of webapi-data.json signed in through LoginActivity, which syncs the account; esn, unless -1, his device as the last one validated. */
    static User signIn(String name, String password, int esn) throws Exception {
        LoginActivity login = signIn(name, password);
        waitFor("sign-in and the account's sync", login::isFinishing);
        User user = user();
        if (esn != -1) {
            user.setLastDeviceEsn(esn);
            user.reloadLastConnectedDevice();
            user.save();
        }
        return user;
    }

    static User user() {
        return SessionManager.defaultManager().authenticatedUser();
    }

    /** Waits until the app's progress dialog, if one shows, has gone: its call answered and the screen updated. */
    static void settled() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("the call answered", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** Starts the activity as Android would, once the app is bound to its service. */
    static <T extends Activity> T show(Class<T> type, Intent extras) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that from started last, brought up as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A call of the web API as hiker, outside the app, e.g. to set the account up; returns the answer. */
    static BrisaLorResponse api(Function<BrisaLor, Function<BrisaLorListener, Integer>> call) throws InterruptedException {
        BrisaLorResponse[] answer = {null};
        call.apply(new BrisaLor("hiker", "trail-mix-42")).apply((response, id) -> answer[0] = response);
        waitFor("the web API", () -> answer[0] != null);
        return answer[0];
    }

    /** A finger on the list at y, moved to each later y, then lifted. */
    static void touch(ListView list, float x, float... ys) {
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, action, x, ys[i], 0));
        }
    }

    /** Drags the row at list position from by its handle onto the row at list position to. */
    static void drag(ListView list, int from, int to) {
        shadowOf(Looper.getMainLooper()).idle();
        View handle = list.getChildAt(from).findViewById(R.id.sort_list_grabber);
        Rect r = new Rect();
        handle.getDrawingRect(r);
        list.offsetDescendantRectToMyCoords(handle, r);
        View target = list.getChildAt(to);
        touch(list, r.centerX(), r.centerY(), (target.getTop() + target.getBottom()) / 2f, (target.getTop() + target.getBottom()) / 2f);
    }

    /** Pulls the list down from its top and lets go. */
    static void pull(ListView list) {
        touch(list, 10, 5, 100, 300, 300);
    }

    /** The message of a shown alert holding text, once calls under way have answered; fails if none shows. */
    static String alertWith(String text) throws InterruptedException {
        settled();
        waitFor("an alert with " + text, () -> message(text) != null);
        return message(text);
    }

    private static String message(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            CharSequence message = dialog instanceof AlertDialog && dialog.isShowing() ? shadowOf((AlertDialog) dialog).getMessage() : null;
            if (message != null && message.toString().contains(text)) {
                return message.toString();
            }
        }
        return null;
    }
}
