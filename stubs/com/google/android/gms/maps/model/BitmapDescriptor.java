// Stand-in for the Google Maps renderer's marker image; nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor
{
    BitmapDescriptor()
    {
    }
}
