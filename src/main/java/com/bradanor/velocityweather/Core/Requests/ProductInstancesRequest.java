package com.bradanor.velocityweather.Core.Requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.Parsers.ModelParsers;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

/**
 * Requests the available times of a map product, newest first.
 */
public class ProductInstancesRequest extends TextProductRequest<ProductInstanceArray> {
    public final String code;
    public final String config;
    public final int limit;
    public final int maxAge;
    @Nullable public final ZonedDateTime from;

    /**
     * @param limit  the most instances to return
     * @param maxAge the oldest instance to return, in hours before now (not sent when <= 0)
     */
    public ProductInstancesRequest(@NonNull String code, @NonNull String config, int limit, int maxAge) {
        this(code, config, limit, maxAge, null);
    }

    /**
     * @param from when set, only instances strictly older than it are returned (for paging)
     */
    public ProductInstancesRequest(@NonNull String code, @NonNull String config, int limit, int maxAge, @Nullable ZonedDateTime from) {
        super(String.format(Locale.US, "meta/tiles/product-instances/%s/%s", code, config),
                parameters(limit, maxAge, from),
                ModelParsers::productInstances);
        this.code = code;
        this.config = config;
        this.limit = limit;
        this.maxAge = maxAge;
        this.from = from;
    }

    private static APIParameters parameters(int limit, int maxAge, ZonedDateTime from) {
        APIParameters parameters = new APIParameters();
        parameters.put("limit", limit);
        if (maxAge > 0) {
            parameters.put("max_age", maxAge);
        }
        if (from != null) {
            parameters.put("older_than", from.toInstant().truncatedTo(ChronoUnit.SECONDS).toString());
        }
        return parameters;
    }

    @NonNull
    @Override
    public String toString() {
        return "ProductInstancesRequest{" + code + "/" + config + ", limit=" + limit + ", maxAge=" + maxAge
                + (from != null ? ", from=" + from : "") + "}";
    }
}
