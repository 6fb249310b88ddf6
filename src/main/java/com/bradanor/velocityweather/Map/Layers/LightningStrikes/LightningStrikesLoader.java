/*
 * Fetches lightning strikes for a map region and time range asynchronously. Only one request is
 * kept at a time, and a new request cancels the previous one.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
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
		this.request.executeAsync(new LightningStrikesLoader$ResultCallback(callback));
	}
}
