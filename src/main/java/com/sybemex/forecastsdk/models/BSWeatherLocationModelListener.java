package com.sybemex.forecastsdk.models;

/**
 * Told before and after each part of a {@link BSWeatherLocationModel}'s weather is replaced. All
 * methods do nothing by default, so a listener overrides only what it needs.
 */
public abstract class BSWeatherLocationModelListener {
    public void willUpdateCurrentConditions() {
    }

    public void didUpdateCurrentConditions() {
    }

    public void willUpdateTodayForecast() {
    }

    public void didUpdateTodayForecast() {
    }

    public void willUpdateDailyForecast() {
    }

    public void didUpdateDailyForecast() {
    }

    public void willUpdateHourlyForecast() {
    }

    public void didUpdateHourlyForecast() {
    }

    public void willUpdateAlerts() {
    }

    public void didUpdateAlerts() {
    }

    public void willUpdateSunEvents() {
    }

    public void didUpdateSunEvents() {
    }

    public void willUpdateMoonPhases() {
    }

    public void didUpdateMoonPhases() {
    }
}
