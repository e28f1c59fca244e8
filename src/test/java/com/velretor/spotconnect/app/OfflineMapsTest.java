package com.velretor.spotconnect.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.velretor.spotconnect.app.ui.activity.MapTrackingScreen;
import com.velretor.spotconnect.app.ui.activity.OfflineMapsActivity;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.app.util.DownloadProgress;
import com.velretor.spotconnect.app.util.MapCacher;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Offline maps: an area selected on the tracking map and its tiles cached from the tile stand-in, then the saved areas screen.
public class OfflineMapsTest extends SignedInTest {

    @Test
    public void areaIsCachedListedSelectedCleanedAndDeleted() throws Exception {
        UserSharedPreference.getInstance(host).setOfflineMode(true);
        MapTrackingScreen map = start(MapTrackingScreen.class);
        MapView view = (MapView) ((FrameLayout) map.findViewById(R.id.map_tracking_map_fl)).getChildAt(0);
        // with no message to show it opens on the world's centre, its visible area laid out around it
        assertEquals(new GeoPoint(0, 0), view.getMapCenter());
        assertTrue(view.getBoundingBox().getLatitudeSpanE6() > 0);
        view.getController().setZoom(10);
        shadowOf(map).clickMenuItem(8);
        shadowOf(map).clickMenuItem(8);
        assertEquals(map.getString(R.string.offline_area_too_large), ShadowToast.getTextOfLatestToast());
        view.getController().setZoom(16);
        shadowOf(map).clickMenuItem(8);
        DownloadProgress progress = (DownloadProgress) ShadowDialog.getLatestDialog();
        ProgressBar bar = progress.findViewById(R.id.progress_horizontal);
        waitFor(() -> !progress.isShowing());
        assertTrue(bar.getMax() > 0);
        assertEquals(bar.getMax(), bar.getProgress());
        List<String> tiles = Files.walk(new File(MapCacher.MAP_CACHE_PATH).toPath()).filter(Files::isRegularFile).map(Path::toString).collect(Collectors.toList());
        assertEquals(bar.getMax(), tiles.size());
        byte[] png = Files.readAllBytes(new File(tiles.get(0)).toPath());
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));

        OfflineMapsActivity saved = start(OfflineMapsActivity.class);
        waitFor(() -> saved.mSavedMapData.size() == 1);
        assertEquals("Zoom 16-18", saved.mSavedMapData.get(0).getDesc());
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
