/*
 * Loads the instances of one tile product. The newest instance (for the still tiles) and cancel
 * work as in CustomTileProductInstancesLoader; the animation's instances are the newest
 * instancesLimit ones not older than maxAge hours, newest first, delivered on the request's
 * thread.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.Requests.ProductInstancesRequest;
import com.bradanor.velocityweather.Utilities.Log;

public class TileProductInstancesLoader extends CustomTileProductInstancesLoader {
	private final String productCode;
	private final String productConfig;
	private int instancesLimit;
	private int maxAge;
	private ProductInstancesRequest request;

	public TileProductInstancesLoader(String productCode, String productConfig, int instancesLimit, int maxAge) {
		// The last argument is maxAge hours turned into seconds and negated: 6 gives -21600. The
		// long literal makes the product long.
		super(productCode, productConfig, instancesLimit, maxAge, -maxAge * 3600L);
		this.productCode = productCode;
		this.productConfig = productConfig;
		this.instancesLimit = instancesLimit;
		this.maxAge = maxAge;
	}

	@Override
	public void requestProductInstances(final InstancesCallback callback) {
		// A new request is made on every call, and the field keeps only the latest one for cancel.
		// The local copy makes onError log the request that actually failed, even after the field
		// has moved on to a newer one.
		final ProductInstancesRequest request = new ProductInstancesRequest(productCode, productConfig, instancesLimit, maxAge);
		this.request = request;
		request.executeAsync(new APICallback<ProductInstanceArray>() {
			@Override
			public void onResponse(@NonNull ProductInstanceArray array) {
				Log.v(array.toString());
				// An empty array is reported as no data and never passed on as instances.
				if (array.isEmpty()) {
					callback.onDataNotAvailable();
				} else {
					// The forecast issued time is taken from the returned array and passed along
					// with it.
					callback.onInstancesLoaded(array, array.getForecastIssuedTime());
				}
			}

			@Override
			public void onError(@NonNull Error error) {
				Log.e(error + " " + request);
				callback.onDataNotAvailable();
			}
		});
	}

	@Override
	public void cancel() {
		// Both the superclass's work and this class's latest request are stopped.
		super.cancel();
		if (request != null) {
			request.cancel();
		}
	}

	@Override
	public void setInstancesLimit(int limit) {
		// Only this class's value changes. It applies to requests made after the call.
		this.instancesLimit = limit;
	}

	@Override
	public void setMaxAge(int maxAge) {
		// Unlike the limit, the age is passed on to the superclass as well as kept here.
		super.setMaxAge(maxAge);
		this.maxAge = maxAge;
	}
}
