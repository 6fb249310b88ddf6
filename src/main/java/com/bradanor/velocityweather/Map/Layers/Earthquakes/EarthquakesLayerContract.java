package com.bradanor.velocityweather.Map.Layers.Earthquakes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.Earthquake;

import java.util.List;

/**
 * The contract between an earthquakes layer and the loader of its data.
 */
public interface EarthquakesLayerContract {

    interface Loader {
        /**
         * Loads the earthquakes of the last maxAge hours; the callback runs on the main thread.
         */
        void getEarthquakes(int maxAge, @NonNull LoadEarthquakesCallback callback);

        void cancel();
    }

    interface LoadEarthquakesCallback {
        void onEarthquakesLoaded(@NonNull List<Earthquake> earthquakes);

        void onDataNotAvailable();
    }
}
