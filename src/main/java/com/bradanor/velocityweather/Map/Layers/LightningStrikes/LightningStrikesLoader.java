/*
 * Fetches lightning strikes for a map region and time range asynchronously. Only one request is
 * kept at a time, and a new request cancels the previous one.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.Log;
import com.google.android.gms.maps.model.VisibleRegion;

import java.time.ZonedDateTime;

public class LightningStrikesLoader implements LightningStrikesContract.Loader {
	private TextProductRequest<LightningStrikeArray> request;

	@Override
	public void cancel() {
		if (this.request != null) {
			this.request.cancel();
		}
	}

	@Override
	public void getLightningStrikes(@NonNull VisibleRegion region, @NonNull ZonedDateTime startDate, @NonNull ZonedDateTime endDate, @NonNull LightningStrikesContract.LoadLightningStrikesCallback callback) {
		// The previous request is cancelled before a new one starts, so rapid camera moves don't
		// leave older requests running alongside the latest one.
		this.cancel();
		// The region is passed as its far-left and near-right corners.
		this.request = VelocityWeatherAPI.observation().getLightningStrikes(region.farLeft, region.nearRight, startDate, endDate);
		this.request.executeAsync(new ResultCallback(callback));
	}

	/**
	 * Passes the answer of a lightning strikes request on the main thread to the caller's callback:
	 * the strikes on success, onDataNotAvailable on an error.
	 */
	public static class ResultCallback implements UIThreadAPICallback<LightningStrikeArray> {
		private final LightningStrikesContract.LoadLightningStrikesCallback callback;

		public ResultCallback(LightningStrikesContract.LoadLightningStrikesCallback callback) {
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
}
