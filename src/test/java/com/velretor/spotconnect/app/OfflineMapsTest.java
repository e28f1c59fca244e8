package com.velretor.spotconnect.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.velretor.spotconnect.app.interfaces.TileDownloadStatusCallback;
import com.velretor.spotconnect.app.ui.activity.OfflineMapsActivity;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.app.util.Coordinates;
import com.velretor.spotconnect.app.util.MapCacher;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

// Offline maps: an area's tiles cached from the tile stand-in, then the saved areas screen.
public class OfflineMapsTest extends SignedInTest {

    @Test
    public void areaIsCachedListedSelectedCleanedAndDeleted() throws Exception {
        List<String> tiles = new ArrayList<String>();
        boolean[] finished = {false};
        MapCacher.mDownloadStatus = true;
        new MapCacher(host).startMapCaching(new Coordinates(39.70, -105.01), new Coordinates(39.74, -104.97), 12, 13,
                "Denver", "Weekend", new TileDownloadStatusCallback() {
                    public void downloadStarted(int numForZoom, String threadName) {}
                    public void downloadInProgress(boolean increment, String path) { tiles.add(path); }
                    public void downloadFinished(String message) { finished[0] = true; }
                    public void downloadStopped(String message) {}
                    public void downloadInterrupted(String message, String threadName) {}
                });
        waitFor(() -> finished[0]);
        assertEquals(new MapCacher(host).getNumberOfTiles(new Coordinates(39.70, -105.01), new Coordinates(39.74, -104.97), 12, 13), tiles.size());
        byte[] png = Files.readAllBytes(new File(tiles.get(0)).toPath());
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));

        OfflineMapsActivity saved = start(OfflineMapsActivity.class);
        waitFor(() -> saved.mSavedMapData.size() == 1);
        assertEquals("Denver", saved.mSavedMapData.get(0).getTitle());
        shadowOf((ListView) saved.findViewById(R.id.offline_maps_lv)).performItemClick(0);
        assertEquals(saved.mSavedMapData.get(0).getTime(), UserSharedPreference.getInstance(saved).getOfflineMapSelection());

        File orphan = new File(MapCacher.MAP_CACHE_PATH + "Mapnik/12/1/1.png.tile");
        orphan.getParentFile().mkdirs();
        orphan.createNewFile();
        shadowOf(saved).clickMenuItem(1);
        waitFor(() -> !orphan.getParentFile().exists());
        assertTrue(new File(tiles.get(0)).exists());

        click(saved.editButton);
        click(saved.selectAllButton);
        click(saved.deleteButton);
        waitFor(() -> saved.mSavedMapData.isEmpty());
        assertFalse(new File(tiles.get(0)).exists());
    }
}
