// Stand-in for the Google Maps renderer: keeps the map type, camera and markers, and draws nothing.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap
{
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface InfoWindowAdapter
    {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener
    {
        void onInfoWindowClick(Marker marker);
    }

    private int _mapType = MAP_TYPE_NORMAL;
    private CameraPosition _camera = new CameraPosition(new LatLng(0, 0), 2);
    private final List<Marker> _markers = new ArrayList<Marker>();
    private int _markerCount;

    GoogleMap()
    {
    }

    public void setMapType(int type)
    {
        _mapType = type;
    }

    public int getMapType()
    {
        return _mapType;
    }

    public CameraPosition getCameraPosition()
    {
        return _camera;
    }

    public void moveCamera(CameraUpdate update)
    {
        _camera = update.applyTo(_camera);
    }

    /** Nothing is drawn, so the camera moves at once. */
    public void animateCamera(CameraUpdate update)
    {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker("m" + _markerCount++, options.getPosition(), _markers);
        _markers.add(marker);
        return marker;
    }

    /** No info window is drawn, so neither the adapter nor the click listener is called. */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter)
    {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
    {
    }
}
