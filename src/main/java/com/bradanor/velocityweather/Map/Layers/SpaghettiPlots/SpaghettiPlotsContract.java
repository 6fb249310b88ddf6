package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;

import java.util.List;

/**
 * The contract between a spaghetti plots layer and the loader of its data.
 */
public interface SpaghettiPlotsContract {

    interface Loader {
        /**
         * Loads the storms' forecast tracks; the callback runs on the main thread.
         */
        void getSpaghettiPlots(@NonNull LoadSpaghettiPlotsCallback callback);

        void cancel();
    }

    interface LoadSpaghettiPlotsCallback {
        void onSpaghettiPlotsLoaded(@NonNull List<SpaghettiPlot> plots);

        void onDataNotAvailable();
    }
}
