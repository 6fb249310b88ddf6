package com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;

/**
 * The contract between an alert polygons layer and the loader of its data.
 */
public interface AlertPolygonsContract {

    interface Loader {
        /**
         * Loads the unexpired alert polygons; the callback runs on the main thread.
         */
        void getAlertPolygons(@NonNull LoadAlertPolygonsCallback callback);

        void cancel();
    }

    interface LoadAlertPolygonsCallback {
        void onAlertPolygonsLoaded(@NonNull AlertPolygonArray polygons);

        void onDataNotAvailable();
    }
}
