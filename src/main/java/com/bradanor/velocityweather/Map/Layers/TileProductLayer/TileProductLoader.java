/*
 * The still tiles of one tile product at the instance the layer shows: it holds the instance's
 * valid time (timestamp) and forecast issued time, and fetches a tile of that instance with a
 * signed TMS request (tms/1.0.0/{code}+{config}+{issued time or valid time}/{z}/{x}/{y}.png, with
 * valid_time when there is an issued time).
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Requests.DataProductRequest;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Utilities.TextUtils;

import java.util.Locale;

public class TileProductLoader {
	private final String productCode;
	private final String productConfig;
	private volatile String timestamp;
	private volatile String forecastIssuedTime;

	public TileProductLoader(String productCode, String productConfig) {
		this.productCode = productCode;
		this.productConfig = productConfig;
	}

	/** @return the valid time of the instance shown, null before one is known */
	@Nullable
	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	@Nullable
	public String getForecastIssuedTime() {
		return forecastIssuedTime;
	}

	public void setForecastIssuedTime(String forecastIssuedTime) {
		this.forecastIssuedTime = forecastIssuedTime;
	}

	/**
	 * Fetches the tile (x, y counted from the north-west as on the map) at the zoom, for the given
	 * instance; blocks.
	 *
	 * @return the PNG, or null on failure
	 */
	@Nullable
	public byte[] requestTile(int x, int y, int zoom, String timestamp, @Nullable String forecastIssuedTime) {
		boolean issued = !TextUtils.isEmpty(forecastIssuedTime);
		String path = String.format(Locale.US, "tms/1.0.0/%s+%s+%s/%d/%d/%d.png", productCode, productConfig,
				issued ? forecastIssuedTime : timestamp, zoom, x, (1 << zoom) - 1 - y);
		return new DataProductRequest(SDKConfiguration.getAPIHostController(), path,
				issued ? new APIParameters("valid_time", timestamp) : new APIParameters()) {
		}.executeSync();
	}
}
