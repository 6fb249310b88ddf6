/*
 * Stand-in for the Mapbox map SDK's CameraUpdateFactory (the SDK's native renderer runs on devices
 * only): only the update the code makes, a new target and zoom keeping tilt and bearing.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
        return map -> {
            CameraPosition now = map.getCameraPosition();
            return new CameraPosition(latLng, zoom, now.tilt, now.bearing);
        };
    }
}
