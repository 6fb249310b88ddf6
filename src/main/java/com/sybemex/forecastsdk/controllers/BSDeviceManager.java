package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.utils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device location: positions come from Android's LocationManager once location permission is
 * granted; the model (with the user's show/hide choice) is kept in shared preferences. Listeners
 * hear when it becomes available or goes away, and of each new position.
 */
public class BSDeviceManager {
    private static final String TAG = "BSDeviceManager";
    private static final String PREFS = "com.sybemex.forecastsdk.device";
    /** A position closer than this to the current one is ignored. */
    private static final float MIN_MOVE_METERS = 100f;
    private static BSDeviceManager instance;

    private final List<BSDeviceManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BSDeviceLocationModel device;
    private boolean loaded;
    private boolean listening;
    /** Whether listeners were last told the location is enabled. */
    private boolean enabled;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            apply(location);
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
            tellState();
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
            tellState();
        }
    };

    public static synchronized BSDeviceManager getInstance() {
        if (instance == null) instance = new BSDeviceManager();
        return instance;
    }

    public void load() {
        Context context = ApplicationContextManager.getInstance().getAppContext();
        if (context == null) return;
        String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("device", null);
        if (saved != null) {
            try {
                device = new GsonBuilder().registerTypeAdapter(BSDeviceLocationModel.class,
                        (JsonDeserializer<BSDeviceLocationModel>) (json, type, ctx) -> new BSDeviceLocationModel(json.getAsJsonObject(), ctx))
                        .create().fromJson(saved, BSDeviceLocationModel.class);
            } catch (RuntimeException e) {
                Logger.eLog(TAG, "cannot read the saved device location", e, context);
            }
        }
        loaded = true;
        startUpdates();
        tellState();
    }

    public boolean hasLoaded() {
        return loaded;
    }

    /** The model whatever its state; null before the first position. */
    BSDeviceLocationModel model() {
        return device;
    }

    /**
     * The device location, or null before the first position or, with onlyIfPositiveLocationServices,
     * without location permission and services. withPersonalWeather refreshes its weather and
     * withMappedLocationPlacemark its name (at most every 5 minutes).
     */
    public BSDeviceLocationModel getDeviceLocation(boolean withPersonalWeather, boolean withMappedLocationPlacemark, boolean onlyIfPositiveLocationServices) {
        startUpdates();
        BSDeviceLocationModel location = device;
        if (location == null || (onlyIfPositiveLocationServices && !GPSManager.getInstance().hasGPS())) return null;
        Context context = ApplicationContextManager.getInstance().getAppContext();
        if (withMappedLocationPlacemark && context != null) location.geocodeName(false, context);
        if (withPersonalWeather) location.refreshWeatherData(null);
        return location;
    }

    /** The device location when location services are on, the user shows it and it has a position. */
    public BSDeviceLocationModel getValidAndUserEnabledDeviceLocation() {
        BSDeviceLocationModel location = getDeviceLocation(false, false, true);
        return location != null && location.getUserEnabled() && location.hasValidCoordinates() ? location : null;
    }

    /** Keeps the model, and tells listeners if the user's show/hide choice changed its state. */
    public synchronized void save() {
        Context context = ApplicationContextManager.getInstance().getAppContext();
        if (context == null || device == null) return;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("device", device.toJson().toString()).apply();
        tellState();
    }

    /** Listens for positions once location permission is granted, and takes the newest known one. */
    void startUpdates() {
        Context context = ApplicationContextManager.getInstance().getAppContext();
        if (context == null || !GPSManager.getInstance().hasPermission()) return;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            try {
                if (!listening) manager.requestLocationUpdates(provider, 60000L, MIN_MOVE_METERS, locationListener, Looper.getMainLooper());
                Location last = manager.isProviderEnabled(provider) ? manager.getLastKnownLocation(provider) : null;
                if (last != null && (newest == null || last.getTime() > newest.getTime())) newest = last;
            } catch (SecurityException | IllegalArgumentException e) {
                Logger.wLog(TAG, provider + ": " + e.getMessage(), context);
            }
        }
        listening = true;
        if (newest != null) apply(newest);
    }

    private void apply(Location position) {
        boolean isNew = device == null;
        if (!isNew && device.hasValidCoordinates() && device.distanceTo(position) < MIN_MOVE_METERS) return;
        if (isNew) {
            device = new BSDeviceLocationModel(position.getLatitude(), position.getLongitude());
        } else {
            device.setCoordinate(new LatLng(position.getLatitude(), position.getLongitude()));
            device.geocodeTimezone();
            if (device.isRegisteredOnServer() && ServerApi.getInstance().usingAlerts()) ServerApi.getInstance().updateLocation(device, null);
        }
        Context context = ApplicationContextManager.getInstance().getAppContext();
        if (context != null) device.geocodeName(!isNew, context);
        save();
        for (BSDeviceManagerListener l : listeners) l.currentLocationGeocoded(device, position.getAccuracy());
    }

    /** Tells listeners, on the main thread, when the device location became available or went away. */
    private void tellState() {
        BSDeviceLocationModel location = device;
        boolean now = location != null && location.getUserEnabled() && GPSManager.getInstance().hasGPS();
        if (now == enabled) return;
        enabled = now;
        main.post(() -> {
            for (BSDeviceManagerListener l : listeners) {
                if (now) l.currentLocationEnabled(location);
                else l.currentLocationDisabled(location);
            }
        });
    }

    public void addDeviceChangeListener(BSDeviceManagerListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeDeviceChangeListener(BSDeviceManagerListener listener) {
        listeners.remove(listener);
    }
}
