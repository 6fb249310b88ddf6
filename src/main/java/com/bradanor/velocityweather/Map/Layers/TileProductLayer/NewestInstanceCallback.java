/*
 * Turns the response of a one-instance request into a call on
 * CustomTileProductInstancesLoader.ProductInstanceCallback. The first element of the returned
 * array is passed on as the newest instance together with the array's forecast issued time.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.bradanor.velocityweather.Utilities.Log;

class NewestInstanceCallback implements UIThreadAPICallback {

	final CustomTileProductInstancesLoader.ProductInstanceCallback callback;

	NewestInstanceCallback(
			CustomTileProductInstancesLoader.ProductInstanceCallback callback
	) {
		this.callback = callback;
	}

	@Override
	public void onError(@NonNull Error error) {
		Log.e(error.toString());
		callback.onDataNotAvailable();
	}

	@Override
	public void onResponse(@NonNull Object response) {
		ProductInstanceArray array = (ProductInstanceArray) response;

		Log.v(array.toString());
		ProductInstance newest = CollectionUtils.getFirst(array);
		// An empty response yields null here and is reported the same way as a request error, so
		// the callback always gets exactly one of its two calls.
		if (newest == null) {
			callback.onDataNotAvailable();
			return;
		}
		callback.onInstanceLoaded(newest, array.getForecastIssuedTime());
	}
}
