package com.bradanor.velocityweather.Mapbox.Layers.SpaghettiPlots;

import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;

/**
 * Options of a SpaghettiPlotLayer: maxAge (hours; 0 = all) picks the storms whose tracks are drawn.
 */
public class SpaghettiPlotLayerOptions extends MapboxLayerOptions<SpaghettiPlotLayerOptions> {

    public SpaghettiPlotLayerOptions() {
        this.layerType = MapboxLayerType.LineData;
    }
}
