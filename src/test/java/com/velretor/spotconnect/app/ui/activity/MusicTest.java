package com.velretor.spotconnect.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.SignedInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.MediaStoreStandIn;

// Music on the tracking map: the phone's audio from the media store, played by the host's player.
public class MusicTest extends SignedInTest {

    /**
     * Registers the same path with ShadowMediaPlayer so the player can prepare it: the duration is
     * the given millis, with a 1000 ms preparation delay.
     */
    private void song(String title, String path, int millis) {
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media.TITLE, title);
        song.put(MediaStore.Audio.Media.DATA, path);
        song.put(MediaStore.Audio.Media.DURATION, millis);
        song.put(MediaStore.Audio.Media.SIZE, 3000000);
        host.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 1000));
    }

    @Test
    public void libraryListsTheAudioAPickPlaysRepeatWrapsAndShuffleTurnsOn() {
        MediaStoreStandIn.install();
        song("Ridge", "/music/ridge.mp3", 215000);
        song("Valley", "/music/valley.mp3", 61000);
        // offline: the map fetches no tiles
        UserSharedPreference.getInstance(host).setOfflineMode(true);
        ActivityController<MapTrackingScreen> screen = Robolectric.buildActivity(MapTrackingScreen.class).setup();
        MapTrackingScreen map = screen.get();
        // the player's position polling stays off (each song prepares in a second): its busy loop
        // would flood Robolectric's main looper
        map.mMusicPlayer.stopThread(true);
        try {
            // 215000 ms is 215 s, shown as 00:03:35, so this waits until the first song, Ridge, is
            // loaded.
            waitFor(() -> "00:03:35".equals(((TextView) map.findViewById(R.id.common_music_tv_totalSongDuration)).getText().toString()));
            Menu menu = new RoboMenu(map);
            map.onCreateOptionsMenu(menu);

            map.onOptionsItemSelected(menu.findItem(7));
            MusicLibraryScreen library = next(map, MusicLibraryScreen.class);
            ListView songs = library.findViewById(R.id.music_lib_ListView);
            waitFor(() -> songs.getCount() == 2);
            // Row 1 is Valley; its 61000 ms is shown as 00:01:01.
            assertEquals("Song Name: Valley\nDuration: 00:01:01", songs.getItemAtPosition(1));
            shadowOf(songs).performItemClick(1);
            back(map, library);
            assertEquals("Playing song: /music/valley.mp3", toast());

            map.onOptionsItemSelected(menu.findItem(5));
            // With repeat on, next after Valley, the last of the two songs, wraps round to Ridge.
            click(map.findViewById(R.id.common_music_btn_next));
            assertEquals("Playing song: /music/ridge.mp3", toast());
            map.onOptionsItemSelected(menu.findItem(6));
            assertEquals("Shuffling:On", ShadowToast.getTextOfLatestToast());
        } finally {
            // Runs even when an assertion fails, so the map and its player are torn down before
            // the next test.
            screen.pause().stop().destroy();
        }
    }
}
