package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options of a TileProductLayer: the product, its name, the step of its animation frames and how
 * many instances (at most maxAge hours old) the animation shows.
 */
public class TileProductLayerOptions extends LayerOptions {
	public String productCode;
	public String productConfig;
	public String productName;
	/** Minutes between animation frames. */
	public float productTimestep = 10;
	public int instancesLimit = 10;
	public boolean animated = true;

	/**
	 * @param productCode   e.g. "C39-0x0302-0"
	 * @param productConfig e.g. "Standard-Mercator"
	 */
	public TileProductLayerOptions(@NonNull String productCode, @NonNull String productConfig) {
		this.productCode = productCode;
		this.productConfig = productConfig;
		this.productName = productCode;
	}
}
