package com.velretor.spotconnect.app.util;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.velretor.spotconnect.app.interfaces.TileDownloadStatusCallback;
import com.velretor.spotconnect.app.ui.activity.UserSharedPreference;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.errorhandler.SpotException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.util.ByteArrayBuffer;

public class MapCacher {

	private final String TAG = MapCacher.class.getSimpleName();
	public static int counter = 0;
	/**
	 * Read before every tile during a download; while it is false, process reports downloadStopped
	 * and returns, so it must be true before caching starts.
	 */
	public static boolean mDownloadStatus = false;
	public static boolean mDownloadProgress = false;
	/**
	 * Root folder for all tile files; the relative paths from getFilePath are appended to it.
	 */
	public static final String MAP_CACHE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/osmdroid/tiles/";
	/**
	 * Map type codes, as kept in preferences and both tables; getTileUrl and getFilePath map each
	 * code to a base URL and a folder, and any other value gets neither.
	 */
	public static final int MAPNIK_MAP = 0;
	public static final int CYCLE_MAP = 1;
	public static final int OSMREDNERER = 2;
	public static final int PUBLICTRANSPORT = 3;
	public static final int MAPQUEST = 4;
	public static final String MAPNIK_DIR = "Mapnik/";
	public static final String CYCLEMAP_DIR = "CycleMap/";
	public static final String OSMRENDER_DIR = "Osmarender/";
	public static final String PUBLICTRANSPORT_DIR = "OSMPublicTransport/";
	public static final String MAPQUEST_DIR = "MapquestOSM/";
	private Activity mActivityContext;
	/**
	 * Set on each startMapCaching call and stored as the area's timestamp, which
	 * deleteMapCacheInfo later uses to pick the row to delete.
	 */
	public static long mCurrentTime;
	private String mMapTitle;
	// separates map titles in a tile's savedIn field and splits file paths
	private final String DELIMETER = "==";

	private static final String MAPNIK_BASE_URL = "http://tile.openstreetmap.org/";
	private static final String CYCLE_MAP_BASE_URL = "http://tile.opencyclemap.org/cycle/";
	private static final String OSMRENDER_BASE_URL = "http://tah.openstreetmap.org/Tiles/tile/";
	private static final String PUBLICTRANSPORT_BASE_URL = "http://tile.xn--pnvkarte-m4a.de/tilegen/";
	private static final String MAPQUEST_BASE_URL = "http://otile1.mqcdn.com/tiles/1.0.0/osm/";

	public MapCacher(Activity context) {
		mActivityContext = context;
	}

