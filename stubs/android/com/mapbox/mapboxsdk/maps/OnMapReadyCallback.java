/*
 * Stand-in for the Mapbox map SDK's OnMapReadyCallback (the SDK's native renderer runs on devices only).
 */
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
