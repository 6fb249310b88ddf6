package com.sybemex.forecastsdk.models;

/**
 * Told about changes of a {@link BSCoreLocationModel}.
 */
public interface BSCoreLocationModelListener {
    void didUpdateTimezone();

    void locationNameChanged();

    void locationChanged();
}
