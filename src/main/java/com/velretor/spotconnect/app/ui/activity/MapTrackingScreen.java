/*
 * Shows history messages on an osmdroid map and, when opened from SPOTActivity, runs a live track
 * on the same map. onCreate builds the map with tileSource() and places one marker per
 * HistoryData, joining the markers in a path for a finished track. initTracking then wires the
 * track bar, reloads the running session's points and the saved centre, and starts device status
 * and phone location updates, which UpdateApplication draws. onActivityResult adds check-in and
 * reference points, and the options menu selects an area for cacheSelectedArea to download.
 * onDestroy releases the music player and, in tracking mode, the receiver and GPS.
 */
package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velretor.spotconnect.app.R;
import com.velretor.spotconnect.app.bluetoothadapter.BluetoothCommandSender;
import com.velretor.spotconnect.app.broadcastreceivers.QueryStatusReceiver;
import com.velretor.spotconnect.app.interfaces.InterfaceFactory;
import com.velretor.spotconnect.app.interfaces.TileDownloadStatusCallback;
import com.velretor.spotconnect.app.storedvalue.HistoryData;
import com.velretor.spotconnect.app.ui.controller.MapTrackingScreenController;
import com.velretor.spotconnect.app.ui.customcomponent.MusicPlayer;
import com.velretor.spotconnect.app.ui.customcomponent.RectangleOverlay;
import com.velretor.spotconnect.app.util.AppConstants;
import com.velretor.spotconnect.app.util.Coordinates;
import com.velretor.spotconnect.app.util.DownloadProgress;
import com.velretor.spotconnect.app.util.MapCacher;
import com.velretor.spotconnect.app.util.SharedData;
import com.velretor.spotconnect.app.util.SharedMapData;
import com.velretor.spotconnect.sdk.databasehandler.DatabaseManager;
import com.velretor.spotconnect.sdk.locationhandler.GPSLocationManager;
import com.velretor.spotconnect.sdk.utils.entities.request.MessageEntity;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Map screen: shows the messages handed in extra "DeviceMessageEntity" as markers, centred on the
 * one at "Position". Tapping a marker returns its position through MapTrackingScreenController.
 * Opened from SPOTActivity it tracks: starts and stops track mode (commands 8 and 9), draws each
 * location the device sends as a point of the session and sends check-in and reference points
 * through CheckinMainMenuActivity. The music controls and menu play through MusicPlayer.
 */
public class MapTrackingScreen extends Activity implements InterfaceFactory.UpdateApplicationUI {

	MapView mMapView;
	MapTrackingScreenController mMapTrackingScreenController;
	/**
	 * Messages from the caller; null when the extra is missing, and marker taps are then ignored.
	 */
	ArrayList<HistoryData> mHistoryData;
	/**
	 * Simple name of the opening activity; tracking mode is chosen by comparing it with
	 * SPOTActivity's.
	 */
	String m_sCallingClass;
	/**
	 * Holds the history markers, plus any check-in and reference points added later.
	 */
	ItemizedIconOverlay<OverlayItem> mItemsOverlay;
	/**
	 * Line through a finished track's messages or through the live session's locations.
	 */
	PathOverlay mTrackPath;
	TextView tvTrackingInfoCapturedValue;
	/**
	 * Set only in tracking mode; onPause tells the two modes apart by whether it is null.
	 */
	Button btnTrack;
	MusicPlayer mMusicPlayer;
	/**
	 * Created only in tracking mode; onDestroy uses it to decide whether GPS must be stopped.
	 */
	QueryStatusReceiver mQueryStatusReceiver;
	/**
	 * Derived by updateTrackButton from the device's last reported mode.
	 */
	boolean mIsTracking;
	/**
	 * Non-null while an area is being chosen for offline caching; the area menu item switches
	 * between select and save depending on it.
	 */
	RectangleOverlay mAreaOverlay;
	/**
	 * Passed to the controller for its track-point work; it is created on the UI thread, so its
	 * posts run there.
	 */
	private final Handler mUploadHandler = new Handler();

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMapTrackingScreenController = new MapTrackingScreenController(this);
		m_sCallingClass = getIntent().getStringExtra("CALLING_CLASS");
		mHistoryData = (ArrayList<HistoryData>) getIntent().getSerializableExtra("DeviceMessageEntity");
		// Index of the message to centre on; 0 when the extra is missing.
		int position = getIntent().getIntExtra("Position", 0);

