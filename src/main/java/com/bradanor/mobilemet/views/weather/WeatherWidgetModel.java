/*
 * One home-screen weather widget: its place and colour (kept in the "widgetConfig" preferences under
 * "widget<id>.*"), the weather location model refreshed for it, and the RemoteViews it shows. The
 * views are built by displayWeatherData (which also pushes them) or showWidgetError, and pushed by
 * notifyWidgetOfUpdate. A tap opens LandingPageActivity with the widget's place; the settings button
 * opens WidgetConfigActivity in update mode.
 */
package com.bradanor.mobilemet.views.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.activities.WidgetConfigActivity;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.intro.activities.LandingPageActivity;
import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.google.android.gms.maps.model.LatLng;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;

/**
 * WeatherWidget loads one of these per refresh, calls createLocation and then pushes the views;
 * the views field holds the last RemoteViews built for it.
 */
public class WeatherWidgetModel {
    static final String PREFS = "widgetConfig";

    public final int widgetID;
    public boolean refreshing = false;
    public boolean reportEmptyData = true;
    public BSWeatherLocationModel location;
    String placeID;
    String name;
    double lat, lon;
    int color;
    /**
     * Null until views are built, and again after resetData; notifyWidgetOfUpdate then pushes a
     * fresh blank frame.
     */
    RemoteViews views;

    WeatherWidgetModel(int widgetID) {
        this.widgetID = widgetID;
    }

    /**
     * Keys are per widget; for example, widget 7's name is stored under "widget7.name".
     */
    private static String key(int id, String name) {
        return "widget" + id + "." + name;
    }

    /** The stored configuration of the widget, or null when it has none yet. */
    static WeatherWidgetModel load(Context context, int widgetID) {
        SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The placeID key marks a configured widget; save always writes it, even as "" for the
        // device location.
        if (!p.contains(key(widgetID, "placeID"))) return null;
        WeatherWidgetModel m = new WeatherWidgetModel(widgetID);
        m.placeID = p.getString(key(widgetID, "placeID"), "");
        m.name = p.getString(key(widgetID, "name"), "");
        // Coordinates are kept as the raw bits of the double in a long, since SharedPreferences
        // has no double type; a missing key reads as bits 0, which is 0.0.
        m.lat = Double.longBitsToDouble(p.getLong(key(widgetID, "lat"), 0));
        m.lon = Double.longBitsToDouble(p.getLong(key(widgetID, "lon"), 0));
        m.color = p.getInt(key(widgetID, "color"), 0);
        return m;
    }

