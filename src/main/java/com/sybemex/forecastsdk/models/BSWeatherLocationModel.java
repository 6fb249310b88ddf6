/*
 * Adds the weather of the location to the core model: current conditions (from the nearest METAR
 * station), hourly and daily point forecasts, today's forecast for the location's local date, the
 * NWS alerts at the point and today's sun events. refreshWeatherData asks the data server for all
 * of them at once. Each answer arrives on the main thread, replaces its part, and listeners are
 * told before the request and after the part changed; a failed request leaves its part as it was.
 */
package com.sybemex.forecastsdk.models;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygon;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Methods.METARHelper;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class BSWeatherLocationModel extends BSCoreLocationModel {
    private static final String TAG = "BSWeatherLocationModel";
    private static final int FORECAST_HOURS = 24;
    private static final int FORECAST_DAYS = 7;

    private final List<BSWeatherLocationModelListener> weatherListeners = new CopyOnWriteArrayList<>();
    private Condition condition;
    private List<HourlyForecast> hourlyForecasts = new ArrayList<>();
    private List<DailyForecast> dailyForecasts = new ArrayList<>();
    private DailyForecast todayForecast;
    private List<AlertPolygon> alerts = new ArrayList<>();
    private SunEvents sunEvents;

    public BSWeatherLocationModel(LatLng coord, String locationNumber, String actualName, String nickName) {
        super(coord, locationNumber, actualName, nickName, null);
    }

    public BSWeatherLocationModel(BSLocationModel_v1 legacyModel) {
        super(legacyModel);
    }

    public BSWeatherLocationModel(JsonObject json, JsonDeserializationContext context) {
        super(json, context);
    }

    public void addWeatherListener(BSWeatherLocationModelListener listener) {
        if (listener != null && !weatherListeners.contains(listener)) {
            weatherListeners.add(listener);
        }
    }

    public void removeWeatherListener(BSWeatherLocationModelListener listener) {
        weatherListeners.remove(listener);
    }

    /** Latest observation, or null before the first successful refresh. */
    public Condition getCondition() {
        return condition;
    }

    /** Hourly forecasts from the current hour on; empty before the first successful refresh. */
    public List<HourlyForecast> getHourlyForecasts() {
        return hourlyForecasts;
    }

    /** Daily forecasts from today on; empty before the first successful refresh. */
    public List<DailyForecast> getDailyForecasts() {
        return dailyForecasts;
    }

    /** The forecast for the location's local date, or null. */
    public DailyForecast getTodayForecast() {
        return todayForecast;
    }

    /** NWS alerts whose area contains the location; empty when there are none. */
    public List<AlertPolygon> getAlerts() {
        return alerts;
    }

    /** Today's sunrise and sunset at the location, or null. */
    public SunEvents getSunEvents() {
        return sunEvents;
    }

    public void refreshWeatherData() {
        refreshWeatherData(null);
    }

    /**
     * Requests every part of the weather. complete (may be null) is called once on the main thread
     * when all requests have ended: onSuccess if at least one succeeded, otherwise onFailure with
     * the first error. Without valid coordinates nothing is requested and onFailure comes at once.
     */
    public void refreshWeatherData(final CompletionHandler complete) {
        if (!hasValidCoordinates()) {
            if (complete != null) complete.onFailure(new IllegalStateException("location has no valid coordinates"));
            return;
        }
        final LatLng coord = getCoordinate();
        final Batch batch = new Batch(6, complete);
        fetch(METARHelper.getMETAR(coord), batch, BSWeatherLocationModelListener::willUpdateCurrentConditions,
                r -> condition = r, BSWeatherLocationModelListener::didUpdateCurrentConditions);
        fetch(VelocityWeatherAPI.pointForecast().getPointForecastHourly(coord, FORECAST_HOURS), batch,
                BSWeatherLocationModelListener::willUpdateHourlyForecast,
                r -> hourlyForecasts = r, BSWeatherLocationModelListener::didUpdateHourlyForecast);
        fetch(VelocityWeatherAPI.pointForecast().getPointForecastBasic(coord, FORECAST_DAYS), batch,
                BSWeatherLocationModelListener::willUpdateDailyForecast,
                r -> dailyForecasts = r, BSWeatherLocationModelListener::didUpdateDailyForecast);
        TimeZone zone = getTimezone() != null ? getTimezone() : TimeZone.getDefault();
        LocalDate today = LocalDate.now(zone.toZoneId());
        fetch(VelocityWeatherAPI.pointForecast().getPointForecastBasicTime(coord, today, 1, null), batch,
                BSWeatherLocationModelListener::willUpdateTodayForecast,
                r -> todayForecast = r.isEmpty() ? null : r.get(0), BSWeatherLocationModelListener::didUpdateTodayForecast);
        fetch(VelocityWeatherAPI.nwsAlerts().getAlerts(coord), batch, BSWeatherLocationModelListener::willUpdateAlerts,
                r -> alerts = r, BSWeatherLocationModelListener::didUpdateAlerts);
        fetch(VelocityWeatherAPI.astronomy().getSunEvents(coord, new Date()), batch,
                BSWeatherLocationModelListener::willUpdateSunEvents,
                r -> sunEvents = r, BSWeatherLocationModelListener::didUpdateSunEvents);
    }

    private <T> void fetch(TextProductRequest<T> request, final Batch batch, Consumer<BSWeatherLocationModelListener> will,
                           final Consumer<T> store, final Consumer<BSWeatherLocationModelListener> did) {
        notifyListeners(will);
        request.executeAsync(new UIThreadAPICallback<T>() {
            @Override
            public void onResponse(@NonNull T response) {
                store.accept(response);
                notifyListeners(did);
                batch.finished(null);
            }

            @Override
            public void onError(@NonNull Error error) {
                Logger.eLog(TAG, "weather request failed for " + getActualName() + ": " + error.getMessage(), null);
                batch.finished(error);
            }
        });
    }

    private void notifyListeners(Consumer<BSWeatherLocationModelListener> call) {
        for (BSWeatherLocationModelListener listener : weatherListeners) {
            call.accept(listener);
        }
    }

    /**
     * Counts the requests of one refresh and reports to the completion handler after the last.
     */
    private static class Batch {
        private int pending;
        private int succeeded;
        private Throwable firstError;
        private final CompletionHandler complete;

        Batch(int pending, CompletionHandler complete) {
            this.pending = pending;
            this.complete = complete;
        }

        synchronized void finished(Throwable error) {
            if (error == null) succeeded++;
            else if (firstError == null) firstError = error;
            if (--pending > 0 || complete == null) return;
            if (succeeded > 0) complete.onSuccess();
            else complete.onFailure(firstError);
        }
    }
}
