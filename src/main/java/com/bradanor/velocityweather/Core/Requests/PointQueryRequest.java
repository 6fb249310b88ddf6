package com.bradanor.velocityweather.Core.Requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.Parsers.ModelParsers;
import com.bradanor.velocityweather.Utilities.TextUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * Requests the value of a map product at a point, for one instance of the product.
 */
public class PointQueryRequest extends TextProductRequest<PointQuery> {
    public final String code;
    public final String config;

    /**
     * @param time               the instance's valid time ({@code ProductInstance.time}); now when null
     * @param forecastIssuedTime the issue time of a forecast product, or null
     */
    public PointQueryRequest(@NonNull String code, @NonNull String config, @NonNull LatLng coordinate,
                             @Nullable String time, @Nullable String forecastIssuedTime) {
        super(String.format(Locale.US, "point-query/%s/%s.json", code, config), parameters(coordinate, time, forecastIssuedTime),
                ModelParsers::pointQuery);
        this.code = code;
        this.config = config;
    }

    private static APIParameters parameters(LatLng coordinate, String time, String forecastIssuedTime) {
        APIParameters parameters = new APIParameters();
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        if (!TextUtils.isEmpty(time)) parameters.put("time", time);
        if (!TextUtils.isEmpty(forecastIssuedTime)) parameters.put("issued_time", forecastIssuedTime);
        return parameters;
    }
}
