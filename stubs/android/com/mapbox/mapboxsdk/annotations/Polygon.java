/*
 * Stand-in for the Mapbox map SDK's Polygon annotation (the SDK's native renderer runs on devices
 * only): a type the code names; nothing makes one.
 */
package com.mapbox.mapboxsdk.annotations;

public final class Polygon {
    private Polygon() {
    }
}
