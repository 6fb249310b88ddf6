package com.sybemex.forecastsdk.ui.locations;

/**
 * Actions of the locations list's rows, by location uuid.
 */
public interface BSLocationsAdapterMenuListener {
    /** Alerts on or off for a saved location. */
    void changedFavLocationCheckbox(String uuid, boolean checked);

    /** Alerts on or off for the device location. */
    void changedCurrentLocationCheckbox(boolean checked);

    /** Makes the location the default (active) one. */
    void defaultUsingID(String uuid);

    void editUsingID(String uuid);

    void deleteUsingID(String uuid);

    /** Shows or hides the device location. */
    void gpsUsingID(String uuid);
}
