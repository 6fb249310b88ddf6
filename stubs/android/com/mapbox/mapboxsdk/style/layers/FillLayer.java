/*
 * Stand-in for the Mapbox map SDK's FillLayer (the SDK's native renderer runs on devices only): see Layer.
 */
package com.mapbox.mapboxsdk.style.layers;

public class FillLayer extends Layer {
    public FillLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }
}
