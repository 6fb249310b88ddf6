/*
 * Stand-in for Google Play services maps' com.google.android.gms.maps.model.VisibleRegion (Play
 * services cannot be had here): two opposite corners of the map view and the bounds around them.
 * "far" is the top of the view, "near" the bottom. Made by Projection.getVisibleRegion.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng nearRight, LatLng farLeft, LatLngBounds latLngBounds) {
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.latLngBounds = latLngBounds;
    }

    @Override
    public String toString() {
        return "VisibleRegion{nearRight=" + nearRight + ", farLeft=" + farLeft + ", latLngBounds=" + latLngBounds + "}";
    }
}
