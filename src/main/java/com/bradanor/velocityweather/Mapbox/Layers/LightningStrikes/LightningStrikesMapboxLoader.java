/*
 * Turns a Mapbox VisibleRegion into its far-left and near-right corners and requests the observed
 * lightning strikes between them for the given start and end. The answer goes to a StrikeCallback
 * that wraps the caller's callback.
 */
package com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesContract;
import com.bradanor.velocityweather.Mapbox.MbUtil;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

import java.time.ZonedDateTime;

/**
 * Fetches the lightning strikes of a Mapbox visible region and time range. Only one request is
 * kept: a new request cancels the previous one.
 */
public class LightningStrikesMapboxLoader implements LightningStrikesMapboxContract.Loader {
    /**
     * The latest request; each call replaces it, and it stays set after cancel.
     */
    private TextProductRequest<LightningStrikeArray> request;

    @Override
    public void getLightningStrikes(@NonNull VisibleRegion region, @NonNull ZonedDateTime start, @NonNull ZonedDateTime end,
                                    @NonNull LightningStrikesContract.LoadLightningStrikesCallback callback) {
        // The previous request is cancelled before the new one is made.
        cancel();
        request = VelocityWeatherAPI.observation().getLightningStrikes(MbUtil.toGm(region.farLeft), MbUtil.toGm(region.nearRight), start, end);
        request.executeAsync(new StrikeCallback(callback));
    }

    @Override
    public void cancel() {
        // The request is null until the first call to getLightningStrikes.
        if (request != null) {
            request.cancel();
        }
    }
}
