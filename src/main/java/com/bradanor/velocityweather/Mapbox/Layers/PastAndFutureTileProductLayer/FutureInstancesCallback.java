/*
 * Adds a product's future instances to an accumulator and counts down a latch once per answer, so
 * a thread awaiting the latch resumes whether or not data came.
 */
package com.bradanor.velocityweather.Mapbox.Layers.PastAndFutureTileProductLayer;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Map.Animation.WMSProductInstancesDataSource;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class FutureInstancesCallback implements WMSProductInstancesDataSource.InstancesCallback {
  final InstancesAccumulator accumulator;
  final CountDownLatch latch;

  FutureInstancesCallback(InstancesAccumulator accumulator, CountDownLatch latch) {
    this.accumulator = accumulator;
    this.latch = latch;
  }

  @Override
  public void onDataNotAvailable() {
    // Counts down even without data, so a missing answer still releases its share of the latch.
    latch.countDown();
  }

  @Override
  public void onInstancesLoaded(List<ProductInstance> instances, String forecastIssuedTime) {
    accumulator.instances.addAll(instances);
    // Only this callback stores the forecast issue time; the past-instances callback drops it.
    accumulator.forecastIssuedTime = forecastIssuedTime;
    latch.countDown();
  }
}
