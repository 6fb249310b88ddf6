package com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes;

import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;

/**
 * Options of a LightningStrikesLayer (it always shows the last 15 minutes).
 */
public class LightningStrikesLayerOptions extends MapboxLayerOptions<LightningStrikesLayerOptions> {

    public LightningStrikesLayerOptions() {
        this.layerType = MapboxLayerType.PointData;
    }
}
