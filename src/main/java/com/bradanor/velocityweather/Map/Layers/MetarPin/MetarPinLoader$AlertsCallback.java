/*
 * Stores the NWS alerts at the coordinate in the results; counts the latch down either way.
 */
package com.bradanor.velocityweather.Map.Layers.MetarPin;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Utilities.Log;

import java.util.concurrent.CountDownLatch;

class MetarPinLoader$AlertsCallback implements APICallback<AlertPolygonArray> {
    private final MetarPinLoader$Results results;
    private final CountDownLatch latch;

    MetarPinLoader$AlertsCallback(MetarPinLoader$Results results, CountDownLatch latch) {
        this.results = results;
        this.latch = latch;
    }

    @Override
    public void onResponse(@NonNull AlertPolygonArray response) {
        results.alerts = response;
        latch.countDown();
    }

    @Override
    public void onError(@NonNull Error error) {
        Log.e(error.toString());
        latch.countDown();
    }
}
