package com.bradanor.velocityweather.Map.PointQuery;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.google.android.gms.maps.model.LatLng;

/**
 * The contract of a point query: the value of a map product at a point.
 */
public interface PointQueryContract {

    interface Callback {
        void onPointQueryLoaded(@NonNull PointQuery pointQuery);

        void onDataNotAvailable();
    }

    interface Loader {
        /**
         * Asks for the value at the coordinate; the callback runs on the main thread.
         */
        void getPointQuery(@NonNull LatLng coordinate, @NonNull Callback callback);
    }
}
