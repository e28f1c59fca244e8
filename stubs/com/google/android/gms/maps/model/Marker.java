// Stand-in for the Google Maps renderer's marker: an id and a position on the stand-in map; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker
{
    private final String _id;
    private final LatLng _position;
    private final List<Marker> _map;

    /** map is the list of markers on the map; remove takes this marker out of it. */
    public Marker(String id, LatLng position, List<Marker> map)
    {
        _id = id;
        _position = position;
        _map = map;
    }

    public String getId()
    {
        return _id;
    }

    public LatLng getPosition()
    {
        return _position;
    }

    public void remove()
    {
        _map.remove(this);
    }

    /** No info window is drawn. */
    public void showInfoWindow()
    {
    }
}
