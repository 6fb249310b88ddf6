/*
 * Stand-in for the Mapbox map SDK's PolylineOptions (the SDK's native renderer runs on devices only):
 * builds the Polyline MapboxMap.addPolyline keeps.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.Arrays;

public final class PolylineOptions {
    private final Polyline polyline = new Polyline();

    public PolylineOptions add(LatLng... points) {
        polyline.getPoints().addAll(Arrays.asList(points));
        return this;
    }

    public Polyline getPolyline() {
        return polyline;
    }
}
