package com.bradanor.velocityweather.Mapbox.Layers.Buoys;

import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;

/**
 * Options of a BuoysLayer; its buoys are drawn with the point data.
 */
public class BuoysLayerOptions extends MapboxLayerOptions<BuoysLayerOptions> {

    public BuoysLayerOptions() {
        this.layerType = MapboxLayerType.PointData;
    }
}
