package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.List;

/**
 * The locations to show, in order: the device location first (when asked for and shown), then the
 * saved locations.
 */
public class BSLocationManager implements BSLocationDataSource {
    @Override
    public List<BSLocationModel> getOrderedLocationList(boolean includeDevice) {
        List<BSLocationModel> locations = BSFavLocManager.getInstance().getLocations();
        BSDeviceLocationModel device = includeDevice ? BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation() : null;
        if (device != null) locations.add(0, device);
        return locations;
    }
}