    /** Stores the place (placeID "" = device location) and, unless 0, the background colour. */
    static void save(Context context, int widgetID, String placeID, String name, double lat, double lon, int color) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(key(widgetID, "placeID"), placeID == null ? "" : placeID)
                .putString(key(widgetID, "name"), name == null ? "" : name)
                .putLong(key(widgetID, "lat"), Double.doubleToLongBits(lat))
                .putLong(key(widgetID, "lon"), Double.doubleToLongBits(lon));
        // A colour of 0 is not written, so an update that sends none keeps the colour stored
        // before, and load reads 0 only when none was ever set.
        if (color != 0) editor.putInt(key(widgetID, "color"), color);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a load right after in the same process sees the new values.
        editor.apply();
    }

    static void delete(Context context, int widgetID) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // All five keys are removed, so load returns null for this id afterwards.
        for (String k : new String[]{"placeID", "name", "lat", "lon", "color"}) editor.remove(key(widgetID, k));
        editor.apply();
    }

    boolean isDeviceLocation() {
        return placeID == null || placeID.isEmpty();
    }

    /** A new weather location for the widget's place; the device's latest fix replaces the stored one. */
    void createLocation() {
        double latitude = lat, longitude = lon;
        if (isDeviceLocation()) {
            BSDeviceLocationModel device = BSDeviceManager.getInstance().getDeviceLocation(true, false, false);
            // Without a valid device fix, the coordinates saved with the widget are used.
            if (device != null && device.hasValidCoordinates()) {
                latitude = device.getLatitude();
                longitude = device.getLongitude();
            }
        }
        // Each call makes a new model, dropping any weather fetched for the previous one; the name
        // is passed as both of the last two arguments.
        location = new BSWeatherLocationModel(new LatLng(latitude, longitude), null, name, name);
    }

    /** Drops the weather shown so far. */
    public void resetData() {
        location = null;
        views = null;
    }

    public void notifyWidgetOfUpdate(Context context) {
        // Pushes the last built views; when none exist yet, the blank frame is built and shown.
        if (views == null) views = baseViews(this, context);
        AppWidgetManager.getInstance(context).updateAppWidget(widgetID, views);
    }

    public static void showWidgetError(WeatherWidgetModel model, Context context, String message) {
        RemoteViews v = baseViews(model, context);
        v.setTextViewText(R.id.widget_error, message);
        v.setViewVisibility(R.id.widget_error, View.VISIBLE);
        // Only builds the views; the caller must still call notifyWidgetOfUpdate to show them, as
        // WeatherWidget's refresh does.
        model.views = v;
    }

    public static void displayWeatherData(WeatherWidgetModel model, Context context) {
        RemoteViews v = baseViews(model, context);
        Condition c = model.location != null ? model.location.getCondition() : null;
        // Today is the location's today forecast if set, else the first daily forecast, else null
        // when that list is empty.
        DailyForecast today = model.location == null ? null : model.location.getTodayForecast() != null
                ? model.location.getTodayForecast()
                : model.location.getDailyForecasts().isEmpty() ? null : model.location.getDailyForecasts().get(0);
        v.setTextViewText(R.id.widget_temp, c != null ? temperature(c.temperature) : "---");
        // The condition text prefers the observation, then falls back to today's daytime text,
        // then to an empty string.
        v.setTextViewText(R.id.widget_condition, c != null && c.weatherCodeText != null ? c.weatherCodeText
                : today != null && today.daytimeForecast != null ? today.daytimeForecast.weatherCodeText : "");
        // The high is today's daytime temperature and the low is the nighttime one; a missing half
        // shows "---" in its place.
        v.setTextViewText(R.id.widget_hilo, today == null ? "" : context.getString(R.string.misc_widget_hilo,
                temperature(today.daytimeForecast != null ? today.daytimeForecast.temperature : null),
                temperature(today.nighttimeForecast != null ? today.nighttimeForecast.temperature : null)));
        model.views = v;
        model.notifyWidgetOfUpdate(context);
    }

    private static String temperature(DataValue t) {
        if (t == null) return "---";
        Units units = BaronForecast.getInstance().getTemperatureUnits();
        // Converts to the forecast's temperature units and rounds to whole degrees, e.g. 21.6
        // becomes "22º" and -0.4 becomes "0º".
        return Math.round(t.getValue(units, units)) + "\u00BA";
    }

    /** The next tab-switch cookie, shared with push messages ("AlertConfiguration"/"lastTabSwitchCookie"). */
    private static int nextTabSwitchCookie(Context context) {
        // Returns the stored value plus one, e.g. 5 when 4 is stored and 1 when nothing is stored.
        return context.getSharedPreferences("AlertConfiguration", Context.MODE_PRIVATE).getInt("lastTabSwitchCookie", 0) + 1;
    }

    /** The widget's frame: place name, colour, tap and settings intents; weather fields blank. */
    private static RemoteViews baseViews(WeatherWidgetModel m, Context context) {
        RemoteViews v = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        v.setTextViewText(R.id.widget_place, m.isDeviceLocation() ? context.getString(R.string.currentLocation) : m.name);
        v.setViewVisibility(R.id.widget_error, View.GONE);
        // A colour of 0 leaves the layout's own background.
        if (m.color != 0) v.setInt(R.id.widget_root, "setBackgroundColor", m.color);

        // The tap prefers the location's coordinates, which hold the device fix for a
        // device-location widget, over the stored ones; NEW_TASK with CLEAR_TASK starts the
        // landing page in a fresh task.
        Intent open = new Intent(context, LandingPageActivity.class)
                .putExtra("launchedFromWidget", true)
                .putExtra("widgetLocationLatitude", m.location != null ? m.location.getLatitude() : m.lat)
                .putExtra("widgetLocationLongitude", m.location != null ? m.location.getLongitude() : m.lon)
                .putExtra("widgetIsCurrentLocation", m.isDeviceLocation())
                .putExtra("tab", TabController.TabType.STD_FORECAST.toString())
                .putExtra("tabSwitchCookie", nextTabSwitchCookie(context))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code widgetID for the tap and -1 - widgetID for settings keep the PendingIntents
        // of non-negative widget ids apart, e.g. widget 7 uses 7 and -8; FLAG_UPDATE_CURRENT puts
        // the new extras into an existing PendingIntent with the same code.
        v.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, m.widgetID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Intent settings = new Intent(context, WidgetConfigActivity.class)
                .putExtra("isUpdate", true)
                .putExtra("updatePlaceID", m.placeID)
                .putExtra("name", m.name)
                .putExtra("widgetLocationLatitude", m.lat)
                .putExtra("widgetLocationLongitude", m.lon)
                .putExtra("country", "")
                .putExtra("widgetID", m.widgetID)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        v.setOnClickPendingIntent(R.id.widget_settings, PendingIntent.getActivity(context, -1 - m.widgetID, settings,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return v;
    }
}
