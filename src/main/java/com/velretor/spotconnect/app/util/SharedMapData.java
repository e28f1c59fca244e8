/*
 * Passes map overlay lists between screens through static fields: one pair of lists for each map
 * library's OverlayItem type, plus a reference to the online map screen.
 */
package com.velretor.spotconnect.app.util;

import com.google.android.maps.OverlayItem;
import com.velretor.spotconnect.app.ui.activity.MapTrackingScreen;

import java.util.List;

public class SharedMapData {
	public static List<OverlayItem> checkinOverlayItems;
	public static List<OverlayItem> referenceOverlayItems;
	
	public static List<org.osmdroid.views.overlay.OverlayItem>checkinOverlayItemsOffline;
	public static List<org.osmdroid.views.overlay.OverlayItem>referenceOverlayItemsOffline;
	
	public static MapTrackingScreen onlineMapActivity;
}
