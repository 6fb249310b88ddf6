/*
 * Stand-in for the Mapbox map SDK's Polyline annotation (the SDK's native renderer runs on devices
 * only): its points.
 */
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points = new ArrayList<>();

    Polyline() {
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
