/*
 * Stand-in for the Mapbox annotation plugin's Symbol (the SDK's native renderer runs on devices only):
 * an id and a position.
 */
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Symbol extends Annotation {
    private final LatLng latLng;

    public Symbol(long id, LatLng latLng) {
        super(id);
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
