/*
 * Clears the tile cache, turns offline mode on and opens MapTrackingScreen, then uses menu item 8
 * to select areas at zoom 16 and 17 and download them. The tile files are counted against the
 * download dialog's progress bar. OfflineMapsActivity then lists both areas, selects the zoom-16
 * one and deletes the zoom-17 one. It then removes a tile that no area lists and finally deletes
 * everything, checking the files on disk after each step.
 */
package com.velretor.spotconnect.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import java.util.Comparator;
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
        // the cache as a new install has it: other tests' maps leave the tiles that they showed
        File cache = new File(MapCacher.MAP_CACHE_PATH);
        // Walking the paths in reverse order deletes files before the directories that hold them,
        // because File.delete fails on a directory that is not empty.
        if (cache.exists()) Files.walk(cache.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        UserSharedPreference.getInstance(host).setOfflineMode(true);
        MapTrackingScreen map = start(MapTrackingScreen.class);
        MapView view = (MapView) ((FrameLayout) map.findViewById(R.id.map_tracking_map_fl)).getChildAt(0);
        // with no message to show it opens on the world's centre, its visible area laid out around it
        assertEquals(new GeoPoint(0, 0), view.getMapCenter());
        assertTrue(view.getBoundingBox().getLatitudeSpanE6() > 0);
        view.getController().setZoom(10);
        // At zoom 10 the two presses end in the too-large toast rather than a download; a single
        // further press at zoom 16 then opens the download dialog.
        shadowOf(map).clickMenuItem(8);
        shadowOf(map).clickMenuItem(8);
        assertEquals(map.getString(R.string.offline_area_too_large), ShadowToast.getTextOfLatestToast());
        view.getController().setZoom(16);
        shadowOf(map).clickMenuItem(8);
        DownloadProgress progress = (DownloadProgress) ShadowDialog.getLatestDialog();
        ProgressBar bar = progress.findViewById(R.id.progress_horizontal);
        waitFor(() -> !progress.isShowing());
        // When the download ends the bar is full. Its maximum equals the number of tile files
        // written, so each planned tile was saved once.
        assertTrue(bar.getMax() > 0);
        assertEquals(bar.getMax(), bar.getProgress());
        List<String> tiles = Files.walk(new File(MapCacher.MAP_CACHE_PATH).toPath()).filter(Files::isRegularFile).map(Path::toString).collect(Collectors.toList());
        assertEquals(bar.getMax(), tiles.size());
        byte[] png = Files.readAllBytes(new File(tiles.get(0)).toPath());
        // Bytes 1 to 3 of a PNG file spell "PNG" after the first signature byte, which confirms
        // that the tile holds PNG data.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));

        // a second area over the same place, from zoom 17 (a second later, so under another title: the time to the second)
        Thread.sleep(1000);
        view.getController().setZoom(17);
        shadowOf(map).clickMenuItem(8);
        shadowOf(map).clickMenuItem(8);
        DownloadProgress second = (DownloadProgress) ShadowDialog.getLatestDialog();
        waitFor(() -> !second.isShowing());

        OfflineMapsActivity saved = start(OfflineMapsActivity.class);
        waitFor(() -> saved.mOfflineMapsDataBinder != null && saved.mSavedMapData.size() == 2);
        // The two areas can load in either order, so the zoom-16 area is found by its description
        // "Zoom 16-18", and the other area sits at 1 - area16.
        int area16 = "Zoom 16-18".equals(saved.mSavedMapData.get(0).getDesc()) ? 0 : 1;
        ListView list = saved.findViewById(R.id.offline_maps_lv);
        shadowOf(list).performItemClick(area16);
        assertEquals(saved.mSavedMapData.get(area16).getTime(), UserSharedPreference.getInstance(saved).getOfflineMapSelection());
        // populateItems makes the list build its row views so that the selector image can be read.
        shadowOf(list).populateItems();
        ImageView tick = list.getChildAt(area16).findViewById(R.id.listRowSelector);
        assertEquals(View.VISIBLE, tick.getVisibility());
        assertNotNull(tick.getDrawable());

        // deleting the zoom-17 area leaves every tile that the zoom-16 area lists
        click(saved.editButton);
        shadowOf(list).populateItems();
        // In edit mode each row shows a checkbox; ticking only the other row marks just the
        // zoom-17 area for deletion.
        click(list.getChildAt(1 - area16).findViewById(R.id.listRowCheckbox));
        click(saved.deleteButton);
        waitFor(() -> saved.mSavedMapData.size() == 1);
        assertTrue(tiles.stream().allMatch(tile -> new File(tile).exists()));

        // A tile at zoom level 12 belongs to neither saved area, so menu item 1 should remove it
        // along with its directory while the listed tiles stay.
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
        // With every area deleted, the listed tiles are gone as well.
        assertFalse(new File(tiles.get(0)).exists());
    }
}
