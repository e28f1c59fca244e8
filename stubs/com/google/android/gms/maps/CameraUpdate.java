// Stand-in for the Google Maps renderer's camera change: a new target or a new zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate
{
    private final LatLng _target;
    private final Float _zoom;

    CameraUpdate(LatLng target, Float zoom)
    {
        _target = target;
        _zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition camera)
    {
        return new CameraPosition(_target != null ? _target : camera.target,
                _zoom != null ? _zoom : camera.zoom);
    }
}