		mMapView = new MapView(this, 256);
		mMapView.setMultiTouchControls(true);
		// In offline mode the map draws only cached tiles and fetches none.
		mMapView.setUseDataConnection(!UserSharedPreference.getInstance(this).getOfflineMode());
		mMapView.getController().setZoom(AppConstants.MapConstants.MAX_DEFAULT_ZOOM_LEVEL);
		mMapView.setTileSource(tileSource());
		// The layout must be set before findViewById can find the frame that holds the map.
		setContentView(R.layout.map_tracking_screen);
		((FrameLayout) findViewById(R.id.map_tracking_map_fl)).addView(mMapView);
		tvTrackingInfoCapturedValue = (TextView) findViewById(R.id.map_tracking_captured_tv);

		ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
		if (mHistoryData != null) {
			// The snippet carries the time in the form the controller matches the tapped item by.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm");
			for (HistoryData data : mHistoryData) {
				// Latitude and longitude are parsed from strings, and the time string is passed to
				// Date as milliseconds since the epoch.
				GeoPoint point = new GeoPoint(Double.parseDouble(data.getLatitude()), Double.parseDouble(data
						.getLongitude()));
				// A null message becomes an empty title.
				items.add(new OverlayItem(data.getMessageText() == null ? "" : data.getMessageText(), simpleDateFormat.format(new Date(Long.parseLong(data
						.getUnixTime()))), point));
			}
		}
		// With no message to show, the world's centre (0, 0), the saved track centre's default: osmdroid 4.2 left alone
		// shows the world's top-left corner, where zooming out wraps the view across the date line and the poles.
		final GeoPoint center = position < items.size() ? items.get(position).getPoint() : new GeoPoint(0, 0);
		// Centred once laid out: before that the map has no size to centre in.
		mMapView.post(new Runnable() {

			@Override
			public void run() {
				mMapView.getController().setCenter(center);
			}
		});
		// The markers start as the history items; onActivityResult appends check-in and reference
		// points to this same overlay.
		mItemsOverlay = new ItemizedIconOverlay<OverlayItem>(this, items, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

					@Override
					public boolean onItemSingleTapUp(int index, OverlayItem item) {
						// Check-in and reference points of a live track are not history entries.
						if (mHistoryData == null)
							return false;
						// The position returned indexes the caller's whole list, which may hold entries not on the map.
						ArrayList<HistoryData> listed = (ArrayList<HistoryData>) getIntent().getSerializableExtra("HistoryListItems");
						// The controller matches the tapped item by title and snippet, so the
						// osmdroid item is copied into the Google Maps OverlayItem type its method
						// takes.
						mMapTrackingScreenController.operationOnBtnListView(new com.google.android.maps.OverlayItem(item
								.getTitle(), item.getSnippet()), listed != null ? listed : mHistoryData, m_sCallingClass);
						return true;
					}

					@Override
					public boolean onItemLongPress(int index, OverlayItem item) {
						// Long presses are not consumed and pass on to the map.
						return false;
					}
				});
		mMapView.getOverlays().add(mItemsOverlay);
		// Stays empty unless a finished track or the live session adds points.
		mTrackPath = new PathOverlay(Color.BLUE, this);
		mMapView.getOverlays().add(mTrackPath);
		// For a finished track, the messages are joined in list order, and the bar shows the count
		// and duration taken from the extras.
		if (getIntent().getBooleanExtra("FOR_TRACK", false)) {
			for (OverlayItem item : items)
				mTrackPath.addPoint(item.getPoint());
			tvTrackingInfoCapturedValue.setText(getIntent().getIntExtra("TRACK_COUNT", 0)
					+ getString(R.string.map_tracking_locations) + " " + getIntent().getStringExtra("TRACK_DURATION"));
		}
		// In any other mode btnTrack and mQueryStatusReceiver stay null, which onPause and
		// onDestroy check for.
		if (SPOTActivity.class.getSimpleName().equals(m_sCallingClass))
			initTracking();
		mMusicPlayer = new MusicPlayer(this);
	}

	/** The tile source of the view mode, else of the map server setting (the offline map's when one is chosen). */
	private ITileSource tileSource() {
		UserSharedPreference prefs = UserSharedPreference.getInstance(this);
		int mapType = prefs.getMapType();
		// A chosen offline map overrides the map type: the part of its info string before "==" is
		// the type, so "3==..." selects type 3.
		if (prefs.getOfflineMode() && prefs.getOfflineMapSelection() != 0)
			mapType = Integer.parseInt(prefs.getSelectedOfflineMapInfo().split("==")[0]);
		// The map type indexes tile_source_array to get an osmdroid tile source name.
		String name = getResources().getStringArray(R.array.tile_source_array)[mapType];
		// Satellite view mode takes precedence over the map type; a name osmdroid does not know
		// falls back to Mapnik.
		ITileSource source = getString(R.string.viewmode_satellite_string).equals(prefs.getViewMode()) ? TileSourceFactory.MAPQUESTAERIAL
				: TileSourceFactory.containsTileSource(name) ? TileSourceFactory.getTileSource(name) : TileSourceFactory.MAPNIK;
		// the setting spotconnect.tiles points the map at another tile server, as MapCacher's downloads
		String tiles = System.getProperty("spotconnect.tiles");
		// The replacement source keeps the chosen source's name, zoom range and tile size, and
		// fetches PNG tiles from the property's base plus the map type, for example base + "2/"
		// for type 2.
		return tiles == null ? source : new XYTileSource(source.name(), ResourceProxy.string.mapnik, source.getMinimumZoomLevel(),
				source.getMaximumZoomLevel(), source.getTileSizePixels(), ".png", new String[] { tiles + mapType + "/" });
	}

	/** The live track: its bar, the session so far, the device's updates and the phone's location. */
	private void initTracking() {
		// Registers this screen as the live map; onDestroy clears the reference only if it still
		// points here.
		SharedMapData.onlineMapActivity = this;
		// The tracking bar is shown only in this mode.
		findViewById(R.id.map_tracking_bar_ll).setVisibility(View.VISIBLE);
		btnTrack = (Button) findViewById(R.id.map_tracking_track_btn);
		btnTrack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While tracking, a tap sends the stop command; the label changes only when a new
				// device status reaches UpdateApplication.
				if (mIsTracking) {
					new BluetoothCommandSender(MapTrackingScreen.this, MapTrackingScreen.this).sendBluetoothCommand(9, null);
				} else if (!mMapTrackingScreenController.isTrackSubscribed()) {
					Toast.makeText(MapTrackingScreen.this, R.string.map_tracking_not_subscribed, Toast.LENGTH_LONG).show();
				} else {
					// A new session starts with the location counter at zero and an empty path.
					UserSharedPreference.getInstance(MapTrackingScreen.this).setTrackingLocationCounter(0);
					mTrackPath.clearPath();
					new BluetoothCommandSender(MapTrackingScreen.this, MapTrackingScreen.this).sendBluetoothCommand(8, null);
				}
			}
		});
		findViewById(R.id.map_tracking_checkin_btn).setOnClickListener(new PointClick(true));
		findViewById(R.id.map_tracking_reference_btn).setOnClickListener(new PointClick(false));
		// Must run before the session is reloaded, because it sets mIsTracking from the last
		// device status.
		updateTrackButton();
		long sessionId = UserSharedPreference.getInstance(this).getTrackingSessionId();
		// A session id of 0 means none is stored, so nothing is reloaded.
		if (mIsTracking && sessionId != 0) {
			// The session's stored points are redrawn in the order the database returns them.
			for (MessageEntity point : DatabaseManager.getInstance(this).m_MessageInfoTable.retrieveTrackInfo(new long[] { sessionId }))
				mTrackPath.addPoint(new GeoPoint(Double.parseDouble(point.getLatitude()), Double.parseDouble(point.getLongitude())));
		}
		// The saved centre is "lat==lon" in microdegrees, as onPause writes it, and a latitude of
		// "0" means none was saved. Otherwise this post runs after onCreate's and replaces its
		// centre.
		String[] center = UserSharedPreference.getInstance(this).getMapCenter(true).split("==");
		if (!"0".equals(center[0])) {
			final GeoPoint saved = new GeoPoint(Integer.parseInt(center[0]), Integer.parseInt(center[1]));
			mMapView.getController().setZoom(UserSharedPreference.getInstance(this).getMapZoom(true));
			// Where the last track view was left, once the map is laid out.
			mMapView.post(new Runnable() {

				@Override
				public void run() {
					mMapView.getController().setCenter(saved);
				}
			});
		}
		// Delivers device status to this screen until onDestroy unregisters it.
		mQueryStatusReceiver = new QueryStatusReceiver(this, this);
		// Starts phone location updates, which UpdateApplication reads for each track point.
		GPSLocationManager.getInstance(this).startGpsLocationListener(0, null);
	}

	/** Opens CheckinMainMenuActivity for a check-in point or a reference point. */
	private class PointClick implements View.OnClickListener {
		/**
		 * Chooses both the extra sent and the request code, which onActivityResult uses to decide
		 * which list the returned point goes into.
		 */
		final boolean mCheckInPoint;

		PointClick(boolean checkInPoint) {
			mCheckInPoint = checkInPoint;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MapTrackingScreen.this, CheckinMainMenuActivity.class);
			intent.putExtra("CALLING_CLASS", MapTrackingScreen.class.getSimpleName());
			intent.putExtra("IS_CHECKIN_POINT", mCheckInPoint);
			startActivityForResult(intent, mCheckInPoint ? AppConstants.MapConstants.TRACKING_CHECKIN_REQUEST_CODE
					: AppConstants.MapConstants.TRACKING_POI_REQUEST_CODE);
		}
	}

	private void updateTrackButton() {
		// With no status received yet the mode is -1, which is not tracking; only modes 13, 27 and
		// 29 count as tracking.
		int mode = SharedData.QUERY_STATUS_ENTITY_RESPONSE == null ? -1 : SharedData.QUERY_STATUS_ENTITY_RESPONSE
				.getCurrentModeOfOperation();
		mIsTracking = mode == 13 || mode == 27 || mode == 29;
		btnTrack.setText(mIsTracking ? R.string.map_tracking_stop : R.string.btn_title_track_progress);
	}

	@Override
	public void UpdateApplication(Message msg) {
		// Each track point is drawn at the phone's current location, not at a location carried in
		// the message, and the map animates to it.
		if (msg.arg1 == AppConstants.TrackingConstant.LOCATION_READY_FOR_TRACK_POINT) {
			// The controller's update runs first, given the bar's text view and the upload
			// handler.
			mMapTrackingScreenController.updateTrackingProcess(m_sCallingClass, tvTrackingInfoCapturedValue, mUploadHandler);
			Location location = GPSLocationManager.getInstance(this).getLocation();
			GeoPoint point = new GeoPoint(location.getLatitude(), location.getLongitude());
			mTrackPath.addPoint(point);
			mMapView.getController().animateTo(point);
		} else if (msg.arg1 == 1553) {
			// Any other message with arg1 1553 only rereads the device mode for the button.
			updateTrackButton();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled music library or check-in screen returns nothing to add.
		if (resultCode != RESULT_OK || data == null)
			return;
		if (requestCode == AppConstants.MusicPlayerConstant.MUSIC_LIBRARY_REQUEST_CODE) {
			// The index of the song chosen in the music library.
			mMusicPlayer.playSongAsPerMusicLibrarySelection(data.getIntExtra("Position", 0));
		} else if (requestCode == AppConstants.MapConstants.TRACKING_CHECKIN_REQUEST_CODE
				|| requestCode == AppConstants.MapConstants.TRACKING_POI_REQUEST_CODE) {
			Location location = GPSLocationManager.getInstance(this).getLocation();
			// Without a phone location fix, the point is dropped.
			if (location == null)
				return;
			OverlayItem point = new OverlayItem(data.getStringExtra("CHECKIN_MESSAGE"), "", new GeoPoint(location.getLatitude(),
					location.getLongitude()));
			// Points also go into SharedMapData's static lists, which are created on first use.
			if (requestCode == AppConstants.MapConstants.TRACKING_CHECKIN_REQUEST_CODE) {
				if (SharedMapData.checkinOverlayItemsOffline == null)
					SharedMapData.checkinOverlayItemsOffline = new ArrayList<OverlayItem>();
				SharedMapData.checkinOverlayItemsOffline.add(point);
			} else {
				if (SharedMapData.referenceOverlayItemsOffline == null)
					SharedMapData.referenceOverlayItemsOffline = new ArrayList<OverlayItem>();
				SharedMapData.referenceOverlayItemsOffline.add(point);
			}
			mItemsOverlay.addItem(point);
			// Redraws the map so the new marker shows at once.
			mMapView.invalidate();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMapTrackingScreenController.setMenuForMusic(menu);
		// Item id 8 in group 4 is the offline area entry; onPrepareOptionsMenu switches its title
		// between select and save.
		menu.add(4, 8, 0, R.string.offline_area_select);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mMusicPlayer.setPreparedOptionMenu(menu);
		menu.findItem(8).setTitle(mAreaOverlay == null ? R.string.offline_area_select : R.string.offline_area_save);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every other item belongs to the music player.
		if (item.getItemId() != 8) {
			mMusicPlayer.setOptionItemSelected(item);
		} else if (mAreaOverlay == null) {
			// the area to cache, sized and moved on the map by long press and drag
			mAreaOverlay = new RectangleOverlay(this);
			mAreaOverlay.setBottomOffset(mMapView.getHeight());
			mMapView.getOverlays().add(mAreaOverlay);
			mMapView.invalidate();
		} else {
			// Choosing the item a second time downloads the area inside the rectangle.
			cacheSelectedArea();
		}
		return true;
	}

	/** Downloads the selected area's tiles from the map's zoom to the tile source's deepest, with their progress. */
	private void cacheSelectedArea() {
		// Converts the rectangle's screen corners to map points for the current view before they
		// are read.
		mAreaOverlay.updateGeoPoints(mMapView);
		GeoPoint min = mAreaOverlay.getMinGeoPoint(), max = mAreaOverlay.getMaxGeoPoint();
		// Microdegrees to degrees: 47123456 becomes 47.123456.
		Coordinates minCoordinates = new Coordinates(min.getLatitudeE6() / 1E6, min.getLongitudeE6() / 1E6);
		Coordinates maxCoordinates = new Coordinates(max.getLatitudeE6() / 1E6, max.getLongitudeE6() / 1E6);
		// The cycle map has its own deepest zoom; every other type uses Mapnik's.
		int maxZoom = UserSharedPreference.getInstance(this).getMapType() == MapCacher.CYCLE_MAP ? AppConstants.MapConstants.MAX_CYCLE_ZOOM_LEVEL
				: AppConstants.MapConstants.MAPNIK_MAX_ZOOM_LEVEL;
		// Caching starts at the current zoom, capped so the range never inverts: at zoom 19 with a
		// maximum of 17, only zoom 17 is fetched.
		int minZoom = Math.min(mMapView.getZoomLevel(), maxZoom);
		MapCacher mapCacher = new MapCacher(this);
		// The estimate is the tile count times the average tile size; above the limit nothing is
		// fetched, and the rectangle stays so a smaller area can be chosen.
		if (mapCacher.getNumberOfTiles(minCoordinates, maxCoordinates, minZoom, maxZoom) * AppConstants.MapConstants.AVG_TILE_SIZE > AppConstants.MapConstants.TILE_DOWNLOAD_MAX_LIMIT) {
			Toast.makeText(this, R.string.offline_area_too_large, Toast.LENGTH_LONG).show();
			return;
		}
		// The rectangle is removed before the download, so the menu offers select again.
		mMapView.getOverlays().remove(mAreaOverlay);
		mAreaOverlay = null;
		mMapView.invalidate();
		final DownloadProgress progress = new DownloadProgress(this);
		// Only the Cancel button can stop the download; the back key does not close the dialog.
		progress.setCancelable(false);
		progress.getCancelButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// the caching thread sees this before its next tile and reports downloadStopped
				MapCacher.mDownloadStatus = false;
			}
		});
		progress.show();
		// Both flags are set before caching starts and are cleared in ended; setting
		// mDownloadStatus to false is the stop request.
		MapCacher.mDownloadStatus = true;
		MapCacher.mDownloadProgress = true;
		// The offline map's title is the current date and time, and its description is the zoom
		// range, for example "Zoom 12-17".
		String title = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date());
		mapCacher.startMapCaching(minCoordinates, maxCoordinates, minZoom, maxZoom, title, "Zoom " + minZoom + "-" + maxZoom,
				new TileDownloadStatusCallback() {

					@Override
					public void downloadStarted(final int numForZoom, String message) {
						// Callbacks may arrive off the UI thread, so each change to the dialog is
						// posted with runOnUiThread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The bar's maximum is set to the tile count given for the level
								// being downloaded.
								progress.setMax(numForZoom);
							}
						});
					}

					@Override
					public void downloadInProgress(boolean increment, final String tilePath) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Shows the tile just saved and advances the bar by one, whatever
								// increment says.
								progress.setTileFromUri(tilePath);
								progress.incrementProgressBy(1);
							}
						});
					}

					@Override
					public void downloadFinished(String message) {
						// A finished download closes the dialog without a message; a stop shows
						// its message and an interruption shows its reason.
						ended(null);
					}

					@Override
					public void downloadStopped(String message) {
						ended(message);
					}

					@Override
					public void downloadInterrupted(String message, String reason) {
						ended(reason);
					}

					private void ended(final String message) {
						// The flags are cleared on the calling thread before the UI update is
						// posted.
						MapCacher.mDownloadProgress = false;
						MapCacher.mDownloadStatus = false;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progress.dismiss();
								if (message != null)
									Toast.makeText(MapTrackingScreen.this, message, Toast.LENGTH_LONG).show();
							}
						});
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only in tracking mode, where btnTrack is set, are the centre in microdegrees and the
		// zoom saved, for initTracking to restore next time.
		if (btnTrack != null) {
			GeoPoint center = (GeoPoint) mMapView.getMapCenter();
			UserSharedPreference.getInstance(this).setMapCenterAndZoom(center.getLatitudeE6(), center.getLongitudeE6(),
					mMapView.getZoomLevel(), true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs in both modes; the receiver and GPS are stopped only in tracking mode, where
		// initTracking started them.
		mMusicPlayer.destroyMusicPlayer();
		if (SharedMapData.onlineMapActivity == this)
			SharedMapData.onlineMapActivity = null;
		if (mQueryStatusReceiver != null) {
			mQueryStatusReceiver.unregisteredReceiver();
			GPSLocationManager.getInstance(this).stopGPSLocationListener(false);
		}
	}
}
