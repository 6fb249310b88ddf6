/*
 * Fetches the animation frames of one tile product as WMS images of the frame's map rectangle.
 * cancelWMSRequests stops the frames still loading.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Requests.WMSProductRequest;
import com.bradanor.velocityweather.Map.Animation.WMSDataSource;
import com.bradanor.velocityweather.Utilities.MapHelper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TileProductWMSLoader implements WMSDataSource {
	private final String productCode;
	private final String productConfig;
	/**
	 * Holds the requests in flight; a concurrent set lets cancelWMSRequests iterate while frames
	 * on other threads add and remove their requests.
	 */
	private final Set<WMSProductRequest> requests = ConcurrentHashMap.newKeySet();

	public TileProductWMSLoader(String productCode, String productConfig) {
		this.productCode = productCode;
		this.productConfig = productConfig;
	}

	@Override
	public byte[] requestWMSFrame(MapHelper.WMSMapRect mapRect, ProductInstance instance, String forecastIssuedTime) {
		WMSProductRequest request = new WMSProductRequest(productCode, productConfig, mapRect.ne, mapRect.sw,
				mapRect.imageWidth, mapRect.imageHeight, instance.time, forecastIssuedTime);
		// The request is registered before it executes, so a cancel issued while it runs can reach
		// it.
		requests.add(request);
		try {
			return request.executeSync();
		} finally {
			// The request is removed whether it returns, fails or is cancelled.
			requests.remove(request);
		}
	}

	@Override
	public void cancelWMSRequests() {
		// This cancels only the requests running now; a frame requested afterwards is not
		// affected.
		for (WMSProductRequest request : requests) {
			request.cancel();
		}
	}
}
