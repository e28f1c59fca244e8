// Stand-in for the Google Maps renderer's marker settings; the stand-in map uses the position alone.
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
    private LatLng _position;

    public MarkerOptions position(LatLng position)
    {
        _position = position;
        return this;
    }

    public LatLng getPosition()
    {
        return _position;
    }

    public MarkerOptions icon(BitmapDescriptor icon)
    {
        return this;
    }

    public MarkerOptions title(String title)
    {
        return this;
    }

    public MarkerOptions snippet(String snippet)
    {
        return this;
    }

    public MarkerOptions draggable(boolean draggable)
    {
        return this;
    }
}
