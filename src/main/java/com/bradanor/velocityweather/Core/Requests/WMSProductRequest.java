/*
 * Builds a WMS 1.3.0 GetMap request for one layer image in EPSG:3857. The path is
 * wms/wmsId/wmsName. The bounding box comes from the south-west and north-east points and the size
 * from width and height. forecastTime, when non-empty, is used as the layers value instead of
 * validTime, while time always carries validTime.
 */
package com.bradanor.velocityweather.Core.Requests;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Utilities.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public final class WMSProductRequest extends DataProductRequest {
    public final String code;
    public final String config;
    public final String forecastTime;

    public WMSProductRequest(String wmsId, String wmsName, PointF ne, PointF sw, int width, int height, String validTime) {
        // Passing null as forecastTime makes the layers value fall back to validTime.
        this(wmsId, wmsName, ne, sw, width, height, validTime, null);
    }

    public WMSProductRequest(
            @NonNull String wmsId,
            @NonNull String wmsName,
            @NonNull PointF ne,
            @NonNull PointF sw,
            int width,
            int height,
            String validTime,
            String forecastTime) {
        super(SDKConfiguration.getAPIHostController(),
                String.format(Locale.US, "wms/%s/%s", wmsId, wmsName),
                new APIParameters(
                        new HashMap<String, String>(9) {{
                            put("version", "1.3.0");
                            put("service", "WMS");
                            put("request", "GetMap");
                            put("crs", "EPSG:3857");
                            // Order is sw.x, sw.y, ne.x, ne.y, rounded to whole numbers in US
                            // format; for example sw (-100.4, 200.6) and ne (300.2, 400) give
                            // "-100,201,300,400".
                            put("bbox", String.format(Locale.US, "%.0f,%.0f,%.0f,%.0f", sw.x, sw.y, ne.x, ne.y));
                            put("width", String.valueOf(width));
                            put("height", String.valueOf(height));
                            // Example: forecastTime "" or null with validTime V gives layers V and
                            // time V.
                            put("layers", !TextUtils.isEmpty(forecastTime) ? forecastTime : validTime);
                            put("time", validTime);
                        }}
                )
        );
        this.code = wmsId;
        this.config = wmsName;
        this.forecastTime = forecastTime;
    }
}
