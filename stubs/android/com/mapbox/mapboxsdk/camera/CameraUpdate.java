/*
 * Stand-in for the Mapbox map SDK's CameraUpdate (the SDK's native renderer runs on devices only):
 * the camera a map gets from it. Made by CameraUpdateFactory.
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
