/*
 * Receives instance-loading results for a past-and-future tile product layer. A loaded instance's
 * time and forecast issue time go to the layer's tile loader, and then the layer reloads its tiles
 * with the same pair. Missing data is ignored.
 */
package com.bradanor.velocityweather.Mapbox.Layers.PastAndFutureTileProductLayer;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.CustomTileProductInstancesLoader;

class PastAndFutureInstanceCallback implements CustomTileProductInstancesLoader.ProductInstanceCallback {

    final PastAndFutureTileProductLayer layer;

    PastAndFutureInstanceCallback(PastAndFutureTileProductLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onDataNotAvailable() {
        //ignore
    }

    @Override
    public void onInstanceLoaded(ProductInstance instance, String forecastIssuedTime) {
        layer.tileLoader.setTimestamp(instance.time);
        layer.tileLoader.setForecastIssuedTime(forecastIssuedTime);
        layer.reloadTileLayer(instance.time, forecastIssuedTime);
    }
}
