/*
 * Stand-in for Google Play services maps' com.google.android.gms.maps.CameraUpdate (Play services
 * cannot be had here): a new target and zoom for the camera. Made by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** The camera after this update, keeping tilt and bearing. */
    CameraPosition applyTo(CameraPosition camera) {
        return new CameraPosition(target, zoom, camera.tilt, camera.bearing);
    }
}
