package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.models.BSDeviceLocationModel;

/**
 * Told by BSDeviceManager about the device location; override what is needed.
 */
public class BSDeviceManagerListener {
    /** The device location became available: location services on, or shown by the user. */
    protected void currentLocationEnabled(BSDeviceLocationModel location) {
    }

    /** The device location went away: location services off, or hidden by the user. */
    protected void currentLocationDisabled(BSDeviceLocationModel location) {
    }

    /** A new position was taken, with its accuracy in metres. */
    protected void currentLocationGeocoded(BSDeviceLocationModel location, double accuracy) {
    }
}
