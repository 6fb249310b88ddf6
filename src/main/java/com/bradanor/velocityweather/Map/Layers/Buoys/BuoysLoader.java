/*
 * Requests the buoy reports and passes the answer on the main thread to the layer's callback. Only
 * the latest request is kept, so cancel stops that one.
 */
package com.bradanor.velocityweather.Map.Layers.Buoys;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.Buoy;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.Log;

import java.util.List;

public class BuoysLoader implements BuoysLayerContract.Loader {
    private TextProductRequest<List<Buoy>> request;

    @Override
    public void getBuoys(@NonNull BuoysLayerContract.LoadBuoysCallback callback) {
        request = VelocityWeatherAPI.observation().getBuoys();
        request.executeAsync(new UIThreadAPICallback<List<Buoy>>() {
            @Override
            public void onResponse(@NonNull List<Buoy> response) {
                callback.onBuoysLoaded(response);
            }

            @Override
            public void onError(@NonNull Error error) {
                Log.e(error.toString());
                callback.onDataNotAvailable();
            }
        });
    }

    @Override
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }
}
