package com.dravatia.spotconnectapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.DeviceStandIn;
import standin.WebApiStandIn;

/**
 * The start: the host's part of running the program. Robolectric creates the Application from the
 * manifest; this starts the launcher activity as Android would, follows each activity it starts,
 * prints which one shows and saves its picture as target/start.png. The web API stand-in runs and
 * the stand-in device is paired. Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Starts intent's activity and the ones it starts in turn; returns the last. */
    static Activity launch(Intent intent) throws ClassNotFoundException {
        Activity shown = null;
        while (intent != null) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(shown).getNextStartedActivity();
        }
        return shown;
    }

    static Intent launcherIntent() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void start() throws Exception {
        WebApiStandIn.start();
        DeviceStandIn.install(1234567).bond();
        try {
            Activity shown = launch(launcherIntent());

            View root = shown.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Showing " + shown.getClass().getName() + "; picture in target/start.png");
        } finally {
            AppJobs.endService();
            WebApiStandIn.stop();
        }
    }
}
