package com.bradanor.velocityweather.Mapbox;

/**
 * Z-order groups of the weather layers on a WeatherMapbox: filled data (rasters, fills) lowest, then
 * lines, then points.
 */
public enum MapboxLayerType {
    FilledData,
    LineData,
    PointData
}
