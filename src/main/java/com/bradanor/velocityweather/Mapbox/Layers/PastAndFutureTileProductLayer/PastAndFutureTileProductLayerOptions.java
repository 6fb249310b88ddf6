/*
 * Holds settings for a layer built from two tile product layers, one for past data and one for
 * future data, plus a limit on instances. The constructor fixes the layer type to filled data.
 * Each setter returns this same options object, so calls can be chained without losing the
 * subclass type.
 */
package com.bradanor.velocityweather.Mapbox.Layers.PastAndFutureTileProductLayer;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Mapbox.Layers.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;

public class PastAndFutureTileProductLayerOptions
        extends MapboxLayerOptions<PastAndFutureTileProductLayerOptions> {
    /**
     * Stays 0 unless instancesLimit is called.
     */
    public int instancesLimit;
    TileProductLayerOptions pastOptions;
    TileProductLayerOptions futureOptions;

    public PastAndFutureTileProductLayerOptions(@NonNull TileProductLayerOptions pastOptions,
                                                @NonNull TileProductLayerOptions futureOptions) {
        this.pastOptions = pastOptions;
        this.futureOptions = futureOptions;
        this.layerType = MapboxLayerType.FilledData;
    }

    public PastAndFutureTileProductLayerOptions instancesLimit(int instancesLimit) {
        this.instancesLimit = instancesLimit;
        return this;
    }

    /**
     * These overrides only narrow the return type; the superclass stores the value.
     */
    @Override
    public PastAndFutureTileProductLayerOptions maxAge(int maxAge) {
        super.maxAge(maxAge);
        return this;
    }

    @Override
    public PastAndFutureTileProductLayerOptions opacity(@FloatRange(from = 0, to = 1) float opacity) {
        super.opacity(opacity);
        return this;
    }

    @Override
    public PastAndFutureTileProductLayerOptions zIndex(@FloatRange(from = 0, to = 1000) float zIndex) {
        super.zIndex(zIndex);
        return this;
    }
}
