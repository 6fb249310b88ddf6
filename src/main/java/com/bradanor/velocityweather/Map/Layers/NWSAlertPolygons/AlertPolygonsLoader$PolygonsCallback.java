/*
 * Passes the answer of the alert polygons request on the main thread to the layer's callback: the
 * polygons on success, onDataNotAvailable on an error.
 */
package com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Utilities.Log;

class AlertPolygonsLoader$PolygonsCallback implements UIThreadAPICallback<AlertPolygonArray> {
    private final AlertPolygonsContract.LoadAlertPolygonsCallback callback;

    AlertPolygonsLoader$PolygonsCallback(AlertPolygonsContract.LoadAlertPolygonsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(@NonNull AlertPolygonArray response) {
        callback.onAlertPolygonsLoaded(response);
    }

    @Override
    public void onError(@NonNull Error error) {
        Log.e(error.toString());
        callback.onDataNotAvailable();
    }
}
