package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options of a HurricaneHunterLayer: maxAge is the oldest measurement shown, in hours (all when 0).
 */
public class HurricaneHunterLayerOptions extends LayerOptions {
}
