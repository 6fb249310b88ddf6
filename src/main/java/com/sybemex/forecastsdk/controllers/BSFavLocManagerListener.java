package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.models.BSLocationModel;

/**
 * Told by BSFavLocManager about changes to the saved locations; override what is needed.
 */
public class BSFavLocManagerListener {
    protected void locationAdded(BSLocationModel location) {
    }

    protected void locationDeleted(String uuid) {
    }

    public void alertTappedForLocation(BSLocationModel location) {
    }
}
