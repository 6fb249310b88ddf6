/*
 * Requests the Hurricane Hunter flights of the last maxAge hours and passes them on the main
 * thread to the layer's callback; no flight counts as no data. cancel stops the latest request.
 */
package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.Log;

import java.util.List;

public class HurricaneHuntersLoader implements HurricaneHuntersContract.Loader {
	private final int maxAge;
	private TextProductRequest<List<HurricaneHunter>> request;

	/**
	 * @param maxAge the oldest measurement to show, in hours; all when 0
	 */
	public HurricaneHuntersLoader(int maxAge) {
		this.maxAge = maxAge;
	}

	@Override
	public void getHurricaneHunters(@NonNull HurricaneHuntersContract.LoadHurricaneHuntersCallback callback) {
		request = VelocityWeatherAPI.tropical().getHurricaneHunters(maxAge);
		request.executeAsync(new UIThreadAPICallback<List<HurricaneHunter>>() {
			@Override
			public void onResponse(@NonNull List<HurricaneHunter> response) {
				if (response.isEmpty()) {
					callback.onDataNotAvailable();
				} else {
					callback.onHurricaneHuntersLoaded(response);
				}
			}

			@Override
			public void onError(@NonNull Error error) {
				Log.e(error.toString());
				callback.onDataNotAvailable();
			}
		});
	}

	@Override
	public void cancel() {
		if (request != null) {
			request.cancel();
		}
	}
}
