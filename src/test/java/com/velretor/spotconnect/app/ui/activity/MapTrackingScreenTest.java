package com.velretor.spotconnect.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velretor.spotconnect.app.storedvalue.HistoryData;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The map screen as the history screen opens it: a tapped message comes back as its position.
@RunWith(RobolectricTestRunner.class)
public class MapTrackingScreenTest {

    @Test
    public void tappedMessageReturnsItsPosition() {
        ArrayList<HistoryData> messages = new ArrayList<HistoryData>();
        for (int i = 0; i < 2; i++) {
            HistoryData message = new HistoryData();
            message.setLatitude(String.valueOf(51.5 + i / 1000.0));
            message.setLongitude("-0.12");
            message.setMessageText("OK " + i);
            message.setUnixTime(String.valueOf(1700000000000L + i * 3600000L));
            messages.add(message);
        }
        // Offline: the map fetches no tiles.
        UserSharedPreference.getInstance(Robolectric.setupActivity(Activity.class)).setOfflineMode(true);
        Intent intent = new Intent().putExtra("CALLING_CLASS", "HistoryMessageScreen")
                .putExtra("DeviceMessageEntity", messages).putExtra("Position", 1);
        MapTrackingScreen screen = Robolectric.buildActivity(MapTrackingScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MapView map = screen.mMapView;
        map.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));

        // The second message is in the centre; its marker stands above the point.
        long now = SystemClock.uptimeMillis();
        ((ItemizedIconOverlay<?>) map.getOverlays().get(0)).onSingleTapConfirmed(MotionEvent.obtain(now, now,
                MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2 - 10, 0), map);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("Position", -1));
    }
}
