/*
 * Stand-in for the Mapbox map SDK's MapFragment (the SDK's native renderer runs on devices only):
 * only its nested callback interface, which the code uses.
 */
package com.mapbox.mapboxsdk.maps;

public final class MapFragment {
    private MapFragment() {
    }

    public interface OnMapViewReadyCallback {
        void onMapViewReady(MapView mapView);
    }
}
