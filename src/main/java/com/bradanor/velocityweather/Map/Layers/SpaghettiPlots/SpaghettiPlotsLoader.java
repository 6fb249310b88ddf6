/*
 * Requests the forecast tracks of the storms of the last maxAge hours and passes them on the main
 * thread to the layer's callback. cancel stops the latest request.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.Log;

import java.util.List;

public class SpaghettiPlotsLoader implements SpaghettiPlotsContract.Loader {
    private final int maxAge;
    private TextProductRequest<List<SpaghettiPlot>> request;

    /**
     * @param maxAge the oldest forecast to show, in hours; all when 0
     */
    public SpaghettiPlotsLoader(int maxAge) {
        this.maxAge = maxAge;
    }

    @Override
    public void getSpaghettiPlots(@NonNull SpaghettiPlotsContract.LoadSpaghettiPlotsCallback callback) {
        request = VelocityWeatherAPI.tropical().getSpaghettiPlots(maxAge);
        request.executeAsync(new UIThreadAPICallback<List<SpaghettiPlot>>() {
            @Override
            public void onResponse(@NonNull List<SpaghettiPlot> response) {
                callback.onSpaghettiPlotsLoaded(response);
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
