package com.bradanor.velocityweather.Map.Layers.Buoys;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.Buoy;

import java.util.List;

/**
 * The contract between a buoys layer and the loader of its data.
 */
public interface BuoysLayerContract {

    interface Loader {
        /**
         * Loads the latest report of every buoy; the callback runs on the main thread.
         */
        void getBuoys(@NonNull LoadBuoysCallback callback);

        void cancel();
    }

    interface LoadBuoysCallback {
        void onBuoysLoaded(@NonNull List<Buoy> buoys);

        void onDataNotAvailable();
    }
}
