/*
 * Passes the answer of a lightning strikes request on the main thread to the caller's callback:
 * the strikes on success, onDataNotAvailable on an error.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Utilities.Log;

public class LightningStrikesLoader$ResultCallback implements UIThreadAPICallback<LightningStrikeArray> {
	private final LightningStrikesContract.LoadLightningStrikesCallback callback;

	public LightningStrikesLoader$ResultCallback(LightningStrikesContract.LoadLightningStrikesCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResponse(@NonNull LightningStrikeArray response) {
		callback.onLightningStrikesLoaded(response);
	}

	@Override
	public void onError(@NonNull Error error) {
		Log.e(error.toString());
		callback.onDataNotAvailable();
	}
}
