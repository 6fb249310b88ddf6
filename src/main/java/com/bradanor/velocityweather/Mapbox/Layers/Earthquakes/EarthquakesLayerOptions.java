package com.bradanor.velocityweather.Mapbox.Layers.Earthquakes;

import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;

/**
 * Options of an EarthquakesLayer; its filters are set on the layer (setMaxAge, setMinMagnintude).
 */
public class EarthquakesLayerOptions extends MapboxLayerOptions<EarthquakesLayerOptions> {

    public EarthquakesLayerOptions() {
        this.layerType = MapboxLayerType.PointData;
    }
}
