package com.bradanor.velocityweather.Mapbox.Layers.NWSAlertPolygons;

import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;

/**
 * Options of an AlertPolygonsLayer; the alert outlines are drawn with the line data.
 */
public class AlertPolygonsLayerOptions extends MapboxLayerOptions<AlertPolygonsLayerOptions> {

    public AlertPolygonsLayerOptions() {
        this.layerType = MapboxLayerType.LineData;
    }
}
