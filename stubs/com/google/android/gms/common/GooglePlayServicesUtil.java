// Stand-in for Google Play services' check: the stand-in map is always there.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil
{
    public static int isGooglePlayServicesAvailable(Context context)
    {
        return ConnectionResult.SUCCESS;
    }
}
