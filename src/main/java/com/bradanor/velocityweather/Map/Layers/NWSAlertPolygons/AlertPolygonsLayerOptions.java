package com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options of an AlertPolygonsLayer.
 */
public class AlertPolygonsLayerOptions extends LayerOptions {
    private boolean drawOnlyVisiblePolygons;

    /**
     * @param drawOnlyVisiblePolygons draw only the alerts that meet the visible region, again on
     *                                every camera change
     */
    public AlertPolygonsLayerOptions drawOnlyVisiblePolygons(boolean drawOnlyVisiblePolygons) {
        this.drawOnlyVisiblePolygons = drawOnlyVisiblePolygons;
        return this;
    }

    public boolean isDrawOnlyVisiblePolygons() {
        return drawOnlyVisiblePolygons;
    }
}
