/*
 * Adds the future product's instances to the results and keeps its forecast issued time, which
 * the WMS frames of the future product need; counts the latch down either way.
 */
package com.bradanor.velocityweather.Map.Layers.NationalFutureProduct;

import com.bradanor.velocityweather.Core.Models.ProductInstance;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class NationalFutureProductInstancesLoader$FutureInstancesCallback extends NationalFutureProductInstancesLoader$CurrentInstancesCallback {

    NationalFutureProductInstancesLoader$FutureInstancesCallback(NationalFutureProductInstancesLoader$Results results, CountDownLatch latch) {
        super(results, latch);
    }

    @Override
    public void onInstancesLoaded(List<ProductInstance> instances, String forecastIssuedTime) {
        results.forecastIssuedTime = forecastIssuedTime;
        super.onInstancesLoaded(instances, forecastIssuedTime);
    }
}
