package com.sybemex.forecastsdk.controllers;

import android.content.Context;

import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Core.Units;
import com.google.android.gms.maps.model.LatLng;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's settings, set by the app: the weather data server (host and keys, handed to the data
 * client's SDKConfiguration), the alerts server (host, app key, secrets, device token, through
 * ServerApi), the units (kept across restarts) and display choices.
 */
public class BaronForecast {
    public enum BSForecastUnits { Metric, Standard }

    private static final String PREFS = "com.sybemex.forecastsdk.forecast";
    private static final BaronForecast instance = new BaronForecast();

    public String appName;
    /** The location a map screen should centre on next. */
    public BSLocationModel centerMapOnLocation;
    /** Host of the weather data server; applied by setVelocitySDKUrls. */
    public String velocityHost = SDKConfiguration.DEFAULT_API_HOST;
    /** Base URL of the alerts server, without a trailing slash. */
    public String alertsHost = "http://127.0.0.1:8086/alerts";
    public boolean hideRadarMapSection = false;

    private final List<BaronForecastListener> listeners = new CopyOnWriteArrayList<>();
    private BSForecastUnits units = BSForecastUnits.Standard;
    private String colorScheme;
    private String bucketID = "";
    private String defaultMapType;
    private String defaultForecastRadarProductCode;
    private String googlePlacesAPIKey;
    private boolean useAdaptiveAds;
    private LatLng[] alertLocations;

    public static BaronForecast getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        ApplicationContextManager.getInstance().setContext(context);
        String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("units", units.name());
        units = BSForecastUnits.valueOf(saved);
        SDKConfiguration.measurementSystem = units == BSForecastUnits.Metric ? SDKConfiguration.Measurement.Metric : SDKConfiguration.Measurement.Imperial;
    }

    public void setForecastKeys(String accessKey, String secretKey) {
        if (accessKey != null && secretKey != null) SDKConfiguration.setSharedAccessKey(accessKey, secretKey);
    }

    public void setVelocitySDKUrls() {
        SDKConfiguration.setAPIHost(velocityHost);
    }

    public void setAppKey(String appKey) {
        ServerApi.getInstance().appKey = appKey;
    }

    public void setAlertSharedSecret(String secret) {
        ServerApi.getInstance().sharedSecret = secret;
    }

    /** The device's own access key and secret; the key is told to the alerts server. */
    public void setAlertKeys(String accessKey, String secret) {
        ServerApi.getInstance().setAccessKey(accessKey);
    }

    public boolean isBaronAlertsActive() {
        return ServerApi.getInstance().isAlertsActive();
    }

    /** Tells the alerts server the device's new access key, then keeps the new keys. */
    public void updateAccessKeys(String accessKey, String secret, CompletionHandler complete) {
        ServerApi.getInstance().updateAccessKeys(accessKey, complete);
    }

    public void setDeviceToken(String token) {
        ServerApi.getInstance().setDeviceToken(token);
    }

    /** Sends the current device token to the alerts server. */
    public void ping() {
        ServerApi.getInstance().ping();
    }

    public BSForecastUnits getUnits() {
        return units;
    }

    public void setForecastUnits(BSForecastUnits units) {
        this.units = units;
        SDKConfiguration.measurementSystem = units == BSForecastUnits.Metric ? SDKConfiguration.Measurement.Metric : SDKConfiguration.Measurement.Imperial;
        Context context = ApplicationContextManager.getInstance().getAppContext();
        if (context != null) context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("units", units.name()).apply();
        for (BaronForecastListener l : listeners) l.forecastUpdated();
    }

    public Units getTemperatureUnits() {
        return units == BSForecastUnits.Metric ? Units.Celsius : Units.Fahrenheit;
    }

    public void setColorScheme(String colorScheme) {
        this.colorScheme = colorScheme;
    }

    /** The colour scheme when it is a "#RRGGBB" colour, else a default blue. */
    public String getFavoriteLocationImageColorScheme() {
        return colorScheme != null && colorScheme.matches("#[0-9A-Fa-f]{6}") ? colorScheme : "#1E88E5";
    }

    public void setBucketID(String bucketID) {
        this.bucketID = bucketID != null ? bucketID : "";
    }

    public String getBucketID() {
        return bucketID;
    }

    public void setDefaultMapType(String defaultMapType) {
        this.defaultMapType = defaultMapType;
    }

    public void setDefaultForecastRadarProductCode(String code) {
        this.defaultForecastRadarProductCode = code;
    }

    public String getDefaultForecastRadarProductCode() {
        return defaultForecastRadarProductCode;
    }

    public void setGooglePlacesAPIKey(String key) {
        this.googlePlacesAPIKey = key;
    }

    public String getGooglePlacesAPIKey() {
        return googlePlacesAPIKey;
    }

    public void setUseAdaptiveAds(boolean useAdaptiveAds) {
        this.useAdaptiveAds = useAdaptiveAds;
    }

    public boolean getUseAdaptiveAds() {
        return useAdaptiveAds;
    }

    public boolean getHideRadarMapSection() {
        return hideRadarMapSection;
    }

    /** The places a push message or widget launch is about. */
    public void setAlertLocations(LatLng[] locations) {
        this.alertLocations = locations;
    }

    public void addUpdateListener(BaronForecastListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeUpdateListener(BaronForecastListener listener) {
        listeners.remove(listener);
    }
}
