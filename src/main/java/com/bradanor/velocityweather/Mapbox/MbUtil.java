package com.bradanor.velocityweather.Mapbox;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Conversions between Mapbox types and the Google Maps types the weather data client takes.
 */
public final class MbUtil {
    private MbUtil() {
    }

    @NonNull
    public static com.google.android.gms.maps.model.LatLng toGm(@NonNull LatLng latLng) {
        return new com.google.android.gms.maps.model.LatLng(latLng.getLatitude(), latLng.getLongitude());
    }
}
