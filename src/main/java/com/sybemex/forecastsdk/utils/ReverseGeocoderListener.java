package com.sybemex.forecastsdk.utils;

/**
 * Result of {@link ReverseGeocoder#reverse}, delivered on the main thread. Any name may be null.
 */
public interface ReverseGeocoderListener {
    void onSuccess(String city, String state, String country);

    void onNotFound();
}
