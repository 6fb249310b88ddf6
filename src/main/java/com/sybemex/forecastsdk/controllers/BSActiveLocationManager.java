/*
 * Remembers which location is active by its uuid alone, stored under the key activeLocation, and
 * turns that uuid into a model on each request. It checks the device location first and then the
 * saved locations. load reads nothing until the application context has been set.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;

import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BaseLocationModel;

import java.util.List;

/**
 * The active (selected) location, a favourite or the device location, kept by uuid in shared
 * preferences.
 */
public class BSActiveLocationManager {
    private static final String PREFS = "com.sybemex.forecastsdk.forecast";
    private static BSActiveLocationManager instance;
    /**
     * Null means no active location. The uuid is not checked against the saved list, so it may
     * name a location that has since been removed.
     */
    private String activeUuid;

    public static synchronized BSActiveLocationManager getInstance() {
        if (instance == null) instance = new BSActiveLocationManager();
        return instance;
    }

    public void load() {
        Context context = ApplicationContextManager.getInstance().getAppContext();
        if (context != null) activeUuid = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("activeLocation", null);
    }

    /** The active location, or null if none is set or it is gone. */
    public BaseLocationModel getActiveLocation() {
        if (activeUuid == null) return null;
        BSDeviceLocationModel device = BSDeviceManager.getInstance().model();
        // The device model is checked first because the favourites list does not hold it; a match
        // returns it whatever its show/hide state or position.
        if (device != null && activeUuid.equals(device.getUuid())) return device;
        return BSFavLocManager.getInstance().getLocationForId(activeUuid);
    }

    public BaseLocationModel getSelectedLocation() {
        return getActiveLocation();
    }

    public void setSelectedLocation(String uuid) {
        activeUuid = uuid;
        Context context = ApplicationContextManager.getInstance().getAppContext();
        // The field changes at once, so getActiveLocation sees the new uuid before the
        // asynchronous write lands; putting a null string clears the stored key.
        if (context != null) context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("activeLocation", uuid).apply();
    }

    /** Moves the active location, if in the list, to its front. */
    public void moveActiveToFront(List<BSLocationModel> locations) {
        if (activeUuid == null) return;
        for (int i = 0; i < locations.size(); i++) {
            if (activeUuid.equals(locations.get(i).getUuid())) {
                // remove(i) returns the element that add(0, …) puts back, so [A, B, C] with C
                // active becomes [C, A, B] and the rest keep their order. The list passed in must
                // be mutable.
                locations.add(0, locations.remove(i));
                return;
            }
        }
    }
}
