// Stand-in for the Google Maps renderer's marker images: hues on the colour wheel, in degrees.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory
{
    public static final float HUE_RED = 0;
    public static final float HUE_ORANGE = 30;
    public static final float HUE_GREEN = 120;
    public static final float HUE_AZURE = 210;
    public static final float HUE_VIOLET = 270;

    public static BitmapDescriptor defaultMarker(float hue)
    {
        return new BitmapDescriptor();
    }
}
