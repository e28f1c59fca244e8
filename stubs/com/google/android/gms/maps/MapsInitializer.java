// Stand-in for the Google Maps renderer's start-up: the stand-in map needs none.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer
{
    public static void initialize(Context context)
    {
    }
}
