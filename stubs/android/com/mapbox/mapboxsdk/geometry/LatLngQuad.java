/*
 * Stand-in for the Mapbox map SDK's LatLngQuad (the SDK's native renderer runs on devices only): the
 * four corners an ImageSource's picture is laid on (the stand-in lays nothing).
 */
package com.mapbox.mapboxsdk.geometry;

public class LatLngQuad {
    public LatLngQuad(LatLng topLeft, LatLng topRight, LatLng bottomRight, LatLng bottomLeft) {
    }
}
