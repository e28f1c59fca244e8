package com.velretor.spotconnect.app;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implements;

/**
 * Host shadow: ZoomButtonsController builds its zoom controls as on Android. Robolectric's own
 * shadow skips its constructor, and osmdroid's MapView then fails on its first zoom.
 */
@Implements(ZoomButtonsController.class)
public class RealZoomButtons {
}
