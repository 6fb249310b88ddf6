package com.bradanor.velocityweather.Core.Models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Product instances (newest first as delivered by the server), with the forecast issue time of
 * forecast products.
 */
public class ProductInstanceArray extends ArrayList<ProductInstance> {
    @Nullable private final String forecastIssuedTime;

    public ProductInstanceArray(@NonNull List<ProductInstance> instances) {
        this(instances, null);
    }

    public ProductInstanceArray(@NonNull List<ProductInstance> instances, @Nullable String forecastIssuedTime) {
        super(instances);
        this.forecastIssuedTime = forecastIssuedTime;
    }

    /** @return the issue time of a forecast product, null for other products */
    @Nullable
    public String getForecastIssuedTime() {
        return forecastIssuedTime;
    }
}
