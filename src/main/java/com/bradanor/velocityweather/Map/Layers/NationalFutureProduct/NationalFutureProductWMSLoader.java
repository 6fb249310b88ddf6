/*
 * Fetches one animation frame as image bytes with a WMS request, choosing the product code for
 * each frame by its time. Frames later than now use the future product with the forecast issued
 * time. Frames at or before now use the current product with no forecast issued time.
 */
package com.bradanor.velocityweather.Map.Layers.NationalFutureProduct;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Requests.WMSProductRequest;
import com.bradanor.velocityweather.Map.Animation.WMSDataSource;
import com.bradanor.velocityweather.Utilities.MapHelper;

import java.time.ZonedDateTime;

public class NationalFutureProductWMSLoader implements WMSDataSource {

    private final String currentProductCode;
    private final String futureProductCode;
    private final String productConfig;

    public NationalFutureProductWMSLoader(String currentProductCode, String futureProductCode, String productConfig) {
        this.currentProductCode = currentProductCode;
        this.futureProductCode = futureProductCode;
        this.productConfig = productConfig;
    }

    @Override
    public void cancelWMSRequests() {

    }

    @Override
    public byte[] requestWMSFrame(MapHelper.WMSMapRect mapRect, ProductInstance productInstance, String forecastIssuedTime) {
        ZonedDateTime currentTime = ZonedDateTime.now();
        // Compared against the clock on each call, so the same instance moves from the future
        // product to the current one as time passes.
        String productCode = (productInstance.date.compareTo(currentTime) > 0)? futureProductCode: currentProductCode;
        // A frame exactly at now counts as current on both lines, so the product code and
        // forecastIssued always agree.
        String forecastIssued = (productInstance.date.compareTo(currentTime) <= 0)? null: forecastIssuedTime;

        return new WMSProductRequest(productCode,
                productConfig,
                mapRect.ne,
                mapRect.sw,
                mapRect.imageWidth,
                mapRect.imageHeight,
                productInstance.time,
                forecastIssued).executeSync();
    }
}
