/*
 * Fetches one WMS frame image for an animation instance, choosing the product by time. Instances
 * dated after the current moment use the future product code with the given forecast issued time.
 * Those at or before it use the past code and send no issued time.
 */
package com.bradanor.velocityweather.Mapbox.Layers.PastAndFutureTileProductLayer;

import android.util.Log;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Requests.WMSProductRequest;
import com.bradanor.velocityweather.Map.Animation.WMSDataSource;
import com.bradanor.velocityweather.Utilities.MapHelper;

import java.time.ZonedDateTime;

public class PastAndFutureProductWMSLoader implements WMSDataSource {

  private final String pastProductCode;
  private final String futureProductCode;
  private final String productConfig;

  private ZonedDateTime referenceTime;

  public PastAndFutureProductWMSLoader(String pastProductCode, String futureProductCode, String productConfig) {
    this.pastProductCode = pastProductCode;
    this.futureProductCode = futureProductCode;
    this.productConfig = productConfig;
    referenceTime = ZonedDateTime.now();
  }

  @Override
  public byte[] requestWMSFrame(MapHelper.WMSMapRect wmsMapRect, ProductInstance instance, String forecastIssuedTime) {
    // Refreshed on every frame, so an instance moves from the future product to the past one once
    // its time has passed.
    referenceTime = ZonedDateTime.now();
    String wmsProductCode = instance.date.compareTo(referenceTime) > 0 ? futureProductCode : pastProductCode;
    // Past frames are requested without an issued time, as a null argument to the request.
    if (instance.date.compareTo(referenceTime) <= 0) forecastIssuedTime = null;
    Log.v("!!!", String.format("requestWMSFrame %s time: %s", wmsProductCode, instance.time));
    return new WMSProductRequest(wmsProductCode, productConfig, wmsMapRect.ne, wmsMapRect.sw, wmsMapRect.imageWidth, wmsMapRect.imageHeight, instance.time, forecastIssuedTime).executeSync();
  }

  @Override
  public void cancelWMSRequests() {

  }
}
