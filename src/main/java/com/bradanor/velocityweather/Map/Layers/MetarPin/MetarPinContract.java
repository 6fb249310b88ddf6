package com.bradanor.velocityweather.Map.Layers.MetarPin;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

/**
 * The contract between a METAR pin and the loader of its data.
 */
public interface MetarPinContract {

    interface Loader {
        /**
         * Loads the place, the nearest METAR and the NWS alerts of the coordinate; the callback
         * runs on the main thread.
         */
        void getMetarPinData(@NonNull LatLng coordinate, @NonNull LoadMetarPinDataCallback callback);

        void cancel();
    }

    interface LoadMetarPinDataCallback {
        void onMetarPinDataLoaded(MetarPinData data);

        void onDataNotAvailable();
    }
}
