/*
 * The merged instances of the current and the future product, filled by the two loaders'
 * callbacks (from any thread), and the future product's forecast issued time.
 */
package com.bradanor.velocityweather.Map.Layers.NationalFutureProduct;

import com.bradanor.velocityweather.Core.Models.ProductInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class NationalFutureProductInstancesLoader$Results {
    final List<ProductInstance> instances = Collections.synchronizedList(new ArrayList<>());
    volatile String forecastIssuedTime;
}
