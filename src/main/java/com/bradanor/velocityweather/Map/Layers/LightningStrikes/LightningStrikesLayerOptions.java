package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options of a LightningStrikesLayer (it always shows the last 15 minutes).
 */
public class LightningStrikesLayerOptions extends LayerOptions {
}
