/*
 * Stand-in for Google Play services maps' com.google.android.gms.maps.model.Polygon (Play services
 * cannot be had here): an outlined area on a GoogleMap stand-in, made by GoogleMap.addPolygon. It
 * keeps its points and stroke colour and draws nothing.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final GoogleMap map;
    private final List<LatLng> points;
    private final int strokeColor;

    public Polygon(GoogleMap map, PolygonOptions options) {
        this.map = map;
        this.points = new ArrayList<>(options.getPoints());
        this.strokeColor = options.getStrokeColor();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void remove() {
        map.removeShape(this);
    }
}
