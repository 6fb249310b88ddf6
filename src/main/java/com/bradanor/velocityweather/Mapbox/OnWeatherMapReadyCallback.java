package com.bradanor.velocityweather.Mapbox;

/**
 * Called by WeatherMapboxFragment once its map and the map's style are loaded.
 */
public interface OnWeatherMapReadyCallback {
    void onWeatherMapLoaded(WeatherMapbox map);
}
