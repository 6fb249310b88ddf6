/*
 * Handles the answer to requestNewestProductInstance for a NationalFutureProductLayer by pointing
 * the layer's tile loader at the newest instance and refreshing its tiles; a missing instance is
 * ignored.
 */
package com.bradanor.velocityweather.Map.Layers.NationalFutureProduct;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductInstancesLoader;

//Listener to newest instance of C39-0x0302-0
class NewestInstanceCallback implements TileProductInstancesLoader.ProductInstanceCallback {

    final NationalFutureProductLayer layer;
    NewestInstanceCallback(NationalFutureProductLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onInstanceLoaded(ProductInstance instance, String forecastIssuedTime) {
        //Sets timestamp and forecastIssuedTime of TileProductLoader, and calls tileManager to update tiles
        layer.tileProductLoader.setTimestamp(instance.time);
        layer.tileProductLoader.setForecastIssuedTime(forecastIssuedTime);
        // Tiles are redrawn at once for the current view, so the new instance shows without
        // waiting for a camera move.
        layer.tileManager.updateTiles(layer.getCameraPosition(), layer.getProjection());
    }

    @Override
    public void onDataNotAvailable() {

    }
}
