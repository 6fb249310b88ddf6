package com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes;

import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesContract;
import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesLoader;

/**
 * The callback of the Mapbox layer's strikes requests: the same delivery as the Google map layer's,
 * on the main thread.
 */
class StrikeCallback extends LightningStrikesLoader.ResultCallback {
    StrikeCallback(LightningStrikesContract.LoadLightningStrikesCallback callback) {
        super(callback);
    }
}
