package com.bradanor.velocityweather.Map.Layers.NationalFutureProduct;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options of a NationalFutureProductLayer (its products are fixed): its name, the step of its
 * animation frames and how many instances of each product (at most maxAge hours old) the
 * animation shows.
 */
public class NationalFutureProductLayerOptions extends LayerOptions {
    public String productName;
    /** Minutes between animation frames. */
    public float productTimestep = 60;
    public int instancesLimit = 10;
    public boolean animated = true;
}
