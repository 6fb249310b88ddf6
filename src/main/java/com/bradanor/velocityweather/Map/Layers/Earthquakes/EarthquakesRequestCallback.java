/*
 * Passes the answer of an earthquakes request on the main thread to the layer's callback: the list
 * on success, onDataNotAvailable on an error.
 */
package com.bradanor.velocityweather.Map.Layers.Earthquakes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.EarthquakeArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Utilities.Log;

class EarthquakesRequestCallback implements UIThreadAPICallback<EarthquakeArray> {
    private final EarthquakesLayerContract.LoadEarthquakesCallback callback;

    EarthquakesRequestCallback(EarthquakesLayerContract.LoadEarthquakesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(@NonNull EarthquakeArray response) {
        callback.onEarthquakesLoaded(response);
    }

    @Override
    public void onError(@NonNull Error error) {
        Log.e(error.toString());
        callback.onDataNotAvailable();
    }
}
