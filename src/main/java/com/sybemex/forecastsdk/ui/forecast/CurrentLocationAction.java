package com.sybemex.forecastsdk.ui.forecast;

/**
 * Told when the user pages to another location.
 */
public interface CurrentLocationAction {
    void currentLocationChanged(int position);
}
