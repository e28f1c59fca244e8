package com.velretor.spotconnect.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.velretor.spotconnect.app.storedvalue.HistoryData;
import com.velretor.spotconnect.app.ui.controller.MapTrackingScreenController;
import com.velretor.spotconnect.app.util.AppConstants;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Map screen: shows the messages handed in extra "DeviceMessageEntity" as markers, centred on the
 * one at "Position". Tapping a marker returns its position through MapTrackingScreenController.
 */
public class MapTrackingScreen extends Activity {

	MapView mMapView;
	MapTrackingScreenController mMapTrackingScreenController;
	ArrayList<HistoryData> mHistoryData;
	String m_sCallingClass;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMapTrackingScreenController = new MapTrackingScreenController(this);
		m_sCallingClass = getIntent().getStringExtra("CALLING_CLASS");
		mHistoryData = (ArrayList<HistoryData>) getIntent().getSerializableExtra("DeviceMessageEntity");
		int position = getIntent().getIntExtra("Position", 0);

		mMapView = new MapView(this, 256);
		mMapView.setMultiTouchControls(true);
		mMapView.setUseDataConnection(!UserSharedPreference.getInstance(this).getOfflineMode());
		mMapView.getController().setZoom(AppConstants.MapConstants.MAX_DEFAULT_ZOOM_LEVEL);
		setContentView(mMapView);

		ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
		if (mHistoryData != null) {
			// The snippet carries the time in the form the controller matches the tapped item by.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm");
			for (HistoryData data : mHistoryData) {
				GeoPoint point = new GeoPoint(Double.parseDouble(data.getLatitude()), Double.parseDouble(data
						.getLongitude()));
				items.add(new OverlayItem(data.getMessageText() == null ? "" : data.getMessageText(), simpleDateFormat.format(new Date(Long.parseLong(data
						.getUnixTime()))), point));
			}
		}
		if (position < items.size()) {
			final GeoPoint center = items.get(position).getPoint();
			// Centred once laid out: before that the map has no size to centre in.
			mMapView.post(new Runnable() {

				@Override
				public void run() {
					mMapView.getController().setCenter(center);
				}
			});
		}
		mMapView.getOverlays().add(
				new ItemizedIconOverlay<OverlayItem>(this, items, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

					@Override
					public boolean onItemSingleTapUp(int index, OverlayItem item) {
						mMapTrackingScreenController.operationOnBtnListView(new com.google.android.maps.OverlayItem(item
								.getTitle(), item.getSnippet()), mHistoryData, m_sCallingClass);
						return true;
					}

					@Override
					public boolean onItemLongPress(int index, OverlayItem item) {
						return false;
					}
				}));
	}
}
