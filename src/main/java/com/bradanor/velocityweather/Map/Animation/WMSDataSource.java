package com.bradanor.velocityweather.Map.Animation;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Utilities.MapHelper;

/**
 * Gives the image bytes of WMS frames. Called on worker threads.
 */
public interface WMSDataSource {
    /**
     * Blocks until the frame is loaded.
     *
     * @return the image bytes, or null when the frame could not be loaded
     */
    byte[] requestWMSFrame(MapHelper.WMSMapRect mapRect, ProductInstance instance, String forecastIssuedTime);

    void cancelWMSRequests();
}
