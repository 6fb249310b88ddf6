/*
 * The callback of one animation frame's strikes request: the same delivery as the layer's own
 * requests, on the main thread, where the animation keeps its frames.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

class LightningStrikesAnimation$LightningStrikeRequests$ResultCallback extends LightningStrikesLoader$ResultCallback {

	LightningStrikesAnimation$LightningStrikeRequests$ResultCallback(LightningStrikesContract.LoadLightningStrikesCallback callback) {
		super(callback);
	}
}
