/*
 * Relays weather-location update events to a single view holder. Only the current-conditions and
 * daily-forecast update events reach it: each schedules the holder's updateWeather on the main
 * thread. Every other will/did event is overridden with an empty body and ignored.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.os.Handler;
import android.os.Looper;

import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;

/**
 * Listens for BSWeatherLocationModel to update, calls
 * a method on WeatherConditionViewHolder to update when it does
 */

 class WeatherHolderLocationListener extends BSWeatherLocationModelListener {
     final WeatherConditionViewHolder holder;

     WeatherHolderLocationListener(WeatherConditionViewHolder holder) {
         this.holder = holder;
     }

     @Override
     public void didUpdateCurrentConditions() {
         // The callback may arrive off the UI thread, and views may only be touched on the main
         // thread. Posting to the main looper defers the refresh to that thread, even when the
         // callback is already running there.
         Handler handler = new Handler(Looper.getMainLooper());
         handler.post(() -> {
             holder.updateWeather();
         });
     }

     /**
      * The empty overrides below deliberately drop these events, so the holder refreshes only for
      * conditions and daily forecasts.
      */
     @Override
     public void willUpdateCurrentConditions() {

     }

     @Override
     public void didUpdateTodayForecast() {

     }

     @Override
     public void willUpdateTodayForecast() {

     }

     @Override
     public void didUpdateDailyForecast() {
         Handler handler = new Handler(Looper.getMainLooper());
         handler.post(() -> {
             holder.updateWeather();
         });
     }

     @Override
     public void willUpdateDailyForecast() {

     }

     @Override
     public void didUpdateHourlyForecast() {

     }

     @Override
     public void willUpdateHourlyForecast() {

     }

     @Override
     public void willUpdateAlerts() {

     }

     @Override
     public void didUpdateSunEvents() {

     }

     @Override
     public void willUpdateSunEvents() {

     }

     @Override
     public void didUpdateMoonPhases() {

     }

     @Override
     public void willUpdateMoonPhases() {

     }
 }
