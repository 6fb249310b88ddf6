/*
 * Stand-in for the Mapbox map SDK's RasterLayer (the SDK's native renderer runs on devices only): see Layer.
 */
package com.mapbox.mapboxsdk.style.layers;

public class RasterLayer extends Layer {
    public RasterLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }
}
