/*
 * Stand-in for Google Play services maps' com.google.android.gms.maps.model.Marker (Play services
 * cannot be had here): a marker of a GoogleMap stand-in, made by GoogleMap.addMarker. It keeps what
 * it is given and draws nothing; its info window is built through the map's InfoWindowAdapter.
 * Equal only to itself, as real markers of one map are.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final LatLng position;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void remove() {
        map.removeShape(this);
    }
}
