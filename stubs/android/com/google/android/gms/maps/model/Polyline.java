/*
 * Stand-in for Google Play services maps' com.google.android.gms.maps.model.Polyline (Play services
 * cannot be had here): a line on a GoogleMap stand-in, made by GoogleMap.addPolyline. It keeps its
 * points and draws nothing.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final GoogleMap map;
    private final List<LatLng> points;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        map.removeShape(this);
    }
}
