/*
 * Declares the loader that fetches lightning strikes for a Mapbox visible region between two times
 * and reports through the shared strikes callback; cancel stops pending loads.
 */
package com.bradanor.velocityweather.Mapbox.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesContract;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

import java.time.ZonedDateTime;

public interface LightningStrikesMapboxContract
{
    interface Loader
    {
        void getLightningStrikes(@NonNull VisibleRegion region,
                                 @NonNull ZonedDateTime start,
                                 @NonNull ZonedDateTime end,
                                 @NonNull final LightningStrikesContract.LoadLightningStrikesCallback callback);

        void cancel();
    }
}
