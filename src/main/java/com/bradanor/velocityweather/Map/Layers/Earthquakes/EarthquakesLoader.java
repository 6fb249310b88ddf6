/*
 * Requests earthquake observations for the given maximum age and passes the async result to the
 * layer's callback through EarthquakesRequestCallback. Only the latest request is kept, so cancel
 * affects only that one and does nothing before any request.
 */
package com.bradanor.velocityweather.Map.Layers.Earthquakes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.EarthquakeArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

public class EarthquakesLoader implements EarthquakesLayerContract.Loader {
    private TextProductRequest<EarthquakeArray> request;
    @Override
    public void cancel() {
        if(request != null) {
            request.cancel();
        }
    }
    @Override
    public void getEarthquakes(int maxAge, @NonNull EarthquakesLayerContract.LoadEarthquakesCallback callback) {
        request = VelocityWeatherAPI.observation().getEarthquakes(maxAge);
        request.executeAsync(new EarthquakesRequestCallback(callback));
    }
}
