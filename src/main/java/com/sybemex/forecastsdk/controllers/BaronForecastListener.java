package com.sybemex.forecastsdk.controllers;

/**
 * Told when a forecast setting (the units) changes.
 */
public interface BaronForecastListener {
    void forecastUpdated();
}
