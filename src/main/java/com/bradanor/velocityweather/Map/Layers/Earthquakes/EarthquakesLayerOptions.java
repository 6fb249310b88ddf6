package com.bradanor.velocityweather.Map.Layers.Earthquakes;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options of an EarthquakesLayer; its filters are set on the layer (setMaxAge, setMinMagnintude).
 */
public class EarthquakesLayerOptions extends LayerOptions {
}
