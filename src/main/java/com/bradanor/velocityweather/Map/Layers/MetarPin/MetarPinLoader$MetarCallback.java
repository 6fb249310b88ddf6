/*
 * Stores the METAR of the nearest station in the results; counts the latch down either way.
 */
package com.bradanor.velocityweather.Map.Layers.MetarPin;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Utilities.Log;

import java.util.concurrent.CountDownLatch;

class MetarPinLoader$MetarCallback implements APICallback<Condition> {
    private final MetarPinLoader$Results results;
    private final CountDownLatch latch;

    MetarPinLoader$MetarCallback(MetarPinLoader$Results results, CountDownLatch latch) {
        this.results = results;
        this.latch = latch;
    }

    @Override
    public void onResponse(@NonNull Condition response) {
        results.condition = response;
        latch.countDown();
    }

    @Override
    public void onError(@NonNull Error error) {
        Log.e(error.toString());
        latch.countDown();
    }
}
