/*
 * Stand-in for the Mapbox map SDK's CircleLayer (the SDK's native renderer runs on devices only): see Layer.
 */
package com.mapbox.mapboxsdk.style.layers;

public class CircleLayer extends Layer {
    public CircleLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }

    public CircleLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }
}
