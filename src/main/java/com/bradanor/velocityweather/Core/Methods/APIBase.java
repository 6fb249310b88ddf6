package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

/**
 * Base of the API method groups, with the parameter formats they share.
 */
public abstract class APIBase {

    /** @return new parameters holding "lat" and "lon" of the coordinate */
    @NonNull
    protected static APIParameters coordinateParameters(@NonNull LatLng coordinate) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        APIParameters parameters = new APIParameters();
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        return parameters;
    }

    /** @return the time as an ISO-8601 UTC string such as "2026-12-18T10:00:00Z" */
    @NonNull
    protected static String isoTime(@NonNull Instant time) {
        return time.truncatedTo(ChronoUnit.SECONDS).toString();
    }
}
