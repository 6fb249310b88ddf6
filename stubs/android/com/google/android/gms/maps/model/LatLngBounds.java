/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.LatLngBounds (Play services
 * cannot be had here): a rectangle given by its south-west and north-east corners. Only the members
 * the code uses.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }
}
