package com.sybemex.forecastsdk.interfaces;

/**
 * Told when the user asks to open the map from a location's forecast page.
 */
public interface BSLocationDelegate {
    void radarViewMapButtonPressed();
}
