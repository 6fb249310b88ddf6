package com.sybemex.forecastsdk.controllers;

/**
 * Told by StartupManager as each startup step finishes. The gps and updateSubscriptions steps are
 * not run by StartupManager.
 */
public interface StartupManagerDelegate {
    void initComplete();

    void loadComplete();

    void checkInternetComplete();

    void weatherFetchComplete();

    void fmComplete();

    void registerComplete();

    void enableAlertsComplete();

    void fetchSubscriptionsComplete();

    void mergeLocationsComplete();

    void updateSubscriptionsComplete();

    void gpsQueryComplete();

    void gpsStartComplete();

    void startupComplete();

    void noInternetFound();
}
