/*
 * Adds the current product's instances to the results and counts the latch down; on failure it
 * only counts down.
 */
package com.bradanor.velocityweather.Map.Layers.NationalFutureProduct;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Map.Animation.WMSProductInstancesDataSource;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class NationalFutureProductInstancesLoader$CurrentInstancesCallback implements WMSProductInstancesDataSource.InstancesCallback {
    final NationalFutureProductInstancesLoader$Results results;
    final CountDownLatch latch;

    NationalFutureProductInstancesLoader$CurrentInstancesCallback(NationalFutureProductInstancesLoader$Results results, CountDownLatch latch) {
        this.results = results;
        this.latch = latch;
    }

    @Override
    public void onInstancesLoaded(List<ProductInstance> instances, String forecastIssuedTime) {
        results.instances.addAll(instances);
        latch.countDown();
    }

    @Override
    public void onDataNotAvailable() {
        latch.countDown();
    }
}
