package com.sybemex.forecastsdk.interfaces;

import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.List;

/**
 * Supplies the locations to show, in display order.
 */
public interface BSLocationDataSource {
    List<BSLocationModel> getOrderedLocationList(boolean includeDeviceLocation);
}
