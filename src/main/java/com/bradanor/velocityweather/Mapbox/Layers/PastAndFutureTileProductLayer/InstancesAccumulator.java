/*
 * Mutable result handed to both instance callbacks and read by deliverInstances once the latch
 * opens.
 */
package com.bradanor.velocityweather.Mapbox.Layers.PastAndFutureTileProductLayer;

import com.bradanor.velocityweather.Core.Models.ProductInstance;

import java.util.ArrayList;
import java.util.List;

class InstancesAccumulator {
  List<ProductInstance> instances = new ArrayList<>();
  String forecastIssuedTime = null;
}
