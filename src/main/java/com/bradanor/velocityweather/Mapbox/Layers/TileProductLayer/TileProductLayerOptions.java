package com.bradanor.velocityweather.Mapbox.Layers.TileProductLayer;

import androidx.annotation.NonNull;

/**
 * The product of a Mapbox tile product layer (see PastAndFutureTileProductLayerOptions): the same
 * fields as the Google-Maps side's options (productCode, productConfig, productName,
 * productTimestep, instancesLimit, animated), which it reuses.
 */
public class TileProductLayerOptions extends com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayerOptions {

    /**
     * @param productCode   e.g. "C39-0x0302-0"
     * @param productConfig e.g. "Standard-Mercator"
     */
    public TileProductLayerOptions(@NonNull String productCode, @NonNull String productConfig) {
        super(productCode, productConfig);
    }
}