	/**
	 * Returns as soon as the worker thread starts. The area is saved to preferences and the
	 * database first, so it is listed even if the download later stops. The map type comes from
	 * the current preference, not from a parameter.
	 */
	public void startMapCaching(final Coordinates min, final Coordinates max,
			final int minZoom, final int maxZoom, String title, String desc,
			final TileDownloadStatusCallback downloader) {
		this.mMapTitle = title;
		final int mapType = UserSharedPreference.getInstance(mActivityContext)
				.getMapType();
		mCurrentTime = System.currentTimeMillis();
		UserSharedPreference.getInstance(mActivityContext).setMapCacheInfo(
				minZoom, maxZoom, min.getLatitude(), min.getLongitude(),
				max.getLatitude(), max.getLongitude());
		addMapCacheInfo(minZoom, maxZoom, min, max, title, desc, mapType,
				mCurrentTime);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				process(min, max, minZoom, maxZoom, mapType, downloader, true);
			}
		});
		t.start();
	}

	private void addMapCacheInfo(int minZoom, int maxZoom, Coordinates min,
			Coordinates max, String title, String desc, int mapType,
			long currentTime) {
		try {
			DatabaseManager.getInstance(mActivityContext).m_MapCacheInfoTable
					.addMapCacheInfo(minZoom, maxZoom, min.getLatitude(), min
							.getLongitude(), max.getLatitude(), max
							.getLongitude(), title, desc, mapType, currentTime);
		} catch (SpotException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refills savedMapData with one model per stored area, in cursor order. The list is cleared
	 * only after the query returns, so a SpotException from the query leaves the old contents in
	 * place; the cursor is closed in every case.
	 */
	public void getMapCacheInfo(ArrayList<OfflineMapModel> savedMapData) {

		Cursor cursor = null;
		try {
			cursor = DatabaseManager.getInstance(mActivityContext).m_MapCacheInfoTable
					.retrieveMapCacheInfo();
			savedMapData.clear();
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					OfflineMapModel mapData = new OfflineMapModel();
					mapData.setMinZoom(cursor.getInt(cursor
							.getColumnIndex("minZoom")));
					mapData.setMaxZoom(cursor.getInt(cursor
							.getColumnIndex("maxZoom")));

					mapData.setMinLat(cursor.getDouble(cursor
							.getColumnIndex("minLatitude")));
					mapData.setMinLon(cursor.getDouble(cursor
							.getColumnIndex("minLongitude")));
					mapData.setMaxLat(cursor.getDouble(cursor
							.getColumnIndex("maxLatitude")));
					mapData.setMaxLon(cursor.getDouble(cursor
							.getColumnIndex("maxLongitude")));

					mapData.setTitle(cursor.getString(cursor
							.getColumnIndex("title")));
					mapData.setDesc(cursor.getString(cursor
							.getColumnIndex("desc")));

					mapData.setTime(cursor.getLong(cursor
							.getColumnIndex("timestamp")));
					mapData.setMapType(cursor.getInt(cursor
							.getColumnIndex("mapType")));
					savedMapData.add(mapData);
				} while (cursor.moveToNext());
			}

		} catch (SpotException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void deleteMapCacheInfo(ArrayList<Integer> selectedMapData,
			ArrayList<OfflineMapModel> mapData) {

		for (int i = 0; i < selectedMapData.size(); i++) {
			OfflineMapModel mapInfoToDelete = mapData.get(selectedMapData
					.get(i));
			try {
				DatabaseManager.getInstance(mActivityContext).m_MapCacheInfoTable
						.deleteMapCacheInfo(mapInfoToDelete.getTime());

			} catch (SpotException e) {
				e.printStackTrace();
			}
			if (mapInfoToDelete.getTime() == UserSharedPreference.getInstance(
					mActivityContext).getOfflineMapSelection()) {
				UserSharedPreference.getInstance(mActivityContext)
						.setOfflineMapSelection(0, 0, 0, 0, 0);
			}
			// process compares tile title lists against mMapTitle, so it must hold this area's
			// title before the call.
			this.mMapTitle = mapInfoToDelete.getTitle();
			process(new Coordinates(mapInfoToDelete.getMinLat(),
					mapInfoToDelete.getMinLon()), new Coordinates(
					mapInfoToDelete.getMaxLat(), mapInfoToDelete.getMaxLon()),
					mapInfoToDelete.getMinZoom(), mapInfoToDelete.getMaxZoom(),
					mapInfoToDelete.getMapType(), null, false);
		}
	}

	private void addTileInfo(int mapType, int zoom, int x, int y,
			String savedIn) {
		try {
			DatabaseManager.getInstance(mActivityContext).m_MapTileInfoTable
					.addTileInfo(mapType, zoom, x, y, savedIn);

		} catch (SpotException e) {
			e.printStackTrace();
		}
	}

	private void updateTileInfo(int mapType, int zoom, int x, int y,
			String savedIn) {
		try {
			long tup = DatabaseManager.getInstance(mActivityContext).m_MapTileInfoTable
					.updateTileInfo(mapType, zoom, x, y, savedIn);

		} catch (SpotException e) {
			e.printStackTrace();
		}
	}

	private void deleteTileInfo(int mapType, int zoom, int x, int y) {
		try {
			long tdp = DatabaseManager.getInstance(mActivityContext).m_MapTileInfoTable
					.deleteTileInfo(mapType, zoom, x, y);

		} catch (SpotException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills mapTileData with every stored tile of one map type and zoom, keyed "x_y" (x 3, y 5
	 * gives "3_5"), the same key process looks up. The map is cleared after the query, and the
	 * cursor is closed in finally.
	 */
	public void getMapTileInfo(int mapType, int zoom,
			Hashtable<String, MapTileModel> mapTileData) {
		Cursor cursor = null;
		try {
			cursor = DatabaseManager.getInstance(mActivityContext).m_MapTileInfoTable
					.retrieveMapTileInfo(mapType, zoom);

			mapTileData.clear();
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					MapTileModel mapTile = new MapTileModel();
					mapTile.setMapType(cursor.getInt(cursor
							.getColumnIndex("mapType")));
					mapTile.setZoom(cursor.getInt(cursor
							.getColumnIndex("zoom")));
					mapTile.setX(cursor.getInt(cursor
							.getColumnIndex("x")));
					mapTile.setY(cursor.getInt(cursor
							.getColumnIndex("y")));
					mapTile.setSavedIn(cursor.getString(cursor
							.getColumnIndex("savedIn")));
					mapTileData.put(mapTile.getX() + "_" + mapTile.getY(),
							mapTile);
				} while (cursor.moveToNext());
			}

		} catch (SpotException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Counts the tiles that process would visit, using the same conversions. Y is taken from the
	 * opposite latitudes because tile rows grow southward, so the max latitude gives the smallest
	 * Y. Example: X 3..4 and Y 5..5 give 2 × 1 = 2 tiles for that zoom, summed over every zoom
	 * from minZoom to maxZoom.
	 */
	public long getNumberOfTiles(Coordinates min, Coordinates max, int minZoom,
			int maxZoom) {
		int numberOfTiles = 0;
		for (int i = minZoom; i <= maxZoom; i++) {
			int XtileMin = convertLongitudeToTileXForZoom(min.getLongitude(), i);
			int XtileMax = convertLongitudeToTileXForZoom(max.getLongitude(), i);
			int YtileMin = convertLatitudeToTileYForZoom(max.getLatitude(), i);
			int YtileMax = convertLatitudeToTileYForZoom(min.getLatitude(), i);

			numberOfTiles += ((XtileMax - XtileMin + 1) * (YtileMax - YtileMin + 1));
		}
		return numberOfTiles;
	}

	/**
	 * The first pass stores each zoom's XMin, XMax, YMin and YMax in tilevalue, indexed by zoom
	 * minus minZoom (zoomTiles), and totals the tiles for downloadStarted. The second pass loads
	 * the tile table once per zoom, then walks every x and y in range.
	 */
	public void process(Coordinates min, Coordinates max, int minZoom,
			int maxZoom, int mapType, TileDownloadStatusCallback downloader,
			boolean toDownload) {
		int numberOfTiles = 0;
		Hashtable<String, MapTileModel> mapTileData = new Hashtable<String, MapTileModel>();
		ArrayList<ArrayList<Integer>> tilevalue = new ArrayList<ArrayList<Integer>>();
		for (int i = minZoom; i <= maxZoom; i++) {
			int XtileMin = convertLongitudeToTileXForZoom(min.getLongitude(), i);
			int XtileMax = convertLongitudeToTileXForZoom(max.getLongitude(), i);
			int YtileMin = convertLatitudeToTileYForZoom(max.getLatitude(), i);
			int YtileMax = convertLatitudeToTileYForZoom(min.getLatitude(), i);

			/* get total number of tiles */
			numberOfTiles += ((XtileMax - XtileMin + 1) * (YtileMax - YtileMin + 1));
			ArrayList<Integer> values = new ArrayList<Integer>();
			values.add(XtileMin);
			values.add(XtileMax);
			values.add(YtileMin);
			values.add(YtileMax);
			tilevalue.add(values);
		}
		Log.i(TAG, "total number of tiles: " + numberOfTiles);

		if (toDownload) {
			downloader.downloadStarted(numberOfTiles, "Download started !");
		}
		int zoomTiles = 0;
		for (int i = minZoom; i <= maxZoom; i++) {

			getMapTileInfo(mapType, i, mapTileData);

			for (int j = tilevalue.get(zoomTiles).get(0); j <= tilevalue.get(
					zoomTiles).get(1); j++) {
				for (int k = tilevalue.get(zoomTiles).get(2); k <= tilevalue
						.get(zoomTiles).get(3); k++) {

					if (toDownload) {
						if (mDownloadStatus) {
							// Connectivity is checked before every tile; when it is lost, the run
							// ends with downloadInterrupted and downloadFinished is never sent.
							if (!new Utility(mActivityContext)
									.isInternetConnected()) {
								downloader
										.downloadInterrupted("Download stopped",
												"Internet disconnected. Please try later.");
								return;
							}

							String tilePath = null;
							// A tile already stored for another area is not fetched again. This
							// area's title is appended to its savedIn list, so "A" becomes "A==B",
							// and tilePath stays null for the progress callback.
							if (mapTileData.keySet().contains(j + "_" + k)) {
								String savedIn = mapTileData.get(
										j + "_" + k).getSavedIn();
								updateTileInfo(
										mapType,
										i,
										j,
										k,
										savedIn + DELIMETER
												+ MapCacher.this.mMapTitle);
							} else {
								tilePath = downloadTiles(j, k, i, mapType,
										downloader);
								// downloadTiles has already reported the failure to the callback,
								// so the run just ends without downloadFinished.
								if (tilePath == null) {
									return;
								}
							}
							downloader.downloadInProgress(true, tilePath);
						} else {
							downloader.downloadStopped("Download stopped !");
							return;
						}
					} else {
						if (mapTileData.keySet().contains(j + "_" + k)) {
							String savedIn = mapTileData.get(
									j + "_" + k).getSavedIn();
							Log.d(TAG, "TITLE : " + MapCacher.this.mMapTitle
									+ " IS SAVED IN : " + savedIn);
							// contains is a substring test; the split below then compares whole
							// titles.
							if (savedIn.contains(MapCacher.this.mMapTitle)) {
								String[] titles = savedIn.split(DELIMETER);
								if (!(titles.length == 1 && titles[0]
										.equals(MapCacher.this.mMapTitle))) {
									// Only one copy of the title goes: two areas saved in the same
									// second share it.
									StringBuffer buffer = new StringBuffer();
									boolean removed = false;
									for (String s : titles) {
										if (removed || !s
												.equals(MapCacher.this.mMapTitle)) {
											buffer.append(new StringBuilder(s)
													.append(DELIMETER));
										} else {
											removed = true;
										}
									}
									// Drops the trailing delimiter. Example: removing A from
									// "A==A==B" builds "A==B==", which is cut at the last "==" to
									// "A==B".
									String newTitle = buffer.subSequence(0,
											buffer.lastIndexOf(DELIMETER))
											.toString().trim();

									updateTileInfo(mapType, i, j, k, newTitle);
								} else {
									// The file goes only with the row: another area's row may still list it.
									String filePath = getFilePath(j, k, i, mapType, false);
									File fileToDelete = new File(
											new StringBuilder(MAP_CACHE_PATH).append(
													filePath).toString());
									if (fileToDelete.exists()) {
										if (fileToDelete.delete()) {
											Log.i(TAG, "FILE DELETED : " + filePath);
										}
									}
									deleteTileInfo(mapType, i, j, k);
								}
							}
						}

					}

				}
			}
			zoomTiles++;
		}
		if (toDownload) {
			downloader.downloadFinished("Download finished !");
		}
	}

	/**
	 * Web Mercator tile column: longitude -180 maps to 0, and at zoom 2 longitude 179 gives
	 * 359/360 × 4 ≈ 3.99, which the cast truncates to 3.
	 */
	private int convertLongitudeToTileXForZoom(double longitude, int zoom) {
		return (int) ((longitude + 180) / 360 * Math.pow(2.0, zoom));
	}

	/**
	 * Web Mercator tile row, counted from the north edge. Example: latitude 0 at zoom 1 gives (1 −
	 * ln(0 + 1)/π)/2 × 2 = 1. The cast truncates toward zero.
	 */
	private int convertLatitudeToTileYForZoom(double latitude, int zoom) {
		return (int) ((1 - Math.log(Math.tan(latitude * Math.PI / 180)
				+ 1 / Math.cos(latitude * Math.PI / 180))
				/ Math.PI)
				/ 2 * Math.pow(2.0, zoom));
	}

	/**
	 * Fetches one tile into memory, writes it under MAP_CACHE_PATH, adds a tile row that names
	 * only this area, and returns the file's absolute path. Every failure is reported to the
	 * callback and yields null. SocketException and FileNotFoundException are caught before the
	 * broader IOException; only SocketException produces downloadInterrupted, and the others
	 * produce downloadStopped with a message chosen by type.
	 */
	private String downloadTiles(int x, int y, int zoom, int mapType,
			TileDownloadStatusCallback downloader) {
		String tileUrl = getTileUrl(x, y, zoom, mapType);
		try {
			URL url = new URL(tileUrl);
			String[] paths = getFilePath(x, y, zoom, mapType, true).split(
					DELIMETER);
			String dirPath = paths[0];
			String fileName = paths[1];

			createDir(new StringBuilder(MAP_CACHE_PATH).append(dirPath)
					.toString());
			File file = new File(new StringBuilder(MAP_CACHE_PATH).append(
					dirPath).append(fileName).toString());

			URLConnection ucon = url.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			try {
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} finally {
				bis.close();
			}

			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(baf.toByteArray());
			} finally {
				fos.close();
			}
			// The row is added only after the file has been written and closed.
			addTileInfo(mapType, zoom, x, y, mMapTitle);
			return file.getAbsolutePath();

		} catch (SocketException e) {
			e.printStackTrace();
			downloader.downloadInterrupted("Download stopped",
					"Network unreachable. Please try later.");
			return null;
		} catch (FileNotFoundException fe) {
			fe.printStackTrace();
			downloader
					.downloadStopped("Download stopped as Map Tile not found in server!");
		} catch (IOException ie) {
			ie.printStackTrace();
			// The no-space case is recognised only from the exception message text, compared
			// case-insensitively.
			if (ie.getMessage() != null && ie.getMessage().toLowerCase().contains(
					"No space left".toLowerCase())) {
				downloader
						.downloadStopped("Download stopped as no Space left in sdcard!");
			} else {
				downloader.downloadStopped("Download stopped !");
			}
		} catch (Exception e) {
			e.printStackTrace();
			downloader.downloadStopped("Download stopped due to internal error!");
		}
		return null;
	}

	/**
	 * Builds the base URL followed by zoom/x/y.png; for example zoom 2, x 3, y 1 ends in
	 * "2/3/1.png". An unknown map type yields only that suffix unless the property below is set.
	 */
	private String getTileUrl(int x, int y, int zoom, int mapType) {
		StringBuffer tileUrl = new StringBuffer();
		switch (mapType) {
		case MAPNIK_MAP:
			tileUrl.append(MAPNIK_BASE_URL);
			break;
		case CYCLE_MAP:
			tileUrl.append(CYCLE_MAP_BASE_URL);
			break;
		case OSMREDNERER:
			tileUrl.append(OSMRENDER_BASE_URL);
			break;
		case PUBLICTRANSPORT:
			tileUrl.append(PUBLICTRANSPORT_BASE_URL);
			break;
		case MAPQUEST:
			tileUrl.append(MAPQUEST_BASE_URL);
			break;
		}
		// the setting spotconnect.tiles points the downloads at another server, by map type
		if (System.getProperty("spotconnect.tiles") != null)
			tileUrl = new StringBuffer(System.getProperty("spotconnect.tiles")).append(mapType).append("/");
		tileUrl.append(new StringBuilder(zoom + "").append("/").append(x)
				.append("/").append(y).append(".png").toString());

		return tileUrl.toString();
	}

	/**
	 * Relative path in the form folder/zoom/x/y.png.tile. With toSplit, a "==" marker goes before
	 * the file name so downloadTiles can split folder from name. Example: map type 0, zoom 2, x 3,
	 * y 1 gives "Mapnik/2/3/==1.png.tile", which splits into "Mapnik/2/3/" and "1.png.tile".
	 */
	private String getFilePath(int x, int y, int zoom, int mapType,
			boolean toSplit) {
		StringBuffer path = new StringBuffer();
		switch (mapType) {
		case MAPNIK_MAP:
			path.append(MAPNIK_DIR);
			break;
		case CYCLE_MAP:
			path.append(CYCLEMAP_DIR);
			break;
		case OSMREDNERER:
			path.append(OSMRENDER_DIR);
			break;
		case PUBLICTRANSPORT:
			path.append(PUBLICTRANSPORT_DIR);
			break;
		case MAPQUEST:
			path.append(MAPQUEST_DIR);
			break;
		}
		path.append(
				new StringBuilder().append(zoom).append("/").append(x).append(
						"/")).toString();

		if (toSplit) {
			path.append(DELIMETER);
		}
		path.append(new StringBuilder(String.valueOf(y)).append(".png.tile")
				.toString());

		return path.toString();

	}

	/**
	 * Creates the folder and any missing parents before the tile file is opened for writing.
	 */
	private void createDir(String path) {
		File dir = new File(path);
		if (!(dir.exists()))
			dir.mkdirs();
	}

}
